/*
 * Builds a history tab button whose height and label rectangle are resized to fit the label text,
 * and keeps the tab hidden until a menu update allows it to be shown. onCreateView inflates the
 * layout, sizes it in setup and hides the root view. Each later UIEVENT_MENU_UPDATE, registered
 * through getActions and getActionReceiver, posts a task that shows or hides the root view
 * depending on whether the option menu is open. A click asks the UI manager to open the history
 * list as a popup unless it is already showing.
 */
package jp.co.velralio.advop.smartfax.ui.history;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;

public class HistoryTabFragment extends SmartAppFragment implements
		View.OnClickListener {

	// デザイン上のテキスト文字列左マージンサイズ
	private static final int HISTTAB_TEXT_R_MARGINSTART_OF_DESIGN = 7;
	// テキスト文字列上マージンサイズ
	private static final int HISTTAB_TEXT_R_MARGINTOP_OF_DESIGN = 54;

	// create Fragment
	public static Fragment newInstance() {
		Fragment fragment = new HistoryTabFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	// historyタブ
	View mRootView;

	// create view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Assigned before setup and hideSelf run, because hideSelf and showSelf act on this field
		// rather than on a parameter.
		mRootView = inflater.inflate(R.layout.a_top_history, container, false);
		setup(mRootView);
		// とりあえずhide
		hideSelf();
		return mRootView;

	}

	// ボタンセットアップ
	private void setup(View rootView) {
		// ボタン取得
		View v = rootView.findViewById(R.id.btn_history);
		v.setOnClickListener(this);

		// テキストのサイズ取得と変更
		TextView histText = (TextView) rootView
				.findViewById(R.id.histtab_text_r);
		// Measures with a copy of the label's paint so the label's own paint is not changed; the
		// measured width is truncated to an int.
		Paint p = new Paint(histText.getPaint());
		CharSequence c = histText.getText();
		// テキスト文字列のサイズ取得
		int textSize = (int) p.measureText(c, 0, c.length());
		// テキスト文字列領域の最小サイズと比較し、大きい方を採用する。
		textSize = Math.max(histText.getMinimumWidth(), textSize);

		// layoutクラス取得
		FrameLayout.LayoutParams btnLayout = (FrameLayout.LayoutParams) v
				.getLayoutParams();

		// ボタンの高さをテキスト文字列のサイズ分変更する。
		btnLayout.height = v.getMinimumHeight()
				- histText.getMinimumWidth() + textSize;
		// The button grows by however much the text width exceeds the label's minimum width. For
		// example, minimum height 200, minimum width 80 and text width 120 give 200 - 80 + 120 =
		// 240. When the text fits, the max above makes the height equal the minimum height.
		v.setLayoutParams(btnLayout);

		// テキスト文字列の矩形補正
		FrameLayout.LayoutParams txtLayout = (FrameLayout.LayoutParams) histText
				.getLayoutParams();

		// The label width becomes the measured width, and the margins below shift the rectangle by
		// half the width-height difference: width 120 and height 40 give top 40 + 54 = 94 and
		// start 7 - 40 = -33.
		txtLayout.width = textSize;

		// 上マージンは単純に矩形から算出
		int top = (txtLayout.width - txtLayout.height) / 2
				+ HISTTAB_TEXT_R_MARGINTOP_OF_DESIGN;
		// 左開始マージンはX方向へマイナス
		int start = HISTTAB_TEXT_R_MARGINSTART_OF_DESIGN
				- ((txtLayout.width - txtLayout.height) / 2);
		// レイアウトに設定
		txtLayout.setMargins(start, top, 0, 0);
		// The start margin is set as well as the left margin so the same offset also applies when
		// start/end margins are resolved, where start takes precedence.
		txtLayout.setMarginStart(start);
		histText.setLayoutParams(txtLayout);

	}

	// onclick
	@Override
	public void onClick(View v) {
		// The buzzer sounds before the check, so a click while history is already showing still
		// beeps.
		Buzzer.onBuzzer(0);
		MainActivity mainActivity = (MainActivity) getActivity();
		// The popup is requested only when MainActivity reports that history is not showing, so
		// repeated clicks do not request a second popup.
		if (!mainActivity.isHistoryShowing()) {

			Fragment fragment = HistoryListFragment.newInstance();
			ParamSet hstParam = new ParamSet();
			hstParam.put("FRAGMENT", fragment);
			getUIManager().sendUIEvent(
					new UIEvent(mainActivity,
							UIEventId.UIEVENT_SHOW_POPUPWINDOW, hstParam));
		}
	}

	// 自身を表示しない
	private void hideSelf() {
		mRootView.setVisibility(View.GONE);
	}

	// 自身を表示させる
	private void showSelf() {
		// Each link in the chain to the service is checked, so calling this before the service
		// exists does nothing. If the shortcut flag is off or the HDD state is NOT_CONNECT,
		// visibility is also left as it was; this method only ever shows the view.
		if (getUIManager() != null
				&& getUIManager().getSmartAppApplication() != null
				&& getUIManager().getSmartAppApplication().getSmartAppService() != null) {
			SmartFaxApplication app = (SmartFaxApplication) getUIManager()
					.getSmartAppApplication();
			FaxConfigurationDataHolder accessor = (FaxConfigurationDataHolder) app.getConfigurationDataHolder();
			SmartAppSystem system = app.getSmartAppService().getSystem();

			if (accessor.getIsShortCut()
					&& system.getHddState() != SmartAppSystem.HddState.NOT_CONNECT) {
				mRootView.setVisibility(View.VISIBLE);
			}

		}
	}

	// Mapにメニュー更新処理を格納
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			put(UIEventId.UIEVENT_MENU_UPDATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Handler経由で後から表示を切り替える
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							MainActivity mainActivity = (MainActivity) getActivity();
							// The activity can be gone by the time the posted task runs, so a null
							// activity skips the update.
							if (mainActivity != null) {
								if (mainActivity.isShowingOptionMenu()) {
									showSelf();
								} else {
									hideSelf();
								}
							}
						}
					});
				}
			});
		}
	};

	// current receive event
	@Override
	protected GenericId[] getActions() {
		// Only menu updates are subscribed; any other id gets null from the map lookup in
		// getActionReceiver.
		return new GenericId[] { UIEventId.UIEVENT_MENU_UPDATE };
	}

	// event regist
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		UIEventReceiver receiver = mUIEventMap.get(action);
		return receiver;
	}

}
