/*
 * Shows a popup list of recent fax or IFax destinations and lets the user pick some to add to the
 * calling screen. onCreate asks the app service for the history through a command, and the adapter
 * filters and stores the result; a DataSetObserver then refreshes the view whenever the adapter
 * changes. Each row tap toggles selection and checks the broadcast limit, which may raise a
 * dialog; that dialog's deselect button comes back as a local UI event and undoes the last toggle.
 * OK posts the selected items to the caller's fragment tag and closes; a row's register button
 * sends the entry to the address book instead. The click paths turn touch off, and onDestroyView
 * turns it back on.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.DialogFragment;
import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.MachineStatus;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxEventId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.DateUtil;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody;

/**
 * Popup fragment whose HistoryAdapter is created in onCreate and outlives the views created in
 * onCreateView, so the history request is not repeated when only the view is rebuilt.
 */
public class AddressHistoryFragment extends SmartAppFragment {

    /**
     * Argument key for how many destinations the caller already holds; toggleSelectedItem adds
     * this to the history selection when checking the broadcast limit.
     */
    static final String ARGS_COUNT_ADDRESS = "COUNT_ADDRESS";

    private static final String TAG = "UI:AD:AH";

    /**
     * この画面のみで使うUIEventID.
     */
    enum LocalUIEventId implements GenericId {
        /**
         * Fired by the error and confirm dialogs to undo the most recent toggle; getActions
         * subscribes to it and mLocalUIEventMap handles it.
         */
        UIEVENT_DESELECT_ADD_DESTINATION;
    }

    /**
     * Caller's fragment tag, sent back as FRAGMENT_TAG together with the selected destinations in
     * saveHistoryAddress.
     */
    String mTargetTag;
    /**
     * Stays 0 when the arguments hold no count, so then only history selections count against the
     * broadcast limit.
     */
    int mCountAddress;

    HistoryAdapter mAdapter = null;
    View mOkButton = null;
    View mCancelButton = null;
    ListView mList = null;
    /**
     * Captured once in onCreate; the history result is filtered by available line only when this
     * is FAX.
     */
    private DestinationKind mDestinationKind;
    /**
     * Lines the machine supports; isEnabled disables rows whose CLOUD, SIP or H323 line is not in
     * this list.
     */
    List<FaxAddressManualDestinationSetting.Line> mSupportedLineList;

    TextView mGuidance = null;
    View mNoRecord = null;

    /**
     * Receivers for fax UI events, looked up first by getActionReceiver; a job setting update just
     * refreshes visibility through updateView.
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    updateView();
                }
            });
        };
    };

    final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(LocalUIEventId.class) {
        {
            put(LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The dialogs carry no row index, so the adapter's last clicked index is used;
                    // that row was just added, so toggling it again removes it. Example: tapping
                    // row 3 over the limit adds it, the dialog's confirm button fires this event,
                    // and toggleSelectedItem(3) drops it from the selection.
                    int position = mAdapter.getLastClickedIndex();
                    mAdapter.toggleSelectedItem(position);
                }
            });
        };
    };
    // Display name resource ID for each fax line.
    static final Map<FaxAddressManualDestinationSetting.Line, Integer> LINE_NAME_MAP = new EnumMap<FaxAddressManualDestinationSetting.Line, Integer>(
            FaxAddressManualDestinationSetting.Line.class) {
        {
            put(FaxAddressManualDestinationSetting.Line.G3, R.string.txid_fax_com_feed20_g3);
            put(FaxAddressManualDestinationSetting.Line.EXT,
                    R.string.txid_fax_com_feed20_g3_private_line);
            put(FaxAddressManualDestinationSetting.Line.G3_1,
                    R.string.txid_fax_com_feed20_g3_1);
            put(FaxAddressManualDestinationSetting.Line.G3_1_EXT,
                    R.string.txid_fax_com_feed20_g3_1_private_line);
            put(FaxAddressManualDestinationSetting.Line.G3_2,
                    R.string.txid_fax_com_feed20_g3_2);
            put(FaxAddressManualDestinationSetting.Line.G3_2_EXT,
                    R.string.txid_fax_com_feed20_g3_2_private_line);
            put(FaxAddressManualDestinationSetting.Line.G3_3,
                    R.string.txid_fax_com_feed20_g3_3);
            put(FaxAddressManualDestinationSetting.Line.G3_3_EXT,
                    R.string.txid_fax_com_feed20_g3_3_private_line);
            put(FaxAddressManualDestinationSetting.Line.G3_AUTO,
                    R.string.txid_fax_com_feed20_g3_auto);
            put(FaxAddressManualDestinationSetting.Line.EXT_AUTO,
                    R.string.txid_fax_com_feed20_g3_private_line_auto);
            put(FaxAddressManualDestinationSetting.Line.IG3,
                    R.string.txid_fax_com_feed20_ig3);
            put(FaxAddressManualDestinationSetting.Line.IG3_EXT,
                    R.string.txid_fax_com_feed20_ig3_private_line);
            put(FaxAddressManualDestinationSetting.Line.G4,
                    R.string.txid_fax_com_feed20_g4);
            put(FaxAddressManualDestinationSetting.Line.H323,
                    R.string.txid_fax_com_feed20_h323);
            put(FaxAddressManualDestinationSetting.Line.SIP,
                    R.string.txid_fax_com_feed20_sip);
            put(FaxAddressManualDestinationSetting.Line.CLOUD,
                    R.string.txid_fax_com_feed20_cloud);
        }
    };

    /**
     * OK handler: ignores the click unless the button is enabled and visible, and ignores it while
     * touch is blocked so a double tap cannot send the selection twice.
     */
    final View.OnClickListener mOnClickOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {

                // タッチ不可の場合
                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                    return;
                }
                // Touch is blocked before saving and closing; it is only turned back on in
                // onDestroyView when the popup's view goes away.
                getUIManager().setTouchable(false);

                //Buzzer
                Buzzer.play(0);

                // 履歴アドレスの保存処理
                saveHistoryAddress();

                // ポップアップを閉じる
                closeSelf();
            }
        }
    };

    /**
     * Cancel handler: same guards as OK, but closes without posting any selection.
     */
    final View.OnClickListener mOnClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
                // タッチ不可の場合
                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                    return;
                }
                getUIManager().setTouchable(false);

                // Buzzer
                Buzzer.play(0);

                // 画面を閉じる
                closeSelf();
            }
        }
    };

    /**
     * Row tap: the row view's enabled state is set in getView, so rows made unusable there make no
     * sound and do not change the selection.
     */
    final AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (view.isEnabled()) {
                // Buzzer
                Buzzer.play(0);
                mAdapter.toggleSelectedItem(position);
            }
        }
    };

    /**
     * Builds the popup with its caller tag, the caller's address count and POPUP_ALWAYS mode in
     * the arguments read by onCreate.
     */
    public static Fragment newInstance(String tag, int countAddress) {

        Fragment f = new AddressHistoryFragment();
        Bundle args = new Bundle();
        args.putString("FRAGMENT_TAG", tag);
        args.putInt(ARGS_COUNT_ADDRESS, countAddress);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        f.setArguments(args);
        return f;

    }

    /**
     * Reads the arguments and the destination settings, then starts the history request at once,
     * before any view exists; the observer below copes with the result arriving early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 呼び元画面のフラグメントタグを取得
        Bundle args = getArguments();
        if (args != null) {
            mTargetTag = args.getString("FRAGMENT_TAG");
            mCountAddress = args.getInt(ARGS_COUNT_ADDRESS, 0);
        }

        // The destination kind and supported lines are read here once; later changes to the
        // settings are not seen by this popup.
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder)app.getDestinationSettingDataHolder();
        mDestinationKind = destSetting.getSelectedDestinationKind();
        mSupportedLineList = destSetting.getSupportedLine();

        mAdapter = new HistoryAdapter();
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mAdapter.requestGetHistory(destSetting.getSelectedDestinationKind());
    }

    /**
     * Runs on every notifyDataSetChanged, both when the history loads and on each toggle. The
     * getView check skips updateView when the result arrives before onCreateView or after
     * onDestroyView, because updateView needs the view fields.
     */
    DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (getView() != null) {
                updateView();
            }
        }
    };

    /**
     * Wires the title, guidance, buttons and list; the guidance text differs depending on whether
     * the per-row register button is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.smartfax_addresshistory, container, false);


        TextView view = (TextView)root.findViewById(R.id.popup_title);
        view.setText(R.string.txid_fax_history_ttl_select_history);

        mGuidance = (TextView)root.findViewById(R.id.popup_guidance);
        mGuidance.setText(isVisibleAddAddress() ? R.string.txid_fax_history_txt_select_history
                : R.string.txid_fax_history_txt_select_history2);

        mOkButton = root.findViewById(R.id.popup_btok);
        mOkButton.setOnClickListener(mOnClickOk);

        mCancelButton = root.findViewById(R.id.popup_btcancel);
        mCancelButton.setOnClickListener(mOnClickCancel);

        mList = (ListView)root.findViewById(R.id.popup_listview);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mOnItemClick);

        mNoRecord = root.findViewById(R.id.txt_no_record);

        // Applies the current load state immediately, in case the history already arrived before
        // the view was created.
        updateView();

        return root;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // Changes the back button state while this popup is showing; onDetach resets it from the
        // activity's own canUseBackButton.
        changeEnableBackButton(1);
        super.onResume();
    }

    @Override
    public void onDetach() {
        SmartAppActivity app = (SmartAppActivity)getUIManager();
        changeEnableBackButton(app.canUseBackButton());
        super.onDetach();
    }

    /**
     * Drops listeners and the adapter from the views so they do not hold this fragment; mAdapter
     * itself is kept because it belongs to the fragment, not the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mGuidance = null;

        mOkButton.setOnClickListener(null);
        mOkButton = null;

        mCancelButton.setOnClickListener(null);
        mCancelButton = null;

        mList.setAdapter(null);
        mList.setOnItemClickListener(null);
        mList = null;

        mNoRecord = null;

        // タッチ可能に戻す
        getUIManager().setTouchable(true);
    }

    /**
     * The no-record text shows only once the history has loaded and is empty; before loading, the
     * guidance and an empty list are shown instead. Example: three FAX entries that all use
     * unavailable lines are filtered down to zero, so the no-record text appears.
     */
    void updateView() {
        if (mAdapter.isLoaded() && mAdapter.isEmpty()) {
            mGuidance.setVisibility(View.INVISIBLE);
            mList.setVisibility(View.INVISIBLE);
            mNoRecord.setVisibility(View.VISIBLE);
        } else {
            mGuidance.setVisibility(View.VISIBLE);
            mList.setVisibility(View.VISIBLE);
            mNoRecord.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the loaded history array and the set of selected entries. Selection membership relies
     * on RecentDestination's equals and hashCode. The adapter is also the click listener for each
     * row's register button.
     */
    class HistoryAdapter extends BaseAdapter implements View.OnClickListener {

        GetRecentDestinationsResponseBody.RecentDestination[] mArray = null;
        Set<GetRecentDestinationsResponseBody.RecentDestination> mSelected = new HashSet<GetRecentDestinationsResponseBody.RecentDestination>();
        private int mLastClickedIndex = -1;
        private boolean mIsLoaded = false;

        /**
         * Requests only while nothing is loaded. If the service is null no command runs, mIsLoaded
         * stays false, and the list stays empty without the no-record text.
         */
        public void requestGetHistory(DestinationKind kind) {
            if (mArray == null) {
                ParamSet params = new ParamSet();
                params.put("DEST_KIND", kind);
                SmartAppCommand cmd = new SmartAppCommand(SmartFaxCmdId.REQUEST_GET_RECENT_DESTINATIONS, params) {
                    @Override
                    protected void onExecuted() {
                        // For FAX kind, entries without a fax part or on a line that
                        // isFaxAvailable rejects are removed. The check uses the fragment's
                        // mDestinationKind, not the kind argument. A null result stays null, so
                        // getCount is 0 and the screen shows no records.
                        mArray = (GetRecentDestinationsResponseBody.RecentDestination[])getResults().get("RECENT_DESTS");
                        if (mDestinationKind == DestinationKind.FAX) {
                            if (mArray != null) {
                                List<GetRecentDestinationsResponseBody.RecentDestination> list = new ArrayList<>();
                                for (GetRecentDestinationsResponseBody.RecentDestination rest : mArray) {
                                    GetRecentDestinationsResponseBody.Fax fax = rest.getFax();
                                    if (fax != null) {
                                        if (FaxDestinationSettingDataHolder.isAvailableLine(fax.getLine())) {
                                            list.add(rest);
                                        }
                                    }
                                }
                                mArray = list.toArray(new GetRecentDestinationsResponseBody.RecentDestination[list.size()]);
                            }

                        }
                        // The array has just been replaced, so old selections are cleared; the
                        // loaded flag and the change notice then drive updateView through the
                        // observer.
                        mSelected.clear();
                        mIsLoaded = true;
                        notifyDataSetChanged();
                    }
                };

                SmartFaxService service = (SmartFaxService)getUIManager().getAppService();
                if (service != null)
                    service.executeCommand(cmd);
            }
        }

        /**
         * Returns true only when the item was added. The limit counts history selections plus
         * mCountAddress. Example: caller holds 2, a third history pick makes 5 against a limit of
         * 4, giving ERROR_OVER_BROADCAST; a limit below 2 gives ERROR_BROADCAST. The item stays
         * selected until the dialog's button fires the deselect event.
         */
        public boolean toggleSelectedItem(int position) {
            boolean result = false;
            GetRecentDestinationsResponseBody.RecentDestination item = getItem(position);
            // Recorded even when the item is null, so the deselect event always targets the latest
            // tap.
            mLastClickedIndex = position;
            if (item != null) {
                if (mSelected.contains(item)) {
                    mSelected.remove(item);
                    notifyDataSetChanged();
                } else {
                    mSelected.add(item);
                    notifyDataSetChanged();

                    int countSelected = mSelected.size() + mCountAddress;
                    if (countSelected > getBroadcastFaxNum()) {
                        if (getBroadcastFaxNum() < 2) {
                            showAddressErrorDialog(AbsAddressFragment.AddressError.ERROR_BROADCAST);
                        } else {
                            showAddressErrorDialog(AbsAddressFragment.AddressError.ERROR_OVER_BROADCAST);
                        }
                    } else {
                        // Asks for confirmation only when more than one history item is selected;
                        // mCountAddress is not part of this test.
                        if (getConfirmAddDestination() && mSelected.size() > 1) {
                            showDialogConfirmAddition();
                        }
                    }
                    result = true;
                }
            }
            return result;
        }

        /**
         * Walks mArray rather than the set, so the result follows list order, not tap order; it is
         * an empty array when nothing is selected or nothing has loaded.
         */
        public GetRecentDestinationsResponseBody.RecentDestination[] getSelectedItems() {
            List<GetRecentDestinationsResponseBody.RecentDestination> list =
                    new ArrayList<GetRecentDestinationsResponseBody.RecentDestination>();
            if (mArray != null) {
                for (GetRecentDestinationsResponseBody.RecentDestination item : mArray) {
                    if (mSelected.contains(item)) {
                        list.add(item);
                    }
                }
            }
            return list.toArray(new GetRecentDestinationsResponseBody.RecentDestination[list.size()]);
        }

        public boolean isLoaded() {
            return mIsLoaded;
        }

        @Override
        public int getCount() {
            // Zero until the command result arrives, or when it returns no array.
            return (mArray != null) ? mArray.length : 0;
        }

        @Override
        public GetRecentDestinationsResponseBody.RecentDestination getItem(int position) {
            return (mArray != null) ? mArray[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * IFax rows are always usable. Fax rows compare their line string with the Line enum
         * values: CLOUD, SIP and H323 are blocked while the handset is on hook, and any of these
         * three is blocked when it is missing from mSupportedLineList. Rows with neither part are
         * disabled.
         */
        @Override
        public boolean isEnabled(int position) {
            GetRecentDestinationsResponseBody.RecentDestination item = getItem(position);
            if (item == null) {
                Logger.e(TAG, "List item is null.");
                return false;
            }

            GetRecentDestinationsResponseBody.IFax ifax = item.getIFax();
            if (ifax != null) {
                return true;
            }
            GetRecentDestinationsResponseBody.Fax fax = item.getFax();
            if (fax == null) {
                Logger.e(TAG, "Fax/IFax is null.");
                return false;
            }

            String faxLine = fax.getLine();

            String telLineState = ((FaxUIManager)getUIManager()).getCurTelLineStatus();
            if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(telLineState)) {
                if (FaxAddressManualDestinationSetting.Line.CLOUD.getValue().equals(faxLine) ||
                        FaxAddressManualDestinationSetting.Line.SIP.getValue().equals(faxLine) ||
                        FaxAddressManualDestinationSetting.Line.H323.getValue().equals(faxLine)) {
                    return false;
                }
            }

            if ((!mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.CLOUD) &&
                    FaxAddressManualDestinationSetting.Line.CLOUD.getValue().equals(faxLine)) ||
                (!mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.SIP) &&
                        FaxAddressManualDestinationSetting.Line.SIP.getValue().equals(faxLine)) ||
                (!mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.H323) &&
                        FaxAddressManualDestinationSetting.Line.H323.getValue().equals(faxLine))) {
                return false;
            }

            return true;
        }

        /**
         * Rebinds a row on each call: selection highlight, date and time, then address and line
         * depending on the destination kind, and finally the register button.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.smartfax_addresshistory_item, null);
            }

            View    listBase = convertView.findViewById(R.id.redial_list_button);
            View background = convertView.findViewById(R.id.addresshistory_background);
            View       check = convertView.findViewById(R.id.addresshistory_check);
            TextView    date = (TextView)convertView.findViewById(R.id.addresshistory_date);
            TextView    time = (TextView)convertView.findViewById(R.id.addresshistory_time);
            TextView address = (TextView)convertView.findViewById(R.id.addresshistory_address);
            TextView subaddr = (TextView)convertView.findViewById(R.id.addresshistory_subaddr);
            TextView    line = (TextView)convertView.findViewById(R.id.addresshistory_line);
            View      regist = convertView.findViewById(R.id.addresshistory_regist);

            GetRecentDestinationsResponseBody.RecentDestination item = getItem(position);
            if (item == null) {
                Logger.e(TAG, "List item is null.");
                return convertView;
            }

            // 選択状態
            if (mSelected.contains(item)) {
                background.setSelected(true);
                check.setSelected(true);
            } else {
                background.setSelected(false);
                check.setSelected(false);
            }

            // The RFC 3339 time is split by DateUtil into separate date and time strings for the
            // two text views.
            Pair<String, String> datetime = ((FaxUIManager)getUIManager()).getDateUtil().getTimeFromRFC3339(item.getTime(), DateUtil.DateFontSize.FONT_SIZE_18);

            date.setText((String)datetime.first);
            time.setText((String)datetime.second);

            if (DestinationKind.FAX.getValue().equals(item.getDestinationKind())) {
                GetRecentDestinationsResponseBody.Fax fax = item.getFax();
                if (fax == null) {
                    Logger.e(TAG, "Fax is null.");
                    return convertView;
                }
                // When the register button is visible, only the background and check are disabled
                // so the row can still be registered; otherwise the whole row base is disabled.
                if (!isEnabled(position)) {
                    // enabled == false
                    if (isVisibleAddAddress()) {
                        setViewEnabled(background, false);
                        setViewEnabled(check, false);
                    } else {
                        setViewEnabled(listBase, false);
                    }
                } else {
                    // enabled == true.
                    setViewEnabled(listBase, true);
                    setViewEnabled(background, true);
                    setViewEnabled(check, true);
                }
                address.setText(fax.getFaxNumber());
                subaddr.setText("");
                line.setText(getLineName(fax.getLine()));
            } else if (DestinationKind.IFAX.getValue().equals(item.getDestinationKind())) {
                GetRecentDestinationsResponseBody.IFax ifax = item.getIFax();
                if (ifax == null) {
                    Logger.e(TAG, "IFax is null.");
                    return convertView;
                }
                address.setText(ifax.getMailAddress());
                subaddr.setText("");
                line.setText("");
            } else {
                Log.e("getView(int position, View convertView, ViewGroup parent) ", "item.getDestinationKind() not equal FAX,IFAX");
            }

            // The position is stored as the tag so onClick can find the entry; the button is
            // hidden unless adding user destinations is allowed.
            regist.setOnClickListener(this);
            regist.setTag(position);
            regist.setVisibility(isVisibleAddAddress() ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }

        /**
         * Register button handler: blocks touch, shows the wait indicator, then sends the entry at
         * the tagged position to registAddressBook.
         */
        @Override
        public void onClick(View v) {

            // タッチ不可の場合
            if (!getUIManager().isTouchable()) {
                Logger.d(TAG, "Ignore Click");
                return;
            }

            // Buzzer
            Buzzer.play(0);
            getUIManager().setTouchable(false);

            // 待ち時間表示
            ((FaxUIManager)getUIManager()).showPleaseWaitInLegacySwitching();

            // the address book registration
            Integer position = (Integer)v.getTag();
            registAddressBook(mArray[position]);
        }

        /**
         * Reads the broadcast limit from the destination settings on every call, so the value is
         * current each time it is used.
         */
        int getBroadcastFaxNum() {
            SmartFaxApplication app =
                    (SmartFaxApplication) getUIManager().getSmartAppApplication();
            FaxDestinationSettingDataHolder destSetting =
                    (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
            return destSetting.getSupportedFax();
        }

        /**
         * True when the settings ask for confirmation before adding another destination.
         */
        boolean getConfirmAddDestination() {
            SmartFaxApplication app =
                    (SmartFaxApplication) getUIManager().getSmartAppApplication();
            FaxDestinationSettingDataHolder destSetting =
                    (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
            return destSetting.getSupportedConfirmAddDestination();
        }

        int getLastClickedIndex() {
            return mLastClickedIndex;
        }

        /**
         * Maps the error to a message; any other value leaves resourceId at 0 and shows nothing.
         * The confirm button fires the deselect event, so the item that went over the limit is
         * removed.
         */
        private void showAddressErrorDialog(AbsAddressFragment.AddressError error) {
            int resourceId = 0;
            switch (error) {
            case ERROR_BROADCAST:
                // ファクス同報
                resourceId = R.string.txid_fax_dialg_msg_cannot_set_multi_dests;
                break;
            case ERROR_OVER_BROADCAST:
                // ファクス同報
                resourceId = R.string.txid_fax_dialg_msg_dest_is_over2;
                break;
            default:
                break;
            }
            if (resourceId != 0) {
                DialogFragment dialog =
                        new BlueDialogFragment.Builder()
                                .setOpenBuzzer(1)
                                .setMessage(resourceId)
                                .setPositiveButton(
                                        R.string.txid_fax_dialg_btn_confirm,
                                        LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, true)
                                .setAppReset(false, true)
                                .build();
                ParamSet param = new ParamSet();
                param.put("DIALOG_FRAGMENT", dialog);
                param.put("FRAGMENT_TAG", "MESSAGE_INPUT_ERROR");
                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
            }
        }

        /**
         * "Add" has no event and keeps the new selection; "not add" fires the deselect event and
         * removes it.
         */
        private void showDialogConfirmAddition() {
            DialogFragment dialog =
                    new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_add_dest)
                            .setPositiveButton(
                                    R.string.txid_fax_dialg_btn_add, null, true)
                            .setNegativeButton(
                                    R.string.txid_fax_dialg_btn_not_add,
                                    LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, true)
                            .setAppReset(false, true)
                            .build();
            ParamSet param = new ParamSet();
            param.put("DIALOG_FRAGMENT", dialog);
            param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
        }
    }

    /**
     * Converts the line string to a Line value and then to its display name; returns an empty
     * string when the value is not supported or has no entry in LINE_NAME_MAP.
     */
    String getLineName(String line) {
        FaxAddressManualDestinationSetting.Line l = FaxAddressManualDestinationSetting.Line.getSupportedValue(line);

        if (l != null) {
            Integer resourceId = LINE_NAME_MAP.get(l);
            if (resourceId != null) {
                return getResources().getString(resourceId);
            }
        }

        return "";
    }

    // 履歴アドレスの保存処理
    void saveHistoryAddress() {
        GetRecentDestinationsResponseBody.RecentDestination[] list = mAdapter.getSelectedItems();

        // 呼び元画面にイベントを投げる
        ParamSet param = new ParamSet();
        param.putString("FRAGMENT_TAG", mTargetTag);
        param.put("RECENT_DESTS", list);
        getUIManager().sendUIEvent(
                new UIEvent(
                        null,
                        FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_HISTORY,
                        param));
    }

    /**
     * Builds the registration parameters from the history entry; does nothing when the app service
     * is missing.
     */
    void registAddressBook(GetRecentDestinationsResponseBody.RecentDestination item) {
        SmartAppService service = getUIManager().getAppService();
        if (service != null) {
            Logger.d(TAG, "registAddressBook()");
            SmartAppCommand cmd = new AddressbookRegistCommand(FaxDestinationSettingDataHolder.createAddressbookRegistParam(item));
            service.executeCommand(cmd);
        }
    }

    /**
     * Address book registration command; on abort it logs the message and reports a COMMAND_ERROR
     * through the service's address registration error event.
     */
    class AddressbookRegistCommand extends SmartAppCommand {
        public AddressbookRegistCommand(ParamSet params) {
            super(SmartAppCmdId.REQUEST_ADDRESSBOOK_REGIST, params);
        }

        @Override
        public void abort(Exception e) {
            Logger.i("RegistCommand", e.getMessage());
            SmartAppService service = getUIManager().getAppService();
            if (service != null) {
                ParamSet params = new ParamSet();
                params.put("KEY_ADDRESS_REGIST_ERROR_TYPE",
                        SmartFaxEventId.AddressRegistErrorType.COMMAND_ERROR);
                service.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST, params);
            }
        }
    }

    /**
     * Asks the UI manager to close this popup; onDestroyView then turns touch back on.
     */
    void closeSelf() {
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, null));
    }

    /**
     * True only when adding user fax destinations is not restricted, the user is not the machine
     * administrator, and the machine allows user tools address; this controls the guidance text,
     * the register button and how disabled rows are greyed.
     */
    boolean isVisibleAddAddress() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        MachineStatus machine = app.getMachineStatus();
        AuthSettingDataHolder authSetting = app.getAuthSettingDataHolder();

        return !machine.getRestrictAddingOfUserDestinationsFax()
                && !authSetting.isMachineAdministrator()
                && machine.getUserToolsAddress();
    }

    /**
     * Subscribes this fragment to both events; getActionReceiver supplies their handlers.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId tag) {
        UIEventReceiver receiver = null;
        receiver = mFaxUIEventMap.get(tag);
        if (receiver == null) {
            UIEventReceiver localReceiver = mLocalUIEventMap.get(tag);
            if (localReceiver != null) {
                receiver = localReceiver;
            } else {
                receiver = null;
            }
        }
        return receiver;
    }

    @Override
    protected void onBackPressed() {
        Utils.doBackPressed(mCancelButton);
    }
}
