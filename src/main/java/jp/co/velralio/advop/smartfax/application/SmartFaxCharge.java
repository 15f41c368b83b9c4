/*
 * Implements the fax app's usage-restriction check on top of SmartAppCharge. login() keeps asking
 * the framework to retry, by throwing CommandContinueException, until the app is connected and the
 * panel is neither off nor asleep. It then gets an AuthRestriction, either reused from an earlier
 * APPAUTH_RESULT entry or fetched from FaxService, and returns it in a ParamSet along with the
 * panel info. isLoginPermssion and getAuthRestriction read that same
 * APPAUTH_RESULT/KEY_FAX_AUTH_RESTRICTION nesting, so the key layout written in login must stay in
 * step with both readers. The remaining overrides pass auth-device display notifications straight
 * to FaxService.
 */
package jp.co.velralio.advop.smartfax.application;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppCharge;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.AuthRestriction;

/**
 * 利用制限処理確認クラス.
 *
 */
public class SmartFaxCharge extends SmartAppCharge {
	private static final String TAG = "Charge";

	/** Fax認証結果保持キー */
	public static final String KEY_FAX_AUTH_RESTRICTION = "FAX_AUTH_RESTRICTION";
	/**
	 * Kept alongside the superclass's copy so that getApp, getSystem and getApplication can be
	 * called on the SmartFaxService type.
	 */
	private final SmartFaxService mService;
	/**
	 * The single backend for auth lookups, restriction-panel names and auth-device display calls.
	 */
	private final FaxService mFaxService;


	/**
	 * コンストラクタ.
	 *
	 * @param service
	 *            SmartFaxService
	 * @param fax
	 *            FaxService
	 */
	public SmartFaxCharge(SmartFaxService service, FaxService fax) {
		super(service);
		mService = service;
		mFaxService = fax;
	}

	@Override
	protected ParamSet login(ParamSet param) throws SmartAppCommand.CommandControlException {
		SmartApp app = mService.getApp();
		SmartAppSystem system = mService.getSystem();
		// Connection is checked before panel state, so a disconnected app retries without reading
		// the panel.
		if (false == app.isConnectState()) {
			// 接続状態でない場合に再試行
			Logger.i(TAG, "retry getAuthRestriction: isConnectState(false)");
			throw new SmartAppCommand.CommandContinueException(200L);
		}
		// Values are compared through getValue(), so OFF and SLEEP both trigger a retry; any other
		// panel state goes on to the auth lookup.
		if (system.getPanelState().getValue() == SmartAppSystem.PanelState.OFF.getValue()
				|| system.getPanelState().getValue() == SmartAppSystem.PanelState.SLEEP
						.getValue()) {
			// 電源OFFもしくはスリープ時
			Logger.i(TAG, "getRetry AuthRestriction");
			throw new SmartAppCommand.CommandContinueException(200L);
		}

		ParamSet loginParam = new ParamSet();
		Logger.v(TAG, "### AuthRestriction ### login()");
		// Only SELECTED_PANEL_INFO is copied from the caller's param into the result, and only
		// when it is present; all other input keys are dropped.
		if (param != null){
			String selectedPanelInfo=param.getString("SELECTED_PANEL_INFO",null);
			if(selectedPanelInfo != null){
				loginParam.putString("SELECTED_PANEL_INFO", selectedPanelInfo);
			}
		}

		// Receives the original param, so an APPAUTH_RESULT from an earlier pass is reused instead
		// of querying FaxService again.
		AuthRestriction auth = getAuthRestriction(param);
		// A null result is treated as not ready yet and causes a retry rather than a denial.
		if (auth == null) {
			throw new SmartAppCommand.CommandContinueException(200L);
		}
		Logger.v(TAG,"loginPermission: " + auth.getLoginPermission() + " RestrictionPanelId: "
				+ auth.getRestrictionPanelId().toString() + " ErrorReason: " + auth.getLoginErrorReason());

		// The AuthRestriction is nested one level down, under APPAUTH_RESULT →
		// KEY_FAX_AUTH_RESTRICTION; this is the exact path that isLoginPermssion and
		// getAuthRestriction read back.
		ParamSet appAuthParam = new ParamSet();
		appAuthParam.put(KEY_FAX_AUTH_RESTRICTION, auth);
		loginParam.putParamSet("APPAUTH_RESULT", appAuthParam);

		String[] panelInfo;
		// Restriction panels are only computed when login is denied and the inherited
		// getPanelInfo() is empty. In every other case the inherited panel info is returned
		// unchanged.
		if (!auth.getLoginPermission()) {
			if (getPanelInfo().length < 1) {
				List<String> idList = auth.getRestrictionPanelId();
				List<String> restrictList = getRestrictPanelInfo(idList);
				Logger.d(TAG, "restrict:" + restrictList.toString());
				// 個人認証による制限の場合は再試行
				if (restrictList.contains("personal_authentication")) {
					Logger.d(TAG, "continue:" + restrictList.toString());
					throw new SmartAppCommand.CommandContinueException(200L);
				}
				panelInfo = restrictList.toArray(new String[restrictList.size()]);
			} else {
				panelInfo = getPanelInfo();
			}
		} else {
			panelInfo = getPanelInfo();
		}
		loginParam.putStringArray("PANEL_INFO", panelInfo);
		return loginParam;
	}

	@Override
	protected boolean isAuthenticationRequired() {
		// Both casts assume the service's application is a SmartFaxApplication whose configuration
		// holder is a FaxConfigurationDataHolder; any other type throws ClassCastException.
		SmartFaxApplication app = (SmartFaxApplication) mService.getApplication();
		FaxConfigurationDataHolder data = (FaxConfigurationDataHolder) app.getConfigurationDataHolder();
		return data.getAuthenticationRequired();
	}

	@Override
	protected boolean isLoginPermssion(ParamSet param) {
		// Defaults to permitted: if there is no APPAUTH_RESULT, or no AuthRestriction inside it,
		// this returns true. param itself must be non-null, because getParamSet is called on it
		// directly.
		boolean ret = true;
		ParamSet authParam = param.getParamSet("APPAUTH_RESULT");
		if (authParam != null) {
			AuthRestriction auth = (AuthRestriction) authParam.get(KEY_FAX_AUTH_RESTRICTION);
			if (auth != null) {
				ret = auth.getLoginPermission();
			}
		}

		return ret;
	}

	/**
	 * 認証結果の取得.
	 *
	 * @param param
	 *            パラメータデータ
	 * @return 認証結果
	 * @throws SmartAppCommand.CommandControlException
	 *             Exception
	 */
	AuthRestriction getAuthRestriction(ParamSet param)
			throws SmartAppCommand.CommandControlException {
		SmartFaxApplication app = (SmartFaxApplication) mService
				.getApplication();

		AuthRestriction auth;
		// containsKey is checked, but getParamSet's result is used without a null check. The entry
		// therefore has to be a ParamSet holding the restriction.
		if (param != null && param.containsKey("APPAUTH_RESULT")) {
			Logger.v(TAG, "already got authRestriction");
			auth = (AuthRestriction)param.getParamSet("APPAUTH_RESULT").get(KEY_FAX_AUTH_RESTRICTION);
		} else {
			// The user code stays null unless isUsercode() is true, so getFaxAuth may be called
			// with null.
			String usercode = null;
			if (isUsercode() == true) {
				AuthSettingDataHolder authDataHolder = app.getAuthSettingDataHolder();
				usercode = authDataHolder.getUserCode();
			}
			auth = mFaxService.getFaxAuth(usercode);
		}
		return auth;
	}

	/**
	 * 制限されている機能情報を取得する.
	 *
	 * @param idList
	 *            制限情報
	 * @return 利用制限されている機能情報
	 * @throws SmartAppCommand.CommandControlException
	 *             Exception
	 */
	public List<String> getRestrictPanelInfo(List<String> idList) throws SmartAppCommand.CommandControlException {
		// A null or empty idList yields an empty list, which login then turns into an empty
		// PANEL_INFO array.
		List<String> restrictArray = new ArrayList<String>();
		if (idList != null) {
			for (String id : idList) {
				String panelName = mFaxService.getFaxRestrictPanel(id);
				// One id that cannot be resolved aborts the whole lookup with a continue
				// exception, so no partial list is ever returned.
				if (panelName == null) {
					throw new SmartAppCommand.CommandContinueException(100L);
				} else {
					restrictArray.add(panelName);
					// Stops after four names. For example, with ids [a,b,c,d,e] only a to d are
					// looked up and e is never sent to FaxService.
					if (4 == restrictArray.size()) {
						break;
					}
				}
			}
		}
		return restrictArray;
	}

	@Override
	protected void authDeviceDispInfo(boolean on) {
		Logger.d(TAG, "Notify auth device disp info:" + on);
		mFaxService.postAuthDeviceDispInfo(on);
	}

	@Override
	protected void deleteAuthDeviceDispInfo() {
		Logger.d(TAG, "auth device disp info delete");
		mFaxService.deleteAuthDeviceDispInfo();
	}

}
