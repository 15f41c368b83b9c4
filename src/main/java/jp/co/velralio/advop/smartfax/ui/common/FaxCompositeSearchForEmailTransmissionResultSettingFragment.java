/*
 * Provides a composite address search popup for the e-mail transmission result setting.
 * `newInstance` puts the tag, search filter and an always-popup mode into the arguments, and the
 * entry into a static field. Pressing OK builds search conditions and opens a
 * `FaxSearchForEmailTransmissionResultSettingFragment` popup with them. The back button is given 1
 * while this screen is resumed and the activity's value on detach. A close-search-component event
 * calls the inherited `closeSelf`.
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

public class FaxCompositeSearchForEmailTransmissionResultSettingFragment extends FaxCompositeSearchFragment {
	/**
	 * The field is static, so the latest `newInstance` call decides the entry that every instance
	 * passes on when OK is pressed.
	 */
	static jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mTarget_Entry;
	public static Fragment newInstance(String common_tag, String[] search_filter, jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
		FaxCompositeSearchForEmailTransmissionResultSettingFragment fragment
			= new FaxCompositeSearchForEmailTransmissionResultSettingFragment();

		Bundle args = new Bundle();
		args.putString("TARGET_TAG", common_tag);
		args.putStringArray("SEARCH_FILTER", search_filter);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);

		mTarget_Entry = entry;

		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The superclass runs first, and then the back-button value is set to 1.
		changeEnableBackButton(1);
	}

	@Override
	public void onDetach() {
		// Puts back the activity's `canUseBackButton()` value before the base detach runs. The UI
		// manager must be a `SmartAppActivity`.
		changeEnableBackButton(((SmartAppActivity)getUIManager()).canUseBackButton());
		super.onDetach();
	}

	@Override
	protected void onClickOk(View v, Map<CompositeSearchFragment.SearchItemId, Pair<String, CompositeSearchFragment.MatchMethod>> condition) {
		Buzzer.play(0);
		ArrayList<HashMap<String, Object>> searchConditions = createSearchConditions(condition);
		showSearchForSenderSetting(searchConditions);
	}

	void showSearchForSenderSetting(ArrayList<HashMap<String, Object>> searchConditions) {
		ParamSet popupParams = new ParamSet();
		popupParams.put("FRAGMENT",
				FaxSearchForEmailTransmissionResultSettingFragment.newInstance(mTarget, mSearchFilter, searchConditions, mTarget_Entry, false));
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, popupParams));
	}

	/**
	 * The only registered receiver closes this search screen when the close-search-component event
	 * arrives.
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
		// Must match the map's keys so that the close event reaches its receiver.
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
