/*
 * Shows the fax job's supported original sizes, minus AUTO, MIXED, USER1 and USER2, as a grid of
 * radio-style rows, and writes the chosen size back to the shared job-setting holder. onCreateView
 * builds the list and preselects the holder's current size, or a regional default through
 * setDefSize; the adapter draws each row from two static lookup tables. A row tap stores the
 * choice through performSetting, which also broadcasts UIEVENT_UPDATE_JOB_SETTING, and this
 * fragment's own receiver for that event refreshes the grid. Unless the fragment was created with
 * the back-button flag set to true, a tap also closes the screen after a short delay, while the
 * back button saves and closes.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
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
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;

public class FixedSizeSettingFragment extends SmartAppFragment {
	/**
	 * Argument key for a boolean: when true, tapping a size keeps the screen open; when false or
	 * absent, the tap closes it.
	 */
	static final String ARGS_MESSAGE_ID = "ARGS_MESSAGE_ID";
	private GridView mGridView;
	private static final String TAG = "UI:SS:FSSFrg";
	private FixdSideAdapter mAdapter;
	/**
	 * Delay in milliseconds handed to postDelayed before the close-screen event is sent after a
	 * row tap.
	 */
	private static final int TRANSITION_WAITING_TIME = 10;
	private Handler mHandler;
	/**
	 * Currently chosen size, compared by reference with each row in getView to draw the selected
	 * state; it stays null until onCreateView or setDefSize finds one.
	 */
	private OriginalSize mSelectData;
	/**
	 * The adapter is built on this list, so clearing and refilling it in onCreateView changes what
	 * the grid shows.
	 */
	private final List<OriginalSize> mUiDataList = new ArrayList<OriginalSize>();
	private FaxJobSettingDataHolder mFaxJobSettingDataHolder;

	/**
	 * With no ARGS_MESSAGE_ID entry, getBoolean falls back to false, so a row tap closes the
	 * screen.
	 */
	public static Fragment newInstance() {
		FixedSizeSettingFragment fragment = new FixedSizeSettingFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public static Fragment newInstance(boolean is_back_button) {
		FixedSizeSettingFragment fragment = new FixedSizeSettingFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARGS_MESSAGE_ID, is_back_button);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootLayout = inflater.inflate(R.layout.fragment_fixedsize,
				container, false);
		FaxUIManager fUi = (FaxUIManager) getUIManager();
		mFaxJobSettingDataHolder = (FaxJobSettingDataHolder) fUi.getSmartAppApplication().getJobSettingHolder();

		// Cleared first because the field outlives a recreated view; without this the sizes would
		// be appended a second time.
		mUiDataList.clear();
		for (OriginalSize data : mFaxJobSettingDataHolder.getSupportedOriginalSizeList()) {
			// AUTO, MIXED and the two user sizes map to 0 in both lookup tables, so they are kept
			// out of the grid.
			if (!data.equals(OriginalSize.AUTO) &&
				!data.equals(OriginalSize.MIXED) &&
				!data.equals(OriginalSize.USER1) &&
				!data.equals(OriginalSize.USER2)
			) {
				// Reference comparison against the holder's current size; if that size was
				// filtered out above, mSelectData is not set here.
				if (data == mFaxJobSettingDataHolder.getSelectedOriginalSize()) {
					mSelectData = data;
				}
				mUiDataList.add(data);
			}
		}
		// check default size and item list
		setDefSize();

		mGridView = (GridView) rootLayout.findViewById(android.R.id.list);
		mAdapter = new FixdSideAdapter(getActivity().getApplicationContext(), mUiDataList);

		mGridView.setAdapter(mAdapter);
		mHandler = new Handler();

		rootLayout.findViewById(R.id.back_button).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are dropped while the UI manager is untouchable, and touch is then
					// switched off so a second tap cannot send another close event.
					if(!getUIManager().isTouchable()) {
						Logger.d(TAG, "Ignore Click");
						return;
					}
					getUIManager().setTouchable(false);

					Buzzer.onBuzzer(0);
					// Saves the choice and broadcasts the update before the close event is sent.
					performSetting(true);
					ParamSet param = new ParamSet();
					param.put("FRAGMENT", FixedSizeSettingFragment.this);
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				}
			}
		);
		return rootLayout;
	}

	/**
	 * Writes mSelectData into the job-setting holder and, when sendUIEvent is true, sends
	 * UIEVENT_UPDATE_JOB_SETTING with an empty ParamSet; with no size selected nothing happens.
	 */
	public void performSetting(boolean sendUIEvent) {
		if(mSelectData != null) {
			mFaxJobSettingDataHolder.setSelectedOriginalSize(mSelectData);
			if(sendUIEvent) {
				ParamSet param = new ParamSet();
				getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
			}
		}
	}

	@Override
	protected GenericId[] getActions() {
		// These are the two events this fragment subscribes to; getActionReceiver looks each up in
		// mFaxUIEventMap.
		return new GenericId[] { FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mFaxUIEventMap.get(action);
	}

	/**
	 * Label string per size; portrait and landscape variants share one label, and the icon from
	 * FaxSizeResource shows the orientation. getView expects every shown size to have a non-zero
	 * entry here.
	 */
	private static final Map<OriginalSize, Integer> ORIGINAL_SIZE_ID_TABLE;
	static {
			Map<OriginalSize, Integer> map = new HashMap<OriginalSize, Integer>();
			map.put(OriginalSize.AUTO, 0);
			map.put(OriginalSize.MIXED, 0);
			map.put(OriginalSize.ISO_A4, R.string.txid_fax_fixedorgsize_btn_a4);
			map.put(OriginalSize.ISO_A4_LANDSCAPE, R.string.txid_fax_fixedorgsize_btn_a4);
			map.put(OriginalSize.ISO_A3, R.string.txid_fax_fixedorgsize_btn_a3);
			map.put(OriginalSize.ISO_A3_LANDSCAPE, R.string.txid_fax_fixedorgsize_btn_a3);
			map.put(OriginalSize.JIS_B4, R.string.txid_fax_fixedorgsize_btn_b4);
			map.put(OriginalSize.JIS_B4_LANDSCAPE, R.string.txid_fax_fixedorgsize_btn_b4);
			map.put(OriginalSize.NA_LETTER, R.string.txid_fax_fixedorgsize_btn_8_5x11);
			map.put(OriginalSize.NA_LETTER_LANDSCAPE, R.string.txid_fax_fixedorgsize_btn_8_5x11);
			map.put(OriginalSize.MEXICO_OFICIO, R.string.txid_fax_fixedorgsize_btn_8_5x13_4);
			map.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE, R.string.txid_fax_fixedorgsize_btn_8_5x13_4);
			map.put(OriginalSize.NA_LEGAL, R.string.txid_fax_fixedorgsize_btn_8_5x14);
			map.put(OriginalSize.NA_LEGAL_LANDSCAPE, R.string.txid_fax_fixedorgsize_btn_8_5x14);
			map.put(OriginalSize.SIZE_11x17, R.string.txid_fax_fixedorgsize_btn_11x17);
			map.put(OriginalSize.SIZE_11x17_LANDSCAPE, R.string.txid_fax_fixedorgsize_btn_11x17);
			map.put(OriginalSize.USER1, 0);
			map.put(OriginalSize.USER2, 0);
			map.put(OriginalSize.ISO_A2_LANDSCAPE, R.string.txid_fax_fixedorgsize_btn_a2);
			map.put(OriginalSize.JIS_B3_LANDSCAPE, R.string.txid_fax_fixedorgsize_btn_b3);
			map.put(OriginalSize.SRA3_LANDSCAPE, R.string.txid_fax_fixedorgsize_btn_a3_nobi);
			map.put(OriginalSize.C_LANDSCAPE, R.string.txid_fax_fixedorgsize_btn_17x22);

			ORIGINAL_SIZE_ID_TABLE = Collections.unmodifiableMap(map);
	}

	/**
	 * Orientation icon per size: portrait variants share one raw resource and landscape variants
	 * another.
	 */
	public static class FaxSizeResource {
		private static final Map<OriginalSize, Integer> ICON_TABLE;
		static {
			Map<OriginalSize, Integer> map = new HashMap<OriginalSize, Integer>();
			map.put(OriginalSize.AUTO, 0);
			map.put(OriginalSize.MIXED, 0);
			map.put(OriginalSize.ISO_A3, R.raw.icon_paperorient_orijinalport);
			map.put(OriginalSize.ISO_A3_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
			map.put(OriginalSize.JIS_B4, R.raw.icon_paperorient_orijinalport);
			map.put(OriginalSize.JIS_B4_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
			map.put(OriginalSize.ISO_A4, R.raw.icon_paperorient_orijinalport);
			map.put(OriginalSize.ISO_A4_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
			map.put(OriginalSize.SIZE_11x17, R.raw.icon_paperorient_orijinalport);
			map.put(OriginalSize.SIZE_11x17_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
			map.put(OriginalSize.NA_LEGAL, R.raw.icon_paperorient_orijinalport);
			map.put(OriginalSize.NA_LEGAL_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
			map.put(OriginalSize.MEXICO_OFICIO, R.raw.icon_paperorient_orijinalport);
			map.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
			map.put(OriginalSize.NA_LETTER, R.raw.icon_paperorient_orijinalport);
			map.put(OriginalSize.NA_LETTER_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
			map.put(OriginalSize.USER1, 0);
			map.put(OriginalSize.USER2, 0);
			map.put(OriginalSize.ISO_A2_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
			map.put(OriginalSize.JIS_B3_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
			map.put(OriginalSize.SRA3_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
			map.put(OriginalSize.C_LANDSCAPE, R.raw.icon_paperorient_oriinalland);

			ICON_TABLE = Collections.unmodifiableMap(map);
		}

		/**
		 * Returns 0 for AUTO, MIXED, USER1 and USER2, and null for any size not in the table.
		 */
		public static Integer getSizeIcon(OriginalSize size) {
			return ICON_TABLE.get(size);
		}
	}

	/**
	 * Grid adapter over mUiDataList; it reads the enclosing fragment's mSelectData to mark the
	 * selected row.
	 */
	public class FixdSideAdapter extends ArrayAdapter<OriginalSize> {
		private LayoutInflater inflater;

		public FixdSideAdapter(Context context, List<OriginalSize> objects) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only once
			// per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gridview_row_faxsetting, parent,
						false);
				holder.image_back = (ImageView) convertView.findViewById(R.id.img_back);
				holder.image_radio = (ImageView) convertView.findViewById(R.id.img_radio);
				holder.text_size = (TextView) convertView.findViewById(R.id.text_size);
				holder.image_orientation = (ImageView) convertView
						.findViewById(R.id.img_original_orientation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The click listener is set again on every bind, because a recycled row may now show a
			// different size.
			final OriginalSize data = (OriginalSize) mAdapter.getItem(position);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!getUIManager().isTouchable()) {
						Logger.d(TAG, "Ignore Click");
						return;
					}
					Buzzer.onBuzzer(0);
					// Unlike the back button, touch is not switched off before saving, only just
					// before the delayed close.
					mSelectData = data;
					performSetting(true);
					// Redraws at once so the radio icon moves to the tapped row.
					mAdapter.notifyDataSetChanged();
					// Example: created through newInstance(true), a tap only saves; through
					// newInstance() or newInstance(false), touch is switched off and
					// UIEVENT_CLOSE_SCREEN follows 10 ms later.
					if(!getArguments().getBoolean(ARGS_MESSAGE_ID, false)) {
						getUIManager().setTouchable(false);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ParamSet param = new ParamSet();
								param.put("FRAGMENT", FixedSizeSettingFragment.this);
								getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
							}
						}, TRANSITION_WAITING_TIME);
					}
				}
			});

			Resources res = getResources();
			holder.text_size.setText(res.getString(ORIGINAL_SIZE_ID_TABLE.get(data)));
			holder.image_orientation.setImageDrawable(ImageResource.getImageDrawable(
					FixedSizeSettingFragment.this.getResources(), FaxSizeResource.getSizeIcon(data)));

			// The row whose size is mSelectData gets the white radio icon and the selected
			// background; every other row is reset, which matters for recycled views.
			if (data == mSelectData) {
				holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
				holder.image_back.setSelected(true);
			} else {
				holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
				holder.image_back.setSelected(false);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView image_back;
		ImageView image_radio;
		TextView text_size;
		ImageView image_orientation;
	}

	/**
	 * Receivers per subscribed event, filled in an instance initializer of an anonymous EnumMap
	 * subclass; mAdapter is read only when an event arrives.
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					mAdapter.notifyDataSetChanged();
				}
			});

			put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					String tag = param.getString("FRAGMENT_TAG", null);
					// Reacts only when the shown fragment's tag matches this one; it then sets
					// RESULT to true in the same ParamSet and switches to the send-setting
					// floating island and the full reset menu.
					if(TextUtils.equals(getTag(), tag)) {
						param.putBoolean("RESULT", true);
						((FaxUIManager) FixedSizeSettingFragment.this.getUIManager()).setFloatingIslandType(FaxUIEventId.FloatingIslandType.FLOAT_SENDSETTING,
								null);
						((FaxUIManager) FixedSizeSettingFragment.this.getUIManager()).setResetMenu(FaxUIEventId.RESETMENU_ALL);
					}
				}
			});
		}
	};

	/**
	 * Acts only when no shown size matched the holder's selection and the list is not empty. A
	 * paper-size type of "north_america" picks NA_LETTER, any other value ISO_A4, and each falls
	 * back to its landscape variant when portrait is not listed. The result is saved without
	 * broadcasting the update event.
	 */
	void setDefSize() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		if (( mSelectData == null ) && (mUiDataList.size() > 0)) {
			String type = app.getMachineStatus().getPaperSizeType();
			if(!"north_america".equals(type))
			{
				if(mUiDataList.contains(OriginalSize.ISO_A4)) {
					mSelectData = OriginalSize.ISO_A4;
				} else {
					mSelectData = OriginalSize.ISO_A4_LANDSCAPE;
				}
			}
			else
			{
				if( mUiDataList.contains( OriginalSize.NA_LETTER ) ) {
					mSelectData = OriginalSize.NA_LETTER;
				} else {
					mSelectData = OriginalSize.NA_LETTER_LANDSCAPE;
				}
			}
			performSetting(false);
		}
	}

	@Override
	protected void onBackPressed() {
		View view = getView();
		if (view != null) {
			View btn = view.findViewById(R.id.back_button);
			// Hands the back button to SmartAppFragment.Utils.doBackPressed; when the view is gone
			// nothing happens.
			SmartAppFragment.Utils.doBackPressed(btn);
		}
	}

}
