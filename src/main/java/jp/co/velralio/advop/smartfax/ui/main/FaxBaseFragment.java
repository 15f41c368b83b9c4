/*
 * Extends the common base fragment to announce newly created fragments and to hide the reset-back
 * area while a screen is being created. On creation, onShowFragment walks back from the shown
 * fragment, notifying each until a receiver claims one or the address list is visible; answers
 * return in the same ParamSet.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.common.BaseFragment;
import jp.co.velralio.advop.smartfax.R;

public class FaxBaseFragment extends BaseFragment {

	View mResetBack = null;

	public static Fragment newInstance() {
		FaxBaseFragment fragment = new FaxBaseFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResetBack = getActivity()
				.findViewById(R.id.smartapp_main_resetback);
	}

	@Override
	protected void onShowFragment(Fragment fragment, boolean isCreating) {
		if (fragment != null) {
			// 先頭から前のフラグメントへ順に表示通知を送る
			if (isCreating) {
				String top = fragment.getTag();
				// The address-list check repeats before each step. The loop ends when it answers
				// true, when a receiver sets RESULT, or when getPrevFragment returns null.
				while ((fragment != null) && (!checkAddressListVisible())) {
					ParamSet params = new ParamSet();
					params.putString("TOP_FRAGMENT_TAG", top);
					params.putString("FRAGMENT_TAG", fragment.getTag());
					getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, params));

					boolean result = params.getBoolean("RESULT", false);
					if (result) {
						break;
					}

					fragment = getPrevFragment(fragment);
				}
			}
			// 画面の生成時はリセットバック領域を非表示にする
			if (mResetBack != null) {
				mResetBack.setVisibility(isCreating ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	/**
	 * アドレスリスト表示状況問い合わせを送信し、結果を返す。
	 * 
	 * @return 結果
	 */
	private boolean checkAddressListVisible() {
		ParamSet param = new ParamSet();
		getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CHECK_ADDRESS_LIST_VISIBLE, param));
		// No answer counts as not visible.
		return param.getBoolean("VISIBLE", false);
	}

}
