/*
 * Caches device information from the startup response and answers questions about destination
 * region, paper size type, fax address security limits and whether the model is in a fixed
 * exclusion list. getStartUpInfo sends the REST request with an X-Application-Id header. As a side
 * effect it fetches the model name and stores it in the default shared preferences while no name
 * is cached. init takes a startup body and fills the cached roots that the getters read; until
 * then the string getters return empty strings and the security getters return false. The
 * constructor reloads the model name from preferences, so it is kept across restarts.
 */
package jp.co.velralio.advop.smartfax.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.DeviceProperty;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetDeviceInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetExtendedSecurityResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetSystemParameterResponseBody;

public class MachineStatus {
    private static final String TAG = "AP:MSt";

    public static final String PAPER_SIZE_TYPE_JAPAN = "japan";
    public static final String PAPER_SIZE_TYPE_EUROPE = "europe";
    public static final String PAPER_SIZE_TYPE_AMERICA = "north_america";
    public static final String PAPER_SIZE_TYPE_CHINA = "china";
    public static final String DEST_JAPAN = "japan";
    public static final String DEST_CHINA = "china";
    public static final String DEST_EUROPE = "europe";
    public static final String DEST_NORTH_AMERICA = "north_america";
    public static final String DEST_ASIA = "asia";
    public static final String DEST_KOREA = "korea";
    public static final String DEST_TAIWAN = "taiwan";
    /**
     * Filled once in the static initializer below; isInvalidModel matches these entries as
     * substrings of the stored model name.
     */
    private static final List<String> mInvalidModelTable = new ArrayList<String>();;

    private GetDeviceInfoResponseBody machineInfo = null;
    GetExtendedSecurityResponseBody extendedSecurity;
    private GetSystemParameterResponseBody mSystemParameters = null;
    private AuthSettingDataHolder mAuthSettingDataHolder = null;
    private String mModelName = null;
    private SharedPreferences mPreferences = null;
    /**
     * Defaults to true and changes only through setUserToolsAddress; nothing else in this class
     * reads it.
     */
    private boolean mUserToolsAddress = true;

    private static final String KEY_MODEL_NAME = "modelName";
    static {
        mInvalidModelTable.add("C306Z");
        mInvalidModelTable.add("C406Z");
    }

    /**
     * With a null context, the preferences, the model name and the auth holder all stay null, so
     * isInvalidModel and both security getters return false.
     */
    public MachineStatus(Context context, AuthSettingDataHolder authDataHolder) {
        if (context != null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            mModelName = mPreferences.getString(KEY_MODEL_NAME, null);
            mAuthSettingDataHolder = authDataHolder;
        }
    }

    /**
     * Overwrites all three cached roots together; any of them may come back null, and the getters
     * that read them return defaults for a null root.
     */
    public void init(GetStartUpInfoResponseBody getStartUpInfo) {
        this.machineInfo = getStartUpInfo.getDeviceRoot();
        this.extendedSecurity = getStartUpInfo.getExtendedSecurityRoot();
        this.mSystemParameters = getStartUpInfo.getSystemParametersRoot();
    }

    /**
     * Returns an empty string when either the device root or its description is missing; otherwise
     * it returns the description's destination.
     */
    public String getDestination() {
        if (machineInfo == null) {
            return "";
        } else {
            GetDeviceInfoResponseBody.DeviceDescription desc = machineInfo.getDeviceDescription();
            if (desc == null) {
                return "";
            } else {
                return desc.getDestination();
            }
        }
    }

    /**
     * The device flag counts only when the auth holder reports USER_ADMIN_AUTH as true. A missing
     * flag, a missing holder or that setting being false all give false, whatever the device says.
     */
    public boolean getDestAddressUseLimitFax() {
        boolean ret = false;
        if (extendedSecurity != null) {
            Boolean isUseLimitFax = extendedSecurity.getDestAddressUseLimitFax();
            if (isUseLimitFax != null && mAuthSettingDataHolder != null
                    && mAuthSettingDataHolder.getDataAuthSetting("USER_ADMIN_AUTH")) {
                ret = isUseLimitFax;
            }
        }
        return ret;
    }

    /**
     * Same gating as getDestAddressUseLimitFax, applied to the flag that restricts adding user
     * destinations.
     */
    public boolean getRestrictAddingOfUserDestinationsFax() {
        boolean ret = false;
        if (extendedSecurity != null) {
            Boolean isLimit = extendedSecurity.getRestrictAddingOfUserDestinationsFax();
            if (isLimit != null && mAuthSettingDataHolder != null
                    && mAuthSettingDataHolder.getDataAuthSetting("USER_ADMIN_AUTH")) {
                ret = isLimit;
            }
        }
        return ret;
    }

    /**
     * Delegates to the fax destination limit, so it returns false under exactly the same
     * conditions.
     */
    public boolean getExtendedSecurity() {
        return getDestAddressUseLimitFax();
    }

    /**
     * Returns the startup body, or null on an I/O or unexpected failure. Status 401, 403 and 400
     * are logged and then rethrown. Any other InvalidResponseException status is only logged, and
     * the method goes on with a null response, so it still tries to store the model name and then
     * returns null.
     */
    public GetStartUpInfoResponseBody getStartUpInfo() throws InvalidResponseException {
        GetStartUpInfoResponseBody getStartUpInfoResponseBody = null;
        RequestHeader reqHeader = getRequestHeader();
        Request request = new Request();
        request.setHeader(reqHeader);

        // Create Basic REST Context.
        BasicRestContext context = new BasicRestContext();

        // Create Device Property.
        DeviceProperty deviceProperty = new DeviceProperty(context);
        Response<GetStartUpInfoResponseBody> response = null;
        try {
            response = deviceProperty.getStartUpInfo(request);
        } catch (InvalidResponseException ire) {
            logOutputErrorResponse(ire);
            int statusCode = ire.getStatusCode();
            switch (statusCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    throw ire;
                default:
                    break;
            }
        } catch (IOException ioe) {
            logOutputErrorResponse(ioe);
            return getStartUpInfoResponseBody;
        } catch (Exception e) {
            logOutputErrorResponse(e);
            return getStartUpInfoResponseBody;
        }

        // Runs after a successful request and after an error status that is not rethrown; the
        // device info call inside it is made only while no model name is cached.
        writeModelNameToPreference(deviceProperty);
        getStartUpInfoResponseBody = response == null ? null : response.getBody();
        return getStartUpInfoResponseBody;
    }

    /**
     * Once mModelName holds a value, later calls skip the device info request entirely. Exceptions
     * from the lookup or the preference write are logged and swallowed rather than passed to
     * getStartUpInfo.
     */
    private void writeModelNameToPreference(DeviceProperty deviceProperty) {
        if (deviceProperty == null) {
            throw new IllegalArgumentException("deviceProperty is null.");
        }

        if (mModelName == null) {
            // Sent without the application ID header that getStartUpInfo attaches.
            Request devReq = new Request();
            try {
                Response<GetDeviceInfoResponseBody> devInfo = deviceProperty.getDeviceInfo(devReq);
                if(devInfo != null){
                    GetDeviceInfoResponseBody body = devInfo.getBody();
                    GetDeviceInfoResponseBody.DeviceDescription dd = body.getDeviceDescription();
                    if(dd != null) {
                        mModelName = dd.getModelName();
                        Logger.d(TAG, "mModelName:" + mModelName);
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putString(KEY_MODEL_NAME, mModelName);
                        // commit writes synchronously, so the stored name is in place before
                        // getStartUpInfo returns.
                        editor.commit();
                    }
                }
            }
            catch (IOException ioe) {
                logOutputErrorResponse(ioe);
            }
            catch (Exception e) {
                logOutputErrorResponse(e);
            }
        }
    }

    private RequestHeader getRequestHeader() {
        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        return header;
    }

    /**
     * For an InvalidResponseException it logs the status code and, when the response has a body,
     * one line per error as messageId : message. Other exceptions are logged with their message
     * and stack trace. Every entry uses an empty log tag.
     */
    private void logOutputErrorResponse(Exception e) {
        if (e instanceof InvalidResponseException) {
            InvalidResponseException ire = (InvalidResponseException) e;
            Log.e("", "", ire);
            StringBuffer buf = new StringBuffer();
            buf.append("Request failed.").append("\n");
            buf.append("  ").append("Error code = ").append(ire.getStatusCode()).append("\n");
            if (ire.hasBody()) {
                ErrorResponseBody errorBody = ire.getBody();
                ErrorResponseBody.ErrorsArray errorsArray = errorBody.getErrors();
                for (Iterator<ErrorResponseBody.Errors> itr = errorsArray.iterator(); itr.hasNext();) {
                    ErrorResponseBody.Errors errors = itr.next();
                    buf.append("    ").append(errors.getMessageId()).append(" : ").append(errors.getMessage())
                        .append("\n");
                }
            }
            Log.e("", buf.toString());
        } else {
            Log.e("", e.getMessage(), e);
        }
    }

    /**
     * Same null handling as getDestination, returning the paper size type string instead.
     */
    public String getPaperSizeType() {
        if(machineInfo == null) {
            return "";
        } else {
            GetDeviceInfoResponseBody.DeviceDescription desc = machineInfo.getDeviceDescription();
            if (desc == null) {
                return "";
            } else {
                return desc.getPaperSizeType();
            }
        }
    }

    /**
     * Matches by substring against the table: a stored name "AB C406Z" contains "C406Z" and
     * returns true. With no stored name the result is false.
     */
    public boolean isInvalidModel() {
        boolean invalidModel = false;
        if (mModelName != null) {
            for (String invalidModelName : mInvalidModelTable) {
                if (mModelName.contains(invalidModelName)) {
                    invalidModel = true;
                    break;
                }
            }
        }
        return invalidModel;
    }

    public void setUserToolsAddress(boolean userToolsAddress) {
        mUserToolsAddress = userToolsAddress;
    }

    public boolean getUserToolsAddress() {
        return mUserToolsAddress;
    }
}
