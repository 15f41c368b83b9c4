/*
 * Reads one address book entry from its JSON map. Plain fields come straight from the map. Each
 * nested object (fax, mail, folder, LDAP auth, protection, certificate) is wrapped, when asked
 * for, in a small read-only Element subclass over its own map. The two enums give the wire strings
 * that some of these fields carry. As a WritableElement, an Entry also accepts setValue, and the
 * protected setters are open to subclasses.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * One address book entry (a destination or a group), as the device or the personalization provider gives it.
 */
public class Entry extends WritableElement {

    private static final String KEY_ENTRY_ID = "entryId";
    private static final String KEY_REGISTRATION_NUMBER = "registrationNumber";
    private static final String KEY_KEY_DISPLAY = "keyDisplay";
    private static final String KEY_NAME = "name";
    private static final String KEY_SELECT_LINE = "selectLine";
    private static final String KEY_ENTRY_KIND = "entryKind";
    private static final String KEY_ENTRY_NUM = "entryNum";
    private static final String KEY_ENTRY_NUM_ACL = "entryNumAcl";
    private static final String KEY_ENTRY_NUM_ALL = "entryNumAll";
    private static final String KEY_FAX_DATA = "faxData";
    private static final String KEY_MAIL_DATA = "mailData";
    private static final String KEY_FOLDER_DATA = "folderData";
    private static final String KEY_LDAP_AUTH_DATA = "ldapAuthData";
    private static final String KEY_PROTECTION_DATA = "protectionData";
    private static final String KEY_CERTIFICATE_DATA = "certificateData";

    public Entry(Map<String, Object> values) {
        super(values);
    }

    public String getEntryId() {
        return getStringValue(KEY_ENTRY_ID);
    }

    /**
     * Numeric fields are read through getNumberValue and returned as Integer, as are the three
     * entryNum counts below.
     */
    public Integer getRegistrationNumber() {
        return getNumberValue(KEY_REGISTRATION_NUMBER);
    }

    public String getKeyDisplay() {
        return getStringValue(KEY_KEY_DISPLAY);
    }

    public String getName() {
        return getStringValue(KEY_NAME);
    }

    public String getSelectLine() {
        return getStringValue(KEY_SELECT_LINE);
    }

    /**
     * A list of wire strings; compare its items with EntryKind.getValue(), for example "group",
     * not with the enum constants.
     */
    public List<String> getEntryKind() {
        return getArrayValue(KEY_ENTRY_KIND);
    }

    public Integer getEntryNum() {
        return getNumberValue(KEY_ENTRY_NUM);
    }

    public Integer getEntryNumAcl() {
        return getNumberValue(KEY_ENTRY_NUM_ACL);
    }

    public Integer getEntryNumAll() {
        return getNumberValue(KEY_ENTRY_NUM_ALL);
    }

    public FaxData getFaxData() {
        // Null when getObjectValue finds no object; otherwise a new FaxData over that map on every
        // call. The other nested getters below work the same way, so keep the result when reading
        // it often.
        Map<String, Object> value = getObjectValue(KEY_FAX_DATA);
        return value == null ? null : new FaxData(value);
    }

    public MailData getMailData() {
        Map<String, Object> value = getObjectValue(KEY_MAIL_DATA);
        return value == null ? null : new MailData(value);
    }

    public FolderData getFolderData() {
        Map<String, Object> value = getObjectValue(KEY_FOLDER_DATA);
        return value == null ? null : new FolderData(value);
    }

    public LdapAuthData getLdapAuthData() {
        Map<String, Object> value = getObjectValue(KEY_LDAP_AUTH_DATA);
        return value == null ? null : new LdapAuthData(value);
    }

    public ProtectionData getProtectionData() {
        Map<String, Object> value = getObjectValue(KEY_PROTECTION_DATA);
        return value == null ? null : new ProtectionData(value);
    }

    public CertificateData getCertificateData() {
        Map<String, Object> value = getObjectValue(KEY_CERTIFICATE_DATA);
        return value == null ? null : new CertificateData(value);
    }

    /**
     * The nested classes have package-private constructors, so outside code gets them only through
     * Entry's getters.
     */
    public static class FaxData extends Element {

        private static final String KEY_FAX_NUMBER = "faxNumber";

        FaxData(Map<String, Object> values) {
            super(values);
        }

        public String getFaxNumber() {
            return getStringValue(KEY_FAX_NUMBER);
        }
    }

    public static class MailData extends Element {

        private static final String KEY_MAIL_ADDRESS = "mailAddress";
        private static final String KEY_SEND_VIA_SMTP = "sendViaSmtp";
        private static final String KEY_USAGE = "usage";

        MailData(Map<String, Object> values) {
            super(values);
        }

        public String getMailAddress() {
            return getStringValue(KEY_MAIL_ADDRESS);
        }

        public Boolean getSendViaSmtp() {
            return getBooleanValue(KEY_SEND_VIA_SMTP);
        }

        /**
         * usage is read as a list of strings.
         */
        public List<String> getUsage() {
            return getArrayValue(KEY_USAGE);
        }
    }

    public static class FolderData extends Element {

        private static final String KEY_PATH = "path";

        FolderData(Map<String, Object> values) {
            super(values);
        }

        public String getPath() {
            return getStringValue(KEY_PATH);
        }
    }

    public static class LdapAuthData extends Element {

        private static final String KEY_LDAP_SELECT = "ldapSelect";
        private static final String KEY_LOGIN_USER_NAME = "loginUserName";

        LdapAuthData(Map<String, Object> values) {
            super(values);
        }

        public Boolean getLdapSelect() {
            return getBooleanValue(KEY_LDAP_SELECT);
        }

        public String getLoginUserName() {
            return getStringValue(KEY_LOGIN_USER_NAME);
        }
    }

    public static class ProtectionData extends Element {

        private static final String KEY_PROTECTION_OBJECT_DATA = "protectionObjectData";

        ProtectionData(Map<String, Object> values) {
            super(values);
        }

        /**
         * Protection data nests one level deeper: the sender flag sits in protectionData, then
         * protectionObjectData.
         */
        public ProtectionObjectData getProtectionObjectData() {
            Map<String, Object> value = getObjectValue(KEY_PROTECTION_OBJECT_DATA);
            return value == null ? null : new ProtectionObjectData(value);
        }
    }

    public static class ProtectionObjectData extends Element {

        private static final String KEY_SENDER = "sender";

        ProtectionObjectData(Map<String, Object> values) {
            super(values);
        }

        public Boolean getSender() {
            return getBooleanValue(KEY_SENDER);
        }
    }

    public static class CertificateData extends Element {

        private static final String KEY_ENCRYPTION = "encryption";

        CertificateData(Map<String, Object> values) {
            super(values);
        }

        /**
         * encryption is a plain string; match it against EncryptionKind.getValue(), for example
         * "all".
         */
        public String getEncryption() {
            return getStringValue(KEY_ENCRYPTION);
        }
    }

    /**
     * Kind of an entry, as listed in its entryKind.
     */
    public enum EntryKind {
        /**
         * getValue gives the lower-case wire form, while name() gives GROUP. JsonEncoder writes an
         * enum by its toString, so passing the constant itself puts GROUP in the JSON, not group.
         */
        GROUP("group"),
        ADDRESS("address");

        private final String mValue;

        EntryKind(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Which mails to the entry are encrypted, as its certificate data gives it.
     */
    public enum EncryptionKind {
        /**
         * The wire forms are all and individually; compare them with getEncryption() through
         * getValue(), not by name().
         */
        ALL("all"),
        INDIVIDUALLY("individually");

        private final String mValue;

        EncryptionKind(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
