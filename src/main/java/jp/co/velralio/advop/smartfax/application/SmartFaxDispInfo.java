/*
 * Reports display on/off changes to FaxService on a background AsyncTask. When the display turns
 * off, it also raises EVENT_NOTIFY_DISPOFF through the service. The back-key setting comes from
 * the service's configuration holder.
 */
package jp.co.velralio.advop.smartfax.application;

import android.os.AsyncTask;

import jp.co.velralio.advop.smartapp.application.SmartAppDispInfo;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;

/**
 * ディスプレイ表示確認クラス.
 *
 */
public class SmartFaxDispInfo extends SmartAppDispInfo {

	/**
	 * ログ用のタグ.
	 */
	private static final String TAG = "SF:AP:DispInfo";
	private final FaxService mFax;
	private final SmartFaxService mService;

	public SmartFaxDispInfo(SmartFaxService service, FaxService fax) {
		super(service);
		mService = service;
		mFax = fax;
	}

	/**
	 * ディスプレイ表示確認を通知.
	 */
	@Override
	protected void notify(final boolean isDispOn) {
		Logger.d(TAG, "Notify disp info:" + isDispOn);

		// execute() returns at once, so the DISPOFF event below can be sent before requestDispInfo
		// has finished; nothing orders the two.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mFax.requestDispInfo(isDispOn);
				return null;
			}
		}.execute();

		// Only the off transition produces an event; turning the display on only sends the
		// FaxService request.
		if (isDispOn == false) {
			mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_DISPOFF, null);
		}
	}

	@Override
    protected boolean getBackKeySetting() {
        return mService.getConfigurationDataHolder().getEnableBackKey();
    }

}
