/*
 * Lets the user key in or edit a manual fax destination number. onCreate picks the entry to edit
 * from the shared destination holder, and onCreateView inflates one of four layouts chosen by
 * whether an index was given and by the machine's region string. Key presses never edit text here:
 * each press goes out as a UIEVENT_KEYPAD_EVENT tagged with mTargetTag. The resulting text comes
 * back through UIEVENT_KEYPAD_FEEDBACK. That event, and the line-status, re-enter-count and
 * settings events, are dispatched through mFaxUIEventMap, and those that touch the screen call
 * updateView to recompute labels, enabled keys and buttons from the fields.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId.TelLineStatus;
import jp.co.velralio.advop.smartfax.ui.address.LineSelectFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId.KeypadAction;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting.Line;

public class KeypadFragment extends SmartAppFragment implements View.OnClickListener {
    private static final String TAG = "UI:CM:KeypadFrg";
    /**
     * -1 marks a new entry: it selects the full keypad layout and shows the done button. Any other
     * value is an index into the holder's destination list and selects the popup layout. When the
     * fragment has no arguments this stays 0, so the popup layout is used.
     */
    int mDestIndex;
    FaxAddressManualDestinationSetting mDestItem;

    static final String ARGS_DESTINDEX = "DESTINDEX";
    boolean mUseLine;
    static final String ARGS_USE_LINE = "USE_LINE";
    static final String ARGS_IS_RE_ENTER = "IS_RE_ENTER";
    /**
     * 1 selects the send-confirm lists and the confirm-send selected line; any other value uses
     * the plain destination setting and selected line.
     */
    int mDestType;
    static final String ARGS_DEST_DATA_TYPE = "DEST_DATA_TYPE";
    boolean mIsReEnter;
    /**
     * Set by UIEVENT_UPDATE_RE_ENTER_COUNT and reset to 0 in onDestroyView; in re-enter mode the
     * line button can only show while this is 0.
     */
    private int mReEnterCount = 0;

    String mTargetTag;
    TextView mLineText;
    View mLineButton;
    View mKeyboardButton;
    View mNextButton;
    View mDoneButton;
    /**
     * The "idle" default is replaced in onCreate from FaxUIManager and later by
     * UIEVENT_SET_ADDRESS_MODE; updatekeyboardView chooses which special keys to enable from it.
     */
    String mTelLineStatus = "idle";
    /**
     * Starts as the edited item's fax number, or "" for a new entry, and is then replaced by
     * keypad feedback, which may set it to null when INPUT_TEXT is absent.
     */
    String mInputText;
    View mKeyboardStar;
    View mKeyboardSharp;
    View mPeriod;
    View mPause;
    View mTone;
    View mRootView;
    FaxDestinationSettingDataHolder mHolder;

    /**
     * Recomputed on every onCreateView and false until the first one runs.
     */
    private boolean isInitializedOK = false;

    /**
     * View ids of character keys mapped to the Android key code sent in the keypad event, for
     * example keypad_pause to KEYCODE_MINUS. The key set is also used to attach and detach click
     * listeners.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, Integer> KEY_CODE_MAP = new HashMap<Integer, Integer>() {
        {
            put(R.id.keyboard_1, KeyEvent.KEYCODE_1);
            put(R.id.keyboard_2, KeyEvent.KEYCODE_2);
            put(R.id.keyboard_3, KeyEvent.KEYCODE_3);
            put(R.id.keyboard_4, KeyEvent.KEYCODE_4);
            put(R.id.keyboard_5, KeyEvent.KEYCODE_5);
            put(R.id.keyboard_6, KeyEvent.KEYCODE_6);
            put(R.id.keyboard_7, KeyEvent.KEYCODE_7);
            put(R.id.keyboard_8, KeyEvent.KEYCODE_8);
            put(R.id.keyboard_9, KeyEvent.KEYCODE_9);
            put(R.id.keyboard_0, KeyEvent.KEYCODE_0);
            put(R.id.keyboard_star, KeyEvent.KEYCODE_STAR);
            put(R.id.keyboard_sharp, KeyEvent.KEYCODE_POUND);
            put(R.id.keypad_period, KeyEvent.KEYCODE_PERIOD);
            put(R.id.keypad_pause, KeyEvent.KEYCODE_MINUS);
            put(R.id.keypad_tone, KeyEvent.KEYCODE_T);
        }
    };

    /**
     * View ids of action keys mapped to the KeypadAction sent under "ACTION" in the same event
     * type as character keys.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, KeypadAction> ACTION_MAP = new HashMap<Integer, KeypadAction>() {
        {
            put(R.id.keypad_next, KeypadAction.NEXT);
            put(R.id.keypad_done, KeypadAction.DONE);
            put(R.id.keypad_keyboard, KeypadAction.KEYBOARD);
        }
    };

    /**
     * Label resource for each line. A line with no entry here, or a null line, gets an empty label
     * in updateLineView.
     */
    private static final Map<Line, Integer> LINE_NAME_MAP = new EnumMap<Line, Integer>(Line.class) {
        {
            put(Line.G3, R.string.txid_fax_tenkey_btn_g3);
            put(Line.EXT, R.string.txid_fax_tenkey_btn_g3_private_line);
            put(Line.G3_1, R.string.txid_fax_tenkey_btn_g3_1);
            put(Line.G3_1_EXT, R.string.txid_fax_tenkey_btn_g3_1_private_line);
            put(Line.G3_2, R.string.txid_fax_tenkey_btn_g3_2);
            put(Line.G3_2_EXT, R.string.txid_fax_tenkey_btn_g3_2_private_line);
            put(Line.G3_3, R.string.txid_fax_tenkey_btn_g3_3);
            put(Line.G3_3_EXT, R.string.txid_fax_tenkey_btn_g3_3_private_line);
            put(Line.G3_AUTO, R.string.txid_fax_tenkey_btn_g3_auto);
            put(Line.EXT_AUTO, R.string.txid_fax_tenkey_btn_g3_private_line_auto);
            put(Line.IG3, R.string.txid_fax_tenkey_btn_ig3);
            put(Line.IG3_EXT, R.string.txid_fax_tenkey_btn_ig3_private_line);
            put(Line.G4, R.string.txid_fax_tenkey_btn_g4);
            put(Line.H323, R.string.txid_fax_tenkey_btn_g3_h323);
            put(Line.SIP, R.string.txid_fax_tenkey_btn_g3_sip);
            put(Line.CLOUD, R.string.txid_fax_tenkey_btn_g3_cloud);
        }
    };

    /**
     * @param tag : target tag
     * @param destIndex : index to modify
     * @param useLine : line button enable/disable
     * @param isReEnter : re-enter or not
     * @param destType : SearchForDestination or SendConfirmSetting
     */
    public static Fragment newInstance(String tag, int destIndex, boolean useLine, boolean isReEnter,
            int destType) {
        Fragment fragment = new KeypadFragment();
        Bundle args = new Bundle();
        // The same tag goes into every outgoing keypad event and is matched against incoming
        // feedback and address-mode events, so several keypads can coexist.
        args.putString("FRAGMENT_TAG", tag);
        args.putInt(ARGS_DESTINDEX, destIndex);
        args.putBoolean(ARGS_USE_LINE, useLine);
        args.putBoolean(ARGS_IS_RE_ENTER, isReEnter);
        args.putInt(ARGS_DEST_DATA_TYPE, destType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder is read before the arguments because the entry to edit is looked up in one of
        // its lists.
        FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();
        Bundle args = getArguments();
        if (args != null) {
            mTargetTag = args.getString("FRAGMENT_TAG");
            mDestIndex = args.getInt(ARGS_DESTINDEX, -1);
            mDestType = args.getInt(ARGS_DEST_DATA_TYPE, 0);
            mIsReEnter = args.getBoolean(ARGS_IS_RE_ENTER, false);
            DestinationSetting destSetting;
            // Type 1 with re-enter reads the confirm address list, type 1 without re-enter reads
            // the confirm list, and every other type reads the plain destination setting.
            if (mDestType == 1) {
                if (mIsReEnter) {
                    destSetting = holder.getDestinationSendConfirmAddress();
                } else {
                    destSetting = holder.getDestinationSendConfirm();
                }
            } else {
                destSetting = holder.getDestinationSetting();

            }
            // If get throws IndexOutOfBoundsException or the entry is not a manual setting,
            // mDestItem is null and the fragment behaves as having no item: empty text and the
            // holder's selected line.
            try {
                mDestItem = (FaxAddressManualDestinationSetting) destSetting.get(mDestIndex);
            } catch (IndexOutOfBoundsException | ClassCastException e) {
                mDestItem = null;
            }
            // Defaults to true, but any matching UIEVENT_SET_ADDRESS_MODE overwrites it from the
            // line status.
            mUseLine = args.getBoolean(ARGS_USE_LINE, true);
        }
        if (mDestItem == null) {
            mInputText = "";
        } else {
            mInputText = mDestItem.getFaxNumber();
        }
        mTelLineStatus = ((FaxUIManager) getUIManager()).getCurTelLineStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        String destination = app.getMachineStatus().getDestination();
        Logger.d(TAG, "onCreateView(): Destination = " + destination);

        // A null or blank destination only marks initialization as failed; the layout is still
        // built, and isKeyBoardWithAlphabeta then picks the simple variant.
        if (null == destination || destination.trim().isEmpty()) {
            isInitializedOK = false;
        } else {
            isInitializedOK = true;
        }

        int root_resaource;
        int default_resource;
        // The root layout depends only on mDestIndex; the key layout nested inside it depends on
        // the destination region.
        if (mDestIndex == -1) {
            // 宛先入力
            root_resaource = R.layout.smartfax_keypad;
            if (isKeyBoardWithAlphabeta(destination)) {
                default_resource = R.layout.smartfax_keypad_default;
            } else {
                default_resource = R.layout.smartfax_keypad_simple;
            }
        } else {
            // 宛先修正
            root_resaource = R.layout.smartfax_popuptenkey;
            if (isKeyBoardWithAlphabeta(destination)) {
                default_resource = R.layout.smartfax_popuptenkey_default;
            } else {
                default_resource = R.layout.smartfax_popuptenkey_simple;
            }
        }

        View rootView = inflater.inflate(root_resaource, container, false);
        mRootView = rootView;
        ViewGroup keypad = (ViewGroup) rootView.findViewById(R.id.keypad_container);
        // The key layout is attached into keypad_container, so findViewById on rootView reaches
        // both the root and the nested keys.
        inflater.inflate(default_resource, keypad, true);

        // Ids absent from the chosen layout are skipped, which lets a layout variant omit keys
        // without failing here.
        for (int id : KEY_CODE_MAP.keySet()) {
            View view = rootView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        for (int id : ACTION_MAP.keySet()) {
            View view = rootView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        mLineButton = rootView.findViewById(R.id.keypad_line);
        mLineButton.setOnClickListener(this);

        mLineText = (TextView) rootView.findViewById(R.id.keypad_line_text);
        mKeyboardButton = rootView.findViewById(R.id.keypad_keyboard);

        mKeyboardStar = rootView.findViewById(R.id.keyboard_star);
        mKeyboardSharp = rootView.findViewById(R.id.keyboard_sharp);
        mPeriod = rootView.findViewById(R.id.keypad_period);
        mPause = rootView.findViewById(R.id.keypad_pause);
        mTone = rootView.findViewById(R.id.keypad_tone);

        mNextButton = rootView.findViewById(R.id.keypad_next);

        mDoneButton = rootView.findViewById(R.id.keypad_done);

        // mHolder must be set before updateView, which reads its re-enter count and selected
        // lines.
        mHolder = (FaxDestinationSettingDataHolder) getUIManager().getSmartAppApplication()
                .getDestinationSettingDataHolder();

        updateView();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.d(TAG, "onHiddenChanged:" + hidden);
        if (getUIManager() != null && getUIManager().getAppService() != null) {
            // While the fragment is shown the back button setting is sent as 0; when hidden, the
            // activity's own canUseBackButton value is sent instead.
            int enableBackKey = 0;
            if (hidden) {
                enableBackKey = ((SmartAppActivity) getUIManager()).canUseBackButton();
            }
            ParamSet param = new ParamSet();
            param.putInt("ENABLE_BACK_BUTTON", enableBackKey);
            getUIManager().getAppService()
                    .executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, param));
        }
        super.onHiddenChanged(hidden);
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        View rootView = getView();
        if (rootView != null) {
            for (int id : KEY_CODE_MAP.keySet()) {
                View view = rootView.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(null);
                }
            }
            for (int id : ACTION_MAP.keySet()) {
                View view = rootView.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(null);
                }
            }
        }
        mLineButton.setOnClickListener(null);

        mLineButton = null;
        mLineText = null;
        mKeyboardButton = null;
        mNextButton = null;
        mDoneButton = null;
        // Reset so a re-created view starts with the line button rule of a zero count.
        mReEnterCount = 0;
        mHolder = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks on disabled or not-visible keys are dropped before the buzzer sounds or any event
        // is sent.
        if (!v.isEnabled() || v.getVisibility() != View.VISIBLE) {
            return;
        }
        Buzzer.play(0);

        ParamSet params = new ParamSet();
        params.putString("FRAGMENT_TAG", mTargetTag);

        // Character and action keys share one ParamSet, and the same event id is used for both,
        // distinguished by whether KEY_CODE or ACTION is present.
        Integer keyCode = KEY_CODE_MAP.get(v.getId());
        if (keyCode != null) {
            // Handle Numeric KeyEvent
            params.putInt("KEY_CODE", keyCode);
            getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_KEYPAD_EVENT, params));
        }
        KeypadAction action = ACTION_MAP.get(v.getId());
        if (action != null) {
            // Handle Action KeyEvent
            params.put("ACTION", action);
            getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_KEYPAD_EVENT, params));
        }

        if (v == mLineButton) {
            // The touchable flag is cleared before the popup is requested, so a second tap while
            // it is false only logs and does nothing.
            if (!getUIManager().isTouchable()) {
                Logger.d(TAG, "Ignore Click");
                return;
            }
            getUIManager().setTouchable(false);

            ParamSet param = new ParamSet();
            String input_text;
            // Null text, possible after feedback without INPUT_TEXT, is passed to the line popup
            // as "".
            if (mInputText == null) {
                input_text = "";
            } else {
                input_text = mInputText;
            }
            param.put("FRAGMENT",
                      LineSelectFragment.newInstance(mDestIndex, mDestType, input_text, mIsReEnter));
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
        }
    }

    @Override
    protected GenericId[] getActions() {
        // These five events are the ones this fragment receives; getActionReceiver resolves each
        // through mFaxUIEventMap.
        return new GenericId[] { FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, FaxUIEventId.UIEVENT_KEYPAD_FEEDBACK,
                FaxUIEventId.UIEVENT_SET_ADDRESS_MODE, FaxUIEventId.UIEVENT_UPDATE_RE_ENTER_COUNT,
                FaxUIEventId.UIEVENT_UPDATE_KYEPAD_SETTING };
    }

    /**
     * Built with the instance, so receivers exist before onCreate. Most check getView because
     * events can arrive while no view exists, and updateView dereferences the view fields.
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    if (getView() != null) {
                        updateView();
                    }
                }
            });
            put(FaxUIEventId.UIEVENT_KEYPAD_FEEDBACK, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Feedback for another keypad's tag is ignored; only a match replaces the
                    // input text and redraws.
                    if (mTargetTag.equals(event.getParam().getString("FRAGMENT_TAG", null))) {
                        mInputText = event.getParam().getString("INPUT_TEXT", null);

                        if (getView() != null) {
                            updateView();
                        }
                    }
                }
            });
            put(FaxUIEventId.UIEVENT_SET_ADDRESS_MODE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();
                    String tag = params.getString("FRAGMENT_TAG", null);
                    if (mTargetTag.equals(tag)) {
                        // The status is overwritten only when the manager reports it receives
                        // status changes, but mUseLine is recomputed from the current status on
                        // every matching event, replacing the value from the arguments.
                        if (((FaxUIManager) getUIManager()).isReceiveTelLineStatusChange()) {
                            mTelLineStatus = params.getString("TELLINE_STATE",
                                    "idle");
                        }
                        mUseLine = TelLineStatus.isIdleLine(mTelLineStatus);
                        if (getView() != null) {
                            updateView();
                        }
                    }
                }
            });
            put(FaxUIEventId.UIEVENT_UPDATE_RE_ENTER_COUNT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();
                    // A missing count key keeps the current value.
                    mReEnterCount = params.getInt("PARAM_RE_ENTER_COUNT", mReEnterCount);
                }
            });
            put(FaxUIEventId.UIEVENT_UPDATE_KYEPAD_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    if (getView() != null) {
                        updateView();
                    }
                }
            });
        }
    };

    /**
     * The order matters: updatekeyboardView may hide the line button that updateLineView just
     * showed, and the LDAP lockdown runs last so its disables override any enables above.
     */
    void updateView() {
        updateLineView();
        updatekeyboardView();
        updateNextButtonView();
        updateDoneButtonView();

        // Uses the holder's re-enter count, not mReEnterCount; when it is above 0 and the edited
        // item is an LDAP destination, every character key is disabled.
        if (mHolder.getReEnterCount() > 0 && mDestItem != null && FaxUtils.isLdapDest(mDestItem)) {
            updatekeyboardViewForLdap();
        }
    }

    private void updateLineView() {
        Line line = getLine();
        Integer lineNmae = LINE_NAME_MAP.get(line);
        if (lineNmae != null) {
            mLineText.setText(lineNmae);
        } else {
            mLineText.setText("");
        }
        // Example: line G3 with isVisibleLine true shows the button labelled with the G3 string; a
        // null line keeps it invisible whatever isVisibleLine says.
        if (line != null) {
            if (isVisibleLine()) {
                mLineButton.setVisibility(View.VISIBLE);
            } else {
                mLineButton.setVisibility(View.INVISIBLE);
            }
        } else {
            mLineButton.setVisibility(View.INVISIBLE);
        }
    }

    private Line getLine() {
        Line line;
        // The edited item's own line wins; with no item, the holder's selected line for the
        // confirm or plain list is used, which may be null.
        if (mDestItem != null) {
            line = mDestItem.getLine();
        } else {
            if (mDestType == 1) {
                line = mHolder.getConfirmSendSelectedLine();
            } else {
                line = mHolder.getSelectedLine();
            }
        }
        return line;
    }

    boolean isVisibleLine() {
        boolean isVisible;
        // Re-enter mode ignores mUseLine and the machine type. Example: count 0 with 2 supported
        // lines shows the button; count 1 or a single line hides it. Otherwise the button needs
        // mUseLine, a type other than "cloud_link_fax", and more than one supported line.
        if (mIsReEnter) {
            isVisible = (mReEnterCount == 0) && (getSupportedLineNum() > 1);
        } else {
            if (!mUseLine) {
                isVisible = false;
            } else {
                if ("cloud_link_fax".equals(getFaxMachineType())) {
                    isVisible = false;
                } else {
                    isVisible = (getSupportedLineNum() > 1);
                }
            }
        }
        return isVisible;
    }

    private int getSupportedLineNum() {
        int lineSize = 0;
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();
        List<Line> list = destSetting.getSupportedLine();
        // A null list counts as 0 lines, which hides the line button.
        if (list != null) {
            lineSize = list.size();
        }
        return lineSize;
    }

    private String getFaxMachineType() {
        String machineType;
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        // With no holder the type is "", which matches no known type and falls to the logged
        // default in updatekeyboardView.
        if (destSetting != null) {
            machineType = destSetting.getSupportedFaxMachineType();
        } else {
            machineType = "";
        }
        return machineType;
    }

    private void updatekeyboardView() {
        boolean idle = TelLineStatus.isIdleLine(mTelLineStatus);
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destinationSettingDataHolder = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();

        Line line = getLine();
        String machineType = getFaxMachineType();
        // "remote_link_fax" hides the period and keyboard keys; "normal", "cloud_link_fax" and any
        // unknown type show them, the last also logging an error.
        if ("remote_link_fax".equals(machineType)) {
            mPeriod.setVisibility(View.INVISIBLE);
            mKeyboardButton.setVisibility(View.INVISIBLE);
        } else if ("normal".equals(machineType) || "cloud_link_fax".equals(machineType)) {
            mPeriod.setVisibility(View.VISIBLE);
            mKeyboardButton.setVisibility(View.VISIBLE);
        } else {
            Logger.e(TAG, "cannot get machineType");
            mPeriod.setVisibility(View.VISIBLE);
            mKeyboardButton.setVisibility(View.VISIBLE);
        }
        // The destination kind is compared with the lowercased name of DestinationKind.FAX. A
        // non-fax item shows the keyboard key, disables star, sharp, pause and tone, and hides the
        // line button, overriding updateLineView; the keyboard key's enabled state is left as it
        // was.
        if (mDestItem != null && !mDestItem.getDestinationKind()
                        .equals(DestinationKind.FAX.toString().toLowerCase())) {

            mKeyboardButton.setVisibility(View.VISIBLE);
            setViewEnabled(mKeyboardStar, false);
            setViewEnabled(mKeyboardSharp, false);
            setViewEnabled(mPause, false);
            setViewEnabled(mTone, false);
            mLineButton.setVisibility(View.INVISIBLE);
        } else {
            // Only an idle line of the IP-fax kind enables keyboard and period while disabling the
            // four special keys. An idle cloud line disables all six. Any other case, including a
            // busy line or a null line, enables only the special keys.
            if (line != null && FaxAddressManualDestinationSetting.Line.isIpFax(line.getValue()) && idle) {
                setViewEnabled(mKeyboardButton, true);
                setViewEnabled(mPeriod, true);
                setViewEnabled(mKeyboardStar, false);
                setViewEnabled(mKeyboardSharp, false);
                setViewEnabled(mPause, false);
                setViewEnabled(mTone, false);

            } else if (line != null && FaxAddressManualDestinationSetting.Line.isCloudFax(line.getValue()) && idle) {
                // Cloud Fax
                setViewEnabled(mKeyboardButton, false);
                setViewEnabled(mPeriod, false);
                setViewEnabled(mKeyboardStar, false);
                setViewEnabled(mKeyboardSharp, false);
                setViewEnabled(mPause, false);
                setViewEnabled(mTone, false);
            } else {
                setViewEnabled(mKeyboardButton, false);
                setViewEnabled(mPeriod, false);
                setViewEnabled(mKeyboardStar, true);
                setViewEnabled(mKeyboardSharp, true);
                setViewEnabled(mPause, true);
                setViewEnabled(mTone, true);
            }
        }
    }

    private void updatekeyboardViewForLdap() {
        // Digit keys have no fields, so they are looked up through mRootView each time.
        setViewEnabled(mRootView.findViewById(R.id.keyboard_0), false);
        setViewEnabled(mRootView.findViewById(R.id.keyboard_1), false);
        setViewEnabled(mRootView.findViewById(R.id.keyboard_2), false);
        setViewEnabled(mRootView.findViewById(R.id.keyboard_3), false);
        setViewEnabled(mRootView.findViewById(R.id.keyboard_4), false);
        setViewEnabled(mRootView.findViewById(R.id.keyboard_5), false);
        setViewEnabled(mRootView.findViewById(R.id.keyboard_6), false);
        setViewEnabled(mRootView.findViewById(R.id.keyboard_7), false);
        setViewEnabled(mRootView.findViewById(R.id.keyboard_8), false);
        setViewEnabled(mRootView.findViewById(R.id.keyboard_9), false);
        setViewEnabled(mKeyboardButton, false);
        setViewEnabled(mPeriod, false);
        setViewEnabled(mKeyboardStar, false);
        setViewEnabled(mKeyboardSharp, false);
        setViewEnabled(mPause, false);
        setViewEnabled(mTone, false);
    }

    private void updateNextButtonView() {
        if (mNextButton != null) {
            // Visibility and enablement are set separately. The button is hidden when broadcast is
            // prohibited or for the confirm type, and it is enabled only for a new entry with
            // text. Example: index -1 with "123" is enabled; "" or null, or any edit index, is
            // disabled.
            if (isProhibitedBroadcast() || mDestType == 1) {
                mNextButton.setVisibility(View.INVISIBLE);
            } else {
                mNextButton.setVisibility(View.VISIBLE);
            }
            if (mDestIndex == -1 && !TextUtils.isEmpty(mInputText)) {
                setViewEnabled(mNextButton, true);
            } else {
                setViewEnabled(mNextButton, false);
            }
        }
    }

    private boolean isProhibitedBroadcast() {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destinationSettingDataHolder = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        // True only when a maximum broadcast number is reported and the supported fax count is at
        // most 1; a null maximum always allows the next button.
        return destinationSettingDataHolder.getMaxBroadcastNumberSupported() != null &&
                destinationSettingDataHolder.getSupportedFax() <= 1;
    }

    private void updateDoneButtonView() {
        if (mDoneButton != null) {
            // Shown only for a new entry; when editing an existing index the button stays
            // invisible.
            if (mDestIndex == -1) {
                mDoneButton.setVisibility(View.VISIBLE);
            } else {
                mDoneButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reports whether the last onCreateView found a non-blank destination string.
     */
    public boolean isInitializedOK() {
        return isInitializedOK;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Returns null for any action without a receiver in the map.
        return mFaxUIEventMap.get(action);
    }

    private boolean isKeyBoardWithAlphabeta(String destination) {
        // Calling equals on the literals keeps a null destination from throwing: null simply
        // selects the simple layout.
        return "north_america".equals(destination)
                || "asia".equals(destination)
                || "korea".equals(destination);
    }
}
