/*
 * Runs an address-book search popup with mail icons in which each row click sends only that row's
 * entry out as an add-address event, with duplicates ignored. The static newInstance overloads
 * fill the arguments Bundle. Touches go out as UIEvents through getUIManager, and incoming events
 * are routed back by getActions and getActionReceiver. A clicked row is remembered in mPosition so
 * that a later deselect event can toggle it back. OK never closes the popup itself: it sends a
 * close-search event that this fragment listens for, and that receiver asks for the screen to be
 * closed, passing this fragment.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

public class FaxSearchForSenderSettingFragment extends FaxSearchFragment {

    private static final String TAG = "UI:COM:FSFPPU";

    /**
     * Generic UI event receivers. Probing this EnumMap with a FaxUIEventId or another enum's id
     * returns null rather than throwing.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap =
            new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
                {
                    put(UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE,
                            new UIEventReceiver() {
                                @Override
                                public void onReceiveUIEvent(UIEvent evt) {
                                    Logger.d(TAG, "UIEVENT_SHOW_POPUPWINDOW_COMPLETE");
                                    // onShow is skipped when the popup-complete event arrives
                                    // while this fragment is not visible.
                                    if (isVisible()) {
                                        onShow();
                                    }
                                }
                            });
                }
            };

    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap =
            new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
                {
                    put(FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION,
                            new UIEventReceiver() {
                                @Override
                                public void onReceiveUIEvent(UIEvent evt) {
                                    // mPosition of -1 means nothing is held. Clicking row 5 sets
                                    // it to 5; a deselect toggles row 5 and stores -1, so a
                                    // repeated deselect just refreshes the list.
                                    if (mPosition > -1) {
                                        mAdapter.toggleSelectedItem(mPosition, false, false);
                                        mPosition = -1;
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            });

                    put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,
                            new UIEventReceiver() {
                                @Override
                                public void onReceiveUIEvent(UIEvent evt) {
                                    closeSelf();
                                }
                            });
                }
            };

    /**
     * Carries a list of search conditions; the next overload carries a single SEARCH_ITEM key.
     * Both force POPUP_ALWAYS.
     */
    public static Fragment newInstance(String target, String[] select,
            ArrayList<HashMap<String, Object>> list,
            jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry targetEntry, boolean isTop) {
        Fragment f = new FaxSearchForSenderSettingFragment();
        Bundle args = new Bundle();
        args.putString("TARGET_TAG", target);
        args.putStringArray("SEARCH_FILTER", select);
        args.putSerializable("SEARCH_CONDITIONS", list);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        f.setArguments(args);
        // Assigned from a static method, so mTarget_Entry is static, is shared by every instance
        // and is replaced on each newInstance call. setIsTop is also a static call.
        mTarget_Entry = targetEntry;
        setIsTop(isTop);
        return f;
    }

    public static Fragment newInstance(String target, String[] select,
            String key, jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry targetEntry, boolean isTop) {
        Fragment f = new FaxSearchForSenderSettingFragment();
        Bundle args = new Bundle();
        args.putString("TARGET_TAG", target);
        args.putStringArray("SEARCH_FILTER", select);
        args.putString("SEARCH_ITEM", key);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        f.setArguments(args);
        mTarget_Entry = targetEntry;
        setIsTop(isTop);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back button is enabled only if isShowBackButton says it is shown.
        if (isShowBackButton()) {
            changeEnableBackButton(1);
        }
    }

    public FaxSearchForSenderSettingFragment() {
        // Fixed in the constructor, ahead of any lifecycle callback.
        mIconType = AddressBookAdapter.IconType.MAIL;
    }

    @Override
    protected void setSelectViewVisibility() {
        // No processing
    }

    @Override
    protected int getSelectedEntryCount() {
        return mAdapter.getSenderSelectCount();
    }

    @Override
    protected void onClickOk() {
        // The beep comes before the touchability check, so ignored clicks still sound.
        Buzzer.play(0);
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore Click");
        } else {
            // The receiver for this event in mFaxUIEventMap calls closeSelf, so OK closes by a
            // round trip through the event bus.
            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, null));
        }
    }

    @Override
    protected void onClickEntry(final int position, final long id) {
        Buzzer.play(0);

        mAdapter.toggleSelectedItem(position, false, false);
        mPosition = position;

        // A one-element array holding just the clicked row, not the adapter's full selection.
        jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[] entries = { mAdapter.getItem(position) };

        ParamSet param = new ParamSet();
        param.putString("FRAGMENT_TAG", mTarget);
        param.put("ADDRESSBOOK_ENTRIES", entries);
        param.put("ADD_ADDRESS_OPTION",
                EnumSet.of(FaxUIEventId.AddAddressOption.DUP_IGNORE));
        getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK, param));

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void closeSelf() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,
                LocalUIEventId.UIEVENT_CONFIRM_CLOSE,
                UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE,
                FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Checks the generic map, then the fax map, then the inherited mLocalUIEventMap, and
        // returns null if none matches. UIEVENT_CONFIRM_CLOSE from getActions is not put in either
        // map here, so only mLocalUIEventMap can answer it.
        UIEventReceiver result = mUIEventMap.get(action);
        if (result == null) {
            result = mFaxUIEventMap.get(action);
            if (result == null) {
                result = mLocalUIEventMap.get(action);
            }
        }

        return result;
    }
}
