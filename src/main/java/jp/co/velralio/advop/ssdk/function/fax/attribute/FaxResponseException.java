/*
 * Turns an error response from the service into a checked fax exception, copying its status code
 * and, when a body exists, two maps: errors keyed by message id, and message details keyed by
 * message text, each holding its additional info as id to string value. Without a body both maps
 * stay null, so hasErrors returns false and both map getters return null. toString adds the error
 * map to the standard exception text.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

/**
 * Fax response用の例外クラス<br>
 * RWSから発生したエラーを内包する<br>
 *
 */
public class FaxResponseException extends FaxException {

	private int status;
	private Map<String, String> mErrors;
	private Map<String, Map<String, String>> mMessageDetails;

	/**
	 * コンストラクタ
	 *
	 * @param ex エラーレスポンス
	 */
	public FaxResponseException(InvalidResponseException ex) {
		super(ex.getMessage());

		if (ex.hasBody()) {

			mErrors = new HashMap<String, String>();

			for (ErrorResponseBody.Errors errors : ex.getBody().getErrors()) {
				mErrors.put(errors.getMessageId(), errors.getMessage());
			}

			mMessageDetails = new HashMap<String, Map<String, String>>();

			for (ErrorResponseBody.MessageDetails errors : ex.getBody().getMessageDetails()) {

				Map<String, String> infos = new HashMap<String, String>();

				ErrorResponseBody.AdditioanalInfoArray additionalInfo = errors.getAdditionalInfo();

				// A detail without additional info still gets an entry, mapped to an empty map.
				if (additionalInfo != null) {
					for (ErrorResponseBody.AdditionalInfo info : additionalInfo) {
						infos.put(info.getId(), info.getStringValue());
					}
				}

				// Details with the same message text overwrite one another, so only the last one
				// is kept.
				mMessageDetails.put(errors.getMessage(), infos);
			}
		}

		this.status = ex.getStatusCode();
	}

	/**
	 * エラー情報有無を返却
	 *
	 * @return 有無
	 */
	public boolean hasErrors() {
		return mErrors != null;
	}

	/**
	 * エラー情報取得
	 *
	 * @return エラーの内容
	 */
	public Map<String, String> getErrors() {
		return mErrors;
	}

	/**
	 * ステータスコード取得
	 *
	 * @return ステータスコード
	 */
	public int getStatusCode() {
		return status;
	}

	@Override
	public String toString() {

		String s = super.toString();

		if (mErrors != null) {
			StringBuilder sb = new StringBuilder(s);
			// For example, one error with id E1 and text bad yields the base exception text
			// followed by , errors:{E1=bad}.
			sb.append(", errors:").append(mErrors);
			s = sb.toString();
		}

		return s;
	}

	/**
	 * エラー詳細メッセージの取得
	 *
	 * @return エラーメッセージの内容
	 */
	public Map<String, Map<String, String>> getMessageDetails() {
		return mMessageDetails;
	}

}
