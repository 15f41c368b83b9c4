/*
 * Shows the panel button that summarises the current original-side setting with an icon and a
 * label, and opens the detailed setting screen when tapped. setResource reads the job setting
 * holder to fill the icon and label, and runs again whenever UIEVENT_UPDATE_JOB_SETTING arrives.
 * The phone line status is kept in mTelLineStatus. When SmartFaxCmdId.TelLineStatus reports an
 * on-hook handset, the setting is forced to ONE_SIDE. On each state-change event, the panel is
 * also dimmed and disabled or re-enabled according to isIconEnable. In personalization edit mode,
 * touches on the button are consumed, so its click never fires.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxTelLine;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;

public class OriginalSideFragment extends SmartAppCustomPanelFragment {

    private static final String TAG = "SF:UI:SS:OSFrg";
    /**
     * Alpha used by setViewEnable for the disabled (0.3) and enabled (1.0) look.
     */
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;
    static final float ALPHA_NORMAL_FLOAT = 1.0f; 

    private View mRootView;
    /**
     * Starts as "idle"; onCreateView replaces it with the current line state, and state-change
     * events may replace it later.
     */
    private String mTelLineStatus = "idle";
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            setResource();
                        }
                    });
        }
    };

    /**
     * On UIEVENT_CHANGE_STATE, TELLINE_STATE is read only when the manager accepts line status
     * changes. A missing key falls back to the stored status, so nothing changes. The on-hook rule
     * and the enabled state are reapplied on every event, even when the status did not change.
     */
    final Map<UIEventId, UIEventReceiver> mUIEventMap =
            new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
                {
                    put(UIEventId.UIEVENT_CHANGE_STATE,
                            new UIEventReceiver() {

                                @Override
                                public void onReceiveUIEvent(UIEvent event) {
                                    ParamSet param = event.getParam();
                                    String curTelLineStatus = null;
                                    if (((FaxUIManager) getUIManager())
                                            .isReceiveTelLineStatusChange())
                                    {
                                        curTelLineStatus = param.getString(
                                                "TELLINE_STATE",
                                                mTelLineStatus);
                                    }

                                    // For example, with "idle" stored, an event carrying a
                                    // different status string replaces it, while the same string
                                    // leaves it untouched.
                                    if (curTelLineStatus != null
                                            && !mTelLineStatus.equals(curTelLineStatus))
                                    {
                                        mTelLineStatus = curTelLineStatus;
                                    }
                                    updateViewForOnHookHandSet();
                                    setViewEnable(mRootView, isIconEnable());
                                }
                            });
                }
            };

    public static Fragment newInstance() {
        Fragment fragment = new OriginalSideFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_send_setting_original_side_panel, container,
                false);

        View imageView = (View) mRootView.findViewById(R.id.btn_set_original_side);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while the manager is not touchable. The flag is cleared before
                // the base-setting event is sent, so repeat taps are dropped.
                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                    return;
                }

                getUIManager().setTouchable(false);
                Buzzer.onBuzzer(0);
                ParamSet param = new ParamSet();
                // Each tap creates a new OriginalSideSettingFragment and passes it under
                // "FRAGMENT" with UIEVENT_SHOW_BASE_SETTING.
                param.put("FRAGMENT", OriginalSideSettingFragment.newInstance());
                getUIManager().sendUIEvent(
                        new UIEvent(OriginalSideFragment.this.getActivity(),
                                UIEventId.UIEVENT_SHOW_BASE_SETTING,
                                param));

            }
        });
        
        // for Personalization
        imageView.setOnTouchListener(new View.OnTouchListener() {
            // Returning true in EDIT state consumes the touch, so the click listener above never
            // runs. Returning false lets normal click handling continue.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SmartFaxPersonalize personalize = 
                        (SmartFaxPersonalize) ((SmartFaxService) getUIManager().getAppService()).getSmartFaxPersonalize();
                if ( personalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The status is fetched first so the on-hook override sees the current line state. That
        // override must run before setResource so the icon and label show the forced ONE_SIDE
        // value.
        mTelLineStatus = getCurTelLineStatus();
        updateViewForOnHookHandSet();
        setViewEnable(mRootView, isIconEnable());

        setResource();
        return mRootView;
    }

    /**
     * Only ever writes ONE_SIDE. When the handset is not on hook the stored setting is left as it
     * is, and no earlier value is restored.
     */
    private void updateViewForOnHookHandSet() {
        FaxUIManager uiManager = (FaxUIManager) getUIManager();
        SmartFaxService service = uiManager.getFaxService();
        FaxJobSettingDataHolder holder = (FaxJobSettingDataHolder) service.getJobSettingHolder();
        boolean isOnHook = SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus);
        if (isOnHook) {
            holder.setSelectedOriginalSide(OriginalSide.ONE_SIDE);
        }
    }

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                UIEventId.UIEVENT_CHANGE_STATE
        };
    }

    /**
     * Looks in the general UI event map first, then the fax map; returns null when neither map has
     * the action.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            receiver = mFaxUIEventMap.get(action);
            if (receiver != null) {
                return receiver;
            } else {
                return null;
            }
        } else {
            return receiver;
        }
    }

    /**
     * The icon comes from the holder. TOP_TO_TOP and TOP_TO_TOP_SECOND share one label, and so do
     * the two TOP_TO_BOTTOM variants, so the label never shows which page scanning starts from.
     * Any other value leaves the label unchanged.
     */
    private void setResource() {
        FaxUIManager uiManager = (FaxUIManager) getUIManager();
        SmartFaxService service = uiManager.getFaxService();
        FaxJobSettingDataHolder holder = (FaxJobSettingDataHolder) service.getJobSettingHolder();
        TextView txtFeedback = (TextView) mRootView.findViewById(R.id.txt_feedback);
        ImageView image = (ImageView) mRootView.findViewById(R.id.icon_originalside);
        image.setImageDrawable(holder.getSelectedOriginalSideImg(getResources()));

        switch (holder.getSelectedOriginalSide()) {
            case ONE_SIDE:
                txtFeedback.setText(R.string.txid_fax_txsetting_btn_1sided);
                break;
            case TOP_TO_TOP:
                txtFeedback.setText(R.string.txid_fax_txsetting_btn_2sided_top_to_top);
                break;
            case TOP_TO_BOTTOM:
                txtFeedback.setText(R.string.txid_fax_txsetting_btn_2sided_top_to_bottom);
                break;
            case TOP_TO_TOP_SECOND:
                txtFeedback.setText(R.string.txid_fax_txsetting_btn_2sided_top_to_top);
                break;
            case TOP_TO_BOTTOM_SECOND:
                txtFeedback.setText(R.string.txid_fax_txsetting_btn_2sided_top_to_bottom);
                break;
            default:
                break;
        }

    }

    /**
     * Returns true only when isProhibitedAdminUser is false and there is either no jobs object or
     * the jobs are not in the stop-next-original-and-continue state. For example, a prohibited
     * user gets false whatever the job state.
     */
    boolean isIconEnable() {
        boolean ret = false;
        FaxAuthSettingDataHolder holder = (FaxAuthSettingDataHolder)((SmartFaxApplication) getUIManager().getSmartAppApplication()).getAuthSettingDataHolder();
        if (!holder.isProhibitedAdminUser()) {
            SmartFaxJobs jobs = getSmartFaxJobs();
            if (jobs == null || jobs.isJobStopNextOriginalAndContinue() == false) {
                ret = true;
            }
        }
        return ret;

    }

    /**
     * A zero-length AlphaAnimation with fillAfter set keeps the whole panel at the chosen alpha
     * after it runs. The root view and the button are both enabled or disabled to match.
     */
    void setViewEnable(View view, boolean bEnable) {
        AlphaAnimation anim;
        float alpha = ALPHA_NORMAL_FLOAT;
        if (!bEnable) {
            alpha = ALPHA_HALF_BRIGHT_FLOAT;
        }
        anim = new AlphaAnimation(alpha, alpha);
        anim.setDuration(0);
        anim.setFillBefore(false);
        anim.setFillAfter(true);
        view.startAnimation(anim);
        view.setEnabled(bEnable);
        View button = view.findViewById(R.id.btn_set_original_side);
        if (button != null) {
            button.setEnabled(bEnable);
        }
    }

    /**
     * Returns null when the UI manager has no app service.
     */
    SmartFaxJobs getSmartFaxJobs() {
        SmartAppService smartAppService = getUIManager().getAppService();
        return smartAppService == null ? null : (SmartFaxJobs) smartAppService.getJobs();
    }

    /**
     * Falls back to "idle" when there is no app service; otherwise converts the line's
     * TelLineState into its status string.
     */
    private String getCurTelLineStatus() {
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service == null) {
            return "idle";
        }

        SmartFaxTelLine telLine = (SmartFaxTelLine) service.getFaxTelLine();

        SmartFaxTelLine.TelLineState state = telLine.getTelLineState();
        return SmartFaxTelLine.TelLineState.toTelLineStatusString(state);

    }

}
