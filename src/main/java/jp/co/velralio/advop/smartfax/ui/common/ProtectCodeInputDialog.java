/*
 * Builds the protection-code entry dialog on top of SkbBlueDialog. onCreate uses its own layout
 * only when the window has no container yet, fades the content in, and wires the positive button
 * and input field. Touching the input area or field opens the soft keyboard for phone-style input,
 * and the DONE action or the Enter key closes it.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.ui.SkbBlueDialog;
import jp.co.velralio.advop.smartfax.R;

/**
 * 保護コード入力ダイアログ
 */
public class ProtectCodeInputDialog extends SkbBlueDialog {
 
    private String mTitle;
    private View rootView;

    /**
     * This signature matches the reflective lookup of (Activity, Runnable, Runnable, Runnable);
     * the arguments go straight to the parent.
     */
    public ProtectCodeInputDialog(Activity activity,
            Runnable runnable, Runnable startTimerRunnable, Runnable stopTimerRunnable) {
        super(activity, runnable, startTimerRunnable, stopTimerRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.dialogOnCreate(savedInstanceState);

        // A non-null container means content is already in place, so the default layout is set
        // only when it is missing.
        rootView = getWindow().findViewById(R.id.smartapp_bluedialog_container);

        if (rootView == null) {

            setContentView(R.layout.f_dialog03_menubt_01);
        }

        findViewById(android.R.id.content).startAnimation(
                AnimationUtils.loadAnimation(getContext(), R.anim.animation_popup_fadein));

        setupButton();
        // Clicks on the positive button are forwarded to mButtonPositiveListener as
        // BUTTON_POSITIVE. This happens only when the button is visible and a listener is set.
        View positiveBtn = findViewById(R.id.blue_dialog_button3);
        if (positiveBtn.getVisibility() == View.VISIBLE) {
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                
                @ Override
                public void onClick(View v) {
                    if (null != mButtonPositiveListener) {
                        mButtonPositiveListener.onClick(ProtectCodeInputDialog.this, BUTTON_POSITIVE);
                    }
                }
            });
        }

        View editTitle = findViewById(R.id.blue_dialog_input_area);
        if (editTitle.getVisibility() == View.VISIBLE) {
            editTitle.setOnClickListener(mOnClickListener);
        }

        // editText and title below are the same view: one gets the click listener and the other
        // gets the editor action listener.
        View editText = findViewById(R.id.blue_dialog_input);
        if (editText.getVisibility() == View.VISIBLE) {
            editText.setOnClickListener(mOnClickListener);
        }

        EditText title = (EditText) findViewById(R.id.blue_dialog_input);
        if (title.getVisibility() == View.VISIBLE) {
            title.setOnEditorActionListener(mOnEditorActionListener);
        }

        setupMessage();
    }

    /**
     * タイトルを設定する。
     */
    protected void setEditTitle(String str) {
        mTitle = str;
    }

    /**
     * 入力確定時にソフトキーボードを閉じるEditorActionListener。
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean hide = false;
            // DONE closes the keyboard whatever the event. Any other action does so only for an
            // Enter key event, and event can be null. Returning true consumes the action, while
            // false leaves default handling in place.
            switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                hide = true;
                break;
            default:
                if (null != event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        hide = true;
                    }
                }
                break;
            }

            if (hide) {
                closeSkb();
            }

            return hide;
        }
    };

    /**
     * クリック時のリスナ設定
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The area and the field share one branch. A click sounds the buzzer and opens the
            // keyboard bound to the field with phone input type.
            int id = v.getId();

            switch (id) {
            case R.id.blue_dialog_input_area:
            case R.id.blue_dialog_input:
                Buzzer.onBuzzer(0);

                View editTitle = findViewById(R.id.blue_dialog_input_area);
                EditText title = (EditText) findViewById(R.id.blue_dialog_input);

                // ソフトキーボードを表示
                openSkb(title, editTitle, InputType.TYPE_CLASS_PHONE);
                break;
            default:
                break;
            }
        }
    };
}
