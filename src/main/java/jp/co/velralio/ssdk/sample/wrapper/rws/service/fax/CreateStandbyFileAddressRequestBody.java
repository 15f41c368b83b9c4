package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * RequestBody class for creating standby file address request body of REST method.
 *
 */
public class CreateStandbyFileAddressRequestBody extends WritableElement implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8"; // default content type
    
    /**
     * Public so that callers can fill the constructor map with the same key names.
     */
    public static final String KEY_ADDRESS_NAME = "addressName";
    public static final String KEY_DESTINATION_TYPE = "destinationType";
    public static final String KEY_REGISTRATION_NO = "registrationNo";
    public static final String KEY_ENTRY_ID = "entryId";
    public static final String KEY_DESTINATION_KIND = "destinationKind";
    public static final String KEY_FAX_ADDRESS_INFO = "faxAddressInfo";
    public static final String KEY_MAIL_ADDRESS_INFO = "mailAddressInfo";


    /**
     * Constructor of CreateStandbyFileAddressRequestBody class.
     * @param values The map which contains parameters.
     */
    public CreateStandbyFileAddressRequestBody(Map<String, Object> values) {
        // The body starts from the caller's map, so any entries already in it form part of the
        // request.
        super(values);
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString() {
        String entity;
        try {
            // Encode to JSON format string
            entity = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            e.printStackTrace();
            // In productive code, should implement some exception handling
            entity = "{}";
        }
        return entity;
    }

    /**
     * Getter of KEY_ADDRESS_NAME
     * @return The value of KEY_ADDRESS_NAME.
     */
    public String getAddressName() {
        return getStringValue(KEY_ADDRESS_NAME);
    }

    /**
     * Setter of KEY_ADDRESS_NAME
     * @param value Value to set.
     */
    public void setAddressName(String value) {
        setStringValue(KEY_ADDRESS_NAME, value);
    }

    /**
     * Remover of KEY_ADDRESS_NAME
     * @return The value of KEY_ADDRESS_NAME.
     */
    public String removeAddressName() {
        return removeStringValue(KEY_ADDRESS_NAME);
    }

    /**
     * Getter of KEY_DESTINATION_TYPE
     * @return The value of KEY_DESTINATION_TYPE.
     */
    public String getDestinationType() {
        return getStringValue(KEY_DESTINATION_TYPE);
    }

    /**
     * Setter of KEY_DESTINATION_TYPE
     * @param value Value to set.
     */
    public void setDestinationType(String value) {
        setStringValue(KEY_DESTINATION_TYPE, value);
    }

    /**
     * Remover of KEY_DESTINATION_TYPE
     * @return The value of KEY_DESTINATION_TYPE.
     */
    public String removeDestinationType() {
        return removeStringValue(KEY_DESTINATION_TYPE);
    }

    /**
     * Getter of KEY_REGISTRATION_NO
     * @return The value of KEY_REGISTRATION_NO.
     */
    public String getRegistrationNo() {
        return getStringValue(KEY_REGISTRATION_NO);
    }

    /**
     * Setter of KEY_REGISTRATION_NO
     * @param value Value to set.
     */
    public void setRegistrationNo(String value) {
        setStringValue(KEY_REGISTRATION_NO, value);
    }

    /**
     * Remover of KEY_REGISTRATION_NO
     * @return The value of KEY_REGISTRATION_NO.
     */
    public String removeRegistrationNo() {
        return removeStringValue(KEY_REGISTRATION_NO);
    }

    /**
     * Getter of KEY_ENTRY_ID
     * @return The value of KEY_ENTRY_ID.
     */
    public int getEntryId() {
        // entryId is read as a Number and narrowed with intValue, so a stored 3.0 reads as 3.
        return getNumberValue(KEY_ENTRY_ID).intValue();
    }

    /**
     * Setter of KEY_ENTRY_ID
     * @param value Value to set.
     */
    public void setEntryId(int value) {
        // Stored through setNumberValue. CreateValidateSendResultCertificationRequestBody keeps
        // entryId as a String instead.
        setNumberValue(KEY_ENTRY_ID, value);
    }

    /**
     * Remover of KEY_ENTRY_ID
     * @return The value of KEY_ENTRY_ID.
     */
    public int removeEntryId() {
        // The removed Number is narrowed to int in the same way as getEntryId.
        return removeNumberValue(KEY_ENTRY_ID).intValue();
    }

    /**
     * Getter of KEY_DESTINATION_KIND
     * @return The value of KEY_DESTINATION_KIND.
     */
    public String getDestinationKind() {
        return getStringValue(KEY_DESTINATION_KIND);
    }

    /**
     * Setter of KEY_DESTINATION_KIND
     * @param value Value to set.
     */
    public void setDestinationKind(String value) {
        setStringValue(KEY_DESTINATION_KIND, value);
    }

    /**
     * Remover of KEY_DESTINATION_KIND
     * @return The value of KEY_DESTINATION_KIND.
     */
    public String removeDestinationKind() {
        return removeStringValue(KEY_DESTINATION_KIND);
    }

    /**
     * Getter of KEY_FAX_ADDRESS_INFO.
     * @return The value of KEY_FAX_ADDRESS_INFO.
     */
    public FaxAddressInfo getFaxAddressInfo() {
        // Returns null when faxAddressInfo is absent. Otherwise it wraps the stored map.
        Map<String, Object> value = getObjectValue(KEY_FAX_ADDRESS_INFO);
        return value == null ? null : new FaxAddressInfo(value);
    }

    /**
     * Setter of KEY_FAX_ADDRESS_INFO
     * @param value Value to set.
     */
    public void setJobSetting(FaxAddressInfo value) {
        setObjectValue(KEY_FAX_ADDRESS_INFO, value.cloneValues());
    }

    /**
     * Remover of KEY_FAX_ADDRESS_INFO.
     * @return The value of KEY_FAX_ADDRESS_INFO.
     */
    public FaxAddressInfo removeJobSetting() {
        Map<String, Object> value = removeObjectValue(KEY_FAX_ADDRESS_INFO);
        return value == null ? null : new FaxAddressInfo(value);
    }

    /**
     * Getter of KEY_MAIL_ADDRESS_INFO
     * @return The value of KEY_MAIL_ADDRESS_INFO.
     */
    public MailAddressInfo getMailAddressInfo() {
        // Returns null when mailAddressInfo is absent. Otherwise it wraps the stored map.
        Map<String, Object> value = getObjectValue(KEY_MAIL_ADDRESS_INFO);
        return value == null ? null : new MailAddressInfo(value);
    }

    /**
     * Setter of KEY_MAIL_ADDRESS_INFO
     * @param value Value to set.
     */
    public void setMailAddressInfo(MailAddressInfo value) {
        setObjectValue(KEY_MAIL_ADDRESS_INFO, value.cloneValues());
    }

    /**
     * Remover of KEY_MAIL_ADDRESS_INFO
     * @return The value of KEY_MAIL_ADDRESS_INFO.
     */
    public MailAddressInfo removeMailAddressInfo() {
        // Returns null when nothing was stored under mailAddressInfo.
        Map<String, Object> value = removeObjectValue(KEY_MAIL_ADDRESS_INFO);
        return value == null ? null : new MailAddressInfo(value);
    }

}
