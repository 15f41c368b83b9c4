/*
 * Builds the JSON body of an address book registration request. The setters put a kind, an LDAP
 * name and fax and mail address-info maps under fixed keys in the map inherited from
 * WritableElement, and toEntityString encodes that map as it stands when called. All setters
 * should therefore run before toEntityString.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class CreateAddressbookRegistRequestBody extends WritableElement implements RequestBody {
    
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8"; // default content type
    
    private static final String KEY_KIND = "kind";
    private static final String KEY_LDAP_NAME = "ldapName";
    private static final String KEY_ADDRESSBOOK_FAX_ADDRESS_INFO = "addressbookFaxAddressInfo";
    private static final String KEY_ADDRESSBOOK_MAIL_ADDRESS_INFO = "addressbookMailAddressInfo";
    
    public CreateAddressbookRegistRequestBody() {
        // HashMap has no defined iteration order, so the JSON keys are not guaranteed to appear in
        // the order they were set.
        super(new HashMap<String, Object>());
    }
    
    @Override
    public String toEntityString() {
        String entity;
        try {
            // Encode to JSON format string
            entity = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            // An encoding failure is only printed and replaced by an empty JSON object, so the
            // caller gets no exception and cannot tell a failed encode from an empty body.
            e.printStackTrace();
            // In productive code, should implement some exception handling
            entity = "{}";
        }
        return entity;
    }
    
    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }
    
    public void setKind(String value) {
        setStringValue(KEY_KIND, value);
    }
    
    public void setLdapName(String value) {
        setStringValue(KEY_LDAP_NAME, value);
    }
    
    /**
     * The given map is stored under the addressbookFaxAddressInfo key and is encoded as a nested
     * JSON object.
     */
    public void setFaxAddressInfo(Map<String, Object> values) {
        setObjectValue(KEY_ADDRESSBOOK_FAX_ADDRESS_INFO, values);
    }
    
    public void setMailAddressInfo(Map<String, Object> values) {
        setObjectValue(KEY_ADDRESSBOOK_MAIL_ADDRESS_INFO, values);
    }

}
