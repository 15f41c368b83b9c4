/*
 * Runs the fax density setting screen, where the user toggles automatic density or picks a manual
 * density on a seven-slot bar. Touches on the bar or balloon area go through movingBalloon, which
 * maps the touch X to a slot with getTouchDensityPos, shows a moving balloon during a horizontal
 * drag, and on release or cancel writes pos - 3 into the shared FaxJobSettingDataHolder. Each
 * change sends UIEVENT_UPDATE_JOB_SETTING, and this fragment's own receiver for that event calls
 * refresh, which redraws the balloon and the selection from the holder. Touches are ignored while
 * checkCanTouchJobState reports a processing or pending job.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AutoDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualDensity;

/**
 * 濃度設定Fragmentを管理します。
 *
 */

public class DensitySettingFragment extends SmartAppFragment {

    /** ログタグ */
	private static final String TAG = "SF:UI:SS:DensSetFrg";
	/** 濃度ボタン総数 */
	private static final int TOTAL_NUM_DENSITY_BUTTON = 7;
	/** 濃度移動が有効となる移動距離(横) */
	private static final int DETECTED_FLICK_DISTANCE_HORIZONTAL = 10;
    /** ボタン配置幅 */
	private static final int MANUAL_DENSITY_WIDTH = 68;
	/** 濃度ボタンエリア のタッチ判定補正値 */
	private static final int MANUAL_DENSITY_TOUCH_AJDUST = 152;

	/**
	 * Inflated root view; refresh and movingBalloon look up both balloons through it, so they rely
	 * on onCreateView having already run.
	 */
	private View mRootView;

    /** 濃度ボタンエリアのTOUCHイベント押下X座標 */
    private int mActionDownPosX = 0;
    /** 濃度ボタンエリアのTOUCHイベントMOVE X座標 */
    private int mActionMovePosX = 0;

    /** 濃度設定値保持用オブジェクト */
    private FaxJobSettingDataHolder mFaxSettingDataHolder;
    /** ボタン情報リスト */
	private Map<Integer, ImageView> DENSITY_LIST;
    /** 濃度自動 */
	private AutoDensity mAutoDensity = null;
	/** 自動/濃度ボタン */
	private RelativeLayout mDensityBtn;
	/** 濃度自動チェックボックス */
	private ImageView mDensityCheckBox;
	/** 濃度背景1 */
	private ImageView mDensityBackimg1;
	/** 濃度背景2 */
	private ImageView mDensityBackimg2;
	/** 濃度背景3 */
	private ImageView mDensityBackimg3;
	/** 濃度背景4 */
	private ImageView mDensityBackimg4;
	/** 濃度背景5 */
	private ImageView mDensityBackimg5;
	/** 濃度背景6 */
	private ImageView mDensityBackimg6;
	/** 濃度背景7 */
	private ImageView mDensityBackimg7;

    /**
     * 濃度設定Fragmentを生成する
     */
    public static Fragment newInstance() {
        // Takes no arguments; all state is read from the job setting holder when the view is
        // created.
        DensitySettingFragment fragment = new DensitySettingFragment();
        return fragment;
    }

    /**
     * Order matters: the background images and DENSITY_LIST must be assigned, and mAutoDensity
     * read from the holder, before refresh runs at the end, because refresh reads all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_send_setting_density,
                container, false);

        // The setting holder is shared through the application, so values written here are the
        // ones other screens see.
        FaxUIManager uiManager = (FaxUIManager) getUIManager();
        mFaxSettingDataHolder = (FaxJobSettingDataHolder) uiManager
                .getSmartAppApplication().getJobSettingHolder();

        // 濃度設定 閉じるボタン
        mRootView.findViewById(R.id.back_button).setOnClickListener(
                new View.OnClickListener() {
                    // Clears the touchable flag before sending the close event, so a second tap
                    // that arrives in between is logged and dropped.
                    @Override
                    public void onClick(View v) {
                    	// ボタン連打防止のための処理
                        if (!getUIManager().isTouchable()) {
                            Logger.d(TAG, "Ignore Click");
                            return;
                        }
                        getUIManager().setTouchable(false);

                        Buzzer.onBuzzer(0);
                        ParamSet param = new ParamSet();
                        // The close event carries this fragment under "FRAGMENT" so the handler
                        // knows which screen to close.
                        param.put("FRAGMENT", DensitySettingFragment.this);
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(),
                                        UIEventId.UIEVENT_CLOSE_SCREEN,
                                        param));
                    }
                });

        // 自動・濃度ボタン
        mDensityBtn = (RelativeLayout) mRootView.findViewById(R.id.auto_density_btn);
        // The new auto state is the inverse of the button's current selected state, e.g. a
        // selected button yields AutoDensity.OFF; refresh then resyncs the button and checkbox
        // through the update event.
        mDensityBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 出力中/出力待機中か判定し、該当すれば処理しない
				if (!checkCanTouchJobState()) {
					return;
				}

				Buzzer.onBuzzer(0);
				mAutoDensity = mDensityBtn.isSelected() ? AutoDensity.OFF : AutoDensity.ON;
				setAutoDensity();
			}
		});

        // 濃度自動チェックボックス
        mDensityCheckBox = (ImageView) mRootView.findViewById(R.id.auto_density_check_box);

        // 濃度背景カラー
        mDensityBackimg1 = (ImageView) mRootView.findViewById(R.id.fax_density_base_backimg1);
        mDensityBackimg2 = (ImageView) mRootView.findViewById(R.id.fax_density_base_backimg2);
        mDensityBackimg3 = (ImageView) mRootView.findViewById(R.id.fax_density_base_backimg3);
        mDensityBackimg4 = (ImageView) mRootView.findViewById(R.id.fax_density_base_backimg4);
        mDensityBackimg5 = (ImageView) mRootView.findViewById(R.id.fax_density_base_backimg5);
        mDensityBackimg6 = (ImageView) mRootView.findViewById(R.id.fax_density_base_backimg6);
        mDensityBackimg7 = (ImageView) mRootView.findViewById(R.id.fax_density_base_backimg7);
        // 濃度ボタンリスト
        DENSITY_LIST = new LinkedHashMap<Integer, ImageView>() {{
        	// 薄さ3（濃度調整）
            put(ManualDensity.MANUAL_DENSITY_LIGHT3, mDensityBackimg1);
        	// 薄さ2（濃度調整）
            put(ManualDensity.MANUAL_DENSITY_LIGHT2, mDensityBackimg2);
        	// 薄さ1（濃度調整）
            put(ManualDensity.MANUAL_DENSITY_LIGHT1, mDensityBackimg3);
        	// 普通（濃度調整）
            put(ManualDensity.MANUAL_DENSITY_NORMAL, mDensityBackimg4);
        	// 濃さ1（濃度調整）
            put(ManualDensity.MANUAL_DENSITY_DARK1, mDensityBackimg5);
        	// 濃さ2（濃度調整）
            put(ManualDensity.MANUAL_DENSITY_DARK2, mDensityBackimg6);
        	// 濃さ3（濃度調整）
            put(ManualDensity.MANUAL_DENSITY_DARK3, mDensityBackimg7);
        }};

        // 濃度ボタンエリア
        LinearLayout manualDensityArea = (LinearLayout) mRootView.findViewById(R.id.fax_density_bar_area);
        // Always returns true, even when the job state blocks the touch, so the bar consumes the
        // whole gesture and keeps getting MOVE and UP events.
        manualDensityArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 出力中/出力待機中か判定し、該当すれば処理しない
				if (!checkCanTouchJobState()) {
					return true;
				}

				movingBalloon(event);
				return true;
			}
		});

        // 濃度バルーンエリア
        LinearLayout balloonArea = (LinearLayout) mRootView.findViewById(R.id.fax_density_balloon_area);
        // The balloon area uses the same handler, so a drag that starts on the balloon moves the
        // density just as one on the bar does.
        balloonArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 出力中/出力待機中か判定し、該当すれば処理しない
				if (!checkCanTouchJobState()) {
					return true;
				}

				movingBalloon(event);
				return true;
			}
		});

        // 濃度設定保持オブジェクトの濃度自動取得
        mAutoDensity = mFaxSettingDataHolder.getSelectedAutoDensity();
        // 濃度バルーン・濃度バルーン移動 の表示・非表示調整
        ImageView balloonMvoe = (ImageView) mRootView.findViewById(R.id.notch_density_balloon_move);
        // The moving balloon stays hidden until a drag passes the flick threshold in
        // movingBalloon.
        balloonMvoe.setVisibility(View.GONE);

        // 濃度設定を保持オブジェクトから画面に設定する
        refresh();
        return mRootView;
    }

    /**
	 * 濃度変更可否判定
	 * 出力中/出力待機中の場合に濃度の変更ができないように制限する
	 *
	 * @return true：濃度の変更が可能、false：濃度の変更不可
	 */
	boolean checkCanTouchJobState() {
		// Starts false, so a missing service means no changes are allowed.
		boolean canTouch = false;

		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		if (service != null) {
			SmartFaxJobs faxJobs = (SmartFaxJobs) service.getJobs();
			// A null job list counts as idle and allows changes; only a PROCESSING or PENDING
			// state blocks them.
			if (faxJobs != null
					&& (FaxJobState.PROCESSING.equals(faxJobs.getFaxJobState())
						|| FaxJobState.PENDING.equals(faxJobs.getFaxJobState()))) {
				// processing or pending
				Logger.i(TAG, "can't touch reset: job processing/pending");
			} else {
				canTouch = true;
			}
		}
		return canTouch;
	}

    /**
     * 濃度バルーン・濃度バルーン移動・濃度ボタン のSelect表示を設定する。
     *
     * UIEventを受信時、濃度を表示設定画面Fragmentの濃度設定の値に反映する
     */
    private void refresh() {

    	// 濃度設定値の取得
    	int manualDensity = mFaxSettingDataHolder.getSelectedManualDensityValue();

    	// 濃度調整
        ImageView imageBalloon = (ImageView) mRootView.findViewById(R.id.notch_density_balloon);
        // 濃度のバルーン反映箇所を画面と同期させる
        imageBalloon.setX((manualDensity + 3) * MANUAL_DENSITY_WIDTH);

        // 濃度背景画像のSelect状態をすべてfalseに する
        mDensityBackimg1.setSelected(false);
        // All seven backgrounds are cleared before one is selected again, so at most one slot ever
        // shows as selected.
        mDensityBackimg2.setSelected(false);
        mDensityBackimg3.setSelected(false);
        mDensityBackimg4.setSelected(false);
        mDensityBackimg5.setSelected(false);
        mDensityBackimg6.setSelected(false);
        mDensityBackimg7.setSelected(false);
        // 保持している濃度と同じ濃度ボタンを選択状態にする
		if (DENSITY_LIST.containsKey(manualDensity)) {
			// For a value not in the map, every background stays unselected and the auto toggle is
			// left as it was, although the balloon has already moved to (value + 3) * 68, e.g. 0
			// puts it at X 204.
			ImageView selectedDensity = DENSITY_LIST.get(manualDensity);
			selectedDensity.setSelected(true);
			// If mAutoDensity is null, neither branch runs and the button and checkbox keep their
			// previous state.
			if (AutoDensity.ON.equals(mAutoDensity)) {
				// 濃度自動が有効である
				mDensityBtn.setSelected(true);
				mDensityCheckBox.setSelected(true);
			} else if (AutoDensity.OFF.equals(mAutoDensity)) {
				// 濃度自動が無効である
				mDensityBtn.setSelected(false);
				mDensityCheckBox.setSelected(false);
			}
		}
    }

    /**
     * タッチ位置に該当する濃度を取得する。
     *
     * @param event タッチ位置
     * @return タッチ位置に該当する濃度
     */
    private int getTouchDensityPos(MotionEvent event) {
    	// The X is relative to whichever area received the touch and is truncated to whole pixels.
    	int touchX = (int) event.getX();

    	// 濃度選択リミットのチェック、リミットより外の場合は丸める
    	if (touchX <= 0) {
    		// Out-of-range touches are clamped: anything at or left of 0 becomes slot 0, and
    		// anything at or beyond 476 (68 × 7) becomes 408, i.e. slot 6.
    		touchX = 0;
    	} else if (touchX >= MANUAL_DENSITY_WIDTH * TOTAL_NUM_DENSITY_BUTTON) {
    		touchX = MANUAL_DENSITY_WIDTH * (TOTAL_NUM_DENSITY_BUTTON - 1);
    	}

    	// Integer division picks the slot, e.g. X 100 gives 1 and X 475 gives 6, so the result is
    	// always 0 to 6.
    	int pos = touchX / MANUAL_DENSITY_WIDTH;
    	return pos;
    }

    /**
	 * 濃度バルーン・濃度バルーン移動の動作を制御する。
	 *
	 * @param event タッチイベント
	 */
    private void movingBalloon(MotionEvent event) {
    	// 現在選択しているポジションの濃度を取得
    	int pos = getTouchDensityPos(event);
    	// Left edge of the touched slot, e.g. slot 2 gives 136.
    	int posX = pos * MANUAL_DENSITY_WIDTH;

        ImageView imageBalloon = (ImageView) mRootView.findViewById(
                R.id.notch_density_balloon);
        ImageView imageBalloonMove = (ImageView) mRootView.findViewById(
                R.id.notch_density_balloon_move);

        switch (event.getAction()) {
            // DOWN only records the start X; no density is written until the gesture ends.
            case MotionEvent.ACTION_DOWN: {
            	// アクション押下点座標記憶
                mActionDownPosX = (int) event.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
            	// アクションMOVE点座標記憶
            	mActionMovePosX = (int) event.getX();

            	// The moving balloon appears only once the finger has drifted at least 10 px from
            	// the DOWN point, so small jitter on a tap never hides the static balloon.
            	if (Math.abs(mActionDownPosX -  mActionMovePosX) >= DETECTED_FLICK_DISTANCE_HORIZONTAL) {
            		imageBalloon.setVisibility(View.GONE);
                    // 濃度バルーン移動のX座標調整
            		imageBalloonMove.setX(posX + MANUAL_DENSITY_TOUCH_AJDUST);
            		imageBalloonMove.setVisibility(View.VISIBLE);
            	}
            	break;
            }
            // On release the balloons swap back and the slot is stored as pos - 3, so slot 0 gives
            // -3, slot 3 gives 0 and slot 6 gives 3.
            case MotionEvent.ACTION_UP: {
				Buzzer.onBuzzer(0);
				imageBalloon.setVisibility(View.VISIBLE);
	    		imageBalloonMove.setVisibility(View.GONE);

	    		// 濃度選択時の濃度反映処理
	    		setManualDensity(pos - 3);
				break;
			}
			// A cancelled or outside gesture still commits the slot under the last X, but without
			// the buzzer.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE: {
				imageBalloon.setVisibility(View.VISIBLE);
	    		imageBalloonMove.setVisibility(View.GONE);

	    		// 濃度選択時の濃度反映処理
	    		setManualDensity(pos - 3);
				break;
			}
			default:
				break;
        }
    }

    /**
	 * 濃度バルーンを指定濃度へ移動する。
	 *
	 * @param density 濃度
	 */
    private void setManualDensity(int density) {

    	// Writes the holder first and then broadcasts, so refresh (run by this fragment's
    	// receiver) reads the new value.
    	Logger.d(TAG, "Set manual density:" + density);
    	// 保持オブジェクトの濃度を更新
		mFaxSettingDataHolder.setSelectedManualDensityValue(density);
		ParamSet param = new ParamSet();
		getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
    }

    /**
	 * 濃度自動の設定を保持オブジェクトに反映する。
	 */
    private void setAutoDensity() {
    	// 保持オブジェクトの濃度自動を更新
    	mFaxSettingDataHolder.setSelectedAutoDensity(mAutoDensity);
    	// Same write-then-broadcast sequence as setManualDensity, for the auto flag.
    	ParamSet param = new ParamSet();
		getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
    }

    @Override
    protected GenericId[] getActions() {
        // This fragment subscribes only to the job setting update, the same event it sends after
        // each change.
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Any action missing from the map yields null.
        return mFaxUIEventMap.get(action);
    }

    @Override
    protected void onBackPressed() {
        // If the view is already gone the back press is ignored; otherwise the on-screen back
        // button is passed to Utils.doBackPressed.
        View view = getView();
        if (view != null) {
            Utils.doBackPressed(view.findViewById(R.id.back_button));
        }
    }

    /**
     * Created with the fragment instance, before any view exists; every update event, including
     * ones this fragment sends, triggers a full redraw from the holder.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap
    = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
        	// 濃度設定画面Fragmentの濃度設定データを更新する
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent e) {
                    refresh();
                }
            });
        }
    };
}
