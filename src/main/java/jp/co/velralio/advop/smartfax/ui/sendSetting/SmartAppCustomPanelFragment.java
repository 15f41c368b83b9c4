/*
 * Base for panel fragments that tags its root view with a panel id; by default it registers no UI
 * events, and subclasses override getActions and getActionReceiver.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.os.Bundle;
import android.view.View;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.PanelIconLayout;

public class SmartAppCustomPanelFragment extends SmartAppFragment {

	/**
	 * Stays -1 until setPanelId is called; onViewCreated pushes the current value, so set it
	 * before the view is created.
	 */
	private int	panelId = -1;

	@Override
	protected GenericId[] getActions() {
		return null;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
	}

	/**
	 * The root view must be a PanelIconLayout, or the cast throws ClassCastException.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((PanelIconLayout) view).setPanelId(panelId);
	}

	public void setPanelId(int id) {
		panelId = id;
	}


}
