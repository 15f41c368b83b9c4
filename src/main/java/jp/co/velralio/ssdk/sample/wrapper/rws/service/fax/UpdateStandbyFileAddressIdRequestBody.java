/*
 * Request body for updating a standby file's destination: a destination kind string plus fax and
 * mail address sub-objects, encoded to JSON by toEntityString. The caller's map is passed to the
 * base class, so its entries form the starting body. Sub-objects are read back as new
 * FaxAddressInfo or MailAddressInfo wrappers, and null comes back when a key yields no map.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class UpdateStandbyFileAddressIdRequestBody extends WritableElement implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    public static final String KEY_DESTINATION_KIND = "destinationKind";

    public static final String KEY_FAX_ADDRESS_INFO = "faxAddressInfo";

    public static final String KEY_MAIL_ADDRESS_INFO = "mailAddressInfo";

    public UpdateStandbyFileAddressIdRequestBody(Map<String, Object> values) {
        super(values);
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString() {
        String json;
        // Falls back to "{}" after printing the stack trace when encoding fails.
        try {
            json = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            e.printStackTrace();
            json = "{}";
        }
        return json;
    }

    public String getDestinationKind() {
        return getStringValue(KEY_DESTINATION_KIND);
    }

    public void setDestinationKind(String value) {
        setStringValue(KEY_DESTINATION_KIND, value);
    }

    public String removeDestinationKind() {
        return removeStringValue(KEY_DESTINATION_KIND);
    }

    public FaxAddressInfo getFaxAddressInfo() {
        Map<String, Object> value = getObjectValue(KEY_FAX_ADDRESS_INFO);
        return value == null ? null : new FaxAddressInfo(value);
    }

    /**
     * Writes under the fax address key, which getFaxAddressInfo reads and removeJobSetting clears.
     * It stores value.cloneValues() rather than the wrapper itself, and a null argument throws
     * NullPointerException.
     */
    public void setJobSetting(FaxAddressInfo value) {
        setObjectValue(KEY_FAX_ADDRESS_INFO, value.cloneValues());
    }

    public FaxAddressInfo removeJobSetting() {
        Map<String, Object> value = removeObjectValue(KEY_FAX_ADDRESS_INFO);
        return value == null ? null : new FaxAddressInfo(value);
    }

    public MailAddressInfo getMailAddressInfo() {
        Map<String, Object> value = getObjectValue(KEY_MAIL_ADDRESS_INFO);
        return value == null ? null : new MailAddressInfo(value);
    }

    public void setMailAddressInfo(MailAddressInfo value) {
        setObjectValue(KEY_MAIL_ADDRESS_INFO, value.cloneValues());
    }

    /**
     * Returns the removed sub-map in a new wrapper, or null when nothing was stored under the key.
     */
    public MailAddressInfo removeMailAddressInfo() {
        Map<String, Object> value = removeObjectValue(KEY_MAIL_ADDRESS_INFO);
        return value == null ? null : new MailAddressInfo(value);
    }
}
