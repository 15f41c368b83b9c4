/*
 * Base activity that passes UI events to registered receivers by filter, blocks touches for a time
 * window, opens and closes the soft keyboard in step with the reset timer, and holds or releases
 * the power-mode lock for user waits. Subclasses supply the actions the activity listens for, the
 * receiver for each action, and the child UI managers that give the current fragment. onCreate
 * registers the activity as a receiver of its own actions. onReceiveUIEvent then forwards each
 * matching event to the subclass's receiver. onPostResume posts a runnable that marks resume as
 * ended, and onPause resets that state and releases the user-wait lock. setUserWait only locks
 * after resume has ended.
 */
package jp.co.velralio.advop.smartapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppReset.ResetStopReason;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.PanelState;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.PowerMode;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.PowerModeLockReason;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.RequestPowerModeState;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartapp.ui.widget.SingleTouchFrameLayout;

public abstract class SmartAppActivity extends Activity implements UIManager, UIEventReceiver {
	private static final String TAG = "SmartAppAct";

	/** タッチロックの既定タイムアウト(ms) */
	private static long DEFAULT_TOUCH_LOCK_TIMEOUT = 2000;
	/** タッチロック解除時の延長期間(ms) */
	private static long LOCK_EXTEND_TIME = 200;
	private SkbManager mSkbManager;
	/**
	 * One filter per receiver, so registering the same receiver again replaces its filter; HashMap
	 * gives no fixed delivery order.
	 */
	private Map<UIEventReceiver, UIEventFilter>	mUIEventReceivers = new HashMap<>();
	/**
	 * Kept as a copy so getChangedConfigurations always diffs against the last configuration this
	 * activity saw.
	 */
	private Configuration mCurrentConfiguration = null;

	/**
	 * Touches are refused while uptime <= mTouchLockTime + mTouchLockTimeout; with the start
	 * values 0 and 2000, touches pass once uptime exceeds 2000 ms.
	 */
	private long	mTouchLockTime = 0;
	private long	mTouchLockTimeout = DEFAULT_TOUCH_LOCK_TIMEOUT;

	/** アクティビティの状態 */
	private static enum ActivityState { NONE, RESUME_ENDED, PAUSED };
	/**
	 * Stays NONE until the runnable posted from onPostResume first runs.
	 */
	private ActivityState mActivityState = ActivityState.NONE;

	public static final int STATE_AND_STOP = 0;
    public static final int STOP = 2;

    /** キー押下可否（ブザー種別としても使用） */
	final int	CAN_PRESS_KEY = 0;
	final int	CANNOT_PRESS_KEY = 1;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSkbManager = new SkbManager(getSystemService(INPUT_METHOD_SERVICE));
		// Copied so later changes to the resources' Configuration object cannot alter the saved
		// snapshot.
		mCurrentConfiguration = new Configuration(getResources().getConfiguration());
		UIEventFilter	filer = new UIEventFilter();

		GenericId[] actions = getActions();
		// With null actions the activity is never registered, so broadcast events never reach it,
		// though a targeted sendUIEvent still can.
		if (actions != null) {
			for (GenericId action : actions) {
				filer.addAction(action);
			}
			registerUIEventReceiver(this, filer);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering first keeps this destroyed activity out of any later broadcast, then
		// clearUserWait drops the power-mode lock and the reset-timer stop it may hold.
		unregisterUIEventReceiver(this);
		clearUserWait();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mCurrentConfiguration = new Configuration(newConfig);
	}

	@Override
	public void	registerUIEventReceiver(UIEventReceiver receiver, UIEventFilter filter) {
		mUIEventReceivers.put(receiver, filter);
	}

	@Override
	public void	unregisterUIEventReceiver(UIEventReceiver receiver) {
		mUIEventReceivers.remove(receiver);
	}

	@Override
	public void	sendUIEvent(UIEvent event) {
		// Keys are copied to an array so receivers can register or unregister during delivery
		// without disturbing the map iteration.
		UIEventReceiver[] receivers = mUIEventReceivers.keySet().toArray(new UIEventReceiver[mUIEventReceivers.size()]);
		for (UIEventReceiver receiver : receivers) {
			// The filter is looked up again for each receiver, so one removed by an earlier
			// receiver in this loop gets null here and is skipped.
			UIEventFilter	filter = mUIEventReceivers.get(receiver);
			if (filter != null && filter.match(event)) {
				Logger.d(TAG, "UIEvent\""+event.getAction().toString()+"\" -> " + receiver);
				receiver.onReceiveUIEvent(event);
			}
		}
	}

	@Override
	public void	sendUIEvent(UIEventReceiver target, UIEvent event) {
		// A null target is only logged; the event is dropped.
		if(target == null){
			Logger.e(TAG, "target is Null.");
		} else {
			target.onReceiveUIEvent(event);
		}
	}

	@Override
	public SmartAppApplication getSmartAppApplication() {
		return (SmartAppApplication)getApplication();
	}

	@Override
	public void	setViewEnabled(View view, boolean enable) {
		if (view != null) {
			// Pressed state is cleared before disabling so a view that is disabled mid-press does
			// not stay drawn as pressed.
			if (view.isPressed() && (enable == false)) {
				view.setPressed(false);
			}
			view.setEnabled(enable);
			/* ぼかしエフェクト対応 */
			if((enable == true) || view.isSelected()){
				view.setAlpha(1.0f);/*black effect off*/
			}else{
				view.setAlpha(0.3f);/*black effect on*/
			}
		}
	}

	@Override
	public void showToast(String message, int duration) {
		LayoutInflater layoutInflater = getLayoutInflater();
		View toastView = layoutInflater.inflate(R.layout.smartapp_toast, null);
		TextView tv = (TextView)toastView.findViewById(R.id.toast_text);
		tv.setText(message);
		Toast toast = new Toast(this);
		toast.setView(toastView);
		// Shown at the top-start corner with no offset, using the app's own toast layout.
		toast.setGravity(Gravity.TOP | Gravity.START, 0, 0);
		toast.setDuration(duration);
		toast.show();
	}

	@Override
	public void showToast(int resid, int duration) {
		CharSequence	cs = getText(resid);
		// Nothing is shown if the resource text resolves to null.
		if (cs != null)  showToast(cs.toString(), duration);
	}

	@Override
	public void onReceiveUIEvent(UIEvent event) {
		UIEventReceiver	receiver = getActionReceiver(event.getAction());
		if (receiver != null) {
			receiver.onReceiveUIEvent(event);
		}
	}

	@Override
	public boolean isOpenSkb() {
		return mSkbManager.isOpenSkb();
	}

	@Override
	public void closeSkb() {
		// Closing the keyboard restarts the reset timer for the SKB_EXEC reason, and opening it
		// stops that timer, so a reset is not timed while the user is typing.
		startTimer(ResetStopReason.SKB_EXEC);
		mSkbManager.askCloseSkb();
		updateOptionMenu();
	}

	@Override
	public void openSkb(EditText editText, View targetView, Integer editorInfoImeOptions) {
		stopTimer(ResetStopReason.SKB_EXEC);
		mSkbManager.askOpenSkb(editText, targetView, editorInfoImeOptions);
		updateOptionMenu();
	}

	@Override
	public void openSkb(EditText editText, View targetView) {
		stopTimer(ResetStopReason.SKB_EXEC);
		// Unlike the three-argument overload, this one hides the option menu before the keyboard
		// opens.
		hideOptionMenu();
		mSkbManager.askOpenSkb(editText, targetView, null);
		updateOptionMenu();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Logger.d(TAG, "dispatchTouchEvent: " + event);
		// Masking drops the pointer-index bits, so ACTION_UP is matched for any pointer.
		int action = (event.getAction() & MotionEvent.ACTION_MASK);
        // A finger lifted outside the keyboard's target view ends editing; this runs even while
        // touches are locked.
        if(isOpenSkb() && !mSkbManager.isInsideTargetView(event) && (action == MotionEvent.ACTION_UP)) {
        	mSkbManager.notifyEditorActionDone();
        }
        boolean ret;
        // タッチ抑制中
        if(!isTouchableInProcessingAndPending()) {
        	Logger.d(TAG, "Ignore Click *dispatchTouchEvent()");
        	ret = true;
        } else {
        	ret = super.dispatchTouchEvent(event);
        }

        return ret;
	}
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Posted rather than set directly so RESUME_ENDED takes effect only after the current
		// main-thread message finishes.
		mHandler.post(mDoResumeEnd);
	}

	@Override
	protected void onPause() {
		Logger.d(TAG, "onPause");
		notifyEditorActionDone();
		super.onPause();
		// Setting PAUSED makes isResumeEnd false, so isRequireUserWaitLock stops asking for a lock
		// until the next resume completes.
		mActivityState = ActivityState.PAUSED;
		clearUserWait();
	}

	@Override
	public void notifyEditorActionDone() {
		mSkbManager.notifyEditorActionDone();
	}

	@Override
	public void	notifyEditorActionDone(MotionEvent event) {
		int action = (event.getAction() & MotionEvent.ACTION_MASK);
        // Same rule as in dispatchTouchEvent but with isInsideTargetViewRaw, for callers passing
        // events from other views.
        if(isOpenSkb() && !mSkbManager.isInsideTargetViewRaw(event) && (action == MotionEvent.ACTION_UP)) {
        	mSkbManager.notifyEditorActionDone();
        }
	}

	@Override
	public void setTouchable(boolean enable) {
		setTouchable(enable, DEFAULT_TOUCH_LOCK_TIMEOUT);
	}

	@Override
	public void setTouchable(boolean enable, long timeout) {
		// 現在時刻の取得
		long now = SystemClock.uptimeMillis();
		if(enable) {
			// 延長期間だけロックを残して解除
			mTouchLockTime = now - (mTouchLockTimeout - LOCK_EXTEND_TIME);
		} else {
			// Only a lock request checks the timeout; an unlock ignores it.
			if(timeout < 0){
				throw new IllegalArgumentException("timeout must be zero or greater(timeout >= 0).");
			}
			mTouchLockTime = now;
			// A timeout of 0 still blocks touches for the rest of the current millisecond, because
			// isTouchable needs now to be strictly greater.
			mTouchLockTimeout = timeout;
		}
	}

	@Override
	public boolean isTouchable() {
		// 現在時刻の取得
		long now = SystemClock.uptimeMillis();
		// 時間終了でタッチ抑制解除
		boolean isAcceptTouch = false;
		// Example: lock at 10 000 with timeout 2000 refuses touches through 12 000 and accepts
		// from 12 001.
		if(now > (mTouchLockTime + mTouchLockTimeout)) {
			isAcceptTouch = true;
		} else {
			Logger.i(TAG, "lock touch");
		}
		return isAcceptTouch;
	}

	@Override
	public boolean isTouchableInProcessingAndPending() {
		// Here only the time lock counts; subclasses may override to add conditions.
		return isTouchable();
	}

	@Override
	public void setMultiTouchable(boolean enable) {
		Logger.d(TAG, "setMultiTouchable:" + enable);
		// Applied through a static method on SingleTouchFrameLayout rather than on one view.
		SingleTouchFrameLayout.setMultiTouchable(enable);
	}

	@Override
	public void setInvalidateLowerBanner(boolean isEnable, int keyCode) {
		int invalidation = 0;
		// The broadcast flag is the inverse of isEnable: true sends 0, false sends 1.
		if (isEnable == true) {
			invalidation = 0;
		} else {
			invalidation = 1;
		}
		Intent i = new Intent("jp.co.velralio.advop.banner.INVALIDATE_LOWER_BANNER");
		i.putExtra("invalidate_key", keyCode);
		i.putExtra("invalidation", invalidation);
		i.putExtra("package", getPackageName());
		sendBroadcast(i);
		Logger.i(TAG, "setInvalidateLowerBanner(jp.co.velralio.advop.banner.INVALIDATE_LOWER_BANNER, "
				+ keyCode +", " + invalidation +", " + getPackageName() + ")");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		// Only the menu key's ACTION_DOWN is handled; every key event is still passed to the
		// superclass afterwards.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU: // メニューキー
				Buzzer.onBuzzer(CAN_PRESS_KEY);
				if (isOpenSkb() == true) {
					notifyEditorActionDone();
				}
				// The option-menu event goes to every receiver whose filter matches, after any
				// open keyboard editing is ended.
				sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_OPTION_MENU_PRESSED, null));
				break;
			default:
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		ConfigurationDataHolder	holder = getSmartAppApplication().getConfigurationDataHolder();
		// When the back key is disabled the superclass is never called, so the default finish
		// never runs; the back event goes only to a current fragment that is a UIEventReceiver.
		if (holder.getEnableBackKey()) {
			Fragment	fragment = getCurrentFragment();
			if((fragment != null)&&(fragment instanceof UIEventReceiver)){
				ParamSet	param = new ParamSet();
				param.put("FRAGMENT", fragment);
				sendUIEvent((UIEventReceiver)fragment,
						new UIEvent(this, UIEventId.UIEVENT_BACKPRESSED, param));
			}
		} else {
			Buzzer.onBuzzer(CANNOT_PRESS_KEY);
		}
	}

	/**
	 * BACKキーの有効設定を取得する
	 */
	public boolean getBackkeySetting() {
		ConfigurationDataHolder	holder = getSmartAppApplication().getConfigurationDataHolder();
		// Reports false when no configuration holder is available.
		boolean		enable = false;
		if (holder != null) {
			enable = holder.getEnableBackKey();
		}
		return enable;
	}

	/**
	 * オプションメニューの表示制御
	 * @param visible 表示する場合true
	 */
	public void setVisibleOptionMenu(boolean visible) {
		Window window = getWindow();
		if(window != null){
			try {
				// The flag is read by reflection; if it is missing or unreadable, the stack trace
				// is printed and the window flags stay unchanged.
				int flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
				if( visible ){
					window.addFlags(flag);
				} else {
					window.clearFlags(flag);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 要因別にリセットタイマーを開始する
	 * @param reason 要因種別(原因)
	 */
	public void startTimer(SmartAppReset.ResetStopReason reason) {
        SmartAppService	as = getAppService();
        SmartAppReset		reset = as.getAppReset();
        // The reason is passed through to SmartAppReset unchanged.
        reset.startTimer(reason);
    }

	/**
	 * 要因別にリセットタイマーを停止する
	 * @param reason 要因種別(原因)
	 */
	public void stopTimer(SmartAppReset.ResetStopReason reason) {
        SmartAppService	as = getAppService();
        SmartAppReset		reset = as.getAppReset();
        reset.stopTimer(reason);
    }

	@Override
	public Fragment getCurrentFragment() {
		Fragment	ret = null;

		ChildUIManager[] list = getChildUIManagers();
		if(list != null) {
			// Children are checked in array order and the first qualifying fragment wins; a
			// TwoLineFragment qualifies only if checkDoBackPressed returns true.
			for (ChildUIManager child : list) {
				Fragment	fragment = child.getCurrentFragment();
				if ((fragment != null)
						&& ((fragment instanceof TwoLineFragment) == false ||  ((TwoLineFragment) fragment).checkDoBackPressed())) {
					ret = fragment;
					break;
				}
			}
		} else {
			Logger.e(TAG, "getChildUIManagers() is Null.");
		}

		return ret;
	}

	@Override
	public int getChangedConfigurations(Configuration newconfig) {
		// Returns the bit mask of changed fields, or 0 if either configuration is missing.
		return (newconfig != null && mCurrentConfiguration != null) ? newconfig.diff(mCurrentConfiguration) : 0;
	}

	/**
	 * onPostResume後にポストされ、再開完了状態にする。
	 */
	private final Runnable mDoResumeEnd = new Runnable() {
		@Override
		public void run() {
			mActivityState = ActivityState.RESUME_ENDED;
		}
	};
	/**
	 * Created when the activity is constructed, so posted runnables run on that thread's looper.
	 */
	private final Handler	mHandler = new Handler();

	@Override
	public boolean isResumeEnd() {
		return (mActivityState == ActivityState.RESUME_ENDED);
	}

	@Override
	public void setUserWait(boolean isWaiting) {
        SmartAppService	as = getAppService();
        if (as != null) {
	        SmartAppSystem		system = as.getSystem();
	        SmartAppReset			reset = as.getAppReset();
	        // The caller's own wish to wait counts alongside every receiver's answer.
	        boolean	isRequestLock = isWaiting;

			// ロック要求有無を登録済みレシーバーに問い合わせ、それらがすべてロックを要求しない
			// 場合のみバックスクリーン移行ロックを解除する
	        ParamSet	param = new ParamSet();
			UIEvent event = new UIEvent(null, UIEventId.UIEVENT_INQUIRE_USER_WAIT, param);
			UIEventReceiver[] receivers = mUIEventReceivers.keySet().toArray(new UIEventReceiver[mUIEventReceivers.size()]);
			// Every registered receiver is asked, whatever its filter. All of them share one
			// ParamSet, and RESULT is OR-ed in after each call, so a true answer from one receiver
			// stays in effect unless a later one overwrites it.
			for (UIEventReceiver receiver : receivers) {
				receiver.onReceiveUIEvent(event);
				isRequestLock |= param.getBoolean("RESULT", false);
			}

			if (isRequestLock) {
				// Even with a lock request, the lock is taken only when the power state calls for
				// it; otherwise nothing changes.
				if (isRequireUserWaitLock()) {
					system.lockPowerMode(true, PowerModeLockReason.USER_WAIT);
					reset.stopTimer(ResetStopReason.USER_WAIT);
				}
			} else {
				// No receiver wants to wait, so the lock is released and the USER_WAIT stop on the
				// reset timer is cleared.
				system.lockPowerMode(false, PowerModeLockReason.USER_WAIT);
				reset.clearStopTimer(ResetStopReason.USER_WAIT);
			}
        }
	}

	/**
	 * バックスクリーン状態のロック制御を行う必要があるかを判断する。
	 *
	 * @return true:ロック制御が必要/false:ロック制御が不要
	 */
	private boolean isRequireUserWaitLock() {
		boolean ret = false;
		// STANDBY, LOW and HEATER_OFF count as standby modes, and OFF and SLEEP count as the panel
		// being off.
		Set<PowerMode> stanby = EnumSet.of(PowerMode.STANDBY, PowerMode.LOW, PowerMode.HEATER_OFF);
		Set<PanelState> lcdoff = EnumSet.of(PanelState.OFF, PanelState.SLEEP);
        SmartAppService	as = getAppService();
        if(as != null){
    		SmartAppSystem	system = as.getSystem();
			// Before resume has ended, no lock is required.
			if(isResumeEnd()){
				PowerMode mode = system.getPowerMode();
				// REQUESTING中はパワーモード要求が成功している場合のみロック対象とする
				ret = (mode == PowerMode.REQUESTING) ?
						(system.getRequestPowerModeState()
								== RequestPowerModeState.SUCCEEDED)
						: ((stanby.contains(system.getPowerMode()))
							&& !(lcdoff.contains(system.getPanelState())));
			}
        }
        return ret;
	}

	/**
	 * バックスクリーン状態のロック制御を解除する。
	 */
	private void clearUserWait() {
		SmartAppService	as = getAppService();
		if(as != null){
			SmartAppSystem		system = as.getSystem();
	        SmartAppReset			reset = as.getAppReset();
			system.lockPowerMode(false, PowerModeLockReason.USER_WAIT);
			reset.clearStopTimer(ResetStopReason.USER_WAIT);
		}
	}

	protected abstract GenericId[] getActions();
	protected abstract UIEventReceiver  getActionReceiver(GenericId action);
	protected abstract ChildUIManager[] getChildUIManagers();

	/**
	 * Returns 1 when the back key is enabled in the configuration, else 0, as an int flag for the
	 * command parameter.
	 */
	public int checkBackkeyEnableInTopFragment() {
		int ret = 0;
		ConfigurationDataHolder	holder = getSmartAppApplication().getConfigurationDataHolder();
		if (holder.getEnableBackKey()) {
			ret = 1;
			Log.d(TAG, "Back key is enable.");
		} else {
			Log.d(TAG, "Back key is disable.");
		}
		return ret;
	}

	/**
	 * BACKキー返却タイミングの通知がある場合呼ぶ
	 * @param action 受信したイベント
	 */
	@Override
	public void returnBackkey(GenericId action) {
		// Only a dialog-close event triggers a new back-button state.
		if(action == UIEventId.UIEVENT_CLOSE_DIALOG){
			changeEnableBackButton();
		}
	}

	/**
	 * ダイアログ・処理中表示がない場合、BACKキーの有効無効を通知する
	 */
	public void changeEnableBackButton() {
		// Nothing is sent while a dialog or the processing display is showing; once both are gone,
		// the service gets the command with ENABLE_BACK_BUTTON set to 1 or 0.
		if(!isShowDialog() && !isShowProcessing()){
			ParamSet	param = new ParamSet();
			param.putInt("ENABLE_BACK_BUTTON", checkBackkeyEnableInTopFragment());
	        SmartAppService as = getAppService();
	        as.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, param));
		}
	}

	public abstract int canUseBackButton();
	/**
	 * @param fragment 判定対象のフラグメント
	 */
	public abstract int canUseBackButton(Fragment fragment);
}
