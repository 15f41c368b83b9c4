/*
 * Turns an authorization error response into a checked fax exception, copying its status code and,
 * when the response has a body, its errors keyed by message id and its restriction panel ids.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

public class FaxAuthorizedException extends FaxException {

	/**
	 * ログイン失敗
	 */
	public static final String LOGIN_FAILED = "error.login_failed";

	/**
	 * 認証情報未入力
	 */
	public static final String NOT_INPUT_AUTHENTICATION = "error.not_input_authentication";

	private Map<String, String> mErrors;
	private int status;
	private List<String> mRestrictionPanelId;

	/**
	 * コンストラクタ
	 *
	 * @param ex ロールエラーレスポンス
	 */
	public FaxAuthorizedException(InvalidResponseException ex) {
		super(ex.getMessage());

		// Without a body, mErrors and mRestrictionPanelId stay null, so hasErrors returns false
		// and both getters return null.
		if (ex.hasBody()) {

			mErrors = new HashMap<String, String>();

			for (ErrorResponseBody.Errors errors : ex.getBody().getErrors()) {
				// If two errors share a message id, the later one overwrites the earlier.
				mErrors.put(errors.getMessageId(), errors.getMessage());
			}

			mRestrictionPanelId = ex.getBody().getRestrictionPanelId();
		}

		// The status code is kept whether or not a body exists.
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

	/**
	 * ロック中のアプリのIDを返却
	 *
	 * @return ロール情報ID
	 */
	public List<String> getRestrictionPanelId() {
		return mRestrictionPanelId;
	}
}
