package jp.co.velralio.advop.smartfax.ui.main;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import java.util.EnumMap;
import java.util.Map;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppEventListener;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.MessageFragment;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxEventId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;

/**
 * Main fax screen. It turns service events into UI events and keeps the telephone line and legacy
 * address book states those events depend on.
 */
public class MainActivity extends SmartAppActivity implements FaxUIManager
{
    private SmartFaxService mSmartApp = null;
    
    /**
     * Recomputed from mTelLineStatus on every UIEVENT_CHANGE_STATE. The initial true holds only
     * until the first one arrives, although the initial "idle" state would give false.
     */
    private boolean isHandsetDialMode = true;

    /**
     * Committed line state that drives isHandsetDialMode; mPendingTelLineStatus holds the latest
     * reported state even when it is not committed. Both start as "idle".
     */
    String mTelLineStatus = "idle";
    String mPendingTelLineStatus = "idle";
    
    private boolean mIsReceiveTelLineStatusChange = true;
    
    /**
     * Legacy address book progress moves from UNKNOWN to CHANGE_TO_LEGACY on a successful switch.
     * It moves to SUCCESS on a later registration success and back to UNKNOWN on any registration
     * error.
     */
    private enum AddressBookStatus {
        UNKNOWN,
        CHANGE_TO_LEGACY,
        SUCCESS,
    }

    private AddressBookStatus mAddressBookStatus = AddressBookStatus.UNKNOWN;
    /**
     * Login state sampled when the legacy switch succeeded; false until then.
     */
    private boolean isLoginOnChangeToLegacy = false;
    
    /**
     * マップに登録されたイベントタイプと対応するリスナーを持つ。
     */
    private Map<SmartFaxEventId, SmartAppEventListener> mSmartFaxEventMap =
            new EnumMap<SmartFaxEventId, SmartAppEventListener>(
                    SmartFaxEventId.class) {
        {
            // FAX_EVENT_NOTIFY_JOB_RESERVE リスナー
            put(SmartFaxEventId.FAX_EVENT_NOTIFY_JOB_RESERVE,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.d("MainAct",
                            "FAX_EVENT_NOTIFY_JOB_RESERVE:" + param);
                    
                    sendUIEvent(
                            new UIEvent(
                                    MainActivity.this,
                                    SmartFaxEventId.FAX_EVENT_NOTIFY_JOB_RESERVE,
                                    param));
                }
            });
            
            // EVENT_CHANGE_TELLINE_STATUS リスナー
            put(SmartFaxEventId.EVENT_CHANGE_TELLINE_STATUS,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.d("MainAct",
                            "EVENT_CHANGE_TELLINE_STATUS:" + param);
                    // The history screen is closed only when the service is attached, the line is
                    // on-hook or in handset use, and history is shown. That close event is sent
                    // before UIEVENT_CHANGE_STATE, which is sent in every case.
                    if (mSmartApp != null) {
                        if (isOnhookOrHandSet()) {
                            if (isHistoryShowing()) {
                                sendUIEvent(
                                        new UIEvent(
                                                MainActivity.this,
                                                UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN,
                                                null));
                            }
                        }
                    }
                    UIEvent intent =
                            new UIEvent(
                                    MainActivity.this,
                                    UIEventId.UIEVENT_CHANGE_STATE,
                                    param);
                    sendUIEvent(intent);
                }
            });

            // EVENT_RECIVE_FAX_DIALOG リスナー
            put(SmartFaxEventId.EVENT_RECIVE_CONFIRM_DIALOG,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.d("MainAct", "EVENT_RECIVE_FAX_DIALOG:" + param);

                    // The buzzer sounds before the receive confirmation is shown.
                    Buzzer.play(0);
                    
                    // ファクス受信確認ダイアログを表示する
                    showReceiveMessage(param);
                }
            });

            // EVENT_RECIVE_EMAIL_DIALOG リスナー
            put(SmartFaxEventId.EVENT_RECIVE_EMAIL_ALERT_DIALOG,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.d("MainAct", "EVENT_RECIVE_EMAIL_DIALOG:" + param);
                    
                    // メール受信通知ダイアログを表示する
                    showReceiveEmailMessage(param);
                }
            });

          // EVENT_NOTIFY_ERROR_AUTH_RESTRICTION リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_AUTH_RESTRICTION, new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_AUTH_CHECK, param));
                }
            });
            
            // EVENT_CHANGE_OPERATION_STATE リスナー
            put(SmartFaxEventId.EVENT_CHANGE_OPERATION_STATE,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.d("MainAct",
                            "EVENT_CHANGE_OPERATION_STATE:" + param);
                    UIEvent intent =
                            new UIEvent(
                                    MainActivity.this,
                                    UIEventId.UIEVENT_CHANGE_STATE,
                                    param);
                    sendUIEvent(intent);
                }
            });
            
            // EVENT_NOTIFY_ERROR_ADDRESS_REGIST リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    // The wait dialog is closed and touch is restored before the error type is
                    // checked. The screen is therefore unlocked even when a missing or unknown
                    // type throws below.
                    closePleaseWaitInLegacySwitching();
                    setTouchable(true);
                    // Any registration error drops legacy tracking back to UNKNOWN, so a later
                    // success event cannot move it to SUCCESS.
                    mAddressBookStatus = AddressBookStatus.UNKNOWN;

                    setInvalidateLowerBanner(true, 0);
                    // param must be non-null and carry an AddressRegistErrorType under this key. A
                    // null or any other enum value ends in IllegalArgumentException, and
                    // UIEVENT_ERROR_ADDRESSBOOK_REGIST is then not sent.
                    SmartFaxEventId.AddressRegistErrorType errType =
                            (SmartFaxEventId.AddressRegistErrorType) param.get("KEY_ADDRESS_REGIST_ERROR_TYPE");
                    if (errType == null) {
                        throw new IllegalArgumentException("error type is null.");
                    }
                    switch (errType) {
                    case COMMAND_ERROR:
                        showAddressBookRegistErrorDialog();
                        break;

                    // Legacy switch errors show no dialog of their own but still reach the UI
                    // error event below.
                    case CHANGE_TO_LEGACY_ERROR:
                    case RETURN_FROM_LEGACY_ERROR:
                        break;

                    default:
                        throw new IllegalArgumentException("invalid enum vlue.");
                    }

                    sendUIEvent(new UIEvent(
                            MainActivity.this,
                            UIEventId.UIEVENT_ERROR_ADDRESSBOOK_REGIST,
                            null));
                }
            });
            
            // EVENT_NOTIFY_SUCCESS_ADDRESS_REGIST リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_SUCCESS_ADDRESS_REGIST,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    closePleaseWaitInLegacySwitching();
                    setTouchable(true);
                    // SUCCESS is reachable only from CHANGE_TO_LEGACY; a success event in UNKNOWN
                    // leaves the state unchanged.
                    if (mAddressBookStatus == AddressBookStatus.CHANGE_TO_LEGACY) {
                        mAddressBookStatus = AddressBookStatus.SUCCESS;
                    }                  
                }
            });

            // EVENT_NOTIFY_SUCCESS_CHANGE_TO_LEGACY リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_SUCCESS_CHANGE_TO_LEGACY,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    // Passes false here and true on a registration error.
                    setInvalidateLowerBanner(false, 0);
                    // Marks a successful legacy switch and samples the login state at this moment.
                    mAddressBookStatus = AddressBookStatus.CHANGE_TO_LEGACY;
                    
                    // getAuthSettingDataHolder() is dereferenced without a check, so it must be
                    // available when this event arrives.
                    AuthSettingDataHolder auth = getSmartAppApplication().getAuthSettingDataHolder();                    
                    isLoginOnChangeToLegacy = auth.isLoginStateOrig();
                    
                    Logger.i("MainAct", "EVENT_NOTIFY_SUCCESS_CHANGE_TO_LEGACY isLoginState:" + isLoginOnChangeToLegacy);
                }
            });
            
            // EVENT_NOTIFY_ERROR_LINE_ALREADY_USED リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_LINE_ALREADY_USED,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.i("MainAct", "EVENT_NOTIFY_ERROR_LINE_ALREADY_USED");
                    // ラインビジーのメッセージを表示する
                    showLineAlreadyUsedMessage(param);
                }
            });
            
            // EVENT_NOTIFY_ERROR_SYSTEM_BUSY リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_SYSTEM_BUSY,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.i("MainAct", "EVENT_NOTIFY_ERROR_SYSTEM_BUSY");
                    // BUSYのメッセージを表示する
                    showSystemBusyMessage(param);
                }
            });
            
            // EVENT_NOTIFY_RESET_MENU_UPDATE リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_RESET_MENU_UPDATE,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.i("MainAct", "EVENT_NOTIFY_RESET_MENU_UPDATE");
                    
                    setResetMenu(FaxUIEventId.RESETMENU_ALL);
                }
            });
            
            // EVENT_NOTIFY_ERROR_FUNCTION_IS_UNAVAILABLE リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_FUNCTION_IS_UNAVAILABLE,
                    new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.i("MainAct", "EVENT_NOTIFY_ERROR_FUNCTION_IS_UNAVAILABLE");
                    // ファンクションの利用不可メッセージを表示する
                    showFunctionIsUnavailableMessage(param);
                }
            });

            put(SmartFaxEventId.EVENT_NOTIFY_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS, new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    Logger.i("MainAct", "EVENT_NOTIFY_VALIDATE_STORED_DOC_USER_RISTRICT_ACCESS");
                    // No param is forwarded with this UI event.
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_NOTIFY_STORED_DOC_ACCESS, null));
                }
            });

            // EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE, new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_REFRESH_LAYOUT, param));
                }
            });

            // EVENT_NOTIFY_ERROR_USER_CUSTOMIZE リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_ERROR_USER_CUSTOMIZE, new SmartAppEventListener(){
                // The held message is sent before the layout refresh, and both carry the same
                // param.
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    // 保持していたメッセージを表示
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                    // レイアウトを戻す
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_REFRESH_LAYOUT, param));
                }
            });
            // EVENT_NOTIFY_SORT_MODE_ENTRY リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_SORT_MODE_ENTRY, new SmartAppEventListener(){
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param){
                    // Entry and exit share one UI event id, and the param is forwarded unchanged
                    // in both.
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_SORT_MODE_ENTRY_OR_EXIT, param));
                }
            });
            // EVENT_NOTIFY_SORT_MODE_EXIT リスナー
            put(SmartFaxEventId.EVENT_NOTIFY_SORT_MODE_EXIT, new SmartAppEventListener() {
                @Override
                public void onReceiveEvent(GenericId event, ParamSet param) {
                    sendUIEvent(new UIEvent(MainActivity.this, FaxUIEventId.UIEVENT_SORT_MODE_ENTRY_OR_EXIT, param));
                }
            });
        }
    };

    /**
     * 受信メール通知ダイアログの実体
     */
    private DialogFragment mReceiveEmailMsgDialog = null;

    /**
     * マップに登録されたUIイベントタイプと対応するリスナーを持つ。
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap =
            new EnumMap<UIEventId, UIEventReceiver>(
                    UIEventId.class) {
        {
            // UIEVENT_CALL_PROGRAM リスナー
            put(UIEventId.UIEVENT_CALL_PROGRAM,
                    new UIEventReceiver(){
                @Override
                public void onReceiveUIEvent(UIEvent event){
                    ParamSet params = event.getParam();
                    if (params == null){
                        Logger.e("MainAct", "Can't call program. param is null");
                    } else {
                        // A missing PROGRAM_NO requests program 0.
                        int progNo = params.getInt("PROGRAM_NO", 0);
                        Logger.d("MainAct", "Call program:" + progNo);
                        
                        requestCallProgram(progNo);
                    }
                }
            });

            // CLOSE_DIALOG リスナー
            put(UIEventId.UIEVENT_CLOSE_DIALOG,
                    new UIEventReceiver(){
                @Override
                public void onReceiveUIEvent(UIEvent event){
                    // This receiver only logs.
                    Logger.d("MainAct", "CLOSE_DIALOG DialogMessage delete");
                }
            });
            
            // UIEVENT_CLOSE_SCREEN リスナー
            put(UIEventId.UIEVENT_CLOSE_SCREEN,
                    new UIEventReceiver(){
                @Override
                public void onReceiveUIEvent(UIEvent event){
                    // Unlike UIEVENT_CALL_PROGRAM, the param set itself is not null-checked here;
                    // only a missing FRAGMENT entry is tolerated.
                    Object fragment =
                            event.getParam().get("FRAGMENT");
                 
                    if (fragment == null){
                        return;
                    }
                    
                    if (fragment instanceof TwoLineFragment){
                        // This receiver only logs; no fragment type is acted on.
                        Logger.d("MainAct", "CLOSE_SCREEN 2LineMessage delete");
                    }
                }
            });
            // UIEVENT_CHANGE_STATE リスナー
            put(UIEventId.UIEVENT_CHANGE_STATE,
                    new UIEventReceiver(){
                @Override
                public void onReceiveUIEvent(UIEvent event){
                    ParamSet param = event.getParam();
                    
                    // CHANGE_STATE電話回線状態を更新する
                    mPendingTelLineStatus = param.getString("TELLINE_STATE", mPendingTelLineStatus);
                    // TELLINE_STATE is always stored in mPendingTelLineStatus, keeping the
                    // previous pending value when the key is absent. It reaches mTelLineStatus
                    // only while isReceiveTelLineStatusChange() is true; otherwise the last
                    // committed state stays in effect.
                    if (isReceiveTelLineStatusChange()) {
                        mTelLineStatus = mPendingTelLineStatus;
                    }

                    // 回線がidleになったとき、表示中のTX_OR_RX確認ダイアログを閉じる
                    if ("idle".equals(param.getString("TELLINE_STATE", null))) {
                        // The idle check reads the raw param rather than the pending value, so an
                        // event without TELLINE_STATE never closes a dialog. The fragment in
                        // smartapp_main_2line is cast without a check and must be a
                        // MessageFragment.
                        MessageFragment messageFragment = (MessageFragment) getFragmentManager()
                                .findFragmentById(R.id.smartapp_main_2line);
                        if (messageFragment != null) {
                            boolean isShowing = messageFragment.isShowingDialog();
                            if (isShowing) {
                                Fragment currentDialogFragment = messageFragment.getCurrentFragment();
                                if (currentDialogFragment != null) {
                                    Bundle dialogInfo = currentDialogFragment.getArguments();
                                    // The dialog arguments must be non-null. The message id is
                                    // stored in string form, so it is compared against the enum's
                                    // toString().
                                    String msgId = dialogInfo.getString("DIALOG_MESSAGE_ID");
 
                                    if (MessageId.MSG_START_TX_OR_RX.toString().equals(msgId)) {
                                        ParamSet params = new ParamSet();
                                        // The confirmation is closed by its fragment tag through
                                        // UIEVENT_CLOSE_DIALOG rather than removed directly.
                                        params.putString("FRAGMENT_TAG",
                                                "MESSAGE_USER_CONFIRM");
                                        sendUIEvent(new UIEvent(MainActivity.this, UIEventId.UIEVENT_CLOSE_DIALOG, params));

                                        // Once the TX/RX confirmation is closed, the pending state
                                        // is committed again when mIsReceiveTelLineStatusChange is
                                        // set.
                                        if (mIsReceiveTelLineStatusChange) {
                                            mTelLineStatus = mPendingTelLineStatus;
                                        }
                                    }

                                }
                            }
                        }
                    }

                    // Dial mode follows the committed state, not the pending one. If pending is
                    // "handset_dial_mode" but was not committed, the flag keeps the value from the
                    // last committed state. It is set before updateOptionMenu() so the menu sees
                    // the new value.
                    if ("handset_dial_mode".equals(mTelLineStatus)) {
                        isHandsetDialMode = true;
                    }else {
                        isHandsetDialMode = false;
                    }
                                       
                    // オプションメニューを更新する
                    updateOptionMenu();
                }
            });
        }
    };
}
