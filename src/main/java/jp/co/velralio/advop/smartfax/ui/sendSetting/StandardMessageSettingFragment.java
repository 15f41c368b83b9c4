/*
 * Lists the supported standard messages with a radio mark on the current choice. Tapping a row
 * stores that message in FaxSettingDataHolder, broadcasts UIEVENT_UPDATE_JOB_SETTING and then
 * closes the screen after a short delay with UIEVENT_CLOSE_SCREEN. The user1 to user3 rows use a
 * two-line layout whose second line shows the message text. Other rows use a single line with
 * fixed string resources. Row taps and the back arrow first set the UI to not touchable, so later
 * taps only log until something else re-enables touch.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumMap;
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
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StandardMessage;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability.StandardMessageText;

public class StandardMessageSettingFragment extends SmartAppFragment implements android.view.View.OnClickListener {

	private static final String TAG = "SF:UI:SS:StMsgFrg";
	/**
	 * Matched against StandardMessageText ids in setUserNameText to choose the custom label.
	 */
	private static final String USER1 = "user1";
	private static final String USER2 = "user2";
	private static final String USER3 = "user3";
	/**
	 * Created in onCreateView only when the supported message list is non-null.
	 */
	MyAdapter mMyAdapter;

	/**
	 * Row view references; txt_value is null for single-line rows.
	 */
	private static class ViewHolder {
		ImageView img_back;
		ImageView img_radio;
		TextView txt_name;
		TextView txt_value;
	}

	/**
	 * Every getView call inflates a new row and does not reuse the passed view.
	 */
	private class MyAdapter extends ArrayAdapter<StandardMessage> {
		public MyAdapter(Context context, List<StandardMessage> hoge) {
			super(context, 0, hoge);
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final StandardMessage data = mMyAdapter.getItem(position);
			final View v;
			ViewHolder holder = new ViewHolder();
			// USER1 to USER3 use the feed layout, which has a second text line for the message
			// body.
			if (data.equals(StandardMessage.USER1) || data.equals(StandardMessage.USER2) || data.equals(StandardMessage.USER3)) {
				v = inflater.inflate(R.layout.listview_row_stand_msg_feed, parent, false);
				holder.img_back = (ImageView)v.findViewById(R.id.list_row_back);
				holder.img_radio = (ImageView)v.findViewById(R.id.list_row_title_radio);
				holder.txt_name = (TextView)v.findViewById(R.id.list_row_title);
				holder.txt_value = (TextView)v.findViewById(R.id.list_1row_feed01);
			} else {
				v = inflater.inflate(R.layout.listview_row_stand_msg, parent, false);
				holder.img_back = (ImageView)v.findViewById(R.id.list_1row_back);
				holder.img_radio = (ImageView)v.findViewById(R.id.list_1row_title_radio);
				holder.txt_name = (TextView)v.findViewById(R.id.list_1row_title);
				holder.txt_value = null;
			}

			// Touch is locked before the selection is stored, so a second tap before the close
			// only logs; this listener does not release the lock.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getUIManager().isTouchable()) {
						getUIManager().setTouchable(false);
						Buzzer.play(0);
						setSelectData(data);
						closeSelf();
					} else {
						Logger.d(TAG, "Ignore Click");
						return;
					}
				}
			});
			// NONE gets its off label here; the loop below sets labels only for kinds whose value
			// matches an id in the supported text list.
			if (data.equals(StandardMessage.NONE)) {
				holder.txt_name.setText(R.string.txid_fax_com_list24_off);
			}
			SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
			FaxSettingDataHolder holder1 = app.getJobSettingHolder().getFaxSettingDataHolder();
			List<StandardMessageText> standardMessageText = holder1.getSupportedStandardMessageTextList();
			// A kind with no matching text id keeps the label from its layout.
			for (StandardMessageText message : standardMessageText) {
				if (data.getValue().equals(message.getId())) {
					if (data.equals(StandardMessage.USER1) || data.equals(StandardMessage.USER2) || data.equals(StandardMessage.USER3)) {
						holder.txt_name.setText(setUserNameText(message.getId()));
						if (holder.txt_value != null) {
							holder.txt_value.setText(message.getText());
						}
					} else if (data.equals(StandardMessage.CONFIDENTIAL)) {
						holder.txt_name.setText(R.string.txid_fax_fixedheader_btn_confidential);
					} else if (data.equals(StandardMessage.URGENT)) {
						holder.txt_name.setText(R.string.txid_fax_fixedheader_btn_urgent);
					} else if (data.equals(StandardMessage.PHONE)) {
						holder.txt_name.setText(R.string.txid_fax_fixedheader_btn_please_phone);
					} else if (data.equals(StandardMessage.COPY)) {
						holder.txt_name.setText(R.string.txid_fax_fixedheader_btn_deliver);
					}
				}
			}
			// clicked is the row position only for the selected row; a null selection is treated
			// as NONE. Example: with no selection, the NONE row at position 0 gets clicked = 0 and
			// is drawn with radio_w and a selected background.
			final Integer clicked;
			if (holder1.getSelectedStandardMessage() == null) {
				if (data.equals(StandardMessage.NONE)) {
					clicked = position;
				} else {
					clicked = null;
				}
			} else {
				if (data.equals(holder1.getSelectedStandardMessage())) {
					clicked = position;
				} else {
					clicked = null;
				}
			}
			if (clicked == null || clicked != position) {
				holder.img_radio.setImageResource(R.drawable.icon_title_radio_n);
				holder.img_back.setSelected(false);
			} else {
				holder.img_radio.setImageResource(R.drawable.icon_title_radio_w);
				holder.img_back.setSelected(true);
			}
			mMyAdapter.notifyDataSetChanged();
			return v;
		}

		private LayoutInflater inflater;
	}
	//戻るボタン
	RelativeLayout mBackButton;
	//リストビュー
	ListView mListView;
	/**
	 * Created in onCreateView; closeSelf posts to it, so closeSelf relies on the view having been
	 * created.
	 */
	private Handler mHandler;

	//遷移時のウェイトタイム
	private static final int TRANSITION_WAITING_TIME = 10;

	public static Fragment newInstance() {
		return new StandardMessageSettingFragment();
	}

	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_send_setting_standard_message, container, false);

		mHandler = new Handler();

		TextView titleText = (TextView) mRootView.findViewById(R.id.fragment_top_title_titlename);
		titleText.setText(R.string.txid_fax_fixedheader_ttl);

		//戻るボタン
		mBackButton = (RelativeLayout) mRootView.findViewById(R.id.icon_pict_arrowleft);
		mBackButton.setOnClickListener(this);

		mListView = (ListView) mRootView.findViewById(R.id.listview_standard_message);

		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxSettingDataHolder holder = app.getJobSettingHolder().getFaxSettingDataHolder();

		// When the supported list is null, no adapter is set and the list stays empty.
		List<StandardMessage> standardMessageList = holder.getSupportedStandardMessageList();
		if (standardMessageList != null) {
			mMyAdapter = new MyAdapter(SmartSDKApplication.getContext(), standardMessageList);
			mListView.setAdapter(mMyAdapter);
		}

		return mRootView;
	}

	/**
	 * NONE is always stored. Another kind is stored only when its value matches a supported text
	 * id, and each match sends an update event. A kind with no match leaves the selection
	 * unchanged and sends nothing.
	 */
	void setSelectData(StandardMessage data) {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxSettingDataHolder holder = app.getJobSettingHolder().getFaxSettingDataHolder();
		List<StandardMessageText> standardMessageText = holder.getSupportedStandardMessageTextList();
		if (data.equals(StandardMessage.NONE)) {
			holder.setSelectedStandardMessage(StandardMessage.NONE);
			ParamSet param = new ParamSet();
			UIEvent uiEvent = new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param);
			getUIManager().sendUIEvent(uiEvent);
		} else {
			for (StandardMessageText message : standardMessageText) {
				if (data.getValue().equals(message.getId())) {
					holder.setSelectedStandardMessage(data);
					ParamSet param = new ParamSet();
					UIEvent uiEvent = new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param);
					getUIManager().sendUIEvent(uiEvent);
				}
			}
		}
		mMyAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps the three user ids to custom labels; any other id gives an empty string.
	 */
	String setUserNameText(String id) {
		String text = "";
		if (USER1.equals(id)) {
			text = getResources().getString(R.string.txid_fax_fixedheader_btn_custom1);
		} else if (USER2.equals(id)) {
			text = getResources().getString(R.string.txid_fax_fixedheader_btn_custom2);
		} else if (USER3.equals(id)) {
			text = getResources().getString(R.string.txid_fax_fixedheader_btn_custom3);
		}
		return text;
	}

	@Override
	public void onClick(View v) {
		//クリック時の処理
		switch(v.getId())
		{
		// The back arrow uses the same touch lock and delayed close but leaves the selection
		// unchanged.
		case R.id.icon_pict_arrowleft:
			if(getUIManager().isTouchable()) {
				getUIManager().setTouchable(false);
				Buzzer.play(0);
				closeSelf();
			} else {
				Logger.d(TAG, "Ignore Click");
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The fragment passes itself under "FRAGMENT" so the close event names the screen to close.
	 */
	void closeSelf() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", StandardMessageSettingFragment.this);
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
			} }, TRANSITION_WAITING_TIME);
	}

	/**
	 * The job-setting update is registered through getActions, but its receiver does nothing.
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override public void onReceiveUIEvent(UIEvent event) { }
			});
		}
	};

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mFaxUIEventMap.get(action);
	}

	/**
	 * Sends the back key through Utils.doBackPressed with the back arrow layout.
	 */
	@Override
	protected void onBackPressed() {
		Utils.doBackPressed(mBackButton);
	}
}
