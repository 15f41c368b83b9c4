package jp.co.velralio.advop.smartfax.ui.main;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import java.util.Arrays;
import java.util.List;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.ChildUIManager;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.MessageFragment;
import jp.co.velralio.advop.smartapp.ui.common.PopupFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxTelLine;
import jp.co.velralio.advop.smartfax.ui.address.AddressInputFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressReEnterFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressTopFragment;
import jp.co.velralio.advop.smartfax.ui.address.LineSelectFragment;
import jp.co.velralio.advop.smartfax.ui.auth.FaxAuthFragment;
import jp.co.velralio.advop.smartfax.ui.history.HistoryTabFragment;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendAddressTopFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendingDocumentFragment;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpInfoReceiver;

public class MainActivity extends SmartAppActivity implements
        FaxUIManager {
    //基底fragment
    private FaxBaseFragment mFaxBaseFragment;
    //メッセージfragment
    private MessageFragment mMessageFragment;
    //起動済みフラグ
    private boolean mStarted = false;
    //Start要求実行可能フラグ
    private Runnable mStartAndConnected = null;
    //ユーザーショートカットから起動されているか
    private boolean mIsShortcutMode = false;
    //起動パラメータ
    private Bundle mBootParams = null;
    //オンライン状態
    private boolean mIsOnline = false;
    //回線操作時テンキー使用状態
    private boolean mSendNotifyTenkeyUsed = false;

    //onResume後、onPause前のActivity表示時に動作するAPPの状態を設定します。
    private boolean isResumed = false;
    // 子UIManagerリスト
    private ChildUIManager[] mChildUIManagers = null;
    // メイン画面通知用ハンドラー(システムDlg関連)
    Handler mHandler = new Handler();
    //内部カウンタ +
    private boolean isIgnoreLaunchCount = false;

    /**
     * Cancelled and cleared in onPause.
     */
    private SmartAppCommand mAppStart;

    private enum AddressBookStatus {
        UNKNOWN,
        CHANGE_TO_LEGACY,
        SUCCESS
    };

    /**
     * Reset from SUCCESS to UNKNOWN in onPause.
     */
    private AddressBookStatus mAddressBookStatus = AddressBookStatus.UNKNOWN;

    public enum HistoryState {
        SHOWING,
        NOT_SHOWING,
    }

    //JobHistory履歴表示時の状態を示す変数
    private boolean isCreateHistory = true;

    //表示状態
    private HistoryState mHistoryState = HistoryState.NOT_SHOWING;

    private HelpInfoReceiver mHelpInfoReceiver;

    private SmartFaxService mSmartApp;
    private boolean mCreate;

    // お待ちくださいダイアログを現在のフラグメントとして返す子UIManager
    private ChildUIManager mChildUIManager2 = new ChildUIManager() {
        @Override
        public Fragment getCurrentFragment() {
            return MainActivity.this.getFragmentManager().findFragmentByTag("smartapp.pleasewait");
        }
    };

    // Activity
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // NOP
    }

    /**
     * False when the fax service is absent, and also in any line state other than the two dial
     * modes.
     */
    boolean isOnhookOrHandSet() {
        boolean retval = false;
        if (getFaxService() != null) {
            final SmartFaxTelLine telLine = getFaxService().getFaxTelLine();
            if (telLine.getTelLineState() == SmartFaxTelLine.TelLineState.ONHOOK_DIAL_MODE
                    || telLine.getTelLineState() == SmartFaxTelLine.TelLineState.HANDSET_DIAL_MODE) {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * Null when the fax service is absent.
     */
    CharSequence getDialNumber() {
        CharSequence retval = null;
        if (getFaxService() != null) {
            final SmartFaxTelLine telLine = getFaxService().getFaxTelLine();
            retval = telLine.getDialNumber();
        }
        return retval;
    }

    /**
     * Acts only when the message fragment reports a dialog; dialog fragments without a view are
     * skipped.
     */
    private void setInvisibleShowingDialog() {
        MessageFragment msgFrag = (MessageFragment) getFragmentManager().findFragmentById(
                R.id.smartapp_main_2line);
        if (msgFrag != null && msgFrag.isShowingDialog()) {
            FragmentManager fm = getFragmentManager();
            for (String msgTag : FaxUIManager.MESSAGE_TAGS) {
                Fragment dialogFragment = fm.findFragmentByTag(msgTag);
                if (dialogFragment instanceof DialogFragment && dialogFragment.getView() != null) {
                    dialogFragment.getView().setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * isResumed is cleared first so checkAppState does nothing while pausing.
     */
    @Override
    protected void onPause() {
        Logger.i("MainAct", "onPause()");
        super.onPause();
        isResumed = false;

        // ダイアログのViewを非表示にする
        setInvisibleShowingDialog();

        // バナーのinvalidateを再開する。
        setInvalidateLowerBanner(true, 0);

        // HelpInfo
        if (!mIsShortcutMode) {
            // Skipped in shortcut mode.
            mHelpInfoReceiver.sendAppEnd();
        }

        //アドレスブックとの接続処理完了後の場合は状態を元に戻す
        if (mAddressBookStatus == AddressBookStatus.SUCCESS) {
            mAddressBookStatus = AddressBookStatus.UNKNOWN;
        }

        if (mSmartApp != null) {

            // The pending start command is cancelled and cleared before the idle and stop requests
            // are sent.
            if (mAppStart != null) {
                mAppStart.cancel();
                mAppStart = null;
            }


            // 回線ステートをIDLEへ変更
            {
                // The line is set to idle before the stop request is issued.
                ParamSet param = new ParamSet();
                param.putString("TELLINE_STATE", "idle");
                mSmartApp.executeCommand(new SmartAppCommand(SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE,
                        param));
            }

            //FAXアプリ停止リクエスト発行
            mSmartApp.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTOP));
        }

        // Cleared so a start action held from before the pause cannot run later.
        mStartAndConnected = null;
        isIgnoreLaunchCount = false;

        //状態更新
        mIsOnline = false;
    }

    /**
     * Every key resets the timer, even one that is swallowed below. rtn starts true, so a key is
     * consumed unless it reaches super.dispatchKeyEvent at the end.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean rtn = true;
        resetTimer(null);
        SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
        FaxDestinationSettingDataHolder destinationSettingdataHolder = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        Fragment topFragment = getCurrentFragment();

        if ( // KeyEvent発生ソースがキーボード
                ((event.getSource() & (InputDevice.SOURCE_KEYBOARD))
                        == InputDevice.SOURCE_KEYBOARD)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && event.getKeyCode() != KeyEvent.KEYCODE_BACK
                        && event.getKeyCode() != KeyEvent.KEYCODE_MENU
                ) {
            // KeyEvent発生ソースがハード・テンキーの場合
            if (event.getRepeatCount() > 0
                    && event.getKeyCode() != KeyEvent.KEYCODE_DEL) {
                return rtn;
            }
            if (topFragment != null &&
                    (topFragment instanceof AddressTopFragment ||
                            topFragment instanceof AddressReEnterFragment ||
                            topFragment instanceof AddressInputFragment ||
                            topFragment instanceof ConfirmSendAddressTopFragment ||
                            topFragment instanceof LineSelectFragment)) {
                // The handler writes its answer into this same ParamSet: ACK_BUZZER asks for a
                // buzzer and KEY_EVENT_IGNORE stops the key here.
                ParamSet params = new ParamSet();
                params.put("KEY_EVENT", event);
                params.put("FRAGMENT", topFragment);
                sendUIEvent(new UIEvent(this,
                        FaxUIEventId.UIEVENT_NOTIFY_HARD_KEY_EVENT, params));
                if (params.getBoolean("ACK_BUZZER", false)) {
                    Buzzer.play(0);
                }
                if (params.getBoolean("KEY_EVENT_IGNORE", false)) {
                    return rtn;
                }
            }
        }

        if (topFragment != null &&
                (topFragment instanceof AddressTopFragment ||
                        topFragment instanceof ConfirmSendAddressTopFragment ||
                        topFragment instanceof ConfirmSendingDocumentFragment) &&
                //KeyEventがバックキーかメニューキー
                (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // KEY_EVENT_IGNORE is preset to true, so only a handler that clears it
                        // counts as having handled BACK. RESULT then picks the buzzer. Only
                        // ACTION_UP is checked; the DOWN half falls through.
                        ParamSet param = new ParamSet();
                        param.putBoolean("KEY_EVENT_IGNORE", true);
                        param.putBoolean("RESULT", false);
                        sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CLOSE_PULLDOWN, param));
                        if (!param.getBoolean("KEY_EVENT_IGNORE", false)) {
                            if (param.getBoolean("RESULT", false) == true) {
                                Buzzer.play(0);
                            } else {
                                Buzzer.play(1);
                            }
                            return rtn;
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_MENU: {
                    // MENU is consumed while a pulldown is open, so the options menu is not
                    // invalidated below.
                    ParamSet checkPulldwon = new ParamSet();
                    checkPulldwon.putBoolean("IS_OPEN_PULLDOWN", false);
                    sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CHECK_OPEN_PULLDOWN, checkPulldwon));
                    if (checkPulldwon.getBoolean("IS_OPEN_PULLDOWN", false) == true) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                            return rtn;
                        }
                    }
                }
                break;
                default: {
                    // NOP
                    Logger.e("MainAct", "unexpected KeyEvent[keyCode=" + event.getKeyCode() + "]");
                    break;
                }
            }
        }

        // Keys reach the views only while the soft keyboard, address edit or tenkey is open, or
        // for BACK and MENU; otherwise they are consumed here.
        if (isOpenSkb() || event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_MENU
                || destinationSettingdataHolder.getIsAddressEditOpen()
                || destinationSettingdataHolder.getIsTenkeyOpen()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                ActivityCompat.invalidateOptionsMenu(this);
                ParamSet param = new ParamSet();
                sendUIEvent(new UIEvent(this,
                        UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE, param));
            }
            rtn = super.dispatchKeyEvent(event);
        }
        return rtn;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        List<Integer> motionActionList = Arrays.asList(MotionEvent.ACTION_UP);

        // Only finger-up resets the timer, not every move event.
        if (motionActionList.contains(ev.getAction())) {
            resetTimer(null);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int changed = getChangedConfigurations(newConfig);
        super.onConfigurationChanged(newConfig);
        Logger.i("MainAct", "onConfigurationChanged():" + changed);

        // SmartSDKどおりレイアウトの切り替えが必要な場合のみ、処理する
        if ((changed & 0x2000) != 0) {
            doLayoutChanged();
        }
    }

    // レイアウト変更時の処理
    private void doLayoutChanged() {
        // 初期化に必要なオブジェクトの生成
        PopupFragment popupFragment = (PopupFragment) PopupFragment.newInstance();
        Fragment processingFragment = FaxProcessingFragment.newInstance();
        mFaxBaseFragment = (FaxBaseFragment) FaxBaseFragment.newInstance(); // 基本画面用フラグメント

        // Fragment生成
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // 既存Fragmentの検索
        Fragment tmpAuthFragment = fm.findFragmentByTag("AuthFragment");
        Fragment tmpProcessingFragment = fm.findFragmentByTag("FAX_PROCESSING_FRAGMENT");

        // メインエリア
        ft.replace(R.id.smartapp_main_setting, mFaxBaseFragment, "BaseFragment");

        // サブエリア
        ft.replace(R.id.smartapp_base_setting_container, AddressTopFragment.newInstance(),
                "TopFragment");
        ft.replace(R.id.smartapp_main_float, FloatFragment.newInstance(), "FloatFragment");
        ft.replace(R.id.smartapp_main_reset, new ResetFragment(), "ResetFragment");
        ft.replace(R.id.smartapp_main_drawer, HistoryTabFragment.newInstance(),
                "HistoryTabFragment");
        ft.replace(R.id.smartapp_main_popupwindow, popupFragment, "PopupFragment");

        // MFP認証
        if (tmpAuthFragment != null) {
            // The auth fragment has no container, so replace cannot swap it; the old one is
            // removed and a new one added under the same tag.
            ft.remove(tmpAuthFragment);
        }
        ft.add(FaxAuthFragment.newInstance(), "AuthFragment");

        // 処理中
        if (tmpProcessingFragment != null) {
            ft.remove(tmpProcessingFragment);
        }
        // Placed and then detached in the same transaction, so the processing area stays empty
        // until it is attached again.
        ft.replace(R.id.smartapp_main_processing,
                processingFragment, "FAX_PROCESSING_FRAGMENT");
        ft.detach(processingFragment);

        ft.commit();

        //子_UIManagerの再設定
        mChildUIManagers = new ChildUIManager[]{mMessageFragment, mChildUIManager1,
                popupFragment, mChildUIManager2, mFaxBaseFragment};

        // ボーダーを再設定
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.smartapp_main_float);
        frameLayout.setBackground(null);
        frameLayout.setBackgroundResource(R.drawable.back_rightframe);

        // Records whether history was showing when the layout was rebuilt.
        isCreateHistory = isHistoryShowing();
        mCreate = true;
    }

    /**
     * True only while history is showing and the service exists. A user without login rights is
     * logged here but does not hide the window.
     */
    public boolean isHideHistoryWindow() {
        boolean rtn = false;
        if (isHistoryShowing() && mSmartApp != null) {
            final SmartAppSystem system = mSmartApp.getSystem();

            if (system.getHddState() == SmartAppSystem.HddState.NOT_CONNECT) {
                rtn = true;
            } else if ((mBootParams != null) && mBootParams.containsKey("package_name")
                    && mBootParams.getString("package_name").equals("jp.co.velralio.advop.faxinfo")) {
                rtn = true;
            } else if (mBootParams != null && mBootParams.containsKey("INFO_JOB_DATA")) {
                Logger.d("MainAct", "[JobHistory]jobHistoryApp");
                rtn = true;
            } else if (mBootParams != null && mBootParams.containsKey("PROGRAM_NO")) {
                Logger.d("MainAct", "[JobHistory]program called");
                rtn = true;
            } else if (mIsShortcutMode) {
                Logger.d("MainAct", "[JobHistory]shortcutmode");
                rtn = true;
            } else {

                AuthSettingDataHolder authDataHolder = mSmartApp.getAuthSettingDataHolder();

                if (authDataHolder.isFunctionAvailableUserLogin() == false
                        && authDataHolder.isMachineAdministrator() == false) {
                    Logger.d("MainAct", "[JobHistory]functionAvailableUserLogin");
                }
            }
        }
        return rtn;
    }

    /**
     * True only when every check passes; the first failing check is logged. mSmartApp must not be
     * null here.
     */
    public boolean isShowHistoryWindow() {
        boolean rtn = false;

        FaxConfigurationDataHolder dataHolder = mSmartApp.getConfigurationDataHolder();
        AuthSettingDataHolder authDataHolder = mSmartApp.getAuthSettingDataHolder();

        if (dataHolder.getShowHistory() == false) {
            Logger.d("MainAct", "[JobHistory]getShowHistory == false");
        } else if (getAppService().getSystem().getHddState() == SmartAppSystem.HddState.NOT_CONNECT) {
            Logger.d("MainAct", "[JobHistory]HDD not connected");
        } else if ((mBootParams != null) && mBootParams.containsKey("package_name")
                && mBootParams.getString("package_name").equals("jp.co.velralio.advop.faxinfo")) {  // from faxwidget
            Logger.d("MainAct", "[JobHistory]faxWidget");
        } else if (mBootParams != null && mBootParams.containsKey("INFO_JOB_DATA")) {
            Logger.d("MainAct", "[JobHistory]jobHistoryApp");
        } else if (mBootParams != null && mBootParams.containsKey("PROGRAM_NO")) {
            Logger.d("MainAct", "[JobHistory]program called");
        } else if (isOnhookOrHandSet()) {
            Logger.d("MainAct", "[JobHistory]isOnhook handset");
        } else if (mIsShortcutMode) {
            Logger.d("MainAct", "[JobHistory]shortcutmode");
        } else if (authDataHolder.isFunctionAvailableUserLogin() == false
                && authDataHolder.isMachineAdministrator() == false) {
            Logger.d("MainAct", "[JobHistory]functionAvailableUserLogin");
        } else {
            rtn = true;
        }
        return rtn;
    }

    // 履歴表示判断
    public boolean isHistoryShowing() {
        if (mHistoryState == HistoryState.SHOWING) {
            return true;
        } else {
            return false;
        }
    }

    // 回線操作時テンキー使用通知
    public void sendNotifyTenKeyUsed() {
        // The flag is cleared before notifying, so one tenkey use is counted at most once.
        if (mSendNotifyTenkeyUsed == true) {
            mSendNotifyTenkeyUsed = false;
            SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
            app.notifyAppCounter(0);
            Logger.i("MainAct", "sendNotifyTenKeyUsed()");
        }
    }

    /**
     * Returns false only for a resumed, non-shortcut session whose user may use the function.
     * Otherwise it returns true, after showing a warning when resumed.
     */
    private boolean checkAppState() {
        boolean ret = true;
        Intent intent = getIntent();
        if ((Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) || !isResumed) {
            // ショートカット起動中または非表示中は何もしない
        } else {
            AuthSettingDataHolder authSetting = ((SmartFaxApplication) mSmartApp.getApplication()).
                    getAuthSettingDataHolder();
            // An administrator always gets the auth dialog closed; the confirmation warning
            // appears only until isAuthChecked is set.
            if (authSetting.isMachineAdministrator()) {
                if (!authSetting.isAuthChecked) {
                    showDialogMessage(MessageId.MSG_CERTIFICATION_WARN_ADMIN_CONFIRM);
                }
                sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_CLOSE_AUTH_DIALOG, null));
            } else if (!authSetting.isFunctionAvailableUserLogin()) {
                showDialogMessage(MessageId.MSG_CERTIFICATION_WARN_CANNT_USE);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    private void showDialogMessage(MessageId message) {
        ParamSet param = new ParamSet();
        param.put("ORIGINAL_MSG", message);
        sendUIEvent(new UIEvent(this,
                FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
        return;
    }

    void showAddressBook() {
        ParamSet params = new ParamSet();
        params.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESSBOOK");
        params.putInt("ADDRESSBOOK_TAG", 0);
        sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK, params));
    }

    /**
     * Missing OWNER_RESULT or the values 0, -4, -5 and 7 pass. Any other value closes the
     * processing dialog and cancels a reserving job before the not-use message, and returns true.
     */
    private boolean checkInvalidateForegroundApp(ParamSet param) {
        boolean ret = false;
        if (param != null && param.containsKey("OWNER_RESULT")) {
            int paramOwnerResult = param.getInt("OWNER_RESULT", 0);
            Logger.d("MainAct", "OWNER_RESULT:" + paramOwnerResult);
            if (paramOwnerResult != 0
                    && paramOwnerResult != -4
                    && paramOwnerResult != -5
                    && paramOwnerResult != 7) {
                if (mSmartApp != null) {
                    SmartFaxJobs jobs = (SmartFaxJobs) mSmartApp.getJobs();
                    if (SmartAppJobs.JobsState.RESERVING.equals(jobs.getJobsState())) {
                        Logger.d("MainAct", "cancel Job Reserve");
                        ParamSet paramReserve = new ParamSet();
                        paramReserve.putString("FRAGMENT_TAG",
                                "MESSAGE_PROCESSING");
                        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_DIALOG, paramReserve));
                        mSmartApp.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CANCEL));
                    }
                }

                showDialogMessage(MessageId.MSG_FAX_NOTUSE_APPLICATION);

                ret = true;
            }
        }
        return ret;
    }

    /**
     * @param param ParamSet
     */
    private boolean checkFaxLinkError(ParamSet param) {
        boolean ret = false;
        AuthSettingDataHolder authDataHolder = mSmartApp.getAuthSettingDataHolder();
        if (param != null) {
            final String messageId = param.getString("FAX_LINK_ERROR", null);
            if (messageId != null) {
                if (authDataHolder.isMachineAdministrator()) {
                    ret = true;
                    checkAppState();
                    if (!authDataHolder.isAuthChecked) {
                        // Delayed 50 ms in exactly the case where checkAppState has just requested
                        // the admin confirmation, so the link error is requested in a later
                        // message-loop pass.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFaxLinkError(messageId, param.get("FAX_LINK_ERROR_INFO"));
                            }
                        }, 50L);
                    } else {
                        showFaxLinkError(messageId, param.get("FAX_LINK_ERROR_INFO"));
                    }
                } else if (!authDataHolder.isFunctionAvailableUserLogin()) {
                    ret = true;
                    checkAppState();
                } else {
                    ret = true;
                    showFaxLinkError(messageId, param.get("FAX_LINK_ERROR_INFO"));
                }
            }
        }
        return ret;
    }

    private void doChangeMode(ParamSet params) {
        // Ignored until the app has started and resume has finished.
        if (params == null || !mStarted || !isResumeEnd()) {
            return;
        }
        int progNo = params.getInt("PROGRAM_NO", 0);
        // A positive PROGRAM_NO takes precedence; INFO_JOB_DATA is used only when it is 0 or
        // below, and only if it is not empty.
        if (progNo > 0) {
            requestCallProgram(progNo);
        } else {
            String historyData = params.getString("INFO_JOB_DATA", null);
            if (!TextUtils.isEmpty(historyData)) {
                requestHistory(historyData);
            }
        }
    }
}
