/*
 * Shows a blue feedback dialog whose guidance text, one-line feedback, three extra lines, buttons,
 * buzzer, timeout and close rules all come from an arguments Bundle filled by the nested Builder.
 * In onAttach the hosting activity, if it is a UIManager, gets this fragment registered for the
 * actions from getActions(), and each incoming event is routed through mUIEventMap to a per-action
 * receiver. Button and back-key clicks resolve their event id and close flag through
 * BACKPRESSED_MAP and go out as UI events. The fragment never dismisses itself on a close request;
 * closeSelf asks the UIManager with UIEVENT_CLOSE_DIALOG. The app reset timer is stopped in
 * onCreate, after onAttach has set mUIManager, and restarted in onDestroy.
 */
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
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.R;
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
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;

public class BlueDialogFeedbackFragment extends DialogFragment implements UIEventReceiver, DialogInterface.OnClickListener{
    public static final String TAG = "UI:BDlg";

    /**
     * Argument keys written by the Builder and read by the lifecycle and event methods; for
     * several of them (buzzer, text ids, back-press button) only the presence of the key decides
     * the behaviour, because the readers test containsKey first.
     */
    private static final String ARGS_RESTORE_DIALOG = "RESTORE";
    private static final String ARGS_OPEN_BUZZER = "OPEN_BUZZER";
    private static final String ARGS_CLOSE_TIME = "CLOSE_TIME";
    private static final String ARGS_CLOSE_PAUSE = "CLOSE_PAUSE";
    protected static final String ARGS_EVENT_PARAMS = "EVENT_PARAMS";
    protected static final String ARGS_CREATE_DIALOG_EVENTID = "CREATE_DIALOG_EVENTID";
    private static final String ARGS_POSITIVE_BUTTON_TEXTID = "POSITIVE_BUTTON_TEXTID";
    private static final String ARGS_POSITIVE_BUTTON_EVENTID = "POSITIVE_BUTTON_EVENTID";
    private static final String ARGS_POSITIVE_BUTTON_ISCLOSE = "POSITIVE_BUTTON_ISCLOSE";
    private static final String ARGS_NEUTRAL_BUTTON_TEXTID = "NEUTRAL_BUTTON_TEXTID";
    private static final String ARGS_NEUTRAL_BUTTON_EVENTID = "NEUTRAL_BUTTON_EVENTID";
    private static final String ARGS_NEUTRAL_BUTTON_ISCLOSE = "NEUTRAL_BUTTON_ISCLOSE";
    private static final String ARGS_NEGATIVE_BUTTON_TEXTID = "NEGATIVE_BUTTON_TEXTID";
    private static final String ARGS_NEGATIVE_BUTTON_EVENTID = "NEGATIVE_BUTTON_EVENTID";
    private static final String ARGS_NEGATIVE_BUTTON_ISCLOSE = "NEGATIVE_BUTTON_ISCLOSE";
    private static final String ARGS_BACKPRESSED_BUTTONID = "BACKPRESSED_BUTTONID";
    private static final String ARGS_GUIDANCE_TEXTID = "GUIDANCE_TEXTID";
    /**
     * Both the ID1 and PARAMS1 aliases hold the same strings as the plain keys, so the two
     * setMessage overloads write the same entries and the later call replaces the earlier one.
     */
    private static final String ARGS_GUIDANCE_TEXTID1 = ARGS_GUIDANCE_TEXTID;
    private static final String ARGS_GUIDANCE_PARAMS = "GUIDANCE_PARAMS";
    private static final String ARGS_GUIDANCE_PARAMS1 = ARGS_GUIDANCE_PARAMS;

    private static final String ARGS_FEEDBACK_ONE_LINE_TEXTID = "FEEDBACK_ONE_LINE_TEXTID";
    private static final String ARGS_FEEDBACK_ONE_LINE_PARAMS = "FEEDBACK_ONE_LINE_PARAMS";
    private static final String ARGS_3LINE_MESSAGE1 = "3LINE_MESSAGE1";
    private static final String ARGS_3LINE_MESSAGE2 = "3LINE_MESSAGE2";
    private static final String ARGS_3LINE_MESSAGE3 = "3LINE_MESSAGE3";

    private static final String ARGS_APPSTAT_STATE = "APPSTAT_STATE";
    private static final String ARGS_APPSTAT_ERR_MESSAGE = "APPSTAT_ERR_MESSAGE";
    private static final String ARGS_APPSTAT_ERR_TYPE = "ARGS_APPSTAT_ERR_TYPE";

    /**
     * With the default false, stopAutoreset pauses the reset timer while this dialog exists, and
     * isAppResetClose keeps the dialog open when the reset came from the auto-reset timer.
     */
    private static final String ARGS_AUTORESET = "AUTORESET";
    private static final boolean DEFAULT_AUTORESET = false;

    private static final String ARGS_APPRESET_ISCLOSE = "APPRESET_ISCLOSE";
    private static final boolean DEFAULT_APPRESET_ISCLOSE = false;

    private static final String ARGS_CLOSE_DIALOG_BY_STOPBUTTON = "ARGS_CLOSE_DIALOG_BY_STOPBUTTON";

    private static final String ARGS_BACKPRESSED_EVENTID = "BACKPRESSED_EVENTID";
    private static final String ARGS_BACKPRESSED_ISCLOSE = "BACKPRESSED_ISCLOSE";
    /**
     * These two are indices into the String[] pairs stored in BACKPRESSED_MAP, not Bundle keys:
     * index 0 is the event-id key and index 1 is the close-flag key.
     */
    private static final int BACKPRESSED_EVENTID = 0;
    private static final int BACKPRESSED_ISCLOSE = 1;
    // -1001 is the back-key pseudo button
    private static final Map<Integer, String[]> BACKPRESSED_MAP = new HashMap<Integer, String[]>() {
        {
            // Each button constant is mapped to its own event-id key and close-flag key, so
            // onClick handles every button with the same lookup; for example BUTTON_NEGATIVE
            // resolves to NEGATIVE_BUTTON_EVENTID and NEGATIVE_BUTTON_ISCLOSE.
            put(DialogInterface.BUTTON_POSITIVE, new String[] { ARGS_POSITIVE_BUTTON_EVENTID, ARGS_POSITIVE_BUTTON_ISCLOSE });
            put(DialogInterface.BUTTON_NEUTRAL, new String[] { ARGS_NEUTRAL_BUTTON_EVENTID, ARGS_NEUTRAL_BUTTON_ISCLOSE });
            put(DialogInterface.BUTTON_NEGATIVE, new String[] { ARGS_NEGATIVE_BUTTON_EVENTID, ARGS_NEGATIVE_BUTTON_ISCLOSE });
            put(-1001, new String[] { ARGS_BACKPRESSED_EVENTID, ARGS_BACKPRESSED_ISCLOSE });
        }
    };

    /**
     * Created only in onAttach, and only when the close time is more than one second ahead;
     * otherwise it stays null.
     */
    private Handler mHandler;
    /**
     * Handed to BlueDialog in onCreateDialog; when it runs, it restarts the app reset timer with a
     * null reason, and it silently does nothing if the UIManager, service or reset object is
     * missing.
     */
    public class TimerRunnable implements Runnable {

        @Override
        public void run() {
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

    }

    /**
     * Posted at an absolute uptime on mHandler; when it fires it only requests closing through
     * closeSelf, so the UIManager still decides how the dialog goes away.
     */
    private final Runnable mTimeout = new Runnable() {

        @Override
        public void run() {
            closeSelf();
        }
    };

    private UIManager mUIManager;
    protected FragmentSlider mSlider;

    /**
     * mStarted becomes true on the first onStart and survives recreation under this key, so the
     * opening buzzer is not replayed when the fragment is rebuilt.
     */
    private static final String SAVED_STARTED = "mStarted";
    private boolean mStarted = false;

    @Override
    public void onAttach(Activity activity) {
        Logger.d(TAG, "onAttach:" + this.getClass().getSimpleName());
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            // The close time is an absolute uptimeMillis value stamped by Builder.build. Example:
            // built at uptime 10,000 with timeout 5,000 gives 15,000; attaching at 10,200 tests
            // 15,000 > 11,200 and schedules it. Re-attaching at 14,500 tests 15,000 > 15,500,
            // which fails, so the non-zero time dismisses at once. A value of 0 means no timeout
            // and does neither.
            long closeTime = args.getLong(ARGS_CLOSE_TIME);
            if (closeTime > SystemClock.uptimeMillis() + 1000) {
                mHandler = new Handler();
                mHandler.postAtTime(mTimeout, closeTime);
            } else if (closeTime > 0){
                dismiss();
            }
        }
        // If the activity is not a UIManager, mUIManager stays null, no events are received, and
        // closeSelf and the autoreset helpers do nothing beyond logging.
        if (activity instanceof UIManager) {
            mUIManager = ((UIManager)activity);
            UIEventFilter filter = new UIEventFilter();
            // The action list is virtual so that a subclass can listen for more actions, but it
            // must also return a receiver for them from getActionReceiver, or they are dropped.
            for (GenericId action : getActions()) {
                filter.addAction(action);
            }
            mUIManager.registerUIEventReceiver(this, filter);
        }
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach:" + this.getClass().getSimpleName());
        super.onDetach();
        // Unregistering here stops events from reaching a fragment that no longer has an activity.
        if (mUIManager != null) {
            mUIManager.unregisterUIEventReceiver(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring mStarted before onStart runs is what stops a recreated dialog from sounding
        // the opening buzzer again.
        if (savedInstanceState != null) {
            mStarted = savedInstanceState.getBoolean(SAVED_STARTED);
        }

        // This relies on onAttach having already set mUIManager, which the Fragment lifecycle
        // guarantees before onCreate.
        stopAutoreset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restarts the timer whether or not the autoreset flag made onCreate stop it.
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

        // The buzzer sounds only on the first start, only while the dialog is showing, and only if
        // ARGS_OPEN_BUZZER was set; since mStarted is set to true regardless, a first start
        // without a showing dialog means no buzzer later either.
        if (getDialog() != null && getDialog().isShowing()) {
            Bundle args = getArguments();
            if (args != null && mStarted != true) {
                if (args.containsKey(ARGS_OPEN_BUZZER)) {
                    int play = args.getInt(ARGS_OPEN_BUZZER, 0);
                    Buzzer.play(play);
                    Logger.i(TAG, "buzzer: " + play);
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
            // A missing ARGS_CLOSE_PAUSE reads as false, so by default pausing keeps the dialog.
            boolean isClose = args.getBoolean(ARGS_CLOSE_PAUSE);
            if (isClose) {
                closeSelf();
            }
        }
    }

    protected UIManager getUIManager() {
        return mUIManager;
    }

    /**
     * These five actions are registered in onAttach, and each has a receiver in mUIEventMap; an
     * override that adds actions should keep them.
     */
    protected GenericId[] getActions() {
        return new GenericId[] {
            UIEventId.UIEVENT_RESTORE_COMPLETED,
            UIEventId.UIEVENT_CLOSE_SCREEN,
            UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND,
            UIEventId.UIEVENT_CLICK_STOPBUTTON,
            UIEventId.UIEVENT_APP_RESET_OPERATION,
        };
    }

    /**
     * EnumMap.get returns null for a GenericId that is not a mapped UIEventId, which
     * onReceiveUIEvent treats as "ignore".
     */
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mUIEventMap.get(action);
    }

    /**
     * This is an anonymous EnumMap subclass with an instance initializer, so each receiver can
     * call this fragment's getArguments and closeSelf.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new
            EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
        {
            // Missing arguments count as "not flagged", so such a dialog closes when restore
            // completes.
            put(UIEventId.UIEVENT_RESTORE_COMPLETED,
                new UIEventReceiver() {
                    @Override
                    public void onReceiveUIEvent(UIEvent event) {
                        // Dialogs flagged for restore stay open
                        Bundle args = getArguments();
                        if (args == null || !args.getBoolean(ARGS_RESTORE_DIALOG, false)) {
                            closeSelf();
                        }
                    }
                }
            );
            put(UIEventId.UIEVENT_CLOSE_SCREEN,
                    new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");
                    // The instanceof test also rejects a missing FRAGMENT entry; mSlider is null
                    // until onCreateView runs, so events that arrive earlier are ignored.
                    if (event.getParam().get("FRAGMENT") instanceof Fragment) {
                        if (mSlider != null)
                            mSlider.removeFragment((Fragment)event.getParam().get("FRAGMENT"));
                    }
                }
            });
            put(UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND,
                    new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_SHOW_BLUEDIALOG_2ND");
                    // The FRAGMENT_TAG check means that, with several blue dialogs registered,
                    // only the one whose fragment tag matches pushes the child fragment into its
                    // slider.
                    Fragment fragment = (Fragment)event.getParam().get("FRAGMENT");
                    String tag = event.getParam().getString("FRAGMENT_TAG", null);
                    if (fragment != null && TextUtils.equals(tag, getTag())) {
                        if (mSlider != null)
                            mSlider.addFragment((Fragment) event.getParam().get("FRAGMENT"));
                    }
                }
            });
            put(UIEventId.UIEVENT_CLICK_STOPBUTTON,
                new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_CLICK_STOPBUTTON");
                    Bundle args = getArguments();
                    if (args != null) {
                        // The flag defaults to false, so the stop button closes only dialogs built
                        // with setCloseDialogByStopButton(true).
                        if (args.getBoolean(ARGS_CLOSE_DIALOG_BY_STOPBUTTON, false))
                            closeSelf();
                    }
                }
            });
            put(UIEventId.UIEVENT_APP_RESET_OPERATION, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Logger.d(TAG, "UIEVENT_APP_RESET_OPERATION");
                    // The closeSkb hook runs on every app reset, even when the dialog then stays
                    // open.
                    closeSkb();
                    if (isAppResetClose(event.getParam())) {
                        closeSelf();
                    }
                }
            });
        }
    };

    @Override
    public void onReceiveUIEvent(UIEvent event) {
        // Single entry point from the UIManager: the action is looked up in the receiver map and
        // unmapped actions are dropped.
        UIEventReceiver receiver = getActionReceiver(event.getAction());
        if (receiver != null) receiver.onReceiveUIEvent(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.smartapp_dialog_blue_feedback, container, false);
        // The slider manages child fragments in the layout's ViewFlipper; the CLOSE_SCREEN and
        // SHOW_BLUEDIALOG_2ND receivers add and remove fragments here.
        mSlider = new FragmentSlider(getUIManager(), getChildFragmentManager(),
                (ViewFlipper)layout.findViewById(R.id.smartapp_bluedialog_container));

        TextView textView1 = (TextView) layout.findViewById(R.id.blue_dialog_20dot1);
        TextView textView2 = (TextView) layout.findViewById(R.id.blue_dialog_20dot2);
        TextView textView3 = (TextView) layout.findViewById(R.id.blue_dialog_20dot3);
        // Falls back to an empty Bundle so that the three lines show empty strings when there are
        // no arguments or no keys.
        Bundle lineArgs = getArguments() != null ? getArguments() : new Bundle();
        textView1.setText(lineArgs.getString(ARGS_3LINE_MESSAGE1, ""));
        textView2.setText(lineArgs.getString(ARGS_3LINE_MESSAGE2, ""));
        textView3.setText(lineArgs.getString(ARGS_3LINE_MESSAGE3, ""));

        // getDialog() returns the BlueDialog made by onCreateDialog, which is why the cast holds.
        BlueDialog dialog = (BlueDialog)getDialog();
        Bundle args = getArguments();

        if (args != null) {
            setupMessage(dialog, args);
            setFeedbackOneLine(dialog, args);
            setupButton(dialog, args);
            // The id is stored as a Serializable enum; only enums that implement GenericId are
            // announced, so a null or other enum skips the creation event.
            Enum<?> eventId = (Enum<?>)args.getSerializable(ARGS_CREATE_DIALOG_EVENTID);
            if (eventId instanceof GenericId) {
                ParamSet params = new ParamSet();
                params.put("FRAGMENT", this);
                params.put("DIALOG", dialog);
                // The creation event carries this fragment, its dialog and the caller's event
                // parameters so that the receivers can fill or adjust the dialog before it is
                // shown.
                params.put("PARAM_BUNDLE", (Bundle)args.getBundle(ARGS_EVENT_PARAMS));
                getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId)eventId, params));
            }
        }

        return layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateDialog()");
        // The timer runnable is the only behaviour handed to the dialog here; the other two
        // constructor arguments are left null.
        Dialog dialog = new BlueDialog(getActivity(), new TimerRunnable(), null, null);
        return dialog;
    }

    protected void setupMessage(BlueDialog dialog, Bundle args) {
        if (args.containsKey(ARGS_GUIDANCE_TEXTID)) {
            String msg = null;
            // The resource texts are joined with newlines, "_$_" becomes a newline, and then the
            // params are formatted in. Example: texts "Line A" and "Value %s_$_done" with param
            // "3" give "Line A\nValue 3\ndone".
            int[] resIdList = args.getIntArray(ARGS_GUIDANCE_TEXTID);
            if (resIdList != null) {
                CharSequence list[] = new CharSequence[resIdList.length];
                for (int i = 0; i < resIdList.length; i++) {
                    list[i] = getResources().getText(resIdList[i]);
                }
                msg = TextUtils.join("\n", list);
            }
            // An empty id array joins to an empty string and leaves the dialog message unset, as
            // does a missing array.
            if (!TextUtils.isEmpty(msg)) {
                msg = msg.toString().replace("_$_", "\n");
                String[] params = args.getStringArray(ARGS_GUIDANCE_PARAMS);
                // Formatting happens only when params were given; the varargs setMessage stores an
                // empty array when called without params, so a literal % in such text is left as
                // is.
                if (params != null && params.length > 0) {
                    msg = String.format(msg.toString(), (Object[])params);
                }
                dialog.setMessage(msg);
            }
        }
    }

    protected void setFeedbackOneLine(BlueDialog dialog, Bundle args) {
        if (args.containsKey(ARGS_FEEDBACK_ONE_LINE_TEXTID)) {
            // The containsKey guard ensures that a real id was stored, since getInt would
            // otherwise return 0; the params string may be null and is passed on as is.
            int resId = args.getInt(ARGS_FEEDBACK_ONE_LINE_TEXTID);
            CharSequence msg = getResources().getText(resId);
            String params = args.getString(ARGS_FEEDBACK_ONE_LINE_PARAMS);
            dialog.addFeedback(msg, params);
        }
    }

    /**
     * A button appears only if its text-id key exists, and this fragment is its listener, so every
     * click lands in onClick with the button's constant.
     */
    protected void setupButton(BlueDialog dialog, Bundle args) {
        if (args.containsKey(ARGS_POSITIVE_BUTTON_TEXTID)) {
            int strResId = args.getInt(ARGS_POSITIVE_BUTTON_TEXTID);
            dialog.setPositiveButton(strResId, this);
        }
        if (args.containsKey(ARGS_NEUTRAL_BUTTON_TEXTID)) {
            int strResId = args.getInt(ARGS_NEUTRAL_BUTTON_TEXTID);
            dialog.setNeutralButton(strResId, this);
        }
        if (args.containsKey(ARGS_NEGATIVE_BUTTON_TEXTID)) {
            int strResId = args.getInt(ARGS_NEGATIVE_BUTTON_TEXTID);
            dialog.setNegativeButton(strResId, this);
        }
        // Only the presence of the key registers the back-press listener; which button the back
        // key acts as is read later, in onClick.
        if (args.containsKey(ARGS_BACKPRESSED_BUTTONID)) {
            dialog.setBackPressed(this);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments every click is ignored, because the event ids and close flags all
            // live there.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                    // The map turns the button constant into its own event-id and close-flag keys;
                    // a button without an event id still plays the buzzer and can still close.
                    onClickButton(which, (Enum<?>)args.getSerializable(BACKPRESSED_MAP.get(which)[BACKPRESSED_EVENTID]),
                            args.getBundle(ARGS_EVENT_PARAMS),
                            args.getBoolean(BACKPRESSED_MAP.get(which)[BACKPRESSED_ISCLOSE], false));
                    break;
                case -1001:
                    // back key: act as the configured button
                    int button = args.getInt(ARGS_BACKPRESSED_BUTTONID, -1001);
                    String[] keys = BACKPRESSED_MAP.get(button);
                    if (keys != null) {
                        onClickButton(button,
                                (Enum<?>) args.getSerializable(BACKPRESSED_MAP.get(button)[BACKPRESSED_EVENTID]),
                                args.getBundle(ARGS_EVENT_PARAMS),
                                args.getBoolean(BACKPRESSED_MAP.get(button)[BACKPRESSED_ISCLOSE], false));
                    }
                    break;
                default:
                    Logger.w(TAG, "onClick():illegal click event: " + which);
                    break;
            }
        }
    }

    private void onClickButton(int which, Enum<?> eventId, Bundle bundle, boolean isClose) {
        // The buzzer sounds on every handled click, whether or not an event is sent.
        Buzzer.play();
        if (eventId instanceof GenericId) {
            ParamSet params = new ParamSet();
            params.putInt("DIALOG_BUTTON", which);
            params.put("FRAGMENT", this);
            params.put("PARAM_BUNDLE", bundle);
            // The event goes out before any close request, so its receivers still see this
            // fragment attached and open.
            getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId)eventId, params));
        }
        if (isClose) closeSelf();
    }

    /**
     * Closing is delegated: the UIManager receives UIEVENT_CLOSE_DIALOG with this fragment and
     * decides how to dismiss it; without a UIManager the request is dropped.
     */
    private void closeSelf() {
        ParamSet params = new ParamSet();
        params.put("DIALOG_FRAGMENT", this);
        if (getUIManager()!=null) {
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, params));
        }
    }

    /**
     * Empty hook that runs on every app reset operation, before the close decision; subclasses
     * override it.
     */
    protected void closeSkb() {
    }

    private void stopAutoreset() {
        if (mUIManager == null) {
            Logger.e(TAG, "UIManager is null.");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                // When the dialog allows autoreset the timer keeps running; missing arguments
                // leave it untouched as well.
                boolean isAutoreset = args.getBoolean(ARGS_AUTORESET, DEFAULT_AUTORESET);
                if (!isAutoreset) {
                    SmartAppService mAppService = mUIManager.getAppService();
                    if (mAppService != null) {
                        SmartAppReset mAppReset = mAppService.getAppReset();
                        // DISPLAY_ALERT is also the reason given to startTimer in startAutoreset,
                        // so the stop here and the restart in onDestroy form a pair.
                        mAppReset.stopTimer(SmartAppReset.ResetStopReason.DISPLAY_ALERT);
                    }
                }
            }
        }
    }

    private void startAutoreset() {
        if (mUIManager == null) {
            Logger.e(TAG, "UIManager is null.");
        } else {
            SmartAppService mAppService = mUIManager.getAppService();
            if (mAppService != null) {
                SmartAppReset mAppReset = mAppService.getAppReset();
                mAppReset.startTimer(SmartAppReset.ResetStopReason.DISPLAY_ALERT);
            }
        }
    }

    /**
     * Returns false without arguments. If the reset reasons include AUTO_RESET_TIMER and the
     * dialog is not autoreset, it stays open; otherwise the APPRESET_ISCLOSE flag decides.
     * Example: reasons {AUTO_RESET_TIMER} with setAppReset(false, true) gives false, with
     * setAppReset(true, true) gives true.
     */
    private boolean isAppResetClose(ParamSet param) {
        boolean isClose = false;
        Bundle args = getArguments();
        if (args != null) {
            // A missing or non-Set RESET_REASONS skips the timer check and falls through to the
            // close flag.
            if (param != null && param.get("RESET_REASONS") instanceof Set<?>) {
                @SuppressWarnings("unchecked")
                Set<SmartAppReset.ResetReason> resetReasons = (Set<SmartAppReset.ResetReason>)param.get("RESET_REASONS");
                if (resetReasons != null) {
                    if (resetReasons.contains(SmartAppReset.ResetReason.AUTO_RESET_TIMER)) {
                        if (!args.getBoolean(ARGS_AUTORESET, DEFAULT_AUTORESET)) {
                            return isClose;
                        }
                    }
                }
            }
            isClose = args.getBoolean(ARGS_APPRESET_ISCLOSE, DEFAULT_APPRESET_ISCLOSE);
        }
        return isClose;
    }

    /**
     * Collects every option in one Bundle; build() turns the relative timeout into an absolute
     * close time and attaches the Bundle as the new fragment's arguments.
     */
    public static class Builder {
        protected final Bundle mParams = new Bundle();
        /**
         * Relative milliseconds; zero or less means no automatic close.
         */
        long mTimeout = 0;

        public Builder setRestoreDialog(boolean isRestore) {
            mParams.putBoolean(ARGS_RESTORE_DIALOG, isRestore);
            return this;
        }

        public Builder setOpenBuzzer(int buzzerSoundID) {
            mParams.putInt(ARGS_OPEN_BUZZER, buzzerSoundID);
            return this;
        }

        /**
         * The countdown starts at build(), not when the dialog appears, so any delay before
         * attaching uses up part of the timeout.
         */
        public Builder setTimeout(long timeout) {
            this.mTimeout = timeout;
            return this;
        }

        public Builder setEventParams(Bundle params) {
            mParams.putBundle(ARGS_EVENT_PARAMS, params);
            return this;
        }

        public Builder setMessage(int resId, String... params) {
            mParams.putIntArray(ARGS_GUIDANCE_TEXTID, new int[] {resId});
            mParams.putStringArray(ARGS_GUIDANCE_PARAMS, params);
            return this;
        }

        /**
         * Writes the same keys as the single-id overload, so the last setMessage call wins.
         */
        public Builder setMessage(int[] resIds, String... params) {
            mParams.putIntArray(ARGS_GUIDANCE_TEXTID1, resIds);
            mParams.putStringArray(ARGS_GUIDANCE_PARAMS1, params);
            return this;
        }

        public Builder setOneLineFeedBack(int resId, String param) {
            mParams.putInt(ARGS_FEEDBACK_ONE_LINE_TEXTID, resId);
            mParams.putString(ARGS_FEEDBACK_ONE_LINE_PARAMS, param);
            return this;
        }

        public Builder set3lineMessage(String line1, String line2, String line3) {
            mParams.putString(ARGS_3LINE_MESSAGE1, line1);
            mParams.putString(ARGS_3LINE_MESSAGE2, line2);
            mParams.putString(ARGS_3LINE_MESSAGE3, line3);
            return this;
        }

        public Builder setPositiveButton(int resId, Enum<?> eventId, boolean isClose) {
            mParams.putInt(ARGS_POSITIVE_BUTTON_TEXTID, resId);
            mParams.putSerializable(ARGS_POSITIVE_BUTTON_EVENTID, eventId);
            mParams.putBoolean(ARGS_POSITIVE_BUTTON_ISCLOSE, isClose);
            return this;
        }

        public Builder setNeutralButton(int resId, Enum<?> eventId, boolean isClose) {
            mParams.putInt(ARGS_NEUTRAL_BUTTON_TEXTID, resId);
            mParams.putSerializable(ARGS_NEUTRAL_BUTTON_EVENTID, eventId);
            mParams.putBoolean(ARGS_NEUTRAL_BUTTON_ISCLOSE, isClose);
            return this;
        }

        public Builder setNegativeButton(int resId, Enum<?> eventId, boolean isClose) {
            mParams.putInt(ARGS_NEGATIVE_BUTTON_TEXTID, resId);
            mParams.putSerializable(ARGS_NEGATIVE_BUTTON_EVENTID, eventId);
            mParams.putBoolean(ARGS_NEGATIVE_BUTTON_ISCLOSE, isClose);
            return this;
        }

        /**
         * Should be BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE or -1001; any other value
         * makes the back key do nothing in onClick.
         */
        public Builder setBackPressed(int buttonId) {
            mParams.putInt(ARGS_BACKPRESSED_BUTTONID, buttonId);
            return this;
        }

        public Builder setCreateEvent(Enum<?> eventId) {
            mParams.putSerializable(ARGS_CREATE_DIALOG_EVENTID, eventId);
            return this;
        }

        public Builder setAppState(int appState, int erroCode, int errorType) {
            mParams.putInt(ARGS_APPSTAT_STATE, appState);
            mParams.putInt(ARGS_APPSTAT_ERR_MESSAGE, erroCode);
            mParams.putInt(ARGS_APPSTAT_ERR_TYPE, errorType);
            return this;
        }

        public Builder setAutoreset(boolean isAutoreset) {
            mParams.putBoolean(ARGS_AUTORESET, isAutoreset);
            return this;
        }

        /**
         * Writes the same ARGS_AUTORESET key as setAutoreset, so whichever of the two runs last
         * sets the flag.
         */
        public Builder setAppReset(boolean isAutoreset, boolean isClose) {
            mParams.putBoolean(ARGS_AUTORESET, isAutoreset);
            mParams.putBoolean(ARGS_APPRESET_ISCLOSE, isClose);
            return this;
        }

        public Builder setCloseOnPause(boolean isClose) {
            mParams.putBoolean(ARGS_CLOSE_PAUSE, isClose);
            return this;
        }

        public Builder setCloseDialogByStopButton(boolean isClose) {
            mParams.putBoolean(ARGS_CLOSE_DIALOG_BY_STOPBUTTON, isClose);
            return this;
        }

        /**
         * Returns the Builder's own Bundle, so callers can add keys before build().
         */
        public Bundle getParams() {
            return mParams;
        }

        public DialogFragment build() {
            // The close time is stamped with the uptime at build, and onAttach compares against it
            // later.
            if (mTimeout > 0) {
                mParams.putLong(ARGS_CLOSE_TIME, SystemClock.uptimeMillis() + mTimeout);
            }
            DialogFragment dialog = new BlueDialogFeedbackFragment();
            dialog.setArguments(mParams);
            return dialog;
        }
    }
}
