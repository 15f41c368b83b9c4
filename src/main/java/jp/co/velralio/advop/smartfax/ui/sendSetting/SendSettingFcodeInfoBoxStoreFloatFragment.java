/*
 * Shows a floating start key for the F-code information box store setting. onCreateView builds the
 * key with normal and pressed images, builds the glow image above it and loads the glow animation.
 * It enables the key only when the selected job mode is SCAN_AND_STORE_BOX. A tap on the enabled
 * key sends the matching fax UI event. The fragment subscribes to no UI events, and onDestroyView
 * stops the animations and drops the view references.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;

/** Float Send Setting Fragment */
public class SendSettingFcodeInfoBoxStoreFloatFragment
        extends SmartAppFragment
        implements View.OnClickListener
{
    private final static String TAG = "UI:SS:SSFIBSFF";
    /**
     * Fetched inside setEnabledStartButton only when the enabled state is about to change.
     */
    private AuthSettingDataHolder mAuthSettingDataHolder;

    static final float ALPHA_NORMAL_FLOAT = 1.0f;
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

    /**
     * The key, its glow image and the glow animation are set in onCreateView and nulled in
     * onDestroyView.
     */
    ImageView mStartButton;
    ImageView mStartEffect;
    Animation mStartAnim;


    /** Newインスタンス生成
     *
     * @return SendSettingFcodeInfoBoxStoreFloatFragment
     */
    public static Fragment newInstance() {
        SendSettingFcodeInfoBoxStoreFloatFragment fragment =
                new SendSettingFcodeInfoBoxStoreFloatFragment();

        return fragment;
    }

    /**
     * No actions are registered, and getActionReceiver answers null for any action.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[]{
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId genericId) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.smartfax_float_fcode_information_box_store_setting, container, false);

        mStartButton = (ImageView) v.findViewById(R.id.img_start);
        mStartButton.setOnClickListener(this);
        mStartButton.setImageDrawable(ImageResource.createSelector(
                getResources(), R.raw.bt_start_n, R.raw.bt_start_w));

        mStartEffect = (ImageView) v.findViewById(R.id.img_start_effect);
        mStartEffect.setImageDrawable(ImageResource.getImageDrawable(
                getResources(), R.raw.bt_start_e));

        // Played on the glow image whenever the key becomes enabled.
        mStartAnim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.startkey_animation);

        FaxUIManager mUiManagerForF = (FaxUIManager) getUIManager();
        FaxJobSettingDataHolder mJobSettingD =
                (FaxJobSettingDataHolder) mUiManagerForF.getSmartAppApplication().getJobSettingHolder();
        JobMode jobMode = mJobSettingD.getSelectedJobMode();
        // Calling equals on the constant also handles a null job mode, which counts as not store
        // mode.
        boolean isStoreMode = (JobMode.SCAN_AND_STORE_BOX.equals(jobMode));
        // setEnabledStartButton acts only when the request differs from the key's current enabled
        // state.
        setEnabledStartButton(isStoreMode);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView");

        // アニメーションを破棄
        if (mStartEffect != null) {
            mStartEffect.clearAnimation();
            mStartEffect = null;
        }
        if (mStartButton != null) {
            // Removing the listener and the animation before nulling keeps the destroyed view from
            // calling back into this fragment.
            mStartButton.setOnClickListener(null);
            mStartButton.clearAnimation();
            mStartButton = null;
        }
        mStartAnim = null;
    }

    @Override
    public void onClick(View v) {
        // The enabled check also guards against clicks delivered while the key is dimmed and
        // disabled.
        if ((v == mStartButton) && mStartButton.isEnabled()) {
            // クリック音を再生
            Buzzer.play(0);
            getUIManager().sendUIEvent(new UIEvent(getActivity(),
                    FaxUIEventId.UEVENT_CLICK_STARTBUTTON_FCODE_INFORMATION_BOX_STORE, null));
        }

    }

    /** スタートキー制御
     *
     * @param bEnable true:有効
     */
    void setEnabledStartButton(boolean bEnable) {

        // No change is made when the key is already in the requested state; for example, true on
        // an already-enabled key skips the glow and alpha updates.
        if (mStartButton.isEnabled() != bEnable) {
            // ベースユーザー管理者のとき
            mAuthSettingDataHolder = ((SmartFaxApplication)this.getActivity().getApplication())
                    .getAuthSettingDataHolder();
            // A machine administrator login forces the key off even when enabling was requested.
            if (mAuthSettingDataHolder.isMachineAdministrator()) {
                // スタートキー無効に
                bEnable = false;
                Log.i(TAG,"Start button disable, baseuse login admin");
            }

            mStartButton.setEnabled(bEnable);

            if (bEnable) {
                // The glow is started only if it is hidden, so an animation already running is not
                // restarted.
                if (mStartEffect.getVisibility() == View.INVISIBLE) {
                    Logger.i(TAG,"startkey lightup START");
                    mStartEffect.setVisibility(View.VISIBLE);
                    mStartEffect.startAnimation(mStartAnim);
                }
                // 通常表示にする
                AlphaAnimation anim = new AlphaAnimation(
                        ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
                anim.setDuration(0);
                anim.setFillBefore(false);
                anim.setFillAfter(true);
                mStartButton.startAnimation(anim);
            } else {
                // The glow is hidden and its animation is cleared only if it is visible.
                if (mStartEffect.getVisibility() == View.VISIBLE) {
                    Logger.i(TAG,"startkey lightup STOP");
                    mStartEffect.setVisibility(View.INVISIBLE);
                    mStartEffect.clearAnimation();
                }
                // 半透明処理を実行
                AlphaAnimation anim = new AlphaAnimation(
                        ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
                anim.setDuration(0);
                anim.setFillBefore(false);
                anim.setFillAfter(true);
                mStartButton.startAnimation(anim);
            }
        }
    }

    /** Viewの有効無効
     *
     * @param v View
     * @param bEnable true : enable
     */
    void setViewEnable(View v, boolean bEnable) {
        if (bEnable) {
            // 通常表示にする
            AlphaAnimation anim = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
            anim.setDuration(0);
            anim.setFillBefore(false);
            anim.setFillAfter(true);
            v.startAnimation(anim);
        } else {
            // 半透明にする
            AlphaAnimation anim =
                    new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
            anim.setDuration(0);
            anim.setFillBefore(false);
            anim.setFillAfter(true);
            v.startAnimation(anim);
        }
        // 状態変更
        v.setEnabled(bEnable);
    }
}
