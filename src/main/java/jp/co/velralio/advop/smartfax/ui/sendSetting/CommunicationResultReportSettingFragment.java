/*
 * Lets the user pick the communication result report value from a list of the values the device
 * supports. onCreateView builds one row per supported value in the fixed order OFF, ON, FEATURE
 * and marks the stored selection as checked. Tapping a row checks only that row, writes the value
 * into the shared FaxSettingDataHolder, broadcasts UIEVENT_UPDATE_JOB_SETTING so listening panels
 * refresh, then closes the screen. The back arrow and the back key also lead to closeSelf, which
 * posts a short delayed close request guarded by the UI manager's touchable flag.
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

import java.util.ArrayList;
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
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.CommunicationResultReport;

public class CommunicationResultReportSettingFragment extends SmartAppFragment implements View.OnClickListener {
	private static final String TAG = "SF:UI:SS:ComResRptStgFrg" ;

	private TextView mTxtTitle;
	private RelativeLayout mBack;
	private ListView mListView;

	private Handler mHandler;
	private View mRootView;

	/**
	 * Delay in milliseconds for Handler.postDelayed, so the close request runs on a later pass of
	 * the main loop rather than inside the current click handler.
	 */
	private static final int TRANSITION_WAITING_TIME = 10;

	private MyAdapter mAdapter;

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView	img_back;
        ImageView	img_radio;
        TextView 	txt_name;
    }

    /**
     * One list entry: the report value plus a checked flag that drives the radio icon and selected
     * background. Only the row click and onCreateView change the flag.
     */
    private static class ComResultReportData {
        CommunicationResultReport mCom;
        boolean mChecked = false;

        public ComResultReportData(CommunicationResultReport com) {
            this.mCom = com;
        }

        public CommunicationResultReport getCom(){
            return mCom;
        }

        public boolean isChecked() {
            return mChecked;
        }

        public void setChecked(boolean val) {
            mChecked = val;
        }
    }

    /**
     * The adapter is created with resource id 0 because getView inflates its own row layout
     * instead of using ArrayAdapter's default.
     */
    private class MyAdapter extends ArrayAdapter<ComResultReportData> {
        private LayoutInflater inflater;
        public MyAdapter(Context context, List<ComResultReportData> dataList) {
            super(context, 0, dataList);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Finds the entry for a report value by linear search and returns null when the value is
         * not in the list, for example a stored selection the device does not support. It reads
         * through the fragment's mAdapter field, which onCreateView assigns before its first call.
         */
        public ComResultReportData getItem(CommunicationResultReport com) {
            ComResultReportData item = null;

            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i).getCom() == com) {
                    item = mAdapter.getItem(i);
                    break;
                }
            }
            return item;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            View v = convertView;
            // A null convertView means a fresh row, so it is inflated and given a holder;
            // otherwise the recycled row's holder is reused.
            if( v == null ){
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.listview_row_com_result_report, parent, false);

                holder.img_back = (ImageView)v.findViewById(R.id.list_row_back);
                holder.img_radio = (ImageView)v.findViewById(R.id.list_row_title_radio);
                holder.txt_name = (TextView)v.findViewById(R.id.list_row_title);
                v.setTag(holder);
            }else{
                holder = (ViewHolder)v.getTag();
            }

            final ComResultReportData item = mAdapter.getItem(position);
            // The listener captures this call's position and item. A tap sets checked on that
            // index only and clears every other entry, keeping exactly one radio on, then saves
            // the value and redraws the list. For example, tapping position 1 in OFF, ON, FEATURE
            // leaves only ON checked.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        if (i == position) {
                            mAdapter.getItem(i).setChecked(true);
                        } else {
                            mAdapter.getItem(i).setChecked(false);
                        }
                    }

                    SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
                    FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();
                    faxSetting.setSelectedComResultReport(item.getCom());

                    ParamSet param = new ParamSet();
                    // The update event is what makes CommunicationResultReportFragment re-read the
                    // value just stored above.
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));

                    mAdapter.notifyDataSetChanged();
                    closeSelf();
                }
            });

            // The table is rebuilt on each getView call. Rows only ever hold OFF, ON or FEATURE,
            // and all three are mapped, so a text id is found for each row.
            Map<CommunicationResultReport,Integer> map = makeStringTable();
            Integer stringNum = map.get(item.getCom());
            if (stringNum != null) {
                holder.txt_name.setText(stringNum.intValue());
            }

            // A recycled row may carry the previous row's state, so both the checked and unchecked
            // looks are set explicitly.
            if (item.isChecked()) {
                holder.img_radio.setImageResource(R.drawable.icon_title_radio_w);
                holder.img_back.setSelected(true);
            } else {
                holder.img_radio.setImageResource(R.drawable.icon_title_radio_n);
                holder.img_back.setSelected(false);
            }
            return v;
        }

        Map<CommunicationResultReport,Integer> makeStringTable() {
			Map<CommunicationResultReport,Integer> map = new HashMap<CommunicationResultReport,Integer>();
			map.put(CommunicationResultReport.OFF, R.string.txid_fax_com_list24_off);
			map.put(CommunicationResultReport.ON, R.string.txid_fax_com_list24_on);
			map.put(CommunicationResultReport.FEATURE, R.string.txid_fax_txreport_btn_depend_on_spup);
			return map;
        }

    }

    public static Fragment newInstance() {
        return new CommunicationResultReportSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();
        List<CommunicationResultReport> supported_list = faxSetting.getSupportedComResultReportList();

        mRootView = inflater.inflate(R.layout.fragment_send_setting_com_result_report, container, false);
        // Created here on the main thread, so closeSelf's delayed runnable runs on the main thread
        // too.
        mHandler = new Handler();

        mTxtTitle = (TextView) mRootView.findViewById(R.id.txt_title);
        mTxtTitle.setText(R.string.txid_fax_txreport_ttl);

        mBack = (RelativeLayout) mRootView.findViewById(R.id.icon_pict_arrowleft);
        mBack.setOnClickListener(this);

        mListView = (ListView) mRootView.findViewById(android.R.id.list);

        // Rows follow this fixed order regardless of the order of the supported list; an
        // unsupported value gets no row.
        ArrayList<ComResultReportData> dataList = new ArrayList<ComResultReportData>();
        if (supported_list.contains(CommunicationResultReport.OFF)) {
            dataList.add(new ComResultReportData(CommunicationResultReport.OFF));
        }
        if (supported_list.contains(CommunicationResultReport.ON)) {
            dataList.add(new ComResultReportData(CommunicationResultReport.ON));
        }
        if (supported_list.contains(CommunicationResultReport.FEATURE)) {
            dataList.add(new ComResultReportData(CommunicationResultReport.FEATURE));
        }

        mAdapter = new MyAdapter(SmartSDKApplication.getContext(), dataList);
        mListView.setAdapter(mAdapter);

        // When the stored selection is not in the list, getItem returns null and no row starts
        // checked.
        ComResultReportData item = mAdapter.getItem(faxSetting.getSelectedComResultReport());
        if (item != null) {
            item.setChecked(true);
        }

        return mRootView;
    }

	@Override
	public void onClick(View view) {

		switch(view.getId()) {
		case R.id.icon_pict_arrowleft:
			closeSelf();
			break;

		default:
			break;
		}
	}

	/**
	 * After TRANSITION_WAITING_TIME the runnable checks the touchable flag; if touches are already
	 * blocked it only logs. Otherwise it blocks further touches and asks the UI manager to close
	 * this fragment, passed under "FRAGMENT". The flag check happens when the runnable runs, not
	 * when closeSelf is called.
	 */
	void closeSelf() {
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
				} else {
					// Disable buttons forcibly.
					getUIManager().setTouchable(false);
					Buzzer.play(0);
					ParamSet param = new ParamSet();
					param.put("FRAGMENT", CommunicationResultReportSettingFragment.this);
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				}
			}
		}, TRANSITION_WAITING_TIME);
	}

    /**
     * Subscribes to no events, so getActionReceiver is never given an id and returns null.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }

    @Override
    protected void onBackPressed() {
        SmartAppFragment.Utils.doBackPressed(mBack);
    }
}
