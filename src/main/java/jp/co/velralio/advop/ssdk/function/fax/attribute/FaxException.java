package jp.co.velralio.advop.ssdk.function.fax.attribute;

/**
 * fax用の例外クラス
 *
 */
public class FaxException extends Exception {

	/**
	 * コンストラクタ
	 *
	 */
	public FaxException() {}

	/**
	 * コンストラクタ
	 *
	 * @param message メッセージ
	 */
	public FaxException(String message){
		super(message);
	}

	/**
	 * コンストラクタ
	 *
	 * @param e 上位の例外
	 */
	public FaxException(Exception e){
		// Throwable sets the message to the cause's toString, or null when e is null.
		super(e);
	}

	/**
	 * コンストラクタ
	 *
	 * @param message メッセージ
	 * @param e 上位の例外
	 */
	public FaxException(String message, Exception e){
		super(message, e);
	}

}
