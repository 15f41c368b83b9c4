/*
 * Runs the fax telephone-line state machine: commands and events enter through executeCommand and
 * onReceiveEvent, are filtered by USING_COMMAND or USING_EVENT, and reach procEvent, which asks
 * the current TelLineState for the next one and stores it in mTelLineState. Each state decides
 * which requests it honours and calls the control methods, which send UpdateTelLine requests
 * through FaxService and write a boolean "RESULT" into the command's results. Line changes
 * reported by the fax service come back through mFaxServiceAttributeListener as NOTIFY_FAX_LINE
 * commands. The dial id, the dial-number buffer and the on-hook volume are shared state that the
 * states reset on entry or exit, and setup must register the listener before line notifications
 * can arrive.
 */
package jp.co.velralio.advop.smartfax.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetTelLineResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateTelLineRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateTelLineResponseBody;

/**
 * Telephone-line function module; all mutable line data lives in the fields below and is changed
 * only by the TelLineState constants and the control methods they call.
 */
public class SmartFaxTelLine implements SmartAppFunction {
    private static final String TAG = "SF:" + SmartFaxTelLine.class.getSimpleName();

    /**
     * Used twice in getTelLineStatus: as the key of a ParamSet inside a command's results, and as
     * the key inside that ParamSet under which a ready GetTelLineResponseBody may sit, letting a
     * caller supply the line status instead of a fresh getTelLine call.
     */
    public static final String KEY_TELLINE = "KEY_TELLINE";

    //*************************************
    // SmartApp関係
    //*************************************

    // 制御対象のインタフェース
    static Set<GenericId> USING_COMMAND = new HashSet<GenericId>(){{
        // SmartApp コマンドID
        add(SmartAppCmdId.REQUEST_JOB_START);
        // Membership in this set is the only check executeCommand makes; a command whose id is
        // missing here never reaches procEvent or the state machine.
        add(SmartAppCmdId.REQUEST_APPSTART);
        add(SmartAppCmdId.REQUEST_APPEXIT);
        add(SmartAppCmdId.REQUEST_APPSTOP);

        // FAX用 コマンドID
        add(SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE);
        add(SmartFaxCmdId.REQUEST_CHANGE_ONHOOK_VOLUME);
        add(SmartFaxCmdId.REQUEST_SEND_DIAL_NUMBER);
        add(SmartFaxCmdId.REQUEST_MANUAL_FAX_RECEIVE);

        // ローカルイベントID（commandで処理）
        add(LocalEventId.NOTIFY_FAX_LINE);
        // The local ids are listed so that the NOTIFY_FAX_LINE commands built from line changes
        // and the NOFITY_CHECK_TELLINE command built by notifyCheckTelLine pass the executeCommand
        // check.
        add(LocalEventId.NOFITY_CHECK_TELLINE);

    }};

    // 受け取るイベント
    static Set<GenericId> USING_EVENT = new HashSet<GenericId>(){{
        // SmartApp イベントID
        add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
        // onReceiveEvent drops every event not in this set, so a state that tests for an event id
        // only sees it if it is listed here.
        add(SmartAppEventId.EVENT_DISCONNECTED);
        add(SmartAppEventId.EVENT_NOTIFY_JOBSTART);

        // Handled only by HANDSET_DIAL_MODE and BACKGROUND, which check the login state on
        // arrival; the other states leave it to the shared default.
        add(SmartAppEventId.EVENT_NOTIFY_LOGIN_LOGOUT);
    }};

    //*************************************
    // 内部状態
    //*************************************

    /**
     * 内部データ群
     */
    AtomicReference<TelLineState> mTelLineState = new AtomicReference<>(TelLineState.UNKNOWN);

    /**
     * On-hook volume last read from the line status or set by changeOnhookVolume; IDLE entry and
     * ONHOOK_DIAL_MODE exit replace it with a new AtomicInteger, which reads as 0.
     */
    AtomicInteger mVolume = new AtomicInteger();

    /**
     * Digits sent in the current dial session; stays null until ONHOOK_DIAL_MODE or
     * HANDSET_DIAL_MODE entry creates an empty buffer, and sendDialNumber appends to that buffer.
     */
    AtomicReference<StringBuffer> mDialNumber = new AtomicReference<>();

    /**
     * Dial id taken from an UpdateTelLine response and passed on every later update;
     * changeTelLineStatus refuses an "idle" request, and changeOnhookVolume and sendDialNumber do
     * nothing, while it is null.
     */
    String mDialId;

    /**
     * Used for events to the app, auth data, the app and system objects, and for routing local
     * commands back to this module.
     */
    final SmartFaxService mService;
    final FaxService mFaxService;

    //*************************************
    // テレフォニーライン状態
    //*************************************

    /**
     * テレフォニーラインの状態
     */
    public enum TelLineState implements StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> {
        /* 初期ステート */
        UNKNOWN {
            // Leaves UNKNOWN only on REQUEST_APPSTART while connected; every other event, or a
            // start while not connected, goes to the shared default, so only REQUEST_APPEXIT moves
            // it elsewhere.
            @Override
            public StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> getNextState(SmartFaxTelLine module, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
                StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> nextState;

                // setup runs before the status query, so the listener is registered even when
                // getTelLineStatus throws CommandContinueException for a panel that is off or
                // asleep.
                if( event == SmartAppCmdId.REQUEST_APPSTART && module.isConnected()){
                    // Fax Serviceからのイベント通知を受け取る
                    module.setup();

                    // Only a SmartAppCommand carries params; a plain event object leaves params
                    // null and the module starts in BACKGROUND.
                    ParamSet params = null;
                    if( param instanceof SmartAppCommand ){
                        params = ((SmartAppCommand)param).getParams();
                    }

                    if( params != null){
                        // With APPLICATION_DISPLAY true the start state comes from the live line
                        // status (HANDSET_DIAL_MODE or IDLE); false or missing starts the module
                        // in the background.
                        if( params.getBoolean("APPLICATION_DISPLAY", false)){
                            // 画面表示される
                            nextState = module.getTelLineStatus( param);
                        }
                        else{
                            nextState = BACKGROUND;
                        }
                        Logger.d(TAG, "state="+nextState);
                    }
                    else{
                        nextState = BACKGROUND;
                    }
                }
                else{
                    nextState = super.getNextState(module, event, param);
                }

                return nextState;
            }
        },

        /**
         * 利用可能な状態
         */
        IDLE {
            /**
             * アイドル状態のとき
             * @param module        SmartFaxTelLineインスタンス
             * @param event         SmartFaxのすべてのイベントID
             * @param param         パラメータ
             * @return
             * @throws SmartAppCommand.CommandControlException
             */
            @Override
            public StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> getNextState(SmartFaxTelLine module, GenericId event, Object param) throws SmartAppCommand.CommandControlException {

                // レシーバオンフックダイヤル要求
                if (module.isRequestOnhookDialMode(event, param)) {
                    // The line is switched first; only on success is the state read again, its
                    // returned value ignored, so the on-hook volume is refreshed before moving to
                    // ONHOOK_DIAL_MODE.
                    if( module.changeTelLineStatus((SmartAppCommand)param)){
                        // テレフォニーラインの状態を取得する
                        module.getTelLineStatus( param);
                        return ONHOOK_DIAL_MODE;
                    }
                    else {
                        // ビジーで開放できない
                        module.mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_ERROR_LINE_ALREADY_USED, null);
                        // On failure the state is not assumed: the line status is re-read, so if
                        // the line is held by the handset the module moves to HANDSET_DIAL_MODE
                        // rather than staying IDLE.
                        return module.getTelLineStatus( param);
                    }
                }
                else if( module.isRequestIdle(event, param) ){
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "unexpected command(request idle-mode)");
                }
                else if( module.isChangeOnhookVolume(event, param) ){
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "unexpected command(change onhook-volume)");
                }
                else if( module.isRequestSendDialNumber(event, param) ){
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "unexpected command(request dial-number)");
                }
                else if( module.isNotifyIdle(event, param) ){
                    // Line notifications follow the device: whatever mode NOTIFY_FAX_LINE reports
                    // becomes the state, even without a request from this module.
                    return IDLE;
                }
                else if( module.isNotifyOnhookDialMode(event, param) ){
                    return ONHOOK_DIAL_MODE;
                }
                // ハンドセットダイアルモード遷移要求
                else if( module.isNotifyHandsetDialMode(event, param) ){
                    return HANDSET_DIAL_MODE;
                }
                // 手動受信
                else if( module.isRequestManualFaxReceive(event, param) ){
                    // オンフックダイヤルに変更
                    ParamSet params = new ParamSet();
                    // Manual receive from IDLE first opens the line in on-hook dial mode, which
                    // also gives mDialId a value for the receive request that follows.
                    params.putString( "TELLINE_STATE", "onhook_dial_mode");
                    SmartAppCommand changeTelLineCommand = new SmartAppCommand(SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE, params);

                    // テレフォニーラインの状態を変更する
                    if (module.changeTelLineStatus(changeTelLineCommand)) {
                        // 手動受信の開始
                        if( !module.requestManualReceive((SmartAppCommand)param)) {
                            // エラー通知：ファンクション利用不可
                            module.mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_ERROR_FUNCTION_IS_UNAVAILABLE, null);

                            // アイドルに戻す
                            ParamSet reqParamIdle = new ParamSet();
                            reqParamIdle.putString("TELLINE_STATE", "idle");
                            SmartAppCommand reqTelLineIdleCommand = new SmartAppCommand(SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE, reqParamIdle);
                            // When manual receive fails the line is put back to idle; if that
                            // release also fails the line is still open, so the state becomes
                            // ONHOOK_DIAL_MODE to match. When both calls succeed, control falls
                            // through to the shared default at the end.
                            return module.changeTelLineStatus(reqTelLineIdleCommand) ? IDLE : ONHOOK_DIAL_MODE;
                        }
                    }
                    else {
                        // エラー通知：手動受信不可（回線使用中）
                        module.mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_ERROR_SYSTEM_BUSY, null);

                        // Switching the line failed, typically because it is already in use; the
                        // real line state is read and returned instead of staying in IDLE.
                        return module.getTelLineStatus(param);
                    }
                }
                else if( event == SmartAppEventId.EVENT_DISCONNECTED ){
                    return DISCONNECT;
                }
                else if( event == SmartAppCmdId.REQUEST_APPSTOP) {
                    return BACKGROUND;
                }
                else if( event == LocalEventId.NOFITY_CHECK_TELLINE ){
                    Logger.i(TAG, "NOFITY_CHECK_TELLINE on IDLE");
                    // Posted by notifyCheckTelLine after a login in HANDSET_DIAL_MODE; re-reading
                    // the status lets the module return to HANDSET_DIAL_MODE if the handset still
                    // holds the line.
                    return module.getTelLineStatus( param);
                }
                // Any event not matched above, including the logged unexpected requests, gets the
                // shared default, which reacts only to REQUEST_APPEXIT.
                return super.getNextState(module, event, param);
            }

            @Override
            public void entry(SmartFaxTelLine module, Object param)  throws SmartAppCommand.CommandControlException {
                // Entering IDLE closes the dial session: the dial id, the digit buffer and the
                // volume are all cleared before the app is told the line is idle.
                module.mDialId = null;
                module.mDialNumber.set(null);
                module.mVolume = new AtomicInteger();

                module.notifyTelLineStatus( "idle");
            }

        },

        /**
         * オンフックダイヤルモード状態
         */
        ONHOOK_DIAL_MODE {
            /**
             * オンフックダイアルの状態のとき
             * @param module        SmartFaxTelLineインスタンス
             * @param event         SmartFaxのすべてのイベントID
             * @param param         パラメータ
             * @return
             * @throws SmartAppCommand.CommandControlException
             */
            @Override
            public StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> getNextState(SmartFaxTelLine module, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
                // レシーバオンフックダイヤル要求
                if( module.isRequestOnhookDialMode(event, param) ){
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "unexpected command(request onhook-mode)");
                }
                else if( module.isRequestIdle(event, param) ){
                    // A successful release goes to IDLE, whose entry clears the dial data; on
                    // failure the state stays where the shared default leaves it and the line
                    // remains open.
                    if( module.changeTelLineStatus((SmartAppCommand)param)){
                        return IDLE;
                    }
                    Logger.e(TAG, "idle-mode request failed");
                }
                else if( module.isChangeOnhookVolume(event, param) ){
                    // Volume and digits are sent only while in this state or HANDSET_DIAL_MODE
                    // (digits); a failure is only logged and does not change the state.
                    if( !module.changeOnhookVolume((SmartAppCommand)param) ){
                        Logger.e(TAG, "changeOnhookVolume request failed");
                    }
                }
                else if( module.isRequestSendDialNumber(event, param) ){
                    if( !module.sendDialNumber((SmartAppCommand)param) ){
                        Logger.e(TAG, "sendDialNumber failed");
                    }
                }
                else if( module.isNotifyIdle(event, param) ){
                    return IDLE;
                }
                else if( module.isNotifyOnhookDialMode(event, param) ){
                    return ONHOOK_DIAL_MODE;
                }
                else if( module.isNotifyHandsetDialMode(event, param) ){
                    return HANDSET_DIAL_MODE;
                }
                else if (module.isRequestManualFaxReceive(event, param)){
                    // 手動受信の開始
                    if (!module.requestManualReceive((SmartAppCommand) param)) {
                        // エラー通知：ファンクション利用不可
                        module.mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_ERROR_FUNCTION_IS_UNAVAILABLE, null);

                        // アイドルに戻す
                        ParamSet reqParamIdle = new ParamSet();
                        reqParamIdle.putString("TELLINE_STATE", "idle");
                        SmartAppCommand reqTelLineIdleCommand = new SmartAppCommand(SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE, reqParamIdle);
                        // Same recovery as in IDLE: the state becomes IDLE only if the line could
                        // be released, otherwise it remains ONHOOK_DIAL_MODE.
                        return module.changeTelLineStatus(reqTelLineIdleCommand) ? IDLE : ONHOOK_DIAL_MODE;
                    }
                }
                else if( event == SmartAppEventId.EVENT_DISCONNECTED ){
                    return DISCONNECT;
                }
                else if( event == SmartAppCmdId.REQUEST_APPSTOP) {
                    return BACKGROUND;
                }


                // A successful manual receive also reaches this line and gets the shared default.
                return super.getNextState(module, event, param);
            }

            @Override
            public void entry(SmartFaxTelLine module, Object param)  throws SmartAppCommand.CommandControlException {
                // The buffer is kept if one exists, so digits from an earlier dial mode are not
                // lost when the line passes between the two dial modes.
                if( module.mDialNumber.get() == null ){
                    module.mDialNumber.set( new StringBuffer());
                }
                // The call refreshes mVolume from the line; its returned state is not used here,
                // and it can throw CommandContinueException before the notifications below are
                // sent.
                module.getTelLineStatus(param);
                // After the status notification a system-reset lock event is sent; exit sends the
                // matching unlock, so the pair spans the whole time spent in this state.
                module.notifyTelLineStatus("onhook_dial_mode");

                // 取引中排他制御よりロック処理
                module.mService.notifyEvent(SmartAppEventId.EVENT_LOCK_SYSTEM_RESET, null);

            }

            @Override
            public void exit(SmartFaxTelLine module, Object param) throws SmartAppCommand.CommandControlException {
                // Resets the volume to 0 on leaving, before the unlock event is sent.
                module.mVolume = new AtomicInteger();

                module.mService.notifyEvent(SmartAppEventId.EVENT_UNLOCK_SYSTEM_RESET, null);
            }
        },

        /**
         * ハンドセットダイアルモード状態
         */
        HANDSET_DIAL_MODE {
            @Override
            public StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> getNextState(SmartFaxTelLine module, GenericId event, Object param) throws SmartAppCommand.CommandControlException {

                // レシーバオンフックダイヤル要求
                if( module.isRequestOnhookDialMode(event, param) ){
                    // 操作パネルではダイアルは解放できなくする
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "unexpected command(request onhook-mode)");
                }
                else if( module.isRequestIdle(event, param) ){
                    // 操作パネルではダイアルは解放できなくする
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "unexpected command(request idle-mode)");
                }
                else if( module.isChangeOnhookVolume(event, param) ){
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "unexpected command(change onhook-volume)");
                }
                else if( module.isRequestSendDialNumber(event, param) ){
                    // Digits may be sent while the handset holds the line; other line requests
                    // from the app are refused in this state.
                    if( !module.sendDialNumber((SmartAppCommand)param) ){
                        Logger.e(TAG, "sendDialNumber failed");
                    }
                }

                // A separate if chain: after any request above has been handled, the event is
                // still checked against the notifications and system events below, which a request
                // never matches.
                if( module.isNotifyIdle(event, param) ){
                    return IDLE;
                }
                else if( module.isNotifyOnhookDialMode(event, param) ){
                    return ONHOOK_DIAL_MODE;
                }
                else if( module.isNotifyHandsetDialMode(event, param) ){
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "unexpected command(notify handset-mode)");
                }
                else if( module.isRequestManualFaxReceive(event, param) ){
                    // 手動受信の開始
                    if( !module.requestManualReceive((SmartAppCommand)param)) {
                        // エラー通知：ファンクション利用不可
                        module.mService.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_ERROR_FUNCTION_IS_UNAVAILABLE, null);
                    }
                }
                else if( event == SmartAppEventId.EVENT_DISCONNECTED ){
                    return DISCONNECT;
                }
                else if( event == SmartAppCmdId.REQUEST_APPSTOP) {
                    return BACKGROUND;
                }
                else if( event == SmartAppEventId.EVENT_NOTIFY_LOGIN_LOGOUT){
                    // ログイン状態を確認する
                    AuthSettingDataHolder auth = module.mService.getAuthSettingDataHolder();
                    // Only a login, not a logout, leaves the handset mode; the check command is
                    // posted before returning IDLE, so IDLE re-reads the line status when it
                    // arrives.
                    if( auth.isLoginState()){
                        Logger.i(TAG, "EVENT_NOTIFY_LOGIN on HANDSET_DIAL_MODE");
                        // Leaving this state runs exit, which releases the handset line through
                        // releaseHandsetDial.
                        module.notifyCheckTelLine();
                        return IDLE;
                    }
                }

                return super.getNextState(module, event, param);
            }

            @Override
            public void entry(SmartFaxTelLine module, Object param) throws SmartAppCommand.CommandControlException {
                if( module.mDialNumber.get() == null ){
                    module.mDialNumber.set( new StringBuffer());
                }

                // Requests handset mode only when no dial id is held; the response of that request
                // supplies the dial id needed for later digits and for the release on exit.
                this.handsetDialMode(module);
                module.notifyTelLineStatus("handset_dial_mode");
                Logger.d(TAG, "mDialId=" + module.mDialId);
            }

            /**
             * ハンドセットダイヤルモード状態にする
             * @param module        SmartFaxTelLineインスタンス
             */
            void handsetDialMode( SmartFaxTelLine module) {
                // With a dial id already held no request is sent, so an existing session is not
                // restarted.
                if ( module.mDialId == null ) {
                    // ハンドセットダイヤルモード状態にする
                    ParamSet param = new ParamSet();
                    param.putString("TELLINE_STATE", "handset_dial_mode");
                    SmartAppCommand handset = new SmartAppCommand(SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE, param);
                    // The success flag is ignored here; if the request fails, mDialId stays null
                    // and later digit sends are refused.
                    module.changeTelLineStatus(handset);
                }
            }

            /**
             * ハンドセットダイアルモードを解放する
             * @param module    SmartFaxTelLineインスタンス
             * @return          true 解放成功、false 失敗
             */
            boolean releaseHandsetDial( SmartFaxTelLine module) {
                // アイドル状態に戻す
                ParamSet param = new ParamSet();
                param.putString( "TELLINE_STATE", "idle");
                SmartAppCommand handset = new SmartAppCommand(SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE, param);
                // Fails without contacting the service when mDialId is null, because
                // changeTelLineStatus refuses "idle" in that case.
                return module.changeTelLineStatus(handset);
            }

            @Override
            public void exit(SmartFaxTelLine module, Object param) throws SmartAppCommand.CommandControlException {
                // The dial id is cleared only after a successful release, so a failed release
                // leaves it set for a later attempt.
                if( releaseHandsetDial(module) ){
                    module.mDialId = null;
                }

                Logger.d(TAG, "mDialId=" + module.mDialId);
            }
        },

        /**
         * 本アプリケーションと操作パネルの接続が切れたときの状態
         */
        DISCONNECT {
            /**
             * 操作パネルと接続が切れたときの状態
             * @param module        SmartFaxTelLineインスタンス
             * @param event         SmartFaxのすべてのイベントID
             * @param param         パラメータ
             * @return
             * @throws SmartAppCommand.CommandControlException
             */
            @Override
            public StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> getNextState(SmartFaxTelLine module, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
                // A change of app state after a disconnect re-reads the line, which can throw
                // CommandContinueException while the app is still not connected or the panel is
                // off or asleep.
                if( event == SmartAppEventId.EVENT_CHANGE_APPSTATE ){
                    return module.getTelLineStatus( param);
                }
                else if( event == SmartAppCmdId.REQUEST_APPSTOP) {
                    return BACKGROUND;
                }

                return super.getNextState(module, event, param);
            }

            @Override
            public void entry(SmartFaxTelLine module, Object param) throws SmartAppCommand.CommandControlException {
                // While disconnected the app is shown an idle line whatever the device reports.
                module.notifyTelLineStatus("idle");
            }
        },

        /**
         * バックグラウンド状態
         */
        BACKGROUND {
            /**
             * バックグラウンドの状態のとき
             * @param module        SmartFaxTelLineインスタンス
             * @param event         SmartFaxのすべてのイベントID
             * @param param         パラメータ
             * @return              次の状態に遷移するとき次の状態を返す
             * @throws SmartAppCommand.CommandControlException
             */
            @Override
            public StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> getNextState(SmartFaxTelLine module, GenericId event, Object param) throws SmartAppCommand.CommandControlException {

                // Starts null and is returned unchanged by the two branches below that only update
                // the app, so those events do not pick a new state.
                StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> nextState = null;

                // レシーバオンフックダイヤル要求
                if( module.isRequestOnhookDialMode(event, param) ){
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "unexpected command(request onhook-mode)");
                }
                else if( module.isRequestIdle(event, param) ){
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "unexpected command(request idle-mode)");
                }
                else if( module.isChangeOnhookVolume(event, param) ){
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "unexpected command(change onhook-volume)");
                }
                else if( module.isRequestSendDialNumber(event, param) ){
                    //ステートを狂わせないためのログ
                    Logger.e(TAG, "sendDialNumber failed");
                }
                else if (module.isRequestManualFaxReceive(event, param)){
                    Logger.e(TAG, "unexpected command(request manual-receive)");
                }
                else{
                    // Coming to the front re-reads the line, so the module resumes in
                    // HANDSET_DIAL_MODE or IDLE according to the device.
                    if( event == SmartAppCmdId.REQUEST_APPSTART) {
                        Logger.i(TAG, "application move to front");
                        // May throw CommandContinueException when the app is not connected or the
                        // panel is off or asleep.
                        return module.getTelLineStatus( param);
                    }
                    else if( module.isNotifyIdle(event, param) ){
                        // このモジュールではパネルをBackに戻しているため、状態を保持するのみ。
                        module.notifyTelLineStatus("idle");
                        return nextState;   // 次のステートに遷移せず何もしない。
                    }
                    else if( event == SmartAppEventId.EVENT_NOTIFY_LOGIN_LOGOUT){
                        // ログイン状態を確認する
                        AuthSettingDataHolder auth = module.mService.getAuthSettingDataHolder();
                        if( auth.isLoginState()){
                            Logger.i(TAG, "EVENT_NOTIFY_LOGIN on BACKGROUND");

                            // A login in the background drops the stored dial data without
                            // contacting the service and reports an idle line; mVolume is left as
                            // it is.
                            module.mDialNumber.set(null);
                            module.mDialId = null;
                            module.notifyTelLineStatus("idle");

                            return nextState;   // 次のステートに遷移せず何もしない。
                        }
                    }
                }

                // Logouts, other notifications and the logged requests end here, so
                // REQUEST_APPEXIT is the one further event acted on.
                return super.getNextState(module, event, param);
            }

            /**
             * ログを出力する。
             * @param module        SmartFaxTelLineインスタンス
             * @throws SmartAppCommand.CommandControlException
             */
            @Override
            public void entry(SmartFaxTelLine module, Object param) throws SmartAppCommand.CommandControlException {
                // Entering BACKGROUND only logs; the dial data and the listener are left as they
                // are.
                Logger.i(TAG, "application move to back");
            }
        },

        /**
         * 終了状態
         */
        END {
            @Override
            public StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> getNextState(SmartFaxTelLine module, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
                StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> nextState = null;
                // REQUEST_APPEXIT in END removes the listener again and stays in END; any other
                // event returns null.
                if( event == SmartAppCmdId.REQUEST_APPEXIT ){
                    Logger.i(TAG, "finish SmartFaxTelLine func-module");
                    module.destroy();
                    nextState = END;
                }
                return nextState;
            }

            @Override
            public void entry(SmartFaxTelLine module, Object param) throws SmartAppCommand.CommandControlException {
            }

            @Override
            public void exit(SmartFaxTelLine module, Object param) throws SmartAppCommand.CommandControlException {
            }
        };


        /**
         * Only the two dial modes have their own strings; every other state, including UNKNOWN,
         * DISCONNECT, BACKGROUND and END, maps to "idle".
         */
        public static String toTelLineStatusString(TelLineState telLineState){
            return telLineState == ONHOOK_DIAL_MODE ? "onhook_dial_mode" : telLineState == HANDSET_DIAL_MODE ? "handset_dial_mode" : "idle";
        }


        /**
         * Shared default for the states that do not override it and the fallback their overrides
         * call: REQUEST_APPEXIT removes the listener and moves to END, and every other event
         * returns null.
         */
        @Override
        public StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> getNextState(SmartFaxTelLine module, GenericId event, Object param) throws SmartAppCommand.CommandControlException {
            StateBase<SmartFaxTelLine, SmartAppCommand.CommandControlException> nextState = null;
            if( event == SmartAppCmdId.REQUEST_APPEXIT ){
                Logger.i(TAG, "finish SmartFaxTelLine func-module");
                module.destroy();
                nextState = TelLineState.END;
            }
            return nextState;
        }

        /**
         * Empty entry and exit hooks, so states that do not override them do nothing on a
         * transition.
         */
        @Override
        public void entry(SmartFaxTelLine module, Object param) throws SmartAppCommand.CommandControlException {
        }

        @Override
        public void exit(SmartFaxTelLine module, Object param) throws SmartAppCommand.CommandControlException {
        }
    }

    /**
     * Reads the state last stored by procEvent; it is UNKNOWN until the first transition.
     */
    public TelLineState getTelLineState(){
        return  mTelLineState.get();
    }

    public String getDialId(){
        return  mDialId;
    }

    public int getOnhookVolume(){
        return  mVolume.get();
    }

    /**
     * Returns a copy of the digits as a String, or null while no dial buffer exists (before a dial
     * mode is entered, or after IDLE entry or a background login).
     */
    public CharSequence getDialNumber(){
        final StringBuffer sb = mDialNumber.get();
        return sb != null ? sb.toString() : null;
    }


    /**
     * Reports whether the line is held in either dial mode; a null service gives false, and every
     * other state, including UNKNOWN and BACKGROUND, gives false.
     */
    public static boolean isOnhookHandset(SmartFaxService service){
        if( service != null ){
            SmartFaxTelLine telLine = service.getFaxTelLine();
            TelLineState state = telLine.getTelLineState();
            if( state == TelLineState.ONHOOK_DIAL_MODE || state == TelLineState.HANDSET_DIAL_MODE){
                return true;
            }
            else{
                return false;
            }
        }
        return false;
    }

    //*************************************
    // 関数群
    //*************************************

    public SmartFaxTelLine(SmartFaxService service, FaxService faxService){
        // The listener is created with the object but not registered; setup registers it when
        // UNKNOWN handles REQUEST_APPSTART.
        this.mService = service;
        this.mFaxService = faxService;
        mDialId = null;
    }

    /**
     * Connected means an app exists and its state is APPSTATE or UNKNOWN; for example a null app
     * gives false, and an app in any third state also gives false.
     */
    boolean isConnected(){
        SmartApp app = mService.getApp();
        return !(app == null || (app.getAppState() != SmartApp.AppState.APPSTATE && app.getAppState() != SmartApp.AppState.UNKNOWN));
    }

    /**
     * Registers the field listener; it is called only from UNKNOWN on app start.
     */
    void setup(){
        // Fax Serviceからのイベント通知を受け取る
        mFaxService.addFaxServiceAttributeListener(mFaxServiceAttributeListener, false);
    }

    /**
     * Unregisters the same listener instance that setup added, so line changes stop reaching this
     * module after REQUEST_APPEXIT.
     */
    void destroy(){
        // Fax Serviceからのイベント通知の受取り許可を与えない。
        mFaxService.removeFaxServiceAttributeListener(mFaxServiceAttributeListener);
    }

    //*************************************
    // コマンド受信関係
    //*************************************

    /**
     * オンフックダイヤル状態へ移行要求
     * @param event     2次事象のイベントID
     * @param param     パラメータ
     * @return          true オンフックダイヤル要求を受取、false オンフックダイヤル要求ではない事像
     */
    boolean isRequestOnhookDialMode(GenericId event, Object param) {
        // The cast is made only for REQUEST_CHANGE_TELLINESTATE, which reaches here through
        // executeCommand with the command itself as param; a missing TELLINE_STATE gives null and
        // so false.
        boolean result = false;

        // オンフックダイヤルモード状態への遷移要求を受け取ったとき
        if (event == SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE ) {
            SmartAppCommand command = (SmartAppCommand) param;
            if( "onhook_dial_mode".equals( command.getParams().getString("TELLINE_STATE", null))) {
                return true;
            }
        }
        return result;
    }

    boolean isChangeOnhookVolume(GenericId event, Object param){
        // Unlike the checks keyed on the event id, these three test the command carried in param,
        // and a non-command param such as a ParamSet from onReceiveEvent gives false.
        return param instanceof SmartAppCommand && ((SmartAppCommand)param).getCommand() == SmartFaxCmdId.REQUEST_CHANGE_ONHOOK_VOLUME;
    }

    boolean isRequestSendDialNumber(GenericId event, Object param){
        return param instanceof SmartAppCommand && ((SmartAppCommand)param).getCommand() == SmartFaxCmdId.REQUEST_SEND_DIAL_NUMBER;
    }

    boolean isRequestManualFaxReceive(GenericId event, Object param){
        return param instanceof SmartAppCommand && ((SmartAppCommand)param).getCommand() == SmartFaxCmdId.REQUEST_MANUAL_FAX_RECEIVE;
    }

    /**
     * IDLE状態へ移行要求
     * @param event     2次事象のイベントID
     * @param param     パラメータ
     * @return          true IDLE要求を受取、false IDLE要求ではない事像
     */
    boolean isRequestIdle(GenericId event, Object param) {
        boolean result = false;

        // IDLE状態への遷移要求を受け取ったとき
        if (event == SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE) {
            // Same test as isRequestOnhookDialMode, with "idle" as the value; both can be asked of
            // one event, and at most one of them matches.
            SmartAppCommand command = (SmartAppCommand) param;
            if( "idle".equals( command.getParams().getString("TELLINE_STATE", null))) {
                return true;
            }
        }
        return result;
    }

    /**
     * IDLE状態である通知か判定する
     * @param event     SmartFaxの全てイベントID
     * @param param     パラメータ
     * @return          true IDLE状態である事象通知である
     */
    boolean isNotifyIdle(GenericId event, Object param) {
        boolean result = false;

        // IDLE状態である通知を受け取ったとき
        if (event == LocalEventId.NOTIFY_FAX_LINE) {
            // Line notifications come as NOTIFY_FAX_LINE commands built by changeFaxLine or the
            // listener, which always carry a TELLINE_STATE value from the device.
            SmartAppCommand command = (SmartAppCommand) param;
            if( "idle".equals( command.getParams().getString("TELLINE_STATE", null))) {
                return true;
            }
        }
        return result;
    }

    /**
     * オンフックダイヤルモード状態である
     * @param event     SmartFaxの全てイベントID
     * @param param     パラメータ
     * @return          true オンフックダイヤル状態である事象受取、false それ以外
     */
    boolean isNotifyOnhookDialMode(GenericId event, Object param) {
        boolean result = false;

        // オンフックダイヤル状態である通知を受け取ったとき
        if (event == LocalEventId.NOTIFY_FAX_LINE) {
            SmartAppCommand command = (SmartAppCommand) param;
            if( "onhook_dial_mode".equals( command.getParams().getString("TELLINE_STATE", null))) {
                return true;
            }
        }
        return result;
    }

    /**
     * ハンドセットダイヤルモード状態である
     * @param event     SmartFaxの全てイベントID
     * @param param     パラメータ
     * @return          true ハンドセットダイヤルモード状態である事象受取、false それ以外
     */
    boolean isNotifyHandsetDialMode(GenericId event, Object param) {
        boolean result = false;

        // ハンドセットダイヤルモード状態である通知を受け取ったとき
        if (event == LocalEventId.NOTIFY_FAX_LINE) {
            SmartAppCommand command = (SmartAppCommand) param;
            if( "handset_dial_mode".equals( command.getParams().getString("TELLINE_STATE", null))) {
                return true;
            }
        }
        return result;
    }

    /**
     * テレフォニーラインの状態を通知する
     * @param telLineStatus     テレフォニーラインの状態
     */
    void notifyTelLineStatus( String telLineStatus){
        // The app learns the line state only from this event, whose TELLINE_STATE value is one of
        // "idle", "onhook_dial_mode" or "handset_dial_mode" in this file.
        ParamSet param = new ParamSet();
        param.putString( "TELLINE_STATE", telLineStatus);
        mService.notifyEvent(SmartFaxEventId.EVENT_CHANGE_TELLINE_STATUS, param);
    }

    //*************************************
    // コントロール関係
    //*************************************

    /**
     * 現在のテレフォニーラインの状態を取得する
     * @return  取得したテレフォニーラインの状態
     */
    TelLineState getTelLineStatus(Object command) throws SmartAppCommand.CommandControlException {

        // Each state's use of this method depends on its two outcomes: a CommandContinueException
        // carrying 100L when the app is not connected or the panel is OFF or SLEEP, otherwise a
        // state derived from the line status.
        SmartAppSystem system = mService.getSystem();

        if( !isConnected()){
            Logger.i(TAG, "retry getTelLine: isConnectState(false)");
            throw new SmartAppCommand.CommandContinueException( 100L);
        }
        else if( system.getPanelState().getValue() == SmartAppSystem.PanelState.OFF.getValue()
                || system.getPanelState().getValue() == SmartAppSystem.PanelState.SLEEP.getValue()) {
            // The panel check compares the numeric values of the panel states rather than the
            // constants themselves.
            Logger.i(TAG, "getRetry TelLine");
            throw new SmartAppCommand.CommandContinueException( 100L);
        }


        AuthSettingDataHolder auth = mService.getAuthSettingDataHolder();
        String userCode = auth.getUserCode();

        GetTelLineResponseBody body = null;
        if( command instanceof SmartAppCommand ){
            // A command whose results already hold a GetTelLineResponseBody under KEY_TELLINE is
            // answered from it without calling the service; any other param, or a command without
            // one, triggers getTelLine with the current user code.
            if( ((SmartAppCommand)command).getResults().getParamSet(KEY_TELLINE) != null
                    && ((SmartAppCommand)command).getResults().getParamSet(KEY_TELLINE).get(KEY_TELLINE) != null ) {
                body = (GetTelLineResponseBody) ((SmartAppCommand) command).getResults().getParamSet(KEY_TELLINE).get(KEY_TELLINE);
            }
            else{
                body = mFaxService.getTelLine(userCode);
            }
        }
        else {
            body = mFaxService.getTelLine(userCode);
        }

        if( body != null ){
            String telLineStatus = body.getTelLineStatus();
            Integer volume = body.getOnhookVolume();
            // A status without a volume leaves the stored volume unchanged; a present one is
            // stored even when the status maps to IDLE.
            if( volume != null ){
                mVolume.set(volume);
            }

            // Only "handset_dial_mode" keeps the module in a dial mode; a status of
            // "onhook_dial_mode", any other value, or a null body all map to IDLE, so on-hook mode
            // is reached only through a request or a notification.
            if( "handset_dial_mode".equals(telLineStatus)){
                return TelLineState.HANDSET_DIAL_MODE;
            }
        }
        // For example a body with status "onhook_dial_mode" and volume 5 stores 5 and returns
        // IDLE.
        return TelLineState.IDLE;
    }

    /**
     * テレフォニーラインの状態を変更する
     * @param command    テレフォニーラインの状態の変更命令
     * @return          真：成功、偽：失敗
     */
    boolean changeTelLineStatus(SmartAppCommand command) {
        // A missing TELLINE_STATE sends a request with a null status.
        String telLineStatus = command.getParams().getString( "TELLINE_STATE", null);

        // Releasing requires a dial id; with none held the method returns false early and writes
        // no RESULT into the command.
        if( "idle".equals(telLineStatus) && mDialId == null ){
            return false;
        }

        AuthSettingDataHolder auth = mService.getAuthSettingDataHolder();
        String userCode = auth.getUserCode();

        UpdateTelLineRequestBody reqBody = new UpdateTelLineRequestBody();
        reqBody.setTelLineStatus(telLineStatus);

        // A null response counts as failure; any non-null response counts as success.
        UpdateTelLineResponseBody body = mFaxService.updateTelLine(reqBody, mDialId, userCode);
        if( body != null ){
            command.getResults().putBoolean( "RESULT", true);

            String dialId = body.getDialId();
            // A null or empty dial id in the response keeps the one already held, so a session's
            // id survives updates that do not repeat it.
            if( dialId != null && dialId.length() > 0){
                mDialId = dialId;
            }

            return true;
        }
        else{
            // Failure is reported both in the command results and by the return value, which the
            // states use to pick the next state.
            command.getResults().putBoolean( "RESULT", false);
            return false;
        }
    }

    /**
     * オンフック時の音量を変更する
     * @param command  テレフォニーラインの状態の変更命令
     * @return          真：成功、偽：失敗
     */
    boolean changeOnhookVolume(SmartAppCommand command) {
        // Without a dial id the request is refused and no RESULT is written.
        if( mDialId != null ){
            // A missing ONHOOK_VOLUME sends 0.
            int volume = command.getParams().getInt("ONHOOK_VOLUME", 0);

            AuthSettingDataHolder auth = mService.getAuthSettingDataHolder();
            String userCode = auth.getUserCode();

            UpdateTelLineRequestBody reqBody = new UpdateTelLineRequestBody();
            reqBody.setOnhookVolume(volume);

            UpdateTelLineResponseBody body = mFaxService.updateTelLine(reqBody, mDialId, userCode);
            if( body != null ){
                command.getResults().putBoolean( "RESULT", true);
                // The stored volume changes only after the service accepted the new value.
                mVolume.set(volume);

                return true;
            }
            else{
                command.getResults().putBoolean( "RESULT", false);
                return false;
            }
        }

        return false;
    }

    /**
     * 番号入力する
     * @param command  番号入力要求
     * @return          真：成功、偽：失敗
     */
    boolean sendDialNumber(SmartAppCommand command) {
        // Without a dial id the digits are dropped and no RESULT is written.
        if( mDialId != null ){

            // A missing DIAL_NUMBER sends an empty string, which appends nothing on success.
            String dialNumber = command.getParams().getString("DIAL_NUMBER", "");

            AuthSettingDataHolder auth = mService.getAuthSettingDataHolder();
            String userCode = auth.getUserCode();

            UpdateTelLineRequestBody reqBody = new UpdateTelLineRequestBody();
            reqBody.setDialNumber(dialNumber);

            UpdateTelLineResponseBody body = mFaxService.updateTelLine(reqBody, mDialId, userCode);
            if( body != null ){
                StringBuffer sb = mDialNumber.get();
                // Digits accumulate across calls: sending "12" then "3" leaves the buffer holding
                // "123" until IDLE entry or a background login clears it.
                sb.append(dialNumber);

                command.getResults().putBoolean( "RESULT", true);

                return true;
            }
            else{
                command.getResults().putBoolean( "RESULT", false);
                return false;
            }
        }

        return false;
    }

    /**
     * 手動でFAX受信する
     * @param command    テレフォニーラインの状態の変更命令
     * @return           真：成功、偽：失敗
     */
    boolean requestManualReceive(SmartAppCommand command) {
        // Allowed from IDLE even with no dial id, or from any state holding one; from IDLE the
        // state is still IDLE here because procEvent stores the new state only after the
        // transition returns.
        if( mTelLineState.get() == TelLineState.IDLE || mDialId != null){
            AuthSettingDataHolder auth = mService.getAuthSettingDataHolder();
            String userCode = auth.getUserCode();

            UpdateTelLineRequestBody reqBody = new UpdateTelLineRequestBody();
            reqBody.setManualReceive("start");

            // mDialId may be null on this call, when the request comes from IDLE without an open
            // session.
            UpdateTelLineResponseBody body = mFaxService.updateTelLine(reqBody, mDialId, userCode);
            if( body != null ){
                command.getResults().putBoolean( "RESULT", true);
                return true;
            }
            else{
                command.getResults().putBoolean( "RESULT", false);
                return false;
            }
        }

        return false;
    }


    //*************************************
    // コマンド/イベント制御メイン処理
    //*************************************

    /**
     * コマンドを実行する
     * @param command   SmartApp、Faxファンクションへ依頼するコマンド
     * @throws SmartAppCommand.CommandControlException
     */
    @Override
    public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
        // The command's own id is the event and the command is the param, which is what the
        // isRequest and isNotify checks cast it back to.
        if ( USING_COMMAND.contains(command.getCommand()) ) {
            procEvent( command.getCommand(), command);
        }
    }

    /**
     * 通知からイベントを取得、処理を実行する
     * @param event     イベント名
     * @param param     SmartAppの情報パラメータをもった変数
     */
    @Override
    public void onReceiveEvent(GenericId event, ParamSet param) {
        // Events arrive with a ParamSet as param, so the command-based checks do not match them
        // and only the id comparisons in the states apply.
        if ( USING_EVENT.contains(event) ) {
            try{
                procEvent( event, param);
            }
            catch( SmartAppCommand.CommandControlException e ){
                // Exceptions from event handling, including CommandContinueException, are printed
                // and not rethrown, so the state keeps its last stored value.
                e.printStackTrace();
            }
        }
    }

    /**
     * イベント処理メイン
     * @param event                             イベントID
     * @param param                             パラメータ
     * @throws SmartAppCommand.CommandControlException
     */
    void procEvent(GenericId event, Object param) throws SmartAppCommand.CommandControlException {
        // The transition is delegated to StateBase.StateUtils.procStateEvent with this module and
        // the current state, and its result is stored as the new state; an exception thrown during
        // the transition skips the store.
        TelLineState nextState = (TelLineState)StateBase.StateUtils.procStateEvent(this, mTelLineState.get(), event, param);
        mTelLineState.set( nextState);
    }

    //*************************************
    // Fax Serviceからのイベント受取り
    //*************************************
    final FaxServiceAttributeListener mFaxServiceAttributeListener = new FaxServiceAttributeListener() {

        // Each line change from the fax service becomes a NOTIFY_FAX_LINE command sent back to
        // this module through the service, so it goes through the same state handling as app
        // commands.
        @Override
        public void changeFaxLine(String status) {
            ParamSet param = new ParamSet();
            param.putString( "TELLINE_STATE", status);
            SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_FAX_LINE, param);
            mService.executeFunctionCommand(SmartFaxTelLine.this, command);
        }
    };

    /**
     * ファックスライン状態の変更
     * @param telLineStatus     テレホンライン状態
     */
    public void changeFaxLine(String telLineStatus) {
        // Same conversion as the listener, for callers outside the fax service callback.
        ParamSet param = new ParamSet();
        param.putString( "TELLINE_STATE", telLineStatus);
        SmartAppCommand command = new SmartAppCommand(LocalEventId.NOTIFY_FAX_LINE, param);
        mService.executeFunctionCommand(this,command);
    }

    //*************************************
    // ローカルイベントID列挙
    //*************************************

    /**
     * ローカルイベントID（FAX　Service内）
     */
    enum LocalEventId implements GenericId
    {
        /**
         * ファックスライン状態が変わった
         */
        NOTIFY_FAX_LINE,
        /**
         * Carries no data; IDLE answers it by re-reading the line status.
         */
        NOFITY_CHECK_TELLINE,
    }

    /**
     * オンフック最大音量
     */
    public enum OnhookMaxVolumeState{
        /** 最大音量未取得 */
        MAXVOLUME_NOT_GET(0),
        /** オンフック最大音量8 */
        MAXVOLUME_8( 8),
        /** オンフック最大音量7 */
        MAXVOLUME_7( 7);

        /**
         * Fixed mapping from each constant to its volume: 0 for MAXVOLUME_NOT_GET, 8 and 7 for the
         * other two.
         */
        private final int maxVolume;
        private OnhookMaxVolumeState( int volume) {
            this.maxVolume = volume;
        }


        public int getStateIntValue() {
            return maxVolume;
        }
    }

    /**
     * Sends the check as a separate command instead of querying at once, so it is handled after
     * HANDSET_DIAL_MODE has returned IDLE and the new state has been stored.
     */
    private void notifyCheckTelLine(){
        Logger.i(TAG, "notifyCheckTelLine");
        SmartAppCommand command = new SmartAppCommand(LocalEventId.NOFITY_CHECK_TELLINE, new ParamSet());
        mService.executeFunctionCommand(this,command);
    }
}
