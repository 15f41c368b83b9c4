package jp.co.velralio.advop.ssdk.function.fax.impl.service;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;

/**
 * ジョブ状態通知ハンドラー
 */
public interface AsyncJobEventHandler {

	/**
	 * ジョブ状態変更通知
	 * 
	 * @param response
	 *            GetJobStatusResponseBody
	 */
	void onReceiveJobEvent(GetJobStatusResponseBody response);

	/**
	 * ジョブ状態通知受信対象のジョブID
	 * 
	 * @return ジョブID
	 */
	String getJobId();
}
