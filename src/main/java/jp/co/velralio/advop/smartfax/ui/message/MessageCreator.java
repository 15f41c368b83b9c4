/*
 * Turns fax status notifications into on-screen messages: MESSAGE_OBJECT_MAP holds one reusable
 * MessageObject per FaxMessageId, and each builds a dialog, a two-line drop-down, a preview screen
 * or a processing screen. Callers fetch an object with findMessage, which stamps it with its id,
 * then drive it through create, show, update and destroy; the views are opened and closed by
 * sending UIEvents through mUIManager. Builders are tagged with LocalUIEventId create and button
 * events. The constructor registers this instance for every LocalUIEventId, and onReceiveUIEvent
 * routes each arriving event to its handler in mLocalUIEventMap, which fills in the view or
 * reports the user's choice to SmartFaxService. The objects live as long as this instance and
 * share mActivity and mUIManager, so their fields carry over from one notification to the next
 * until destroy or recycle resets them.
 */
package jp.co.velralio.advop.smartfax.ui.message;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventFilter;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxEventId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.preview.FaxPreviewFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.OriginalSizeSettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.OriginalSizeSettingUtil;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SendSettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.UserSizeSettingFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;

/**
 * Handles the fax app's message dialogs and drop-downs. It dispatches each local UI event to the
 * receiver registered for it in mLocalUIEventMap.
 * Builds the message objects that show fax, scan, print and internal dialogs
 * and drop-downs, and keeps them in a map keyed by message id.
 */
public class MessageCreator implements UIEventReceiver {
    /**
     * パラメータメッセージ識別子
     */
    private static final String PARAM_MESSAGE_ID = "MESSAGE_ID";

    /**
     * メッセージオブジェクトの基底クラス
     */
    public abstract class MessageObject {
        /**
         * Show levels compared in DialogMessageObject.show, which returns early when the object's
         * own level is greater than the level passed in. A level-1 object is therefore skipped by
         * show(0) but shown by show(1) or show(2). Only an object at SHOW_LEVEL_NORMAL marks
         * itself as shown, which blocks a second show of the same build.
         */
        public static final int SHOW_LEVEL_NORMAL = 0;
        public static final int SHOW_LEVEL_NOT_USED = 1;
        public static final int SHOW_LEVEL_NOT_USED_MORE = 2;
        /**
         * Set by init each time findMessage returns this object. DialogMessageObject.build calls
         * toString on it and both build methods store it under MESSAGE_ID, so findMessage must
         * have run before create.
         */
        protected FaxMessageId mMessageId;

        /**
         * The base answer is false. FaxLinkErrorDialogMessageObject overrides it to return whether
         * it was created from a start error, and the MSG_INTERNAL_COOP_ERROR_OTHER entry always
         * returns true.
         */
        public boolean pause() {
            return false;
        }

        public FaxMessageId getMessageId() {
            return mMessageId;
        }

        /**
         * findMessage calls this on every lookup, so the id is refreshed even though the same
         * instance is reused. Unknown2MessageObject overrides it to pass the id on to its two
         * child objects.
         */
        protected void init(FaxMessageId id) {
            mMessageId = id;
        }

        /**
         * A hook that does nothing in the base class. The drop-down, dialog and preview subclasses
         * use it to clear their shown flags so the next show call puts the view up again.
         */
        public void recycle() {
        }

        /**
         * Takes the notification parameter and prepares the view without showing it. The
         * subclasses accept a ParamSet whose ADDITIONAL_INFO entry is a String-to-String map, and
         * several of them also accept that map passed directly.
         */
        public abstract void create(Object param);

        /**
         * Drops the prepared view and resets per-notification state. The dialog subclasses that
         * also need the on-screen dialog gone call closeDialog before this.
         */
        public abstract void destroy();

        /**
         * Puts the prepared view on screen. The level is compared only by DialogMessageObject; the
         * other subclasses ignore it.
         */
        public abstract void show(int showLevel);

        /**
         * Applies a later notification for the same message. Many subclasses leave it empty, so
         * the view keeps what create built.
         */
        public abstract void update(Object param);
    }

    /**
     * 独自クラスでUIイベントとなったもの。ボタンが押された時などに発行
     */
    enum LocalUIEventId implements GenericId {
        /**
         * ダイアログ作成
         */
        UIEVENT_CREATE_DIALOG,
        /**
         * ドロップダウン作成
         */
        UIEVENT_CREATE_DROPDOWN,
        /**
         * 通信エラーの確認を通知
         */
        UIEVENT_CONFIRM_NETWORK_ERROR,
        /**
         * 送信原稿のサイズの選択
         */
        UIEVENT_CLICK_SETSIZE,
        /**
         * 確認ボタン選択
         */
        UIEVENT_CLICK_CONFIRM,
        /**
         * アプリ起動ボタン選択
         */
        UIEVENT_CLICK_APPSTART,
        /**
         * 電源オフ検知アラートの確認
         */
        UIEVENT_CONFIRM_POFFDET,
        /**
         * 手差しトレイ指定
         */
        UIEVENT_BYPASS_TRAY,
        /**
         * 通常トレイ指定
         */
        UIEVENT_NORMAL_TRAY,
        /**
         * メッセージ確認をサービスへ通知
         */
        UIEVENT_CONFIRM_ACTION_TO_CTL,
        /**
         * 接続キャンセル
         */
        UIEVENT_CONNECTION_CANCEL,
        /**
         * ジョブ継続
         */
        UIEVENT_JOB_CONTINUE,
        /**
         * ジョブキャンセル
         */
        UIEVENT_JOB_CANCEL,
        /**
         * 手差しトレイ指定
         */
        UIEVENT_MPRT_BYPASS_TRAY,
        /**
         * 通常トレイ指定
         */
        UIEVENT_MPRT_NORMAL_TRAY
    }

    private static final String TAG = "MSG:CRE";
    private static final String KEY_ADDITIONALINFO_TRAY_ID = "tray_id";

    /**
     * The activity used as the source of every UIEvent sent here and for resource lookups. The
     * MSG_FAX_UNKNOWN1 setup casts it to MainActivity, so that message requires the activity to be
     * a MainActivity.
     */
    final Activity mActivity;
    /**
     * The route for every UIEvent this class sends, the source of SmartFaxService through
     * getAppService, and the registry that delivers LocalUIEventId events back to
     * onReceiveUIEvent.
     */
    final FaxUIManager mUIManager;

    private static final String USER_ACTION_MSG_FAX_MPRT_FDTRAY_SELECT = "msg_fax_mprt_fdtray_select";
    /**
     * Values sent as USER_ACTION when the user picks the bypass tray or the normal tray in the
     * tray-selection dialogs.
     */
    private static final String USER_ACTION_BYPASS_TRAY = "bypass_tray";
    private static final String USER_ACTION_NORMAL_TRAY = "normal_tray";
    /**
     * Maps the apli_name value from a notification to a label resource for setupApliName. A name
     * that is not a key here is shown as the raw string instead.
     */
    private static final Map<String, Integer> APLI_NAME_MAP = new HashMap<String, Integer>() {
        {
            put("copy", R.string.txid_scmn_d_app_copy);
            put("copyserver", R.string.txid_scmn_d_app_dbox);
            put("scanner", R.string.txid_scmn_d_app_scanner);
        }
    };

    /**
     * Keys are a paper_size value with its last character removed. NoPaperDialog.setup splits
     * sz_A4L into sz_A4, looked up here for the size label, and L, looked up in
     * PAPER_ORIENTATION_MAP.
     */
    private static final Map<String, Integer> PAPER_SIZE_MAP = new HashMap<String, Integer>() {
        {
            put("sz_A4", R.string.txid_fax_dialg_feed_size_a4);
            put("sz_B4", R.string.txid_fax_dialg_feed_size_b4);
            put("sz_A3", R.string.txid_fax_dialg_feed_size_a3);
            put("sz_A5", R.string.txid_fax_dialg_feed_size_a5);
            put("sz_B5", R.string.txid_fax_dialg_feed_size_b5);
            put("sz_8d5x11", R.string.txid_fax_dialg_feed_size_8d5x11);
            put("sz_8d5x14", R.string.txid_fax_dialg_feed_size_8d5x14);
            put("sz_11x17", R.string.txid_fax_dialg_feed_size_11x17);
            put("sz_5d5x8d5", R.string.txid_fax_dialg_feed_size_5d5x8d5);
            put("sz_7d25x10d5", R.string.txid_fax_dialg_feed_size_7d25x10d5);
            put("sz_8x13", R.string.txid_fax_dialg_feed_size_8x13);
            put("sz_8d5x13", R.string.txid_fax_dialg_feed_size_8d5x13);
            put("sz_8d25x13", R.string.txid_fax_dialg_feed_size_8d25x13);
            put("sz_11x14", R.string.txid_fax_dialg_feed_size_11x14);
            put("sz_11x15", R.string.txid_fax_dialg_feed_size_11x15);
            put("sz_10x14", R.string.txid_fax_dialg_feed_size_10x14);
            put("sz_10x15", R.string.txid_fax_dialg_feed_size_10x15);
            put("sz_8d25x14", R.string.txid_fax_dialg_feed_size_8d25x14);
            put("sz_8x10d5", R.string.txid_fax_dialg_feed_size_8x10d5);
            put("sz_8x10", R.string.txid_fax_dialg_feed_size_8x10);
            put("sz_8k", R.string.txid_fax_dialg_feed_size_8k);
            put("sz_16k", R.string.txid_fax_dialg_feed_size_16k);
            put("sz_A2", R.string.txid_fax_dialg_feed_size_a2);
            put("sz_B3", R.string.txid_fax_dialg_feed_size_b3);
            put("sz_17x22", R.string.txid_fax_dialg_feed_size_17x22);
            put("sz_oficio", R.string.txid_fax_dialg_feed_size_8d5x13d4);
        }
    };

    /**
     * Maps the final character of a paper_size value to an orientation icon. Any other final
     * character leaves NoPaperDialog.setup without a feedback row.
     */
    private static final Map<String, Integer> PAPER_ORIENTATION_MAP = new HashMap<String, Integer>() {
        {
            put("L", R.raw.icon_paperorient_outland);
            put("P", R.raw.icon_paperorient_outport);
        }
    };

    /**
     * Maps a tray_id from ADDITIONAL_INFO to a tray label for the fence-position dialogs. An
     * unknown id still adds a feedback row, but with empty text.
     */
    private static final Map<String, Integer> TRAY_NAME_MAP = new HashMap<String, Integer>() {
        {
            put("tray1", R.string.txid_scmn_d_tray_tray1);
            put("tray2", R.string.txid_scmn_d_tray_tray2);
            put("tray3", R.string.txid_scmn_d_tray_tray3);
            put("tray4", R.string.txid_scmn_d_tray_tray4);
            put("tray5", R.string.txid_scmn_d_tray_tray5);
            put("tray6", R.string.txid_scmn_d_tray_tray6);
            put("tray7", R.string.txid_scmn_d_tray_tray7);
            put("tray8", R.string.txid_scmn_d_tray_tray8);
            put("tray9", R.string.txid_scmn_d_tray_tray9);
            put("tray10", R.string.txid_scmn_d_tray_tray10);
            put("tray11", R.string.txid_scmn_d_tray_tray11);
        }
    };

    /**
     * Handlers for the locally defined UI events, keyed by LocalUIEventId; onReceiveUIEvent looks
     * an event up here and calls the handler. An id with no entry is ignored. Handlers that talk
     * to SmartFaxService do nothing when getAppService returns null.
     */
    final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(
            LocalUIEventId.class) {
        {
            // ダイアログ作成
            put(LocalUIEventId.UIEVENT_CREATE_DIALOG, new UIEventReceiver() {
                // Fills in a dialog once it exists. It reads the fragment, the BlueDialog and the
                // parameter bundle from the event and looks the message object up again by the
                // MESSAGE_ID stored in the bundle by DialogMessageObject.build. setup runs only
                // when the bundle is present, the object is a DialogMessageObject and the dialog
                // is not null.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();
                    Fragment f = (Fragment) params.get("FRAGMENT");
                    BlueDialog dialog = (BlueDialog) params.get("DIALOG");
                    Bundle b = (Bundle) params.get("PARAM_BUNDLE");
                    if (b != null) {
                        // PARAM_MESSAGE_ID is the same MESSAGE_ID key that both build methods
                        // write. A missing id makes findMessage return null, so the instanceof
                        // test below fails and nothing happens.
                        FaxMessageId msgId = (FaxMessageId) b.getSerializable(PARAM_MESSAGE_ID);
                        MessageObject mo = findMessage(msgId);
                        if (mo instanceof DialogMessageObject) {
                            if (dialog != null) {
                                DialogMessageObject dmo = (DialogMessageObject) mo;
                                dmo.setup(f, dialog, b);
                            }
                        }
                    }
                }
            });

            // ドロップダウン作成
            put(LocalUIEventId.UIEVENT_CREATE_DROPDOWN, new UIEventReceiver() {
                // Same flow as the dialog handler, for two-line drop-downs. The drop-down is
                // filled only when the event carries a 2LINE setter and the bundle names a
                // DropDownMessageObject.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();
                    Fragment f = (Fragment) params.get("FRAGMENT");
                    TwoLineFragment.Setter dlg2l = (TwoLineFragment.Setter) params.get("2LINE");
                    Bundle b = (Bundle) params.get("PARAM_BUNDLE");
                    if (b != null) {
                        FaxMessageId msgId = (FaxMessageId) b.getSerializable(PARAM_MESSAGE_ID);
                        MessageObject mo = findMessage(msgId);

                        // Unknown2MessageObject is not itself a drop-down. Its countdown child is
                        // the drop-down shown on screen, so setup must be given to that child.
                        if (mo instanceof Unknown2MessageObject) {
                            Unknown2MessageObject omo = (Unknown2MessageObject) mo;
                            mo = omo.getDropDown();
                        }

                        if (mo instanceof DropDownMessageObject) {
                            if (dlg2l != null) {
                                DropDownMessageObject dmo = (DropDownMessageObject) mo;
                                dmo.setup(f, dlg2l, b);
                            }
                        }
                    }
                }
            });

            // 通信エラーの確認を通知
            put(LocalUIEventId.UIEVENT_CONFIRM_NETWORK_ERROR, new UIEventReceiver() {
                // Confirming the network-error dialog tells the service, through a
                // REQUEST_NOTIFY_USER_ACTION command, that msg_fax_network_error was confirmed.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
                    if (service != null) {
                        ParamSet params = new ParamSet();
                        params.putString("USER_ACTION_MESSAGE", "msg_fax_network_error");
                        params.putString("USER_ACTION", "confirm");
                        SmartAppCommand command = new SmartAppCommand(
                                SmartFaxCmdId.REQUEST_NOTIFY_USER_ACTION, params);
                        service.executeCommand(command);
                    }
                }
            });

            // 送信原稿のサイズの選択
            put(LocalUIEventId.UIEVENT_CLICK_SETSIZE, new UIEventReceiver() {
                // Opens a new OriginalSizeSettingFragment as the base setting screen. This is the
                // negative button of the Unknown2 dialog.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = new ParamSet();
                    OriginalSizeSettingFragment f = (OriginalSizeSettingFragment) OriginalSizeSettingFragment.newInstance();
                    params.put("FRAGMENT", f);
                    mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_BASE_SETTING, params));
                }
            });

            // 確認ボタン選択
            put(LocalUIEventId.UIEVENT_CLICK_CONFIRM, new UIEventReceiver() {
                // The shared Confirm button added by buildCommonExitAction. It always asks the
                // service to confirm the job end first. Then, if the bundle carries MSG_ID, the
                // key that several build overrides write into their own bundle, it also sends a
                // confirm-message event for that id. Without MSG_ID only the job-end confirmation
                // is sent.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    confirmJobEnd();
                    ParamSet paramSet = event.getParam();
                    Bundle b = (Bundle) paramSet.get("PARAM_BUNDLE");
                    if (b != null) {
                        FaxMessageId msgId = (FaxMessageId) b.getSerializable("MSG_ID");
                        if (msgId != null) {
                            SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
                            if (service != null) {
                                sendEventConfirmMsgToService(service, msgId);
                            }
                        }
                    }
                }
            });

            // アプリ起動ボタン選択
            put(LocalUIEventId.UIEVENT_CLICK_APPSTART, new UIEventReceiver() {
                // Starts the app-start request, then calls hide on the matching dialog object.
                // hide clears its shown flag, so a later create and show of the same message can
                // put the dialog up again.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mUIManager.sendUIEvent(new UIEvent(mActivity,
                            FaxUIEventId.UIEVENT_REQUEST_APPSTART, null));

                    DialogMessageObject dmo = null;
                    ParamSet paramSet = event.getParam();
                    Bundle b = (Bundle) paramSet.get("PARAM_BUNDLE");
                    if (b != null) {
                        FaxMessageId msgId = (FaxMessageId) b.getSerializable(PARAM_MESSAGE_ID);
                        MessageObject mo = findMessage(msgId);
                        if (mo instanceof DialogMessageObject) {
                            dmo = (DialogMessageObject) mo;
                        }
                    }

                    if (dmo != null) {
                        dmo.hide();
                    }
                }
            });

            // 電源オフ検知アラートの確認
            put(LocalUIEventId.UIEVENT_CONFIRM_POFFDET, new UIEventReceiver() {
                // Confirming the power-off alert outside a start error tells the service that
                // msg_fax_coop_alert_poffdet was confirmed.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
                    if (service != null) {
                        ParamSet params = new ParamSet();
                        params.putString("USER_ACTION_MESSAGE",
                                "msg_fax_coop_alert_poffdet");
                        params.putString("USER_ACTION", "confirm");
                        SmartAppCommand command = new SmartAppCommand(
                                SmartFaxCmdId.REQUEST_NOTIFY_USER_ACTION, params);
                        service.executeCommand(command);
                    }
                }
            });

            // 手差しトレイ指定
            put(LocalUIEventId.UIEVENT_BYPASS_TRAY, new UIEventReceiver() {
                // Choosing the bypass tray in the auto-print tray dialog first reports
                // MSG_FAX_FDTRAY_SELECT as confirmed, then sends bypass_tray as the user action
                // through REQUEST_NOTIFY_USER_ACTION. The manual-print variants go through
                // notifyUserActionToService, which uses REQUEST_JOB_USER_ACTION instead.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
                    if (service != null) {
                        sendEventConfirmMsgToService(service, FaxMessageId.MSG_FAX_FDTRAY_SELECT);
                        ParamSet params = new ParamSet();
                        params.putString("USER_ACTION_MESSAGE", "msg_fax_fdtray_select");
                        params.putString("USER_ACTION", USER_ACTION_BYPASS_TRAY);

                        SmartAppCommand command = new SmartAppCommand(
                                SmartFaxCmdId.REQUEST_NOTIFY_USER_ACTION, params);
                        service.executeCommand(command);
                    }
                }
            });

            // 手差しトレイ指定
            put(LocalUIEventId.UIEVENT_MPRT_BYPASS_TRAY, new UIEventReceiver() {
                // Bypass-tray choice from the manual-print tray dialog.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    notifyUserActionToService(USER_ACTION_BYPASS_TRAY);
                }
            });

            // 通常トレイ指定
            put(LocalUIEventId.UIEVENT_NORMAL_TRAY, new UIEventReceiver() {
                // Normal-tray choice in the auto-print tray dialog. It runs the same two steps as
                // the bypass handler, with normal_tray as the action.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
                    if (service != null) {
                        sendEventConfirmMsgToService(service, FaxMessageId.MSG_FAX_FDTRAY_SELECT);
                        ParamSet params = new ParamSet();
                        params.putString("USER_ACTION_MESSAGE", "msg_fax_fdtray_select");
                        params.putString("USER_ACTION", USER_ACTION_NORMAL_TRAY);

                        SmartAppCommand command = new SmartAppCommand(
                                SmartFaxCmdId.REQUEST_NOTIFY_USER_ACTION, params);
                        service.executeCommand(command);
                    }
                }
            });

            // 通常トレイ指定
            put(LocalUIEventId.UIEVENT_MPRT_NORMAL_TRAY, new UIEventReceiver() {
                // Normal-tray choice from the manual-print tray dialog.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    notifyUserActionToService(USER_ACTION_NORMAL_TRAY);
                }
            });

            // メッセージの確認
            put(LocalUIEventId.UIEVENT_CONFIRM_ACTION_TO_CTL, new UIEventReceiver() {
                // Used by buildAutoPrintConfirmAction when display is immediately, and by the tray
                // paper-mismatch dialog. It reports the id under MESSAGE_ID as confirmed, then
                // sends that id's message name from FaxMessageId.toOriginalMessage with the action
                // confirm. Without a bundle or an id nothing is sent.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
                    if (service != null) {
                        ParamSet params = new ParamSet();
                        ParamSet paramSet = event.getParam();
                        Bundle b = (Bundle) paramSet.get("PARAM_BUNDLE");
                        if (b != null) {
                            FaxMessageId msgId = (FaxMessageId) b.getSerializable(PARAM_MESSAGE_ID);
                            if (msgId != null) {
                                sendEventConfirmMsgToService(service, msgId);
                                params.putString("USER_ACTION_MESSAGE",
                                        FaxMessageId.toOriginalMessage(msgId));
                                params.putString("USER_ACTION", "confirm");
                                SmartAppCommand command = new SmartAppCommand(
                                        SmartFaxCmdId.REQUEST_NOTIFY_USER_ACTION, params);
                                service.executeCommand(command);
                            }
                        }
                    }
                }
            });

            // 接続キャンセル
            put(LocalUIEventId.UIEVENT_CONNECTION_CANCEL, new UIEventReceiver() {
                // Cancels a remote-fax connection. The event's own parameters are forwarded
                // unchanged as UIEVENT_CLICK_CANCEL, and then both buttons of the dialog are
                // disabled. FRAGMENT must be a DialogFragment whose dialog is a BlueDialog.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();

                    mUIManager.sendUIEvent(new UIEvent(mActivity, FaxUIEventId.UIEVENT_CLICK_CANCEL, param));

                    DialogFragment f = (DialogFragment) param.get("FRAGMENT");
                    if (f != null) {
                        BlueDialog dlg = (BlueDialog) f.getDialog();
                        if (dlg != null) {
                            dlg.setPositiveButtonEnabled(false);
                            dlg.setNegativeButtonEnabled(false);
                        }
                    }
                }
            });

            // ジョブ継続用
            put(LocalUIEventId.UIEVENT_JOB_CONTINUE, new UIEventReceiver() {
                // The Confirm button of the manual-print tray dialogs. The command's onExecuted
                // hook sends UIEVENT_CHANGE_STATE so the screen state is re-evaluated after the
                // job continues.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
                    if (service != null) {
                        service.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CONTINUE) {
                            @Override
                            protected void onExecuted() {
                                MessageCreator.this.mUIManager.sendUIEvent(new UIEvent(MessageCreator.this.mActivity,
                                        UIEventId.UIEVENT_CHANGE_STATE, new ParamSet()));
                            }
                        });
                    }
                }
            });

            // ジョブキャンセル用
            put(LocalUIEventId.UIEVENT_JOB_CANCEL, new UIEventReceiver() {
                // The Cancel-print button of the manual-print tray dialogs. It sends
                // REQUEST_JOB_CANCEL and waits for nothing.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
                    if (service != null) {
                        service.executeCommand(new SmartAppCommand(
                                SmartAppCmdId.REQUEST_JOB_CANCEL));
                    }
                }
            });
        }
    };

    /**
     * Message that only closes the processing screen and the drop-down.
     */
    public class NoneMessageObject extends MessageObject {
        /**
         * Shown for MSG_INTERNAL_NONE. It builds nothing and only clears the screen.
         */
        public NoneMessageObject() {
            super();
        }

        @Override
        public void create(Object param) {
        }

        @Override
        public void show(int level) {
            // Passes false for FORCE, unlike the dialog and drop-down show paths, which pass true.
            closeProcessing(false);
            closeDropDown();
        }

        @Override
        public void update(Object param) {
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * A plain drop-down. It keeps the base showDropDown, so it appears under the MESSAGE_2LINE
     * tag, the one closeDropDown removes, rather than the job tag.
     */
    public class AplDropDwonMessageObject extends DropDownMessageObject {
        public AplDropDwonMessageObject(int resId) {
            super(resId);
        }
    }

    public class NoFdtrayPaperDialog extends NoPaperDialog {
        public NoFdtrayPaperDialog(int resId) {
            super(resId);
        }

        /**
         * Runs NoPaperDialog.create first so that mPaperSize has been read from the notification
         * before the fallback is checked.
         */
        @Override
        public void create(Object param) {
            super.create(param);
            // Fall back to a default paper size when none was given
            if (mPaperSize == null) {
                // Forces a value so that setup always has a feedback row. The value resolves
                // through PAPER_SIZE_MAP to the sz_A3 label and through PAPER_ORIENTATION_MAP to
                // the L icon.
                mPaperSize = "sz_A3L";
                Logger.d("MSG:CRE", "fale-safe paper_size:" + mPaperSize);
            }
        }
    }

    public class MachineSettingChangedDialog extends DialogMessageObject {
        public MachineSettingChangedDialog(int resId) {
            super(resId);
        }

        /**
         * Sets its own fragment tag and asks for state loss to be allowed, so the dialog can still
         * be shown after the activity has saved its state.
         */
        @Override
        protected void showDialog(DialogFragment fragment) {
            ParamSet eventParam = new ParamSet();
            eventParam.put("DIALOG_FRAGMENT", fragment);
            eventParam.put("FRAGMENT_TAG", "MESSAGE_MATCHINE_SETTING");
            eventParam.putBoolean("FRAGMENT_ALLOW_STATELOSS", true);
            mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
        }
    }

    public class JobConfirmDialogMessageObject extends DialogMessageObject {
        public JobConfirmDialogMessageObject(int resId) {
            super(resId);
        }

        /**
         * Adds the shared Confirm button, which fires UIEVENT_CLICK_CONFIRM, to whatever the base
         * builder produced.
         */
        @Override
        BlueDialogFragment.Builder build(Object param, Bundle params) {
            return buildCommonExitAction(super.build(param, params));
        }
    }

    public class JobDialogMessageObject extends DialogMessageObject {
        public JobDialogMessageObject(int resId) {
            super(resId);
        }

        public JobDialogMessageObject(int level, int resId) {
            super(level, resId);
        }

        /**
         * Copies JOBID and every ADDITIONAL_INFO entry into the event bundle as strings before the
         * base build adds MESSAGE_ID. param must be a non-null ParamSet because of the cast and
         * the getString call.
         */
        @Override
        BlueDialogFragment.Builder build(Object param, Bundle params) {
            if (params == null) {
                params = new Bundle();
            }
            ParamSet paramSet = (ParamSet) param;
            params.putString("JOBID", paramSet.getString("JOBID", null));
            @SuppressWarnings("unchecked")
            Map<String, String> additionalInfo = (Map<String, String>) paramSet.get("ADDITIONAL_INFO");
            if (additionalInfo != null) {
                for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }
            return super.build(param, params);
        }
    }

    public class FaxLinkJobErrorDialogMessageObject extends FaxLinkErrorDialogMessageObject {
        public FaxLinkJobErrorDialogMessageObject(int resId) {
            super(resId);
        }

        /**
         * Same as the fax-link error dialog but shown under its own job-error tag, replacing the
         * MESSAGE_FAX_LINKERROR tag.
         */
        @Override
        protected void showDialog(DialogFragment fragment) {
            ParamSet eventParam = new ParamSet();
            eventParam.put("DIALOG_FRAGMENT", fragment);
            eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_LINK_JOBERROR");
            mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
        }
    }

    public class AppDialogMessageObject extends DialogMessageObject {
        public AppDialogMessageObject(int resId) {
            super(resId);
        }

        public AppDialogMessageObject(int level, int resId) {
            super(level, resId);
        }

        /**
         * Flattens ADDITIONAL_INFO into the event bundle. param may be a ParamSet holding the map
         * or the map itself; any other non-null type fails the cast. For example, a map of
         * error_code to E1 becomes the bundle string error_code.
         */
        @Override
        @SuppressWarnings("unchecked")
        BlueDialogFragment.Builder build(Object param, Bundle params) {
            if (params == null) {
                params = new Bundle();
            }
            Map<String, String> additionalInfo;
            if (param instanceof ParamSet) {
                additionalInfo = (Map<String, String>) ((ParamSet) param).get("ADDITIONAL_INFO");
            } else {
                additionalInfo = (Map<String, String>) param;
            }
            if (additionalInfo != null) {
                for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }
            return super.build(param, params);
        }
    }

    /**
     * Configuration of the message information
     */
    final Map<FaxMessageId, MessageObject> MESSAGE_OBJECT_MAP = new EnumMap<FaxMessageId, MessageObject>(FaxMessageId.class){
        {
        // Job drop-downs are shown under MESSAGE_2LINE_JOB and carry the job's ADDITIONAL_INFO in
        // their bundle.
        put(FaxMessageId.MSG_FAX_SCANEND, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_scan_is_finished));
        put(FaxMessageId.MSG_FAX_SCANSTOP, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_scan_is_canceled));
        put(FaxMessageId.MSG_FAX_TXEND, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_send_is_finished));
        put(FaxMessageId.MSG_FAX_TXSTOP, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_send_is_canceled));
        // A timeout of 0 replaces the 5000 ms default set in DropDownMessageObject.build.
        put(FaxMessageId.MSG_FAX_LEAVE, new AplDropDwonMessageObject(R.string.txid_fax_2line_msg_org_is_left){
            @Override
            TwoLineFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params).setTimeout(0L);
            }
        });
        // The dial-tone prompt has no button and no timeout. Its setup writes the two prompt lines
        // itself instead of relying on the single text set by the base build.
        put(FaxMessageId.MSG_FAX_TONE, new AplDropDwonMessageObject(R.string.txid_fax_2line_msg_press_start_after_pee1){
            @Override
            TwoLineFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setButtonViewNoButton()
                        .setTimeout(0L);
            }

            @Override
            void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
                setter.setLineText(0, mActivity.getText(R.string.txid_fax_2line_msg_press_start_after_pee1));
                setter.setLineText(1, mActivity.getText(R.string.txid_fax_2line_msg_press_start_after_pee2));
            }
        });
        put(FaxMessageId.MSG_FAX_TCRFULL, new AplDropDwonMessageObject(R.string.txid_fax_2line_msg_comm_history_is_full){
            @Override
            TwoLineFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params).setTimeout(0L);
            }
        });
        // Original-size-unknown prompt. Besides the drop-down, its setup moves the base screen to
        // the original-size setting.
        put(FaxMessageId.MSG_FAX_UNKNOWN1, new JobDropDownMessageObject(R.string.txid_scmn_2line_cant_detect_org_size){
            @Override
            TwoLineFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setOriginalSizeUnknownMessage()
                        .setTimeout(0L);
            }
            @Override
            void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
                // If the user-size screen is the current base fragment, it is closed first. The
                // base fragment is then read again, and OriginalSizeSettingFragment is opened only
                // when it is not already current, so a repeated notification does not stack a
                // second copy.
                MainActivity main = (MainActivity)mActivity;
                Fragment base = main.getCurrentBaseFragment();
                if(base!=null && (base instanceof UserSizeSettingFragment)){
                    ParamSet eventParam = new ParamSet();
                    eventParam.put("FRAGMENT", base);
                    mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_SCREEN, eventParam));
                }
                if(!(main.getCurrentBaseFragment() instanceof OriginalSizeSettingFragment)){
                    ParamSet eventParam = new ParamSet();
                    eventParam.put("FRAGMENT", OriginalSizeSettingFragment.newInstance());
                    mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_BASE_SETTING, eventParam));
                }
            }
        });
        // A composite of a dialog and a countdown drop-down; the drop-down create handler reaches
        // the countdown through getDropDown.
        put(FaxMessageId.MSG_FAX_UNKNOWN2, new Unknown2MessageObject());
        // Separate CountDownMessageObject instance from the one under
        // MSG_INTERNAL_WAIT_FOR_NEXT_ORIGNAL_AND_CONTINUE, so each keeps its own timer and setter.
        put(FaxMessageId.MSG_FAX_NEXT_WAIT, new CountDownMessageObject());
        put(FaxMessageId.MSG_FAX_SAVE_TX, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_send_is_reserved){
            @Override
            TwoLineFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params).setTimeout(5000L);
            }

            @Override
            void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
                // When file_number is absent, string concatenation prints "null" after the label.
                // The label is followed directly by the number; the label's own text ends with the
                // separator, so "12" shows as "File no.: 12".
                String file_number = params.getString("file_number");
                setter.setLineText(0, mActivity.getText(R.string.txid_fax_2line_msg_send_is_reserved));
                setter.setLineText(1, mActivity.getText(R.string.txid_fax_editstandbyfile_txt_file_no) + file_number);
                setter.setLineText(2, mActivity.getText(R.string.txid_fax_2line_msg_scan_is_finished));
                // The third line holds the scan-finished text, so both states are available to the
                // flip.
                setter.setFlip(true, false);
            }
        });

        // Overwrites both lines so the scan-canceled text precedes the deletion warning.
        put(FaxMessageId.MSG_FAX_ERASE_TX, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_scanned_org_will_be_deleted){
            @Override
            void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
                setter.setLineText(0, mActivity.getText(R.string.txid_fax_2line_msg_scan_is_canceled));
                setter.setLineText(1, mActivity.getText(R.string.txid_fax_2line_msg_scanned_org_will_be_deleted));
            }
        });
        put(FaxMessageId.MSG_FAX_TRANS_CAN, new JobDropDownMessageObject(R.string.txid_fax_2line_msg_transfer_is_calceled));

        // Stop-all-jobs wait dialog with no buttons: all four ids passed to buildAllJobStopAction
        // are null. It is shown under the MESSAGE_FATAL tag.
        put(FaxMessageId.MSG_FAX_JOBSTOP_WAIT, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stopping){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params), null, null, null, null);
            }
            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                // closeDialog must run before super.destroy because the latter nulls mFragment. In
                // the reverse order, the confirm-message check and the close event would find no
                // fragment and send nothing. The other destroy overrides in this map follow the
                // same order.
                closeDialog();
                super.destroy();
            }
        });

        // Same wait dialog but with a single negative button, cancel transmission, which fires
        // UIEVENT_ALLJOBSTOP_CANCEL.
        put(FaxMessageId.MSG_FAX_JOBSTOP_WAIT_SCAN_NOT_STOP, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stopping){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_tx, null, null, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        // Wait dialog whose only button cancels the scan.
        put(FaxMessageId.MSG_FAX_JOBSTOP_WAIT_SCAN_STOP, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stopping){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_scan, null, null, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        // Wait dialog whose only button cancels the print.
        put(FaxMessageId.MSG_FAX_JOBSTOP_WAIT_MANUPRT, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stopping){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print, null, null, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        // Three buttons: cancel transmission as negative, job list as neutral, continue printing
        // as positive. All three are set not to close the dialog themselves.
        put(FaxMessageId.MSG_FAX_JOBSTOP_SCAN_NOT_STOP, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stop3){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params),
                        R.string.txid_fax_dialg_btn_cancel_tx, R.string.txid_fax_dialg_btn_job_list,
                        R.string.txid_fax_dialg_btn_continue_print, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        // As above, but the negative button cancels the scan and the positive one uses the plain
        // continue label.
        put(FaxMessageId.MSG_FAX_JOBSTOP_SCAN_STOP, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stop2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params),
                        R.string.txid_fax_dialg_btn_cancel_scan, R.string.txid_fax_dialg_btn_job_list,
                        R.string.txid_fax_dialg_btn_continue, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        // Cancel-print, job-list and continue-print buttons for a stopped manual print.
        put(FaxMessageId.MSG_FAX_JOBSTOP_MANUPRT, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stop4){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params),
                        R.string.txid_fax_dialg_btn_cancel_print, R.string.txid_fax_dialg_btn_job_list,
                        R.string.txid_fax_dialg_btn_continue_print, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        // No cancel button: only job list and continue print.
        put(FaxMessageId.MSG_FAX_JOBSTOP_NOMAL, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stop5){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params),
                        null, R.string.txid_fax_dialg_btn_job_list,
                        R.string.txid_fax_dialg_btn_continue_print, null);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        // Adds a standby-file-list button through the txwaitId slot. That slot also uses
        // setNegativeButton, and the cancel slot is null here, so it is the only negative button.
        put(FaxMessageId.MSG_FAX_JOBSTOP_TXWAIT, new DialogMessageObject(R.string.txid_fax_dialg_msg_all_job_stop6){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildAllJobStopAction(super.build(param, params),
                        null, R.string.txid_fax_dialg_btn_job_list, R.string.txid_fax_dialg_btn_continue_print,
                        R.string.txid_fax_dialg_btn_standby_file_list);
            }

            @Override
            protected void showDialog(DialogFragment blueDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", blueDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FATAL");
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        // Fax-link errors that end the app: the confirm button fires UIEVENT_CLICK_APP_FINISH and
        // the buzzer is set to 1. The buzzer call comes after super.build, so it is applied after
        // any self_buzzer value taken in DialogMessageObject.build.
        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_USERCODE, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_remote_fax){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_EXTERNAL, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_remote_fax2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_NETWORK, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_check_network){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true);
            }

            // Adds an error-code row with an empty value when the bundle has error_code. It does
            // not call super.setup, so isCreated stays false for this dialog.
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                String error_code = params.getString("error_code");
                if (error_code != null) {
                    ((BlueDialog) dialog).addFeedback(error_code, "");
                }
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_UNKNOWN, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_setting_error){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_HDDERR, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_now){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, FaxUIEventId.UIEVENT_CLICK_APP_FINISH, true);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_NOTUSE_WAIT, new DialogMessageObject(R.string.txid_fax_dialg_msg_processing));

        // Connecting dialog whose Cancel button is enabled only once a notification carries
        // JOB_STATE. mAccept records that state and is reapplied by update and setup.
        put(FaxMessageId.MSG_FAX_COOP_CONNECT_EXECUTE, new DialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connecting){
            private boolean mAccept = false;

            @Override
            public void create(Object param) {
                super.create(param);
                mAccept = isAccept(param);
            }

            @Override
            public void update(Object param) {
                super.update(param);
                mAccept = isAccept(param);
                // Applies the new state to a dialog already on screen. When nothing is showing,
                // setup applies mAccept when the dialog is filled in.
                BlueDialog dialog = getDialog();
                if(dialog!=null){
                    dialog.setNegativeButtonEnabled(mAccept);
                }
            }

            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_cancel, LocalUIEventId.UIEVENT_CONNECTION_CANCEL, false);
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                super.setup(fragment, dialog, params);
                ((BlueDialog) dialog).setNegativeButtonEnabled(mAccept);
            }
            @Override
            public void show(int level) {
                // Closes the manager's please-wait view once the connecting dialog has been
                // requested.
                super.show(level);
                mUIManager.closePleaseWait();
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }

            // True only for a ParamSet with a non-null JOB_STATE entry; a bare map always gives
            // false.
            private boolean isAccept(Object param) {
                return param instanceof ParamSet && ((ParamSet)param).get("JOB_STATE")!=null;
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_CONNECT_CANCEL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_cancel_connect));

        put(FaxMessageId.MSG_FAX_COOP_ERROR_CONNECT, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_CONNECT);

                // mIsStartError has already been set in create before build runs. A start error
                // keeps the caller's bundle and gets an app-start Confirm button. Otherwise a
                // fresh bundle carrying only MSG_ID is used with the shared Confirm button, so the
                // confirm handler reports this id to the service.
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                // Replaces the base setup, so only the IP address, machine name, location and
                // error-code rows are added.
                setupCoopError((BlueDialog) dialog, params);
            }
        });

        put(FaxMessageId.MSG_FAX_COOP_ERROR_CERT, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_auth_error){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_CERT);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupCoopError((BlueDialog) dialog, params);
            }
            });
        put(FaxMessageId.MSG_FAX_COOP_ERROR_TRANSFER, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_transfer_error){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_TRANSFER);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupCoopError((BlueDialog) dialog, params);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_ERROR_COMPO, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error3){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_COMPO);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupCoopError((BlueDialog) dialog, params);
            }
        });
        put(FaxMessageId.MSG_FAX_COOP_ERROR_BUSY, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error5){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_BUSY);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupCoopError((BlueDialog) dialog, params);
            }
        });
        // Has no setup override, so the base setup runs and no coop-error rows are added.
        put(FaxMessageId.MSG_FAX_COOP_ERROR_OTHER, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_OTHER);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
        });
        // The second busy id reuses the busy text but reports its own id through MSG_ID.
        put(FaxMessageId.MSG_FAX_COOP_ERROR_BUSY2, new FaxLinkJobErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error5){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_COOP_ERROR_BUSY2);
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : buildCommonExitAction(super.build(param, newParams));
            }
        });

        put(FaxMessageId.MSG_FAX_COOP_ALERT_POFFDET, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_power_failure){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // Outside a start error, Confirm fires UIEVENT_CONFIRM_POFFDET, which reports the
                // power-off alert to the service.
                return mIsStartError
                        ? super.build(param, params)
                                .setOpenBuzzer(1)
                                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true)
                        : super.build(param, params).setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CONFIRM_POFFDET, true);
            }
        });

        // A no-paper dialog with a paper-size row. Its button comes from
        // buildAutoPrintConfirmAction: confirm-to-service when display is immediately, and the
        // shared Confirm otherwise.
        put(FaxMessageId.MSG_FAX_NOPAPER_NORM, new NoPaperDialog(R.string.txid_fax_dialg_msg_paper_empty2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                // A fresh bundle replaces the caller's so that MSG_ID names this message.
                // closeDialog and the confirm handler read this id back.
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOPAPER_NORM);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                // Passes the message id along with the shared auto-print tag, which several
                // different dialogs use.
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }
        });
        // The same auto-print pattern without a paper-size row; this pattern repeats for the
        // bypass, tray, feed-tray, exit-tray, size, feed-path, toner and security-print ids below.
        put(FaxMessageId.MSG_FAX_NOPAPER_UNKNOWN, new DialogMessageObject(R.string.txid_fax_dialg_msg_paper_empty){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOPAPER_UNKNOWN);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_NOPAPER_BYPASS, new DialogMessageObject(R.string.txid_fax_dialg_msg_paper_empty3){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOPAPER_BYPASS);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_NOPAPER_TRAY, new DialogMessageObject(R.string.txid_fax_dialg_msg_paper_empty){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOPAPER_TRAY);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_FDTRAY_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_mtray_reset_over){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_FDTRAY_ERROR);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_EXTRAY_INVALID, new DialogMessageObject(R.string.txid_fax_dialg_msg_finisher_error){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_EXTRAY_INVALID);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_BYPASS_SIZE_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_set_paper_sfb){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_BYPASS_SIZE_ERROR);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_CANNOT_FEED_PATH, new DialogMessageObject(R.string.txid_fax_dialg_msg_drawer_error2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_CANNOT_FEED_PATH);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_NOT_PRINT_TONER, new DialogMessageObject(R.string.txid_fax_dialg_msg_cant_print_by_micr_toner){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOT_PRINT_TONER);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_CANNOT_SECURITY_PRINT, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_print){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_CANNOT_SECURITY_PRINT);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        // The level is 0, the same as SHOW_LEVEL_NORMAL. Confirm fires
        // UIEVENT_CONFIRM_NETWORK_ERROR, and ADDITIONAL_INFO is flattened into the bundle by
        // AppDialogMessageObject before MSG_ID is added.
        put(FaxMessageId.MSG_FAX_NETWORK_ERROR, new AppDialogMessageObject(0, R.string.txid_fax_dialg_msg_check_network){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NETWORK_ERROR);
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CONFIRM_NETWORK_ERROR, true);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                // Shows error_code as a feedback row and also writes it into the fragment's
                // arguments. getArguments must not return null here.
                BlueDialog dlg = (BlueDialog) dialog;
                String errorCode = params.getString("error_code");
                if (errorCode != null) {
                    dlg.addFeedback(errorCode, "");
                    fragment.getArguments().putString("error_code", errorCode);
                }
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }

        });

        // Job-confirm dialogs: each shows its text with the shared Confirm button, which confirms
        // the job end.
        put(FaxMessageId.MSG_FAX_SCN_NO_TTIREG, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_start_by_sender));
        put(FaxMessageId.MSG_FAX_SCN_NONE_SENDER_USE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_not_set_sender3));
        put(FaxMessageId.MSG_FAX_SCN_NONE_SENDER_ADDR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_register_mail_addr));
        put(FaxMessageId.MSG_FAX_SCN_SIGN_CERT_TROUBLE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_invalid_certificate5));
        put(FaxMessageId.MSG_FAX_SCN_SIGN_OUTSIDE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_expire_certificate4));
        put(FaxMessageId.MSG_FAX_SCN_ENC_OUTSIDE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_expire_certificate9));
        put(FaxMessageId.MSG_FAX_SCN_ADF_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_org_is_left2));
        put(FaxMessageId.MSG_FAX_SCN_OWNER_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_org_is_left));
        // Scan-unavailable dialog with job data in its bundle. setup adds the application name
        // row, and when apli_name is missing or empty it switches to the alternative message text.
        put(FaxMessageId.MSG_FAX_SCN_SCAN_ERR, new JobDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_now4){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonExitAction(super.build(param, params));
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupApliName((BlueDialog)dialog, params);
                if(TextUtils.isEmpty(params.getString("apli_name"))){
                    ((BlueDialog)dialog).setMessage(R.string.txid_fax_dialg_msg_cannot_use_now3);
                }
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_ADFPLT_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_org_is_left2));
        put(FaxMessageId.MSG_FAX_SCN_CHECK_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_now));
        put(FaxMessageId.MSG_FAX_SCN_ADF_ERR_LSIZE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_set_org_on_glass));
        put(FaxMessageId.MSG_FAX_SCN_TTIREG_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_start_by_sender));
        put(FaxMessageId.MSG_FAX_SCN_PREMAP_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full));
        put(FaxMessageId.MSG_FAX_SCN_RSV_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over2));
        put(FaxMessageId.MSG_FAX_SCN_BOXRSV_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over2));
        // Offers switching to memory transmission as positive or cancelling transmission as
        // negative. The same button pair is used by the other immediate-transmission failures
        // below.
        put(FaxMessageId.MSG_FAX_SCN_IMMRS_ERR, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_line2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }

        });
        put(FaxMessageId.MSG_FAX_SCN_SCNJOB_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now));
        put(FaxMessageId.MSG_FAX_SCN_FATAL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_SCN_BOXFATAL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_SCN_SAFFUL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full5));
        put(FaxMessageId.MSG_FAX_SCN_BOXSAFFUL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full5));
        // setup adds only the application name row; the base message is left unchanged.
        put(FaxMessageId.MSG_FAX_SCN_BOXSCNRS_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_now4){
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupApliName((BlueDialog)dialog, params);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_TCRFULL_ERR, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_immdiate_tx){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }

        });
        put(FaxMessageId.MSG_FAX_SCN_CAPFUL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_caputure_over));
        put(FaxMessageId.MSG_FAX_SCN_BOXCAPFUL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_caputure_over));
        put(FaxMessageId.MSG_FAX_SCN_DIALENT_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_SCN_LSFULL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_file_full));
        put(FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_CANCEL,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_cancel_connect));
        // Passes a bundle with only MSG_ID to the job-confirm build, so the confirm handler
        // reports this id.
        put(FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_CONNECT_BUSY, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error5){
        @Override
        BlueDialogFragment.Builder build(Object param, Bundle params) {
            Bundle newParams = new Bundle();
            newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_CONNECT_BUSY);
            return buildCommonExitAction(super.build(param, newParams));
        }
        });
        put(FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_TCR_FULL_ERR,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_CP_JOBANDDIALRES_TCR_FULL_ERR);
                return buildCommonExitAction(super.build(param, newParams));
            }
        });
        // Start and Stop buttons come from buildScanRecoveryAction. When the notification carried
        // reset_original_count, that count is shown as a back-pages row.
        put(FaxMessageId.MSG_FAX_SCN_JAM_RECOVERY, new DialogMessageObject(R.string.txid_fax_dialg_msg_back_org_and_press_start){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildScanRecoveryAction(super.build(param, params));
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                if(mResetOriginalCount!=null){
                    BlueDialog dlg = (BlueDialog)dialog;
                    dlg.addFeedback(mActivity.getResources().getText(R.string.txid_fax_d_back_pages), mResetOriginalCount);
                }
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        // Keeps the job-confirm buttons but swaps in a bundle naming this id; the same pattern
        // follows for the delete-all and error ids.
        put(FaxMessageId.MSG_FAX_SCN_JAM_TXCAN, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_scan_not_send3){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_JAM_TXCAN);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_JAM_DELALL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_scan_not_send){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_JAM_DELALL);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_JAM_DELALL_STR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_scan_not_send2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_JAM_DELALL_STR);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_BUSY_MEM, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_connect_line2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_BUSY_DIR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now));
        put(FaxMessageId.MSG_FAX_SCN_BUSY_STOP, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now));
        put(FaxMessageId.MSG_FAX_SCN_NOFUNC_FCODE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_fcode_send));
        put(FaxMessageId.MSG_FAX_SCN_INVALID_ID, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_incorrect_print_id2));
        put(FaxMessageId.MSG_FAX_SCN_CLSN_MEM, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_connect_line2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_CLSN_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_send){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_CLSN_ERR);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_COM_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_send){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_COM_ERR);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_IPFAX_NOFUNC, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_ipfax));
        put(FaxMessageId.MSG_FAX_SCN_SAF_MFULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full4));
        put(FaxMessageId.MSG_FAX_SCN_SAF_MFULL_DELALL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full5));
        put(FaxMessageId.MSG_FAX_SCN_PM_OVER, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_org_size_over));
        put(FaxMessageId.MSG_FAX_SCN_NORES_MEM, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_line2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_NORES_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now));
        put(FaxMessageId.MSG_FAX_SCN_TCR_FULL_MEM, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_immdiate_tx){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(
                                R.string.txid_fax_dialg_btn_memory_tx, FaxUIEventId.UIEVENT_CLICK_CHANGE_TO_MEMORY_SEND,
                                true)
                        .setNegativeButton(
                                R.string.txid_fax_dialg_btn_cancel_tx, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_TCR_FULL_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_send_now));
        put(FaxMessageId.MSG_FAX_SCN_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cancel_send){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle p = new Bundle();
                p.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_SCN_ERROR);
                return super.build(param, p);
            }
        });
        put(FaxMessageId.MSG_FAX_SCN_LS_PAGE_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_page_full));
        put(FaxMessageId.MSG_FAX_SCN_LS_PAGE_FULL_DELALL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_page_full2));
        put(FaxMessageId.MSG_FAX_SCN_LS_MFULL_STR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_memory_full));
        put(FaxMessageId.MSG_FAX_SCN_LS_MFULL_STRTX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full4));
        put(FaxMessageId.MSG_FAX_SCN_LS_MFULL_DELALL_STR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full3));
        put(FaxMessageId.MSG_FAX_SCN_LS_MFULL_DELALL_STRTX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full5));
        put(FaxMessageId.MSG_FAX_SCN_LS_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_SCN_CAPT_PAGE_MAX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_file_full2));
        put(FaxMessageId.MSG_FAX_SCN_CAPT_MEM_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_caputure_over));
        put(FaxMessageId.MSG_FAX_SCN_CANNOT_DPX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_org_size_over2));
        put(FaxMessageId.MSG_FAX_SCN_CANNOT_ABORT, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_cancel));
        // A later notification rebuilds the dialog only when it is not currently showing; while it
        // is up, the notification is ignored.
        put(FaxMessageId.MSG_FAX_SCN_NOT_DF_ORG, new DialogMessageObject(R.string.txid_fax_dialg_msg_set_org_correctly){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildScanRecoveryAction(super.build(param, params));
            }

            @Override
            public void update(Object param) {
                if(!isShowing()){
                    create(param);
                }
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_ID_UNREGISTERED, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_print_id));
        put(FaxMessageId.MSG_FAX_TBADRCHK_NONE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_reg_number));
        put(FaxMessageId.MSG_FAX_TBADRCHK_AUTHERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_permission_using_reg_number));
        put(FaxMessageId.MSG_FAX_TBADRCHK_NOGRP, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_reg_number));
        put(FaxMessageId.MSG_FAX_TBADRCHK_INVALID,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_reg_number));
        put(FaxMessageId.MSG_FAX_TBADRCHK_FCDEXTRAG4, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_dest));
        put(FaxMessageId.MSG_FAX_TBADRCHK_FATALERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_FAXADR_ADRMAX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_dest_is_over2));
        put(FaxMessageId.MSG_FAX_FAXADR_ADRFULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over));
        put(FaxMessageId.MSG_FAX_FAXADR_JOBFULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over2));
        put(FaxMessageId.MSG_FAX_FAXADR_ADDKEY, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_add_dest));
        put(FaxMessageId.MSG_FAX_FAXADR_NOSEP, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_enter_fcode));
        put(FaxMessageId.MSG_FAX_FAXADR_LENGTHMAX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_digits_over));
        put(FaxMessageId.MSG_FAX_FAXADR_ADRMAX2, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over));
        put(FaxMessageId.MSG_FAX_FAXADR_INVALID, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_selected_dest_is_invalid));
        // The message is chosen when the dialog is filled in: cloud-address text when cloud fax is
        // available, selected-destination-invalid text otherwise. The holder must be a
        // FaxDestinationSettingDataHolder.
        put(FaxMessageId.MSG_FAX_CLOUD_SETTING_NG, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_cloud_addr){
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) mUIManager.getSmartAppApplication().getDestinationSettingDataHolder();
                if(holder.getCloudFaxAvailable()){
                    ((BlueDialog)dialog).setMessage(R.string.txid_fax_dialg_msg_cannot_use_cloud_addr);
                }else{
                    ((BlueDialog)dialog).setMessage(R.string.txid_fax_dialg_msg_selected_dest_is_invalid);
                }
            }
        });
        put(FaxMessageId.MSG_FAX_FAXADR_NG, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_FAXADR_MAX, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_digits_over));

        // Please-wait dialog with no buttons; destroy takes it off screen.
        put(FaxMessageId.MSG_FAX_PLEASE_WAIT, new DialogMessageObject(R.string.txid_scmn_d_wait){
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_UPDATING, new MachineSettingChangedDialog(R.string.txid_scmn_d_changeing_machine_settings_then_app_reset){
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        // Confirm ends the job and the buzzer is set to 1. Dialog state is also kept across
        // recreation through setSaveDialogState.
        put(FaxMessageId.MSG_FAX_MACHINE_SETTING_CHANGED,
                new MachineSettingChangedDialog(R.string.txid_fax_dialg_msg_update_addr_book_and_config2) {
                    @Override
                    BlueDialogFragment.Builder build(Object param, Bundle params) {
                        return buildCommonExitAction(super.build(param, params))
                                .setOpenBuzzer(1)
                                .setSaveDialogState(true);
                    }
                });
        put(FaxMessageId.MSG_FAX_MPRT_NO_AUTHORITY_FOR_PRINT, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_permission_denied));
        put(FaxMessageId.MSG_FAX_MPRT_PLOTTER_NOT_READY, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_print_now));
        put(FaxMessageId.MSG_FAX_MPRT_FDTRAY_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_mtray_reset_over));
        put(FaxMessageId.MSG_FAX_MPRT_EXTRAY_INVALID, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_finisher_error));
        put(FaxMessageId.MSG_FAX_MPRT_JOB_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_capa_over2));
        put(FaxMessageId.MSG_FAX_MPRT_CANNOT_PRINT, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_print_now));
        put(FaxMessageId.MSG_FAX_MPRT_FUNCTION_PROBLEM, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_MPRT_NO_FILE_SPECIFIED_NUM, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_file_number));
        put(FaxMessageId.MSG_FAX_MPRT_NO_LOG_SPECIFIED_USER, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_user_history));
        put(FaxMessageId.MSG_FAX_MPRT_BOX_OPEN_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_file));
        put(FaxMessageId.MSG_FAX_MPRT_NO_AUTHORITY_FOR_FUNCTION, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_permission_using_reg_number));
        put(FaxMessageId.MSG_FAX_MPRT_CAPTURE_FILE_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_caputure_over2));
        put(FaxMessageId.MSG_FAX_MPRT_MICR_TONER_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cant_print_by_micr_toner));
        put(FaxMessageId.MSG_FAX_MPRT_NO_PROCESSIBLE_FILE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_file));
        put(FaxMessageId.MSG_FAX_MPRT_NO_PRINTID_TO_MATCH, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_incorrect_print_id));
        put(FaxMessageId.MSG_FAX_MPRT_CANNOT_ID_PRINT, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_out_range_of_print_id));
        // Manual-print no-paper dialog whose only button cancels the print through
        // UIEVENT_CLICK_CANCEL.
        put(FaxMessageId.MSG_FAX_MPRT_NOPAPER_NORM, new NoPaperDialog(R.string.txid_fax_dialg_msg_paper_empty2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_NOPAPER_UNKNOWN, new DialogMessageObject(R.string.txid_fax_dialg_msg_paper_empty){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_NOPAPER_BYPASS, new DialogMessageObject(R.string.txid_fax_dialg_msg_paper_empty3){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_BYPASS_SIZE_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_set_paper_sfb){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_CANNOT_FEED_PATH, new DialogMessageObject(R.string.txid_fax_dialg_msg_drawer_error2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_NOT_PRINT_TONER, new DialogMessageObject(R.string.txid_fax_dialg_msg_cant_print_by_micr_toner){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_CANNOT_SECURITY_PRINT, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_print){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        put(FaxMessageId.MSG_FAX_MPRT_BYPASSTRAY_SET_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_set_paper_to_bypass){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return buildCommonCancelAction(super.build(param, params), R.string.txid_fax_dialg_btn_cancel_print);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        // Blank-page notice that closes after 5000 ms or on the stop button. Confirm fires
        // UIEVENT_CHANGE_STATE.
        put(FaxMessageId.MSG_FAX_SCN_ORG_WHITE_DETECT, new DialogMessageObject(R.string.txid_fax_dialg_msg_detect_blank_page){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, UIEventId.UIEVENT_CHANGE_STATE, true)
                        .setTimeout(5000L)
                        .setCloseDialogByStopButton(true);
            }
        });

        // Tray selection: positive picks the normal tray, negative the bypass tray. Both handlers
        // report MSG_FAX_FDTRAY_SELECT before sending the choice.
        put(FaxMessageId.MSG_FAX_FDTRAY_SELECT, new NoFdtrayPaperDialog(R.string.txid_fax_dialg_msg_select_tray){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_FDTRAY_SELECT);
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_tray, LocalUIEventId.UIEVENT_NORMAL_TRAY, true)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_sfb, LocalUIEventId.UIEVENT_BYPASS_TRAY, true);
            }
        });

        // Manual-print tray selection; its handlers send the choice as REQUEST_JOB_USER_ACTION.
        put(FaxMessageId.MSG_FAX_MPRT_FDTRAY_SELECT, new NoFdtrayPaperDialog(R.string.txid_fax_dialg_msg_select_tray_manual_print){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_MPRT_FDTRAY_SELECT);
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_tray, LocalUIEventId.UIEVENT_MPRT_NORMAL_TRAY, true)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_sfb, LocalUIEventId.UIEVENT_MPRT_BYPASS_TRAY, true);
            }
        });

        // Bypass-empty notice with a paper-size row and the auto-print button choice.
        put(FaxMessageId.MSG_FAX_NOPAPER_BYPASS_SELECT, new NoPaperDialog(R.string.txid_fax_dialg_msg_paper_empty4){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_NOPAPER_BYPASS_SELECT);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }
        });

        // Manual-print bypass-empty notice whose only button cancels the job through
        // UIEVENT_JOB_CANCEL.
        put(FaxMessageId.MSG_FAX_MPRT_NOPAPER_BYPASS_SELECT, new NoPaperDialog(R.string.txid_fax_dialg_msg_paper_empty4){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_MPRT_NOPAPER_BYPASS_SELECT);
                return super.build(param, newParams)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_cancel_print, LocalUIEventId.UIEVENT_JOB_CANCEL, true);
            }
        });

        put(FaxMessageId.MSG_FAX_TRAYSELECT_SIZE_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_select_tray_again){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_TRAYSELECT_SIZE_ERROR);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }
        });

        // Confirm continues the job and then requests a state change; Cancel cancels the job.
        put(FaxMessageId.MSG_FAX_MPRT_TRAYSELECT_SIZE_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_select_tray_again_manual_print){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_MPRT_TRAYSELECT_SIZE_ERROR);
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_JOB_CONTINUE, true)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_cancel_print, LocalUIEventId.UIEVENT_JOB_CANCEL, true);
            }
        });

        put(FaxMessageId.MSG_FAX_MPRT_BYPASS_TRAY_BUSY, new DialogMessageObject(R.string.txid_fax_dialg_msg_bypass_busy_manual_print){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_MPRT_BYPASS_TRAY_BUSY);
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_JOB_CONTINUE, true)
                        .setNegativeButton(R.string.txid_fax_dialg_btn_cancel_print, LocalUIEventId.UIEVENT_JOB_CANCEL, true);
            }
        });

        // Paper-size mismatch: Confirm reports the id to the service through
        // UIEVENT_CONFIRM_ACTION_TO_CTL.
        put(FaxMessageId.MSG_FAX_TRAY_PAPER_MISMATCH, new NoPaperDialog(R.string.txid_fax_dialg_msg_printed_in_different_size){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_TRAY_PAPER_MISMATCH);
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm
                                , LocalUIEventId.UIEVENT_CONFIRM_ACTION_TO_CTL, false);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }

        });

        // Manual-print mismatch: Confirm continues the job.
        put(FaxMessageId.MSG_FAX_MPRT_TRAY_PAPER_MISMATCH, new DialogMessageObject(R.string.txid_fax_dialg_msg_printed_in_different_size){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_MPRT_TRAY_PAPER_MISMATCH);
                return super.build(param, newParams)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_JOB_CONTINUE, false);
            }
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });

        put(FaxMessageId.MSG_FAX_SCN_BOX_MFULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_ls_memory_full));
        put(FaxMessageId.MSG_FAX_SCN_BOX_MFULL_DELALL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_memory_full3));
        put(FaxMessageId.MSG_FAX_MPRT_NO_MEMLOCKID_TO_MATCH, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_incorrect_memory_lock_id));

        put(FaxMessageId.MSG_FAX_MPRT_SWITCH_TO_AUTO_PRINTING, new JobConfirmDialogMessageObject(R.string.txid_fax_running_msg_printing));
        put(FaxMessageId.MSG_FAX_TXDOC_SELECT_ERR,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_update_tx_status));
        put(FaxMessageId.MSG_FAX_NO_ACCOUNT, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail));
        put(FaxMessageId.MSG_FAX_INVALID_PROTOCOL,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail));
        put(FaxMessageId.MSG_FAX_NO_PROTOCOL,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail));
        put(FaxMessageId.MSG_FAX_NO_SERVER,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail));
        put(FaxMessageId.MSG_FAX_MAILRECV_STOPED,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail2));
        put(FaxMessageId.MSG_FAX_FCU_RECV_STOPED,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail2));
        put(FaxMessageId.MSG_FAX_FCU_RESET,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_cannot_receive_mail2));
        put(FaxMessageId.MSG_FAX_SUBSCRIBED,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_NOSUPPORT,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_INVALID_PARAM,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_CLIENT_UNKNOW,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_FAX_MPRT_NO_RCV_FILE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_no_rx_file));
        put(FaxMessageId.MSG_FAX_MAILMISTAKE, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_dest_is_incorrect));
        put(FaxMessageId.MSG_FAX_PASS_INP_ERR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_password_error));
        put(FaxMessageId.MSG_FAX_SELECT_PAGE_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_page_over));
        put(FaxMessageId.MSG_FAX_SELECT_FILE_FULL, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_selectable_file));
        put(FaxMessageId.MSG_FAX_NONE_SENDER_NAME, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_not_set_sender2));
        // The Confirm button is given a null event, so pressing it fires none of the handlers in
        // this class.
        put(FaxMessageId.MSG_FAX_MANUAL_RX_FAILED, new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_use_now) {
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                return super.build(param, params)
                        .setOpenBuzzer(1)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true);
            }
        });

        // Job progress screen; see ProcessingMessageObject.
        put(FaxMessageId.MSG_INTERNAL_PROCESSING,new ProcessingMessageObject());

        put(FaxMessageId.MSG_INTERNAL_WAIT_FOR_ORIGINAL_PREVIEW_OPERATION,new PreviewMessageObject());
        put(FaxMessageId.MSG_INTERNAL_WAIT_FOR_NEXT_ORIGNAL_AND_CONTINUE,new CountDownMessageObject());
        put(FaxMessageId.MSG_INTERNAL_OTHER_ERROR,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing));
        put(FaxMessageId.MSG_INTERNAL_OTHER_BUSY,new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_stop_processing_try_again));
        // Start-error style fax-link dialog: pause always returns true and the dialog is set to
        // close on pause. Its build also sets close-on-pause unconditionally, in addition to the
        // base check of mIsStartError.
        put(FaxMessageId.MSG_INTERNAL_COOP_ERROR_OTHER, new FaxLinkErrorDialogMessageObject(R.string.txid_fax_dialg_msg_remote_fax_connect_error2){
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
            return super.build(param, params)
                    .setOpenBuzzer(1)
                    .setCloseOnPause(true)
                    .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_APPSTART, true);
            }

            @Override
            public boolean pause() {
                return true;
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                setupCoopError((BlueDialog) dialog, params);
            }
        });
        put(FaxMessageId.MSG_INTERNAL_OTHER_APPLICATION, new DialogMessageObject(R.string.txid_scmn_d_003){
            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        // Feed-tray fence-position dialog. It reports MSG_FAX_FDTRAY_ERROR as its MSG_ID and adds
        // a tray name row.
        put(FaxMessageId.MSG_INTERNAL_FAX_FDTRAY_FENCE_POSITION_ERROR, new DialogMessageObject(R.string.txid_fax_dialg_msg_mtray_reset_position){

            // Keeps the last tray_id seen. A notification without ADDITIONAL_INFO leaves the
            // previous value in place.
            String mtrayName = null;

            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                Bundle newParams = new Bundle();
                newParams.putSerializable("MSG_ID", FaxMessageId.MSG_FAX_FDTRAY_ERROR);
                return buildAutoPrintConfirmAction(super.build(param, newParams), param);
            }

            @Override
            protected void showDialog(DialogFragment faxDialog) {
                ParamSet eventParam = new ParamSet();
                eventParam.put("DIALOG_FRAGMENT", faxDialog);
                eventParam.put("FRAGMENT_TAG", "MESSAGE_FAX_AUTO_PRINT_NETWORK_ERROR");
                eventParam.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
                mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, eventParam));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void create(Object notifyParam) {
                // Runs the base create first; the tray id is only needed later, when setup runs.
                super.create(notifyParam);
                if(notifyParam instanceof ParamSet){
                    Map<String, String> infoMap = (Map<String, String>)((ParamSet)notifyParam).get("ADDITIONAL_INFO");
                    if(infoMap!=null){
                        mtrayName = infoMap.get("tray_id");
                    }
                }else if(notifyParam instanceof Map){
                    mtrayName = ((Map<String, String>)notifyParam).get("tray_id");
                }
                Logger.d("MSG:CRE", "tray:"+mtrayName);
            }

            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                // Adds no row when no tray id was seen. An id missing from TRAY_NAME_MAP adds a
                // row with empty text.
                if(mtrayName != null){
                    Integer trayNameResId = TRAY_NAME_MAP.get(mtrayName);
                    if(trayNameResId != null){
                        ((BlueDialog)dialog).addFeedback(mActivity.getResources().getText(trayNameResId), "");
                    }else{
                        ((BlueDialog)dialog).addFeedback("", "");
                    }
                }
            }

            @Override
            public void destroy() {
                closeDialog();
                super.destroy();
            }
        });
        // Manual-print variant built from the job-confirm dialog, so its bundle carries the job
        // data and its button confirms the job end.
        put(FaxMessageId.MSG_INTERNAL_FAX_MPRT_FDTRAY_FENCE_POSITION_ERROR, new JobConfirmDialogMessageObject(R.string.txid_fax_dialg_msg_mtray_reset_position){

            String mtrayName = null;

            @Override
            @SuppressWarnings("unchecked")
            public void create(Object notifyParam) {
                super.create(notifyParam);
                if(notifyParam instanceof ParamSet){
                    Map<String, String> infoMap = (Map<String, String>)((ParamSet)notifyParam).get("ADDITIONAL_INFO");
                    if(infoMap!=null){
                        mtrayName = infoMap.get("tray_id");
                    }
                }else if(notifyParam instanceof Map){
                    mtrayName = ((Map<String, String>)notifyParam).get("tray_id");
                }
                Logger.d("MSG:CRE", "tray:"+mtrayName);
            }
            @Override
            void setup(Fragment fragment, Dialog dialog, Bundle params) {
                if(mtrayName != null){
                    Integer trayNameResId = TRAY_NAME_MAP.get(mtrayName);
                    if(trayNameResId != null){
                        ((BlueDialog)dialog).addFeedback(mActivity.getResources().getText(trayNameResId), "");
                    }else{
                        ((BlueDialog)dialog).addFeedback("", "");
                    }
                }
            }
        });
        // Closes the processing screen and the drop-down without showing anything.
        put(FaxMessageId.MSG_INTERNAL_NONE, new NoneMessageObject());
    }};

    /**
     * Stores the activity and manager, then registers this instance for every LocalUIEventId. The
     * builders depend on this registration for their create and button events to reach
     * mLocalUIEventMap.
     */
    public MessageCreator(Activity act, FaxUIManager manager) {
        mActivity = act;
        mUIManager = manager;
        {
            UIEventFilter filter = new UIEventFilter();

            for (GenericId id: LocalUIEventId.values()) {
                filter.addAction(id);
            }

            mUIManager.registerUIEventReceiver(this, filter);
        }
    }

    /**
     * Only unregisters from the manager. The message objects are not destroyed here, so any dialog
     * still on screen stays until it is closed some other way.
     */
    public void destroy() {
        mUIManager.unregisterUIEventReceiver(this);
    }

    /**
     * Returns the shared instance for the id and stamps it with that id, or null for a null or
     * unmapped id. Because instances are shared, two lookups of the same id return the same object
     * with the same state.
     */
    public MessageObject findMessage(FaxMessageId id) {
        if (id == null) {
            return null;
        }

        MessageObject msg = MESSAGE_OBJECT_MAP.get(id);
        if (msg != null) {
            msg.init(id);
        }

        return msg;
    }

    /**
     * Called for events registered in the constructor; an action with no handler in the map is
     * ignored.
     */
    @Override
    public void onReceiveUIEvent(UIEvent event) {
        UIEventReceiver receiver = mLocalUIEventMap.get(event.getAction());
        if (receiver != null) {
            receiver.onReceiveUIEvent(event);
        }
    }

    /**
     * Sends EVENT_CONFIRM_MSG with the id under MSG_ID, telling the service that the user has
     * dealt with that message.
     */
    static void sendEventConfirmMsgToService(SmartFaxService service, FaxMessageId msgId) {
        ParamSet eventParams = new ParamSet();

        eventParams.put("MSG_ID", msgId);
        service.notifyEvent(SmartFaxEventId.EVENT_CONFIRM_MSG, eventParams);
    }

    /**
     * Used by the manual-print tray buttons. It reports MSG_FAX_MPRT_FDTRAY_SELECT as confirmed,
     * then sends the choice as a job user action. Nothing is sent when the service is missing.
     */
    private void notifyUserActionToService(String action) {

        final SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
        if (service != null) {
            sendEventConfirmMsgToService(service, FaxMessageId.MSG_FAX_MPRT_FDTRAY_SELECT);

            /*
             * Smart-APPにユーザアクションを送信します。
             */
            final ParamSet params = new ParamSet();
            params.putString("USER_ACTION_MESSAGE", "msg_fax_mprt_fdtray_select");
            params.putString("USER_ACTION", action);

            SmartAppCommand command = new SmartAppCommand(
                    SmartAppCmdId.REQUEST_JOB_USER_ACTION,
                    params);
            service.executeCommand(command);
        }
    }

    /**
     * Asks the manager to close the processing screen. FORCE is true from the dialog and drop-down
     * show paths and false from NoneMessageObject.
     */
    void closeProcessing(boolean bForce) {
        ParamSet param = new ParamSet();
        param.put("FORCE", bForce);

        mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_PROCESSING, param));
    }

    boolean isShowJobDropDown() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT_TAG", "MESSAGE_2LINE_JOB");

        mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_ISSHOW_DROPDOWN, param));

        return param.getBoolean("RESULT", false);
    }

    /**
     * Closes only the drop-down under MESSAGE_2LINE. Job drop-downs use MESSAGE_2LINE_JOB and are
     * not affected.
     */
    void closeDropDown() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT_TAG", "MESSAGE_2LINE");

        mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
    }

    void closeJobDropDown() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT_TAG", "MESSAGE_2LINE_JOB");

        mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
    }

    /**
     * Start continues the scan and Stop cancels it; both close the dialog.
     */
    BlueDialogFragment.Builder buildScanRecoveryAction(BlueDialogFragment.Builder builder) {
        return builder
            .setPositiveButton(R.string.txid_fax_sidebar_btn_start, FaxUIEventId.UIEVENT_CLICK_CONTINUE, true)
            .setNegativeButton(R.string.txid_fax_dialg_btn_stop, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
    }

    /**
     * The shared Confirm button; its handler confirms the job end and reports any MSG_ID in the
     * bundle.
     */
    BlueDialogFragment.Builder buildCommonExitAction(BlueDialogFragment.Builder builder) {
        return builder
                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CLICK_CONFIRM, true);
    }

    /**
     * Adds a negative button with the given label that fires UIEVENT_CLICK_CANCEL.
     */
    BlueDialogFragment.Builder buildCommonCancelAction(BlueDialogFragment.Builder builder, int resId) {
        return builder
                .setNegativeButton(resId, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
    }

    BlueDialogFragment.Builder buildCommonRetryAction(
            BlueDialogFragment.Builder builder, int continueId, int cancelId) {
        return builder
            .setPositiveButton(continueId, FaxUIEventId.UIEVENT_CLICK_CONTINUE, true)
            .setNegativeButton(cancelId, FaxUIEventId.UIEVENT_CLICK_CANCEL, true);
    }

    /**
     * Adds only the buttons whose id is not null, none of them closing the dialog by itself. For
     * example, null, job list, continue print and null give a neutral job-list button and a
     * positive continue button. The txwait id is applied after the cancel id, also as the negative
     * button.
     */
    BlueDialogFragment.Builder buildAllJobStopAction(
            BlueDialogFragment.Builder builder,
            Integer cancelId, Integer jobListId, Integer continueId,
            Integer txwaitId) {
        if (cancelId != null) {
            builder = builder
                .setNegativeButton(cancelId,
                        FaxUIEventId.UIEVENT_ALLJOBSTOP_CANCEL, false);
        }

        if (jobListId != null) {
            builder = builder
                .setNeutralButton(jobListId, FaxUIEventId.UIEVENT_ALLJOBSTOP_JOBLIST, false);
        }

        if (continueId != null) {
            builder = builder
                    .setPositiveButton(continueId, FaxUIEventId.UIEVENT_ALLJOBSTOP_CONTINUE, false);
        }

        if (txwaitId != null) {
            builder = builder
                    .setNegativeButton(txwaitId, FaxUIEventId.UIEVENT_JOBSTOP_TXWAIT_LIST, false);
        }
        return builder;
    }

    /**
     * Picks the confirm action from ADDITIONAL_INFO. A bare map is wrapped in a ParamSet first,
     * and any other param type gets the shared Confirm. Only display equal to immediately gives
     * the report-to-service button; a missing map or any other display value falls back to the
     * shared Confirm.
     */
    BlueDialogFragment.Builder buildAutoPrintConfirmAction(BlueDialogFragment.Builder builder, Object param) {
        ParamSet ps;
        if (param instanceof ParamSet) {
            ps = (ParamSet) param;
        } else if (param instanceof Map) {
            ps = new ParamSet();
            ps.put("ADDITIONAL_INFO", param);
        } else {
            return buildCommonExitAction(builder);
        }
        @SuppressWarnings("unchecked")
        Map<String, String> additionalInfo = (Map<String, String>) ps.get("ADDITIONAL_INFO");
        if (additionalInfo != null) {
            String display = additionalInfo.get("display");
            if ("immediately".equals(display)) {
                return builder
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CONFIRM_ACTION_TO_CTL, true);
            }
        }
        return buildCommonExitAction(builder);
    }

    /**
     * Adds up to four rows in a fixed order: IP address or host, machine name, location, error
     * code. Each row is added only when its key is present in the bundle.
     */
    void setupCoopError(BlueDialog dialog, Bundle params) {
        String value = params.getString("ip_address");
        if (value != null) {
            dialog.addFeedback(mActivity.getResources().getText(R.string.txid_fax_dialg_txt_ip_address_host), value);
        }

        value = params.getString("machine_name");
        if (value != null) {
            dialog.addFeedback(mActivity.getResources().getText(R.string.txid_fax_dialg_txt_machine_name), value);
        }

        value = params.getString("place_name");
        if (value != null) {
            dialog.addFeedback(mActivity.getResources().getText(R.string.txid_fax_dialg_txt_location), value);
        }

        value = params.getString("error_code");
        if (value != null) {
            dialog.addFeedback(mActivity.getResources().getText(R.string.txid_fax_dialg_txt_error_code), value);
        }
    }

    static void setupCoopError(Activity act, BlueDialog dialog, Map params) {
        String ipAddress = (String) params.get("ip_address");
        if (ipAddress != null) {
            dialog.addFeedback(act.getResources().getText(R.string.txid_fax_dialg_txt_ip_address_host), ipAddress);
        }

        String machineName = (String) params.get("machine_name");
        if (machineName != null) {
            dialog.addFeedback(act.getResources().getText(R.string.txid_fax_dialg_txt_machine_name), machineName);
        }

        String placeName = (String) params.get("place_name");
        if (placeName != null) {
            dialog.addFeedback(act.getResources().getText(R.string.txid_fax_dialg_txt_location), placeName);
        }

        String errorCode = (String) params.get("error_code");
        if (errorCode != null) {
            dialog.addFeedback(act.getResources().getText(R.string.txid_fax_dialg_txt_error_code), errorCode);
        }
    }

    /**
     * Adds one row with an empty value: the mapped label for a known apli_name, or the raw name
     * otherwise. No row is added when the key is absent.
     */
    void setupApliName(BlueDialog dialog, Bundle params) {
        String apli_name = params.getString("apli_name");
        if (apli_name != null) {
            Integer resId = APLI_NAME_MAP.get(apli_name);
            if (resId != null) {
                dialog.addFeedback(mActivity.getResources().getText(resId), "");
            } else {
                dialog.addFeedback(apli_name, "");
            }
        }
    }

    /**
     * Sends CONFIRM_JOB_END when a service is available; the command's onExecuted then requests a
     * state change.
     */
    void confirmJobEnd() {
        final SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
        if (service != null) {
            service.executeCommand(
                    new ConfirmJobEndCommand());
        }
    }

    /**
     * After execution, sends UIEVENT_CHANGE_STATE with CONFIRM_JOBEND set to true. The event has a
     * null source instead of the activity.
     */
    class ConfirmJobEndCommand extends SmartAppCommand {

        public ConfirmJobEndCommand() {
            super(SmartAppCmdId.CONFIRM_JOB_END);
        }

        @Override
        protected void onExecuted() {
            if (mUIManager != null) {
                ParamSet params = new ParamSet();
                params.putBoolean("CONFIRM_JOBEND", true);
                mUIManager.sendUIEvent(new UIEvent(null, UIEventId.UIEVENT_CHANGE_STATE, params));
            }
        }
    }

    /**
     * Drop-down tied to a job: shown under its own tag, with JOBID and ADDITIONAL_INFO copied into
     * the bundle.
     */
    public class JobDropDownMessageObject extends DropDownMessageObject {
        public JobDropDownMessageObject(int resId) {
            super(resId);
        }

        /**
         * The MESSAGE_2LINE_JOB tag keeps these apart from the plain drop-downs that closeDropDown
         * targets.
         */
        @Override
        protected void showDropDown(Fragment fragment) {
            ParamSet param = new ParamSet();
            param.put("FRAGMENT", fragment);
            param.put("FRAGMENT_TAG", "MESSAGE_2LINE_JOB");

            MessageCreator.this.mUIManager.sendUIEvent(
                    new UIEvent(MessageCreator.this.mActivity, UIEventId.UIEVENT_SHOW_DROPDOWN, param));
        }

        /**
         * param must be a non-null ParamSet. Each ADDITIONAL_INFO entry becomes a bundle string,
         * and the base build then adds MESSAGE_ID and the 5000 ms default timeout.
         */
        @Override
        TwoLineFragment.Builder build(Object param, Bundle params) {
            if (params == null) {
                params = new Bundle();
            }
            ParamSet p = (ParamSet) param;
            params.putString("JOBID", p.getString("JOBID", null));

            // copy the job's additional info into the fragment arguments
            @SuppressWarnings("unchecked")
            Map<String, String> additionalInfo = (Map<String, String>) p.get("ADDITIONAL_INFO");
            if (additionalInfo != null) {
                for (Map.Entry<String, String> entry : additionalInfo.entrySet()) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }
            return super.build(param, params);
        }
    }

    /**
     * Pairs a dialog with a countdown drop-down for the original-size-unknown case and forwards
     * every lifecycle call to both children.
     */
    public class Unknown2MessageObject extends MessageObject {
        /**
         * The Start-transmission button is enabled only when JOB_STATE reports at least one
         * scanned page. The Original-size button opens the size setting through
         * UIEVENT_CLICK_SETSIZE.
         */
        final DialogMessageObject mDialog = new DialogMessageObject(R.string.txid_fax_dialg_msg_cannot_detect_org_size) {
            @Override
            BlueDialogFragment.Builder build(Object param, Bundle params) {
                int scannedCount = getScannedCount((ParamSet) param);
                return super.build(param, params)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_start_tx, FaxUIEventId.UIEVENT_CLICK_END, true)
                        .setPositiveButtonEnabled(scannedCount > 0)
                        .setNegativeButton(R.string.txid_fax_txsetting_btn_org_size,
                                LocalUIEventId.UIEVENT_CLICK_SETSIZE, true);
            }
        };

        /**
         * The drop-down shown alongside the dialog and returned by getDropDown.
         */
        final CountDownMessageObject mCountDown = new CountDownMessageObject();

        /**
         * Reads the scanned page count from JOB_STATE, giving 0 when the params, the attribute set
         * or the scanning info is missing.
         */
        private int getScannedCount(ParamSet params) {
            int count = 0;
            if (params != null) {
                FaxJobAttributeSet attributes = (FaxJobAttributeSet) params.get("JOB_STATE");
                if (attributes != null) {
                    FaxJobScanningInfo scanningInfo = (FaxJobScanningInfo) attributes.get(FaxJobScanningInfo.class);
                    if (scanningInfo != null) {
                        count = scanningInfo.getScannedCount();
                    }
                }
            }
            return count;
        }

        /**
         * With NOT_UPDATE_COUNT true, the dialog goes through update, which the base
         * DialogMessageObject leaves empty, so the existing builder and its enable state are kept.
         * param must be a ParamSet.
         */
        @Override
        public void create(Object param) {
            Boolean notUpdateCount = (Boolean) ((ParamSet) param).get("NOT_UPDATE_COUNT");
            if (notUpdateCount != null && notUpdateCount) {
                mDialog.update(param);
            } else {
                mDialog.create(param);
            }
            mCountDown.create(param);
        }

        /**
         * The dialog is shown only for AUTO or MIXED sizes, or for USER1 or USER2 sizes that
         * include auto detection; the countdown is shown in every case.
         */
        @Override
        public void show(int level) {
            FaxJobSettingDataHolder holder = (FaxJobSettingDataHolder) MessageCreator.this.mUIManager
                    .getSmartAppApplication().getJobSettingHolder();
            OriginalSize os = holder.getSelectedOriginalSize();

            // the dialog is shown only when the original size is detected automatically
            if (os == OriginalSize.AUTO || os == OriginalSize.MIXED) {
                mDialog.show(level);
            } else if ((os == OriginalSize.USER1 || os == OriginalSize.USER2)
                    && OriginalSizeSettingUtil.isContainAutoDetect(os, holder,
                            MessageCreator.this.mActivity.getResources())) {
                mDialog.show(level);
            }
            mCountDown.show(level);
        }

        @Override
        public void update(Object param) {
            // The dialog child has no update override, so only the countdown reacts.
            mDialog.update(param);
            mCountDown.update(param);
        }

        /**
         * Closes the dialog on screen before clearing it, then stops the countdown.
         */
        @Override
        public void destroy() {
            mDialog.closeDialog();
            mDialog.destroy();
            mCountDown.destroy();
        }

        /**
         * Gives both children the same id so their bundles carry it and findMessage lookups from
         * their events resolve back to this object.
         */
        @Override
        protected void init(FaxMessageId id) {
            super.init(id);
            mDialog.init(id);
            mCountDown.init(id);
        }

        public DropDownMessageObject getDropDown() {
            return mCountDown;
        }

        @Override
        public void recycle() {
            super.recycle();
            mDialog.recycle();
            mCountDown.recycle();
        }
    }

    /**
     * Two-line drop-down that counts down the seconds left to place the next original, using the
     * count value from ADDITIONAL_INFO.
     */
    public class CountDownMessageObject extends DropDownMessageObject {
        /**
         * Length in seconds of the timer last started, or -1 when none. startCountDown ignores a
         * repeat of the same value, so repeated notifications do not restart the timer.
         */
        long mInitRemain;
        /**
         * Last whole second written to the drop-down, so onTick redraws only when the value
         * changes.
         */
        long mRemain;
        /**
         * Setter captured in setup and used by the timer callbacks. It is null before the
         * drop-down is filled in and after destroy, in which case the ticks skip drawing.
         */
        TwoLineFragment.Setter mSetter;
        CountDownTimer mTimer;

        /**
         * Uses a resource id of 0, so the base build sets no text and setup writes the lines.
         */
        CountDownMessageObject() {
            super(0);
        }

        @Override
        public void create(Object param) {
            super.create(param);
            Boolean notUpdateCount = (Boolean) ((ParamSet) param).get("NOT_UPDATE_COUNT");
            // Resets and restarts unless NOT_UPDATE_COUNT is true and a timer is already running.
            // Setting mInitRemain to -1 lets the same count start a new timer; for example a count
            // of 30 starts a 30000 ms timer.
            if (notUpdateCount == null || !notUpdateCount || mTimer == null) {
                mRemain = -1L;
                mInitRemain = -1L;
                long remain = getRemaininTime(param);
                startCountDown(remain);
            }
        }

        @Override
        public void update(Object param) {
            super.update(param);
            Boolean notUpdateCount = (Boolean) ((ParamSet) param).get("NOT_UPDATE_COUNT");
            // Unless the count is frozen with a timer running, a count of -1 stops the timer. Any
            // other count goes to startCountDown, which ignores values that are not positive or
            // equal the current length.
            if (notUpdateCount == null || !notUpdateCount || mTimer == null) {
                long remain = getRemaininTime(param);
                if (remain == -1L) {
                    stopCountDown();
                } else {
                    startCountDown(remain);
                }
            }
        }

        @Override
        TwoLineFragment.Builder build(Object param, Bundle params) {
            // Adds a Finish-scan button and removes the default timeout, so the drop-down stays
            // until closed.
            return super.build(param, params)
                    .setButton(R.string.txid_fax_2line_btn_finish_scan, FaxUIEventId.UIEVENT_CLICK_END, true)
                    .setTimeout(0L);
        }

        @Override
        public void show(int level) {
            // On the first show only, resets the base setting screen and opens SendSettingFragment
            // before the drop-down is requested.
            if (!isShown) {
                MessageCreator.this.mUIManager.sendUIEvent(
                        new UIEvent(MessageCreator.this.mActivity, UIEventId.UIEVENT_RESET_BASE_SETTING, null));

                ParamSet param = new ParamSet();
                param.put("FRAGMENT", SendSettingFragment.newInstance(0));
                MessageCreator.this.mUIManager.sendUIEvent(
                        new UIEvent(MessageCreator.this.mActivity, UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
            }
            super.show(level);
        }

        @Override
        void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
            // Lines are written only when a fragment is given. The flip and the captured setter
            // are set either way.
            if (fragment != null) {
                setter.setLineText(0,
                        fragment.getResources().getString(R.string.txid_scmn_2line_set_next_org_within_limit));
                setter.setLineText(1,
                        fragment.getResources().getString(R.string.txid_scmn_2line_press_remeining_sec));
                setter.setLineText(2,
                        fragment.getResources().getString(R.string.txid_scmn_2line_press_finish_scan));
            }
            setter.setFlip(true, false);
            mSetter = setter;
        }

        @Override
        public void destroy() {
            // Clears the fragment through the base class and cancels any running timer. Once the
            // setter is gone, a late tick has nothing to draw on.
            super.destroy();
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mSetter = null;
        }

        /**
         * Parses count from ADDITIONAL_INFO. A missing key passes null to parseInt, which throws
         * NumberFormatException, so both that case and a non-numeric value return -1. For example,
         * 15 gives 15 and abc gives -1. param must be a ParamSet.
         */
        private int getRemaininTime(Object param) {
            int remain = -1;
            @SuppressWarnings("unchecked")
            Map<String, String> additionalInfo = (Map<String, String>) ((ParamSet) param).get("ADDITIONAL_INFO");
            if (additionalInfo != null) {
                String count = additionalInfo.get("count");
                try {
                    remain = Integer.parseInt(count);
                } catch (NumberFormatException e) {
                    // missing or invalid count: keep -1
                }
            }
            return remain;
        }

        private void startCountDown(long remain) {
            // Counts of 0 or less are ignored and leave any current timer running. A new positive
            // length replaces the old timer. Ticks arrive every 200 ms so the seconds display
            // changes promptly.
            if (remain > 0L && remain != mInitRemain) {
                stopCountDown();
                mInitRemain = remain;
                mTimer = new CountDownTimer(remain * 1000L, 200L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // remaining seconds, rounded up
                        long sec = (999L + millisUntilFinished) / 1000L;
                        if (mRemain != sec && mSetter != null) {
                            String caption = MessageCreator.this.mActivity.getResources()
                                    .getString(R.string.txid_scmn_2line_press_remeining_sec);
                            mSetter.setLineText(1, caption + sec);
                            mRemain = sec;
                        }
                    }

                    @Override
                    public void onFinish() {
                        Logger.i("MSG:CRE", "CntDwnMsgObj countdown onFinish");
                        String caption = MessageCreator.this.mActivity.getResources()
                                .getString(R.string.txid_scmn_2line_press_remeining_sec);
                        if (mSetter == null) {
                            Logger.i("MSG:CRE", "mSetter == null");
                        } else {
                            mSetter.setLineText(1, caption + "0");
                            SmartFaxService service = (SmartFaxService) MessageCreator.this.mUIManager.getAppService();
                            if (service != null) {
                                SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
                                if (jobs != null && FaxJobState.PROCESSING_STOPPED.equals(jobs.getFaxJobState())) {
                                    Logger.i("MSG:CRE", "button in 2line invisible and close DropDown");
                                    mSetter.changeButtonVisiblity(false);
                                    MessageCreator.this.mUIManager.sendUIEvent(new UIEvent(MessageCreator.this.mActivity,
                                            FaxUIEventId.UIEVENT_END_JOB_REMAINING_TIME, null));
                                    closeDropDown();
                                }
                            }
                        }
                    }
                };
                mTimer.start();
            }
        }

        /**
         * Cancels and forgets the timer without resetting mInitRemain, so a later notification
         * with the same count does not restart it.
         */
        private void stopCountDown() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

	/**
	 * Base two-line drop-down: create builds the fragment once, and show sends it through the
	 * manager at most once until destroy or recycle.
	 */
	public class DropDownMessageObject extends MessageObject {

		/**
		 * Fragment built by create and reused across show calls until destroy clears it.
		 */
		Fragment mFragment;
		boolean isShown = false;
		final int mResId;

		DropDownMessageObject(int resId) {
			mResId = resId;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void create(Object param) {
			// build takes a null bundle, so each create starts from a fresh bundle holding only
			// MESSAGE_ID plus what subclasses add.
			mFragment = build(param, null).build();
			isShown = false;
		}

		@Override
		public void show(int level) {
			// Returns without doing anything before create or after the drop-down has already been
			// shown; otherwise it force-closes the processing screen first.
			if (mFragment == null || isShown) {
				return;
			}
			closeProcessing(true);
			showDropDown(mFragment);
			isShown = true;
		}

		@Override
		public void update(Object param) {
		}

		@Override
		public void destroy() {
			mFragment = null;
			isShown = false;
		}

		protected void showDropDown(Fragment fragment) {
			ParamSet param = new ParamSet();
			param.put("FRAGMENT", fragment);
			param.put("FRAGMENT_TAG", "MESSAGE_2LINE");
			mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DROPDOWN, param));
		}

		TwoLineFragment.Builder build(Object param, Bundle params) {
			if (params == null) {
				params = new Bundle();
			}
			// Stored under MESSAGE_ID, the key the drop-down create handler reads to find this
			// object again.
			params.putSerializable("MESSAGE_ID", mMessageId);
			TwoLineFragment.Builder builder = new TwoLineFragment.Builder()
				.setCreateEvent(LocalUIEventId.UIEVENT_CREATE_DROPDOWN)
				.setEventParams(params).setTimeout(5000L);
			// A resource id of 0 means no single text; subclasses then write their lines in setup.
			if (mResId != 0) {
				builder.setText(mResId);
			}
			return builder;
		}

		/**
		 * Called from the drop-down create handler to fill in the lines; the base does nothing.
		 */
		void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
		}

		/**
		 * Keeps the built fragment but clears the shown flag, so the next show sends the same
		 * fragment again.
		 */
		@Override
		public void recycle() {
			super.recycle();
			isShown = false;
		}
	}

	/**
	 * Dialog that adds a paper-size row with an orientation icon, read from paper_size in
	 * ADDITIONAL_INFO.
	 */
	public class NoPaperDialog extends DialogMessageObject {
		/**
		 * Last paper_size seen. A ParamSet without ADDITIONAL_INFO keeps the previous value.
		 */
		String mPaperSize = null;

		public NoPaperDialog(int resId) {
			super(resId);
		}

		@Override
		public void create(Object param) {
			// The base create builds the dialog first; the paper size is needed only later, when
			// setup runs.
			super.create(param);
			if (param instanceof ParamSet) {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfo = (Map<String, String>) ((ParamSet) param).get("ADDITIONAL_INFO");
				if (addInfo != null) {
					mPaperSize = addInfo.get("paper_size");
				}
			} else if (param instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfo = (Map<String, String>) param;
				mPaperSize = addInfo.get("paper_size");
			}
			Logger.d("MSG:CRE", "paper_size:" + mPaperSize);
		}

		@Override
		void setup(@SuppressWarnings("deprecation") Fragment fragment, Dialog dialog, Bundle params) {
			BlueDialog dlg = (BlueDialog) dialog;
			if (mPaperSize != null) {
				// Splits the value into a size key and a one-character orientation; for example
				// sz_B4P gives sz_B4 and P. A row is added only when both parts are found in their
				// maps.
				String paperSize = mPaperSize.substring(0, mPaperSize.length() - 1);
				Integer rSizeId = PAPER_SIZE_MAP.get(paperSize);
				if (null != rSizeId){
					String str = (String) fragment.getResources().getText(rSizeId);
					String oriStr = mPaperSize.substring(mPaperSize.length() - 1);
					Integer rOriId = PAPER_ORIENTATION_MAP.get(oriStr);
					if (null != rOriId) {
						dlg.addFeedback(str, ImageResource.getImageDrawable(fragment.getResources(), rOriId));
					}
				}
			}
		}

		@Override
		public void destroy() {
			// Closes the on-screen dialog before the base destroy clears the fragment reference it
			// needs.
			this.closeDialog();
			super.destroy();
		}
	}

	/**
	 * Dialog for fax-link errors. Whether it came from a start error, meaning the start_error key
	 * is present, changes its buttons, its pause answer and whether destroy closes it.
	 */
	public class FaxLinkErrorDialogMessageObject extends AppDialogMessageObject {
		/**
		 * True when the last ADDITIONAL_INFO contained start_error, whatever its value. A
		 * notification without the map keeps the previous value.
		 */
		protected boolean mIsStartError = false;

		public FaxLinkErrorDialogMessageObject(int resId) {
			super(resId);
		}

		@Override
		public void create(Object param) {
			Map<String, String> addInfo = null;
			if (param instanceof ParamSet) {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfoPS = (Map<String, String>) ((ParamSet) param).get("ADDITIONAL_INFO");
				addInfo = addInfoPS;
			} else {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfoP =  (Map<String, String>) param;
				addInfo = addInfoP;
			}
			// Must be set before super.create, because super.create calls build, and the build
			// overrides read this flag.
			if (addInfo != null) {
				mIsStartError = addInfo.containsKey("start_error");
			}
			super.create(param);
		}

		@Override
		public void update(Object param) {
			// While the dialog is showing, later notifications are ignored. Otherwise the object
			// is reset and created again from the new param.
			if (!isShowing()){
				this.destroy();
				this.create(param);
			}
		}

		@Override
		protected void showDialog(DialogFragment fragment) {
			ParamSet param = new ParamSet();
			param.put("DIALOG_FRAGMENT", fragment);
			param.put("FRAGMENT_TAG", "MESSAGE_FAX_LINKERROR");
			mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, param));
		}

		@Override
		BlueDialogFragment.Builder build(Object param, Bundle params) {
			BlueDialogFragment.Builder builder = super.build(param, params);
			// Only start-error dialogs are closed on pause, matching what pause returns.
			if (mIsStartError) {
				builder.setCloseOnPause(true);
			}
			return builder;
		}

		@Override
		public boolean pause() {
			return mIsStartError;
		}

		@Override
		public void destroy() {
			// Start-error dialogs are not closed here; only the references are cleared.
			if (!mIsStartError) {
				this.closeDialog();
			}
			super.destroy();
		}

	}

	/**
	 * Base dialog message: create keeps a builder, show builds a fresh fragment from it and sends
	 * it to the manager, and closeDialog reports the message as confirmed when needed before
	 * closing.
	 */
	public class DialogMessageObject extends MessageObject {
		/**
		 * Key under which closeDialog looks for the event bundle in the fragment's arguments, to
		 * read MSG_ID back.
		 */
		protected static final String ARGS_EVENT_PARAMS = "EVENT_PARAMS";

		/**
		 * Weak, so this long-lived object does not keep a dismissed fragment alive; every use
		 * checks for null.
		 */
		private WeakReference<DialogFragment> mFragment;
		/**
		 * Built in create and kept until destroy. show calls build on it each time, so every show
		 * gets a new fragment.
		 */
		private BlueDialogFragment.Builder mBuilder;
		private final int mLevel;
		private final int mResId;
		/**
		 * Set after a normal-level show to block another show until destroy, hide, recycle or a
		 * new create.
		 */
		private boolean isShown = false;
		/**
		 * Set by the base setup once the dialog has been filled in. isShowing uses it to tell a
		 * requested dialog from one whose Dialog can be asked directly.
		 */
		private boolean isCreated = false;
		/**
		 * Overwritten only when create gets a ParamSet with ADDITIONAL_INFO; the jam-recovery
		 * dialog shows it as a back-pages row.
		 */
		protected String mResetOriginalCount = null;

		public DialogMessageObject(int level, int resId) {
			mLevel = level;
			mResId = resId;
		}

		public DialogMessageObject(int resId) {
			this(SHOW_LEVEL_NORMAL, resId);
		}

		@Override
		public void create(Object param) {
			// The reset count is read before build so that build overrides and setup see the value
			// for this notification.
			if (param instanceof ParamSet) {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfo = (Map<String, String>) ((ParamSet) param).get("ADDITIONAL_INFO");
				if (addInfo != null) {
					mResetOriginalCount = addInfo.get("reset_original_count");
				}
			}
			mBuilder = build(param, null);
			isShown = false;
			isCreated = false;
		}

		@Override
		public void show(int level) {
			// Skipped when the object's level is above the requested one, before create, after a
			// normal-level show, or while the dialog is still showing. Only SHOW_LEVEL_NORMAL sets
			// isShown, so higher-level dialogs rely on the isShowing check alone.
			if (mLevel > level || mBuilder == null || isShown) {
				return;
			}
			if (isShowing()) {
				return;
			}
			// The processing screen and the plain drop-down are closed before the dialog is
			// requested; job drop-downs are left up.
			closeProcessing(true);
			closeDropDown();
			DialogFragment fragment = mBuilder.build();
			showDialog(fragment);
			mFragment = new WeakReference<DialogFragment>(fragment);

			if (mLevel == SHOW_LEVEL_NORMAL) {
				isShown = true;
			}
		}

		@Override
		public void update(Object param) {
		}

		@Override
		public void destroy() {
			mBuilder = null;
			mFragment = null;
			isShown = false;
			isCreated = false;
		}

		/**
		 * Clears only the shown flag; the builder stays, so a later show builds the dialog again.
		 */
		public void hide(){
			isShown = false;
		}

		/**
		 * Reports true while the fragment is alive and the dialog was shown but not yet filled in.
		 * After that it asks the Dialog itself. Subclass setups that do not call the base setup
		 * leave isCreated false, so they keep reporting true while the fragment is alive and
		 * isShown is set.
		 */
		public boolean isShowing() {
			DialogFragment fragment = null;
			if (mFragment != null) {
				fragment = mFragment.get();
			}
			if (fragment != null) {
				if (isShown && !isCreated) {
					return true;
				}
				Dialog dialog = fragment.getDialog();
				if (dialog != null) {
					return dialog.isShowing();
				}
			}
			return false;
		}

		/**
		 * Default tag for message dialogs; subclasses override this to use their own tag.
		 */
		protected void showDialog(DialogFragment fragment) {
			ParamSet param = new ParamSet();
			param.put("DIALOG_FRAGMENT", fragment);
			param.put("FRAGMENT_TAG", "MESSAGE_NOTIFICATION");
			param.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
			mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, param));
		}

		/**
		 * Before closing, it decides whether to report the message as confirmed. When the
		 * fragment's event bundle holds MSG_ID, the id is reported if the job has no attribute
		 * set, or if the job's status details no longer list it. When the attributes have no
		 * FaxStatusDetails, nothing is reported. getJobs must not return null.
		 */
		protected void closeDialog() {
			SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
			if (service != null) {
				FaxMessageId fragmentMsgId = null;
				if (mFragment != null && mFragment.get() != null && mFragment.get().getArguments() != null &&
						mFragment.get().getArguments().getBundle(DialogMessageObject.ARGS_EVENT_PARAMS) != null &&
						mFragment.get().getArguments().getBundle(DialogMessageObject.ARGS_EVENT_PARAMS).get("MSG_ID") != null) {
					fragmentMsgId = (FaxMessageId) mFragment.get().getArguments().getBundle(DialogMessageObject.ARGS_EVENT_PARAMS).get("MSG_ID");
				}
				if (fragmentMsgId != null) {
					SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
					FaxJobAttributeSet attributes = jobs.getJobAttributeSet();
					if (attributes == null) {
						MessageCreator.sendEventConfirmMsgToService(service, fragmentMsgId);
					} else {
						FaxStatusDetails details = (FaxStatusDetails) attributes.get(FaxStatusDetails.class);
						if (details != null) {
							boolean isRemainingMsgId = false;
							// Null entries are skipped. The loop stops at the first detail whose
							// message maps to the same FaxMessageId.
							for (StatusDetail detail : details) {
								if (detail == null) {
									continue;
								}
								FaxMessageId msgIdinDetails = FaxMessageId.fromString(detail.getMessage());
								if (msgIdinDetails != null && msgIdinDetails == fragmentMsgId) {
									isRemainingMsgId = true;
									break;	// ループを抜けて下の条件文へ
								}
							}
							if (!isRemainingMsgId) {
								sendEventConfirmMsgToService(service, fragmentMsgId);
							}
						}
					}
				}
			}

			// The close request is sent even without a service. A fragment that has already been
			// collected is only logged.
			if (mFragment != null) {
				DialogFragment fragment = mFragment.get();
				if (fragment != null) {
					ParamSet param = new ParamSet();
					param.put("DIALOG_FRAGMENT", fragment);
					mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_DIALOG, param));
				} else {
					Logger.w("MSG:CRE", "cannot closeDialog because fragment weakref is null");
				}
			}
		}

		/**
		 * A null bundle becomes a fresh one. MESSAGE_ID is added for the create handler, and the
		 * dialog is tagged with the create event and the message id. An Integer self_buzzer in a
		 * ParamSet param sets the buzzer, and overrides that call setOpenBuzzer after this apply
		 * their value after it.
		 */
		BlueDialogFragment.Builder build(Object param, Bundle params) {
			if (params == null) {
				params = new Bundle();
			}
			params.putSerializable("MESSAGE_ID", mMessageId);
			BlueDialogFragment.Builder builder = new BlueDialogFragment.Builder()
				.setCreateEvent(LocalUIEventId.UIEVENT_CREATE_DIALOG)
				.setEventParams(params).setAutoreset(false).setMessageId(mMessageId.toString());
			if (mResId != 0) {
				builder.setMessage(mResId);
			}
			if (param instanceof ParamSet) {
				Object buzzer = ((ParamSet) param).get("self_buzzer");
				if (buzzer instanceof Integer) {
					builder.setOpenBuzzer((Integer) buzzer);
				}
			}
			return builder;
		}

		/**
		 * Base fill-in only marks the dialog as created; subclasses add feedback rows.
		 */
		void setup(@SuppressWarnings("deprecation") Fragment fragment, Dialog dialog, Bundle params){
			isCreated = true;
		}

		/**
		 * Drops the fragment reference and the flags but keeps the builder, so the next show
		 * builds and sends a new fragment.
		 */
		@Override
		public void recycle() {
			super.recycle();
			mFragment = null;
			isShown = false;
			isCreated = false;
		}

		/**
		 * Returns the live BlueDialog, or null when nothing was shown, the fragment was collected,
		 * or it has no dialog yet.
		 */
		protected BlueDialog getDialog() {
			BlueDialog dlg = null;
			if (mFragment != null) {
				DialogFragment fragment = mFragment.get();
				if (fragment != null) {
					dlg = (BlueDialog) fragment.getDialog();
				}
			}
			return dlg;
		}
	}

	/**
	 * Opens the original preview as a base setting screen for the job named in the notification.
	 */
	public class PreviewMessageObject extends MessageObject {

		Fragment mFragment;
		boolean isShown = false;

		public PreviewMessageObject() {
		}

		@Override
		public void create(Object obj) {
			// param must be a ParamSet. The fragment is built only when both JOBID and JOB_STATE
			// are present; otherwise the previous mFragment is kept.
			ParamSet param = (ParamSet) obj;
			String jobId = param.getString("JOBID", null);
			FaxJobAttributeSet attributes = (FaxJobAttributeSet) param.get("JOB_STATE");
			if (jobId != null && attributes != null) {
				FaxJobScanningInfo scanningInfo = (FaxJobScanningInfo) attributes.get(FaxJobScanningInfo.class);
				mFragment = FaxPreviewFragment.newInstance(jobId, scanningInfo.getScannedCount());
			}
			isShown = false;
		}

		@Override
		public void show(@SuppressWarnings("unused") int level) {
			Logger.d("DEBUG", "show:" + mFragment + "," + isShown);
			// Closes the plain drop-down and force-closes the processing screen before opening the
			// preview. isShown is set even when there was no fragment to show.
			if (mFragment != null && !isShown) {
				closeDropDown();
				closeProcessing(true);
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", mFragment);
				mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
			}
			isShown = true;
		}

		@Override
		public void update(@SuppressWarnings("unused") Object obj) {
		}

		@Override
		public void destroy() {
			// Closes the preview screen if one was built, then forgets it.
			if (mFragment != null) {
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", mFragment);
				mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_SCREEN, param));
			}
			mFragment = null;
			isShown = false;
		}

		@Override
		public void recycle() {
			super.recycle();
			if (mFragment != null) {
				// Replaces the fragment with a new instance of the same class and arguments, so a
				// later show does not reuse the old instance.
				mFragment = Fragment.instantiate(mActivity, mFragment.getClass().getName(), mFragment.getArguments());
			}
			isShown = false;
		}
	}

	/**
	 * Shows the job processing screen. create picks a mode from the job settings, and show sends
	 * it with the job state.
	 */
	public class ProcessingMessageObject extends MessageObject {

		String mJobId;
		FaxJobAttributeSet mJobAttributes;
		int mMode;

		@Override
		public void create(Object param) {
			Logger.i("MSG:CRE", "ProcMes create");
			ParamSet p = ((ParamSet) param);
			mJobId = p.getString("JOBID", null);
			mJobAttributes = (FaxJobAttributeSet) p.get("JOB_STATE");
			FaxJobSettingDataHolder jobSetting = (FaxJobSettingDataHolder) mUIManager.getSmartAppApplication()
					.getJobSettingHolder();
			// Manual print gives mode 4, logged as TYPE_PRINT_JOURNAL. Preview on gives 1, logged
			// as TYPE_SCAN_ONLY. Anything else gives 0, logged as TYPE_SCAN_AND_SEND.
			if (JobMode.MANUAL_PRINT.equals(jobSetting.getSelectedJobMode())) {
				Logger.i("MSG:CRE", "ProcMes mode;TYPE_PRINT_JOURNAL");
				mMode = 4;
			} else if (OriginalPreview.ON.equals(jobSetting.getSelectedOriginalPreview())) {
				Logger.i("MSG:CRE", "ProcMes mode;TYPE_SCAN_ONLY");
				mMode = 1;
			} else {
				Logger.i("MSG:CRE", "ProcMes mode;TYPE_SCAN_AND_SEND");
				mMode = 0;
			}
		}

		@Override
		public void show(@SuppressWarnings("unused") int level) {
			// Each call sends SHOW_PROCESSING again with the current attributes, after closing the
			// plain drop-down.
			closeDropDown();
			ParamSet param = new ParamSet();
			param.put("SHOW_MINI", 0);
			param.put("MODE", mMode);
			param.put("JOB_STATE", mJobAttributes);
			param.put("JOBID", mJobId);
			mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_PROCESSING, param));
		}

		@Override
		public void update(Object param) {
			// Refreshes only the stored job state; nothing reaches the screen until show is called
			// again.
			ParamSet p = (ParamSet) param;
			mJobAttributes = (FaxJobAttributeSet) p.get("JOB_STATE");
		}

		/**
		 * Nothing to clear; the processing screen is closed by closeProcessing from other message
		 * objects and from NoneMessageObject.
		 */
		@Override
		public void destroy() {
		}
	}

}
