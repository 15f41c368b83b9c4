/*
 * Shows a popup that lists fax job history in two lists, favorites and the rest, and lets the user
 * apply a past job, open its details or toggle its favorite flag. onCreate sends the list request
 * only when the panel state, offline mode and connection allow it. Otherwise it marks the list
 * PENDING, and the UIEVENT_CHANGE_STATE receiver retries later. Every server call is a
 * SmartAppCommand whose onExecuted reads an integer HISTORY_RESULT, and a zero result carries the
 * full list that onListItemReceived splits between the two adapters. A tapped row resets the fax
 * destination and job settings and runs an update command at once. If the activity already holds a
 * count above zero, the command is first parked in mPendingUpdateCommand until the
 * UIVENT_CALL_ONE_TOUCH_JOBSETTING event arrives. onDestroyView cancels any command still held.
 */
package jp.co.velralio.advop.smartfax.ui.history;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.HistoryItem;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.DateUtil;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;

/**
 * Acts as the click listener for the cancel and setting buttons through onClick, and for the rows
 * of both lists through onItemClick. The rows' star and detail buttons use their own anonymous
 * listeners made in getView.
 */
public class HistoryListFragment extends SmartAppFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "UI:HS:LIST";
    /**
     * Duration passed to MainActivity.showToast for the toast shown after a history entry has been
     * applied.
     */
    private static final int SHOW_HISTORY_TOAST_TIME = 2000;
    /**
     * Delay in milliseconds, used with Handler.postDelayed, between a successful update result and
     * the toast, release of touch and closing of this popup.
     */
    private static final int CLOSE_HISTORY_WINDOW_DELAY_TIME = 300;

    /**
     * Row height and gap, in pixels because they are written straight into LayoutParams.height.
     * They are used to size each ListView so that it shows all its rows inside the shared
     * ScrollView.
     */
    private static final int HISTORY_LIST_ITEM_HEIGHT = 116;
    private static final int HISORY_LIST_ITEM_DEVIDER_HEIGHT = 8;

    /**
     * Parameter key under which onItemClick passes the formatted history date to the update
     * command.
     */
    private static final String DATE = "DATE";

    /**
     * Creates the fragment with its POPUPMODE argument set to POPUP_ALWAYS. Callers should use
     * this rather than the constructor so that the argument is always present.
     */
    public static Fragment newInstance() {
        Fragment frag = new HistoryListFragment();
        Bundle args = new Bundle();
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        frag.setArguments(args);
        return frag;
    }

    /**
     * NOT_LOADED before any request. PENDING when the request could not be sent yet, or when it
     * ended with a non-zero result that was not handled as an error. LOADED after a zero result.
     * The event receivers retry the request from NOT_LOADED or PENDING.
     */
    private enum HistoryListState {
        NOT_LOADED, PENDING, LOADED;
    }

    /**
     * Zero sentinels: SCROLL_TOP is the reset scroll position, NO_HISTORY is both an empty adapter
     * count and a cleared mSelectedId, and NO_OTHER_DESTINATION is the destNum value that hides
     * the extra-destination label.
     */
    private static final int SCROLL_TOP = 0;
    private static final int NO_HISTORY = 0;
    private static final int NO_DESTINATION = 0;
    private static final int NO_OTHER_DESTINATION = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both adapters must exist before onCreateView binds them to the two ListViews.
        mAdapter = new HistoryListAdapter();
        mFavoriteAdapter = new HistoryListAdapter();
        mConfig = ((SmartFaxService) getUIManager().getAppService())
                .getConfigurationDataHolder();

        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        SmartFax app = (SmartFax) service.getApp();
        // The list is requested only while history is enabled. It goes out at once only if the
        // panel state value is at most zero, the offline mode is ONLINE or UNKNOWN, and the app is
        // connected. In every other case the state becomes PENDING, and the UIEVENT_CHANGE_STATE
        // receiver checks the same conditions again later.
        if (mHistoryListState == HistoryListState.NOT_LOADED && mConfig.getUseHistory()) {
            if (service.getSystem().getPanelState().getValue() <= 0
                    && (service.getSystem().getOfflineMode() == SmartAppSystem.OfflineMode.ONLINE
                        || service.getSystem().getOfflineMode() == SmartAppSystem.OfflineMode.UNKNOWN)
                    && app.isConnectState()) {
                requestGetHistoryList();
            } else {
                mHistoryListState = HistoryListState.PENDING;
            }
        }
        // The option menu and MainActivity's history state are set here and reversed in onDestroy,
        // so the two calls should stay paired.
        getUIManager().hideOptionMenu();
        ((MainActivity) getActivity()).setHistoryState(MainActivity.HistoryState.SHOWING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.smartapp_popup_history, container, false);

        Logger.i(TAG, "onCreateView");

        View btnCancel = v.findViewById(R.id.popup_btcancel);
        btnCancel.setOnClickListener(this);

        View btSetting = v.findViewById(R.id.button_setting);
        ImageView imgSetting = (ImageView) v.findViewById(R.id.img_setting);
        TextView textSetting = (TextView) v.findViewById(R.id.text_setting);
        btSetting.setOnClickListener(this);
        // The setting button, icon and label appear only while a user is logged in. INVISIBLE
        // keeps their layout space. The UIEVENT_CHANGE_AUTH_STATE receiver repeats this check when
        // the login state changes.
        AuthSettingDataHolder authSettingDataHolder = getUIManager()
                .getSmartAppApplication().getAuthSettingDataHolder();
        btSetting.setVisibility(authSettingDataHolder.isLoginState()
                ? View.VISIBLE : View.INVISIBLE);
        imgSetting.setVisibility(authSettingDataHolder.isLoginState()
                ? View.VISIBLE : View.INVISIBLE);
        textSetting.setVisibility(authSettingDataHolder.isLoginState()
                ? View.VISIBLE : View.INVISIBLE);

        // Both lists share this fragment as item click listener, and onItemClick tells them apart
        // by adapter.
        mList = (ListView) v.findViewById(R.id.history_scrollview);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mProgress = (FrameLayout) v.findViewById(R.id.layout_progress);
        // Progress starts visible whenever history is enabled, because the list request from
        // onCreate may still be outstanding or PENDING. The list area stays invisible until a zero
        // result arrives.
        mProgress.setVisibility(mConfig.getUseHistory()
                ? View.VISIBLE : View.INVISIBLE);
        mScrollLayout = (ScrollView) v.findViewById(R.id.scrollview_layout);
        mScrollLayout.setVisibility(View.INVISIBLE);

        TextView titleText = (TextView)v.findViewById(R.id.popup_title);
        titleText.setText(R.string.txid_fax_history_title);
        mFavoriteList = (ListView) v.findViewById(R.id.fav_history_scrollview);
        mFavoriteList.setAdapter(mFavoriteAdapter);
        mFavoriteList.setOnItemClickListener(this);

        mLayoutGuidance = v.findViewById(R.id.layout_guidance);
        mGuidance = (TextView) v.findViewById(R.id.history_guidance);
        // Must run after mProgress, mScrollLayout and mLayoutGuidance are assigned, because it
        // changes their visibility when history is disabled.
        updateGuidanceVisibility();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.i(TAG, "onDestroyView");

        // Cancels each command still held, because their onExecuted callbacks change this
        // fragment's views and adapters.
        if (mUpdateCommand != null) {
            mUpdateCommand.cancel();
        }
        if (mPendingUpdateCommand != null) {
            mPendingUpdateCommand.cancel();
        }
        if (mFavoriteCommand != null) {
            mFavoriteCommand.cancel();
        }
        if (mListCommand != null) {
            mListCommand.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the back button state while this popup is visible. onDetach restores it from the
        // activity's canUseBackButton value.
        changeEnableBackButton(1);
    }

    @Override
    public void onDetach() {
        changeEnableBackButton(((SmartAppActivity) getUIManager()).canUseBackButton());
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).setHistoryState(MainActivity.HistoryState.NOT_SHOWING);

        getUIManager().showOptionMenu();
    }

    /**
     * View references are assigned in onCreateView. The event receivers and command callbacks use
     * them directly, so they expect the view to have been created.
     */
    private HistoryListAdapter mAdapter = null;
    private ListView mList = null;
    private FrameLayout mProgress = null;
    private TextView mGuidance = null;
    private ScrollView mScrollLayout = null;
    private View mLayoutGuidance = null;
    private HistoryListAdapter mFavoriteAdapter = null;
    private FaxConfigurationDataHolder mConfig = null;

    private ListView mFavoriteList = null;
    /**
     * Changed only by onCreate and by the results of the list and favorite commands. The receivers
     * read it to decide whether to request the list again.
     */
    private HistoryListState mHistoryListState = HistoryListState.NOT_LOADED;
    /**
     * mUpdateCommand is rebuilt on each row tap. mPendingUpdateCommand holds that same command
     * while the cancellation warning is shown, and it is cleared when the command finishes.
     */
    private SmartAppCommand mListCommand = null;
    private SmartAppCommand mFavoriteCommand = null;
    private SmartAppCommand mUpdateCommand = null;
    private SmartAppCommand mPendingUpdateCommand = null;

    /**
     * historyId of the row being applied. getView marks the matching row's radio icon and
     * background as selected. NO_HISTORY (0) means no row is selected.
     */
    private int mSelectedId = 0;

    /**
     * Backed by a plain list that onListItemReceived fills directly before calling
     * notifyDataSetChanged. Item ids are the items' history ids.
     */
    public class HistoryListAdapter extends BaseAdapter {
        List<HistoryItem> mItems = new ArrayList<HistoryItem>();

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).historyId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Inflates a new row only when the list has no recycled view to reuse.
            if (itemView == null) {
                itemView = getActivity().getLayoutInflater()
                        .inflate(R.layout.history_list_item, null);
            }
            final HistoryItem item = (HistoryItem) getItem(position);

            TextView date = (TextView) itemView.findViewById(R.id.date);
            TextView resolutionText = (TextView) itemView.findViewById(R.id.resolution);
            ImageView resolutionIcon = (ImageView) itemView.findViewById(R.id.icon_resolution);
            TextView orgSize = (TextView) itemView.findViewById(R.id.orgsize);
            ImageView orgImg = (ImageView) itemView.findViewById(R.id.icon_orgsize);
            ImageView destIcon = (ImageView) itemView.findViewById(R.id.icon_dest);
            NoWordWrapTextView dest = (NoWordWrapTextView) itemView.findViewById(R.id.dest);
            TextView destOther = (TextView) itemView.findViewById(R.id.dest_other);
            ImageView iconRadio = (ImageView) itemView.findViewById(R.id.icon_radio);
            final FrameLayout background = (FrameLayout) itemView.findViewById(R.id.background);
            final FrameLayout fav = (FrameLayout) itemView.findViewById(R.id.button_fav);
            FrameLayout detail = (FrameLayout) itemView.findViewById(R.id.button_detail);

            DateUtil dateUtil = ((MainActivity) getActivity()).getDateUtil();
            // Formats the item's date through DateUtil and joins the two parts of the returned
            // pair with a space to form the row's date text.
            Pair<String, String> para = dateUtil.getTimeFromUTC(
                    Long.valueOf(item.date),
                    3,
                    3);
            String historyDate = para.first + " " + para.second;
            date.setText(historyDate);

            // Only the row whose historyId equals mSelectedId shows as selected, so changing
            // mSelectedId and notifying both adapters moves the mark.
            iconRadio.setSelected(mSelectedId == item.historyId);
            background.setSelected(mSelectedId == item.historyId);

            resolutionText.setText(item.resolusionTextId);
            resolutionIcon.setImageDrawable(ImageResource.getImageDrawable(
                    getResources(), item.resolisionIconId));
            orgSize.setText(item.orgSizeTextId);

            // An orgSizeDir of 0 means there is no direction icon, so the icon view is hidden
            // instead of given a drawable.
            if (item.orgSizeDir != 0) {
                orgImg.setImageDrawable(ImageResource.getImageDrawable(
                            getResources(), item.orgSizeDir));
            } else {
                orgImg.setVisibility(View.INVISIBLE);
            }

            destIcon.setImageDrawable(ImageResource.getImageDrawable(
                    getResources(), item.destIconId));
            dest.setTextWithWrap(item.destName);

            // A non-zero destNum is shown after the other-destination label and a space. For
            // example, destNum 3 gives the label followed by " 3".
            if (item.destNum == NO_OTHER_DESTINATION) {
                destOther.setVisibility(View.INVISIBLE);
            } else {
                destOther.setVisibility(View.VISIBLE);
                destOther.setText(getResources().getString(R.string.txid_fax_history_list_dest_other)
                                  + " " + String.valueOf(item.destNum));
            }

            // The star reflects the stored flag on every bind. After a failed favorite update, the
            // redraw puts the star back to the item's unchanged value.
            fav.setSelected(item.isFavorite);
            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!getUIManager().isTouchable()){
                        Logger.d(TAG, "Ignore Click");
                        return;
                    }
                    Buzzer.onBuzzer(0);
                    // The star flips at once as feedback, and the list area is hidden behind the
                    // progress view. The favorite command's result then reloads or redraws both
                    // lists.
                    fav.setSelected(!fav.isSelected());

                    mProgress.setVisibility(View.VISIBLE);
                    mScrollLayout.setVisibility(View.INVISIBLE);
                    requestRegistFavorite(item.historyId, fav.isSelected());
                }
            });
            // Limits favorites to 9. On a non-favorite row the star is disabled once the favorite
            // list holds 9 or more items, and enabled below that. For example, with 9 favorites
            // every star in the other list is disabled, while with 8 they stay usable.
            if (item.isFavorite == false) {

                if (mFavoriteAdapter.getCount() >= 9) {

                    KeyAvailability.setKeyAvailability(fav, false);

                } else {

                    KeyAvailability.setKeyAvailability(fav, true);
                }
            }
            // Blocks further touches before the event that opens HistoryDetailFragment for this
            // history id as a popup.
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!getUIManager().isTouchable()){
                        Logger.d(TAG, "Ignore Click");
                        return;
                    }
                    getUIManager().setTouchable(false);
                    Buzzer.onBuzzer(0);
                    onHistoryDetailShowing(item.historyId);
                }
            });

            return itemView;
        }
    }

    /**
     * Event receivers keyed by event id. getActionReceiver looks up here the events that
     * getActions lists. The map is filled by an instance initializer while the fragment is
     * constructed, and each receiver reads the fragment's fields only when an event arrives.
     */
    @SuppressWarnings("serial")
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
        UIEventId.class)
    {
        {
            // Retries a PENDING load once the panel state, offline mode and connection meet the
            // same conditions that onCreate checks. It shows progress while the request runs.
            put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
            @Override
            public void onReceiveUIEvent(UIEvent event) {
                SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
                if (service != null) {
                    SmartAppSystem system = service.getSystem();
                    SmartFax app = (SmartFax) service.getApp();
                    if (mHistoryListState == HistoryListState.PENDING && mConfig.getUseHistory()
                            && (system.getOfflineMode() == SmartAppSystem.OfflineMode.ONLINE
                                || system.getOfflineMode() == SmartAppSystem.OfflineMode.UNKNOWN)
                            && app.isConnectState() && system.getPanelState().getValue() <= 0) {
                        mProgress.setVisibility(View.VISIBLE);
                        mScrollLayout.setVisibility(View.INVISIBLE);
                        requestGetHistoryList();
                    }
                }
            }
        });

        // Runs when the history setting changes and first hides mGuidance. With history enabled, a
        // NOT_LOADED or PENDING list is requested. A LOADED list only refreshes its empty or
        // non-empty layout and returns before updateGuidanceVisibility. With history disabled,
        // updateGuidanceVisibility shows the disabled guidance instead.
        put(UIEventId.UIEVENT_UPDATE_HISTORY_SETTING, new UIEventReceiver() {
            @Override
            public void onReceiveUIEvent(UIEvent event) {
                mGuidance.setVisibility(View.GONE);
                if (mConfig.getUseHistory()) {
                    mProgress.setVisibility(mHistoryListState == HistoryListState.LOADED
                            ? View.INVISIBLE : View.VISIBLE);
                    mScrollLayout.setVisibility(mHistoryListState == HistoryListState.LOADED
                            ? View.VISIBLE : View.INVISIBLE);
                    if (mHistoryListState == HistoryListState.NOT_LOADED
                            || mHistoryListState == HistoryListState.PENDING) {
                        requestGetHistoryList();
                    } else if (mHistoryListState == HistoryListState.LOADED) {
                        updateListViewVisibility();
                        return;
                    } else {
                        throw new IllegalStateException("illegal historyListState");
                    }
                }
                updateGuidanceVisibility();
            }
        });

        // Closes this popup through the same posted close request as the cancel button.
        put(UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN, new UIEventReceiver() {
            @Override
            public void onReceiveUIEvent(UIEvent event) {
                closeSelf();
            }
        });


        // Repeats onCreateView's login-dependent visibility through getView, so it expects the
        // fragment's view to exist.
        put(UIEventId.UIEVENT_CHANGE_AUTH_STATE,
                new UIEventReceiver() {
                    @Override
                    public void onReceiveUIEvent(UIEvent event) {
                        View btSetting = getView().findViewById(R.id.button_setting);
                        ImageView imgSetting =
                                (ImageView) getView().findViewById(R.id.img_setting);
                        TextView textSetting =
                                (TextView) getView().findViewById(R.id.text_setting);
                        AuthSettingDataHolder authSettingDataHolder = getUIManager()
                                .getSmartAppApplication().getAuthSettingDataHolder();
                        btSetting.setVisibility(authSettingDataHolder.isLoginState()
                                ? View.VISIBLE : View.INVISIBLE);
                        imgSetting.setVisibility(authSettingDataHolder.isLoginState()
                                ? View.VISIBLE : View.INVISIBLE);
                        textSetting.setVisibility(authSettingDataHolder.isLoginState()
                                ? View.VISIBLE : View.INVISIBLE);
                    }
                });

        // Sends the update command that onItemClick parked while the cancellation warning was
        // shown. It repeats the steps of onItemClick's direct branch: reset the destination and
        // job settings, mark the row, show the wait indicator and execute. Without a parked
        // command it does nothing.
        put(UIEventId.UIVENT_CALL_ONE_TOUCH_JOBSETTING, new UIEventReceiver() {
            @Override
            public void onReceiveUIEvent(UIEvent event) {
                if (mPendingUpdateCommand != null) {
                    FaxDestinationSettingDataHolder dest =
                            (FaxDestinationSettingDataHolder) getUIManager()
                                    .getSmartAppApplication()
                                    .getDestinationSettingDataHolder();
                    dest.reset();
                    FaxJobSettingDataHolder jobSetting =
                            (FaxJobSettingDataHolder) getUIManager()
                                    .getSmartAppApplication()
                                    .getJobSettingHolder();
                    jobSetting.reset();

                    // Marks the chosen row from the command's HISTORY_ID parameter, so both lists
                    // redraw it as selected.
                    mSelectedId = (Integer) mPendingUpdateCommand.getParams()
                            .get("HISTORY_ID");
                    mAdapter.notifyDataSetChanged();
                    mFavoriteAdapter.notifyDataSetChanged();
                    ((MainActivity) getActivity()).showPleaseWait(
                            HistoryListFragment.class.getName());
                    SmartFaxService service = (SmartFaxService) getUIManager()
                            .getAppService();
                    if (service != null) {
                        service.executeCommand(mPendingUpdateCommand);
                    }
                }
            }
        });
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        if(!getUIManager().isTouchable()){
            Logger.d(TAG, "Ignore Click");
            return;
        }
        // Touch stays blocked while the update runs. The command's error path, or its delayed
        // success runnable, makes it touchable again.
        getUIManager().setTouchable(false);
        HistoryItem item = null;

        // Both lists share this listener, so the clicked list's adapter decides which list the
        // position indexes.
        if (mAdapter == parent.getAdapter()) {
            item = (HistoryItem) mAdapter.getItem(position);
        } else if (mFavoriteAdapter == parent.getAdapter()) {
            item = (HistoryItem) mFavoriteAdapter.getItem(position);
        }

        DateUtil dateUtil = ((MainActivity) getActivity()).getDateUtil();
        if (item == null) {
            throw new IllegalStateException("item is null");
        }

        // Uses different getTimeFromUTC arguments from the row text. The joined result travels to
        // the command as the DATE parameter.
        Pair<String, String> para = dateUtil.getTimeFromUTC(
                Long.valueOf(item.date),
                2,
                2);
        String data = para.first + " " + para.second;

        ParamSet params = new ParamSet();
        params.put("HISTORY_ID", item.historyId);
        params.put(DATE, data);

        // Built before deciding whether to send it, so that the confirmation path can park it in
        // mPendingUpdateCommand.
        mUpdateCommand =
                new SmartAppCommand(SmartAppCmdId.REQUEST_UPDATE_HISTORY, params) {
                    @Override
                    protected void onExecuted() {
                        // Clears the parked slot whichever path sent the command, so a later
                        // UIVENT_CALL_ONE_TOUCH_JOBSETTING event does not resend it.
                        mPendingUpdateCommand = null;
                        if (!isDetached()
                                && getActivity() != null
                                && getResults().get("HISTORY_RESULT") != null) {
                            SmartFaxService service = (SmartFaxService) getUIManager()
                                    .getAppService();
                            Integer result =
                                    (Integer) getResults()
                                            .get("HISTORY_RESULT");

                            // A result of -1 while the panel state value is at most zero is
                            // treated as a job setting error. The wait indicator closes, touch is
                            // re-enabled, an error message is sent and the selection is cleared.
                            // Any other result takes the success path, including -1 with a
                            // positive panel state.
                            if ((-1 == result
                                    .intValue())
                                    && ((service.getSystem()
                                            .getPanelState().getValue() <= 0))) {
                                ((MainActivity) getActivity())
                                        .closePleaseWait(HistoryListFragment.class.getName());
                                getUIManager().setTouchable(true);
                                ParamSet param = new ParamSet();
                                param.put("ORIGINAL_MSG",
                                        MessageId.MSG_FAX_HISTORY_ERROR_JOB_SETTING);
                                getUIManager()
                                        .sendUIEvent(
                                                new UIEvent(
                                                        getActivity(),
                                                        FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
                                                        param));
                                mSelectedId = NO_HISTORY;
                                mAdapter.notifyDataSetChanged();
                                mFavoriteAdapter.notifyDataSetChanged();
                            } else {

                                ((SmartFaxApplication) getUIManager().getSmartAppApplication())
                                        .notifyAppCounter(4);

                                // Falls back to -1 when LOAD_HISTORY_RESULT is absent. The value
                                // is handed to MainActivity.updateHistoryResult inside the delayed
                                // runnable, which is why it is captured as final.
                                final int resultCode =
                                        getResults().getInt(
                                                "LOAD_HISTORY_RESULT",
                                                -1);

                                final String toastStr = getResources().getString(
                                        R.string.txid_scmn_history_toast_guid);
                                // Defers the toast, the closing of the wait indicator, touch
                                // release, the result hand-off and closeSelf by
                                // CLOSE_HISTORY_WINDOW_DELAY_TIME, which is 300 ms after the
                                // result.
                                Handler handler = new Handler();
                                handler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                ((MainActivity) getActivity())
                                                        .showToast(toastStr,
                                                                SHOW_HISTORY_TOAST_TIME);
                                                ((MainActivity) getActivity())
                                                        .closePleaseWait(HistoryListFragment.class
                                                                .getName());
                                                ((MainActivity) getActivity()).setTouchable(true);
                                                ((MainActivity) getActivity())
                                                        .updateHistoryResult(resultCode);
                                                closeSelf();
                                            }
                                        }, CLOSE_HISTORY_WINDOW_DELAY_TIME);
                            }
                        }
                    }
                };

        // When the activity reports a total count above zero, a message warns that the current
        // destinations will be cancelled, and the command is parked. The
        // UIVENT_CALL_ONE_TOUCH_JOBSETTING receiver sends it later. With a count of zero the
        // command runs at once.
        if(((MainActivity)getActivity()).getTotalCount() > 0){
            ParamSet msgParam = new ParamSet();
            msgParam.put("ORIGINAL_MSG",
                    MessageId.MSG_FAX_ONETOUCH_HISTORY_DEST_WILL_BE_CANCELLED);
            getUIManager().sendUIEvent(new UIEvent(getActivity(),
                    FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, msgParam));
            mPendingUpdateCommand = mUpdateCommand;
        }else{
            Buzzer.onBuzzer(0);
            ((MainActivity) getActivity()).showPleaseWait(HistoryListFragment.class.getName());
            // Selection is marked and both lists are redrawn before the command runs, so the
            // chosen row shows as selected while the wait indicator is up.
            mSelectedId = (Integer) mUpdateCommand.getParams().get("HISTORY_ID");
            mAdapter.notifyDataSetChanged();
            mFavoriteAdapter.notifyDataSetChanged();
            FaxDestinationSettingDataHolder dest =
                    (FaxDestinationSettingDataHolder) getUIManager().getSmartAppApplication()
                            .getDestinationSettingDataHolder();
            // Destination and job settings are reset before the command executes, in the same
            // order as the parked-command receiver.
            dest.reset();
            FaxJobSettingDataHolder jobSetting =
                    (FaxJobSettingDataHolder) getUIManager()
                            .getSmartAppApplication()
                            .getJobSettingHolder();
            jobSetting.reset();
            SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
            if (service != null) {
                service.executeCommand(mUpdateCommand);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(!getUIManager().isTouchable()){
            Logger.d(TAG, "Ignore Click");
            return;
        }
        getUIManager().setTouchable(false);
        Buzzer.onBuzzer(0);
        // Only the cancel and setting buttons register this listener. Any other id throws rather
        // than being ignored.
        switch (view.getId()) {
            case R.id.popup_btcancel:
                closeSelf();
                break;

            case R.id.button_setting:
                onHistoryShowSetting();
                break;

            default:
                throw new IllegalStateException("illegal button pressed.");
        }
    }

   /**
    * Opens HistoryPreferenceFragment as a popup by sending UIEVENT_SHOW_POPUPWINDOW with the
    * fragment under the FRAGMENT key. Touch was already blocked by onClick.
    */
   public void onHistoryShowSetting() {
       Fragment fragment = HistoryPreferenceFragment.newInstance();
       ParamSet param = new ParamSet();
       param.put("FRAGMENT", fragment);
       getUIManager().sendUIEvent(new UIEvent(getActivity(),
           jp.co.velralio.advop.smartapp.ui.UIEventId.UIEVENT_SHOW_POPUPWINDOW,
               param));
   }

   /**
    * Opens HistoryDetailFragment for the given history id as a popup, using the same FRAGMENT
    * event as the setting popup.
    */
   public void onHistoryDetailShowing(int historyId) {
       Fragment fragment = HistoryDetailFragment.newInstance(historyId);
       ParamSet param = new ParamSet();
       param.put("FRAGMENT", fragment);
       getUIManager().sendUIEvent(new UIEvent(getActivity(),
           jp.co.velralio.advop.smartapp.ui.UIEventId.UIEVENT_SHOW_POPUPWINDOW,
               param));
   }

    /**
     * Posts the close request to the current thread's looper instead of sending it inline, so it
     * runs after the current click or event handler has returned. The UIEVENT_CLOSE_SCREEN event
     * carries this fragment under FRAGMENT.
     */
    void closeSelf() {
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                ParamSet param = new ParamSet();
                param.put("FRAGMENT",
                        HistoryListFragment.this);
                getUIManager().sendUIEvent(new UIEvent(getActivity(),
                        UIEventId.UIEVENT_CLOSE_SCREEN, param));
            }
        });
    }

    /**
     * Builds and executes the list command. In onExecuted, -1 with a panel state value of at most
     * zero hides progress and sends an error message. -99 shows three guidance lines. Any other
     * non-zero result sets PENDING for a later retry. Zero sets LOADED and passes the returned
     * list to onListItemReceived.
     */
    public void requestGetHistoryList() {
        ParamSet params = new ParamSet();
        mListCommand =
            new SmartAppCommand(SmartAppCmdId.REQUEST_GET_HISTORY_LIST, params) {
                @Override
                protected void onExecuted() {
                    // Results are ignored once the fragment is detached or has no activity,
                    // because every branch touches views or the activity.
                    if (!isDetached()
                        && getActivity() != null
                        && (getResults().get("HISTORY_RESULT") != null)) {
                        SmartFaxService service =
                            (SmartFaxService) getUIManager()
                                .getAppService();
                        Integer result =
                            (Integer) getResults().get(
                                "HISTORY_RESULT");

                        if ((-1 == result.intValue())
                            && ((service.getSystem().getPanelState()
                                .getValue() <= 0))) {
                            mProgress.setVisibility(View.INVISIBLE);

                            ParamSet param = new ParamSet();
                            param.put("ORIGINAL_MSG",
                                    MessageId.MSG_FAX_HISTORY_ERROR_LIST_SHOWING);
                            getUIManager().sendUIEvent(new UIEvent(getActivity(),
                                    FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));

                        }
                        else if(-99 == result.intValue()) {
                            // Hides progress and fills all three guidance lines, but leaves the
                            // state as it was. The list area stays hidden.
                            mProgress.setVisibility(View.INVISIBLE);
                            mLayoutGuidance.setVisibility(View.VISIBLE);
                            setGuidanceText((TextView) mLayoutGuidance.findViewById(R.id.txt_guidance1),
                                    R.string.txid_scmn_t_not_exist_job_history_app_1);
                            setGuidanceText((TextView) mLayoutGuidance.findViewById(R.id.txt_guidance2),
                                    R.string.txid_scmn_t_not_exist_job_history_app_2);
                            setGuidanceText((TextView) mLayoutGuidance.findViewById(R.id.txt_guidance3),
                                    R.string.txid_scmn_t_not_exist_job_history_app_3);
                        }
                        else if (result.intValue() != 0) {
                            // Progress stays visible, and the list waits for UIEVENT_CHANGE_STATE
                            // or UIEVENT_UPDATE_HISTORY_SETTING to request it again.
                            mHistoryListState = HistoryListState.PENDING;
                        } else {
                            mHistoryListState = HistoryListState.LOADED;

                            mProgress.setVisibility(View.INVISIBLE);
                            mScrollLayout.setVisibility(View.VISIBLE);

                            @SuppressWarnings("unchecked")
                            List<HistoryItem> historyList =
                                (List<HistoryItem>) getResults().get(
                                    "HISTORY_LIST_RESULT");

                            onListItemReceived(historyList);
                        }
                    }
                }
            };

        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            service.executeCommand(mListCommand);
        }
    }

    /**
     * Sends the favorite change for one history id. On success the command returns the full list,
     * which rebuilds both adapters so the row moves between them. On a -1 error both lists are
     * redrawn from the unchanged items, which restores the star the user tapped.
     */
    public void requestRegistFavorite(int historyId, boolean isFavorite) {
        ParamSet params = new ParamSet();
        params.put("HISTORY_ID", historyId);
        params.put("IS_FAVORITE", isFavorite);
        mFavoriteCommand =
                new SmartAppCommand(SmartAppCmdId.REQUEST_REGIST_FAVORITE_JOB, params) {
                    @Override
                    protected void onExecuted() {
                        if (!isDetached()
                                && (getActivity() != null)
                                && (getResults()
                                        .get("HISTORY_RESULT")) != null) {
                            Integer result =
                                    (Integer) getResults()
                                            .get("HISTORY_RESULT");
                            SmartFaxService service = (SmartFaxService) getUIManager()
                                    .getAppService();

                            if ((-1 == result
                                    .intValue())
                                    && ((service.getSystem()
                                            .getPanelState().getValue() <= 0))) {
                                mProgress.setVisibility(View.INVISIBLE);
                                mScrollLayout.setVisibility(View.VISIBLE);
                                mAdapter.notifyDataSetChanged();
                                mFavoriteAdapter.notifyDataSetChanged();
                                ParamSet param = new ParamSet();
                                param.put("ORIGINAL_MSG",
                                        MessageId.MSG_FAX_HISTORY_ERROR_FAVORITE_UPDATE);
                                getUIManager().sendUIEvent(new UIEvent(getActivity(),
                                        FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                            } else if (result.intValue() != 0) {
                                // Other non-zero results leave the progress view showing and the
                                // list hidden, as the star click left them.
                                mHistoryListState = HistoryListState.PENDING;
                            } else {
                                mHistoryListState = HistoryListState.LOADED;

                                mProgress.setVisibility(View.INVISIBLE);
                                mScrollLayout.setVisibility(View.VISIBLE);

                                @SuppressWarnings("unchecked")
                                List<HistoryItem> historyList = (List<HistoryItem>)
                                        getResults().get("HISTORY_LIST_RESULT");
                                onListItemReceived(historyList);
                            }
                        }
                    }
                };
        SmartFaxService service =
                (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            service.executeCommand(mFavoriteCommand);
        }
    }

    /**
     * Rebuilds both adapters from one list, split by isFavorite, so each item appears in exactly
     * one list. A null list empties both.
     */
    private void onListItemReceived(List<HistoryItem> historyList) {
        mFavoriteAdapter.mItems.clear();
        mAdapter.mItems.clear();
        if (historyList != null) {
            for (HistoryItem item : historyList) {
                if (item.isFavorite) {
                    mFavoriteAdapter.mItems.add(item);
                } else {
                    mAdapter.mItems.add(item);
                }
            }
        }

        // An empty list is set GONE so it takes no space, and the divider check below sees it as
        // absent.
        mList.setVisibility(mAdapter.getCount() > 0
                ? View.VISIBLE : View.GONE);
        mFavoriteList.setVisibility(mFavoriteAdapter.getCount() > 0
                ? View.VISIBLE : View.GONE);
        updateListViewVisibility();

        // divider
        if ((mList.getVisibility() == View.GONE)
                || (mFavoriteList.getVisibility() == View.GONE)) {
            getView().findViewById(R.id.list_devider).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.list_devider).setVisibility(View.VISIBLE);
        }

        if (mList.getVisibility() == View.VISIBLE) {
            // Sizes the list to all its rows with gaps only between them: n*(116+8)-8. For
            // example, 2 rows give 240 and 1 row gives 116.
            mList.getLayoutParams().height =
                    mAdapter.mItems.size() * (HISTORY_LIST_ITEM_HEIGHT + HISORY_LIST_ITEM_DEVIDER_HEIGHT)
                    - HISORY_LIST_ITEM_DEVIDER_HEIGHT;
        }
        if (mFavoriteList.getVisibility() == View.VISIBLE) {
            mFavoriteList.getLayoutParams().height =
                mFavoriteAdapter.mItems.size() * (HISTORY_LIST_ITEM_HEIGHT + HISORY_LIST_ITEM_DEVIDER_HEIGHT)
                - HISORY_LIST_ITEM_DEVIDER_HEIGHT;
        }
        // Posted so the scroll reset runs after the new heights take effect, bringing the
        // favorites back to the top on every reload.
        mScrollLayout.post(new Runnable() {
            @Override
            public void run() {
                mScrollLayout.setScrollY(SCROLL_TOP);
            }
        });
        // Adapters are notified last, after both item lists and all visibilities have been
        // updated.
        mAdapter.notifyDataSetChanged();
        mFavoriteAdapter.notifyDataSetChanged();
    }

    /**
     * When both adapters are empty, shows the empty-history line in the middle guidance slot and
     * removes the list area. Otherwise it shows the list area and mGuidance and hides the guidance
     * block.
     */
    public void updateListViewVisibility() {
        if (mAdapter.getCount() == NO_HISTORY &&
            mFavoriteAdapter.getCount() == NO_HISTORY) {
            Logger.i(TAG, "mAdapter.getCount() =" + mAdapter.getCount()
                    + " mFavoriteAdapter.getCount() = "
                    + mFavoriteAdapter.getCount());
            // Display guidance message when History has no job data.
            mLayoutGuidance.setVisibility(View.VISIBLE);
            setGuidanceText((TextView) mLayoutGuidance.findViewById(R.id.txt_guidance1), 0);
            setGuidanceText((TextView) mLayoutGuidance.findViewById(R.id.txt_guidance2),
                    R.string.txid_scmn_t_not_exist_job_history_guidance);
            setGuidanceText((TextView) mLayoutGuidance.findViewById(R.id.txt_guidance3), 0);
            mScrollLayout.setVisibility(View.GONE);
            mGuidance.setVisibility(View.GONE);
        } else {
            // Hide guidance message when History has job data.
            mGuidance.setVisibility(View.VISIBLE);
            mScrollLayout.setVisibility(View.VISIBLE);
            mLayoutGuidance.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the disabled case changes progress and the list area, so an enabled setting leaves the
     * loading state alone. The first guidance line is always shown, and the login state picks
     * whether one or two more lines follow.
     */
    public void updateGuidanceVisibility() {
        AuthSettingDataHolder authSettingDataHolder =
                getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
        if (mConfig.getUseHistory()) {
            // Hide guidance message when UseHistory is ON.
            mLayoutGuidance.setVisibility(View.INVISIBLE);
        } else {
            // Display guidance message when UseHistory is OFF.
            mProgress.setVisibility(View.INVISIBLE);
            mScrollLayout.setVisibility(View.INVISIBLE);
            mLayoutGuidance.setVisibility(View.VISIBLE);
            TextView guidanceText1 =
                    (TextView) mLayoutGuidance.findViewById(R.id.txt_guidance1);
            TextView guidanceText2 =
                    (TextView) mLayoutGuidance.findViewById(R.id.txt_guidance2);
            TextView guidanceText3 =
                    (TextView) mLayoutGuidance.findViewById(R.id.txt_guidance3);
            setGuidanceText(guidanceText1, R.string.txid_scmn_t_cannot_use_job_history_guidance_1);
            if (!authSettingDataHolder.isLoginState()) { // Not logged in
                setGuidanceText(guidanceText2, R.string.txid_scmn_t_cannot_use_job_history_guidance_2);
                setGuidanceText(guidanceText3, 0);
            }
            else { // Logged in: guide the user to the history setting
                setGuidanceText(guidanceText2, R.string.txid_scmn_t_need_setting_to_use_job_history_guidance_2);
                setGuidanceText(guidanceText3, R.string.txid_scmn_t_need_setting_to_use_job_history_guidance_3);
            }
        }
    }

    /**
     * Events this fragment subscribes to. Each one has a receiver in mUIEventMap, which
     * getActionReceiver returns.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                UIEventId.UIEVENT_CHANGE_STATE,
                UIEventId.UIEVENT_UPDATE_HISTORY_SETTING,
                UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN,
                UIEventId.UIVENT_CALL_ONE_TOUCH_JOBSETTING,
                UIEventId.UIEVENT_CHANGE_AUTH_STATE
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Returns null for an action that has no entry in the map.
        UIEventReceiver receiver = mUIEventMap.get(action);
        return (receiver != null ? receiver : null);
    }

    @Override
    protected void onBackPressed() {
        // Treats a back press as a press on the popup's cancel button.
        Utils.doBackPressed(getView().findViewById(R.id.popup_btcancel));
    }

    /**
     * A resource id of 0 hides the line with GONE so the remaining lines close up. Any other id
     * shows the line with that text.
     */
    private void setGuidanceText(TextView guidance, int guidanceResId) {
        if (guidanceResId != 0){
            guidance.setVisibility(View.VISIBLE);
            guidance.setText(guidanceResId);
        } else {
            guidance.setVisibility(View.GONE);
        }
    }
}
