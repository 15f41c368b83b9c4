/*
 * Builds a custom dialog from program_dialog with up to three buttons, a guidance message and an
 * optional program name and icon block. Callers store texts, listeners and a slot order through
 * the setters. onCreate then fades the content in and reads those fields once to fill the layout,
 * so the setters must run before the dialog is first shown. Buttons go into slots by the order in
 * mButtonPosition, and the back key goes either to a listener or to a buzzer, depending on the
 * application's configuration.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LayoutDirection;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.RtlCommon;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;

/**
 * Program application dialog.
 */
public class BlueDialog extends Dialog implements Animation.AnimationListener {

    /**
     * Passed as the "which" argument to the back-key listener. It differs from the AlertDialog
     * button constants, so a listener shared with a button can tell a back press apart from a tap.
     */
    public static final int BUTTON_BACKPRESSED = -1001;

    /**
     * Taken from the context's application in the constructor; onBackPressed reads the back-key
     * setting through it.
     */
    private final SmartAppApplication mApplication;

    /**
     * Holds the button constant for each slot, indexed right, center, left to match buttonIdList
     * in setupButton. The default puts positive on the right and negative on the left. It is used
     * only when two or more buttons have text.
     */
    private int[] mButtonPosition = {
            AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE
    };

    private DialogInterface.OnClickListener mButtonPositiveListener;
    private DialogInterface.OnClickListener mButtonNegativeListener;
    private DialogInterface.OnClickListener mButtonNeutralListener;
    /**
     * A button shows only when its text is non-empty. Its listener may be null, and then the
     * button shows but a tap does nothing.
     */
    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNegativeText;
    private CharSequence mButtonNeutralText;
    /**
     * Called with BUTTON_BACKPRESSED when the back key is enabled; while it is null, a back press
     * only sounds the buzzer.
     */
    protected DialogInterface.OnClickListener mButtonBackKeyListener = null;

    private CharSequence mMessageText;
    /**
     * Set together by setProgramIcon and shown in the program block by setupMessage.
     */
    private CharSequence mProgramIconText;
    private Drawable mProgramIconDrawable;

    /**
     * Constructor.
     * 
     * @param context context
     */
    public BlueDialog(Context context) {
        super(context, R.style.MyTheme_Dialog);
        // The cast requires the application object to be a SmartAppApplication; any other type
        // throws ClassCastException here.
        mApplication = (SmartAppApplication) context.getApplicationContext();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupButton and setupMessage look up their views.
        setContentView(R.layout.program_dialog);

        // To show dialog open animation.
        Animation mAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.program_popup_fadein);
        if (mAnimation != null) {
            mAnimation.setAnimationListener(this);
        }
        // The fade-in runs on the window's content root, so the whole dialog body animates
        // together.
        View view = findViewById(android.R.id.content);
        view.startAnimation(mAnimation);

        // Both setup steps read the fields only here, so setter calls made after the dialog has
        // been created do not change what is shown.
        setupButton();
        setupMessage();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The setting is read on every press, so a configuration change also applies to dialogs
        // that are already open.
        ConfigurationDataHolder mConfigManager = mApplication
                .getConfigurationDataHolder();
        if (mConfigManager.getEnableBackKey()) {
            // super.onBackPressed is not called on either branch, so the back key never cancels
            // the dialog by itself; any closing is up to the listener.
            doBackPressed();
        } else { // If the system administrator specified. 'Enable back key.' is unchecked
            Buzzer.onBuzzer(1);
        }
    }

    /**
     * Back key press handling
     */
    private void doBackPressed() {
        if (mButtonBackKeyListener != null) {
            mButtonBackKeyListener.onClick(this, BUTTON_BACKPRESSED);
        } else {
            Buzzer.play(1);
        }
    }

    /**
     * View setup to help button.
     */
    private void setupButton() {

        // Button id list
        final int[] buttonIdList = {
                R.id.program_dialog_right_button,
                R.id.program_dialog_center_button,
                R.id.program_dialog_left_button,
        };

        // Number of buttons
        int buttonCount = 0;

        // Button position list
        int[] buttonPosition = {
                0, 0, 0
        };

        // Index for button position list
        int i = 0;

        // Get buttons information and decide button position.
        int buttonOne = 0;
        // The checks run positive, negative, neutral, so with exactly one button, buttonOne ends
        // as that button's constant. With none it stays 0, which matches no constant, so all three
        // slots are hidden.
        if (!TextUtils.isEmpty(mButtonPositiveText)) {
            buttonOne = AlertDialog.BUTTON_POSITIVE;
            buttonCount++;
        }
        if (!TextUtils.isEmpty(mButtonNegativeText)) {
            buttonOne = AlertDialog.BUTTON_NEGATIVE;
            buttonCount++;
        }
        if (!TextUtils.isEmpty(mButtonNeutralText)) {
            buttonOne = AlertDialog.BUTTON_NEUTRAL;
            buttonCount++;
        }

        // Set defined button position.
        if (buttonCount > 1) {
            // Refers to the instance array itself, not a copy. Example: with positive and negative
            // set and the default order, right is positive, center is neutral (no text, so hidden)
            // and left is negative.
            buttonPosition = mButtonPosition;
        } else {
            // A single button always goes in the first slot, the right button, whatever order
            // setButtonPosition gave.
            buttonPosition[0] = buttonOne;
            buttonPosition[1] = 0;
            buttonPosition[2] = 0;
        }

        // Set buttons in order of position
        for (int id : buttonIdList) {

            // Get corresponding button position
            int position = buttonPosition[i++];

            // The text is checked again because a custom slot order may name a button that has no
            // text; such a slot falls through to the else branch and is hidden.
            if (position == AlertDialog.BUTTON_POSITIVE
                    && !TextUtils.isEmpty(mButtonPositiveText)) {
                // Set buttons.
                Button button = (Button) findViewById(id);
                button.setVisibility(View.VISIBLE);
                button.setText(mButtonPositiveText);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mButtonPositiveListener != null) {
                            mButtonPositiveListener.onClick(BlueDialog.this,
                                    AlertDialog.BUTTON_POSITIVE);
                        }
                    }
                });
            } else if (position == AlertDialog.BUTTON_NEGATIVE
                    && !TextUtils.isEmpty(mButtonNegativeText)) {
                // Set buttons.
                Button button = (Button) findViewById(id);
                button.setVisibility(View.VISIBLE);
                button.setText(mButtonNegativeText);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mButtonNegativeListener != null) {
                            mButtonNegativeListener.onClick(BlueDialog.this,
                                    AlertDialog.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else if (position == AlertDialog.BUTTON_NEUTRAL
                    && !TextUtils.isEmpty(mButtonNeutralText)) {
                Button button = (Button) findViewById(id);
                button.setVisibility(View.VISIBLE);
                button.setText(mButtonNeutralText);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mButtonNeutralListener != null) {
                            mButtonNeutralListener.onClick(BlueDialog.this,
                                    AlertDialog.BUTTON_NEUTRAL);
                        }
                    }
                });
            } else {
                // GONE rather than INVISIBLE, so hidden slots take no space in the layout.
                findViewById(id).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set messages.
     */
    private void setupMessage() {
        {
            // Set message.
            TextView textview = (TextView) findViewById(R.id.program_dialog_guidance);
            textview.setText(mMessageText);
        }
        {
            View programView = findViewById(R.id.program_dialog_program);
            // The program block is hidden only when the name is empty and the drawable is null at
            // the same time; either one alone keeps it visible.
            if (TextUtils.isEmpty(mProgramIconText) && mProgramIconDrawable == null) {
                programView.setVisibility(View.GONE);
            } else {
                programView.setVisibility(View.VISIBLE);
                // Set icon image.
                ImageView imageView = (ImageView) findViewById(R.id.program_dialog_program_icon);

                // Set program name.
                NoWordWrapTextView textview = (NoWordWrapTextView) findViewById(R.id.program_dialog_program_name);
                
                // In a right-to-left locale the program name is forced to left-to-right direction
                // and centred both ways within its view.
                if (LayoutDirection.RTL == getContext().getResources().getConfiguration()
                        .getLayoutDirection()) {
                    RtlCommon.convertLayoutToLTRAndAlignRightForRTL(textview);
                    textview.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    textview.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }

                imageView.setImageDrawable(mProgramIconDrawable);
                textview.setTextWithWrap(mProgramIconText);

            }
        }
    }

    /** positive, neutral and negative button's position setter. */
    public void setButtonPosition(int left, int center, int right) {
        // The arguments are stored in reverse because the slot array is indexed right, center,
        // left. Example: setButtonPosition(NEGATIVE, NEUTRAL, POSITIVE) stores {POSITIVE, NEUTRAL,
        // NEGATIVE}, which is the default order.
        mButtonPosition[0] = right;
        mButtonPosition[1] = center;
        mButtonPosition[2] = left;
    }

    /** positive button's text and listener setter. */
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mButtonPositiveText = text;
        mButtonPositiveListener = listener;
    }

    /** positive button's text and listener setter. */
    public void setPositiveButton(int textResid, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getResources().getText(textResid), listener);
    }

    /** negative button's text and listener setter. */
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mButtonNegativeText = text;
        mButtonNegativeListener = listener;
    }

    /** negative button's text and listener setter. */
    public void setNegativeButton(int textResid, DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getResources().getText(textResid), listener);
    }

    /** neutral button's text and listener setter. */
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mButtonNeutralText = text;
        mButtonNeutralListener = listener;
    }

    /** neutral button's text and listener setter. */
    public void setNeutralButton(int textResid, DialogInterface.OnClickListener listener) {
        setNeutralButton(getContext().getResources().getText(textResid), listener);
    }

    /**
     * The same listener may also serve a button; it receives BUTTON_BACKPRESSED as its which
     * value, so the two kinds of call stay distinguishable.
     */
    public void setBackPressed(DialogInterface.OnClickListener listener) {
        mButtonBackKeyListener = listener;
    }

    /** message text setter. */
    public void setMessage(CharSequence text) {
        mMessageText = text;
    }

    /** message text setter. */
    public void setMessage(int textResid) {
        setMessage(getContext().getResources().getText(textResid));
    }

    /**
     * Set program.
     * 
     * @param text Program name
     * @param drawable Program icon.
     */
    public void setProgramIcon(CharSequence text, Drawable drawable) {
        mProgramIconText = text;
        mProgramIconDrawable = drawable;
    }

    /**
     * All three animation callbacks are empty, so the fade-in started in onCreate changes no state
     * and no button handling.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
