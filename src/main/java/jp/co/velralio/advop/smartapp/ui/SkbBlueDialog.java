/*
 * Extends BlueDialog with a soft keyboard run by an SkbManager; openSkb and closeSkb show or hide
 * it and post the caller's stop or start timer runnable. A touch outside the target view while the
 * keyboard is open fires the editor's done action, then follow-up touches are briefly swallowed.
 */
package jp.co.velralio.advop.smartapp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;

public class SkbBlueDialog extends BlueDialog {
	private boolean mSkbClosing = false;
	private long mSkbClosingLockTimeout = 0;
	private static long TOUCH_LOCK_TIMEOUT = 2000;
	private Runnable mStartTimerRunnable = null;
	private Runnable mStopTimerRunnable = null;

	private SkbManager mSkbManager;

	public SkbBlueDialog(Activity activity, Runnable cancelRunnable,
			Runnable startTimerRunnable, Runnable stopTimerRunnable) {
		super(activity, cancelRunnable, null, null);
		mSkbManager = new SkbManager(activity
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		mStartTimerRunnable = startTimerRunnable;
		mStopTimerRunnable = stopTimerRunnable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bResult = true;
		if (isOpenSkb() && !mSkbManager.isInsideTargetView(ev)) {
			notifyEditorActionDone();
			mSkbClosing = true;
			// Starts a 2000 ms lock during which later events are dropped.
			mSkbClosingLockTimeout = SystemClock.uptimeMillis()
					+ TOUCH_LOCK_TIMEOUT;
			bResult = super.dispatchTouchEvent(ev);
		} else {
			if (mSkbClosing) {
				long now = SystemClock.uptimeMillis();
				// The lock ends on the first ACTION_UP or once it expires, and that event is
				// dispatched: with a lock set at uptime 10000 ms, a move at 10500 is swallowed and
				// an up at 10600 goes through. Dropped events still report true.
				if (ev.getAction() == MotionEvent.ACTION_UP
						|| now > mSkbClosingLockTimeout) {
					mSkbClosing = false;
				} else {
					return bResult;
				}
			}

			bResult = super.dispatchTouchEvent(ev);
		}

		return bResult;
	}

	public boolean isOpenSkb() {
		return mSkbManager.isOpenSkb();
	}
	public void openSkb(EditText editText, View targetView) {
		// A new Handler posts to the current thread's looper, so the runnable runs after
		// askOpenSkb returns.
		new Handler().post(mStopTimerRunnable);
		mSkbManager.askOpenSkb(editText, targetView, null);
	}

	public void openSkb(EditText editText, View targetView, Integer input_type) {
		new Handler().post(mStopTimerRunnable);
		mSkbManager.askOpenSkb(editText, targetView, input_type);
	}

	public void closeSkb() {
		new Handler().post(mStartTimerRunnable);
		mSkbManager.askCloseSkb();
	}

	private void notifyEditorActionDone() {
		mSkbManager.notifyEditorActionDone();
	}

}
