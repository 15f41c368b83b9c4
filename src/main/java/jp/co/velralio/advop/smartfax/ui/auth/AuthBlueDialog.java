/*
 * A blue dialog that shows the active authentication device and, when at most one device is
 * offered, a numeric user-code field. onCreate picks one of two layouts, then shows either a
 * device-select panel (two or more devices) or the user-code field, and labels the current device
 * read from the shared AuthSettingDataHolder. The positive button writes the current device back
 * to that holder, and also the typed code when the device is "user_code_func", before invoking the
 * positive listener. The select button opens a second dialog hosting DeviceSelectFragment, and
 * setDeviceName lets a caller change the shown device. A text watcher and an editor listener keep
 * the code within eight characters and switch the OK button and the clear/pop icons according to
 * whether the field is empty.
 */
package jp.co.velralio.advop.smartfax.ui.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SkbBlueDialog;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.common.NoEditActionModeCallback;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;

/**
 *  Authentication Function blue dialog
 *
 */
public class AuthBlueDialog extends SkbBlueDialog {

    private static String TAG = "UI:AuthBDlg";
    /**
     * Shared authentication state: onCreate reads the current device from it, and the positive
     * button writes the device and user code back.
     */
    private AuthSettingDataHolder mAuthSettingDataHolder;

    /**
     * These four views are looked up only in the single-device branch of onCreate and stay null
     * when the device-select panel is shown instead.
     */
    private EditText mInputUserCode;
    private ImageView mImgClear;
    private ImageView mImgPop;
    private Button mBtnPositive;

    /**
     * Longest user code EditTextWatcher accepts; any longer input is reverted to the previous
     * text.
     */
    private static final int USERCODE_MAXLENGTH = 8;

    /**
     * Chooses the layout without the feed area when onCreate has to set the content.
     */
    private boolean isBackKey = false;
    /**
     * Device ids offered; whether there are two or more decides which panel onCreate shows.
     */
    private String[] mDeviceArray;
    /**
     * Current device id. onCreate replaces the constructor value with the holder's current device,
     * and getDeviceResource picks one from mDeviceArray if that is null.
     */
    private String mDeviceName;
    private UIManager mUiManager;

    /**
     * Constructor
     * Set each runnable.
     *
     * @param contect Activity
     * @param manager UIManager
     * @param array String[]
     * @param name String : Device Name
     * @param okListener Runnable / Normal process.
     * @param timerStartListener Runnable / if need to reset Auto reset timer,  set this param .
     * @param timerStopListener Runnable / if need to stop Auto reset timer, set this param .
     * @param isBack true to use the layout without the feed area
     */
    public AuthBlueDialog(Activity contect, UIManager manager, String[] array, String name, Runnable okListener,
            Runnable timerStartListener, Runnable timerStopListener, boolean isBack) {
        super(contect, okListener, timerStartListener, timerStopListener);
        mAuthSettingDataHolder = ((SmartFaxApplication) contect
                .getApplication()).getAuthSettingDataHolder();
        mUiManager = manager;
        // The array is cloned, so later changes to the caller's array do not affect this dialog; a
        // null array throws here.
        mDeviceArray = array.clone();
        mDeviceName = name;
        isBackKey = isBack;
    }


    private View rootView = null;
    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate()");

        dialogOnCreate(savedInstanceState);


        // Content is set only when the window has no smartapp_bluedialog_container view yet;
        // otherwise the existing content is kept.
        rootView = this.getWindow().findViewById(R.id.smartapp_bluedialog_container);
        if (rootView == null) {
            Logger.d(TAG,"view == null");

            if(isBackKey){
                setContentView(R.layout.auth_dialog_blue_no_feed);
            }else{

                setContentView(R.layout.auth_dialog_blue);

            }
        }
        // fade-in animation
        findViewById(android.R.id.content).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animation_popup_fadein));

        setupButton();

        View buttonPos = findViewById(R.id.blue_dialog_button3);
        buttonPos.setOnClickListener(mOnClickListener);

        RelativeLayout choicePanel = (RelativeLayout) findViewById(R.id.dialog_device_select);
        RelativeLayout buttonChoicePanel = (RelativeLayout) findViewById(R.id.dialog_device_select_button);
        buttonChoicePanel.setOnClickListener(mOnClickListener);
        // With two or more devices the user-code panel is hidden and the selector stays visible;
        // with zero or one, the selector is hidden and the user-code field is set up.
        if (1 < mDeviceArray.length) {
            //user code settings visible=GONE
            RelativeLayout userSettings = (RelativeLayout) findViewById(R.id.dialog_usercode);
            userSettings.setVisibility(View.GONE);
        } else {
            //user code settings visible=VISIBLE
            RelativeLayout buttonUserSetting = (RelativeLayout) findViewById(R.id.dialog_setting_button);
            choicePanel.setVisibility(View.GONE);
            mBtnPositive = (Button) findViewById(R.id.blue_dialog_button3);
            // OK starts disabled and is only enabled once the field holds at least one character.
            KeyAvailability.setKeyAvailability(mBtnPositive, false);
            mInputUserCode = (EditText) findViewById(R.id.dialog_setting_button_edit);
            InputFilter numberFileter = new InputFilterUtility.NumberFilter();

            InputFilter[] fs = new InputFilter[] {numberFileter};
            mInputUserCode.setFilters(fs);
            mInputUserCode.setCustomSelectionActionModeCallback(new NoEditActionModeCallback());
            // The touch listener mirrors the field's pressed state onto the whole setting row.
            mInputUserCode.setOnTouchListener(new EditTextOnTouchListener(buttonUserSetting));
            mInputUserCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            mInputUserCode.setOnClickListener(mOnClickListener);
            mInputUserCode.setOnEditorActionListener(new UserCodeEditorActionListener());
            mInputUserCode.addTextChangedListener(new EditTextWatcher());
            // Setting "" runs EditTextWatcher with length 0, which disables OK and shows the pop
            // icon instead of the clear icon.
            mInputUserCode.setText("");

            mImgClear = (ImageView) findViewById(R.id.img_clear);
            mImgClear.setVisibility(View.INVISIBLE);
            // mImgPop is assigned just below, before any click can happen, so this listener never
            // sees it null.
            mImgClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Buzzer.play(0);
                    mInputUserCode.setText("");
                    KeyAvailability.setKeyAvailability(mBtnPositive, false);
                    mImgClear.setVisibility(View.INVISIBLE);
                    mImgPop.setVisibility(View.VISIBLE);
                }
            });
            mImgPop = (ImageView) findViewById(R.id.img_pop);
            mImgPop.setVisibility(View.VISIBLE);

            buttonUserSetting.setOnClickListener(mOnClickListener);
            // The soft keyboard stays hidden until the row or the field is tapped, which calls
            // openSoftKeyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         }
        setupMessage();

        // Overrides the name passed to the constructor; if the holder returns null,
        // getDeviceResource falls back to getInitialSelectedData.
        mDeviceName = mAuthSettingDataHolder.getCurRestrictDevice();

        Logger.v(TAG, "mDeviceName:" + mDeviceName);

        // A result of 0 means the id is not recognised, and the label keeps its layout text.
        int deviceResId = getDeviceResource();
        if (deviceResId != 0) {
            ((TextView)findViewById(R.id.device_name)).setText(deviceResId);
        }
    }

    /**
     * Device-name is set tot the mDeviceName.
     *
     * @param name mDeviceName
     *
     */
    protected  void setDeviceName(String name) {
        // Updates the label the same way onCreate does; a null name is replaced through
        // getInitialSelectedData.
        mDeviceName = name;
        int deviceResId = getDeviceResource();
        if (deviceResId != 0) {
            ((TextView)findViewById(R.id.device_name)).setText(deviceResId);
        }
    }

    // Button Click Listener
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
                // Clicks are ignored while the dialog is not touchable, and each accepted click
                // first clears touchability, so repeated taps are dropped until it becomes
                // touchable again.
                if (isTouchable()) {
                setTouchable(false);
                switch (v.getId()) {
                case R.id.blue_dialog_button3:
                    // set the devicename restricted at the time from UI
                    mAuthSettingDataHolder.setCurRestrictDevice(mDeviceName);
                    //set the usercode enterd from UI
                    if (mInputUserCode != null && mInputUserCode.getText() != null) {
                        // The typed code is stored only when the current device is
                        // "user_code_func"; mDeviceName is non-null here because getDeviceResource
                        // fills it in onCreate.
                        if (mDeviceName.equals("user_code_func")) {
                            mAuthSettingDataHolder.setUserCode(mInputUserCode.getText().toString());
                        }
                    }
                    mButtonPositiveListener.onClick(AuthBlueDialog.this, AlertDialog.BUTTON_POSITIVE);
                    break;
                    // Opens the second blue dialog with DeviceSelectFragment built from the device
                    // array and current name, then re-enables the tapped view.
                    case R.id.dialog_device_select_button:
                    // Device select button
                    //for device choice,open BlueDialog2nd.
                    Buzzer.play(0);
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT", DeviceSelectFragment.newInstance(mDeviceArray, mDeviceName));
                    param.put("FRAGMENT_TAG", "TAG_MESSAGE_AUTH_DIALOG");
                    mUiManager.sendUIEvent(new UIEvent(null, UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND, param));
                    KeyAvailability.setKeyAvailability(v, true);
                    break;
                    // Tapping either the setting row or the field opens the numeric soft keyboard
                    // for the field.
                    case R.id.dialog_setting_button:
                    case R.id.dialog_setting_button_edit:
                    // usercode authentication
                    Buzzer.play(0);
                    openSoftKeyboard(v);
                    break;
                default:
                    break;
                }
            }
        }
    };

    void openSoftKeyboard(View v) {
        openSkb(mInputUserCode, v, InputType.TYPE_CLASS_NUMBER);
    }

    void closeSoftKeyboard() {
        closeSkb();
    }

    /**
     * Resets the stored code to null and returns the UI to its empty state; the null checks cover
     * the multi-device layout, where these views were never looked up.
     */
    void clearUsercode() {
        // Clear the usercode.
        mAuthSettingDataHolder.setUserCode(null);
        if (mInputUserCode != null) {
            mInputUserCode.setText("");
        }
        KeyAvailability.setKeyAvailability(mBtnPositive, false);
        if (mImgClear != null) {
            mImgClear.setVisibility(View.INVISIBLE);
        }
        if (mImgPop != null) {
            mImgPop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the device id to its caption: for example "key_card_func" gives txid_scmn_f_key_card,
     * and any unknown id, including "", gives 0.
     */
    private int getDeviceResource() {
        int ret = 0;

        if (mDeviceName == null) {
            mDeviceName = getInitialSelectedData();
        }
        if (mDeviceName.equals("user_code_func")) {
            ret = R.string.txid_scmn_f_user_code;
        } else if (mDeviceName.equals("key_counter_func")) {
            ret = R.string.txid_scmn_f_key_counter;
        } else if (mDeviceName.equals("key_card_func")) {
            ret = R.string.txid_scmn_f_key_card;
        } else if (mDeviceName.equals("coin_box_func")){
            ret = R.string.txid_scmn_f_coin_box;
        }
        Logger.i(TAG, "Device ResourceId:" + ret);

        return ret;
    }

    /**
     * Picks the first available device in a fixed priority order (user code, key counter, key
     * card, coin box), regardless of array order; for example {"coin_box_func","key_card_func"}
     * gives "key_card_func". When nothing matches, it logs an error and returns "".
     */
    private String getInitialSelectedData() {
        String ret = "";

        // choose device priority list
        List<String> list = new ArrayList<String>();
        for (String device : mDeviceArray) {
            list.add(device);
        }
        if (list.contains("user_code_func")) {
            ret = "user_code_func";
        } else if (list.contains("key_counter_func")) {
            ret = "key_counter_func";
        } else if (list.contains("key_card_func")) {
            ret = "key_card_func";
        } else if (list.contains("coin_box_func")){
            ret = "coin_box_func";
        } else {
            Logger.e(TAG, "mDeviceArray is null");
        }

        return ret;
    }

    /**
     * UseCode OnEditorActionListener
     *
     */
    class UserCodeEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            // The keyboard closes on an IME Done action without a key event, or on an Enter key
            // event.
            if ((event == null && actionId == EditorInfo.IME_ACTION_DONE) || (event != null &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event != null &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                closeSoftKeyboard();
            }

            // Applies the same empty/non-empty rule as EditTextWatcher; returning false lets the
            // default editor action handling continue.
            if (mInputUserCode.length() != 0) {
                KeyAvailability.setKeyAvailability(mBtnPositive, true);
                if (mImgClear != null) {
                    mImgClear.setVisibility(View.VISIBLE);
                }

                if (mImgPop != null) {
                    mImgPop.setVisibility(View.INVISIBLE);
                }
            } else {
                KeyAvailability.setKeyAvailability(mBtnPositive, false);
                if (mImgClear != null) {
                    mImgClear.setVisibility(View.INVISIBLE);
                }

                if (mImgPop != null) {
                    mImgPop.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }
    }

    class EditTextWatcher implements TextWatcher {
        /**
         * Snapshot of the text before each edit, used to undo an edit that goes past the length
         * limit.
         */
        private String mBeforeText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mBeforeText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable e) {
            Logger.d(TAG, "afterTextChanged()");
            int txtLength = e.length();
            // Example: with eight digits entered, typing a ninth gives length 9 > 8, so the text
            // is replaced with the eight-digit snapshot and buzzer 1 plays; the replace runs this
            // watcher again with length 8.
            if (txtLength > USERCODE_MAXLENGTH) {
                // Set before text if length of editable exceeds the maximum
                e.replace(0, e.length(), mBeforeText, 0, mBeforeText.length());
                Buzzer.play(1);
            }

            // txtLength is the length before any revert; a revert only happens above 8, so the
            // non-empty branch is still correct.
            if (txtLength > 0) {
                KeyAvailability.setKeyAvailability(mBtnPositive, true);
                if (mImgClear != null) {
                    mImgClear.setVisibility(View.VISIBLE);
                }

                if (mImgPop != null) {
                    mImgPop.setVisibility(View.INVISIBLE);
                }
            } else {
                KeyAvailability.setKeyAvailability(mBtnPositive, false);
                if (mImgClear != null) {
                    mImgClear.setVisibility(View.INVISIBLE);
                }

                if (mImgPop != null) {
                    mImgPop.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Mirrors touches on the field onto another view: it presses that view on ACTION_DOWN and
     * releases it on ACTION_UP.
     */
    static class EditTextOnTouchListener implements View.OnTouchListener {
        private View mView;

        private EditTextOnTouchListener(View v) {
            mView = v;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A null event is consumed by returning true; for real events it returns false, so the
            // EditText still handles the touch itself.
            boolean result = true;
            if (event != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mView.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        mView.setPressed(false);
                        break;
                    default:
                        break;
                }
                result = false;
            }
            return result;
        }
    }

}
