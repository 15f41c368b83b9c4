/*
 * Holds the device authentication settings and login state for one app type (copier, scanner or
 * fax), and answers role and login questions from them. Two static maps carry the data. One holds
 * boolean per-function auth switches and the other holds login state as text, so every holder in
 * the process reads and writes the same entries. setDataAuthStateAll snapshots the state before
 * the app-specific override runs, and setDataAuthSettingAll restores that snapshot first when one
 * exists, so the override starts from the values as received. Role queries walk the admin
 * permission keys in a fixed order, and supervisor wins over the others. Separate fields keep the
 * login user info, the restrict device list and the one-shot copy credentials.
 */
package jp.co.velralio.advop.smartapp.application;

import android.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

/**
 * User Authorization Data of Apll.
 */
public class AuthSettingDataHolder implements AuthSettingData {

	private static final String TAG = "SA:AP:AuthDtHldr";

	/**
	 * USER_ID, USER_NAME and LOGIN_STATUS are keys of the state map, and LOGIN_STATUS holds "true"
	 * or "false" as text.
	 */
	public static final String USER_ID = "USER_ID";
	public static final String USER_NAME = "USER_NAME";
	public static final String LOGIN_STATUS = "LOGIN_STATUS";
	public static final String RESULT = "RESULT";
	public static final String DISABLE_APP_LIST = "DISABLE_APP_LIST";

	/**
	 * Availability flags kept in the state map as "true"/"false" strings;
	 * isFunctionAvailableUserLogin reads only the one that matches the app type.
	 */
	public static final String IS_COPIER_AVAILABLE		= "IS_COPIER_AVAILABLE";
	public static final String IS_DOCUMENT_SERVER_AVAILABLE = "IS_DOCUMENT_SERVER_AVAILABLE";
	public static final String IS_FAX_AVAILABLE			= "IS_FAX_AVAILABLE";
	public static final String IS_SCANNER_AVAILABLE		= "IS_SCANNER_AVAILABLE";
	public static final String IS_PRINTER_AVAILABLE		= "IS_PRINTER_AVAILABLE";
	public static final String IS_BROWSER_AVAILABLE		= "IS_BROWSER_AVAILABLE";

	/**
	 * Keys for the boolean settings map. Setters ignore any key that was not put into
	 * mAuthSettingMap, so SDKJ_APPLICATION_AUTH and COPIER_COLOR_AUTH are dropped and always read
	 * back as false.
	 */
	public static final String MACHINE_ADMIN_AUTH	= "MACHINE_ADMIN_AUTH";
	public static final String USER_ADMIN_AUTH		= "USER_ADMIN_AUTH";
	public static final String DOCUMENT_ADMIN_AUTH	= "DOCUMENT_ADMIN_AUTH";
	public static final String NETWORK_ADMIN_AUTH	= "NETWORK_ADMIN_AUTH";
	public static final String USER_AUTH			= "USER_AUTH";
	public static final String COPIER_AUTH		= "COPIER_AUTH";
	public static final String DOCUMENT_SERVER_AUTH = "DOCUMENT_SERVER_AUTH";
	public static final String FAX_AUTH			= "FAX_AUTH";
	public static final String SCANNER_AUTH		= "SCANNER_AUTH";
	public static final String PRINTER_AUTH		= "PRINTER_AUTH";
	public static final String BROWSER_AUTH		= "BROWSER_AUTH";
	public static final String SDKJ_APPLICATION_AUTH = "SDKJ_APPLICATION_AUTH";
	public static final String COPIER_COLOR_AUTH	= "COPIER_COLOR_AUTH";

    /**
     * The first six are state-map keys holding "all" or "none"; the copier to browser ones are not
     * in the map and are ignored by the setters.
     */
    public static final String MACHINE_ADMIN_PERMISSION	= "MACHINE_ADMIN_PERMISSION";
    public static final String USER_ADMIN_PERMISSION	= "USER_ADMIN_PERMISSION";
    public static final String DOCUMENT_ADMIN_PERMISSION	= "DOCUMENT_ADMIN_PERMISSION";
    public static final String NETWORK_ADMIN_PERMISSION	= "NETWORK_ADMIN_PERMISSION";
    public static final String CERTIFICATE_USER_PERMISSION	= "CERTIFICATE_USER_PERMISSION";
    public static final String SUPERVISOR_PERMISSION	= "SUPERVISOR_PERMISSION";
    public static final String COPIER_PERMISSION		= "COPIER_PERMISSION";
    public static final String DOCUMENT_SERVER_PERMISSION = "DOCUMENT_SERVER_PERMISSION";
    public static final String FAX_PERMISSION			= "FAX_PERMISSION";
    public static final String SCANNER_PERMISSION		= "SCANNER_PERMISSION";
    public static final String PRINTER_PERMISSION		= "PRINTER_PERMISSION";
    public static final String BROWSER_PERMISSION		= "BROWSER_PERMISSION";

	/**
	 * The only app types setAppAuthSetting accepts; any other value makes it throw.
	 */
	public static final String APP_TYPE_COPIER	= "COPIER";
	public static final String APP_TYPE_SCANNER	= "SCANNER";
	public static final String APP_TYPE_FAX		= "FAX";

	/**
	 * A permission counts as granted only when its state is exactly "all".
	 */
	public static final String ALL_PERMISSION = "all";
	public static final String NONE_PERMISSION = "none";

	public static final String STR_LOWER_TRUE = "true";
	public static final String STR_LOWER_FALSE = "false";

	/* Restrict Role (String data) */
    public static final String NOT_LOGIN_USER					= "not_login_user";
    /**
     * Role names produced by getRestrictRoleName; the four admin names and supervisor are also
     * keys of mAdminStringMap for their display text.
     */
    public static final String NOT_ADMIN_USER					= "not_admin_user";
    public static final String MACHINE_ADMINISTRATOR			= "machine_administrator";
    public static final String USER_ADMINISTRATOR				= "user_administrator";
    public static final String FILE_ADMINISTRATOR				= "file_administrator";
    public static final String NETWORK_ADMINISTRATOR			= "network_administrator";
    public static final String SUPERVISOR						= "supervisor";

	/* Restrict Device (String data) */
	public static final String KEY_COUNTER		= "key_counter";
	/**
	 * Device names come in pairs, each with a _func variant.
	 */
	public static final String KEY_COUNTER_FUNC	= "key_counter_func";
	public static final String KEY_CARD			= "key_card";
	public static final String KEY_CARD_FUNC	= "key_card_func";
	public static final String USER_CODE		= "user_code";
	public static final String USER_CODE_FUNC	= "user_code_func";
	public static final String COIN_BOX			= "coin_box";
	public static final String COIN_BOX_FUNC	= "coin_box_func";
	public static final String COIN_BOX_PAPER_SIZE		= "coin_box_paper_size";
	public static final String COIN_BOX_PAPER_SIZE_FUNC	= "coin_box_paper_size_func";
	public static final String PERSONAL_AUTHENTICATION	= "personal_authentication";
	public static final String THE_OTHERS				= "the_others";
	public static final int MAX_RESTRICT_DEVICE_NUM = 4;
	/**
	 * Four device/function pairs in declaration order; paper size, personal authentication and the
	 * others are left out.
	 */
	static final String[] SCANNER_USE_RESTRICT_DEVICE_ARRAY = {
			KEY_COUNTER, KEY_COUNTER_FUNC,
			KEY_CARD, KEY_CARD_FUNC,
			USER_CODE, USER_CODE_FUNC,
			COIN_BOX, COIN_BOX_FUNC };
	/**
	 * Fixed at construction; chooses the availability key and whether the fax override applies.
	 */
	private final String mAppType;
	private String mUserCode;
	private String mCurRestrictDevice;
	public boolean mUserCodeAuth;

	/* Authorization settings data */
	private static LinkedHashMap<String, Boolean> mAuthSettingMap = new LinkedHashMap<String, Boolean>() {
        {
            // Every setting starts false, and only these keys can ever be set, because the setters
            // check containsKey.
            put(USER_ADMIN_AUTH, false);
            put(MACHINE_ADMIN_AUTH, false);
            put(DOCUMENT_ADMIN_AUTH, false);
            put(NETWORK_ADMIN_AUTH, false);
            put(USER_AUTH, false);
            put(COPIER_AUTH, false);
            put(DOCUMENT_SERVER_AUTH, false);
            put(FAX_AUTH, false);
            put(SCANNER_AUTH, false);
            put(PRINTER_AUTH, false);
            put(BROWSER_AUTH, false);
        }
    };

	/* Authorization state data */
    private static LinkedHashMap<String, String> mAuthStateMap =
    	new LinkedHashMap<String, String>() {
		{
            // USER_ID and USER_NAME start null and the rest start as "false" or "none", so a fresh
            // state reports not logged in and no admin role.
            put(USER_ID, null);
            put(USER_NAME, null);
            put(LOGIN_STATUS, String.valueOf(false));
            put(IS_COPIER_AVAILABLE, String.valueOf(false));
            put(IS_DOCUMENT_SERVER_AVAILABLE, String.valueOf(false));
            put(IS_FAX_AVAILABLE, String.valueOf(false));
            put(IS_SCANNER_AVAILABLE, String.valueOf(false));
            put(IS_PRINTER_AVAILABLE, String.valueOf(false));
            put(IS_BROWSER_AVAILABLE, String.valueOf(false));
            put(MACHINE_ADMIN_PERMISSION, NONE_PERMISSION);
            put(USER_ADMIN_PERMISSION, NONE_PERMISSION);
            put(DOCUMENT_ADMIN_PERMISSION, NONE_PERMISSION);
            put(NETWORK_ADMIN_PERMISSION, NONE_PERMISSION);
            put(CERTIFICATE_USER_PERMISSION, NONE_PERMISSION);
            put(SUPERVISOR_PERMISSION, NONE_PERMISSION);
        }
    };

	/**
	 * Maps each admin role name to its display string resource; not_admin_user and not_login_user
	 * have no entry.
	 */
	private static final LinkedHashMap<String, Integer> mAdminStringMap =
			new LinkedHashMap<String, Integer>() {
		{
			put(MACHINE_ADMINISTRATOR,
					R.string.txid_scmn_d_addinfo_restrict_machine_administrator);
			put(USER_ADMINISTRATOR,
					R.string.txid_scmn_d_addinfo_restrict_user_administrator);
			put(FILE_ADMINISTRATOR,
					R.string.txid_scmn_d_addinfo_restrict_file_administrator);
			put(NETWORK_ADMINISTRATOR,
					R.string.txid_scmn_d_addinfo_restrict_network_administrator);
			put(SUPERVISOR, R.string.txid_scmn_d_addinfo_restrict_supervisor);
		}
	};

	 /**
	  * The admin permission keys in the order getRestrictRoleName tests them. The first one set to
	  * "all" wins, so machine beats network, network beats user and user beats document.
	  */
	 private static LinkedHashMap<String, String> mRestrictRoleAuthMap =
	    	new LinkedHashMap<String, String>() {{
	            put(MACHINE_ADMIN_PERMISSION, MACHINE_ADMIN_AUTH);
	            put(NETWORK_ADMIN_PERMISSION, NETWORK_ADMIN_AUTH);
	            put(USER_ADMIN_PERMISSION, USER_ADMIN_AUTH);
	            put(DOCUMENT_ADMIN_PERMISSION, DOCUMENT_ADMIN_AUTH);
	        }
	    };

	/**
	 * Translates a matching permission key into its role name. Its keys match mRestrictRoleAuthMap
	 * one for one, so the lookup in getRestrictRoleName always finds a value.
	 */
	private static LinkedHashMap<String, String> mRestrictRoleNameMap =
	    	new LinkedHashMap<String, String>() {{
	            put(MACHINE_ADMIN_PERMISSION, MACHINE_ADMINISTRATOR);
	            put(NETWORK_ADMIN_PERMISSION, NETWORK_ADMINISTRATOR);
	            put(USER_ADMIN_PERMISSION, USER_ADMINISTRATOR);
	            put(DOCUMENT_ADMIN_PERMISSION, FILE_ADMINISTRATOR);
	        }
	    };

	/* Is user code authorization only? */
	public boolean isUserCodeAuthOnly = false;

	/* Is authorization updated? */
	public boolean isAuthUpdated = false;

	/* copy of the auth state, for restoring it */
	private Map<String, String> mAuthStateOrig = null;

	/* Is Authorizations checked when user login? */
	public boolean isAuthChecked = false;

	/* Is stored document access restricted for the logged in user? */
	private boolean isRistrictStoredDocUserAccess = false;

	/* auth restrict data */
	private List<String> mRestrictDeviceList = new ArrayList<String>();
	private boolean isRestrictDeviceGet;
	/**
	 * Starts empty rather than null, so the getters below work before any setLoginUserInfo call.
	 */
	private ParamSet mLoginUserInfo = new ParamSet();

	/* auth management items, private info */
	private final Object mLock = new Object();
	/**
	 * Guarded by mLock like the other private-info fields.
	 */
	private Entry mLoginUserEntry;
    private boolean mAuthDeviceDispInfo = false;

	/* Is Authorized restrict devices checked when user login? */
	public boolean isAuthRestrictChecked = false;

    /* for Copy OneShot */
    private String mCopyJobOwnerId = null;
    /**
     * Base64 of "userId:password", set by setOneShotAuthorization and cleared by
     * removeOneShotAuthorization.
     */
    private String mOneShotAuthorization = null;
    private String mOneShotAuthToken = null;

	/**
	 * Constructor
	 */
	public AuthSettingDataHolder(String appType) {
		// Only the app type is fixed per instance; the static maps keep whatever values earlier
		// holders wrote.
		mAppType = appType;
		mUserCode  = null;
		mCurRestrictDevice  = null;
		mUserCodeAuth  = false;
	}

	/**
	 * Unknown keys are logged and ignored, so a misspelled key never adds an entry.
	 */
	public void setDataAuthSetting(String key, boolean auth) {
		synchronized (mLock) {
			if (mAuthSettingMap.containsKey(key)) {
				mAuthSettingMap.put(key, auth);
			} else {
				Logger.i(TAG, "AuthSettingMap contains no mapping [" + key + "]");
			}
		}
	}

	public void setDataAuthState(String key, String auth) {
		synchronized (mLock) {
			if (mAuthStateMap.containsKey(key)) {
				mAuthStateMap.put(key, auth);
			} else {
				Logger.i(TAG, "AuthStateMap contains no mapping [" + key + "]");
			}
		}
	}

	/**
	 * Copies only entries whose key already exists. If a state snapshot exists it is reapplied, so
	 * a LOGIN_STATUS forced to "false" by an earlier fax override comes back before the override
	 * is evaluated again against the new settings.
	 */
	public void setDataAuthSettingAll(final Map<String, Boolean> map) {
		if (map == null) {
			throw new IllegalArgumentException("map is null.");
		}
		synchronized (mLock) {
			Map.Entry<String, Boolean> entry;
			Iterator<Map.Entry<String, Boolean>> iterator = map.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				entry = iterator.next();
				// Unknown keys are skipped without logging here, unlike the single-key setter.
				if (mAuthSettingMap.containsKey(entry.getKey())) {
					mAuthSettingMap.put(entry.getKey(), entry.getValue());
				}
			}

			/* also reset auth status */
			if (mAuthStateOrig != null) {
				// setDataAuthStateAll takes mLock again; Java monitors are reentrant, so this
				// nested call does not block. It also rewrites the snapshot and runs
				// setAppAuthSetting, so on this path the override runs twice.
				setDataAuthStateAll(mAuthStateOrig);
			}

			/* set app specific AuthSetting here */
			setAppAuthSetting();
		}
	}

	/**
	 * Merges known keys, then stores a copy before setAppAuthSetting runs, so the snapshot keeps
	 * the values as received. Example: a fax holder with FAX_AUTH off and IS_FAX_AVAILABLE "true"
	 * receives LOGIN_STATUS "true". The live map ends with "false", while mAuthStateOrig keeps
	 * "true" for isLoginStateOrig and isLoginOrLogouted.
	 */
	public void setDataAuthStateAll(final Map<String, String> map) {
		if (map == null) {
			throw new IllegalArgumentException("map is null.");
		}
		synchronized (mLock) {
			Map.Entry<String, String> entry;
			Iterator<Map.Entry<String, String>> iterator = map.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				entry = iterator.next();
				if (mAuthStateMap.containsKey(entry.getKey())) {
					mAuthStateMap.put(entry.getKey(), entry.getValue());
				}
			}

			/* keep settings for restoring authstate */
			mAuthStateOrig = new LinkedHashMap<String, String>(mAuthStateMap);

			/* set app specific AuthSetting here */
			setAppAuthSetting();
		}
	}

	/**
	 * Only the FAX app type has an override here. COPIER and SCANNER need none, and any other
	 * type throws IllegalStateException. When
	 * FAX_AUTH is off, USER_AUTH is forced off and, if fax was available to the login user,
	 * LOGIN_STATUS is forced to "false" in the live state only.
	 */
	private void setAppAuthSetting() {
		if (APP_TYPE_FAX.equals(mAppType)) {
			if (!getDataAuthSetting(FAX_AUTH)) {
				setDataAuthSetting(USER_AUTH, false);
				// For the fax app type this reads IS_FAX_AVAILABLE.
				if (isFunctionAvailableUserLogin()) {
					setDataAuthState(LOGIN_STATUS, String.valueOf(false));
				}
			}
		} else if (!APP_TYPE_COPIER.equals(mAppType) && !APP_TYPE_SCANNER.equals(mAppType)) {
			throw new IllegalStateException("Not support appType: " + mAppType);
		}
	}

    /**
     * Compares the snapshot's LOGIN_STATUS with the LOGIN_STATUS in param (default false) and
     * returns true when they differ. Example: snapshot "true" and param false gives true. With no
     * snapshot the previous state counts as logged out, so only a param of true gives true.
     */
    public boolean isLoginOrLogouted(ParamSet param) {

		boolean result = false;
		boolean preIsLogin = false;

		if (mAuthStateOrig != null) {
			preIsLogin = String.valueOf(true).equals(
					mAuthStateOrig.get(LOGIN_STATUS));
		} else {
			// SmartFax
			Logger.e(TAG, "SmartFax don't have any AuthState");
		}

        boolean postIsLogin = param.getBoolean("LOGIN_STATUS", false);

        if (preIsLogin != postIsLogin) {
            result = true;
        }

        return result;
    }

	public void setUserCode(String userCode) {
		synchronized (mLock) {
			mUserCode = userCode;
		}
	}

	public void setCurRestrictDevice(String restrictDevice) {
		synchronized (mLock) {
			mCurRestrictDevice  = restrictDevice;
		}
	}

	public void setUserCodeAuth(boolean auth) {
		synchronized (mLock) {
			mUserCodeAuth = auth;
		}
	}

	/**
	 * Unknown keys are logged and return false.
	 */
	public boolean getDataAuthSetting(String key) {
		synchronized (mLock) {
			boolean result = false;
			if (mAuthSettingMap.containsKey(key)) {
				result = mAuthSettingMap.get(key);
			} else {
				Logger.i(TAG, "AuthSettingMap contains no mapping [" + key + "]");
			}
			return result;
		}
	}

	/**
	 * Returns null both for unknown keys and for keys stored as null, such as USER_ID before
	 * login.
	 */
	public String getDataAuthState(String key) {
		synchronized (mLock) {
			String result = null;
			if (mAuthStateMap.containsKey(key)) {
				result = mAuthStateMap.get(key);
			} else {
				Logger.i(TAG, "AuthStateMap contains no mapping [" + key + "]");
			}
			return result;
		}
	}

	/**
	 * Returns not_login_user only when LOGIN_STATUS is exactly "false"; a null status falls
	 * through to the role checks. Otherwise it starts from not_admin_user and takes the first
	 * admin permission at "all", in mRestrictRoleAuthMap order. Example: network and user both
	 * "all" gives network_administrator.
	 */
	private String getRestrictRoleName() {
		String result = NOT_ADMIN_USER;
		if (String.valueOf(false).equals(
	            getDataAuthState(LOGIN_STATUS))) {
			result = NOT_LOGIN_USER;
		} else {
			Iterator<Map.Entry<String,String>> iterator
				= mRestrictRoleAuthMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
		    	if (getDataAuthState(entry.getKey()) != null &&
		    			ALL_PERMISSION.equals(
		    				getDataAuthState(entry.getKey()))) {
		    		result = mRestrictRoleNameMap.get(entry.getKey());
		    		break;
		    	}
			}
			// override supervisor over others
			if (getDataAuthState(SUPERVISOR_PERMISSION) != null &&
					ALL_PERMISSION.equals(
		    				getDataAuthState(SUPERVISOR_PERMISSION))) {
				// Checked after the loop, so supervisor replaces any admin role already matched.
				result = SUPERVISOR;
			}
		}
		return result;
	}

	/**
	 * Returns USER_NAME only when LOGIN_STATUS is "true" and CERTIFICATE_USER_PERMISSION is "all".
	 * Otherwise it returns null, including for an admin login without certificate user permission.
	 */
	public String getLoginUserName() {
		String result = null;
		// only when LoginState true, and user_name display.
		if (getDataAuthState(LOGIN_STATUS) != null &&
				getDataAuthState(CERTIFICATE_USER_PERMISSION) != null &&
				String.valueOf(true).equals(
						getDataAuthState(LOGIN_STATUS)) &&
	            ALL_PERMISSION.equals(
	            	getDataAuthState(CERTIFICATE_USER_PERMISSION))) {
			result = getDataAuthState(USER_NAME);
		}
		return result;
	}

	/**
	 * Same gate as getLoginUserName but returns USER_ID. setCopyJobOwnerId and isOneShotAuth use
	 * it, so a user without certificate user permission reads as null there.
	 */
	public String getLoginUserID() {
		String result = null;
		// only when LoginState true, and user_id display.
		if (getDataAuthState(LOGIN_STATUS) != null &&
				getDataAuthState(CERTIFICATE_USER_PERMISSION) != null &&
				String.valueOf(true).equals(
		    		getDataAuthState(LOGIN_STATUS)) &&
			ALL_PERMISSION.equals(
		        getDataAuthState(CERTIFICATE_USER_PERMISSION))) {
			result = getDataAuthState(USER_ID);
		}
		return result;
	}

	public String getUserCode() {
		synchronized (mLock) {
			return mUserCode;
		}
	}

	public String getCurRestrictDevice() {
		synchronized (mLock) {
			return mCurRestrictDevice;
		}
	}

	public boolean getUserCodeAuth() {
		synchronized (mLock) {
			return mUserCodeAuth;
		}
	}

	/**
	 * @return Can use user authorization code
	 */
	@Override
	public boolean isUserAuthSetting() {
		return getDataAuthSetting(USER_AUTH);
	}

	/**
	 * @return Can use machine administrator authorization code
	 */
	@Override
	public boolean isMachineAdminAuthSetting() {
		return getDataAuthSetting(MACHINE_ADMIN_AUTH);
	}

	/**
	 * @return Has user logined machine administrator authority
	 */
	@Override
	public boolean isMachineAdminLogin() {
		// Reads the permission directly, so it can be true even when LOGIN_STATUS is "false",
		// unlike isMachineAdministrator.
		return ALL_PERMISSION.equals(
	            getDataAuthState(MACHINE_ADMIN_PERMISSION));
	}

	/**
	 * @return Has user logined machine administrator role
	 */
	@Override
	public boolean isMachineAdministrator() {
		// Also false when SUPERVISOR_PERMISSION is "all", since the role name then becomes
		// supervisor.
		if (String.valueOf(false).equals(
	            getDataAuthState(LOGIN_STATUS))) {
			return false;
		} else {
			return MACHINE_ADMINISTRATOR.equals(getRestrictRoleName());
		}
	}

	/**
	 * @return Has user login status on current function
	 */
	@Override
	public boolean isFunctionAvailableUserLogin() {
		// For an app type other than the three, key stays null; the state map has no null key, so
		// the lookup logs and returns null and the result is false.
		String key = null;
		if (APP_TYPE_COPIER.equals(mAppType)) {
			key = IS_COPIER_AVAILABLE;
		} else if (APP_TYPE_SCANNER.equals(mAppType)) {
			key = IS_SCANNER_AVAILABLE;
		} else if (APP_TYPE_FAX.equals(mAppType)) {
			key = IS_FAX_AVAILABLE;
		}
		return String.valueOf(true).equals(
			    getDataAuthState(key));
	}

	/**
	 * @return Can use user administrator authorization code
	 */
	public boolean isUserAdminAuthSetting() {
		return getDataAuthSetting(USER_ADMIN_AUTH);
	}

	/**
	 * @return Has user logined user administrator authority
	 */
	public boolean isUserAdminLogin() {
		return ALL_PERMISSION.equals(
	            getDataAuthState(USER_ADMIN_PERMISSION));
	}

	/**
	 * @return Has user Certificate user authority
	 */
	public boolean isCertificateUser() {
		return ALL_PERMISSION.equals(
	            getDataAuthState(CERTIFICATE_USER_PERMISSION));
	}

	/**
	 * Add restrict device
	 * @param value
	 */
	public void addRestrictDevice(String value) {
		// Duplicates are kept, and entries stay until clearRestrictDeviceValues.
		mRestrictDeviceList.add(value);
	}

	/**
	 * getRestrictDevice
	 */
	public List<String> getRestrictDevice() {
		// Returns the live list, so changes made through it and later clears are shared with the
		// holder.
		return mRestrictDeviceList;
	}

	/**
	 * clearRestrictDeviceValues
	 */
	public void clearRestrictDeviceValues() {
		mRestrictDeviceList.clear();
	}

	/**
	 * setIsRestrictDeviceGet
	 */
	public void setIsRestrictDeviceGet(boolean value) {
		isRestrictDeviceGet = value;
	}

	public boolean getIsRestrictDevaiceGet() {
		return isRestrictDeviceGet;
	}

	/**
	 * Login or not
	 */
    public boolean isLoginState() {

		// True unless LOGIN_STATUS is exactly "false", so a null or any other text counts as
		// logged in; a fresh state "false" gives false.
		boolean result = false;
		if (!String.valueOf(false).equals(
	            getDataAuthState(LOGIN_STATUS))) {
			result = true;
		}
        return result;
    }

	/**
	 * Login or not (Original)
	 */
    public boolean isLoginStateOrig() {

		// Same test against the snapshot, but with no snapshot the result is false.
		boolean result = false;
		if (mAuthStateOrig != null && !String.valueOf(false).equals(
					mAuthStateOrig.get(LOGIN_STATUS))) {
			result = true;
		}
        return result;
    }

    /**
     * Login user info
     */
    public void setLoginUserInfo(ParamSet map) {
    	// A null map calls clear on the current ParamSet instead of replacing it; a non-null map
    	// replaces the field with that same object.
    	if (map != null) {
    		mLoginUserInfo = map;
    	} else {
    		mLoginUserInfo.clear();
    	}
    }

    /**
     * Login user info Auth bool data
     */
    public boolean getLoginUserInfoBoolean(String key) {
		// A missing key gives the default passed here, false for booleans and null for strings.
		return mLoginUserInfo.getBoolean(key, false);
    }

    /**
     * Login user info Auth string data
     */
    public String getLoginUserInfoString(String key) {
		return mLoginUserInfo.getString(key, null);
    }

	/**
	 * Copy Job OneShot Value
	 */
	public void setCopyJobOwnerId() {
		// Records the current login ID, which is null when not logged in or lacking certificate
		// user permission; isOneShotAuth treats a null owner as no one-shot.
		mCopyJobOwnerId = getLoginUserID();
	}

	/**
	 * True only when an owner ID was recorded and the current login ID differs, including a null
	 * ID after logout. Example: owner "u1" with current "u2" gives true, and current "u1" gives
	 * false.
	 */
	public boolean isOneShotAuth() {
		if (mCopyJobOwnerId == null) {
			return false;
		}
		if (!isCopyJobOwnerId(getLoginUserID())) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isCopyJobOwnerId(String userId) {
		// TextUtils.equals treats two nulls as equal.
		return TextUtils.equals(userId, mCopyJobOwnerId);
	}

	public String getOneShotAuthorization() {
		return mOneShotAuthorization;
	}

	public void setOneShotAuthorization(String userId, String password) {
		// Joins the ID and password with a colon and Base64-encodes the bytes without line breaks,
		// the form of an HTTP Basic credential; ID "a" and password "b" give "YTpi". getBytes uses
		// the platform default charset.
		String rawAuthorization = userId + ":" + password;
		mOneShotAuthorization = Base64.encodeToString(rawAuthorization.getBytes(), Base64.NO_WRAP);
	}

	public void removeOneShotAuthorization() {
		mOneShotAuthorization = null;
	}

	public String getOneShotAuthToken() {
		return mOneShotAuthToken;
	}

	public void setOneShotAuthToken(String authToken) {
		mOneShotAuthToken = authToken;
	}

	public void removeOneShotAuthToken() {
		mOneShotAuthToken = null;
	}

	public Entry getLoginUserEntry() {
		synchronized (mLock) {
			return mLoginUserEntry;
		}
	}

	public void setLoginUserEntry(Entry entry) {
		synchronized (mLock) {
			mLoginUserEntry = entry;
		}
		// Logged outside the lock.
		Logger.d(TAG, "setLoginUserEntry()");
	}

	public boolean getStoredDocUserAccess() {
		synchronized (mLock) {
			return isRistrictStoredDocUserAccess;
		}
	}

	public void setStoredDocUserAccess(boolean access) {
		synchronized (mLock) {
			isRistrictStoredDocUserAccess = access;
		}
	}

    /**
     * getLoginName
     */
    public String getLoginName(Fragment frag) {
		// Plain users get their name through getLoginUserName, which can still be null without
		// certificate user permission. A user who is not logged in gets null, and admin or
		// supervisor roles get the localized label from mAdminStringMap. getRestrictRoleName is
		// recomputed for each branch test.
		String loginName = null;
		if (NOT_ADMIN_USER.equals(getRestrictRoleName())) {
			loginName = getLoginUserName();
		} else if (NOT_LOGIN_USER.equals(getRestrictRoleName())) {
			// no name when not logged in
		} else {
			Integer resId = mAdminStringMap.get(getRestrictRoleName());
			if (resId != null) {
				// frag is dereferenced only on this branch, so the other roles never touch it.
				loginName = frag.getString(resId);
			}
		}
    	return loginName;
    }

    /**
     * isAuthDeviceDispInfo
     */
    public boolean isAuthDeviceDispInfo() {
        synchronized (mLock) {
            return mAuthDeviceDispInfo;
        }
    }

    /**
     * setAuthDeviceDispInfo
     */
    public void setAuthDeviceDispInfo(boolean authDeviceDispInfo) {
        synchronized (mLock) {
            mAuthDeviceDispInfo = authDeviceDispInfo;
        }
    }
}
