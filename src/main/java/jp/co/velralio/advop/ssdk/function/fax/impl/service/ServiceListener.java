/*
 * Callback interface the service layer uses to report events upward: email notices with a job ID,
 * connection state, attribute changes with a reason, fax line changes, and timer or setting
 * resets.
 */
package jp.co.velralio.advop.ssdk.function.fax.impl.service;

import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;

/**
 * Service層通知I/F
 */
public interface ServiceListener {

	void onNotifyEmail(String jobId, int maxFileNumber, String unparsedEmail);

	void onConnectFaxService(AsyncConnectState state);

	void onChangeFaxServiceAttributes(FaxServiceAttributeSet attribute, String reason);

	void onNotifyFaxLine(String newLine);

	void onNotifyResetTimer(String reason);

	void onNotifyResetSetting(String reason);
}
