/*
 * Provides a composite address search popup for the print-per-user flow. `newInstance` keeps the
 * tag, search filter and an always-popup mode in the arguments, and the entry in a static field.
 * Pressing OK plays the buzzer, builds search conditions and opens a
 * `FaxSearchForPrintPerUserFragment` popup. A close-search-component event calls the inherited
 * `closeSelf`. On detach, the back button gets the activity's `canUseBackButton()` value again.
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
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.addressbook.CompositeSearchFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

public class FaxCompositeSearchForPrintPerUserFragment extends FaxCompositeSearchFragment {
	/**
	 * The field is static, so it holds the entry from the most recent `newInstance` call for all
	 * instances.
	 */
	static jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mTarget_Entry;
	public static Fragment newInstance(String common_tag, String[] search_filter, jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
		FaxCompositeSearchForPrintPerUserFragment fragment
			= new FaxCompositeSearchForPrintPerUserFragment();

		Bundle args = new Bundle();
		args.putString("TARGET_TAG", common_tag);
		args.putStringArray("SEARCH_FILTER", search_filter);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);

		mTarget_Entry = entry;

		return fragment;
	}

	@Override
	protected void onClickOk(View v, Map<CompositeSearchFragment.SearchItemId, Pair<String, CompositeSearchFragment.MatchMethod>> condition) {
		Buzzer.play(0);
		ArrayList<HashMap<String, Object>> searchConditions = createSearchConditions(condition);
		showSearchForPrintPerUser(searchConditions);
	}

	@Override
	public void onDetach() {
		// Requires the UI manager to be a `SmartAppActivity`. The value is restored before the
		// base detach runs.
		changeEnableBackButton(((SmartAppActivity)getUIManager()).canUseBackButton());
		super.onDetach();
	}

	void showSearchForPrintPerUser(ArrayList<HashMap<String, Object>> searchConditions) {
		ParamSet popupParams = new ParamSet();
		popupParams.put("FRAGMENT",
				FaxSearchForPrintPerUserFragment.newInstance(mTarget, mSearchFilter, searchConditions, mTarget_Entry, false));
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, popupParams));
	}

	/**
	 * Holds one receiver, which closes this screen on `UIEVENT_CLOSE_SEARCH_COMPONENT`.
	 */
	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMapForPrintPerUser
			= new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent e) {
					closeSelf();
				}
			});
		}
	};

	@Override
	protected GenericId[] getActions() {
		// Lists the one action the map handles, so that `getActionReceiver` can return its
		// receiver.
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
