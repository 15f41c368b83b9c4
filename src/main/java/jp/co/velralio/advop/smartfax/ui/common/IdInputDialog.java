package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.ui.SkbBlueDialog;
import jp.co.velralio.advop.smartfax.R;

/**
 * Dialog with a single input field for an ID, always entered on the phone keypad.
 */
public class IdInputDialog extends SkbBlueDialog {
    private View rootView;

    public IdInputDialog(Activity activity, Runnable runnable, Runnable statTimerRunnable,
            Runnable stopTimerRunnable) {
        super(activity, runnable, statTimerRunnable, stopTimerRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dialogOnCreate(savedInstanceState);

        // The dialog's own layout is set only when the shared container is absent from the window.
        rootView = getWindow().findViewById(R.id.smartapp_bluedialog_container);
        if (rootView == null) {
            setContentView(R.layout.f_dialog03_menubt_01);
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_popup_fadein);

        View content = findViewById(android.R.id.content);
        content.startAnimation(anim);

        // Button
        setupButton();
        View button = findViewById(R.id.blue_dialog_button3);
        // The positive listener is only attached if setupButton left the third button visible.
        if (button.getVisibility() == View.VISIBLE) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mButtonPositiveListener != null) {
                        mButtonPositiveListener.onClick(IdInputDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        }

        // Input
        View view = findViewById(R.id.blue_dialog_input_area);
        if (view.getVisibility() == View.VISIBLE) {
            view.setOnClickListener(mOnClickListener);
        }
        EditText editText = (EditText) findViewById(R.id.blue_dialog_input);
        if (editText.getVisibility() == View.VISIBLE) {
            editText.setOnEditorActionListener(mOnEditorActionListener);
            editText.setOnClickListener(mOnClickListener);
            // The field's input type is not set here. The keyboard type is passed to openSkb on
            // each tap instead.
            editText.setOnTouchListener(new EditTextOnTouchListener(view));
        }

        // Message
        setupMessage();
    }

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
            switch (v.getId()) {
                case R.id.blue_dialog_input_area:
                case R.id.blue_dialog_input: {
                    // The buzzer only sounds for the input area and field, unlike the click
                    // listener in FcodePasswordDialog.
                    Buzzer.onBuzzer(0);
                    View view = findViewById(R.id.blue_dialog_input_area);
                    EditText editText = (EditText) findViewById(R.id.blue_dialog_input);
                    openSkb(editText, view, InputType.TYPE_CLASS_PHONE);
                }
                    break;
            }
        }
    };

    /**
     * Mirrors press and release onto the input area. Returns false for real events so the text
     * field still receives them.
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
