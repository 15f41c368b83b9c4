/*
 * Wraps a caller-supplied map of fax setting names to values as one request attribute and copies
 * those entries onto a job's fax setting section. The map is stored and returned by reference, so
 * later changes the caller makes to it show up in both getValue and the next applyToJobSetting
 * call.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.supported.FaxSettingSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public final class FaxSetting implements FaxRequestAttribute {

	private static final String NAME_FAX_SETTING = "faxSetting";

	/**
	 * Package-visible and not final; it may be null, in which case applyToJobSetting does nothing.
	 */
	Map<String, Object> mFaxSettingMap;

	public FaxSetting(Map<String, Object> settingMap) {
		mFaxSettingMap = settingMap;
	}

	@Override
	public Class<?> getCategory() {
		return FaxSetting.class;
	}

	@Override
	public String getName() {
		return NAME_FAX_SETTING;
	}

	@Override
	public Object getValue() {
		return mFaxSettingMap;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		// Skips everything when either the job setting or the map is null. Otherwise each entry is
		// written with its key as the setting name, in the map's iteration order; a map {"a"=1}
		// becomes setValue("a", 1).
		if ((jobSetting != null) && (mFaxSettingMap != null)) {
			JobSetting.FaxSetting faxSetting = jobSetting.getFaxSetting();
			for (Map.Entry<String, Object> item : mFaxSettingMap.entrySet()) {
				faxSetting.setValue(item.getKey(), item.getValue());
			}
		}
	}

	/**
	 * Wraps the device's fax setting capability without inspecting it.
	 */
	public static FaxSettingSupported getSupportedValue(Capability.FaxSettingCapability value) {
		return new FaxSettingSupported(value);
	}
}
