/*
 * Shows and edits the single destination on the fax send-confirmation screen, kept in the
 * send-confirm DestinationSetting of the application's FaxDestinationSettingDataHolder.
 * Destinations arrive from four paths: UI events carrying address-book, send-history or LDAP
 * entries; typed fax numbers through FaxAddressInputter; and typed mail addresses through
 * IFaxAddressInputter. Every path ends in DestinationSettingAdapter.addItem, which clears the
 * setting before adding, so the screen holds at most one destination. Most paths then send
 * UIEVENT_UPDATE_JOB_SETTING. The fields mSelectEntry, mSelectLdapEntry and mInputManualDest
 * record where the current destination came from and are handed to the search and history popups.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.address.AddressReEnterFragment;
import jp.co.velralio.advop.smartfax.ui.common.AbsAddressFragment;
import jp.co.velralio.advop.smartfax.ui.common.AddressHistoryForConfirmSendAddressFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchForConfirmSendAddressFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxUtils;
import jp.co.velralio.advop.smartfax.ui.common.SearchMenuForConfirmSendAddressFragment;
import jp.co.velralio.advop.smartfax.ui.common.SearchTargetForConfirmSendAddressFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetLdapPropertyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.FaxAddressInfo;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody;

/**
 * 送信先確認の宛先を表示するフラグメントクラスです。<br>
 */
public class ConfirmSendAddressFragment extends AbsAddressFragment {
    /**
     * Log tag, used here only when showAddressReEnter ignores a click while the UI is not
     * touchable.
     */
    private static final String TAG = "UI:SRS:AD";// NOI18N

    /** 宛先一覧へ表示するためのAdapterクラスの実体 */
    DestinationSettingAdapter mAdapter = null;
    /** 選択中のアドレス帳宛先 */
    jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mSelectEntry = null;
    /** アドレス帳宛先の一つ前の状態 */
    jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[] mSelectEntriesBefore = new jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[1];
    /** 選択中のLDAP宛先 */
    LdapEntry mSelectLdapEntry = null;
    /** トップ画面のアドレス帳Adapterクラスの実体 */
    ConfirmSendAddressTopFragment.LocalAddressBookAdapter mTopAdapter = null;

    /**
     * Set to true when a history destination is added or non-empty text is confirmed by hand;
     * nothing in this class sets it back to false. It is passed to every search popup.
     */
    private boolean mInputManualDest = false;

    /** FAX用のアドレス入力インスタンス */
    final FaxAddressInputter mFaxAddressInputter = new FaxAddressInputter();
    /** IFAX用のアドレス入力インスタンス */
    final IFaxAddressInputter mIFaxAddressInputter = new IFaxAddressInputter();

    /**
     * FaxUIEventId関連イベントのレシーバ定義です。
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            /**
             * 送信宛先項目削除イベント
             */
            put(FaxUIEventId.UIEVENT_DELETE_DEST_ITEM, new UIEventReceiver() {
                // Clears more than the typed item: deleteAddress removes only mDestItem, and the
                // lines below then empty the whole send-confirm setting, so address-book, LDAP and
                // history destinations go as well.
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Selectedなアイテムから削除する
                    mFaxAddressInputter.deleteAddress();
                    //宛先登録
                    FaxDestinationSettingDataHolder dest = (FaxDestinationSettingDataHolder) getUIManager()
                            .getSmartAppApplication().getDestinationSettingDataHolder();
                    DestinationSetting destSetting = dest.getDestinationSendConfirmAddress();
                    // deleteAddress has already sent UIEVENT_UPDATE_JOB_SETTING, so that update is
                    // sent before this clear, not after it.
                    destSetting.clear();
                }
            });

            /**
             * アドレス帳アイテム追加イベント
             */
            put(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // パラメータ確認
                    ParamSet params = event.getParam();
                    String tag = params.getString("FRAGMENT_TAG", null);
                    // These events can reach several fragments, so only those whose FRAGMENT_TAG
                    // matches this fragment's own tag are handled.
                    if (getTag().equals(tag)) {
                        // Lineチェック付きで追加
                        boolean result = addAddressBookEntries(params);
                        // The result is written back into the event's own ParamSet, so the sender
                        // can read "RESULT" once dispatch returns.
                        params.putBoolean("RESULT", result);
                    }
                }
            });

            /**
             * 送信履歴アイテム追加イベント
             */
            put(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_HISTORY, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // パラメータ確認
                    ParamSet params = event.getParam();
                    String tag = params.getString("FRAGMENT_TAG", null);
                    if (getTag().equals(tag)) {
                        // A missing "RECENT_DESTS" key gives null, and the explicit
                        // NullPointerException below reports which parameter was absent.
                        GetRecentDestinationsResponseBody.RecentDestination[] dests = (GetRecentDestinationsResponseBody.RecentDestination[]) params
                                .get("RECENT_DESTS");
                        if (dests == null) {
                            throw new NullPointerException("Invalid parameter: KEY_RECENT_DESTS");
                        }
                        // addHistoryAddress always returns true, so this event always reports
                        // success.
                        boolean result = addHistoryAddress(dests);
                        params.putBoolean("RESULT", result);
                    }
                }
            });

            /**
             * LDAPアイテム追加イベント
             */
            put(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_LDAP, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // パラメータ確認
                    ParamSet params = event.getParam();
                    String tag = params.getString("FRAGMENT_TAG", null);
                    if (getTag().equals(tag)) {
                        // Both the entry array and the option set are required, and each missing
                        // key raises its own NullPointerException.
                        LdapEntry[] dests = (LdapEntry[]) params.get("LDAP_ENTRIES");
                        if (dests == null) {
                            throw new NullPointerException("Invalid parameter: PARAM_LDAP_ENTRIES");
                        }
                        @SuppressWarnings("unchecked")
                        Set<FaxUIEventId.AddAddressOption> options = (Set<FaxUIEventId.AddAddressOption>) params
                                .get("ADD_ADDRESS_OPTION");
                        if (options == null) {
                            throw new NullPointerException("Invalid parameter: PARAM_ADD_ADDRESS_OPTION");
                        }
                        // The option set is what lets a DRY_RUN request check the entries without
                        // adding them.
                        boolean result = addLdapAddress(dests, options);
                        params.putBoolean("RESULT", result);
                    }
                }
            });

            /**
             * キーパッドをアニメーションなしで閉じるイベント
             */
            put(FaxUIEventId.UIEVENT_CLOSE_KEYPAD_NOANIMATION, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = new ParamSet();
                    param.putBoolean("NO_ANIMATION", true);
                    // Manual-input mode is ended through the state machine before the keypad view
                    // is closed.
                    procEvent(LocalEvent.END_MANUAL_INPUT, null);
                    closeKeypad(null);
                }
            });
        }
    };

    /**
     * ルートビューのクリックリスナ
     */
    final View.OnClickListener mOnClickRoot = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping anywhere on the root view acts as a press of the add button.
            addButtonPerformClick();
        }
    };

    /**
     * ｢宛先内容｣項目のクリックリスナ
     */
    final AdapterView.OnItemClickListener mOnItemClickAddress = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the destination row also acts as a press of the add button instead of
            // selecting the row.
            addButtonPerformClick();

        }
    };

    /**
     * このクラスをインスタンス化して返します。
     *
     * @return このクラスのインスタンス化したオブジェクト
     */
    public static ConfirmSendAddressFragment newInstance() {
        // No arguments are put in a Bundle, so the fragment keeps no state across recreation by
        // this route.
        ConfirmSendAddressFragment fragment = new ConfirmSendAddressFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView is what sets mRootView and mList, so the listeners can only be
        // attached after it returns.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mRootView.setOnClickListener(mOnClickRoot);
        mList.setOnItemClickListener(mOnItemClickAddress);
        // Because this is reset to null on every view creation, the first rejected cloud-fax
        // address-book entry clears mSelectEntry instead of restoring an earlier one.
        mSelectEntriesBefore = null;
        return rootView;
    }

    @Override
    protected LocalAdapter createAdapter() {
        // The adapter wraps the application-wide data holder, so its contents outlive this
        // fragment's view.
        mAdapter = new DestinationSettingAdapter(
                (FaxDestinationSettingDataHolder) getUIManager().getSmartAppApplication()
                .getDestinationSettingDataHolder());
        return mAdapter;
    }

    @Override
    protected int getTotalCount() {
        // Returns 0 before createAdapter has run; otherwise the adapter's count, which is only
        // ever 0 or 1.
        return (mAdapter == null) ? 0 : mAdapter.getCount();
    }

    @Override
    protected boolean checkManualInput() {
        // Always allows manual input on this screen.
        return true;
    }

    @Override
    protected void notifyUpdateJobSetting() {
        // Called when the job setting changes, so the line selected on the screen is copied into
        // the item being typed.
        mFaxAddressInputter.updateFaxAddress();
    }

    @Override
    protected AddressInputter getFaxAddressInputter(boolean onhook) {
        // The onhook flag is ignored, and the same inputter is returned in both cases.
        return mFaxAddressInputter;
    }

    @Override
    protected AddressInputter getIFaxAddressInputter() {
        return mIFaxAddressInputter;
    }

    @Override
    protected boolean isSupportedGroup() {
        return false;
    }

    @Override
    protected void notifyChangeAddressMode(ParamSet param) {

    }

    @Override
    protected void updateTotalCount(boolean onhook) {
        // The total-count text and button are always hidden, because this screen holds one
        // destination at most.
        mTotalCount.setText(null);
        mTotalButton.setVisibility(View.GONE);
    }

    @Override
    protected FaxAddressManualDestinationSetting.Line getSelectedLine() {
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();
        // The line comes from the holder's confirm-send selection, not from any stored item.
        return destSetting.getConfirmSendSelectedLine();
    }

    @Override
    protected void onClickAddressList() {
    }

    @Override
    protected GenericId[] getActions() {
        // Joins the parent's actions with the five fax events handled in mFaxUIEventMap; the
        // HashSet drops duplicates, and the array order is not fixed.
        Set<GenericId> idSet = new HashSet<GenericId>(Arrays.asList(super.getActions()));
        idSet.add(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK);
        idSet.add(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_HISTORY);
        idSet.add(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_LDAP);
        idSet.add(FaxUIEventId.UIEVENT_DELETE_DEST_ITEM);
        idSet.add(FaxUIEventId.UIEVENT_CLOSE_KEYPAD_NOANIMATION);
        return idSet.toArray(new GenericId[idSet.size()]);
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // A receiver from the parent wins, and mFaxUIEventMap is only checked for actions the
        // parent does not handle.
        UIEventReceiver receiver = super.getActionReceiver(action);
        if (receiver == null) {
            UIEventReceiver mapReceiver = mFaxUIEventMap.get(action);
            receiver = (mapReceiver != null) ? mapReceiver : null;
        }
        return receiver;
    }

    @Override
    protected void showRegistNoSearch(String destKind) {
        ParamSet param = new ParamSet();
        // Both branches open the same search popup; for any kind other than "hasFaxNumber", the
        // array passed also includes "hasEmailAddress".
        if (destKind.equals("hasFaxNumber")) {
            param.put("FRAGMENT", FaxSearchForConfirmSendAddressFragment.newInstance(getTag(),
                    new String[] { destKind, "address" }, "registrationNumber",
                    mSelectEntry, mSelectLdapEntry, false, mInputManualDest));
        } else {
            param.put("FRAGMENT", FaxSearchForConfirmSendAddressFragment.newInstance(getTag(),
                    new String[] { destKind, "address", "hasEmailAddress" }, "registrationNumber",
                    mSelectEntry, mSelectLdapEntry, false, mInputManualDest));
        }
        // The popup is shown through a UI event, not by a direct fragment transaction.
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
    }

    @Override
    protected void showAddressHistory() {
        ParamSet param = new ParamSet();
        // The current count (0 or 1) is passed so the history popup knows whether a destination
        // already exists.
        param.put("FRAGMENT",
                AddressHistoryForConfirmSendAddressFragment.newInstance(getTag(), getTotalCount()));
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
    }

    @Override
    protected void showSearchAddressBook() {
        // The LDAP property is fetched asynchronously; the popup is chosen later in onExecuted,
        // and if there is no app service, nothing happens.
        SmartAppCommand command = new SmartGetLdapUsePropertyCommand();
        SmartAppService service = getUIManager().getAppService();
        if (service != null) {
            service.executeCommand(command);
        }
    }

    /**
     * A one-shot command that reads the device's LDAP search setting and, on success, opens the
     * matching search popup for this fragment.
     */
    private class SmartGetLdapUsePropertyCommand extends SmartAppCommand {

        public SmartGetLdapUsePropertyCommand() {
            super(SmartAppCmdId.REQUEST_GET_LDAP_PROPERTY);
        }

        @Override
        protected void onExecuted() {
            ParamSet results = getResults();
            // A missing "RESULT" counts as failure, and then no popup is shown.
            boolean result = results.getBoolean("RESULT", false);
            GetLdapPropertyResponseBody ldapSetting = (GetLdapPropertyResponseBody) results
                    .get("LDAP_PROPERTY_MAP");
            if (ldapSetting != null) {
                String useCheck = ldapSetting.getLdapSearch();
                // A null property body or a null ldapSearch value also ends without a popup.
                if (null == useCheck)
                    return;
                ParamSet param = new ParamSet();
                if (result) {
                    // LDAP検索の使用設定により遷移先を切り替える
                    if (useCheck.equals("on")) {
                        if (mSelectLdapEntry != null) {
                            // Ldap宛先検索画面へ遷移
                            param.put("FRAGMENT", SearchTargetForConfirmSendAddressFragment.newInstance(
                                    getTag(),
                                    "address",
                                    false,
                                    mSelectEntry,
                                    mSelectLdapEntry,
                                    mInputManualDest));
                        } else {
                            // Ldap宛先検索画面へ遷移
                            param.put("FRAGMENT", SearchTargetForConfirmSendAddressFragment.newInstance(
                                    getTag(),
                                    "address",
                                    false,
                                    mSelectEntry,
                                    mSelectLdapEntry,
                                    mInputManualDest));
                        }
                    } else {
                        param.put("FRAGMENT", SearchMenuForConfirmSendAddressFragment.newInstance(getTag(),
                                "address",
                                false,
                                mSelectEntry,
                                mSelectLdapEntry,
                                mInputManualDest));
                    }
                    // Sent only when the command result was true.
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            }
        }

        /**
         * Cancellation shows nothing and leaves the selection unchanged.
         */
        @Override
        protected void onCanceled() {
        }
    };

    /**
     * アドレス帳宛先追加
     *
     * @param params イベントにより渡されたパラメータ
     * @return {@code boolean} addEntryにより追加された場合は true
     */
    boolean addAddressBookEntries(ParamSet params) {
        // The entry array is required. An empty array passes this check but throws
        // ArrayIndexOutOfBoundsException on entries[0] below.
        jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[] entries = (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[]) params
                .get("ADDRESSBOOK_ENTRIES");
        if (entries == null) {
            throw new NullPointerException("Invalid parameter: PARAM_ADDRESSBOOK_ENTRIES");
        }
        // Only the first entry's line decides whether the cloud-fax check applies.
        String line = entries[0].getSelectLine();

        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();

        boolean result = false;

        // Rejects the entry when all three hold: its line is "CLOUD_FAX", cloud fax is not
        // enabled, and the selected kind is FAX. For example, a CLOUD_FAX entry while IFAX is
        // selected is accepted.
        if ("CLOUD_FAX".equals(line)
                && !(destSetting.checkCloudFaxEnabeled()) &&
                destSetting.getSelectedDestinationKind() == DestinationKind.FAX) {
            // On rejection, the last accepted address-book entry is re-added. Since addItem clears
            // first, this puts that entry back. With no earlier entry, only the selection is
            // cleared.
            if (mSelectEntriesBefore != null) {
                mAdapter.addEntries(mSelectEntriesBefore);
                mSelectEntry = mSelectEntriesBefore[0];
            }else {
                mSelectEntry = null;
            }
            // Whether cloud fax is available picks between the cloud-setting error and the plain
            // invalid-address error; either way the method returns false.
            if (destSetting.getCloudFaxAvailable() == true)
            {
                showAddressErrorDialog(AddressError.ERROR_INVALID_CLOUD_SETTING);
            }
            else
            {
                showAddressErrorDialog(AddressError.ERROR_INVALID_ADDRESS);
            }
        } else {
            // Only a one-element array is added and recorded as the new "before" state. Longer
            // arrays add nothing yet still return true and send the update, which also keeps
            // addEntries from throwing.
            if(entries.length == 1) {
                mAdapter.addEntries(entries);
                mSelectEntry = entries[0];
                mSelectLdapEntry = null;
                mSelectEntriesBefore = entries;
            }
            sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
            result = true;
        }
        return result;
    }

    /**
     * 送信履歴宛先追加
     *
     * @param entries 追加する送信履歴宛先
     * @return {@code boolean} 常に true
     */
    boolean addHistoryAddress(GetRecentDestinationsResponseBody.RecentDestination[] entries) {
        // History additions count as manual input, which changes how later search popups open.
        mInputManualDest = true;
        mAdapter.addHistory(entries);
        // Sent with a null activity through the UI manager, unlike the other adds, which use the
        // fragment's sendUIEvent helper.
        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
        return true;
    }

    /**
     * LDAP宛先追加
     *
     * @param entries 追加するLDAP宛先
     * @param options 追加オプション
     * @return {@code boolean} 宛先が有効で1件以下の場合は true
     */
    boolean addLdapAddress(LdapEntry[] entries,
            Set<FaxUIEventId.AddAddressOption> options) {
        boolean result = false;
        // Invalid entries show the invalid-address dialog and return false.
        if (!checkLdapEntries(entries)) {
            showAddressErrorDialog(AddressError.ERROR_INVALID_ADDRESS);
        }
        else
        {
            // More than one entry returns false without a dialog. For example, 2 entries gives
            // false; 1 entry with DRY_RUN is only checked and gives true; 0 entries adds nothing
            // but still sends the update and gives true.
            if (entries.length > 1) {
                return result;
            }
            else {
                // ドライラン以外は宛先を追加
                if(entries.length > 0) {
                    // DRY_RUN only checks the entries and leaves the destination unchanged.
                    if (!options.contains(FaxUIEventId.AddAddressOption.DRY_RUN)) {
                        mAdapter.addLdapEntries(entries);
                        // addLdapEntries has already set this same entry.
                        mSelectLdapEntry = entries[0];
                    }
                }
                // The update is sent even for a dry run or an empty array.
                sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
            }
            // Reached by every valid call of 0 or 1 entries.
            result = true;
        }
        return result;
    }

    /**
     * 送信先確認アドレスの先頭項目を取得します。
     * @return FaxSendConfirmDestinationSetting - リストビューの項目
     */
    public FaxSendConfirmDestinationSetting getAddressItem() {
        FaxSendConfirmDestinationSetting item = null;
        // Returns null when the adapter counts 0. That includes a stored item whose kind differs
        // from the selected kind, because getCount filters by kind.
        if (!mAdapter.isEmpty()) {
            try {
                // Position 0 is read straight from the send-confirm setting. A failed index lookup
                // leaves item null.
                item = (FaxSendConfirmDestinationSetting) mAdapter.getItem(0);
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return item;
    }

    /**
     * LocalAddressBookAdapterのインスタンス変数を設定します。
     * @param ladapter - LocalAddressBookAdapter クラスのインスタンス
     */
    public void setAdapterInstance(ConfirmSendAddressTopFragment.LocalAddressBookAdapter ladapter) {
        // Must be set before any address-book, history or LDAP add, because each of those calls
        // mTopAdapter.clearSelectDest().
        mTopAdapter = ladapter;
    }

    /**
     * メンバ変数の選択したアドレス帳受信先Entryを設定します。
     * @param entry - Entry 選択したアドレス帳受信先
     */
    public void setSelectAddressItem(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
        // An address-book selection and an LDAP selection are kept apart, so setting one clears
        // the other.
        mSelectEntry = entry;
        mSelectLdapEntry = null;
    }

    /**
     * メンバ変数の選択したアドレス帳受信先Entryを返します。
     * @return Entry - 選択したアドレス帳受信先
     */
    public jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry getSelectAddressItem() {
        return mSelectEntry;
    }

    /**
     * 再入力画面を表示します。
     * @param destIndex 宛先のインデックス
     */
    void showAddressReEnter(int destIndex){
        // While the UI is not touchable, the click is logged and ignored, which prevents a second
        // popup opening.
        if(!getUIManager().isTouchable()){
            Logger.d(TAG, "Ignore Click");
            return;
        }
        // Touch is turned off before the popup is requested; this method never turns it back on.
        getUIManager().setTouchable(false);
        ParamSet param = new ParamSet();
        // The destination index is passed along with the value 1.
        param.put("FRAGMENT", AddressReEnterFragment.newInstance(destIndex, 1));
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
    }

    /**
     * メンバ変数のローカル状態を返します。
     *
     * @return LocalState ローカルステータス
     */
    public LocalState getState() {
        // Exposes the inherited state so outside callers can read it.
        return mState;
    }

    /** FAX用のアドレス入力インスタンス */
    class FaxAddressInputter implements AddressInputter {
        /** 直接編集されているアイテム */
        FaxSendConfirmDestinationSetting mDestItem = null;

        /**
         * mDestItem is the item currently being typed. It is set to null on confirm and delete, so
         * the next key press creates a new item.
         */
        @Override
        public CharSequence getAddress() {
            // Returns null when nothing is being typed.
            return (mDestItem != null) ? mDestItem.getFaxNumber() : null;
        }

        /**
         * アイテムがある場合は更新、ない場合は追加
         */
        @Override
        public void updateAddress(CharSequence address) {
            boolean needRefix = false;

            FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) getUIManager()
                    .getSmartAppApplication().getDestinationSettingDataHolder();
            //DestinationSettingオブジェクトを取得する
            DestinationSetting dest = mAdapter.mDestinationSetting.getDestinationSendConfirmAddress();
            // The lookup checks that mDestItem is still in the setting. Another source may have
            // replaced it, because addItem clears the setting, and then a new item is created.
            int index = dest.getItems().indexOf(mDestItem);
            // For example, typing "1" then "12": the first call creates an item holding "1", and
            // the second finds it and sets "12".
            if ((mDestItem != null) && index != -1) {
                // 直接編集されているアイテムが存在する場合は値更新
                mDestItem.setFaxNumber(String.valueOf(address));
            } else {
                // アイテムがない場合は新規追加
                needRefix = true;
                mDestItem = new FaxSendConfirmDestinationSetting();
                // A new item is always a FAX destination on the currently selected confirm-send
                // line, and addItem replaces any earlier destination.
                mDestItem.setDestinationKind(DestinationKind.FAX.getValue());
                mDestItem.setFaxNumber(String.valueOf(address));
                mDestItem.setLine(destinationSetting.getConfirmSendSelectedLine());
                mAdapter.addItem(mDestItem);
            }
            // The job setting and keypad feedback are updated before the re-enter check and the
            // access-code prefix.
            sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
            notifyKeypadFeedback();
            // In re-enter mode, the index is looked up again after the add and the re-enter popup
            // opens; no access code is prefixed on this path.
            if (isEnableReEnter() == true)
            {
                index = dest.getItems().indexOf(mDestItem);
                showAddressReEnter(index);
            } else {
                // 新規追加時は外線発信アクセスコードを付加する
                String asccessCode = destinationSetting.getOutsideLineAccessCode(destinationSetting
                        .getConfirmSendSelectedLine().getValue());
                // The outside-line access code is added only when this call created the item. For
                // example, code "0" and address "3" give "03", while later updates store the
                // address exactly as given. The keypad feedback already sent carried the number
                // without the code.
                if (!TextUtils.isEmpty(asccessCode)) {
                    if (needRefix) {
                        mDestItem.setFaxNumber(String.valueOf(asccessCode + address));
                    }
                }
            }
        }

        /**
         * アイテムがある場合は削除
         */
        @Override
        public void deleteAddress() {
            // Removes only the typed item; destinations from other sources stay.
            if (mDestItem != null) {
                mAdapter.removeItem(mDestItem);
                mDestItem = null;
                notifyKeypadFeedback();
            }
            // The update is sent even when there was nothing to remove.
            sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
        }

        @Override
        public void confirmAddress(CharSequence inputText) {
            // Confirming non-empty text marks the destination as manual and drops any address-book
            // or LDAP selection. An empty confirm only ends editing.
            if (!inputText.equals("")) {
                mInputManualDest = true;
                mSelectEntry = null;
                mSelectLdapEntry = null;
            }
            // Editing ends here, so the next updateAddress creates a new item, which replaces this
            // one.
            mDestItem = null;
            notifyKeypadFeedback();
        }

        @Override
        public boolean hasExtendAddress() {
            // False when nothing is being typed.
            return (mDestItem != null) ? mDestItem.hasExtendAddress() : false;
        }

        /**
         * 選択回線を反映させます。
         */
        void updateFaxAddress() {
            // 選択Lineを更新
            if (mDestItem != null) {
                FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) getUIManager()
                        .getSmartAppApplication().getDestinationSettingDataHolder();
                // Keeps the typed item on the same line as the screen's current selection.
                mDestItem.setLine(destinationSetting.getConfirmSendSelectedLine());
            }
        }

        /**
         * キー入力フィードバック更新
         */
        void notifyKeypadFeedback() {
            ParamSet param = new ParamSet();
            // The tag lets the keypad match the feedback to this fragment; INPUT_TEXT is left out
            // when nothing is being typed.
            param.putString("FRAGMENT_TAG", getTag());
            if (mDestItem != null) {
                param.putString("INPUT_TEXT", mDestItem.getFaxNumber());
            }
            sendUIEvent(FaxUIEventId.UIEVENT_KEYPAD_FEEDBACK, param);
        }
    }

    /**
     * IFAX用のアドレス入力インスタンス
     *
     */
    class IFaxAddressInputter implements AddressInputter {
        /**
         * No per-key editing for IFAX: getAddress, updateAddress and deleteAddress do nothing, and
         * only confirmAddress creates an item.
         */
        @Override
        public CharSequence getAddress() {
            return null;
        }

        @Override
        public void updateAddress(CharSequence address) {
        }

        @Override
        public void deleteAddress() {
        }

        @Override
        public void confirmAddress(CharSequence inputText) {
            String mailAddress = String.valueOf(inputText);
            // Only non-empty text creates an item.
            if (!TextUtils.isEmpty(mailAddress)) {
                FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) getUIManager()
                        .getSmartAppApplication().getDestinationSettingDataHolder();
                // The new IFAX item uses the holder's default direct-SMTP setting, and addItem
                // replaces any earlier destination.
                FaxSendConfirmDestinationSetting item = new FaxSendConfirmDestinationSetting();
                item.setDestinationKind(DestinationKind.IFAX.getValue());
                item.setMailAddress(mailAddress);
                item.setDirectSmtp(destinationSetting.getDefaultDirectSmtp());
                mAdapter.addItem(item);
            }
            // As in the FAX inputter, confirmed text counts as a manual destination and clears
            // both kinds of selection.
            if (!inputText.equals("")) {
                // 手動で編集した場合
                mInputManualDest = true;
                mSelectEntry = null;
                mSelectLdapEntry = null;
            }
            // Sent even when the text was empty and nothing was added.
            sendUIEvent(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
        }

        @Override
        public boolean hasExtendAddress() {
            return false;
        }
    }

    /**
     * 送信先確認の宛先を保持するAdapterクラス
     */
    class DestinationSettingAdapter extends LocalAdapter {
        /**
         * The shared holder itself is the adapter's only storage; the adapter keeps no list of its
         * own.
         */
        final FaxDestinationSettingDataHolder mDestinationSetting;

        public DestinationSettingAdapter(FaxDestinationSettingDataHolder destinationSetting) {
            mDestinationSetting = destinationSetting;
        }

        /**
         * Keeps the one-destination rule: the setting is cleared before each add. For example,
         * adding an IFAX item after a FAX item leaves only the IFAX item.
         */
        public void addItem(FaxSendConfirmDestinationSetting item) {
            //DestinationSettingオブジェクトを取得する
            DestinationSetting destSetting = mDestinationSetting.getDestinationSendConfirmAddress();
            //過去追加された宛先を削除
            destSetting.clear();
            // 1つの新しい宛先を追加
            destSetting.add(item);
            // Refreshes the list after every add.
            notifyDataSetChanged();
        }

        public void removeItem(FaxSendConfirmDestinationSetting item) {
            //DestinationSettingオブジェクトを取得する
            DestinationSetting destSetting = mDestinationSetting.getDestinationSendConfirmAddress();
            // Removes the given item only, then refreshes the list.
            destSetting.remove(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns at most 1. It is 1 when some stored item matches the holder's selected kind;
            // address-book items are compared using the kind in their inner setting. A null
            // setting or kind gives 0.
            DestinationKind kind = mDestinationSetting.getSelectedDestinationKind();
            //DestinationSettingオブジェクトを取得する
            DestinationSetting destSetting = mDestinationSetting.getDestinationSendConfirmAddress();
            if ((destSetting == null) || kind == null) {
                return 0;
            }
            for (DestinationSettingItem item : destSetting.getCopyItems()) {
                if (item instanceof FaxSendConfirmDestinationSetting) {
                    FaxSendConfirmDestinationSetting sitem = (FaxSendConfirmDestinationSetting) item;
                    // For example, with IFAX selected and only a FAX item stored, the count is 0
                    // and the list shows nothing.
                    if (sitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.ADDRESS) {
                        AddressbookDestinationSetting aitem = sitem.getAddressbookDestinationSetting();
                        if (aitem != null && TextUtils.equals(aitem.getDestinationKind(), kind.getValue())) {
                            return 1;
                        }
                    } else if (TextUtils.equals(sitem.getDestinationKind(), kind.getValue())) {
                        return 1;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getEditCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            //DestinationSettingオブジェクトを取得する
            DestinationSetting destSetting = mDestinationSetting.getDestinationSendConfirmAddress();
            // Reads by raw position from the setting, without the kind filter that getCount
            // applies.
            return destSetting.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        public void addEntries(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[] entries) {
            // Only 0 or 1 entries are accepted, matching the one-destination rule.
            if (entries.length > 1) {
                throw new IllegalArgumentException("Entries length must be 0 or 1.");
            }
            SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
            FaxDestinationSettingDataHolder dest_data_holder = (FaxDestinationSettingDataHolder) app
                    .getDestinationSettingDataHolder();
            // The kind is taken from the holder when adding and stored in the inner setting, which
            // is what getCount later compares. It must be non-null whenever entries is not empty.
            DestinationKind kind = dest_data_holder.getSelectedDestinationKind();

            for (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry : entries) {
                FaxSendConfirmDestinationSetting item = new FaxSendConfirmDestinationSetting();
                AddressbookDestinationSetting aitem = new AddressbookDestinationSetting();

                aitem.setDestinationKind(kind.getValue());
                aitem.setEntryId(entry.getEntryId());
                aitem.setRegistrationNo(entry.getRegistrationNumber());
                aitem.setKeyDisplay(entry.getKeyDisplay());
                // Each entry must carry fax data; getFaxData() is read without a null check.
                aitem.setFaxNumber(entry.getFaxData().getFaxNumber());
                aitem.setSelectLine(entry.getSelectLine());
                item.setAddressbookDestinationSetting(aitem);
                // Goes through mAdapter.addItem, so the setting is cleared first.
                mAdapter.addItem(item);
            }
            // Clears the top screen's selection even when entries is empty.
            mTopAdapter.clearSelectDest();
        }

        public void addHistory(GetRecentDestinationsResponseBody.RecentDestination[] entries) {
            for (GetRecentDestinationsResponseBody.RecentDestination entry : entries) {
                // Each FAX or IFAX entry replaces the one before it, so the last supported entry
                // wins; entries of any other kind are skipped.
                if (DestinationKind.FAX.getValue().equals(entry.getDestinationKind())) {
                    GetRecentDestinationsResponseBody.Fax fax = entry.getFax();
                    if (fax == null) {
                        // A FAX entry without fax data throws instead of being skipped.
                        throw new NullPointerException("getFax() is null.");
                    }
                    FaxSendConfirmDestinationSetting item = new FaxSendConfirmDestinationSetting();
                    item.setDestinationKind(DestinationKind.FAX.getValue());
                    item.setFaxNumber(fax.getFaxNumber());
                    // The history line is mapped through getSupportedValue before it is stored.
                    item.setLine(FaxAddressManualDestinationSetting.Line.getSupportedValue(fax.getLine()));
                    item.setSubAddress(fax.getSubAddress());
                    mAdapter.addItem(item);
                } else if (DestinationKind.IFAX.getValue().equals(entry.getDestinationKind())) {
                    GetRecentDestinationsResponseBody.IFax ifax = entry.getIFax();
                    if (ifax == null) {
                        // An IFAX entry without IFAX data throws instead of being skipped.
                        throw new NullPointerException("getIFax() is null.");
                    }
                    FaxSendConfirmDestinationSetting item = new FaxSendConfirmDestinationSetting();
                    item.setDestinationKind(DestinationKind.IFAX.getValue());
                    item.setMailAddress(ifax.getMailAddress());
                    item.setDirectSmtp(ifax.getDirectSmtp());
                    mAdapter.addItem(item);
                }
            }
            // A history destination clears both the address-book and the LDAP selection.
            mSelectEntry = null;
            mSelectLdapEntry = null;
            mTopAdapter.clearSelectDest();
        }

        public void addLdapEntries(LdapEntry[] entries) {
            SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
            FaxDestinationSettingDataHolder dest_data_holder = (FaxDestinationSettingDataHolder) app
                    .getDestinationSettingDataHolder();

            DestinationKind kind = dest_data_holder.getSelectedDestinationKind();

            // A null default direct-SMTP value counts as false.
            boolean directSmtp = false;
            if (dest_data_holder.getDefaultDirectSmtp() != null)
            {
                directSmtp = dest_data_holder.getDefaultDirectSmtp();
            }

            for (LdapEntry entry : entries) {
                // With IFAX selected, the entry's mail address is used; any other kind uses its
                // fax number.
                if (kind == DestinationKind.IFAX) {
                    FaxSendConfirmDestinationSetting item = new FaxSendConfirmDestinationSetting();
                    item.setDestinationKind(DestinationKind.IFAX.getValue());
                    item.setLdapName(entry.getName());
                    item.setMailAddress(entry.getEmailAddress());
                    item.setDirectSmtp(directSmtp);
                    item.clearEdited();
                    mAdapter.addItem(item);
                } else {
                    String faxNumber = entry.getFaxNumber();
                    FaxAddressManualDestinationSetting.Line line = getLdapLine(faxNumber);
                    // The LDAP fax number is split into its parts for the chosen line; when
                    // FaxUtils returns null, the entry is skipped without any message.
                    FaxAddressInfo faxAddressInfo = FaxUtils.getFaxAddressInfo(faxNumber, line);
                    if (faxAddressInfo != null) {
                        FaxSendConfirmDestinationSetting item = new FaxSendConfirmDestinationSetting();
                        item.setDestinationKind(DestinationKind.FAX.getValue());
                        item.setLdapName(entry.getName());
                        item.setFaxNumber(faxAddressInfo.getFaxNumber());
                        item.setSubCode(faxAddressInfo.getSubCode());
                        item.setSidPassword(faxAddressInfo.getSidPassword());
                        item.setSepCode(faxAddressInfo.getSepCode());
                        item.setPwdPassword(faxAddressInfo.getPwdPassword());
                        item.setSubAddress(faxAddressInfo.getSubAddress());
                        item.setUUI(faxAddressInfo.getUui());
                        // Unlike the history path, the line here comes from the parsed string
                        // through fromString.
                        item.setLine(FaxAddressManualDestinationSetting.Line.fromString(faxAddressInfo.getLine()));
                        item.clearEdited();
                        mAdapter.addItem(item);
                    }
                }
            }
            mSelectEntry = null;
            // Throws on an empty array; addLdapAddress only calls this with exactly one entry.
            mSelectLdapEntry = entries[0];
            mTopAdapter.clearSelectDest();
        }
    }
}
