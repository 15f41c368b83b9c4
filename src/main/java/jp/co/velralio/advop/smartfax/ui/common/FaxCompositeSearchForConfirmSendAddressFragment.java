/*
 * Provides a composite address search popup used while confirming send addresses. `newInstance`
 * puts the tag, search filter and an always-popup mode into the arguments. It stores the entry,
 * the LDAP entry and the manual-destination flag in static fields instead. Pressing OK builds
 * search conditions and opens a `FaxSearchForConfirmSendAddressFragment` popup with those values.
 * A close-search-component event closes this fragment without animation.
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
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;

public class FaxCompositeSearchForConfirmSendAddressFragment extends FaxCompositeSearchFragment {
	/**
	 * These fields are static, so each `newInstance` call overwrites the values that every
	 * instance reads when OK is pressed.
	 */
	static jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mTarget_Entry;
	static LdapEntry mTarget_LdapEntry;
	static boolean mInputManualDest = false;
	public static Fragment newInstance(String common_tag, String[] search_filter, jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry,
			LdapEntry ldapEntry , boolean inputManualDest) {
		FaxCompositeSearchForConfirmSendAddressFragment fragment
			= new FaxCompositeSearchForConfirmSendAddressFragment();

		Bundle args = new Bundle();
		args.putString("TARGET_TAG", common_tag);
		args.putStringArray("SEARCH_FILTER", search_filter);
		// Makes the base search screen always show as a popup.
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);

		mTarget_Entry   = entry;
		mTarget_LdapEntry  = ldapEntry;
		mInputManualDest   = inputManualDest;

		return fragment;
	}

	@Override
	protected void onClickOk(View v, Map<CompositeSearchFragment.SearchItemId, Pair<String, CompositeSearchFragment.MatchMethod>> condition) {
		Buzzer.play(0);
		ArrayList<HashMap<String, Object>> searchConditions = createSearchConditions(condition);
		// Despite its name, `showSearchForPrintPerUser` opens the confirm-send-address search
		// results.
		showSearchForPrintPerUser(searchConditions);
	}

	void showSearchForPrintPerUser(ArrayList<HashMap<String, Object>> searchConditions) {
		ParamSet popupParams = new ParamSet();
		// `mTarget` and `mSearchFilter` come from the base class. The static entry, LDAP entry and
		// manual-destination flag set by the last `newInstance` call are passed on.
		popupParams.put("FRAGMENT",
				FaxSearchForConfirmSendAddressFragment.newInstance(mTarget, mSearchFilter, searchConditions, mTarget_Entry,
						mTarget_LdapEntry, false, mInputManualDest));
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, popupParams));
	}

	/**
	 * Receivers for this screen, keyed by event. The only entry closes this fragment with
	 * `IS_ANIMATION` set to false.
	 */
	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMapForPrintPerUser
			= new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent e) {
					ParamSet params = new ParamSet();
					params.put("FRAGMENT", FaxCompositeSearchForConfirmSendAddressFragment.this);
					params.put("IS_ANIMATION", Boolean.valueOf(false)); // アニメーションしない
					FaxCompositeSearchForConfirmSendAddressFragment.this
						.getUIManager()
						.sendUIEvent(
								new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
										params));
				}
			});
		}
	};


	@Override
	protected GenericId[] getActions() {
		// Must list the same keys as `mFaxUIEventMapForPrintPerUser` so that `getActionReceiver`
		// finds their receivers.
		return new GenericId[] { FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		UIEventReceiver receiver = mFaxUIEventMapForPrintPerUser.get(action);
		if(receiver == null){
			receiver = null;
		}
		return receiver;
	}
}
