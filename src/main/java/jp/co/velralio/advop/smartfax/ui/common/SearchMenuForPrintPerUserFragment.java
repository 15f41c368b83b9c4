/*
 * Shows a popup menu of search methods for a per-user print setting, then opens the chosen search
 * screen as another popup. newInstance stores the arguments in the bundle and the entry in a
 * static field shared by all instances, so the latest call sets the entry for every later search.
 * A tap maps the list item id to one of two runnables, by name or by multiple conditions. Each
 * runnable sends a show-popup event carrying a new search fragment, and a close-search-component
 * event closes this menu through closeSelf.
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
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

public class SearchMenuForPrintPerUserFragment extends SearchMenuFragment {

    /**
     * Shared by all instances; each newInstance call overwrites it.
     */
    static jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mTarget_Entry;
    public static Fragment newInstance(String target, String search_kind, boolean include_groups,
            jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mEntry) {
        Fragment fragment = new SearchMenuForPrintPerUserFragment();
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

        // A non-empty title shows the back button and makes it the confirm button; otherwise the
        // default title and OK button are used, each wired to mOnClickOk.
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
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mOnItemClickInPrintPerUser);

        return view;
    }

    /**
     * Drops taps on disabled rows or while touch is blocked, and blocks touch before running the
     * action so repeated taps cannot open several searches.
     */
    final AdapterView.OnItemClickListener mOnItemClickInPrintPerUser = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, int position,
                final long id) {
            // 誤動作防止
            if (!view.isEnabled() || !getUIManager().isTouchable()) return;
            // タッチの無効化
            getUIManager().setTouchable(false);

            // The id, cast to int, selects the runnable; any id other than 20 or 22 does nothing,
            // with touch already off.
            Runnable action = mActionMapInPrintPerUser.get((int)id);
            if (action != null) action.run();
        }
    };

    /**
     * Only these two ids have actions in this menu; the list's item ids must use the same values
     * for taps to dispatch.
     */
    static final int METHOD_DESTINATION = 20;
    static final int METHOD_MULTI_CONDITIONS = 22;

    final SparseArray<Runnable> mActionMapInPrintPerUser = new SparseArray<Runnable>(){
        {
            /* 宛先名で登録 */
            put(METHOD_DESTINATION, new Runnable() {
                @Override public void run() {
                    Buzzer.play(0);
                    ParamSet event = new ParamSet();
                        // By-name search in "name" mode, with the filter from createSearchFilter
                        // evaluated at tap time.
                        event.put("FRAGMENT",
                                FaxSearchForPrintPerUserFragment.newInstance(mTarget, createSearchFilter(), "name", mTarget_Entry, false));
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
                    // The multi-condition search gets the same target, filter and entry but no
                    // mode string.
                    event.put("FRAGMENT",
                            FaxCompositeSearchForPrintPerUserFragment.newInstance(mTarget, createSearchFilter(), mTarget_Entry));
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_SHOW_POPUPWINDOW, event));
                }
            });
        }
    };

    /**
     * Single handler: a close-search-component event closes this menu.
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
        return new GenericId[] {
                FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,
        };
    }
    @Override
    protected UIEventReceiver getActionReceiver(GenericId actionId) {
        UIEventReceiver receiver;
            // Null for ids not in the map.
            receiver = mFaxUIEventMap.get(actionId);
        if (receiver == null) {
            receiver = null;
        }
        return receiver;
    }
    @Override
    void closeSelf() {
        // Sends this fragment in a close-screen event so the UI manager can remove it.
        ParamSet event = new ParamSet();
        event.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(),
                UIEventId.UIEVENT_CLOSE_SCREEN, event));
    }
}
