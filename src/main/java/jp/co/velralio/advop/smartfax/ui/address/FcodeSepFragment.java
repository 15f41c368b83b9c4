/*
 * A popup that lets the user edit the SepCode and PwdPassword values of one fax destination held
 * by the application's destination data holder. The factory methods store a list index and a data
 * type as arguments. onCreate uses them to pick either the send-confirmation list or the normal
 * destination list, and fetches the item once into mDestItem. setupEditor, called by the base
 * class while it builds the view, fills both editors from that item. onClickOk writes the edited
 * text back into the same object, sends a job-setting update event and closes the popup.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;

public class FcodeSepFragment extends InputListFragment {

    /**
     * Argument key for the position of the edited item in the chosen destination list. A missing
     * key reads back as -1 in onCreate.
     */
    static final String ARGS_DESTINDEX = "DESTINDEX";

    /**
     * Argument key that chooses the list: 1 means the send-confirmation list, and any other value
     * means the normal destination list.
     */
    static final String ARGS_DEST_DATA_TYPE = "DEST_DATA_TYPE";

    /**
     * Row indices passed to the base class; they must be 0 and 1, matching its two input rows.
     */
    static final int INPUT_ITEM_FCODE = 0;

    static final int INPUT_ITEM_PASSWD = 1;

    int mDestIndex;

    /**
     * The destination object edited in place. It stays null when there are no arguments or the
     * index is rejected; then the editors start empty and OK writes nothing.
     */
    DestinationSettingItem mDestItem;

    public static Fragment newInstance(int destIndex) {
        Fragment fragment = new FcodeSepFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_DESTINDEX, destIndex);
        args.putInt(ARGS_DEST_DATA_TYPE, 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like the one-argument form, but the caller picks the list; for example, newInstance(2, 1)
     * edits the third send-confirmation entry.
     */
    public static Fragment newInstance(int destIndex, int DestDataType) {
        Fragment fragment = new FcodeSepFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_DESTINDEX, destIndex);
        args.putInt(ARGS_DEST_DATA_TYPE, DestDataType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDestItem keeps the object returned by get, and the setters below change that object
        // directly.
        FaxDestinationSettingDataHolder destDataHolder = (FaxDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDestIndex = bundle.getInt(ARGS_DESTINDEX, -1);
            DestinationSetting destSetting;
            // data type 1 selects the send-confirmation destination list
            if (bundle.getInt(ARGS_DEST_DATA_TYPE, 0) == 1) {
                destSetting = destDataHolder.getDestinationSendConfirm();
            } else {
                destSetting = destDataHolder.getDestinationSetting();
            }
            // If get throws IndexOutOfBoundsException for the stored index, mDestItem becomes null
            // instead of onCreate failing.
            try {
                mDestItem = destSetting.get(mDestIndex);
            } catch (IndexOutOfBoundsException e) {
                mDestItem = null;
            }
        }

        // Both editors are enabled only when the holder reports a manual fax count above zero. The
        // view does not exist yet, so setEnabledInputText only records the flags, and onCreateView
        // applies them.
        boolean isVisible = getBroadcastManualFaxNum() > 0;

        setEnabledInputText(INPUT_ITEM_FCODE, isVisible);
        setEnabledInputText(INPUT_ITEM_PASSWD, isVisible);
    }

    final int[] ITEM_CAPTIONS = new int[] {};

    @Override
    protected CharSequence getTitle() {
        return "";
    }

    @Override
    protected CharSequence getInputItemCaption(int idx) {

        return "";
    }

    @Override
    protected void setupEditor(EditText editor, int idx) {
        if (idx == INPUT_ITEM_FCODE) {

            // Installed before setText, so the stored value also passes through the 20-character
            // limit.
            final InputFilter[] filters = new InputFilter[] {
                new InputFilter.LengthFilter(20)
            };
            editor.setFilters(filters);

            // Typed input is limited to digits, '*', '#' and space.
            editor.setKeyListener(DigitsKeyListener.getInstance("0123456789*# "));
            // getFcode returns null when no destination type matches, which leaves the editor
            // empty.
            editor.setText(getFcode(mDestItem));
        } else if (idx == INPUT_ITEM_PASSWD) {

            final InputFilter[] filters = new InputFilter[] {
                new InputFilter.LengthFilter(20)
            };
            editor.setFilters(filters);

            editor.setKeyListener(DigitsKeyListener.getInstance("0123456789*# "));
            editor.setText(getPassword(mDestItem));
        }
    }

    @Override
    protected void onClickOk(View widget) {
        // This replaces the base OK handler entirely, so it repeats the buzzer and the closeSelf
        // call.
        Buzzer.play(0);

        // Both values are written before the update event goes out, so receivers of that event see
        // the edited text.
        setFcode(mDestItem, getInputText(INPUT_ITEM_FCODE));
        setPassword(mDestItem, getInputText(INPUT_ITEM_PASSWD));

        // Sent after the writes and before closeSelf, whose own events dismiss the popup.
        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

        closeSelf();
    }

    /**
     * Returns the SepCode of the item, or null for a null or unrecognised item. The
     * send-confirmation test comes first, so it wins if an item would also match a later type.
     */
    CharSequence getFcode(DestinationSettingItem destItem) {
        String value = null;

        if (destItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting sendConfirm =
                    (FaxSendConfirmDestinationSetting) destItem;
            AddressbookDestinationSetting addrbook =
                    sendConfirm.getAddressbookDestinationSetting();
            // A MANUAL send-confirmation entry keeps the value itself; any other type reads it
            // from the attached address-book setting.
            if (sendConfirm.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                value = sendConfirm.getSepCode();
            } else {
                value = addrbook.getSepCode();
            }
        } else if (destItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting man =
                    (FaxAddressManualDestinationSetting) destItem;
            value = man.getSepCode();
        } else if (destItem instanceof AddressbookDestinationSetting) {
            AddressbookDestinationSetting ab =
                    (AddressbookDestinationSetting) destItem;
            value = ab.getSepCode();
        }

        return value;
    }

    /**
     * Same dispatch as getFcode for PwdPassword, but it falls back to an empty string instead of
     * null.
     */
    CharSequence getPassword(DestinationSettingItem destItem) {
        String value = "";

        if (destItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting sendConfirm =
                    (FaxSendConfirmDestinationSetting) destItem;
            AddressbookDestinationSetting addrbook =
                    sendConfirm.getAddressbookDestinationSetting();
            if (sendConfirm.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                value = sendConfirm.getPwdPassword();
            } else {
                value = addrbook.getPwdPassword();
            }
        } else if (destItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting man =
                    (FaxAddressManualDestinationSetting) destItem;
            value = man.getPwdPassword();
        } else if (destItem instanceof AddressbookDestinationSetting) {
            AddressbookDestinationSetting ab =
                    (AddressbookDestinationSetting) destItem;
            value = ab.getPwdPassword();
        }

        return value;
    }

    /**
     * Writes to the same place getFcode reads, chosen by the same type and MANUAL rules; a null or
     * unrecognised item is left untouched. value must not be null, since toString is called on it.
     */
    void setFcode(DestinationSettingItem destItem, CharSequence value) {
        if (destItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting sendConfirm =
                    (FaxSendConfirmDestinationSetting) destItem;
            AddressbookDestinationSetting addrbook =
                    sendConfirm.getAddressbookDestinationSetting();
            if (sendConfirm.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                sendConfirm.setSepCode(value.toString());
            } else {
                addrbook.setSepCode(value.toString());
            }
        } else if (destItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting man =
                    (FaxAddressManualDestinationSetting) destItem;
            man.setSepCode(value.toString());
        } else if (destItem instanceof AddressbookDestinationSetting) {
            AddressbookDestinationSetting ab =
                    (AddressbookDestinationSetting) destItem;
            ab.setSepCode(value.toString());
        }
    }

    /**
     * Same dispatch as setFcode, so a PwdPassword shown by getPassword is saved back to where it
     * came from.
     */
    void setPassword(DestinationSettingItem destItem, CharSequence value) {
        if (destItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting sendConfirm =
                    (FaxSendConfirmDestinationSetting) destItem;
            AddressbookDestinationSetting addrbook =
                    sendConfirm.getAddressbookDestinationSetting();
            if (sendConfirm.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                sendConfirm.setPwdPassword(value.toString());
            } else {
                addrbook.setPwdPassword(value.toString());
            }
        } else if (destItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting man =
                    (FaxAddressManualDestinationSetting) destItem;
            man.setPwdPassword(value.toString());
        } else if (destItem instanceof AddressbookDestinationSetting) {
            AddressbookDestinationSetting ab =
                    (AddressbookDestinationSetting) destItem;
            ab.setPwdPassword(value.toString());
        }
    }

}
