/*
 * Grays out the main UI for as long as this transparent fragment exists: onCreate turns the UI
 * manager's user-wait state on, and onDestroy turns it off. It also answers the user-wait inquiry
 * event by writing whether its view currently exists into the event's parameters.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

/**
 * グレーアウト表示切替用の透明Fragment
 */
public class GrayoutFragment extends SmartAppFragment {

	/**
	 * GrayOutFragmentのインスタンスを生成
	 * @return GrayOutFragmentのインスタンス
	 */
	public static Fragment newInstance() {
		return new GrayoutFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The wait state is switched in onCreate and onDestroy rather than with the view, so it
		// spans the whole fragment lifetime, including times when no view exists.
		super.onCreate(savedInstanceState);

		// メインUIをグレーアウト
		getUIManager().setUserWait(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// メインUIのグレーアウトを解除
		getUIManager().setUserWait(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 透明なViewを表示
		View root = inflater.inflate(R.layout.smartapp_grayout, container, false);
		return root;
	}

	@Override
	protected GenericId[] getActions() {
		GenericId[] result = {
				UIEventId.UIEVENT_INQUIRE_USER_WAIT,
		};
		return result;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Actions other than UIEVENT_INQUIRE_USER_WAIT are not in the map and get null.
		UIEventReceiver result = mUIEventMap.get(action);
		if (result == null) {
			result = null;
		}
		return result;
	}

	private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_INQUIRE_USER_WAIT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					// The answer goes back in the event's own parameters under RESULT. It is true
					// only while the view exists, between onCreateView and onDestroyView. A null
					// parameter set throws, because there is nowhere to write the answer.
					if (param == null) {
						throw new NullPointerException("Paramters is null.");
					}

					// 自分自身がグレーアウト状態を保持している
					param.putBoolean("RESULT", getView() != null);
				}
			});
		}
	};
}
