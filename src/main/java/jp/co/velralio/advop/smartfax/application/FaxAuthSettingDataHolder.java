package jp.co.velralio.advop.smartfax.application;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;

/**
 * Authentication checks for the "FAX" function.
 */
public class FaxAuthSettingDataHolder extends AuthSettingDataHolder {

    private final static String TAG = "AP:FaxAuthDtHldr";

    private final static String STR_TRUE = "true";
    private final static String STR_ALL = "all";

    public FaxAuthSettingDataHolder() {
        super("FAX");
    }

    /**
     * Check Administrator User.
     *
     * @return TRUE : when a user, document or network administrator (not machine administrator) is logged in.
     *         FALSE : otherwise.
     */
    public boolean isProhibitedAdminUser() {
        boolean pfret = false;
        // Only the exact string "true" counts as logged in. A null or any other state yields
        // false.
        if (STR_TRUE.equals(getDataAuthState("LOGIN_STATUS"))) {
            // A machine administrator is never prohibited, even if they also hold user, document
            // or network admin rights.
            if (!STR_ALL.equals(getDataAuthState("MACHINE_ADMIN_PERMISSION"))) {
                if (STR_ALL.equals(getDataAuthState("USER_ADMIN_PERMISSION"))) {
                    pfret = true;
                } else if (STR_ALL.equals(getDataAuthState("DOCUMENT_ADMIN_PERMISSION"))) {
                    pfret = true;
                } else if (STR_ALL.equals(getDataAuthState("NETWORK_ADMIN_PERMISSION"))) {
                    pfret = true;
                }
            }
        }

        return pfret;
    }

    /**
     * Check free user, certification user and machine administrator.
     *
     * @return TRUE : when user is free user, certification user or machine administrator.
     *         FALSE : otherwise.
     */
    public boolean isFreeUserOrLoginUserOrMachineAdmin() {
        boolean pfret = false;
        // This is true in three cases. The first needs user authentication off and nobody logged
        // in. The other two need a login with certificate-user permission "all" or a machine
        // administrator login.
        if ((!getDataAuthSetting("USER_AUTH") && !STR_TRUE.equals(getDataAuthState("LOGIN_STATUS")))
                || (STR_TRUE.equals(getDataAuthState("LOGIN_STATUS")) && STR_ALL.equals(getDataAuthState("CERTIFICATE_USER_PERMISSION")))
                || (STR_TRUE.equals(getDataAuthState("LOGIN_STATUS")) && isMachineAdminLogin())) {
            //user auth is off and user logged out
            //logged with certification user
            //logged with machine admin
            pfret = true;
        }
        return pfret;
    }

}
