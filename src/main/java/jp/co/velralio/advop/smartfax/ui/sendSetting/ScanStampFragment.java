/*
 * Check box that turns the scan stamp ON or OFF in the job setting holder, using the setON, setOFF
 * and getValue hooks of the parent check box fragment. Whether the box is enabled is recomputed
 * when the view is created and on both CHANGE_STATE and UPDATE_JOB_SETTING. The enable check also
 * has a side effect: when a scan start position is set, it forces the stamp OFF and refreshes the
 * view.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;

/**
 * 送信原稿設定(原稿部分)画面のアイコンクラスです。
 */
public class ScanStampFragment extends CheckBoxFragment {
    private static final String TAG = "SF:UI:SS:ScaStmpFrg";


    /**
     * The same enable check runs on every job setting update, so a change to side or start
     * position elsewhere can disable or reset the stamp here.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap
            = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {{
        put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
            @Override
            public void onReceiveUIEvent(UIEvent event) {
                setViewEnabled(mRootView, isIconEnable());
            }
        });
    }};

    /**
     * インスタンス生成
     *
     * @return インスタンス
     */
    public static Fragment newInstance() {
        return new ScanStampFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before setText, which writes to mAutoReduceText and so needs it
        // assigned.
        mRootView = inflater.inflate(R.layout.fragment_send_setting_checkbox_panel, container, false);
        mBack = (RelativeLayout) mRootView.findViewById(R.id.btn_set_scan_stamp);
        mCheckBox = (ImageView) mRootView.findViewById(R.id.check_box);
        mAutoReduceText = (TextView) mRootView.findViewById(R.id.text_value);
        setText();
        updateView();
        mRootView.setOnClickListener(this);
        // In personalization EDIT state every touch is consumed, which blocks the click listener;
        // otherwise touches pass through.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SmartFaxPersonalize mSmfx_pzn = ((SmartFaxService) getUIManager().getAppService()).getSmartFaxPersonalize();
                if (mSmfx_pzn.getCustomState() != SmartFaxPersonalize.CustomState.EDIT) return false;
                return true;
            }
        });
        setViewEnabled(mRootView, isIconEnable());
        return mRootView;
    }

    @Override
    protected void setText() {
        mAutoReduceText.setText(R.string.txid_fax_txsetting_btn_sumi_stamp);
    }

    @Override
    protected void setON() {
        // setON and setOFF write the stamp value into the shared job setting holder, and getValue
        // reports true only when it is ON.
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxJobSettingDataHolder jobSetting = app.getJobSettingHolder();
        jobSetting.setSelectedScanStamp(ScanStamp.ON);
    }

    @Override
    protected void setOFF() {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxJobSettingDataHolder jobSetting = app.getJobSettingHolder();
        jobSetting.setSelectedScanStamp(ScanStamp.OFF);
    }

    @Override
    protected boolean getValue() {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxJobSettingDataHolder jobSetting = app.getJobSettingHolder();
        return jobSetting.getSelectedScanStamp() == ScanStamp.ON;
    }

    @Override
    protected GenericId[] getActions() {
        return new GenericId[]{
                UIEventId.UIEVENT_CHANGE_STATE,
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // The generic map is searched first, then the fax map; unknown actions yield null.
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            UIEventReceiver faxReceiver = mFaxUIEventMap.get(action);
            receiver = (faxReceiver != null) ? faxReceiver : null;
        }
        return receiver;
    }

    final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {{
        put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
            @Override
            public void onReceiveUIEvent(UIEvent event) {
                setViewEnabled(mRootView, isIconEnable());
            }
        });
    }};

    /**
     * 無効か有効かを判定します。<br>
     *
     * @return Bool 有効の場合true。
     */
    boolean isIconEnable() {
        // With no jobs object the job checks are skipped. Waiting for the next original, or a
        // PROCESSING or PENDING job, disables the box at once. If two-sided and stamp are
        // exclusive and the original is not one-sided, it stays disabled and the stamp is left
        // unchanged. Otherwise a start-from value other than OFF forces the stamp OFF and still
        // returns false, and only StartFrom.OFF gives true.
        boolean ret = false;
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        //ジョブの状態を判定する。
        SmartFaxJobs jobs = getSmartFaxJobs();
        if (jobs != null) {
            //原稿待ち段階の場合は、false
            if (jobs.isJobStopNextOriginalAndContinue()) {
                return false;
            }

            //ジョブ実行中の場合、false
            if (FaxJobState.PROCESSING.equals(jobs.getFaxJobState())
                    || FaxJobState.PENDING.equals(jobs.getFaxJobState())) {
                return false;
            }
        }
        FaxDestinationSettingDataHolder destinationSettingDataHolder
                = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        // 両面とスタンプが排他の場合は、片面原稿のときのみ有効とする
        FaxJobSettingDataHolder jobSettingDataHolder = app.getJobSettingHolder();
        if (!destinationSettingDataHolder.getTwoSidedAndStampExclusion()
                || OriginalSide.ONE_SIDE.equals(jobSettingDataHolder.getSelectedOriginalSide())) {
            // スキャン開始位置が設定された場合、OFFにして無効にする
            if (jobSettingDataHolder.getSelectedStartFrom() != StartFrom.OFF) {
                jobSettingDataHolder.setSelectedScanStamp(ScanStamp.OFF);
                updateView();
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Null when the UI manager has no app service, which isIconEnable treats as having no job to
     * check.
     */
    SmartFaxJobs getSmartFaxJobs() {
        SmartFaxJobs jobs;
        SmartAppService smartAppService = getUIManager().getAppService();
        if (smartAppService == null) {
            jobs = null;
        } else {
            jobs = (SmartFaxJobs) smartAppService.getJobs();
        }
        return jobs;
    }
}
