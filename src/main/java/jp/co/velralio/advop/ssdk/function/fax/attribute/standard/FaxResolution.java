package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * A FaxResolution is a printable attribute that specifies a requested resolution setting for the current job for Remote
 * Fax or internal Fax.<br />
 * <br />
 *
 */
public enum FaxResolution implements FaxRequestAttribute {

    /**
     * Specifying the order of the resolution.<br />
     * The Fax resolution is standard.
     */
    STANDARD("standard"),
    /**
     * Specifying the order of resolution.<br />
     * The Fax resolution is fine.
     */
    DETAIL("detail"),
    /**
     * Specifying the order of the resolution.<br />
     * The Fax resolution is super fine.
     */
    SUPER_FINE("super_fine");
    
    private final String value;
    
    /**
     * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getCategory() 
     */
    @Override
    public Class<?> getCategory() {
        return FaxResolution.class;
    }
    
    /**
     * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getName() 
     */
    @Override
    public String getName() {
        // Every constant reports the same shared name "faxResolution" rather than its own value.
        return FAX_RESOLUTION;
    }
    
    /**
     * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getValue() 
     */
    @Override
    public Object getValue() {
        return value;
    }
    
    FaxResolution(String name){
        value = name;
    }
    
    /**
     * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#applyToJobSetting
     *          (jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting) 
     */
    @Override
    public void applyToJobSetting(JobSetting setting) {
        // Writes the wire string, e.g. "super_fine" for SUPER_FINE, not the constant name.
        setting.setFaxResolution(value);
    }
    
    private static final String FAX_RESOLUTION = "faxResolution";
    
    /**
     * Built lazily. Concurrent first calls may each build the map, but every build has the same
     * entries and is published only when complete.
     */
    private static volatile Map<String, FaxResolution> types = null;
    
    /**
     * If you want to know the specifications, refer to the specifications of each attribute.
     */
    private static Map<String, FaxResolution> getTypes() {
        if(types == null) {
            Map<String, FaxResolution> targetTypes = new HashMap<String, FaxResolution>();
            for(FaxResolution type : values()) {
                // Keyed by the wire string, so fromString("detail") gives DETAIL and
                // fromString("DETAIL") gives null.
                targetTypes.put(type.getValue().toString(), type);
            }
            types = targetTypes;
        }
        return types;
    }
    
    /**
     * If you want to know the specifications, refer to the specifications of each attribute.
     * @param value
     * @return The return value of the parameter.
     */
    public static FaxResolution fromString(String value) {
        return getTypes().get(value);
    }

    /**
     * Acquire a list required for request<br />
     * and response of the API of the supported format from a list of a string.
     * @param values Set by StringTypes.
     * @return List of FaxResolution corresponding to the parameter.
     */
    public static List<FaxResolution> getSupportedValue(List<String> values) {
        // A null input yields an immutable empty list; otherwise the result is a new mutable
        // ArrayList. Unknown strings are dropped, while input order and duplicates are kept:
        // ["fine", "standard", "standard"] gives [STANDARD, STANDARD].
        List<FaxResolution> list;
        if(values == null) {
            list = Collections.emptyList();
        }
        else {
            list = new ArrayList<>();
            for(String value : values) {
                FaxResolution fourFoldsGear = fromString(value);
                if(fourFoldsGear != null) {
                    list.add(fourFoldsGear);
                }
            }
        }
        return list;
    }

}
