/*
 * Wraps a user code string as a fax request attribute named userCode; getValue returns the string
 * exactly as given to the constructor, including null.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

public final class UserCode implements FaxRequestAttribute {

    private static final String USERCODE = "userCode";

    private final String userCode;

    public UserCode(String userCode) {
        this.userCode = userCode;
    }

    @Override
    public Class<?> getCategory() {
        return UserCode.class;
    }

    @Override
    public String getName() {
        return USERCODE;
    }

    @Override
    public Object getValue() {
        return userCode;
    }

	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
	}
}
