/*
 * An input filter whose pattern, \p{Print}*, accepts any run of printable ASCII characters,
 * including an empty run.
 */
package jp.co.velralio.advop.smartapp.common;

/**
 * Accepts only printable ASCII characters.
 */
public class AsciiInputFilter extends InputFilterUtility.OriginalFilter {

	public AsciiInputFilter() {
		super("\\p{Print}*");
	}
}
