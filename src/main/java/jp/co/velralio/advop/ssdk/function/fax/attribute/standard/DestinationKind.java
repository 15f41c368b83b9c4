/*
 * Lists the destination kinds fax, ifax, pcmail and folder as a fax request attribute named
 * destinationKind. Its applyToJobSetting leaves the JobSetting untouched, so the kind is exposed
 * only through getValue. fromString matches strings to constants by a linear scan, and
 * getSupportedValue applies it to a list, dropping strings without a match.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * 送信先の情報
 *
 */
public enum DestinationKind implements FaxRequestAttribute {
	/** FAX */FAX("fax"),
	/** IFAX */IFAX("ifax"),
	/** PC MAIL */PCMAIL("pcmail"),
	/** FOLDER */FOLDER("folder");

	private static final String JSON_NAME = "destinationKind";

	/** string定数 */
	private final String destinationKind;

	/**
	 * コンストラクタ
	 *
	 * @param destinationKind destinationKind
	 */
	private DestinationKind(String destinationKind) {
		this.destinationKind = destinationKind;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getCategory()
	 */
	public Class<?> getCategory() {
		return DestinationKind.class;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getName()
	 */
	public String getName() {
		return JSON_NAME;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#getValue()
	 */
	public String getValue() {
		// Returns String rather than Object, so callers get the kind without a cast.
		return destinationKind;
	}

	/**
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute#applyToJobSetting(jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting)
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		// 無し
	}

	/***
	 * 変換対応付け
	 *
	 * @param value destinationKind
	 * @return destinationKind
	 */
	public static DestinationKind fromString(String value) {
		// Matching is exact and case-sensitive, e.g. fax gives FAX but FAX gives null; a null
		// input also gives null.
		for (DestinationKind kind : DestinationKind.values()) {
			if (kind.getValue().equals(value)) {
				return kind;
			}
		}
		return null;
	}

	/***
	 * 変換対応付け
	 *
	 * @param values destinationKind
	 * @return destinationKind
	 */
	public static List<DestinationKind> getSupportedValue(List<String> values) {
		List<DestinationKind> list;
		// A null list gives an immutable empty list.
		if (values == null) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<DestinationKind>();
			for (String value : values) {
				DestinationKind side = fromString(value);
				if (side != null) {
					// Order and duplicates of matched strings are kept, e.g. [ifax, x, ifax] gives
					// [IFAX, IFAX].
					list.add(side);
				}
			}
		}
		return list;
	}
}
