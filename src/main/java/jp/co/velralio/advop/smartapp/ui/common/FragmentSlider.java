/*
 * Keeps a stack of fragments inside a ViewFlipper, one flipper child per fragment, and animates
 * the flipper as the stack grows or shrinks. Each fragment is added under the tag "CHILD:" plus
 * its position, so flipper position n and tag CHILD:n stay in step. All lookups of the current,
 * previous or removed fragments go by that tag. Adds and removals execute pending transactions at
 * once, so the child count each method returns is already up to date.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIManager;

/**
 * アニメーションの制御を行うクラス。
 */
public class FragmentSlider
	implements	Animation.AnimationListener {
	/**
	 * Tag prefix; the rest of the tag is the flipper position, which getPrevFragment parses back
	 * out.
	 */
	private static final String FRAGMENT_CHILD = "CHILD:";

	private final FragmentManager mFragmentManager;
	private final ViewFlipper mFlipper;
	private final UIManager mUIManager;
	/**
	 * In-animations are loaded once so the constructor can attach a listener to them.
	 * Out-animations are loaded by resource id at each use and carry no listener, so callbacks
	 * come only from the in-animation.
	 */
	private final Animation mRightIn;
	private final Animation mLeftIn;
	private final Animation mPopupIn;
	private final Animation mNoAnimationIn;
	private final Animation mLeftInZero;

	/**
	 * コンストラクタ
	 * @param uimgr メインActivityのUIManager
	 * @param fm アニメーションをかけるViewを管理しているFragmentのFragmentManager
	 * @param view アニメーションをかけるViewを格納しているViewFlipper
	 */
	public FragmentSlider(UIManager uimgr, FragmentManager fm, ViewFlipper view) {
		// メンバ変数に保持
		mUIManager = uimgr;
		mFragmentManager = fm;
		mFlipper = view;

		// アニメーションを読み込み
		mRightIn = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_slide_rightin);
		mLeftIn = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_slide_leftin);
		mPopupIn = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_popupwindow_enter);
		mNoAnimationIn = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.no_animation);
		mLeftInZero = AnimationUtils.loadAnimation(mFlipper.getContext(), R.anim.animation_slide_leftin0);
	}

	/**
	 * コンストラクタ
	 * @param uimgr メインActivityのUIManager
	 * @param fm アニメーションをかけるViewを管理しているFragmentのFragmentManager
	 * @param view アニメーションをかけるViewを格納しているViewFlipper
	 * @param listener 表示アニメーションのリスナー
	 */
	public FragmentSlider(UIManager uimgr, FragmentManager fm, ViewFlipper view, Animation.AnimationListener listener) {
		this(uimgr, fm, view);

		// All five preloaded in-animations get the same listener, so whichever one the flipper
		// plays reports its start and end.
		mRightIn.setAnimationListener(listener);
		mLeftIn.setAnimationListener(listener);
		mPopupIn.setAnimationListener(listener);
		mNoAnimationIn.setAnimationListener(listener);
		mLeftInZero.setAnimationListener(listener);

	}



	/**
	 * 渡し値のフラグメントを表示する
	 * @param fragment 表示するフラグメント
	 * @return ViewFlipperに登録されているViewの数
	 */
	public int addFragment(Fragment fragment) {
		// 渡し値のフラグメントを追加
		mFragmentManager
			.beginTransaction()
			.add(mFlipper.getId(), fragment, FRAGMENT_CHILD + mFlipper.getChildCount())
			.commitAllowingStateLoss();	// エラー回避のためCommitAllowingStateLossを用いる
		// Runs the add now so the fragment's view is already a flipper child when the count is
		// read below. Example: with one child, the new fragment is tagged CHILD:1, the count
		// becomes 2, and showNext animates to it. The very first fragment, CHILD:0, is shown
		// without any animation.
		mFragmentManager.executePendingTransactions();

		// 2画面以上が登録されたらアニメーション＆画面送り
		if (mFlipper.getChildCount() > 1) {
			// アニメーションを設定してから画面送り
			setupAnimation(fragment, true);
			// 画面送り
			mFlipper.showNext();
		}

		// ViewFlipperの子ビューの数を返す
		return mFlipper.getChildCount();
	}

	/**
	 * 渡し値のフラグメントより上のフラグメントを全て削除する
	 * @param fragment 指定のフラグメント
	 * @return ViewFlipperに登録されているViewの数
	 */
	public int removeFragment(Fragment fragment) {
		// A fragment from another manager is not removed, though pending transactions still
		// execute and the current count is returned.
		if (fragment.getFragmentManager() == mFragmentManager) {
			final FragmentTransaction trans = mFragmentManager.beginTransaction();

			// アニメーションを設定
			setupAnimation(fragment, false);

			// 指定フラグメントより上のFragmentを削除
			int target = mFlipper.indexOfChild(fragment.getView());
			// Walks from the top child down to the given fragment's position, removing each tagged
			// fragment and stepping the flipper back once for each removal above position 0.
			// Example: with CHILD:0 to CHILD:2 and the fragment at position 1, CHILD:2 and CHILD:1
			// are removed and the display steps from 2 to 0.
			for (int index = mFlipper.getChildCount() - 1; index >= target; index--) {
				Fragment f = (Fragment) mFragmentManager.findFragmentByTag(FRAGMENT_CHILD + index);
				if (f != null) {
					trans.remove(f);
					// 表示画面を下に
					if (index > 0) {
						mFlipper.showPrevious();
					}
				}
			}

			trans.commitAllowingStateLoss();	// エラー回避のためCommitAllowingStateLossを用いる
		}
		mFragmentManager.executePendingTransactions();

		// ViewFlipperの子ビューの数を返す
		return mFlipper.getChildCount();
	}

	/**
	 * 渡し値のフラグメントより上のフラグメントを全て削除する
	 * @param fragment 指定のフラグメント
	 * @return ViewFlipperに登録されているViewの数
	 */
	public int removeFragmentNoAnimation(Fragment fragment) {
		if (fragment.getFragmentManager() == mFragmentManager) {
			final FragmentTransaction trans = mFragmentManager.beginTransaction();

			// Same walk as removeFragment, but it always uses mLeftInZero and the rightout0
			// animation instead of the pair setupAnimation picks from the fragment's arguments.
			mFlipper.setInAnimation(mLeftInZero);
			mFlipper.setOutAnimation(mFlipper.getContext(), R.anim.animation_slide_rightout0);

			// 指定フラグメントより上のFragmentを削除
			int target = mFlipper.indexOfChild(fragment.getView());
			for (int index = mFlipper.getChildCount() - 1; index >= target; index--) {
				Fragment f = (Fragment) mFragmentManager.findFragmentByTag(FRAGMENT_CHILD + index);
				if (f != null) {
					trans.remove(f);
					// 表示画面を下に
					if (index > 0) {
						mFlipper.showPrevious();
					}
				}
			}

			trans.commitAllowingStateLoss();	// エラー回避のためCommitAllowingStateLossを用いる
		}
		mFragmentManager.executePendingTransactions();

		// ViewFlipperの子ビューの数を返す
		return mFlipper.getChildCount();
	}

	/**
	 * 登録されている全フラグメントを解除する
	 */
	public void removeAllFragment() {
		final FragmentTransaction trans = mFragmentManager.beginTransaction();

		// アニメーション設定
		mFlipper.setInAnimation(mLeftInZero);
		mFlipper.setOutAnimation(mFlipper.getContext(), R.anim.animation_slide_rightout0);

		// 全Fragmentを削除
		for (int index = mFlipper.getChildCount(); index >= 0; index--) {
			Fragment f = (Fragment) mFragmentManager.findFragmentByTag(FRAGMENT_CHILD + index);
			if (f != null) {
				trans.remove(f);
				// 表示画面を下に
				if (index > 0) {
					mFlipper.showPrevious();
				}
			}
		}
		trans.commitAllowingStateLoss();	// エラー回避のためCommitAllowingStateLossを用いる
		mFragmentManager.executePendingTransactions();
	}

	/**
	 * 現在作用しているFragmentを取得する
	 * @return 現在作用しているフラグメント
	 */
	public Fragment getCurrentFragment() {
		// Relies on the tag matching the flipper position; gives null when no fragment carries the
		// displayed child's tag.
		return mFragmentManager.findFragmentByTag(FRAGMENT_CHILD + mFlipper.getDisplayedChild());
	}

	/**
	 * 渡し値の一つ前のフラグメントを取得する
	 * @param current カレントフラグメント
	 * @return 一つ前のフラグメント
	 */
	public Fragment getPrevFragment(Fragment current) {
		Fragment result = null;
		try {
			// Example: the tag CHILD:3 parses to 3 and looks up CHILD:2. A tag shorter than the
			// prefix, or one whose rest is not a number, throws, and the catch leaves the result
			// null.
			int index = Integer.parseInt(current.getTag().substring(FRAGMENT_CHILD.length()));
			result = (Fragment) mFragmentManager.findFragmentByTag(FRAGMENT_CHILD + (index -1));
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
		}
		return result;
	}

	/**
	 * 渡し値の情報に合わせてアニメーションをセットアップする
	 * @param fragment アニメーションをセットするフラグメント
	 * @param open 開く場合はtrue、閉じる場合はfalse
	 */
	void setupAnimation(Fragment fragment, boolean open) {
		// AUTO_SLIDE is used when the fragment has no arguments or no POPUPMODE entry.
		UIEventId.PopupMode mode = UIEventId.PopupMode.AUTO_SLIDE;

		// POPUPMODEを取得
		Bundle bundle = fragment.getArguments();
		if (bundle != null && bundle.containsKey("POPUPMODE")) {
			mode = (UIEventId.PopupMode) bundle.getSerializable("POPUPMODE");
		}

		// POPUPモードはポップアップアニメーション
		if (mode == UIEventId.PopupMode.POPUP_ALWAYS) {
			if (open) {
				mFlipper.setInAnimation(mPopupIn);
				mFlipper.setOutAnimation(mFlipper.getContext(), R.anim.no_animation);
			}
			else {
				mFlipper.setInAnimation(mNoAnimationIn);
				mFlipper.setOutAnimation(mFlipper.getContext(), R.anim.animation_popupwindow_exit);
			}
		}
		// それ以外は右からのスライドイン、左からのスライドイン
		else {
			if (open) {
				mFlipper.setInAnimation(mRightIn);
				mFlipper.setOutAnimation(mFlipper.getContext(), R.anim.animation_slide_leftout);
			}
			else {
				mFlipper.setInAnimation(mLeftIn);
				mFlipper.setOutAnimation(mFlipper.getContext(), R.anim.animation_slide_rightout);
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Re-enables touch only when this slider is itself registered as an animation listener;
		// the constructors attach only the listener passed in, not this object.
		Logger.d("UI:FragmentSlider","***onAnimationEnd()");
		// UIの操作を許可する
		if (mUIManager != null) {
			mUIManager.setTouchable(true);
			Logger.d("UI:FragmentSlider","***onAnimationEnd() setTouchable(true)");
		}
	}
}
