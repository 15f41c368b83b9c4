/*
 * Builds the JSON body of a job creation request, made of a validateOnly flag and nested
 * jobSetting and jobOption objects. The getters for the nested objects store an empty map on first
 * access and pass the stored map to a new JobSetting or JobOption. toEntityString then encodes the
 * whole map as it stands.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class CreateJobRequestBody extends WritableElement implements RequestBody {
	
	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8"; // default content type
	
	private static final String KEY_VALIDATE_ONLY = "validateOnly";
	private static final String KEY_JOB_SETTING = "jobSetting";
	private static final String KEY_JOB_OPTION = "jobOption";
	
	public CreateJobRequestBody() {
		super(new HashMap<String, Object>());
	}
	
	@Override
	public String toEntityString() {
		String entity;
		try {
			// Encode to JSON format string
			entity = JsonUtils.getEncoder().encode(values);
		} catch (EncodedException e) {
			// On an encoding failure the body becomes "{}" and no exception reaches the caller.
			e.printStackTrace();
			// In productive code, should implement some exception handling
			entity = "{}";
		}
		return entity;
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}
	
	public Boolean getValidateOnly() {
        return getBooleanValue(KEY_VALIDATE_ONLY);
    }
	
	public void setValidateOnly(Boolean value) {
        setBooleanValue(KEY_VALIDATE_ONLY, value);
    }
	
	/**
	 * Returns whatever removeBooleanValue reports for the removed flag.
	 */
	public Boolean removeValidateOnly() {
        return removeBooleanValue(KEY_VALIDATE_ONLY);
    }
	
	public JobSetting getJobSetting() {
        Map<String, Object> value = getObjectValue(KEY_JOB_SETTING);
        // If no jobSetting is stored yet, a fresh map from Utils.createElementMap is stored first.
        // A single call therefore adds an empty jobSetting object to the body even if nothing is
        // set afterwards.
        if (value == null) {
            value = Utils.createElementMap();
            setObjectValue(KEY_JOB_SETTING, value);
        }
        return new JobSetting(value); 
    }
	
	public JobOption getJobOption() {
        Map<String, Object> value = getObjectValue(KEY_JOB_OPTION);
        // Works the same way as getJobSetting, so the first call adds an empty jobOption object.
        if (value == null) {
            value = Utils.createElementMap();
            setObjectValue(KEY_JOB_OPTION, value);
        }
        return new JobOption(value); 
    }
	
	public JobSetting removeJobSetting() {
        Map<String, Object> value = removeObjectValue(KEY_JOB_SETTING);
        // Returns null when no jobSetting was stored; otherwise it wraps the removed map.
        return value == null ? null : new JobSetting(value);
    }

}
