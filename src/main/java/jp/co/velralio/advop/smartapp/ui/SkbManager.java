/*
 * Tracks one soft-keyboard session: the EditText that has it open, a target view that counts as
 * inside, and an opening flag. askOpenSkb focuses the field and shows the keyboard through
 * InputMethodManager; askCloseSkb hides it for the recorded field and clears all three values. The
 * hit tests compare raw screen touches with the target view's on-screen rectangle. The
 * package-level methods synchronize on the instance, and since Java monitors are reentrant, their
 * calls to each other do not block.
 */
package jp.co.velralio.advop.smartapp.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.ui.common.NoEditActionModeCallback;

public class SkbManager {
	private boolean isSkbOpening = false;
	private View targetView = null;
	private EditText editText = null;
	private InputMethodManager mInputMethodManager;

	private static final String TAG = "SkbManager";

	SkbManager(Object systemService) {
		// The service object must be an InputMethodManager, otherwise the cast throws
		// ClassCastException.
		mInputMethodManager = (InputMethodManager) systemService;
	}

	synchronized void askOpenSkb(EditText editText, View targetView, Integer input_type) {
		Logger.d(TAG, "[askOpenSkb] editText: " + editText);
		Logger.d(TAG, "[askOpenSkb] targetView: " + targetView);
		Logger.d(TAG, "[askOpenSkb] input_type: " + input_type);

		// The fields are written after the private open step, so targetView is updated even when
		// the same field was already open and that step returned early; with a null field,
		// editText becomes null while targetView is still set.
		askOpenSkb(editText, input_type);
		this.targetView = targetView;
		this.editText = editText;
	}

	synchronized void askCloseSkb() {
		Logger.d(TAG, "[askCloseSkb] editText: " + editText);
		Logger.d(TAG, "[askCloseSkb] targetView: " + targetView);

		// Passes the recorded field, so the mismatch warnings below only appear when no field is
		// recorded.
		askCloseSkb(editText);
	}

	synchronized boolean isOpenSkb(){
		Logger.d(TAG, "[isOpenSkb] isSkbOpening: " + isSkbOpening);
		return isSkbOpening;
	}

	synchronized void notifyEditorActionDone() {
		// No action is sent unless the keyboard is marked open and a field is recorded.
		if (isOpenSkb() && editText != null) {
			editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
	}

	/**
	 * Compares raw screen touch coordinates with the view's on-screen position, and returns
	 * false while the keyboard is closed.
	 */
	synchronized boolean isInsideTargetView(MotionEvent ev) {
		boolean bResult = false;

		Logger.d(TAG, "[isInsideTargetView] TargetView: " + targetView);
		if (!isOpenSkb() || targetView == null) {
			Logger.d(TAG, "isInsideTargetView: key board not opened or targetview is null. return false.");
			return bResult;
		}
		int location[] = new int[2];
		targetView.getLocationOnScreen(location);
		int targetViewHeight = targetView.getHeight();
		int targetViewWidth = targetView.getWidth();
		float x = ev.getRawX();
		float y = ev.getRawY();
		Logger.d(TAG, "[isInsideTargetView] TargetView LocationX=" + location[0]);
		Logger.d(TAG, "[isInsideTargetView] TargetView LocationY=" + location[1]);
		Logger.d(TAG, "[isInsideTargetView] TargetView Height=" + targetViewHeight);
		Logger.d(TAG, "[isInsideTargetView] TargetView Width=" + targetViewWidth);
		Logger.d(TAG, "[isInsideTargetView] MotionEvent X=" + x);
		Logger.d(TAG, "[isInsideTargetView] MotionEvent Y=" + y);

		// Edges are exclusive: for a view at (100, 200) sized 50 by 40, a raw touch at (120, 220)
		// is inside, but (100, 220) and (150, 220) are outside.
		bResult = isInside(x, y, location[0], location[1],
				targetViewWidth, targetViewHeight);

		return bResult;
	}

	synchronized boolean isInsideTargetViewRaw(MotionEvent ev) {
		boolean bResult = false;

		// Unlike isInsideTargetView, this ignores whether the keyboard is open and needs only a
		// recorded target view.
		if (targetView != null) {

			int location[] = new int[2];
			targetView.getLocationOnScreen(location);
			int targetViewHeight = targetView.getHeight();
			int targetViewWidth = targetView.getWidth();

			float x = ev.getRawX();
			float y = ev.getRawY();

			bResult = isInside(x, y, location[0], location[1],
					targetViewWidth, targetViewHeight);
		}

		return bResult;
	}

	private void askOpenSkb(EditText v, Integer input_type) {

		if (v != null) {
			// if same textview opened already, do nothing
			if (isSkbOpening && v.equals(editText)) {
				Logger.d(TAG, "Soft keyboard has already opened for the same TextView. Do nothing.");
				return;
			}
			// setInputType before setFocus to control the digit lock of
			// software keyboard
			if ((input_type != null) && (input_type != v.getInputType())) {
				v.setInputType(input_type);
			}
			// focus to TextView
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.setCursorVisible(true);
			v.requestFocus();
			// Moves the cursor to the end of the existing text, e.g. after the sixth character of
			// "123456".
			v.setSelection(v.getText().toString().length());

			setEditTextNoEditMenu(v);
			// show software keyboard
			mInputMethodManager.showSoftInput(v,
					InputMethodManager.SHOW_FORCED);
			Logger.d(TAG, "**showSoftInput()**");
			isSkbOpening = true;
			editText = v;
		}
	}

	private void askCloseSkb(TextView v) {
		Logger.d(TAG, "***askCloseSkb()" + v);
		// Only warns; a non-null field is still hidden and defocused.
		if (v == null || (!v.equals(editText))){
			Logger.w(TAG, "[askCloseSkb] the Textview to close is different from the opened.");
			Logger.w(TAG, "[askCloseSkb] the Textview to close = " + v);
			Logger.w(TAG, "[askCloseSkb] the Textview opened   = " + editText);
		}
		// With no field, nothing is hidden and isSkbOpening and targetView keep their values.
		if (v != null) {
			mInputMethodManager
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Logger.d(TAG, "**hideSoftInputFromWindow()**");
			v.setFocusable(false);
			v.setFocusableInTouchMode(false);
			v.setCursorVisible(false);
			v.clearFocus();
			isSkbOpening = false;
			targetView = null;
			editText = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setEditTextNoEditMenu(TextView editText) {
		// SDK level 11 onward installs NoEditActionModeCallback as the selection action mode
		// callback; older levels keep the default.
		if (Build.VERSION.SDK_INT > 10) {
			/* set the ActionMode.Callback */
			editText.setCustomSelectionActionModeCallback(new NoEditActionModeCallback());
		}
	}

	private boolean isInside(float x, float y,
			int targetViewX, int targetViewY, int targetViewWidth, int targetViewHeight) {
		boolean bResult = false;

		if (x > targetViewX && x < (targetViewX + targetViewWidth) && y > targetViewY
				&& y < (targetViewY + targetViewHeight)) {
			bResult = true;
			Logger.d(TAG, "@@@@@@@@@@@@@@@@@@@@ INSIDE  TargetView @@@@@@@@@@@@@@@@@@");
		} else {
			Logger.d(TAG, "XXXXXXXXXXXXXXXXXXXX OUTSIDE TargetView XXXXXXXXXXXXXXXXXX");
		}

		return bResult;
	}
}
