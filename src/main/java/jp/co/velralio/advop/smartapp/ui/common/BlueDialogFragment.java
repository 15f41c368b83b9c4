package jp.co.velralio.advop.smartapp.ui.common;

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
import android.widget.ViewFlipper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventFilter;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;

/**
 * 
 * Alert Dialog.<br>
 * 
 * 
 */
public class BlueDialogFragment extends DialogFragment implements UIEventReceiver, DialogInterface.OnClickListener {

    public static final String TAG = "UI:BDlg";

    /** Arguments KEY：GUIDANCE_TEXTID */
    private static final String ARGS_GUIDANCE_TEXTID = "GUIDANCE_TEXTID";
    /** Arguments KEY：VARIABLE_TEXT */
    private static final String ARGS_VARIABLE_TEXT = "VARIABLE_TEXT";
    /** Arguments KEY：FEEDBACK_ONE_LINE_TEXTID_VARIABLE */
    private static final String ARGS_FEEDBACK_ONE_LINE_TEXTID_VARIABLE = "FEEDBACK_ONE_LINE_TEXTID_VARIABLE";
    /** Arguments KEY：FEEDBACK_ONE_LINE_PARAMS_VARIABLE */
    private static final String ARGS_FEEDBACK_ONE_LINE_PARAMS_VARIABLE = "FEEDBACK_ONE_LINE_PARAMS_VARIABLE";
    /** Arguments KEY：GUIDANCE_PARAMS */
    private static final String ARGS_GUIDANCE_PARAMS = "GUIDANCE_PARAMS";

    /** Arguments KEY：navigation button text resource ID (positive) */
    private static final String ARGS_POSITIVE_BUTTON_TEXTID = "POSITIVE_BUTTON_TEXTID";
    /** Arguments KEY：navigation button enabled (positive) */
    private static final String ARGS_POSITIVE_BUTTON_ENABLED = "POSITIVE_BUTTON_ENABLED";
    /** Arguments KEY：navigation button text resource ID (neutral) */
    private static final String ARGS_NEUTRAL_BUTTON_TEXTID = "NEUTRAL_BUTTON_TEXTID";
    /** Arguments KEY：navigation button text resource ID (negative) */
    private static final String ARGS_NEGATIVE_BUTTON_TEXTID = "NEGATIVE_BUTTON_TEXTID";
    /** Arguments KEY：button ID to act as on back pressed */
    private static final String ARGS_BACKPRESSED_BUTTONID = "BACKPRESSED_BUTTONID";

    /** Arguments KEY：navigation button event (positive) */
    private static final String ARGS_POSITIVE_BUTTON_EVENTID = "POSITIVE_BUTTON_EVENTID";
    /**
     * Arguments KEY：Click event (positive) -> dialog close action keep=false/close=true (positive)
     */
    private static final String ARGS_POSITIVE_BUTTON_ISCLOSE = "POSITIVE_BUTTON_ISCLOSE";
    /** Arguments KEY：navigation button event (neutral) */
    private static final String ARGS_NEUTRAL_BUTTON_EVENTID = "NEUTRAL_BUTTON_EVENTID";
    /**
     * Arguments KEY：Click event (neutral) -> dialog close action keep=false/close=true (neutral)
     */
    private static final String ARGS_NEUTRAL_BUTTON_ISCLOSE = "NEUTRAL_BUTTON_ISCLOSE";
    /** Arguments KEY：navigation button event (negative) */
    private static final String ARGS_NEGATIVE_BUTTON_EVENTID = "NEGATIVE_BUTTON_EVENTID";
    /**
     * Arguments KEY：Click event (negative) -> dialog close action keep=false/close=true (negative)
     */
    private static final String ARGS_NEGATIVE_BUTTON_ISCLOSE = "NEGATIVE_BUTTON_ISCLOSE";
    /** Arguments KEY: Backpressed event */
    private static final String ARGS_BACKPRESSED_EVENTID = "BACKPRESSED_EVENTID";
    /** Arguments KEY: Backpressed close flag */
    private static final String ARGS_BACKPRESSED_ISCLOSE = "BACKPRESSED_ISCLOSE";
    /** BACKPRESSED name and event name */
    // @formatter:off
    private static final Map<Integer, String[]> BACKPRESSED_MAP = new HashMap<Integer, String[]>() {
        {
            put(DialogInterface.BUTTON_POSITIVE, new String[] { ARGS_POSITIVE_BUTTON_EVENTID, ARGS_POSITIVE_BUTTON_ISCLOSE });
            put(DialogInterface.BUTTON_NEUTRAL, new String[] { ARGS_NEUTRAL_BUTTON_EVENTID, ARGS_NEUTRAL_BUTTON_ISCLOSE });
            put(DialogInterface.BUTTON_NEGATIVE, new String[] { ARGS_NEGATIVE_BUTTON_EVENTID, ARGS_NEGATIVE_BUTTON_ISCLOSE });
            // -1001 is the "which" value handled as a back press in onClick. Entry per button:
            // {event key, close-flag key}, read by the back-press case there.
            put(-1001, new String[] { ARGS_BACKPRESSED_EVENTID, ARGS_BACKPRESSED_ISCLOSE });
        }
    };// @formatter:on

    /** Arguments KEY: Event parameters. */
    protected static final String ARGS_EVENT_PARAMS = "EVENT_PARAMS";

    /** Arguments KEY：create dialog event */
    protected static final String ARGS_CREATE_DIALOG_EVENTID = "CREATE_DIALOG_EVENTID";
    /** Arguments KEY：message open event parameter (buzzer) */
    private static final String ARGS_OPEN_BUZZER = "OPEN_BUZZER";
    /** Arguments KEY：auto reset enabled */
    private static final String ARGS_AUTORESET = "AUTORESET";
    /** Arguments KEY：auto reset close dialog */
    private static final String ARGS_APPRESET_ISCLOSE = "APPRESET_ISCLOSE";
    /** Arguments KEY：timeout */
    private static final String ARGS_CLOSE_TIME = "CLOSE_TIME";
    /** Arguments KEY：Restore dialog */
    private static final String ARGS_RESTORE_DIALOG = "RESTORE";
    /** Arguments KEY：onPuase is to close dialog */
    private static final String ARGS_CLOSE_PAUSE = "CLOSE_PAUSE";
    /** Arguments KEY：stop button close */
    private static final String ARGS_CLOSE_DIALOG_BY_STOPBUTTON = "ARGS_CLOSE_DIALOG_BY_STOPBUTTON";
    /** Arguments KEY: back key action */
    private static final String ARGS_BACKKEY_ACTION = "BACKKEY_ACTION";

    private static final String ARGS_APPSTAT_STATE = "APPSTAT_STATE";
    private static final String ARGS_APPSTAT_ERR_MESSAGE = "APPSTAT_ERR_MESSAGE";
    private static final String ARGS_APPSTAT_ERR_TYPE = "ARGS_APPSTAT_ERR_TYPE";

    private static final String ARGS_MESSAGE_ID = "MESSAGE_ID";

    /**
     * The BlueDialog created in onCreateDialog; null before that.
     */
    private BlueDialog mDialog;
    /**
     * True when onResume disabled the back key, so closeSelf() must return it.
     */
    private boolean mIsBackkeyArg = false;

    /** default values */
    private static final boolean DEFAULT_AUTORESET = false;
    private static final boolean DEFAULT_APPRESET_ISCLOSE = false;

    private static final String SAVED_STARTED = "mStarted";
    /**
     * Guards the open buzzer so it plays once per fragment, including across recreation.
     */
    private boolean mStarted = false;

    protected FragmentSlider mSlider;

    /**
     * Non-null only for dialogs built with a timeout; it posts mTimeout.
     */
    private Handler mHandler;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            closeSelf();
        }
    };

    /**
     * Restart the dialog timeout timer.
     * 
     * @param timeout
     *            The new timeout time, in milliseconds.
     */
    public void resetCloseTimer(long timeout) {
        long uptimeMillis_timeout = SystemClock.uptimeMillis() + timeout;
        // The timer is only reset when the new timeout is over 1000 ms and a handler exists. The
        // handler is only created in onAttach for a dialog built with a timeout, so this does
        // nothing otherwise. Example: 500 is ignored; 5000 closes the dialog 5 s from now and
        // cancels the earlier deadline.
        if (uptimeMillis_timeout > SystemClock.uptimeMillis() + 1000L && mHandler != null) {
            mHandler.removeCallbacks(mTimeout);
            mHandler.postAtTime(mTimeout, uptimeMillis_timeout);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.d(TAG, "onAttach:" + getClass().getSimpleName());
        super.onAttach(activity);
        Bundle args = getArguments();

        if (args != null) {
            long uptimeMillis_timeout = args.getLong(ARGS_CLOSE_TIME);
            // ARGS_CLOSE_TIME is an absolute SystemClock.uptimeMillis() deadline set by
            // Builder.build(), so a re-attached fragment keeps the original deadline rather than
            // starting a new one. Example: built at uptime 10000 with a 30000 ms timeout gives
            // 40000; attaching at 20000 schedules the close 20000 ms later. The close is only
            // scheduled when more than one second remains.
            if (uptimeMillis_timeout > SystemClock.uptimeMillis() + 1000L) {
                mHandler = new Handler();
                mHandler.postAtTime(mTimeout, uptimeMillis_timeout);
            } else if (uptimeMillis_timeout > 0) {
                dismiss();
            }
        }

        if (activity instanceof UIManager) {
            mUIManager = (UIManager) activity;
            UIEventFilter filter = new UIEventFilter();
            for (GenericId action : getActions()) {
                filter.addAction(action);
            }
            mUIManager.registerUIEventReceiver(this, filter);
        }
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        Bundle args = getArguments();
        if (args != null) {
            ParamSet param = new ParamSet();
            if (((SmartAppActivity) mUIManager).getBackkeySetting()) {
                // Set value of [Return key effectiveness setting] according to BlueDialog.
                int canUseBackKey = 1;
                // Back key state depends on the buttons. With only a positive button, back is
                // disabled. With a neutral or negative button, back stays enabled only if a
                // back-pressed button ID was set. If back is disabled here, mIsBackkeyArg makes
                // closeSelf() hand the key back.
                if (args.containsKey(ARGS_POSITIVE_BUTTON_TEXTID)
                        && !args.containsKey(ARGS_NEGATIVE_BUTTON_TEXTID)
                        && !args.containsKey(ARGS_NEUTRAL_BUTTON_TEXTID)) {
                    mIsBackkeyArg = true;
                    canUseBackKey = 0;
                } else {
                    if (args.containsKey(ARGS_BACKPRESSED_BUTTONID)) {
                        mIsBackkeyArg = false;
                    } else {
                        mIsBackkeyArg = true;
                        canUseBackKey = 0;
                    }
                }
                param.putInt("ENABLE_BACK_BUTTON", canUseBackKey);
                mUIManager.getAppService()
                        .executeCommand(
                                new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON,
                                        param));
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();
        ParamSet param = new ParamSet();
        // Hand back backkey setting
        param.putInt("ENABLE_BACK_BUTTON", ((SmartAppActivity) mUIManager).canUseBackButton());
        mUIManager.getAppService().executeCommand(
                new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, param));
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach:" + getClass().getSimpleName());
        super.onDetach();
        if (mUIManager != null) {
            mUIManager.unregisterUIEventReceiver(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring mStarted stops the open buzzer from replaying when the fragment is
            // recreated.
            mStarted = savedInstanceState.getBoolean(SAVED_STARTED);
        }
        // onAttach runs before onCreate, so mUIManager is already set when the auto-reset timer is
        // stopped here.
        stopAutoreset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restarts the auto-reset timer on every destroy, including dialogs with autoreset set,
        // for which onCreate did not stop it.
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
        if (getDialog() != null && getDialog().isShowing()) {
            Bundle args = getArguments();
            // play buzzer.
            if (args != null && !mStarted && args.containsKey(ARGS_OPEN_BUZZER)) {
                int buzzerId = args.getInt(ARGS_OPEN_BUZZER, 0);
                Buzzer.play(buzzerId);
                Logger.i(TAG, "buzzer: " + buzzerId);
            }
        }
        mStarted = true;
    }

    public void closeSelfMessageOnPause() {
        // Closes only for dialogs built with setCloseOnPause(true); the flag defaults to false.
        Bundle args = getArguments();
        if (args != null) {
            boolean closePause = args.getBoolean(ARGS_CLOSE_PAUSE);
            if (closePause) {
                closeSelf();
            }
        }
    }

    /** UI manager */
    private UIManager mUIManager;

    /**
     * get UIManager.<br>
     * 
     * @return UIManager
     */
    protected UIManager getUIManager() {
        return mUIManager;
    }

    /**
     * Subclasses may override this to receive more events. Each extra action needs a receiver from
     * getActionReceiver(), or onReceiveUIEvent ignores it.
     */
    protected GenericId[] getActions() {
        return new GenericId[] { UIEventId.UIEVENT_RESTORE_COMPLETED,
                UIEventId.UIEVENT_CLOSE_SCREEN, UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND,
                UIEventId.UIEVENT_CLICK_STOPBUTTON, UIEventId.UIEVENT_DIALOG_BUTTON_ENABLE,
                UIEventId.UIEVENT_APP_RESET_OPERATION, UIEventId.UIEVENT_CHANGED_LEGACY,
                UIEventId.UIEVENT_CLEAR_USERCODE };
    }

    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Returns null for actions with no map entry.
        return mUIEventMap.get(action);
    }

    /**
     * Event map
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            // @formatter:off

            put(UIEventId.UIEVENT_RESTORE_COMPLETED, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Bundle args = getArguments();
                    // Closes after a restore unless the dialog was built with
                    // setRestoreDialog(true). Dialogs with no arguments always close.
                    if (args == null || !args.getBoolean(ARGS_RESTORE_DIALOG, false)) {
                        closeSelf();
                    }
                }
            });

            put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");
                    Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
                    // Removes the page named in the event from this dialog's slider. mSlider is
                    // null until onCreateView runs.
                    if (event.getParam().get("FRAGMENT") instanceof Fragment && mSlider != null && fragment != null) {
                        mSlider.removeFragment(fragment);
                    }
                }
            });

            put(UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_SHOW_BLUEDIALOG_2ND");
                    Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
                    String tag = event.getParam().getString("FRAGMENT_TAG", null);
                    // Only the dialog whose fragment tag equals FRAGMENT_TAG adds the page, so
                    // other open BlueDialogs ignore the event.
                    if (fragment != null && TextUtils.equals(tag, getTag()) && mSlider != null) {
                        mSlider.addFragment(fragment);
                    }
                }
            });

            put(UIEventId.UIEVENT_CLICK_STOPBUTTON, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CLICK_STOPBUTTON");
                    Bundle args = getArguments();
                    if (args != null && args.getBoolean(ARGS_CLOSE_DIALOG_BY_STOPBUTTON, false)) {
                        closeSelf();
                    }
                }
            });

            put(UIEventId.UIEVENT_DIALOG_BUTTON_ENABLE, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_DIALOG_BUTTON_ENABLE");
                    if (mDialog != null && mDialog.isShowing()) {
                        // Makes the dialog touchable again, only while it is showing.
                        mDialog.setTouchable(true);
                    }
                }
            });

            put(UIEventId.UIEVENT_APP_RESET_OPERATION, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_APP_RESET_OPERATION");
                    // closeSkb() is a subclass hook and is called even when the dialog stays open.
                    closeSkb();
                    if (isAppResetClose(event.getParam())) {
                        closeSelf();
                    }
                }
            });

            // Legacy changed event: enable or disable all buttons according to the result
            put(UIEventId.UIEVENT_CHANGED_LEGACY, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CHANGED_LEGACY");
                    // A missing RESULT counts as false.
                    boolean isChangeLegacy = event.getParam().getBoolean("RESULT", false);
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.setAllButtonDisabledOnLegacyChanged(isChangeLegacy);
                    }
                }
            });

            // @formatter:on
        }
    };

    @Override
    public void onReceiveUIEvent(UIEvent event) {
        UIEventReceiver mUIEventReceiver;
        // Events with no receiver, such as ones listed in getActions() but absent from
        // mUIEventMap, are dropped silently.
        if ((mUIEventReceiver = getActionReceiver(event.getAction())) != null) {
            mUIEventReceiver.onReceiveUIEvent(event);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.smartapp_dialog_blue, container, false);

        // The slider switches child fragments inside the dialog's ViewFlipper. It must exist
        // before the create event below, whose receivers may add pages.
        mSlider = new FragmentSlider(getUIManager(), getChildFragmentManager(),
                (ViewFlipper) rootView.findViewById(R.id.smartapp_bluedialog_container));

        // DialogFragment creates the dialog in onCreateDialog before onCreateView, so this is the
        // BlueDialog built there.
        final BlueDialog dialog = (BlueDialog) getDialog();

        Bundle args = getArguments();

        if (args != null) {
            // setup guidance message.
            setupMessage(dialog, args);
            setFeedbackOneLineVariable(dialog, args);
            // setup buttons.
            setupButton(dialog, args);

            if (args.containsKey(ARGS_BACKKEY_ACTION)) {
                dialog.setBackkeyAction(args.getInt(ARGS_BACKKEY_ACTION));
            }

            // The optional create event passes this fragment, the dialog and the caller's event
            // bundle, so a receiver can change the dialog before it shows. Values that are not a
            // GenericId send nothing.
            Enum<?> eventId = (Enum<?>) args.getSerializable(ARGS_CREATE_DIALOG_EVENTID);
            if (eventId instanceof GenericId) {
                ParamSet params = new ParamSet();
                params.put("FRAGMENT", this);
                params.put("DIALOG", dialog);

                params.put("PARAM_BUNDLE", args.getBundle(ARGS_EVENT_PARAMS));

                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), (GenericId) eventId, params));
            }
        }

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateDialog()");
        // TimerRunnable is handed to BlueDialog so the dialog can restart the auto-reset timer.
        mDialog = new BlueDialog(getActivity(), new TimerRunnable(), null, null);

        return mDialog;
    }

    protected void setupMessage(BlueDialog dialog, Bundle args) {
        // Bundle to message, and set it to dialog
        if (args.containsKey(ARGS_GUIDANCE_TEXTID)) {
            // The message is built in this order: join resources with newlines, put the variable
            // text in every "%s", turn "_$_" into a newline, then String.format with the guidance
            // params. Example: texts "File %s" and "Done", variable "a.pdf" give "File
            // a.pdf\nDone".
            int resIdList[] = args.getIntArray(ARGS_GUIDANCE_TEXTID);
            if (resIdList != null) {
                CharSequence[] list = new CharSequence[resIdList.length];
                for (int i = 0; i < resIdList.length; i++) {
                    list[i] = getResources().getText(resIdList[i]);
                }
                String msg = TextUtils.join("\n", list);

                // insert variable text.
                if (args.containsKey(ARGS_VARIABLE_TEXT)) {
                    String variableText = args.getString(ARGS_VARIABLE_TEXT);
                    msg = msg.replace("%s", variableText);
                }

                // set to dialog
                if (!TextUtils.isEmpty(msg)) {
                    msg = msg.replace("_$_", "\n");
                    String[] params = args.getStringArray(ARGS_GUIDANCE_PARAMS);
                    // String.format is skipped when there are no params, so literal "%" sequences
                    // stay as written. Because "%s" was already replaced by the variable text,
                    // format only fills the specifiers that remain.
                    if (params != null && params.length > 0) {
                        msg = String.format(msg, (Object[]) params);
                    }
                    dialog.setMessage(msg);
                }
            }
        }
    }

    /**
     * set a parameter extent the message of one line Feedback.
     * 
     * @param dialog
     *            BlueDialog.
     * @param args
     *            Arguments
     */
    protected void setFeedbackOneLineVariable(BlueDialog dialog, Bundle args) {
        // Bundle to message, and set it to dialog
        if (args.containsKey(ARGS_FEEDBACK_ONE_LINE_TEXTID_VARIABLE)) {
            int resId = args.getInt(ARGS_FEEDBACK_ONE_LINE_TEXTID_VARIABLE);
            // set to feed back string message.
            String TextIDstr = (String) getResources().getText(resId);
            // set to feed back string variable.
            String paramsstr = args.getString(ARGS_FEEDBACK_ONE_LINE_PARAMS_VARIABLE);
            // Every "%s" in the resource text is replaced, not only the first.
            String FeedBackstr = TextIDstr.replace("%s", paramsstr);

            // these parameter pass to dialog
            dialog.addLargeOneLineFeedback(FeedBackstr, "");
        }
    }

    /**
     * set a button from Bundle into dialog.
     * 
     * @param dialog
     *            BlueDialog.
     * @param args
     *            Arguments
     */
    protected void setupButton(BlueDialog dialog, Bundle args) {
        if (args.containsKey(ARGS_POSITIVE_BUTTON_TEXTID)) {
            int textid = args.getInt(ARGS_POSITIVE_BUTTON_TEXTID);
            dialog.setPositiveButton(textid, this);
            // The enabled state is applied only when set explicitly. An absent key leaves the
            // dialog's default.
            if (args.containsKey(ARGS_POSITIVE_BUTTON_ENABLED)) {
                dialog.setPositiveButtonEnabled(args.getBoolean(ARGS_POSITIVE_BUTTON_ENABLED, true));
            }
        }
        if (args.containsKey(ARGS_NEUTRAL_BUTTON_TEXTID)) {
            dialog.setNeutralButton(args.getInt(ARGS_NEUTRAL_BUTTON_TEXTID), this);
        }
        if (args.containsKey(ARGS_NEGATIVE_BUTTON_TEXTID)) {
            dialog.setNegativeButton(args.getInt(ARGS_NEGATIVE_BUTTON_TEXTID), this);
        }
        // for backkey
        if (args.containsKey(ARGS_BACKPRESSED_BUTTONID)) {
            dialog.setBackPressed(this);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = getArguments();
        if (args != null) {
            // check of click event, and send an event by click.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    onClickButton(which, (Enum<?>) args.getSerializable(ARGS_POSITIVE_BUTTON_EVENTID), 
                            args.getBundle(ARGS_EVENT_PARAMS), args.getBoolean(ARGS_POSITIVE_BUTTON_ISCLOSE, false));
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    onClickButton(which, (Enum<?>) args.getSerializable(ARGS_NEUTRAL_BUTTON_EVENTID), 
                            args.getBundle(ARGS_EVENT_PARAMS), args.getBoolean(ARGS_NEUTRAL_BUTTON_ISCLOSE, false));
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    onClickButton(which, (Enum<?>) args.getSerializable(ARGS_NEGATIVE_BUTTON_EVENTID), 
                            args.getBundle(ARGS_EVENT_PARAMS), args.getBoolean(ARGS_NEGATIVE_BUTTON_ISCLOSE, false));
                    break;
                case -1001:
                    // back pressed: act as the configured button
                    int backtype = args.getInt(ARGS_BACKPRESSED_BUTTONID, -1001);
                    String[] arg = BACKPRESSED_MAP.get(backtype);
                    if (arg != null) {
                        onClickButton(backtype, (Enum<?>) args.getSerializable(arg[0]),
                                args.getBundle(ARGS_EVENT_PARAMS), args.getBoolean(arg[1], false));
                    }
                    break;
                default:
                    Logger.w(TAG, "onClick():illegal click event: " + which);
                    break;
            }
        }
    }

    /**
     * send event based on Button.
     * 
     * @param which
     *            Button ID
     * @param eventId
     *            Event ID
     * @param bundle
     *            "Bundle class" stored the event parameters
     * @param isClose
     *            [true]:Close dialog, [false]:Do not close dialog
     */
    protected void onClickButton(int which, Enum<?> eventId, Bundle bundle, boolean isClose) {
        // The click buzzer plays on every button press, even one with no event and no close.
        Buzzer.play();

        // A null or non-GenericId event sends nothing, but the close flag is still honoured.
        if (eventId instanceof GenericId) {
            ParamSet params = new ParamSet();
            params.putInt("DIALOG_BUTTON", which);
            params.put("FRAGMENT", this);
            params.put("PARAM_BUNDLE", bundle);
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), (GenericId) eventId, params));
        }

        // close dialog
        if (isClose) {
            closeSelf();
        }
    }

    private void closeSelf() {
        // This does not dismiss the fragment itself. It asks the UI manager to close it through
        // UIEVENT_CLOSE_DIALOG, carrying the message ID set by setMessageId (or null). Nothing
        // happens when no UI manager is attached.
        ParamSet params = new ParamSet();
        params.put("DIALOG_FRAGMENT", this);
        Bundle args = getArguments();
        params.put("DIALOG_MESSAGE_ID", args != null ? args.getString(ARGS_MESSAGE_ID) : null);

        if (getUIManager() != null) {
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, params));
            // returning information of key and event
            if (mIsBackkeyArg) {
                getUIManager().returnBackkey(UIEventId.UIEVENT_CLOSE_DIALOG);
            }
        }
    }

    /**
     * Hook for subclasses, called on app reset; empty here.
     */
    protected void closeSkb() {
    }

    /**
     * Stop timer counter of AutoReset.
     */
    private void stopAutoreset() {
        if (mUIManager == null) {
            Logger.e(TAG, "UIManager is null.");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                // The timer is paused only for dialogs without autoreset (the default). Dialogs
                // with autoreset leave the countdown running.
                boolean autoreset = args.getBoolean(ARGS_AUTORESET, DEFAULT_AUTORESET);
                if (!autoreset) {
                    SmartAppService service = mUIManager.getAppService();
                    if (service != null) {
                        SmartAppReset reset = service.getAppReset();
                        reset.stopTimer(SmartAppReset.ResetStopReason.DISPLAY_ALERT);
                    }
                }
            }
        }
    }

    /**
     * Restart timer counter of AutoReset.
     */
    private void startAutoreset() {
        if (mUIManager == null) {
            Logger.e(TAG, "UIManager is null.");
        } else {
            SmartAppService service = mUIManager.getAppService();
            if (service != null) {
                SmartAppReset reset = service.getAppReset();
                reset.startTimer(SmartAppReset.ResetStopReason.DISPLAY_ALERT);
            }
        }
    }

    private boolean isAppResetClose(ParamSet param) {
        // A reset caused by the auto-reset timer never closes a dialog that did not enable
        // autoreset. Any other reset closes it only if the close flag was set, which defaults to
        // false.
        boolean isClose = false;
        Bundle args = getArguments();
        if (args != null) {
            Logger.d(TAG, "param:" + param);
            if (param != null && param.get("RESET_REASONS") instanceof Set<?>) {
                Set<SmartAppReset.ResetReason> reasons = (Set<SmartAppReset.ResetReason>) param.get("RESET_REASONS");
                if (reasons != null) {
                    if (reasons.contains(SmartAppReset.ResetReason.AUTO_RESET_TIMER)
                            && args.getBoolean(ARGS_AUTORESET, DEFAULT_AUTORESET) == false) {
                        Logger.d(TAG, "args.getBoolean(ARGS_AUTORESET, DEFAULT_AUTORESET) == false");
                        return false;
                    }
                }
            }
            isClose = args.getBoolean(ARGS_APPRESET_ISCLOSE, DEFAULT_APPRESET_ISCLOSE);
        }
        return isClose;
    }

    /**
     * Restarts the auto reset timer.
     */
    public class TimerRunnable implements Runnable {
        @Override
        public void run() {
            // Restarts the auto-reset timer with a null reason; each step is skipped when its
            // object is missing.
            if (mUIManager != null) {
                SmartAppService service = mUIManager.getAppService();
                if (service != null) {
                    SmartAppReset reset = service.getAppReset();
                    if (reset != null) {
                        reset.startTimer(null);
                    }
                }
            }
        }
    }

    /**
     * Builder of BlueDialogFragment.<br>
     * 
     *
     */
    public static class Builder {

        /** Property which Do set */
        protected final Bundle mParams = new Bundle();

        /** timeout[ms] */
        long mTimeout = 0;

        /**
         * set a flag of restore dialog.
         * 
         * @param restore
         *            restore dialog or not.
         * @return Builder
         */
        public Builder setRestoreDialog(boolean restore) {
            mParams.putBoolean(ARGS_RESTORE_DIALOG, restore);
            return this;
        }

        /**
         * set a buzzer Id when dialog opens.
         * 
         * @param ActionId
         *            buzzer Id
         * @return Builder
         */
        public Builder setOpenBuzzer(int ActionId) {
            mParams.putInt(ARGS_OPEN_BUZZER, ActionId);
            return this;
        }

        /**
         * set a timeout.
         * 
         * @param timeout
         *            timeout value[ms]
         * @return Builder
         */
        public Builder setTimeout(long timeout) {
            // Kept as a duration until build(), where it becomes an absolute deadline.
            mTimeout = timeout;
            return this;
        }

        /**
         * set a event parameter.
         * 
         * @param params
         *            parameter storing event
         * @return Builder
         */
        public Builder setEventParams(Bundle params) {
            mParams.putBundle(ARGS_EVENT_PARAMS, params);
            return this;
        }

        /**
         * set a message.
         *  
         * @param resId
         *            message
         * @param params
         *            parameter of message
         * @return Builder
         */
        public Builder setMessage(int resId, String... params) {
            // Replaces any earlier message and its params, since both keys are overwritten.
            mParams.putIntArray(ARGS_GUIDANCE_TEXTID, new int[] { resId });
            // With no varargs this stores an empty array, so setupMessage skips formatting.
            mParams.putStringArray(ARGS_GUIDANCE_PARAMS, params);
            return this;
        }

        /**
         * set a message (a list of message, but, it is supposed that a message is a one string) . <br>
         *  
         * @param resId
         *            a list of message.
         * @param params
         *            more than one parameter of message.
         * @return Builder
         */
        public Builder setMessage(int[] resId, String... params) {
            mParams.putIntArray(ARGS_GUIDANCE_TEXTID, resId);
            mParams.putStringArray(ARGS_GUIDANCE_PARAMS, params);
            return this;
        }

        /**
         * set a backkey disposition.
         * 
         * @param action
         *            back key action
         * @return Builder
         */
        public Builder setBackkeyAction(int action) {
            mParams.putInt(ARGS_BACKKEY_ACTION, action);
            return this;
        }

        /**
         * set a variable of message.
         * Insert text into %s of GuidanceMessage.
         * 
         * @param text
         *            variable character string
         * @return Builder
         */
        public Builder setVariableMessage(String text) {
            // Fills every "%s" in the guidance text before format params are applied.
            mParams.putString(ARGS_VARIABLE_TEXT, text);
            return this;
        }

        /**
         * set a positive button.
         * 
         * @param resId
         *            button string
         * @param eventId
         *            send event when button click
         * @param isClose
         *            close a dialog when button click
         * @return Builder
         */
        public Builder setPositiveButton(int resId, Enum<?> eventId, boolean isClose) {
            mParams.putInt(ARGS_POSITIVE_BUTTON_TEXTID, resId);
            mParams.putSerializable(ARGS_POSITIVE_BUTTON_EVENTID, eventId);
            mParams.putBoolean(ARGS_POSITIVE_BUTTON_ISCLOSE, isClose);
            return this;
        }

        /**
         * set a possibility of a positive button depressed.
         * 
         * @param isEnabled
         *            true=depressed effective, false=depressed invalidity
         * @return Builder
         */
        public Builder setPositiveButtonEnabled(boolean isEnabled) {
            mParams.putBoolean(ARGS_POSITIVE_BUTTON_ENABLED, isEnabled);
            return this;
        }

        /**
         * set a neutral button.
         * 
         * @param resId
         *            button string
         * @param eventId
         *            send event when button click
         * @param isClose
         *            close a dialog when button click
         * @return Builder
         */
        public Builder setNeutralButton(int resId, Enum<?> eventId, boolean isClose) {
            mParams.putInt(ARGS_NEUTRAL_BUTTON_TEXTID, resId);
            mParams.putSerializable(ARGS_NEUTRAL_BUTTON_EVENTID, eventId);
            mParams.putBoolean(ARGS_NEUTRAL_BUTTON_ISCLOSE, isClose);
            return this;
        }

        /**
         * set a negative button.
         * 
         * @param resId
         *            button string
         * @param eventId
         *            send event when button click
         * @param isClose
         *            close a dialog when button click
         * @return Builder
         */
        public Builder setNegativeButton(int resId, Enum<?> eventId, boolean isClose) {
            mParams.putInt(ARGS_NEGATIVE_BUTTON_TEXTID, resId);
            mParams.putSerializable(ARGS_NEGATIVE_BUTTON_EVENTID, eventId);
            mParams.putBoolean(ARGS_NEGATIVE_BUTTON_ISCLOSE, isClose);
            return this;
        }

        /**
         * set a backpressed key.<br>
         * 
         * @param button
         *            notice which kind of button order one was chosen
         * @return Builder
         */
        public Builder setBackPressed(int button) {
            // Expects DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE or -1001.
            // Setting it also keeps the back key enabled when a neutral or negative button exists.
            mParams.putInt(ARGS_BACKPRESSED_BUTTONID, button);
            return this;
        }

        /**
         * set a event for dialog creating.
         * 
         * @param eventId
         *            event
         * @return Builder
         */
        public Builder setCreateEvent(Enum<?> eventId) {
            mParams.putSerializable(ARGS_CREATE_DIALOG_EVENTID, eventId);
            return this;
        }

        /**
         * set a AppState
         * 
         * @param state
         * @param errMsg
         * @param errType
         * @return Builder
         */
        public Builder setAppState(int state, int errMsg, int errType) {
            mParams.putInt(ARGS_APPSTAT_STATE, state);
            mParams.putInt(ARGS_APPSTAT_ERR_MESSAGE, errMsg);
            mParams.putInt(ARGS_APPSTAT_ERR_TYPE, errType);
            return this;
        }

        /**
         * set a flag of auto reset.
         *  
         * @param autoreset
         *            auto reset enabled 
         * @return Builder
         */
        public Builder setAutoreset(boolean autoreset) {
            // True keeps the auto-reset countdown running while the dialog is open.
            mParams.putBoolean(ARGS_AUTORESET, autoreset);
            return this;
        }

        /**
         * set a flag of auto reset and close dialog interlock flag.<br>
         *  
         * @param autoreset
         *            auto reset enabled
         * @param appresetclose
         *            close dialog when app reset occurs
         * @return Builder
         */
        public Builder setAppReset(boolean autoreset, boolean appresetclose) {
            mParams.putBoolean(ARGS_AUTORESET, autoreset);
            mParams.putBoolean(ARGS_APPRESET_ISCLOSE, appresetclose);
            return this;
        }

        /**
         * set a flag of close dialog on pause.
         * 
         * @param close
         *            close dialog on pause
         * @return Builder
         */
        public Builder setCloseOnPause(boolean close) {
            mParams.putBoolean(ARGS_CLOSE_PAUSE, close);
            return this;
        }

        /**
         * set a flag of close dialog by stopButton.
         * 
         * @param close
         *            close dialog when stopButton had been pressed
         * @return Builder
         */
        public Builder setCloseDialogByStopButton(boolean close) {
            mParams.putBoolean(ARGS_CLOSE_DIALOG_BY_STOPBUTTON, close);
            return this;
        }

        /**
         * Set a flag of saving BlueDialog's status.
         * 
         * @param save
         *            true to save status of dialog
         * @return Builder
         */
        public Builder setSaveDialogState(boolean save) {
            mParams.putBoolean("SAVE_DIALOGSTATE", save);
            return this;
        }

        /**
         * set a resource of one line feed back with parameter variation
         * 
         * @param resId
         *            the TextId of one line feedback parameter variation
         * @param params
         *            the Text of one line feedback parameter variation
         * @return Builder
         */
        public Builder setOneLineFeedBackVariable(int resId, String params) {
            mParams.putInt(ARGS_FEEDBACK_ONE_LINE_TEXTID_VARIABLE, resId);
            mParams.putString(ARGS_FEEDBACK_ONE_LINE_PARAMS_VARIABLE, params);
            return this;
        }

        /**
         * set a message Id of dialog
         *  
         * @param messageId
         *            message Id of dialog
         * @return Builder
         */
        public Builder setMessageId(String messageId) {
            mParams.putString(ARGS_MESSAGE_ID, messageId);
            return this;
        }

        /**
         * Get Parameter.<br>
         * 
         * @return parameter
         */
        public Bundle getParams() {
            return mParams;
        }

        /**
         * Build a BlueDialogFragment based on set parameter.<br>
         *  
         * @return BlueDialogFragment instance
         */
        public DialogFragment build() {
            if (mTimeout > 0) {
                // The deadline counts from build(), not from when the dialog is shown. Example:
                // uptime 5000 and a 3000 ms timeout store 8000. A timeout of 0 or less stores
                // nothing, so no close is scheduled.
                mParams.putLong(ARGS_CLOSE_TIME, SystemClock.uptimeMillis() + mTimeout);
            }
            final BlueDialogFragment fragment = new BlueDialogFragment();
            // The Builder's bundle becomes the fragment's arguments, and every lifecycle step
            // reads its settings from there.
            fragment.setArguments(mParams);
            return fragment;
        }
    }
}
