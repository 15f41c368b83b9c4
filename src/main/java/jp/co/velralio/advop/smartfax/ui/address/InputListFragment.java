/*
 * An abstract base for a popup with a title, OK and Cancel buttons, and exactly two rows, each
 * holding a caption and an editor. onCreateView inflates the layout and wires the buttons and both
 * rows to this fragment. It then hands each row to the subclass through getInputItemCaption and
 * setupEditor, with index 0 or 1. Enabled flags set through setEnabledInputText are kept in
 * mEnabled and pushed to the rows by updateView, so subclasses may set them before the view
 * exists. Row clicks and focus changes show or hide the soft keyboard, and both buttons end in
 * closeSelf.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

public abstract class InputListFragment extends SmartAppFragment
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Row views for indices 0 and 1 of the inflated layout; they are set back to null in
     * onDestroyView.
     */
    View[] mInputItem = new View[2];

    /**
     * Per-row enabled flags that outlive the view. They are false until a subclass calls
     * setEnabledInputText.
     */
    boolean[] mEnabled = new boolean[2];

    View mOkButton;

    View mCancelButton;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.smartfax_fcodeinput, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.popup_title);
        title.setText(getTitle());

        mOkButton = rootView.findViewById(R.id.popup_btok);
        mOkButton.setOnClickListener(this);

        mCancelButton = rootView.findViewById(R.id.popup_btcancel);
        mCancelButton.setOnClickListener(this);

        // Each container's first child is the row; its caption and editor are looked up inside it
        // by id.
        mInputItem[0] = ((ViewGroup) rootView.findViewById(R.id.inputitem1)).getChildAt(0);
        mInputItem[0].setOnClickListener(this);

        mInputItem[1] = ((ViewGroup) rootView.findViewById(R.id.inputitem2)).getChildAt(0);
        mInputItem[1].setOnClickListener(this);

        // The subclass hooks run after both rows exist, so setupEditor can fill editors from state
        // prepared in onCreate.
        for (int idx = 0; idx < mInputItem.length; idx++) {
            setInputItem(mInputItem[idx], getInputItemCaption(idx));
            EditText editor = getInputItemEditor(mInputItem[idx]);
            editor.setOnFocusChangeListener(this);
            setupEditor(editor, idx);
        }

        // Applies any flags recorded before the view existed.
        updateView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners and references are cleared so the released views keep no link back to this
        // fragment.
        mOkButton.setOnClickListener(null);
        mOkButton = null;

        mCancelButton.setOnClickListener(null);
        mCancelButton = null;

        mInputItem[0].setOnClickListener(null);
        getInputItemEditor(mInputItem[0]).setOnFocusChangeListener(null);
        mInputItem[0] = null;

        mInputItem[1].setOnClickListener(null);
        getInputItemEditor(mInputItem[1]).setOnFocusChangeListener(null);
        mInputItem[1] = null;
    }

    void updateView() {
        for (int idx = 0; idx < mInputItem.length; idx++) {
            setViewEnabled(mInputItem[idx], mEnabled[idx]);
        }
    }

    void openSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user, which lets the
        // HIDE_NOT_ALWAYS request below hide the keyboard again.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    void closeSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    void setInputItem(View view, CharSequence label) {
        TextView t = (TextView) view.findViewById(R.id.list_1row_title);
        t.setText(label);
    }

    EditText getInputItemEditor(View view) {
        return (EditText) view.findViewById(R.id.list_1row_feed01);
    }

    /**
     * The editor is focused first, so the focus listener and the direct call both ask for the
     * keyboard.
     */
    void onClickItem(View view, int idx) {
        View v = getInputItemEditor(view);
        v.requestFocus();
        openSoftKeyboard(v);
    }

    /**
     * The default OK only sounds the buzzer and closes; a subclass that saves input must override
     * it and call closeSelf itself.
     */
    protected void onClickOk(View widget) {
        Buzzer.play(0);
        closeSelf();
    }

    protected void onClickCancel(View widget) {
        Buzzer.play(0);
        closeSelf();
    }

    protected CharSequence getInputText(int idx) {
        // Returns the editor's live Editable rather than a copy; idx must be 0 or 1.
        return getInputItemEditor(mInputItem[idx]).getText();
    }

    protected abstract CharSequence getTitle();

    protected abstract CharSequence getInputItemCaption(int idx);

    protected abstract void setupEditor(EditText editor, int idx);

    /**
     * Before onCreateView has built the view, only the flag is stored; once the view exists, both
     * rows are refreshed at once.
     */
    protected void setEnabledInputText(int idx, boolean enabled) {
        mEnabled[idx] = enabled;
        if (getView() != null) {
            updateView();
        }
    }

    /**
     * Sends two events in order: first one returning to the address confirmation popup, then a
     * close-screen request that carries this fragment under "FRAGMENT", with the activity as
     * sender.
     */
    protected void closeSelf() {
        getUIManager().sendUIEvent(
                new UIEvent(null, FaxUIEventId.UIEVENT_BACK_ADDRESS_CONFIRMATION_POPUP, null));
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    protected int getBroadcastManualFaxNum() {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager()
                .getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        // Returns 0 when the application has no destination holder.
        return (destSetting != null) ? destSetting.getSupportedManualFax() : 0;
    }

    /**
     * Registers no actions, and no receiver for any id.
     */
    @Override
    protected GenericId[] getActions() {
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId id) {
        return null;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Reacts only when the view is one of the two row editors, matched by identity.
        for (int idx = 0; idx < mInputItem.length; idx++) {
            if (getInputItemEditor(mInputItem[idx]) == view) {
                if (hasFocus) {
                    openSoftKeyboard(view);
                } else {
                    closeSoftKeyboard(view);
                }
            }
        }
    }

    @Override
    public void onClick(View widget) {
        // Clicks on disabled or non-visible widgets are dropped before any dispatch.
        if (!widget.isEnabled() || widget.getVisibility() != View.VISIBLE) {
            return;
        }

        if (widget == mOkButton) {
            onClickOk(widget);
        } else if (widget == mCancelButton) {
            onClickCancel(widget);
        } else {
            // Any other widget is compared with both rows, and the loop stops at the first match.
            for (int idx = 0; idx < mInputItem.length; idx++) {
                if (mInputItem[idx] == widget) {
                    onClickItem(mInputItem[idx], idx);
                    break;
                }
            }
        }
    }
}
