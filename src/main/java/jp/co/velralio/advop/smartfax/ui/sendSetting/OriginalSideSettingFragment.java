/*
 * Lets the user pick how originals are scanned (one-sided, two-sided top-to-top or two-sided
 * top-to-bottom) and stores the choice in the shared fax job setting holder. onCreateView reads
 * the current side from the holder, marks one of three UiData rows as checked and gives them to
 * OriginalSideAdapter. getView greys rows through setViewExclusion and shows a scan-from-sheet
 * sub-row on the checked two-sided row. A row click rewrites every row's checked flag and the
 * holder; choosing one-sided, like the back button, sends an update-job-setting event and then a
 * close-screen event. The phone-line status lives in mTelLineStatus, is refreshed by
 * UIEVENT_CHANGE_STATE, and limits the list to the one-sided row while the handset is reported on
 * hook.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;

/**
 * <p>
 * Summary: One-sided or double-sided screen
 * </p>
 */
public class OriginalSideSettingFragment extends SmartAppFragment {

    private static final String TAG = "SF:UI:SS:OrgSidFrg";
    /**
     * Text and icon resource pairs for the three rows; ONE_SIDE_TEXT_R_ID also identifies the
     * one-sided row in isEnabled and setViewExclusion.
     */
    private static final int ONE_SIDE_IMG_R_ID = R.raw.icon_value_paper_duplex01;
    private static final int ONE_SIDE_TEXT_R_ID = R.string.txid_fax_orgside_btn_1sided;
    private static final int TOP_TO_TOP_IMG_R_ID = R.raw.icon_value_paper_duplex02;
    private static final int TOP_TO_TOP_TEXT_R_ID = R.string.txid_fax_orgside_btn_2sided_top_to_top;
    private static final int TOP_TO_BOTTOM_IMG_R_ID = R.raw.icon_value_paper_duplex03;
    private static final int TOP_TO_BOTTOM_TEXT_R_ID = R.string.txid_fax_orgside_btn_2sided_top_to_bottom;
    /**
     * Row count used to index the resources array in onCreateView, so it must match that array's
     * row count.
     */
    private static final int ORIGINAL_SIDE_LIST_MAX = 3;
    /**
     * Delay in milliseconds for Handler.postDelayed, so the checked radio image can be drawn
     * before the screen closes.
     */
    private static final int TRANSITION_WAITING_TIME = 10;

    public static final String UNIT_INCH = "inch";
    public static final String UNIT_MM = "mm";

    private Handler mHandler;
    private View mRootView;
    /**
     * Row models whose index equals the POS_* constants; the adapter is built on this same list,
     * so changing isChecked here changes what the adapter draws.
     */
    private List<UiData> mUiDataList = new ArrayList<UiData>();
    private ListView mListView;
    private OriginalSideAdapter mAdapter;
    private static final int POS_ONE_SIDE = 0;
    private static final int POS_TOP_TO_TOP = 1;
    private static final int POS_TOP_TO_BOTTOM = 2;
    
    /**
     * Alpha values used by setViewEnable: 0.3 for a disabled row, 1.0 for an enabled one.
     */
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;
    static final float ALPHA_NORMAL_FLOAT = 1.0f;

    /**
     * Upper limits compared with the first field of the selected custom size text in
     * setViewExclusion, picked by machine class (A2, then A3, else A4).
     */
    static final Integer A4_DUPLEX_SCANNING_MAX_LENGTH = 356;
    static final Integer A3_DUPLEX_SCANNING_MAX_LENGTH = 432;
    static final Integer A2_DUPLEX_SCANNING_MAX_LENGTH = 594;

    /**
     * Set in onCreateView; performSetting and the adapter rely on it, so neither may be used
     * before the view is created.
     */
    private FaxJobSettingDataHolder mFaxJobSettingDataHolder;

    private String mTelLineStatus = "idle";
    
    /**
     * <p>
     * Summary:Instance will be returned
     * </p>
     */
    public static Fragment newInstance() {
        return new OriginalSideSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the line status before the view is built, so the first render already applies the
        // on-hook restriction.
        mTelLineStatus = ((FaxUIManager) getUIManager()).getCurTelLineStatus();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_send_setting_original_side, container, false);
        mHandler = new Handler();

        FaxUIManager uiManager = (FaxUIManager) getUIManager();
        mFaxJobSettingDataHolder = (FaxJobSettingDataHolder)uiManager.getSmartAppApplication().getJobSettingHolder();

        int[][] resources = {
                {ONE_SIDE_TEXT_R_ID, ONE_SIDE_IMG_R_ID},
                {TOP_TO_TOP_TEXT_R_ID, TOP_TO_TOP_IMG_R_ID},
                {TOP_TO_BOTTOM_TEXT_R_ID, TOP_TO_BOTTOM_IMG_R_ID}
        };

        // Both SECOND variants map to the same row as their first-sheet form; the row's sub-row
        // tells which sheet scanning starts from.
        OriginalSide originalSide = mFaxJobSettingDataHolder.getSelectedOriginalSide();
        Integer selected_pos = null;
        switch (originalSide) {
            case ONE_SIDE:
                selected_pos = POS_ONE_SIDE;
                break;
            case TOP_TO_TOP:
            case TOP_TO_TOP_SECOND:
                selected_pos = POS_TOP_TO_TOP;
                break;
            case TOP_TO_BOTTOM:
            case TOP_TO_BOTTOM_SECOND:
                selected_pos = POS_TOP_TO_BOTTOM;
                break;
        }

        // Example: TOP_TO_BOTTOM_SECOND gives selected_pos 2, so only the third row starts
        // checked.
        for(int i = 0; i < ORIGINAL_SIDE_LIST_MAX; ++i ) {
            UiData data  = new UiData(resources[i][0], resources[i][1]);
            data.isChecked = (i == selected_pos);
            mUiDataList.add(data);
        }

        mListView = (ListView) mRootView.findViewById(android.R.id.list);
        mAdapter = new OriginalSideAdapter(getActivity().getApplicationContext(), mUiDataList);
        mListView.setAdapter(mAdapter);

        View btnBack = mRootView.findViewById(R.id.back_button);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Set the button to non-touchable */
                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                    return;
                } else {
                    getUIManager().setTouchable(false);
                }
                Buzzer.onBuzzer(0);
                ParamSet paramUpdate = new ParamSet();
                // The job-setting update is sent before the close event, in the same order as the
                // one-sided path in MyOnClickListener.
                getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, paramUpdate));
                ParamSet param = new ParamSet();
                param.put("FRAGMENT", OriginalSideSettingFragment.this);
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
            }
        });

        return mRootView;
    }

    /**
     * <p>
     * Summary: Apply original setting
     * </p>
     *
     * @param originalSide
     */
    public void performSetting(OriginalSide originalSide) {
        mFaxJobSettingDataHolder.setSelectedOriginalSide(originalSide);
    }

    private static class UiData {
        boolean isChecked;
        int titleId;
        int iconId;

        public UiData(int title_id, int icon_id) {
            this.isChecked = false;
            this.titleId = title_id;
            this.iconId = icon_id;
        }
    }

    /**
     * Caches the child views of a recycled row; containerSecond, secondTxtValue and
     * imageSecondBack form the scan-from-sheet sub-row.
     */
    public static class ViewHolder {
        ImageView imgBack;
        ImageView imgRadio;
        TextView txtValue;
        ImageView imageColor;

        RelativeLayout containerSecond;
        TextView secondTxtValue;
        ImageView imageSecondBack;
    }

    /**
     * Inner class, so it reads the fragment's mTelLineStatus, mFaxJobSettingDataHolder and
     * mAdapter directly.
     */
    public class OriginalSideAdapter extends ArrayAdapter<UiData> {

        private LayoutInflater inflater;

        public OriginalSideAdapter(Context context,
                List<UiData> objects) {
            // Resource id 0 because getView inflates listview_row_original_side itself.
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }
        
        /**
         * Written during getView from the holder's scan-from-first flag and read by
         * MyOnClickListener to choose the SECOND variant; one value per adapter, shared by all
         * rows.
         */
        private boolean isTopToTopSecond = false;
        private boolean isTopToBottomSecond = false;
        
        /**
         * While the handset is on hook, only the one-sided row can be selected; otherwise every
         * row can.
         */
        @Override
        public boolean isEnabled(int position) {
            UiData item = getItem(position);
            return !SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus) || (item.titleId == ONE_SIDE_TEXT_R_ID);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_row_original_side, parent, false);
                holder.imgBack = (ImageView) convertView.findViewById(R.id.img_back);
                holder.imgRadio = (ImageView) convertView.findViewById(R.id.img_radio);
                holder.txtValue = (TextView) convertView.findViewById(R.id.txt_value);
                holder.imageColor = (ImageView) convertView.findViewById(R.id.img_color);
                holder.containerSecond = (RelativeLayout) convertView.findViewById(R.id.second_container);
                holder.secondTxtValue = (TextView) convertView.findViewById(R.id.second_txt_value);
                holder.imageSecondBack = (ImageView) convertView.findViewById(R.id.img_second_back);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A new listener on every bind, so a recycled view always carries its current position
            // and holder.
            final MyOnClickListener MyOnClickListener = new MyOnClickListener(holder, position);

            UiData data = mAdapter.getItem(position);
            // Runs on every bind, so stamp, size, start-from and line-status changes show after
            // each notifyDataSetChanged.
            setViewExclusion(convertView, data.titleId);
            convertView.setOnClickListener(MyOnClickListener);
            // Tapping the sub-row's back image opens OriginalSideDuplexSettingFragment, with the
            // same touch lock as the back button.
            holder.imageSecondBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /** Set the button to non-touchable */
                    if (!getUIManager().isTouchable()) {
                        Logger.d(TAG, "Ignore Click");
                        return;
                    } else {
                        getUIManager().setTouchable(false);
                    }
                    Buzzer.onBuzzer(0);
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT", OriginalSideDuplexSettingFragment.newInstance());
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
                }
            });

            holder.txtValue.setText(data.titleId);
            holder.imageColor.setImageDrawable(
                    ImageResource.getImageDrawable(getActivity().getResources(), data.iconId));
            
            // Example: isFirst false makes a two-sided row show the scan-from-2nd-sheet text and
            // sets its Second flag, so a later click on that row stores the SECOND enum value.
            boolean isFirst = mFaxJobSettingDataHolder.getIsOriginalSideScanFromFirst();
            switch (position) {
                case POS_ONE_SIDE:
                    break;
                case POS_TOP_TO_TOP:
                    if (isFirst) {
                        isTopToTopSecond = false;
                        holder.containerSecond.setVisibility(View.VISIBLE);
                        holder.secondTxtValue.setText(R.string.txid_fax_txsetting_btn_scan_from_1st_sheet);
                        
                    } else {
                        isTopToTopSecond = true;
                        holder.containerSecond.setVisibility(View.VISIBLE);
                        holder.secondTxtValue.setText(R.string.txid_fax_txsetting_btn_scan_from_2nd_sheet);
                    }
                    break;
                case POS_TOP_TO_BOTTOM:
                    if (isFirst) {
                        isTopToBottomSecond = false;
                        holder.containerSecond.setVisibility(View.VISIBLE);
                        holder.secondTxtValue.setText(R.string.txid_fax_txsetting_btn_scan_from_1st_sheet);
                    } else {
                        isTopToBottomSecond = true;
                        holder.containerSecond.setVisibility(View.VISIBLE);
                        holder.secondTxtValue.setText(R.string.txid_fax_txsetting_btn_scan_from_2nd_sheet);
                    }
                    break;
            }
        
            // Unchecked rows hide the sub-row that the switch above may have made visible, so it
            // stays visible only on the checked two-sided row.
            if (data.isChecked) {
                holder.imgRadio.setImageResource(R.drawable.icon_title_radio_w);
            } else {
                holder.imgRadio.setImageResource(R.drawable.icon_title_radio_n);
                holder.containerSecond.setVisibility(View.GONE);
            }
            holder.imgBack.setSelected(data.isChecked);
            
            mAdapter.notifyDataSetChanged();
            
            return convertView;
        }

        /**
         * Handles a row click: moves the single selection to its position and writes the matching
         * OriginalSide to the holder.
         */
        class MyOnClickListener implements View.OnClickListener {
            private int position;
            private ViewHolder holder;
            public MyOnClickListener(ViewHolder inHolder, int inPosition) {
                holder = inHolder;
                position = inPosition;
            }

            @Override
            public void onClick(View v) {
                // Each row's flag is rewritten, so exactly one row is checked afterwards.
                for (int i=0; i<mAdapter.getCount(); i++) {
                    mAdapter.getItem(i).isChecked =  (i == position);
                }
                Buzzer.onBuzzer(0);
                switch (position) {
                    case POS_ONE_SIDE:
                        performSetting(OriginalSide.ONE_SIDE);
                        break;
                    case POS_TOP_TO_TOP:
                        // The Second flag set at the last bind picks the enum value, and the
                        // scan-from-first flag is stored to match it, so holder and enum agree.
                        if (isTopToTopSecond) {
                            performSetting(OriginalSide.TOP_TO_TOP_SECOND);
                            mFaxJobSettingDataHolder.setIsOriginalSideScanFromFirst(false);
                        } else {
                            performSetting(OriginalSide.TOP_TO_TOP);
                            mFaxJobSettingDataHolder.setIsOriginalSideScanFromFirst(true);
                        }
                        holder.containerSecond.setVisibility(View.VISIBLE);
                        break;
                    case POS_TOP_TO_BOTTOM:
                        if (isTopToBottomSecond) {
                            performSetting(OriginalSide.TOP_TO_BOTTOM_SECOND);
                            mFaxJobSettingDataHolder.setIsOriginalSideScanFromFirst(false);
                        } else {
                            performSetting(OriginalSide.TOP_TO_BOTTOM);
                            mFaxJobSettingDataHolder.setIsOriginalSideScanFromFirst(true);
                        }
                        holder.containerSecond.setVisibility(View.VISIBLE);
                        break;
                }
                // Redraws every row so radio images and sub-rows follow the new selection.
                mAdapter.notifyDataSetChanged();    

                // Only the one-sided choice closes the screen by itself; two-sided rows stay open
                // so their sub-row can be used. The setting is already stored before the touch
                // lock is checked.
                if (position == POS_ONE_SIDE) {
                    /** Set the button to non-touchable */
                    if (!getUIManager().isTouchable()) {
                        Logger.d(TAG, "Ignore Click");
                        return;
                    } else {
                        getUIManager().setTouchable(false);
                    }
                    // Sets the checked look directly so it shows during the short delay before
                    // closing.
                    holder.imgRadio.setImageResource(R.drawable.icon_title_radio_w);
                    holder.imgBack.setSelected(true);
                    
                    // wait for image transition, then close the screen
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ParamSet paramUpdate = new ParamSet();
                            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, paramUpdate));
                            ParamSet param = new ParamSet();
                            param.put("FRAGMENT", OriginalSideSettingFragment.this);
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                        }
                    }, TRANSITION_WAITING_TIME);
                }
            }
        }

    }

    /**
     * Receivers for generic UI events, looked up first by getActionReceiver.
     */
    private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    String latestTelLineStatus = null;
                    // Status is read only when the UI manager accepts line-status changes;
                    // otherwise latestTelLineStatus stays null and nothing changes.
                    if (((FaxUIManager) getUIManager()).isReceiveTelLineStatusChange()) {
                        // A missing TELLINE_STATE falls back to the current status, which compares
                        // equal and causes no redraw.
                        latestTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus);
                    }

                    if (latestTelLineStatus != null && !mTelLineStatus.equals(latestTelLineStatus)) {
                        mTelLineStatus = latestTelLineStatus;
                        // The redraw reapplies isEnabled and setViewExclusion with the new status.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Fax-specific receivers, consulted when mUIEventMap has none; the update-job-setting receiver
     * has an empty body.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class){
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                }
            });
        }
    };

    @Override
    protected GenericId[] getActions() {
        // The events this fragment subscribes to; each has a receiver in one of the two maps.
        return new GenericId[] {UIEventId.UIEVENT_CHANGE_STATE,
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING};
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Looks in the generic map first, then the fax map, and returns null if neither has the
        // action.
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            UIEventReceiver faxReceiver = mFaxUIEventMap.get(action);
            receiver = faxReceiver != null ? faxReceiver : null;
        }
        return receiver;
    }

    /**
     * <p>
     * Summary:: Set the ON/OFF of the item
     * </p>
     * @param view View
     * @param titleId The title is labeled ID
     */
    void setViewExclusion(View view, int titleId){
        FaxDestinationSettingDataHolder faxDestinationSettingDataHolder =
                (FaxDestinationSettingDataHolder) ((SmartFaxApplication)getUIManager().getSmartAppApplication()).getDestinationSettingDataHolder();
        FaxJobSettingDataHolder jobSettingDataHolder = ((SmartFaxApplication)getUIManager().getSmartAppApplication()).getJobSettingHolder();
        // Two-sided rows are disabled, and no further checks run, when stamp exclusion is on and
        // the scan stamp is ON.
        if(faxDestinationSettingDataHolder.getTwoSidedAndStampExclusion()
                && jobSettingDataHolder.getSelectedScanStamp() == ScanStamp.ON
                && ONE_SIDE_TEXT_R_ID != titleId){
            setViewEnable(view, false);
        } else{
            setViewEnable(view, true);

            // Example: on an A3 machine, a USER1 entry whose first field is "450" gives 432 < 450,
            // so two-sided rows are disabled; a missing or empty entry also disables them.
            if (ONE_SIDE_TEXT_R_ID != titleId){
                // Disable two-sided items when the custom size exceeds the duplex scanning limit
                OriginalSize selectSize = jobSettingDataHolder.getSelectedOriginalSize();
                if (OriginalSize.USER1.equals(selectSize) || OriginalSize.USER2.equals(selectSize)) {
                    Map<String, String[]> userSizeTextTable = jobSettingDataHolder.getSupportedOriginalUserSizeTextTable(getResources());
                    // The entry is keyed by the size's value, and its first element must be
                    // numeric text, since Float.parseFloat throws otherwise.
                    String[] size = userSizeTextTable.get(selectSize.getValue());
                    Integer duplexScanningMaxLength ;
                    if (OriginalSizeSettingUtil.isA2Machine(jobSettingDataHolder)) {
                        duplexScanningMaxLength = A2_DUPLEX_SCANNING_MAX_LENGTH;
                    } else if (OriginalSizeSettingUtil.isA3Machine(jobSettingDataHolder)) {
                        duplexScanningMaxLength = A3_DUPLEX_SCANNING_MAX_LENGTH;
                    } else {
                        duplexScanningMaxLength = A4_DUPLEX_SCANNING_MAX_LENGTH;
                    }
                    if (size == null || size.length == 0 || duplexScanningMaxLength<Float.parseFloat(size[0])) {
                        setViewEnable(view, false);
                        return;
                    }

                    setViewEnable(view, true);
                }
            }

            if (ONE_SIDE_TEXT_R_ID != titleId){
                // Scan from first
                StartFrom startFrom = jobSettingDataHolder.getSelectedStartFrom();
                // Any start-from value other than OFF disables two-sided rows and ends the checks.
                if(startFrom != StartFrom.OFF){
                    setViewEnable(view, false);
                    return;
                }

                setViewEnable(view, true);
            }
            
            // Reached only when no earlier check returned; an on-hook handset leaves only the
            // one-sided row enabled, matching isEnabled.
            if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
                if (ONE_SIDE_TEXT_R_ID != titleId){
                    setViewEnable(view, false);
                } else{
                    setViewEnable(view, true);
                }
            }
        }

    }
    
    /**
     * <p>
     * Summary: Set the View a non-click and transparency
     * </p>
     * @param view View
     * @param bEnable true: click enable, false: click disable
     */
    void setViewEnable(View view, boolean bEnable) {
        if(bEnable){
            AlphaAnimation animation = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
            animation.setDuration(0);
            animation.setFillBefore(false);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }else{
            AlphaAnimation animation = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
            animation.setDuration(0);
            animation.setFillBefore(false);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
        view.setEnabled(bEnable);
    }
    
    @Override
    protected void onBackPressed() {
        // Does nothing before the view exists or after it is gone; otherwise hands the back button
        // view to SmartAppFragment.Utils.doBackPressed.
        View view = getView();
        if (view != null) {
            SmartAppFragment.Utils.doBackPressed(view.findViewById(R.id.back_button));
        }
    }
}
