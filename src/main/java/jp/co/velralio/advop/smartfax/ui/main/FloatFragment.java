/*
 * Builds and drives the floating control strip of the fax main screen: a preview toggle, a
 * destination-count button, a start key with a pulsing glow, and customize controls (a drop target
 * for hiding panel icons and a button that opens a popup list). The UI manager subscribes the
 * fragment through getActions and getActionReceiver. State-change events cache the fax service
 * attributes and telephone-line status, and most handlers then call updateView. updateView
 * recomputes each button's visibility, enabled state and dimming from those cached values and from
 * the job, destination, tel-line and personalize data. setFloatType switches the strip between
 * layouts and adds or removes the send-setting and customize child fragments.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.PanelIconLayout;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize.CustomState;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxTelLine;
import jp.co.velralio.advop.smartfax.application.SmartFaxTelLine.TelLineState;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.address.AddressListFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId.FloatingIslandType;
import jp.co.velralio.advop.smartfax.ui.sendSetting.DustBoxFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SendSettingFlotingIslandFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SendSettingFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;

/**
 * Fragment for floating fragment.
 *
 */
public class FloatFragment extends SmartAppFragment implements View.OnClickListener {

    private static final String TAG = "UI:FL";

    /** Bright value when alpha setting */
    static final float ALPHA_NORMAL_FLOAT = 1.0f;

    /** Darkness value when alpha setting */
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

    /** Display period of Toast */
    static final int TOAST_DISPLAY_PERIOD = 1000;

    /** Fragment tag for send setting */
    private static final String TAG_FRAGMENT_SEND_SETTING = "SEND_SETTING";

    /** Fragment tag for customize */
    private static final String TAG_FRAGMENT_CUSTOM = "CUSTOM";

    /**
     * Last known telephone-line status string. It starts as "idle", is replaced in onCreate from
     * the UI manager, and is then updated from TELLINE_STATE in state-change events.
     * isOnhookHandset reads it to decide the preview and start-button state.
     */
    private String mTelLineStatus = "idle";

    /**
     * Fax service attributes from the latest APP_STATE parameter. While this is null,
     * isFaxStateIdle and isFaxStateMaintenance both return false, so the preview and count buttons
     * stay dimmed until the first state-change event arrives.
     */
    private FaxServiceAttributeSet mAttributes;
    /**
     * Read again from the application each time the start key's enabled state is about to change.
     */
    private AuthSettingDataHolder mAuthSettingDataHolder;

    /** Container of float area */
    View mContainer;
    /**
     * Assigned in onCreateView. onDestroyView sets these back to null, so the event handlers that
     * call updateView check getView first.
     */
    View mPreviewButton;
    View mTotalCountButton;
    TextView mTotalCountText;
    View mStartButton;
    ImageView mStartEffect;
    /**
     * Loaded once in onCreateView and replayed on mStartEffect each time the start key turns
     * enabled.
     */
    Animation mStartAnim;

    /**
     * Shown only in the EDIT customize state and hidden in IDLE, as decided by the
     * UPDATE_CUSTOM_STATE handler.
     */
    private FrameLayout mCustomizeLayout;

    /**
     * These two views are toggled as a pair: when one is shown the other is hidden, in both the
     * edit-mode and custom-state handlers.
     */
    private FrameLayout mBtnDustBox;
    private FrameLayout mBtnShowDisableFunctionButtons;

    /**
     * Create this fragment.
     *
     * @return The fragment.
     */
    public static Fragment newInstance() {
        return new FloatFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the UI manager to be a FaxUIManager. The line status is seeded here so
        // that the first updateView in onCreateView already uses the current status.
        FaxUIManager faxUIMgr = (FaxUIManager)getUIManager();
        mTelLineStatus = faxUIMgr.getCurTelLineStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.smartfax_float_main, container, false);

        mContainer = v.findViewById(R.id.container_main);

        mPreviewButton = v.findViewById(R.id.btn_preview);
        mPreviewButton.setOnClickListener(this);
        mTotalCountButton = v.findViewById(R.id.btn_totalcount);
        mTotalCountButton.setOnClickListener(this);
        mTotalCountText = (TextView) v.findViewById(R.id.txt_totalcount);
        // In right-to-left layouts the count is aligned to the view's end.
        if (View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection()) {
            mTotalCountText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }
        mStartButton = v.findViewById(R.id.btn_start);
        mStartButton.setOnClickListener(this);

        ImageView start = (ImageView) v.findViewById(R.id.img_start);
        // ImageResource builds a state-dependent drawable from the two raw images, so the key's
        // look follows its pressed and enabled state without extra code.
        start.setImageDrawable(ImageResource.createSelector(
                getResources(), R.raw.bt_start_n, R.raw.bt_start_w));
        mStartEffect = (ImageView) v.findViewById(R.id.img_start_effect);
        mStartEffect.setImageDrawable(ImageResource.getImageDrawable(
                getResources(), R.raw.bt_start_e));
        mStartAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.startkey_animation);

        mCustomizeLayout = (FrameLayout) v.findViewById(R.id.layout_customize);

        mBtnDustBox = (FrameLayout) v.findViewById(R.id.btn_dust_box);
        // Drop target for panel icons dragged out of the send-setting area. Returning true for
        // every action, including DRAG_STARTED, keeps this view receiving the rest of the drag.
        // Entering the target blocks touch and highlights it. Ending or exiting the drag removes
        // the highlight and restores touch.
        mBtnDustBox.setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(View v, DragEvent event) {
                boolean rtn = true;
                switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    getUIManager().setTouchable(false);
                    v.setSelected(true);
                    break;

                case DragEvent.ACTION_DRAG_LOCATION:
                    // none
                    break;

                case DragEvent.ACTION_DROP:
                    // Touch stays blocked while the drop is processed. DRAG_ENDED follows the drop
                    // and turns touch back on.
                    getUIManager().setTouchable(false);
                    PanelIconLayout target = (PanelIconLayout) event.getLocalState();
                    // The local state is the dragged PanelIconLayout. Panel id 0 cannot be hidden,
                    // so only a refusal toast is shown. Any other case, including a null local
                    // state, sends a DRAG_DROP event with the delete action and the dragged view
                    // to the listeners, then shows a confirmation toast.
                    if (target != null && target.getPanelId() == 0) {
                        getUIManager().showToast(
                                R.string.txid_scmn_customize_toast_to_invalid_hiddenlist, TOAST_DISPLAY_PERIOD);
                    } else {
                        ParamSet param = new ParamSet();
                        param.put("ACTION", SendSettingFragment.ACTION_TYPE_DELETE);
                        param.put("TARGET_VIEW", event.getLocalState());
                        getUIManager().sendUIEvent(new UIEvent(getActivity(),
                                FaxUIEventId.UIEVENT_ACTION_DRAG_DROP, param));
                        getUIManager().showToast(
                                R.string.txid_scmn_customize_toast_to_hiddenlist, TOAST_DISPLAY_PERIOD);
                    }
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setSelected(false);
                    getUIManager().setTouchable(true);
                    break;

                default:
                    break;
                }
                return rtn;
            }
        });

        mBtnShowDisableFunctionButtons = (FrameLayout) v
                .findViewById(R.id.btn_show_disable_function_buttons);
        // Blocks touch and asks the UI manager to open DustBoxFragment as a popup in POPUP_ALWAYS
        // mode. This handler does not turn touch back on itself.
        mBtnShowDisableFunctionButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Buzzer.play(0);
                getUIManager().setTouchable(false);
                Fragment fragment = DustBoxFragment.newInstance();
                Bundle args = new Bundle();
                args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
                fragment.setArguments(args);
                ParamSet param = new ParamSet();
                param.put("FRAGMENT", fragment);
                getUIManager().sendUIEvent(new UIEvent(getActivity(),
                        UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
            }
        });

        // The view fields must already be assigned here because setFloatType and updateView use
        // them. FLOAT_TOP also adds the send-setting child fragment.
        setFloatType(FloatingIslandType.FLOAT_TOP, null);
        updateView();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Detaches the click listeners and drops the references to the main views, so the
        // destroyed view hierarchy is not reached through them.
        super.onDestroyView();
        mContainer = null;
        mPreviewButton.setOnClickListener(null);
        mPreviewButton = null;
        mTotalCountButton.setOnClickListener(null);
        mTotalCountButton = null;
        mTotalCountText = null;
        mStartButton.setOnClickListener(null);
        mStartButton = null;
        mStartEffect = null;
        mStartAnim = null;
    }

    /**
     * Switches the strip layout. FLOAT_TOP shows preview, hides the count and adds the
     * send-setting child. FLOAT_SENDSETTING shows the count only for one or more destinations and
     * removes both children. FLOAT_CONFIRM_ADDRESS keeps the container but leaves the outer float
     * view and preview button as they are. FLOAT_CUSTOM hides the container and places the given
     * fragment. FLOAT_HIDE hides the whole float area. The fragment argument is used only for
     * FLOAT_CUSTOM. A null type makes the switch throw NullPointerException.
     */
    void setFloatType(FloatingIslandType type, Fragment fragment) {
        Logger.i(TAG, "setFloatType():" + type);
        switch (type) {
        case FLOAT_TOP:
            visibleFloatFragment(true);
            mContainer.setVisibility(View.VISIBLE);
            mPreviewButton.setVisibility(View.VISIBLE);
            mTotalCountButton.setVisibility(View.GONE);
            showSendSetting();
            closeCustom();
            break;

        case FLOAT_SENDSETTING:
            visibleFloatFragment(true);
            mContainer.setVisibility(View.VISIBLE);
            if (getTotalCount() > 0) {
                mTotalCountButton.setVisibility(View.VISIBLE);
            } else {
                mTotalCountButton.setVisibility(View.GONE);
            }
            closeSendSetting();
            closeCustom();
            break;

        case FLOAT_CONFIRM_ADDRESS:
            mContainer.setVisibility(View.VISIBLE);
            mTotalCountButton.setVisibility(View.GONE);
            closeSendSetting();
            closeCustom();
            break;

        case FLOAT_CUSTOM:
            visibleFloatFragment(true);
            mContainer.setVisibility(View.GONE);
            mPreviewButton.setVisibility(View.GONE);
            mTotalCountButton.setVisibility(View.GONE);
            closeSendSetting();
            showCustom(fragment);
            break;

        case FLOAT_HIDE:
            visibleFloatFragment(false);
            closeSendSetting();
            closeCustom();
            break;

        default:
            break;
        }
    }

    /**
     * Visible float fragment.
     *
     * @param visible Whether to visible.
     */
    void visibleFloatFragment(boolean visible) {
        // Looks up the float host in the activity layout. If that view is absent, the call does
        // nothing.
        View floatFragment = getActivity().findViewById(R.id.smartapp_main_float);
        if (floatFragment != null) {
            if (visible) {
                floatFragment.setVisibility(View.VISIBLE);
            } else {
                floatFragment.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set preview button state.
     */
    private void setEnabledPreviewButton() {
        // INVISIBLE keeps the button's space in the layout. The persistent dim animation is
        // cleared so the hidden button keeps no alpha. Otherwise the button is enabled only when
        // the service is idle or in maintenance, the line is not on-hook/handset, and the
        // customize state is neither EDIT nor DEFAULT.
        if (isSupportedPreview() == false) {
            if (mPreviewButton.getAnimation() != null) {
                mPreviewButton.setAnimation(null);
            }
            mPreviewButton.setVisibility(View.INVISIBLE);
        } else {
            mPreviewButton.setVisibility(View.VISIBLE);
            if ((isFaxStateIdle() || isFaxStateMaintenance())
                    && !SmartFaxCmdId.TelLineStatus
                            .isOnhookHandset(mTelLineStatus) && !isCustomStateEditDefault()) {
                setViewEnable(mPreviewButton, true);
            } else {
                setViewEnable(mPreviewButton, false);
            }
        }
    }

    /**
     * Set total count button state.
     */
    private void setEnabledTotalCountButton() {
        // Same pattern as the preview button, keyed on destination count: zero or fewer hides it.
        // It is enabled only in idle or maintenance outside the EDIT and DEFAULT customize states.
        if (getTotalCount() <= 0) {
            if (mTotalCountButton.getAnimation() != null) {
                mTotalCountButton.setAnimation(null);
            }
            mTotalCountButton.setVisibility(View.INVISIBLE);
        } else {
            mTotalCountButton.setVisibility(View.VISIBLE);
            if ((isFaxStateIdle() || isFaxStateMaintenance()) && !isCustomStateEditDefault()) {
                setViewEnable(mTotalCountButton, true);
            } else {
                setViewEnable(mTotalCountButton, false);
            }
        }
    }

    /**
     * Check if customize state is "EDIT" or "DEFAULT".
     *
     * @return
     *      {@code true}: Customize state is "EDIT" or "DEFAULT".
     *      {@code false}: Otherwise.
     */
    private boolean isCustomStateEditDefault() {
        // Requires the app service and its personalize object to be present; if either is null, a
        // NullPointerException is thrown. updateView guards both before reading the state.
        SmartFaxService service = (SmartFaxService)getUIManager().getAppService();
        SmartFaxPersonalize personalize = service.getSmartFaxPersonalize();
        CustomState customState = personalize.getCustomState();
        if (customState == CustomState.EDIT || customState == CustomState.DEFAULT) {
            return true;
        }
        return false;
    }

    /**
     * Update view.
     */
    void updateView() {
        // Recomputes every control from current data. It is called when the view is built and from
        // the event handlers.
        FaxJobSettingDataHolder jobSetting =
                (FaxJobSettingDataHolder) getUIManager().getSmartAppApplication()
                        .getJobSettingHolder();
        boolean idle = isFaxStateIdle();
        int totalcount = getTotalCount();

        setEnabledPreviewButton();
        setEnabledTotalCountButton();

        // Preview.
        if (jobSetting.getSelectedOriginalPreview() == OriginalPreview.ON) {
            mPreviewButton.setSelected(true);
        } else {
            mPreviewButton.setSelected(false);
        }

        mTotalCountText.setText(String.valueOf(totalcount));

        // Tracks whether the job is stopped to read the next original and then continue. A missing
        // service or job object leaves this false.
        boolean isJobStopNextOriginalAndContinue = false;
        SmartAppService smartAppService = getUIManager().getAppService();
        if (smartAppService != null) {
            SmartFaxJobs jobs = (SmartFaxJobs) smartAppService.getJobs();
            if (jobs != null && jobs.isJobStopNextOriginalAndContinue() == true) {
                isJobStopNextOriginalAndContinue = true;
            }
        }

        // Defaults to IDLE when the service or personalize object is missing, so their absence
        // alone does not disable the start key.
        SmartFaxPersonalize.CustomState state = SmartFaxPersonalize.CustomState.IDLE;
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            SmartFaxPersonalize personalize = service.getSmartFaxPersonalize();
            if (personalize != null) {
                state = personalize.getCustomState();
            }
        }

        // Start Button.
        setEnabledStartButton((((idle) && (totalcount > 0))
                || (isJobStopNextOriginalAndContinue && !isFaxStateMaintenance())
                || SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus))
                && state != SmartFaxPersonalize.CustomState.DEFAULT);
    }

    /**
     * Whether supported preview.
     *
     * @return whether supported preview
     */
    boolean isSupportedPreview() {
        // Preview counts as supported only if the device's supported list contains ON; a list
        // holding only OFF hides the button.
        FaxJobSettingDataHolder faxSettingDataHolder =
                (FaxJobSettingDataHolder) getUIManager().getSmartAppApplication()
                        .getJobSettingHolder();
        List<OriginalPreview> supportedOriginalPreviewList =
                faxSettingDataHolder.getSupportedOriginalPreviewList();

        return supportedOriginalPreviewList.contains(OriginalPreview.ON);
    }

    /**
     * Get total count.
     *
     * @return total count
     */
    int getTotalCount() {
        int count;
        // In on-hook or handset dial mode, the count is 1 once a number has been dialled and 0
        // otherwise; TextUtils.isEmpty treats null as empty. Otherwise the count is the number of
        // registered destinations. Example: handset mode with a dialled number gives 1 whatever
        // destinations are stored.
        if (isOnhook()) {
            count = TextUtils.isEmpty(getDialNumber()) ? 0 : 1;

        } else {
            FaxDestinationSettingDataHolder destSetting =
                    (FaxDestinationSettingDataHolder) getUIManager().getSmartAppApplication()
                            .getDestinationSettingDataHolder();
            count = destSetting.getDestinationNum();
        }
        return count;
    }

    /**
     * Get whether the line is in on-hook or handset dial mode.
     *
     * @return whether in on-hook or handset dial mode
     */
    boolean isOnhook() {
        boolean result = true;
        SmartFaxTelLine telLine;
        // Returns false when there is no app service. It returns true only for ONHOOK_DIAL_MODE or
        // HANDSET_DIAL_MODE.
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            telLine = service.getFaxTelLine();
        } else {
            return false;
        }

        if (telLine.getTelLineState() == TelLineState.ONHOOK_DIAL_MODE
                || telLine.getTelLineState() == TelLineState.HANDSET_DIAL_MODE) {
            return result;
        }
        return false;
    }

    CharSequence getDialNumber() {
        SmartFaxTelLine telLine;
        // Returns null when there is no app service.
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            telLine = service.getFaxTelLine();
        } else {
            return null;
        }
        return telLine.getDialNumber();
    }

    /**
     * Set enabled start button.
     *
     * @param enabled whether to enable the start button
     */
    void setEnabledStartButton(boolean enabled) {

        // Work runs only when the requested state differs from the button's current enabled state.
        // A machine-administrator login turns the request into disabled before it is applied.
        if (mStartButton.isEnabled() != enabled) {

            mAuthSettingDataHolder = ((SmartFaxApplication) getActivity().getApplication())
                    .getAuthSettingDataHolder();
            if (mAuthSettingDataHolder.isMachineAdministrator()) {
                enabled = false;
                Log.i(TAG, "Start button disable, baseuse login admin");
            }

            setViewEnabled(mStartButton, enabled);

            if (enabled) {
                // The glow view's visibility serves as the flag for whether the pulsing animation
                // runs. Checking it means the animation is started or cleared only on a real
                // change, not restarted on every update.
                if (mStartEffect.getVisibility() == View.INVISIBLE) {
                    Logger.i(TAG, "startkey lightup START");
                    mStartEffect.setVisibility(View.VISIBLE);
                    mStartEffect.startAnimation(mStartAnim);

                }
            } else {
                if (mStartEffect.getVisibility() == View.VISIBLE) {
                    Logger.i(TAG, "startkey lightup STOP");
                    mStartEffect.setVisibility(View.INVISIBLE);
                    mStartEffect.clearAnimation();
                }
            }
        }
    }

    void showSendSetting() {
        Logger.i(TAG, "showSendSetting()");
        // Adds the send-setting child only if none exists under its tag. commitAllowingStateLoss
        // lets this run after state is saved. executePendingTransactions applies it at once, so a
        // following tag lookup, such as in closeCustom, sees the current set of children.
        Fragment fragment =
                getChildFragmentManager().findFragmentByTag(TAG_FRAGMENT_SEND_SETTING);
        if (fragment == null) {
            getChildFragmentManager().beginTransaction()
                .replace(R.id.container_send_setting,
                        SendSettingFlotingIslandFragment.newInstance(), TAG_FRAGMENT_SEND_SETTING)
                .commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    void closeSendSetting() {
        Fragment fragment =
                getChildFragmentManager().findFragmentByTag(TAG_FRAGMENT_SEND_SETTING);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    void showCustom(Fragment custom) {
        // replace removes whatever is in the custom container, so calling this twice leaves only
        // the latest fragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_custom, custom, TAG_FRAGMENT_CUSTOM)
                .commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    void closeCustom() {
        // Removes the custom child only if one is present under its tag, and applies the removal
        // at once.
        Fragment fragment =
                getChildFragmentManager().findFragmentByTag(TAG_FRAGMENT_CUSTOM);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    void onClickPreview() {
        Buzzer.play(0);
        FaxUIManager uiManager = (FaxUIManager) getUIManager();
        FaxJobSettingDataHolder faxSettingDataHolder =
                uiManager.getFaxService().getJobSettingHolder();
        // Toggles the setting: OFF becomes ON, and any other value becomes OFF. The
        // UPDATE_JOB_SETTING event that follows comes back to this fragment and refreshes the
        // button's selected state through updateView.
        OriginalPreview value = faxSettingDataHolder.getSelectedOriginalPreview();
        if (value == OriginalPreview.OFF) {
            faxSettingDataHolder.setSelectedOriginalPreview(OriginalPreview.ON);
        } else {
            faxSettingDataHolder.setSelectedOriginalPreview(OriginalPreview.OFF);
        }
        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                null));
    }

    void onClickStart() {
        // The first accepted tap disables touch, so repeated taps are ignored until touch is
        // enabled again elsewhere. It then sends the start event followed by the
        // ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE event.
        if (getUIManager().isTouchable() == false) {
            Logger.d(TAG, "Ignore Click");
        } else {
            getUIManager().setTouchable(false);
            Buzzer.play(0);
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CLICK_STARTBUTTON, null));
            // Close of 'Original size unknown 2Line"
            ParamSet param = new ParamSet();
            getUIManager().sendUIEvent(new UIEvent(getActivity(),
                    UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE, param));
        }
    }

    void onClickTotalCount() {
        // Opens AddressListFragment as a popup and then reports its tag in NOTIFY_SHOW_FRAGMENT.
        // The tag is read after the popup event has been sent. The same ParamSet is reused for all
        // three events, so the later ones still carry the FRAGMENT entry. The strip then switches
        // to the address-confirmation layout, which hides the count button.
        if (getTotalCount() > 0) {
            if (getUIManager().isTouchable() == false) {
                Logger.d(TAG, "Ignore Click");
            } else {
                getUIManager().setTouchable(false);
                Buzzer.play(0);
                ParamSet param = new ParamSet();
                Fragment fragment = AddressListFragment.newInstance(1);
                param.put("FRAGMENT", fragment);
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                param.putString("TOP_FRAGMENT_TAG", fragment.getTag());
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(),
                                FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, param));
                // Close of 'Original size unknown 2Line"
                getUIManager().sendUIEvent(new UIEvent(getActivity(),
                        UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE, param));
                setFloatType(FaxUIEventId.FloatingIslandType.FLOAT_CONFIRM_ADDRESS, null);
            }
        }
    }

    /** UIEvent map */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            // APP_STATE, when present, replaces the cached attributes. The line status is updated
            // only when the UI manager accepts tel-line changes, and it keeps its old value if
            // TELLINE_STATE is missing.
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    if (param.containsKey("APP_STATE")) {
                        mAttributes = (FaxServiceAttributeSet) event.getParam().get("APP_STATE");
                    }

                    if (((FaxUIManager)getUIManager()).isReceiveTelLineStatusChange()) {
                        mTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus);
                    }

                    // Events can arrive while the view is destroyed and the view fields are null,
                    // so the refresh waits for a live view.
                    if (getView() != null) {
                        updateView();
                    }
                }
            });
        }
    };

    /** FaxUIEvent map */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap =
            new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
                {
                    put(FaxUIEventId.UIEVENT_UPDATE_FLOATING_ISLAND, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            ParamSet param = event.getParam();
                            // The SEND_SETTING entry must hold a FloatingIslandType. setFloatType
                            // runs only while a view is present.
                            if (getView() != null) {
                                setFloatType(
                                        (FloatingIslandType) param.get("SEND_SETTING"),
                                        (Fragment) param.get("FRAGMENT"));
                                // updateView runs after setFloatType and sets the preview and
                                // count button visibility again from preview support and the
                                // destination count.
                                updateView();
                            }
                        }
                    });

                    put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            if (getView() != null) {
                                updateView();
                            }
                        }
                    });

                    put(FaxUIEventId.UIEVENT_CHANGE_EDIT_MODE, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // ACTION falls back to 4 when it is missing. Only the value 1 shows
                            // the drop target; every other value shows the popup button instead.
                            int action =
                                    event.getParam().getInt("ACTION", 4);
                            if (1 == action) {
                                mBtnDustBox.setVisibility(View.VISIBLE);
                                mBtnShowDisableFunctionButtons.setVisibility(View.GONE);
                            } else {
                                mBtnDustBox.setVisibility(View.GONE);
                                mBtnShowDisableFunctionButtons.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    put(FaxUIEventId.UIEVENT_UPDATE_CUSTOM_STATE, new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            // Refreshes the controls first, then applies the customize layout.
                            // EDIT shows it with the popup button, IDLE hides it, and DEFAULT
                            // leaves it as it is. Any other state ends the process.
                            if (getView() != null) {
                                updateView();
                            }
                            SmartFaxService service =
                                    (SmartFaxService) getUIManager().getAppService();
                            SmartFaxPersonalize personalize = service.getSmartFaxPersonalize();
                            CustomState customState = personalize.getCustomState();
                            switch (customState) {
                            case IDLE:
                                mCustomizeLayout.setVisibility(View.GONE);
                                break;
                            case EDIT:
                                mCustomizeLayout.setVisibility(View.VISIBLE);
                                mBtnDustBox.setVisibility(View.GONE);
                                mBtnShowDisableFunctionButtons.setVisibility(View.VISIBLE);
                                break;
                            case DEFAULT:
                                break;
                            default:
                                // ProcessDead.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                break;
                            }
                        }
                    });

                }
            };

    /** Accept target action. */
    @Override
    protected GenericId[] getActions() {
        // Each id listed here needs a receiver in one of the two maps, or getActionReceiver
        // returns null for it.
        return new GenericId[] {
            UIEventId.UIEVENT_CHANGE_STATE,
            FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
            FaxUIEventId.UIEVENT_UPDATE_FLOATING_ISLAND,
            FaxUIEventId.UIEVENT_CHANGE_EDIT_MODE,
            FaxUIEventId.UIEVENT_UPDATE_CUSTOM_STATE,

        };
    };

    /** Receive action. */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // The generic map is checked first, then the fax map. EnumMap.get returns null for a key
        // of another enum type instead of throwing, so each id can be looked up in both maps.
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            UIEventReceiver faxReceiver = mFaxUIEventMap.get(action);
            if (faxReceiver != null) {
                receiver = faxReceiver;
            } else {
                receiver = null;
            }
        }
        return receiver;
    }

    @Override
    public void onClick(View v) {
        // Dimmed buttons are disabled by setViewEnable, and hidden ones are not VISIBLE, so
        // neither reacts here.
        if (!v.isEnabled() || v.getVisibility() != View.VISIBLE) {
            return;
        }

        if (v == mPreviewButton) {
            onClickPreview();

        } else if (v == mStartButton) {
            onClickStart();

        } else if (v == mTotalCountButton) {
            onClickTotalCount();
        }
    }

    /**
     * Get boolean value the state of Fax service is IDLE.
     * @return to be true, if the state of Fax service is IDLE, false otherwise
     */
    boolean isFaxStateIdle() {
        // IDLE counts only when the app service is present and the job is not in
        // stop-next-original-and-continue. A null job object also counts as idle.
        boolean result = false;
        if (mAttributes == null) {
            return result;
        }
        FaxServiceState appState = null;
        appState = (FaxServiceState) mAttributes.get(FaxServiceState.class);

        if (appState == FaxServiceState.IDLE) {
            SmartAppService appService = getUIManager().getAppService();
            if (appService != null) {
                SmartFaxJobs jobs = getSmartFaxJobs();
                if (jobs == null || jobs.isJobStopNextOriginalAndContinue() == false) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Get boolean value the state of Fax service is MAINTENANCE.
     *
     * @return to be true, if the state of Fax service is MAINTENANCE, false otherwise
     */
    boolean isFaxStateMaintenance() {
        // Returns false while no attributes have been received.
        boolean result = false;
        if (mAttributes == null) {
            return result;
        }

        FaxServiceState appState = null;
        appState = (FaxServiceState) mAttributes.get(FaxServiceState.class);

        if (appState == FaxServiceState.MAINTENANCE) {
            result = true;
        }

        return result;
    }

    /**
     * Returns null when there is no app service.
     */
    SmartFaxJobs getSmartFaxJobs() {
        SmartFaxJobs ret;
        SmartAppService smartAppService = getUIManager().getAppService();
        if (smartAppService == null) {
            ret = null;
        } else {
            ret = (SmartFaxJobs) smartAppService.getJobs();
        }
        return ret;
    }

    void setViewEnable(View view, boolean bEnable) {
        // Dims with a zero-duration AlphaAnimation whose fillAfter keeps the alpha after it ends,
        // without touching the view's alpha property. Example: disabled gives 0.3, so the view
        // draws at 30% opacity. setEnabledPreviewButton and setEnabledTotalCountButton remove it
        // with setAnimation(null) when they hide a button.
        Animation anim = null;
        if (bEnable == true) {
            anim = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
        } else {
            anim = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
        }
        anim.setDuration(0);
        anim.setFillBefore(false);
        anim.setFillAfter(true);
        view.startAnimation(anim);

        view.setEnabled(bEnable);
    }
}
