/*
 * Drives a fax address-book composite search: the user picks search items and a match method for
 * each, and the fragment turns those choices into condition maps and opens a result popup.
 * newInstance packs the target tag and search filter into the argument Bundle, and onCreate
 * unpacks them into mTarget and mSearchFilter for later use by showSearch. On OK,
 * createSearchConditions walks getItemIds in order and uses the two static maps to translate each
 * chosen MatchMethod and AdSearchItemId into request strings. The result list is then sent as
 * UIEVENT_SHOW_POPUPWINDOW carrying a FaxSearchFragment. Event handling is resolved through
 * getActions and getActionReceiver, and the back button is enabled while resumed and disabled on
 * detach.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.addressbook.CompositeSearchFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.SearchCondition;

public class FaxCompositeSearchFragment extends CompositeSearchFragment {
    static final String   ARGS_TARGET_TAG       = "TARGET_TAG";                                       // 依存関係のターゲットアクティビティのKey
    static final String   ARGS_SEARCH_FILTER    = "SEARCH_FILTER";                                    // 検索フィルターのKey

    /**
     * Translates each MatchMethod into the match-method string written into every condition; it is
     * filled once in the static block below.
     */
    static final Map<MatchMethod, String>                 MATCH_METHOD_MAP;
    /**
     * Translates each address-book search item into the field name written into a condition; only
     * the four Ad item ids have entries.
     */
    static final Map<AdSearchItemId, String>                 SEARCHITEM_MAP;
    /**
     * Maps each search item to its label resource id; the Ldap ids are listed too, although this
     * class's getItemIds offers only the Ad ids. The map is static and mutable, and
     * getSearchItemText rewrites the ITEMID_NAME entry on every call.
     */
    static Map<SearchItemId, Integer>                         SEARCHITEM_TEXTID = new HashMap<SearchItemId, Integer>() {
                                                                                                {
                                                                                                    put(AdSearchItemId.ITEMID_NAME, R.string.txid_fax_findbymulticond_btn_name);
                                                                                                    put(AdSearchItemId.ITEMID_FAXNUMBER, R.string.txid_scmn_t_searchitem_faxnumber);
                                                                                                    put(AdSearchItemId.ITEMID_MAILADDRESS, R.string.txid_fax_findbymulticond_btn_mailaddr);
                                                                                                    put(AdSearchItemId.ITEMID_FOLDER, R.string.txid_fax_findbymulticond_btn_folder);
                                                                                                    put(LdapSearchItemId.ITEMID_LDAP_NAME, R.string.txid_fax_findbymulticond_btn_name);
                                                                                                    put(LdapSearchItemId.ITEMID_LDAP_FAXNUMBER, R.string.txid_scmn_t_searchitem_faxnumber);
                                                                                                    put(LdapSearchItemId.ITEMID_LDAP_MAILADDRESS, R.string.txid_fax_findbymulticond_btn_mailaddr);
                                                                                                    put(LdapSearchItemId.ITEMID_LDAP_COMPANYNAME, R.string.txid_fax_findbymulticond_btn_corp_name);
                                                                                                    put(LdapSearchItemId.ITEMID_LDAP_DEPARTMENTNAME, R.string.txid_fax_findbymulticond_btn_dept_name);
                                                                                                }
                                                                                            };
    // 検索メソッドとCMで定義されているメソッドとのマッピング
    static {
        final Map<MatchMethod, String> methodMap = new EnumMap<MatchMethod, String>(MatchMethod.class) {
                    {
                        put(MatchMethod.BEGINNING_WORD, "beginningWord");
                        put(MatchMethod.END_WORD, "endWord");
                        put(MatchMethod.EXACT_MATCH, "exactMatch");
                        put(MatchMethod.INCLUDE_ONE_WORD, "includeOneWord");
                        // EXCLUDE_WORDS shares the includeOneWord string; the exclusion itself is
                        // expressed by the "excludeWords" match option that createSearchConditions
                        // adds.
                        put(MatchMethod.EXCLUDE_WORDS, "includeOneWord");
                    }
                };
        MATCH_METHOD_MAP = methodMap;
    }

    static {
        final Map<AdSearchItemId, String> searchItemMap = new EnumMap<AdSearchItemId, String>(AdSearchItemId.class) {
                    {
                        put(AdSearchItemId.ITEMID_NAME, "phoneticName");
                        put(AdSearchItemId.ITEMID_FAXNUMBER, "faxNumber");
                        put(AdSearchItemId.ITEMID_MAILADDRESS, "mailAddressPcOrIfax");
                        put(AdSearchItemId.ITEMID_FOLDER, "folderNameOrPath");
                    }
                };
        SEARCHITEM_MAP = searchItemMap;
    }
    String                mTarget;                                             // 依存関係のターゲットアクティビティのKey
    String[]              mSearchFilter;                                       // 検索フィルター

    // UI Event Map定義
    private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
                                                                        UIEventId.class) {

                                                                        };
    // イベントIDを関数にマッピングするMap
    private final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
                                                                              FaxUIEventId.class) {
                                                                                  {
                                                                                      /* リセットボタン押下 */
                                                                                      put(FaxUIEventId.UIEVENT_FAX_RESET_OPERATION, new UIEventReceiver() {
                                                                                                               @Override
                                                                                                               public void onReceiveUIEvent(UIEvent e) {
                                                                                                                   // Reset only acts when the Skb is open, so a reset
                                                                                                                   // with it already closed does nothing.
                                                                                                                   if (getUIManager().isOpenSkb()) {
                                                                                                                       getUIManager().closeSkb();
                                                                                                                   }
                                                                                                               }
                                                                                                           });
                                                                                      /* DropDownListのクローズイベント */
                                                                                      put(FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST, new UIEventReceiver() {
                                                                                                               @Override
                                                                                                               public void onReceiveUIEvent(UIEvent e) {
                                                                                                                   // Dismisses the inherited popup only if it exists
                                                                                                                   // and is showing, so a close event with no open
                                                                                                                   // dropdown is ignored.
                                                                                                                   if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                                                                                                       mPopupWindow.dismiss();
                                                                                                                   }
                                                                                                               }
                                                                                                           });
                                                                                  }
                                                                              };

    // newInstance
    public static Fragment newInstance(String activityTag, String[] searchFilter) {
        // Subclasses have their own newInstance and must fill the same two Bundle keys for
        // onCreate to work.
        Fragment fragment = new FaxCompositeSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TARGET_TAG, activityTag);
        bundle.putStringArray(ARGS_SEARCH_FILTER, searchFilter);
        // POPUP_ALWAYS is stored under the POPUPMODE key for the superclass to read.
        bundle.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, mTarget and mSearchFilter stay null, and that null is what showSearch
        // then passes to FaxSearchFragment.
        if (arguments != null) {
            mTarget = arguments.getString(ARGS_TARGET_TAG);
            mSearchFilter = arguments.getStringArray(ARGS_SEARCH_FILTER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onDetach: value 1 while this screen is in front, value 0 once it
        // detaches.
        changeEnableBackButton(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        changeEnableBackButton(0);
    }

    @Override
    protected MatchMethod getInitMatchMethod() {
        // The initial method depends on the machine destination: "japan" selects INCLUDE_ONE_WORD,
        // and any other value, including null, keeps BEGINNING_WORD.
        SmartFaxApplication smartFaxApplication = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        String destination = smartFaxApplication.getMachineStatus().getDestination();
        MatchMethod initMatchMethod = MatchMethod.BEGINNING_WORD;
        if ("japan".equals(destination)) {
            initMatchMethod = MatchMethod.INCLUDE_ONE_WORD;
        }
        return initMatchMethod;
    }

    @Override
    protected MatchMethod[] getSupportedMatchMethod() {
        // サポートする検索方法を戻す
        return new MatchMethod[] {
                   MatchMethod.BEGINNING_WORD,
                   MatchMethod.END_WORD,
                   MatchMethod.EXACT_MATCH,
                   MatchMethod.INCLUDE_ONE_WORD,
                   MatchMethod.EXCLUDE_WORDS
               };
    }

    @Override
    protected SearchItemId[] getItemIds() {
        SearchItemId[] ids;
        // This order fixes the order of the condition maps, because createSearchConditions
        // iterates these ids rather than the selected map.
        ids = new SearchItemId[] {
                  AdSearchItemId.ITEMID_NAME,
                  AdSearchItemId.ITEMID_FAXNUMBER,
                  AdSearchItemId.ITEMID_MAILADDRESS,
                  AdSearchItemId.ITEMID_FOLDER
              };
        return ids;
    }

    @Override
    protected void onClickOk(View v, Map<SearchItemId, Pair<String, MatchMethod>> selectedItems) {
        // Sound first, then build conditions from the user's selections and open the result popup.
        Buzzer.play(0);
        ArrayList<HashMap<String, Object>> searchCondition = createSearchConditions(selectedItems);
        showSearch(searchCondition);
    }

    @Override
    protected GenericId[] getActions() {
        // このクラスで処理するイベントIDの配列を返す
        return new GenericId[] {
                   FaxUIEventId.UIEVENT_FAX_RESET_OPERATION,
                   FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST
               };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId id) {
        // イベントIDに対応する関数をselfで保持しているMap から返す。
        UIEventReceiver receiver = mUIEventMap.get(id);
        // mUIEventMap is created with no entries, so every lookup falls through to mFaxUIEventMap,
        // and ids missing there yield null.
        if (receiver == null) {
            //FAXイベントの場合に再定義したマップを行う。
            receiver = mFaxUIEventMap.get(id);
            if (receiver == null) {
                //存在しないイベントだった場合はnullを返す。
                receiver = null;
            }
        }
        return receiver;
    }

    @Override
    protected CharSequence getSearchItemText(SearchItemId searchItemId) {
        CharSequence itemName = null;
        FaxDestinationSettingDataHolder FaxDestinationSettingDataHolder = (FaxDestinationSettingDataHolder) (getUIManager().getSmartAppApplication()).getDestinationSettingDataHolder();
        // The configuration flag chooses between the "name index" and "name" labels for
        // ITEMID_NAME. Because the map is static, the choice also affects any later lookup from
        // other instances.
        if (FaxDestinationSettingDataHolder.getConfigurationinfo()) {
            SEARCHITEM_TEXTID.put(AdSearchItemId.ITEMID_NAME, R.string.txid_fax_findbymulticond_btn_nameindex);
        } else {
            SEARCHITEM_TEXTID.put(AdSearchItemId.ITEMID_NAME, R.string.txid_fax_findbymulticond_btn_name);
        }
        // Ids with no entry leave itemName null, and null is returned.
        Integer textId = SEARCHITEM_TEXTID.get(searchItemId);
        if (textId != null) {
            itemName = getResources().getText(textId);
        }
        return itemName;
    }

    protected ArrayList<HashMap<String, Object>> createSearchConditions(Map<SearchItemId, Pair<String, MatchMethod>> selectedItems) {
        ArrayList<HashMap<String, Object>> searchConditions = new ArrayList<>();
        // Iterating getItemIds, not selectedItems, keeps the output order stable and skips items
        // the user left unselected. Selected ids not in getItemIds are ignored.
        for (SearchItemId itemId : getItemIds()) {
            Pair<String, MatchMethod> pair = selectedItems.get(itemId);
            if (pair != null) {
                String value = pair.first;
                MatchMethod method = pair.second;
                HashMap<String, Object> searchCondition = new HashMap<String, Object>();
                // 検索メソッド
                SearchCondition condition = new SearchCondition(searchCondition);
                condition.setMatchMethod(MATCH_METHOD_MAP.get(method));
                // 大文字小文字無視
                if (itemId == AdSearchItemId.ITEMID_NAME) {
                    // Name searches ignore case. When EXCLUDE_WORDS is also chosen, the next block
                    // passes ignoreCase again together with excludeWords so that both options are
                    // set.
                    condition.setMatchOption(Arrays.asList("ignoreCase"));
                }
                // Example: name "abc" with EXCLUDE_WORDS gives method "includeOneWord", options
                // [ignoreCase, excludeWords], item "phoneticName" and data "abc". A fax-number
                // search with EXCLUDE_WORDS gets only [excludeWords].
                if (method == MatchMethod.EXCLUDE_WORDS) {
                    condition.setMatchOption(itemId == AdSearchItemId.ITEMID_NAME
                            ? Arrays.asList("ignoreCase", "excludeWords") : Arrays.asList("excludeWords"));
                }
                // 検索対象項目
                condition.setSearchItem(SEARCHITEM_MAP.get((AdSearchItemId) itemId));
                // 検索文字列
                condition.setSearchData(value);

                searchConditions.add(searchCondition);
            }
        }
        return searchConditions;
    }

    void showSearch(ArrayList<HashMap<String, Object>> searchCondition) {
        ParamSet params = new ParamSet();
        // The true flag here contrasts with false in the sender-setting subclass; mTarget and
        // mSearchFilter come from onCreate.
        params.put("FRAGMENT", FaxSearchFragment.newInstance(mTarget, mSearchFilter, searchCondition, true));
        getUIManager().sendUIEvent(new UIEvent(this.getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, params));
    }
}
