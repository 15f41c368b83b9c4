/*
 * Adds no fields of its own and reuses everything from SearchCondition;
 * CreateLdapSearchRequestBody stores the map that each one's cloneValues returns.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

/**
 * One condition of an LDAP search; written like an address book search condition.
 */
public class LdapSearchCondition extends SearchCondition {

    public LdapSearchCondition() {
        super();
    }

    public LdapSearchCondition(Map<String, Object> element) {
        super(element);
    }
}
