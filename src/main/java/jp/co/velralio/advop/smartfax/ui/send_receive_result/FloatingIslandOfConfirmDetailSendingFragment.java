/*
 * Shows the details of one standby fax document (scan date and time, page count, zero-padded file
 * number, send-later time) in a floating panel, with buttons that open popups for adding addresses
 * or setting a send-later time. Each refresh builds an UpdateTxStanbyFileListCommand, runs it
 * through the fax service, and fills the views in its onExecuted callback from the application's
 * standby-file data, keyed by the file number given to newInstance. A failed or incomplete fetch
 * is retried after 300 ms, or the whole screen is closed through UI events. Incoming fax UI events
 * re-trigger the refresh or change the state of the two buttons, which updateBtnView applies.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.TransmissionStanbyFileData;
import jp.co.velralio.advop.smartfax.ui.main.DateUtil;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileAddressResponseBody;

/**
 * Handles clicks and touches on its own two buttons, so the same listener instance is attached to
 * both frames.
 */
public class FloatingIslandOfConfirmDetailSendingFragment extends SmartAppFragment implements View.OnClickListener,
        View.OnTouchListener {
    private static final String TAG = "SF:UI:SRR:FICSFrg";
    static final String ARGS_ADDRESS_NUM = "FCDS_ADDRESS_NUM";
    static final String ARGS_FILE_NUMBER = "FCDS_FILE_NUMBER";
    static final String ARGS_SEP_CODE_RECEPTION = "FCDS_SEP_CODE_RECEPTION";
    /**
     * These views are only assigned in onCreateView, so updateBtnView and the command callback
     * need the view to have been created first.
     */
    private FrameLayout mAddAddress = null;
    private FrameLayout mSendDate = null;
    private TextView mScandate = null;
    private TextView mPage = null;
    private TextView mFileNum = null;
    private TextView mSendDateText = null;
    /**
     * Key for every lookup in the standby-file data and for both popups; stays empty if the
     * fragment has no arguments.
     */
    private String mStandbyDocNum = "";
    /**
     * Send-later time text and the scan date's offset, both filled by a successful fetch and
     * handed to the send-later popup; empty strings until then.
     */
    private String mSendtime = "";
    private String mOffset = "";
    /**
     * When true, the add-address button stays disabled whatever the retry state; set only by the
     * add-address-button event.
     */
    private boolean mSepCode = false;
    /**
     * Gate checked by delayed retries: set true when a fetch is issued and false in onDestroyView,
     * so a retry posted before the view is torn down does nothing afterwards.
     */
    private boolean mCanRetryUpdateTxStanbyFileList = false;
    private Fragment mParentFragment = null;

    /**
     * RETRY disables both buttons while the address list is being retried elsewhere; END enables
     * them.
     */
    private enum RetryState {
        RETRY, END
    }

    private RetryState mRetryState = RetryState.END;

    /**
     * Caps retries for internal errors only; busy errors are retried without reading this limit.
     */
    private final int GET_ADDRESS_LIST_MAX_RETRY_COUNT = 20;
    private int mGetAddressListRetryCount = 0;

    /**
     * The parent fragment is kept only in a field, not in the arguments bundle, and is later named
     * as the screen to close; the address count and separate-code flag go into the bundle.
     */
    public static Fragment newInstance(final String fileNumber, int addressnum, final Fragment parentFragment,
            boolean mSepCodeReception) {
        final FloatingIslandOfConfirmDetailSendingFragment fragment = new FloatingIslandOfConfirmDetailSendingFragment();
        final Bundle args = new Bundle();
        args.putString(ARGS_FILE_NUMBER, fileNumber);
        args.putInt(ARGS_ADDRESS_NUM, addressnum);
        args.putBoolean(ARGS_SEP_CODE_RECEPTION, mSepCodeReception);
        fragment.setArguments(args);
        fragment.mParentFragment = parentFragment;
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // Falls back to an empty file number when the key is absent.
            mStandbyDocNum = args.getString(ARGS_FILE_NUMBER, "");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.smartfax_float_comfirm_detail_sending, container, false);

        mAddAddress = (FrameLayout) rootView.findViewById(R.id.add_address);
        mAddAddress.setOnClickListener(this);
        mAddAddress.setOnTouchListener(this);
        // Announces the add-address button as soon as it is wired, before the other views are
        // bound.
        getUIManager()
                .sendUIEvent(
                        new UIEvent(getActivity(),
                                FaxUIEventId.UIEVENT_SEND_DOC_VIEW_ADDRESS_ADD_BTN, null));

        mSendDate = (FrameLayout) rootView.findViewById(R.id.send_date);
        mSendDate.setOnClickListener(this);
        mSendDate.setOnTouchListener(this);

        mScandate = (TextView) rootView.findViewById(R.id.scan_date);
        // The text views start empty and are filled only when a fetch succeeds, so a failed fetch
        // never shows stale text.
        mScandate.setText("");

        mFileNum = (TextView) rootView.findViewById(R.id.file_num);
        mFileNum.setText("");

        mSendDateText = (TextView) rootView.findViewById(R.id.send_date_text);
        mSendDateText.setText("");

        mPage = (TextView) rootView.findViewById(R.id.page);
        mPage.setText("");

        // Each new view starts with the buttons enabled, whatever state an earlier view ended in.
        mRetryState = RetryState.END;

        updateView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCanRetryUpdateTxStanbyFileList = false;
    }

    void updateView() {
        // Passes false, so the command asks without the send-later time flag; the result arrives
        // later in onExecuted.
        final SmartAppCommand command = new UpdateTxStanbyFileListCommand(false);
        final SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        // With no service nothing is fetched and retries stay off, but the button state is still
        // applied.
        if (service != null) {
            mCanRetryUpdateTxStanbyFileList = true;
            service.executeCommand(command);
        }
        updateBtnView();
    }

    /**
     * Does nothing while the UI manager is null. The separate-code check runs after the switch so
     * it overrides an END state for the add-address button only.
     */
    private void updateBtnView() {
        final UIManager uiMng = getUIManager();
        if (uiMng != null) {
            switch (mRetryState) {
                case RETRY:
                    uiMng.setViewEnabled(mAddAddress, false);
                    uiMng.setViewEnabled(mSendDate, false);
                    break;
                case END:
                    uiMng.setViewEnabled(mAddAddress, true);
                    uiMng.setViewEnabled(mSendDate, true);
                    break;
                default:
                    throw new AssertionError("mRetryState has invalid value.");
            }
            if (mSepCode) {
                uiMng.setViewEnabled(mAddAddress, false);
            }
        }
    }

    private void requestUpdateListDelay(long delayMillis) {
        // Reads the service now but runs the command after the delay on a Handler bound to the
        // calling thread's looper; no retry is scheduled without a service.
        final SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            final SmartAppCommand command = new UpdateTxStanbyFileListCommand(false);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Skips the command if the view has been destroyed in the meantime.
                    if (mCanRetryUpdateTxStanbyFileList) {
                        service.executeCommand(command);
                    }
                }

            }, delayMillis);
        }
    }

    /**
     * Sends four events in a fixed order: close the keypad without animation, close any popup,
     * close the parent screen given to newInstance, then request list info.
     */
    private void closeConfirmSendingDocument() {
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CLOSE_KEYPAD_NOANIMATION,
                        null));

        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
                        null));

        final ParamSet param = new ParamSet();
        // This is the parent fragment passed to newInstance; a null parent would hand null to the
        // close-screen event.
        param.put("FRAGMENT", mParentFragment);
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
                        param));

        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), FaxUIEventId.UIEVENT_REQUEST_LIST_INFO,
                        null));
    }

    /**
     * Returns false so the touch is not consumed and the normal click handling still runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(final View view) {

        // Clicks are dropped entirely, with no buzzer, while the UI manager reports it is not
        // touchable.
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore Click");
            return;
        }

        Buzzer.play(0);
        switch (view.getId()) {
            case R.id.add_address:

                // The popup opens only when the supported fax count is at least 2; with 1 or less
                // the click plays the other buzzer and nothing opens.
                if (getBroadcastFaxNum() >= 2) {

                    final ParamSet add_param = new ParamSet();
                    add_param.put("FRAGMENT",
                            ConfirmSendAddressTopFragment.newInstance(mStandbyDocNum));
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW,
                                    add_param));
                } else {
                    Buzzer.play(1);
                }
                break;

            case R.id.send_date:

                // The popup gets the file number plus the time and offset from the last successful
                // fetch; these are empty strings if no fetch has succeeded yet.
                final ParamSet date_param = new ParamSet();
                date_param.put("FRAGMENT", ConfirmSendLaterSettingFragment.newInstance(
                        mStandbyDocNum,
                        mSendtime,
                        mOffset));
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW,
                                date_param));

                break;

            default:
                break;
        }
    }

    /**
     * Reads the supported fax count from the application's destination settings, casting both the
     * application and the holder to their fax types.
     */
    int getBroadcastFaxNum() {
        final SmartFaxApplication app = (SmartFaxApplication) getUIManager()
                .getSmartAppApplication();
        final FaxDestinationSettingDataHolder destSetting =
                (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        return destSetting.getSupportedFax();
    }

    /**
     * Maps each event listed in getActions to its handler; the instance initializer fills this
     * EnumMap when the fragment is constructed.
     */
    private final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap =
            new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
                {
                    put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {

                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            final ParamSet param = event.getParam();
                            if (param != null) {
                                // A missing count defaults to 100, so an event without the key
                                // still refreshes; only a count of 0 or less skips it.
                                int address_count = param.getInt("STANBY_DOC_ADDRESS_COUNT", 100);
                                if (address_count > 0) {
                                    // ScanFile chenged -> UpdteView
                                    updateView();
                                }
                            }
                        }
                    });

                    put(FaxUIEventId.UIEVENT_UPDATE_SEND_TIME_SETTING, new UIEventReceiver() {

                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Forwards a view-update event first, then fetches again so the new
                            // send-later time is shown.
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(),
                                            FaxUIEventId.UIEVENT_UPDATE_VIEW_CONF_DETAIL_SENDING,
                                            null));
                            updateView();
                        }
                    });

                    put(FaxUIEventId.UIEVENT_UPDATE_ADD_ADDRESS_BTN_SETTING, new UIEventReceiver() {

                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            final ParamSet param = event.getParam();
                            if (param != null) {
                                // Example: with a supported fax count of 5, RESULT 5 hides the
                                // button and RESULT 3 shows it; a missing RESULT counts as 0. The
                                // separate-code flag is stored even when the button is hidden, so
                                // later calls to updateBtnView still honor it.
                                final int num = param.getInt("RESULT", 0);
                                mSepCode = param.getBoolean("SEPCODE", false);
                                if (num >= getBroadcastFaxNum()) {
                                    // +addrss btn <- can not push
                                    mAddAddress.setVisibility(View.GONE);
                                } else if (mSepCode) {
                                    // +addrss btn <- can not push
                                    mAddAddress.setVisibility(View.VISIBLE);
                                    // Uses the fragment's own setViewEnabled rather than the UI
                                    // manager's, leaving the button visible but disabled.
                                    setViewEnabled(mAddAddress, false);
                                } else {
                                    mAddAddress.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                    put(FaxUIEventId.UIEVENT_RETRY_TX_STANBY_FILE_ADDRESS_LIST_START, new UIEventReceiver() {

                        public void onReceiveUIEvent(final UIEvent event) {
                            final ParamSet params = event.getParam();
                            // Both retry events must carry a parameter set even though its
                            // contents are not read; a null one throws.
                            if (params == null) {
                                throw new NullPointerException("Parameter is null.");
                            }
                            mRetryState = RetryState.RETRY;
                            updateBtnView();
                        }
                    });

                    put(FaxUIEventId.UIEVENT_RETRY_TX_STANBY_FILE_ADDRESS_LIST_END, new UIEventReceiver() {

                        public void onReceiveUIEvent(final UIEvent event) {
                            final ParamSet params = event.getParam();
                            if (params == null) {
                                throw new NullPointerException("Parameter is null.");
                            }
                            mRetryState = RetryState.END;
                            updateBtnView();
                        }
                    });

                }

            };

    /**
     * Lists the events this fragment receives; each must have an entry in mFaxUIEventMap or its
     * lookup returns null.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                FaxUIEventId.UIEVENT_UPDATE_SEND_TIME_SETTING,
                FaxUIEventId.UIEVENT_UPDATE_ADD_ADDRESS_BTN_SETTING,
                FaxUIEventId.UIEVENT_RETRY_TX_STANBY_FILE_ADDRESS_LIST_START,
                FaxUIEventId.UIEVENT_RETRY_TX_STANBY_FILE_ADDRESS_LIST_END,
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(final GenericId action) {
        // Returns null for any action not in the map.
        return mFaxUIEventMap.get(action);
    }

    /**
     * Inner class, so its callback writes straight into the enclosing fragment's views and fields.
     */
    private final class UpdateTxStanbyFileListCommand extends SmartAppCommand {

        public UpdateTxStanbyFileListCommand(final boolean incSendLaterTime) {
            // Starts from an empty parameter set and adds only the send-later flag.
            super(SmartFaxCmdId.REQUEST_UPDATE_TX_STANBY_FILE_LIST, new ParamSet());
            final ParamSet param = getParams();
            param.put("INCLUDE_SEND_LATER_TIME", incSendLaterTime);
        }

        @Override
        protected void onExecuted() {
            // A missing RESULT counts as failure and takes the error branch.
            final boolean result = getResults().getBoolean("RESULT", false);
            if (result
                    && (getUIManager() != null)
                    && (getUIManager().getSmartAppApplication() != null)) {
                final SmartFaxApplication app = (SmartFaxApplication) getUIManager()
                        .getSmartAppApplication();
                // The fetch reported success, but the address data or its list may still be
                // absent; that case retries after 300 ms with no limit and without touching the
                // retry counter.
                if ((app.getTransmissionStanbyFileAddressData() != null)
                        && (app.getTransmissionStanbyFileAddressData().getTransmissionStanbyFileList() != null)) {

                    // success
                    mGetAddressListRetryCount = 0;

                    final TransmissionStanbyFileData tx_data = app.getTransmissionStanbyFileData();
                    final String scan_date = tx_data
                            .getScanDate(mStandbyDocNum);
                    final int page_count = tx_data
                            .getPageCount(mStandbyDocNum);
                    // Document Number
                    final String docNumber = tx_data
                            .getDocumentNumber(mStandbyDocNum);
                    // Missing scan data for this file number means the document is no longer on
                    // standby, so the screen closes instead.
                    if ((scan_date != null) && (docNumber != null)) {
                        final Pair<String, String> scan_date_time = ((FaxUIManager) getUIManager())
                                .getDateUtil().getTimeFromRFC3339(scan_date, DateUtil.DateFontSize.FONT_SIZE_20);
                        mScandate
                                .setText(scan_date_time.first + " "
                                        + scan_date_time.second);
                        // Takes what follows "YYYY-MM-DDThh:mm:ss" (19 characters), such as
                        // "+09:00", as the offset handed to the send-later screen; a scan date
                        // shorter than 19 characters throws StringIndexOutOfBoundsException.
                        mOffset = scan_date.substring(19);
                        mPage.setText(String.valueOf(page_count));
                        // Parses the document number again and throws NumberFormatException if it
                        // is not numeric; for example, "12" is shown as "0012".
                        final int doc_num = Integer.parseInt(tx_data
                                .getDocumentNumber(mStandbyDocNum));
                        mFileNum.setText(String.format(Locale.ENGLISH, "%1$04d", doc_num));

                        // Get The sending time of the document and set.
                        final GetStandbyFileAddressResponseBody data = app.getTransmissionStanbyFileAddressData()
                                .getTransmissionStanbyFileList();
                        String send_date = data.getSendLaterTime();
                        if (send_date != null) {
                            // Use dummy date to translat formatted time(e.g.
                            // 10:25) use the same function with SendLater.
                            send_date = "2012-04-24T" + send_date;
                            final Pair<String, String> date_time = ((FaxUIManager) getUIManager())
                                    .getDateUtil().getTimeFromRFC3339(send_date,
                                            DateUtil.DateFontSize.FONT_SIZE_20);
                            Logger.d(TAG, "conv_send_date = " + date_time.first + date_time.second);
                            // Only the second part of the converted pair is shown and kept as
                            // mSendtime; the first part is logged.
                            mSendDateText.setText(date_time.second);
                            mSendtime = date_time.second;
                        } else {
                            // With no send-later time, both the label and the value passed to the
                            // popup are cleared.
                            mSendDateText.setText("");
                            mSendtime = "";
                        }
                    } else {
                        // End when scanned data are not resert.
                        closeConfirmSendingDocument();
                    }
                } else {
                    requestUpdateListDelay(300);
                }
            } else {
                final SmartAppCmdId.ErrorReason reason =
                        (SmartAppCmdId.ErrorReason) getResults().get("ERROR_REASON");
                Logger.d(TAG, "failed to get standby file. reason:" + reason);
                // Because of how the condition is grouped, SYSTEM_BUSY_ERROR retries every time,
                // while an internal error retries only while the counter is below 20. Example:
                // internal errors at counts 0 through 19 each retry, and the failure seen at count
                // 20 closes the screen.
                if ((reason == SmartAppCmdId.ErrorReason.SYSTEM_BUSY_ERROR)
                        || (getResults()
                                .getBoolean("IS_INTERNAL_ERROR", false)
                                && (mGetAddressListRetryCount < GET_ADDRESS_LIST_MAX_RETRY_COUNT))) {
                    requestUpdateListDelay(300);
                    // The counter also rises on busy retries, which brings an internal error that
                    // follows them closer to the limit.
                    mGetAddressListRetryCount++;
                } else {
                    // End when getStandbyAddress failed.
                    closeConfirmSendingDocument();
                    // Resets the counter so a later fetch on this fragment starts from zero.
                    mGetAddressListRetryCount = 0;
                }
            }
        }

    }

}
