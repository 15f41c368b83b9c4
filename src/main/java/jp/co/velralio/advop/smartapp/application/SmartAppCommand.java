package jp.co.velralio.advop.smartapp.application;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;

/**
 * A command id with its input parameters and a separate result set for the handler to fill. Cancel
 * and abort are tracked apart, so one command can be both. Abort is recorded only as a non-null
 * exception.
 */
public class SmartAppCommand {

	private static final String TAG = "AppCmd";

	/** コマンド */
	private final GenericId mCommand;

	/** パラメータ */
	private final ParamSet mParams;

	/** 実行結果リスト */
	private final ParamSet mResults;

	/** エラーオブジェクト */
	private volatile Exception mException;

	/** キャンセル状態 */
	private volatile AtomicBoolean mCanceled;

	/**
	 * コンストラクタ
	 * @param command コマンド
	 */
	public SmartAppCommand(GenericId command) {
		// With this constructor getParams() is never null. The other constructor accepts null,
		// which toString allows for.
		this(command, new ParamSet());
	}

	/**
	 * コンストラクタ
	 * @param command コマンド
	 * @param params パラメータ
	 */
	public SmartAppCommand(GenericId command, ParamSet params) {
		mCommand = command;
		mParams = params;
		mResults = new ParamSet();
		mCanceled = new AtomicBoolean(false);
	}

	/**
	 * 文字列化
	 */
	@Override
	public String toString() {
		return mParams != null ?
				"{" + mCommand + "," + mParams + "}" :
				"{" + mCommand + "}";
	}

	/**
	 * コマンド取得
	 * @return コマンド
	 */
	public GenericId getCommand() {
		return mCommand;
	}

	/**
	 * パラメータ取得
	 * @return パラメータ
	 */
	public ParamSet getParams() {
		return mParams;
	}

	/**
	 * 実行結果リスト取得
	 * @return 実行結果リスト
	 */
	public ParamSet getResults() {
		return mResults;
	}

	/**
	 * コマンド強制終了
	 * @param e エラーオブジェクト
	 */
	public void abort(Exception e) {
		// Passing null clears the aborted state, since isAborted only checks for a stored
		// exception.
		mException = e;
	}

	/**
	 * コマンド終了状態取得
	 * @return true:異常終了 / false:正常終了
	 */
	public boolean isAborted() {
		return mException != null;
	}

	/**
	 * コマンド実行停止
	 */
	public void cancel() {
		mCanceled.set(true);
	}

	/**
	 * コマンド実行停止状態取得
	 * @return true:実行停止 / false:実行中
	 */
	public boolean isCanceled() {
		return mCanceled.get();
	}

	/**
	 * コマンド正常終了通知
	 */
	protected void onExecuted() { /* 処理なし */ }

	/**
	 * コマンド実行停止通知
	 */
	protected void onCanceled() { /* 処理なし */ }

	/**
	 * コマンド異常終了通知
	 */
	protected void onAborted() {
		// An abort with a null exception prints nothing.
		if (mException != null) {
			mException.printStackTrace();
		}
	}

	/** コマンド実行制御例外 */
	public static class CommandControlException extends Exception {
		private static final long serialVersionUID = 3933013033728332520L;
	}

	/** コマンド前半継続例外 */
	public static class CommandPreContinueException extends CommandControlException {
	}

	/** コマンド後半継続例外 */
	public static class CommandContinueException extends CommandControlException {

		private static final long serialVersionUID = 2794973652448071227L;

		/** 遅延時間(ミリ秒) */
		private final long mDelayMillis;

		/**
		 * コンストラクタ
		 * @param delayMillis 遅延時間(ミリ秒)
		 */
		public CommandContinueException(long delayMillis) {
			// Delay in milliseconds before the rest of the command runs.
			mDelayMillis = delayMillis;
		}

		/**
		 * 遅延時間取得
		 * @return 遅延時間(ミリ秒)
		 */
		public long getDelayMillis() {
			return mDelayMillis;
		}
	}

	/** コマンド中断例外 */
	public static class CommandBreakException extends CommandControlException {
		private static final long serialVersionUID = -5265773911426002127L;
	}
}
