package jp.co.velralio.advop.smartapp.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts only printable ASCII characters.
 */
public class AsciiInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		return (!source.toString().matches("\\p{Print}*")) ? "" : source;
	}
}
