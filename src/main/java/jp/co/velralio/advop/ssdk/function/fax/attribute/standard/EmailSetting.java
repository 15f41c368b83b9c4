/*
 * Wraps a caller-supplied map of email settings as a fax request attribute. getValue returns that
 * same map, and applyToJobSetting copies each entry by key onto the job setting's email section.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.supported.EmailSettingSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public final class EmailSetting implements FaxRequestAttribute {

	Map<String, Object> mEmailSettingMap;

	public EmailSetting(Map<String, Object> emailSettingMap) {
		mEmailSettingMap = emailSettingMap;
	}
	// setting
	private static final String NAME_EMAIL_SETTING = "emailSetting";

	@Override
	public Class<?> getCategory() {
		return EmailSetting.class;
	}

	@Override
	public String getName() {
		return NAME_EMAIL_SETTING;
	}

	@Override
	public Object getValue() {
		return mEmailSettingMap;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {

		// A null job setting or a null map makes this a no-op instead of throwing. An empty map
		// changes nothing either.
		if (jobSetting == null || mEmailSettingMap == null) {
			return;
		}

		JobSetting.EmailSetting emailSetting = jobSetting.getEmailSetting();

		// Entries are written one key at a time, so keys missing from the map keep whatever value
		// the email setting already held.
		for (Map.Entry<String, Object> entry : mEmailSettingMap.entrySet()) {
			emailSetting.setValue(entry.getKey(), entry.getValue());
		}

	}

	public static EmailSettingSupported getSupportedValue(Capability.EmailSettingCapability value) {
		return new EmailSettingSupported(value);
	}

}
