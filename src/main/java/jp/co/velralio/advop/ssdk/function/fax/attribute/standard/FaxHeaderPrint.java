/*
 * Enumerates header print choices, none or one of ten name slots, each carrying the string sent to
 * the device. Applying a constant writes that string into the job's fax setting, and
 * getSupportedValue turns a capability list of strings into constants.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public enum FaxHeaderPrint implements FaxRequestAttribute {

	/** なし */
	NONE("none"),
	NAME1("name1"),
	NAME2("name2"),
	NAME3("name3"),
	NAME4("name4"),
	NAME5("name5"),
	NAME6("name6"),
	NAME7("name7"),
	NAME8("name8"),
	NAME9("name9"),
	NAME10("name10"),

	;

	private final String value;

	private FaxHeaderPrint( String value ) {
		this.value = value;
	}

	// setting

	private static final String JSON_NAME = "FaxHeaderPrint";

	@Override
	public Class<?> getCategory() {
		return FaxHeaderPrint.class;
	}

	@Override
	public String getName() {
		return JSON_NAME;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		JobSetting.FaxSetting faxSetting = jobSetting.getFaxSetting();
		faxSetting.setFaxHeaderPrint(value);
	}

	/**
	 * A linear scan that returns null for an unknown string. A null argument also returns null,
	 * because equals is called on the constant's value.
	 */
	static FaxHeaderPrint fromString( String value ) {
		for( FaxHeaderPrint type : FaxHeaderPrint.values()) {
			if( type.value.equals(value) ) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Unknown strings are dropped, so ["none","name3","x"] gives [NONE, NAME3]. A null input
	 * returns an immutable empty list.
	 */
	public static List<FaxHeaderPrint> getSupportedValue( List<String> values ) {
		List<FaxHeaderPrint> list;
		if( values == null ) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<FaxHeaderPrint>();
			for( String value : values ) {
				FaxHeaderPrint item = fromString(value);
				if( item != null ) {
					list.add(item);
				}
			}
		}

		return list;
	}

}
