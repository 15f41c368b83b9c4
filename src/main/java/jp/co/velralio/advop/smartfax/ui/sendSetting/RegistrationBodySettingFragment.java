/*
 * Shows a popup list of registered fax bodies as radio rows, lets the user pick one, and closes
 * itself. onCreateView copies the holder's registration body list and pads it through
 * makePopupList and addUndefinedPopupList, so each body slot gets a row, with placeholders for
 * unregistered ones. MyAdapter draws each row from the holder's supported BodyText list and tracks
 * the checked row in mIsChecked. A row click stores the chosen body (or clears it for "none") in
 * the shared job settings holder, broadcasts UIEVENT_UPDATE_JOB_SETTING, redraws, and closes after
 * a short delay. The OK button closes without changing anything.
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
import android.widget.TextView;

import java.util.ArrayList;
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
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxEmailSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

public class RegistrationBodySettingFragment extends SmartAppFragment implements View.OnClickListener {

	private static final String TAG = "UI:SS:RegBodySetFrg"; //SS=SendSetting branch
	
	ListView mListView;
	MyAdapter mMyAdapter;
	View mRootView;
	/**
	 * Rows in display order. Each entry is a body id from the holder, "none", or the undefined
	 * label inserted by makePopupList.
	 */
	ArrayList<String> mRegistBodyList;
	/**
	 * Position of the row drawn with the selected radio mark. It is null until getView or a click
	 * sets it.
	 */
	Integer mIsChecked = null;

	/**
	 * Delay in milliseconds between requesting the redraw of the new selection and closing the
	 * popup.
	 */
	private static final int TRANSITION_WAITING_TIME = 10;
	private Handler mHandler;


	public static Fragment newInstance() {
		return new RegistrationBodySettingFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_further_setting_regist_body_setting, container, false);
		mHandler = new Handler();
		mRootView.findViewById(R.id.popup_btok).setOnClickListener(this);
		((TextView)mRootView.findViewById(R.id.popup_title)).setText(R.string.txid_fax_body_ttl);

		mListView = (ListView) mRootView.findViewById(R.id.listview_body);

		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxEmailSettingDataHolder holder = app.getJobSettingHolder().getFaxEmailSettingDataHolder();
		List<String> tmpRegistBodyList = holder.getSupportedRegistrationBodyList();

		// 表示用のリストを作成する。
		if(tmpRegistBodyList == null){
			mRegistBodyList = new ArrayList<String>();
		}else{
			// A copy is taken so that padding with undefined rows leaves the holder's own list
			// untouched.
			mRegistBodyList = new ArrayList<String>(tmpRegistBodyList);
		}
		// Must run before the adapter is built, because it inserts the placeholder rows the
		// adapter will show.
		makePopupList();
		// 本文の順序に沿ってListViewを作成する。
		mMyAdapter = new MyAdapter(SmartSDKApplication.getContext(), mRegistBodyList);
		mListView.setAdapter(mMyAdapter);

		return mRootView;
	}

	@Override
	public void onResume() {
		// changeEnableBackButton gets 0 when the popup resumes and 1 when it detaches, so the two
		// calls bracket the popup's visible lifetime.
		changeEnableBackButton(0);
		super.onResume();
	}

	@Override
	public void onDetach() {
		changeEnableBackButton(1);
		super.onDetach();
	}

	/**
	 * Aligns the list so slot i holds body i+1 or an undefined placeholder. An empty list simply
	 * gets maxnumber placeholders. Example with ["none","body1","body3"] and maxnumber 3: position
	 * 1 matches body1; position 2 holds body3, not body2, so a placeholder is inserted there;
	 * position 3 then matches body3. The result is ["none","body1",undefined,"body3"].
	 */
	void makePopupList() {
		String[] bodyname = {"body1", "body2", "body3", "body4", "body5"};
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxEmailSettingDataHolder holder = app.getJobSettingHolder().getFaxEmailSettingDataHolder();
		int maxnumber = holder.getSupportedMaxRegistrationBodyNumber();
		int cnt = 0;

		if(mRegistBodyList == null || mRegistBodyList.size() == 0){
			for(int i = 0; i < maxnumber; i++){
				// 登録本文がない場合、全行に "Undefined" をつける
				mRegistBodyList.add((String) getText(R.string.txid_fax_body_btn_undefined));
			}
		}else{
			// A leading "none" occupies index 0, so every body slot is shifted by one.
			if (mRegistBodyList.get(0).equals("none")){
				// "none"が先頭に来ている場合、cnt増やす。
				cnt = 1;
			}
			for(int i = 0; i < maxnumber; i++){
				addUndefinedPopupList(i + cnt, bodyname[i]);
			}
		}
	}

	/**
	 * A position past the end gets a placeholder appended. A position holding a different name
	 * gets a placeholder inserted before it, pushing later entries down. For example,
	 * ["none","body1"] with position 2 becomes ["none","body1",undefined].
	 */
	void addUndefinedPopupList(int position, String body){
		int listsize = mRegistBodyList.size();
		if(listsize-1 < position){
			mRegistBodyList.add((String) getText(R.string.txid_fax_body_btn_undefined));
		}else{
			if(!mRegistBodyList.get(position).equals(body)){
				mRegistBodyList.add(position, (String) getText(R.string.txid_fax_body_btn_undefined));
			}
		}
	}

	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Redraws all rows, including after this popup's own selection broadcasts the
					// event.
					mMyAdapter.notifyDataSetChanged();
				}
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.popup_btok:
				// Touch is checked and then disabled, so repeated taps on OK during closing are
				// ignored.
				if(!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
					return;
				}
				getUIManager().setTouchable(false);
				Buzzer.onBuzzer(0);
				closeSelf();
			break;
			default:
		}
	}

	void closeSelf() {
		ParamSet param = new ParamSet();
		// The popup passes itself as FRAGMENT so the UI manager knows which screen
		// UIEVENT_CLOSE_SCREEN refers to.
		param.put("FRAGMENT", this);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
	}
	
	private class MyAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;
		public MyAdapter(Context context, List<String> items) {
			// Resource id 0 is passed because getView inflates its own row layout instead of
			// relying on ArrayAdapter's.
			super(context, 0, items);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final ViewHolder holder;
			// New rows are inflated once and their child views cached in a ViewHolder tag;
			// recycled rows reuse the cached views.
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.listview_row_body, parent, false);
				holder.img_back = (ImageView) v.findViewById(R.id.list_row_back);
				holder.img_radio = (ImageView) v.findViewById(R.id.list_row_title_radio);
                holder.img_partition_line = (ImageView) v.findViewById(R.id.img_partition_line);
                holder.txt_name = (NoWordWrapTextView) v.findViewById(R.id.list_row_title);
				holder.txt_value = (NoWordWrapTextView) v.findViewById(R.id.list_1row_feed01);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
	
			if (mMyAdapter.getItem(position) != null) {
				final String data = mMyAdapter.getItem(position);
				SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
				FaxEmailSettingDataHolder holder2 = app.getJobSettingHolder().getFaxEmailSettingDataHolder();
				// Any row whose data equals the selected body's id becomes the checked row.
				if(holder2.getSelectedBody() != null){
					if(holder2.getSelectedBody().getId() != null && holder2.getSelectedBody().getId().equals(data))
						mIsChecked = position;
				}

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The same touch guard as the OK button, so only the first tap on any row
						// takes effect.
						if(!getUIManager().isTouchable()) {
							Logger.d(TAG, "Ignore Click");
							return;
						}

						getUIManager().setTouchable(false);
						Buzzer.play(0);

						SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
						FaxEmailSettingDataHolder holder = app.getJobSettingHolder().getFaxEmailSettingDataHolder();
						
						List<Capability.BodyText> bodyList = new ArrayList<Capability.BodyText>();
						bodyList = holder.getSupportedBodyList();
						
						// "none" clears both the selected body and its text. Any other id is
						// matched against the supported BodyText list, and the matching BodyText
						// and its text are stored. A stored change sends
						// UIEVENT_UPDATE_JOB_SETTING, so this list and the send-setting panel both
						// refresh. When no BodyText matches, nothing is stored or sent, but the
						// popup still closes.
						if(data.equals("none")){
							holder.setSelectedBody(null);
							holder.setSelectedBodyText(null);
							ParamSet param1 = new ParamSet();
							getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param1));
							mIsChecked = position;
							
						}else{
							for(Capability.BodyText body : bodyList){
									if(data.equals(body.getId())){
										holder.setSelectedBody(body);
										holder.setSelectedBodyText(body.getText());
										ParamSet param1 = new ParamSet();
										getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param1));
										mIsChecked = position;
									}
							}
						}
						mMyAdapter.notifyDataSetChanged();
						// The redraw of the new radio mark is requested first, and closing is
						// posted 10 ms later on the handler so it runs afterwards.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								closeSelf();
							}
						}, TRANSITION_WAITING_TIME);
					}
				});

				boolean writeflg = false;
				List<Capability.BodyText> bodyList = new ArrayList<Capability.BodyText>();
				bodyList = holder2.getSupportedBodyList();
				// "none" shows the off label without a partition line. Other ids show the matching
				// body's name and value, and writeflg records that a match was drawn.
				if(data.equals("none")){
					holder.txt_name.setText(R.string.txid_fax_com_list24_off);
					holder.img_partition_line.setVisibility(View.GONE);
					writeflg = true;
				}else {
					for (Capability.BodyText body : bodyList) {
						if(body.getId() != null && body.getText() != null){
							if (body.getId().equals(data)) {
								holder.txt_name.setTextWithWrap(body.getName());
								// Only the first line of the body text is shown as the row value.
								holder.txt_value.setTextWithWrap(body.getText().get(0));
								writeflg = true;
							}
						}
					}
				}
				// 本文が存在しなかったら、Undefinedマーク表示
				if(!writeflg){
					// Reached for rows matching no supported body, such as the placeholders from
					// makePopupList. They show the undefined label and are disabled.
					holder.txt_name.setText(R.string.txid_fax_body_btn_undefined);
					setViewEnabled(v,false);
				}
				
				if(holder2.getSelectedBodyText() == null
						&& holder2.getSelectedBody() == null
						&& data.equals("none")){
					// With no body and no body text selected, the "none" row is the checked one.
					mIsChecked = position;
				}
	
				// ボタンの表示対応
				if (mIsChecked != null && mIsChecked == position) {
					// Only the row at mIsChecked gets the filled radio icon and a selected
					// background; every other row is reset, which matters for recycled views.
					holder.img_radio.setImageResource(R.drawable.icon_title_radio_w);
					holder.img_back.setSelected(true);
				} else {
					holder.img_radio.setImageResource(R.drawable.icon_title_radio_n);
					holder.img_back.setSelected(false);
				}
	
			}
			return v;
		}
	}

	private class ViewHolder {
		ImageView img_back;
		ImageView img_radio;
        ImageView img_partition_line;
        NoWordWrapTextView txt_name;
		NoWordWrapTextView txt_value;
	}

}
