/*
 * Hosts a popup that edits one manually entered fax destination, taken from the destination list
 * or, when the data-type argument is 1, from the send-confirmation list in the application's
 * destination data holder. onCreate resolves the item by index and embeds a keypad child fragment.
 * Keypad presses and external-keyboard keys arrive as UI events through mFaxUIEventMap and are
 * replayed as key events into mEdit. updateView mirrors mEdit's text, with an underscore marker,
 * into a read-only field. A key listener chosen from the item's line (fax, IP-FAX or cloud fax)
 * filters typed characters and validates the number on OK, which writes it back, possibly prefixed
 * with the outside-line access code; Cancel restores the original line, and both then ask for the
 * screen to close.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.RtlCommon;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.SmartEditText;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.common.AbsAddressFragment;
import jp.co.velralio.advop.smartfax.ui.common.CloudFaxKeyListener;
import jp.co.velralio.advop.smartfax.ui.common.FaxKeyListener;
import jp.co.velralio.advop.smartfax.ui.common.FaxUtils;
import jp.co.velralio.advop.smartfax.ui.common.IPFaxKeyListener;
import jp.co.velralio.advop.smartfax.ui.common.KeypadFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting.Line;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;

/**
 * Fragment of the destination address input window.
 */
public class AddressInputFragment extends SmartAppFragment implements TextWatcher, TextView.OnEditorActionListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /** Tag for trace. */
    static final String TAG = "UI:AD:AddressInputFragment";

    /**
     * Argument key for the index of the entry to edit in the selected list. onCreate reads it with
     * a default of -1 and still passes that to the lookup, whose IndexOutOfBoundsException or
     * ClassCastException leaves mDestItem null.
     */
    static final String ARGS_DESTINDEX = "DESTINDEX";

    /** Destination Data Type. */
    public static final String ARGS_DEST_DATA_TYPE = "DEST_DATA_TYPE";

    /** Repeat interval of the delete key in milliseconds. */
    private static final int REPEAT_INTERVAL = 50;

    /**
     * Lines treated as extension lines. afterTextChanged prefixes the outside-line access code to
     * the first character typed only when the item's line is in this set and the holder's
     * edit-open flag is set. Shared by all instances and only read.
     */
    private static Set<Line> mExtensionList = new HashSet<>(Arrays.asList(FaxAddressManualDestinationSetting.Line.EXT,
            FaxAddressManualDestinationSetting.Line.G3_1_EXT, FaxAddressManualDestinationSetting.Line.G3_2_EXT,
            FaxAddressManualDestinationSetting.Line.G3_3_EXT, FaxAddressManualDestinationSetting.Line.EXT_AUTO,
            FaxAddressManualDestinationSetting.Line.IG3_EXT));

    /** This class status. */
    private enum KeyListenerType {
        /** Unknown mode. */
        UNKNOWN,
        /** IP-FAX mode. */
        IPFAX,
        /** FAX mode. */
        FAX,
        /** CloudFAX mode. */
        CLOUDFAX
    }

    /**
     * Kind of key listener currently installed on mEdit. updateKeyListener compares it with the
     * kind derived from the item and rebuilds the listener only on a change. onCreateView sets it
     * to UNKNOWN, which getKeyListenerType never returns, so the first call always installs a
     * listener.
     */
    private KeyListenerType mKeyListenerType;

    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param destIndex
     *            fax address entry number to be modified
     * @return AddressInputFragment instance
     */
    public static Fragment newInstance(int destIndex) {
        Fragment fragment = new AddressInputFragment();

        Bundle args = new Bundle();
        args.putInt(ARGS_DESTINDEX, destIndex);
        // The data type defaults to 0, which selectDestinationSetting maps to the regular
        // destination list rather than the send-confirmation list. The popup mode is always
        // POPUP_ALWAYS.
        args.putInt(ARGS_DEST_DATA_TYPE, 0);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param destIndex
     *            fax address entry number to be modified
     * @param destDataType
     *            destDataType destination or send confirm
     * @return AddressInputFragment instance
     */
    public static Fragment newInstance(int destIndex, final int destDataType) {
        Fragment fragment = new AddressInputFragment();

        Bundle args = new Bundle();
        args.putInt(ARGS_DESTINDEX, destIndex);
        // selectDestinationSetting treats any value other than 1 as the destination list, while
        // getDestDataType and the event handlers compare against 0 and 1 specifically.
        args.putInt(ARGS_DEST_DATA_TYPE, destDataType);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Picks the list the index refers to: data type 1 yields the send-confirmation list, and any
     * other value, including 0 when the key is absent, yields the regular destination list. Within
     * this class only onCreate calls it, and subclasses may override it.
     */
    protected DestinationSetting selectDestinationSetting(Bundle args) {
        FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();

        return args.getInt(ARGS_DEST_DATA_TYPE, 0) == 1 ? holder
                .getDestinationSendConfirm() : holder.getDestinationSetting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // -1 when the argument is missing; it is still passed to the lookup and to the keypad.
            int index = args.getInt(ARGS_DESTINDEX, -1);

            DestinationSetting destSetting = selectDestinationSetting(args);

            // An index outside the list or an entry of another class both end in a null mDestItem
            // instead of an exception, so the fragment still opens.
            try {
                mDestItem = (FaxAddressManualDestinationSetting) destSetting.get(index);
            } catch (IndexOutOfBoundsException | ClassCastException e) {
                mDestItem = null;
            }

            // The keypad is built after mDestItem is resolved because isUseLine reads it. It
            // receives this fragment's tag, the same tag the UIEVENT_KEYPAD_EVENT handler compares
            // against FRAGMENT_TAG.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.addressinput_keypad, KeypadFragment.newInstance(getTag(), index, isUseLine(), isReEnterWindow(), args.getInt(ARGS_DEST_DATA_TYPE)))
                    .commit();
        }

        // Snapshot of the line and address before editing. onClickOk compares against both to
        // detect an unchanged entry, and onClickCancel writes mLine back to the item.
        if (mDestItem != null) {
            FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) mDestItem;
            mLine = mitem.getLine();
            mBeforeAddress = mitem.getAddress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* View creation */
        View rootView = inflater.inflate(R.layout.smartfax_addressinput, container, false);

        /* Title display */
        TextView title = (TextView) rootView.findViewById(R.id.popup_title);
        title.setText(R.string.txid_fax_editdest_ttl);

        /* [OK] button */
        mOkButton = rootView.findViewById(R.id.popup_btok);
        mOkButton.setOnClickListener(new OnClickOk());

        /* [Cancel] button */
        mCancelButton = rootView.findViewById(R.id.popup_btcancel);
        mCancelButton.setOnClickListener(new OnClickCancel());

        mGuid = (TextView) rootView.findViewById(R.id.addressinput_guidance);

        mInput = rootView.findViewById(R.id.addressinput_input);

        mEdit = (SmartEditText) rootView.findViewById(R.id.addressinput_edit);
        // Plain text input type; the characters actually accepted are governed by the key listener
        // and filter that updateKeyListener installs.
        mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        mKeyListenerType = KeyListenerType.UNKNOWN;
        // Installs the first key listener. This needs mDestItem from onCreate, and it runs before
        // the initial text is set, so setText also passes through the listener's filter.
        updateKeyListener();

        mInput2 = rootView.findViewById(R.id.addressinput_input2);
        mInput3 = rootView.findViewById(R.id.addressinput_input3);

        // mViewber is a display-only mirror. It is not focusable, so touching it never takes focus
        // from mEdit, but it is clickable, so onClick can open the soft keyboard for IP-FAX
        // entries.
        mViewber = (EditText) rootView.findViewById(R.id.addressinput_ber);
        mViewber.setFocusable(false);
        mViewber.setClickable(true);
        mViewber.setOnClickListener(this);

        // In right-to-left layouts both fields are switched to left-to-right layout with right
        // alignment.
        if (View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection()) {
            RtlCommon.convertLayoutToLTRAndAlignRightForRTL(mEdit);
            RtlCommon.convertLayoutToLTRAndAlignRightForRTL(mViewber);
        }
        // Sets the initial text of both fields. mViewber gets the same text followed by a colored
        // underscore that serves as its cursor marker. Send-confirm entries that were not entered
        // manually start empty.
        if (mDestItem != null) {
            if (mDestItem instanceof FaxSendConfirmDestinationSetting) {
                FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting) mDestItem;
                if (scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                    mEdit.setText(scitem.getAddress());
                    String txtStr = scitem.getAddress() + "<font color=#4276f2>_</font>";
                    mViewber.setText(Html.fromHtml(txtStr));
                } else {
                    mEdit.setText("");
                    String txtStr = "<font color=#4276f2>_</font>";
                    mViewber.setText(txtStr);
                }

                // For internet-fax entries, the secondary input views and the mirror are hidden.
                if (TextUtils.equals(DestinationKind.IFAX.getValue(), scitem.getDestinationKind())) {
                    mInput2.setVisibility(View.INVISIBLE);
                    mInput3.setVisibility(View.INVISIBLE);
                    mViewber.setVisibility(View.INVISIBLE);

                }
            } else if (mDestItem instanceof FaxAddressManualDestinationSetting) {
                FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) mDestItem;
                mEdit.setText(mitem.getAddress());
                String txtStr = mitem.getAddress() + "<font color=#4276f2>_</font>";
                mViewber.setText(Html.fromHtml(txtStr));


                if (TextUtils.equals(DestinationKind.IFAX.getValue(), mitem.getDestinationKind())) {
                    mInput2.setVisibility(View.INVISIBLE);
                    mInput3.setVisibility(View.INVISIBLE);
                    mViewber.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mEdit.setText("");
            String txtStr = "<font color=#4276f2>_</font>";
            mViewber.setText(txtStr);
        }

        // Watchers are attached only after the initial text is in place. Populating the field
        // therefore does not run afterTextChanged and cannot trigger the access-code prefix.
        mEdit.addTextChangedListener(this);
        mEdit.setOnEditorActionListener(this);

        // EditText : Touch to change the input focus, prevent focus movement
        // with the arrow key.
        //
        mEdit.requestFocus();
        mEdit.setNextFocusDownId(R.id.addressinput_edit);
        mEdit.setNextFocusForwardId(R.id.addressinput_edit);
        mEdit.setNextFocusLeftId(R.id.addressinput_edit);
        mEdit.setNextFocusRightId(R.id.addressinput_edit);
        mEdit.setNextFocusUpId(R.id.addressinput_edit);

        /* Backspace button */
        mDelete = rootView.findViewById(R.id.addressinput_delete);
        // A click deletes one character, a long click starts repeated deletion, and the touch
        // listener stops the repetition on release.
        mDelete.setOnClickListener(new OnClickDelete());
        mDelete.setOnLongClickListener(new OnLongClickDelete());
        mDelete.setOnTouchListener(new OnTouchDelete());

        // Hide the option menu
        getUIManager().hideOptionMenu();

        // updateView must run after mOkButton, mDelete and mViewber are assigned, since it
        // enables, disables and writes to them.
        updateView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "onDestroyView()");
        super.onDestroyView();

        closeSoftKeyboard();

        mOkButton.setOnClickListener(null);
        mOkButton = null;
        mCancelButton.setOnClickListener(null);
        mCancelButton = null;
        mGuid = null;

        mInput = null;

        // Detaches the key listener and text watcher so the field no longer calls back into this
        // fragment, and then releases the view references.
        mEdit.setKeyListener(null);
        mEdit.setEnabled(false);
        mEdit.removeTextChangedListener(this);
        mEdit = null;

        mDelete.setOnClickListener(null);
        mDelete.setOnLongClickListener(null);
        mDelete.setOnTouchListener(null);
        mDelete = null;
        mViewber = null;

        FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();
        // Clears the holder's address-edit-open flag. Elsewhere this class only reads the flag and
        // never sets it to true.
        holder.setIsAddressEditOpen(false);

        // Pairs with hideOptionMenu in onCreateView.
        getUIManager().showOptionMenu();
    }

    @Override
    public void onStart() {
        Logger.d(TAG, "onStart()");
        super.onStart();

        // Focus returns to mEdit each time the fragment starts.
        mEdit.requestFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /** Handling for [OK] button. */
    protected void onClickOk() {
        CharSequence faxSs = mEdit.getText();
        String faxNumber = faxSs.toString();
        // Validation runs before the touchable check. An invalid number therefore shows its error
        // dialog even while touches are blocked, and returns without changing any state.
        if (checkAddress(faxNumber) == false) {
            return;
        }

        if (!getUIManager().isTouchable()) {
            // Ignore clicks while not touchable
            Logger.d(TAG, "Ignore Click");
            return;
        }
        // Blocks further touches from here on, so the isTouchable checks in the OK and Cancel
        // paths ignore a repeated tap.
        getUIManager().setTouchable(false);
        Buzzer.play(0);
        // ---------------------------------
        Bundle args = getArguments();
        int type = args.getInt(ARGS_DEST_DATA_TYPE);

        FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) mDestItem;

        // An entry counts as unchanged only in send-confirm mode (type 1), with the same text and
        // the same line as captured in onCreate. In that case the item is left untouched and a
        // not-edited event is sent instead.
        if (faxNumber.equals(mBeforeAddress)
                && type == 1
                && mitem.getLine().equals(mLine)) {

            // not address edit.
            getUIManager().sendUIEvent(
                    new UIEvent(null, FaxUIEventId.UIEVENT_SEND_DOC_NOT_ADDRESS_EDIT, null));
        } else {
            // address edited

            SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();

            FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                    .getDestinationSettingDataHolder();
            // The access code is looked up for the line currently selected in the holder, not for
            // the item's own line.
            String asccessCode = destSetting.getOutsideLineAccessCode(destSetting.getSelectedLine()
                    .getValue());
            // Because && binds tighter than ||, this reads as: the code is non-empty and either
            // the edit-open flag is clear in destination mode, or the re-enter count is positive
            // in send-confirm mode. For example, code 9, typed 1234, destination mode, flag clear
            // gives 91234.
            if (!TextUtils.isEmpty(asccessCode)
                    && (!destSetting.getIsAddressEditOpen() && type != 1)
                    || (!TextUtils.isEmpty(asccessCode)
                    && type == 1 && destSetting
                    .getReEnterCount() > 0)) {
                faxNumber = asccessCode + faxNumber;
            }
            // Writes the number, possibly prefixed, into the item and broadcasts
            // UIEVENT_UPDATE_JOB_SETTING.
            updateFaxNumber(faxNumber);
            // The comparison uses the prefixed number, so a prefix added above counts as an edit.
            // An equal result calls clearEdited on the item; a different one sets the entry's LDAP
            // name to null.
            if (faxNumber.equals(mBeforeAddress)) {
                mitem.clearEdited();
            } else {
                mitem.setLdapName(null);
            }

            // In send-confirm mode the new address and the item's line are also published, under
            // the same parameter keys that the UIEVENT_SEND_DOC_EDIT_ADDRESS_INFO handler reads.
            if (args.getInt(ARGS_DEST_DATA_TYPE, 0) == 1) {
                ParamSet param = new ParamSet();
                param.put("STANBY_DOC_EDIT_FAX_ADDRESS", faxNumber);
                param.put("STANBY_DOC_EDIT_LINE", mitem.getLine());
                getUIManager()
                        .sendUIEvent(
                                new UIEvent(null, FaxUIEventId.UIEVENT_SEND_DOC_UPDATE_ADDRESS_INFO, param));
            }
        }
        // The screen closes on every path past validation, whether the entry was edited or not.
        closeSelf();
    }

    /** Handling for [Cancel] button. */
    protected void onClickCancel() {
        if (!getUIManager().isTouchable()) {
            // Ignore clicks while not touchable
            Logger.d(TAG, "Ignore Click");
            return;
        }
        // Unlike onClickOk there is no validation, and the item's address is never written, so the
        // typed text is discarded. The line is restored to the value from onCreate, and
        // send-confirm mode also reports that the address was not edited.
        int type = getArguments().getInt(ARGS_DEST_DATA_TYPE);
        updateSelectLine(mLine);
        getUIManager().setTouchable(false);
        if (type == 1) {
            getUIManager().sendUIEvent(
                    new UIEvent(null, FaxUIEventId.UIEVENT_SEND_DOC_NOT_ADDRESS_EDIT, null));
        }
        Buzzer.play(0);
        closeSelf();
    }

    /**
     * Overridable accessor for the typed text; updateView reads the text through it.
     */
    protected CharSequence getInputText() {
        return mEdit.getText();
    }

    protected void clearInputText() {
        // Once the watcher is attached, emptying mEdit runs afterTextChanged and therefore
        // updateView.
        mEdit.setText("");
    }

    /** Update the input display and the buttons. */
    void updateView() {
        // Runs after every text change and every job-setting event. It refreshes guidance, mirrors
        // the text, enables the buttons, stops delete repetition when needed, notifies the keypad
        // and re-checks the key listener kind.
        displayGuidance();

        String text = getInputText().toString();
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        // Compares with the holder's raw maximum, not with getMaxFaxNumber. The underscore marker
        // is dropped only at exactly the maximum: with a maximum of 20, 19 digits show "…_" and 20
        // digits show plain text.
        if (destSetting.getMaxFaxNumber() != text.length()) {
            String txtStr = text + "<font color=#4276f2>_</font>";
            mViewber.setText(Html.fromHtml(txtStr));
            mViewber.setSelection(text.length());
        } else {
            mViewber.setText(text);
            mViewber.setSelection(text.length());
        }

        // data check.
        setViewEnabled(mOkButton, !TextUtils.isEmpty(mEdit.getText()));
        setViewEnabled(mDelete, !TextUtils.isEmpty(mEdit.getText()));
        // For LDAP-sourced entries, Delete stays disabled whenever the re-enter count is positive,
        // even with text present.
        if (FaxUtils.isLdapDest(mDestItem) && destSetting.getReEnterCount() > 0) {
            setViewEnabled(mDelete, false);
        }
        // Stops a running long-press deletion once Delete has been disabled or hidden above, for
        // example after the text has become empty.
        if (!mDelete.isEnabled() || mDelete.getVisibility() != View.VISIBLE) {
            endRepeatDelKey();
        }

        notifyKeypadFeedback();
        // Called last, so the listener kind reflects any line change behind this refresh.
        updateKeyListener();
    }

    /** Display guidance. */
    protected void displayGuidance() {
        // Makes all input views fully opaque and hides the guidance text; subclasses can override
        // this to show guidance.
        mInput.setAlpha(1);
        mInput2.setAlpha(1);
        mInput3.setAlpha(1);
        mGuid.setVisibility(View.INVISIBLE);
    }

    /**
     * IP-FAX mode when both FAX and IP-FAX is supported.
     *
     * @return true: IP-FAX mode.
     */
    protected boolean isIpFax() {
        // False when there is no item. Send-confirm items and manual destination items use
        // separate rules, and an item of any other class is never IP-FAX.
        boolean result = false;
        if (mDestItem != null) {
            if (mDestItem instanceof FaxSendConfirmDestinationSetting) {
                // Send confirm tab
                result = isIpFaxForConfirmSend();
            } else if (mDestItem instanceof FaxAddressManualDestinationSetting) {
                // Destination tab
                if (isIpFaxForDestination()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * IP-FAX mode in send confirm tab.
     *
     * @return true: IP-FAX mode.
     */
    private boolean isIpFaxForConfirmSend() {
        boolean result = false;
        if (mDestItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting) mDestItem;
            // Requires a fax-kind, manually entered entry whose line is non-null and is reported
            // as an IP-FAX line by Line.isIpFax.
            if (TextUtils.equals(DestinationKind.FAX.getValue(), scitem.getDestinationKind())
                    && scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL
                    && scitem.getLine() != null
                    && FaxAddressManualDestinationSetting.Line.isIpFax(scitem.getLine()
                    .toString())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * IP-FAX mode in destination tab.
     *
     * @return true: IP-FAX mode.
     */
    private boolean isIpFaxForDestination() {
        // For a fax-kind item, getLine() must be non-null here because its toString is called
        // directly. Other kinds return false before the line is read.
        FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) mDestItem;
        if (!TextUtils.equals(DestinationKind.FAX.getValue(), mitem.getDestinationKind())
                || !FaxAddressManualDestinationSetting.Line.isIpFax(mitem.getLine().toString())) {
            return false;
        }

        return true;
    }

    /**
     * Unlike isIpFax, this chooses the rule from the data-type argument rather than from the
     * item's class. Send-confirm mode expects a send-confirm item and destination mode a manual
     * destination; a mismatch yields false.
     */
    protected boolean isCloudFaxCheckFromDataHolder() {
        boolean result = false;
        if (mDestItem != null) {
            if (getDestDataType() == 1) {
                if (mDestItem instanceof FaxSendConfirmDestinationSetting) {
                    FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting) mDestItem;
                    if (scitem != null
                            && TextUtils.equals(DestinationKind.FAX.getValue(),
                            scitem.getDestinationKind())
                            && scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL
                            && scitem.getLine() != null
                            && FaxAddressManualDestinationSetting.Line.isCloudFax(scitem
                            .getLine().toString())) {
                        result = true;
                    }
                }
            } else {
                if (mDestItem instanceof FaxAddressManualDestinationSetting) {
                    FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) mDestItem;
                    if (TextUtils.equals(DestinationKind.FAX.getValue(),
                            mitem.getDestinationKind())
                            && mitem.getLine() != null
                            && FaxAddressManualDestinationSetting.Line.isCloudFax(mitem.getLine()
                            .toString())) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sends the back-to-confirmation-popup event on every close, then asks the UI manager to close
     * this fragment, which is passed in the parameters.
     */
    protected void closeSelf() {
        // Notify send confirm popup.
        getUIManager().sendUIEvent(
                new UIEvent(null, FaxUIEventId.UIEVENT_BACK_ADDRESS_CONFIRMATION_POPUP, null));
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    /**
     * Read once in onCreate for the keypad. It is false only for send-confirm entries of
     * internet-fax kind, and true otherwise, including when no item was resolved.
     */
    protected boolean isUseLine() {
        if (mDestItem != null) {
            if (mDestItem instanceof FaxSendConfirmDestinationSetting) {
                FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting) mDestItem;
                if (TextUtils.equals(DestinationKind.IFAX.getValue(), scitem.getDestinationKind())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Always false here; a subclass can override it to report a re-enter window to the keypad.
     */
    protected boolean isReEnterWindow() {
        return false;
    }

    /**
     * Get destination countries.
     *
     * @return destination countries
     */
    String getDestination() {
        // Destination country setting from the machine status.
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        return app.getMachineStatus().getDestination();
    }

    /**
     * Update the fax number.
     *
     * @param faxNumber
     *            fax number.
     */
    void updateFaxNumber(String faxNumber) {
        // A send-confirm entry accepts a new address only when it was entered manually; otherwise
        // the field is cleared and the item is left as it was. The job-setting event is sent in
        // every case, and this fragment lists that event in getActions.
        if (mDestItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting) mDestItem;
            if (scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                scitem.setAddress(faxNumber);
            } else {
                mEdit.setText("");
            }
        } else if (mDestItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) mDestItem;
            mitem.setAddress(faxNumber);
        }
        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
    }

    void updateSelectLine(Line line) {
        // Sets the line on the item, treated as a manual destination, and broadcasts the same
        // job-setting event. onClickCancel uses this to restore mLine.
        FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) mDestItem;
        mitem.setLine(line);
        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
    }

    /** openSoftKeyboard. */
    protected void openSoftKeyboard() {
        // Focus is requested immediately. Opening the keyboard and refreshing the view run 10 ms
        // later on mEdit's message queue, passing mEdit, its parent and its current input type.
        mEdit.requestFocus();
        mEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "openSoftKeyboard() run() inputType=" + mEdit.getInputType());
                getUIManager().openSkb(mEdit, (View) mEdit.getParent(), Integer.valueOf(mEdit.getInputType()));
                updateView();
            }
        }, 10L);
    }

    /** Close soft keyboard. */
    void closeSoftKeyboard() {
        Logger.d(TAG, "closeSoftKeyboard()");
        getUIManager().closeSkb();
    }

    /**
     * Show error dialog.
     *
     * @param err
     *            error code
     */
    void showErrorDialog(FaxKeyListener.FaxNumberError err) {
        DialogFragment dialog;
        ParamSet param;

        // Only MAX_LENGTH_ERROR produces a dialog; any other error value is ignored here. The
        // dialog is shown by sending it to the UI manager under the MESSAGE_INPUT_ERROR tag.
        switch (err) {
        case MAX_LENGTH_ERROR:
            // Show Digits of over dialog.
            dialog = new BlueDialogFragment.Builder()
                    .setOpenBuzzer(1)
                    .setMessage(R.string.txid_fax_dialg_msg_digits_over, new String[0])
                    .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
                    .setAppReset(false, true)
                    .build();
            param = new ParamSet();
            param.put("DIALOG_FRAGMENT", dialog);
            param.put("FRAGMENT_TAG", "MESSAGE_INPUT_ERROR");
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
            break;

        default:
            break;
        }
    }

    /**
     * Show invalid address dialog if user entered an invalid.
     */
    void showInvalidAddressDialog() {
        DialogFragment dialog;
        ParamSet param;

        // Unlike the digits-over dialog, this dialog carries this fragment's tag in its event
        // parameters.
        Bundle eventParams = new Bundle();
        eventParams.putString("FRAGMENT_TAG", getTag());

        dialog = new BlueDialogFragment.Builder()
                .setOpenBuzzer(1)
                .setMessage(R.string.txid_fax_dialg_msg_dest_is_incorrect, new String[0])
                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
                .setEventParams(eventParams)
                .setAppReset(false, true)
                .build();

        param = new ParamSet();
        param.put("DIALOG_FRAGMENT", dialog);
        param.put("FRAGMENT_TAG", "MESSAGE_INPUT_ERROR");
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
    }

    /**
     * get of maximum length for fax number.
     *
     * @return length
     */
    int getMaxFaxNumber() {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        int maxNumber = 0;
        // When the edit-open flag is clear, room is left for the access code that onClickOk may
        // prepend: a maximum of 20 with a 2-character code leaves 18 digits. With the flag set the
        // full maximum applies, since afterTextChanged then types the code into the field itself.
        if (!destSetting.getIsAddressEditOpen()) {
            String asccessCode = destSetting.getOutsideLineAccessCode(destSetting
                    .getSelectedLine().getValue());
            maxNumber = destSetting.getMaxFaxNumber() - asccessCode.length();
        } else {
            maxNumber = destSetting.getMaxFaxNumber();
        }
        return maxNumber;
    }

    /**
     * get of maximum length for max mail address.
     *
     * @return length
     */
    int getMaxMailAddress() {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();

        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        return destSetting.getMaxMailAddress();
    }

    /**
     * Returns true if address is valid, otherwise false.
     *
     * @return true: address OK.
     */
    boolean checkAddress(String value) {
        // Dispatches on the item's class, and an item of neither class, or no item, passes. A
        // false result means an error dialog has already been shown.
        if (mDestItem instanceof FaxSendConfirmDestinationSetting) {
            // Send confirm tab
            if (!checkAddressForConfirmSend(value)) {
                return false;
            }
        } else if (mDestItem instanceof FaxAddressManualDestinationSetting) {
            // Destination tab
            if (!checkAddressForDestination(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if address is valid for confirm sending tab, otherwise false.
     *
     * @param value
     *            address which will be checked.
     * @return true: address OK.
     */
    boolean checkAddressForConfirmSend(String value) {
        boolean result = false;
        if (mDestItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting) mDestItem;
            // Send-confirm entries that were not entered manually pass unchecked. Fax kind is
            // checked by the installed key listener, and passes if none is installed; any other
            // kind must satisfy FaxUtils.checkIFaxAddress.
            if (scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                if (TextUtils.equals(DestinationKind.FAX.getValue(), scitem.getDestinationKind())) {
                    if (mKeyListener != null) {
                        FaxKeyListener.FaxNumberError error = mKeyListener.check(value);
                        if (error != FaxKeyListener.FaxNumberError.NO_ERROR) {
                            showErrorDialog(error);
                            return result;
                        }
                    }
                } else {
                    if (!FaxUtils.checkIFaxAddress(value)) {
                        showInvalidAddressDialog();
                        return result;
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns true if address is valid for destination tab, otherwise false.
     *
     * @param value
     *            address which will be checked.
     * @return true: address OK.
     */
    boolean checkAddressForDestination(String value) {
        boolean result = false;
        // The cast is unconditional; checkAddress calls this method only after its instanceof
        // test.
        FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) mDestItem;
        if (TextUtils.equals(DestinationKind.FAX.getValue(), mitem.getDestinationKind())) {
            if (mKeyListener != null) {
                FaxKeyListener.FaxNumberError error = mKeyListener.check(value);
                if (error != FaxKeyListener.FaxNumberError.NO_ERROR) {
                    showErrorDialog(error);
                    return result;
                }
            }
        } else {
            if (!FaxUtils.checkIFaxAddress(value)) {
                showInvalidAddressDialog();
                return result;
            }
        }
        return true;
    }

    /** Notify Keypad Fragment data change. */
    void notifyKeypadFeedback() {
        // Sends the fragment tag and, only when the text is non-empty, the current text to the
        // keypad. No event is sent when there is no UI manager.
        if (getUIManager() != null) {
            ParamSet param = new ParamSet();
            param.putString("FRAGMENT_TAG", getTag());
            if (!TextUtils.isEmpty(mEdit.getText())) {
                param.putString("INPUT_TEXT", mEdit.getText().toString());
            }
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_KEYPAD_FEEDBACK, param));
        }
    }

    /** Map of UI events processed by this class. */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            // Job-setting updates, including those this fragment sends itself, simply refresh the
            // view.
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    updateView();
                }
            });

            put(FaxUIEventId.UIEVENT_KEYPAD_EVENT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Keypad presses are dropped while touches are blocked and when they are
                    // addressed to another fragment's tag.
                    if (!getUIManager().isTouchable()) {
                        Logger.d(TAG, "Ignore " + "UIEVENT_KEYPAD_EVENT");
                        return;
                    }
                    ParamSet params = event.getParam();
                    String tag = params.getString("FRAGMENT_TAG", null);
                    if (!TextUtils.equals(getTag(), tag)) {
                        return;
                    }

                    // A KEY_CODE of 0 means the event carries only an action. Otherwise the key is
                    // replayed into mEdit as a key-down. If mEdit was not focused, it is first
                    // made focusable, its selection is collapsed to its end, the cursor is shown
                    // and it takes focus.
                    int keyCode = params.getInt("KEY_CODE", 0);
                    if (keyCode != 0) {
                        Logger.d(TAG, "***UIEVENT_KEYPAD_EVENT mEdit.hasFocus()=" + mEdit.hasFocus() + mEdit.getSelectionEnd());

                        if (mEdit.hasFocus()) {
                            mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                        } else {
                            mEdit.setFocusable(true);
                            mEdit.setFocusableInTouchMode(true);
                            mEdit.setSelection(mEdit.getSelectionEnd());
                            mEdit.setCursorVisible(true);
                            mEdit.requestFocus();
                            mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                        }
                    }

                    FaxUIEventId.KeypadAction action = (FaxUIEventId.KeypadAction) params
                            .get("ACTION");

                    // The keyboard action switches to soft-keyboard entry and hides the mirror and
                    // secondary views. onEditorAction shows them again on Done or Enter.
                    if (action == FaxUIEventId.KeypadAction.KEYBOARD) {
                        openSoftKeyboard();
                        mEdit.setCursorVisible(true);
                        mViewber.setVisibility(View.INVISIBLE);
                        mInput2.setVisibility(View.INVISIBLE);
                        mInput3.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // External keys are routed by FRAGMENT_TAG: the re-enter tag, or an edit tag, which is
            // accepted only when it matches the data-type argument. Results go back to the sender
            // as ACK_BUZZER and KEY_EVENT_IGNORE flags written into the same ParamSet.
            put(FaxUIEventId.UIEVENT_KEYPAD_EVENT_FROM_EXTERNAL_KEYBOARD,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            Logger.d(TAG, "UIEVENT_KEYPAD_EVENT_FROM_EXTERNAL_KEYBOARD");
                            ParamSet params = event.getParam();

                            if (params != null) {
                                KeyEvent keyEvent = (KeyEvent) params
                                        .get("KEY_EVENT");
                                String tag = params.getString("FRAGMENT_TAG", null);

                                if (keyEvent == null) {
                                    Logger.e(TAG, "keyEvent == null");
                                } else {
                                    int keyCode = keyEvent.getKeyCode();
                                    if (TextUtils.equals("TAG_FRAGMENT_ADDRESS_REENTER",
                                            tag)) {
                                        // Re-enter mode does not consult the data-type argument
                                        // for routing, only for reading the line.
                                        Logger.d(TAG, "onReceiveUIEvent keyCode=" + keyCode);
                                        Logger.d(TAG, "mEdit.hasFocus()" + mEdit.hasFocus());
                                        final String accessibleKeyHyphenMailString = "0123456789*#-+.";
                                        final String accessibleKeyHyphenString = "0123456789*#-+";
                                        final String accessibleKeyString = "0123456789";

                                        switch (keyCode) {
                                        // Enter confirms like OK, but only when there is text.
                                        case KeyEvent.KEYCODE_ENTER:
                                            if (!TextUtils.isEmpty(mEdit.getText())) {
                                                onClickOk();
                                            }
                                            break;
                                        // Delete is not applied here. ACK_BUZZER is raised only
                                        // when there is text, and the handler returns.
                                        case KeyEvent.KEYCODE_DEL:
                                            if (!TextUtils.isEmpty(mEdit.getText())) {
                                                params.putBoolean(
                                                        "ACK_BUZZER",
                                                        true);
                                            }
                                            return;
                                        // Break is replayed unchanged into mEdit and acknowledged.
                                        case KeyEvent.KEYCODE_BREAK:
                                            mEdit.dispatchKeyEvent(new KeyEvent(
                                                    KeyEvent.ACTION_DOWN, keyCode));
                                            params.putBoolean(
                                                    "ACK_BUZZER",
                                                    true);
                                            return;
                                        default:
                                            // Characters are filtered by the item's line. G3 lines
                                            // allow digits, *, #, - and +; H323 and SIP also allow
                                            // a dot; the cloud line allows digits only. Any other
                                            // line, including null, throws
                                            // IllegalArgumentException.
                                            int unicodeChar = AbsAddressFragment
                                                    .convertUnicodeChar(keyEvent);
                                            FaxAddressManualDestinationSetting.Line line = null;
                                            if (getDestDataType() == 1) {
                                                if (mDestItem instanceof FaxSendConfirmDestinationSetting) {
                                                    FaxSendConfirmDestinationSetting mitem = (FaxSendConfirmDestinationSetting) mDestItem;
                                                    line = mitem.getLine();
                                                }
                                            } else {
                                                if (mDestItem instanceof FaxAddressManualDestinationSetting) {
                                                    FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) mDestItem;
                                                    line = mitem.getLine();
                                                }
                                            }

                                            if (isLineG3(line)) {
                                                setExecuteAction(
                                                        accessibleKeyHyphenString,
                                                        unicodeChar,
                                                        params, keyCode);
                                            } else if (line == FaxAddressManualDestinationSetting.Line.H323
                                                    || line == FaxAddressManualDestinationSetting.Line.SIP) {
                                                setExecuteAction(
                                                        accessibleKeyHyphenMailString,
                                                        unicodeChar,
                                                        params, keyCode);
                                            } else if (line == FaxAddressManualDestinationSetting.Line.CLOUD) {
                                                setExecuteAction(
                                                        accessibleKeyString,
                                                        unicodeChar,
                                                        params, keyCode);
                                            } else {
                                                throw new IllegalArgumentException(
                                                        "AddressInputFragment unsupported line kind:"
                                                                + line);
                                            }
                                            break;
                                        }
                                    } else if (TextUtils
                                            .equals("TAG_FRAGMENT_ADDRESS_EDIT", tag)
                                            || TextUtils
                                            .equals(
                                                    "TAG_FRAGMENT_CONFIRM_SEND_ADDRESS_EDIT",
                                                    tag)) {
                                        if ((TextUtils
                                                .equals("TAG_FRAGMENT_ADDRESS_EDIT",
                                                        tag) &&
                                                getDestDataType() == 0)
                                                ||
                                                ((TextUtils
                                                        .equals("TAG_FRAGMENT_CONFIRM_SEND_ADDRESS_EDIT",
                                                                tag)) &&
                                                        getDestDataType() == 1)) {
                                            final String accessibleKeyHyphenMailString = "0123456789*#-+.";
                                            final String accessibleKeyHyphenString = "0123456789*#-+";
                                            final String accessibleKeyString = "0123456789";

                                            switch (keyCode) {
                                            case KeyEvent.KEYCODE_ENTER:
                                                if (!TextUtils.isEmpty(mEdit.getText())) {
                                                    onClickOk();
                                                }
                                                break;
                                            case KeyEvent.KEYCODE_DEL:
                                                if (!TextUtils.isEmpty(mEdit.getText())) {
                                                    // In send-confirm mode, Delete with text presses the
                                                    // on-screen Delete button, which removes one
                                                    // character. In destination mode only ACK_BUZZER is
                                                    // set.
                                                    if (getDestDataType() == 1) {
                                                        mDelete.performClick();
                                                    } else {
                                                        params.putBoolean(
                                                                "ACK_BUZZER",
                                                                true);
                                                    }
                                                }
                                                return;
                                            // Break is translated into a minus key here, unlike
                                            // the re-enter branch, which replays Break itself.
                                            case KeyEvent.KEYCODE_BREAK:
                                                mEdit.dispatchKeyEvent(new KeyEvent(
                                                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS));
                                                params.putBoolean(
                                                        "ACK_BUZZER",
                                                        true);
                                                break;
                                            default:
                                                int unicodeChar = AbsAddressFragment
                                                        .convertUnicodeChar(keyEvent);

                                                // Here the line always comes from a cast to the
                                                // manual destination type. Each character is
                                                // pre-checked against the line's set, and unknown
                                                // lines or rejected characters set KEY_EVENT_IGNORE
                                                // instead of throwing.
                                                FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) mDestItem;
                                                FaxAddressManualDestinationSetting.Line line = mitem
                                                        .getLine();

                                                // A G3 line with a rejected character falls through
                                                // the later tests, none of which can match a G3
                                                // line, and ends in the final ignore branch.
                                                if (isLineG3(line) &&
                                                        accessibleKeyHyphenString.indexOf(unicodeChar) != -1) {
                                                    setExecuteAction(
                                                            accessibleKeyHyphenString,
                                                            unicodeChar,
                                                            params, keyCode);
                                                } else if (line == FaxAddressManualDestinationSetting.Line.H323
                                                        || line == FaxAddressManualDestinationSetting.Line.SIP) {
                                                    if (accessibleKeyHyphenMailString
                                                            .indexOf(unicodeChar) != -1) {
                                                        setExecuteAction(
                                                                accessibleKeyHyphenMailString,
                                                                unicodeChar,
                                                                params, keyCode);
                                                    } else {
                                                        Logger.d(TAG,
                                                                "unsupport line kind");
                                                        params.putBoolean(
                                                                "KEY_EVENT_IGNORE",
                                                                true);
                                                    }
                                                } else if (line == FaxAddressManualDestinationSetting.Line.CLOUD) {
                                                    if (accessibleKeyString.indexOf(unicodeChar) != -1) {
                                                        setExecuteAction(
                                                                accessibleKeyString,
                                                                unicodeChar,
                                                                params, keyCode);
                                                    } else {
                                                        Logger.d(TAG,
                                                                "unsupport line kind");
                                                        params.putBoolean(
                                                                "KEY_EVENT_IGNORE",
                                                                true);
                                                    }
                                                } else {
                                                    Logger.d(TAG,
                                                            "unsupport line kind");
                                                    params.putBoolean(
                                                            "KEY_EVENT_IGNORE",
                                                            true);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

            put(FaxUIEventId.UIEVENT_SEND_DOC_EDIT_ADDRESS_INFO, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Reads the same parameter keys that onClickOk writes in send-confirm mode. It
                    // loads the address into both fields with the cursor at the end, stores the
                    // line on the item and asks the keypad to refresh.
                    String address_name = event.getParam().get(
                            "STANBY_DOC_EDIT_FAX_ADDRESS").toString();
                    Line line_name = (Line) event.getParam().get(
                            "STANBY_DOC_EDIT_LINE");

                    // setText runs the text watcher, which reads the item's line before the new
                    // line is stored below.
                    mEdit.setText(address_name);
                    String txtStr = address_name + "<font color=#4276f2>_</font>";
                    mViewber.setText(Html.fromHtml(txtStr));

                    mEdit.setSelection(address_name.length());
                    mViewber.setSelection(address_name.length());

                    FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) mDestItem;
                    mitem.setLine(line_name);
                    getUIManager().sendUIEvent(
                            new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_KYEPAD_SETTING, null));
                }
            });
        }
    };

    /**
     * Must stay in step with the keys of mFaxUIEventMap, since each id listed here is resolved
     * through getActionReceiver.
     */
    @Override
    protected GenericId[] getActions() {
        /* Defines the event to receive. */
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                FaxUIEventId.UIEVENT_KEYPAD_EVENT,
                FaxUIEventId.UIEVENT_SEND_DOC_EDIT_ADDRESS_INFO,
                FaxUIEventId.UIEVENT_KEYPAD_EVENT_FROM_EXTERNAL_KEYBOARD
        };
    }

    /**
     * Returns null for ids that have no entry in the map.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        /* Defines the event handler. */
        UIEventReceiver receiver = mFaxUIEventMap.get(action);

        if (receiver == null) {
            receiver = null;
        }
        return receiver;
    }

    /**
     * The line currently selected in the holder, which is also the line the access code is looked
     * up for.
     */
    protected Line getSelectedLine() {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();

        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        return destSetting.getSelectedLine();
    }

    /**
     * Every G3 line with or without extension, plus G3_AUTO. EXT, EXT_AUTO and IG3_EXT from
     * mExtensionList are not included.
     */
    private boolean isLineG3(Line line) {
        return (line == Line.G3
                || line == Line.G3_1 || line == Line.G3_1_EXT
                || line == Line.G3_2
                || line == Line.G3_2_EXT
                || line == Line.G3_3
                || line == Line.G3_3_EXT
                || line == Line.G3_AUTO);
    }

    /**
     * The first parameter is the allowed character set, whatever its name. An allowed character is
     * acknowledged and typed into mEdit, except '+', which acts as OK when there is text and is
     * never typed. Every path sets KEY_EVENT_IGNORE; a rejected character sets nothing else.
     */
    private void setExecuteAction(final String accessibleKeyHyphenMailString,
            int unicodeChar,
            ParamSet params, int keyCode) {
        if (accessibleKeyHyphenMailString.indexOf(unicodeChar) != -1) {
            params.putBoolean("ACK_BUZZER", true);

            if (unicodeChar == '+') {
                // '+' confirms the input
                if (mEdit.getText() == null || mEdit.getText().toString().length() == 0) {
                } else {
                    onClickOk();
                }
                params.putBoolean("KEY_EVENT_IGNORE", true);
                params.putBoolean("ACK_BUZZER", false);
            } else {
                // '#' and '*' are sent as KEYCODE_POUND and KEYCODE_STAR; other characters keep
                // the incoming key code.
                if (unicodeChar == '#') {
                    keyCode = KeyEvent.KEYCODE_POUND;
                } else if (unicodeChar == '*') {
                    keyCode = KeyEvent.KEYCODE_STAR;
                }
                mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            }
            params.putBoolean("KEY_EVENT_IGNORE", true);
        } else {
            params.putBoolean("KEY_EVENT_IGNORE", true);
        }
    }

    /**
     * Only missing arguments give -1 and throw. A bundle without the key yields 0, which is
     * destination mode.
     */
    private int getDestDataType() {
        Bundle args = getArguments();
        int type = -1;
        if (args != null) {
            type = args.getInt(ARGS_DEST_DATA_TYPE);
        }
        if (type == -1) {
            throw new IllegalArgumentException("AddressInputFragment:type is unexpected value:" + type);
        }
        return type;
    }

    /**
     * The listener is rebuilt only when its kind changes, and it is installed both as the key
     * listener and as the field's only input filter, replacing any earlier filters.
     */
    private void updateKeyListener() {
        KeyListenerType type = getKeyListenerType();
        if (type != mKeyListenerType) {
            mKeyListenerType = type;
            mKeyListener = getKeyListener();
            mEdit.setKeyListener(mKeyListener);
            InputFilter[] filters = {mKeyListener};
            mEdit.setFilters(filters);
            mEdit.setKeyListener(mKeyListener);
        }
    }

    /**
     * IP-FAX takes precedence over cloud fax; everything else, including no item, is plain fax.
     */
    private KeyListenerType getKeyListenerType() {
        return isIpFax() ? KeyListenerType.IPFAX
                : isCloudFaxCheckFromDataHolder() ? KeyListenerType.CLOUDFAX : KeyListenerType.FAX;
    }

    /**
     * Builds the listener for mKeyListenerType, which must already be updated; UNKNOWN throws
     * IllegalStateException.
     */
    private FaxKeyListener getKeyListener() {
        FaxKeyListener listener;
        switch (mKeyListenerType) {
        case IPFAX:
            listener = new LocalIPFaxKeyListener();
            break;
        case FAX:
            listener = new LocalFaxKeyListener();
            break;
        case CLOUDFAX:
            listener = new LocalCloudFaxKeyListener();
            break;
        default:
            throw new IllegalStateException("status is UNKNOWN.");
        }
        return listener;
    }

    /** RepeatRunnable. */
    private final class RepeatRunnable implements Runnable {
        @Override
        public void run() {
            // Stops silently once the handler or the field is gone. The next run is scheduled
            // before the delete is dispatched, so the text change and updateView inside that
            // dispatch can still cancel it through endRepeatDelKey.
            if (mHandler == null || mEdit == null) {
                return;
            }
            Buzzer.play(0);
            mHandler.postDelayed(this, REPEAT_INTERVAL);
            mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }

    private void repeatDelKey() {
        // The first deletion runs at once; after that one runs every REPEAT_INTERVAL, so 50 ms
        // gives 20 deletions per second.
        mRepeatRunnable = new RepeatRunnable();
        mHandler.post(mRepeatRunnable);
    }

    private void endRepeatDelKey() {
        // Removes pending runs of the most recent runnable, and does nothing when repetition was
        // never started.
        if (mRepeatRunnable != null) {
            mHandler.removeCallbacks(mRepeatRunnable);
        }
    }

    private Runnable mRepeatRunnable;

    // ----------------------------------------
    // Nested classes
    // ----------------------------------------

    /**
     * TouchListener for [Delete] button
     */
    private final class OnTouchDelete implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false lets the button still handle the event for its click and long click.
            // Repetition stops on release, or as soon as the view is no longer pressed.
            if (event.getAction() == MotionEvent.ACTION_UP || !view.isPressed()) {
                endRepeatDelKey();
            }
            return false;
        }
    }

    /**
     * LongClickListner for [Delete] button
     */
    private final class OnLongClickDelete implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            // Ignored when Delete is disabled or hidden. Otherwise mEdit takes focus if needed
            // before repetition starts, and returning true consumes the long press so no single
            // click follows it.
            if (!view.isEnabled() || view.getVisibility() != View.VISIBLE) {
                return false;
            }
            Buzzer.play(0);
            if (mEdit.hasFocus()) {
                repeatDelKey();
            } else {
                mEdit.setFocusable(true);
                mEdit.setFocusableInTouchMode(true);
                mEdit.setSelection(mEdit.getSelectionEnd());
                mEdit.setCursorVisible(true);
                mEdit.requestFocus();
                repeatDelKey();
            }
            return true;
        }
    }

    /**
     * ClickListener for [Delete] button
     */
    class OnClickDelete implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Same guard and focus recovery as the long click, but deletes exactly one character.
            if (!view.isEnabled() || view.getVisibility() != View.VISIBLE) {
                return;
            }
            Buzzer.play(0);
            if (mEdit.hasFocus()) {
                mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else {
                mEdit.setFocusable(true);
                mEdit.setFocusableInTouchMode(true);
                mEdit.setSelection(mEdit.getSelectionEnd());
                mEdit.setCursorVisible(true);
                mEdit.requestFocus();
                mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        }
    }

    /**
     * ClickListener for [OK] button
     */
    class OnClickOk implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Ignores taps on a disabled or hidden OK; updateView keeps OK disabled while the text
            // is empty.
            if (!view.isEnabled() || view.getVisibility() != View.VISIBLE) {
                return;
            }
            onClickOk();
        }
    }

    /**
     * ClickListener for [Cancel] button
     */
    class OnClickCancel implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!view.isEnabled() || view.getVisibility() != View.VISIBLE) {
                return;
            }
            onClickCancel();
        }
    }

    /** KeyListener for line fax. Errors are displayed using a dialog. */
    class LocalFaxKeyListener extends FaxKeyListener {
        public LocalFaxKeyListener() {
            // The length limit comes from getMaxFaxNumber when the listener is built, so it
            // changes only when updateKeyListener builds a new listener.
            super(AddressInputFragment.this.getMaxFaxNumber());
        }

        /**
         * Errors are displayed using a dialog.
         * {@inheritDoc}
         */
        @Override
        protected void onFaxNumberError(FaxKeyListener.FaxNumberError err) {
            // Errors raised while typing use the same dialog as validation on OK.
            showErrorDialog(err);
        }
    }

    /**
     * KeyListener for IP-FAX.
     * Errors are displayed using a dialog.
     */
    class LocalIPFaxKeyListener extends IPFaxKeyListener {
        public LocalIPFaxKeyListener() {
            super();
        }

        @Override
        protected void onFaxNumberError(FaxKeyListener.FaxNumberError err) {
            showErrorDialog(err);
        }
    }

    /**
     * Cloud-fax listener; its errors go to the same dialog.
     */
    class LocalCloudFaxKeyListener extends CloudFaxKeyListener {
        public LocalCloudFaxKeyListener() {
            super();
        }

        @Override
        protected void onFaxNumberError(FaxKeyListener.FaxNumberError err) {
            showErrorDialog(err);
        }
    }

    /** Address before editing. */
    private String mBeforeAddress = "";

    int mEnterCount = 0;

    /** Handler. */
    Handler mHandler = new Handler();

    /**
     * Whether mEdit was empty just before the current change; beforeTextChanged sets it and
     * afterTextChanged reads it.
     */
    boolean mIsEditEnpty;

    /** Line before editing. */
    Line mLine;

    /** [OK] button. */
    View mOkButton;

    /** [Cancel] button. */
    View mCancelButton;

    /** Guidance display contents. */
    TextView mGuid;

    /** Input display. */
    View mInput;

    /** Input display. */
    View mInput2;

    /** Input display. */
    View mInput3;

    /** Input contents. */
    SmartEditText mEdit;

    /** Input contents. */
    EditText mViewber;

    /** [Delete] button. */
    View mDelete;

    /**
     * The entry being edited, either a manual destination or a send-confirm entry; null when
     * onCreate could not resolve the index.
     */
    DestinationSettingItem mDestItem;

    /**
     * The current listener, which is also the only filter on mEdit. It is null until onCreateView
     * runs, and while it is null, validation lets fax numbers pass.
     */
    FaxKeyListener mKeyListener;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        // Tapping the mirror opens the soft keyboard only for IP-FAX entries, and not for LDAP
        // entries while the re-enter count is positive. The mirror and secondary views then stay
        // hidden until Done or Enter.
        if (v.getId() == R.id.addressinput_ber) {
            SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
            FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                    .getDestinationSettingDataHolder();

            if ((!FaxUtils.isLdapDest(mDestItem) || destSetting.getReEnterCount() <= 0) &&
                    isIpFax()) {
                openSoftKeyboard();
                Buzzer.play(0);
                mEdit.setCursorVisible(true);
                mViewber.setVisibility(View.INVISIBLE);
                mInput2.setVisibility(View.INVISIBLE);
                mInput3.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Records whether the field was empty before the change, for afterTextChanged.
        if (TextUtils.isEmpty(mEdit.getText())) {
            mIsEditEnpty = true;
        } else {
            mIsEditEnpty = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The prefix is added only when a change turns an empty field non-empty, the edit-open
        // flag is set and the item's line is in mExtensionList: code 9 and a first key 5 give 95.
        // The replace re-enters the watcher, but beforeTextChanged then sees non-empty text, so
        // the code is not inserted twice.
        if (mIsEditEnpty) {
            SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
            FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                    .getDestinationSettingDataHolder();

            String asccessCode = destSetting.getOutsideLineAccessCode(destSetting.getSelectedLine()
                    .getValue());

            FaxAddressManualDestinationSetting ditem = (FaxAddressManualDestinationSetting) mDestItem;
            FaxAddressManualDestinationSetting.Line current = ditem.getLine();
            // Prefix the outside line access code on the first input for extension lines
            if (!TextUtils.isEmpty(mEdit.getText()) &&
                    destSetting.getIsAddressEditOpen() &&
                    mExtensionList.contains(current)) {

                s.replace(0, 0, asccessCode);
                mIsEditEnpty = false;
            } else {
                mIsEditEnpty = true;
            }
        }
        // Every text change refreshes the mirror, the buttons, the keypad feedback and the key
        // listener.
        updateView();
    }

    // ----------------------------------------
    // Implements of interface OnEditorActionListener
    // ----------------------------------------
    /*
     * (non-Javadoc)
     * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView,
     * int, android.view.KeyEvent)
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done or Enter in mEdit closes the soft keyboard, hides the cursor and shows the mirror
        // and secondary views again. Returning false leaves the action to the default handling as
        // well.
        switch (v.getId()) {
        case R.id.addressinput_edit:
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                Logger.d(TAG, "onEditorAction()  ***closeSkb()");
                // press Enter key
                closeSoftKeyboard();
                mEdit.setCursorVisible(false);

                mViewber.setVisibility(View.VISIBLE);
                mInput2.setVisibility(View.VISIBLE);
                mInput3.setVisibility(View.VISIBLE);
            }
            break;

        default:
            Logger.d(TAG, "onEditorAction() view.getId()=" + v.getId());
            break;
        }
        return false;
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        // Back-button state is set while this popup is visible, and onPause restores the
        // activity's own setting.
        changeEnableBackButton(1);
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        changeEnableBackButton(((SmartAppActivity) getUIManager()).canUseBackButton());
        super.onPause();
    }

    @Override
    protected void onBackPressed() {
        // A back press is handed to the Cancel button through the shared helper.
        SmartAppFragment.Utils.doBackPressed(mCancelButton);
    }
}
