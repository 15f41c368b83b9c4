/*
 * Shows the destination addresses of one standby transmission document, fetches them from the fax
 * service a page at a time, and lets the user edit, add or remove entries. onCreateView attaches
 * the inner adapter to the list and starts the first fetch. Each
 * UpdateTxStanbyFileAddressListCommand asks for LIST_NUM addresses starting at mOffset. On success
 * the page is copied from the application's response data into the shared DestinationSetting list,
 * and UIEVENT_UPDATE_JOB_SETTING is posted so the count and sender are refreshed. Scrolling to the
 * end advances mOffset, and busy or internal errors are retried after a delay under a grayout
 * mask. The fragment and adapter share mOffset, mAddressCount, mIsProcessingCommand and
 * mCanRetryUpdateTxStanbyFileList, and onDestroyView unlocks the file and clears the shared list.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.text.BidiFormatter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.GrayoutFragment;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting.Line;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting.DestType;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileAddressResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileAddressResponseBody.StandbyFileAddress;

/**
 * Screen fragment that subscribes to the fax UI events returned by getActions and handles each one
 * through the matching receiver that getActionReceiver looks up in mFaxUIEventMap.
 */
public class ConfirmDetailSendingFragment extends SmartAppFragment implements View.OnClickListener, View.OnTouchListener{

    private static final String TAG = "SF:UI:SRR:CDSFrg";
    /**
     * Created in onCreate and kept for the whole life of the fragment, so it survives view
     * recreation; onDestroyView only clears its data.
     */
    private StanbyFileListAddressAdapter mAdapter;
    /**
     * Page size sent as NUM and the step by which mOffset advances; for example, the third page is
     * requested with OFFSET 20 and NUM 10.
     */
    private static final int LIST_NUM = 10;
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    static final String ARGS_FILE_NUMBER = "CDS_FILE_NUMBER";
    static final String ARGS_STNDBY_DOCKIND = "CDS_STNDBY_DOCKIND";
    /**
     * Refreshed from every response by updateWithoutListView; while it is null, the sender line is
     * left empty.
     */
    private String mFromAddress = null;
    // Number of the standby document shown
    private String mStandbyDocNum = "";
    /**
     * Compared with "docbox" in checkAddressEdit; when it matches, no row is reported as editable.
     */
    private String mStandbyDocKind = "";
    /**
     * Shows mAddressCount as text; set up in onCreateView.
     */
    private TextView mAddressNum;
    private TextView mSender;
    /**
     * Set in onCreateView and set to null in onDestroyView after the adapter and click listener
     * are detached.
     */
    private ListView mList;
    // Offset of the next page of addresses to fetch
    private int mOffset = 0;
    // Total number of addresses of the document
    private int mAddressCount = 500;
    /**
     * Row tapped last; the UIEVENT_SEND_DOC_ADDRESS_EDIT receiver removes the row at this index.
     */
    private int mSelectposition = 0;

    /**
     * Destination kind values compared with getDestinationKind() in checkAddressEdit, getView and
     * the data holder copy methods.
     */
    static final String ADDRESS_MODE_FAX = "fax";
    static final String ADDRESS_MODE_IFAX = "ifax";
    static final String ADDRESS_MODE_PCMAIL = "pcmail";
    static final String ADDRESS_MODE_FOLDER = "folder";
    static final String ADDRESS_MODE_IPFAX = "ipfax";

    // Whether reaching the end of the list loads the next page
    private boolean mLoad;

    /**
     * Whether the address count has already been taken from the response.
     */
    private boolean mGetAddCount = false;

    /**
     * Whether the document uses SEP code reception.
     */
    private boolean mSepCodeReception = false;

    /**
     * Maps Line value strings to label resources; getLineName lowercases its argument with the
     * English locale before looking it up, so a key matches only if its Line value is itself
     * lowercase.
     */
    static final Map<String, Integer> LINE_NAME_MAP = new HashMap<String, Integer>() {
        {
            put(Line.G3.getValue(), R.string.txid_fax_com_feed20_g3);
            put(Line.EXT.getValue(), R.string.txid_fax_com_feed20_g3_private_line);
            put(Line.G3_1.getValue(), R.string.txid_fax_com_feed20_g3_1);
            put(Line.G3_1_EXT.getValue(), R.string.txid_fax_com_feed20_g3_1_private_line);
            put(Line.G3_2.getValue(), R.string.txid_fax_com_feed20_g3_2);
            put(Line.G3_2_EXT.getValue(), R.string.txid_fax_com_feed20_g3_2_private_line);
            put(Line.G3_3.getValue(), R.string.txid_fax_com_feed20_g3_3);
            put(Line.G3_3_EXT.getValue(), R.string.txid_fax_com_feed20_g3_3_private_line);
            put(Line.G3_AUTO.getValue(), R.string.txid_fax_com_feed20_g3_auto);
            put(Line.EXT_AUTO.getValue(), R.string.txid_fax_com_feed20_g3_private_line_auto);
            put(Line.IG3.getValue(), R.string.txid_fax_com_feed20_ig3);
            put(Line.IG3_EXT.getValue(), R.string.txid_fax_com_feed20_ig3_private_line);
            put(Line.G4.getValue(), R.string.txid_fax_com_feed20_g4);
            put(Line.H323.getValue(), R.string.txid_fax_com_feed20_h323);
            put(Line.SIP.getValue(), R.string.txid_fax_com_feed20_sip);
            put(Line.CLOUD.getValue(), R.string.txid_fax_com_feed20_cloud);
        }
    };

    /**
     * Holder of the destination settings.
     */
    FaxDestinationSettingDataHolder mDestinationSettingDataHolder = null;

    /**
     * Whether a failed address list update may still be retried.
     */
    private boolean mCanRetryUpdateTxStanbyFileList = false;

    /**
     * Whether an address list update command is running.
     */
    private boolean mIsProcessingCommand = false;

    /**
     * Returns the label text for a line name, or an empty string when the name is null or not in
     * LINE_NAME_MAP, which leaves the line field blank.
     */
    private static CharSequence getLineName(Resources r, String name) {
        if (name != null) {
            final Integer nameId = LINE_NAME_MAP.get(name.toLowerCase(Locale.ENGLISH));
            if (nameId != null) {
                return r.getText(nameId.intValue());
            }
        }
        return "";
    }

    /**
     * Stores the document number and kind in the arguments Bundle so onCreate can read them back,
     * including when the framework recreates the fragment.
     */
    public static Fragment newInstance(String docNum, String docKind) {

        final Fragment fragment = new ConfirmDetailSendingFragment();
        final Bundle args = new Bundle();
        args.putString(ARGS_FILE_NUMBER, docNum);
        args.putString(ARGS_STNDBY_DOCKIND, docKind);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing key falls back to "", so mStandbyDocNum and mStandbyDocKind are never null;
        // checkAddressEdit calls equals on the kind.
        Bundle args = getArguments();

        if (args != null) {
            mStandbyDocNum = args.getString(ARGS_FILE_NUMBER, "");
            mStandbyDocKind = args.getString(ARGS_STNDBY_DOCKIND, "");
        }

        // The adapter constructor calls getUIManager(), so it is built here rather than at field
        // initialisation.
        mAdapter = new StanbyFileListAddressAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_confirm_detail_sending, container, false);
        // The back button acts only while the UI is touchable.
        rootView.findViewById(R.id.back_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (getUIManager().isTouchable()) {

                            // Touch is disabled before the close event is sent, so a second tap
                            // before the screen closes is logged and ignored.
                            getUIManager().setTouchable(false);
                            Buzzer.play(0);

                            // Closes this fragment, then asks for the list information to be
                            // requested again.
                            ParamSet param = new ParamSet();
                            param.put("FRAGMENT", ConfirmDetailSendingFragment.this);
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_REQUEST_LIST_INFO, null));

                        } else {
                            Logger.d(TAG, "Ignore Click");
                        }

                    }
                });

        mAddressNum = (TextView) rootView.findViewById(R.id.address_num);
        mSender = (TextView) rootView.findViewById(R.id.sender);

        // The list uses the single adapter built in onCreate, whose rows are the shared
        // DestinationSetting list.
        mList = (ListView) rootView.findViewById(R.id.confirm_detail_listview);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mOnItemClick);

        // Restarts paging for each new view, so the first request uses offset 0, and setDataHolder
        // then replaces the list instead of appending to it.
        mOffset = 0;
        // Starts as true so that an onScroll report of the last row, before any touch, can still
        // load the next page.
        mLoad = true;

        // Sends the first page request; the rows appear only when the command's onExecuted runs.
        updateView();

        // Read here for updateWithoutListView, which runs only from later events, after this
        // assignment.
        mDestinationSettingDataHolder = (FaxDestinationSettingDataHolder) getUIManager().getSmartAppApplication()
                .getDestinationSettingDataHolder();

        // Load the next page when the list is scrolled to its end
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Idle disables loading and a touch scroll enables it; a fling leaves the flag as
                // it was, so loading depends on how the fling started.
                switch (scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        mLoad = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mLoad = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A page is requested only when the last row is visible, loading is enabled,
                // mOffset is below the known count and no request is in flight. For example, with
                // mOffset 0 and mAddressCount 25, the check passes and the page at offset 10 is
                // fetched.
                if((totalItemCount == (firstVisibleItem + visibleItemCount)) && mLoad && mOffset < mAddressCount && !mIsProcessingCommand){
                    // mOffset is advanced before the call because requestUpdateList reads it when
                    // building the command.
                    mOffset += LIST_NUM;
                    updateView();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Unlocks the standby file when the view goes away, using the document number from the
        // arguments.
        ParamSet conf_param = new ParamSet();
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        conf_param.put("FILE_NUMBER", mStandbyDocNum);

        SmartAppCommand conf_command = new SmartAppCommand(SmartFaxCmdId.REQUEST_UNLOCK_TX_STANBY_FILE, conf_param) {
            @Override
            protected void onExecuted() {

                Boolean result = (Boolean) getResults().get("RESULT");

                // Nothing more is done on success; a null or false RESULT is only logged with the
                // document number.
                if ((result != null) && (result == true)) {

                } else {
                    Logger.w(TAG, "failed to unlock. doc num ="
                            + mStandbyDocNum);
                }
            }
        };
        // Unlock the standby file
        if (service != null) {
            service.executeCommand(conf_command);
        }

        // Empties the shared DestinationSetting list, so the next screen that reads the holder
        // does not see these rows.
        mAdapter.requestClearList();

        super.onDestroyView();
        // The adapter and listener are detached only after super.onDestroyView, then the list
        // reference is dropped.
        mList.setAdapter(null);
        mList.setOnItemClickListener(null);
        mList = null;

        // The mask is removed while mCanRetryUpdateTxStanbyFileList may still be true;
        // closePleaseWait skips the removal when the flag is false.
        closePleaseWait();
        // Clearing the flag stops a retry that requestUpdateListDelay has already posted, because
        // the Runnable checks this flag before it runs the command.
        mCanRetryUpdateTxStanbyFileList = false;

    }

    /**
     * Returns false, so touches are never consumed here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motion) {
        return false;
    }

    @Override
    public void onClick(View view) {

        view.getId();

    }

    /**
     * Fetches the page at the current mOffset; the list itself changes later, when the command
     * completes.
     */
    void updateView() {

        mAdapter.requestUpdateList();
    }

    /**
     * Refreshes the count, the add button state and the sender from the latest response, without
     * fetching again.
     */
    void updateWithoutListView() {

        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        GetStandbyFileAddressResponseBody data = app.getTransmissionStanbyFileAddressData().getTransmissionStanbyFileList();

        // With no response yet, the count stays as it is, but the add button event and sender text
        // are still updated below.
        if(data != null){
            mFromAddress = data.getFromAddress();
            // Only the first response sets the count and the SEP flag; after that, the add and
            // edit receivers change mAddressCount locally, and a later page does not overwrite
            // that value.
            if(!mGetAddCount){
                mAddressCount = data.getAddressCount();
                mSepCodeReception = data.getSepCodeReception();
                mGetAddCount = true;
            }
            mAddressNum.setText(String.valueOf(mAddressCount));
            // Publishes the count to the shared destination holder each time it is shown.
            mDestinationSettingDataHolder.setALLDestinationSendConfirm(mAddressCount);
        }

        updateAddressAddView();
        if (mFromAddress == null) {
            mSender.setText("");
        } else {
            // unicodeWrap isolates the address's text direction, so an address in the opposite
            // direction does not reorder the label around it.
            String sender = (String) getText(R.string.txid_fax_editstandbyfile_txt_sender);
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            mSender.setText(sender + bidiFormatter.unicodeWrap(mFromAddress));
        }
        return;
    }

    /**
     * Posts the current count as RESULT and the SEP reception flag as SEPCODE for the handler of
     * UIEVENT_UPDATE_ADD_ADDRESS_BTN_SETTING.
     */
    void updateAddressAddView() {
        ParamSet param = new ParamSet();
        int result = mAddressCount;
        param.putInt("RESULT",result);
        param.putBoolean("SEPCODE",mSepCodeReception);

        getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_ADD_ADDRESS_BTN_SETTING, param));

        return;
    }

    /**
     * Row taps are ignored while the UI is not touchable; otherwise the edit popup opens for that
     * position.
     */
    final AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {

            if (!getUIManager().isTouchable()) {
                Logger.d(TAG, "Ignore Click");
            } else {
                Buzzer.play(0);
                // Show the edit popup for the selected address
                showAddressEditFragment(position);
                // Saved after the popup request, for the UIEVENT_SEND_DOC_ADDRESS_EDIT receiver.
                mSelectposition = position;
            }

        }
    };

    /**
     * Event ids this fragment subscribes to; each one has a receiver in mFaxUIEventMap.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                FaxUIEventId.UIEVENT_UPDATE_VIEW_CONF_DETAIL_SENDING,
                FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
                FaxUIEventId.UIEVENT_PUSH_SEND_DOC_ADDRESS_ALL_DEL,
                FaxUIEventId.UIEVENT_SEND_DOC_ADDRESS_EDIT,
                FaxUIEventId.UIEVENT_SEND_DOC_ADDRESS_ADD,
                FaxUIEventId.UIEVENT_SEND_DOC_VIEW_ADDRESS_ADD_BTN,

        };
    }

    /**
     * Receivers keyed by event id; getActionReceiver returns null for an id that has no entry.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap =
            new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {

            // The adapter posts this event with a null param, which takes the refresh path. A
            // param with a count of 0 shows the all-deleted message instead; a missing key
            // defaults to 100, so it counts as non-zero.
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver(){

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    int address_num = 0;
                    if (param != null) {
                        address_num = param.getInt("STANBY_DOC_ADDRESS_COUNT", 100);
                        if (address_num == 0) {
                            ParamSet printfileParam = new ParamSet();
                            printfileParam.put("ORIGINAL_MSG", MessageId.MSG_SEND_DOC_ADDRESS_ALL_DEL);
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, printfileParam));
                        } else {
                            updateWithoutListView();
                        }
                    } else {
                        updateWithoutListView();
                    }
                    // Redraws rows in every case, including after the all-deleted message.
                    mAdapter.notifyDataSetChanged();
                }
            });
            // Continues loading while rows are missing; otherwise reloads from the last row.
            put(FaxUIEventId.UIEVENT_UPDATE_VIEW_CONF_DETAIL_SENDING, new UIEventReceiver(){

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Example: count 25, 20 rows loaded, mOffset 10: 25 differs from 20 and 10 is
                    // below 24, so offset 20 is fetched.
                    if ((mAddressCount != mAdapter.getCount()) && (mOffset < (mAddressCount -1))) {
                        mOffset += LIST_NUM;
                        updateView();
                    } else {
                        // Example: count 10 with 10 rows loaded: mOffset becomes 9, row 9 is
                        // removed, and the fetch at offset 9 appends it again.
                        mOffset = mAddressCount -1;
                        // A count of 0 gives -1, which is clamped to offset 0.
                        if (mOffset < 0) {
                            mOffset = 0;
                        }
                        // On an empty list the index is -1, which requestRemoveAddress ignores.
                        mAdapter.requestRemoveAddress(mAdapter.getCount() - 1);
                        updateView();
                    }
                }
            });

            // Closes this screen and asks for the list information, in the same way as the back
            // button but without the touch check.
            put(FaxUIEventId.UIEVENT_PUSH_SEND_DOC_ADDRESS_ALL_DEL, new UIEventReceiver(){

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = new ParamSet();
                    params.put("FRAGMENT",ConfirmDetailSendingFragment.this);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, params));
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), FaxUIEventId.UIEVENT_REQUEST_LIST_INFO, null));

                }
            });

            put(FaxUIEventId.UIEVENT_SEND_DOC_VIEW_ADDRESS_ADD_BTN, new UIEventReceiver(){

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Posts the add button state again with the current count and SEP flag.
                    updateAddressAddView();

                }
            });

            put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, new UIEventReceiver(){

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Acts only when the tag names this fragment, marking the event handled by
                    // setting RESULT in the same ParamSet.
                    ParamSet param = event.getParam();
                    String tag = param.getString("FRAGMENT_TAG", null);

                    if (TextUtils.equals(getTag(), tag)) {
                        param.putBoolean("RESULT", true);
                        // The floating island gets the document number, the current count, this
                        // fragment and the SEP flag, and the reset menu is limited to reset only.
                        int address_count = mAddressCount;

                        ((FaxUIManager) getUIManager()).setFloatingIslandType(
                                FaxUIEventId.FloatingIslandType.FLOAT_CUSTOM,
                                FloatingIslandOfConfirmDetailSendingFragment.newInstance(
                                        mStandbyDocNum, address_count, ConfirmDetailSendingFragment.this,
                                        mSepCodeReception));
                        ((FaxUIManager) getUIManager()).setResetMenu(FaxUIEventId.RESETMENU_RESETONLY);
                    }
                }
            });
            // After an edit, the row at mSelectposition is removed and the count is lowered by one
            // before the display is refreshed.
            put(FaxUIEventId.UIEVENT_SEND_DOC_ADDRESS_EDIT, new UIEventReceiver(){

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAdapter.requestRemoveAddress(mSelectposition);
                    mAddressCount -= 1;
                    updateWithoutListView();
                }
            });

            // Only the count changes here; rows are added through later page fetches.
            put(FaxUIEventId.UIEVENT_SEND_DOC_ADDRESS_ADD, new UIEventReceiver(){

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAddressCount += 1;
                    updateWithoutListView();

                }
            });
        }
    };

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mFaxUIEventMap.get(action);
    }

    /**
     * Works out whether the row is editable and hands the position, that flag, the document number
     * and this adapter to the popup.
     */
    void showAddressEditFragment(int position) {

        boolean edit_flag = checkAddressEdit(position);
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", ConfirmSendAddressEditFragment
                .newInstance(position, edit_flag,mStandbyDocNum,mAdapter));
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));

    }

    /**
     * Returns true when the row may be edited. Docbox documents, IG3, IG3_EXT and G4 lines, pcmail
     * and folder kinds, and entries carrying codes are all refused.
     */
    private boolean checkAddressEdit(int position) {
        // The new adapter takes the same DestinationSetting object from the application holder in
        // its constructor, so getItem reads the rows shown in the list.
        StanbyFileListAddressAdapter stanbyfile = new StanbyFileListAddressAdapter();
        boolean proc = false;
        FaxSendConfirmDestinationSetting item = stanbyfile.getItem(position);
        if (item == null) {
            Logger.e(TAG, "stanbyfile.getItem(" + position + ") == null");
        } else if (!mStandbyDocKind.equals("docbox")) {
            if (item.getDestType() == FaxSendConfirmDestinationSetting.DestType.ADDRESS){
                // Internet fax and G4 lines cannot be edited
                if (item.getAddressbookDestinationSetting().getSelectLine() != null) {
                    // Address book entries store the line as a string, so it is compared with the
                    // Line values.
                    String select_line = item.getAddressbookDestinationSetting().getSelectLine();
                    if (select_line.equals(Line.IG3.getValue())
                            || select_line.equals(Line.IG3_EXT.getValue())
                            || select_line.equals(Line.G4.getValue())) {
                        return false;
                    }
                }

                if (ConfirmDetailSendingFragment.ADDRESS_MODE_PCMAIL
                        .equals(item.getAddressbookDestinationSetting()
                                .getDestinationKind())
                        || ConfirmDetailSendingFragment.ADDRESS_MODE_FOLDER
                                .equals(item.getAddressbookDestinationSetting()
                                        .getDestinationKind())) {
                    return false;
                }
            } else if (item.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL){
                // Internet fax and G4 lines cannot be edited
                if (item.getLine() != null) {
                    // Manual entries hold a Line object, so its toString form is compared with the
                    // names IG3, IG3_EXT and G4.
                    String select_line = item.getLine().toString();
                    if (select_line.equals("IG3")
                            || select_line.equals("IG3_EXT")
                            || select_line.equals("G4")) {
                        return false;
                    }
                }

                if (ConfirmDetailSendingFragment.ADDRESS_MODE_PCMAIL
                        .equals(item.getDestinationKind())
                        || ConfirmDetailSendingFragment.ADDRESS_MODE_FOLDER
                                .equals(item.getDestinationKind())) {
                    return false;
                }
            }

            // Editable only when no sub code, SEP code, password or sub address is set
            if (item.getDestType() == FaxSendConfirmDestinationSetting.DestType.ADDRESS) {
                // An address book entry is editable only when sub code, SEP code, SID password and
                // PWD password are all null or empty.
                if ((item.getAddressbookDestinationSetting() == null) ||
                    (((item.getAddressbookDestinationSetting().getSubCode() == null)    || item.getAddressbookDestinationSetting().getSubCode().isEmpty()) &&
                    ((item.getAddressbookDestinationSetting().getSepCode() == null)    || item.getAddressbookDestinationSetting().getSepCode().isEmpty()) &&
                    ((item.getAddressbookDestinationSetting().getSidPassword() == null) || item.getAddressbookDestinationSetting().getSidPassword().isEmpty()) &&
                    ((item.getAddressbookDestinationSetting().getPwdPassword() == null) || item.getAddressbookDestinationSetting().getPwdPassword().isEmpty()))) {
                    proc = true;
                }
            } else if (item.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                // A manual entry is editable only when sub code, SEP code, sub address and UUI are
                // all null or empty and it has no extended address; for example, a fax with only a
                // sub address set is refused.
                if (((item.getSubCode() == null) || item.getSubCode().isEmpty()) &&
                    ((item.getSepCode() == null) || item.getSepCode().isEmpty()) &&
                    (((item.getSubAddress() == null) || item.getSubAddress().isEmpty()) ||
                     ((item.getUUI() == null)        || item.getUUI().isEmpty())) &&
                    ((item.getSubAddress() == null) || item.getSubAddress().isEmpty()) &&
                    ((item.getUUI() == null)        || item.getUUI().isEmpty()) &&
                     !item.hasExtendAddress()) {
                    proc = true;
                }
            } else {
                // Destination types other than ADDRESS and MANUAL are always editable.
                proc = true;
            }
        }

        return proc;
    }

    /**
     * Notifies the start of a retry and, while a retry is possible, covers the list with a grayout mask.
     */
    private void showPleaseWait() {

        // The start event is posted before the flag check, so it is sent even when no mask is
        // added.
        ParamSet params = new ParamSet();
        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_RETRY_TX_STANBY_FILE_ADDRESS_LIST_START, params));

        if (!mCanRetryUpdateTxStanbyFileList) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentById(R.id.operation_mask_address);

        // The mask is added only if none is present, so repeated retries do not stack masks.
        if (f == null) {
            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.operation_mask_address, GrayoutFragment.newInstance());
            // Allows the commit after state has been saved, and executePendingTransactions applies
            // it at once so the next findFragmentById sees it.
            trans.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    /**
     * Notifies the end of a retry and removes the grayout mask.
     */
    private void closePleaseWait() {
        Logger.d(TAG, "closePleaseWait(" + ")");

        ParamSet params = new ParamSet();
        // The end event is posted even when the flag is false and the mask is left in place.
        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_RETRY_TX_STANBY_FILE_ADDRESS_LIST_END, params));
        if (!mCanRetryUpdateTxStanbyFileList) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentById(R.id.operation_mask_address);

        // Nothing is removed when no mask is present, so calling this more than once is harmless.
        if (f != null) {
            FragmentTransaction trans = fm.beginTransaction();
            trans.remove(f);
            trans.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    @Override
    protected void onBackPressed() {
        // Passes the back button view to Utils.doBackPressed; nothing happens when the view no
        // longer exists.
        View rootView = getView();
        if (rootView != null) {
            Utils.doBackPressed(rootView.findViewById(R.id.back_button));
        }
    }

    /**
     * List adapter whose rows are the shared DestinationSetting list held by the application, not
     * a private copy; it also fetches pages and swaps entries during edits.
     */
    class StanbyFileListAddressAdapter extends BaseAdapter {

        /**
         * Holder of the destinations shown in the list.
         */
        final FaxDestinationSettingDataHolder mDestinationSettingDataHolder;

        /**
         * Taken once from the holder; every add, remove and clear below changes the holder's list.
         */
        final DestinationSetting mDestinationSetting;

        /**
         * Maximum number of retries of the address list request.
         */
        private final int GET_ADDRESS_LIST_MAX_RETRY_COUNT = 20;

        /**
         * Number of retries done so far.
         */
        private int mGetAddressListRetryCount = 0;

        /**
         * Entry saved by chengeDataHolder before it is replaced, and put back by
         * requestUpdateListFaxAddressCancel; only the latest fax edit is kept.
         */
        FaxSendConfirmDestinationSetting mBerforeFaxAdd;

        /**
         * Saved in the same way for IFAX edits, and restored by
         * requestUpdateListIFaxAddressCancel.
         */
        FaxSendConfirmDestinationSetting mBerforeIfaxAdd;

        StanbyFileListAddressAdapter() {
            super();

            mDestinationSettingDataHolder = (FaxDestinationSettingDataHolder)getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
            mDestinationSetting = mDestinationSettingDataHolder.getDestinationSendConfirm();
        }

        /**
         * Clears the list of destinations.
         */
        public void requestClearList() {
            // Clears the shared list; the holder keeps the same list object.
            if (mDestinationSetting != null) {
                mDestinationSetting.clear();
            }
        }

        /**
         * Removes the destination at the given position.
         *
         * @param position position of the destination
         */
        public void requestRemoveAddress(int position) {
            // Negative positions are ignored; an index beyond the list is passed on unchecked.
            if ((mDestinationSetting != null) && (position >= 0)) {
                mDestinationSetting.remove(position);
            }
        }

        /**
         * Requests the next page of addresses of the standby file.
         */
        public void requestUpdateList() {
            // Uses the fragment's mOffset at the time of the call.
            SmartAppCommand command = new UpdateTxStanbyFileAddressListCommand(mStandbyDocNum, mOffset, LIST_NUM);
            SmartFaxService service = (SmartFaxService) getUIManager().getAppService();

            if (service != null) {
                // Both flags are set only when a service exists; with no service nothing is sent
                // and neither flag changes.
                mCanRetryUpdateTxStanbyFileList = true;
                mIsProcessingCommand = true;
                service.executeCommand(command);
            }
        }

        /**
         * Requests the addresses again after the given delay, if a retry is still possible.
         */
        private void requestUpdateListDelay(long delayMillis) {
            final SmartFaxService service = (SmartFaxService) getUIManager()
                    .getAppService();
            if (service != null) {
                // The command captures mOffset now. The Runnable checks
                // mCanRetryUpdateTxStanbyFileList when it fires, so a retry posted before
                // onDestroyView does not run.
                final SmartAppCommand command = new UpdateTxStanbyFileAddressListCommand(
                        mStandbyDocNum, mOffset, LIST_NUM);

                // The Handler uses the looper of the thread that calls this method.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCanRetryUpdateTxStanbyFileList) {
                            service.executeCommand(command);
                        }
                    }
                }, delayMillis);
            }
        }

        @Override
        public int getCount() {
            // An absent list counts as empty, so the ListView shows no rows.
            return mDestinationSetting != null ? mDestinationSetting.size() : 0;
        }

        @Override
        public FaxSendConfirmDestinationSetting getItem(int position) {
            // The cast assumes every entry in the shared list is a
            // FaxSendConfirmDestinationSetting, as setDataHolder adds them.
            return mDestinationSetting != null
                    ? (FaxSendConfirmDestinationSetting)
                            mDestinationSetting.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {

            // Recycled rows are reused, so the fields below are reset before filling.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.smartfax_confirm_detail_sending_item, null);
            }

            NoWordWrapTextView Name = (NoWordWrapTextView) convertView
                    .findViewById(R.id.address_name);

            NoWordWrapTextView registedAddress = (NoWordWrapTextView) convertView
                    .findViewById(R.id.registed_address);

            TextView line = (TextView) convertView
                    .findViewById(R.id.line);

            TextView subAddressUUI = (TextView) convertView
                    .findViewById(R.id.sub_address_uui);

            ImageView fax_icon = (ImageView) convertView
                    .findViewById(R.id.fax_icon_service);


            ImageView security_icon = (ImageView) convertView
                    .findViewById(R.id.address_item_security);

            FaxSendConfirmDestinationSetting item = getItem(position);
            // The security icon, the sub address and UUI text and the line text are cleared first,
            // so a recycled row does not keep values from its previous item.
            security_icon.setVisibility(View.INVISIBLE);
            subAddressUUI.setText("");
            line.setText("");

            if (item == null) {
                Logger.e(TAG, "getView item == null");
            }else {

                // Address book destination
                if (item.getDestType() == DestType.ADDRESS) {

                    // The registration number is zero-padded to five digits in brackets before the
                    // display name; number 42 and "Sales" give "[00042]Sales".
                    Name.setTextWithWrap("[" +
                                    String.format(Locale.ENGLISH, "%1$05d", item
                                            .getAddressbookDestinationSetting()
                                            .getRegistrationNo()) +
                                    "]" +
                                    item.getAddressbookDestinationSetting()
                                            .getKeyDisplay());

                    registedAddress.setTextWithWrap(
                            item.getAddressbookDestinationSetting().getFaxNumber());

                    if (ADDRESS_MODE_FAX
                            .equals(item.getAddressbookDestinationSetting()
                                    .getDestinationKind())) {
                        subAddressUUI.setText("");
                        String selectedLine = item
                                .getAddressbookDestinationSetting()
                                .getSelectLine();

                        if (selectedLine != null) {
                            // "CLOUD_FAX" is mapped to the Line.CLOUD value so the cloud label and
                            // icon are found.
                            if (selectedLine.equals("CLOUD_FAX")) {
                                selectedLine = Line.CLOUD.getValue();
                            }

                            line.setText(getLineName(
                                    getActivity().getResources(), selectedLine));

                            // H323 and SIP lines use the IP fax icon, cloud uses the fax cloud
                            // icon, and any other line uses the plain fax icon.
                            if (Line.H323.getValue().equals(selectedLine) ||
                                    Line.SIP.getValue().equals(selectedLine)) {
                                fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ipfax));
                            }else if(Line.CLOUD.getValue().equals(selectedLine)) {
                                fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_faxcloud));
                            } else {
                                fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_fax));
                            }
                        }

                        // With no display name, the fax number takes the name line and the second
                        // line is blanked.
                        if (item.getAddressbookDestinationSetting()
                                .getKeyDisplay() == null) {
                            Name.setTextWithWrap(item
                                    .getAddressbookDestinationSetting()
                                    .getFaxNumber());
                            registedAddress.setTextWithWrap("");
                        }
                    } else if (ADDRESS_MODE_IFAX
                            .equals(item.getAddressbookDestinationSetting()
                                    .getDestinationKind())) {
                        subAddressUUI.setText("");
                        fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ifax));

                        // The line field shows whether mail goes directly or through SMTP.
                        if (item.getAddressbookDestinationSetting()
                                .isDirectSmtp()) {
                            line.setText(R.string.txid_fax_com_feed20_without_smtp);
                        } else {
                            line.setText(R.string.txid_fax_com_feed20_via_smtp);
                        }

                        if (item.getAddressbookDestinationSetting()
                                .getKeyDisplay() == null) {

                            Name.setTextWithWrap(item
                                    .getAddressbookDestinationSetting()
                                    .getFaxNumber());

                            registedAddress.setTextWithWrap("");
                        }
                    } else if (ADDRESS_MODE_PCMAIL
                            .equals(item.getAddressbookDestinationSetting()
                                    .getDestinationKind())) {
                        fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_mail));
                        if(item.getAddressbookDestinationSetting().isDirectSmtp()){
                            line.setText(R.string.txid_fax_com_feed20_without_smtp);
                        }else{
                            line.setText(R.string.txid_fax_com_feed20_via_smtp);
                        }

                        // Show the security icon for encrypted mail
                        if(item.getAddressbookDestinationSetting().isCipher() == true){
                            security_icon.setVisibility(View.VISIBLE);
                        }

                    } else if (ADDRESS_MODE_FOLDER
                            .equals(item.getAddressbookDestinationSetting()
                                    .getDestinationKind())) {

                        fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_folder));
                    }
                // Manually entered destination
                } else if (item.getDestType() == DestType.MANUAL) {
                    Name.setTextWithWrap("");
                    registedAddress.setTextWithWrap("");

                    // The mail address is preferred over the plain address for the name.
                    if (item.getMailAddress() != null) {
                        Name.setTextWithWrap(item.getMailAddress());
                    } else {
                        Name.setTextWithWrap(item.getAddress());
                    }

                    // An LDAP name replaces that choice, and the address moves to the second line.
                    if (item.getLdapName() != null) {
                        Name.setTextWithWrap(item.getLdapName());
                        if (item.getMailAddress() != null) {
                            registedAddress.setTextWithWrap(item.getMailAddress());
                        } else {
                            registedAddress.setTextWithWrap(item.getAddress());
                        }
                    }

                    if (ADDRESS_MODE_FAX
                            .equals(item.getDestinationKind())) {
                        if (item.getLine() != null) {
                            line.setText(getLineName(
                                    getActivity().getResources(), item
                                            .getLine().toString()));
                            // The Line's toString value is lowercased before it is compared with
                            // the H323, SIP and CLOUD values.
                            if (Line.H323.getValue().equals(
                                    item.getLine().toString()
                                            .toLowerCase())||
                                    Line.SIP.getValue().equals(
                                            item.getLine().toString()
                                            .toLowerCase())) {
                                fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ipfax));
                                Logger.d(TAG,"IP_manual"+item.getLine().toString());
                            } else if(Line.CLOUD.getValue().equals(
                                    item.getLine().toString().toLowerCase())) {
                                fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_faxcloud));
                            } else {
                                fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_fax));
                            }
                        }
                    } else if (ADDRESS_MODE_IFAX
                            .equals(item.getDestinationKind())) {
                        fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ifax));

                        fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ifax));
                        // Boolean.TRUE.equals treats a null direct SMTP flag as false, so a null
                        // shows the SMTP label.
                        if (Boolean.TRUE.equals(item.getDirectSmtp())) {
                            line.setText(R.string.txid_fax_com_feed20_without_smtp);
                        } else {
                            line.setText(R.string.txid_fax_com_feed20_via_smtp);
                        }
                    } else if (ADDRESS_MODE_PCMAIL
                            .equals(item.getDestinationKind())) {

                        fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_mail));
                        if (Boolean.TRUE.equals(item.getDirectSmtp())) {
                            line.setText(R.string.txid_fax_com_feed20_without_smtp);
                        } else {
                            line.setText(R.string.txid_fax_com_feed20_via_smtp);
                        }

                    } else if (ADDRESS_MODE_FOLDER
                            .equals(item.getDestinationKind())) {
                        fax_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_folder));
                    }
                }


                // Only one code label is shown: for address book entries, sub code wins over SEP
                // code.
                if (item.getDestType() == DestType.ADDRESS) {
                    if (item.getAddressbookDestinationSetting() != null) {
                        if ((item.getAddressbookDestinationSetting().getSubCode() != null) && !item.getAddressbookDestinationSetting().getSubCode().isEmpty()) {
                            subAddressUUI.setText(R.string.txid_fax_editdest_feed_sub);
                        }else if ((item.getAddressbookDestinationSetting().getSepCode() != null) && !item.getAddressbookDestinationSetting().getSepCode().isEmpty()) {
                            subAddressUUI.setText(R.string.txid_fax_editdest_feed_sep);
                        }
                    }
                } else if (item.getDestType() == DestType.MANUAL) {
                    // For manual entries the order is sub code, SEP code, sub address with UUI,
                    // sub address alone, then UUI alone.
                    if ((item.getSubCode() != null) && !item.getSubCode().isEmpty()) {
                        subAddressUUI.setText(R.string.txid_fax_editdest_feed_sub);
                    }else if ((item.getSepCode() != null) && !item.getSepCode().isEmpty()) {
                        subAddressUUI.setText(R.string.txid_fax_editdest_feed_sep);
                    }else if (((item.getSubAddress() != null) && !item.getSubAddress().isEmpty()) && ((item.getUUI() != null) && !item.getUUI().isEmpty())) {
                        subAddressUUI.setText(R.string.txid_fax_editdest_feed_subaddr_uui);
                    } else if ((item.getSubAddress() != null) && !item.getSubAddress().isEmpty()) {
                        subAddressUUI.setText(R.string.txid_fax_editdest_feed_subaddr);
                    } else if ((item.getUUI() != null) && !item.getUUI().isEmpty()) {
                        subAddressUUI.setText(R.string.txid_fax_editdest_feed_uui);
                    }
                }
            }
            return convertView;
        }

        /**
         * Copies the latest response's address page into the shared list and returns without
         * changes when the response has no array.
         */
        void setDataHolder() {
            SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
            GetStandbyFileAddressResponseBody data = app.getTransmissionStanbyFileAddressData().getTransmissionStanbyFileList();
            GetStandbyFileAddressResponseBody.StandbyFileAddressArray array = data.getTransmissionStandbyFileAddressLists();

            if (array != null) {
                // The first page replaces the current list
                if (mOffset == 0) {
                    mDestinationSetting.clear();
                }

                for (StandbyFileAddress item : array) {
                    FaxSendConfirmDestinationSetting addConfDestSet = new FaxSendConfirmDestinationSetting();
                    // Only "manual" entries are copied as manual destinations; any other
                    // destination type becomes an address book entry.
                    if ("manual".equals(item.getDestinationType())){
                        setDataHolderManual(addConfDestSet, item);
                    }else {
                        setDataHolderAddress(addConfDestSet, item);
                    }

                    mDestinationSetting.add(addConfDestSet);
                }
            }
        }

        /**
         * Copies a manually entered address of the standby file into a destination setting.
         * @param addConfDestSet destination setting to fill
         * @param item address of the standby file
         */
        void setDataHolderManual(FaxSendConfirmDestinationSetting addConfDestSet, StandbyFileAddress item) {

            // Mail and fax fields are copied only when the response has the matching info block.
            addConfDestSet.setDestinationKind(item.getDestinationKind());
            addConfDestSet.setId(item.getAddressId());

            if (item.getMailAddressInfo() != null) {
                addConfDestSet.setDirectSmtp(item.getMailAddressInfo().getDirectSmtp());
                addConfDestSet.setMailAddress(item.getMailAddressInfo().getMailAddress());
            }

            if (item.getFaxAddressInfo() != null) {
                addConfDestSet.setFaxNumber(item.getFaxAddressInfo().getFaxNumber());
                // Converts the response's line string into a Line through getSupportedValue.
                addConfDestSet.setLine(Line.getSupportedValue(item.getFaxAddressInfo().getLine()));
                addConfDestSet.setPwdPassword(item.getFaxAddressInfo().getPwdPassword());
                addConfDestSet.setSepCode(item.getFaxAddressInfo().getSepCode());
                addConfDestSet.setSidPassword(item.getFaxAddressInfo().getSidPassword());
                addConfDestSet.setSubAddress(item.getFaxAddressInfo().getSubAddress());
                addConfDestSet.setSubCode(item.getFaxAddressInfo().getSubCode());
                addConfDestSet.setUUI(item.getFaxAddressInfo().getUui());
            }

            // The address name is stored as the LDAP name, which getView then shows as the name
            // line.
            if (item.getAddressName() != null) {
                addConfDestSet.setLdapName(item.getAddressName());
            }
        }

        /**
         * Copies an address book entry of the standby file into a destination setting.
         * @param addConfDestSet destination setting to fill
         * @param item address of the standby file
         */
        void setDataHolderAddress(FaxSendConfirmDestinationSetting addConfDestSet, StandbyFileAddress item) {

            AddressbookDestinationSetting addBookDestSet = new AddressbookDestinationSetting();

            addBookDestSet.setDestinationKind(item.getDestinationKind());
            addBookDestSet.setEntryId(item.getEntryId());
            addBookDestSet.setId(item.getAddressId());
            // The address name becomes the key display, and getView falls back to the number only
            // when this is null.
            addBookDestSet.setKeyDisplay(item.getAddressName());
            addBookDestSet.setRegistrationNo(item.getRegistrationNo());

            if(item.getMailAddressInfo() != null) {

                // For ifax and pcmail, the mail address is stored in the fax number field, which
                // getView shows as the registered address.
                if (addBookDestSet.getDestinationKind().equals("ifax") || addBookDestSet.getDestinationKind().equals("pcmail")) {
                    addBookDestSet.setFaxNumber(item.getMailAddressInfo().getMailAddress());

                    // A missing direct SMTP flag is stored as false, so the row shows the via-SMTP
                    // label.
                    if (item.getMailAddressInfo().getDirectSmtp() != null) {
                        addBookDestSet.setDirectSmtp(item.getMailAddressInfo().getDirectSmtp());
                    } else {
                        addBookDestSet.setDirectSmtp(false);
                    }
                }
                // The cipher flag is kept only for pcmail, where getView shows the security icon.
                if (addBookDestSet.getDestinationKind().equals("pcmail")) {
                    addBookDestSet.setCipher(item.getMailAddressInfo().getCipher());
                }
            }

            if(item.getFaxAddressInfo() != null) {

                addBookDestSet.setPwdPassword(item.getFaxAddressInfo().getPwdPassword());
                addBookDestSet.setSelectLine(item.getFaxAddressInfo().getLine());
                addBookDestSet.setSepCode(item.getFaxAddressInfo().getSepCode());
                addBookDestSet.setSidPassword(item.getFaxAddressInfo().getSidPassword());
                addBookDestSet.setSubCode(item.getFaxAddressInfo().getSubCode());

                // Codes and the line are copied for every kind, but the fax number only for the
                // fax kind, so the mail address stored above is not overwritten.
                if (addBookDestSet.getDestinationKind().equals("fax")) {
                    addBookDestSet.setFaxNumber(item.getFaxAddressInfo().getFaxNumber());
                }
            }

            addConfDestSet.setAddressbookDestinationSetting(addBookDestSet);
        }

        /**
        * Replaces the address book entry at the index by a manual fax destination and refreshes the screen.
        * @param index index of the destination
        */
        public void requestUpdateListEditFax(int index) {

            // Replaces the row and redraws it, then posts a job setting refresh with a null param
            // followed by the address edit event.
            chengeDataHolder(index);
            this.notifyDataSetChanged();

            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_PUSH_SEND_DOC_ADDRESS_EDIT, null));

        }

       void chengeDataHolder(int index) {

            // Both references point to the same entry; the original is kept in mBerforeFaxAdd for
            // a cancel.
            FaxSendConfirmDestinationSetting srcAddConfDestSet =
                    (FaxSendConfirmDestinationSetting)mDestinationSetting.get(index);
            mBerforeFaxAdd =
                    (FaxSendConfirmDestinationSetting)mDestinationSetting.get(index);
            FaxSendConfirmDestinationSetting destAddConfDestSet = new FaxSendConfirmDestinationSetting();

            setChengeDataHolderManual(destAddConfDestSet , srcAddConfDestSet);

            // Removing and then adding at the same index keeps the position of every other row.
            mDestinationSetting.remove(index);
            mDestinationSetting.add(index,destAddConfDestSet);
        }

        /**
        * Copies an address book entry into a manual destination setting.
        * @param destAddConfDestSet destination setting to fill
        * @param srcAddConfDestSet address book destination to copy
        */
        void setChengeDataHolderManual(FaxSendConfirmDestinationSetting destAddConfDestSet,
                                       FaxSendConfirmDestinationSetting srcAddConfDestSet) {

            // Turns an address book entry into a manual one. ifax keeps its mail address and SMTP
            // flag; any other kind keeps its number and line and gets empty codes, so
            // checkAddressEdit sees it as editable.
            destAddConfDestSet.setDestinationKind(srcAddConfDestSet.getAddressbookDestinationSetting().getDestinationKind());
            destAddConfDestSet.setId(srcAddConfDestSet.getAddressbookDestinationSetting().getId());
            if ("ifax".equals(srcAddConfDestSet.getAddressbookDestinationSetting().getDestinationKind())) {
                destAddConfDestSet.setDirectSmtp(srcAddConfDestSet.getAddressbookDestinationSetting().isDirectSmtp());
                destAddConfDestSet.setMailAddress(srcAddConfDestSet.getAddressbookDestinationSetting().getFaxNumber());
            } else {

                destAddConfDestSet.setFaxNumber(srcAddConfDestSet.getAddressbookDestinationSetting().getFaxNumber());
                destAddConfDestSet.setLine(Line.getSupportedValue(srcAddConfDestSet.getAddressbookDestinationSetting().getSelectLine()));
                destAddConfDestSet.setPwdPassword("");
                destAddConfDestSet.setSepCode("");
                destAddConfDestSet.setSidPassword("");
                destAddConfDestSet.setSubAddress("");
                destAddConfDestSet.setSubCode("");
                destAddConfDestSet.setUUI("");

            }

        }

        /**
        * Replaces the IFAX address book entry at the index by a manual destination with the given address.
        * @param index index of the destination
        * @param address new mail address
        */
        public void requestUpdateListEditIFax(int index, String address) {

            // Unlike the fax edit, only the job setting refresh is posted here.
            chengeDataHolderIfax(index,address);
            this.notifyDataSetChanged();

            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

        }

       void chengeDataHolderIfax(int index, String address) {

            FaxSendConfirmDestinationSetting srcAddConfDestSet =
                    (FaxSendConfirmDestinationSetting)mDestinationSetting.get(index);
            // The original IFAX entry is kept for requestUpdateListIFaxAddressCancel.
            mBerforeIfaxAdd =
                    (FaxSendConfirmDestinationSetting)mDestinationSetting.get(index);
            FaxSendConfirmDestinationSetting destAddConfDestSet = new FaxSendConfirmDestinationSetting();

                setChengeDataHolderManualIfax(destAddConfDestSet ,
                        srcAddConfDestSet,address);

            mDestinationSetting.remove(index);
            mDestinationSetting.add(index,destAddConfDestSet);
        }

        /**
        * Copies an IFAX address book entry into a manual destination setting with the given address.
        * @param destAddConfDestSet destination setting to fill
        * @param srcAddConfDestSet address book destination to copy
        * @param address new mail address
        */
        void setChengeDataHolderManualIfax(FaxSendConfirmDestinationSetting destAddConfDestSet,
                                           FaxSendConfirmDestinationSetting srcAddConfDestSet,
                                           String address) {

            destAddConfDestSet.setDestinationKind(srcAddConfDestSet.getAddressbookDestinationSetting().getDestinationKind());
            destAddConfDestSet.setId(srcAddConfDestSet.getAddressbookDestinationSetting().getId());

            // The SMTP mode is copied from the original, and only the mail address is replaced by
            // the new one.
            destAddConfDestSet.setDirectSmtp(srcAddConfDestSet.getAddressbookDestinationSetting().isDirectSmtp());
            destAddConfDestSet.setMailAddress(address);

        }

        /**
        * Puts the fax destination saved before editing back at the index.
        * @param index index of the destination
        */
        public void requestUpdateListFaxAddressCancel(int index) {

            // Restores the entry saved by the last chengeDataHolder and refreshes the job setting.
            chengeDataHolderAddress(index);
            this.notifyDataSetChanged();

            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
        }

       void chengeDataHolderAddress(int index) {

            // Removing first and inserting at the same index keeps the row order.
            mDestinationSetting.remove(index);
            mDestinationSetting.add(index,mBerforeFaxAdd);
        }

        /**
        * Puts the IFAX destination saved before editing back at the index.
        * @param index index of the destination
        */
        public void requestUpdateListIFaxAddressCancel(int index) {

            // Restores the entry saved by the last chengeDataHolderIfax.
            chengeDataHolderIfaxAddress(index);
            this.notifyDataSetChanged();
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
        }

       void chengeDataHolderIfaxAddress(int index) {

            mDestinationSetting.remove(index);
            mDestinationSetting.add(index,mBerforeIfaxAdd);
        }

        /**
         * Command that fetches a page of addresses of the standby file.
         */
        private final class UpdateTxStanbyFileAddressListCommand extends
                SmartAppCommand {
            /**
             * Builds its parameters from the values passed in, so a delayed retry repeats the same
             * offset.
             */
            public UpdateTxStanbyFileAddressListCommand(String fileNumber,
                    int offset, int num) {
                // The ParamSet created here is filled through getParams, so it carries
                // FILE_NUMBER, OFFSET and NUM.
                super(SmartFaxCmdId.REQUEST_UPDATE_TX_STANBY_FILE_ADDRESS_LIST, new ParamSet());

                ParamSet param = getParams();
                param.put("FILE_NUMBER", fileNumber);
                param.put("OFFSET", offset);
                param.put("NUM", num);
            }

            @Override
            protected void onExecuted() {
                // A missing RESULT counts as failure.
                boolean result = getResults()
                        .getBoolean("RESULT", false);
                if (result) {
                    // On success the in-flight flag and mask are cleared before the page is
                    // merged, the retry count is reset, and a job setting refresh is posted.
                    mIsProcessingCommand = false;
                    closePleaseWait();
                    setDataHolder();
                    notifyDataSetChanged();
                    mGetAddressListRetryCount = 0;

                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

                } else {

                    SmartAppCmdId.ErrorReason reason = (SmartAppCmdId.ErrorReason) getResults()
                            .get("ERROR_REASON");
                    Logger.d(TAG, "failed to get standby address file. reason:"
                            + reason);

                    // SYSTEM_BUSY_ERROR is retried with no limit; an internal error is retried
                    // while fewer than 20 retries have been made. Each retry shows the mask and
                    // runs again after 300 ms, and mIsProcessingCommand stays true in the
                    // meantime.
                    if ((reason == SmartAppCmdId.ErrorReason.SYSTEM_BUSY_ERROR)
                            || (getResults().getBoolean("IS_INTERNAL_ERROR", false) &&
                                    (mGetAddressListRetryCount < GET_ADDRESS_LIST_MAX_RETRY_COUNT))) {
                        showPleaseWait();
                        requestUpdateListDelay(300);
                        mGetAddressListRetryCount++;
                    } else {

                        // Once an internal error has been retried 20 times, the screen is closed
                        // and the list information is requested again.
                        if (getResults().getBoolean("IS_INTERNAL_ERROR", false)) {
                            if (mGetAddressListRetryCount >= GET_ADDRESS_LIST_MAX_RETRY_COUNT) {

                                ParamSet param = new ParamSet();
                                param.put("FRAGMENT",ConfirmDetailSendingFragment.this);
                                getUIManager().sendUIEvent(
                                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                                getUIManager().sendUIEvent(
                                        new UIEvent(getActivity(), FaxUIEventId.UIEVENT_REQUEST_LIST_INFO, null));

                                mGetAddressListRetryCount = 0;
                            }
                        }

                        // Any failure that is not retried resets the count, clears the in-flight
                        // flag and removes the mask, so scrolling can request pages again.
                        mGetAddressListRetryCount = 0;
                        mIsProcessingCommand = false;

                        closePleaseWait();
                    }
                }
            }
        }
    }

}
