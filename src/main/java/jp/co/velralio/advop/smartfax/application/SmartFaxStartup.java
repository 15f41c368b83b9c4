/*
 * Supplies the fax rules for the shared startup base. It allows fast boot only when the fax app is
 * loaded, the destination holder reports a "normal" machine type and the charge function shows no
 * user code and at most one panel. App-state changes are announced as a startup-change event with
 * empty parameters.
 */
package jp.co.velralio.advop.smartfax.application;

import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;

public class SmartFaxStartup extends SmartAppStartup {

	private static final String TAG = "SF:AP:Startup";
	private final SmartFaxService mService;

	public SmartFaxStartup(SmartFaxService service) {
		super(service);
		mService = service;
	}

	@Override
	protected boolean isPossibleFastboot() {
		boolean result = false;
		SmartFax fax = (SmartFax)mService.getApp();
		if( fax.isLoaded() ) {
			// fastboot only on a normal fax machine without user code and with at most one panel
			FaxDestinationSettingDataHolder dest = mService.getDestinationSettingHolder();
			String faxMachineType = dest.getSupportedFaxMachineType();
			// Calling equals on the literal makes a null machine type give false instead of
			// throwing.
			if ("normal".equals(faxMachineType)) {
				// Example: no user code and a panel array of length 1 gives true, and an empty
				// array also passes. A length of 2 or an active user code gives false.
				if( (!mService.getCharge().isUsercode()) && (mService.getCharge().getPanelInfo().length <= 1) ) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	protected void notifyChangeAppState() {
		Logger.d(TAG, "notifyChangeAppState()");
		ParamSet params = new ParamSet();
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_STARTUP_CHANGE, params);
	}
}
