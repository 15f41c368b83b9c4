package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.ui.SkbBlueDialog;
import jp.co.velralio.advop.smartfax.R;

/**
 * Dialog for entering a password or protection code. It can also show a user name row above it.
 * The three setters only take effect if they are called before onCreate runs, because onCreate
 * reads the fields once.
 */
public class FcodePasswordDialog extends SkbBlueDialog {
    private View rootView;
    private boolean mIsUserNameDisp = false;
    private String mDispType = "DISP_TYPE_PASSWORD";
    private int mInputType = InputType.TYPE_CLASS_PHONE;

    public FcodePasswordDialog(Activity activity, Runnable runnable, Runnable statTimerRunnable,
            Runnable stopTimerRunnable) {
        super(activity, runnable, statTimerRunnable, stopTimerRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dialogOnCreate(savedInstanceState);

        // When the container already exists, the dialog's own layout is not set and rootView stays
        // non-null. Only in that case is the title text changed further down.
        rootView = getWindow().findViewById(R.id.smartapp_bluedialog_container);
        if (rootView == null) {
            setContentView(R.layout.f_dialog03_menubt_01_pwd);
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_popup_fadein);

        View content = findViewById(android.R.id.content);
        content.startAnimation(anim);

        // Button
        setupButton();
        // The positive listener is only attached if setupButton left the third button visible.
        View button = findViewById(R.id.blue_dialog_button3);
        if (button.getVisibility() == View.VISIBLE) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mButtonPositiveListener != null) {
                        mButtonPositiveListener.onClick(FcodePasswordDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        }

        // Password
        View inputArea = findViewById(R.id.blue_dialog_input_area);
        if (inputArea.getVisibility() == View.VISIBLE) {
            inputArea.setOnClickListener(mOnClickListener);
        }
        EditText editArea = (EditText) findViewById(R.id.blue_dialog_input);
        if (editArea.getVisibility() == View.VISIBLE) {
            editArea.setOnEditorActionListener(mOnEditorActionListener);
            editArea.setOnClickListener(mOnClickListener);
            // Touching the text field highlights the surrounding input area through its pressed
            // state.
            editArea.setOnTouchListener(new EditTextOnTouchListener(inputArea));
            editArea.setInputType(mInputType);
        }

        // Without the user name row, the password row is moved up so it does not leave an empty
        // gap.
        if (mIsUserNameDisp) {
            // User Name
            View inputAreaUser = findViewById(R.id.blue_dialog_input_area_user);
            TextView titleUser = (TextView) findViewById(R.id.blue_dialog_title_user);
            EditText editAreaUser = (EditText) findViewById(R.id.blue_dialog_input_user);
            ImageView lineUser = (ImageView) findViewById(R.id.flagment_line_01_user);
            ImageView pictPopUser = (ImageView) findViewById(R.id.icon_pict_popup02_user);

            inputAreaUser.setVisibility(View.VISIBLE);
            titleUser.setVisibility(View.VISIBLE);
            editAreaUser.setVisibility(View.VISIBLE);
            lineUser.setVisibility(View.VISIBLE);
            pictPopUser.setVisibility(View.VISIBLE);

            inputAreaUser.setOnClickListener(mOnClickListener);
            editAreaUser.setOnEditorActionListener(mOnEditorActionListener);
            editAreaUser.setOnClickListener(mOnClickListener);
            editAreaUser.setOnTouchListener(new EditTextOnTouchListener(inputAreaUser));
            editAreaUser.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            this.updateMarginTopOnSingleLine();
        }

        if (rootView != null) {
            TextView title = (TextView) rootView.findViewById(R.id.blue_dialog_title);
            // Any value other than exactly "DISP_TYPE_PROTECTION_CODE" shows the password title. A
            // null value set through setDispType throws here.
            if (mDispType.equals("DISP_TYPE_PROTECTION_CODE")) {
                title.setText(R.string.txid_scmn_dialg_btn_protect_code);
            } else {
                title.setText(R.string.txid_fax_dialg_btn_password);
            }
        }

        // Message
        setupMessage();
    }

    /**
     * Moves the password title, area, field, line and icon up by 84 each, in pixels, as margins
     * are. The shift is relative to the current margin, so a second call would move them another
     * 84. The layout params of all five views must be MarginLayoutParams.
     */
    private void updateMarginTopOnSingleLine() {
        // Password
        View inputAreaPass = findViewById(R.id.blue_dialog_input_area);
        ViewGroup.MarginLayoutParams inputAreaParam =
                (ViewGroup.MarginLayoutParams) inputAreaPass.getLayoutParams();
        // Designate the difference of changes
        inputAreaParam.topMargin = inputAreaParam.topMargin - 84;
        inputAreaPass.setLayoutParams(inputAreaParam);

        // Title
        TextView titlePass = (TextView) findViewById(R.id.blue_dialog_title);
        ViewGroup.MarginLayoutParams titleParam =
                (ViewGroup.MarginLayoutParams) titlePass.getLayoutParams();
        // Designate the difference of changes
        titleParam.topMargin = titleParam.topMargin - 84;
        titlePass.setLayoutParams(titleParam);

        // Password
        EditText editAreaPass = (EditText) findViewById(R.id.blue_dialog_input);
        ViewGroup.MarginLayoutParams editAreaParam =
                (ViewGroup.MarginLayoutParams) editAreaPass.getLayoutParams();
        // Designate the difference of changes
        editAreaParam.topMargin = editAreaParam.topMargin - 84;
        editAreaPass.setLayoutParams(editAreaParam);

        // Line
        ImageView linePass = (ImageView) findViewById(R.id.flagment_line_01);
        ViewGroup.MarginLayoutParams lineParam =
                (ViewGroup.MarginLayoutParams) linePass.getLayoutParams();
        // Designate the difference of changes
        lineParam.topMargin = lineParam.topMargin - 84;
        linePass.setLayoutParams(lineParam);

        // Pict
        ImageView pictPopPass = (ImageView) findViewById(R.id.icon_pict_popup02);
        ViewGroup.MarginLayoutParams pictPopParam =
                (ViewGroup.MarginLayoutParams) pictPopPass.getLayoutParams();
        // Designate the difference of changes
        pictPopParam.topMargin = pictPopParam.topMargin - 84;
        pictPopPass.setLayoutParams(pictPopParam);
    }

    public void setIsUserNameDisp(boolean isDisp) {
        mIsUserNameDisp = isDisp;
    }

    public void setDispType(String dispType) {
        mDispType = dispType;
    }

    public void setInputType(int inputType) {
        mInputType = inputType;
    }

    /**
     * Done or Enter closes the soft keyboard and consumes the action. Every other action is left
     * to the default handling.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean processed = false;
            if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                closeSkb();
                processed = true;
            }
            return processed;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sounds for every click, including ids that match no case.
            Buzzer.onBuzzer(0);
            switch (v.getId()) {
                case R.id.blue_dialog_input_area:
                case R.id.blue_dialog_input: {
                    View view = findViewById(R.id.blue_dialog_input_area);
                    EditText editText = (EditText) findViewById(R.id.blue_dialog_input);
                    // With the user name shown, the password is cleared on each tap and always
                    // opens as a text web password, ignoring mInputType.
                    if (mIsUserNameDisp) {
                        if (!TextUtils.isEmpty(editText.getText())) {
                            editText.setText("");
                        }
                        openSkb(editText, view, InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                    } else {
                        openSkb(editText, view, mInputType);
                    }
                }
                    break;
                case R.id.blue_dialog_input_area_user:
                case R.id.blue_dialog_input_user: {
                    View view = findViewById(R.id.blue_dialog_input_area_user);
                    EditText editText = (EditText) findViewById(R.id.blue_dialog_input_user);
                    // The user name keyboard uses the same TYPE_CLASS_TEXT set on the field in
                    // onCreate.
                    openSkb(editText, view, InputType.TYPE_CLASS_TEXT);
                }
                    break;
            }
        }
    };

    /**
     * Mirrors press and release onto the given input area. Returns false for real events so the
     * text field still handles them, and true only for a null event.
     */
    static class EditTextOnTouchListener implements View.OnTouchListener {
        private View mView;

        private EditTextOnTouchListener(View v) {
            mView = v;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = true;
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
                consumed = false;
            }
            return consumed;
        }
    }
}
