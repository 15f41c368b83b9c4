/*
 * Hosts the base settings screen as a stack of child fragments shown in a ViewFlipper, driven
 * through a FragmentSlider that is created in onCreateView and dropped in onDestroyView. UI events
 * can add a fragment to the stack, close a fragment together with everything above it, or clear
 * the stack. Each handler does nothing once the slider is gone. The slider's in-animations report
 * back to this class, which calls the onShowFragment hook when a transition starts and when it
 * ends, and then makes the UI touchable again.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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

/**
 * 基本設定画面のFragment
 */
public class BaseFragment extends SmartAppFragment implements
										Animation.AnimationListener,
										ChildUIManager {
	private static final String TAG = "BASE";

	/**
	 * BaseFragmentのインスタンスを生成
	 * @return BaseFragmentのインスタンス
	 */
	public static Fragment newInstance() {
		return new BaseFragment();
	}

	/** アニメーションの管理 */
	private FragmentSlider mSlider = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// FragmentSliderを生成
		View rootview = inflater.inflate(R.layout.smartapp_base_setting, container, false);
		// Passes this fragment as the animation listener, so each in-animation the slider plays
		// calls onAnimationStart and onAnimationEnd below. Children are managed by
		// getChildFragmentManager, and the slider's removal methods compare against that manager.
		mSlider = new FragmentSlider(getUIManager(), getChildFragmentManager(), (ViewFlipper)rootview.findViewById(R.id.smartapp_base_setting_container), this);

		return rootview;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that UI events arriving after the view is gone are skipped by the handlers'
		// null checks instead of reaching a detached ViewFlipper.
		mSlider = null;
	}


	@Override
	public void onStart() {
		super.onStart();

		// フラグメントスタックを確認する。
		Fragment fragment = getCurrentFragment();

		if (fragment != null) {
			// Reports the fragment already on display as fully shown (true), the same call a
			// subclass gets when an animation ends.
			onShowFragment(fragment, true);
		}
	}

	@Override
	protected GenericId[] getActions() {
		GenericId[] result = {
				UIEventId.UIEVENT_CLOSE_SCREEN,	// サブ画面を閉じる
				UIEventId.UIEVENT_SHOW_BASE_SETTING,
				UIEventId.UIEVENT_RESET_BASE_SETTING,
		};
		return result;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Returns null for any action not in the map; the map's three keys match the actions
		// listed by getActions.
		return mUIEventMap.get(action);
	}
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// 指定されたフラグメントを削除する
					Logger.d(TAG,"UIEVENT_CLOSE_SCREEN");

					if (mSlider != null) {
						// The FRAGMENT parameter must be a Fragment; a missing value or any other
						// type fails instanceof and the event is ignored.
						if (event.getParam().get("FRAGMENT") instanceof Fragment) {
							mSlider.removeFragment((Fragment) event.getParam().get("FRAGMENT"));
						}
					}
				}
			});
			put(UIEventId.UIEVENT_SHOW_BASE_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// 指定されたフラグメントを表示
					Logger.d(TAG, "UIEVENT_SHOW_BASE_SETTING");

					if (mSlider != null) {
						if (event.getParam().get("FRAGMENT") instanceof Fragment) {
							mSlider.addFragment((Fragment) event.getParam().get("FRAGMENT"));
						}
					}
				}
			});
			put(UIEventId.UIEVENT_RESET_BASE_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// 画面を基本設定に戻す
					Logger.d(TAG,"UIEVENT_RESET_BASE_SETTING");
					if (mSlider != null) {
						// Removes every stacked fragment, returning the screen to its bare base
						// layout.
						mSlider.removeAllFragment();
					}
				}
			});
		}
	};

	@Override
	public Fragment getCurrentFragment() {
		Fragment result = null;
		if (mSlider != null) {
			result = mSlider.getCurrentFragment();
			if (result == null) {
				// When the slider finds no fragment under the displayed child's tag, falls back to
				// whatever occupies the container id in this fragment's own manager.
				result = (Fragment) getFragmentManager().findFragmentById(R.id.smartapp_base_setting_container);
			}
		}
		return result;
	}

	protected Fragment getPrevFragment(Fragment current) {
		Fragment result = null;
		if (mSlider != null) {
			result = mSlider.getPrevFragment(current);
			if (result == null) {
				result = (Fragment) getFragmentManager().findFragmentById(R.id.smartapp_base_setting_container);
				// The fallback must not hand back the fragment passed in, so a current fragment
				// with no predecessor gives null.
				if (result == current) {
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * Empty hook for subclasses. It is called with false when an in-animation starts, and with
	 * true when one ends or when the screen starts.
	 */
	protected void onShowFragment(Fragment fragment, boolean onEndAnimation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			onShowFragment(fragment, true);
		}

		// UIの操作を許可する
		if (getUIManager() != null) {
			// Touch is re-enabled after every finished in-animation, whichever of the slider's
			// animations it was.
			getUIManager().setTouchable(true);
			Logger.d(TAG,".*onAnimationEnd() setTouchable(true)");
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {

	}
	@Override
	public void onAnimationStart(Animation animation) {
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			onShowFragment(fragment, false);
		}
	}
}
