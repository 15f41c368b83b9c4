/*
 * Keeps the fax destination list behind a fax screen in step with what the user picks and types.
 * Address-book, recent-history and LDAP picks arrive as UI events. Each is checked for line type,
 * on-hook dial length and the broadcast limit. If needed, the user confirms through dialogs, and
 * the inner DestinationSettingAdapter then writes accepted items into the application's shared
 * destination holder. While a selection waits for a dialog, it is held in mPendingAddEntries or
 * mPendingAddLdapEntries together with the flag set mPendingAddConfirm. Off-hook, entries and
 * keypad digits become one dial string in OnHookAddressInputter, and new digits are sent to the
 * service one command at a time under mDialState.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.DialogFragment;
import android.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxTelLine;
import jp.co.velralio.advop.smartfax.ui.common.AbsAddressFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxUtils;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId.AddAddressOption;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting.Line;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EntryKind;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.FaxData;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.MailData;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.FaxAddressInfo;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody.Fax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody.IFax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody.RecentDestination;

public class AddressFragment extends AbsAddressFragment {

    /**
     * logger tag.
     */
    private static final String TAG = "UI:AD:AD";

    /**
     * Shared zero-length arrays passed to checkAddressBookEntries when a caller has no book
     * entries or no recent destinations to check, so its loops run over nothing instead of meeting
     * null.
     */
    static final Entry[] EMPTY_ENTRIES = new Entry[0];
    static final RecentDestination[] EMPTY_RECENTS = new RecentDestination[0];

    /**
     * Ids fired by the buttons of the dialogs built in showConfirmAddress; getActions registers
     * them and mLocalUIEventMap holds their receivers.
     */
    enum LocalUIEventId implements GenericId {
        /** add destination: ok. */
        UIEVENT_CONFIRM_ADD_DESTINATION,
        /** add destination ldap: ok. */
        UIEVENT_CONFIRM_ADD_DESTINATION_LDAP,
        /** add destination: cancel. */
        UIEVENT_DESELECT_ADD_DESTINATION,
        /** confirm no acl destination: ok. */
        UIEVENT_CONFIRM_NO_ACL,
        /** confirm not fax destination: ok. */
        UIEVENT_CONFIRM_NOT_FAX,
    }

    /**
     * Confirmations still owed for a pending selection. A selection starts with every flag set and
     * flags that don't apply are removed; each one left stands for a dialog still to show.
     * showConfirmAddress shows them in the order ADD_OK, ADD_OK_LDAP, NOT_FAX_OK, NO_ACL_OK.
     */
    enum ConfirmAddress {
        /** add destination: ok. */
        ADD_OK,
        /** add destination ldap: ok. */
        ADD_OK_LDAP,
        /** confirm no acl destination: ok. */
        NO_ACL_OK,
        /** confirm not fax destination: ok. */
        NOT_FAX_OK,
    }

    /**
     * EXECUTE from the moment execSendDialNumber issues a command until its onExecuted runs;
     * sendDialNumber queues the number instead of sending while in this state.
     */
    private enum SendDialState {
        /** execute. */
        EXECUTE,
        /** idle. */
        IDLE,
    }

    /**
     * create instance.
     * @return  instance
     */
    public static Fragment newInstance() {
        return new AddressFragment();
    }

    /**
     * address inputter for fax num.
     */
    final FaxAddressInputter mFaxAddressInputter;

    /**
     * address inputter for IFax num.
     */
    final IFaxAddressInputter mIFaxAddressInputter;

    /**
     * address inputter for onhook num.
     */
    final OnHookAddressInputter mOnHookAddressInputter;

    /**
     * Destination Setting Adapter.
     */
    DestinationSettingAdapter mAdapter;

    /**
     * conform add address.
     */
    Entry[] mPendingAddEntries;

    /**
     * conform add ldap address.
     */
    private LdapEntry[] mPendingAddLdapEntries;

    /**
     * conform add address flags.
     */
    Set<ConfirmAddress> mPendingAddConfirm;

    /**
     * send dial number for dial-in facsimile.
     */
    CharSequence mPendingdialNumber;

    /**
     * manage comamnd state (for asynchronous process).
     */
    SendDialState mDialState;

    /**
     * ui event map.
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            // Clears the manual fax number being typed through the fax inputter; the event's
            // parameters are not read.
            put(FaxUIEventId.UIEVENT_DELETE_DEST_ITEM, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mFaxAddressInputter.deleteAddress();
                }
            });
            // Address-book picks are broadcast with a FRAGMENT_TAG, so only the fragment whose tag
            // matches handles them. The outcome is written back into the same ParamSet under
            // RESULT for the sender to read after dispatch.
            put(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();

                    String tag = params.getString("FRAGMENT_TAG", null);
                    // A missing tag in the event gives null, and equals then returns false, so the
                    // event is ignored.
                    if (getTag().equals(tag)) {
                        boolean result = addAddressBookEntries(params);
                        params.putBoolean("RESULT", result);
                    }
                }
            });
            put(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_HISTORY, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();

                    String tag = params.getString("FRAGMENT_TAG", null);
                    if (getTag().equals(tag)) {
                        // addHistoryAddress returns false for a null array, so a missing
                        // RECENT_DESTS entry reports failure.
                        RecentDestination[] dests = (RecentDestination[]) params
                                .get("RECENT_DESTS");
                        boolean result = addHistoryAddress(dests);
                        params.putBoolean("RESULT", result);
                    }
                }
            });
            put(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_LDAP, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();

                    String tag = params.getString("FRAGMENT_TAG", null);
                    if (getTag().equals(tag)) {
                        LdapEntry[] dests = (LdapEntry[]) params.get("LDAP_ENTRIES");
                        if (dests != null) {
                            // LDAP picks act as a toggle decided by dests[0] alone. If no manual
                            // item matching it is in the list, all entries are added and RESULT is
                            // set. Otherwise the matching item is removed and RESULT is left
                            // unset.
                            if (mAdapter.searchLdapSelectedItem(dests[0]) == null) {
                                @SuppressWarnings("unchecked")
                                Set<AddAddressOption> options = (Set<AddAddressOption>) params
                                        .get("ADD_ADDRESS_OPTION");
                                boolean result = addLdapAddress(dests, options);
                                params.putBoolean("RESULT", result);

                            } else {
                                // ldap selected item delete
                                mAdapter.removeLdapEntries(dests);

                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * local ui event map.
     */
    final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(
            LocalUIEventId.class) {
        {
            // Every OK handler follows the same steps: remove the flag of the dialog just
            // accepted, rerun the confirmation step so that the next outstanding dialog shows or
            // the entries are committed, then broadcast UIEVENT_ADD_ADDRESS_AFTER_CONFIRM. The
            // null check ignores an OK that arrives once the pending selection has already been
            // cleared.
            put(LocalUIEventId.UIEVENT_CONFIRM_ADD_DESTINATION, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    if (mPendingAddConfirm != null) {
                        mPendingAddConfirm.remove(ConfirmAddress.ADD_OK);

                        confirmAddressBookEntries();

                        getUIManager().sendUIEvent(
                                new UIEvent(null, FaxUIEventId.UIEVENT_ADD_ADDRESS_AFTER_CONFIRM, null));
                    }
                }
            });
            // LDAP picks don't pass through confirmAddressBookEntries; addPendingLdapAddress runs
            // the count and length checks that were skipped when the dialog was chosen, then adds
            // the stored entries.
            put(LocalUIEventId.UIEVENT_CONFIRM_ADD_DESTINATION_LDAP, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    if (mPendingAddConfirm != null) {
                        mPendingAddConfirm.remove(ConfirmAddress.ADD_OK_LDAP);

                        addPendingLdapAddress();

                        getUIManager().sendUIEvent(
                                new UIEvent(null, FaxUIEventId.UIEVENT_ADD_ADDRESS_AFTER_CONFIRM, null));
                    }
                }
            });
            // Cancel from any confirmation dialog only forwards a deselect event; the pending
            // fields stay as they are until a later selection stores new ones.
            put(LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    getUIManager().sendUIEvent(
                            new UIEvent(null, FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, null));
                }
            });
            // Accepting the "no acl" dialog clears its flag; confirmAddressBookEntries then
            // recomputes the other flags and either shows the next dialog or commits.
            put(LocalUIEventId.UIEVENT_CONFIRM_NO_ACL, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    if (mPendingAddConfirm != null) {
                        mPendingAddConfirm.remove(ConfirmAddress.NO_ACL_OK);

                        confirmAddressBookEntries();

                        getUIManager().sendUIEvent(
                                new UIEvent(null, FaxUIEventId.UIEVENT_ADD_ADDRESS_AFTER_CONFIRM, null));
                    }
                }
            });
            // Same as the no-acl handler, but for the dialog warning about group members without a
            // fax destination.
            put(LocalUIEventId.UIEVENT_CONFIRM_NOT_FAX, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    if (mPendingAddConfirm != null) {
                        mPendingAddConfirm.remove(ConfirmAddress.NOT_FAX_OK);

                        confirmAddressBookEntries();

                        getUIManager().sendUIEvent(
                                new UIEvent(null, FaxUIEventId.UIEVENT_ADD_ADDRESS_AFTER_CONFIRM, null));
                    }
                }
            });
        }
    };

    /**
     * create address fragment.
     */
    public AddressFragment() {
        // The three inputters exist from construction, but mAdapter stays null until createAdapter
        // runs, and every inputter path that touches mAdapter depends on that having happened.
        super();

        this.mFaxAddressInputter = new FaxAddressInputter();
        this.mIFaxAddressInputter = new IFaxAddressInputter();
        this.mOnHookAddressInputter = new OnHookAddressInputter();

        this.mAdapter = null;
        this.mPendingAddEntries = null;
        this.mPendingAddLdapEntries = null;
        this.mPendingAddConfirm = null;

        // An empty pending number means nothing is queued; SendDialNumberCommand.onExecuted tests
        // it with isEmpty before resending.
        this.mPendingdialNumber = "";
        this.mDialState = SendDialState.IDLE;
    }

    @Override
    protected LocalAdapter createAdapter() {
        // The adapter wraps the holder owned by the application, so list changes made here show up
        // to any other code that reads the same holder.
        mAdapter = new DestinationSettingAdapter((FaxDestinationSettingDataHolder) this.getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder());
        return mAdapter;
    }

    @Override
    protected int getTotalCount() {
        // Delegates to getDestinationNum. confirmAddressBookEntries compares this value with 0,
        // and addLdapAddress with 1, to decide whether to ask for confirmation.
        return getDestinationNum();
    }

    @Override
    protected boolean checkManualInput() {
        // Checks for room for the one number being typed: manualCount 1 counts it against the
        // broadcast limit. For example, with a limit of 5, two manual numbers and two book pairs,
        // curNum is 4 and 2 + (2 + 1 + 0) = 5 is not over, so typing is allowed; with 5 already
        // chosen, curNum >= max fails.
        AddressError error = checkAddressBookEntries(EMPTY_ENTRIES, EMPTY_RECENTS, 1);
        if (error != AddressError.NO_ERROR) {
            this.showAddressErrorDialog(error);
            return false;
        }
        return true;
    }

    @Override
    protected void notifyUpdateJobSetting() {
        // After a job-setting change, the number being typed is moved to the line that is now
        // selected.
        this.mFaxAddressInputter.updateFaxAddress();
    }

    @Override
    protected AddressInputter getFaxAddressInputter(boolean onhook) {
        // A true flag returns the inputter that builds a single dial string; false returns the one
        // that edits a manual item in the destination list.
        return onhook ? this.mOnHookAddressInputter : this.mFaxAddressInputter;
    }

    @Override
    protected AddressInputter getIFaxAddressInputter() {
        return this.mIFaxAddressInputter;
    }

    @Override
    protected boolean isSupportedGroup() {
        // Groups are offered only when not off-hook and the broadcast limit allows at least two
        // destinations; a limit of 1 turns groups off.
        return (!isOffhook() && getBroadcastFaxNum() >= 2);
    }

    @Override
    protected void notifyChangeAddressMode(ParamSet param) {
        // A mode change drops any queued digits and reseeds the on-hook inputter with the digits
        // the telephone line already has. This is null when no service is bound, which clears the
        // number.
        this.mPendingdialNumber = "";
        this.mOnHookAddressInputter.setDialNumber(getDialNumber());
    }

    @Override
    protected void onClickAddressList() {
        // The first tap turns touch off, so further taps log and return until touch is turned back
        // on; the buzzer then sounds and the popup opens.
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore Click");
            return;
        }
        getUIManager().setTouchable(false);
        Buzzer.play(0);

        this.showAddressList();
    }

    @Override
    protected Line getSelectedLine() {
        // Each lookup casts the application's holder to FaxDestinationSettingDataHolder, so this
        // fragment only works under the fax application's holder.
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) this.getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();

        return destSetting.getSelectedLine();
    }

    @Override
    protected GenericId[] getActions() {

        // get action from SuperClass
        Set<GenericId> idSet = new HashSet<GenericId>(Arrays.asList(super.getActions()));

        // fax ui event.
        idSet.add(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK);
        idSet.add(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_HISTORY);
        idSet.add(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_LDAP);

        // local ui event.
        idSet.add(LocalUIEventId.UIEVENT_CONFIRM_ADD_DESTINATION);
        idSet.add(LocalUIEventId.UIEVENT_CONFIRM_ADD_DESTINATION_LDAP);
        idSet.add(LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION);
        idSet.add(LocalUIEventId.UIEVENT_CONFIRM_NO_ACL);
        idSet.add(LocalUIEventId.UIEVENT_CONFIRM_NOT_FAX);

        // Starts from the superclass's actions; the HashSet drops an id if the superclass already
        // lists it, so each is registered once.
        return idSet.toArray(new GenericId[idSet.size()]);
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // The superclass's receivers take precedence, then fax-event receivers, then dialog
        // receivers; null means this fragment has no handler for the action.
        UIEventReceiver receiver = super.getActionReceiver(action);
        if (receiver == null) {
            receiver = mFaxUIEventMap.get(action);
            if (receiver == null) {
                receiver = mLocalUIEventMap.get(action);
                if (receiver != null) {
                    return receiver;
                }
                receiver = null;
            }
        }
        return receiver;
    }

    /**
     * <p>
     * get confirm to add destination.
     * </p>
     * 
     * @return confirm to add destination
     */
    boolean getConfirmAddDestination() {
        // The holder's flag says whether adding to a non-empty list must be confirmed;
        // confirmAddressBookEntries and addLdapAddress both read it.
        SmartFaxApplication app = (SmartFaxApplication) this.getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        return destSetting.getSupportedConfirmAddDestination();
    }

    /**
     * get destination broadcast fax maximum number.
     * 
     * @return destination broadcast fax maximum number.
     */
    int getBroadcastFaxNum() {
        // The broadcast limit used by isSupportedGroup and checkAddressBookEntries; below 2 it
        // also picks ERROR_BROADCAST over ERROR_OVER_BROADCAST.
        SmartFaxApplication app = (SmartFaxApplication) this.getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        return destSetting.getSupportedFax();
    }

    /**
     * get total destination maximum number(fax + ifax).
     * 
     * @return total destination maximum number.
     */
    int getDestinationNum() {
        // Backs getTotalCount.
        SmartFaxApplication app = (SmartFaxApplication) this.getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();

        return destSetting.getDestinationNum();
    }

    /**
     * get dial number.
     * 
     * @return dial number.
     */
    CharSequence getDialNumber() {
        // Null when no app service is bound; the length checks and sendDialNumber then treat the
        // line as having no digits dialled.
        CharSequence dialNumber = null;
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            SmartFaxTelLine telLine = service.getFaxTelLine();
            // The digits already sent on the line; sendDialNumber uses their length as the offset
            // where new digits begin.
            dialNumber = telLine.getDialNumber();
        }
        return dialNumber;
    }

    /**
     * show address list(SCENE_ADDRESS_LIST).
     */
    protected void showAddressList() {
        // The popup is shown through the UI manager, not a fragment transaction here; the first
        // event carries the new list fragment.
        ParamSet param = new ParamSet();

        // create fragment
        Fragment fragment = AddressListFragment.newInstance(0);

        // send event to ui manager
        param.put("FRAGMENT", fragment);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));

        // notify to ui manager
        param.putString("TOP_FRAGMENT_TAG", fragment.getTag());
        // The same ParamSet is sent again with TOP_FRAGMENT_TAG added, so this second event
        // carries the FRAGMENT entry too.
        getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, param));
    }

    /**
     * show address re-enter(SCENE_ADDRESS_REENTER).
     * @param destIndex destination index
     */
    void showAddressReEnter(int destIndex) {
        // Same touch gate as onClickAddressList; the popup edits the destination at destIndex,
        // which is -1 when the item is no longer in the list.
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore Click");
            return;
        }
        getUIManager().setTouchable(false);

        ParamSet param = new ParamSet();
        param.put("FRAGMENT", AddressReEnterFragment.newInstance(destIndex));
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
    }

    /**
     * add address book manual.
     * 
     * @param address ipaddress
     */
    void createIFaxAddress(String address) {
        FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();

        // The holder's current direct SMTP choice is copied into the new IFax item; no display
        // name is given.
        boolean direct_smpt = holder.getSelectedDirectSmtp();

        DestinationSettingItem item = FaxDestinationSettingDataHolder.createIFaxAddressManualDestinationSetting(
                address, direct_smpt, null);

        // addItem does nothing while off-hook, but the job-setting update below is still sent.
        mAdapter.addItem(item);

        // notify job setting updating.
        sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
    }

    /**
     * preprocessing for add address book.
     * 
     * @param params ParamSet for address book entries and options.
     * @return address book entry
     */
    boolean addAddressBookEntries(ParamSet params) {
        // result to return to faximile, mail app.
        boolean result = false;

        // get entries and options from parameter
        Entry[] entries = (Entry[]) params.get("ADDRESSBOOK_ENTRIES");
        @SuppressWarnings("unchecked")
        Set<AddAddressOption> options = (Set<AddAddressOption>) params
                .get("ADD_ADDRESS_OPTION");

        // filter selected entries
        Pair<Entry[], Entry[]> target = getTargetEntries(entries, options);
        // Entries already in the list go into removeList only when DUP_REMOVE is set, and are
        // removed first, so picking a chosen entry again toggles it off; the rest are the
        // candidates to add.
        Entry[] addList = target.first;
        Entry[] removeList = target.second;

        // removeEntries does nothing off-hook, where isSelectedEntry also returns false, so
        // removeList is empty then.
        mAdapter.removeEntries(removeList);

        // check entries contains fax type.
        AddressError error = checkAddressBookEntries(addList, EMPTY_RECENTS, 0);
        // Only the new entries are checked, with manualCount 0 because no typed number is added
        // here; on failure an error dialog is shown and false is returned.
        if (error != AddressError.NO_ERROR) {
            this.showAddressErrorDialog(error);
        } else {
            List<Line> supportedLineList = this.getSupportedLine();
            // When the cloud line is supported and the last new entry is a group, scan-and-send is
            // forced to memory transmission; earlier entries in the array are not inspected.
            if (supportedLineList.contains(Line.CLOUD) == true) {
                if (addList.length != 0) {
                    List<String> entryKindList = addList[addList.length - 1].getEntryKind();
                    if (entryKindList.contains(EntryKind.GROUP.getValue()) == true) {
                        SmartFaxApplication app = (SmartFaxApplication) this.getUIManager().getSmartAppApplication();
                        FaxSettingDataHolder faxSetting = app.getJobSettingHolder().getFaxSettingDataHolder();
                        faxSetting.setSelectedScanAndSend(ScanAndSend.MEMORY_TRANSMISSION);
                    }
                }
            }
            // With DRY_RUN, or nothing new to add, nothing is stored but the job-setting update
            // still goes out and true is returned.
            if (addList.length > 0 && !options.contains(AddAddressOption.DRY_RUN)) {
                // data save.
                this.mPendingAddEntries = addList;
                // Every flag starts set; confirmAddressBookEntries removes those that don't apply
                // and then either shows the first dialog left or adds the entries.
                this.mPendingAddConfirm = EnumSet.allOf(ConfirmAddress.class);
                this.confirmAddressBookEntries();
            } else {
                // notify job setting updating.
                this.sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
            }

            // idle
            result = true;
        }
        // true means the check passed, even when adding still waits on a dialog that the user may
        // cancel.
        return result;
    }

    /**
     * check if entries contains fax type.
     * 
     * @param entries entries.
     * @param recents recent destinations.
     * @param manualCount manual entries count.
     * @return maximum number over error or not.
     */
    AddressError checkAddressBookEntries(Entry[] entries, RecentDestination[] recents, int manualCount) {

        // Returns the first failure found, in this order: on remote link fax machines, the line
        // type; off-hook, the line type and joined length of entries and then of recents;
        // otherwise, the cloud line and the broadcast count.
        FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) this.getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();

        AddressError e;

        // On a remote link fax machine, any entry on an IP-fax or cloud line is rejected before
        // the other checks run.
        if ("remote_link_fax".equals(this.getFaxMachineType()) && !checkFaxAddressBookLine(entries)) {
            e = AddressError.ERROR_INVALID_REMOTE_LINK_FAX;
        } else {

            // Off-hook, everything is dialled as one string, so only line type and total length
            // matter; the broadcast limit is not checked on this branch.
            if (this.isOffhook()) {
                // check line type.
                if (!checkOnhookAddressBookLine(entries)) {
                    return AddressError.ERROR_INVALID_ADDRESS;
                } else if (!checkOnhookAddressBook(entries)) {
                    return AddressError.ERROR_MAX_LENGTH_ERROR;
                } else if (!checkOnhookRecentDestinationLine(recents)) {
                    return AddressError.ERROR_INVALID_ADDRESS;
                } else if (!checkOnhookRecentDestination(recents)) {
                    return AddressError.ERROR_MAX_LENGTH_ERROR;
                }
            } else {
                SmartFaxApplication app = (SmartFaxApplication) this.getUIManager().getSmartAppApplication();
                FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
                        .getDestinationSettingDataHolder();
                // entries validity check. force update.
                List<Line> supportedLineList = this.getSupportedLine();
                // Without cloud support, a FAX-kind pick whose last entry is on "CLOUD_FAX" is
                // refused. The error depends on whether the holder reports cloud fax available;
                // entries before the last are not looked at.
                if (supportedLineList.contains(Line.CLOUD) == false) {
                    if (entries.length != 0
                            && destSetting.getSelectedDestinationKind() == DestinationKind.FAX
                            && entries[entries.length - 1].getSelectLine().equals("CLOUD_FAX")) {
                        return destSetting.getCloudFaxAvailable() ? AddressError.ERROR_INVALID_CLOUD_SETTING
                                : AddressError.ERROR_INVALID_ADDRESS;
                    }
                }
                // check total count
                int maxNum = this.getBroadcastFaxNum();
                // The destinations already chosen: manual items plus distinct address-book (kind,
                // id) pairs.
                int curNum = destinationSetting.getDestinationManualNum() + destinationSetting.getDestinationAddressbookSet().size();

                // A limit under 2 means broadcasting isn't possible at all, so the plain broadcast
                // error is used; otherwise the over-limit error.
                e = (maxNum < 2) ? AddressError.ERROR_BROADCAST : AddressError.ERROR_OVER_BROADCAST;

                // Adding nothing always passes, even when the list is already full.
                if ((entries.length == 0) && (recents.length == 0) && (manualCount == 0)) {
                    // no update
                    return AddressError.NO_ERROR;
                }

                // When the list is already at the limit, any addition fails, whatever the new
                // entries are.
                if (curNum >= maxNum) {
                    // current entries is over maxnumber.
                    return e;
                }

                // The union of current and new book pairs, so re-picking a chosen entry doesn't
                // count twice. For example, with a limit of 10, 3 manual items and pairs {A, B},
                // picking B and C gives a union of 3, and 3 + 3 = 6 passes.
                int addressbookNum = countSelectedAddressBook(entries); // exclude duplicate.
                // Recents count as manual because addHistory stores them as manual items.
                int manualNum = destinationSetting.getDestinationManualNum() + manualCount + recents.length;
                if ((addressbookNum + manualNum) > maxNum) {
                    // over max.
                    return e;
                }
            }
            e = AddressError.NO_ERROR;
        }

        return e;
    }

    /**
     * count selected AddressBook entries for checking total entries.
     * 
     * @param entries AddressBook entries.
     * @return counted number
     */
    int countSelectedAddressBook(Entry[] entries) {
        FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) this.getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();

        // Adds (selected kind, id) pairs into the set taken from the holder and returns its size;
        // a group's entryList adds one pair per member id, so a group counts once per member.
        Set<Pair<String, String>> addressbookList = destinationSetting.getDestinationAddressbookSet();

        for (Entry entry : entries) {
            @SuppressWarnings("unchecked")
            List<String> list = (List<String>) entry.getValue("entryList");
            // An entry with no entryList counts as one id, its own.
            if (list == null) {
                // if entryList is null, use entryId.
                list = Arrays.asList(entry.getEntryId());
            }
            for (String entryId : list) {
                Pair<String, String> pair = Pair.create(this.getSelectedDestinationKind().getValue(),
                        entryId);
                addressbookList.add(pair);
            }
        }

        return addressbookList.size();
    }

    /**
     * <p>
     * Check address list destination line type(onhook).
     * </p>
     * 
     * @param entries entries
     * @return true means valid(IPFAX and cloud fax not included) , false means include IPFAX or cloud fax.
     */
    private boolean checkOnhookAddressBookLine(Entry[] entries) {
        for (Entry entry : entries) {
            // Off-hook, any IP-fax line or the literal "CLOUD_FAX" line fails; an empty array
            // passes.
            if (Line.isIpFax(entry.getSelectLine()) || "CLOUD_FAX".equals(entry.getSelectLine())) {
                // ipfax exists. not valid.
                return false;
            }
        }
        return true;
    }

    /**
     * address line check for remote link fax.
     * 
     * @param entries Entry
     * @return true means valid(IPFAX and cloud fax not included) , false means include IPFAX or cloud fax.
     */
    private boolean checkFaxAddressBookLine(Entry[] entries) {
        for (Entry entry : entries) {
            String selectLine = entry.getSelectLine();

            // The "CLOUD_FAX" line string is translated to Line.CLOUD's value so that
            // Line.isCloudFax recognises it; the IP-fax test gets the lower-cased value.
            if (selectLine.equals("CLOUD_FAX")) {
                selectLine = Line.CLOUD.getValue();
            }

            if (Line.isIpFax(selectLine.toLowerCase()) || Line.isCloudFax(selectLine)) {
                // ipfax exists. not valid.
                return false;
            }
        }
        return true;
    }

    /**
     * @param entries address book entries.
     * @return valid length
     */
    boolean checkOnhookAddressBook(Entry[] entries) {
        // Builds the dial string as it would end up: the digits already dialled, then each fax
        // number joined with "-". Every step is checked with checkAddress, so the first number
        // that makes it too long fails. For example, "0312" plus "5556" is checked as "0312-5556";
        // entries with no fax number are skipped.
        StringBuilder builder = new StringBuilder();

        CharSequence dialNumber = this.getDialNumber();
        if (dialNumber != null) {
            builder.append(dialNumber);
        }

        for (Entry entry : entries) {
            if ((entry.getFaxData() != null) && (entry.getFaxData().getFaxNumber() != null)) {
                if (builder.length() > 0) {
                    builder.append("-");
                }
                builder.append(entry.getFaxData().getFaxNumber());

                if (!checkAddress(builder.toString())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * address check for onhook dialing.
     * 
     * @param recents RecentDestination
     * @return true means valid(IPFAX not included) , false means include IPFAX.
     */
    private boolean checkOnhookRecentDestinationLine(RecentDestination[] recents) {
        for (RecentDestination entry : recents) {
            Fax fax = entry.getFax();
            // History items with no Fax part are skipped; only an IP-fax line fails, and cloud
            // lines are not tested here.
            if (fax == null) {
                // not fax line
                continue;
            }
            if (Line.isIpFax(fax.getLine())) {
                // ipfax exists. not valid.
                return false;
            }
        }
        return true;
    }

    /**
     * @param recents recentdestination entries.
     * @return valid length
     */
    boolean checkOnhookRecentDestination(RecentDestination[] recents) {
        // Same joined-length check as for book entries, applied to the fax numbers of recent
        // destinations.
        StringBuilder builder = new StringBuilder();

        CharSequence dialNumber = this.getDialNumber();
        if (dialNumber != null) {
            builder.append(dialNumber);
        }

        for (RecentDestination entry : recents) {
            Fax fax = entry.getFax();
            if ((fax != null) && (fax.getFaxNumber() != null)) {
                if (builder.length() > 0) {
                    builder.append("-");
                }
                builder.append(fax.getFaxNumber());

                if (!checkAddress(builder.toString())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * check confirm.
     */
    void confirmAddressBookEntries() {
        // Runs only while a book selection is pending. addAddressBookEntries calls it first and
        // each dialog OK handler calls it again, so the flags are recomputed every time.
        if (this.mPendingAddEntries != null && this.mPendingAddConfirm != null) {

            // The add confirmation is dropped when the holder turns it off or getTotalCount is 0;
            // removing a flag that is already gone has no effect.
            if (!getConfirmAddDestination() || getTotalCount() == 0) {
                this.mPendingAddConfirm.remove(ConfirmAddress.ADD_OK);
            }

            boolean isAcl = true;
            boolean isFax = true;
            // Only group entries are examined, and each of their counts may be null, which skips
            // that comparison. numAll > numAcl raises the no-acl warning and numAcl > num raises
            // the no-fax warning; for example 5, 4 and 3 raise both, while 5, 5 and 5 raise
            // neither.
            for (Entry entry : this.mPendingAddEntries) {
                if (isGroup(entry)) {
                    Integer numAll = (Integer) entry.getEntryNumAll();
                    Integer numAcl = (Integer) entry.getEntryNumAcl();
                    Integer num = (Integer) entry.getEntryNum();
                    if (numAll != null && numAcl != null) {
                        if (numAll.intValue() > numAcl.intValue()) { // check invalid destination(no acl)
                            isAcl = false;
                        }
                    }
                    if (numAcl != null && num != null) {
                        if (numAcl.intValue() > num.intValue()) { // check invalid destination(no fax destination)
                            isFax = false;
                        }
                    }
                }
            }
            if (isAcl) {
                this.mPendingAddConfirm.remove(ConfirmAddress.NO_ACL_OK);
            }
            if (isFax) {
                this.mPendingAddConfirm.remove(ConfirmAddress.NOT_FAX_OK);
            }
            // The LDAP confirmation never applies to address-book entries.
            this.mPendingAddConfirm.remove(ConfirmAddress.ADD_OK_LDAP);

            // Dialogs appear one at a time; each OK clears its flag and calls back here until the
            // set is empty, and then the entries are added and the pending fields cleared.
            if (this.mPendingAddConfirm.size() > 0) {
                this.showConfirmAddress(this.mPendingAddConfirm);
            } else {
                // add destination item
                this.mAdapter.addEntries(this.mPendingAddEntries);

                // clear
                this.mPendingAddEntries = null;
                this.mPendingAddConfirm = null;

                // notify job setting updating.
                this.sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
            }
        }
    }

    /**
     * get ui event target.
     * 
     * @param entries address book entries
     * @param options destination registration options
     * @return target entries. first('add' destination entries), second('remove' destination entries)
     */
    Pair<Entry[], Entry[]> getTargetEntries(Entry[] entries, Set<AddAddressOption> options) {
        // A null entries array gives two empty arrays. An entry that is already chosen is removed
        // only when DUP_REMOVE is set; otherwise it lands in neither list and is ignored.
        List<Entry> addList = new ArrayList<Entry>();
        List<Entry> removeList = new ArrayList<Entry>();

        if (entries != null) {
            for (Entry entry : entries) {
                if (this.mAdapter.isSelectedEntry(entry)) {
                    if (options != null && options.contains(AddAddressOption.DUP_REMOVE)) {
                        removeList.add(entry);
                    }
                } else {
                    addList.add(entry);
                }
            }
        }

        return Pair
                .create(addList.toArray(new Entry[addList.size()]), removeList.toArray(new Entry[removeList.size()]));
    }

    /**
     * add history address.
     * 
     * @param dests recent destinations
     * @return true: check success
     */
    boolean addHistoryAddress(RecentDestination[] dests) {
        // Recents are checked with no book entries and no typed number; on success every fax and
        // IFax item is added. false means null input or a failed check, the latter with an error
        // dialog.
        if (dests != null) {
            // results for return to history.
            AddressError error = this.checkAddressBookEntries(EMPTY_ENTRIES, dests, 0);
            if (error != AddressError.NO_ERROR) {
                this.showAddressErrorDialog(error);
            } else {
                // add permit.
                this.mAdapter.addHistory(dests);

                // notify job setting updating.(off hook)
                this.getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

                // idole.
                return true;
            }
        }
        return false;
    }

    /**
     * address length check for onhook dialing.
     * 
     * @param entries ldap entries.
     * @return true means valid length.
     */
    private boolean checkOnhookAddressBook(LdapEntry[] entries) {
        // LDAP version of the joined dial-length check; null elements and entries without a fax
        // number are skipped.
        StringBuilder builder = new StringBuilder();

        CharSequence dialNumber = this.getDialNumber();
        if (dialNumber != null) {
            builder.append(dialNumber);
        }

        for (LdapEntry entry : entries) {
            if ((entry != null) && (entry.getFaxNumber() != null)) {
                if (builder.length() > 0) {
                    builder.append("-");
                }
                builder.append(entry.getFaxNumber());

                if (!checkAddress(builder.toString())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * add ldap address.
     * 
     * @param entries ldap entries
     * @param options destination registration options
     * @return true: check success
     */
    private boolean addLdapAddress(LdapEntry[] entries, Set<AddAddressOption> options) {
        // Null options gives false with no dialog. The checks run in order: line support, then
        // off-hook length, then confirmation when it is on and getTotalCount is at least 1, and
        // otherwise the count check followed by an immediate add.
        boolean result = false;
        if (options != null) {
            if (!checkLdapEntries(entries)) {
                // unsupported error.
                this.showAddressErrorDialog(AddressError.ERROR_INVALID_ADDRESS);
            } else if (this.isOffhook() && !this.checkOnhookAddressBook(entries)) {
                // max length.
                this.showAddressErrorDialog(AddressError.ERROR_MAX_LENGTH_ERROR);
            } else if (getConfirmAddDestination() && (getTotalCount() >= 1)) {
                // data save.
                this.mPendingAddLdapEntries = entries;
                // Only ADD_OK_LDAP is left, so showConfirmAddress picks the LDAP add dialog, whose
                // OK runs addPendingLdapAddress. result stays false on this branch even though the
                // dialog is shown.
                this.mPendingAddConfirm = EnumSet.allOf(ConfirmAddress.class);
                this.mPendingAddConfirm.remove(ConfirmAddress.ADD_OK);
                this.mPendingAddConfirm.remove(ConfirmAddress.NO_ACL_OK);
                this.mPendingAddConfirm.remove(ConfirmAddress.NOT_FAX_OK);
                // confirm.
                this.showConfirmAddress(this.mPendingAddConfirm);
            } else {
                // Entry add permit.
                AddressError error = this.checkAddressBookEntries(EMPTY_ENTRIES, EMPTY_RECENTS, entries.length);
                // LDAP entries are stored as manual items, so their number is passed as
                // manualCount.
                if (error != AddressError.NO_ERROR) {
                    this.showAddressErrorDialog(error);
                } else {
                    // DRY_RUN only checks: the update is sent and true returned, but nothing is
                    // added.
                    if (entries.length > 0 && !options.contains(AddAddressOption.DRY_RUN)) {
                        this.mAdapter.addLdapEntries(entries);
                    }
                    // notify job setting updating.
                    this.sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);

                    result = true;// check success
                }
            }
        }
        return result;
    }

    /**
     * add pending ldap address.
     * 
     * @return true: check success
     */
    boolean addPendingLdapAddress() {
        // Needs mPendingAddLdapEntries, which addLdapAddress stores before showing its dialog. The
        // count and length checks run here because that path skipped them.
        boolean result = false;
        // Entry add permit.
        AddressError error = this.checkAddressBookEntries(EMPTY_ENTRIES, EMPTY_RECENTS,
                this.mPendingAddLdapEntries.length);
        if (error != AddressError.NO_ERROR) {
            this.showAddressErrorDialog(error);
        } else if (this.isOffhook() && !this.checkOnhookAddressBook(this.mPendingAddLdapEntries)) {
            this.showAddressErrorDialog(AddressError.ERROR_MAX_LENGTH_ERROR);
        } else {
            // The pending fields are cleared only after a non-empty add; after an error they keep
            // their values.
            if (this.mPendingAddLdapEntries.length > 0) {
                this.mAdapter.addLdapEntries(this.mPendingAddLdapEntries);

                // clear ldap
                this.mPendingAddLdapEntries = null;
                this.mPendingAddConfirm = null;
            }
            // notify job setting updating.
            this.sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);

            result = true;// check success
        }
        return result;
    }

    /**
     * show add address confirm dialog.
     * 
     * @param confirms confirmation flag to showing.
     */
    void showConfirmAddress(Set<ConfirmAddress> confirms) {
        // Builds at most one dialog, taking the first flag present in the order ADD_OK,
        // ADD_OK_LDAP, NOT_FAX_OK, NO_ACL_OK. Each positive button fires its matching local event
        // and every negative button fires UIEVENT_DESELECT_ADD_DESTINATION.
        DialogFragment dialog = null;
        if (confirms.contains(ConfirmAddress.ADD_OK)) {
            dialog = new BlueDialogFragment.Builder()
                    .setOpenBuzzer(1)
                    .setMessage(R.string.txid_fax_dialg_msg_add_dest)
                    .setPositiveButton(R.string.txid_fax_dialg_btn_add, LocalUIEventId.UIEVENT_CONFIRM_ADD_DESTINATION,
                            true)
                    .setNegativeButton(R.string.txid_fax_dialg_btn_not_add,
                            LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, true).setAppReset(false, true).build();
        } else if (confirms.contains(ConfirmAddress.ADD_OK_LDAP)) {
            dialog = new BlueDialogFragment.Builder()
                    .setOpenBuzzer(1)
                    .setMessage(R.string.txid_fax_dialg_msg_add_dest)
                    .setPositiveButton(R.string.txid_fax_dialg_btn_add,
                            LocalUIEventId.UIEVENT_CONFIRM_ADD_DESTINATION_LDAP, true)
                    .setNegativeButton(R.string.txid_fax_dialg_btn_not_add,
                            LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, true).setAppReset(false, true).build();
        } else if (confirms.contains(ConfirmAddress.NOT_FAX_OK)) {
            dialog = new BlueDialogFragment.Builder()
                    .setOpenBuzzer(1)
                    .setMessage(R.string.txid_fax_dialg_msg_invalid_dest_contained)
                    .setPositiveButton(R.string.txid_fax_dialg_btn_select2, LocalUIEventId.UIEVENT_CONFIRM_NOT_FAX,
                            true)
                    .setNegativeButton(R.string.txid_fax_dialg_btn_cancel_select,
                            LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, true).setAppReset(false, true).build();
        } else if (confirms.contains(ConfirmAddress.NO_ACL_OK)) {
            dialog = new BlueDialogFragment.Builder()
                    .setOpenBuzzer(1)
                    .setMessage(R.string.txid_fax_dialg_msg_unauthorized_dest_contained)
                    .setPositiveButton(R.string.txid_fax_dialg_btn_select2, LocalUIEventId.UIEVENT_CONFIRM_NO_ACL, true)
                    .setNegativeButton(R.string.txid_fax_dialg_btn_cancel_select,
                            LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, true).setAppReset(false, true).build();
        }
        // An empty set shows nothing. Every confirmation uses the fixed tag MESSAGE_USER_CONFIRM.
        if (dialog != null) {
            ParamSet param = new ParamSet();
            param.put("DIALOG_FRAGMENT", dialog);
            param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
            param.putBoolean("FRAGMENT_ALLOW_STATELOSS", true);
            getUIManager().sendUIEvent(new UIEvent(this.getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
        }
    }

    /**
     * send dial number for dial-in facsimile.
     * 
     * @param dialNumber dial number.
     */
    void sendDialNumber(CharSequence dialNumber) {
        // dialNumber is the whole number on display, and only the part past what the line already
        // holds is sent. For example, with "0312" on the line and "031255" shown, "55" is sent.
        // While a command is in flight only the latest full number is kept, and onExecuted resends
        // it.
        try {
            switch (mDialState) {
            case EXECUTE:
                mPendingdialNumber = dialNumber;
                break;
            default:
                CharSequence sendedDial = this.getDialNumber();
                int startPos = 0;
                if (!TextUtils.isEmpty(sendedDial)) {
                    if (sendedDial == null) {
                        throw new NullPointerException("Checked in the isEmpty().");
                    }
                    startPos = sendedDial.length(); // sended length.
                }

                // When the displayed number is shorter than the sent digits, subSequence throws
                // IndexOutOfBoundsException, which the catch below absorbs, so nothing is sent.
                CharSequence dial = dialNumber.subSequence(startPos, dialNumber.length());

                if (!TextUtils.isEmpty(dial)) {
                    this.execSendDialNumber(dial);
                }
                break;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * command execute to send dial number.
     * 
     * @param dial dial number(insert only diff).
     */
    void execSendDialNumber(CharSequence dial) {
        // With no service or no digits, the state stays IDLE and no command is sent.
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if ((service == null) || TextUtils.isEmpty(dial)) {
            // not service or empty number.
            return;
        }

        // add number mode
        mDialState = SendDialState.EXECUTE;

        // EXECUTE is set before the command runs, so calls made to sendDialNumber before
        // onExecuted are queued rather than sent at the same time.
        SmartAppCommand command = new SendDialNumberCommand(dial);
        service.executeCommand(command);
    }

    /**
     * Edits one manual fax item from keypad input. The first non-empty update creates it and adds
     * it to the list, later updates change its number, and an empty string removes it.
     * confirmAddress lets go of the item so that the next input starts a new one.
     */
    class FaxAddressInputter implements AddressInputter {

        /**
         * item for destination.
         */
        FaxAddressManualDestinationSetting mDestItem = null;

        /**
         * create fax address inputter.
         */
        public FaxAddressInputter() {
        }

        @Override
        public CharSequence getAddress() {
            return (mDestItem != null) ? mDestItem.getFaxNumber() : null;
        }

        @Override
        public void updateAddress(CharSequence address) {

            boolean isNewItem = false;

            FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) getUIManager()
                    .getSmartAppApplication().getDestinationSettingDataHolder();

            // mDestItem may have been taken out of the list by other code; an index of -1 then
            // sends it down the new-item path. This path needs mAdapter to exist.
            DestinationSetting dest = AddressFragment.this.mAdapter.mDestinationSetting.getDestinationSetting();
            int index = dest.getItems().indexOf(mDestItem);
            if (mDestItem == null || index == -1) {

                // check only
                if (mState == LocalState.FAX_MANUAL && address != null && "".equals(address.toString())) {
                    // do not update.
                    return;
                }
                // not found or new item
                isNewItem = true;
                mDestItem = (FaxAddressManualDestinationSetting) FaxDestinationSettingDataHolder
                        .createFaxAddressManualDestinationSetting(String.valueOf(address),
                                destinationSetting.getSelectedLine());

                AddressFragment.this.mAdapter.addItem(mDestItem);
            } else {
                // update.
                if ((address != null) && "".equals(address.toString())) {

                    // remove
                    if (mDestItem != null) {
                        AddressFragment.this.mAdapter.removeItem(mDestItem);
                        mDestItem = null;
                    }
                } else {

                    mDestItem.setFaxNumber(String.valueOf(address));
                }
            }

            // notify job setting updating.
            AddressFragment.this.sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
            notifyKeypadFeedback();
            // Re-enter on: the popup opens for this item's index. Re-enter off: a new item gets
            // the selected line's outside access code put in front, only on creation so that it
            // isn't added twice. For example, code "0" and typed "3" give "03". The notifications
            // above were sent before this prefix was applied.
            if (AddressFragment.this.isEnableReEnter()) {
                index = dest.getItems().indexOf(mDestItem);
                AddressFragment.this.showAddressReEnter(index);
            } else {
                // if reenter function set to "invalid", the "external line access code" will be add to the
                // destination automatically.
                String asccessCode = destinationSetting.getOutsideLineAccessCode(destinationSetting.getSelectedLine()
                        .getValue());
                if (!TextUtils.isEmpty(asccessCode)) {
                    if (isNewItem) {
                        mDestItem.setFaxNumber(String.valueOf(asccessCode + address));
                    }
                }
            }
        }

        @Override
        public void deleteAddress() {
            // The keypad feedback fires only when an item was removed, but the job-setting update
            // is sent in every case.
            if (mDestItem != null) {
                // remove
                AddressFragment.this.mAdapter.removeItem(mDestItem);
                mDestItem = null;
                notifyKeypadFeedback();
            }

            // notify job setting updating.
            AddressFragment.this.sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
        }

        @Override
        public void confirmAddress(CharSequence inputText) {
            FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) getUIManager()
                    .getSmartAppApplication().getDestinationSettingDataHolder();

            // inputed address confirm
            destinationSetting.setDestinationSetting(destinationSetting.getDestinationSetting());

            // Releasing the item means the next keystroke creates a new manual item instead of
            // changing the one just confirmed.
            mDestItem = null;

            // notify job setting updating.
            AddressFragment.this.sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
            notifyKeypadFeedback();
        }

        @Override
        public boolean hasExtendAddress() {
            return (mDestItem != null) ? mDestItem.hasExtendAddress() : false;
        }

        /**
         * notify changed destination item to update job setting
         */
        void updateFaxAddress() {
            // The number being typed follows the line selected in the holder, and nothing happens
            // when no item is being edited.
            if (mDestItem != null) {
                FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) getUIManager()
                        .getSmartAppApplication().getDestinationSettingDataHolder();

                // update line to selected line.
                mDestItem.setLine(destinationSetting.getSelectedLine());
            }
        }

        /**
         * notify 'add number' to ui manager for keypad feedback.
         */
        void notifyKeypadFeedback() {
            // The feedback carries this fragment's tag and the current number; INPUT_TEXT is left
            // out when no item is being edited.
            ParamSet param = new ParamSet();
            param.putString("FRAGMENT_TAG", AddressFragment.this.getTag());
            if (mDestItem != null) {
                param.putString("INPUT_TEXT", mDestItem.getFaxNumber());
            }
            AddressFragment.this.sendUIEvent(FaxUIEventId.UIEVENT_KEYPAD_FEEDBACK, param);
        }

    }

    /**
     * IFax addresses are taken whole: keystrokes are not tracked, and only confirmAddress creates
     * an item from the final text.
     */
    class IFaxAddressInputter implements AddressInputter {

        @Override
        public CharSequence getAddress() {
            return null;
        }

        @Override
        public void updateAddress(CharSequence address) {
            // nothing.
        }

        @Override
        public void deleteAddress() {
            // nothing.
        }

        @Override
        public void confirmAddress(CharSequence inputText) {
            // Empty text adds nothing, but the job-setting update below is still sent.
            String text = String.valueOf(inputText);
            if (!TextUtils.isEmpty(text)) {
                AddressFragment.this.createIFaxAddress(text);
            }

            // notify job setting updating.
            AddressFragment.this.sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
        }

        @Override
        public boolean hasExtendAddress() {
            return false;
        }

    }

    /**
     * List adapter over the holder's DestinationSetting. When not off-hook, items are stored
     * there. Off-hook, book and LDAP fax numbers and fax history go to mOnHookAddressInputter
     * instead, and getCount and getItem show that single dial-string row. Each method that changes
     * items then calls notifyDataSetChanged.
     */
    class DestinationSettingAdapter extends LocalAdapter {

        /**
         * destination setting dataholder.
         */
        final FaxDestinationSettingDataHolder mDestinationSetting;

        /**
         * @param destinationSetting destination setting
         */
        public DestinationSettingAdapter(FaxDestinationSettingDataHolder destinationSetting) {
            super();
            this.mDestinationSetting = destinationSetting;
        }

        /**
         * add address item(manual mode).
         * 
         * @param item address item
         */
        public void addItem(DestinationSettingItem item) {
            // Off-hook, manual adds and removes are ignored and no change is reported.
            if (!AddressFragment.this.isOffhook()) {
                DestinationSetting destSetting = this.mDestinationSetting.getDestinationSetting();
                destSetting.add(item);

                this.notifyDataSetChanged();
            }
        }

        /**
         * remove address item(manual mode)
         * 
         * @param item address item
         */
        @Override
        public void removeItem(DestinationSettingItem item) {
            if (!AddressFragment.this.isOffhook()) {
                DestinationSetting destSetting = this.mDestinationSetting.getDestinationSetting();
                destSetting.remove(item);

                this.notifyDataSetChanged();
            }
        }

        /**
         * selected address book entry check.
         * 
         * @param entry entry.
         * @return item is selected.(return item)
         */
        public boolean isSelectedEntry(Entry entry) {
            // Always false off-hook, so getTargetEntries then treats every entry as new.
            if (!AddressFragment.this.isOffhook()) {
                if (this.searchSelectedItem(entry) != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * addEntries
         * 
         * @param entries entry
         */
        public void addEntries(Entry[] entries) {
            FaxDestinationSettingDataHolder dataholder = mDestinationSetting;
            DestinationSetting destSetting = dataholder.getDestinationSetting();
            for (Entry entry : entries) {
                DestinationSettingItem item = createDestinationSetting(dataholder.getSelectedDestinationKind(), entry);
                // Off-hook, each entry is joined to the dial string; the cast needs
                // createDestinationSetting to return an AddressbookDestinationSetting.
                if (AddressFragment.this.isOffhook()) {
                    AddressFragment.this.mOnHookAddressInputter.addEntry((AddressbookDestinationSetting) item);
                } else {
                    destSetting.add(item);
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * remove selected address book entry.
         * 
         * @param entries entry.
         */
        public void removeEntries(Entry[] entries) {
            if (!AddressFragment.this.isOffhook()) {
                FaxDestinationSettingDataHolder dataholder = this.mDestinationSetting;
                DestinationSetting destSetting = dataholder.getDestinationSetting();
                for (Entry entry : entries) {
                    DestinationSettingItem item = searchSelectedItem(entry);
                    if (item != null) {
                        destSetting.remove(item);
                    }
                }
                this.notifyDataSetChanged();
            }
        }

        /**
         * remove selected ldap entry.
         * 
         * @param entries entries.
         */
        public void removeLdapEntries(LdapEntry[] entries) {
            if (!AddressFragment.this.isOffhook()) {
                FaxDestinationSettingDataHolder dataholder = this.mDestinationSetting;
                DestinationSetting destSetting = dataholder.getDestinationSetting();

                // Only the first LDAP entry is matched and removed, the same element the toggle in
                // the event handler tested.
                DestinationSettingItem item = searchLdapSelectedItem(entries[0]);
                if (item != null) {
                    destSetting.remove(item);
                }
                this.notifyDataSetChanged();
            }
        }

        /**
         * history address add.
         * 
         * @param dests recent destinations
         */
        public void addHistory(RecentDestination[] dests) {
            FaxDestinationSettingDataHolder dataholder = this.mDestinationSetting;
            DestinationSetting destSetting = dataholder.getDestinationSetting();
            for (RecentDestination item : dests) {
                // FAX history becomes a manual fax item, with its line mapped by getSupportedValue
                // and its sub-address copied. IFAX history becomes a manual IFax item, with direct
                // SMTP false when unset, and goes to the list in both modes. Other kinds are
                // skipped.
                if (DestinationKind.FAX.getValue().equals(item.getDestinationKind())) {
                    if (AddressFragment.this.isOffhook()) {
                        AddressFragment.this.mOnHookAddressInputter.addRecentDestination(item);
                    } else {
                        Fax fax = item.getFax();
                        if (fax != null) {
                            FaxAddressManualDestinationSetting address = (FaxAddressManualDestinationSetting) FaxDestinationSettingDataHolder
                                    .createFaxAddressManualDestinationSetting(fax.getFaxNumber(),
                                            FaxAddressManualDestinationSetting.Line.getSupportedValue(fax.getLine()));
                            address.setSubAddress(fax.getSubAddress());
                            destSetting.add(address);
                        }
                    }

                } else if (DestinationKind.IFAX.getValue().equals(item.getDestinationKind())) {
                    IFax ifax = item.getIFax();
                    if (ifax != null) {
                        Boolean smtp = ifax.getDirectSmtp();
                        FaxAddressManualDestinationSetting address = (FaxAddressManualDestinationSetting) FaxDestinationSettingDataHolder
                                .createIFaxAddressManualDestinationSetting(ifax.getMailAddress(),
                                        smtp != null ? smtp : false, null);
                        destSetting.add(address);
                    }
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * ldap address add.
         * 
         * @param entries ldap entries
         */
        public void addLdapEntries(LdapEntry[] entries) {
            FaxDestinationSettingDataHolder dataholder = this.mDestinationSetting;
            DestinationSetting destSetting = dataholder.getDestinationSetting();

            for (LdapEntry item : entries) {
                // IFax kind uses the email address, the holder's default direct SMTP (false when
                // unset) and the LDAP name. Otherwise the fax number, with a line from
                // getLdapLine, is parsed by FaxUtils; entries with no number or no parsed info are
                // skipped.
                if (dataholder.getSelectedDestinationKind() == DestinationKind.IFAX) {
                    String mailAddress = item.getEmailAddress();
                    boolean directSmtp = false;
                    Boolean defaultDirectSmtp = dataholder.getDefaultDirectSmtp();
                    if(defaultDirectSmtp != null) {
                        directSmtp = defaultDirectSmtp;
                    }
                    DestinationSettingItem address = FaxDestinationSettingDataHolder
                            .createIFaxAddressManualDestinationSetting(mailAddress, directSmtp, item.getName());
                    destSetting.add(address);
                } else {
                    String faxNumber = item.getFaxNumber();
                    if (faxNumber != null) {
                        FaxAddressManualDestinationSetting.Line line = getLdapLine(faxNumber);
                        FaxAddressInfo faxAddressInfo = FaxUtils.getFaxAddressInfo(item.getFaxNumber(), line);
                        if (faxAddressInfo != null) {
                            if (AddressFragment.this.isOffhook()) {
                                AddressFragment.this.mOnHookAddressInputter.addFaxNumber(faxAddressInfo.getFaxNumber());
                            } else {

                                String ldapName = item.getName();
                                DestinationSettingItem address = FaxDestinationSettingDataHolder
                                        .createFaxAddressManualDestinationSetting(ldapName, faxAddressInfo);
                                destSetting.add(address);
                            }
                        }
                    }
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * address book entry 검색.
         * 
         * @param entry entry.
         * @return item is selected.
         */
        AddressbookDestinationSetting searchSelectedItem(Entry entry) {
            // A match needs both the selected kind and the entry id, so the same id under FAX and
            // IFAX counts as different selections; only address-book items are compared.
            String kind = AddressFragment.this.getSelectedDestinationKind().getValue();
            DestinationSetting destSetting = this.mDestinationSetting.getDestinationSetting();
            if (destSetting != null) {
                for (DestinationSettingItem item : destSetting.getCopyItems()) {

                    if (item instanceof AddressbookDestinationSetting) {
                        AddressbookDestinationSetting setting = (AddressbookDestinationSetting) item;
                        if (TextUtils.equals(kind, setting.getDestinationKind())
                                && TextUtils.equals(entry.getEntryId(), setting.getEntryId())) {
                            return setting;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * ldap entry 검색.
         * 
         * @param entry entry.
         * @return item is selected.
         */
        FaxAddressManualDestinationSetting searchLdapSelectedItem(LdapEntry entry) {
            // LDAP picks are stored as manual items, so the match is by address: FAX kind compares
            // with the fax number after FaxUtils.splitLdapEntry, and IFAX kind with the email
            // address. Other kinds never match.
            String kind = AddressFragment.this.getSelectedDestinationKind().getValue();
            DestinationSetting destSetting = this.mDestinationSetting.getDestinationSetting();
            if (destSetting != null) {
                for (DestinationSettingItem item : destSetting.getCopyItems()) {

                    if (item instanceof FaxAddressManualDestinationSetting) {
                        FaxAddressManualDestinationSetting setting = (FaxAddressManualDestinationSetting) item;
                        if (TextUtils.equals(kind, setting.getDestinationKind())) {
                            if (kind.equals(DestinationKind.FAX.getValue())) {
                                if (TextUtils.equals(setting.getAddress(), FaxUtils.splitLdapEntry(entry.getFaxNumber()))) {
                                    return setting;
                                }
                            } else if (kind.equals(DestinationKind.IFAX.getValue())) {
                                if (TextUtils.equals(setting.getAddress(), entry.getEmailAddress())) {
                                    return setting;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Create destination settings.
         * 
         * @param kind destination kind.
         * @param entry entry
         * @return destination setting item
         */
        DestinationSettingItem createDestinationSetting(DestinationKind kind, Entry entry) {

            // Groups give their member ids through entryList; any other entry gets a one-element
            // list holding its own id, the same rule countSelectedAddressBook uses.
            @SuppressWarnings("unchecked")
            List<String> entryList = (List<String>) entry.getValue("entryList");
            if (entryList == null) {
                entryList = Arrays.asList(entry.getEntryId());
            }

            // The address is chosen by the fragment's selected kind: the fax number for FAX,
            // otherwise the mail address and its send-via-SMTP flag. Missing data leaves "" and
            // false.
            String address = "";
            boolean directSmtp =false;
            if(AddressFragment.this.getSelectedDestinationKind() == DestinationKind.FAX) {
                FaxData fax = entry.getFaxData();
                if(fax != null) {
                    address = fax.getFaxNumber();
                }
            } else {
                MailData mail =entry.getMailData();
                if(mail != null) {
                    address = mail.getMailAddress();
                    Boolean sendViaSmtp = mail.getSendViaSmtp();
                    if(sendViaSmtp != null) {
                        directSmtp = sendViaSmtp;
                    }
                }
            }

            return FaxDestinationSettingDataHolder.createAddressbookDestinationSetting(kind, entry.getEntryId(),
                    entry.getRegistrationNumber(), entry.getName(), entry.getKeyDisplay(), address,
                    entry.getSelectLine(), isGroup(entry), entryList, directSmtp);
        }

        @Override
        public int getCount() {
            // Off-hook the list has 0 or 1 row, depending on whether a dial string exists.
            if (AddressFragment.this.isOffhook()) {
                return TextUtils.isEmpty(AddressFragment.this.mOnHookAddressInputter.getAddress()) ? 0 : 1;
            }
            FaxDestinationSettingDataHolder dataholder = this.mDestinationSetting;
            DestinationSetting destSetting = dataholder.getDestinationSetting();
            return destSetting.size();
        }

        @Override
        public Object getItem(int position) {

            // select a single address in call status.
            DestinationSettingItem destSetting = null;

            // Off-hook, position is ignored: the row is the book item when the string began with a
            // single book entry, and the manual item otherwise. When not off-hook, an empty list
            // returns null.
            if (AddressFragment.this.isOffhook()) {
                destSetting = AddressFragment.this.mOnHookAddressInputter.getDestinationSettingItem();
            } else {
                DestinationSetting destinations = this.mDestinationSetting.getDestinationSetting();
                if (destinations != null && destinations.size() != 0) {
                    destSetting = destinations.get(position);
                }
            }
            return destSetting;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Holds one dial string in mManualItem while off-hook. Every update sends the new digits
     * through sendDialNumber and rewrites the destination setting to match. tempItem and
     * mAddressItem record a lone book entry that started the string, so that the list shows that
     * entry instead of a bare number.
     */
    class OnHookAddressInputter implements AddressInputter {

        /**
         * address destination item.
         */
        AddressbookDestinationSetting mAddressItem;

        /**
         * temp destination item.
         */
        AddressbookDestinationSetting tempItem;

        /**
         * manual destination item.
         */
        final FaxAddressManualDestinationSetting mManualItem = new FaxAddressManualDestinationSetting();

        /**
         * create fax address inputter.
         */
        public OnHookAddressInputter() {
            // The dial-string item is always of FAX kind.
            this.mManualItem.setDestinationKind(DestinationKind.FAX.getValue());
        }

        @Override
        public CharSequence getAddress() {
            return this.mManualItem.getFaxNumber();
        }

        @Override
        public void updateAddress(CharSequence address) {
            // The displayed number is set first, so the comparison below sees the new number.
            setDialNumber(address);
            AddressFragment.this.sendDialNumber(address);
            // When the new number equals tempItem's, that book entry is added as it is. Otherwise
            // book items before the first manual item are removed, and that manual item, created
            // when none exists, gets the number and the selected line; later items are left.
            if (tempItem == null || !tempItem.getFaxNumber().equals(mManualItem.getFaxNumber())) {

                FaxAddressManualDestinationSetting manualDestItem = null;
                List<DestinationSettingItem> destItems = new ArrayList<DestinationSettingItem>(
                        AddressFragment.this.mAdapter.mDestinationSetting.getDestinationSetting().getItems());

                // The loop walks a separate ArrayList, so removing items from the live setting
                // does not disturb it.
                for (int i = 0; i < destItems.size(); i++) {
                    if (destItems.get(i) instanceof AddressbookDestinationSetting) {
                        AddressFragment.this.mAdapter.mDestinationSetting.getDestinationSetting().remove(destItems.get(i));
                        Logger.d(TAG, "remove addressDestItem[i=" + i + "]");
                    } else if (destItems.get(i) instanceof FaxAddressManualDestinationSetting) {
                        manualDestItem = (FaxAddressManualDestinationSetting) destItems.get(i);
                        break;
                    } else {
                        Logger.e(TAG, "unknown DestItem Type");
                    }
                }
                if (manualDestItem == null) {
                    manualDestItem = (FaxAddressManualDestinationSetting) FaxDestinationSettingDataHolder
                            .createFaxAddressManualDestinationSetting(this.mManualItem.getFaxNumber(),
                                    AddressFragment.this.getSelectedLine());
                    AddressFragment.this.mAdapter.mDestinationSetting.getDestinationSetting().add(manualDestItem);
                    Logger.d(TAG, "add manualDestItem");
                }
                manualDestItem.setFaxNumber(this.mManualItem.getFaxNumber());
                manualDestItem.setLine(AddressFragment.this.getSelectedLine());
            } else {
                AddressFragment.this.mAdapter.mDestinationSetting.getDestinationSetting().add(tempItem);
                Logger.d(TAG, "add addressDestItem");
            }
            // Both are cleared after every update. addEntry sets mAddressItem again right after
            // its own call, so it lasts only while the string is a single book entry: "123" from a
            // book entry keeps it, and adding "456" to make "123-456" clears it.
            mAddressItem = null;
            tempItem = null;

        }

        @Override
        public void deleteAddress() {
            // nothing.
        }

        @Override
        public void confirmAddress(CharSequence inputText) {
            AddressFragment.this.sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
        }

        @Override
        public boolean hasExtendAddress() {
            return false;
        }

        /**
         * add address.
         * 
         * @param item entry.
         */
        public void addEntry(AddressbookDestinationSetting item) {
            // Entries with no fax number are ignored. tempItem is set before updateAddress, so
            // that call adds the book entry rather than a manual item.
            String address = item.getFaxNumber();
            if (address != null) {
                if (TextUtils.isEmpty(this.mManualItem.getFaxNumber())) {

                    tempItem = item;
                    updateAddress(address);
                    mAddressItem = item;
                } else {
                    updateAddress(mManualItem.getFaxNumber() + "-" + address);
                }
            }
        }

        /**
         * add history address.
         * 
         * @param item recentdestination.
         */
        public void addRecentDestination(RecentDestination item) {
            // Only the Fax part of a history item is used; its number starts the string or is
            // joined with "-".
            Fax fax = item.getFax();
            if (fax != null) {
                String address = fax.getFaxNumber();

                if (address != null) {
                    if (TextUtils.isEmpty(this.mManualItem.getFaxNumber())) {
                        updateAddress(address);
                    } else {
                        updateAddress(mManualItem.getFaxNumber() + "-" + address);
                    }
                }
            }
        }

        /**
         * add ldap selected address(MODE_FAX_MANAUAL).
         * 
         * @param faxNumber faxNumber
         */
        public void addFaxNumber(String faxNumber) {

            // LDAP fax numbers, after parsing, start the string or are joined to it with "-".
            if (TextUtils.isEmpty(this.mManualItem.getFaxNumber())) {
                updateAddress(faxNumber);
            } else {
                updateAddress(mManualItem.getFaxNumber() + "-" + faxNumber);
            }
        }

        public DestinationSettingItem getDestinationSettingItem() {
            return (mAddressItem != null) ? mAddressItem : mManualItem;
        }

        public void setDialNumber(CharSequence dialNumber) {
            // Null clears the number, and every change is followed by a job-setting update.
            this.mManualItem.setFaxNumber(dialNumber == null ? null : String.valueOf(dialNumber));

            // notify job setting updating.
            AddressFragment.this.sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
        }
    }

    /**
     * @brief send dial number command for dial-in facsimile.
     * 
     */
    class SendDialNumberCommand extends SmartAppCommand {

        /**
         * create command.
         * 
         * @param dialNumber dial number.
         */
        public SendDialNumberCommand(CharSequence dialNumber) {
            // Carries only the new digits, as the DIAL_NUMBER string.
            super(SmartFaxCmdId.REQUEST_SEND_DIAL_NUMBER, new ParamSet());
            ParamSet param = this.getParams();
            param.putString("DIAL_NUMBER", String.valueOf(dialNumber));
        }

        @Override
        protected void onExecuted() {

            // A missing RESULT counts as failure.
            boolean result = this.getResults().getBoolean("RESULT", false);

            // On failure, the queued digits are dropped and the display is reset to what the line
            // holds, so that the next sendDialNumber compares against the line's real digits.
            if (!result) {
                Logger.e(TAG, "failed to dial.");
                // reset pending number to restore display.
                AddressFragment.this.mPendingdialNumber = "";
                AddressFragment.this.mOnHookAddressInputter.setDialNumber(AddressFragment.this.getDialNumber());
            }

            // idle.
            AddressFragment.this.mDialState = SendDialState.IDLE;

            // The state goes back to IDLE first, so this resend is not queued again. The queued
            // number is kept, and comparing it with getDialNumber decides whether any digits are
            // still left to send.
            if (!TextUtils.isEmpty(AddressFragment.this.mPendingdialNumber)) {
                AddressFragment.this.sendDialNumber(AddressFragment.this.mPendingdialNumber);
            }
        }

    }

}
