/*
 * Runs an address-book search popup with mail icons in which each row click sends every currently
 * selected entry out as an add-address event, with duplicates ignored. The static newInstance
 * overloads fill the arguments Bundle. Touches leave as UIEvents through getUIManager, and
 * incoming events return through getActions and getActionReceiver. OK sends a close-search event
 * that this fragment also listens for, and that receiver asks for the screen to be closed with
 * this fragment as the parameter. No deselect event is handled, so mPosition is written only by
 * clicks.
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

public class FaxSearchForPrintPerUserFragment extends FaxSearchFragment {

    private static final String TAG = "UI:COM:FSFPPU";

    /**
     * onShow runs on every popup-complete event, whether or not the fragment is visible.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap =
            new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
                {
                    put(UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE,
                            new UIEventReceiver() {
                                @Override
                                public void onReceiveUIEvent(UIEvent evt) {
                                    Logger.d(TAG, "UIEVENT_SHOW_POPUPWINDOW_COMPLETE");
                                    onShow();
                                }
                            });
                }
            };

    /**
     * Only the close-search event is handled here; it is the path by which onClickOk leads to
     * closeSelf.
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap =
            new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
                {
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
     * Passes a list of search conditions; the overload below passes one SEARCH_ITEM key instead.
     * Both force POPUP_ALWAYS.
     */
    public static Fragment newInstance(String target, String[] select,
            ArrayList<HashMap<String, Object>> list,
            jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry targetEntry, boolean isTop) {
        Fragment f = new FaxSearchForPrintPerUserFragment();
        Bundle args = new Bundle();
        args.putString("TARGET_TAG", target);
        args.putStringArray("SEARCH_FILTER", select);
        args.putSerializable("SEARCH_CONDITIONS", list);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        f.setArguments(args);
        // mTarget_Entry is assigned from a static method, so it is shared by all instances and
        // overwritten by each newInstance call rather than kept in the Bundle.
        mTarget_Entry = targetEntry;
        setIsTop(isTop);
        return f;
    }

    public static Fragment newInstance(String target, String[] select,
            String key, jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry targetEntry, boolean isTop) {
        Fragment f = new FaxSearchForPrintPerUserFragment();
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

    public FaxSearchForPrintPerUserFragment() {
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
        // Beeps even when the click is then ignored because the UI is not touchable.
        Buzzer.play(0);
        if (!getUIManager().isTouchable()) {
            Logger.d(TAG, "Ignore Click");
        } else {
            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, null));
        }
    }

    @Override
    protected void onClickEntry(final int position, final long id) {
        Buzzer.play(0);
        mAdapter.toggleSelectedItem(position, false, false);
        mPosition = position;

        ParamSet param = new ParamSet();
        param.putString("FRAGMENT_TAG", mTarget);
        // Sends the adapter's whole current selection after toggling the clicked row, so one event
        // can carry more than one entry.
        param.put("ADDRESSBOOK_ENTRIES",
                mAdapter.getSelectEntries());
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
                UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Tries the generic map, then the fax map, then the inherited mLocalUIEventMap.
        // EnumMap.get returns null for a key of another enum type, so any GenericId can be probed.
        // UIEVENT_CONFIRM_CLOSE has an entry in neither map here, so only mLocalUIEventMap can
        // supply its receiver.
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
