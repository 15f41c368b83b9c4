/*
 * Hosts a stack of popup fragments in a FragmentSlider over a ViewFlipper, showing or hiding its
 * own view as UI events add and remove fragments. Show and close events pass the fragment under
 * the FRAGMENT key. An add that leaves a positive count makes the view visible with an enter
 * animation, and a removal that leaves 0 hides it with an exit animation. After every change, the
 * top fragment's arguments decide whether the background is transparent and whether background
 * taps are consumed. The slider exists only between onCreateView and onDestroyView, and the
 * handlers do nothing outside that window.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.ui.ChildUIManager;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;

/**
 * アプリ内にポップアップ表示するFragmentのクラス.<br>
 *
 * <pre>
 * 本メッセージで用いられる UIEventに付加される ParamSetのキーについて
 *  (FRAGMENT)   Fragment     (必須): 表示するFragment
 * </pre>
 */
public class PopupFragment extends SmartAppFragment implements Animation.AnimationListener, ChildUIManager {

    /**
     * Color painted behind the top fragment's own view when that fragment does not ask for
     * transparency.
     */
    private static final int BACKGROUND_COLOR = Color.LTGRAY;
    /** ログ表示用 TAG. */
    private static final String TAG = "POP";

    /**
     * 引数として受け取るデータを指定する KEY（BOOLEAN） ： 背景領域をタッチしても透過する.
     */
    public static final String KEY_ENABLE_TOUCH_BACKGROUND = "enable_touch_background";

    /**
     * 引数として受け取るデータを指定する KEY（BOOLEAN） ： 背景を透過する.
     */
    public static final String KEY_TRANSPARENT = "transparent";

    /**
     * 本フラグメントのインスタンスを生成.
     *
     * @return 本フラグメント
     */
    public static Fragment newInstance() {
        return new PopupFragment();
    }

    /** スライダー. */
    private FragmentSlider mSlider;
    /**
     * Receivers for the three events from getActions. Each checks mSlider first because it is null
     * before onCreateView and after onDestroyView.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    /*
                     * UIEVENT_CLOSE_SCREEN ： Fragmentを閉じる
                     */
                    Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");
                    if (mSlider == null) {
                        return;
                    }
                    // A missing or non-Fragment FRAGMENT value is ignored, since there is nothing
                    // to remove.
                    if (!(event.getParam().get("FRAGMENT") instanceof Fragment)) {
                        // エラー処理できない
                        return;
                    }

                    int result = 0;
                    // IS_ANIMATION defaults to true, so the animated removal is used unless the
                    // sender passes false.
                    if (event.getParam().getBoolean("IS_ANIMATION", true)) {
                        // アニメーション付きで削除
                        result = mSlider
                                .removeFragment((Fragment) event.getParam().get("FRAGMENT"));
                    } else {
                        // アニメーションなしで削除
                        result = mSlider
                                .removeFragmentNoAnimation((Fragment) event.getParam()
                                        .get("FRAGMENT"));
                    }

                    // A result of 0 is taken to mean no fragments are left. The view is hidden
                    // only if it is not already GONE, and this fragment listens for the end of the
                    // exit animation.
                    if (result == 0) {
                        // 全てのFragmentがなくなった場合、本画面を隠す
                        if (getView().getVisibility() != View.GONE) {
                            Animation animation = AnimationUtils.loadAnimation(
                                    getActivity(), R.anim.animation_popupwindow_exit);
                            animation.setAnimationListener(PopupFragment.this);

                            getView().setVisibility(View.GONE);
                            getView().startAnimation(animation);
                        }
                    }
                    // Window自体のフラグを処理
                    changeTransparent();
                    // Background and click handling are recomputed for whichever fragment is now
                    // on top.
                    changeClickable();
                }
            });
            put(UIEventId.UIEVENT_SHOW_POPUPWINDOW, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    /*
                     * UIEVENT_SHOW_POPUPWINDOW ： ポップアップウィンドウを表示
                     */
                    Logger.d(TAG, "UIEVENT_SHOW_POPUPWINDOW");
                    if (mSlider == null) {
                        return;
                    }
                    if (!(event.getParam().get("FRAGMENT") instanceof Fragment)) {
                        // エラー処理できない
                        return;
                    }

                    // The enter animation starts only when the view was not visible, so adding a
                    // second fragment to a popup already shown does not replay it.
                    int result = mSlider.addFragment((Fragment) event.getParam().get("FRAGMENT"));
                    if (result > 0) {
                        // Fragmentがある場合、本画面を表示する
                        if (getView().getVisibility() != View.VISIBLE) {
                            // 画面を表示
                            getView().setVisibility(View.VISIBLE);

                            Animation animation = AnimationUtils.loadAnimation(
                                    getActivity(), R.anim.animation_popupwindow_enter);
                            animation.setAnimationListener(PopupFragment.this);

                            getView().startAnimation(animation);
                        }
                    }
                    // Window自体のフラグを処理
                    changeTransparent();
                    changeClickable();
                }
            });
            put(UIEventId.UIEVENT_CLOSE_POPUPWINDOW, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    /*
                     * UIEVENT_CLOSE_POPUPWINDOW ： ポップアップウィンドウが表示されている内容をすべて閉じる
                     */
                    Logger.d(TAG, "UIEVENT_CLOSE_POPUPWINDOW");
                    // Closing everything hides the view at once and starts no animation, so this
                    // path does not lead to onAnimationEnd or the completion event.
                    if (mSlider == null) {
                        return;
                    }
                    // 本画面を隠す
                    getView().setVisibility(View.GONE);
                    // Sliderが保有しているFragmentをすべて削除
                    mSlider.removeAllFragment();
                    // Window自体のフラグを処理
                    changeTransparent();
                    changeClickable();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root starts GONE and stays hidden until a show event adds a fragment.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.smartapp_popupwindow, container, false);
        rootView.setVisibility(View.GONE);
        // スライダーを生成
        mSlider = new FragmentSlider(getUIManager(), this.getChildFragmentManager(),
                (ViewFlipper) rootView.findViewById(R.id.smartapp_popupwindow_container), this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the slider makes every event handler return early once the view is gone.
        mSlider = null;
    }

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                UIEventId.UIEVENT_CLOSE_SCREEN, UIEventId.UIEVENT_SHOW_POPUPWINDOW,
                UIEventId.UIEVENT_CLOSE_POPUPWINDOW, };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mUIEventMap.get(action);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // アニメーションの後処理
        UIManager uiManager = getUIManager();
        // When there is no UI manager, both the touch reset and the completion event are skipped.
        if (uiManager != null) {
            // Both the enter and exit animations register this listener, so the completion event
            // is sent after hiding as well as after showing.
            uiManager.setTouchable(true);
            Logger.d(TAG, ".*onAnimationEnd() setTouchable(true)");
            // 終わったことを通達
            uiManager.sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE, null));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // アニメーション繰り返しは使用しない
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // 処理なし
    }

    @Override
    public Fragment getCurrentFragment() {
        // Null while no slider exists.
        return mSlider != null ? mSlider.getCurrentFragment() : null;
    }

    /**
     * A top fragment whose arguments set KEY_ENABLE_TOUCH_BACKGROUND makes the root non-clickable,
     * so it does not consume taps on the background. With no fragment, no arguments or the flag
     * false, the root is made clickable.
     */
    private void changeClickable() {
        Fragment f = mSlider.getCurrentFragment();
        if (f != null) {
            Bundle arg = f.getArguments();
            if (arg != null) {
                if (arg.getBoolean(KEY_ENABLE_TOUCH_BACKGROUND)) {
                    getView().setClickable(false);
                    return;
                }
            }
        }
        getView().setClickable(true);
    }

    /**
     * With KEY_TRANSPARENT set, the root's background is removed. Otherwise the top fragment's
     * view, if it has been created, is painted BACKGROUND_COLOR. With no fragment on top, nothing
     * is changed.
     */
    private void changeTransparent() {
        Fragment f = mSlider.getCurrentFragment();
        if (f != null) {
            Bundle arg = f.getArguments();
            if (arg != null) {
                if (arg.getBoolean(KEY_TRANSPARENT)) {
                    getView().setBackground(null);
                    return;
                }
            }
            if (f.getView() != null) {
                f.getView().setBackgroundColor(BACKGROUND_COLOR);
            }
        }
    }

}
