/*
 * Plays key tones through one ToneGenerator on the system stream. The generator is created lazily
 * and shared by all callers. play is synchronized, so only one generator is ever made, and
 * onBuzzer is simply another name for play.
 */
package jp.co.velralio.advop.smartapp.common;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Key tones: 0 is the accepted-key tone, 1 the refused-key tone.
 */
public class Buzzer {

	private static final int KEY_ACCEPTED = 0;
	private static final int KEY_REFUSED = 1;

	private static ToneGenerator sToneGenerator;

	private Buzzer() {}

	public static void play() {
		play(KEY_ACCEPTED);
	}

	/**
	 * An unknown pattern returns before the generator is created, so it makes no sound and
	 * allocates nothing.
	 */
	public static synchronized void play(int pattern) {
		int tone;
		switch (pattern) {
		case KEY_ACCEPTED:
			tone = ToneGenerator.TONE_PROP_BEEP;
			break;
		case KEY_REFUSED:
			tone = ToneGenerator.TONE_PROP_NACK;
			break;
		default:
			return;
		}
		if (sToneGenerator == null) {
			// Created on first use at full volume and kept for the life of the process; this class
			// never releases it.
			sToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
		}
		sToneGenerator.startTone(tone);
	}

	/**
	 * Sounds the tone of a key press: 0 when the key is accepted, 1 when it is refused.
	 */
	public static void onBuzzer(int keyState) {
		play(keyState);
	}
}
