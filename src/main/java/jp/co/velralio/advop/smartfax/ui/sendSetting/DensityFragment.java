/*
 * Shows the fax send-setting density panel: a strip of seven notches with a balloon marking the
 * job's manual density. A tap on the panel opens the full density screen, and a touch or drag on
 * the strip changes the density in place. Touches go through movingBalloon, which turns an X
 * coordinate into a notch with getTouchDensityPos and writes the value through setManualDensity.
 * setManualDensity stores it in the job setting holder and sends UIEVENT_UPDATE_JOB_SETTING, the
 * one event this fragment registers for, whose receiver calls refresh to redraw from the stored
 * value. The gesture fields carry state from ACTION_DOWN to the later MOVE, UP or OUTSIDE events.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;

public class DensityFragment extends SmartAppCustomPanelFragment implements View.OnClickListener {

	private static final String TAG = "SF:UI:SS:DensFrg";
	/**
	 * Density plus this offset is the notch index, so density -3 is notch 0 and density 3 is notch
	 * 6.
	 */
	private static final int MANUAL_DENSITY_TO_POS = 3;
	/**
	 * Width of one notch; touch X is divided by it and balloon X is built from multiples of it.
	 */
	private static final int MANUAL_DENSITY_WIDTH = 21;
	/**
	 * Left edge of the first notch, subtracted from the touch X before dividing by the notch
	 * width.
	 */
	private static final int MANUAL_DENSITY_MARGIN_LEFT = 24;
	private static final int MANUAL_DENSITY_NORMAL_AJDUST = 5;
	private static final int MANUAL_DENSITY_TOUCH_AJDUST = 13;
	/**
	 * Touches past the last notch clamp to index 6.
	 */
	private static final int MANUAL_DENSITY_NOTCH = 7;
	/**
	 * A horizontal move of this many pixels starts a balloon drag, while a vertical move of the
	 * next value hands the gesture back to the scrolling parent.
	 */
	private static final int DETECTED_FLICK_DISTANCE_HORIZONTAL = 5;
	private static final int DETECTED_FLICK_DISTANCE_VERTICAL = 15;
    static final float ALPHA_NORMAL_FLOAT = 1.0F;
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3F;
	private ImageView mImgTopPictOn;
	private View mRootView = null;
	/**
	 * True from ACTION_DOWN until the gesture is committed or given up; while true, refresh leaves
	 * the top picture alone and ACTION_UP commits.
	 */
	private boolean mBalloonMoving = false;
	/**
	 * Set on ACTION_DOWN only when the touch lands on the notch of the current density, and
	 * decides whether a vertical cancel still stores the touched notch.
	 */
	private boolean mIsDensityChangable = false;
	/**
	 * Once a horizontal drag has started, vertical movement no longer cancels it.
	 */
	private boolean mIsFlickedBalloonHorisontal = false;
	/**
	 * Down positions are the reference for both drag thresholds; move positions hold the latest
	 * point.
	 */
	private int mActionDownPosX = 0;
	private int mActionMovePosX = 0;
	private int mActionDownPosY = 0;
	private int mActionMovePosY = 0;

	public static Fragment newInstance() {
		return new DensityFragment();
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_send_setting_density_panel, container, false);
		mImgTopPictOn = (ImageView) mRootView.findViewById(R.id.top_pict_on);
		// setup and the top picture lookup must run before refresh, which positions the balloon
		// and uses mImgTopPictOn.
		setup(mRootView);
		refresh(mRootView);
		return mRootView;
	}

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mFaxUIEventMap.get(action);
	}

	private void setup(View rootView) {
		// Fragmentの画面を押すと濃度設定画面を開く
		rootView.setOnClickListener(DensityFragment.this);

		// CustomMode時はクリックを無効にする
		rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
			public boolean onTouch(View v, MotionEvent event) {
            	SmartFaxPersonalize personalize = ((SmartFaxService)getUIManager().getAppService()).getSmartFaxPersonalize();
                // Consuming the touch in EDIT state keeps the click listener from firing, so the
                // settings screen does not open; otherwise false lets the normal click through.
                return (personalize.getCustomState() == SmartFaxPersonalize.CustomState.EDIT);
            }
        });

        LinearLayout manualDensityArea = (LinearLayout) rootView.findViewById(R.id.notch_density_area);
		manualDensityArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Ignore when set disable.
				if (!isIconEnable()) {
					// Consuming here keeps the touch from reaching the panel's click handler while
					// the admin-prohibited check disables the icon.
					return true;
				}

				// CustomMode時はクリックを無効にする
				SmartFaxPersonalize personalize = ((SmartFaxService)getUIManager().getAppService()).getSmartFaxPersonalize();
				if (personalize.getCustomState() != SmartFaxPersonalize.CustomState.EDIT) {
					// 親(ScrollView)がtouchEventを横取りできるようにする
					view.getParent().requestDisallowInterceptTouchEvent(false);
					movingBalloon(event);
				}
				
				// Always consumed, so touching the strip never also opens the density screen.
				return true;
			}
		});
		// The balloon area gets the same handling as the notch strip so a touch on the balloon
		// itself also drags.
		LinearLayout balloonArea = (LinearLayout) rootView.findViewById(R.id.notch_density_balloon_area);
		balloonArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Ignore when set disable.
				if (!isIconEnable()) {
					return true;
				}

				// CustomMode時はクリックを無効にする
				SmartFaxPersonalize personalize = ((SmartFaxService)getUIManager().getAppService()).getSmartFaxPersonalize();
				if (personalize.getCustomState() != SmartFaxPersonalize.CustomState.EDIT) {
					// 親(ScrollView)がtouchEventを横取りできるようにする
					view.getParent().requestDisallowInterceptTouchEvent(false);
					movingBalloon(event);
				}

				return true;
			}
		});
		
		ImageView imageBalloonMove = (ImageView) rootView.findViewById(R.id.notch_density_balloon_move);
		// The dragging balloon stays hidden until a horizontal drag shows it.
		imageBalloonMove.setVisibility(View.GONE);
	}

	private void refresh(View rootView) {
		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		SmartFaxService service = (SmartFaxService) uiManager.getFaxService();
		FaxJobSettingDataHolder jobSetting = service.getJobSettingHolder();

		int manualDensityValue = jobSetting.getSelectedManualDensityValue();
		List<Integer> manualDensitySupportedList = jobSetting.getSupportedManualDensityValueList();
		// A stored value outside the holder's supported list makes refresh throw instead of
		// placing the balloon off the strip.
		if(!manualDensitySupportedList.contains(manualDensityValue)){
			throw new IllegalArgumentException("manualDensityValue is out of range:" + manualDensityValue);
		}

		ImageView imageBalloon = (ImageView) rootView.findViewById(R.id.notch_density_balloon);
		// For density 0 the balloon sits at (0 + 3) * 21 + 5 = 68.
		int posX = setBalloonPosX(manualDensityValue);
		imageBalloon.setX(posX);

		// refresh enable state
		setViewEnable(rootView, isIconEnable());

		// The top picture changes only outside a drag: hidden at density 0, shown for any other
		// value.
		if (manualDensityValue == 0 && !mBalloonMoving) {
			mImgTopPictOn.setVisibility(View.GONE);
		} else if (manualDensityValue != 0 && !mBalloonMoving) {
			mImgTopPictOn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// Fragmentをタッチすると、濃度設定画面に遷移

		Logger.d(TAG, "Click density");
		if (!(getUIManager().isTouchable())) {
			Logger.d(TAG, "Ignore Click");
			return;
		}
		// Turning touch off before sending the event makes a second tap fail the check above.
		getUIManager().setTouchable(false);

		// デフォルトのボタン音再生
		Buzzer.onBuzzer(0);

		ParamSet param = new ParamSet();
		param.put("FRAGMENT", DensitySettingFragment.newInstance());

		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
	}

	// タッチして離れた位置の濃淡パラメータの位置を取得する
	private int getTouchDensityPos(MotionEvent event) {
		// Example: X 100 gives 76, and 76 / 21 is notch 3, density 0; X 200 gives 176, clamped to
		// 126, notch 6.
		int touchX = (int) event.getX() - MANUAL_DENSITY_MARGIN_LEFT;
		if (touchX <= 0) {
			touchX = 0;
		} else if (touchX >= (MANUAL_DENSITY_WIDTH * MANUAL_DENSITY_NOTCH)) {
			touchX = MANUAL_DENSITY_WIDTH * (MANUAL_DENSITY_NOTCH - 1);
		}
		int pos = touchX / MANUAL_DENSITY_WIDTH;
		return pos;
	}

	private void movingBalloon(MotionEvent event) {
		int pos = getTouchDensityPos(event);
		// Left edge of the touched notch, used to place the dragging balloon.
		int posX = pos * MANUAL_DENSITY_WIDTH;

		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		SmartFaxService service = (SmartFaxService) uiManager.getFaxService();
		FaxJobSettingDataHolder jobSetting = service.getJobSettingHolder();
		// Notch index of the density currently stored, compared with the touched notch on
		// ACTION_DOWN.
		int densValue = jobSetting.getSelectedManualDensityValue().intValue() + MANUAL_DENSITY_TO_POS;
		ImageView imageBalloon = (ImageView) mRootView.findViewById(R.id.notch_density_balloon);
		ImageView imageBalloonMove = (ImageView) mRootView.findViewById(R.id.notch_density_balloon_move);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 開始位置を保存しておく
			mActionDownPosX = (int) event.getX();
			mActionDownPosY = (int) event.getY();
			mIsDensityChangable = true;
			// 濃淡パラメータの設定値のタッチの場合だけ濃淡の設定を変更できるようにする
			if (pos != densValue) {
				mIsDensityChangable = false;
			}
			mBalloonMoving = true;
			break;

		case MotionEvent.ACTION_UP:
			int density = pos - MANUAL_DENSITY_TO_POS;
			// After a vertical cancel has cleared mBalloonMoving, lifting the finger stores
			// nothing.
			if (mBalloonMoving) {
				Buzzer.onBuzzer(0);
				imageBalloonMove.setVisibility(View.GONE);
				imageBalloon.setX(setBalloonPosX(density));
				imageBalloon.setVisibility(View.VISIBLE);
				setManualDensity(density);
				mBalloonMoving = false;
				mIsFlickedBalloonHorisontal = false;
				refresh(mRootView);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// 縦方向に移動した場合は移動対象範囲が移動
			mActionMovePosX = (int) event.getX();
			mActionMovePosY = (int) event.getY();
			// A vertical move of 15 pixels before any horizontal drag is treated as scrolling and
			// gives the touch stream back to the parent.
			if ((Math.abs(mActionDownPosY - mActionMovePosY) >= DETECTED_FLICK_DISTANCE_VERTICAL)
					&& (!mIsFlickedBalloonHorisontal)) {
				// 親(ScrollView)がtouchEventを横取りできるようにする
				mRootView.getParent().requestDisallowInterceptTouchEvent(false);
				mBalloonMoving = false;
				// A touch that began away from the current notch only restores the resting
				// balloon; one that began on it stores the touched notch.
				if (!mIsDensityChangable) {
					imageBalloon.setVisibility(View.VISIBLE);
					imageBalloonMove.setVisibility(View.GONE);
				} else {
					density = pos - MANUAL_DENSITY_TO_POS;
					imageBalloon.setX(setBalloonPosX(density));
					imageBalloon.setVisibility(View.VISIBLE);
					imageBalloonMove.setVisibility(View.GONE);
					setManualDensity(density);
				}
			} else if (Math.abs(mActionDownPosX - mActionMovePosX) >= DETECTED_FLICK_DISTANCE_HORIZONTAL) {
				// 親(ScrollView)のインスタンスのtouchEventを自分に譲る
				mRootView.getParent().requestDisallowInterceptTouchEvent(true);
				// Each later move past the 5-pixel threshold swaps to the dragging balloon at the
				// touched notch and stores that notch right away.
				imageBalloon.setVisibility(View.GONE);
				imageBalloonMove.setX(posX + MANUAL_DENSITY_TOUCH_AJDUST);
				imageBalloonMove.setVisibility(View.VISIBLE);
				density = pos - MANUAL_DENSITY_TO_POS;
				setManualDensity(density);
				mIsFlickedBalloonHorisontal = true;
			}
			break;

		// Unlike ACTION_UP, this commits the touched notch whether or not a drag is in progress.
		case MotionEvent.ACTION_OUTSIDE:
			density = pos - MANUAL_DENSITY_TO_POS;
			imageBalloonMove.setVisibility(View.GONE);
			imageBalloon.setX(setBalloonPosX(density));
			imageBalloon.setVisibility(View.VISIBLE);
			setManualDensity(density);
			mBalloonMoving = false;
			mIsFlickedBalloonHorisontal = false;
			refresh(mRootView);
			break;
		}
	}

	private void setManualDensity(int density) {
		Logger.d(TAG, "Set manual density:" + density);

		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		SmartFaxService service = (SmartFaxService) uiManager.getFaxService();
		FaxJobSettingDataHolder jobSetting = service.getJobSettingHolder();

		// The stored value is what refresh reads back, and the update event below is the one this
		// fragment's receiver handles.
		jobSetting.setSelectedManualDensityValue(density);
		ParamSet param = new ParamSet();
		getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
	}

	private int setBalloonPosX(int density) {
		// Inverse of the touch mapping: density -3 gives 0 * 21 + 5 = 5 and density 3 gives 6 * 21
		// + 5 = 131.
		return (density + MANUAL_DENSITY_TO_POS) * MANUAL_DENSITY_WIDTH + MANUAL_DENSITY_NORMAL_AJDUST;
	}

	/**
	 * The panel is disabled only when the auth settings report a prohibited admin user.
	 */
	boolean isIconEnable() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxAuthSettingDataHolder authSetting = (FaxAuthSettingDataHolder) app.getAuthSettingDataHolder();
		return (!authSetting.isProhibitedAdminUser());
	}

	void setViewEnable(View view, boolean bEnable){
		if(bEnable){
			AlphaAnimation animation = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
			// A zero-length animation with fill-after holds the view at full or 0.3 alpha after it
			// ends, without changing the view's own alpha.
			animation.setDuration(0);
			animation.setFillBefore(false);
			animation.setFillAfter(true);
			view.startAnimation(animation);
		}else{
			AlphaAnimation animation = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
			animation.setDuration(0);
			animation.setFillBefore(false);
			animation.setFillAfter(true);
			view.startAnimation(animation);
		}
		// The touch listeners check isIconEnable themselves and do not rely on this enabled flag.
		view.setEnabled(bEnable);
	}

	/**
	 * getActionReceiver looks up receivers here for the ids from getActions, so each id listed
	 * there needs an entry.
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
            // 濃淡設定内容更新アクションの登録
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
				public void onReceiveUIEvent(UIEvent event) {
                    // Redraws the balloon, enable state and top picture from whatever the job
                    // setting holder now stores.
                    refresh(mRootView);
                }
            });
		}
	};
}
