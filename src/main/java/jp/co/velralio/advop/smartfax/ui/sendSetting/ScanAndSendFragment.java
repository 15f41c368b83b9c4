/*
 * Shows a two-row list for choosing memory or immediate transmission for scan-and-send, and keeps
 * the chosen value in the fax setting holder. onCreate caches the application's holders and the
 * telephone line status, then builds the adapter; onCreateView may force a selection from line
 * status and configuration before the rows are drawn. Each row's enabled state is recomputed on
 * every draw from the supported list, job settings, line status, destination and configuration.
 * setSelectedItem broadcasts UPDATE_JOB_SETTING, and this fragment's own receiver answers it by
 * redrawing the rows, as it does for CHANGE_STATE.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;

public class ScanAndSendFragment extends SmartAppCustomPanelFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "SF:UI:SS:ScanAndSendFrg";

    /**
     * Adapter positions, valid because LinkedHashMap keeps insertion order: MEMORY_TRANSMISSION is
     * put first (0) and IMMEDIATE_TRANSMISSION second (1).
     */
    private static final int MEMORY_SEND = 0;
    private static final int IMMEDIATE_SEND = 1;

    /**
     * Starts as "idle", is replaced in onCreate by the UI manager's current status, and is later
     * updated by CHANGE_STATE events when the manager allows it.
     */
    private String mTelLineStatus = "idle";
    FaxJobSettingDataHolder mJobSettingDataHolder;
    FaxSettingDataHolder mFaxSettingDataHolder;
    FaxConfigurationDataHolder mFaxConfigurationDataHolder;
    private List<FaxAddressManualDestinationSetting.Line> mSupportedLineList;
    /**
     * Static, so it outlives one fragment instance; it records that immediate send was forced by
     * on-hook/handset, so the selection can be returned to memory send once the line leaves that
     * state.
     */
    private static boolean mIsSelectedOnHookOrHandSet = false;

    LocalListAdapter mAdapter;
    private ListView mList;

    /**
     * Insertion order sets the row order and must match MEMORY_SEND and IMMEDIATE_SEND; each value
     * is the string resource used as that row's label.
     */
    final Map<ScanAndSend, Integer> ITEM_LIST = new LinkedHashMap<ScanAndSend, Integer>() {
        {
            put(ScanAndSend.MEMORY_TRANSMISSION, R.string.txid_fax_txsetting_btn_memory_tx);
            put(ScanAndSend.IMMEDIATE_TRANSMISSION, R.string.txid_fax_txsetting_btn_immdiate_tx);
        }
    };

    private DestinationSetting mDestSetting = null;
    private FaxDestinationSettingDataHolder mFaxDestSetting = null;

    public static Fragment newInstance() {
        Fragment fragment = new ScanAndSendFragment();
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holders are cached here because updateView, isEnabledItem and the update methods
        // read them on every redraw; setupAdapter must follow, since onCreateView uses mAdapter.
        SmartFaxApplication app
                = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        mJobSettingDataHolder = app.getJobSettingHolder();
        mFaxSettingDataHolder = app.getFaxSettingDataHolder();
        mFaxConfigurationDataHolder = (FaxConfigurationDataHolder) app.getConfigurationDataHolder();

        mTelLineStatus = ((FaxUIManager)getUIManager()).getCurTelLineStatus();

        mFaxDestSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        mSupportedLineList = mFaxDestSetting.getSupportedLine();
        mDestSetting = mFaxDestSetting.getDestinationSetting();

        setupAdapter();
    }

    /**
     * Copies the map keys in insertion order, so the adapter's positions match the index
     * constants.
     */
    void setupAdapter() {

        List<ScanAndSend> list = new ArrayList<ScanAndSend>();
        for(ScanAndSend i : ITEM_LIST.keySet()) {
            list.add(i);
        }

        mAdapter = new LocalListAdapter(getActivity(), list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smartfax_send_scansend_panel, container, false);

        mList = (ListView) rootView.findViewById(android.R.id.list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        // While personalization is in EDIT state the listener consumes every touch, so no row can
        // be clicked; in any other state it returns false and the list handles the touch normally.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SmartFaxPersonalize mSmfx_pzn = ((SmartFaxService) getUIManager().getAppService()).getSmartFaxPersonalize();
                if (mSmfx_pzn.getCustomState() != SmartFaxPersonalize.CustomState.EDIT) return false;
                return true;
            }
        });
        // Order matters: the on-hook check may select immediate send, and the configuration check
        // runs afterwards and can switch back to memory send, so with handset off-hook and backup
        // file transmission set, memory send is what remains selected.
        updateViewForOnHookHandSet();
        updateViewForFaxConfig();
        updateView();
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter and click listener so the list no longer points at this fragment
        // once its view is gone.
        mList.setAdapter(null);
        mList.setOnItemClickListener(null);
        mList = null;
    }

    private void updateView() {
        // When the cloud line is supported and the destination contains a group, memory send is
        // written straight into the holder, without an event or an original-size change; then
        // every row is redrawn and its enabled state re-queried.
        mDestSetting = mFaxDestSetting.getDestinationSetting();
        if (mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.CLOUD)
                && FaxDestinationSettingDataHolder.hasGroupDestination(mDestSetting)) {
            ScanAndSend item = mAdapter.getItem(MEMORY_SEND);
            mFaxSettingDataHolder.setSelectedScanAndSend(item);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void updateViewForOnHookHandSet() {

        SmartFaxService service = (SmartFaxService)getUIManager().getAppService();
        SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
        // While a job is running, only the flag is cleared and the selection is left alone.
        // Otherwise on-hook/handset selects immediate send; if the line has left that state and
        // the flag was set, memory send is restored; in all other cases nothing changes.
        if (jobs.getJobsState() == SmartAppJobs.JobsState.RUNNING) {
            mIsSelectedOnHookOrHandSet = false;
        } else {
            if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
                mIsSelectedOnHookOrHandSet = true;
                ScanAndSend item = mAdapter.getItem(IMMEDIATE_SEND);
                setSelectedItem(item);
            } else if (mIsSelectedOnHookOrHandSet) {
                mIsSelectedOnHookOrHandSet = false;
                ScanAndSend item = mAdapter.getItem(MEMORY_SEND);
                setSelectedItem(item);
            }
        }
    }

    private void updateViewForFaxConfig() {
        // Both checks can fire in one call, giving two setSelectedItem calls that each select
        // memory send and send an event.
        if (mFaxConfigurationDataHolder.isCaptureFunction()
                && mFaxConfigurationDataHolder.isCaptureSetting()
                && !mFaxConfigurationDataHolder.isCaptureOnImmediateTransmissionAvailable()){
            //メモリ送信へ切り替え
            ScanAndSend item = mAdapter.getItem(MEMORY_SEND);
            setSelectedItem(item);
        }

        if (mFaxConfigurationDataHolder.isBackupFileTransmissionSetting()) {
            //メモリ送信へ切り替え
            ScanAndSend item = mAdapter.getItem(MEMORY_SEND);
            setSelectedItem(item);
        }
    }

    /**
     * Only immediate send is affected: if no start-from options are supported (list null or empty)
     * and the original size is MIXED, it becomes AUTO. A memory send selection leaves the size
     * unchanged.
     */
    private void setOriginalSize(ScanAndSend item) {
        if (item == ScanAndSend.IMMEDIATE_TRANSMISSION) {
            FaxUIManager mFaxUIManager = (FaxUIManager)getUIManager();
            FaxJobSettingDataHolder mFaxJobSettingDataHolder = (FaxJobSettingDataHolder)
                    mFaxUIManager.getSmartAppApplication().getJobSettingHolder();
            OriginalSize selectedOriginalSize = mFaxJobSettingDataHolder.getSelectedOriginalSize();
            if ((mFaxJobSettingDataHolder.getSupportedStartFromList() == null
                    || mFaxJobSettingDataHolder.getSupportedStartFromList().size() == 0)
                    && selectedOriginalSize == OriginalSize.MIXED) {
                mFaxJobSettingDataHolder.setSelectedOriginalSize(OriginalSize.AUTO);
            }
        }
    }

    /**
     * A row first passes only if it is in the supported list and is either enabled by the job
     * settings or the line is on-hook/handset, and it is not immediate send while the cloud line
     * is supported and the destination has a group. Each later lock keeps a passing row enabled
     * only if it is the selected one. For example, with backup file transmission set and memory
     * send selected, memory stays enabled and immediate is disabled.
     */
    private boolean isEnabledItem(ScanAndSend item) {

        boolean ret = false;

        List<ScanAndSend> supported = mFaxSettingDataHolder.getSupportedScanAndSendList();
        if (supported != null && supported.contains(item)) {
            if (mJobSettingDataHolder.isEnabled(item)
                    || SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
                mDestSetting = mFaxDestSetting.getDestinationSetting();
                if (!(mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.CLOUD) && FaxDestinationSettingDataHolder.hasGroupDestination(mDestSetting)
                && ScanAndSend.IMMEDIATE_TRANSMISSION.equals(item))) {
                    ret = true;
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        }

        // 業務実行中の場合原稿待ち時は選択されていないボタンは無効
        if (ret) {
            if (isOriginalWaiting()) {
                ret = isSelectedItem(item);
            }
        }

        // Onhook / handsetの場合即時送信以外のボタンは無効
        if (ret) {
            if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
                ret = isSelectedItem(item);
            }
        }

        // バックアップファイル保存を行う設定の場合即時送信は無効
        if (ret) {
            if (mFaxConfigurationDataHolder.isBackupFileTransmissionSetting()) {
                ret = isSelectedItem(item);
            }
        }

        // キャプチャー機能で即時送信ができないとき
        if (ret) {
            if (mFaxConfigurationDataHolder.isCaptureFunction() && mFaxConfigurationDataHolder.isCaptureSetting()){
                if (!mFaxConfigurationDataHolder.isCaptureOnImmediateTransmissionAvailable()) {
                    ret = isSelectedItem(item);
                }
            }
        }
        return ret;
    }

    /**
     * True only when the jobs report stop-next-original-and-continue; a null service or null jobs
     * gives false.
     */
    private boolean isOriginalWaiting() {
        SmartAppService smartAppService = getUIManager().getAppService();
        boolean ret = false;
        if (smartAppService == null) {
            Logger.d(TAG, "SmartAppService is null");
        } else {
            SmartFaxJobs jobs = (SmartFaxJobs) smartAppService.getJobs();
            if (jobs != null) {
                if (jobs.isJobStopNextOriginalAndContinue()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * MANUAL_TRANSMISSION is shown as the immediate row: with MANUAL_TRANSMISSION stored,
     * isSelectedItem(IMMEDIATE_TRANSMISSION) is true and the memory row is not selected.
     */
    boolean isSelectedItem(ScanAndSend item) {
        ScanAndSend current = mFaxSettingDataHolder.getSelectedScanAndSend();

        return (current == ScanAndSend.MANUAL_TRANSMISSION && item == ScanAndSend.IMMEDIATE_TRANSMISSION ||
                current == item);
    }

    /**
     * The holder is written first, because setOriginalSize and the receivers of the broadcast
     * event read the new selection; this fragment's UPDATE_JOB_SETTING receiver then redraws the
     * list.
     */
    void setSelectedItem(ScanAndSend item) {
        mFaxSettingDataHolder.setSelectedScanAndSend(item);
        setOriginalSize(item);
        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[]{
                UIEventId.UIEVENT_CHANGE_STATE,
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // The generic map is searched first, then the fax map; an action found in neither yields
        // null.
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            UIEventReceiver faxReceiver = mFaxUIEventMap.get(action);
            receiver = (faxReceiver != null) ? faxReceiver : null;
        }
        return receiver;
    }

    final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The status is read under "TELLINE_STATE", and the current status is kept if
                    // the key is absent; refreshing is skipped when there is no view, since both
                    // update methods use the adapter and the list.
                    ParamSet param = event.getParam();

                    if (((FaxUIManager)getUIManager()).isReceiveTelLineStatusChange()) {
                        mTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus);
                    }

                    if (getView() != null) {
                        updateViewForOnHookHandSet();
                        updateView();
                    }
                }
            });
        }
    };

    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    if (getView() != null) {
                        updateView();
                    }
                }
            });
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // view.isEnabled reflects the state set in getView, so clicks on disabled rows are
        // ignored.
        if (view.isEnabled()) {
            Buzzer.play(0);
            ScanAndSend item = mAdapter.getItem(position);
            setSelectedItem(item);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Local list adapter
     */
    class LocalListAdapter extends ArrayAdapter<ScanAndSend> {

        final LayoutInflater mInflater;

        public LocalListAdapter(Context con, List<ScanAndSend> objects) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the superclass's.
            super(con, 0, objects);
            mInflater = (LayoutInflater) con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isEnabled(int position) {
            // The ListView asks this per row, so enablement is recomputed each time from the
            // current holders and line status.
            return isEnabledItem(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.smartfax_send_scansend_item, parent, false);
            }

            // クリック処理はcontainerで行うので、child群は全てクリック不可
            convertView.setClickable(false);

            View back = convertView.findViewById(R.id.list_1row_back);
            View icon = convertView.findViewById(R.id.list_1row_title_radio);
            TextView text = (TextView) convertView.findViewById(R.id.list_1row_title);

            ScanAndSend item = getItem(position);

            // The first row gets a different background drawable from the rows after it.
            if(position == 0) {
                back.setBackgroundResource(R.drawable.selector_bt_com_08);
            } else {
                back.setBackgroundResource(R.drawable.selector_bt_com_10);
            }

            // Enabled state and the selection highlight on both background and radio icon are
            // reapplied on every draw, because recycled views keep the state from their previous
            // row.
            setViewEnabled(convertView, isEnabled(position));
            boolean isSelected = isSelectedItem(item);
            back.setSelected(isSelected);
            icon.setSelected(isSelected);

            text.setText(ITEM_LIST.get(item));

            return convertView;
        }
    }
}
