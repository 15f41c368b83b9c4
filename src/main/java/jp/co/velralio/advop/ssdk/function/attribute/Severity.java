/*
 * Maps the three status-reason severities to their lowercase wire strings and back: toString gives
 * the string and fromString looks it up again.
 */
package jp.co.velralio.advop.ssdk.function.attribute;

/**
 * 状態理由の重要度
 *
 */
public enum Severity {
	/** エラー */
	ERROR("error"),
	/** 警告 */
	WARNING("warning"),
	/** 通知 */
	REPORT("report");

	private final String value;

	private Severity(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * "error"のような文字列から重要度を取得する
	 *
	 * @param value 文字列
	 * @return 重要度、未知の文字列やnullの場合はnull
	 */
	public static Severity fromString(String value) {
		for (Severity severity : values()) {
			// The match is exact and case-sensitive, so "ERROR" returns null.
			if (severity.value.equals(value)) {
				return severity;
			}
		}
		return null;
	}
}
