/*
 * Holds one manually entered destination: either a fax number with optional extended address
 * fields, or an internet-fax mail address, chosen by destinationKind. The address setters raise an
 * edited flag that callers read with isEdited and reset with clearEdited; the id, kind, LDAP name,
 * line and direct-SMTP setters do not raise it. getValue builds a nested map with faxAddressInfo
 * and mailAddressInfo under manualDestinationSetting. applyToJobSetting builds a
 * JobSetting.DestinationSetting and appends it. The nested Line enum maps line constants to the
 * strings used in both forms.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public class FaxAddressManualDestinationSetting implements DestinationSettingItem {

	/**
	 * The id is only stored and returned; neither getValue nor applyToJobSetting reads it.
	 */
	private String id = null;

	private static final String NAME_DESTINATION_KIND = "destinationKind";
    /**
     * These key names are public and match the keys getValue puts into its returned maps, so
     * callers can look the values up again.
     */
    public static final String NAME_DESTINATION_TYPE = "destinationType";
	public static final String NAME_MANUAL_DESTINATION_SETTING = "manualDestinationSetting";
	private static final String NAME_LDAP_NAME = "ldapName";
	private static final String NAME_FAX_ADDRESS_INFO = "faxAddressInfo";
	private static final String NAME_FAX_NUMBER = "faxNumber";
	private static final String NAME_SUB_CODE = "subCode";
	private static final String NAME_SID_PASSWORD = "sidPassword";
	private static final String NAME_SEP_CODE = "sepCode";
	private static final String NAME_PWD_PASSWORD = "pwdPassword";
	private static final String NAME_SUB_ADDRESS = "subAddress";
	private static final String NAME_UUI = "uui";
	private static final String NAME_LINE = "line";
	public static final String NAME_MAIL_ADDRESS_INFO = "mailAddressInfo";
	private static final String NAME_MAIL_ADDRESS = "mailAddress";
	private static final String NAME_DIRECT_SMTP = "directSmtp";

	private static final String DESTINATION_TYPE_MANUAL = "manual";
	private static final String DESTINATION_TYPE_LDAP = "ldap";

	private static final String DESTINATION_KIND_FAX = "fax";

	/**
	 * Selects which field getAddress and setAddress use and which block applyToJobSetting fills.
	 * "fax" uses faxNumber and the extended fields, "ifax" uses mailAddress and directSmtp, and
	 * any other value, including null, fills neither.
	 */
	private String destinationKind;

	private String ldapName = null;

	private String faxNumber = null;
	private String subCode = null;
	private String sidPassword = null;
	private String sepCode = null;
	private String pwdPassword = null;
	private String subAddress = null;
	private String uui = null;
	private Line line = null;

	private String mailAddress = null;
	private Boolean directSmtp = null;

	/**
	 * Becomes true once any address-bearing setter has run since construction or the last
	 * clearEdited.
	 */
	private boolean mEdited = false;

	@Override
	public String getId()
	{
		return this.id;
	}

	@Override
	public void setId(String id)
	{
		this.id = id;
	}

	public String getDestinationKind() {
		return this.destinationKind;
	}

	public void setDestinationKind(String destinationKind) {
		this.destinationKind = destinationKind;
	}

	public String getLdapName() {
		return this.ldapName;
	}

	public void setLdapName(String value) {
		this.ldapName = value;
	}

	public String getAddress() {
		// equals is called on the constant, so a null kind falls through and returns null. For
		// example, kind "ifax" returns mailAddress.
		if( DESTINATION_KIND_FAX.equals(destinationKind) ) {
			return this.faxNumber;
		} else if( "ifax".equals(destinationKind) ) {
			return this.mailAddress;
		}
		return null;
	}

	public void setAddress(String address) {
		if( DESTINATION_KIND_FAX.equals(destinationKind) ) {
			this.faxNumber = address;
		} else if( "ifax".equals(destinationKind) ) {
			this.mailAddress = address;
		}
		// The flag is set even when the kind matches neither branch and nothing was stored.
		mEdited = true;
	}

	public String getFaxNumber() {
		return this.faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
		mEdited = true;
	}

	public String getSubCode() {
		return this.subCode;
	}

	public void setSubCode(String subCode) {
		this.subCode = subCode;
		mEdited = true;
	}

	public String getSidPassword() {
		return this.sidPassword;
	}

	public void setSidPassword(String sidPassword) {
		this.sidPassword = sidPassword;
		mEdited = true;
	}

	public String getSepCode() {
		return this.sepCode;
	}

	public void setSepCode(String sepCode) {
		this.sepCode = sepCode;
		mEdited = true;
	}

	public String getPwdPassword() {
		return this.pwdPassword;
	}

	public void setPwdPassword(String pwdPassword) {
		this.pwdPassword = pwdPassword;
		mEdited = true;
	}

	public String getSubAddress() {
		return this.subAddress;
	}

	public void setSubAddress(String value) {
		this.subAddress = value;
		mEdited = true;
	}

	public String getUUI() {
		return this.uui;
	}

	public void setUUI(String value) {
		this.uui = value;
		mEdited = true;
	}

	public Line getLine() {
		return this.line;
	}

	public void setLine(Line line) {
		this.line = line;
	}

	public String getMailAddress() {
		return this.mailAddress;
	}

	public void setMailAddress(String value) {
		this.mailAddress = value;
		mEdited = true;
	}

	public Boolean getDirectSmtp() {
		return this.directSmtp;
	}

	public void setDirectSmtp(Boolean value) {
		this.directSmtp = value;
	}

	/**
	 * TextUtils.isEmpty treats null and "" the same, so a field set to "" does not count here,
	 * although getValue still emits it. faxNumber, mailAddress and line are never checked.
	 */
	public boolean hasExtendAddress() {
		if (!TextUtils.isEmpty(subCode)) return true;
		if (!TextUtils.isEmpty(sidPassword)) return true;
		if (!TextUtils.isEmpty(sepCode)) return true;
		if (!TextUtils.isEmpty(pwdPassword)) return true;
		if (!TextUtils.isEmpty(subAddress)) return true;
		if (!TextUtils.isEmpty(uui)) return true;
		return false;
	}

	public boolean isEdited() {
		return mEdited;
	}

	public void clearEdited() {
		mEdited = false;
	}

	@SuppressWarnings({
		"serial",
		"unchecked"
	})
	@Override
	public Map<String, Object> getValue() {

		// Null fields are left out instead of being stored as null. faxAddressInfo is added below
		// even when empty and whatever the kind is.
		Map<String,Object> faxAddressInfo = new HashMap<String, Object>();
		if( faxNumber != null ) {
			faxAddressInfo.put(NAME_FAX_NUMBER, faxNumber);
		}
		if( subCode != null ) {
			faxAddressInfo.put(NAME_SUB_CODE, subCode);
		}
		if( sidPassword != null ) {
			faxAddressInfo.put(NAME_SID_PASSWORD, sidPassword);
		}
		if( sepCode != null ) {
			faxAddressInfo.put(NAME_SEP_CODE, sepCode);
		}
		if( pwdPassword != null ) {
			faxAddressInfo.put(NAME_PWD_PASSWORD, pwdPassword);
		}
		if( subAddress != null ) {
			faxAddressInfo.put(NAME_SUB_ADDRESS, subAddress);
		}
		if( uui != null ) {
			faxAddressInfo.put(NAME_UUI, uui);
		}
		if( line != null ) {
			faxAddressInfo.put(NAME_LINE, line.getValue());
		}

		Map<String,Object> manualDestinationSetting = new HashMap<String, Object>();
		// The kind is always put, even when it is null.
		manualDestinationSetting.put(NAME_DESTINATION_KIND, destinationKind);
		if( ldapName != null ) {
			manualDestinationSetting.put(NAME_LDAP_NAME, ldapName);
		}
		manualDestinationSetting.put(NAME_FAX_ADDRESS_INFO, faxAddressInfo);

		// mailAddressInfo appears only when mailAddress is set, so a directSmtp value without an
		// address is dropped.
		if( mailAddress != null ) {
			Map<String,Object> mailAddressInfo = new HashMap<String, Object>();
			mailAddressInfo.put(NAME_MAIL_ADDRESS, mailAddress);
			if( directSmtp != null ) {
				mailAddressInfo.put(NAME_DIRECT_SMTP, directSmtp);
			}
			manualDestinationSetting.put(NAME_MAIL_ADDRESS_INFO, mailAddressInfo);
		}

		Map<String,Object> destinationSetting = new HashMap<String, Object>();
		// The type is always "manual" here. For example, ldapName "x" with kind "fax" yields
		// destinationType "manual" with ldapName under manualDestinationSetting, while
		// applyToJobSetting would send type "ldap".
		destinationSetting.put(NAME_DESTINATION_TYPE, DESTINATION_TYPE_MANUAL);
		destinationSetting.put(NAME_MANUAL_DESTINATION_SETTING, manualDestinationSetting);

		return destinationSetting;
	}

	public void applyToJobSetting(JobSetting jobSetting) {

		// The type starts as "manual" and is overwritten with "ldap" when an LDAP name is present.
		JobSetting.DestinationSetting destinationSetting = new JobSetting.DestinationSetting();
		//manual
		destinationSetting.setDestinationType("manual");

		destinationSetting.getManualDestinationSetting().setDestinationKind(destinationKind);
		if (ldapName != null) {
			destinationSetting.getManualDestinationSetting().setLdapName(ldapName);
			destinationSetting.setDestinationType(DESTINATION_TYPE_LDAP);
		}

		// Only the block for the current kind is copied. For example, kind "fax" with mailAddress
		// set sends no mail info here, though getValue includes it.
		if( DESTINATION_KIND_FAX.equals(destinationKind) ) {
			if( faxNumber != null ) {
				destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setFaxNumber(faxNumber);
			}
			if( subCode != null ) {
				destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setSubCode(subCode);
			}
			if( sidPassword != null ) {
				destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setSidPassword(sidPassword);
			}
			if( sepCode != null ) {
				destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setSepCode(sepCode);
			}
			if( pwdPassword != null ) {
				destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setPwdPassword(pwdPassword);
			}
			if( subAddress != null ) {
				// subAddress and uui have no dedicated setters and go through setValue, using the
				// same key names as the map form.
				destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setValue(NAME_SUB_ADDRESS, subAddress);
			}
			if( uui != null ) {
				destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setValue(NAME_UUI, uui);
			}
			if( line != null ) {
				destinationSetting.getManualDestinationSetting().getFaxAddressInfo().setLine(line.getValue());
			}
		} else if( "ifax".equals(destinationKind) ) {
			if( mailAddress != null )  {
				destinationSetting.getManualDestinationSetting().getMailAddressInfo().setMailAddress(mailAddress);
			}

			if( directSmtp != null ) {
				destinationSetting.getManualDestinationSetting().getMailAddressInfo().setDirectSmtp(directSmtp);
			}
		}
		// Appends without clearing; DestinationSetting.applyToJobSetting empties the list before
		// it calls the items.
		jobSetting.getDestinationSetting().add(destinationSetting);

	}


	/**
	 * Line constants each carry the lower-case string stored in the line field of both the map
	 * form and the job setting.
	 */
	public enum Line {

		/** 回線（G3） */
		G3("g3"),
		/** 回線（G3 Ext.） */
		EXT("ext"),
		/** 回線（G3 1） */
		G3_1("g3_1"),
		/** 回線（G3 1 Ext.） */
		G3_1_EXT("g3_1_ext"),
		/** 回線（G3 2） */
		G3_2("g3_2"),
		/** 回線（G3 2 Ext.） */
		G3_2_EXT("g3_2_ext"),
		/** 回線（G3 3） */
		G3_3("g3_3"),
		/** 回線（G3 3 Ext.) */
		G3_3_EXT("g3_3_ext"),
		/** 回線（G3 Auto） */
		G3_AUTO("g3_auto"),
		/** 回線（Ext. Auto） */
		EXT_AUTO("ext_auto"),
		/** 回線（I-G3） */
		IG3("ig3"),
		/** 回線（I-G3 Ext.） */
		IG3_EXT("ig3_ext"),
		/** 回線（G4） */
		G4("g4"),

		/** 回線（H323） */
		H323("h323"),

		/** 回線（SIP） */
		SIP("sip"),

		/** 回線（クラウドFAX） */
		CLOUD("cloud"),

		;

		private final String value;

		private Line( String value ) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}

		/**
		 * A lookup from line string to constant, built on first use. volatile makes a fully built
		 * map visible to other threads. If two threads race, each builds a map with the same
		 * content and the later assignment replaces the earlier one.
		 */
		private static volatile Map<String,Line> types = null;

		private static Map<String,Line> getTypes() {

			if( types == null ) {
				Map<String,Line> t = new HashMap<String,Line>();
				for( Line type : Line.values()) {
					t.put(type.getValue().toString(), type);
				}
				types = t;
			}
			return types;
		}

		/**
		 * Returns null for a string that matches no constant; a null argument also finds nothing
		 * and returns null.
		 */
		public static Line fromString( String value ) {
			return getTypes().get(value);
		}

		/**
		 * Unknown strings are skipped. A null input returns an immutable empty list; otherwise a
		 * new list keeps the input order, so ["g3","x","sip"] gives [G3, SIP].
		 */
		public static List<Line> getSupportedValue( List<String> values ) {
			List<Line> list;
			if( values == null ) {
				list = Collections.emptyList();
			} else {
				list = new ArrayList<Line>();
				for( String value : values ) {
					Line item = fromString(value);
					if( item != null ) {
						list.add(item);
					}
				}
			}

			return list;
		}
		public static Line getSupportedValue( String value ) {
			return (value==null) ? null : fromString(value);
		}

		/**
		 * Compares with the constant names "H323" and "SIP", ignoring case, so both "sip" and
		 * "SIP" return true, and so does the line string. isCloudFax below works the same way with
		 * "CLOUD".
		 */
		public static boolean isIpFax(String circuitSetting) {
			boolean ret = false;

			if (H323.toString().equalsIgnoreCase(circuitSetting) || SIP.toString().equalsIgnoreCase(circuitSetting)) {
				ret = true;
			}

			return ret;
		}

		public static boolean isCloudFax(String circuitSetting) {
			boolean ret = false;

			if (CLOUD.toString().equalsIgnoreCase(circuitSetting)) {
				ret = true;
			}

			return ret;
		}

	}
}
