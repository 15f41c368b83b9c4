/*
 * Hosts a container screen for further fax send settings: on first creation it adds eight child
 * fragments, in order, into one panel container. Its back button sends UIEVENT_CLOSE_SCREEN for
 * this fragment, and it subscribes to no UI events, returning null from both event hooks.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;

public class FurtherSettingScreenFragment extends SmartAppFragment
implements View.OnClickListener {
	private static final String TAG = "UI:SS:FurtherSetScrFrg";
	
	public static Fragment newInstance() {
		FurtherSettingScreenFragment fragment = new FurtherSettingScreenFragment();
		return fragment;
	}

	private View mRootView;

	/*
		onCreate
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// Children are added only on first creation; after recreation the child fragment manager
		// restores them, so adding them again would duplicate the panels.
		if(savedInstanceState == null) {
			getChildFragmentManager()
			.beginTransaction()
			.add(R.id.further_setting_panel_container, AutoReduceFragment.newInstance())
			.add(R.id.further_setting_panel_container, SendLaterFragment.newInstance())
			.add(R.id.further_setting_panel_container, AdditionalPrintFragment.newInstance())
			.add(R.id.further_setting_panel_container, ClosedNetworkFragment.newInstance())
			.add(R.id.further_setting_panel_container, ReceptionNoticeFragment.newInstance())
			.add(R.id.further_setting_panel_container, SubCodeFragment.newInstance())
			.add(R.id.further_setting_panel_container, EmailTransmissionResultFragment.newInstance())
			.add(R.id.further_setting_panel_container, BccTransmissionFragment.newInstance())
			.commit();
		}
	}

	/*
		onCreateView
	*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_further_setting, container, false);
		
		setScanSettingData();
		View backButton = mRootView.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		return mRootView;
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other id passes through the switch with no effect.
		switch (v.getId()) {
		case R.id.back_button:
			// send UIEVENT
			ParamSet param = new ParamSet();
			param.put("FRAGMENT", this);
			// The ParamSet identifies this fragment under the key FRAGMENT.
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
			break;
		}
	}

	/*
		getActions
	*/
	@Override
	protected GenericId[] getActions() {
		return null;
	}

	/*
		getActionReceiver
	*/
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
	}

	private void setScanSettingData() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		if (app != null) {
			app.getJobSettingHolder();
		}
	}

}
