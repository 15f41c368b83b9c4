/*
 * EditText whose soft keyboard shows a Done action, whose focus navigation in every direction is
 * set to its own id, and which treats releasing Back before the input method handles it as
 * pressing Done.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class SmartEditText extends EditText {

	public SmartEditText(Context context) {
		super(context);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The id is read during construction; with the Context-only constructor none is set yet,
		// so View.NO_ID is passed.
		int id = this.getId();
		this.setNextFocusForwardId(id);
		this.setNextFocusUpId(id);
		this.setNextFocusDownId(id);
		this.setNextFocusRightId(id);
		this.setNextFocusLeftId(id);
	}

	public SmartEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		int id = this.getId();
		this.setNextFocusForwardId(id);
		this.setNextFocusUpId(id);
		this.setNextFocusDownId(id);
		this.setNextFocusRightId(id);
		this.setNextFocusLeftId(id);
	}

	public SmartEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		int id = this.getId();
		this.setNextFocusForwardId(id);
		this.setNextFocusUpId(id);
		this.setNextFocusDownId(id);
		this.setNextFocusRightId(id);
		this.setNextFocusLeftId(id);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the low 8 bits of the action code are compared.
		int action = event.getAction() & 0x000000ff;

		// Reports Done to editor-action handling when Back is released, then still passes the key
		// to super so the default input-method handling of Back goes ahead.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
			onEditorAction(EditorInfo.IME_ACTION_DONE);
		}

		return super.onKeyPreIme(keyCode, event);
	}


}
