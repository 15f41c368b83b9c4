package jp.co.velralio.advop.smartapp.application;

import jp.co.velralio.advop.smartapp.common.Logger;

public class AccessRoles {

    private static final String TAG = "SA:AP:AcsRole";
    
    /**
     * These values are returned by getLayoutType and read by isUserCustomize.
     */
    public final static int TYPE_NOT_AVAILABLE = 0;
    public final static int TYPE_COMMON_SETTING = 1;
    public final static int TYPE_USER_CUSTOMIZE = 2;
    /**
     * check to confirm UserAdmin can alphabet sort or machine admin can regist their address<br>
     * 
     * @param authSetting
     * @param config
     */
    public static boolean canAddressSort(AuthSettingDataHolder authSetting, ConfigurationDataHolder config) {
        boolean result = false;
        // Only the user administrator state decides here; config is not read.
        if (authSetting.isUserAdminLogin() || !authSetting.isUserAdminAuthSetting()) {
            result = true;
            Logger.i(TAG, "canAddressSort(): isUserAdminLogin or isUserAdminAuthSetting :true");
        }
       
        return result;
    }

    /**
     * check to confirm whether can use program edit button<br>
     * comment:program edit means registing program<br>
     * 
     * @param authSetting
     * @param configuration
     */
    public static boolean canProgramEdit(AuthSettingDataHolder authSetting,
            ConfigurationDataHolder configuration) {
        int caseNo = getCase(authSetting, configuration);
        // Entry n is the answer for case n from getCase; for example, case 2 (protected menu,
        // nobody logged in) gives false.
        boolean[] allow = { true, false, false, true, true, false, true, false, true, false, true,
                true, true };
        boolean result = allow[caseNo];
        outputLog("Check access role program edit", caseNo, result);
        return result;
    }

    /**
     * check to confirm whether program can be registered to home<br>
     * 
     * @param authSetting
     * @param configuration
     */
    public static boolean canProgramRegistHome(AuthSettingDataHolder authSetting,
            ConfigurationDataHolder configuration) {
        int caseNo = getCase(authSetting, configuration);
        boolean[] allow = { true, false, false, true, true, false, true, false, true, false, true,
                false, true };
        boolean result = allow[caseNo];
        // Case 4 (function available user, menu not protected) ignores its table entry and follows
        // the user customize setting instead.
        if (caseNo == 4) {
            result = configuration.getUserCustomize();
        }
        outputLog("Check access role program regist home", caseNo, result);
        return result;
    }

    /**
     * Check to confirm users can call program<br>
     * 
     * @param authSetting AuthSettingDataHolder
     * @param configuration
     */
    public static boolean canProgramCall(AuthSettingDataHolder authSetting,
            ConfigurationDataHolder configuration) {
        int caseNo = getCase(authSetting, configuration);
        // This differs from the edit table only in cases 1 and 9, so users allowed into a
        // protected menu may call programs but not edit them.
        boolean[] allow = { true, true, false, true, true, false, true, false, true, true, true,
                true, true };
        boolean result = allow[caseNo];
        outputLog("Check access role program call", caseNo, result);
        return result;
    }
    
 
    /**
     * Check to confirm whether can use default button<br>
     * 
     * @param authSetting AuthSettingDataHolder
     * @param configuration
     */
    public static boolean canSetDefault(AuthSettingDataHolder authSetting,
            ConfigurationDataHolder configuration) {
        boolean result;
        // A machine administrator login is accepted before the table is consulted, so it is
        // allowed even in case 8 or 10 where the table would also allow it.
        if (authSetting.isMachineAdminLogin()){
            result = true;
            Logger.i(TAG, "canSetDefault(): isMachineAdminLogin:true");
        }else{
            int caseNo = getCase(authSetting, configuration);
            boolean[] allow = { true, false, false, true, true, false, true, false, true, false, true,
                    true, true };
            result = allow[caseNo];
            outputLog("Check access role set default", caseNo, result);
        }
        return result;
    }
    
    /**
     * Check to confirm whether can use factory button<br>
     * 
     * @param authSetting AuthSettingDataHolder
     * @param configuration
     */
    public static boolean canSetFactory(AuthSettingDataHolder authSetting,
            ConfigurationDataHolder configuration) {
        boolean result;
        // Same short-circuit as canSetDefault; the table that follows only decides for users who
        // are not logged in as machine administrator.
        if (authSetting.isMachineAdminLogin()) {
            result = true;
            Logger.i(TAG, "canSetFactory(): isMachineAdminLogin:true");
        } else {
            int caseNo = getCase(authSetting, configuration);
            boolean[] allow = { true, false, false, true, true, false, true, false, true,
                    false, true, true, true };
            result = allow[caseNo];
            outputLog("Check access role set factory", caseNo, result);
        }
        return result;
    }

    /**
     * This method is about Access right.<br>
     * 
     * @param authSetting
     * @param configuration
     * @return case number used as index into the access tables
     */
    private static int getCase(AuthSettingDataHolder authSetting, ConfigurationDataHolder configuration) {
        // Returns 0 to 12, and every allow table below has exactly 13 entries indexed by this
        // value, so a new case needs an entry in each table. Cases 0-2 have user and machine
        // administrator authentication with menu protection "level1" or "level2", 3-5 the same
        // without protection, 6-7 user authentication only, 8-11 machine administrator
        // authentication only, and 12 neither. A null menu protect value counts as unprotected
        // because the literal is compared first.
        int caseNo;
        // user authentication is set
        if (authSetting.isUserAuthSetting()) {
            // machine administrator authentication is set
            if (authSetting.isMachineAdminAuthSetting()) {
                // protection level is set
                if ("level1".equals(configuration.getMenuProtect())
                        || "level2".equals(configuration.getMenuProtect())) {
                    // machine administrator is login
                    if (authSetting.isMachineAdminLogin()) {
                        caseNo = 0;
                        // function available user is login
                    } else if (authSetting.isFunctionAvailableUserLogin()) {
                        caseNo = 1;
                    } else {
                        caseNo = 2;
                    }
                } else {
                    // machine administrator is login
                    if (authSetting.isMachineAdminLogin()) {
                        caseNo = 3;
                        // function available user is login
                    } else if (authSetting.isFunctionAvailableUserLogin()) {
                        caseNo = 4;
                    } else {
                        caseNo = 5;
                    }
                }
            } else {
                // normal user is login
                if (authSetting.isFunctionAvailableUserLogin()) {
                    caseNo = 6;
                    // other case
                } else {
                    caseNo = 7;
                }
            }

        } else {
            // machine administrator authentication is set
            if (authSetting.isMachineAdminAuthSetting()) {
                // protection level is set
                if ("level1".equals(configuration.getMenuProtect())
                        || "level2".equals(configuration.getMenuProtect())) {
                    // machine administrator is login
                    if (authSetting.isMachineAdminLogin()) {
                        caseNo = 8;
                        // other case
                    } else {
                        caseNo = 9;
                    }
                } else {
                    if (authSetting.isMachineAdminLogin()) {
                        caseNo = 10;
                    } else {
                        caseNo = 11;
                    }
                }
                // other case
            } else {
                caseNo = 12;
            }
        }
        return caseNo;
    }

    private static void outputLog(String name, int caseNo, boolean isCan) {
        StringBuffer buf = new StringBuffer();
        buf.append(name);
        buf.append(" caseNo:").append(caseNo);
        buf.append(" isCan:").append(isCan);
        Logger.i(TAG, buf.toString());        
    }

    /**
     * Returns one of the TYPE_ constants.
     */
    public static int getLayoutType(AuthSettingDataHolder auth, ConfigurationDataHolder config) {

        int layoutType;

        if (!auth.isUserAuthSetting()) {
            if (auth.isMachineAdminAuthSetting()) {
                layoutType = TYPE_NOT_AVAILABLE;
            } else {
                layoutType = TYPE_COMMON_SETTING;
            }
        } else {
            if (!auth.isLoginState()) {
                layoutType = TYPE_NOT_AVAILABLE;
            } else {
                if (!auth.isMachineAdminAuthSetting()) {
                    if (!config.getUserCustomize()) {
                        layoutType = TYPE_COMMON_SETTING;
                    } else {
                        layoutType = TYPE_USER_CUSTOMIZE;
                    }
                } else {
                    if (!config.getUserCustomize()) {
                        layoutType = TYPE_NOT_AVAILABLE;
                    } else {
                        layoutType = TYPE_USER_CUSTOMIZE;
                    }
                }
            }
        }
        
        // This check runs last and overrides every branch above, so a machine administrator always
        // gets the common setting layout.
        if (auth.isMachineAdministrator()) {
            layoutType = TYPE_COMMON_SETTING;
        }

        return layoutType;
    }

    /**
     * user customize or management settings
     * @param auth
     * @param config
     */
    public static boolean isUserCustomize(AuthSettingDataHolder auth, ConfigurationDataHolder config) {
        boolean rtn = false;

        int layoutType = AccessRoles.getLayoutType(auth, config);
        // True for both the common setting and the user customize layouts, and false only for
        // TYPE_NOT_AVAILABLE or any other value.
        switch (layoutType) {
            case AccessRoles.TYPE_NOT_AVAILABLE:
                break;
            case AccessRoles.TYPE_COMMON_SETTING:
            case AccessRoles.TYPE_USER_CUSTOMIZE:
                rtn = true;
                break;
        }
        
        return rtn;
    }
}
