/*
 * Reports, as plain boolean queries, whether user and machine-administrator authentication are set
 * up and who is currently logged in.
 */
package jp.co.velralio.advop.smartapp.application;

/**
 * Authentication settings and the login state of the current user.
 */
public interface AuthSettingData {

	boolean isUserAuthSetting();

	boolean isMachineAdminAuthSetting();

	boolean isMachineAdminLogin();

	boolean isMachineAdministrator();

	boolean isFunctionAvailableUserLogin();
}
