package jp.co.velralio.advop.ssdk.function.fax.event;

/**
 * Job event (It is notified when job is generated, updated and deleted in Fax service)
 * The listener interface is used for receiving notice of job status change.
 */
public interface FaxJobListener {

	/**
	 * Called when job is processing.
	 * 
	 * @param event Job
	 */
	public void jobProcessing(FaxJobEvent event);

	/**
	 * Called when job processing is stopped.
	 * 
	 * @param event Job
	 */
	public void jobProcessingStop(FaxJobEvent event);

	/**
	 * Called when job is completed.
	 * 
	 * @param event Job
	 */
	public void jobCompleted(FaxJobEvent event);

	/**
	 * Called when job is pending.
	 * 
	 * @param event Job
	 */
	public void jobPending(FaxJobEvent event);

	/**
	 * Called when job is aborted.
	 * 
	 * @param event Job
	 */
	public void jobAborted(FaxJobEvent event);

	/**
	 * Called when job is canceled.
	 * 
	 * @param event Job
	 */
	public void jobCanceled(FaxJobEvent event);
}
