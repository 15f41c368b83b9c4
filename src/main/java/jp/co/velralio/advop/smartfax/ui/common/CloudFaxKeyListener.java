/*
 * Limits cloud fax number entry to the digits 0 to 9 and at most 30 characters. `onKeyDown`
 * appends the typed character to the current text and runs `check` on the result. Too long a
 * result reports a max-length error and consumes the key. Everything else goes to
 * `FaxKeyListener`.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

/**
 * This key listener only used for CloudFax number.
 *
 */

public class CloudFaxKeyListener extends FaxKeyListener{

	static final int MAX_INPUT_LENGTH = 30;

	static final char[] ACCEPT_CHARS = new char[]{
			'0','1','2','3','4','5','6','7','8','9'
	};


	public CloudFaxKeyListener() {
		super(MAX_INPUT_LENGTH);
	}

    @Override
    public int getInputType() {
        return 0;
    }

    @Override
	protected char[] getAcceptedChars()  {
		return ACCEPT_CHARS;
	}

	@Override
	public boolean onKeyDown(View view, Editable content, int keyCode,
			KeyEvent event) {
		boolean handled = false;

		// `c` stays 0 for a null event or a key with no character, and such keys go straight to
		// the superclass.
		char c = 0;

		if (event != null) {
			c = (char) lookup(event, content);
		}

		if(c != 0){
			// For example, 30 digits already entered plus '5' makes 31 characters. `check` then
			// fails, and the key is swallowed.
			String inputNumber = content + String.valueOf(c);
			if(check(inputNumber) != FaxNumberError.NO_ERROR) {
				onFaxNumberError(FaxNumberError.MAX_LENGTH_ERROR);
				handled = true;
			}else{
				handled = super.onKeyDown(view, content, keyCode, event);
			}
		}else{
			handled = super.onKeyDown(view, content, keyCode, event);
		}

		return handled;
	}

	@Override
	public FaxNumberError check(String str) {
		FaxNumberError ret = FaxNumberError.NO_ERROR;
		if(str.length() > MAX_INPUT_LENGTH ) {
			ret = FaxNumberError.MAX_LENGTH_ERROR;
		}

		return ret;
	}

}
