/*
 * Wraps a job setting's value map as a fax job attribute. The map is read once, in the
 * constructor, and getValues returns that same reference.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public class FaxJobSetting implements FaxJobAttribute {
    
    private Map<String, Object> mValues;
    
    public FaxJobSetting(JobSetting setting) {
        mValues = setting.getValues();
    }
    
    @Override
    public Class<?> getCategory() {
        return FaxJobSetting.class;
    }

    @Override
    public String getName() {
        return FaxJobSetting.class.getSimpleName();
    }

    /**
     * Null in gives null out, so callers can wrap an absent setting without a check.
     */
    public static FaxJobSetting getInstance(JobSetting jobSetting) {
        if(jobSetting == null) {
            return null;
        }
        
        return new FaxJobSetting(jobSetting);
    }
    
    public Map<String, Object> getValues() {
        return mValues;
    }

}
