/*
 * Shows a blue dialog that a Builder configures through its argument Bundle: a message, a one-line
 * feedback, up to three buttons, a back-key mapping, an optional timeout and an opening buzzer. It
 * also shows a check button that switches the fax two-sided printing setting. Builder.build stores
 * the options as arguments. onAttach schedules the timeout and registers with the activity's
 * UIManager. onCreate pauses the auto-reset timer and onDestroy restarts it. onCreateView fills
 * the BlueDialog that onCreateDialog made. Button presses and received UI events end in UI events
 * sent to the UIManager, and closing the dialog is also requested through one,
 * UIEVENT_CLOSE_DIALOG. The check button's title and visibility live in static fields that Builder
 * writes directly, so every instance shares them.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventFilter;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.common.FragmentSlider;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;

/**
 * 青ダイアログです。<br>
 *
 *
 */
public class BlueDialogCheckBoxFragment extends DialogFragment implements UIEventReceiver,
        DialogInterface.OnClickListener {

    /**
     * Keys that Builder writes into the argument Bundle and that the lifecycle and click methods
     * read back. Because they live in the arguments, the settings survive when the fragment is
     * recreated.
     */
    private static final String ARGS_OPEN_BUZZER = "OPEN_BUZZER";
    private static final String ARGS_CLOSE_PAUSE = "CLOSE_PAUSE";
    private static final String ARGS_CLOSE_TIME = "CLOSE_TIME";
    private static final String ARGS_GUIDANCE_TEXTID = "GUIDANCE_TEXTID";
    private static final String ARGS_GUIDANCE_PARAMS = "GUIDANCE_PARAMS";
    private static final String ARGS_FEEDBACK_ONE_LINE_TEXTID = "FEEDBACK_ONE_LINE_TEXTID";
    private static final String ARGS_FEEDBACK_ONE_LINE_PARAMS = "FEEDBACK_ONE_LINE_PARAMS";
    private static final String ARGS_POSITIVE_BUTTON_TEXTID = "POSITIVE_BUTTON_TEXTID";
    private static final String ARGS_NEUTRAL_BUTTON_TEXTID = "NEUTRAL_BUTTON_TEXTID";
    private static final String ARGS_NEGATIVE_BUTTON_TEXTID = "NEGATIVE_BUTTON_TEXTID";
    private static final String ARGS_POSITIVE_BUTTON_ISCLOSE = "POSITIVE_BUTTON_ISCLOSE";
    private static final String ARGS_NEUTRAL_BUTTON_ISCLOSE = "NEUTRAL_BUTTON_ISCLOSE";
    private static final String ARGS_NEGATIVE_BUTTON_ISCLOSE = "NEGATIVE_BUTTON_ISCLOSE";
    private static final String ARGS_POSITIVE_BUTTON_EVENTID = "POSITIVE_BUTTON_EVENTID";
    private static final String ARGS_NEUTRAL_BUTTON_EVENTID = "NEUTRAL_BUTTON_EVENTID";
    private static final String ARGS_NEGATIVE_BUTTON_EVENTID = "NEGATIVE_BUTTON_EVENTID";
    private static final String ARGS_BACKPRESSED_BUTTONID = "BACKPRESSED_BUTTONID";
    private static final String ARGS_BACKPRESSED_EVENTID = "BACKPRESSED_EVENTID";
    private static final String ARGS_BACKPRESSED_ISCLOSE = "BACKPRESSED_ISCLOSE";
    private static final String ARGS_APPSTAT_ERR_MESSAGE = "APPSTAT_ERR_MESSAGE";
    private static final String ARGS_APPSTAT_ERR_TYPE = "ARGS_APPSTAT_ERR_TYPE";
    private static final String ARGS_APPSTAT_STATE = "APPSTAT_STATE";
    private static final String ARGS_AUTORESET = "AUTORESET";
    private static final String ARGS_APPRESET_ISCLOSE = "APPRESET_ISCLOSE";
    private static final String ARGS_CLOSE_DIALOG_BY_STOPBUTTON = "ARGS_CLOSE_DIALOG_BY_STOPBUTTON";
    private static final String ARGS_RESTORE_DIALOG = "RESTORE";

    /**
     * Also read by subclasses: the Bundle sent with every button and create event, and the event
     * fired once the view is built.
     */
    protected static final String ARGS_EVENT_PARAMS = "EVENT_PARAMS";
    protected static final String ARGS_CREATE_DIALOG_EVENTID = "CREATE_DIALOG_EVENTID";

    /**
     * Key for saving mStarted, so a recreated dialog does not sound the opening buzzer again.
     */
    private static final String SAVED_STARTED = "mStarted";

    /**
     * With auto-reset false by default, stopAutoreset pauses the timer for the whole life of the
     * dialog unless setAutoreset(true) or setAppReset was called.
     */
    private static final boolean DEFAULT_AUTORESET = false;
    private static final boolean DEFAULT_APPRESET_ISCLOSE = false;

    /**
     * Index into the two-element arrays of BACKPRESSED_MAP: element 0 is the event-id key and
     * element 1 is the close-flag key.
     */
    private static final int BACKPRESSED_EVENTID = 0;
    private static final int BACKPRESSED_ISCLOSE = 1;
    /**
     * Maps a DialogInterface button id, or the back-key code -1001, to the argument keys that hold
     * its event id and close flag. onClick uses the map for direct button presses and also to turn
     * a back press into the button chosen by setBackPressed.
     */
    private static final Map<Integer, String[]> BACKPRESSED_MAP = new HashMap<Integer, String[]>() {
        {
            put(DialogInterface.BUTTON_POSITIVE,
                    new String[] {ARGS_POSITIVE_BUTTON_EVENTID, ARGS_POSITIVE_BUTTON_ISCLOSE });
            put(DialogInterface.BUTTON_NEUTRAL, new String[] {ARGS_NEUTRAL_BUTTON_EVENTID,
                    ARGS_NEUTRAL_BUTTON_ISCLOSE });
            put(DialogInterface.BUTTON_NEGATIVE, new String[] {ARGS_NEGATIVE_BUTTON_EVENTID,
                    ARGS_NEGATIVE_BUTTON_ISCLOSE });
            // バックキー押下
            put(-1001, new String[] {ARGS_BACKPRESSED_EVENTID,
                    ARGS_BACKPRESSED_ISCLOSE });
        }
    };

    public static final String TAG = "UI:BDlg";

    /**
     * Created only when onAttach finds a close time more than a second in the future; it runs
     * mTimeout at that uptime.
     */
    private Handler mHandler;
    /**
     * Turns true after the first onStart and is saved in onSaveInstanceState, so the opening
     * buzzer plays only once per dialog.
     */
    private boolean mStarted = false;
    private UIManager mUIManager;
    protected FragmentSlider mSlider;

    /**
     * Fax setting holder taken from the fax service in onCreateView; the check-button listener
     * writes the two-sided choice into it.
     */
    FaxSettingDataHolder mFaxSettingDataHolder = null ;

    View mBothSideButton;
    ImageView mBothSideButtonCheck;
    /**
     * Static and set directly by Builder.setButtonTitle and setButtonView, not stored in the
     * arguments. Whatever values were set last are the ones applied by any instance's next
     * onCreateView.
     */
    private static String mbtntitle = "" ;
    private static boolean mbtnview = true ;
    /**
     * Local state of the check button. It is reset to false and pushed to the holder each time the
     * view is created, then toggled on each click.
     */
    private boolean mButtonCheck_flag ;

    /**
     * Collects options into mParams and creates the fragment with them as its arguments. The only
     * exceptions are the timeout, which build turns into an absolute time, and the check-button
     * title and visibility, which go into static fields.
     */
    static public class Builder {
        protected final Bundle mParams = new Bundle();
        /**
         * Relative timeout in milliseconds; zero or negative means the dialog never closes by
         * itself.
         */
        long mTimeout = 0;

        /**
         * ダイアログが閉じられた時、前の状態に戻すかどうかを
         * UIManager に完全復帰が通知された時に、決定する。<br>
         *
         * @param restore
         * @return
         */
        public Builder setRestoreDialog(boolean restore) {
            // When true, UIEVENT_RESTORE_COMPLETED leaves the dialog open; when absent or false,
            // that event closes it.
            mParams.putBoolean(ARGS_RESTORE_DIALOG, restore);
            return this;
        }

        /**
         * 開くときにブザーを鳴らす
         * @param play
         * @return
         */
        public Builder setOpenBuzzer(int play) {
            // The value is passed to Buzzer.play in onStart, only on the dialog's first start and
            // only if this key was set.
            mParams.putInt(ARGS_OPEN_BUZZER, play);
            return this;
        }

        /**
         * 指定した時間後に閉じる
         *
         * @param timeout
         * @return
         */
        public Builder setTimeout(long timeout) {
            // Stored on the Builder only; build converts it to an uptime deadline.
            mTimeout = timeout;
            return this;
        }

        /**
         *
         * イベントに渡す Bundle パラメータを設定する
         * @param params
         * @return
         */
        public Builder setEventParams(Bundle params) {
            mParams.putBundle(ARGS_EVENT_PARAMS, params);
            return this;
        }

        /**
         * 本文メッセージ表示
         */
        public Builder setMessage(int resid, String ...params) {
            // Wraps the single resource id in an array so that setupMessage handles both overloads
            // the same way.
            mParams.putIntArray(ARGS_GUIDANCE_TEXTID, new int[]{resid});
            mParams.putStringArray(ARGS_GUIDANCE_PARAMS, params);
            return this;
        }

        /**
         * 本文メッセージ表示
         */
        public Builder setMessage(int[] resid, String ...params) {
            // Every resource in resid becomes one line of the message; params fill format
            // specifiers across the joined text.
            mParams.putIntArray(ARGS_GUIDANCE_TEXTID, resid);
            mParams.putStringArray(ARGS_GUIDANCE_PARAMS, params);
            return this;
        }

        /**
         * 本文フィードバック表示
         */
        public Builder setOneLineFeedBack(int resid, String param) {
            mParams.putInt(ARGS_FEEDBACK_ONE_LINE_TEXTID, resid);
            mParams.putString(ARGS_FEEDBACK_ONE_LINE_PARAMS, param);
            return this;
        }

        /**
         * ポジティブボタン設定
         *
         * @param resId
         * @param isClose
         */
        public Builder setPositiveButton(int resId, Enum<?> eventId, boolean isClose) {
            mParams.putInt(ARGS_POSITIVE_BUTTON_TEXTID, resId);
            mParams.putSerializable(ARGS_POSITIVE_BUTTON_EVENTID, eventId);
            mParams.putBoolean(ARGS_POSITIVE_BUTTON_ISCLOSE, isClose);
            return this;
        }

        /**
         * 中立ボタン設定
         *
         * @param resId
         * @param isClose
         */
        public Builder setNeutralButton(int resId, Enum<?> eventId, boolean isClose) {
            mParams.putInt(ARGS_NEUTRAL_BUTTON_TEXTID, resId);
            mParams.putSerializable(ARGS_NEUTRAL_BUTTON_EVENTID, eventId);
            mParams.putBoolean(ARGS_NEUTRAL_BUTTON_ISCLOSE, isClose);
            return this;
        }

        /**
         * ネガティブボタン設定
         *
         * @param resId
         * @param isClose
         */
        public Builder setNegativeButton(int resId, Enum<?> eventId, boolean isClose) {
            mParams.putInt(ARGS_NEGATIVE_BUTTON_TEXTID, resId);
            mParams.putSerializable(ARGS_NEGATIVE_BUTTON_EVENTID, eventId);
            mParams.putBoolean(ARGS_NEGATIVE_BUTTON_ISCLOSE, isClose);
            return this;
        }

        /**
         * 両面印刷チェックボタンのタイトル設定
         *
         * @param param1
         */
        public Builder setButtonTitle(String param1) {
            // Writes the static title at once. An earlier builder's call therefore also changes
            // the title of any instance whose view is created afterwards.
            mbtntitle = param1 ;
            return this;
        }

        /**
         * 両面印刷チェックボタンの表示設定
         *
         * @param param
         */
        public Builder setButtonView(boolean param) {
            // False hides both check-button views; the static value is read in onCreateView.
            mbtnview = param ;
            return this;
        }

        /**
         * Pass a DialogInterface.BUTTON_* id: the back key then sends that button's event and
         * follows its close flag. Passing -1001 makes the back key use its own event and close
         * keys.
         */
        public Builder setBackPressed(int button) {
            mParams.putInt(ARGS_BACKPRESSED_BUTTONID, button);
            return this;
        }

        /**
         * フラグメント生成時のイベント設定
         *
         * @param eventId
         * @return
         */
        public Builder setCreateEvent(Enum<?> eventId) {
            // The event is sent from onCreateView, after the dialog content is set up, with this
            // fragment, the dialog and the event Bundle as parameters.
            mParams.putSerializable(ARGS_CREATE_DIALOG_EVENTID, eventId);
            return this;
        }

        /**
         * アプリケーション状態によるフィルタ設定
         *
         * @param stat
         * @param resId
         * @param errType
         * @return
         */
        public Builder setAppState(int stat, int resId, int errType) {
            mParams.putInt(ARGS_APPSTAT_STATE, stat);
            mParams.putInt(ARGS_APPSTAT_ERR_MESSAGE, resId);
            mParams.putInt(ARGS_APPSTAT_ERR_TYPE, errType);
            return this;
        }

        public Builder setAutoreset(boolean enable) {
            mParams.putBoolean(ARGS_AUTORESET, enable);
            return this;
        }

        /**
         * Sets the auto-reset mode together with the flag that decides whether an app reset closes
         * the dialog; see isAppResetClose.
         */
        public Builder setAppReset(boolean autoreset, boolean isClose) {
            mParams.putBoolean(ARGS_AUTORESET, autoreset);
            mParams.putBoolean(ARGS_APPRESET_ISCLOSE, isClose);
            return this;
        }

        /**
         * OnPauseで閉じるかどうか
         *
         * @param close
         * @return
         */
        public Builder setCloseOnPause(boolean close) {
            // Read in onPause: when true, the dialog asks to be closed each time the fragment
            // pauses.
            mParams.putBoolean(ARGS_CLOSE_PAUSE, close);
            return this;
        }

        /**
         * ダイアログStopボタン押下で画面Close
         *
         * @param doClose
         * @return
         */
        public Builder setCloseDialogByStopButton(boolean doClose) {
            // When true, receiving UIEVENT_CLICK_STOPBUTTON closes this dialog.
            mParams.putBoolean(ARGS_CLOSE_DIALOG_BY_STOPBUTTON, doClose);
            return this;
        }

        public Bundle getParams() {
            return mParams;
        }

        public DialogFragment build() {
            // The deadline is absolute uptime, so a recreated fragment keeps the original time.
            // For example, building at uptime 50000 with a timeout of 3000 stores 53000.
            if (mTimeout > 0) {
                mParams.putLong(ARGS_CLOSE_TIME, SystemClock.uptimeMillis() + mTimeout);
            }
            // 作成
            DialogFragment dialog = new BlueDialogCheckBoxFragment();
            dialog.setArguments(mParams);
            return dialog;
        }
    }

    /**
     * Posted by onAttach; when it runs it asks the UIManager to close the dialog instead of
     * dismissing it directly.
     */
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            closeSelf();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        Logger.d(TAG, "onAttach:" + this.getClass().getSimpleName());
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            // getLong returns 0 when no timeout was set, so neither branch runs in that case.
            long closeTime = args.getLong(ARGS_CLOSE_TIME);
            // Only deadlines more than a second away are scheduled; any other positive deadline
            // dismisses at once. For example, with deadline 53000 at uptime 52500, 53000 > 53500
            // is false and 53000 > 0 is true, so dismiss runs. postAtTime uses the same uptime
            // clock as build.
            if (closeTime > SystemClock.uptimeMillis() + 1000) {
                mHandler = new Handler();
                mHandler.postAtTime(mTimeout, closeTime);
            } else if (closeTime > 0) {
                dismiss();
            }
        }
        // Only a UIManager activity gets a receiver registered. Otherwise mUIManager stays null,
        // closeSelf sends nothing and both auto-reset helpers just log and return.
        if (activity instanceof UIManager) {
            mUIManager = (UIManager) activity;
            UIEventFilter filter = new UIEventFilter();
            // getActions can be overridden by subclasses; every action listed must have a handler
            // in mUIEventMap or the event is dropped in onReceiveUIEvent.
            for (GenericId ev : getActions()) {
                filter.addAction(ev);
            }
            mUIManager.registerUIEventReceiver(this, filter);
        }
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach:" + this.getClass().getSimpleName());
        super.onDetach();
        // Unregisters the receiver registered in onAttach, so a detached fragment gets no more
        // events.
        if (mUIManager != null) {
            mUIManager.unregisterUIEventReceiver(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the first-start flag so that the buzzer check in onStart does not fire
            // again after recreation.
            mStarted = savedInstanceState.getBoolean(SAVED_STARTED);
        }
        // Runs after onAttach, so mUIManager is already set if the activity is a UIManager.
        stopAutoreset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restarts the auto-reset timer in every case, including when stopAutoreset left it
        // running because auto-reset mode was on.
        startAutoreset();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_STARTED, mStarted);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // 初めて開いたときのみ、ブザーを鳴らす
        Dialog dialog = getDialog();
        // The buzzer is considered only while the dialog is actually showing. mStarted is still
        // set below even when it is not, so a later start never plays it.
        if (dialog != null && dialog.isShowing()) {
            Bundle args = getArguments();
            if (args != null) {
                if (mStarted == false && args.containsKey(ARGS_OPEN_BUZZER)) {
                    int buzzer = args.getInt(ARGS_OPEN_BUZZER, 0);
                    Buzzer.play(buzzer);
                    Logger.i(TAG, "buzzer: " + buzzer);
                }
            }
        }
        mStarted = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Bundle args = getArguments();
        if (args != null) {
            // getBoolean defaults to false, so without setCloseOnPause the dialog stays open
            // across pauses.
            boolean close = args.getBoolean(ARGS_CLOSE_PAUSE);
            if (close) {
                closeSelf();
            }
        }

    }

    protected UIManager getUIManager() {
        return mUIManager;
    }

    /**
     * UI events this dialog subscribes to in onAttach; each one has a matching handler in
     * mUIEventMap.
     */
    protected GenericId[] getActions() {
        return new GenericId[] {
                UIEventId.UIEVENT_RESTORE_COMPLETED,
                UIEventId.UIEVENT_CLOSE_SCREEN,
                UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND,
                UIEventId.UIEVENT_CLICK_STOPBUTTON,
                UIEventId.UIEVENT_APP_RESET_OPERATION
        };
    }

    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Returns null for actions with no handler, which onReceiveUIEvent then ignores.
        return mUIEventMap.get(action);
    }

    /**
     * One handler per subscribed event, filled in the instance initializer of the anonymous
     * EnumMap subclass.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_RESTORE_COMPLETED, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent ev) {
                    // 完全復帰通知を受信
                    Bundle args = getArguments();
                    // Missing arguments or a missing or false RESTORE flag close the dialog; only
                    // setRestoreDialog(true) keeps it open.
                    if (args == null || args.getBoolean(ARGS_RESTORE_DIALOG, false) == false) {
                        closeSelf();
                    }
                }
            });
            put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent ev) {
                    Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");
                    // The instanceof test also rejects a null value; the fragment is removed from
                    // this dialog's slider.
                    if ((ev.getParam().get("FRAGMENT") instanceof Fragment) && mSlider != null) {
                        mSlider.removeFragment((Fragment) ev.getParam().get("FRAGMENT"));
                    }
                }
            });

            put(UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent ev) {
                    Logger.d(TAG, "UIEVENT_SHOW_BLUEDIALOG_2ND");
                    Fragment frag = (Fragment) ev.getParam().get("FRAGMENT");
                    String tag = ev.getParam().getString("FRAGMENT_TAG", null);
                    // Added only when the event's FRAGMENT_TAG equals this dialog's tag.
                    // TextUtils.equals treats two nulls as equal, so an untagged event reaches an
                    // untagged dialog.
                    if (frag != null && TextUtils.equals(tag, getTag())) {
                        if (mSlider != null) {
                            mSlider.addFragment((Fragment) ev.getParam().get("FRAGMENT"));
                        }
                    }
                }
            });

            put(UIEventId.UIEVENT_CLICK_STOPBUTTON, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent ev) {
                    Logger.d(TAG, "UIEVENT_CLICK_STOPBUTTON");
                    Bundle args = getArguments();
                    if (args != null) {
                        // Defaults to false, so the stop button closes only dialogs built with
                        // setCloseDialogByStopButton(true).
                        boolean doClose = args.getBoolean(ARGS_CLOSE_DIALOG_BY_STOPBUTTON, false);
                        if (doClose) {
                            closeSelf();
                        }
                    }
                }
            });

            // リセットイベント
            put(UIEventId.UIEVENT_APP_RESET_OPERATION, new UIEventReceiver() {
                public void onReceiveUIEvent(UIEvent ev) {
                    Logger.d(TAG, "UIEVENT_APP_RESET_OPERATION");
                    // Hook for subclasses, called before the close decision; it does nothing here.
                    closeSkb();
                    if (isAppResetClose(ev.getParam())) {
                        closeSelf();
                    }
                }
            });
        }
    };

    @Override
    public void onReceiveUIEvent(UIEvent ev) {
        // Routes each incoming event to its handler in mUIEventMap; actions without a handler are
        // ignored.
        UIEventReceiver rcv = getActionReceiver(ev.getAction());
        if (rcv != null) {
            rcv.onReceiveUIEvent(ev);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment creates the dialog before the view, so getDialog below returns the
        // BlueDialog from onCreateDialog.
        View view = inflater.inflate(R.layout.smartapp_dialog_blue_checkbox_bt, container, false);

        // The slider hosts the second-level fragments added and removed by the
        // UIEVENT_SHOW_BLUEDIALOG_2ND and UIEVENT_CLOSE_SCREEN handlers.
        mSlider = new FragmentSlider(getUIManager(), getChildFragmentManager(),
                (ViewFlipper) view.findViewById(R.id.smartapp_bluedialog_container));

        mBothSideButton = view.findViewById(R.id.btn_both_side_print);
        mBothSideButtonCheck = (ImageView)view.findViewById(R.id.btn_both_side_print_check);

        // The activity must be a FaxUIManager here; the fax job settings are reached through its
        // fax service.
        FaxUIManager um = (FaxUIManager)getUIManager();

        FaxJobSettingDataHolder faxJobSettingDataHolder = um.getFaxService().getJobSettingHolder() ;
        mFaxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder() ;
        // Each new view starts unchecked and writes false to the setting, so two-sided printing is
        // off until the user taps the check.
        mButtonCheck_flag = false ;
        mFaxSettingDataHolder.setSelectedPrintOnTwoSides(mButtonCheck_flag);

        // The static mbtnview decides whether the check button is wired and titled or both of its
        // views are removed from layout.
        if (mbtnview){
            mBothSideButton.setOnClickListener(mOnClickBtn1);
            mBothSideButtonCheck.setOnClickListener(mOnClickBtn1);

            mBothSideButton.setSelected(mButtonCheck_flag);
            mBothSideButtonCheck.setSelected(mButtonCheck_flag);

            TextView textview = (TextView)view.findViewById(R.id.btn_both_side_print_check_text);

            textview.setText(mbtntitle);
        }
        else
        {
            mBothSideButton.setVisibility(View.GONE);
            mBothSideButtonCheck.setVisibility(View.GONE);
        }

        BlueDialog dialog = (BlueDialog) getDialog();
        Bundle args = getArguments();
        if (args != null) {
            // GuidanceView
            setupMessage(dialog, args);

            // フィードバックレイアウト(1行)
            setFeedbackOneLine(dialog, args);

            // ボタン
            setupButton(dialog, args);

            // Sent last, after message, feedback and buttons are set, so a receiver can adjust the
            // finished dialog it gets under "DIALOG".
            Enum<?> eventId = (Enum<?>) args.getSerializable(ARGS_CREATE_DIALOG_EVENTID);
            if (eventId instanceof GenericId) {
                ParamSet param = new ParamSet();
                param.put("FRAGMENT", this);
                param.put("DIALOG", dialog);
                param.put("PARAM_BUNDLE", args.getBundle(ARGS_EVENT_PARAMS));
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), (GenericId) eventId, param));
            }
        }

        return view;
    }

    /**
     * Shared by the check row and its check image, so tapping either one toggles the same flag.
     */
    final View.OnClickListener mOnClickBtn1 = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Ignores clicks on a view that is disabled or not visible, including the hidden state
            // set when mbtnview is false.
            if (!v.isEnabled() || v.getVisibility() != View.VISIBLE)
            {
                return ;
            }
            Buzzer.play(0);

            if (mBothSideButtonCheck != null && mBothSideButton != null)
            {
                // Flips the flag and gives both views the same selected state, so the row and the
                // check mark always agree.
                if (mButtonCheck_flag == false)
                {
                    mButtonCheck_flag = true ;
                    mBothSideButtonCheck.setSelected(mButtonCheck_flag);
                    mBothSideButton.setSelected(mButtonCheck_flag);
                }
                else if (mButtonCheck_flag == true)
                {
                    mButtonCheck_flag = false ;
                    mBothSideButtonCheck.setSelected(mButtonCheck_flag);
                    mBothSideButton.setSelected(mButtonCheck_flag);
                }
            }

            // The holder always receives the current flag, so the fax job follows what the check
            // shows.
            mFaxSettingDataHolder.setSelectedPrintOnTwoSides(mButtonCheck_flag);

            return;
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateDialog()");
        // The Runnable runs on touch events and restarts the auto-reset timer with a null reason.
        // Each step is null-checked, so touches before a UIManager is present do nothing.
        BlueDialog dialog = new BlueDialog(getActivity(), new Runnable() {
            // タッチ系イベント時の共通処理
                @Override
                public void run() {
                    // タッチイベント時にオートリセットタイマーをリセット
                    if (mUIManager != null) {
                        SmartAppService appService = mUIManager.getAppService();
                        if (appService != null) {
                            SmartAppReset appReset = appService.getAppReset();
                            if (appReset != null) {
                                appReset.startTimer(null);
                            }
                        }
                    }
                }
            }, null, null
            );
        return dialog;
    }

    protected void setupMessage(BlueDialog dialog, Bundle args) {
        // Builds the text from every resource id. For example, ids giving "Send to %s?" and
        // "Check_$_lines" with params ["A"] give "Send to A?\nCheck\nlines".
        if (args.containsKey(ARGS_GUIDANCE_TEXTID)) {
            int[] msgIds = args.getIntArray(ARGS_GUIDANCE_TEXTID);
            if (msgIds != null) {
                CharSequence[] msgs = new CharSequence[msgIds.length];
                for (int i = 0; i < msgIds.length; i++) {
                    msgs[i] = getResources().getText(msgIds[i]);
                }
                String message = TextUtils.join("\n", msgs);
                // An empty joined text leaves the dialog message unset.
                if (!TextUtils.isEmpty(message)) {
                    message = message.replace("_$_", "\n");
                    String[] formats = args.getStringArray(ARGS_GUIDANCE_PARAMS);
                    // Formatting runs only when params exist, so a message with no params is shown
                    // as written, % signs included.
                    if (formats != null && formats.length > 0) {
                        message = String.format(message, (Object[]) formats);
                    }
                    dialog.setMessage(message);
                }
            }
        }
    }

    protected void setFeedbackOneLine(BlueDialog dialog, Bundle args) {
        // Adds the feedback line only if setOneLineFeedBack was called; the parameter string may
        // be null.
        if (args.containsKey(ARGS_FEEDBACK_ONE_LINE_TEXTID)) {
            int msgId = args.getInt(ARGS_FEEDBACK_ONE_LINE_TEXTID);
            CharSequence msg = getResources().getText(msgId);

            String param = args.getString(ARGS_FEEDBACK_ONE_LINE_PARAMS);
            dialog.addFeedback(msg, param);
        }
    }

    protected void setupButton(BlueDialog dialog, Bundle args) {
        // Each button appears only if its text id was set. All of them report to this fragment's
        // onClick, which looks up the event and close flag by button id.
        if (args.containsKey(ARGS_POSITIVE_BUTTON_TEXTID)) {
            dialog.setPositiveButton(args.getInt(ARGS_POSITIVE_BUTTON_TEXTID), this);
        }
        if (args.containsKey(ARGS_NEUTRAL_BUTTON_TEXTID)) {
            dialog.setNeutralButton(args.getInt(ARGS_NEUTRAL_BUTTON_TEXTID), this);
        }
        if (args.containsKey(ARGS_NEGATIVE_BUTTON_TEXTID)) {
            dialog.setNegativeButton(args.getInt(ARGS_NEGATIVE_BUTTON_TEXTID), this);
        }

        // The back key is routed to onClick only when setBackPressed was called.
        if (args.containsKey(ARGS_BACKPRESSED_BUTTONID)) {
            dialog.setBackPressed(this);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = getArguments();
        if (args != null) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEUTRAL:
            case DialogInterface.BUTTON_NEGATIVE:
                // Reads the pressed button's event id and close flag via BACKPRESSED_MAP; a
                // missing close flag means the dialog stays open.
                onClickButton(which, (Enum<?>) args.getSerializable(BACKPRESSED_MAP.get(which)[0]),
                        args.getBundle(ARGS_EVENT_PARAMS),
                        args.getBoolean(BACKPRESSED_MAP.get(which)[1], false));
                break;
            // Back key: the stored button id decides which button's keys are used, and the default
            // -1001 selects the back-key keys themselves.
            case -1001:
                int button = args.getInt(ARGS_BACKPRESSED_BUTTONID, -1001);
                String[] keys = BACKPRESSED_MAP.get(button);
                // A stored id that is neither one of the three buttons nor -1001 has no entry, so
                // the back press does nothing.
                if (keys != null) {
                    onClickButton(button, (Enum<?>) args.getSerializable(keys[BACKPRESSED_EVENTID]),
                            args.getBundle(ARGS_EVENT_PARAMS),
                            args.getBoolean(keys[BACKPRESSED_ISCLOSE], false));
                }
                break;
            default:
                Logger.w(TAG, "onClick():illegal click event: " + which);
                break;
            }
        }
    }

    // ボタン押下処理
    private void onClickButton(int which, Enum<?> eventId, Bundle bundle, boolean isClose) {
        // The buzzer always sounds. The event is sent only when the id is a GenericId, so a button
        // set with a null event can still close the dialog. Sending comes before closing so that
        // receivers still get this fragment.
        Buzzer.play();
        if (eventId instanceof GenericId) {
            ParamSet param = new ParamSet();
            param.putInt("DIALOG_BUTTON", which);
            param.put("FRAGMENT", this);
            param.put("PARAM_BUNDLE", bundle);
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), (GenericId) eventId, param));
        }
        if (isClose) {
            closeSelf();
        }
    }

    private void closeSelf() {
        // Closing goes through UIEVENT_CLOSE_DIALOG to the UIManager rather than through dismiss.
        // Without a UIManager the call has no effect.
        ParamSet param = new ParamSet();
        param.put("DIALOG_FRAGMENT", this);
        if (getUIManager() != null) {
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, param));
        }
    }

    /**
     * Called from the app-reset handler before the close decision; subclasses may override it.
     */
    protected void closeSkb() {
        // nop
    }

    /**
     * AutoReset停止.
     */
    private void stopAutoreset() {
        if (mUIManager == null) {
            Logger.e(TAG, "UIManager is null.");
            return;
        }

        // テンプレート運用指定
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // In auto-reset mode the timer keeps running while the dialog is open, so an auto reset
        // can still happen.
        boolean autoReset = args.getBoolean(ARGS_AUTORESET, DEFAULT_AUTORESET);
        if (autoReset == true) {
            return;
        }
        SmartAppService appService = mUIManager.getAppService();
        if (appService != null) {
            SmartAppReset appReset = appService.getAppReset();
            // Stops the timer with the DISPLAY_ALERT reason, the same reason startAutoreset passes
            // when onDestroy restarts it.
            appReset.stopTimer(SmartAppReset.ResetStopReason.DISPLAY_ALERT);
        }
    }

    /**
     * AutoReset開始
     */
    private void startAutoreset() {
        if (mUIManager == null) {
            Logger.e(TAG, "UIManager is null.");
            return;
        }

        SmartAppService appService = mUIManager.getAppService();
        if (appService != null) {
            SmartAppReset appReset = appService.getAppReset();
            // Called from onDestroy; it only logs and returns when no UIManager was attached.
            appReset.startTimer(SmartAppReset.ResetStopReason.DISPLAY_ALERT);
        }
    }

    /**
     * AppReset
     */
    private boolean isAppResetClose(ParamSet param) {
        // Decides whether an app reset closes the dialog. A reset caused by the auto-reset timer
        // returns false unless auto-reset mode is on; otherwise the APPRESET_ISCLOSE flag decides.
        // For example, reasons {AUTO_RESET_TIMER} with setAppReset(false, true) gives false, and
        // with setAppReset(true, true) gives true.
        boolean closeDialog = false;
        Bundle args = getArguments();
        if (args != null) {
            if (param != null && param.get("RESET_REASONS") instanceof Set<?>) {
                @SuppressWarnings("unchecked")
                Set<SmartAppReset.ResetReason> reasons = (Set<SmartAppReset.ResetReason>) param.get(
                        "RESET_REASONS");
                if (reasons != null && reasons.contains(SmartAppReset.ResetReason.AUTO_RESET_TIMER)
                        && args.getBoolean(ARGS_AUTORESET, DEFAULT_AUTORESET) == false) {
                    // オートリセットタイマーによる場合で、かつオートリセット運用でない場合
                    return closeDialog;
                }
            }
            // Reached when the reasons are missing, are not a Set, or do not include the
            // auto-reset timer, or when auto-reset mode is on. It defaults to false.
            closeDialog = args.getBoolean(ARGS_APPRESET_ISCLOSE,
                    DEFAULT_APPRESET_ISCLOSE);
        }
        return closeDialog;
    }
}
