/*
 * Shows a dialog for entering a four-character numeric ID and adds the typed text to the bundle
 * sent with each button press. The Builder's two-argument build stores a registered dialog type
 * and a title resource in the arguments. onCreateDialog looks that type up in the static map and
 * constructs the mapped dialog class by reflection, passing a timeout action and two callbacks
 * that restart and stop the reset timer. onCreateView then inflates the mapped layout, sets up
 * message and buttons, sends the creation event and wires the input field, whose watcher trims
 * extra characters and switches the print button. onDestroyView detaches the watcher and drops the
 * view references.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SkbBlueDialog;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.NoEditActionModeCallback;
import jp.co.velralio.advop.smartapp.ui.common.SmartEditText;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartfax.R;

public class IdInputFragment extends BlueDialogFragment {
    private static final String TAG = "UI:CM:IDF";
    
    /**
     * Compared against the whole field text, so a full-length value equal to this keeps the print
     * button disabled.
     */
    final static String ID_ZERO = "0000";
	/**
     * 緑ボタンON時の不透明度
     */
	static final float ALPHA_NORMAL_FLOAT = 1.0f;
	
	/**
     * 緑ボタンOFF時の不透明度
     */
	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f; 
	
    /**
     * Characters kept in the ID field: afterTextChanged deletes anything past this, and
     * onTextChanged needs at least this many to enable printing.
     */
    static final int MAX_LENGTH = 4;
    /**
     * Bundle key under which build(String, int) stores the dialog type; both create callbacks read
     * it to pick an entry from ExtendDialogMap.
     */
    private static final String ARGS_EXTEND_DIALOG = "EXTEND_DIALOG";
    /**
     * Bundle key for the string resource ID that onCreateView puts on the dialog title view.
     */
    private static final String ARGS_EDIT_TITLE = "EDIT_TITLE";

    /**
     * 外部登録ダイアログタイプ
     */
    public static final String KEY_ID_DIALOG = "ID_DIALOG";

    /* 外部登録ダイアログ情報Map */
    private static final Map<String, ExtendDialogAttr> ExtendDialogMap = new HashMap<String, ExtendDialogAttr>();

    static {
        // Only one type is registered, so build(String, int) accepts just KEY_ID_DIALOG; the class
        // given here must have a public constructor taking an Activity and three Runnables,
        // because onCreateDialog looks it up by that exact signature.
        ExtendDialogMap.put(KEY_ID_DIALOG, new ExtendDialogAttr(R.layout.f_dialog03_menubt_01, R.id.smartapp_bluedialog_container, IdInputDialog.class));
    }

    /**
     * Assigned only when reflective construction succeeds in onCreateDialog; onPause and closeSkb
     * act on it only when it is a SkbBlueDialog.
     */
    BlueDialog mDialog;
    /**
     * Kept so onDestroyView can remove the same listener instance that onCreateView added.
     */
    IdEditTextWatcher mIdEditTextWatcher;
    EditText mIdEdit;
    /**
     * Starts disabled in onCreateView; the watcher toggles it as the text changes.
     */
    Button mPrintButton;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        Logger.d(TAG, "onCreateView()");
	        View v = null;
	        // Without arguments, or with a type not in the map, the base class view is returned
	        // and none of the ID-field members are set.
	        Bundle arg = getArguments();
	        if (arg == null) {
	            v = super.onCreateView(inflater, container, savedInstanceState);
	        } else {
	            ExtendDialogAttr dialdAttr = ExtendDialogMap.get(arg.getString(ARGS_EXTEND_DIALOG));
	            if (dialdAttr == null) {
	                v = super.onCreateView(inflater, container, savedInstanceState);
	            } else {
	                v = inflater.inflate(dialdAttr.getmLayoutId(), container, false);
	                // Relies on onCreateDialog, which runs before this, having returned an
	                // instance of the mapped dialog class for the same type.
	                IdInputDialog idi = (IdInputDialog) getDialog();
	                setupMessage(idi, arg);
	                setupButton(idi, arg);

	                // ダイアログ生成時のUIイベントを送信する
	                Enum<?> eventId = (Enum<?>) arg.getSerializable("CREATE_DIALOG_EVENTID");
	                // A missing creation event reads as null and skips sending; otherwise the
	                // receiver gets this fragment, the dialog and the event parameter bundle.
	                if (eventId instanceof GenericId) {
	                    ParamSet param = new ParamSet();
	                    param.put("FRAGMENT", this);
	                    param.put("DIALOG", idi);
	                    param.put("PARAM_BUNDLE", arg.getBundle("EVENT_PARAMS"));
	                    getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId) eventId, param));
	                }			
					
					getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// The input view is cast to SmartEditText, so the mapped layout must provide
					// that type under this ID.
					mIdEdit =  (SmartEditText) v.findViewById(R.id.blue_dialog_input);
					mIdEditTextWatcher = new IdEditTextWatcher();
					mIdEdit.addTextChangedListener(mIdEditTextWatcher);
					mIdEdit.setCustomSelectionActionModeCallback(new NoEditActionModeCallback());

					// setFilters replaces any filters already on the field with this single one,
					// so the four-character cap is enforced by the watcher rather than by a length
					// filter.
					InputFilter filters[] = new InputFilter[1];
	                filters[0] =  new InputFilterUtility.NumberFilter();
	                mIdEdit.setFilters(filters);
	           
					mPrintButton = (Button)v.findViewById(R.id.blue_dialog_button3);

					TextView title = (TextView)v.findViewById(R.id.blue_dialog_title);

					// build(String, int) always stores this key, so a fragment made by the Builder
					// carries a title resource here.
					title.setText(arg.getInt(ARGS_EDIT_TITLE));

					// Printing starts disabled because the field is empty until the watcher sees a
					// full-length value.
					KeyAvailability.setKeyAvailability(mPrintButton, false);

				}
			}
	
	        return v;
    }
    

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateDialog()");
	    Dialog dialog = null;
	    try {
	        // Repeats the lookup done in onCreateView, so the same type decides both the dialog
	        // class and the layout.
	        Bundle arg = getArguments();
	        if (arg == null) {
	            dialog = super.onCreateDialog(savedInstanceState);
	        } else {
	            ExtendDialogAttr attr = ExtendDialogMap.get(arg.getString(ARGS_EXTEND_DIALOG));
	            if (attr == null) {
	                dialog = super.onCreateDialog(savedInstanceState);
	            } else {
	            	// The constructor arguments are the timeout action, then a restart callback
	            	// and a stop callback for the reset timer; each callback checks the UI
	            	// manager, app service and reset object for null before use.
	            	mDialog = attr.getmBlueDialog()
	                        .getConstructor(Activity.class, Runnable.class, Runnable.class, Runnable.class)
	                        .newInstance(getActivity(), new TimerRunnable(), new Runnable() {
	                            // タイマー再スタート
	                            @Override
	                            public void run() {
	                                if (getUIManager() != null) {
	                                    SmartAppService appService = getUIManager().getAppService();
	                                    if (appService != null) {
	                                        SmartAppReset reset = appService.getAppReset();
	                                        if (reset != null) {
	                                            // Restarts with the same SKB_EXEC reason that the
	                                            // stop callback below uses, so the two calls pair
	                                            // up.
	                                            reset.startTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
	                                        }
	                                    }
	                                }
	                            }
	                        }, new Runnable() {
	                            // タイマー停止
	                            @Override
	                            public void run() {
	                                if (getUIManager() != null) {
	                                    SmartAppService appService = getUIManager().getAppService();
	                                    if (appService != null) {
	                                        SmartAppReset reset = appService.getAppReset();
	                                        if (reset != null) {
	                                            reset.stopTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
	                                        }
	                                    }
	                                }
	                            }
	                        });
	                dialog = mDialog;
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        // Any failure in lookup, construction or the cast falls back to the base dialog;
	        // mDialog is then not assigned here.
	        dialog = super.onCreateDialog(savedInstanceState);
	    }
	    return dialog;
	}

    @Override
    protected void onClickButton(int buttonId, Enum<?> eventId, Bundle param, boolean isSync) {
        // Both branches put the current field text under RESULT before delegating; a null bundle
        // is replaced by a new one, so with 1234 typed the event always carries RESULT=1234.
        if (param == null) {
            param = new Bundle();
            param.putString("RESULT", getInputId());
            super.onClickButton(buttonId, eventId, param, isSync);
        } else {
            param.putString("RESULT", getInputId());
            super.onClickButton(buttonId, eventId, param, isSync);
        }
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause()");
        // Only a SkbBlueDialog has its software keyboard closed; other dialog types are left as
        // they are.
        if (mDialog != null && (mDialog instanceof SkbBlueDialog)) {
            ((SkbBlueDialog) mDialog).closeSkb();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "onDestroyView()");
        // The listener is removed only if the field was set up, which happens only for a mapped
        // dialog type.
        super.onDestroyView();
        mPrintButton = null;
        if (mIdEdit != null) {
            mIdEdit.removeTextChangedListener(mIdEditTextWatcher);
            mIdEditTextWatcher = null;
            mIdEdit = null;
        }
    }

    /**
     * Holds one registered dialog type: the layout to inflate, a container ID and the dialog class
     * to construct.
     */
    private static class ExtendDialogAttr {
        private int mLayoutId;
        private Class<? extends BlueDialog> mBlueDialog;
        private int mContainerId;

        /**
         * @param layoutId
         *            V層のLayoutリソースインデックス番号
         * @param containerId
         *            Dialog表示先のViewGroupのリソースインデックス番号
         * @param blueDialog
         *            Dialogクラス
         */
        public ExtendDialogAttr(int layoutId, int containerId, Class<? extends BlueDialog> blueDialog) {
            mLayoutId = layoutId;
            mContainerId = containerId;
            mBlueDialog = blueDialog;
        }

        /**
         * Layout.xmlのリソースインデックスを取得する
         *
         * @return Layout.xmlのリソースインデックス
         */
        public int getmLayoutId() {
            return mLayoutId;
        }

        /**
         * Dialog表示先のViewGroupのリソースインデックス番号
         *
         * @return View group
         */
        public int getmContainerId() {
            return mContainerId;
        }

        /**
         * BlueDialogクラス
         *
         * @return BlueDialog class
         */
        public Class<? extends BlueDialog> getmBlueDialog() {
            return mBlueDialog;
        }
    }

    /**
     * Reads the live field text, so the result reflects whatever the watcher left, at most four
     * characters.
     */
    public String getInputId(){
    	return mIdEdit.getText().toString();
    }

	@Override
	protected void closeSkb() {
        if (mDialog != null && (mDialog instanceof SkbBlueDialog)) {
            ((SkbBlueDialog) mDialog).closeSkb();
        }
	}

	/**
	 * Inner, not static, so it can reach the enclosing fragment's mPrintButton.
	 */
	class IdEditTextWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			int txtLength = s.length();
			// Example: text becomes 12345 (length 5), so the range from 4 to 5 is deleted, leaving
			// 1234, and Buzzer.play(1) is called; the deletion fires the watcher callbacks again
			// with length 4.
			if (txtLength > IdInputFragment.MAX_LENGTH) {
				s.delete(IdInputFragment.MAX_LENGTH, txtLength);
				Buzzer.play(1);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: 0001 enables printing, 0000 is full length but equals ID_ZERO so stays
			// disabled, and 123 disables it; a five-character state also passes here, but the
			// re-fire after trimming settles the button on the kept four characters.
			if ((s.length() >= MAX_LENGTH) && (!ID_ZERO.equals(s.toString()))) {
				KeyAvailability.setKeyAvailability(mPrintButton, true);

			} else {
				KeyAvailability.setKeyAvailability(mPrintButton, false);

			}
		}
	}
	
    /**
     * IdInputFragmentインスタンス生成用のビルダー
     */
    public static class Builder extends BlueDialogFragment.Builder {

        /**
         * Each override only narrows the return type so chained calls stay on this Builder; the
         * cast relies on the base setters returning this builder.
         */
        @Override
        public Builder setRestoreDialog(boolean isrestore) {
            return (Builder) super.setRestoreDialog(isrestore);
        }

        /**
         * ダイアログ開時のブザー
         * @param buzzerType ブザー回数
         */
        @Override
        public Builder setOpenBuzzer(int buzzerType) {
            return (Builder) super.setOpenBuzzer(buzzerType);
        }

        /**
         * タイマーのタイムアウト時間
         * @param miri ミリ秒
         */
        @Override
        public Builder setTimeout(long miri) {
            return (Builder) super.setTimeout(miri);
        }

        /**
         * イベントに紐づく引数
         * @param bundle 引数
         */
        @Override
        public Builder setEventParams(Bundle bundle) {
            return (Builder) super.setEventParams(bundle);
        }

        /**
         * 画面の説明文
         * @param stringResorceId 文字列のリソースID
         * @param args 文字列フォーマットのパラメータ
         */
        @Override
        public Builder setMessage(int stringResorceId, String... args) {
            return (Builder) super.setMessage(stringResorceId, args);
        }

        /**
         * 画面の説明文
         * @param stringResorceId 文字列のリソースID配列
         * @param args 文字列フォーマットのパラメータ
         */
        @Override
        public Builder setMessage(int[] stringResorceId, String... args) {
            return (Builder) super.setMessage(stringResorceId, args);
        }

        /**
         * 画面の肯定ボタン
         * @param stringResorceId 文字列のリソースID
         * @param eventId イベントID
         * @param param 押下時にダイアログを閉じるか
         */
        @Override
        public Builder setPositiveButton(int stringResorceId, Enum<?> eventId, boolean param) {
            return (Builder) super.setPositiveButton(stringResorceId, eventId, param);
        }

        /**
         * 画面の中立ボタン
         * @param stringResorceId 文字列のリソースID
         * @param eventId イベントID
         * @param param 押下時にダイアログを閉じるか
         */
        @Override
        public Builder setNeutralButton(int stringResorceId, Enum<?> eventId, boolean param) {
            return (Builder) super.setNeutralButton(stringResorceId, eventId, param);
        }

        /**
         * 画面の否定ボタン
         * @param stringResorceId 文字列のリソースID
         * @param eventId イベントID
         * @param param 押下時にダイアログを閉じるか
         */
        @Override
        public Builder setNegativeButton(int stringResorceId, Enum<?> eventId, boolean param) {
            return (Builder) super.setNegativeButton(stringResorceId, eventId, param);
        }

        /**
         * バックキー押下時の動作
         * @param backPress ボタン
         */
        @Override
        public Builder setBackPressed(int backPress) {
            return (Builder) super.setBackPressed(backPress);
        }

        /**
         * ダイアログ呼出時に送信されるイベントID
         * @param createEventId イベントID
         */
        @Override
        public Builder setCreateEvent(Enum<?> createEventId) {
            return (Builder) super.setCreateEvent(createEventId);
        }

        /**
         * アプリとしての状態変更
         * @param appState アプリの状態
         * @param faultCard リソースID
         * @param faultId エラー種別
         */
        @Override
        public Builder setAppState(int appState, int faultCard, int faultId) {
            return (Builder) super.setAppState(appState, faultCard, faultId);
        }

        @Override
        public Builder setAppReset(boolean autoreset, boolean appReset) {
            return (Builder) super.setAppReset(autoreset, appReset);
        }

        /**
         * The no-argument build is refused because this fragment needs a dialog type and title;
         * callers use build(String, int).
         */
        @Override
        public DialogFragment build() {
            throw new UnsupportedOperationException();
        }

        /**
         * DialogFragmentのインスタンスを生成する
         *
         * @param dialogType
         *            Dialogのタイプ
         * @param editTitle
         *            数値入力テイトルの文字列のリソースID
         * @return DialogFragmentインスタンス
         * @throws UnsupportedOperationException
         *             dialogTypeが ExtendDialogMapに存在しない場合。
         */

        public DialogFragment build(String dialogType, int editTitle) throws UnsupportedOperationException {
            // The base build result is discarded; the new fragment below gets mParams with the two
            // extra keys.
            super.build();

            // An unknown type is rejected before anything is stored, so a built fragment always
            // carries a type that onCreateDialog can map.
            if (ExtendDialogMap.get(dialogType) == null) {
                throw new UnsupportedOperationException();
            }
            mParams.putString(ARGS_EXTEND_DIALOG, dialogType);
            mParams.putInt(ARGS_EDIT_TITLE, editTitle);
            DialogFragment fragment = new IdInputFragment();
            fragment.setArguments(mParams);
            return fragment;
        }
    }
}
