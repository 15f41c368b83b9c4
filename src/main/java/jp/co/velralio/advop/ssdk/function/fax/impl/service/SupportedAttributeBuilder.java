/*
 * Turns the fax service's job-setting Capability into a map from request-attribute class to its
 * supported values, which callers then look up by attribute class. Each setting's own static
 * getSupportedValue converts its part of the capability; this method only decides which keys
 * appear. List settings always get a key. Ranges get one only when the converted value is
 * non-null, and composite settings only when their capability part is non-null. User original
 * sizes are stored as the capability gives them.
 */
package jp.co.velralio.advop.ssdk.function.fax.impl.service;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AutoCorrectJobSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AutoDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.EmailSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobStoppedTimeoutPeriod;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.PrintStoredFileSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * Builds the supported values of each request attribute from the job-setting capability of the
 * fax service.
 */
public final class SupportedAttributeBuilder {

	/**
	 * Static helper only; the private constructor stops instances being made.
	 */
	private SupportedAttributeBuilder() { }

	/**
	 * Maps each attribute category to its supported values: a list of the attribute's values for
	 * the list settings, a *Supported object for ranges and composite settings. Ranges and
	 * composite settings the capability does not report get no entry. The original user sizes
	 * are kept under Capability.OriginalUserSizeList.class.
	 *
	 * @param capability job-setting capability
	 * @return the map, or null without a capability
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Map<Class<? extends FaxRequestAttribute>, Object> getSupportedAttribute(Capability capability) {
		// Callers must handle null here: a missing capability yields no map at all, not an empty
		// one.
		if (capability == null) {
			return null;
		}
		// Lookup is by class, so the HashMap's iteration order follows no setting order.
		Map<Class<? extends FaxRequestAttribute>, Object> map = new HashMap<Class<? extends FaxRequestAttribute>, Object>();
		// The eleven list settings are put unconditionally, so containsKey is true for them even
		// when getSupportedValue returns null; get then gives null, just as for an absent key.
		map.put(AutoCorrectJobSetting.class, AutoCorrectJobSetting.getSupportedValue(capability.getAutoCorrectJobSettingList()));
		map.put(JobMode.class, JobMode.getSupportedValue(capability.getJobModeList()));
		map.put(OriginalSize.class, OriginalSize.getSupportedValue(capability.getOriginalSizeList()));
		map.put(OriginalSide.class, OriginalSide.getSupportedValue(capability.getOriginalSideList()));
		map.put(OriginalType.class, OriginalType.getSupportedValue(capability.getOriginalTypeList()));
		map.put(OriginalOrientation.class, OriginalOrientation.getSupportedValue(capability.getOriginalOrientationList()));
		map.put(OriginalPreview.class, OriginalPreview.getSupportedValue(capability.getOriginalPreviewList()));
		map.put(ScanStamp.class, ScanStamp.getSupportedValue(capability.getScanStampList()));
		map.put(StartFrom.class, StartFrom.getSupportedValue(capability.getStartFromList()));
		map.put(FaxResolution.class, FaxResolution.getSupportedValue(capability.getFaxResolutionList()));
		map.put(AutoDensity.class, AutoDensity.getSupportedValue(capability.getAutoDensityList()));

		// Ranges are filtered on the converted value, not on the raw range: the key is left out
		// whenever getSupportedValue returns null, whatever the reason.
		putIfPresent(map, ManualDensity.class, ManualDensity.getSupportedValue(capability.getManualDensityRange()));
		putIfPresent(map, JobStoppedTimeoutPeriod.class,
				JobStoppedTimeoutPeriod.getSupportedValue(capability.getJobStoppedTimeoutPeriodRange()));
		// Composite settings are filtered on the capability part before conversion, so a present
		// part whose conversion returns null still gets a key mapped to null.
		if (capability.getDestinationSettingCapability() != null) {
			map.put(DestinationSetting.class, DestinationSetting.getSupportedValue(capability.getDestinationSettingCapability()));
		}
		if (capability.getFaxInfoCapability() != null) {
			map.put(FaxInfo.class, FaxInfo.getSupportedValue(capability.getFaxInfoCapability()));
		}
		if (capability.getEmailSettingCapability() != null) {
			map.put(EmailSetting.class, EmailSetting.getSupportedValue(capability.getEmailSettingCapability()));
		}
		if (capability.getFaxSettingCapability() != null) {
			map.put(FaxSetting.class, FaxSetting.getSupportedValue(capability.getFaxSettingCapability()));
		}
		if (capability.getPrintStoredFileSettingCapability() != null) {
			map.put(PrintStoredFileSetting.class,
					PrintStoredFileSetting.getSupportedValue(capability.getPrintStoredFileSettingCapability()));
		}
		// The raw Class cast lets this key past the map's bounded key type; readers must fetch it
		// by Capability.OriginalUserSizeList.class and cast the value themselves.
		putIfPresent(map, (Class) Capability.OriginalUserSizeList.class, capability.getOriginalUserSizeList());
		return map;
	}

	/**
	 * Keeps null values out of the map, so their keys stay absent; a non-null value replaces any
	 * earlier entry under the same key.
	 */
	private static void putIfPresent(Map<Class<? extends FaxRequestAttribute>, Object> map,
			Class<? extends FaxRequestAttribute> category, Object value) {
		if (value != null) {
			map.put(category, value);
		}
	}
}
