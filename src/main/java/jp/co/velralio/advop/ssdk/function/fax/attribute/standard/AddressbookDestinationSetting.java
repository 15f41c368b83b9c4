/*
 * Holds one address book destination for a fax job and renders it in two forms: getValue builds a
 * nested map with destinationType addressbook and an inner address book map, and applyToJobSetting
 * appends a new DestinationSetting to a JobSetting. Both copy the same optional fields (entry id,
 * registration number, sub code, SID and PWD passwords, SEP code and to/cc/bcc), each only when
 * non-null. They differ in the kind: getValue always writes fax, while applyToJobSetting copies
 * the destinationKind field. The other fields are held for callers and reach neither output.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/***
 * 送信先アドレス情報の取り扱い
 *
 */
public final class AddressbookDestinationSetting implements DestinationSettingItem {

	/**
	 * Destination type written by both output paths.
	 */
	private static final String DESTINATION_TYPE_ADDRESSBOOK = "addressbook";
	private static final String NAME_DESTINATION_TYPE = "destinationType";

	/**
	 * Kind that getValue writes regardless of the destinationKind field.
	 */
	private static final String DESTINATION_KIND_FAX = "fax";
	private static final String NAME_DESTINATION_KIND = "destinationKind";

	/**
	 * Keys of the inner map built by getValue; each appears only when its field is non-null.
	 */
	private static final String NAME_ENTRY_ID = "entryId";
	private static final String NAME_REGISTRATION_NO = "registrationNo";
	private static final String NAME_SUB_CODE = "subCode";
	private static final String NAME_SID_PASSWORD = "sidPassword";
	private static final String NAME_SEP_CODE = "sepCode";
	private static final String NAME_PWD_PASSWORD = "pwdPassword";
	private static final String NAME_MAIL_TO_CC_BCC = "mailToCcBcc";
	/**
	 * Key under which getValue nests the inner map inside the outer one.
	 */
	private static final String NAME_ADDRESSBOOK_DESTINATION_SETTING = "addressbookDestinationSetting";

	@SuppressWarnings("unused")
	private static final String NAME_KEY_DISPLAY = "keyDisplay";

	/**
	 * Identifier read and written through the DestinationSettingItem accessors; neither output
	 * includes it.
	 */
	private String id = null;
	/**
	 * Copied as is by applyToJobSetting, even when null; getValue ignores it.
	 */
	private String destinationKind;
	/**
	 * Starts at 0 rather than null, so an untouched instance still emits registrationNo 0; only
	 * setRegistrationNo(null) removes it from both outputs.
	 */
	private Integer registrationNo = 0;
	private String entryId = null;
	private String subCode;
	private String sidPassword;
	private String sepCode;
	private String pwdPassword;
	/**
	 * Null leaves out the to/cc/bcc key; otherwise its lowercase string is written.
	 */
	private MailToCcBcc mailToCcBcc = null;
	private String name;
	private String keyDisplay = null;
	private String faxNumber = null;
	private String selectLine = null;
	/**
	 * Boxed but starts false, so getGroupEntry returns false, not null, until set.
	 */
	private Boolean groupEntry = false;

	/**
	 * Entry ids of a group entry, kept only for the accessors and used by neither output.
	 */
	private List<String> entryIdList = null;

	/**
	 * Wrapped Entry object; starts null and is used by neither output.
	 */
	private Entry mEntry;
	/**
	 * The direct SMTP and cipher flags start false and are only read back through their accessors.
	 */
	private boolean mDirectSmtp = false;
	private boolean mCipher = false;

	/***
	 * コンストラクタ
	 */
	public AddressbookDestinationSetting() {
		// Starts without a wrapped Entry, so getEntry returns null until setEntry is called.
		setEntry(null);
	}

	/**
	 * mDirectSmtp を取得します。
	 *
	 * @return mDirectSmtp
	 */
	public boolean isDirectSmtp() {
		return mDirectSmtp;
	}

	/**
	 * mDirectSmtp を設定します。
	 *
	 * @param directSmtp mDirectSmtp に設定する
	 */
	public void setDirectSmtp(boolean directSmtp) {
		this.mDirectSmtp = directSmtp;
	}

	/**
	 * mCipher を取得します。
	 *
	 * @return mCipher
	 */
	public boolean isCipher() {
		return mCipher;
	}

	/**
	 * mCipher を設定します。
	 *
	 * @param cipher mCipher に設定する
	 */
	public void setCipher(boolean cipher) {
		this.mCipher = cipher;
	}

	/**
	 * IDを取得する
	 *
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem#getId()
	 */
	public String getId() {
		return id;
	}

	/**
	 * IDを設定する
	 *
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem#setId(java.lang.String)
	 */
	public void setId(String id) {
		this.id = id;
	}

	/***
	 * エントリーIDを取得する
	 *
	 * @return エントリID
	 */
	public String getEntryId() {
		return entryId;
	}

	/***
	 * エントリーIDを設定する
	 *
	 * @param entryId エントリID
	 */
	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	/***
	 * destination Kind取得
	 *
	 * @return destination Kind
	 */
	public String getDestinationKind() {
		return destinationKind;
	}

	/***
	 * destination Kind設定
	 *
	 * @param destinationKind destination Kind
	 */
	public void setDestinationKind(String destinationKind) {
		this.destinationKind = destinationKind;
	}

	/***
	 * 登録番号を取得する
	 *
	 * @return 登録番号
	 */
	public Integer getRegistrationNo() {
		return registrationNo;
	}

	/***
	 * 登録番号を設定する
	 *
	 * @param registrationNo 登録番号
	 */
	public void setRegistrationNo(Integer registrationNo) {
		// Passing null drops the registration number from both outputs; the default is 0.
		this.registrationNo = registrationNo;
	}

	/***
	 * 宛先サブアドレスを取得する
	 *
	 * @return サブアドレス
	 */
	public String getSubCode() {
		return subCode;
	}

	/***
	 * 宛先サブアドレスを設定する
	 *
	 * @param subCode サブアドレス
	 */
	public void setSubCode(String subCode) {
		this.subCode = subCode;
	}

	/***
	 * SIDパスワードを取得する
	 *
	 * @return SIDパスワード
	 */
	public String getSidPassword() {
		return sidPassword;
	}

	/***
	 * SIDパスワードを設定する
	 *
	 * @param sidPassword SIDパスワード
	 */
	public void setSidPassword(String sidPassword) {
		this.sidPassword = sidPassword;
	}

	/***
	 * SEPコードを取得する
	 *
	 * @return SEPコード
	 */
	public String getSepCode() {
		return sepCode;
	}

	/***
	 * SEPコードを設定する
	 *
	 * @param sepCode SEPコード
	 */
	public void setSepCode(String sepCode) {
		this.sepCode = sepCode;
	}

	/***
	 * PWDパスワードを取得する
	 *
	 * @return PWDパスワード
	 */
	public String getPwdPassword() {
		return pwdPassword;
	}

	/***
	 * PWDパスワードを設定する
	 *
	 * @param pwdPassword PWDパスワード
	 */
	public void setPwdPassword(String pwdPassword) {
		this.pwdPassword = pwdPassword;
	}

	/***
	 * mailToCcBccを取得する
	 *
	 * @return mailToCcBcc
	 */
	public MailToCcBcc getMailToCcBcc() {
		return mailToCcBcc;
	}

	/***
	 * mailToCcBccを設定する
	 *
	 * @param mailToCcBcc mailToCcBcc
	 */
	public void setMailToCcBcc(MailToCcBcc mailToCcBcc) {
		this.mailToCcBcc = mailToCcBcc;
	}

	/***
	 * 表示名を取得する
	 *
	 * @return 表示名
	 */
	public String getName() {
		return name;
	}

	/***
	 * 表示名を設定する
	 *
	 * @param name 表示名
	 */
	public void setName(String name) {
		this.name = name;
	}

	/***
	 * 表示名（頭文字）を取得する
	 *
	 * @return 表示名（頭文字）
	 */
	public String getKeyDisplay() {
		return keyDisplay;
	}

	/***
	 * 表示名（頭文字）を設定する
	 *
	 * @param keyDisplay 表示名（頭文字）
	 */
	public void setKeyDisplay(String keyDisplay) {
		this.keyDisplay = keyDisplay;
	}

	/***
	 * FAX番号を取得する
	 *
	 * @return FAX番号
	 */
	public String getFaxNumber() {
		return faxNumber;
	}

	/***
	 * FAX番号を設定する
	 *
	 * @param faxNumber FAX番号
	 */
	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	/***
	 * ラインを取得する
	 *
	 * @return ライン
	 */
	public String getSelectLine() {
		return selectLine;
	}

	/***
	 * ラインを設定する
	 *
	 * @param selectLine line
	 */
	public void setSelectLine(String selectLine) {
		this.selectLine = selectLine;
	}

	/***
	 * グループエントリーを設定する
	 *
	 * @param enabled グループエントリー
	 */
	public void setGroupEntry(Boolean enabled) {
		this.groupEntry = enabled;
	}

	/***
	 * グループエントリーを取得する
	 *
	 * @return グループエントリー
	 */
	public Boolean getGroupEntry() {
		return groupEntry;
	}

	/***
	 * グループエントリーのエントリーIDを取得する
	 *
	 * @return エントリーIDリスト
	 */
	public List<String> getEntryIdList() {
		return entryIdList;
	}

	/***
	 * グループエントリーのエントリーIDを設定する
	 *
	 * @param list エントリーIDリスト
	 */
	public void setEntryIdList(List<String> list) {
		// Keeps the given list itself, so later changes to that list show through getEntryIdList.
		entryIdList = list;
	}

	/***
	 * エントリーを取得する (SDKラッパー用)
	 *
	 * @return エントリー
	 */
	public Entry getEntry() {
		return mEntry;
	}

	/***
	 * エントリーを設定する (SDKラッパー用)
	 *
	 * @param mEntry エントリー
	 */
	public void setEntry(Entry mEntry) {
		this.mEntry = mEntry;
	}

	/**
	 * valueを取得する
	 *
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem#getValue()
	 */
	public Map<String, Object> getValue() {

		// Inner map; the kind is always fax here, whatever destinationKind holds.
		Map<String, Object> addressbookDestinationSetting = new HashMap<String, Object>();
		addressbookDestinationSetting.put(NAME_DESTINATION_KIND, DESTINATION_KIND_FAX);

		// Each optional field below is copied only when non-null, so an unset value produces no
		// key at all rather than a null value.
		if (entryId != null) {
			addressbookDestinationSetting.put(NAME_ENTRY_ID, entryId);
		}

		if (registrationNo != null) {
			addressbookDestinationSetting.put(NAME_REGISTRATION_NO, registrationNo);
		}

		if (subCode != null) {
			addressbookDestinationSetting.put(NAME_SUB_CODE, subCode);
		}

		if (sidPassword != null) {
			addressbookDestinationSetting.put(NAME_SID_PASSWORD, sidPassword);
		}

		if (sepCode != null) {
			addressbookDestinationSetting.put(NAME_SEP_CODE, sepCode);
		}

		if (pwdPassword != null) {
			addressbookDestinationSetting.put(NAME_PWD_PASSWORD, pwdPassword);
		}

		if (mailToCcBcc != null) {
			// Stores the enum's string, e.g. BCC becomes bcc, not the constant itself.
			addressbookDestinationSetting.put(NAME_MAIL_TO_CC_BCC, mailToCcBcc.getValue());
		}

		// For an untouched instance the outer map holds destinationType addressbook and an inner
		// map with only destinationKind fax and registrationNo 0.
		Map<String, Object> destinationSetting = new HashMap<String, Object>();
		destinationSetting.put(NAME_DESTINATION_TYPE, DESTINATION_TYPE_ADDRESSBOOK);
		destinationSetting.put(NAME_ADDRESSBOOK_DESTINATION_SETTING, addressbookDestinationSetting);
		return destinationSetting;
	}

	/**
	 * ジョブセッティングへ値を設定する
	 *
	 * @see jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem#applyToJobSetting(jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting)
	 */
	public void applyToJobSetting(JobSetting jobSetting) {

		// A new DestinationSetting is built per call, so calling this twice on one JobSetting adds
		// the destination twice.
		JobSetting.DestinationSetting destinationSetting = new JobSetting.DestinationSetting();
		destinationSetting.setDestinationType(DESTINATION_TYPE_ADDRESSBOOK);
		// Takes the kind from the field, which stays null unless setDestinationKind was called.
		destinationSetting.getAddressbookDestinationSetting().setDestinationKind(destinationKind);

		// Same null checks as getValue, so both outputs carry the same optional fields.
		if (entryId != null) {
			destinationSetting.getAddressbookDestinationSetting().setEntryId(entryId);
		}

		if (registrationNo != null) {
			destinationSetting.getAddressbookDestinationSetting().setRegistrationNo(registrationNo);
		}

		if (subCode != null) {
			destinationSetting.getAddressbookDestinationSetting().setSubCode(subCode);
		}

		if (sidPassword != null) {
			destinationSetting.getAddressbookDestinationSetting().setSidPassword(sidPassword);
		}

		if (sepCode != null) {
			destinationSetting.getAddressbookDestinationSetting().setSepCode(sepCode);
		}

		if (pwdPassword != null) {
			destinationSetting.getAddressbookDestinationSetting().setPwdPassword(pwdPassword);
		}

		if (mailToCcBcc != null) {
			// Passes the lowercase string, matching what getValue writes.
			destinationSetting.getAddressbookDestinationSetting().setMailToCcBcc(mailToCcBcc.getValue());
		}

		// Appends to the job's destination list instead of replacing it, so several items can add
		// destinations to one job.
		jobSetting.getDestinationSetting().add(destinationSetting);
		return;
	}

	/***
	 * エントリー宛先指定
	 *
	 */
	public enum MailToCcBcc {
		/** TO */
		TO("to"),
		/** CC */
		CC("cc"),
		/** BCC */
		BCC("bcc");

		/** 値格納用 */
		private final String value;

		/**
		 * コンストラクタ
		 *
		 * @param value 値
		 */
		private MailToCcBcc(String value) {
			this.value = value;
		}

		/**
		 * 値取得
		 *
		 * @return 値
		 */
		public String getValue() {
			// Returns to, cc or bcc; both output paths of the outer class use this string.
			return this.value;
		}
	}

}
