/*
 * Shows a password or protection-code entry dialog built from a layout and a BlueDialog subclass,
 * both chosen by a key in ExtendDialogMap. Builder puts the options into the arguments Bundle, and
 * build(type) records the key there. onCreateDialog then creates the registered dialog class by
 * reflection. onCreateView runs after it, inflates the matching layout, configures that dialog and
 * wires input filters and watchers on the fields. PasswordEditTextWatcher keeps the OK button and
 * the password length in step with the text, and onClickButton adds the entered values to the
 * result Bundle.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.lang.reflect.Constructor;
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
import jp.co.velralio.advop.smartapp.ui.common.Utils;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartfax.R;

public class PasswordInputFragment extends BlueDialogFragment {

	private final static String TAG = "UI:CM:PWF";

    public static final String KEY_PASSWORD_DIALOG     = "KEY_PASSWORD_DIALOG";

    /**
     * Maps the key given to Builder.build(type) to a layout, a container id and a dialog class.
     * With only KEY_PASSWORD_DIALOG registered, build(type) throws for any other key, and
     * onCreateView and onCreateDialog fall back to the parent's plain dialog.
     */
    private static final Map<String, ExtendDialogAttr> ExtendDialogMap = new HashMap<String, ExtendDialogAttr>();
    static {
    	ExtendDialogMap.put(KEY_PASSWORD_DIALOG, new ExtendDialogAttr(R.layout.f_dialog03_menubt_01_pwd,
    			R.id.smartapp_bluedialog_container,FcodePasswordDialog.class));
    };

	/**
	 * Argument keys shared by the Builder setters and onCreateView. Every value read there has a
	 * default, so a setter that is never called leaves the matching field at the default declared
	 * below.
	 */
	private static final String ARGS_EXTEND_DIALOG  = "EXTEND_DIALOG";
	static final String ARGS_PASSWORD_LENGTH        = "PASSWORD_LENGTH";
    static final String ARGS_USER_NAME_LENGTH       = "ARGS_USER_NAME_LENGTH";
	static final String ARGS_ALLOWED_VACANCY        = "ALLOWED_VACANCY";
	static final String ARGS_USER_NAME_DISP         = "ARGS_USER_NAME_DISP";
    static final String ARGS_DISP_TYPE              = "ARGS_DISP_TYPE";
    static final String ARGS_INPUT_TYPE             = "ARGS_INPUT_TYPE";

	public static final int    DEFAULT_PASSWORD_LENGTH = 20;
	public static final int    DEFAULT_USER_NAME_LENGTH = 128;
	public static final String DISP_TYPE_PASSWORD = "DISP_TYPE_PASSWORD";
	public static final String DISP_TYPE_PROTECTION_CODE = "DISP_TYPE_PROTECTION_CODE";

    static final float ALPHA_NORMAL_FLOAT     = 1.0f;
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

	/**
	 * Per-instance copies of the arguments, filled in onCreateView and read later by the watchers.
	 * They keep these initial values when no arguments Bundle exists.
	 */
	int mMaxPasswordLength = DEFAULT_PASSWORD_LENGTH;
    int mMaxUserNameLength = DEFAULT_USER_NAME_LENGTH;
	Boolean mIsAllowedVacancy = false;
	Boolean mIsUserNameDisp = false;
    String mCaptionDispType = DISP_TYPE_PASSWORD;
    int mInputType = InputType.TYPE_CLASS_PHONE;
	Button mOkButton;
	EditText mPasswordEdit;
	EditText mUserNameEdit;
	PasswordEditTextWatcher mPasswordEditTextWatcher;
	BlueDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        View view;
        Bundle args = getArguments();

        if (args != null) {

			mMaxPasswordLength = args.getInt(ARGS_PASSWORD_LENGTH, DEFAULT_PASSWORD_LENGTH);
			mMaxUserNameLength = args.getInt(ARGS_USER_NAME_LENGTH, DEFAULT_USER_NAME_LENGTH);
			mIsAllowedVacancy = args.getBoolean(ARGS_ALLOWED_VACANCY ,false);
			mIsUserNameDisp = args.getBoolean(ARGS_USER_NAME_DISP, false);
			mCaptionDispType = args.getString(ARGS_DISP_TYPE, DISP_TYPE_PASSWORD);
			mInputType = args.getInt(ARGS_INPUT_TYPE, InputType.TYPE_CLASS_PHONE);

			// A missing or unregistered ARGS_EXTEND_DIALOG key gives null here, and the parent's
			// view is returned with none of the fields below set up.
			ExtendDialogAttr extattr = ExtendDialogMap.get(args.getString(ARGS_EXTEND_DIALOG));
            if (extattr == null) {
                return super.onCreateView(inflater, container, savedInstanceState);
            }
            view = inflater.inflate(extattr.getmLayoutId(), container, false);
            // getDialog() already holds the instance made in onCreateDialog, because the platform
            // DialogFragment builds its dialog before asking for the view. The cast holds because
            // FcodePasswordDialog is the class registered for the only key.
            FcodePasswordDialog dialog = (FcodePasswordDialog)getDialog();
            
            dialog.setIsUserNameDisp(mIsUserNameDisp);
            dialog.setDispType(mCaptionDispType);
            dialog.setInputType(mInputType);
            setupMessage(dialog, args);

            setupButton(dialog, args);
            // An event stored under CREATE_DIALOG_EVENTID is sent only when it is a GenericId. It
            // carries this fragment, the dialog and the caller's EVENT_PARAMS bundle under
            // FRAGMENT, DIALOG and PARAM_BUNDLE.
            Enum<?> eventId = (Enum<?>)args.getSerializable("CREATE_DIALOG_EVENTID");
            if (eventId instanceof GenericId) {
                ParamSet param = new ParamSet();
                param.put("FRAGMENT", this);
                param.put("DIALOG", dialog);
                param.put("PARAM_BUNDLE", args.getBundle("EVENT_PARAMS"));
                getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId) eventId, param));
            }

			mOkButton = (Button)view.findViewById(R.id.blue_dialog_button3);
			mPasswordEdit = (EditText)view.findViewById(R.id.blue_dialog_input);
			// The watcher is kept in a field so that onDestroyView can detach this same instance.
			mPasswordEditTextWatcher = new PasswordEditTextWatcher();
			mPasswordEdit.addTextChangedListener(mPasswordEditTextWatcher);
			mPasswordEdit.setCustomSelectionActionModeCallback(new NoEditActionModeCallback());

			// Rejects a whole inserted chunk unless every character is a digit, '*', '#' or space.
			// Typing "12#" passes, while pasting "12a" inserts nothing, because returning ""
			// replaces the chunk with nothing and returning s keeps it.
			InputFilter alnumSymFilter = new InputFilter() {
				@Override
				public CharSequence filter(CharSequence s, int start, int end, Spanned dest, int dstart, int dend) {
					if (!s.toString().matches("[0-9\\*#\\x20]*"))
					{
						return "";
					}
					return s;
				}
			};
			
            InputFilter lengthFilter = new InputFilter.LengthFilter(mMaxPasswordLength);
            // The length filter comes first, so an over-long paste is cut to mMaxPasswordLength
            // before the character check sees it.
            InputFilter [] filters = new InputFilter[] {lengthFilter, alnumSymFilter};
            
            // For a protection code the character filter is replaced by
            // InputFilterUtility.NumberFilter, with the same length limit kept.
            if (mCaptionDispType.equals(DISP_TYPE_PROTECTION_CODE)) {
                InputFilter numberFilter = new InputFilterUtility.NumberFilter();
                filters = new InputFilter[] {lengthFilter, numberFilter};

            }

			mUserNameEdit = (EditText)view.findViewById(R.id.blue_dialog_input_user);
			// With the user name field shown, the password gets a second watcher that trims
			// through Utils.isOverLength. Its filters are also reduced to the length limit alone,
			// which replaces both the character filter and the NumberFilter chosen above.
			if (mIsUserNameDisp) {
				mPasswordEdit.addTextChangedListener(createTextWatcher(mMaxPasswordLength, mPasswordEdit));
				mUserNameEdit.addTextChangedListener(createTextWatcher(mMaxUserNameLength, mUserNameEdit));
				mUserNameEdit.setCustomSelectionActionModeCallback(new NoEditActionModeCallback());
				InputFilter lengthFilterUser = new InputFilter.LengthFilter(mMaxUserNameLength);
				InputFilter [] filtersUser = new InputFilter[] {lengthFilterUser};
				mUserNameEdit.setFilters(filtersUser);
                filters = new InputFilter[] {lengthFilter};
			}

			mPasswordEdit.setFilters(filters);
			// Sets the starting state of OK before any text change: it is enabled only when an
			// empty entry is allowed. PasswordEditTextWatcher updates it from then on.
			if (mIsAllowedVacancy) {
    			KeyAvailability.setKeyAvailability(mOkButton, true);
            } else {
               KeyAvailability.setKeyAvailability(mOkButton, false);
            }
	
			// Keeps the soft keyboard hidden when the dialog window first appears.
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dialog;

    	Logger.d(TAG, "onCreateDialog()");

        try {
            Bundle args = getArguments();
            if (args == null) {
                return super.onCreateDialog(savedInstanceState);
            }
            ExtendDialogAttr extattr = ExtendDialogMap.get(args.getString(ARGS_EXTEND_DIALOG));
            if (extattr == null) {
                return super.onCreateDialog(savedInstanceState);
            }

            // Looks up the public constructor taking (Activity, Runnable, Runnable, Runnable).
            // Every class registered in ExtendDialogMap must declare that signature, as
            // ProtectCodeInputDialog does.
            Constructor<? extends BlueDialog> constructor =
                    extattr.getmBlueDialog().getConstructor(Activity.class, Runnable.class, Runnable.class, Runnable.class);
            // The arguments, in order, are the parent's TimerRunnable, a runnable that starts the
            // app reset timer and one that stops it, both tagged SKB_EXEC. The null checks make
            // either runnable do nothing when the UI manager, app service or reset object is
            // absent.
            mDialog = constructor.newInstance(getActivity(), new BlueDialogFragment.TimerRunnable(), 
            		new Runnable() {
						@ Override
						public void run() {
							if (getUIManager() != null) {
								SmartAppService appService = getUIManager().getAppService();
								if (appService != null) {
									SmartAppReset appReset = appService.getAppReset();
									if (appReset != null) {
										appReset.startTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
									}
								}
							}
						}
					}, new Runnable() {
						@ Override
						public void run() {
							if (getUIManager() != null) {
								SmartAppService appService = getUIManager().getAppService();
								if (appService != null) {
									SmartAppReset appReset = appService.getAppReset();
									if (appReset != null) {
										appReset.stopTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
									}
								}
							}
					}
            });

            // mDialog keeps the created instance for onPause and closeSkb, which close the soft
            // keyboard through it when it is a SkbBlueDialog.
            dialog = mDialog;
        } catch (RuntimeException e) {
        	// エラー処理をしないケース
        	throw e;
        } catch (Exception e) {
        	// Checked reflection failures, such as a missing constructor or one that throws, are
        	// logged, and the parent's default dialog is used instead.
        	Logger.e(TAG,"Exception:"+e);
			dialog = super.onCreateDialog(savedInstanceState);
		}

        return dialog;
    }

    /**
     * Adds the entered password as RESULT and the user name as PARAM_RESULT_MORE to the button's
     * params, creating a Bundle when none was given. The parent then dispatches the button event
     * with it.
     */
    @Override
	protected void onClickButton(int which, Enum<?> eventId, Bundle params, boolean autoClose) {
    	if (params == null) {
    		params = new Bundle();
        	params.putString("RESULT", getInputPassword());
        	params.putString("PARAM_RESULT_MORE", getInputUserName());
   	  		super.onClickButton(which, eventId, params, autoClose);
 		} else {
        	params.putString("RESULT", getInputPassword());
        	params.putString("PARAM_RESULT_MORE", getInputUserName());
        	super.onClickButton(which, eventId, params, autoClose);
        }
	}

	@ Override
	public void onPause() {
		Logger.d(TAG, "onPause()");
		// キーボードが表示されたままの場合に備え、onPause()でキーボードを閉じる。
    	if (mDialog != null && mDialog instanceof SkbBlueDialog) {
			((SkbBlueDialog)mDialog).closeSkb();
    	}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The parent runs first. The button and fields are then released and the password watcher
		// detached, so the fragment keeps no link to the destroyed views.
		super.onDestroyView();

		mOkButton = null;
		if( mPasswordEdit != null ) {
			mPasswordEdit.removeTextChangedListener(mPasswordEditTextWatcher);
			mPasswordEditTextWatcher = null;
			mPasswordEdit = null;
		}
		if( mUserNameEdit != null ) mUserNameEdit = null;
	}

	/**
	 * Both getters read the live field text, so they need the view created in onCreateView and not
	 * yet released in onDestroyView.
	 */
	private String getInputPassword() {
		return mPasswordEdit.getText().toString();
	}

	private String getInputUserName() {
		return mUserNameEdit.getText().toString();
	}

	/**
	 * Overrides the parent's hook by delegating to the dialog when it is a SkbBlueDialog;
	 * otherwise it does nothing.
	 */
	@Override
	protected void closeSkb() {
		if (mDialog != null && mDialog instanceof SkbBlueDialog) {
			((SkbBlueDialog)mDialog).closeSkb();
		}
	}

	/**
	 * Builds a watcher that, after each change, asks Utils whether the fixed string is over max.
	 * If so, it removes the final character of the text and puts the cursor at the end. setText
	 * fires afterTextChanged again, so the trim repeats until the text fits.
	 */
	private TextWatcher createTextWatcher(int maxLen, EditText textinput) {
		final EditText edit = textinput;
		final int max = maxLen;
		TextWatcher watcher = new TextWatcher() {
			// Never reassigned, so getFixedString always receives 0.
			int currentStart = 0;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@SuppressWarnings("deprecation")
			@Override
			public void afterTextChanged(Editable s) {
				String tmpString = Utils.getFixedString(s, currentStart);
				if (Utils.isOverLength(tmpString, max)) {
					edit.setText(edit.getText().toString().substring(0,edit.getText().toString().length()-1));
					edit.setSelection(edit.getText().toString().length());
				}
			}
		};
		return watcher;
	}

	/**
	 * Attached to the password field whenever a registered layout is used. It keeps the OK
	 * availability and the hard length limit in step with the text.
	 */
	class PasswordEditTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(
				CharSequence s, int start, int before, int count) {
			// When an empty entry is not allowed, OK is enabled only while at least one character
			// is present. For example, deleting the last remaining digit disables it.
			int txtLength = s.length();
			if (mIsAllowedVacancy) {
				KeyAvailability.setKeyAvailability(mOkButton, true);
			} else {
				if (txtLength > 0) {
					KeyAvailability.setKeyAvailability(mOkButton, true);
				} else {
					KeyAvailability.setKeyAvailability(mOkButton, false);
				}
			}
		}

		@Override
		public void afterTextChanged( Editable s ) {
			// With a limit of 20 and 22 characters, delete(20, 22) keeps the first 20 and the
			// buzzer sounds once.
			int txtLength = s.length();
			if (txtLength > mMaxPasswordLength) {
				//パスワードの最大長以上を入れられないようにする
				s.delete(mMaxPasswordLength, txtLength);
				Buzzer.play(1);
			}
		}
	}

    /**
     * Collects options into the parent's params Bundle. Each override only narrows the return
     * type, so chained calls keep this Builder's own setters available.
     */
    public static class Builder extends BlueDialogFragment.Builder {

        public Builder() {
            super();
        }

        public PasswordInputFragment.Builder setPasswordLength(int value) {
            getParams().putInt(ARGS_PASSWORD_LENGTH, value);
            return this;
        }
        public PasswordInputFragment.Builder setUserNameLength(int value) {
            getParams().putInt(ARGS_USER_NAME_LENGTH, value);
            return this;
        }

		public PasswordInputFragment.Builder setAllowedVacancy(Boolean isAllowedVacancy) {
	        getParams().putBoolean(ARGS_ALLOWED_VACANCY, isAllowedVacancy);
	        return this;
	    }
		public PasswordInputFragment.Builder setUserNameDisp(Boolean isUserNameDisp) {
	        getParams().putBoolean(ARGS_USER_NAME_DISP, isUserNameDisp);
	        return this;
	    }

        public PasswordInputFragment.Builder setDispType(String dispType) {
            getParams().putString(ARGS_DISP_TYPE, dispType);
            return this;
        }
        public PasswordInputFragment.Builder setInputType(int inputType) {
            getParams().putInt(ARGS_INPUT_TYPE, inputType);
            return this;
        }

		@Override
		public PasswordInputFragment.Builder setRestoreDialog(boolean isRestoring) {
			return (PasswordInputFragment.Builder)super.setRestoreDialog(isRestoring);
		}

		@Override
		public PasswordInputFragment.Builder setOpenBuzzer(int buzzerSound) {
			return (PasswordInputFragment.Builder)super.setOpenBuzzer(buzzerSound);
		}

		@Override
		public PasswordInputFragment.Builder setTimeout(long timeout) {
			return (PasswordInputFragment.Builder)super.setTimeout(timeout);
		}

		@Override
		public PasswordInputFragment.Builder setEventParams(Bundle params) {
			return (PasswordInputFragment.Builder)super.setEventParams(params);
		}

		@Override
		public PasswordInputFragment.Builder setMessage(int msgId, String... objs) {
			return (PasswordInputFragment.Builder)super.setMessage(msgId, objs);
		}

		@Override
		public PasswordInputFragment.Builder setMessage(int[] msgId, String... objs) {
			return (PasswordInputFragment.Builder)super.setMessage(msgId, objs);
		}

		@Override
		public PasswordInputFragment.Builder setPositiveButton(int caption, Enum<?> event, boolean isAsync) {
			return (PasswordInputFragment.Builder)super.setPositiveButton(caption, event, isAsync);
		}

		@Override
		public PasswordInputFragment.Builder setNeutralButton(int caption, Enum<?> event, boolean isAsync) {
			return (PasswordInputFragment.Builder)super.setNeutralButton(caption, event, isAsync);
		}

		@Override
		public PasswordInputFragment.Builder setNegativeButton(int caption, Enum<?> event, boolean isAsync) {
			return (PasswordInputFragment.Builder)super.setNegativeButton(caption, event, isAsync);
		}

		@ Override
		public PasswordInputFragment.Builder setCreateEvent(Enum<?> event) {
			return (PasswordInputFragment.Builder)super.setCreateEvent(event);
		}

        @Override
		public PasswordInputFragment.Builder setAppState(int stat, int ledtype, int buzzer) {
			return (PasswordInputFragment.Builder)super.setAppState(stat, ledtype, buzzer);
		}

		@Override
		public PasswordInputFragment.Builder setAppReset(boolean restart, boolean resetMVP) {
			return (PasswordInputFragment.Builder)super.setAppReset(restart, resetMVP);
		}

		/**
		 * The dialog key chooses the layout and dialog class, so callers must use build(type).
		 */
		@Override
		public DialogFragment build() {
			// サポートしていない
			throw new UnsupportedOperationException();
		}

        /**
         * Rejects a key that is not in ExtendDialogMap with UnsupportedOperationException.
         * Otherwise it stores the key in mParams and attaches that Bundle to a new fragment. The
         * fragment returned by super.build() is discarded.
         */
        public DialogFragment build(String type) throws UnsupportedOperationException {
        	super.build();

			ExtendDialogAttr extattr = ExtendDialogMap.get(type);
			if (extattr == null) {
				throw new UnsupportedOperationException();
			}
			mParams.putString(ARGS_EXTEND_DIALOG, type);
			DialogFragment dialog = new PasswordInputFragment();
			dialog.setArguments(mParams);
			return dialog;
        }
    }

	/**
	 * Holds the layout, container id and dialog class registered under one key. Instances are
	 * created only in the static initialiser and are never changed afterwards.
	 */
	private static class ExtendDialogAttr {

		private int mLayoutId;
        private int mContainerId;

		private Class<? extends BlueDialog> mBlueDialog;

        public ExtendDialogAttr( int layoutId, int containerId, Class<? extends BlueDialog> dialog) {
			mLayoutId = layoutId;
			mContainerId = containerId;
			mBlueDialog = dialog;
		}

		public int getmLayoutId() {
			return mLayoutId;
		}
		public int getmContainerId() {
			return mContainerId;
		}
		public Class<? extends BlueDialog> getmBlueDialog() {
			return mBlueDialog;
		}
	}
}
