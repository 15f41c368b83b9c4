/*
 * Tests the fax number input: what each key listener lets through, how each enforces its length
 * limit, and FaxUtils' helpers for matching numbers to lines, splitting addresses into number and
 * codes, checking iFax addresses and trimming LDAP entries. The refused helper copies a listener
 * into one that records its FaxNumberError callbacks, so a length refusal can be observed after
 * one key press.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting.Line;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.FaxAddressInfo;

/** The number field's key listeners and FaxUtils' address checks, as the address input uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaxNumberInputTest {

	/**
	 * filter returns null when it accepts the input unchanged, so null maps back to the typed
	 * text.
	 */
	private static String filtered(NumberKeyListener listener, String typed) {
		CharSequence out = listener.filter(typed, 0, typed.length(), new SpannableStringBuilder(), 0, 0);
		return out == null ? typed : out.toString();
	}

	/** Types one key; returns whether the listener refused it for the length. */
	private static boolean refused(FaxKeyListener listener, Editable content, int keyCode) {
		// Builds a recording listener of the same kind, copying the length limit (a cloud listener
		// uses its own default) and the separator. It puts the cursor at the end, presses the key,
		// and reports true only when MAX_LENGTH_ERROR was recorded.
		List<FaxKeyListener.FaxNumberError> errors = new ArrayList<>();
		FaxKeyListener recording = listener instanceof CloudFaxKeyListener
				? new CloudFaxKeyListener() {
					@Override
					protected void onFaxNumberError(FaxNumberError error) {
						errors.add(error);
					}
				}
				: new FaxKeyListener(listener.MAX_INPUT_LENGTH) {
					@Override
					protected void onFaxNumberError(FaxNumberError error) {
						errors.add(error);
					}
				};
		recording.setSeparator(listener.mSeparator);
		View view = new View(RuntimeEnvironment.getApplication());
		Selection.setSelection(content, content.length());
		recording.onKeyDown(view, content, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return errors.contains(FaxKeyListener.FaxNumberError.MAX_LENGTH_ERROR);
	}

	@Test
	public void keyListenersTakeTheirLinesCharactersAndLength() {
		// The plain fax listener drops "a", "b" and "/", the cloud listener keeps digits only, and
		// the IP listener drops the space, angle brackets and quote.
		assertEquals("0123*#-T", filtered(new FaxKeyListener(128), "0123*#-Tab/"));
		assertEquals("0123", filtered(new CloudFaxKeyListener(), "0123*#-T"));
		assertEquals("sip:a.b@[10.0.0.1]^S12", filtered(new IPFaxKeyListener(), "sip:a.b@[10.0.0.1]^S12 <>\""));

		// 128 characters at most, one less with the separator; the Korean limit keeps its 40
		FaxKeyListener fax = new FaxKeyListener(FaxKeyListener.MAX_INPUT_LENGTH_DEFAULT);
		Editable content = new SpannableStringBuilder("1".repeat(127));
		// The 128th character is accepted, so the length becomes 128; a 129th is refused.
		assertFalse(refused(fax, content, KeyEvent.KEYCODE_5));
		assertEquals(128, content.length());
		assertTrue(refused(fax, content, KeyEvent.KEYCODE_5));
		fax.setSeparator(true);
		// With the separator on, 127 characters already refuse the next key, so the limit is one
		// less.
		assertTrue(refused(fax, new SpannableStringBuilder("1".repeat(127)), KeyEvent.KEYCODE_5));
		FaxKeyListener korea = new FaxKeyListener(FaxKeyListener.MAX_INPUT_LENGTH_KOREA);
		korea.setSeparator(true);
		assertFalse(refused(korea, new SpannableStringBuilder("1".repeat(39)), KeyEvent.KEYCODE_5));

		// cloud numbers: 30 digits
		Editable cloud = new SpannableStringBuilder("1".repeat(29));
		assertFalse(refused(new CloudFaxKeyListener(), cloud, KeyEvent.KEYCODE_7));
		assertEquals("1".repeat(29) + "7", cloud.toString());
		// At 30 digits a 31st key is refused and the content stays at 30.
		assertTrue(refused(new CloudFaxKeyListener(), cloud, KeyEvent.KEYCODE_7));
		assertEquals(30, cloud.length());
	}

	@Test
	public void numbersAreMatchedToTheLinesThatTakeThem() {
		// Null and empty numbers match no line.
		assertTrue(FaxUtils.getLinesFromFaxNumber(null).isEmpty());
		assertTrue(FaxUtils.getLinesFromFaxNumber("").isEmpty());
		assertTrue(FaxUtils.getLinesFromFaxNumber("0312").containsAll(
				EnumSet.of(Line.G3, Line.IG3, Line.G4, Line.CLOUD, Line.H323, Line.SIP)));
		// An "S" code rules out only G4 and CLOUD; every other line remains.
		assertEquals(EnumSet.complementOf(EnumSet.of(Line.G4, Line.CLOUD)), FaxUtils.getLinesFromFaxNumber("0312S45"));
		// 31 digits exceed the cloud length, so CLOUD is excluded.
		assertFalse(FaxUtils.getLinesFromFaxNumber("1".repeat(31)).contains(Line.CLOUD));
		// An "@" limits the number to H323 and SIP, with or without a "^S" code.
		assertEquals(EnumSet.of(Line.H323, Line.SIP), FaxUtils.getLinesFromFaxNumber("user@host"));
		assertEquals(EnumSet.of(Line.H323, Line.SIP), FaxUtils.getLinesFromFaxNumber("user@host^S12"));
		// A "/" subaddress with "U" data leaves IG3, IG3_EXT, G4, H323 and SIP.
		assertEquals(EnumSet.of(Line.IG3, Line.IG3_EXT, Line.G4, Line.H323, Line.SIP),
				FaxUtils.getLinesFromFaxNumber("0312/45U6-7"));
	}

	@Test
	public void addressesAreSplitIntoNumberCodesAndSubaddress() {
		// "S" starts the sub code and "I" the SID password; the line is reported in lower case as
		// "g3".
		FaxAddressInfo info = FaxUtils.getFaxAddressInfo("03-1234S56I78", Line.G3);
		assertEquals("03-1234", info.getFaxNumber());
		assertEquals("56", info.getSubCode());
		assertEquals("78", info.getSidPassword());
		assertEquals("g3", info.getLine());
		// "P" starts the SEP code and "W" its password, and the codes may come in any order.
		info = FaxUtils.getFaxAddressInfo("0312P9W1S2", Line.G3);
		assertEquals("9", info.getSepCode());
		assertEquals("1", info.getPwdPassword());
		assertEquals("2", info.getSubCode());
		info = FaxUtils.getFaxAddressInfo("0312/45U6-7", Line.IG3);
		assertEquals("45", info.getSubAddress());
		assertEquals("6-7", info.getUui());
		// On SIP the sub code follows "^S" after the host.
		info = FaxUtils.getFaxAddressInfo("host.example^S12", Line.SIP);
		assertEquals("host.example", info.getFaxNumber());
		assertEquals("12", info.getSubCode());
		// G4 takes no F-code, and G3 no subaddress: the rest is dropped
		assertNull(FaxUtils.getFaxAddressInfo("0312S45", Line.G4).getSubCode());
		assertNull(FaxUtils.getFaxAddressInfo("0312/45", Line.G3).getSubAddress());
		// refused: no number, a repeated code, a code over 20 characters
		assertNull(FaxUtils.getFaxAddressInfo("S12", Line.G3));
		assertNull(FaxUtils.getFaxAddressInfo("0312S1S2", Line.G3));
		assertNull(FaxUtils.getFaxAddressInfo("0312S" + "1".repeat(21), Line.G3));
		assertNull(FaxUtils.getFaxAddressInfo("0312", null));

		// Dotted local parts and bracketed IP hosts are accepted; a trailing or doubled dot, a
		// space or an empty string is refused.
		assertTrue(FaxUtils.checkIFaxAddress("a.b@c"));
		assertTrue(FaxUtils.checkIFaxAddress("user@[10.0.0.1]"));
		assertFalse(FaxUtils.checkIFaxAddress("a.@c"));
		assertFalse(FaxUtils.checkIFaxAddress("a..b@c"));
		assertFalse(FaxUtils.checkIFaxAddress("a b@c"));
		assertFalse(FaxUtils.checkIFaxAddress(""));

		// Only the number before the first code letter is kept; an address without codes comes
		// back whole.
		assertEquals("0312", FaxUtils.splitLdapEntry("0312S45I6"));
		assertEquals("0312", FaxUtils.splitLdapEntry("0312P1W2"));
		assertEquals("user@host", FaxUtils.splitLdapEntry("user@host"));
	}
}
