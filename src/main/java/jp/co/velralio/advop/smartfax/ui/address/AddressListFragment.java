/*
 * Shows the fax job's destinations as a popup list, newest first, and lets the user select rows to
 * expand address-book groups, register a manual destination in the address book, edit it, set SMTP
 * for it, or remove destinations. Rows read and write the application's
 * FaxDestinationSettingDataHolder through the inner DestinationSettingAdapter. The selection lives
 * in a BitSet indexed by list position and is cleared after every action. Group expansion runs one
 * CommandExpandGroup at a time through the app service: each result is stored and starts the next
 * command, and the last step rebuilds the destination setting with members in place of groups. An
 * IFAX manual destination is edited inline: four placeholder rows are appended so its row can be
 * scrolled to the top, the soft keyboard opens on that row, and the entry is checked on Done or
 * Enter. UI events reach the fragment through three EnumMaps that getActionReceiver searches in
 * turn.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.DialogFragment;
import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.SmartEditText;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.MachineStatus;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxEventId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxStartup;
import jp.co.velralio.advop.smartfax.ui.common.FaxUtils;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * Popup fragment that tracks whether it is the front popup (mFront) and which child popup it
 * opened (mChildFragment), and uses both to decide whether close requests from other fragments
 * close it.
 */
public class AddressListFragment extends SmartAppFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Event id sent by the invalid-address dialog's confirm button and routed back here through
     * mLocalUIEventMap.
     */
    enum LocalUIEventId implements GenericId {
        UIEVENT_CONFIRM_INVALID_ADDRESS
    }

    /**
     * Placeholder row appended during IFAX inline editing; it carries only an id, has no value and
     * changes nothing in the job setting.
     */
    private static class EmptyDestinationSetting implements DestinationSettingItem {

        private String id = null;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public void setId(String id) {
            this.id = id;
        }

        @Override
        public Map<String, Object> getValue() {
            return null;
        }

        @Override
        public void applyToJobSetting(JobSetting jobSetting) {

        }

    }

    /**
     * Bundle key for the caller code read in onCreate; a missing key reads as 0, which is
     * CALLER_ADDRESS_TOP.
     */
    public static final String ARGS_CALLER = "CALLER";
    public static final int CALLER_ADDRESS_TOP = 0;
    public static final int CALLER_SEND_SETTING = 1;

    /**
     * Delay before opening the keyboard once scrolling has settled with the edited row on top.
     */
    private static final long DELAY_MSEC_FOR_SCROLL = 10;

    /**
     * Pixel offset passed to smoothScrollToPositionFromTop when bringing the edited row to the top
     * of the list.
     */
    private static final int OFFSET_FOR_FIT_TOP = -2;

    /**
     * Duration passed with OFFSET_FOR_FIT_TOP; zero gives the scroll no animation time.
     */
    private static final int SCROLL_DURATION_IN_MSEC = 0;

    private static final String TAG = "UI:AD:AddressListFrg";

    /**
     * Used when the edited row is already on top, so the keyboard runnable is posted without
     * waiting.
     */
    private static final long NO_DELAY = 0;

    /**
     * Packs the caller code with the popup arguments: always-popup mode, a transparent flag and a
     * flag that lets the background receive touches.
     */
    public static Fragment newInstance(int caller) {
        Bundle args = new Bundle();
        args.putInt(ARGS_CALLER, caller);

        Fragment fragment = new AddressListFragment();
        args.putSerializable("POPUPMODE",
                UIEventId.PopupMode.POPUP_ALWAYS);
        args.putBoolean("transparent", true);
        args.putBoolean("enable_touch_background", true);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Created in onCreate and set to null in onDestroy, after its pending commands have been
     * cancelled.
     */
    DestinationSettingAdapter mAdapter = null;
    /**
     * Selection flags keyed by list (raw) position, not by data index; recreated with each view
     * and null after onDestroyView, which the helpers at the end read as nothing selected.
     */
    private BitSet mCheckStates;
    /**
     * List position of the row most recently toggled on; onClickChangeDest scrolls this row to the
     * top for inline editing.
     */
    private int mEdittingItemPosition;

    /**
     * Destination being edited inline; set before the placeholder rows are added and cleared by
     * closeSoftKeyboard.
     */
    private FaxAddressManualDestinationSetting mEdittingDestItem;

    /**
     * Popup opened from this list (address input or direct SMTP). While it is non-null, close
     * requests from other fragments leave this list open and the list still counts as visible.
     */
    private Fragment mChildFragment;
    int mCaller = CALLER_ADDRESS_TOP;
    View mCancelDestButton;
    View mChangeDestButton;
    View mExpandGroupButton;

    /**
     * Groups being expanded, mapped to their member entries; a null value marks a group whose
     * entries have not arrived yet.
     */
    Map<AddressbookDestinationSetting, List<Entry>> mGroupMap = new HashMap<AddressbookDestinationSetting, List<Entry>>();
    /**
     * True when no expansion command is running; while false, a progress view is shown and the
     * fragment reports user wait.
     */
    boolean mListShown = false;
    ListView mList;
    View mOKButton;

    View mProgress;
    View mRegistAddrButton;
    TextView mTotalCount;
    View mSetSmtpButton;
    /**
     * Handlers for fax-specific UI events; the anonymous EnumMap subclass fills itself in its
     * instance initializer when the fragment is constructed.
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            // After any job-setting change the rows and counter are refreshed, and the list closes
            // once no destinations remain, for example after the last one is removed.
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent evt) {
                            mAdapter.notifyDataSetChanged();
                            updateView();
                            if (mAdapter.getDestinationNum() == 0) {
                                closeSelf();
                            }
                        }
                    });

            // When this fragment is the one being shown and it was opened from the send settings,
            // it answers RESULT true and switches the floating island to address confirmation with
            // a reset-only menu.
            put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent evt) {
                            ParamSet param = evt.getParam();
                            final String tag = param.getString(
                                    "FRAGMENT_TAG", null);
                            if (TextUtils.equals(getTag(), tag)) {
                                if (mCaller == CALLER_SEND_SETTING) {
                                    param.putBoolean("RESULT",
                                            true);
                                    ((FaxUIManager) getUIManager())
                                            .setFloatingIslandType(
                                                    FaxUIEventId.FloatingIslandType.FLOAT_CONFIRM_ADDRESS,
                                                    null);
                                    ((FaxUIManager) getUIManager())
                                            .setResetMenu(FaxUIEventId.RESETMENU_RESETONLY);
                                }
                            }
                            // Whichever fragment is shown, mFront records whether this fragment is
                            // now the top one.
                            String topTag = param.getString(
                                    "TOP_FRAGMENT_TAG", null);
                            mFront = TextUtils.equals(getTag(), topTag);

                        }

                    });

            // The list counts as visible when it is on top or when one of its child popups is
            // open.
            put(FaxUIEventId.UIEVENT_CHECK_ADDRESS_LIST_VISIBLE,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            boolean visible = false;
                            if (mFront || mChildFragment != null) {
                                visible = true;
                            }
                            event.getParam().putBoolean(
                                    "VISIBLE", visible);

                        }
                    });

            // Returning from the address confirmation popup makes this list the front popup again.
            put(FaxUIEventId.UIEVENT_BACK_ADDRESS_CONFIRMATION_POPUP,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            mFront = true;
                        }
                    });

            // A reset closes any open soft keyboard, such as one left open by inline IFAX editing.
            put(FaxUIEventId.UIEVENT_FAX_RESET_OPERATION,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            if (getUIManager().isOpenSkb()) {
                                getUIManager().closeSkb();
                            }
                        }
                    });
        }
    };

    /**
     * Adapter over the shared destination setting that shows items in reverse order and also
     * drives group expansion; getCount reports zero while a command runs, so the list is empty
     * during expansion.
     */
    class DestinationSettingAdapter extends BaseAdapter {

        /**
         * IFAX直接入力時にリスト末尾へ追加する空行の数
         */
        public static final int EMPTY_ITEM_COUNT = 4;
        /**
         * Application-wide holder that the adapter reads on every call, so changes made elsewhere
         * appear after notifyDataSetChanged.
         */
        final FaxDestinationSettingDataHolder mDestinationSetting;
        /**
         * Working copy of the destinations during an expansion; non-null only between
         * requestExpandGroup and the final rebuild, and setGroupEntries drops results while it is
         * null.
         */
        DestinationSetting mExpandDestinationSetting = null;
        /**
         * Side output of isNewItem: the existing item that matched, which nextExpandGroup then
         * replaces.
         */
        DestinationSettingItem mDuplicateItem = null;
        /**
         * Command currently executing; non-null means processing.
         */
        SmartAppCommand mCommand = null;
        /**
         * Expansion commands not yet started; they run strictly one after another.
         */
        Deque<SmartAppCommand> mCommandQueue = new ArrayDeque<SmartAppCommand>();
        /**
         * True during IFAX inline editing, when four placeholder rows sit at the end of the data
         * and getItem maps positions differently.
         */
        private boolean mIsIFaxEdit = false;

        public DestinationSettingAdapter(FaxDestinationSettingDataHolder dest) {
            mDestinationSetting = dest;
        }

        /**
         * グルーピング要求をキャンセルする。
         */
        public void destroy() {
            // Nulling mCommand makes isProcessing false, and the emptied queue leaves nothing for
            // a later nextExpandGroup call to start.
            if (mCommand != null) {
                mCommand.cancel();
                mCommand = null;
            }
            mCommandQueue.clear();
        }

        /**
         * 宛先設定に含まれる登録アドレス帳のグルーピングを行う
         */
        public void requestExpandGroup() {

            // 実行中のコマンドは 現在の要求が終わったら次をコマンドを実行しない。
            mCommandQueue.clear();

            // Every item, groups included, is copied into the working list in order so the rebuild
            // keeps the original sequence; each group also gets a pending map entry and one
            // command.
            mExpandDestinationSetting = new DestinationSetting();

            // 宛先設定を取得する
            DestinationSetting dest = mDestinationSetting
                    .getDestinationSetting();
            for (DestinationSettingItem item : dest.getCopyItems()) {
                // 登録アドレス帳の宛先が含まれているかチェック
                if (item instanceof AddressbookDestinationSetting) {
                    AddressbookDestinationSetting aitem = (AddressbookDestinationSetting) item;
                    if (aitem.getGroupEntry()) {
                        // 含まれている場合は、ＣＭＤの実行キューにコマンドを追加

                        mGroupMap.put(aitem, null);
                        // The command carries the group's member entry IDs; on completion it
                        // stores the entries through setGroupEntries and calls nextExpandGroup.
                        mCommandQueue.addLast(new CommandExpandGroup(this,
                                aitem));
                    }
                }
                // 展開前の宛先をExpandにも追加する。
                mExpandDestinationSetting.add(item);
            }

            // Starts the first command or, when no group was found, rebuilds at once, which still
            // removes duplicate address-book items.
            nextExpandGroup();
        }

        /**
         * グルーピング
         */
        public void nextExpandGroup() {
            // Called once to start and again after each command completes; the service is looked
            // up every time, and a missing service abandons the whole expansion.
            SmartAppService service = getUIManager().getAppService();
            if (service != null) {
                if (mCommandQueue.size() > 0) {
                    // 次のＣＭＤを実行
                    mCommand = mCommandQueue.removeFirst();
                    service.executeCommand(mCommand);
                } else {
                    // 実行するコマンドがない

                    mCommand = null;
                    // グループ宛先が含まれていた場合は展開されたものも含めて再作成
                    List<DestinationSettingItem> tempList = mExpandDestinationSetting
                            .getCopyItems();
                    // Rebuilt from scratch so duplicate checks only see items already placed;
                    // groups whose entries arrived are replaced by their members, and all other
                    // items keep their place.
                    DestinationSetting tempExpandDestinationSetting = new DestinationSetting();
                    for (DestinationSettingItem item : tempList) {
                        // A null value means no entries arrived for that item (or it is not a
                        // group), so it goes to the else branch and is kept as an ordinary
                        // address-book item.
                        if (mGroupMap.get(item) != null) {
                            AddressbookDestinationSetting group = (AddressbookDestinationSetting) item;

                            // グループは削除
                            mExpandDestinationSetting.remove(group);

                            // グループの中身を追加
                            for (Entry entry : mGroupMap.get(item)) {
                                // A null member aborts the rebuild with an exception before the
                                // holder is updated.
                                if (entry == null) {
                                    throw new NullPointerException(
                                            "Group Entry is null.");
                                }

                                boolean directSmtp = false;

                                String address;

                                // Fax groups take each member's fax number; any other kind takes
                                // the mail address and the member's send-via-SMTP flag, with a
                                // null flag read as false.
                                if (group.getDestinationKind().equals("fax")) {
                                    address = entry.getFaxData()
                                            .getFaxNumber();
                                } else {
                                    address = entry.getMailData()
                                            .getMailAddress();
                                    Boolean smtp = entry.getMailData()
                                            .getSendViaSmtp();
                                    if (smtp != null) {
                                        directSmtp = smtp;
                                    }
                                }

                                DestinationKind kind = DestinationKind
                                        .fromString(group
                                                .getDestinationKind());

                                // An unrecognised kind string also aborts the rebuild before the
                                // holder changes.
                                if (kind == null) {
                                    throw new NullPointerException(
                                            "Unknown destinationKind.");
                                }

                                // Each member becomes a single-entry address-book destination
                                // whose entry-ID list holds only its own ID; its group flag comes
                                // from the member's own entry kind.
                                AddressbookDestinationSetting groupItem = (AddressbookDestinationSetting) FaxDestinationSettingDataHolder
                                        .createAddressbookDestinationSetting(
                                                kind, entry.getEntryId(),
                                                entry.getRegistrationNumber(),
                                                entry.getName(),
                                                entry.getKeyDisplay(), address,
                                                entry.getSelectLine(),
                                                isGroup(entry),
                                                Arrays.asList(entry
                                                        .getEntryId()),
                                                directSmtp);

                                // The group's sub code, SID, SEP and password settings are copied,
                                // so every member carries the group's options.
                                groupItem.setSubCode(group
                                        .getSubCode());
                                groupItem.setSidPassword(group
                                        .getSidPassword());
                                groupItem.setSepCode(group.getSepCode());
                                groupItem.setPwdPassword(group
                                        .getPwdPassword());

                                // A member equal to an item already placed replaces it, so the
                                // item moves to this later position; with A and B placed and
                                // member A arriving, the result is B, A.
                                if (isNewItem(tempExpandDestinationSetting,
                                        groupItem)) {
                                    tempExpandDestinationSetting.add(groupItem);
                                } else {
                                    // 要素を置き換える
                                    tempExpandDestinationSetting
                                            .remove(mDuplicateItem);
                                    tempExpandDestinationSetting.add(groupItem);
                                }
                            }
                        } else {
                            // Manual entries are kept even when repeated, whereas an address-book
                            // item is added only on its first occurrence.
                            if (item instanceof FaxAddressManualDestinationSetting) {
                                // manualは重複を許す
                                tempExpandDestinationSetting.add(item);
                            } else if (item instanceof AddressbookDestinationSetting) {
                                if (isNewItem(tempExpandDestinationSetting,
                                        (AddressbookDestinationSetting) item)) {
                                    tempExpandDestinationSetting.add(item);
                                }
                            } else {
                                // Any other item type aborts the rebuild with an exception.
                                throw new IllegalArgumentException(
                                        "nextExpandGroup undefined item");
                            }
                        }
                    }
                    // The shared holder changes only here; until this point the original
                    // destinations stay untouched.
                    mDestinationSetting
                            .setDestinationSetting(tempExpandDestinationSetting);
                    // 展開が終わったので、展開状態を示すフラグを初期化
                    mExpandDestinationSetting = null;
                    mGroupMap.clear();

                    // グルーピング完了
                    notifyDataSetChanged();
                    updateButton();
                    // The job-setting event refreshes the counter and closes the list if the
                    // rebuild left no destinations.
                    getUIManager().sendUIEvent(
                            new UIEvent(null,
                                    FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                                    null));
                }
            } else {
                // Without a service nothing can run, so the expansion is dropped and the holder
                // keeps its current destinations.
                mExpandDestinationSetting = null;
                mGroupMap.clear();

                if (mCommand != null) {
                    mCommand.cancel();
                    mCommand = null;
                }
                mCommandQueue.clear();

                notifyDataSetChanged();
            }
        }

        /**
         * グループ登録アドレスのエントリーデータを設定する
         *
         * @param group
         * @param entries
         *            登録アドレスのエントリーデータ
         */
        public void setGroupEntries(
                AddressbookDestinationSetting group, List<Entry> entries) {
            // Results that arrive when no expansion is active are dropped.
            DestinationSetting tempExpandDestinationSetting = mExpandDestinationSetting;

            if (tempExpandDestinationSetting != null) {

                // Invalid results are logged and leave the group pending (null in mGroupMap), so
                // the rebuild keeps the group item itself.
                if (group == null || entries == null) {
                    Logger.e(TAG, "illegal param. group=" + group + ", entries="
                            + entries);
                    return;
                }

                // Add group entries
                String destKind = group.getDestinationKind();
                if (destKind == null) {
                    Logger.e(TAG, "destkind = null.");
                    return;
                }

                // Replaces the pending null, which marks the group for replacement by its members
                // in nextExpandGroup.
                mGroupMap.put(group, entries);
            }
        }

        /**
         * A member entry whose kind list contains "group" is flagged as a group itself; a null
         * list counts as not a group.
         */
        boolean isGroup(Entry entry) {
            List<String> entryKind = entry.getEntryKind();
            boolean isGroup = false;
            if (entryKind != null) {
                if (entryKind.contains("group")) {
                    isGroup = true;
                }
            }
            return isGroup;
        }

        /**
         * Only address-book items are scanned, so manual entries never count as duplicates; on a
         * match the matched item is stored in mDuplicateItem and false is returned.
         */
        boolean isNewItem(DestinationSetting dest,
                AddressbookDestinationSetting newItem) {
            for (DestinationSettingItem existItem : dest
                    .getCopyItems()) {
                if (existItem instanceof AddressbookDestinationSetting) {
                    if (isEquasItem((AddressbookDestinationSetting) existItem,
                            newItem)) {
                        mDuplicateItem = existItem;
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Two address-book items match when kind, entry ID, registration number, sub code and the
         * SID, SEP and password settings all agree; names and addresses are not compared.
         */
        boolean isEquasItem(AddressbookDestinationSetting item1,
                AddressbookDestinationSetting item2) {
            return TextUtils.equals(item1.getDestinationKind(),
                    item2.getDestinationKind())
                    && TextUtils.equals(item1.getEntryId(),
                            item2.getEntryId())
                    && item1.getRegistrationNo().equals(
                            item2.getRegistrationNo())
                    && TextUtils.equals(item1.getSubCode(),
                            item2.getSubCode())
                    && TextUtils.equals(item1.getSidPassword(),
                            item2.getSidPassword())
                    && TextUtils.equals(item1.getSepCode(),
                            item2.getSepCode())
                    && TextUtils.equals(item1.getPwdPassword(),
                            item2.getPwdPassword());

        }

        /**
         * Reads the live holder, not the working copy, so the expand button follows the current
         * list.
         */
        public boolean hasGroup() {
            DestinationSetting dest = mDestinationSetting
                    .getDestinationSetting();
            for (DestinationSettingItem item : dest.getCopyItems()) {
                if (item instanceof AddressbookDestinationSetting) {
                    AddressbookDestinationSetting aItem = (AddressbookDestinationSetting) item;
                    if (aItem.getGroupEntry()) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * A running command is the only processing signal; the data-set observer uses it to hide
         * the list.
         */
        public boolean isProcessing() {
            return mCommand != null;
        }

        /**
         * Counts destinations through the holder, and updateView shows this as the total even
         * while getCount reports zero.
         */
        public int getDestinationNum() {
            return mDestinationSetting.getDestinationNum();
        }

        @Override
        public int getCount() {

            // 重複排除中は、空データ数をリターンしAdapterを無効にする
            if (isProcessing()) {
                return 0;
            }

            DestinationSetting dest = mDestinationSetting
                    .getDestinationSetting();
            return dest.size();
        }

        void removeDestinationSettingItem(DestinationSettingItem dsi) {
            mDestinationSetting.deleteDestinationSettingItem(dsi);
        }

        /**
         * IFAX直接入力中は、末尾の空行を除いた宛先を逆順に、空行はそのままの位置で返す
         */
        @Override
        public Object getItem(int rawposition) {
            DestinationSetting dest = mDestinationSetting
                    .getDestinationSetting();
            // In edit mode with n real items plus four placeholders, rows below n are reversed and
            // placeholders keep their position: for n = 3 (count 7), row 0 gives index 2, row 2
            // gives index 0, and rows 3 to 6 give the placeholders. Outside edit mode row p gives
            // count - p - 1, so a real row maps to the same index in both modes.
            return mIsIFaxEdit ? dest.get(getCount() - EMPTY_ITEM_COUNT > rawposition ? getCount()
                    - EMPTY_ITEM_COUNT - rawposition - 1
                    : rawposition)
                    : dest.get(getReversePosition(rawposition));
        }

        @Override
        public long getItemId(int position) {
            // Reports the reversed data index, which outside edit mode is the index of the item
            // getItem returns.
            return getReversePosition(position);
        }

        @Override
        public View getView(int rawposition, View convertView, ViewGroup parent) {
            // A recycled row is reused; only a missing view is inflated.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.smartfax_addresslist_item, null);
            }

            DestinationSettingItem item = (DestinationSettingItem) getItem(rawposition);

            AddressItemView.updateView(getActivity(), convertView, item);

            int position = rawposition;
            // Activated state shows the selection and is read by list position, which is how
            // mCheckStates is indexed.
            convertView.setActivated(getItemChecked(position));

            return convertView;
        }

        /**
         * Maps a list position to a data index through getCount; with 5 destinations, row 0 is
         * index 4, the last item stored.
         */
        public int getReversePosition(int position) {
            return getCount() - position - 1;
        }

        public boolean isIFaxEdit() {
            return mIsIFaxEdit;
        }

        public void setIFaxEdit(boolean mode) {
            mIsIFaxEdit = mode;
        }

        /**
         * Appends four placeholder rows to the live setting so that even the last real row can be
         * scrolled to the top of the list.
         */
        void addEmptyDestinationSettingItem() {
            DestinationSetting dest = mDestinationSetting
                    .getDestinationSetting();
            for (int i = 0; i < EMPTY_ITEM_COUNT; i++) {
                EmptyDestinationSetting setting = new EmptyDestinationSetting();
                dest.add(setting);
            }
        }

        /**
         * Assumes the placeholders are the last four items; removing at the same start index four
         * times removes each of them, since later items shift down. With 3 real items, count 7
         * gives start 3, and index 3 is removed four times.
         */
        void delEmptyDestinationSettingItem() {
            DestinationSetting dest = mDestinationSetting
                    .getDestinationSetting();
            int startIndex = getCount() - EMPTY_ITEM_COUNT;
            for (int i = 0; i < EMPTY_ITEM_COUNT; i++) {
                dest.remove(startIndex);
            }
        }

    }

    /**
     * アドレス帳に登録されたグループから個人を取得し宛先設定に追加する。
     */
    static class CommandExpandGroup extends SmartAppCommand {

        final DestinationSettingAdapter mAdapter;
        final AddressbookDestinationSetting mGroup;

        /**
         * Asks the app service for address-book entries by ID; the member ID list is put into the
         * parameters at construction, so it reflects the group as it was at that moment.
         */
        public CommandExpandGroup(DestinationSettingAdapter adapter,
                AddressbookDestinationSetting group) {
            super(SmartAppCmdId.REQUEST_GET_ADDRESS_ENTRYID, new ParamSet());
            mAdapter = adapter;
            mGroup = group;

            ParamSet param = getParams();
            param.put("ENTRYID_LIST", getExpandEntryIds());
        }

        /**
         * Always calls nextExpandGroup, even when no ENTRY_LIST came back, so one missing result
         * never stalls the queue; the group then stays pending and is kept unexpanded.
         */
        @Override
        protected void onExecuted() {

            @SuppressWarnings("unchecked")
            List<Entry> expandDest = (List<Entry>) getResults()
                    .get("ENTRY_LIST");
            if (expandDest != null) {
                // Address帳から取得したグループ内のEntryデータをAdapterに渡す。
                mAdapter.setGroupEntries(mGroup, expandDest);
            }

            // 次の展開要求へ
            mAdapter.nextExpandGroup();
        }

        // グループ登録アドレスに登録されている個人のEntryIDを取得する
        String[] getExpandEntryIds() {
            List<String> expandEntries = mGroup.getEntryIdList();
            // A group with no ID list requests an empty array rather than null.
            return expandEntries != null ? expandEntries.toArray(new String[expandEntries.size()]): new String[0];
        }
    }

    /**
     * Registers an address-book entry through the app service; on abort it logs the message and,
     * if a service exists, reports a command error through the service's event notification.
     */
    private class AddressRegistCommand extends SmartAppCommand {
        public AddressRegistCommand(ParamSet param) {
            super(SmartAppCmdId.REQUEST_ADDRESSBOOK_REGIST, param);
        }

        @Override
        public void abort(Exception e) {
            Logger.i("RegistCommand", e.getMessage());
            SmartAppService service = getUIManager().getAppService();
            if (service != null) {
                ParamSet parm = new ParamSet();
                parm.put("KEY_ADDRESS_REGIST_ERROR_TYPE",
                        SmartFaxEventId.AddressRegistErrorType.COMMAND_ERROR);
                service.notifyEvent(
                        SmartFaxEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST,
                        parm);
            }
        }
    }

    /**
     * True while this list is the top popup; cleared when it opens a child popup and set again by
     * the show and back events.
     */
    boolean mFront;

    /**
     * Edit field of the row being edited inline; null when no inline edit is active.
     */
    private SmartEditText mIFaxDirectInputEdit = null;

    /**
     * Handlers for events raised by this fragment's own dialogs.
     */
    final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(
            LocalUIEventId.class) {
        {
            put(LocalUIEventId.UIEVENT_CONFIRM_INVALID_ADDRESS,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent evt) {
                            Bundle eventParams = (Bundle) evt.getParam().get(
                                    "PARAM_BUNDLE");
                            if (eventParams != null) {
                                String fragmentTag = eventParams
                                        .getString("FRAGMENT_TAG");
                                // Only a dialog raised by this fragment carries its tag (see
                                // showInvalidAddressDialog), so confirmations from other dialogs
                                // are ignored here. An invalid address has already ended the
                                // inline edit (closeSoftKeyboard(true)), leaving no field to open.
                                if (TextUtils.equals(fragmentTag, getTag())
                                        && mIFaxDirectInputEdit != null) {
                                    // Posted with a 100 ms delay; the field gets focus before the
                                    // keyboard is opened on it with its parent and input type.
                                    Runnable delayOpenSkb = new Runnable() {
                                        @Override
                                        public void run() {
                                            mIFaxDirectInputEdit
                                                    .requestFocus();

                                            getUIManager()
                                                    .openSkb(
                                                            mIFaxDirectInputEdit,
                                                            (View) mIFaxDirectInputEdit
                                                                    .getParent(),
                                                            mIFaxDirectInputEdit
                                                                    .getInputType());
                                        }
                                    };
                                    new Handler().postDelayed(delayOpenSkb,
                                            100);
                                }

                            }
                        }
                    });
        }
    };

    /**
     * Handlers for generic UI events shared with other screens.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
        {
            put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Fragment fragment = null;
                    if (event != null) {
                        fragment = (Fragment) event.getParam().get(
                                "FRAGMENT");
                    }
                    // A close request that names no fragment always closes this list.
                    if (fragment == null) {
                        // 任意のFragmentを指定しない閉じ要求は無条件
                        closeSelf();
                    } else if (!fragment.equals(mChildFragment)) {
                        // CLOSE要求がChildFragment以外

                        // 2Lineと2Line_jobは例外で処理しない
                        String tag = fragment.getTag();
                        // Closing a two-line message popup never affects this list.
                        if (tag != null
                                && (tag.equals("MESSAGE_2LINE") || tag
                                        .equals("MESSAGE_2LINE_JOB"))) {
                            return;
                        }

                        // Another fragment closing closes this list only when no child popup is
                        // open.
                        if (mChildFragment == null) {
                            closeSelf();
                        }
                    } else {
                        // CLOSE要求がChildFragmentの場合
                        mChildFragment = null;
                    }
                }
            });

            put(UIEventId.UIEVENT_SHOW_BASE_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    Fragment fragment = null;
                    if (event != null) {
                        fragment = (Fragment) event.getParam().get(
                                "FRAGMENT");
                    }

                    // A child popup returning only clears the child reference; any other
                    // base-settings request closes this list.
                    if (fragment != null && fragment.equals(mChildFragment)) {
                        // ChildFragmentから返ってくる場合
                        mChildFragment = null;
                    } else {
                        closeSelf();
                    }
                }
            });

            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Ignored before the view exists, because updateButton works on the button
                    // views.
                    if (getView() != null) {
                        updateButton();
                    }
                }
            });

            // 一覧が表示されていない場合のみTrueを返す
            put(UIEventId.UIEVENT_INQUIRE_USER_WAIT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();
                    if (params == null) {
                        throw new NullPointerException("Paramters is null.");
                    }
                    // Without a view, RESULT is left as the caller set it.
                    if (getView() != null) {
                        params.putBoolean("RESULT", !mListShown);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // パラメータを読込み
        Bundle args = getArguments();
        // A missing argument bundle keeps the CALLER_ADDRESS_TOP default.
        if (args != null) {
            mCaller = args.getInt(ARGS_CALLER);
        }

        // The adapter is bound to the application's destination holder before any view exists; the
        // first notify runs the observer, which only records the list-shown state because there is
        // no view yet.
        mAdapter = new DestinationSettingAdapter(
                (FaxDestinationSettingDataHolder) getUIManager()
                        .getSmartAppApplication().getDestinationSettingDataHolder());
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        changeEnableBackButton(0);

        super.onResume();

    }

    @Override
    public void onDetach() {
        // On detach the back-button state is set with 0 when the list was opened from the address
        // top and with 1 for any other caller; onResume always passes 0.
        if (mCaller == CALLER_ADDRESS_TOP) {
            changeEnableBackButton(0);
        } else {
            changeEnableBackButton(1);
        }

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // After the adapter is destroyed and dropped, touch input and user wait are restored,
        // undoing onClickRegistAddr's setTouchable(false) and setListShown(false).
        super.onDestroy();

        // 宛先重複排除を中止する
        mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter.destroy();
        mAdapter = null;

        // ボタンを押下可能にする
        getUIManager().setTouchable(true);

        // user_waitを解除
        getUIManager().setUserWait(false);
    }

    /**
     * Stores the flag even without a view; with a view, the progress view, the expand button and
     * the user-wait state follow it.
     */
    void setListShown(boolean shown) {
        mListShown = shown;

        if (getView() != null) {
            updateView();

            // 非稼働状態を変更する
            getUIManager().setUserWait(!shown);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.smartfax_addresslist, container,
                false);

        mOKButton = view.findViewById(R.id.addresslist_ok);
        mOKButton.setOnClickListener(this);
        // 対象件数の表示エリア
        mTotalCount = (TextView) view.findViewById(R.id.addresslist_totalcount);

        // RTL対応
        if (View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection()) {
            mTotalCount.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        // グループ宛先展開ボタン
        mExpandGroupButton = view.findViewById(R.id.addresslist_expandgroup);
        mExpandGroupButton.setOnClickListener(this);

        // 宛先一覧リスト

        mList = (ListView) view.findViewById(R.id.addresslist_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setFocusable(false);
        mList.setFocusableInTouchMode(false);

        // The list's own choice mode is off; the selection is kept in mCheckStates and shown
        // through setActivated in getView.
        mList.setChoiceMode(ListView.CHOICE_MODE_NONE);

        // A new empty BitSet for each view, so the selection never survives a view being
        // recreated.
        mCheckStates = new BitSet();

        // プログレス
        mProgress = view.findViewById(android.R.id.progress);

        // 宛先変更
        mRegistAddrButton = view.findViewById(R.id.addresslist_regist_addr_book);
        mChangeDestButton = view.findViewById(R.id.addresslist_change_dest);
        mSetSmtpButton = view.findViewById(R.id.addresslist_set_smtp);
        mCancelDestButton = view.findViewById(R.id.addresslist_cancel_dest);
        // Buttons are updated before their listeners are set and before updateView, which needs
        // mTotalCount and mProgress to be bound.
        updateButton();
        mRegistAddrButton.setOnClickListener(this);
        mChangeDestButton.setOnClickListener(this);
        mSetSmtpButton.setOnClickListener(this);
        mCancelDestButton.setOnClickListener(this);

        updateView();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners and views are released, and mCheckStates is nulled so the selection helpers
        // read nothing selected.
        mOKButton.setOnClickListener(null);
        mOKButton = null;
        mTotalCount = null;
        mExpandGroupButton.setOnClickListener(null);
        mExpandGroupButton = null;

        mRegistAddrButton.setOnClickListener(null);
        mRegistAddrButton = null;
        mChangeDestButton.setOnClickListener(null);
        mChangeDestButton = null;
        mSetSmtpButton.setOnClickListener(null);
        mSetSmtpButton = null;
        mCancelDestButton.setOnClickListener(null);
        mCancelDestButton = null;

        mList.setAdapter(null);
        mList.setOnItemClickListener(null);
        mList = null;
        mCheckStates = null;

        mProgress = null;

        // AddressConfirmationPopupを閉じるようアクションを起す
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(),
                        FaxUIEventId.UIEVENT_CLOSE_ADDRESS_CONFIRMATION_POPUP,
                        null));
    }

    /**
     * The total is the holder's count; the expand button is enabled only when the list is shown
     * and contains a group destination.
     */
    void updateView() {
        mTotalCount.setText(String.valueOf(mAdapter.getDestinationNum()));

        if (mListShown) {
            mProgress.setVisibility(View.GONE);
            setViewEnabled(mExpandGroupButton, mAdapter.hasGroup());
        } else {
            mProgress.setVisibility(View.VISIBLE);
            setViewEnabled(mExpandGroupButton, false);
        }
    }

    private void disableAllButton() {
        getUIManager().setViewEnabled(mRegistAddrButton, false);
        getUIManager().setViewEnabled(mChangeDestButton, false);
        // SMTP is hidden rather than disabled; updateButton shows it again only for a single IFAX
        // manual selection.
        mSetSmtpButton.setVisibility(View.INVISIBLE);
        getUIManager().setViewEnabled(mCancelDestButton, false);
    }

    @Override
    protected GenericId[] getActions() {
        // Event ids this fragment subscribes to; each has a handler in one of the three maps,
        // where getActionReceiver looks for it.
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
                FaxUIEventId.UIEVENT_CHECK_ADDRESS_LIST_VISIBLE,
                FaxUIEventId.UIEVENT_BACK_ADDRESS_CONFIRMATION_POPUP,
                FaxUIEventId.UIEVENT_FAX_RESET_OPERATION,
                UIEventId.UIEVENT_CLOSE_SCREEN,
                UIEventId.UIEVENT_SHOW_BASE_SETTING,
                UIEventId.UIEVENT_CHANGE_STATE,
                UIEventId.UIEVENT_INQUIRE_USER_WAIT,
                LocalUIEventId.UIEVENT_CONFIRM_INVALID_ADDRESS };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId id) {

        // Searches the fax, generic and local maps in that order; an EnumMap returns null for a
        // key of another enum type, so each lookup falls through to the next map.
        UIEventReceiver receiver = mFaxUIEventMap.get(id);
        if (receiver == null) {
            receiver = mUIEventMap.get(id);
            if (receiver == null) {
                final UIEventReceiver localReceiver = mLocalUIEventMap.get(id);
                receiver = localReceiver != null ? localReceiver : null;
            }
        }

        return receiver;
    }

    void onClickPrev(View view) {
        // Ignored while touch input is disabled, for example during address registration.
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore Click");
            return;
        }
        Buzzer.onBuzzer(0);
        closeSelf();
    }

    void onClickExpandGroup(View view) {
        Buzzer.onBuzzer(0);

        // グループを展開する
        mAdapter.requestExpandGroup();

        // 宛先情報が変更されたことを通知
        getUIManager().sendUIEvent(
                new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                        null));

        // If a command started, the update event's refresh hides the list while it runs; the
        // selection is then cleared because rows are about to move.
        cleanListView();

    }

    /**
     * アドレス帳登録アクション
     */
    private void onClickRegistAddr(View view) {
        if (!view.isEnabled()) {
            return;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        // Read before touch input is disabled; null means nothing is selected.
        DestinationSettingItem dest = getCurrentDestItem();

        Buzzer.play(0);

        // Touch input stays disabled until something restores it, such as onDestroy.
        getUIManager().setTouchable(false);
        ((FaxUIManager)getUIManager()).showPleaseWaitInLegacySwitching();

        AddressRegistCommand cmd;
        // A selected manual destination is registered with its own values, and with nothing
        // selected an empty entry of the currently chosen kind is created. Any other selection
        // throws; updateButton enables this button only in these two cases.
        if (dest instanceof FaxAddressManualDestinationSetting) {
            ParamSet item = FaxDestinationSettingDataHolder
                    .createAddressbookRegistParam((FaxAddressManualDestinationSetting) dest);
            cmd = new AddressRegistCommand(item);
        } else if (dest == null) {
            // 新規登録
            // 現在選択されているカテゴリの値で入力できるよう、空値でパラメータを作成する
            FaxDestinationSettingDataHolder dataHolder =
                    (FaxDestinationSettingDataHolder) getUIManager()
                            .getSmartAppApplication()
                            .getDestinationSettingDataHolder();
            DestinationKind kindId = dataHolder.getSelectedDestinationKind();
            ParamSet param = FaxDestinationSettingDataHolder.createEmptyAddressbookRegistParam(kindId);
            cmd = new AddressRegistCommand(param);
        }else {
            throw new IllegalStateException("cannot press Regist Button.");
        }

        SmartAppService service = getUIManager().getAppService();
        if (service != null) {
            service.executeCommand(cmd);
        }

        // The selection is cleared whether or not a service was there to run the command.
        cleanListView();
    }

    private void onClickChangeDest(View view) {
        if (!view.isEnabled()) {
            return;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        Buzzer.play(0);
        // Other screens are told of the change, and the holder marks address editing as open,
        // before either edit path starts.
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(),
                        FaxUIEventId.UIEVENT_CHANGE_DESTINATION_SETTING, null));

        FaxDestinationSettingDataHolder dataHolder =
                (FaxDestinationSettingDataHolder) getUIManager()
                        .getSmartAppApplication()
                        .getDestinationSettingDataHolder();
        dataHolder.setIsAddressEditOpen(true);
        // IFAX manual destinations are edited inline in the list; every other kind opens
        // AddressInputFragment as a child popup.
        if (isIFaxDirectInput()) {
            // Captured before cleanListView at the end clears the selection that
            // getCurrentDestItem relies on.
            mEdittingDestItem = (FaxAddressManualDestinationSetting) getCurrentDestItem();
            // 編集中の宛先を先頭までスクロールできるようにするための空欄
            mAdapter.addEmptyDestinationSettingItem();
            mAdapter.setIFaxEdit(true);
            mAdapter.notifyDataSetChanged();

            // The keyboard opens on the first visible child, so it waits until the edited row is
            // on top; since a real row maps to the same index in both modes, mEdittingItemPosition
            // still names that row after the placeholders are added.
            if (mList.getFirstVisiblePosition() == mEdittingItemPosition) {
                openSoftKeyboard(NO_DELAY);
            } else {
                mList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {

                        // When scrolling settles short of the row, another scroll is issued; once
                        // the row is on top the listener removes itself and the keyboard opens
                        // after a short delay.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                            if (mList.getFirstVisiblePosition() != mEdittingItemPosition) {
                                mList.smoothScrollToPositionFromTop(
                                        mEdittingItemPosition,
                                        OFFSET_FOR_FIT_TOP,
                                        SCROLL_DURATION_IN_MSEC);
                            } else {
                                mList.setOnScrollListener(null);

                                openSoftKeyboard(DELAY_MSEC_FOR_SCROLL);

                            }
                        } else if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                            // 指で触ってスクロールが始まってしまう場合は、空のItemを削除して、直接入力前の状態に戻す
                            mAdapter.delEmptyDestinationSettingItem();
                            mAdapter.setIFaxEdit(false);
                            mAdapter.notifyDataSetChanged();
                            // The listener removes itself here too, so later scrolling cannot undo
                            // anything further.
                            mList.setOnScrollListener(null);
                        }

                    }

                    @Override
                    public void onScroll(AbsListView view,
                            int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                    }
                });
                // Starts the scroll that the listener above follows to its end.
                mList.smoothScrollToPositionFromTop(mEdittingItemPosition,
                        OFFSET_FOR_FIT_TOP, SCROLL_DURATION_IN_MSEC);
            }

        } else {
            ParamSet param = new ParamSet();
            // The child popup gets the data index of the selection; while it is open mFront is
            // false, and the list still counts as visible through mChildFragment.
            mChildFragment = AddressInputFragment
                    .newInstance(getCurrentDestIndex());
            param.put("FRAGMENT", mChildFragment);
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(),
                            UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
            mFront = false;
        }

        // Clears the selection on both paths; the inline path already holds its item in
        // mEdittingDestItem.
        cleanListView();
    }

    /**
     * Runs on a Handler after the given delay and treats child 0 as the edited row.
     */
    void openSoftKeyboard(long delay) {
        Runnable delayOpenSkb = new Runnable() {
            @Override
            public void run() {
                View view = mList.getChildAt(0);
                // The top child is redrawn with the edited item, then its edit field is prepared
                // with the holder's mail-address limit.
                AddressItemView.updateView(getActivity(), view,
                        mEdittingDestItem);

                mIFaxDirectInputEdit = AddressItemView
                        .openSoftKeyboardPreparation(view, mEdittingDestItem,
                                getMaxMailAddress());

                // 入力中はリストを無効にする
                mList.setEnabled(false);
                // This fragment receives Done and Enter from the field through onEditorAction.
                mIFaxDirectInputEdit.setOnEditorActionListener(AddressListFragment.this);
                getUIManager().openSkb(
                        mIFaxDirectInputEdit,
                        (View) mIFaxDirectInputEdit.getParent(),
                        mIFaxDirectInputEdit.getInputType());
                // The option menu stays hidden until closeSoftKeyboard shows it again.
                getUIManager().hideOptionMenu();
            }
        };

        Handler handler = new Handler();

        handler.postDelayed(delayOpenSkb, delay);
    }

    private void onClickSetSmtp(View view) {
        if (!view.isEnabled()) {
            return;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        Buzzer.play(0);

        ParamSet param = new ParamSet();
        // Opens the direct SMTP popup for the selected data index as a child popup, so this list
        // is no longer in front.
        Fragment dest = DirectSmtpFragment
                .newInstance(getCurrentDestIndex(),
                        UIEventId.PopupMode.POPUP_ALWAYS);
        mChildFragment = dest;
        param.put("FRAGMENT", dest);
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW,
                        param));
        mFront = false;

        cleanListView();
    }

    /**
     * 宛先を解除する。
     */
    private void onClickCancelDest(View view) {
        if (!view.isEnabled()) {
            return;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        Buzzer.play(0);

        removeAddress();

    }

    private void removeAddress() {

        // 選択されたアドレスを取得する
        FaxDestinationSettingDataHolder dataHolder =
                (FaxDestinationSettingDataHolder) getUIManager()
                        .getSmartAppApplication()
                        .getDestinationSettingDataHolder();
        DestinationSetting dest = dataHolder
                .getDestinationSetting();
        // Items are collected first and deleted afterwards, so one deletion cannot shift indices
        // still to be looked up; with 4 items and rows 0 and 2 checked, indices 3 and 1 are
        // collected.
        List<DestinationSettingItem> dests = new ArrayList<DestinationSettingItem>();
        for (int i = 0; i < mList.getCount(); i++) {
            if (getItemChecked(i)) {
                int index = mAdapter.getReversePosition(i);
                dests.add(dest.get(index));
            }
        }

        // アドレス一覧から選択されたアドレスを削除する
        for (DestinationSettingItem item : dests) {
            mAdapter.removeDestinationSettingItem(item);
        }

        // The selection is cleared before the update event, whose handler closes the list when no
        // destinations remain.
        cleanListView();

        // 宛先情報が変更されたことを通知
        getUIManager().sendUIEvent(
                new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                        null));

    }

    @Override
    public void onClick(View view) {
        // Disabled or hidden views are ignored here, and each handler below checks the same again.
        if (!view.isEnabled()) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        // Dispatch is by identity against the stored button references.
        if (view == mOKButton) {
            onClickPrev(view);
        } else if (view == mExpandGroupButton) {
            onClickExpandGroup(view);
        } else if (view == mRegistAddrButton) {
            onClickRegistAddr(view);
        } else if (view == mChangeDestButton) {
            onClickChangeDest(view);
        } else if (view == mSetSmtpButton) {
            onClickSetSmtp(view);
        } else if (view == mCancelDestButton) {
            onClickCancelDest(view);
        }
    }

    /**
     * アドレスリストのアドレスをクリックして選択状態を切り替える。
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {

        if (!view.isEnabled()) {
            return;
        }

        // Clicks are ignored while touch input is disabled.
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore Click");
            return;
        }

        Buzzer.play(0);

        // 選択状態を変更する
        toggleItemChecked(position);

        // 選択されたアイテムの位置を編集対象として保持する
        if (getItemChecked(position)) {
            mEdittingItemPosition = position;
        }

        updateButton();

        // Redraws the rows so their activated state follows the new selection.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Run after each action so that no stale list position is left pointing at moved data.
     */
    private void cleanListView() {

        // 後始末
        clearItemChecked();

        // ボタン更新
        updateButton();

        mAdapter.notifyDataSetChanged();

    }

    private void updateButton() {

        SmartFaxApplication app = (SmartFaxApplication) getUIManager()
                .getSmartAppApplication();
        MachineStatus machineStatus = app.getMachineStatus();
        AuthSettingDataHolder authSet = app.getAuthSettingDataHolder();
        FaxDestinationSettingDataHolder dest =
                (FaxDestinationSettingDataHolder) getUIManager()
                        .getSmartAppApplication()
                        .getDestinationSettingDataHolder();

        // Visibility is decided first: a fax destination limit hides both the register and change
        // buttons; otherwise change is shown, and register is shown only when user additions are
        // not restricted, the user is not a machine administrator and user-tools address editing
        // is available.
        int buttonTypeBookVisible = View.INVISIBLE;
        int buttonTypeManualVisible = View.INVISIBLE;
        if (machineStatus.getDestAddressUseLimitFax()) {
            buttonTypeBookVisible = View.INVISIBLE;
            buttonTypeManualVisible = View.INVISIBLE;
        } else {
            // ユーザーの登録が制限されているかチェック
            if (machineStatus
                    .getRestrictAddingOfUserDestinationsFax()
                    || authSet.isMachineAdministrator()) {
                buttonTypeBookVisible = View.INVISIBLE;
            } else {
                // ユーザーの登録制限がなければ、ユーザーツールのアドレス帳編集(新規)が利用可能かチェック
                if (machineStatus.getUserToolsAddress()) {
                    buttonTypeBookVisible = View.VISIBLE;
                }
            }
            buttonTypeManualVisible = View.VISIBLE;
        }

        mRegistAddrButton.setVisibility(buttonTypeBookVisible);
        mChangeDestButton.setVisibility(buttonTypeManualVisible);

        boolean isReady = isReady();

        // Everything is disabled first, and each case below enables only what applies to it.
        disableAllButton();

        // 処理中の場合
        if (mAdapter.isProcessing()) {
            // 常に無効
            return;
        }

        int checkedCount = getCheckedItemCount();
        // With nothing selected, only registering a new entry is possible, and only once startup
        // has reached RUN.
        if (checkedCount <= 0) {
            // 宛先が選択されていない場合
            getUIManager().setViewEnabled(mRegistAddrButton, isReady);
            return;

        } else if (checkedCount == 1) {
            // 宛先が選択されている場合
            DestinationSettingItem item = getCurrentDestItem();

            // A single non-manual selection, such as an address-book item, can only be removed.
            if (!(item instanceof FaxAddressManualDestinationSetting)) {
                getUIManager().setViewEnabled(mCancelDestButton, true);

                return;
            }

            FaxAddressManualDestinationSetting manualDest = (FaxAddressManualDestinationSetting) item;

            // アドレス帳登録ボタン
            getUIManager().setViewEnabled(mRegistAddrButton, isReady);

            // 「宛先変更」ボタン
            if (dest.isEnableReEnter(manualDest)) {
                FaxAddressManualDestinationSetting currDest = (FaxAddressManualDestinationSetting) getCurrentDestItem();
                if (currDest.getLdapName() == null) {
                    // 「マニュアル」の場合は非活性
                } else {
                    getUIManager().setViewEnabled(mChangeDestButton, true);
                }
            } else {
                getUIManager().setViewEnabled(mChangeDestButton, true);
            }

            // SMTP指定
            if (DestinationKind.IFAX.getValue().equals(
                    manualDest.getDestinationKind())) {
                mSetSmtpButton.setVisibility(View.VISIBLE);
            }
        } else {
            // 宛先が複数選択されている場合
        }
        // 宛先リセット
        getUIManager().setViewEnabled(mCancelDestButton, true);

    }

    /**
     * 起動状態が「RUN」へ遷移したかを返す。
     */
    private boolean isReady() {
        boolean isReady = false;
        SmartFaxService appService = (SmartFaxService) getUIManager()
                .getAppService();
        if (appService != null) {
            SmartFaxStartup startup = (SmartFaxStartup) appService.getStartup();
            // False whenever no service is available.
            isReady = startup.getStartupState() == SmartAppStartup.StartupState.RUN;
        }
        return isReady;
    }

    /**
     * CLOSE要求
     */
    void closeSelf() {
        // Posted to a Handler, so the close request naming this fragment is sent after the current
        // event handling returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ParamSet parm = new ParamSet();
                parm.put("FRAGMENT", AddressListFragment.this);
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(),
                                UIEventId.UIEVENT_CLOSE_POPUPWINDOW, parm));
            }
        });
    }

    private boolean isIFaxDirectInput() {

        // Uses the topmost selected row, as every getCurrentDestItem caller does.
        DestinationSettingItem item = getCurrentDestItem();

        if (item instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting manualDest = (FaxAddressManualDestinationSetting) item;
            if (DestinationKind.IFAX.getValue().equals(
                    manualDest.getDestinationKind())) {
                return true;
            }
        }
        return false;
    }

    DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Each notifyDataSetChanged hides the list while a command runs and shows it
            // otherwise.
            setListShown(!mAdapter.isProcessing());
        };
    };

    void closeSoftKeyboard(boolean close) {
        getUIManager().showOptionMenu();
        // Order matters here: the edited row is finished with mEdittingDestItem before that field
        // is cleared, and the placeholders are removed while getCount still includes them.
        cleanListView();

        View view = mList.getChildAt(0);

        // The close flag comes from onEditorAction: true after a rejected address, false after an
        // accepted one.
        AddressItemView.closeSoftKeyboardPreparation(view, mEdittingDestItem,
                close);

        mIFaxDirectInputEdit = null;
        mEdittingDestItem = null;
        getUIManager().closeSkb();

        // Enable Scroll
        mList.setEnabled(true);

        // 元データに戻して、Adapter(ListView)を変更したことを通知する。
        mAdapter.delEmptyDestinationSettingItem();
        mAdapter.setIFaxEdit(false);

        // The update event's handler redraws the list, now without the placeholders.
        getUIManager().sendUIEvent(
                new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                        null));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done without a key event, or the Enter key, ends the edit; any other action on the
        // field is returned as handled.
        if (v.getId() == mIFaxDirectInputEdit.getId()) {
            if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                getUIManager().closeSkb();
                // An invalid address schedules the error dialog and ends the edit, returning true;
                // a valid one ends the edit and returns false.
                if (!checkAddressForConfirmSend(mIFaxDirectInputEdit.getText()
                        .toString())) {
                    closeSoftKeyboard(true);
                } else {
                    closeSoftKeyboard(false);
                    return false;
                }
            }
        }
        return true;
    }

    private int getMaxMailAddress() {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager()
                .getSmartAppApplication();
        FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();
        // Limit handed to the inline edit field when it is prepared.
        int max = holder.getMaxMailAddress();
        return max;
    }

    /**
     * Returns null when nothing is selected; with several rows selected, it returns the one
     * nearest the top.
     */
    private DestinationSettingItem getCurrentDestItem() {
        FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();
        DestinationSetting dest = holder
                .getDestinationSetting();
        DestinationSettingItem item = null;
        int index = getCurrentDestIndex();
        if (index >= 0) {
            item = dest.get(index);
        }
        return item;
    }

    private int getCurrentDestIndex() {
        int index = -1;
        // Scans list positions from the top and maps the first checked one to a data index; -1
        // means nothing is checked.
        for (int i = 0; i < mList.getCount(); i++) {
            if (getItemChecked(i)) {
                index = mAdapter.getReversePosition(i);
                break;
            }
        }
        return index;
    }

    boolean checkAddressForConfirmSend(String address) {
        // Returns at once; the dialog itself appears 200 ms later.
        if (!FaxUtils.checkIFaxAddress(address)) {
            showInvalidAddressDialog();
            return false;
        }

        return true;
    }

    void showInvalidAddressDialog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle eventParams = new Bundle();
                // The dialog's event parameters carry this fragment's tag, so the confirm handler
                // can tell its own dialogs apart from others.
                eventParams.putString("FRAGMENT_TAG", getTag());

                DialogFragment dialog = new BlueDialogFragment.Builder()
                        .setOpenBuzzer(1)
                        .setMessage(R.string.txid_fax_dialg_msg_dest_is_incorrect)
                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm,
                                LocalUIEventId.UIEVENT_CONFIRM_INVALID_ADDRESS, true)
                        .setAppReset(false, true)
                        .setEventParams(eventParams)
                        .build();

                ParamSet param = new ParamSet();
                param.put("DIALOG_FRAGMENT", dialog);
                // The dialog is shown under the tag MESSAGE_INPUT_ERROR, which is separate from
                // this fragment's tag.
                param.put("FRAGMENT_TAG", "MESSAGE_INPUT_ERROR");

                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(),
                                UIEventId.UIEVENT_SHOW_DIALOG, param));
            }

        }, 200);
    }

    private void toggleItemChecked(int position) {
        // Toggles one list position and does nothing after the view has been destroyed.
        if (mCheckStates != null) {
            if (mCheckStates.get(position)) {
                mCheckStates.clear(position);
            } else {
                mCheckStates.set(position);
            }
        }
    }

    private boolean getItemChecked(int position) {
        return (mCheckStates == null) ? false : mCheckStates.get(position);
    }

    private void clearItemChecked() {
        if (mCheckStates != null) {
            mCheckStates.clear();
        }
    }

    private int getCheckedItemCount() {
        // Number of set bits, which is the count of selected rows; 0 when there is no view.
        return (mCheckStates == null) ? 0 : mCheckStates.cardinality();
    }
}
