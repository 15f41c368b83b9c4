package jp.co.velralio.advop.smartfax.ui.message;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.sendSetting.OriginalSizeSettingFragment;

/**
 * Handles the fax app's message dialogs and drop-downs. It dispatches each local UI event to the
 * receiver registered for it in mLocalUIEventMap.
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
         * Levels passed to show(int). The normal level is 0, and higher values are the not-used
         * levels.
         */
        public static final int SHOW_LEVEL_NORMAL = 0;
        public static final int SHOW_LEVEL_NOT_USED = 1;
        public static final int SHOW_LEVEL_NOT_USED_MORE = 2;
        protected FaxMessageId mMessageId;

        /**
         * By default a message object does not pause and returns false. Subclasses override this
         * to report otherwise.
         */
        public boolean pause() {
            return false;
        }

        public FaxMessageId getMessageId() {
            return mMessageId;
        }

        /**
         * This must be called before getMessageId, which otherwise returns null.
         */
        protected void init(FaxMessageId id) {
            mMessageId = id;
        }

        /**
         * By default nothing is released.
         */
        public void recycle() {
        }

        public abstract void create(Object param);

        public abstract void destroy();

        public abstract void show(int showLevel);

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

    final Activity mActivity;
    final FaxUIManager mUIManager;

    private static final String USER_ACTION_MSG_FAX_MPRT_FDTRAY_SELECT = "msg_fax_mprt_fdtray_select";
    private static final String USER_ACTION_BYPASS_TRAY = "bypass_tray";
    private static final String USER_ACTION_NORMAL_TRAY = "normal_tray";
    /**
     * Double-brace initialisation makes an anonymous HashMap subclass. A lookup with a key that is
     * not listed returns null, not a resource id.
     */
    private static final Map<String, Integer> APLI_NAME_MAP = new HashMap<String, Integer>() {
        {
            put("copy", R.string.txid_scmn_d_app_copy);
            put("copyserver", R.string.txid_scmn_d_app_dbox);
            put("scanner", R.string.txid_scmn_d_app_scanner);
        }
    };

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
            // "sz_oficio" is the one key whose resource name does not follow the key's own name.
            put("sz_oficio", R.string.txid_fax_dialg_feed_size_8d5x13d4);
        }
    };

    /**
     * These values are raw icon resources, not string ids. Keys are the single letters "L" and
     * "P".
     */
    private static final Map<String, Integer> PAPER_ORIENTATION_MAP = new HashMap<String, Integer>() {
        {
            put("L", R.raw.icon_paperorient_outland);
            put("P", R.raw.icon_paperorient_outport);
        }
    };

    /**
     * Only "tray1" to "tray11" are mapped. Any other tray name gives null.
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
     * The handlers are built while the object is being constructed, before the constructor can
     * assign mActivity and mUIManager. They only read those fields when an event arrives, so the
     * order is harmless.
     */
    final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(
            LocalUIEventId.class) {
        {
            // ダイアログ作成
            put(LocalUIEventId.UIEVENT_CREATE_DIALOG, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();
                    Fragment f = (Fragment) params.get("FRAGMENT");
                    BlueDialog dialog = (BlueDialog) params.get("DIALOG");
                    Bundle b = (Bundle) params.get("PARAM_BUNDLE");
                    // The event is ignored unless there is a bundle, its message id resolves to a
                    // DialogMessageObject, and a dialog was passed.
                    if (b != null) {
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
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();
                    Fragment f = (Fragment) params.get("FRAGMENT");
                    TwoLineFragment.Setter dlg2l = (TwoLineFragment.Setter) params.get("2LINE");
                    Bundle b = (Bundle) params.get("PARAM_BUNDLE");
                    // Setup happens only when the found object, after unwrapping, is a
                    // DropDownMessageObject and a two-line setter was passed. Otherwise the event
                    // is ignored.
                    if (b != null) {
                        FaxMessageId msgId = (FaxMessageId) b.getSerializable(PARAM_MESSAGE_ID);
                        MessageObject mo = findMessage(msgId);

                        // An Unknown2MessageObject is swapped for its drop-down before the type
                        // check, so its drop-down gets set up instead of the event being dropped.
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
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // With no bound service, the confirmation is dropped without notice.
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
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = new ParamSet();
                    // A new settings fragment is created on every click, so no earlier selection
                    // state is carried over.
                    OriginalSizeSettingFragment f = OriginalSizeSettingFragment.newInstance();
                    params.put("FRAGMENT", f);
                    mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_BASE_SETTING, params));
                }
            });

            // 確認ボタン選択
            put(LocalUIEventId.UIEVENT_CLICK_CONFIRM, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // confirmJobEnd runs before the bundle is checked, so the job end is confirmed
                    // even when no bundle or message id arrives. The id is read under "MSG_ID",
                    // not PARAM_MESSAGE_ID, so the bundle for this event must use that key.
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
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // App start is requested before the bundle is looked at, so it goes out even
                    // when the dialog cannot be found and hidden.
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
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // With no bound service, the confirmation is dropped without notice.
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
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
                    if (service != null) {
                        // The FDTRAY_SELECT message is confirmed to the service first, then the
                        // tray choice is sent as a user action. Both steps are skipped when no
                        // service is bound.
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
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Unlike UIEVENT_BYPASS_TRAY, this sends no FDTRAY_SELECT confirm here. Only
                    // the user action string is passed to notifyUserActionToService.
                    notifyUserActionToService(USER_ACTION_BYPASS_TRAY);
                }
            });

            // 通常トレイ指定
            put(LocalUIEventId.UIEVENT_NORMAL_TRAY, new UIEventReceiver() {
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
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Unlike UIEVENT_NORMAL_TRAY, this sends no FDTRAY_SELECT confirm here. Only
                    // the user action string is passed on.
                    notifyUserActionToService(USER_ACTION_NORMAL_TRAY);
                }
            });

            // メッセージの確認
            put(LocalUIEventId.UIEVENT_CONFIRM_ACTION_TO_CTL, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
                    if (service != null) {
                        ParamSet params = new ParamSet();
                        ParamSet paramSet = event.getParam();
                        Bundle b = (Bundle) paramSet.get("PARAM_BUNDLE");
                        // Nothing is sent without a bundle and a message id. With an id, the
                        // confirm goes out first, then the user action carries the message string
                        // from toOriginalMessage.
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
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();

                    // The cancel is forwarded with the same ParamSet it arrived with. Both dialog
                    // buttons are then disabled, so no further button press can come from this
                    // dialog.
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
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
                    if (service != null) {
                        // The state change is sent from onExecuted, so it follows the continue
                        // command instead of racing it. The cancel handler below sends no such
                        // follow-up.
                        service.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_CONTINUE) {
                            @Override
                            protected void onExecuted() {
                                // MessageCreator.this is needed to reach the outer fields from
                                // inside the anonymous command.
                                MessageCreator.this.mUIManager.sendUIEvent(new UIEvent(MessageCreator.this.mActivity,
                                        UIEventId.UIEVENT_CHANGE_STATE, new ParamSet()));
                            }
                        });
                    }
                }
            });

            // ジョブキャンセル用
            put(LocalUIEventId.UIEVENT_JOB_CANCEL, new UIEventReceiver() {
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

}
