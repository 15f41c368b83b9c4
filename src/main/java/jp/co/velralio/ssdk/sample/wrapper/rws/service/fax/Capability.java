/*
 * Wraps the fax service's capability JSON, held as nested maps and lists, in typed read-only
 * views. Capability reads plain lists directly and hands each nested object to a static nested
 * class, which wraps deeper objects in turn, so a caller walks the tree by chaining getters.
 * Object getters build a fresh wrapper on every call and return null when the lookup yields null.
 * Lists of objects are wrapped in ArrayElement subclasses whose createElement fixes the element
 * type. These classes add no fields beyond key constants, and nothing here writes to the map.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.DateElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.MaxLengthElement;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeWaitElement;

/**
 * The job-setting capability of the fax service: the values each setting accepts. Each getter
 * reads the key named like it (getJobModeList reads "jobModeList").
 */
public class Capability extends Element {

    /**
     * Keys are matched exactly against the constructor's map. A changed constant makes its getter
     * read a different entry; nothing fails at compile time.
     */
    private static final String KEY_JOB_MODE_LIST = "jobModeList";
    private static final String KEY_ORIGINAL_SIZE_LIST = "originalSizeList";
    private static final String KEY_ORIGINAL_SIDE_LIST = "originalSideList";
    private static final String KEY_ORIGINAL_TYPE_LIST = "originalTypeList";
    private static final String KEY_ORIGINAL_ORIENTATION_LIST = "originalOrientationList";
    private static final String KEY_ORIGINAL_PREVIEW_LIST = "originalPreviewList";
    private static final String KEY_SCAN_STAMP_LIST = "scanStampList";
    private static final String KEY_START_FROM_LIST = "startFromList";
    private static final String KEY_FAX_RESOLUTION_LIST = "faxResolutionList";
    private static final String KEY_AUTO_DENSITY_LIST = "autoDensityList";
    private static final String KEY_AUTO_CORRECT_JOB_SETTING_LIST = "autoCorrectJobSettingList";
    /**
     * These two keys hold objects, not lists. Their getters wrap them in RangeElement and
     * RangeWaitElement.
     */
    private static final String KEY_MANUAL_DENSITY_RANGE = "manualDensityRange";
    private static final String KEY_JOB_STOPPED_TIMEOUT_PERIOD_RANGE = "jobStoppedTimeoutPeriodRange";
    /**
     * Each of these four keys holds a nested object that has its own wrapper class further down
     * this file.
     */
    private static final String KEY_DESTINATION_SETTING_CAPABILITY = "destinationSettingCapability";
    private static final String KEY_FAX_INFO_CAPABILITY = "faxInfoCapability";
    private static final String KEY_EMAIL_SETTING_CAPABILITY = "emailSettingCapability";
    private static final String KEY_FAX_SETTING_CAPABILITY = "faxSettingCapability";
    private static final String KEY_PRINT_STORED_FILE_SETTING_CAPABILITY = "printStoredFileSettingCapability";
    /**
     * This is the only top-level key whose value is a list of objects rather than of plain values.
     * Its getter wraps the list in OriginalUserSizeList.
     */
    private static final String KEY_ORIGINAL_USER_SIZE_LIST = "originalUserSizeList";

    /**
     * The constructor is public, so a capability can be wrapped from any map. The map goes
     * straight to Element, and every getter below looks up its key there through inherited
     * methods.
     */
    public Capability(Map<String, Object> values) {
        super(values);
    }

    /**
     * Returns the list stored under the key. The String element type comes from the declared
     * return type and is not checked by this getter.
     */
    public List<String> getJobModeList() {
        return getArrayValue(KEY_JOB_MODE_LIST);
    }

    public List<String> getOriginalSizeList() {
        return getArrayValue(KEY_ORIGINAL_SIZE_LIST);
    }

    public List<String> getOriginalSideList() {
        return getArrayValue(KEY_ORIGINAL_SIDE_LIST);
    }

    public List<String> getOriginalTypeList() {
        return getArrayValue(KEY_ORIGINAL_TYPE_LIST);
    }

    public List<String> getOriginalOrientationList() {
        return getArrayValue(KEY_ORIGINAL_ORIENTATION_LIST);
    }

    /**
     * Declared as List<Boolean>, but the elements are not checked here. If the JSON array held
     * strings instead, the ClassCastException would come when the caller reads an element as
     * Boolean, not in this getter.
     */
    public List<Boolean> getOriginalPreviewList() {
        return getArrayValue(KEY_ORIGINAL_PREVIEW_LIST);
    }

    public List<Boolean> getScanStampList() {
        return getArrayValue(KEY_SCAN_STAMP_LIST);
    }

    public List<String> getStartFromList() {
        return getArrayValue(KEY_START_FROM_LIST);
    }

    public List<String> getFaxResolutionList() {
        return getArrayValue(KEY_FAX_RESOLUTION_LIST);
    }

    /**
     * The Boolean lists at this level are read the same way as getOriginalPreviewList and carry
     * the same unchecked element type.
     */
    public List<Boolean> getAutoDensityList() {
        return getArrayValue(KEY_AUTO_DENSITY_LIST);
    }

    public List<Boolean> getAutoCorrectJobSettingList() {
        return getArrayValue(KEY_AUTO_CORRECT_JOB_SETTING_LIST);
    }

    /**
     * Wraps the object only when getObjectValue yields a non-null map, so null passes through.
     * Each call builds a new RangeElement over that map.
     */
    public RangeElement getManualDensityRange() {
        Map<String, Object> value = getObjectValue(KEY_MANUAL_DENSITY_RANGE);
        return value == null ? null : new RangeElement(value);
    }

    /**
     * Follows the same null rule as the range above, but wraps the object in RangeWaitElement, the
     * only use of that type in this file.
     */
    public RangeWaitElement getJobStoppedTimeoutPeriodRange() {
        Map<String, Object> value = getObjectValue(KEY_JOB_STOPPED_TIMEOUT_PERIOD_RANGE);
        return value == null ? null : new RangeWaitElement(value);
    }

    /**
     * Entry point for destination limits. For example,
     * getDestinationSettingCapability().getMaxBroadcastNumber().getTotal() reads
     * values[destinationSettingCapability][maxBroadcastNumber][total], and both wrapper steps can
     * return null, so each link in the chain needs a null check.
     */
    public DestinationSettingCapability getDestinationSettingCapability() {
        Map<String, Object> value = getObjectValue(KEY_DESTINATION_SETTING_CAPABILITY);
        return value == null ? null : new DestinationSettingCapability(value);
    }

    /**
     * As with the other object getters, two calls return two distinct wrappers over the same map,
     * so compare contents, not references.
     */
    public FaxInfoCapability getFaxInfoCapability() {
        Map<String, Object> value = getObjectValue(KEY_FAX_INFO_CAPABILITY);
        return value == null ? null : new FaxInfoCapability(value);
    }

    public EmailSettingCapability getEmailSettingCapability() {
        Map<String, Object> value = getObjectValue(KEY_EMAIL_SETTING_CAPABILITY);
        return value == null ? null : new EmailSettingCapability(value);
    }

    /**
     * Leads to the largest nested section, which holds the per-job fax option lists and most of
     * the length limits.
     */
    public FaxSettingCapability getFaxSettingCapability() {
        Map<String, Object> value = getObjectValue(KEY_FAX_SETTING_CAPABILITY);
        return value == null ? null : new FaxSettingCapability(value);
    }

    /**
     * This wrapper exposes only getStoredFileInfoCapability, so the stored-file limits sit two
     * levels below Capability.
     */
    public PrintStoredFileSettingCapability getPrintStoredFileSettingCapability() {
        Map<String, Object> value = getObjectValue(KEY_PRINT_STORED_FILE_SETTING_CAPABILITY);
        return value == null ? null : new PrintStoredFileSettingCapability(value);
    }

    /**
     * Unlike the plain list getters above, this one reads the list as maps and wraps it, so each
     * element comes back as an OriginalUserSize. A null from getArrayValue gives null rather than
     * an empty wrapper.
     */
    public OriginalUserSizeList getOriginalUserSizeList() {
        List<Map<String, Object>> value = getArrayValue(KEY_ORIGINAL_USER_SIZE_LIST);
        return value == null ? null : new OriginalUserSizeList(value);
    }

    /**
     * Every getter here reads the destinationSettingCapability map it was built from, never the
     * top-level capability map.
     */
    public static class DestinationSettingCapability extends Element {

        private static final String KEY_DESTINATION_TYPE_LIST = "destinationTypeList";
        private static final String KEY_ADDRESSBOOK_DESTINATION_SETTING_CAPABILITY = "addressbookDestinationSettingCapability";
        private static final String KEY_MANUAL_DESTINATION_SETTING_CAPABILITY = "manualDestinationSettingCapability";
        private static final String KEY_MAX_BROADCAST_NUMBER = "maxBroadcastNumber";

        public DestinationSettingCapability(Map<String, Object> values) {
            super(values);
        }

        /**
         * Returns the destination types as a plain string list with no wrapper.
         */
        public List<String> getDestinationTypeList() {
            return getArrayValue(KEY_DESTINATION_TYPE_LIST);
        }

        public AddressbookDestinationSettingCapability getAddressbookDestinationSettingCapability() {
            Map<String, Object> value = getObjectValue(KEY_ADDRESSBOOK_DESTINATION_SETTING_CAPABILITY);
            return value == null ? null : new AddressbookDestinationSettingCapability(value);
        }

        public ManualDestinationSettingCapability getManualDestinationSettingCapability() {
            Map<String, Object> value = getObjectValue(KEY_MANUAL_DESTINATION_SETTING_CAPABILITY);
            return value == null ? null : new ManualDestinationSettingCapability(value);
        }

        /**
         * The broadcast counts are read from an object, not a number, so they come back as a
         * MaxBroadcastNumber view or null.
         */
        public MaxBroadcastNumber getMaxBroadcastNumber() {
            Map<String, Object> value = getObjectValue(KEY_MAX_BROADCAST_NUMBER);
            return value == null ? null : new MaxBroadcastNumber(value);
        }
    }

    /**
     * Some key names here, such as subCodeLength and sidPasswordLength, also appear in
     * FaxAddressInfoCapability. Each class reads only its own map, so the same key name gives a
     * separate limit at each level.
     */
    public static class AddressbookDestinationSettingCapability extends Element {

        private static final String KEY_DESTINATION_KIND_LIST = "destinationKindList";
        private static final String KEY_ENTRY_ID_LENGTH = "entryIdLength";
        private static final String KEY_SUB_CODE_LENGTH = "subCodeLength";
        private static final String KEY_SID_PASSWORD_LENGTH = "sidPasswordLength";
        private static final String KEY_SEP_CODE_LENGTH = "sepCodeLength";
        private static final String KEY_PWD_PASSWORD_LENGTH = "pwdPasswordLength";
        private static final String KEY_REGISTRATION_NO_RANGE = "registrationNoRange";

        public AddressbookDestinationSettingCapability(Map<String, Object> values) {
            super(values);
        }

        public List<String> getDestinationKindList() {
            return getArrayValue(KEY_DESTINATION_KIND_LIST);
        }

        /**
         * The length getters in this section all work the same way: null in gives null out, and
         * otherwise a fresh MaxLengthElement wraps the nested map.
         */
        public MaxLengthElement getEntryIdLength() {
            Map<String, Object> value = getObjectValue(KEY_ENTRY_ID_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getSubCodeLength() {
            Map<String, Object> value = getObjectValue(KEY_SUB_CODE_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getSidPasswordLength() {
            Map<String, Object> value = getObjectValue(KEY_SID_PASSWORD_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getSepCodeLength() {
            Map<String, Object> value = getObjectValue(KEY_SEP_CODE_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getPwdPasswordLength() {
            Map<String, Object> value = getObjectValue(KEY_PWD_PASSWORD_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        /**
         * This is the only range in the address-book section. It is wrapped in RangeElement rather
         * than as a length limit.
         */
        public RangeElement getRegistrationNoRange() {
            Map<String, Object> value = getObjectValue(KEY_REGISTRATION_NO_RANGE);
            return value == null ? null : new RangeElement(value);
        }
    }

    /**
     * destinationKindList is read here and in the address-book section. Each getter returns its
     * own section's list, so the two can differ.
     */
    public static class ManualDestinationSettingCapability extends Element {

        private static final String KEY_DESTINATION_KIND_LIST = "destinationKindList";
        private static final String KEY_LDAP_NAME_LENGTH = "ldapNameLength";
        private static final String KEY_FAX_ADDRESS_INFO_CAPABILITY = "faxAddressInfoCapability";
        private static final String KEY_MAIL_ADDRESS_INFO_CAPABILITY = "mailAddressInfoCapability";

        public ManualDestinationSettingCapability(Map<String, Object> values) {
            super(values);
        }

        public List<String> getDestinationKindList() {
            return getArrayValue(KEY_DESTINATION_KIND_LIST);
        }

        /**
         * Returns the LDAP name length limit for manual entry, or null when getObjectValue yields
         * null.
         */
        public MaxLengthElement getLdapNameLength() {
            Map<String, Object> value = getObjectValue(KEY_LDAP_NAME_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        /**
         * The fax and mail address limits sit one level further down, each in its own wrapper,
         * reached through this getter and the next.
         */
        public FaxAddressInfoCapability getFaxAddressInfoCapability() {
            Map<String, Object> value = getObjectValue(KEY_FAX_ADDRESS_INFO_CAPABILITY);
            return value == null ? null : new FaxAddressInfoCapability(value);
        }

        public MailAddressInfoCapability getMailAddressInfoCapability() {
            Map<String, Object> value = getObjectValue(KEY_MAIL_ADDRESS_INFO_CAPABILITY);
            return value == null ? null : new MailAddressInfoCapability(value);
        }
    }

    /**
     * Reached through getManualDestinationSettingCapability().getFaxAddressInfoCapability(). It
     * holds seven length limits, two string lists and one count.
     */
    public static class FaxAddressInfoCapability extends Element {

        private static final String KEY_FAX_NUMBER_LENGTH = "faxNumberLength";
        private static final String KEY_SUB_CODE_LENGTH = "subCodeLength";
        private static final String KEY_SID_PASSWORD_LENGTH = "sidPasswordLength";
        private static final String KEY_SEP_CODE_LENGTH = "sepCodeLength";
        private static final String KEY_PWD_PASSWORD_LENGTH = "pwdPasswordLength";
        private static final String KEY_SUB_ADDRESS_LENGTH = "subAddressLength";
        private static final String KEY_UUI_LENGTH = "uuiLength";
        private static final String KEY_LINE_LIST = "lineList";
        private static final String KEY_USABLE_CHARACTER_LIST = "usableCharacterList";
        private static final String KEY_RE_ENTER_COUNT = "reEnterCount";

        public FaxAddressInfoCapability(Map<String, Object> values) {
            super(values);
        }

        public MaxLengthElement getFaxNumberLength() {
            Map<String, Object> value = getObjectValue(KEY_FAX_NUMBER_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getSubCodeLength() {
            Map<String, Object> value = getObjectValue(KEY_SUB_CODE_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getSidPasswordLength() {
            Map<String, Object> value = getObjectValue(KEY_SID_PASSWORD_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getSepCodeLength() {
            Map<String, Object> value = getObjectValue(KEY_SEP_CODE_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getPwdPasswordLength() {
            Map<String, Object> value = getObjectValue(KEY_PWD_PASSWORD_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getSubAddressLength() {
            Map<String, Object> value = getObjectValue(KEY_SUB_ADDRESS_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        /**
         * This length getter is the last of seven here that share the null-or-new-MaxLengthElement
         * pattern.
         */
        public MaxLengthElement getUuiLength() {
            Map<String, Object> value = getObjectValue(KEY_UUI_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        /**
         * Returned as a plain string list with no wrapper, as is usableCharacterList below.
         */
        public List<String> getLineList() {
            return getArrayValue(KEY_LINE_LIST);
        }

        public List<String> getUsableCharacterList() {
            return getArrayValue(KEY_USABLE_CHARACTER_LIST);
        }

        /**
         * The only number in this section, returned as Integer. Unboxing it into an int when
         * getNumberValue gives null would throw NullPointerException.
         */
        public Integer getReEnterCount() {
            return getNumberValue(KEY_RE_ENTER_COUNT);
        }
    }

    /**
     * Reached through getManualDestinationSettingCapability().getMailAddressInfoCapability(). It
     * holds one length limit and one Boolean list.
     */
    public static class MailAddressInfoCapability extends Element {

        private static final String KEY_MAIL_ADDRESS_LENGTH = "mailAddressLength";
        private static final String KEY_DIRECT_SMTP_LIST = "directSmtpList";

        public MailAddressInfoCapability(Map<String, Object> values) {
            super(values);
        }

        public MaxLengthElement getMailAddressLength() {
            Map<String, Object> value = getObjectValue(KEY_MAIL_ADDRESS_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        /**
         * The Boolean element type is taken from the declaration and is not checked here.
         */
        public List<Boolean> getDirectSmtpList() {
            return getArrayValue(KEY_DIRECT_SMTP_LIST);
        }
    }

    /**
     * Holds eight counts in pairs. Mail, folder, fax and total each have a plain key and a key
     * with the manual prefix, read by separate getters.
     */
    public static class MaxBroadcastNumber extends Element {

        private static final String KEY_MAIL = "mail";
        private static final String KEY_MANUAL_MAIL = "manualMail";
        private static final String KEY_FOLDER = "folder";
        private static final String KEY_MANUAL_FOLDER = "manualFolder";
        private static final String KEY_FAX = "fax";
        private static final String KEY_MANUAL_FAX = "manualFax";
        private static final String KEY_TOTAL = "total";
        private static final String KEY_MANUAL_TOTAL = "manualTotal";

        public MaxBroadcastNumber(Map<String, Object> values) {
            super(values);
        }

        /**
         * Declared as Integer, not int, so whatever getNumberValue returns, null included, reaches
         * the caller unchanged.
         */
        public Integer getMail() {
            return getNumberValue(KEY_MAIL);
        }

        public Integer getManualMail() {
            return getNumberValue(KEY_MANUAL_MAIL);
        }

        public Integer getFolder() {
            return getNumberValue(KEY_FOLDER);
        }

        public Integer getManualFolder() {
            return getNumberValue(KEY_MANUAL_FOLDER);
        }

        public Integer getFax() {
            return getNumberValue(KEY_FAX);
        }

        public Integer getManualFax() {
            return getNumberValue(KEY_MANUAL_FAX);
        }

        /**
         * The total is read from its own key and is never summed from the counts above, so nothing
         * here makes total equal mail plus folder plus fax.
         */
        public Integer getTotal() {
            return getNumberValue(KEY_TOTAL);
        }

        public Integer getManualTotal() {
            return getNumberValue(KEY_MANUAL_TOTAL);
        }
    }

    /**
     * Mixes a length limit, a count, a string list, two Boolean lists, a list of BodyText objects
     * and a single Boolean, all read from the emailSettingCapability map.
     */
    public static class EmailSettingCapability extends Element {

        private static final String KEY_SUBJECT_LENGTH = "subjectLength";
        private static final String KEY_MAX_REGISTRATION_BODY_NUMBER = "maxRegistrationBodyNumber";
        private static final String KEY_REGISTRATION_BODY_LIST = "registrationBodyList";
        private static final String KEY_BODY_TEXT_LIST = "bodyTextList";
        private static final String KEY_RECEPTION_NOTICE_LIST = "receptionNoticeList";
        private static final String KEY_BCC_TRANSMISSION_LIST = "bccTransmissionList";
        private static final String KEY_ADMIN_ADDRES_AS_SENDER = "adminAddresAsSender";

        public EmailSettingCapability(Map<String, Object> values) {
            super(values);
        }

        public MaxLengthElement getSubjectLength() {
            Map<String, Object> value = getObjectValue(KEY_SUBJECT_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        /**
         * A lone count. Nothing here checks it against the number of entries that getBodyTextList
         * or getRegistrationBodyList return.
         */
        public Integer getMaxRegistrationBodyNumber() {
            return getNumberValue(KEY_MAX_REGISTRATION_BODY_NUMBER);
        }

        public List<String> getRegistrationBodyList() {
            return getArrayValue(KEY_REGISTRATION_BODY_LIST);
        }

        /**
         * Wraps the bodyTextList array in BodyTextList. A null from getArrayValue gives null,
         * while an empty array still gives a non-null wrapper.
         */
        public BodyTextList getBodyTextList() {
            List<Map<String, Object>> value = getArrayValue(KEY_BODY_TEXT_LIST);
            return value == null ? null : new BodyTextList(value);
        }

        public List<Boolean> getReceptionNoticeList() {
            return getArrayValue(KEY_RECEPTION_NOTICE_LIST);
        }

        public List<Boolean> getBccTransmissionList() {
            return getArrayValue(KEY_BCC_TRANSMISSION_LIST);
        }

        /**
         * A single Boolean rather than a list. Keeping it boxed lets a null stay distinct from
         * false.
         */
        public Boolean getAdminAddresAsSender() {
            return getBooleanValue(KEY_ADMIN_ADDRES_AS_SENDER);
        }
    }

    /**
     * The constructor is package-private, so only this package builds these lists. createElement
     * fixes the element type by turning each map it is given into a BodyText.
     */
    public static class BodyTextList extends ArrayElement<BodyText> {
        BodyTextList(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected BodyText createElement(Map<String, Object> values) {
            return new BodyText(values);
        }
    }

    /**
     * id and name are read as strings, while text is read as a list of strings.
     */
    public static class BodyText extends Element {

        private static final String KEY_ID = "id";
        private static final String KEY_NAME = "name";
        private static final String KEY_TEXT = "text";

        public BodyText(Map<String, Object> values) {
            super(values);
        }

        public String getId() {
            return getStringValue(KEY_ID);
        }

        public String getName() {
            return getStringValue(KEY_NAME);
        }

        /**
         * Reads text as a list, unlike StandardMessageText.getText, which reads a key of the same
         * name as one string.
         */
        public List<String> getText() {
            return getArrayValue(KEY_TEXT);
        }
    }

    /**
     * Mostly single Boolean flags plus one string, two string lists, two object lists and one
     * Boolean list, all read from the faxInfoCapability map.
     */
    public static class FaxInfoCapability extends Element {

        private static final String KEY_FAX_MACHINE_TYPE = "faxMachineType";
        private static final String KEY_TRANSMISSION_STANDBY_FILE_LIST = "transmissionStandbyFileList";
        private static final String KEY_COMMUNICATION_LOG_LIST = "communicationLogList";
        private static final String KEY_RECENT_DESTINATIONS = "recentDestinations";
        private static final String KEY_RECONFIRM_DESTINATION = "reconfirmDestination";
        private static final String KEY_CONFIRM_ADD_DESTINATION = "confirmAddDestination";
        private static final String KEY_TWO_SIDED_AND_STAMP_EXCLUSION = "twoSidedAndStampExclusion";
        private static final String KEY_CLOUD_FAX_AVAILABLE = "cloudFaxAvailable";
        private static final String KEY_REMOTE_LINK_FAX_INFO_LIST = "remoteLinkFaxInfoList";
        private static final String KEY_OUTSIDE_ACCESS_NUMBER_INFO_LIST = "outsideAccessNumberInfoList";
        private static final String KEY_CHECK_AUTO_OUTPUT_MODE_SETTING_LIST = "checkAutoOutputModeSettingList";

        public FaxInfoCapability(Map<String, Object> values) {
            super(values);
        }

        /**
         * The only plain string in this section, returned as the map holds it.
         */
        public String getFaxMachineType() {
            return getStringValue(KEY_FAX_MACHINE_TYPE);
        }

        public List<String> getTransmissionStandbyFileList() {
            return getArrayValue(KEY_TRANSMISSION_STANDBY_FILE_LIST);
        }

        public List<String> getCommunicationLogList() {
            return getArrayValue(KEY_COMMUNICATION_LOG_LIST);
        }

        /**
         * These flags are single Boolean values, not lists like the Boolean lists in
         * FaxSettingCapability, and they stay boxed so a null passes through.
         */
        public Boolean getRecentDestinations() {
            return getBooleanValue(KEY_RECENT_DESTINATIONS);
        }

        public Boolean getReconfirmDestination() {
            return getBooleanValue(KEY_RECONFIRM_DESTINATION);
        }

        public Boolean getConfirmAddDestination() {
            return getBooleanValue(KEY_CONFIRM_ADD_DESTINATION);
        }

        public Boolean getTwoSidedAndStampExclusion() {
            return getBooleanValue(KEY_TWO_SIDED_AND_STAMP_EXCLUSION);
        }

        public Boolean getCloudFaxAvailable() {
            return getBooleanValue(KEY_CLOUD_FAX_AVAILABLE);
        }

        /**
         * Each of the two object lists here is wrapped in its own ArrayElement subclass, defined
         * right after this class.
         */
        public RemoteLinkFaxInfoList getRemoteLinkFaxInfoList() {
            List<Map<String, Object>> value = getArrayValue(KEY_REMOTE_LINK_FAX_INFO_LIST);
            return value == null ? null : new RemoteLinkFaxInfoList(value);
        }

        public OutsideAccessNumberInfoList getOutsideAccessNumberInfoList() {
            List<Map<String, Object>> value = getArrayValue(KEY_OUTSIDE_ACCESS_NUMBER_INFO_LIST);
            return value == null ? null : new OutsideAccessNumberInfoList(value);
        }

        public List<Boolean> getCheckAutoOutputModeSettingList() {
            return getArrayValue(KEY_CHECK_AUTO_OUTPUT_MODE_SETTING_LIST);
        }
    }

    /**
     * createElement turns each map into a RemoteLinkFaxInfo, which exposes only a name.
     */
    public static class RemoteLinkFaxInfoList extends ArrayElement<RemoteLinkFaxInfo> {
        RemoteLinkFaxInfoList(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected RemoteLinkFaxInfo createElement(Map<String, Object> values) {
            return new RemoteLinkFaxInfo(values);
        }
    }

    public static class RemoteLinkFaxInfo extends Element {

        private static final String KEY_NAME = "name";

        public RemoteLinkFaxInfo(Map<String, Object> values) {
            super(values);
        }

        public String getName() {
            return getStringValue(KEY_NAME);
        }
    }

    /**
     * createElement turns each map into an OutsideAccessNumberInfo.
     */
    public static class OutsideAccessNumberInfoList extends ArrayElement<OutsideAccessNumberInfo> {
        OutsideAccessNumberInfoList(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected OutsideAccessNumberInfo createElement(Map<String, Object> values) {
            return new OutsideAccessNumberInfo(values);
        }
    }

    /**
     * id and outsideAccessNumber are read as strings and autoAdd as a Boolean, all from one list
     * entry's map.
     */
    public static class OutsideAccessNumberInfo extends Element {

        private static final String KEY_ID = "id";
        private static final String KEY_OUTSIDE_ACCESS_NUMBER = "outsideAccessNumber";
        private static final String KEY_AUTO_ADD = "autoAdd";

        public OutsideAccessNumberInfo(Map<String, Object> values) {
            super(values);
        }

        public String getId() {
            return getStringValue(KEY_ID);
        }

        public String getOutsideAccessNumber() {
            return getStringValue(KEY_OUTSIDE_ACCESS_NUMBER);
        }

        public Boolean getAutoAdd() {
            return getBooleanValue(KEY_AUTO_ADD);
        }
    }

    /**
     * Reads three kinds of value from the faxSettingCapability map: Boolean and string lists,
     * nested limit objects wrapped as MaxLengthElement, RangeElement or DateElement, and two
     * object lists plus two single values.
     */
    public static class FaxSettingCapability extends Element {

        private static final String KEY_SEND_LATER_LIST = "sendLaterList";
        private static final String KEY_AUTO_REDUCE_LIST = "autoReduceList";
        private static final String KEY_LABEL_INSERTION_LIST = "labelInsertionList";
        private static final String KEY_CLOSED_NETWORK_LIST = "closedNetworkList";
        private static final String KEY_STAMP_SENDER_NAME_LIST = "stampSenderNameList";
        private static final String KEY_EMAIL_SEND_RESULT_LIST = "emailSendResultList";
        private static final String KEY_SUB_CODE_TRANSMISSION_LIST = "subCodeTransmissionList";
        private static final String KEY_PRINT_ON_TWO_SIDES_LIST = "printOnTwoSidesList";
        private static final String KEY_DELETE_FILE_AFTER_PRINTING_LIST = "deleteFileAfterPrintingList";
        private static final String KEY_SEND_LATER_TIME_FORMAT = "sendLaterTimeFormat";
        private static final String KEY_STANDARD_MESSAGE_LIST = "standardMessageList";
        private static final String KEY_FAX_HEADER_PRINT_LIST = "faxHeaderPrintList";
        private static final String KEY_SCAN_AND_SEND_LIST = "scanAndSendList";
        private static final String KEY_MANUAL_PRINT_LIST = "manualPrintList";
        private static final String KEY_COMMUNICATION_RESULT_REPORT_LIST = "communicationResultReportList";
        private static final String KEY_STANDARD_MESSAGE_TEXT_LIST = "standardMessageTextList";
        private static final String KEY_MAX_CLOSED_NETWORK_NUMBER = "maxClosedNetworkNumber";
        private static final String KEY_FAX_HEADER_PRINT_TEXT_LIST = "faxHeaderPrintTextList";
        private static final String KEY_SENDER_ENTRY_ID_LENGTH = "senderEntryIdLength";
        private static final String KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID_LENGTH = "emailTransmissionResultEntryIdLength";
        private static final String KEY_BOX_PASSWORD_LENGTH = "boxPasswordLength";
        private static final String KEY_PRINT_PER_FILE_NO_LENGTH = "printPerFileNoLength";
        private static final String KEY_PRINT_PER_USER_ENTRY_ID_LENGTH = "printPerUserEntryIdLength";
        private static final String KEY_PRINT_MEMORY_LOCK_ID_LENGTH = "printMemoryLockIdLength";
        private static final String KEY_PRINT_ID_REQUIRED_PRINT_FILES_ID_LENGTH = "printIdRequiredPrintFilesIdLength";
        private static final String KEY_STANDBY_DOC_NUM_LENGTH = "standbyDocNumLength";
        private static final String KEY_BOX_ID_RANGE = "boxIdRange";
        private static final String KEY_ON_HOOK_VOLUME = "onHookVolume";
        private static final String KEY_MANUAL_EMAIL_RECEPTION = "manualEmailReception";

        public FaxSettingCapability(Map<String, Object> values) {
            super(values);
        }

        /**
         * The Boolean lists below follow the same rule as the top-level ones: the element type
         * comes only from the declaration.
         */
        public List<Boolean> getSendLaterList() {
            return getArrayValue(KEY_SEND_LATER_LIST);
        }

        public List<Boolean> getAutoReduceList() {
            return getArrayValue(KEY_AUTO_REDUCE_LIST);
        }

        public List<Boolean> getLabelInsertionList() {
            return getArrayValue(KEY_LABEL_INSERTION_LIST);
        }

        public List<Boolean> getClosedNetworkList() {
            return getArrayValue(KEY_CLOSED_NETWORK_LIST);
        }

        public List<Boolean> getStampSenderNameList() {
            return getArrayValue(KEY_STAMP_SENDER_NAME_LIST);
        }

        public List<Boolean> getEmailSendResultList() {
            return getArrayValue(KEY_EMAIL_SEND_RESULT_LIST);
        }

        public List<Boolean> getSubCodeTransmissionList() {
            return getArrayValue(KEY_SUB_CODE_TRANSMISSION_LIST);
        }

        public List<Boolean> getPrintOnTwoSidesList() {
            return getArrayValue(KEY_PRINT_ON_TWO_SIDES_LIST);
        }

        public List<Boolean> getDeleteFileAfterPrintingList() {
            return getArrayValue(KEY_DELETE_FILE_AFTER_PRINTING_LIST);
        }

        /**
         * The send-later time format is an object wrapped in DateElement, the only use of that
         * type in this file. A null from getObjectValue gives null.
         */
        public DateElement getSendLaterTimeFormat() {
            Map<String, Object> value = getObjectValue(KEY_SEND_LATER_TIME_FORMAT);
            return value == null ? null : new DateElement(value);
        }

        /**
         * The string lists from here to getCommunicationResultReportList come back with no
         * wrapper.
         */
        public List<String> getStandardMessageList() {
            return getArrayValue(KEY_STANDARD_MESSAGE_LIST);
        }

        public List<String> getFaxHeaderPrintList() {
            return getArrayValue(KEY_FAX_HEADER_PRINT_LIST);
        }

        public List<String> getScanAndSendList() {
            return getArrayValue(KEY_SCAN_AND_SEND_LIST);
        }

        public List<String> getManualPrintList() {
            return getArrayValue(KEY_MANUAL_PRINT_LIST);
        }

        public List<String> getCommunicationResultReportList() {
            return getArrayValue(KEY_COMMUNICATION_RESULT_REPORT_LIST);
        }

        /**
         * Wraps the array so that each entry reads as a StandardMessageText with an id and a
         * single text string.
         */
        public StandardMessageTextList getStandardMessageTextList() {
            List<Map<String, Object>> value = getArrayValue(KEY_STANDARD_MESSAGE_TEXT_LIST);
            return value == null ? null : new StandardMessageTextList(value);
        }

        /**
         * A lone count next to closedNetworkList. No check here ties the two together.
         */
        public Integer getMaxClosedNetworkNumber() {
            return getNumberValue(KEY_MAX_CLOSED_NETWORK_NUMBER);
        }

        /**
         * Each entry of this list is a FaxHeaderPrint, whose getters read id and name, not text.
         */
        public FaxHeaderPrintTextList getFaxHeaderPrintTextList() {
            List<Map<String, Object>> value = getArrayValue(KEY_FAX_HEADER_PRINT_TEXT_LIST);
            return value == null ? null : new FaxHeaderPrintTextList(value);
        }

        /**
         * The eight length getters from here to getStandbyDocNumLength each return a new
         * MaxLengthElement or null, one per key.
         */
        public MaxLengthElement getSenderEntryIdLength() {
            Map<String, Object> value = getObjectValue(KEY_SENDER_ENTRY_ID_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getEmailTransmissionResultEntryIdLength() {
            Map<String, Object> value = getObjectValue(KEY_EMAIL_TRANSMISSION_RESULT_ENTRY_ID_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getBoxPasswordLength() {
            Map<String, Object> value = getObjectValue(KEY_BOX_PASSWORD_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getPrintPerFileNoLength() {
            Map<String, Object> value = getObjectValue(KEY_PRINT_PER_FILE_NO_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getPrintPerUserEntryIdLength() {
            Map<String, Object> value = getObjectValue(KEY_PRINT_PER_USER_ENTRY_ID_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getPrintMemoryLockIdLength() {
            Map<String, Object> value = getObjectValue(KEY_PRINT_MEMORY_LOCK_ID_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getPrintIdRequiredPrintFilesIdLength() {
            Map<String, Object> value = getObjectValue(KEY_PRINT_ID_REQUIRED_PRINT_FILES_ID_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getStandbyDocNumLength() {
            Map<String, Object> value = getObjectValue(KEY_STANDBY_DOC_NUM_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        /**
         * Both boxIdRange and onHookVolume come back as RangeElement, so the volume is read
         * through the same range type as the box ID.
         */
        public RangeElement getBoxIdRange() {
            Map<String, Object> value = getObjectValue(KEY_BOX_ID_RANGE);
            return value == null ? null : new RangeElement(value);
        }

        public RangeElement getOnHookVolume() {
            Map<String, Object> value = getObjectValue(KEY_ON_HOOK_VOLUME);
            return value == null ? null : new RangeElement(value);
        }

        /**
         * A single Boolean kept boxed, so a null passes through to the caller.
         */
        public Boolean getManualEmailReception() {
            return getBooleanValue(KEY_MANUAL_EMAIL_RECEPTION);
        }
    }

    /**
     * createElement turns each map into a StandardMessageText.
     */
    public static class StandardMessageTextList extends ArrayElement<StandardMessageText> {
        StandardMessageTextList(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected StandardMessageText createElement(Map<String, Object> values) {
            return new StandardMessageText(values);
        }
    }

    /**
     * Unlike BodyText, text here is a single string.
     */
    public static class StandardMessageText extends Element {

        private static final String KEY_ID = "id";
        private static final String KEY_TEXT = "text";

        public StandardMessageText(Map<String, Object> values) {
            super(values);
        }

        public String getId() {
            return getStringValue(KEY_ID);
        }

        public String getText() {
            return getStringValue(KEY_TEXT);
        }
    }

    /**
     * createElement turns each map into a FaxHeaderPrint, so this list's elements carry an id and
     * a name.
     */
    public static class FaxHeaderPrintTextList extends ArrayElement<FaxHeaderPrint> {
        FaxHeaderPrintTextList(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected FaxHeaderPrint createElement(Map<String, Object> values) {
            return new FaxHeaderPrint(values);
        }
    }

    public static class FaxHeaderPrint extends Element {

        private static final String KEY_ID = "id";
        private static final String KEY_NAME = "name";

        public FaxHeaderPrint(Map<String, Object> values) {
            super(values);
        }

        public String getId() {
            return getStringValue(KEY_ID);
        }

        public String getName() {
            return getStringValue(KEY_NAME);
        }
    }

    /**
     * Adds one level of nesting and holds only the storedFileInfoCapability object.
     */
    public static class PrintStoredFileSettingCapability extends Element {

        private static final String KEY_STORED_FILE_INFO_CAPABILITY = "storedFileInfoCapability";

        public PrintStoredFileSettingCapability(Map<String, Object> values) {
            super(values);
        }

        public StoredFileInfoCapability getStoredFileInfoCapability() {
            Map<String, Object> value = getObjectValue(KEY_STORED_FILE_INFO_CAPABILITY);
            return value == null ? null : new StoredFileInfoCapability(value);
        }
    }

    /**
     * Holds two length limits and two counts, with the counts returned as Integers straight from
     * the map.
     */
    public static class StoredFileInfoCapability extends Element {

        private static final String KEY_FILE_ID_LENGTH = "fileIdLength";
        private static final String KEY_FILE_PASSWORD_LENGTH = "filePasswordLength";
        private static final String KEY_MAX_SELECT_FILE_NUMBER = "maxSelectFileNumber";
        private static final String KEY_MAX_NUMBER_OF_PAGES = "maxNumberOfPages";

        public StoredFileInfoCapability(Map<String, Object> values) {
            super(values);
        }

        public MaxLengthElement getFileIdLength() {
            Map<String, Object> value = getObjectValue(KEY_FILE_ID_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        public MaxLengthElement getFilePasswordLength() {
            Map<String, Object> value = getObjectValue(KEY_FILE_PASSWORD_LENGTH);
            return value == null ? null : new MaxLengthElement(value);
        }

        /**
         * Nothing here checks this count against any selection the caller makes, and likewise for
         * getMaxNumberOfPages.
         */
        public Integer getMaxSelectFileNumber() {
            return getNumberValue(KEY_MAX_SELECT_FILE_NUMBER);
        }

        public Integer getMaxNumberOfPages() {
            return getNumberValue(KEY_MAX_NUMBER_OF_PAGES);
        }
    }

    /**
     * createElement turns each map into an OriginalUserSize.
     */
    public static class OriginalUserSizeList extends ArrayElement<OriginalUserSize> {
        OriginalUserSizeList(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected OriginalUserSize createElement(Map<String, Object> values) {
            return new OriginalUserSize(values);
        }
    }

    /**
     * sizeX and sizeY are returned as strings, so a caller that needs numbers must parse them.
     * unit is read separately, and no conversion is done here.
     */
    public static class OriginalUserSize extends Element {

        private static final String KEY_ID = "id";
        private static final String KEY_SIZE_X = "sizeX";
        private static final String KEY_SIZE_Y = "sizeY";
        private static final String KEY_UNIT = "unit";

        public OriginalUserSize(Map<String, Object> values) {
            super(values);
        }

        public String getId() {
            return getStringValue(KEY_ID);
        }

        public String getSizeX() {
            return getStringValue(KEY_SIZE_X);
        }

        public String getSizeY() {
            return getStringValue(KEY_SIZE_Y);
        }

        public String getUnit() {
            return getStringValue(KEY_UNIT);
        }
    }
}
