/*
 * Shows one fragment at a time in an overlay drawer that fades in and out over the screen. The
 * drawer hides itself as soon as it is created. A show-drawer event makes it visible with an open
 * transition and puts the event's fragment into its child container under the tag "drawer".
 * Tapping the overlay, or a close-screen event for a fragment owned by the drawer's child manager,
 * calls removeDrawer. That method hides the drawer with a close transition and removes the child.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

/**
 * ドロワー表示用Fragmentクラス
 */
public class DrawerFragment extends SmartAppFragment {

	private static final String TAG = "DRAWER";

	public static final String FRAGMENT_DRAWER = "drawer";

	/**
	 * DrawerFragmentのインスタンスを生成
	 * @return DrawerFragmentのインスタンス
	 */
	public static Fragment newInstance() {
		return new DrawerFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fmgr = getFragmentManager();
		// Starts hidden so the drawer appears only after a UIEVENT_SHOW_DRAWER event; no
		// transition is set here, so the fade animators below are not used.
		fmgr.beginTransaction()
			.hide(this)
			.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// ドロワーのViewをインフレート
		View rootview = inflater.inflate(R.layout.smartapp_drawer, container, false);
		// A tap on the overlay's root view closes the drawer, through the same path as a
		// close-screen event.
		rootview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeDrawer();
			}
		});
		return rootview;
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		switch(transit) {
		case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
			if (enter) {
				// The alpha is set first because ofFloat with a single value animates from the
				// property's current value, so opening runs 0.0 to 1.0 over 200 ms.
				getView().setAlpha(0.0f);
				ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "alpha", 1.0f);
				anim.setDuration(200);
				return anim;
			}
			break;
		case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
			// Only the exiting view of a close transition fades, from 1.0 to 0.0 over 200 ms;
			// every other transit and direction falls through to null, so this method supplies no
			// animator for them.
			if (!enter) {
				getView().setAlpha(1.0f);
				ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "alpha", 0.0f);
				anim.setDuration(200);
				return anim;
			}
			break;
		}
		return null;
	}

	@Override
	protected GenericId[] getActions() {
		GenericId[] result = {
				UIEventId.UIEVENT_CLOSE_SCREEN,		// サブ画面を閉じる
				UIEventId.UIEVENT_SHOW_DRAWER,		// ドロワーを開く
		};
		return result;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mUIEventMap.get(action);
	}
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG,"UIEVENT_CLOSE_SCREEN");

					if (event.getParam().get("FRAGMENT") instanceof Fragment) {
						Fragment removing = (Fragment) event.getParam().get("FRAGMENT");

						// ドロワー内のフラグメントを閉じる場合、ドロワーを非表示にする
						if (removing.getFragmentManager() == getChildFragmentManager()) {
							removeDrawer();
						}
					}
				}
			});
			put(UIEventId.UIEVENT_SHOW_DRAWER, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_SHOW_DRAWER");
					// Showing with TRANSIT_FRAGMENT_OPEN triggers the fade-in from
					// onCreateAnimator. The replace then swaps out any fragment already in the
					// drawer container, so the "drawer" tag lookup in removeDrawer finds the
					// newest child.
					if (event.getParam().get("FRAGMENT") instanceof Fragment) {
						// ドローワー表示状態に切り替え
						getFragmentManager().beginTransaction()
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
							.show(DrawerFragment.this)
							.commit();

						// ドロワーにフラグメントを追加する
						FragmentManager childfmgr = getChildFragmentManager();
						childfmgr.beginTransaction()
							.replace(R.id.smartapp_drawer_container, (Fragment) event.getParam().get("FRAGMENT"), FRAGMENT_DRAWER)
							.commit();
					}

				}
			});
		}
	};

	/**
	 * ドロワーを削除する
	 */
	private void removeDrawer() {

		// ドロワーのフラグメントを取得
		FragmentManager childfmgr = getChildFragmentManager();
		Fragment fragment = childfmgr.findFragmentByTag(FRAGMENT_DRAWER);

		// With no tagged child the drawer counts as already closed and nothing is committed, so a
		// second tap or close event does nothing.
		if (fragment != null) {

			// 自分自身を非表示に
			getFragmentManager().beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
				.hide(this)
				.commit();

			// ドロワーのフラグメントを削除
			childfmgr.beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
				.remove(fragment)
				.commit();
		}
	}
}
