/*
 * Limits typed IP-Fax address input to a fixed set of characters, reusing FaxKeyListener with the
 * default length limit and requesting a text keyboard.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.text.InputType;

/**
 * This key listener only used for IP-Fax (H.323 / SIP) address.
 *
 */

public class IPFaxKeyListener extends FaxKeyListener {

	/**
	 * The characters of an IP-Fax address, as FaxUtils.MATCH_IPFAXNUMBER takes them, and '^'
	 * before an F-code.
	 */
	static final char[] ACCEPT_CHARS =
			"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz;?:&=+$,-_.!~*#'()%/@[]^"
					.toCharArray();

	public IPFaxKeyListener() {
		super(MAX_INPUT_LENGTH_DEFAULT);
	}

	/**
	 * Letters are typed on the soft keyboard, so the view asks for a text input method.
	 */
	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}

	@Override
	protected char[] getAcceptedChars() {
		// Returns the shared static array itself, so every instance accepts the same characters.
		return ACCEPT_CHARS;
	}

}
