/*
 * Shows the popup for a running fax job: a scan, send or print animation, one or two status lines,
 * the remaining memory percentage, the scanned count and the destination count. Parameter sets go
 * through updateView into updateByParam, which stores the next mode, the memory figure and the
 * job-state results in fields. When the subscreen flag is set and the view exists, updateView then
 * draws those fields. The fields outlive the view: onDestroyView clears the view references and
 * both mode fields, and clears the counters only after a finished job.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.common.ProcessingFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.message.FaxMessageId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceRemainingMemory;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;

/**
 * FAX Processing Screen in the "Processing" Mode.
 */
public class FaxProcessingFragment extends ProcessingFragment {
    private static final String TAG = "FProcFrg";
    /**
     * No mode is chosen; setScanningAnimation does nothing for this value, and updateByParam
     * treats a missing "MODE" entry as this value.
     */
    public static final int TYPE_NONE = -1;

    /* Parameters */
    public static final int TYPE_SCAN_AND_SEND = 0; // Scan and Send
    public static final int TYPE_SCAN_ONLY = 1; // Scan Only
    public static final int TYPE_SEND_ONLY = 2; // Send Only
    public static final int TYPE_PRINT = 3; // Report Print
    public static final int TYPE_PRINT_JOURNAL = 4; // Journal Print

    public static Fragment newInstance() {
        return new FaxProcessingFragment();
    }

    /**
     * Root of the popup, taken from the view that the superclass builds; every later findViewById
     * starts from it.
     */
    private RelativeLayout mScanningPopupView;
    private TextView mSendCountText;
    private TextView mAddrCountText;
    private TextView mMemoryText;
    private TextView mMemoryLabelText;
    private FrameLayout mScanningAnimationContainer;

    private RelativeLayout mFaxProcessingLayout;
    private RelativeLayout mPrintProcessingLayout;

    private ViewFlipper mScanningAnimationFlipper = null;
    private TextView mRunningMsg1;
    private TextView mRunningMsg2;

    /**
     * Resource ids for the two status lines, recomputed on each job-status notification and
     * applied by updateMessage.
     */
    private int mRunningMsg1Id = R.string.txid_fax_running_msg_faxing; // default
    private int mRunningMsg2Id = R.string.txid_fax_none;
    /**
     * mMemory is shown with a "%" suffix; mSendCount holds the scanned count reported by the job.
     */
    private int mMemory = 0;
    private int mSendCount = 0;

    /**
     * Set true by the aborted, canceled and completed handlers and false by the processing and
     * processing-stopped handlers; pending leaves it alone. onDestroyView zeroes the counters only
     * when it is true, so a view rebuilt during a running job still shows the same figures.
     */
    private boolean mCloseClearParamFlag = false;

    // mScanningAnimation is the drawing method that is currently running
    int mScanningAnimation = TYPE_NONE;
    // mNextScanningAnimation is next state drawing method
    int mNextScanningAnimation = TYPE_NONE;

    /**
     * Maps a status-detail message id to the first status line; getStatusDetailsMessage uses the
     * first detail that has an entry here.
     */
    private static final Map<FaxMessageId, Integer> RUNNING_MSG1 = new EnumMap<FaxMessageId, Integer>(
        FaxMessageId.class) {
        {
            put(FaxMessageId.MSG_FAX_SCAN, R.string.txid_fax_running_msg_scanning);
            put(FaxMessageId.MSG_FAX_SCANEND, R.string.txid_fax_2line_msg_scan_is_finished);
            put(FaxMessageId.MSG_FAX_SCANSTOP, R.string.txid_fax_2line_msg_scan_is_canceled);
            put(FaxMessageId.MSG_FAX_CALL, R.string.txid_fax_running_msg_calling);
            put(FaxMessageId.MSG_FAX_TX, R.string.txid_fax_running_msg_sending);
            put(FaxMessageId.MSG_FAX_TXEND, R.string.txid_fax_2line_msg_send_is_finished);
            put(FaxMessageId.MSG_FAX_TXSTOP, R.string.txid_fax_2line_msg_send_is_canceled);
            put(FaxMessageId.MSG_FAX_DIALENT, R.string.txid_fax_running_msg_processing);
            put(FaxMessageId.MSG_FAX_COOPTRANS, R.string.txid_fax_2line_msg_remote_faxing);
            put(FaxMessageId.MSG_FAX_MPRT_PRINTING, R.string.txid_fax_running_msg_printing);
        }
    };

    /**
     * Copies every entry of RUNNING_MSG1 through the EnumMap copy constructor, then replaces only
     * MSG_FAX_TX. Static fields initialise in textual order, so this must stay below RUNNING_MSG1,
     * which would otherwise still be null when copied.
     */
    private static final Map<FaxMessageId, Integer> RUNNING_IMMEDIATE_MSG1 = new EnumMap<FaxMessageId, Integer>(
        RUNNING_MSG1) {
        {
            put(FaxMessageId.MSG_FAX_TX, R.string.txid_fax_running_msg_immdiate_txing);
        }
    };

    /**
     * Second status line; only the two listed ids produce text, and anything else falls back to
     * txid_fax_none.
     */
    private static final Map<FaxMessageId, Integer> RUNNING_MSG2 = new EnumMap<FaxMessageId, Integer>(
        FaxMessageId.class) {
        {
            put(FaxMessageId.MSG_FAX_PARATX, R.string.txid_fax_2line_msg_scanned_org_is_sending);
            put(FaxMessageId.MSG_FAX_TRANS_EXE,
                R.string.txid_fax_2line_msg_scanned_org_is_remote_faxing);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        // The fax_send_running layout is attached into main_send_running_base, so its children can
        // be found from the popup root by the lookups that follow.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mScanningPopupView = (RelativeLayout)view;
        ViewGroup base = (ViewGroup)view.findViewById(R.id.main_send_running_base);
        inflater.inflate(R.layout.fax_send_running, base, true);
        mSendCountText = (TextView)mScanningPopupView
            .findViewById(R.id.fax_send_running_text_count);
        mAddrCountText = (TextView)mScanningPopupView.findViewById(R.id.fax_send_running_text_addr);
        mMemoryText = (TextView)mScanningPopupView.findViewById(R.id.fax_send_running_text_memory);
        mMemoryLabelText = (TextView)mScanningPopupView
            .findViewById(R.id.fax_send_running_memory);
        mScanningAnimationContainer = (FrameLayout)mScanningPopupView.findViewById(R.id.main_send_running_anim);
        mFaxProcessingLayout = ((RelativeLayout)mScanningPopupView
            .findViewById(R.id.fax_processing_layout));
        mPrintProcessingLayout = ((RelativeLayout)mScanningPopupView
            .findViewById(R.id.print_processing_layout));
        // After onDestroyView this value is TYPE_NONE, so no animation is built unless a parameter
        // set has arrived in between.
        setScanningAnimation(mNextScanningAnimation);
        // A null ParamSet skips updateByParam, so this call only draws the values already held in
        // the fields, such as memory.
        updateView(true, null);// for display remaining memory.
        return view;
    }

    @Override
    protected void updateView(boolean subscreen, ParamSet param) {
        // Runs even when the view is gone or subscreen is false, so state from parameter sets
        // keeps building up between views.
        updateByParam(param);

        if (mScanningPopupView != null && subscreen) {
            updateMessage();
            // The flipper is rebuilt only when the mode changes, so repeated updates in one mode
            // do not re-inflate the animation.
            if (mScanningAnimation != mNextScanningAnimation) {
                setScanningAnimation(mNextScanningAnimation);
            } else {
                Logger.i(TAG, "current:" + mScanningAnimation + " next:" + mNextScanningAnimation);
            }
            // For the "remote_link_fax" machine type the memory label and value are hidden instead
            // of showing a percentage.
            if ("remote_link_fax".equals(getFaxMachineType())) {
                mMemoryLabelText.setVisibility(View.INVISIBLE);
                mMemoryText.setVisibility(View.INVISIBLE);
            } else {
                mMemoryText.setText(String.valueOf(mMemory) + "%");
                mMemoryLabelText.setVisibility(View.VISIBLE);
                mMemoryText.setVisibility(View.VISIBLE);
            }
            mSendCountText.setText(String.valueOf(mSendCount));
            SmartFaxService appService = (SmartFaxService)getUIManager().getAppService();
            // The destination count is written only while the text is empty, so the first value
            // read stays for the life of this view.
            if (appService != null && TextUtils.isEmpty(mAddrCountText.getText())) {
                Integer destinationCount = appService.getDestinationSettingHolder()
                    .getDestinationCountRunningJob();
                mAddrCountText.setText("" + destinationCount);
            }
        }
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        // Passes 0 while this screen is shown; onDestroyView hands back the activity's
        // canUseBackButton() value.
        changeEnableBackButton(0);
        super.onResume();
    }

    /**
     * In send-only mode line one always reads scan-finished, whatever status message was mapped.
     */
    private void updateMessage() {
        if (mRunningMsg1 != null) {
            if (mScanningAnimation == TYPE_SEND_ONLY) {
                mRunningMsg1.setText(R.string.txid_fax_2line_msg_scan_is_finished);
            } else {
                mRunningMsg1.setText(mRunningMsg1Id);
            }
        }
        if (mRunningMsg2 != null) {
            mRunningMsg2.setText(mRunningMsg2Id);
        }
    }

    /**
     * Once the next mode is TYPE_SEND_ONLY, later MODE values are ignored until onDestroyView
     * resets it. For example, MODE 0 then 2 then 0 leaves it at 2. The memory figure changes only
     * when APP_STATE is a FaxServiceAttributeSet that carries FaxServiceRemainingMemory.
     */
    void updateByParam(ParamSet paramSet) {
        if (paramSet != null) {
            if (mNextScanningAnimation != TYPE_SEND_ONLY) {
                int mode = paramSet.getInt("MODE", TYPE_NONE);
                if (mode != TYPE_NONE) {
                    mNextScanningAnimation = mode;
                    Logger.d(TAG, "mNextScanningAnimation is updated[value="
                        + mNextScanningAnimation + "]");
                }
            }
            Object obj = paramSet.get("APP_STATE");
            if (obj instanceof FaxServiceAttributeSet) {
                FaxServiceAttributeSet res = (FaxServiceAttributeSet)obj;
                FaxServiceRemainingMemory remainMemory = (FaxServiceRemainingMemory)res
                    .get(FaxServiceRemainingMemory.class);
                if (remainMemory != null) {
                    mMemory = remainMemory.getRemainingMemory();
                }
                Logger.d(TAG, "setScanningAnimation():" + res);
            }
            // JOB_STATE may be absent; onNotifyJobStatus returns at once for null.
            FaxJobAttributeSet res = (FaxJobAttributeSet)paramSet.get("JOB_STATE");
            onNotifyJobStatus(res);
        }
    }

    /**
     * Replaces the running animation with the one for anim and records it as current.
     */
    private void setScanningAnimation(int anim) {
        Logger.d(TAG, "setScanningAnimation():" + anim);

        if (anim != TYPE_NONE) {
            // The old flipper is removed from the container it was added to, before the switch
            // below reassigns mScanningAnimationContainer to another frame.
            if (mScanningAnimationFlipper != null) {
                mScanningAnimationFlipper.stopFlipping();
                mScanningAnimationContainer.removeView(mScanningAnimationFlipper);
            }
            // The flipper is inflated with no parent and added by hand to whichever container the
            // chosen branch selects.
            LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
            switch (anim) {
                case TYPE_SCAN_AND_SEND:
                case TYPE_SCAN_ONLY:
                case TYPE_SEND_ONLY:
                    mFaxProcessingLayout.setVisibility(View.VISIBLE);
                    mPrintProcessingLayout.setVisibility(View.INVISIBLE);
                    mRunningMsg1 = (TextView)mFaxProcessingLayout
                        .findViewById(R.id.running_tilte_msg1);
                    mRunningMsg2 = (TextView)mFaxProcessingLayout
                        .findViewById(R.id.running_tilte_msg2);
                    View addrLayout = mScanningPopupView.findViewById(R.id.main_addr_frame);
                    addrLayout.setVisibility(View.VISIBLE);
                    View stillFax = mScanningPopupView
                        .findViewById(R.id.sim_icon_runningbox_still_fax);
                    View originLayout = mScanningPopupView.findViewById(R.id.main_origine_frame);
                    originLayout.setVisibility(View.VISIBLE);
                    mScanningAnimationContainer = (FrameLayout)mScanningPopupView
                        .findViewById(R.id.main_send_running_anim);
                    // Scan-only and scan-and-send show the still fax icon; send-only hides it.
                    if (anim == TYPE_SCAN_ONLY) {
                        mScanningAnimationFlipper = (ViewFlipper)inflater.inflate(
                            R.layout.fax_send_running_scan, null, false);
                        stillFax.setVisibility(View.VISIBLE);
                    } else if (anim == TYPE_SEND_ONLY) {
                        mScanningAnimationFlipper = (ViewFlipper)inflater.inflate(
                            R.layout.fax_send_running_send, null, false);
                        stillFax.setVisibility(View.INVISIBLE);
                    } else {
                        mScanningAnimationFlipper = (ViewFlipper)inflater.inflate(
                            R.layout.fax_send_running_scan_send, null, false);
                        stillFax.setVisibility(View.VISIBLE);
                    }
                    mScanningAnimationContainer.addView(mScanningAnimationFlipper);
                    // All three branches flip frames every 80 milliseconds.
                    mScanningAnimationFlipper.setFlipInterval(80);
                    mScanningAnimationFlipper.startFlipping();
                    break;
                // TYPE_PRINT and any unlisted value land here and keep the fax layout but hide the
                // address, original and still-icon views. TYPE_PRINT_JOURNAL still reaches its own
                // case although it is written after default. mRunningMsg1 and mRunningMsg2 are not
                // looked up again here, so they keep any earlier references.
                case TYPE_PRINT:
                default:
                    mFaxProcessingLayout.setVisibility(View.VISIBLE);
                    mPrintProcessingLayout.setVisibility(View.INVISIBLE);
                    View addrFrame = mScanningPopupView.findViewById(R.id.main_addr_frame);
                    addrFrame.setVisibility(View.INVISIBLE);
                    View stillFaxIcon = mScanningPopupView
                        .findViewById(R.id.sim_icon_runningbox_still_fax);
                    stillFaxIcon.setVisibility(View.INVISIBLE);
                    View origFrame = mScanningPopupView.findViewById(R.id.main_origine_frame);
                    origFrame.setVisibility(View.INVISIBLE);
                    mScanningAnimationContainer = (FrameLayout)mScanningPopupView
                        .findViewById(R.id.main_print_running_anim);
                    mScanningAnimationFlipper = (ViewFlipper)inflater.inflate(
                        R.layout.fax_send_running_print, null, false);
                    mScanningAnimationContainer.addView(mScanningAnimationFlipper);
                    mScanningAnimationFlipper.setFlipInterval(80);
                    mScanningAnimationFlipper.startFlipping();
                    break;
                // Journal printing is the only mode that shows the print layout in place of the
                // fax layout.
                case TYPE_PRINT_JOURNAL:
                    mFaxProcessingLayout.setVisibility(View.INVISIBLE);
                    mPrintProcessingLayout.setVisibility(View.VISIBLE);
                    mScanningAnimationContainer = (FrameLayout)mScanningPopupView
                        .findViewById(R.id.running_print_journal_anim);
                    mScanningAnimationFlipper = (ViewFlipper)inflater.inflate(
                        R.layout.fax_running_print_journal, null, false);
                    mScanningAnimationContainer.addView(mScanningAnimationFlipper);
                    mScanningAnimationFlipper.setFlipInterval(80);
                    mScanningAnimationFlipper.startFlipping();
                    break;
            }
            // Stored only after a real switch, which is what lets updateView compare the current
            // mode with the next one.
            mScanningAnimation = anim;
        }
    }

    /**
     * The isFlipping checks keep repeated job notifications from restarting or stopping an
     * animation that is already in that state.
     */
    private void startAnimation() {
        if (mScanningAnimationFlipper != null && !mScanningAnimationFlipper.isFlipping()) {
            mScanningAnimationFlipper.startFlipping();
        }
    }

    private void stopAnimation() {
        if (mScanningAnimationFlipper != null && mScanningAnimationFlipper.isFlipping()) {
            mScanningAnimationFlipper.stopFlipping();
        }
    }

    /**
     * Updates the scanned count, passes the job state to the matching handler, and recomputes both
     * message ids from the status details. Line one falls back to the faxing text and line two to
     * txid_fax_none.
     */
    private void onNotifyJobStatus(FaxJobAttributeSet res) {
        if (res != null) {
            FaxJobScanningInfo scanningInfo = (FaxJobScanningInfo)res.get(FaxJobScanningInfo.class);
            if (scanningInfo != null) {
                mSendCount = Integer.valueOf(scanningInfo.getScannedCount());
            }
            FaxJobState jobState = (FaxJobState)res.get(FaxJobState.class);
            switch (jobState) {
                case ABORTED:
                    onNotifyJobStatusAborted();
                    break;
                case CANCELED:
                    onNotifyJobStatusCanceled();
                    break;
                case COMPLETED:
                    onNotifyJobStatusCompleted();
                    break;
                case PENDING:
                    onNotifyJobStatusPending();
                    break;
                case PROCESSING:
                    onNotifyJobStatusProcessing();
                    break;
                case PROCESSING_STOPPED:
                    onNotifyJobStatusProcessingStopped();
                    break;
                default:
                    break;
            }
            FaxStatusDetails statusDetails = (FaxStatusDetails)res.get(FaxStatusDetails.class);

            // The map for line one depends on whether the request is an immediate transmission,
            // which changes only the sending text.
            mRunningMsg1Id = getStatusDetailsMessage(statusDetails, getRunningMsg1(),
                R.string.txid_fax_running_msg_faxing);
            mRunningMsg2Id = getStatusDetailsMessage(statusDetails, RUNNING_MSG2, R.string.txid_fax_none);
        }
    }

    /**
     * Aborted state
     */
    void onNotifyJobStatusAborted() {
        // Aborted, canceled and completed are treated alike: hide stop, stop the animation and let
        // onDestroyView clear the counters.
        hideStopButton();
        stopAnimation();
        mCloseClearParamFlag = true;
    }

    /**
     * Canceled state
     */
    void onNotifyJobStatusCanceled() {
        hideStopButton();
        stopAnimation();
        mCloseClearParamFlag = true;
    }

    /**
     * Completed state
     */
    void onNotifyJobStatusCompleted() {
        hideStopButton();
        stopAnimation();
        mCloseClearParamFlag = true;
    }

    /**
     * Pending state
     */
    void onNotifyJobStatusPending() {
        // Pending stops the animation but keeps the stop button and leaves the clear flag as it
        // was.
        showStopButton();
        stopAnimation();
    }

    /**
     * Processing state
     */
    void onNotifyJobStatusProcessing() {
        showStopButton();
        startAnimation();
        mCloseClearParamFlag = false;
    }

    /**
     * Processing Stopped state
     */
    void onNotifyJobStatusProcessingStopped() {
        // Stopped processing hides the stop button but, unlike the finished states, keeps the
        // counters on destroy.
        hideStopButton();
        stopAnimation();
        mCloseClearParamFlag = false;
    }

    /**
     * Get the message "String" corresponding to the "StatusDetail" returned from the function API.
     *
     * @param statusDetails
     *            An instance of the status detail.
     * @param values
     *            strings corresponding to the status detail.
     * @param defaultValue
     *            Default value.
     */
    private int getStatusDetailsMessage(FaxStatusDetails statusDetails,
        Map<FaxMessageId, Integer> values, int defaultValue) {
        // Walks the details in iterator order and returns the first one whose converted id has an
        // entry in values. For example, details [MSG_FAX_PARATX, MSG_FAX_TX] give the sending text
        // with RUNNING_MSG1, because PARATX has no entry there, and give the
        // scanned-original-is-sending text with RUNNING_MSG2. With no details, or no matches, the
        // result is defaultValue.
        int ret = defaultValue;

        if (statusDetails != null) {
            Iterator<StatusDetail> it = statusDetails.iterator();
            while (it.hasNext()) {
                StatusDetail detail = it.next();
                FaxMessageId id = FaxMessageId.fromString(detail.getMessage());

                Integer i = values.get(id);

                if (i != null) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    private Map<FaxMessageId, Integer> getRunningMsg1() {
        return isImmediateTransmission() ? RUNNING_IMMEDIATE_MSG1 : RUNNING_MSG1;
    }

    /**
     * True only for SCAN_AND_SEND jobs whose ScanAndSend attribute is present and is not
     * MEMORY_TRANSMISSION. The method returns false early when the FaxSetting map's "scanAndSend"
     * entry equals the memory-transmission value. A missing service or request set also gives
     * false.
     */
    private boolean isImmediateTransmission() {
        boolean ret = false;

        SmartFaxService appService = (SmartFaxService)getUIManager().getAppService();

        if (appService != null) {
            SmartFaxJobs jobs = (SmartFaxJobs)appService.getJobs();
            FaxRequestAttributeSet requestAttributeSet = jobs.getRequestAttributeSet();
            if (requestAttributeSet != null) {
                JobMode jm = (JobMode)requestAttributeSet.get(JobMode.class);

                if (jm == JobMode.SCAN_AND_SEND) {
                    FaxSetting faxSetting = (FaxSetting)requestAttributeSet.get(FaxSetting.class);
                    if (faxSetting != null) {
                        Map<String, Object> map = (Map<String, Object>)faxSetting
                            .getValue();
                        if (ScanAndSend.MEMORY_TRANSMISSION.getValue()
                            .equals(map.get("scanAndSend"))) {
                            return ret;
                        }
                    }
                    ScanAndSend scanAndSend = (ScanAndSend)requestAttributeSet
                        .get(ScanAndSend.class);
                    ret = (scanAndSend != null && scanAndSend != ScanAndSend.MEMORY_TRANSMISSION);
                }
            }
        }
        return ret;
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "onDestroyView");
        // The flipper is stopped and detached before the container reference is cleared; removing
        // it afterwards would need a container this method has already dropped.
        if (mScanningAnimationFlipper != null) {
            mScanningAnimationFlipper.stopFlipping();
            mScanningAnimationContainer.removeView(mScanningAnimationFlipper);
            mScanningAnimationFlipper = null;
        }
        mScanningPopupView = null;
        mSendCountText = null;
        mAddrCountText = null;
        mMemoryText = null;
        mMemoryLabelText = null;
        mScanningAnimationContainer = null;

        // Both modes go back to TYPE_NONE, so the next view starts with no animation until a MODE
        // value arrives.
        mScanningAnimation = TYPE_NONE;
        mNextScanningAnimation = TYPE_NONE;

        if (mCloseClearParamFlag) {
            mSendCount = 0;
            mMemory = 0;
        }

        // Gives back the back-button setting that onResume replaced with 0.
        changeEnableBackButton(((SmartAppActivity)getUIManager()).canUseBackButton());
        super.onDestroyView();
    }

    /**
     * Returns the destination holder's supported machine type, or an empty string when there is no
     * holder. updateView compares the result with "remote_link_fax".
     */
    protected String getFaxMachineType() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager()
                .getSmartAppApplication();
            FaxDestinationSettingDataHolder setting = (FaxDestinationSettingDataHolder)app
                .getDestinationSettingDataHolder();
            return setting != null ? setting.getSupportedFaxMachineType() : "";
    }
}
