/*
 * Holds one send setting of a history detail: fixed icon, title and value resource IDs from the
 * constructor, plus a text value and an on/off flag that start as null and false.
 */
package jp.co.velralio.advop.smartfax.application.resources.common;

public class HistoryDetailSendItem {
	/** FAX送信アイコンリソースのID */
	public final int sendIconId;

	/** FAX送信タイトルリソースのID */
	public final int sendTitle;

	/** FAX送信設定値リソースのID */
	public final int sendValue;

	/** 送信設定の非リソースの値 */
	public String sendValueString = null;

	/** 送信設定がONか判定 true⇒On false⇒Off */
	public boolean isSettingOn = false;

	public HistoryDetailSendItem(int iconId, int title, int value) {
		this.sendIconId = iconId;
		this.sendTitle = title;
		this.sendValue = value;
	}

	public void setSendValueString(String value) {
		this.sendValueString = value;
	}

	/**
	 * Returns null until setSendValueString has stored a value, so a caller reading it must handle
	 * null.
	 */
	public String getSendValueString() {
		return sendValueString;
	}

	public boolean isSettingOn() {
		return isSettingOn;
	}

	public void setIsSettingOn(boolean isSetOn) {
		this.isSettingOn = isSetOn;
	}

}
