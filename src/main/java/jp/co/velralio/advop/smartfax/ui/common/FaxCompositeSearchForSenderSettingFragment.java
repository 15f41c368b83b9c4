/*
 * Adapts the fax composite search screen so that its results feed a sender-setting popup instead
 * of the ordinary search popup. newInstance stores the target tag and search filter in the
 * argument Bundle, but keeps the address-book Entry in a static field rather than in the Bundle.
 * When OK is pressed, the selections are turned into condition maps by the inherited
 * createSearchConditions. showSearchForSenderSetting then passes them, together with that Entry,
 * to FaxSearchForSenderSettingFragment through a popup event. Only the close-search event is
 * registered here, and it dismisses this fragment.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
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
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

public class FaxCompositeSearchForSenderSettingFragment extends FaxCompositeSearchFragment {
    /**
     * Static, so every instance shares it: each call to newInstance overwrites it, and
     * showSearchForSenderSetting reads whatever value the latest call stored.
     */
    static jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mTarget_Entry;
    // イベントIDを関数にマッピングするMap
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMapForPrintPerUser = new EnumMap<FaxUIEventId, UIEventReceiver>(
                                                                                       FaxUIEventId.class) {
                                                                                           {
                                                                                               /* 検索画面クローズするイベント */
                                                                                               put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, new UIEventReceiver() {
                                                                                                                        @Override
                                                                                                                        public void onReceiveUIEvent(UIEvent e) {
                                                                                                                            // Runs when UIEVENT_CLOSE_SEARCH_COMPONENT is
                                                                                                                            // dispatched to this fragment, removing the
                                                                                                                            // composite search screen itself.
                                                                                                                            closeSelf();
                                                                                                                        }
                                                                                                                    });
                                                                                           }
                                                                                       };

    // newInstance
    public static Fragment newInstance(String activityTag, String[] searchFilter,
                                       jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mEntry) {

        // Fills the same Bundle keys as the parent's newInstance, so the inherited onCreate
        // restores mTarget and mSearchFilter unchanged.
        Fragment fragment = new FaxCompositeSearchForSenderSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TARGET_TAG, activityTag);
        bundle.putStringArray(ARGS_SEARCH_FILTER, searchFilter);
        bundle.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        fragment.setArguments(bundle);
        // The Entry bypasses the Bundle, so it is not carried through the arguments the way the
        // tag and filter are.
        mTarget_Entry = mEntry;
        return fragment;
    }

    @Override
    protected void onClickOk(View v, Map<SearchItemId, Pair<String, MatchMethod>> selectedItems) {
        // Plays the same button sound as the parent before building conditions.
        Buzzer.play(0);
        ArrayList<HashMap<String, Object>> searchCondition = createSearchConditions(selectedItems);
        // Replaces the parent's showSearch, so OK opens the sender-setting result list rather than
        // FaxSearchFragment.
        showSearchForSenderSetting(searchCondition);
    }

    void showSearchForSenderSetting(ArrayList<HashMap<String, Object>> searchCondition) {
        ParamSet params = new ParamSet();
        // Unlike the parent's showSearch, which passes true, this call passes false as the last
        // argument and also hands over the stored Entry.
        params.put("FRAGMENT",
                   FaxSearchForSenderSettingFragment.newInstance(mTarget, mSearchFilter, searchCondition, mTarget_Entry, false));
        getUIManager().sendUIEvent(new UIEvent(this.getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, params));
    }

    /**
     * Overrides the parent's list entirely, so the reset and dropdown-close events are not
     * declared for this subclass.
     */
    @Override
    protected GenericId[] getActions() {
        // このクラスで処理するイベントIDの配列を返す
        return new GenericId[] {
                   FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT
               };
    }

    /**
     * Looks only in this class's map, so any id other than UIEVENT_CLOSE_SEARCH_COMPONENT resolves
     * to null.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId id) {
        // イベントIDに対応する関数をselfで保持しているMap から返す。
        UIEventReceiver receiver = mFaxUIEventMapForPrintPerUser.get(id);
        // 対応する関数がみつからない場合は、nullを返す。
        if (receiver == null) {
            receiver = null;
        }
        return receiver;
    }
}
