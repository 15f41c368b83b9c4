/*
 * Receives the job id and converted status updates from FaxJobMessageDispatcher.
 */
package jp.co.velralio.advop.ssdk.function.fax.impl.job;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;

public interface JobListener {
	public void setJobId(String jobId);
	public String getJobId();
	public void onChangeJobStatus(FaxJobAttributeSet attributes);
}
