/*
 * Groups Android InputFilter implementations that each accept or reject an inserted chunk of text
 * as a whole. Every filter tests the entire source text, not just the span from start to end. It
 * returns the text unchanged to accept it and an empty string to drop the insertion. The regex
 * filters use String.matches, so the pattern must match the whole chunk.
 */
package jp.co.velralio.advop.smartapp.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public interface InputFilterUtility {

	static class OriginalFilter implements InputFilter {

		String mValidString = null;

		public OriginalFilter(String validString) {
			mValidString = validString;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// mValidString is applied as a full-match regular expression; for example "[a-z]*"
			// accepts "abc" but drops "ab1".
			return (!source.toString().matches(mValidString)) ? "" : source;
		}
	}

	static class NumberFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dStart, int dEnd) {
			return (!source.toString().matches("\\p{Digit}*")) ? "" : source;
		}
	}

	static class FaxNumberFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dStart, int dEnd) {
			// The alternation allows either a run of digits or exactly one of - + * . #, so typing
			// "0312" or "#" passes while pasting "03-12" is dropped whole.
			return (!source.toString().matches("\\p{Digit}*|\\-|\\+|\\*|\\.|\\#")) ? "" : source;
		}
	}

	static class SUBAddressFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			return (!source.toString().matches("\\p{Digit}*|\\*|\\#")) ? "" : source;
		}

	}

	static class UUIFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			return (!source.toString().matches("\\p{Digit}*|\\*|\\#|-")) ? "" : source;
		}

	}

	static class SjisInputFilter implements InputFilter{
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            String allText = source.toString();
            try {
                // Encoding to Shift_JIS and decoding back changes any character the charset cannot
                // map, so the round trip equals the original only when every character is
                // representable.
                if (allText.equals(new String(allText.getBytes("sjis"), "sjis"))) {
                	return source;
                } else {
                    return "";
                }
            } catch (UnsupportedEncodingException e) {
                return "";
            }
		}
	}
}
