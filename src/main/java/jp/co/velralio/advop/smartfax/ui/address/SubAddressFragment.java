/*
 * Lets the user view and edit the sub-address and UUI of one fax destination held by the
 * application's destination-setting data holder. newInstance stores a destination index and a data
 * type in the arguments, and onCreate uses them to pick a destination list and look up the item.
 * setupEditor fills the two input rows from that item with length and character limits. onClickOk
 * writes both texts back, sends a job-setting update event and closes the screen. Reads and writes
 * only touch send-confirm items of type MANUAL and manual-address items; any other item, or a null
 * one, is left unchanged.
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
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;

/**
 * "Sub Address" & "UUI" input screen
 *
 */
public class SubAddressFragment extends InputListFragment {

    static final String ARGS_DESTINDEX  = "DESTINDEX";
    static final String ARGS_DEST_DATA_TYPE  = "DEST_DATA_TYPE";

    /**
     * Stores data type 0, so onCreate reads from the regular destination setting rather than the
     * send-confirm list.
     */
    public static Fragment newInstance(int destIndex) {
        Fragment f = new SubAddressFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_DESTINDEX, destIndex);
        args.putInt(ARGS_DEST_DATA_TYPE, 0);
        f.setArguments(args);
        return f;
    }

    /**
     * A dataType of 1 makes onCreate use the send-confirm destination list; any other value uses
     * the regular destination setting.
     */
    public static Fragment newInstance(int destIndex, int dataType) {
        Fragment f = new SubAddressFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_DESTINDEX, destIndex);
        args.putInt(ARGS_DEST_DATA_TYPE, dataType);
        f.setArguments(args);
        return f;
    }

    /**
     * Row positions passed in by the InputListFragment callbacks; they also index ITEM_CAPTIONS,
     * so the two must stay in the same order.
     */
    static final int INPUT_ITEM_SUBADDRESS = 0;
    static final int INPUT_ITEM_UUI = 1;

    /**
     * Caption string ids, indexed by row position: 0 is the sub-address row, 1 the UUI row.
     */
    final int[] ITEM_CAPTIONS = new int[] {
            R.string.txid_fax_editdest_feed_subaddr,
            R.string.txid_fax_editdest_feed_uui,
    };

    /**
     * Index into whichever destination list onCreate selected; it becomes -1 when the argument is
     * missing.
     */
    int mDestIndex;
    /**
     * Item being edited. It stays null when there are no arguments or the lookup throws, and then
     * the getters return null or "" and the setters do nothing.
     */
    DestinationSettingItem mDestItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FaxDestinationSettingDataHolder faxDataHolder = (FaxDestinationSettingDataHolder) getUIManager().getSmartAppApplication()
                .getDestinationSettingDataHolder();
        int destDataType = 0;

        Bundle args = getArguments();
        if (args != null) {
            mDestIndex = args.getInt(ARGS_DESTINDEX, -1);
            destDataType = args.getInt(ARGS_DEST_DATA_TYPE, 0);

            DestinationSetting destSetting;
            if (destDataType == 1) {
                destSetting = faxDataHolder.getDestinationSendConfirm();
            } else {
                destSetting = faxDataHolder.getDestinationSetting();
            }

            // An out-of-range index leaves mDestItem null instead of letting the exception abort
            // onCreate.
            try {
                mDestItem = destSetting.get(mDestIndex);
            } catch (IndexOutOfBoundsException ioobe) {
                mDestItem = null;
            }
        }

        // Both rows are enabled only when getBroadcastManualFaxNum() returns more than zero;
        // otherwise both are disabled.
        boolean enabled = getBroadcastManualFaxNum() > 0;
        setEnabledInputText(INPUT_ITEM_SUBADDRESS, enabled);
        setEnabledInputText(INPUT_ITEM_UUI, enabled);
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getText(R.string.txid_fax_editdest_feed_subaddr_uui);
    }

    @Override
    protected CharSequence getInputItemCaption(int position) {
        // position must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException from the
        // array lookup.
        return getResources().getText(ITEM_CAPTIONS[position]);
    }

    @Override
    protected void setupEditor(EditText edit, int position) {
        // Sub-address row: at most 19 characters, limited to digits, '*' and '#'.
        if (position == INPUT_ITEM_SUBADDRESS) {
            InputFilter[] fs = new InputFilter[] {
                    new InputFilter.LengthFilter(19)
            };
            edit.setFilters(fs);

            edit.setKeyListener(
                    DigitsKeyListener.getInstance("0123456789*#")
            );

            edit.setText(getSubAddress(mDestItem));
        } else
        if (position == INPUT_ITEM_UUI) {
            // UUI row: at most 110 characters, from the same set plus '-'.
            InputFilter[] fs = new InputFilter[] {
                    new InputFilter.LengthFilter(110)
            };
            edit.setFilters(fs);

            edit.setKeyListener(
                    DigitsKeyListener.getInstance("0123456789*#-")
            );

            edit.setText(getUUI(mDestItem));
        }
    }

    @Override
    protected void onClickOk(View v) {
        Buzzer.play(0);

        // Both values are written back before the event is sent, so anything handling
        // UIEVENT_UPDATE_JOB_SETTING already sees the edited item.
        setSubAddress(mDestItem, getInputText(INPUT_ITEM_SUBADDRESS));
        setUUI(mDestItem, getInputText(INPUT_ITEM_UUI));

        getUIManager().sendUIEvent(new UIEvent(
                null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

        closeSelf();
    }


    /**
     * Returns the item's sub-address only for a MANUAL send-confirm item or a manual-address item;
     * for any other item, including null, it returns null.
     */
    CharSequence getSubAddress(DestinationSettingItem destItem) {
        if (destItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting) destItem;
            if (scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                return scitem.getSubAddress();
            }
        } else
        if (destItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) destItem;
            return mitem.getSubAddress();
        }

        return null;
    }

    /**
     * Uses the same type dispatch as getSubAddress but falls back to "" instead of null when the
     * item does not apply.
     */
    CharSequence getUUI(DestinationSettingItem destItem) {
        if (destItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting) destItem;
            if (scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                return scitem.getUUI();
            }
        } else
        if (destItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) destItem;
            return mitem.getUUI();
        }

        return "";
    }

    /**
     * Stores the text as a String on a MANUAL send-confirm item or a manual-address item; any
     * other item, or null, is left untouched.
     */
    void setSubAddress(DestinationSettingItem destItem, CharSequence subAddr) {
        if (destItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting) destItem;
            if (scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                scitem.setSubAddress(subAddr.toString());
            }
        } else
        if (destItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) destItem;
            mitem.setSubAddress(subAddr.toString());
        }
    }

    /**
     * Mirrors setSubAddress for the UUI field, with the same type checks and no effect on other
     * items.
     */
    void setUUI(DestinationSettingItem destItem, CharSequence uui) {
        if (destItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting) destItem;
            if (scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                scitem.setUUI(uui.toString());
            }
        } else
        if (destItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) destItem;
            mitem.setUUI(uui.toString());
        }
    }

}
