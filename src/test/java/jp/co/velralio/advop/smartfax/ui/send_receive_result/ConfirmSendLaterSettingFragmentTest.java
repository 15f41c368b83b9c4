/*
 * Checks the send-time command that is built for a waiting document. The test creates the fragment
 * for file 0012 with offset +09:00 and forces the hour and minute counters declared on
 * SendLaterSettingFragment by reflection. It then builds the private nested
 * SetSendLaterTimeCommand and reads its command id and parameters.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SendLaterSettingFragment;

/** The send time that the waiting document's send-later screen asks the printer for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmSendLaterSettingFragmentTest {

	/**
	 * Reflection is needed because the counters are private fields of the superclass, and the
	 * command is a non-static nested class whose constructor takes the outer fragment as its only
	 * argument.
	 */
	private static SmartAppCommand sendTimeCommand(int hour, int minute) throws Exception {
		ConfirmSendLaterSettingFragment fragment =
				(ConfirmSendLaterSettingFragment) ConfirmSendLaterSettingFragment.newInstance("0012", "", "+09:00");
		// Called before the counters are set, so the values under test are the last writes before
		// the command is built.
		fragment.onCreate(null);
		for (String name : new String[] {"mHourCount", "mMinuteCount"}) {
			// getDeclaredField looks only at SendLaterSettingFragment itself, so both fields must
			// be declared there and not on the subclass.
			Field field = SendLaterSettingFragment.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(fragment, name.equals("mHourCount") ? hour : minute);
		}
		// the command the OK key and its busy retry build
		Constructor<?> command = Class.forName(ConfirmSendLaterSettingFragment.class.getName() + "$SetSendLaterTimeCommand")
				.getDeclaredConstructor(ConfirmSendLaterSettingFragment.class);
		command.setAccessible(true);
		return (SmartAppCommand) command.newInstance(fragment);
	}

	@Test
	public void sendTimeIsHoursAndMinutesOfTwoDigitsWithTheScanOffset() throws Exception {
		SmartAppCommand command = sendTimeCommand(9, 5);
		assertEquals(SmartFaxCmdId.REQUEST_SET_TX_SEND_TIME_OF_STANBY_FILE, command.getCommand());
		assertEquals("0012", command.getParams().get("FILE_NUMBER"));
		// The values 9 and 5 come out as 09:05, which shows both parts are zero padded to two
		// digits and the offset given to newInstance is appended unchanged.
		assertEquals("09:05+09:00", command.getParams().get("SEND_TIME"));
		// The largest hour and minute, 23 and 59, pass through without wrapping.
		assertEquals("23:59+09:00", sendTimeCommand(23, 59).getParams().get("SEND_TIME"));
	}
}
