/*
 * Shows a popup menu of address-book search methods for an email transmission result setting, then
 * opens the chosen search screen as another popup. newInstance puts the target tag, search kind
 * and group flag into the fragment arguments. It stores the entry in a static field shared by
 * every instance, so the most recent call decides the entry that all later searches receive.
 * setupMenuList fills the adapter that onCreateView attaches to the list; a tap looks up the item
 * id in the action map, whose runnable builds a search fragment with the filter from
 * createSearchFilter and sends it in a show-popup event.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.MenuListAdapter;

public class SearchMenuForEmailTransmissionResultSettingFragment extends SearchMenuFragment {

    /**
     * Static, so it is shared by all instances and replaced on every newInstance call rather than
     * kept in the arguments bundle.
     */
    static jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mTarget_Entry;
    public static Fragment newInstance(String target, String search_kind, boolean include_groups,
            jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mEntry) {
        Fragment fragment = new SearchMenuForEmailTransmissionResultSettingFragment();
        Bundle args = new Bundle();
        args.putString("TARGET_TAG", target);
        args.putString("SEARCH_KIND", search_kind);
        args.putBoolean("INCLUDE_GROUPS", include_groups);
        args.putString("TITLE", null);
        args.putStringArray("SEARCH_LDAP_PROPERTY", null);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        mTarget_Entry = mEntry;

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartfax_searchmenu, container, false);

        TextView textTitle = (TextView) view.findViewById(R.id.popup_title);
        View btOk = view.findViewById(R.id.popup_btok);
        View btBack = view.findViewById(R.id.popup_btback);

        // A non-empty title swaps in the back button as the confirm button; both branches attach
        // the same mOnClickOk, so only the visible button and the title text differ.
        if (!TextUtils.isEmpty(mTitle)) {
            textTitle.setText(mTitle);
            btOk.setVisibility(View.GONE);
            btBack.setVisibility(View.VISIBLE);
            mOkButton = btBack;
            mOkButton.setOnClickListener(mOnClickOk);
        } else {
            textTitle.setText(R.string.txid_fax_findaddr_ttl);
            btOk.setVisibility(View.VISIBLE);
            btBack.setVisibility(View.GONE);
            mOkButton = btOk;
            mOkButton.setOnClickListener(mOnClickOk);
        }

        mList = (ListView) view.findViewById(R.id.popup_listview);
        // The adapter is attached as it stands when the view is created, so the menu items have to
        // be in mAdapter by then.
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mOnItemClickInPrintPerUser);

        return view;
    }
    @Override
    void setupMenuList() {
        mAdapter = new MenuListAdapter(
                getActivity(), getUIManager(), R.layout.smartfax_listitem_noicon);

        FaxDestinationSettingDataHolder dataHolder =
                (FaxDestinationSettingDataHolder) getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();
        // The configuration flag only picks the label of the by-name item; its id and action stay
        // METHOD_DESTINATION either way.
        if (dataHolder.getConfigurationinfo()) {
            mAdapter.addMenuItem(METHOD_DESTINATION,
                    R.string.txid_fax_findaddr_btn_find_by_reg_nameindex, 0, 1);
        } else {
            mAdapter.addMenuItem(METHOD_DESTINATION,
                    R.string.txid_fax_findaddr_btn_find_by_reg_name, 0, 1);
        }
        mAdapter.addMenuItem(METHOD_MAIL_ADDRESS_PC_OR_IFAX,
                R.string.txid_fax_findaddr_btn_find_by_email_addr, 0, 1);
        mAdapter.addMenuItem(METHOD_MULTI_CONDITIONS,
                R.string.txid_fax_findaddr_btn_find_by_multi_cond, 0, 1);
    }

    @Override
    String[] createSearchFilter() {
        // Only the "address" kind gets filter terms: with mIncludeGroups true the result is
        // address, hasIFaxNumber, hasEmailAddress, includeGroups; with false, the first three. Any
        // other kind, including a null mSearchKind, yields an empty array.
        if ("address".equals(mSearchKind)) {
            String[] searchFilter;
            if (mIncludeGroups) {
                searchFilter = new String [] {
                        "address",
                        "hasIFaxNumber",
                        "hasEmailAddress",
                        "includeGroups"
                };
            } else {
                searchFilter = new String [] {
                        "address",
                        "hasIFaxNumber",
                        "hasEmailAddress"
                };
            }
            return searchFilter;
        }
        return new String[] {};
    }

    /**
     * Ignores taps on disabled rows or while the UI manager blocks touches, and turns touches off
     * before dispatching so a second tap cannot start another search on top of the first.
     */
    final AdapterView.OnItemClickListener mOnItemClickInPrintPerUser = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, int position,
                final long id) {
            // 誤動作防止
            if (!view.isEnabled() || !getUIManager().isTouchable()) return;
            // タッチの無効化
            getUIManager().setTouchable(false);

            // The long item id is cast to int and used as the SparseArray key; an id with no entry
            // runs nothing, and touches were already turned off before this lookup.
            Runnable action = mActionMapInPrintPerUser.get((int)id);
            if (action != null) action.run();
        }
    };

    /**
     * Item ids used both by setupMenuList and as action map keys; they must match for a tap to
     * reach its runnable.
     */
    static final int METHOD_DESTINATION = 10;
    static final int METHOD_MAIL_ADDRESS_PC_OR_IFAX = 11;
    static final int METHOD_MULTI_CONDITIONS = 12;

    /**
     * Filled in an instance initializer, so each runnable reads mTarget and calls
     * createSearchFilter when it runs, not when the map is built.
     */
    final SparseArray<Runnable> mActionMapInPrintPerUser = new SparseArray<Runnable>(){
        {
            /* 宛先名で登録 */
            put(METHOD_DESTINATION, new Runnable() {
                @Override public void run() {
                    Buzzer.play(0);
                    ParamSet event = new ParamSet();
                    // Opens the by-name search in "name" mode with the current filter; only the
                    // mode string differs from the mail-address entry below.
                    event.put("FRAGMENT",
                            FaxSearchForEmailTransmissionResultSettingFragment.newInstance(mTarget, createSearchFilter(), "name", mTarget_Entry, false));
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_SHOW_POPUPWINDOW, event));
                }
            });

            /* メールアドレス/iFax（PC）で登録/メールアドレスで登録 */
            put(METHOD_MAIL_ADDRESS_PC_OR_IFAX, new Runnable() {
                @Override public void run() {
                    Buzzer.play(0);
                    ParamSet event = new ParamSet();
                    // Same as the name search but in "mailAddressPcOrIfax" mode.
                    event.put("FRAGMENT",
                            FaxSearchForEmailTransmissionResultSettingFragment.newInstance(mTarget, createSearchFilter(), "mailAddressPcOrIfax", mTarget_Entry, false));
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_SHOW_POPUPWINDOW, event));
                }
            });
            /* 複数の条件を選択 */
            put(METHOD_MULTI_CONDITIONS, new Runnable() {
                @Override
                public void run() {
                    Buzzer.play(0);
                    ParamSet event = new ParamSet();
                    // The multi-condition search takes the same target, filter and entry but no
                    // mode string or trailing flag.
                    event.put("FRAGMENT",
                            FaxCompositeSearchForEmailTransmissionResultSettingFragment.newInstance(mTarget, createSearchFilter(), mTarget_Entry));
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_SHOW_POPUPWINDOW, event));
                }
            });
        }
    };

    /**
     * Maps UI event ids to handlers; only UIEVENT_CLOSE_SEARCH_COMPONENT is present, and it closes
     * this menu.
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap =
            new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {{

        // 画面を閉じる
        put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, new UIEventReceiver() {
            @Override public void onReceiveUIEvent(UIEvent event) { closeSelf(); }
        });

    }};
    @Override
    protected GenericId[] getActions() {
        // The single action this fragment subscribes to; it needs an entry in mFaxUIEventMap for
        // getActionReceiver to find a handler.
        return new GenericId[] {
                FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,
        };
    }
    @Override
    protected UIEventReceiver getActionReceiver(GenericId actionId) {
        UIEventReceiver receiver;
            // Returns null for any id not in the map.
            receiver = mFaxUIEventMap.get(actionId);
        if (receiver == null) {
            receiver = null;
        }
        return receiver;
    }
    @Override
    void closeSelf() {
        // Asks the UI manager to close the screen holding this fragment by passing the fragment
        // under the FRAGMENT key.
        ParamSet event = new ParamSet();
        event.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(),
                UIEventId.UIEVENT_CLOSE_SCREEN, event));
    }
}
