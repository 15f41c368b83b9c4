/*
 * Shows a three-row single-choice list for the F-code mode and writes the chosen row into the
 * shared fax settings. onCreateView builds the rows from the three label constants and pre-checks
 * one from the job mode and the sub-code transmission flag. A row tap moves the check, writes the
 * FaxSettingDataHolder flag and the FaxJobSettingDataHolder job mode, sends
 * UIEVENT_UPDATE_JOB_SETTING and closes the screen through closeSelf. The back button closes
 * through closeSelf without changing any setting.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;

public class SubCodeSettingFragment extends SmartAppFragment implements View.OnClickListener 
{
	/**
	 * These labels are both the row text on screen and the keys the row click handler compares
	 * with equals, so changing one changes both the display and the mapping to settings.
	 */
	private final static String SETTING_NOT = "しない";//[しない]
	private final static String SETTING_SUB_CODE_SEND = "Fコード送信";//[Fコード送信]
	private final static String SETTING_SUB_CODE_TAKEOUT = "Fコード取り出し";//[Fコード取り出し]

	/**
	 * Assigned in onCreateView before setAdapter; row listeners reach the rows through this outer
	 * field rather than through the adapter instance itself.
	 */
	MyAdapter mMyAdapter;
	View mRootView;
	TextView mTxtTitle;
	ImageView mBackButton;
	ListView mListView;

	public static Fragment newInstance() 
	{
		// No argument bundle is attached; the fragment reads all its state from the application
		// holders.
		Fragment fragment = new SubCodeSettingFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mRootView = inflater.inflate(R.layout.fragment_further_subcode, container, false);

		mTxtTitle = (TextView) mRootView.findViewById(R.id.title_titlename);		
		mTxtTitle.setText("Fコード設定");//[Fコード設定]
		mBackButton = (ImageView) mRootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);

		mListView = (ListView) mRootView.findViewById(android.R.id.list);
		// Row order is fixed: index 0 is SETTING_NOT, 1 is SETTING_SUB_CODE_SEND, 2 is
		// SETTING_SUB_CODE_TAKEOUT, and the restore code below checks rows by these indexes.
		List<SubCodeData> dataList = new ArrayList<SubCodeData>();
		String[] subCodeNames = {
				SETTING_NOT,
				SETTING_SUB_CODE_SEND,
				SETTING_SUB_CODE_TAKEOUT
				};
		dataList.add(new SubCodeData(subCodeNames[0]));
		dataList.add(new SubCodeData(subCodeNames[1]));
		dataList.add(new SubCodeData(subCodeNames[2]));
		mMyAdapter = new MyAdapter(SmartSDKApplication.getContext(), dataList);
		mListView.setAdapter(mMyAdapter);

		// init setting
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();
		FaxJobSettingDataHolder jobSetting = app.getJobSettingHolder();
		// Job mode wins over the flag: a non-null mode checks row 2 only when it is
		// SEP_CODE_RECEPTION, and any other non-null mode leaves every row unchecked; a null mode
		// lets the transmission flag pick row 1 or row 0.
		if (jobSetting.getSelectedJobMode() != null){
			if(jobSetting.getSelectedJobMode().equals(JobMode.SEP_CODE_RECEPTION)){
				((SubCodeData) mMyAdapter.getItem(2)).isChecked  = true;
			}
		}else{
			if(faxSetting.getSelectedSubCodeTransmittion()){
				((SubCodeData) mMyAdapter.getItem(1)).isChecked  = true;
			}else{
				((SubCodeData) mMyAdapter.getItem(0)).isChecked  = true;
			}
		}
		return mRootView;
	}

	@Override
	public void onClick(View view) 
	{
		// The buzzer sounds for every click routed here, including ids the switch does not handle.
		Buzzer.play(0);
		switch(view.getId())
		{
		case R.id.back_button:
			closeSelf();
			break;
		}
	}

	/**
	 * close myself
	 */
	void closeSelf(){
		// The fragment itself is passed under "FRAGMENT" so the UI manager can tell which screen
		// to close.
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));		
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId actionId) {
		return null;
	}

	/**
	 * No UI events are subscribed, so no receiver is needed for any action id.
	 */
	@Override
	protected GenericId[] getActions() {
		return null;
	}

	private class MyAdapter extends ArrayAdapter<SubCodeData> 
	{
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<SubCodeData> dataList) 
		{
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, dataList);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) 
		{
			ViewHolder holder = null;
			if (v == null) 
			{
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.listview_row_subcode_setting, parent, false);
				holder.img_back = (ImageView) v.findViewById(R.id.list_row_back);
				holder.img_radio = (ImageView) v.findViewById(R.id.list_row_title_radio);
				holder.txt_name = (TextView) v.findViewById(R.id.list_row_title);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}
			// The listener is set again on every bind, so a recycled row view always acts for the
			// position it currently shows.
			final SubCodeData data = mMyAdapter.getItem(position);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Buzzer.play(0);

					// nothing to do when the already checked row is clicked
					for(int i = 0; i < mMyAdapter.getCount(); i++){
						// Tapping the row that is already checked returns before any setting
						// changes. Otherwise each row's flag becomes (i == position); e.g. row 0
						// checked and row 2 tapped: i=0 is cleared, i=1 stays false, i=2 becomes
						// true.
						if(mMyAdapter.getItem(i).isChecked){
							if (i == position){
								return;
							}
						}
						mMyAdapter.getItem(i).isChecked = (i == position);
					}
					// setting param
					SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
					FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();
					FaxJobSettingDataHolder jobSetting = app.getJobSettingHolder();
					// Mapping: SETTING_NOT gives flag false and mode null, SETTING_SUB_CODE_SEND
					// gives flag true and mode null, SETTING_SUB_CODE_TAKEOUT gives flag false and
					// mode SEP_CODE_RECEPTION, so the restore logic in onCreateView can read the
					// mode first.
					if(data.subcode_set_name.equals(SETTING_NOT)){
						faxSetting.setSelectedSubCodeTransmittion(false);
						jobSetting.setSelectedJobMode(null) ;	
						ParamSet param = new ParamSet();
						getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));	
					}
					else if(data.subcode_set_name.equals(SETTING_SUB_CODE_SEND)){
						faxSetting.setSelectedSubCodeTransmittion(true);
						jobSetting.setSelectedJobMode(null);
						ParamSet param = new ParamSet();
						getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));	
					}
					else if(data.subcode_set_name.equals(SETTING_SUB_CODE_TAKEOUT)){
						faxSetting.setSelectedSubCodeTransmittion(false);
						jobSetting.setSelectedJobMode(JobMode.SEP_CODE_RECEPTION);
						ParamSet param = new ParamSet();
						getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));	
					}	

					// refresh
					mMyAdapter.notifyDataSetChanged();

					// close myself
					closeSelf();
				}
			});
			holder.txt_name.setText(data.subcode_set_name);
			// The checked row gets the filled radio icon and a selected background; every other
			// row is explicitly reset because row views are reused.
			if(data.isChecked) {
				holder.img_radio.setImageResource(R.drawable.icon_title_radio_w);
				holder.img_back.setSelected(true);
			} 
			else {
				holder.img_radio.setImageResource(R.drawable.icon_title_radio_n);
				holder.img_back.setSelected(false);
			}
			return v;
		}
	}

	private class ViewHolder 
	{
		ImageView img_back;
		ImageView img_radio;
		TextView txt_name;
	}
	
	/**
	 * One list row: its label and whether it is the chosen mode; every row starts unchecked until
	 * onCreateView restores the setting.
	 */
	private class SubCodeData
	{
		String subcode_set_name;
		boolean isChecked;
		public SubCodeData(String subcode_set_name)
		{
			this.subcode_set_name = subcode_set_name;
	        this.isChecked = false;
		}	
	}
}
