/*
 * Mutable holder for a login-restriction result, filled through setters and read back through
 * getters. It does not extend Element.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.ArrayList;
import java.util.List;

/**
 * Login restriction of the app, copied from the device's answer. Login stays refused until a
 * permission is set.
 */
public class AuthRestriction {

    private boolean mLoginPermission = false;

    private String mLoginErrorReason;

    /**
     * Starts as an empty list. The getter hands out this same list, so a caller's changes show up
     * here, and the setter swaps in the given reference, null included.
     */
    private List<String> mRestrictionPanelId = new ArrayList<String>();

    private boolean mAuthDeviceDispInfo = false;

    public boolean getLoginPermission() {
        return mLoginPermission;
    }

    public void setLoginPermission(boolean loginPermission) {
        mLoginPermission = loginPermission;
    }

    public String getLoginErrorReason() {
        return mLoginErrorReason;
    }

    public void setLoginErrorReason(String loginErrorReason) {
        mLoginErrorReason = loginErrorReason;
    }

    public List<String> getRestrictionPanelId() {
        return mRestrictionPanelId;
    }

    public void setRestrictionPanelId(List<String> restrictionPanelId) {
        mRestrictionPanelId = restrictionPanelId;
    }

    public boolean getAuthDeviceDispInfo() {
        return mAuthDeviceDispInfo;
    }

    /**
     * Takes a Boolean so that a null is accepted: null and FALSE both store false, and only TRUE
     * stores true.
     */
    public void setAuthDeviceDispInfo(Boolean authDeviceDispInfo) {
        mAuthDeviceDispInfo = Boolean.TRUE.equals(authDeviceDispInfo);
    }
}
