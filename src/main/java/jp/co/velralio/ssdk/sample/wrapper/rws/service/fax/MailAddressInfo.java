/*
 * Read-only view of a mail destination entry, reading the address, the direct SMTP flag and the
 * cipher flag from a map by key.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

public class MailAddressInfo extends Element {

    public static final String KEY_DIRECT_SMTP = "directSmtp";

    public static final String KEY_MAIL_ADDRESS = "mailAddress";

    public static final String KEY_CIPHER = "cipher";

    MailAddressInfo(Map<String, Object> values) {
        super(values);
    }

    public String getMailAddress() {
        return getStringValue(KEY_MAIL_ADDRESS);
    }

    /**
     * Boxed Boolean, unlike getCipher, so a null result reaches the caller unchanged.
     */
    public Boolean getDirectSmtp() {
        return getBooleanValue(KEY_DIRECT_SMTP);
    }

    /**
     * False when the key is absent.
     */
    public boolean getCipher() {
        return Boolean.TRUE.equals(getBooleanValue(KEY_CIPHER));
    }
}
