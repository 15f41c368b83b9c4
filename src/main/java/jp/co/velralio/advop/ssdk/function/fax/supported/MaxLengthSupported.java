package jp.co.velralio.advop.ssdk.function.fax.supported;

import jp.co.velralio.ssdk.sample.wrapper.common.MaxLengthElement;

/**
 * Maximum character length supported.
 */
public final class MaxLengthSupported {

	/**
	 * Both fields are final, so the limit is fixed once built.
	 */
	private final int maxLength;
	private final String supportedCharType;

	/**
	 * Get MaxLengthSupported instance.
	 * @param value MaxLengthElement object
	 * @return MaxLengthSupported instance
	 */
	public static MaxLengthSupported getInstance(MaxLengthElement value) {
		// A null element gives null, which owning classes pass on as "no limit reported".
		return (value == null) ? null 
				: new MaxLengthSupported(value.getMaxLength(), value.getAvailableCharacterType());
	}

	/**
	 * Constructor.
	 * @param maxLength Maximum character length
	 * @param supportedCharType Supported character type
	 */
	public MaxLengthSupported(int maxLength, String supportedCharType) {
		this.maxLength = maxLength;
		this.supportedCharType = supportedCharType;
	}

	/**
	 * @return Maximum character length
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * @return Supported character type
	 */
	public String getSupportedCharType() {
		return supportedCharType;
	}

}
