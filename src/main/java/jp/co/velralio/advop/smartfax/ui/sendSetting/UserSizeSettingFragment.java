/*
 * Shows the user-defined original sizes USER1 and USER2 that the job setting holder supports as a
 * radio list, stores the tapped size as the selected original size and closes the screen after a
 * short delay. onCreateView filters the supported sizes, remembers the current selection in
 * mSelectData, falls back to the first listed size, and builds mDocSizeLoginList with a label and
 * a size description per size. Every row draw runs setViewExclusion, which can disable a size and
 * move the selection from USER1 to USER2. The fragment redraws its list whenever
 * UIEVENT_UPDATE_JOB_SETTING arrives, and taps are ignored while the UI manager reports it is not
 * touchable.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppService;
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
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;

public class UserSizeSettingFragment extends SmartAppFragment {

    private static final String TAG = "UI:SS:USSFrg";

    /**
     * Delay in milliseconds passed to Handler.postDelayed between a row tap and the close-screen
     * event.
     */
    private static final int TRANSITION_WAITING_TIME = 10;

    private FaxJobSettingDataHolder mFaxJobSettingDataHolder;

    /**
     * Read by row position in getView, so entry i must describe the same size as mUiDataList entry
     * i; each map holds "id", "text" and optionally "detail", added as USER1 then USER2.
     */
    private List<HashMap<String, Object>> mDocSizeLoginList;

    private ListView mListView;

    private final List<OriginalSize> mUiDataList = new ArrayList<OriginalSize>();

    private UserSizeAdapter mAdapter;

    private Handler mHandler;

    /**
     * Compared with == in getView, which works because OriginalSize values are enum constants.
     */
    private OriginalSize mSelectData;

    /**
     * Looked up by getActionReceiver; its one receiver redraws every row so selection and enabled
     * state follow changes made elsewhere.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    public static Fragment newInstance() {
        Fragment fragment = new UserSizeSettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_originalsize, container, false);
        FaxUIManager uiManager = (FaxUIManager) getUIManager();
        mFaxJobSettingDataHolder = (FaxJobSettingDataHolder) uiManager.getSmartAppApplication().getJobSettingHolder();

        // Cleared first so recreating the view does not append the same sizes twice.
        mUiDataList.clear();
        // only the user sizes are listed
        for (OriginalSize data : mFaxJobSettingDataHolder.getSupportedOriginalSizeList()) {
            if (data.equals(OriginalSize.USER1) || data.equals(OriginalSize.USER2)) {
                 // Only a user size can become mSelectData here; any other current selection
                 // leaves it null for the default step below.
                 if ( data == mFaxJobSettingDataHolder.getSelectedOriginalSize() ) {
                    mSelectData = data;
                }
                mUiDataList.add(data);
            }
        }
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mAdapter = new UserSizeAdapter(getActivity().getApplicationContext(), mUiDataList);
        mListView.setAdapter(mAdapter);

        mHandler = new Handler();

        // default setting
        if (mSelectData == null && mUiDataList.size() > 0) {
            // E.g. the current selection is a standard size and both user sizes are supported:
            // USER1 becomes selected, is stored in the holder and announced; with no user sizes
            // supported nothing is changed.
            mSelectData = mUiDataList.get(0);
            mFaxJobSettingDataHolder.setSelectedOriginalSize(mSelectData);
            ParamSet param = new ParamSet();
            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING , param));
        }
        View button = rootView.findViewById(R.id.back_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The touchable flag is cleared before the events are sent, so a second tap that
                // arrives before it is set again is only logged.
                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                } else {
                    getUIManager().setTouchable(false);
                    Buzzer.onBuzzer(0);
                    // An update event is sent before the close event, so listeners refresh from
                    // the stored selection before this screen goes away.
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING , null));
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT", UserSizeSettingFragment.this);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                }
            }

        });

        mDocSizeLoginList = new ArrayList<HashMap<String, Object>>();
        List<OriginalSize> sizeList = mFaxJobSettingDataHolder.getSupportedOriginalSizeList();
        Map<String, String[]> userSizeTextTable =
                mFaxJobSettingDataHolder.getSupportedOriginalUserSizeTextTable(getResources());
        // "detail" is added only when the text table has an entry for the size's value; otherwise
        // getView shows an empty description line.
        if (sizeList.contains(OriginalSize.USER1)) {
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("id", OriginalSize.USER1);
            dataMap.put("text", getResources().getString(R.string.txid_fax_customsize_btn_custom_size1));
            String[] size = userSizeTextTable.get(OriginalSize.USER1.getValue());
            if (size != null) {
                dataMap.put("detail", getUserSizeString(setSizeTextTableUnit(size)));
            }
            mDocSizeLoginList.add(dataMap);
        }

        if (sizeList.contains(OriginalSize.USER2)) {
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("id", OriginalSize.USER2);
            dataMap.put("text", getResources().getString(R.string.txid_fax_customsize_btn_custom_size2));
            String[] size = userSizeTextTable.get(OriginalSize.USER2.getValue());
            if (size != null) {
                dataMap.put("detail", getUserSizeString(setSizeTextTableUnit(size)));
            }
            mDocSizeLoginList.add(dataMap);
        }
        return rootView;
    }

    String[] setSizeTextTableUnit(String[] size) {
        // Delegates to OriginalSizeSettingUtil, passing the localized inch and mm labels so the
        // size text carries the unit.
        return OriginalSizeSettingUtil.setSizeTextTableUnit(size, mFaxJobSettingDataHolder,
                getResources().getString(R.string.txid_fax_customsize_btn_inch),getResources()
                .getString(R.string.txid_fax_customsize_btn_mm));
    }

    String getUserSizeString(String[] size) {
        // The localized auto label is passed for OriginalSizeSettingUtil to use when building the
        // size description.
        return OriginalSizeSettingUtil.getUserSizeString(size, getResources().getString(
                R.string.txid_fax_customsize_btn_auto));
    }

    /**
     * Writes mSelectData back to the holder and announces it; does nothing while no size is
     * selected.
     */
    public void performSetting() {
        // apply value
        if (mSelectData != null) {
            mFaxJobSettingDataHolder.setSelectedOriginalSize(mSelectData);
            ParamSet param = new ParamSet();
            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING , param));
        }
    }

    @Override
    protected GenericId[] getActions() {
        // The only subscribed event is the job-setting update, which the receiver in
        // mFaxUIEventMap handles.
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING};
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId actionId) {
        return mFaxUIEventMap.get(actionId);
    }

    /**
     * Decides whether the row for size is enabled. Only user sizes are checked: a size is disabled
     * when the original is not one-sided and the size exceeds the maximum, or when auto detection
     * is off but the size uses it. When USER1 is disabled while selected, selection moves to USER2
     * in both mSelectData and the holder, with no update event sent here.
     */
    void setViewExclusion(View view, final OriginalSize size) {
        SmartFaxApplication smartFaxApplication =
                 (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxJobSettingDataHolder jobSettingDataHolder = smartFaxApplication.getJobSettingHolder();

        //enabled initialize
        boolean enabled = true;

        if (OriginalSize.USER1.equals(size) || OriginalSize.USER2.equals(size)) {
            OriginalSide side = jobSettingDataHolder.getSelectedOriginalSide();
            // A null side also counts as not one-sided, so the maximum-size check runs.
            if (!OriginalSide.ONE_SIDE.equals(side)) {
                if (!OriginalSizeSettingUtil.isWithinMaxSize(size, jobSettingDataHolder,
                        getResources())) {
                    enabled = false;
                    if (OriginalSize.USER1.equals(size) 
                            && OriginalSize.USER1.equals(jobSettingDataHolder
                                    .getSelectedOriginalSize())) {
                        mSelectData = OriginalSize.USER2;
                        jobSettingDataHolder.setSelectedOriginalSize(OriginalSize.USER2);
                    }
                } else {
                    enabled = true;
                }
            }

            // This check runs independently of the side check and can disable a size the max-size
            // check allowed.
            if (!isEnabledAutoDetectedSize() &&
                    OriginalSizeSettingUtil.isContainAutoDetect(size, mFaxJobSettingDataHolder,
                            getResources())) {
                enabled = false;
                if (OriginalSize.USER1.equals(size) 
                        && OriginalSize.USER1.equals(jobSettingDataHolder
                                .getSelectedOriginalSize())) {
                    mSelectData = OriginalSize.USER2;
                    jobSettingDataHolder.setSelectedOriginalSize(OriginalSize.USER2);
                }
            }
        }
        setViewEnabled(view, enabled);
    }

    @Override
    protected void onBackPressed() {
        // Back is routed through the back button so it takes the same touch guard, update event
        // and close path.
        View v = getView();
        if (v != null) {
            View button = v.findViewById(R.id.back_button);
            SmartAppFragment.Utils.doBackPressed(button);
        }
    }

    public class UserSizeAdapter extends ArrayAdapter<OriginalSize> {
        private LayoutInflater inflater;

        public UserSizeAdapter(Context context, List<OriginalSize> mUiDataList) {
            super(context, 0, mUiDataList);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.listview_row_original_user_size,
                        parent, false);
                holder.image_back = (ImageView) v.findViewById(R.id.img_back);
                holder.image_radio = (ImageView) v
                        .findViewById(R.id.img_radio);
                holder.text_custom = (TextView) v
                        .findViewById(R.id.text_custom);
                holder.text_custom_feedback = (TextView) v
                        .findViewById(R.id.text_custom_feedback);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            final OriginalSize data = mAdapter.getItem(position);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getUIManager().isTouchable()) {
                        Logger.d(TAG, "Ignore Click");
                    } else {
                        getUIManager().setTouchable(false);
                        Buzzer.onBuzzer(0);

                        // Selection is stored and announced first, the rows are redrawn, and the
                        // close event is posted after TRANSITION_WAITING_TIME on mHandler.
                        mSelectData = data;
                        mFaxJobSettingDataHolder.setSelectedOriginalSize(data);
                        ParamSet param = new ParamSet();
                        getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING , param));
                        mAdapter.notifyDataSetChanged();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ParamSet param = new ParamSet();
                                param.put("FRAGMENT", UserSizeSettingFragment.this);
                                getUIManager().sendUIEvent(
                                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                            }
                        }, TRANSITION_WAITING_TIME);
                    }

                }
            });

            // Runs before the radio icon is chosen, so a selection moved from USER1 to USER2 is
            // already visible on this row.
            setViewExclusion(v, data);

            HashMap<String, Object> dictionary = mDocSizeLoginList
                    .get(position);
            Object txt = dictionary.get("text");
            holder.text_custom.setText(txt == null ? "" : txt.toString());
            txt = dictionary.get("detail");
            holder.text_custom_feedback.setText(txt == null ? "" : txt
                    .toString());

            // Identity with mSelectData marks the one selected row; other rows are reset because
            // row views are reused.
            if (data == mSelectData) {
                holder.image_radio
                        .setImageResource(R.drawable.icon_title_radio_w);
                holder.image_back.setSelected(true);
            } else {
                holder.image_radio
                        .setImageResource(R.drawable.icon_title_radio_n);
                holder.image_back.setSelected(false);
            }
            return v;
        }
    }

    private class ViewHolder {
        ImageView image_back;
        ImageView image_radio;
        TextView text_custom;
        TextView text_custom_feedback;
    }
    
    SmartFaxJobs getSmartFaxJobs() {
        // Returns null when the UI manager has no app service; that null is passed on to
        // OriginalSizeSettingUtil unchanged.
        SmartAppService service = getUIManager().getAppService();
        if (service == null) {
            return null;
        }
        return (SmartFaxJobs) service.getJobs();
    }

    boolean isEnabledAutoDetectedSize() {
        // Auto-detected size support is read from the current fax jobs each time setViewExclusion
        // needs it.
        SmartFaxJobs smartFaxJobs = getSmartFaxJobs();
        return OriginalSizeSettingUtil.isEnabledAutoDetectedSize(smartFaxJobs);
    }
}
