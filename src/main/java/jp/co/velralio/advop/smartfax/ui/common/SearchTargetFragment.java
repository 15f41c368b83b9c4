/*
 * Shows a popup list of address sources: one gateway address book row followed by each LDAP server
 * the service reports as "registered". onCreateView shows a progress indicator and starts an
 * asynchronous LDAP property command through the app service. The list is filled when that command
 * completes or when a fax UI event delivers LDAP results. Tapping a row opens a SearchMenuFragment
 * popup, either with the stored search kind or with "ldap" and that server's settings. While the
 * command is pending, the fragment answers the user-wait inquiry with true.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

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
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetLdapResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.Ldap;

public class SearchTargetFragment extends SmartAppFragment {
    private static final String TAG = "UI:CM:ST";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    static final String ARGS_TARGET_TAG = "TARGET_TAG";
    static final String ARGS_SEARCH_KIND = "SEARCH_KIND";
    static final String ARGS_INCLUDE_GROUPS = "INCLUDE_GROUPS"; // 一覧にグループを含みます

    private static final int TITLE_RES_ID = R.string.txid_fax_findaddr_ttl;
    private static final int GUIDANCE_RES_ID = R.string.txid_fax_findaddr_txt_guidance;
    private ListView mListView;
    private SearchTargetAdapter mAdapter;
    private View mProgress;
    
    String mTarget;
    /**
     * Used only until onCreate runs; whenever arguments exist it is replaced, with null if the key
     * is absent.
     */
    String mSearchKind = "address";
    
    boolean mIncludeGroups = false;

    // ListViewで選択されたデータ
    private UiData mSelectData;
    /**
     * The pending LDAP command; non-null means loading. It is cleared on completion, on
     * cancellation and by cancelSearchLdapProperty, and the user-wait inquiry reports from it.
     */
    SmartGetLdapPropertyCommand mCommand;
    /**
     * Backing list handed to the adapter, so the adapter's add and clear change this list.
     */
    private List<UiData> mUiDataList = new ArrayList<UiData>();

    // 一覧に表示させるデータ
    private class UiData {
        private String dispName;
        private Ldap ldapProperty;

        public UiData(Ldap item) {
            ldapProperty = item;
        }
    }

    /**
     * Renders each row as its display name only.
     */
    public class SearchTargetAdapter extends ArrayAdapter<UiData> {

        private LayoutInflater inflater;

        public SearchTargetAdapter(
                Context context,
                List<UiData> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position,
                View convertView,
                ViewGroup parent) {

            View view = convertView;

            // Reuses the recycled row view when given one and inflates a new row only when none is
            // passed.
            if (convertView == null) {
                view = inflater.inflate(R.layout.smartfax_listitem_noicon_slide, parent, false);
            }

            TextView text_value = (TextView) view.findViewById(R.id.listitem_text);
            UiData data = mAdapter.getItem(position);
            text_value.setText(data.dispName);

            return view;
        }
        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each position instead of treating
            // every row as enabled.
            return false;
        }
    }

    /**
     * Packs target, search kind and include-groups flag into the arguments bundle so they survive
     * fragment re-creation.
     */
    public static Fragment newInstance(String target, String searchKind, boolean includeGroups) {
        Fragment fragment = new SearchTargetFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_TARGET_TAG, target);
        args.putString(ARGS_SEARCH_KIND, searchKind);
        args.putBoolean(ARGS_INCLUDE_GROUPS, includeGroups);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            mTarget = args.getString(ARGS_TARGET_TAG);
            mSearchKind = args.getString(ARGS_SEARCH_KIND);
            // Falls back to false when the flag is missing.
            mIncludeGroups = args.getBoolean(ARGS_INCLUDE_GROUPS, false);
        }

   }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        // Passes 0 while this popup is shown; onDetach restores the activity's current
        // canUseBackButton value.
        changeEnableBackButton(0);
        super.onResume();
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach");
        changeEnableBackButton(((SmartAppActivity)this.getUIManager()).canUseBackButton());
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the user wait on destroy, so a load still pending does not leave the UI waiting.
        this.getUIManager().setUserWait(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smartfax_searchtarget, container, false);

        mListView = (ListView) rootView.findViewById(R.id.popup_listview);
        mAdapter = new SearchTargetAdapter(getActivity(), mUiDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickLisner);

        TextView titleView =(TextView)rootView.findViewById(R.id.popup_title);
        titleView.setText(TITLE_RES_ID);

        TextView guideView =(TextView)rootView.findViewById(R.id.popup_guidance);
        guideView.setText(GUIDANCE_RES_ID);

        View popOk = rootView.findViewById(R.id.popup_btok);
        popOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The OK button only sounds the buzzer and asks the UI manager to close the popup;
                // it does not use any selection.
                Buzzer.play(0);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, null));
            }
        });

        mProgress = rootView.findViewById(android.R.id.progress);
        // Shows the progress indicator and hides the list. getView() is still null inside
        // onCreateView, so the user-wait flag is not set here.
        updateView(false);
        
        SmartGetLdapPropertyCommand command = new SmartGetLdapPropertyCommand();

        // LDAP情報を非同期で取得
        mCommand  = command;
        SmartAppService service = getUIManager().getAppService();
        if(service != null) {
            service.executeCommand(command);
        }

        return rootView;
    }

    /**
     * Cancels and forgets the pending LDAP command; it does nothing when no command is pending.
     */
    void cancelSearchLdapProperty() {
        if(mCommand != null){
            mCommand.cancel();
            mCommand = null;
        }
    }
    
    private AdapterView.OnItemClickListener mItemClickLisner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
            // Taps are ignored while the UI is not touchable. The first accepted tap turns touch
            // off, so a quick second tap cannot open another popup.
            if(getUIManager().isTouchable()){
                getUIManager().setTouchable(false);
                // ListViewで選択されたデータ
                mSelectData = (UiData) mAdapter.getItem(position);
    
                Buzzer.onBuzzer(0);
    
                Fragment fragment;
                ParamSet param = new ParamSet();
    
                // Gateway row: the search menu receives the search kind and include-groups flag
                // this fragment was created with.
                if (mSelectData.ldapProperty == null) {
                    fragment = SearchMenuFragment.newSlideInstance(mTarget, mSearchKind, mSelectData.dispName, mIncludeGroups);
                    param.put("FRAGMENT", fragment);
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                } else {
                    // LDAP row: search kind "ldap" plus a positional array in this order: server
                    // name, DN, three attribute display names, three attributes, bind and user
                    // name.
                    fragment = SearchMenuFragment.newSlideInstance(mTarget, "ldap", mSelectData.dispName, 
                            new String[] {      mSelectData.ldapProperty.getServerName(),
                                                mSelectData.ldapProperty.getDn(),
                                                mSelectData.ldapProperty.getAttribute1DisplayName(),
                                                mSelectData.ldapProperty.getAttribute2DisplayName(),
                                                mSelectData.ldapProperty.getAttribute3DisplayName(),
                                                mSelectData.ldapProperty.getAttribute1(),
                                                mSelectData.ldapProperty.getAttribute2(),
                                                mSelectData.ldapProperty.getAttribute3(),
                                                mSelectData.ldapProperty.getBind(),
                                                mSelectData.ldapProperty.getUserName()
                                               });
                    param.put("FRAGMENT", fragment);
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
                // 選択状態反映のために更新
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    // LDAP情報を取得
    private class SmartGetLdapPropertyCommand extends SmartAppCommand {
        
        public SmartGetLdapPropertyCommand() {
            // Requests the device's LDAP property list; results come back in onExecuted.
            super(SmartAppCmdId.REQUEST_GET_LDAP);
        }

        @Override
        protected void onExecuted() {
            // Cleared before building the list, so a later wait inquiry reports false.
            mCommand = null;
            ParamSet results = getResults();
            createAdapter(results);
        }
        
        @Override
        protected void onCanceled() {
            // キャンセルされた時は待機画面を終了します。
            updateView(true);
            // Shows the list as it stands, which is empty if no results were ever loaded.
            mCommand = null;
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Rebuilds the list from scratch: the gateway row first, then one row per registered server in
     * response order. For example, bodies with status "registered", then another status, then null
     * give two rows: gateway and the first server.
     */
    private void createAdapter(ParamSet result) {
        // リストをクリアする
        mAdapter.clear();
        UiData address = new UiData(null);
        // nullチェック
        if (getActivity() == null || address == null || mAdapter == null)
            return;
        // 「ゲートウェイアプリのアドレス帳」の設定
        address.dispName = getResources().getString(R.string.txid_fax_findaddr_btn_gw_addrbook);
        mAdapter.add(address);
        // ParamSetから一覧情報を取得
        @SuppressWarnings("unchecked")
        List<GetLdapResponseBody> responseBodyList = (List<GetLdapResponseBody>) result.get("LDAP_MAP");
        // nullチェック
        if (responseBodyList != null) {
            // 取得した情報をリストに追加
            for (GetLdapResponseBody responseBody : responseBodyList) {
                if (responseBody != null) {
                    String regist = responseBody.getLdapInfoRegistered();
                    // Only the exact string "registered" adds a row; null or any other status is
                    // skipped.
                    if(regist != null && regist.equals("registered")) {
                        UiData addData = new UiData(responseBody);
                        addData.dispName = responseBody.getServerDisplayName();
                        mAdapter.add(addData);
                    }
                }
            }
        }
        // Hides the progress indicator and, once the view exists, ends the user wait.
        updateView(true);
        // 選択状態反映のために更新
        mAdapter.notifyDataSetChanged();
    }
    
    
    // 待機時間中のアニメーション制御
    private void updateView(boolean show) {
        if (show) {
            mProgress.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
        }

        if(this.getView()!=null){

            this.getUIManager().setUserWait(!show);
        }
    }


    /*-------------------------------------*/
    // 受信アクションイベント
    /*-------------------------------------*/    
    private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
        {
            put(UIEventId.UIEVENT_INQUIRE_USER_WAIT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent uievent) {
                    ParamSet params = uievent.getParam();
                    // The inquiry needs a ParamSet to write the answer into, so a missing one is
                    // rejected with an exception.
                    if (params == null) {
                        throw new NullPointerException("Paramters is null.");
                    }
                    // Without a view the params are left untouched, so this fragment gives no
                    // answer.
                    if(SearchTargetFragment.this.getView() != null) {
                        params.putBoolean("RESULT", (mCommand != null));
                    }
                }
            });
        }
    };

    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
            // Rebuilds the list from the event's params along the same path as onExecuted, but
            // does not clear mCommand.
            put(FaxUIEventId.UIEVENT_GET_LDAP_PROPERTY_END, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent uievent) {
                    ParamSet param = uievent.getParam();
                    createAdapter(param);
                }
            });
        }
    };

    @Override
    protected GenericId[] getActions() {
        // The event ids this fragment handles; each has a receiver in one of the two maps.
        return new GenericId[] {    UIEventId.UIEVENT_INQUIRE_USER_WAIT,
                                    FaxUIEventId.UIEVENT_GET_LDAP_PROPERTY_END};
    }


    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Looks in the generic map first. EnumMap.get returns null for a key of another enum type,
        // so fax ids fall through to the second map.
        UIEventReceiver receiver = mUIEventMap.get(action);
        
        if(receiver==null){
            receiver = mFaxUIEventMap.get(action);
        }
        return receiver;
    }
}
