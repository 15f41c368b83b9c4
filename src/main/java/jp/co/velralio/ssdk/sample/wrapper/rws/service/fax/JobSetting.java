/*
 * Writable model of a fax job's settings that fills the map sent with a job. Scalar options go
 * straight into the map through setters. Nested parts are reached through getters whose wrappers
 * write into this same map. The lists of destinations and stored files keep copies, so build a
 * DestinationSetting or StoredFileInfo fully, then add it. Because the same class wraps the
 * settings of a job status reply, calling a nested getter on read data also adds empty entries to
 * that data.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * The job settings sent with a job and read back from its status. Getters of nested settings
 * create and store an empty one when none exists, as CreateJobRequestBody.getJobSetting does.
 */
public class JobSetting extends WritableElement {

    private static final String KEY_JOB_MODE = "jobMode";
    private static final String KEY_ORIGINAL_SIZE = "originalSize";
    private static final String KEY_ORIGINAL_SIDE = "originalSide";
    private static final String KEY_ORIGINAL_TYPE = "originalType";
    private static final String KEY_ORIGINAL_ORIENTATION = "originalOrientation";
    private static final String KEY_FAX_RESOLUTION = "faxResolution";
    private static final String KEY_START_FROM = "startFrom";
    private static final String KEY_AUTO_DENSITY = "autoDensity";
    private static final String KEY_MANUAL_DENSITY = "manualDensity";
    private static final String KEY_ORIGINAL_PREVIEW = "originalPreview";
    private static final String KEY_SCAN_STAMP = "scanStamp";
    private static final String KEY_JOB_STOPPED_TIMEOUT_PERIOD = "jobStoppedTimeoutPeriod";
    private static final String KEY_AUTO_CORRECT_JOB_SETTING = "autoCorrectJobSetting";
    private static final String KEY_DESTINATION_SETTING = "destinationSetting";
    private static final String KEY_FAX_SETTING = "faxSetting";
    private static final String KEY_EMAIL_SETTING = "emailSetting";
    private static final String KEY_PRINT_STORED_FILE_SETTING = "printStoredFileSetting";

    /**
     * Public, so callers can start from a new map or wrap one they already hold.
     */
    public JobSetting(Map<String, Object> values) {
        super(values);
    }

    /**
     * The backing map itself, not a copy.
     */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * Each setter writes one key; none checks the value against the allowed choices.
     */
    public void setJobMode(String value) {
        setStringValue(KEY_JOB_MODE, value);
    }

    public void setOriginalSize(String value) {
        setStringValue(KEY_ORIGINAL_SIZE, value);
    }

    public void setOriginalSide(String value) {
        setStringValue(KEY_ORIGINAL_SIDE, value);
    }

    public void setOriginalType(String value) {
        setStringValue(KEY_ORIGINAL_TYPE, value);
    }

    public void setOriginalOrientation(String value) {
        setStringValue(KEY_ORIGINAL_ORIENTATION, value);
    }

    public void setFaxResolution(String value) {
        setStringValue(KEY_FAX_RESOLUTION, value);
    }

    public void setStartFrom(String value) {
        setStringValue(KEY_START_FROM, value);
    }

    /**
     * Primitive boolean and int cannot express null here; setAutoCorrectJobSetting takes a boxed
     * Boolean instead.
     */
    public void setAutoDensity(boolean value) {
        setBooleanValue(KEY_AUTO_DENSITY, value);
    }

    public void setManualDensity(int value) {
        setNumberValue(KEY_MANUAL_DENSITY, value);
    }

    public void setOriginalPreview(boolean value) {
        setBooleanValue(KEY_ORIGINAL_PREVIEW, value);
    }

    public void setScanStamp(boolean value) {
        setBooleanValue(KEY_SCAN_STAMP, value);
    }

    public void setJobStoppedTimeoutPeriod(int value) {
        setNumberValue(KEY_JOB_STOPPED_TIMEOUT_PERIOD, value);
    }

    /**
     * Boxed, so a null argument reaches setBooleanValue as is.
     */
    public void setAutoCorrectJobSetting(Boolean value) {
        setBooleanValue(KEY_AUTO_CORRECT_JOB_SETTING, value);
    }

    /**
     * Each call returns a new wrapper over the one stored list, so changes made through any of
     * them land in this map.
     */
    public DestinationSettingArray getDestinationSetting() {
        return new DestinationSettingArray(getOrCreateArrayValue(KEY_DESTINATION_SETTING));
    }

    /**
     * Calling this only to read still adds an empty faxSetting object to the map, and that object
     * is then part of what is sent.
     */
    public FaxSetting getFaxSetting() {
        return new FaxSetting(getOrCreateObjectValue(KEY_FAX_SETTING));
    }

    public EmailSetting getEmailSetting() {
        return new EmailSetting(getOrCreateObjectValue(KEY_EMAIL_SETTING));
    }

    /**
     * Entry point for printing stored files: fill its storedFileInfo list through
     * getStoredFileInfoArray().
     */
    public PrintStoredFileSetting getPrintStoredFileSetting() {
        return new PrintStoredFileSetting(getOrCreateObjectValue(KEY_PRINT_STORED_FILE_SETTING));
    }

    /**
     * Unlike the read-only arrays of the reply bodies, this one can be cleared and appended to;
     * both change the list held in the JobSetting map.
     */
    public static class DestinationSettingArray extends ArrayElement<DestinationSetting> {
        DestinationSettingArray(List<Map<String, Object>> list) {
            super(list);
        }

        /**
         * Empties the stored list in place, so the JobSetting then holds an empty
         * destinationSetting array rather than none.
         */
        public void clear() {
            list.clear();
        }

        /**
         * Stores a copy of the destination's map as it is now.
         */
        public boolean add(DestinationSetting value) {
            // Finish every setter on value before calling add: a later setDestinationType on value
            // leaves the listed entry unchanged. Returns the result of List.add.
            return list.add(value.cloneValues());
        }

        @Override
        protected DestinationSetting createElement(Map<String, Object> values) {
            return new DestinationSetting(values);
        }
    }

    /**
     * One destination: its type plus an address-book sub-object and a manual sub-object, each
     * reached by a getter that creates it.
     */
    public static class DestinationSetting extends WritableElement {

        private static final String KEY_DESTINATION_TYPE = "destinationType";
        private static final String KEY_ADDRESSBOOK_DESTINATION_SETTING = "addressbookDestinationSetting";
        private static final String KEY_MANUAL_DESTINATION_SETTING = "manualDestinationSetting";

        /**
         * Starts from its own empty HashMap, for building a destination to pass to
         * DestinationSettingArray.add.
         */
        public DestinationSetting() {
            super(new HashMap<String, Object>());
        }

        /**
         * Package-private wrapper over a map that already sits in the list.
         */
        DestinationSetting(Map<String, Object> values) {
            super(values);
        }

        public void setDestinationType(String value) {
            setStringValue(KEY_DESTINATION_TYPE, value);
        }

        /**
         * Creates addressbookDestinationSetting if it is absent; calling both this and
         * getManualDestinationSetting leaves two sub-objects in the map.
         */
        public AddressbookDestinationSetting getAddressbookDestinationSetting() {
            return new AddressbookDestinationSetting(getOrCreateObjectValue(KEY_ADDRESSBOOK_DESTINATION_SETTING));
        }

        public ManualDestinationSetting getManualDestinationSetting() {
            return new ManualDestinationSetting(getOrCreateObjectValue(KEY_MANUAL_DESTINATION_SETTING));
        }
    }

    /**
     * Address-book form of a destination, identified by entryId and registrationNo, with optional
     * sub, sid, sep and pwd strings and a mailToCcBcc choice.
     */
    public static class AddressbookDestinationSetting extends WritableElement {

        private static final String KEY_DESTINATION_KIND = "destinationKind";
        private static final String KEY_ENTRY_ID = "entryId";
        private static final String KEY_REGISTRATION_NO = "registrationNo";
        private static final String KEY_SUB_CODE = "subCode";
        private static final String KEY_SID_PASSWORD = "sidPassword";
        private static final String KEY_SEP_CODE = "sepCode";
        private static final String KEY_PWD_PASSWORD = "pwdPassword";
        private static final String KEY_MAIL_TO_CC_BCC = "mailToCcBcc";

        AddressbookDestinationSetting(Map<String, Object> values) {
            super(values);
        }

        public void setDestinationKind(String value) {
            setStringValue(KEY_DESTINATION_KIND, value);
        }

        public void setEntryId(String value) {
            setStringValue(KEY_ENTRY_ID, value);
        }

        /**
         * Takes a boxed Integer, while setManualDensity takes a primitive int.
         */
        public void setRegistrationNo(Integer value) {
            setNumberValue(KEY_REGISTRATION_NO, value);
        }

        public void setSubCode(String value) {
            setStringValue(KEY_SUB_CODE, value);
        }

        public void setSidPassword(String value) {
            setStringValue(KEY_SID_PASSWORD, value);
        }

        public void setSepCode(String value) {
            setStringValue(KEY_SEP_CODE, value);
        }

        public void setPwdPassword(String value) {
            setStringValue(KEY_PWD_PASSWORD, value);
        }

        public void setMailToCcBcc(String value) {
            setStringValue(KEY_MAIL_TO_CC_BCC, value);
        }
    }

    /**
     * Manually entered destination; its fax and mail details live in separate sub-objects created
     * on first access.
     */
    public static class ManualDestinationSetting extends WritableElement {

        private static final String KEY_DESTINATION_KIND = "destinationKind";
        private static final String KEY_LDAP_NAME = "ldapName";
        private static final String KEY_FAX_ADDRESS_INFO = "faxAddressInfo";
        private static final String KEY_MAIL_ADDRESS_INFO = "mailAddressInfo";

        ManualDestinationSetting(Map<String, Object> values) {
            super(values);
        }

        public void setDestinationKind(String value) {
            setStringValue(KEY_DESTINATION_KIND, value);
        }

        public void setLdapName(String value) {
            setStringValue(KEY_LDAP_NAME, value);
        }

        /**
         * Follows the same create-on-access rule as the other getters; the wrapper writes into the
         * stored faxAddressInfo map.
         */
        public ManualFaxAddressInfo getFaxAddressInfo() {
            return new ManualFaxAddressInfo(getOrCreateObjectValue(KEY_FAX_ADDRESS_INFO));
        }

        public ManualMailAddressInfo getMailAddressInfo() {
            return new ManualMailAddressInfo(getOrCreateObjectValue(KEY_MAIL_ADDRESS_INFO));
        }
    }

    /**
     * Write-side fax address: a number, the same code and password strings as
     * AddressbookDestinationSetting, and a line string.
     */
    public static class ManualFaxAddressInfo extends WritableElement {

        private static final String KEY_FAX_NUMBER = "faxNumber";
        private static final String KEY_SUB_CODE = "subCode";
        private static final String KEY_SID_PASSWORD = "sidPassword";
        private static final String KEY_SEP_CODE = "sepCode";
        private static final String KEY_PWD_PASSWORD = "pwdPassword";
        private static final String KEY_LINE = "line";

        ManualFaxAddressInfo(Map<String, Object> values) {
            super(values);
        }

        public void setFaxNumber(String value) {
            setStringValue(KEY_FAX_NUMBER, value);
        }

        public void setSubCode(String value) {
            setStringValue(KEY_SUB_CODE, value);
        }

        public void setSidPassword(String value) {
            setStringValue(KEY_SID_PASSWORD, value);
        }

        public void setSepCode(String value) {
            setStringValue(KEY_SEP_CODE, value);
        }

        public void setPwdPassword(String value) {
            setStringValue(KEY_PWD_PASSWORD, value);
        }

        public void setLine(String value) {
            setStringValue(KEY_LINE, value);
        }
    }

    /**
     * Write-side mail address with a boxed directSmtp flag.
     */
    public static class ManualMailAddressInfo extends WritableElement {

        private static final String KEY_MAIL_ADDRESS = "mailAddress";
        private static final String KEY_DIRECT_SMTP = "directSmtp";

        ManualMailAddressInfo(Map<String, Object> values) {
            super(values);
        }

        public void setMailAddress(String value) {
            setStringValue(KEY_MAIL_ADDRESS, value);
        }

        public void setDirectSmtp(Boolean value) {
            setBooleanValue(KEY_DIRECT_SMTP, value);
        }
    }

    /**
     * Fax options; the callers write them by key through setValue.
     */
    public static class FaxSetting extends WritableElement {

        private static final String KEY_COMMUNICATION_RESULT_REPORT = "communicationResultReport";
        private static final String KEY_FAX_HEADER_PRINT = "faxHeaderPrint";
        private static final String KEY_MANUAL_PRINT = "manualPrint";
        private static final String KEY_SCAN_AND_SEND = "scanAndSend";
        private static final String KEY_STANDARD_MESSAGE = "standardMessage";
        private static final String KEY_SEND_LATER = "sendLater";

        FaxSetting(Map<String, Object> values) {
            super(values);
        }

        public void setCommunicationResultReport(String value) {
            setStringValue(KEY_COMMUNICATION_RESULT_REPORT, value);
        }

        public void setFaxHeaderPrint(String value) {
            setStringValue(KEY_FAX_HEADER_PRINT, value);
        }

        public void setManualPrint(String value) {
            setStringValue(KEY_MANUAL_PRINT, value);
        }

        public void setScanAndSend(String value) {
            setStringValue(KEY_SCAN_AND_SEND, value);
        }

        public void setStandardMessage(String value) {
            setStringValue(KEY_STANDARD_MESSAGE, value);
        }

        /**
         * Primitive, so sendLater is always written as true or false, never null.
         */
        public void setSendLater(boolean value) {
            setBooleanValue(KEY_SEND_LATER, value);
        }
    }

    /**
     * E-mail options; the callers write them by key through setValue.
     */
    public static class EmailSetting extends WritableElement {
        /**
         * Wraps the stored emailSetting map that getEmailSetting creates on first access.
         */
        EmailSetting(Map<String, Object> values) {
            super(values);
        }
    }

    public static class PrintStoredFileSetting extends WritableElement {

        private static final String KEY_STORED_FILE_INFO = "storedFileInfo";

        PrintStoredFileSetting(Map<String, Object> values) {
            super(values);
        }

        /**
         * Creates storedFileInfo on the first call; the wrapper shares that list.
         */
        public StoredFileInfoArray getStoredFileInfoArray() {
            return new StoredFileInfoArray(getOrCreateArrayValue(KEY_STORED_FILE_INFO));
        }
    }

    /**
     * Stored-file list of a print job; add() keeps a copy, so set fileId before adding.
     */
    public static class StoredFileInfoArray extends ArrayElement<StoredFileInfo> {
        StoredFileInfoArray(List<Map<String, Object>> list) {
            super(list);
        }

        /**
         * Stores value.cloneValues(), so a setFileId call after add does not change the stored
         * entry.
         */
        public boolean add(StoredFileInfo value) {
            return list.add(value.cloneValues());
        }

        @Override
        protected StoredFileInfo createElement(Map<String, Object> values) {
            return new StoredFileInfo(values);
        }
    }

    public static class StoredFileInfo extends WritableElement {

        private static final String KEY_FILE_ID = "fileId";

        /**
         * Public and map-taking, unlike DestinationSetting's no-argument constructor, so callers
         * supply the map, for example a new HashMap, before calling setFileId.
         */
        public StoredFileInfo(Map<String, Object> values) {
            super(values);
        }

        public void setFileId(String value) {
            setStringValue(KEY_FILE_ID, value);
        }
    }
}
