/*
 * Wraps the key/value map of a fax certification-validation response and reads each field by a
 * fixed key through the typed getters inherited from Element. The two nested classes hold string
 * constants that the result and reason values can be compared with. Nothing here checks that a
 * returned value is one of those constants, so callers must handle other text too.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class CreateValidateSendResultCertificationResponseBody extends Element implements ResponseBody {

    private static final String KEY_CERTIFICATE_VALIDATE_RESULT = "certificateValidateResult";
    private static final String KEY_CERTIFICATE_VALIDATE_REASON = "certificateValidateReason";
    private static final String KEY_NEARES_EXPIRATION_ENTRY_ID = "nearestExpirationEntryId";
    private static final String KEY_EXPIRATION_ENTRY_ID_NUMBER = "expirationEntryIdNumber";
    private static final String KEY_NEARES_EXPIRATION_TIME = "nearestExpirationTime";

    /**
     * Constants to compare with getCertificateValidateResult(); they are plain Strings, so compare
     * them with equals rather than ==.
     */
    public static class CertificateValidateResult {
        public static final String CERTIFICATE_OK = "certificate_ok";
        public static final String CERTIFICATE_ERROR_ADDRESS = "certificate_error_address";
        public static final String CERTIFICATE_ERROR_MACHINE = "certificate_error_machine";
    }

    /**
     * Constants to compare with getCertificateValidateReason(); like the result constants, nothing
     * ties them to the getter beyond the caller's comparison.
     */
    public static class CertificateValidateReason {
        public static final String NO_CERTIFICATE = "no_certificate";
        public static final String INVALID_CERTIFICATE = "invalid_certificate";
        public static final String NEAR_EXPIRATION = "near_expiration";
        public static final String EXPIRATION = "expiration";
    }

    public CreateValidateSendResultCertificationResponseBody(Map<String, Object> value) {
        super(value);
    }

    public String getCertificateValidateResult() {
        return getStringValue(KEY_CERTIFICATE_VALIDATE_RESULT);
    }

    public String getCertificateValidateReason() {
        return getStringValue(KEY_CERTIFICATE_VALIDATE_REASON);
    }

    /**
     * Looks up the key "nearestExpirationEntryId"; renaming this getter or its constant would
     * break callers but would not change the lookup.
     */
    public String getNearesExpirationEntryId() {
        return getStringValue(KEY_NEARES_EXPIRATION_ENTRY_ID);
    }

    /**
     * The only getter in this class that returns a number, typed as Integer.
     */
    public Integer getExpirationEntryIdNumber() {
        return getNumberValue(KEY_EXPIRATION_ENTRY_ID_NUMBER);
    }

    public String getNearesExpirationTime() {
        return getStringValue(KEY_NEARES_EXPIRATION_TIME);
    }
}
