/*
 * Shows an ID entry dialog on top of BlueDialogFragment, set up from arguments that
 * Builder.build(String, int) stores: a key into the static dialog map and a string resource ID for
 * the title. The framework calls onCreateDialog first, which looks up that key and reflectively
 * constructs the registered BlueDialog subclass, giving it a timeout Runnable and two Runnables
 * that start and stop the app reset timer. onCreateView then inflates the registered layout,
 * applies the message and buttons, and posts an optional creation event. It also wires the input
 * field with the NumberFilter and a length-capping watcher. If the arguments are missing or the
 * key is unknown, both callbacks fall back to the plain superclass behaviour.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SkbBlueDialog;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.NoEditActionModeCallback;
import jp.co.velralio.advop.smartapp.ui.common.SmartEditText;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartfax.R;

/**
 * ID入力ダイアログのFragmentです<br>
 *
 */
public class ProtectCodeInputFragment extends BlueDialogFragment {
	/** デバッグ用タグ */
	private static final String TAG = "UI:CM:IDF";

	/** 個別生成の拡張ダイアログを指定するパラメータキー */
	private static final String ARGS_EXTEND_DIALOG = "EXTEND_DIALOG";

	/** 入力ダイアログに表示するタイトルのパラメータキー */
	private static final String ARGS_EDIT_TITLE = "EDIT_TITLE";

	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

	static final float ALPHA_NORMAL_FLOAT = 1.0f;

	/** ID入力ダイアログ */
	public static final String KEY_ID_DIALOG = "ID_DIALOG";

	/** ID入力の最大長 */
	static final int MAX_LENGTH = 8;

	/** ダイアログのレイアウト上のID入力欄 */
	EditText mIdEdit;

	/** 拡張ダイアログ属性 */
	private static final Map<String, ExtendDialogAttr> ExtendDialogMap;
	/**
	 * Kept as a field so onDestroyView can remove exactly the instance that onCreateView
	 * registered.
	 */
	IdEditTextWatcher	mIdEditTextWatcher;

	/** ダイアログインスタンスを保持します */
	BlueDialog mDialog;
	static final String ID_ZERO = "0000";

	static {
		// 拡張ダイアログ生成要素をマップに設定します
		ExtendDialogMap = new HashMap<String, ExtendDialogAttr>();
		// ID入力ダイアログを登録
		ExtendDialogMap.put(KEY_ID_DIALOG, new ExtendDialogAttr(
				R.layout.f_dialog03_menubt_01,
				R.id.smartapp_bluedialog_container, IdInputDialog.class));
	}

	/**
	 * コントロールを生成しイベントパラメータを設定します
	 * 
	 * @see android.app.Fragment
	 *      #onCreateView(android.view.LayoutInflater,android.view.ViewGroup,
	 *      android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		Bundle args = getArguments();
		if (args == null) {
			// 無いなら基本の生成
			view = super.onCreateView(inflater, container, savedInstanceState);

		} else {
			// An absent or unregistered key makes get return null, because the map holds only
			// KEY_ID_DIALOG; that case takes the plain superclass view below.
			ExtendDialogAttr eda = ExtendDialogMap.get(args
					.getString(ARGS_EXTEND_DIALOG));
			if (eda == null) {
				// 設定誤りの場合も基本の生成
				view = super
						.onCreateView(inflater, container, savedInstanceState);
			} else {
				// The cast of getDialog() to IdInputDialog below depends on onCreateDialog having
				// already built the dialog class registered under the same key. DialogFragment
				// creates the dialog before the view, so that order holds.
				view = inflater.inflate(eda.getmLayoutId(), container, false);
				// ダイアログの生成を行います
				IdInputDialog dialog = (IdInputDialog) getDialog();

				// 基本メッセージの設定
				setupMessage(dialog, args);
				// ボタンの設定
				setupButton(dialog, args);

				// ダイアログが生成された事を通知
				Enum<?> eventId = (Enum<?>) args
						.getSerializable("CREATE_DIALOG_EVENTID");
				// A null eventId fails instanceof, so no creation event is sent unless the
				// builder's setCreateEvent supplied a GenericId.
				if (eventId instanceof GenericId) {
					// The receiver of the event gets this fragment, the dialog and the caller's
					// EVENT_PARAMS bundle under these fixed keys.
					ParamSet p = new ParamSet();
					p.put("FRAGMENT", this);
					p.put("DIALOG", dialog);
					p.put("PARAM_BUNDLE", args.getBundle("EVENT_PARAMS"));
					getUIManager().sendUIEvent(
							new UIEvent(this.getActivity(), //
									(GenericId) eventId, p));
				}

				// ソフトウェアキーボードを常に非表示にします
				getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// The layout must contain a SmartEditText with this ID; another widget type would
				// fail the cast here.
				mIdEdit = (SmartEditText)view.findViewById(R.id.blue_dialog_input);


				// Registered before the filters are set, so every later edit passes through both
				// the filter and the watcher.
				mIdEditTextWatcher = new IdEditTextWatcher();
				mIdEdit.addTextChangedListener(mIdEditTextWatcher);

				// to disable copy/paste on editText
				mIdEdit.setCustomSelectionActionModeCallback(new NoEditActionModeCallback());

				InputFilter numberFilter = new InputFilterUtility.NumberFilter();
				InputFilter[] filters = new InputFilter[]{
						numberFilter
				};
				// setFilters replaces the field's whole filter list, so any length limit declared
				// in the layout would be dropped. The 8-character cap is enforced by
				// IdEditTextWatcher instead.
				mIdEdit.setFilters(filters);


				TextView title = (TextView) view.findViewById(R.id.blue_dialog_title);
				// The value is the string resource ID that build(String, int) stored, so it is
				// passed to the resource overload of setText.
				title.setText(args.getInt(ARGS_EDIT_TITLE));

			}
		}
		// This is the superclass view when there are no arguments or the key is unknown, and the
		// inflated extended layout otherwise.
		return view;
	}

	/**
	 * 拡張されたダイアログを返します
	 * 
	 * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateDialog()");
		Dialog dialog = null;
		try {
			Bundle args = getArguments();
			if (args == null) {
				// 無いなら基本の生成
				dialog = super.onCreateDialog(savedInstanceState);

			} else {
				ExtendDialogAttr eda = ExtendDialogMap.get(args
						.getString(ARGS_EXTEND_DIALOG));
				if (eda == null) {
					// 設定誤りの場合も基本の生成
					dialog = super.onCreateDialog(savedInstanceState);
				} else {
					// The registered class must declare a public constructor taking (Activity,
					// Runnable, Runnable, Runnable). If it does not, getConstructor throws and the
					// catch below returns the plain dialog.
					Constructor<? extends BlueDialog> c = eda
							.getmBlueDialog()
							.getConstructor(
									Activity.class, //
									Runnable.class, Runnable.class,
									Runnable.class);

					mDialog = c.newInstance(//
							getActivity(), //
							// タイムアウト時処理
							new TimerRunnable(),
							// コントローラの表示時の処理
							new Runnable() {
								@Override
								public void run() {
									// Each link of UI manager, app service and reset object is
									// checked in turn, so a callback that runs while any of them
									// is missing does nothing.
									if (getUIManager() != null) {
										SmartAppService s = getUIManager()
												.getAppService();
										if (s != null) {
											SmartAppReset reset = s.getAppReset();
											if (reset != null) {
												// The shown callback calls startTimer and the hidden
												// callback below calls stopTimer, both with the
												// SKB_EXEC reason, so the two calls pair up.
												reset.startTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
											}
										}
									}
								}
							},
							// コントローラの非表示時の処理
							new Runnable() {
								@Override
								public void run() {
									if (getUIManager() != null) {
										SmartAppService s = getUIManager()
												.getAppService();
										if (s != null) {
											SmartAppReset reset = s.getAppReset();
											if (reset != null) {
												reset.stopTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
											}
										}
									}
								}
							});
					// mDialog is set only on this path and stays null on the fallback paths, where
					// onPause and closeSkb then do nothing.
					dialog = mDialog;
				}
			}
		} catch (Exception e) {
			// Any failure here falls back to the superclass dialog, including a missing
			// constructor or an exception thrown inside the constructor. In that case
			// onCreateView's cast of the dialog would not match.
			e.printStackTrace();// 通常のダイアログを返す
			dialog = super.onCreateDialog(savedInstanceState);
		}

		return dialog;
	}

	/**
	 * ソフトウェアキーボードが表示されている場合は閉じます<br>
	 * 
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {

		// Only a SkbBlueDialog has a keyboard to close; any other dialog type is left alone.
		if (mDialog != null && mDialog instanceof SkbBlueDialog) {
			((SkbBlueDialog) mDialog).closeSkb();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mIdEdit != null) {
			// The watcher and field are cleared after removal, so getInputId may only be called
			// while the view exists on the extended path.
			mIdEdit.removeTextChangedListener(mIdEditTextWatcher);
			mIdEditTextWatcher = null;
			mIdEdit = null;
		}
	}

	/** 入力されたIDを返します */
	public String getInputId() {
		// mIdEdit is set only in the extended branch of onCreateView, so this call needs that
		// branch to have run and onDestroyView not yet.
		return mIdEdit.getText().toString();
	}

	/**
	 * ソフトウェアキーボードが表示されている場合は閉じます<br>
	 */
	@Override
	protected void closeSkb() {

		// Same check as onPause, so callers of the base class can close the keyboard without
		// knowing the dialog type.
		if (mDialog != null && mDialog instanceof SkbBlueDialog) {
			((SkbBlueDialog) mDialog).closeSkb();
		}
	}

	class IdEditTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: typing a ninth digit gives length 9, so delete(8, 9) keeps the first 8 and
			// buzzer pattern 1 plays. The delete fires afterTextChanged again, this time with
			// length 8, and that second pass does nothing.
			int txtLength = s.length();
			// テキストの長さが最大長を超えていれば超えた部分を削除します
			if (txtLength > MAX_LENGTH) {
				s.delete(MAX_LENGTH, txtLength);
				Buzzer.play(1);
			}
		}

	}

	/**
	 * 生成ダイアログ要素クラスです
	 */
	private static class ExtendDialogAttr {
		/** レイアウトID */
		private int mLayoutId;
		/** ダイアログコンテナID */
		private int mContainerId;
		/** この画面で使用する拡張ダイアログ */
		private Class<? extends BlueDialog> mBlueDialog;

		/**
		 * @param id_layout
		 *            レイアウトID
		 * @param id_container
		 *            ダイアログコンテナID
		 * @param dialog
		 *            拡張ダイアログクラス
		 */
		public ExtendDialogAttr(int id_layout, int id_container,
				Class<? extends BlueDialog> dialog) {
			mLayoutId = id_layout;
			mContainerId = id_container;
			mBlueDialog = dialog;
		}
		/**
		 * レイアウトIDを返します。
		 * 
		 * @return レイアウトID
		 */
		public int getmLayoutId() {
			return mLayoutId;
		}
		/**
		 * コンテナIDを返します。
		 * 
		 * @return コンテナID
		 */
		public int getmContainerId() {
			return mContainerId;
		}
		/**
		 * ダイアログクラスを返します。
		 * 
		 * @return ダイアログクラス
		 */
		public Class<? extends BlueDialog> getmBlueDialog() {
			return mBlueDialog;
		}
	}

	/**
	 * ProtectCodeInputFragment のビルダークラス<br>
	 * 
	 */
	public static class Builder extends BlueDialogFragment.Builder {

		/**
		 * {@inheritDoc}<br>
		 * 
		 * @param enable
		 *            {@code true}:画面回転時に復元する、{@code false}:画面回転時に復元しない
		 * @see jp.co.velralio.advop.smartapp.ui.common.
		 *      BlueDialogFragment.Builder#setRestoreDialog(boolean)
		 */
		@Override
		public Builder setRestoreDialog(boolean enable) {
			// Every override casts the superclass result back to Builder so that chained calls
			// keep reaching the subclass's build(String, int). The cast holds while the superclass
			// setters return this.
			return (Builder) super.setRestoreDialog(enable);
		}

		/** {@inheritDoc}<br>
		 * @param pattern
		 * @see jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment.Builder#setOpenBuzzer(int)
		 */
		@Override
		public Builder setOpenBuzzer(int pattern){
			return (Builder)super.setOpenBuzzer(pattern);
		}

		/** {@inheritDoc}<br>
		 * @param timeout
		 * @see jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment.Builder#setTimeout(long)
		 */
		@Override
		public Builder setTimeout(long timeout) {
			return (Builder)super.setTimeout(timeout);
		}

		/** {@inheritDoc}<br>
		 * イベントの発生時に渡すパラメータバンドルを設定します
		 * @param bundle パラメータバンドル
		 * @see jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment.Builder#setEventParams(android.os.Bundle)
		 */
		@Override
		public Builder setEventParams(Bundle bundle) {
			return (Builder) super.setEventParams(bundle);
		}

		/**
		 * {@inheritDoc}<br>
		 * 
		 * @param msg_id
		 *            表示されるテキストの文字列ID
		 * @see jp.co.velralio.advop.smartapp.ui.common.
		 *      BlueDialogFragment.Builder#setMessage(int, String...)
		 */
		@Override
		public Builder setMessage(int msg_id, String... params){
			return (Builder) super.setMessage(msg_id,params);
		}

		/**
		 * {@inheritDoc}<br>
		 * 
		 * @param msg_ids
		 *            表示されるテキストの文字列IDの配列
		 * @see jp.co.velralio.advop.smartapp.ui.common.
		 *      BlueDialogFragment.Builder#setMessage(int[], String...)
		 */
		@Override
		public Builder setMessage(int[] msg_ids, String... params){
			return (Builder) super.setMessage(msg_ids,params);
		}

		/**
		 * {@inheritDoc}<br>
		 * @param txt_id
		 *            表示文字列ID
		 * @param action
		 *            このボタンを押したときに発行されるアクションイベント
		 * @param doClose
		 *            ボタンイベント発生後ダイアログを閉じる場合にはtrue、閉じない場合にはfalseを設定
		 * @see jp.co.velralio.advop.smartapp.ui.common.
		 *      BlueDialogFragment.Builder#setPositiveButton
		 *      (int, java.lang.Enum, boolean)
		 */
		@Override
		public Builder setPositiveButton(int txt_id, Enum<?> action, boolean doClose) {
			return (Builder) super.setPositiveButton(txt_id, action, doClose);
		}

		/**
		 * {@inheritDoc}<br>
		 * @param txt_id
		 *            表示文字列ID
		 * @param action
		 *            このボタンを押したときに発行されるアクションイベント
		 * @param doClose
		 *            ボタンイベント発生後ダイアログを閉じる場合にはtrue、閉じない場合にはfalseを設定
		 * @see jp.co.velralio.advop.smartapp.ui.common.
		 *      BlueDialogFragment.Builder#setNeutralButton
		 *      (int, java.lang.Enum, boolean)
		 */
		@Override
		public Builder setNeutralButton(int txt_id, Enum<?> action, boolean doClose) {
			return (Builder) super.setNeutralButton(txt_id, action, doClose);
		}

		/**
		 * {@inheritDoc}<br>
		 * @param txt_id
		 *            表示文字列ID
		 * @param action
		 *            このボタンを押したときに発行されるアクションイベント
		 * @param doClose
		 *            ボタンイベント発生後ダイアログを閉じる場合にはtrue、閉じない場合にはfalseを設定
		 * @see jp.co.velralio.advop.smartapp.ui.common.
		 *      BlueDialogFragment.Builder#setNegativeButton
		 *      (int, java.lang.Enum, boolean)
		 */
		@Override
		public Builder setNegativeButton(int txt_id, Enum<?> action, boolean doClose) {
			return (Builder) super.setNegativeButton(txt_id, action, doClose);
		}

		/**
		 * {@inheritDoc}<br>
		 * @param action
		 *            このダイアログが生成されたことを通知するEventを設定します
		 * @see jp.co.velralio.advop.smartapp.ui.common.
		 *      BlueDialogFragment.Builder#setCreateEvent
		 *      (java.lang.Enum)
		 */
		@Override
		public Builder setCreateEvent(Enum<?> action) {
			return (Builder) super.setCreateEvent(action);
		}

		/**
		 * {@inheritDoc}<br>
		 */
		@Override
		public Builder setAppState(int state, int msgId, int type) {
			return (Builder)super.setAppState(state, msgId, type);
		}


		/**
		 * {@inheritDoc}<br>
		 * <ul>
		 * <li>ProtectCodeInputFragmentの生成はこの build メソッドではなく
		 * ダイアログのキー文字列を指定する build(String, int) で行います。以下の定数を設定してください<br>
		 * {@code #KEY_ID_DIALOG} : IDを入力するダイアログ
		 * </ul>
		 * 
		 * @see jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment.Builder#build()
		 */
		@Override
		public DialogFragment build() {
			// 生成ダイアログIDの管理はKEYを直接管理する
			throw new UnsupportedOperationException();
		}

		/**
		 * Bluedialogをベースとしたダイアログ入力フラグメントを生成します
		 * 
		 * @param keyDialog
		 *            生成ダイアログID
		 * @param editTitleId
		 *            入力ダイアログに表示するテキストのID
		 * @return 生成したフラグメント
		 * @throws UnsupportedOperationException
		 *             パラメータのエラーで生成に失敗したとき
		 */
		public DialogFragment build(String keyDialog, int editTitleId)
				throws UnsupportedOperationException {
			// The superclass build result is discarded; only the mParams it fills are reused for
			// the new fragment.
			super.build();
			// ダイアログタイプが合致するもののみ生成可能
			if (ExtendDialogMap.get(keyDialog) == null) {
				// The key is checked here, at build time, so an unknown key fails when the
				// fragment is built rather than falling back silently when it is shown.
				throw new UnsupportedOperationException();
			}

			// スーパークラスのパラメータに設定
			mParams.putString(ARGS_EXTEND_DIALOG, keyDialog);
			// The title ID is read back in onCreateView and passed to the title TextView's
			// setText.
			mParams.putInt(ARGS_EDIT_TITLE, editTitleId);
			DialogFragment d = new ProtectCodeInputFragment();
			// The new fragment's arguments are this builder's mParams, now holding the extend key
			// and the title ID.
			d.setArguments(mParams);
			return d;
		}

	}

}
