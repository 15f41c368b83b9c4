/*
 * Offers the fax header print options as a list of radio rows and saves the one the user taps.
 * onCreateView picks one of two list views in the layout based on the configured header print
 * unit, hides the other list, and attaches an adapter over the supported options. Each row other
 * than NONE gets its label from the static mHeaderPrintMap, which newInstance fills, so
 * newInstance has to run before rows are drawn. It gets its value text from the capability entry
 * whose id equals the option's value. A tap blocks further touches, stores the choice in
 * FaxSettingDataHolder, broadcasts UIEVENT_UPDATE_JOB_SETTING and closes the screen after a short
 * delay.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxHeaderPrint;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

public class FaxHeaderPrintSetting extends SmartAppFragment implements
		View.OnClickListener {
	private static final String TAG = "SF:UI:SS:StMsgFrg";
	private static final String UNIT_DESTINATION = "destination";
	private static final String UNIT_FILE = "file";
	ListView mListView;
	private Handler mHandler;
	/**
	 * Delay in milliseconds before closeSelf posts the close-screen event.
	 */
	private static final int TRANSITION_WAITING_TIME = 10;
	MyAdapter mMyAdapter;
	RelativeLayout mBackButton;
	private View mRootView;
	private static final String NAME1 = "name1";
	private static final String NAME2 = "name2";
	private static final String NAME3 = "name3";
	private static final String NAME4 = "name4";
	private static final String NAME5 = "name5";
	private static final String NAME6 = "name6";
	private static final String NAME7 = "name7";
	private static final String NAME8 = "name8";
	private static final String NAME9 = "name9";
	private static final String NAME10 = "name10";
	/**
	 * Maps capability ids such as "name3" to label resources; it is static and shared by every
	 * instance, and it is rebuilt on each newInstance call.
	 */
	static HashMap<String, Integer> mHeaderPrintMap;

	public static Fragment newInstance() {
		mHeaderPrintMap = new HashMap<String, Integer>();
		mHeaderPrintMap.put(NAME1, R.string.txid_fax_fromname_btn_no1);
		mHeaderPrintMap.put(NAME2, R.string.txid_fax_fromname_btn_no2);
		mHeaderPrintMap.put(NAME3, R.string.txid_fax_fromname_btn_no3);
		mHeaderPrintMap.put(NAME4, R.string.txid_fax_fromname_btn_no4);
		mHeaderPrintMap.put(NAME5, R.string.txid_fax_fromname_btn_no5);
		mHeaderPrintMap.put(NAME6, R.string.txid_fax_fromname_btn_no6);
		mHeaderPrintMap.put(NAME7, R.string.txid_fax_fromname_btn_no7);
		mHeaderPrintMap.put(NAME8, R.string.txid_fax_fromname_btn_no8);
		mHeaderPrintMap.put(NAME9, R.string.txid_fax_fromname_btn_no9);
		mHeaderPrintMap.put(NAME10, R.string.txid_fax_fromname_btn_no10);
		return new FaxHeaderPrintSetting();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_send_setting_header_print,
				container, false);
		mHandler = new Handler();
		TextView title = (TextView) mRootView.findViewById(R.id.fragment_top_title_titlename);
		title.setText(R.string.txid_fax_fromname_ttl);

		/*
		 * Attach back button
		 */
		mBackButton = (RelativeLayout) mRootView.findViewById(R.id.icon_pict_arrowleft);
		mBackButton.setOnClickListener(this);
		SmartFaxApplication app = (SmartFaxApplication) getUIManager()
				.getSmartAppApplication();
		FaxConfigurationDataHolder configurationDataHolder = (FaxConfigurationDataHolder) app
				.getConfigurationDataHolder();
		String headerPrintUnit = configurationDataHolder
				.getFaxHeaderPrintSelectedUnit();
		// With no configured unit the fragment returns no view at all.
		if (headerPrintUnit == null) {
			Logger.d(TAG, "FaxHeaderPrintSelectedUnit is null");
			return null;
		} else if (headerPrintUnit.equals(UNIT_DESTINATION)) {
			mListView = (ListView) mRootView.findViewById(
					R.id.listview_header_print_with_guidance);
			mRootView.findViewById(R.id.listlayout).setVisibility(View.GONE);
		} else if (headerPrintUnit.equals(UNIT_FILE)) {
			mListView = (ListView) mRootView.findViewById(R.id.listview_header_print);
			mRootView.findViewById(R.id.listlayout_with_guidance)
					.setVisibility(View.GONE);
		}
		FaxSettingDataHolder faxSettingdata = app.getJobSettingHolder()
				.getFaxSettingDataHolder();
		List<FaxHeaderPrint> list = faxSettingdata
				.getSupportedFaxHeaderPrintList();
		// The adapter is attached only when a supported list exists, so a null list leaves the
		// chosen list view empty.
		if (list != null) {
			mMyAdapter = new MyAdapter(SmartSDKApplication.getContext(),
					list);
			mListView.setAdapter(mMyAdapter);
		}
		return mRootView;
	}

	/**
	 * Groups one row's views; getView builds a new holder for every row and never stores it as a
	 * tag. txt_value is set only for rows other than NONE.
	 */
	private static class ViewHolder {
		ImageView img_back;
		ImageView img_radio;
		TextView txt_name;
		TextView txt_value;
	}

	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			// Accepts job-setting updates without acting on them; the list is redrawn instead
			// through notifyDataSetChanged in setSelectData.
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {

				}
			});
		}
	};

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] { FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, };

	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mFaxUIEventMap.get(action);
	}

	private class MyAdapter extends ArrayAdapter<FaxHeaderPrint> {
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<FaxHeaderPrint> objects) {
			// Resource id 0 is passed because getView inflates its own layouts rather than using
			// the ArrayAdapter default.
			super(context, 0, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v;
			final FaxHeaderPrint data = getItem(position);
			SmartFaxApplication app = (SmartFaxApplication) getUIManager()
					.getSmartAppApplication();
			FaxSettingDataHolder fax = app
					.getJobSettingHolder().getFaxSettingDataHolder();
			List<Capability.FaxHeaderPrint> mHeaderPrintText = fax
					.getSupportedFaxHeaderPrintTextList();
			String res = null;

			final ViewHolder holder = new ViewHolder();

			// convertView is not reused: NONE gets a one-line row labelled "off", and every other
			// option gets a two-line row with a value field.
			if (FaxHeaderPrint.NONE.equals(data)) {
				v = inflater.inflate(R.layout.listview_row_headprint_set, parent, false);
				holder.img_back = (ImageView) v.findViewById(R.id.list_1row_back);
				holder.img_radio = (ImageView) v.findViewById(R.id.list_1row_title_radio);
				holder.txt_name = (TextView) v.findViewById(R.id.list_1row_title);
				holder.txt_name.setText(R.string.txid_fax_com_list24_off);
			} else {
				v = inflater.inflate(R.layout.listview_row_headprint_set_feed, parent, false);
				holder.img_back = (ImageView) v.findViewById(R.id.list_row_back);
				holder.img_radio = (ImageView) v.findViewById(R.id.list_row_title_radio);
				holder.txt_name = (TextView) v.findViewById(R.id.list_row_title);
				holder.txt_value = (NoWordWrapTextView) v.findViewById(R.id.list_1row_feed01);
				// Scans the capability list for an entry whose id equals this option's value. For
				// example, value "name3" gives the label txid_fax_fromname_btn_no3, and the
				// entry's name is shown as the value, or "undefined" when the name is empty.
				for (Capability.FaxHeaderPrint itdata : mHeaderPrintText) {
					res = itdata.getId();
					if (res == null) {
						Logger.d(TAG, "headerPrintText.getId is null");
					} else if (res.equals(data.getValue())) {
						Integer val = setTextHeaderPrint(res);
						if (val != null) {
							holder.txt_name.setText(val);
						}
						if (TextUtils.isEmpty(itdata.getName())) {
							holder.txt_value.setText(R.string.txid_fax_body_btn_undefined);
						} else {
							((NoWordWrapTextView) holder.txt_value).setTextWithWrap(itdata.getName());
						}
					}
				}

			}
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getUIManager().isTouchable()) {
						// Touch is switched off before saving and closing, so a second tap during
						// the close delay is ignored.
						getUIManager().setTouchable(false);
						Buzzer.play(0);
						setSelectData(data);
						closeSelf();

					} else {
						Logger.d(TAG, "Ignore Click");
					}

				}
			});
			Integer check = null;
			// When nothing has been selected yet, NONE is shown as checked; otherwise the row
			// equal to the stored selection is checked. check is only ever null or this position,
			// so the test below amounts to check != null.
			if (data != null
					&& fax.getSelectedFaxHeaderPrint() == null) {
				if (data.equals(FaxHeaderPrint.NONE)) {
					check = position;
				}
			} else {
				if (data != null
						&& data.equals(fax
								.getSelectedFaxHeaderPrint())) {
					check = position;
				}
			}
			if (check != null && check.intValue() == position) {
				holder.img_radio.setImageResource(R.drawable.icon_title_radio_w);
				holder.img_back.setSelected(true);
			} else {
				holder.img_radio.setImageResource(R.drawable.icon_title_radio_n);
				holder.img_back.setSelected(false);
			}
			return v;
		}
	}

	/**
	 * NONE is stored directly. Any other option is stored only if the capability list holds an
	 * entry whose id matches its value, and each match sends its own update event. The adapter is
	 * then notified so the radio marks are redrawn.
	 */
	void setSelectData(FaxHeaderPrint data) {
		SmartFaxApplication smartFaxApp = (SmartFaxApplication) getUIManager()
				.getSmartAppApplication();
		FaxSettingDataHolder fax = smartFaxApp.getJobSettingHolder()
				.getFaxSettingDataHolder();
		List<Capability.FaxHeaderPrint> mHeaderPrintText = fax
				.getSupportedFaxHeaderPrintTextList();
		String res = null;
		if (FaxHeaderPrint.NONE.equals(data)) {
			fax.setSelectedFaxHeaderPrint(FaxHeaderPrint
					.NONE);
			ParamSet param = new ParamSet();
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
							param));

		} else {
			for (Capability.FaxHeaderPrint itdata : mHeaderPrintText) {
				res = itdata.getId();

				if (res == null) {
					Logger.d(TAG, "headerprint.getId is null");
				} else if (res.equals(data.getValue())) {
					fax.setSelectedFaxHeaderPrint(data);
					ParamSet param = new ParamSet();
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(),
									FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
									param));

				}

			}
		}
		mMyAdapter.notifyDataSetChanged();

	}

	Integer setTextHeaderPrint(String res) {
		// Ids missing from the map fall back to txid_fax_none; for example "name11" has no entry
		// and is labelled with that string.
		return mHeaderPrintMap.get(res) != null ? mHeaderPrintMap.get(res)
				: R.string.txid_fax_none;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.icon_pict_arrowleft:
				Buzzer.play(0);
				// The back arrow closes the screen without changing the stored selection.
				if (getUIManager().isTouchable()) {
					// アプリ画面へ戻る
					getUIManager().setTouchable(false);
					closeSelf();

				} else {
					Logger.d(TAG, "Ignore Click");
				}
				break;

			default:
				break;
		}
	}

	void closeSelf() {
		// Posts on the handler created in onCreateView, so onCreateView must have run first. After
		// 10 ms it asks the UI manager to close this fragment, which it passes under "FRAGMENT".
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", FaxHeaderPrintSetting.this);

				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
			}
		}, TRANSITION_WAITING_TIME);
	}

	@Override
	protected void onBackPressed() {
		// The device back key is handed to Utils.doBackPressed together with the on-screen back
		// button view.
		Utils.doBackPressed(mBackButton);
	}
}
