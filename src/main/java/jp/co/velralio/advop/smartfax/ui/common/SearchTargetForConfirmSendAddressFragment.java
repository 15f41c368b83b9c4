/*
 * Shows a pop-up where the user picks a destination source: the device address book or one of the
 * LDAP servers reported as registered. onCreateView hides the list behind a progress view and runs
 * an LDAP-property command through the app service. The result arrives through the command's
 * onExecuted or a GET_LDAP_PROPERTY_END UI event, and createAdapter builds the rows. Tapping a row
 * opens the search-menu pop-up and forwards the target tag, the search kind, and the entries and
 * flag that newInstance stored in static fields. UI events are routed to two enum maps by
 * getActionReceiver.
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
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetLdapResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.Ldap;

/**
 * 宛先検索対象選択画面クラス.
 */
public class SearchTargetForConfirmSendAddressFragment extends SmartAppFragment {
    private static final String TAG = "UI:CM:ST";

    /** アプリタイトルのリソースID */
    private static final int TITLE_RES_ID = R.string.txid_fax_findaddr_ttl;
    /** アプリガイダンスのリソースID */
    private static final int GUIDANCE_RES_ID = R.string.txid_fax_findaddr_txt_guidance;

    /** 引数:呼出し先のタグ */
    static final String ARGS_TARGET_TAG = "TARGET_TAG";
    /** 引数:検索の種類 */
    static final String ARGS_SEARCH_KIND = "SEARCH_KIND";
    /** 引数:グループの含有 */
    static final String ARGS_INCLUDE_GROUPS = "INCLUDE_GROUPS";

    /**
     * Filled from the arguments in onCreate; the "address" default only survives when there is no
     * arguments bundle at all.
     */
    String mTarget;
    String mSearchKind = "address";
    boolean mIncludeGroups = false;

    /**
     * These fields are static, so every instance shares them; newInstance writes them before the
     * fragment exists, and a second newInstance call replaces what an earlier live instance will
     * forward. onDestroy resets the two entries but leaves mInputManualDest as it was.
     */
    static Entry mSelectEntry = null;
    static LdapEntry mLdapSelectEntry = null;
    static boolean mInputManualDest = false;
    private SearchTargetAdapter mAdapter;
    private List<UiData> mUiDataList = new ArrayList<UiData>();
    private View mProgress;
    private ListView mListView;
    private UiData mSelectData;
    /**
     * Non-null while the LDAP request is pending; onExecuted, onCanceled and
     * cancelSearchLdapProperty set it back to null, and the user-wait inquiry reports on it.
     */
    SmartGetLdapPropertyCommand mCommand;

    /**
     * インスタンスを生成する.
     *
     * @return SearchTargetForConfirmSendAddressFragment
     */
    public static Fragment newInstance(String tag, String searchKind, boolean includeGroup,
            Entry addressEntry, LdapEntry ldapEntry, boolean inputManualDest) {
        Fragment f = new SearchTargetForConfirmSendAddressFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGS_TARGET_TAG, tag);
        arguments.putString(ARGS_SEARCH_KIND, searchKind);
        arguments.putBoolean(ARGS_INCLUDE_GROUPS, includeGroup);
        // This class never reads the POPUPMODE entry itself.
        arguments.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        f.setArguments(arguments);
        // Assigned through the class rather than through f, so they apply to whichever instance
        // reads them next.
        SearchTargetForConfirmSendAddressFragment.mSelectEntry = addressEntry;
        SearchTargetForConfirmSendAddressFragment.mLdapSelectEntry = ldapEntry;
        SearchTargetForConfirmSendAddressFragment.mInputManualDest = inputManualDest;
        return f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases any user-wait that updateView(false) set, in case the screen is closed before
        // the LDAP result arrives.
        getUIManager().setUserWait(false);
        // Both entries are kept while the screen lives, so a row tapped after a pause still
        // forwards them.
        mSelectEntry = null;
        mLdapSelectEntry = null;
    }

    /**
     * {@inheritDoc}
     * 変数の初期化を行う.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mTarget = args.getString(ARGS_TARGET_TAG);
            // If the bundle lacks SEARCH_KIND, getString returns null and overwrites the "address"
            // default.
            mSearchKind = args.getString(ARGS_SEARCH_KIND);
            mIncludeGroups = args.getBoolean(ARGS_INCLUDE_GROUPS, false);
        }
    }

    /**
     * {@inheritDoc}
     * 各項目の生成を行う
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // レイアウトを生成
        View view = inflater.inflate(R.layout.smartfax_searchtarget, container, false);

        // ListViewを初期化
        mListView = (ListView)view.findViewById(R.id.popup_listview);
        // The adapter wraps mUiDataList itself, so clear and add on the adapter change that list.
        mAdapter = new SearchTargetAdapter(getActivity(), mUiDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickLisner);

        // タイトルを生成
        TextView title = (TextView)view.findViewById(R.id.popup_title);
        title.setText(TITLE_RES_ID);

        // ガイダンスを生成
        TextView guidance = ((TextView)view.findViewById(R.id.popup_guidance));
        guidance.setText(GUIDANCE_RES_ID);

        // OKボタン生成
        View popOk = view.findViewById(R.id.popup_btok);
        popOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Buzzer.play(0);
                closeSelf();
            }
        });

        mProgress = view.findViewById(android.R.id.progress);
        // getView() is still null inside onCreateView, so this call only switches visibility and
        // does not set user-wait.
        updateView(false);

        // コマンドをセットしてデータを取得
        SmartGetLdapPropertyCommand command = new SmartGetLdapPropertyCommand();
        // Stored before execution so the wait inquiry answers true and cancelSearchLdapProperty
        // can reach the request while it runs.
        this.mCommand = command;
        SmartAppService service = getUIManager().getAppService();
        if (service != null) {
            service.executeCommand(command);
        }

        return view;
    }

    /**
     * コマンドをキャンセルする
     */
    void cancelSearchLdapProperty() {
        // A second call does nothing, because the first one sets mCommand to null.
        if(this.mCommand != null) {
            this.mCommand.cancel();
            this.mCommand = null;
        }
    }

    /**
     * Adapterを作成する
     */
    @SuppressWarnings("unchecked")
    private void createAdapter(ParamSet result) {
        // Clearing first keeps the rows from doubling when both onExecuted and the
        // LDAP_PROPERTY_END event deliver a result.
        mAdapter.clear();
        // A null Ldap marks the address-book row, which always comes first. Example: with two
        // servers marked "registered" and one not, the list holds 3 rows: the address book, then
        // the two servers in result order.
        UiData tmpData = new UiData(null);
        if(getActivity() != null && tmpData != null && mAdapter != null) {
            tmpData.dispName = this.getResources().getString(R.string.txid_fax_findaddr_btn_gw_addrbook);
                mAdapter.add(tmpData);
            // Unchecked cast: an element of another type would throw ClassCastException inside the
            // loop.
            List<GetLdapResponseBody> resultList = (List<GetLdapResponseBody>) result.get("LDAP_MAP");
            if (resultList != null) {
                for(GetLdapResponseBody keyMap: resultList) {
                    if(keyMap != null) {
                        String regist = keyMap.getLdapInfoRegistered();
                        if(regist != null) {
                            // Only the exact string "registered" adds a row; null entries, a null
                            // flag and any other value are skipped.
                            if(regist.equals("registered")) {
                                // The response body is stored as the row's Ldap; that non-null
                                // value is what sends a tap down the LDAP branch.
                                UiData tmpChangeData = new UiData(keyMap);
                                tmpChangeData.dispName = keyMap.getServerDisplayName();
                                mAdapter.add(tmpChangeData);
                            }
                        }
                    }
                }
            }
            // The view exists by now, so this also clears user-wait before the list is redrawn.
            updateView(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * プログレスバーを設定する
     */
    private void updateView(boolean complete) {
        if (complete) {
            mProgress.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
        }
        // Without a view there is nothing for the user to wait on, so the user-wait state is left
        // alone.
        if (getView() != null) {
            getUIManager().setUserWait(!complete);
        }
    }

    /**
     * リスナーマップ.
     */
    private final Map<UIEventId, UIEventReceiver> mUIEventMap
            = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
        {
            put(UIEventId.UIEVENT_INQUIRE_USER_WAIT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet params = event.getParam();
                    if (params == null) {
                        // Every inquiry must carry a ParamSet for the answer.
                        throw new NullPointerException("Paramters is null.");
                    }
                    if (getView() == null) {
                        return;
                    } else {
                        // Answers true while the LDAP request is pending; when the view is gone,
                        // RESULT is not written at all.
                        params.putBoolean("RESULT", null != mCommand);
                    }
                }
            });
        }
    };

    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap
            = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_GET_LDAP_PROPERTY_END, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    // Takes the same path as onExecuted, but leaves mCommand as it is.
                    createAdapter(param);
                }
            });
            put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT", SearchTargetForConfirmSendAddressFragment.this);
                    // closeSelf sends no IS_ANIMATION entry; this path closes without animation.
                    param.put("IS_ANIMATION", false);                              // アニメーションは不要
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                }
            });
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                UIEventId.UIEVENT_INQUIRE_USER_WAIT,
                FaxUIEventId.UIEVENT_GET_LDAP_PROPERTY_END,
                FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // EnumMap.get returns null for a key of another enum type, so each action is found only in
        // its own map; a null return means no receiver.
        UIEventReceiver receiver = this.mUIEventMap.get(action);
        if (receiver == null) {
            receiver = this.mFaxUIEventMap.get(action);
        }
        return receiver;
    }

    /**
     * LDAP設定取得コマンド
     */
    private class SmartGetLdapPropertyCommand extends SmartAppCommand {
        /**
         * コンストラクタ
         */
        public SmartGetLdapPropertyCommand() {
            super(SmartAppCmdId.REQUEST_GET_LDAP);
        }

        /**
         * サービスへのコマンドが正常終了したときにコールされるメソッドです.
         */
        @Override
        protected void onExecuted() {
            // Cleared before the rows are built, so the wait inquiry answers false once the list
            // is shown.
            SearchTargetForConfirmSendAddressFragment.this.mCommand = null;
            ParamSet results = getResults();
            createAdapter(results);
        }

        /**
         * サービスへのコマンドがキャンセルされたときにコールされるメソッドです.
         */
        @Override
        protected void onCanceled() {
            // The list is shown with whatever rows it already holds, which is none if no result
            // arrived.
            updateView(true);
            SearchTargetForConfirmSendAddressFragment.this.mCommand = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 画面終了
     */
    void closeSelf() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    /**
     * カスタムアダプター
     */
    public class SearchTargetAdapter extends ArrayAdapter<UiData> {
        private LayoutInflater inflater;
        public SearchTargetAdapter(Context context, List<UiData> objects) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, objects);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only its text is replaced.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.smartfax_listitem_noicon_slide, parent, false);
            }
            TextView text_value = (TextView) convertView.findViewById(R.id.listitem_text);
            UiData data = mAdapter.getItem(position);
            text_value.setText(data.dispName);
            return convertView;
        }
        @Override
        public boolean areAllItemsEnabled() {
            // isEnabled is not overridden, so each row still reports itself enabled; this only
            // changes how the list treats dividers.
            return false;
        }
    }

    /**
     * UIのリストビューの表示とダイアログ表示に関わるデータ
     */
    private class UiData {
        private String dispName;
        private Ldap ldapProperty;

        /**
         * Pass null for the address-book row and a server's properties for an LDAP row.
         */
        public UiData(Ldap item) {
            this.ldapProperty = item;
        }
    }

    /**
     * ListView用リスナー
     */
    private AdapterView.OnItemClickListener mItemClickLisner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The touch lock is taken on the first tap to block repeated taps. This listener never
            // restores it.
            if (getUIManager().isTouchable()) {
                getUIManager().setTouchable(false);
                mSelectData = mAdapter.getItem(position);
                Buzzer.onBuzzer(0);
                ParamSet param = new ParamSet();
                // The address-book row keeps the caller's search kind and group flag. An LDAP row
                // uses the kind "ldap" and passes the server data in searchInfo instead of the
                // group flag.
                if (mSelectData.ldapProperty == null) {
                    param.put("FRAGMENT",
                            SearchMenuForConfirmSendAddressFragment.newSlideInstance(mTarget, mSearchKind, mSelectData.dispName,
                                    mIncludeGroups, mSelectEntry, mLdapSelectEntry, mInputManualDest));
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                } else {
                    // Ten values in a fixed order: server name, DN, three attribute display names,
                    // three attributes, bind, user name. newSlideInstance receives them by
                    // position, so the order must not change.
                    String[] searchInfo = new String[] {
                            mSelectData.ldapProperty.getServerName(),
                            mSelectData.ldapProperty.getDn(),
                            mSelectData.ldapProperty.getAttribute1DisplayName(),
                            mSelectData.ldapProperty.getAttribute2DisplayName(),
                            mSelectData.ldapProperty.getAttribute3DisplayName(),
                            mSelectData.ldapProperty.getAttribute1(),
                            mSelectData.ldapProperty.getAttribute2(),
                            mSelectData.ldapProperty.getAttribute3(),
                            mSelectData.ldapProperty.getBind(),
                            mSelectData.ldapProperty.getUserName(),
                    };
                    param.put("FRAGMENT",
                            SearchMenuForConfirmSendAddressFragment.newSlideInstance(mTarget, "ldap", mSelectData.dispName,
                                    searchInfo, mSelectEntry, mLdapSelectEntry, mInputManualDest));
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
                // Redraws the rows after the tap; the row data itself is not changed here.
                mAdapter.notifyDataSetChanged();
            }
        }
    };
}
