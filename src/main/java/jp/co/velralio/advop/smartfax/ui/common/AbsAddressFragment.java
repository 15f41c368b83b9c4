/*
 * Keeps the input state in a LocalState machine that procEvent drives from menu taps, keypad
 * actions and UI events. Entering and leaving the manual states opens and closes the keypad or the
 * soft keyboard. UI events reach the receivers in mFaxUIEventMap, which check FRAGMENT_TAG and
 * touchability before changing any input. A typed character is checked against a FaxKeyListener
 * made for the selected line and then written through the subclass's AddressInputter. updateView
 * then redraws the buttons, the input line, the list and the count from mState, the add-type sets
 * and the line status. Errors are not shown here but sent to the UI manager as a dialog request.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.common.AsciiInputFilter;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.SmartEditText;
import jp.co.velralio.advop.smartapp.ui.widget.PulldownMenu;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.ui.address.AddressItemView;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId.AddAddressType;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId.KeypadAction;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.main.MenuListAdapter;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting.Line;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;

/**
 * Destination field shared by the fax top screen and the confirm-send screen. It lists the chosen
 * destinations, offers the ways to add one (keypad or keyboard, registration number, history,
 * address book search, remaining memory), and while a number is typed it owns the keypad: it asks
 * the screen above to show or close it and turns each keypad event into an address for the
 * subclass's AddressInputter. The subclass decides where the destinations live.
 */
public abstract class AbsAddressFragment extends SmartAppFragment {
    private static final String TAG = "UI:CM:AbsAddr";

    /** add menu: type a number on the keypad, or an address on the keyboard. */
    static final int MENU_MANUAL = 1;
    /** add menu: search by registration number. */
    static final int MENU_REGIST_NO = 2;
    /** add menu: recent destinations. */
    static final int MENU_HISTORY = 3;
    /** add menu: address book search. */
    static final int MENU_SEARCH = 4;
    /** add menu: remaining memory and destinations. */
    static final int MENU_REMAINING_INFO = 5;

    /**
     * Errors found when destinations are added. NO_ERROR shows no dialog.
     */
    public enum AddressError {
        NO_ERROR,
        ERROR_INVALID_ADDRESS,
        ERROR_INVALID_CLOUD_SETTING,
        ERROR_INVALID_REMOTE_LINK_FAX,
        ERROR_MAX_LENGTH_ERROR,
        ERROR_BROADCAST,
        ERROR_OVER_BROADCAST,
    }

    /**
     * Events of the input state machine.
     */
    protected enum LocalEvent implements GenericId {
        /**
         * START_MANUAL_INPUT and END_MANUAL_INPUT move between the NORMAL and MANUAL states of the
         * current kind. SELECT_FAX and SELECT_IFAX switch kinds, and they are ignored when already
         * on that kind.
         */
        START_MANUAL_INPUT, END_MANUAL_INPUT, SELECT_FAX, SELECT_IFAX
    }

    /**
     * NORMAL shows the list and the add button; MANUAL shows the number or address being typed.
     * The FAX and IFAX pairs follow the holder's selected destination kind.
     */
    public enum LocalState implements StateBase<AbsAddressFragment, NoException> {
        FAX_NORMAL {
            @Override
            public StateBase<AbsAddressFragment, NoException> getNextState(AbsAddressFragment module,
                    GenericId event, Object param) throws NoException {
                // A list that cannot take one more destination shows its error and stays here.
                if (event == LocalEvent.START_MANUAL_INPUT) {
                    // When checkManualInput refuses, it has already shown its error, so only null
                    // (no next state) is returned here.
                    return module.checkManualInput() ? FAX_MANUAL : null;
                }
                return super.getNextState(module, event, param);
            }
        },
        FAX_MANUAL {
            @Override
            public void entry(AbsAddressFragment module, Object param) throws NoException {
                // Only the keypad is requested here; the soft keyboard opens later through the
                // KEYBOARD keypad action.
                module.showKeypad();
            }

            @Override
            public StateBase<AbsAddressFragment, NoException> getNextState(AbsAddressFragment module,
                    GenericId event, Object param) throws NoException {
                // DONE, confirmInput, and the MANUAL add type being disabled all send
                // END_MANUAL_INPUT; a change of kind falls through to the shared rule below.
                return (event == LocalEvent.END_MANUAL_INPUT) ? FAX_NORMAL
                        : super.getNextState(module, event, param);
            }

            @Override
            public void exit(AbsAddressFragment module, Object param) throws NoException {
                // The typed item is already in the list, so leaving only confirms it.
                module.closeKeyboard();
                // The keyboard is closed first, which clears mKeyboardInput, so mInputWatcher no
                // longer copies the field into the inputter while the number is confirmed and the
                // keypad close is requested.
                module.confirmTypedAddress();
                module.closeKeypad(null);
            }
        },
        IFAX_NORMAL {
            @Override
            public StateBase<AbsAddressFragment, NoException> getNextState(AbsAddressFragment module,
                    GenericId event, Object param) throws NoException {
                if (event == LocalEvent.START_MANUAL_INPUT) {
                    return module.checkManualInput() ? IFAX_MANUAL : null;
                }
                return super.getNextState(module, event, param);
            }
        },
        IFAX_MANUAL {
            @Override
            public void entry(AbsAddressFragment module, Object param) throws NoException {
                // A null listener selects the mail-address setup in openKeyboard, which starts
                // with an empty field.
                module.openKeyboard(null, "");
            }

            @Override
            public StateBase<AbsAddressFragment, NoException> getNextState(AbsAddressFragment module,
                    GenericId event, Object param) throws NoException {
                // Leaving IFAX_MANUAL this way keeps nothing that was typed, unless confirmInput
                // has already handed the address over.
                return (event == LocalEvent.END_MANUAL_INPUT) ? IFAX_NORMAL
                        : super.getNextState(module, event, param);
            }

            @Override
            public void exit(AbsAddressFragment module, Object param) throws NoException {
                // An address becomes a destination only through confirmInput; here it is dropped.
                module.closeKeyboard();
            }
        };

        /**
         * A change of the selected destination kind leaves any input and moves to the other kind.
         */
        @Override
        public StateBase<AbsAddressFragment, NoException> getNextState(AbsAddressFragment module,
                GenericId event, Object param) throws NoException {
            // The kind is read from the current constant, so a SELECT event for the kind already
            // active returns null, and so does every other event.
            boolean fax = (this == FAX_NORMAL || this == FAX_MANUAL);
            if (event == LocalEvent.SELECT_FAX && !fax) {
                return FAX_NORMAL;
            } else if (event == LocalEvent.SELECT_IFAX && fax) {
                return IFAX_NORMAL;
            }
            return null;
        }

        /**
         * NORMAL states do nothing on entry or exit; only the MANUAL states override these.
         */
        @Override
        public void entry(AbsAddressFragment module, Object param) throws NoException {
        }

        @Override
        public void exit(AbsAddressFragment module, Object param) throws NoException {
        }
    }

    /**
     * Edits the destinations of one kind. The base class passes each change of the typed text.
     */
    protected interface AddressInputter {
        /** @return the address being typed, or null when none is. */
        CharSequence getAddress();

        /**
         * Always given the whole text, never a single character: inputKey passes "031" plus '2' as
         * "0312", and delete passes the text minus its last character.
         */
        void updateAddress(CharSequence address);

        /**
         * Called by the delete button when one character or none remains, instead of storing an
         * empty text.
         */
        void deleteAddress();

        /**
         * Callers here pass "" when nothing has been typed, never null.
         */
        void confirmAddress(CharSequence inputText);

        boolean hasExtendAddress();
    }

    /**
     * Destination list. Rows are DestinationSettingItems drawn by AddressItemView.
     */
    protected abstract class LocalAdapter extends BaseAdapter {

        /**
         * Rows still being typed: 1 while a keypad number is open, otherwise 0.
         */
        public int getEditCount() {
            // Counts one row only in FAX_MANUAL, on hook, with some text typed. For example, after
            // "03" is typed on hook it returns 1. An IFAX address stays in mInputEdit until it is
            // confirmed, so it is never counted as a row.
            CharSequence address = getFaxAddressInputter(isOffhook()).getAddress();
            return (mState == LocalState.FAX_MANUAL && !isOffhook() && !TextUtils.isEmpty(address)) ? 1 : 0;
        }

        /**
         * Removes a destination from the holder's destination list.
         */
        public void removeItem(DestinationSettingItem item) {
            // Removes the item from the holder's own list rather than from an adapter copy, then
            // redraws the rows.
            getDestinationSettingDataHolder().getDestinationSetting().remove(item);
            notifyDataSetChanged();
        }

        /**
         * A list holding only the row being typed counts as empty.
         */
        @Override
        public boolean isEmpty() {
            // Example: 3 rows, one of them being typed, gives 3 - 1 = 2, so the list is not empty.
            // A single typed row gives 0, so the list shows its empty view, which AdapterView
            // chooses from isEmpty.
            return getCount() - getEditCount() <= 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Rows are recycled: a given convertView is reused and only filled again by
                // AddressItemView.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smartfax_address_item, parent,
                        false);
            }
            AddressItemView.updateView(getActivity(), view, (DestinationSettingItem) getItem(position));
            return view;
        }
    }

    /** root view. */
    protected View mRootView;

    /** destination list. */
    protected AbsListView mList;

    /** number of destinations. */
    protected TextView mTotalCount;

    /** opens the destination list. */
    protected View mTotalButton;

    /** input state. */
    protected LocalState mState = LocalState.FAX_NORMAL;

    LocalAdapter mListAdapter;
    View mAddButton;
    View mNormalButtons;
    View mInputButtons;
    View mInput;
    ImageView mInputIcon;
    TextView mInputText;
    SmartEditText mInputEdit;
    View mDeleteButton;
    View mConfirmButton;
    PulldownMenu mAddMenu;
    /**
     * Cleared and refilled by setupAddMenu each time the menu opens.
     */
    MenuListAdapter mAddMenuAdapter;

    /** Add types from UIEVENT_SET_ADDRESS_MODE; null until it arrives, meaning all. */
    Set<AddAddressType> mVisible = null;
    /**
     * A type is enabled only when it is visible and also in this set; null enables every visible
     * type.
     */
    Set<AddAddressType> mEnabled = null;
    /**
     * Line status read by isOffhook. It is set in onCreate and afterwards only by
     * UIEVENT_SET_ADDRESS_MODE.
     */
    String mTelLineStatus = "idle";

    /** true while this fragment has asked for the keypad. */
    boolean mKeypadShown = false;
    /** true while the soft keyboard edits mInputEdit. */
    boolean mKeyboardInput = false;
    /** true while an event is processed; transitions started by its own side effects are dropped. */
    boolean mProcessingEvent = false;

    /**
     * @return the adapter for the list. Called once in onCreate.
     */
    protected abstract LocalAdapter createAdapter();

    /**
     * @return number of destinations shown beside the list.
     */
    protected abstract int getTotalCount();

    /**
     * Checks that one more destination can be typed, showing the error when not.
     *
     * @return true when manual input may start.
     */
    protected abstract boolean checkManualInput();

    /**
     * Called on UIEVENT_UPDATE_JOB_SETTING.
     */
    protected abstract void notifyUpdateJobSetting();

    /**
     * @param onhook true while the line is off the hook.
     * @return the inputter for fax numbers.
     */
    protected abstract AddressInputter getFaxAddressInputter(boolean onhook);

    /**
     * @return the inputter for Internet fax addresses.
     */
    protected abstract AddressInputter getIFaxAddressInputter();

    /**
     * @return true when group entries may be searched for.
     */
    protected abstract boolean isSupportedGroup();

    /**
     * Called on UIEVENT_SET_ADDRESS_MODE for this fragment.
     */
    protected abstract void notifyChangeAddressMode(ParamSet param);

    /**
     * @return the line a typed number is sent on.
     */
    protected abstract Line getSelectedLine();

    /**
     * Called when the list or the total count is tapped.
     */
    protected abstract void onClickAddressList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The UI manager must be a FaxUIManager; this line status is the only one read until an
        // address-mode event brings another.
        mTelLineStatus = ((FaxUIManager) getUIManager()).getCurTelLineStatus();
        // The start state follows the holder's kind and is always a NORMAL state, so a recreated
        // fragment never resumes typing.
        mState = (getSelectedDestinationKind() == DestinationKind.IFAX) ? LocalState.IFAX_NORMAL
                : LocalState.FAX_NORMAL;
        // The adapter is created once here; it outlives the views and is attached to each new list
        // in onCreateView.
        mListAdapter = createAdapter();
        mAddMenuAdapter = new MenuListAdapter(getActivity(), getUIManager(), R.layout.smartfax_menuitem_top,
                R.layout.smartfax_menuitem_middle, R.layout.smartfax_menuitem_bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smartfax_address, container, false);
        mRootView = rootView;

        mList = (AbsListView) rootView.findViewById(R.id.address_listview);
        mList.setAdapter(mListAdapter);
        // The list shows the empty view when mListAdapter.isEmpty() is true, which does not count
        // the row being typed.
        mList.setEmptyView(rootView.findViewById(R.id.address_empty));
        mList.setOnItemClickListener(mOnItemClickList);

        mTotalCount = (TextView) rootView.findViewById(R.id.address_totalcount);
        mTotalButton = rootView.findViewById(R.id.address_total);
        mTotalButton.setOnClickListener(mOnClickTotal);

        mNormalButtons = rootView.findViewById(R.id.address_btn_group1);
        mInputButtons = rootView.findViewById(R.id.address_btn_group2);
        mAddButton = rootView.findViewById(R.id.address_add);
        mAddButton.setOnClickListener(mOnClickAdd);
        mDeleteButton = rootView.findViewById(R.id.address_delete);
        mDeleteButton.setOnClickListener(mOnClickDelete);
        mConfirmButton = rootView.findViewById(R.id.address_confirm);
        mConfirmButton.setOnClickListener(mOnClickConfirm);

        mInput = rootView.findViewById(R.id.address_input);
        mInputIcon = (ImageView) rootView.findViewById(R.id.address_input_icon);
        mInputText = (TextView) rootView.findViewById(R.id.address_input_text);
        mInputEdit = (SmartEditText) rootView.findViewById(R.id.address_input_edit);
        mInputEdit.addTextChangedListener(mInputWatcher);
        mInputEdit.setOnEditorActionListener(mOnEditorAction);

        mAddMenu = new PulldownMenu(getActivity(), getUIManager());
        mAddMenu.setSwitchView(mAddButton);
        mAddMenu.setAdapter(mAddMenuAdapter);
        mAddMenu.setOnItemClickListener(mOnItemClickAddMenu);

        // First draw of the current state; mRootView was set above, so updateView does not return
        // early.
        updateView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The menu and keyboard are closed before the listeners are removed. mAddMenu is set to
        // null afterwards, which dismissAddMenu checks for.
        dismissAddMenu();
        closeKeyboard();
        mInputEdit.removeTextChangedListener(mInputWatcher);
        mInputEdit.setOnEditorActionListener(null);
        mList.setOnItemClickListener(null);
        mTotalButton.setOnClickListener(null);
        mAddButton.setOnClickListener(null);
        mDeleteButton.setOnClickListener(null);
        mConfirmButton.setOnClickListener(null);
        mAddMenu = null;
        // With no root view, updateView does nothing for events that arrive before the next
        // onCreateView.
        mRootView = null;
    }

    @Override
    protected GenericId[] getActions() {
        // Every id listed here is looked up in mFaxUIEventMap; UIEVENT_CLICK_RESETBUTTON shares
        // the receiver that closes the dropdown.
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                FaxUIEventId.UIEVENT_DELETE_DEST_ITEM,
                FaxUIEventId.UIEVENT_KEYPAD_EVENT,
                FaxUIEventId.UIEVENT_SET_ADDRESS_MODE,
                FaxUIEventId.UIEVENT_CLOSE_RE_ENTER,
                FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST,
                FaxUIEventId.UIEVENT_CLICK_RESETBUTTON,
        };
    }

    /**
     * UIEVENT_DELETE_DEST_ITEM is listed for the subclasses, which own the destinations it
     * deletes; null is returned for it here.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mFaxUIEventMap.get(action);
    }

    /**
     * An EnumMap filled in an instance initializer, so each fragment builds its own map and its
     * receivers use that fragment's fields.
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The holder's kind may have changed. The matching SELECT event moves to that
                    // kind's NORMAL state only when the kind differs, and this runs before the
                    // subclass and the view are updated.
                    procEvent(getSelectedDestinationKind() == DestinationKind.IFAX ? LocalEvent.SELECT_IFAX
                            : LocalEvent.SELECT_FAX, null);
                    notifyUpdateJobSetting();
                    updateView();
                }
            });
            put(FaxUIEventId.UIEVENT_KEYPAD_EVENT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();
                    // Only this fragment's keypad, and only while a number is typed.
                    if (params == null || !TextUtils.equals(getTag(), params.getString("FRAGMENT_TAG", null))
                            || mState != LocalState.FAX_MANUAL) {
                        return;
                    }
                    // Keypad input that arrives while the screen is not touchable is logged and
                    // dropped.
                    if (!getUIManager().isTouchable()) {
                        Logger.d(TAG, "Ignore UIEVENT_KEYPAD_EVENT");
                        return;
                    }
                    // An event can carry a character, an action, or both. A key code of 0 means no
                    // character, and the character is handled before the action.
                    int keyCode = params.getInt("KEY_CODE", 0);
                    if (keyCode != 0) {
                        inputKey(keyCode);
                    }
                    KeypadAction action = (KeypadAction) params.get("ACTION");
                    if (action != null) {
                        doKeypadAction(action);
                    }
                }
            });
            put(FaxUIEventId.UIEVENT_SET_ADDRESS_MODE, new UIEventReceiver() {
                @SuppressWarnings("unchecked")
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();
                    if (params == null || !TextUtils.equals(getTag(), params.getString("FRAGMENT_TAG", null))) {
                        return;
                    }
                    // The casts are unchecked, so the sender must put Set<AddAddressType> values
                    // under these keys. A null value means every type.
                    mVisible = (Set<AddAddressType>) params.get("ADD_ADDRESS_TYPE_VISIBLE");
                    mEnabled = (Set<AddAddressType>) params.get("ADD_ADDRESS_TYPE_ENABLED");
                    // The line status is taken only when the UI manager says it follows line
                    // changes; otherwise the earlier value stays.
                    if (((FaxUIManager) getUIManager()).isReceiveTelLineStatusChange()) {
                        mTelLineStatus = params.getString("TELLINE_STATE", "idle");
                    }
                    // Typing ends when manual input is no longer allowed.
                    if (!isAddTypeEnabled(AddAddressType.MANUAL)) {
                        procEvent(LocalEvent.END_MANUAL_INPUT, null);
                    }
                    // The subclass is told after the sets and the state are updated, so it sees
                    // the new mode.
                    notifyChangeAddressMode(params);
                    updateView();
                }
            });
            put(FaxUIEventId.UIEVENT_CLOSE_RE_ENTER, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The re-entered number is final, so the next key starts a new destination.
                    // Posted: the re-enter popup sends this from its onDestroyView, where the
                    // job-setting update that confirming sends would reach its released views.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The state may have changed before the posted runnable runs, so
                            // FAX_MANUAL is checked inside it.
                            if (mState == LocalState.FAX_MANUAL) {
                                confirmTypedAddress();
                                updateView();
                            }
                        }
                    });
                }
            });
            put(FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    dismissAddMenu();
                }
            });
            // Reset reuses the same receiver object, so it only closes the add menu. It must be
            // put after the dropdown entry so that get finds that entry.
            put(FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, get(FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST));
        }
    };

    /**
     * Runs the state machine. The state is stored, the view redrawn and the screen above told
     * only when the state changes.
     */
    protected void procEvent(LocalEvent event, ParamSet param) {
        // Because of this guard, a procEvent reached from an entry or exit (for example through
        // closeKeyboard or sendUIEvent) returns at once instead of nesting.
        if (mProcessingEvent) {
            return;
        }
        mProcessingEvent = true;
        try {
            // mState still holds the old state while entry and exit run, so helpers they call,
            // such as getEditCount and updateView, see the old state.
            LocalState state = (LocalState) StateBase.StateUtils.procStateEvent(this, mState, event, param);
            if (state != mState) {
                mState = state;
                updateView();
                // The screen above is told, without parameters, only when the state really
                // changed.
                sendUIEvent(FaxUIEventId.UIEVENT_CHANGE_DIRECT_INPUT_STATE, null);
            }
        } catch (NoException e) {
        } finally {
            // The flag is cleared even if a state throws an unchecked exception, so later events
            // are not locked out.
            mProcessingEvent = false;
        }
    }

    /**
     * Closes the keypad if this fragment opened it.
     */
    protected void closeKeypad(ParamSet param) {
        // The flag keeps the requests paired: a second close, or a close from a fragment that
        // never opened the keypad, sends nothing.
        if (mKeypadShown) {
            mKeypadShown = false;
            sendUIEvent(FaxUIEventId.UIEVENT_CLOSE_KEYPAD, param);
        }
    }

    void showKeypad() {
        if (!mKeypadShown) {
            mKeypadShown = true;
            sendUIEvent(FaxUIEventId.UIEVENT_SHOW_KEYPAD, null);
        }
    }

    /**
     * Acts as a tap on the add button.
     */
    protected void addButtonPerformClick() {
        // Null before onCreateView. The click runs mOnClickAdd, which repeats its own enabled,
        // visibility and touch checks.
        if (mAddButton != null) {
            mAddButton.performClick();
        }
    }

    protected void sendUIEvent(GenericId action, ParamSet param) {
        getUIManager().sendUIEvent(new UIEvent(getActivity(), action, param));
    }

    /**
     * @return true when the list holds no finished destination.
     */
    public boolean isEmpty() {
        // Before onCreate there is no adapter, and that counts as empty.
        return mListAdapter == null || mListAdapter.isEmpty();
    }

    /**
     * Shows the message for an error. The OK button undoes the selection that caused it.
     */
    protected void showAddressErrorDialog(AddressError error) {
        // 0 means no dialog. It is kept for NO_ERROR and for any value that has no case below.
        int resourceId = 0;
        switch (error) {
        case ERROR_INVALID_ADDRESS:
            resourceId = R.string.txid_fax_dialg_msg_selected_dest_is_invalid;
            break;
        case ERROR_INVALID_CLOUD_SETTING:
            resourceId = R.string.txid_fax_dialg_msg_cannot_use_cloud_addr;
            break;
        case ERROR_INVALID_REMOTE_LINK_FAX:
            resourceId = R.string.txid_fax_dialg_msg_cannot_use_dest;
            break;
        case ERROR_MAX_LENGTH_ERROR:
            resourceId = R.string.txid_fax_dialg_msg_digits_over;
            break;
        case ERROR_BROADCAST:
            resourceId = R.string.txid_fax_dialg_msg_cannot_set_multi_dests;
            break;
        case ERROR_OVER_BROADCAST:
            resourceId = R.string.txid_fax_dialg_msg_dest_is_over2;
            break;
        default:
            break;
        }
        if (resourceId != 0) {
            // The dialog's OK button sends UIEVENT_DESELECT_ADD_DESTINATION. The dialog itself is
            // not shown here but handed over in a UIEVENT_SHOW_DIALOG request.
            DialogFragment dialog = new BlueDialogFragment.Builder()
                    .setOpenBuzzer(1)
                    .setMessage(resourceId)
                    .setPositiveButton(R.string.txid_fax_dialg_btn_confirm,
                            FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, true)
                    .setAppReset(false, true)
                    .build();
            ParamSet param = new ParamSet();
            param.put("DIALOG_FRAGMENT", dialog);
            param.put("FRAGMENT_TAG", "MESSAGE_INPUT_ERROR");
            // The request carries the tag MESSAGE_INPUT_ERROR, and whoever handles
            // UIEVENT_SHOW_DIALOG shows the dialog.
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
        }
    }

    /**
     * Every entry must fit the selected kind: a valid mail address for IFAX, a fax number that a
     * supported line can dial for FAX.
     */
    protected boolean checkLdapEntries(LdapEntry[] entries) {
        boolean ifax = (getSelectedDestinationKind() == DestinationKind.IFAX);
        // Stops at the first entry that does not fit; an empty array passes.
        for (LdapEntry entry : entries) {
            if (ifax) {
                if (!FaxUtils.checkIFaxAddress(entry.getEmailAddress())) {
                    return false;
                }
            } else if (FaxUtils.getFaxAddressInfo(entry.getFaxNumber(), getLdapLine(entry.getFaxNumber())) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true when a typed fax number must be entered again to confirm it.
     */
    protected boolean isEnableReEnter() {
        Line line = getSelectedLine();
        // Re-entry applies only to FAX on a line that is not IP fax and only with a positive
        // re-enter count; with no selected line it never applies.
        return getSelectedDestinationKind() == DestinationKind.FAX && line != null
                && !Line.isIpFax(line.getValue()) && getDestinationSettingDataHolder().getReEnterCount() > 0;
    }

    /**
     * The selected line when the number fits it, otherwise the first supported line it fits, or
     * null.
     */
    protected Line getLdapLine(String faxNumber) {
        // Example: a number that fits lines A and B, with B selected, returns B. With C selected,
        // it returns whichever of A or B comes first in the supported list.
        Set<Line> lines = FaxUtils.getLinesFromFaxNumber(faxNumber);
        Line selected = getSelectedLine();
        if (selected != null && lines.contains(selected)) {
            return selected;
        }
        List<Line> supported = getSupportedLine();
        if (supported != null) {
            for (Line line : supported) {
                if (lines.contains(line)) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Draws the count; off the hook there is a single dialled number and no list to open.
     */
    protected void updateTotalCount(boolean onhook) {
        int count = getTotalCount();
        mTotalCount.setText(String.valueOf(count));
        // INVISIBLE keeps the button's space so the layout does not shift; a count of 0 also hides
        // it.
        mTotalButton.setVisibility((!onhook && count > 0) ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showRegistNoSearch(String destKind) {
        // The filter depends on kind and group support: FAX adds no mail filter, IFAX adds
        // hasEmailAddress, and includeGroups appears only when isSupportedGroup is true. For
        // example, FAX with groups gives {destKind, "address", "includeGroups"}.
        String[] filter = (getSelectedDestinationKind() == DestinationKind.FAX)
                ? isSupportedGroup() ? new String[] { destKind, "address", "includeGroups" }
                        : new String[] { destKind, "address" }
                : isSupportedGroup() ? new String[] { destKind, "address", "includeGroups", "hasEmailAddress" }
                        : new String[] { destKind, "address", "hasEmailAddress" };
        showPopup(FaxSearchFragment.newInstance(getTag(), filter, FaxSearchFragment.SEARCH_ITEM_REGISTNO, true));
    }

    protected void showAddressHistory() {
        // The history popup gets the current destination count along with this fragment's tag.
        showPopup(AddressHistoryFragment.newInstance(getTag(), getTotalCount()));
    }

    protected void showSearchAddressBook() {
        showPopup(SearchTargetFragment.newInstance(getTag(), SearchMenuFragment.SEARCH_KIND_ADDRESS,
                isSupportedGroup()));
    }

    void showPopup(Fragment fragment) {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", fragment);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
    }

    protected DestinationKind getSelectedDestinationKind() {
        return getDestinationSettingDataHolder().getSelectedDestinationKind();
    }

    protected List<Line> getSupportedLine() {
        return getDestinationSettingDataHolder().getSupportedLine();
    }

    protected String getFaxMachineType() {
        FaxDestinationSettingDataHolder holder = getDestinationSettingDataHolder();
        // With no holder, this returns "" instead of failing.
        return (holder != null) ? holder.getSupportedFaxMachineType() : "";
    }

    /**
     * @return true while the line is used by on-hook dialling or the handset.
     */
    protected boolean isOffhook() {
        return SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus);
    }

    protected boolean isGroup(Entry entry) {
        return getDestinationSettingDataHolder().isGroup(entry);
    }

    /**
     * @return true when the number fits the selected line's length limit.
     */
    protected boolean checkAddress(String value) {
        // A new listener is made for each check, and any result other than NO_ERROR gives false.
        return createKeyListener(getSelectedLine()).check(value) == FaxKeyListener.FaxNumberError.NO_ERROR;
    }

    /**
     * The character of a key event with its meta state, for example '#' for a shifted 3.
     */
    public static int convertUnicodeChar(KeyEvent event) {
        // Returns 0 for a key that has no character.
        return event.getUnicodeChar(event.getMetaState());
    }

    FaxDestinationSettingDataHolder getDestinationSettingDataHolder() {
        return (FaxDestinationSettingDataHolder) getUIManager().getSmartAppApplication()
                .getDestinationSettingDataHolder();
    }

    /**
     * The listener depends on the line. An IP fax line reports an over-long number through the
     * error dialog, a cloud fax line uses its own listener, and any other line, null included,
     * uses the holder's getMaxFaxNumber.
     */
    FaxKeyListener createKeyListener(Line line) {
        FaxKeyListener listener;
        if (line != null && Line.isIpFax(line.getValue())) {
            listener = new IPFaxKeyListener() {
                @Override
                protected void onFaxNumberError(FaxNumberError error) {
                    showAddressErrorDialog(AddressError.ERROR_MAX_LENGTH_ERROR);
                }
            };
        } else if (line != null && Line.isCloudFax(line.getValue())) {
            listener = new CloudFaxKeyListener();
        } else {
            listener = new FaxKeyListener(getDestinationSettingDataHolder().getMaxFaxNumber());
        }
        return listener;
    }

    boolean isAddTypeVisible(AddAddressType type) {
        // null means every type is visible.
        return mVisible == null || mVisible.contains(type);
    }

    boolean isAddTypeEnabled(AddAddressType type) {
        return isAddTypeVisible(type) && (mEnabled == null || mEnabled.contains(type));
    }

    /**
     * Adds one character from the keypad. Characters the line does not take are ignored; one
     * past the length limit shows the error.
     */
    void inputKey(int keyCode) {
        AddressInputter inputter = getFaxAddressInputter(isOffhook());
        CharSequence current = inputter.getAddress();
        String text = (current == null) ? "" : current.toString();
        // The keypad sends only key codes, so a bare ACTION_DOWN event with no meta state is built
        // to read the character, which is then upper-cased; for example, the code for 'a' gives
        // 'A'.
        char c = Character.toUpperCase((char) convertUnicodeChar(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));

        FaxKeyListener listener = createKeyListener(getSelectedLine());
        // A character not in the line's accepted characters is dropped silently, without a tone or
        // a dialog.
        if (String.valueOf(listener.getAcceptedChars()).indexOf(c) == -1) {
            return;
        }
        // The whole new text is checked, so the error shows for the character that would break the
        // limit, and the text is left unchanged.
        if (listener.check(text + c) != FaxKeyListener.FaxNumberError.NO_ERROR) {
            showAddressErrorDialog(AddressError.ERROR_MAX_LENGTH_ERROR);
            return;
        }
        // The first character of a new number takes a place in the list.
        if (text.isEmpty() && !checkManualInput()) {
            // checkManualInput showed its own error when it refused.
            return;
        }
        // The inputter receives the full new text, and updateView then redraws the input line, the
        // list and the count.
        inputter.updateAddress(text + c);
        updateView();
    }

    void doKeypadAction(KeypadAction action) {
        AddressInputter inputter = getFaxAddressInputter(isOffhook());
        CharSequence address = inputter.getAddress();
        switch (action) {
        case NEXT:
            // NEXT confirms the current text ("" when there is none) but stays in FAX_MANUAL, so
            // the next key starts another destination.
            inputter.confirmAddress(address == null ? "" : address.toString());
            updateView();
            break;
        case DONE:
            // DONE goes through the state machine, whose FAX_MANUAL exit confirms the number and
            // closes the keyboard and keypad.
            procEvent(LocalEvent.END_MANUAL_INPUT, null);
            break;
        case KEYBOARD:
            // KEYBOARD toggles the soft keyboard, which starts with the text typed so far on the
            // keypad.
            if (mKeyboardInput) {
                closeKeyboard();
            } else {
                openKeyboard(createKeyListener(getSelectedLine()), address);
            }
            updateView();
            break;
        default:
            break;
        }
    }

    /**
     * Opens the soft keyboard on the edit field: with a key listener for a fax number, or for a
     * mail address when listener is null.
     */
    void openKeyboard(FaxKeyListener listener, CharSequence text) {
        if (mInputEdit == null) {
            return;
        }
        // The fax listener serves as both the key listener and the only input filter, so text that
        // is typed and text that is set obey the same rules.
        if (listener != null) {
            mInputEdit.setKeyListener(listener);
            mInputEdit.setFilters(new InputFilter[] { listener });
        } else {
            // A mail address is limited to the holder's getMaxMailAddress length and to printable
            // ASCII.
            mInputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mInputEdit.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(getDestinationSettingDataHolder().getMaxMailAddress()),
                    new AsciiInputFilter() });
        }
        // setText triggers mInputWatcher, but mKeyboardInput is not yet set, so the watcher
        // returns early and opening does not rewrite the inputter.
        mInputEdit.setText(text);
        mInputEdit.setSelection(mInputEdit.getText().length());
        mInputEdit.requestFocus();
        // Set only after setText for that reason; from here on, keyboard edits of a fax number
        // reach the inputter.
        mKeyboardInput = true;
        getUIManager().openSkb(mInputEdit, (View) mInputEdit.getParent(), mInputEdit.getInputType());
    }

    void closeKeyboard() {
        // Closes only what openKeyboard opened, so repeated calls send at most one close.
        if (mKeyboardInput) {
            mKeyboardInput = false;
            getUIManager().closeSkb();
        }
    }

    /**
     * Finishes the input. An Internet fax address must be valid to become a destination.
     */
    void confirmInput() {
        // In FAX_MANUAL, keyboard text already reached the inputter through mInputWatcher, so only
        // the state change below is needed.
        if (mState == LocalState.IFAX_MANUAL) {
            String text = mInputEdit.getText().toString();
            // An empty address is not an error; it is handed to confirmAddress as "".
            if (!TextUtils.isEmpty(text) && !FaxUtils.checkIFaxAddress(text)) {
                // Typing ends first: showing a dialog ends an open editor with DONE, which would
                // come back here.
                procEvent(LocalEvent.END_MANUAL_INPUT, null);
                showAddressErrorDialog(AddressError.ERROR_INVALID_ADDRESS);
                return;
            }
            // The address is handed over before END_MANUAL_INPUT, because the IFAX_MANUAL exit
            // only closes the keyboard.
            getIFaxAddressInputter().confirmAddress(text);
        }
        procEvent(LocalEvent.END_MANUAL_INPUT, null);
    }

    /** Confirms the fax address typed so far as the destination. */
    void confirmTypedAddress() {
        AddressInputter inputter = getFaxAddressInputter(isOffhook());
        CharSequence address = inputter.getAddress();
        // Confirms "" when nothing was typed, leaving it to the inputter what that means.
        inputter.confirmAddress(address == null ? "" : address.toString());
    }

    void dismissAddMenu() {
        if (mAddMenu != null && mAddMenu.isShowing()) {
            mAddMenu.dismiss();
        }
    }

    /**
     * Rebuilds the add menu from the visible add types; hidden types are left out and disabled
     * ones greyed.
     */
    void setupAddMenu() {
        boolean ifax = (getSelectedDestinationKind() == DestinationKind.IFAX);
        // The adapter is cleared first, so each time the menu opens it is rebuilt in MENU order
        // from the current sets.
        mAddMenuAdapter.clear();
        // The label of the first item follows the kind: keyboard input for IFAX, keypad input for
        // FAX.
        addMenuItem(MENU_MANUAL, ifax ? R.string.txid_fax_dest_btn_keyboard_input
                : R.string.txid_fax_dest_btn_tenkey_input, AddAddressType.MANUAL);
        addMenuItem(MENU_REGIST_NO, R.string.txid_fax_dest_btn_reg_nunmber_input, AddAddressType.ADDRESSBOOK);
        addMenuItem(MENU_HISTORY, R.string.txid_fax_dest_btn_select_history, AddAddressType.HISTORY);
        addMenuItem(MENU_SEARCH, R.string.txid_fax_dest_btn_find_from_addr_book, AddAddressType.SEARCH_ADDRESSBOOK);
        addMenuItem(MENU_REMAINING_INFO, R.string.txid_fax_dest_btn_remaining_memory, AddAddressType.REMAINING_INFO);
    }

    void addMenuItem(int id, int textId, AddAddressType type) {
        if (isAddTypeVisible(type)) {
            MenuListAdapter.MenuItem item = new MenuListAdapter.MenuItem(id, textId, 0, MenuListAdapter.ITEM_TYPE_NONE);
            mAddMenuAdapter.addMenuItem(item);
            // Hidden types are never added; the enabled flag only greys an item that is shown.
            mAddMenuAdapter.setEnabled(id, isAddTypeEnabled(type));
        }
    }

    /**
     * Redraws the buttons, the input line and the list for the current state.
     */
    void updateView() {
        // With no view, the state is kept and drawn at the next onCreateView.
        if (mRootView == null) {
            return;
        }
        // Both flags come from mState rather than from the holder, so the view always matches the
        // state machine.
        boolean manual = (mState == LocalState.FAX_MANUAL || mState == LocalState.IFAX_MANUAL);
        boolean ifax = (mState == LocalState.IFAX_MANUAL || mState == LocalState.IFAX_NORMAL);

        mNormalButtons.setVisibility(manual ? View.INVISIBLE : View.VISIBLE);
        mInputButtons.setVisibility(manual ? View.VISIBLE : View.INVISIBLE);
        mInput.setVisibility(manual ? View.VISIBLE : View.INVISIBLE);
        // The add button stays enabled while any one add type is enabled; for example, HISTORY
        // alone is enough.
        setViewEnabled(mAddButton, isAddTypeEnabled(AddAddressType.MANUAL)
                || isAddTypeEnabled(AddAddressType.ADDRESSBOOK) || isAddTypeEnabled(AddAddressType.HISTORY)
                || isAddTypeEnabled(AddAddressType.SEARCH_ADDRESSBOOK)
                || isAddTypeEnabled(AddAddressType.REMAINING_INFO));

        if (manual) {
            Line line = getSelectedLine();
            mInputIcon.setImageDrawable(AddressItemView.getFaxTypeIcon(getResources(),
                    ifax ? DestinationKind.IFAX.getValue() : DestinationKind.FAX.getValue(),
                    (line == null) ? null : line.getValue(), false));
            // During manual input exactly one of the edit field and the text line is visible; the
            // edit field shows while the soft keyboard is open.
            mInputEdit.setVisibility(mKeyboardInput ? View.VISIBLE : View.INVISIBLE);
            mInputText.setVisibility(mKeyboardInput ? View.INVISIBLE : View.VISIBLE);
            // For IFAX the text line is cleared, since the address lives only in the edit field.
            CharSequence address = ifax ? null : getFaxAddressInputter(isOffhook()).getAddress();
            mInputText.setText(address);
            // Dialled digits cannot be taken back off the hook.
            setViewEnabled(mDeleteButton, !ifax && !mKeyboardInput && !isOffhook() && !TextUtils.isEmpty(address));
        }

        // The rows are redrawn in every state, so the list follows changes made through the
        // inputter.
        mListAdapter.notifyDataSetChanged();
        updateTotalCount(isOffhook());
    }

    final View.OnClickListener mOnClickAdd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // addButtonPerformClick reaches here even when the button is disabled or hidden, so
            // those checks are made again.
            if (!v.isEnabled() || v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (!getUIManager().isTouchable()) {
                Logger.d(TAG, "Ignore Click");
                return;
            }
            Buzzer.play(0);
            // When the add button is selected, nothing opens and only the tone plays.
            if (!mAddButton.isSelected()) {
                setupAddMenu();
                mAddMenu.show();
                changeEnableBackButton(1);
            }
        }
    };

    final AdapterView.OnItemClickListener mOnItemClickAddMenu = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Disabled items still report clicks, so they are ignored here without a tone.
            if (!mAddMenuAdapter.isEnabled(position)) {
                return;
            }
            Buzzer.play(0);
            mAddMenu.dismiss();
            // The switch uses the row id; MENU_MANUAL starts typing, and the other items open
            // popups.
            switch ((int) id) {
            case MENU_MANUAL:
                procEvent(LocalEvent.START_MANUAL_INPUT, null);
                break;
            case MENU_REGIST_NO:
                // The registration-number search filters on hasIFaxNumber or hasFaxNumber,
                // depending on the kind.
                showRegistNoSearch(getSelectedDestinationKind() == DestinationKind.IFAX ? "hasIFaxNumber"
                        : "hasFaxNumber");
                break;
            case MENU_HISTORY:
                showAddressHistory();
                break;
            case MENU_SEARCH:
                showSearchAddressBook();
                break;
            case MENU_REMAINING_INFO:
                showPopup(RemainingInfoMenuFragment.newInstance());
                break;
            default:
                break;
            }
        }
    };

    final View.OnClickListener mOnClickTotal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
                onClickAddressList();
            }
        }
    };

    final AdapterView.OnItemClickListener mOnItemClickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any row tap, including a tap on the row being typed, goes to the subclass.
            onClickAddressList();
        }
    };

    /**
     * Takes back the last character; taking back the only one removes the destination.
     */
    final View.OnClickListener mOnClickDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isEnabled() || v.getVisibility() != View.VISIBLE) {
                return;
            }
            Buzzer.play(0);
            AddressInputter inputter = getFaxAddressInputter(isOffhook());
            CharSequence address = inputter.getAddress();
            // Example: "0312" becomes "031". With one character or none left, the destination is
            // deleted rather than left empty.
            if (address != null && address.length() > 1) {
                inputter.updateAddress(address.subSequence(0, address.length() - 1));
            } else {
                inputter.deleteAddress();
            }
            updateView();
        }
    };

    final View.OnClickListener mOnClickConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isEnabled() || v.getVisibility() != View.VISIBLE) {
                return;
            }
            Buzzer.play(0);
            confirmInput();
        }
    };

    final TextView.OnEditorActionListener mOnEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A soft DONE arrives without an event, while Enter arrives with one; both confirm.
            // Returning true skips the editor's default handling of the action.
            if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                confirmInput();
                return true;
            }
            return false;
        }
    };

    /**
     * A fax number typed on the keyboard goes to the inputter as it changes.
     */
    final TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only keyboard typing of a fax number is passed on. IFAX text stays in the field
            // until confirmInput, and text set while the keyboard is closed is ignored.
            if (mState != LocalState.FAX_MANUAL || !mKeyboardInput) {
                return;
            }
            AddressInputter inputter = getFaxAddressInputter(isOffhook());
            CharSequence address = inputter.getAddress();
            // The inputter is updated only when the text differs, so writing back identical text
            // does not cause a second update.
            if (!s.toString().equals((address == null) ? "" : address.toString())) {
                inputter.updateAddress(s.toString());
            }
        }
    };
}
