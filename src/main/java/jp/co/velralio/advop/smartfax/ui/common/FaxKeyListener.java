/*
 * Restricts an input field to dial characters, namely digits, '*', '#', '-' and 'T', and caps its
 * total length. onKeyDown resolves the pressed key to an accepted character and checks the text as
 * it would be after appending it. If check reports a length error, the key is consumed and
 * onFaxNumberError is called instead of the character being inserted. setSeparator lowers the
 * allowed length by one for limits of 128 or more.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.text.Editable;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;

public class FaxKeyListener extends NumberKeyListener {

    public enum FaxNumberError {
        NO_ERROR,
        MAX_LENGTH_ERROR,
    }

    /**
     * The default and Korean limits are declared here, but the limit actually used is whatever the
     * constructor receives.
     */
    static final int MAX_INPUT_LENGTH_DEFAULT = 128;
    static final int MAX_INPUT_LENGTH_KOREA = 40;

    static final char[] ACCEPT_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#',
                                        '-', 'T'
                                       };
    final int MAX_INPUT_LENGTH;
    boolean mSeparator;

    public FaxKeyListener(int maxLength) {
        super();
        MAX_INPUT_LENGTH = maxLength;
    }

    @Override
    public int getInputType() {
        // TYPE_NULL asks the system not to open its own soft keyboard for the field.
        return InputType.TYPE_NULL;
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPT_CHARS;
    }

    @Override
    public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
        int paste = 0;
        if (event != null) {
            // lookup returns the accepted character the key event maps to, or 0 when the key
            // produces none of ACCEPT_CHARS; a null event also leaves 0.
            paste = lookup(event, content);
        }
        boolean handled;
        // A zero result skips the length check and falls through to default handling. Example:
        // limit 128 with separator set gives 127, so 127 existing characters plus one more equals
        // 128, which is over the limit and reports an error.
        if (paste != 0 && check(content + String.valueOf((char) paste)) != FaxNumberError.NO_ERROR) {
            onFaxNumberError(FaxNumberError.MAX_LENGTH_ERROR);
            handled = true;
        } else {
            // Characters within the limit, and keys that map to no accepted character, go through
            // normal NumberKeyListener handling.
            handled = super.onKeyDown(view, content, keyCode, event);
        }
        return handled;
    }

    public FaxNumberError check(String faxNumber) {
        int maxLength = MAX_INPUT_LENGTH;
        // The separator reduces the limit by one only for limits of 128 or more, so a 40-character
        // limit stays at 40 whether or not the separator is set.
        if (mSeparator && maxLength >= MAX_INPUT_LENGTH_DEFAULT) {
            maxLength--;
        }
        if (faxNumber.length() > maxLength) {
            return FaxNumberError.MAX_LENGTH_ERROR;
        }
        return FaxNumberError.NO_ERROR;
    }

    public void setSeparator(boolean separator) {
        mSeparator = separator;
    }

    /**
     * Empty hook that subclasses override to react when input is refused; onKeyDown always passes
     * MAX_LENGTH_ERROR.
     */
    protected void onFaxNumberError(FaxNumberError error) {
    }
}
