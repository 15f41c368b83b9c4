/*
 * A single callback that is handed each job stop event.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Callback for job stop events.
 */
public interface JobStopEventListener {
	void onJobStopEvent(JobStopEventReceiver.JobStopEvent event);
}
