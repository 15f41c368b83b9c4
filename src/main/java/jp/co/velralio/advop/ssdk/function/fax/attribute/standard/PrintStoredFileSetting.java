/*
 * Holds a list of stored file ids as a fax request attribute named printStoredFileSetting and,
 * when applied, appends one stored-file entry per id to the job setting's print stored file
 * setting. getSupportedValue only wraps a device capability in a PrintStoredFileSettingSupported.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.supported.PrintStoredFileSettingSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public final class PrintStoredFileSetting implements FaxRequestAttribute {


    private static final String NAME_PRINT_STORED_FILE_SETTING = "printStoredFileSetting";
    
    /**
     * Kept by reference as passed in; getValue returns this same list.
     */
    List<String> mSettingList;

    public PrintStoredFileSetting(List<String> settingList) {
        mSettingList = settingList;
    }

    @Override
    public Class<?> getCategory() {
        return PrintStoredFileSetting.class;
    }

    @Override
    public String getName() {
        return NAME_PRINT_STORED_FILE_SETTING;
    }

    @Override
    public Object getValue() {
        return mSettingList;
    }

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		// printStoredFileSetting
		if(jobSetting != null && mSettingList != null) {
			JobSetting.PrintStoredFileSetting printStoredFileSetting = jobSetting.getPrintStoredFileSetting();
            JobSetting.StoredFileInfoArray storedFileInfoArray = printStoredFileSetting.getStoredFileInfoArray();
            Map<String, Object> itemMap;
            JobSetting.StoredFileInfo item;
            // Each id gets its own StoredFileInfo backed by a fresh map and is appended to the
            // existing array without clearing it, so applying ids ["a", "b"] twice leaves four
            // entries in the order a, b, a, b.
            for(String fileId : mSettingList) {
                itemMap = new HashMap<String, Object>();
                item = new JobSetting.StoredFileInfo(itemMap);
                item.setFileId(fileId);
                storedFileInfoArray.add(item);
            }
		}
	}

    public static PrintStoredFileSettingSupported getSupportedValue(Capability.PrintStoredFileSettingCapability value) {

        return new PrintStoredFileSettingSupported(value);
    }
}
