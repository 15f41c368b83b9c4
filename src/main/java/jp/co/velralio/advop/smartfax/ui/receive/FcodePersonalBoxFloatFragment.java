/*
 * Presents a start button that becomes usable once a box is chosen and the telephone line status
 * allows it, and reports presses as a UI event. Two event receivers feed state into the fragment:
 * one records the selected box id, the other the line status string. Both then call
 * updateStartButton, which funnels into setEnabledStartButton. That setter also shows and animates
 * a highlight image while the button is enabled and hides it otherwise. The views are built in
 * onCreateView and released in onDestroyView, and the setter dereferences them, so it may only run
 * between those two calls.
 */
package jp.co.velralio.advop.smartfax.ui.receive;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;

public class FcodePersonalBoxFloatFragment extends SmartAppFragment implements View.OnClickListener {

    private static final String TAG = "UI:RC:FPBFF";

    ImageView mStartButton;

    ImageView mStartEffect;

    Animation mStartAnim;

    /**
     * Box id from the last selection event; null when that event carried no parameters, and a
     * negative value is also treated as no selection.
     */
    Integer mBoxId;


    /**
     * Line status string passed to isOnhookHandset; starts as "idle" and is overwritten in
     * onCreate and by each state-change event.
     */
    private String mTelLineStatus = "idle";

    public static Fragment newInstance() {
        FcodePersonalBoxFloatFragment fragment = new FcodePersonalBoxFloatFragment();
        return fragment;
    }

    private AuthSettingDataHolder mAuthSettingDataHolder ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the status from the UI manager so the button reflects the current line before the
        // first state-change event arrives.
        mTelLineStatus = ((FaxUIManager) getUIManager()).getCurTelLineStatus();
    }

    @Override
    protected GenericId[] getActions() {
        // Each id listed here must resolve to a receiver in getActionReceiver, or the subscription
        // has no handler.
        return new GenericId[] {
                FaxUIEventId.UIEVENT_SELECTED_FCODE_PERSONAL_BOX,
                UIEventId.UIEVENT_CHANGE_STATE
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // EnumMap.get returns null for a key of another enum type, so the generic id is tried
        // against the UIEventId map first and then against the fax map.
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            receiver = mFaxUIEventMap.get(action);
            if (receiver == null) {
                receiver = null;
            }
        }
        return receiver;
    }

    Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_SELECTED_FCODE_PERSONAL_BOX,
                    new UieventSelectedFcodePersonalBoxReceiver());
        }
    };

    class UieventSelectedFcodePersonalBoxReceiver implements UIEventReceiver {

        @Override
        public void onReceiveUIEvent(UIEvent event) {
            Logger.d(TAG, "UIEVENT_SELECTED_FCODE_PERSONAL_BOX onReceiveUIEvent()");
            ParamSet param = event.getParam();
            // Cleared first so an event without parameters leaves no box selected. Example: BOX_ID
            // -1 is stored, but updateStartButton treats it as no selection and disables the
            // button.
            mBoxId = null;
            if (param != null) {
                mBoxId = (Integer) param.get("BOX_ID");
            }
            updateStartButton();
        }

    }

    private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    // Keeps the previous status when the event has no TELLINE_STATE entry.
                    mTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus);
                    updateStartButton();
                }
            });
        }
    };

    private void updateStartButton() {

        // enabled only when a box is selected and the handset is not off the hook
        if (mBoxId != null && mBoxId >= 0 && !SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            this.setEnabledStartButton(true);
        } else {
            this.setEnabledStartButton(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smartfax_float_fcode_personal_box,
                container, false);

        mStartButton = (ImageView) rootView.findViewById(R.id.img_start);
        mStartButton.setOnClickListener(this);
        mStartButton.setImageDrawable(ImageResource
                .createSelector(getResources(), R.raw.bt_start_n, R.raw.bt_start_w));

        mStartEffect = (ImageView) rootView.findViewById(R.id.img_start_effect);
        mStartEffect.setImageDrawable(ImageResource
                .getImageDrawable(getResources(), R.raw.bt_start_e));

        mStartAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.startkey_animation);

        // Android views start enabled, so this call differs from the current state and runs the
        // full disable path, hiding the highlight image.
        setEnabledStartButton(false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears animations and the click listener and drops the view references;
        // setEnabledStartButton must not run after this because it dereferences mStartButton.
        if (mStartEffect != null) {
            mStartEffect.clearAnimation();
            mStartEffect = null;
        }
        if (mStartButton != null) {
            mStartButton.setOnClickListener(null);
            mStartButton.clearAnimation();
            mStartButton = null;
        }
        mStartAnim = null;
    }

    static final float ALPHA_NORMAL_FLOAT = 1.0f;
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

    @Override
    public void onClick(View v) {
        // Clicks while the button is disabled are ignored; the event is sent with no parameters.
        if (v == mStartButton && mStartButton.isEnabled()) {
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(),
                            FaxUIEventId.UEVENT_CLICK_STARTBUTTON_FCODE_PERSONAL_BOX, null));
        }
    }

    void setEnabledStartButton(boolean enable) {

        // handsetはenable=falseでも設定しておく
        if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
            enable = false;
        }

        // Acts only on a real change, so repeated calls with the same value neither restart the
        // animation nor query the admin setting again.
        if (mStartButton.isEnabled() != enable) {

            // base_useログイン時はボタンをグレーにする
            mAuthSettingDataHolder = ((SmartFaxApplication) getActivity().getApplication())
                    .getAuthSettingDataHolder();
            // Runs after the change check, so a requested enable is turned into a disable and the
            // button stays off for this login.
            if (mAuthSettingDataHolder.isMachineAdministrator()) {
                enable =false;
                Log.i(TAG, "Start button disable, baseuse login admin");
            }

            mStartButton.setEnabled(enable);
            if (enable) {
                // The visibility checks keep a running animation from being restarted and a
                // stopped one from being cleared again.
                if (mStartEffect.getVisibility() == View.INVISIBLE) {
                    Logger.i(TAG, "startkey lightup START");
                    mStartEffect.setVisibility(View.VISIBLE);
                    mStartEffect.startAnimation(mStartAnim);
                }
                KeyAvailability.setKeyAvailability(mStartButton, true);

            } else {
                if (mStartEffect.getVisibility() == View.VISIBLE) {
                    Logger.i(TAG, "startkey lightup STOP");
                    mStartEffect.setVisibility(View.INVISIBLE);
                    mStartEffect.clearAnimation();
                }

                KeyAvailability.setKeyAvailability(mStartButton, false);
            }
        }
    }

}
