package jp.co.velralio.advop.ssdk.function.fax.event;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;

/**
 * Job event (This is notified when job is generated, updated and deleted in Fax service)
 * It is delivered to the job listener as an argument at the time of job status change notice.
 *  
 */
public final class FaxJobEvent {

	/**
	 * Holds the reference given to the constructor. It may be null if a caller passes null, and no
	 * check is made.
	 */
	private FaxJobAttributeSet mAttributes = null;

	/**
	 * Creates a job event object.
	 * 
	 */
	public FaxJobEvent(FaxJobAttributeSet attributes) {
		mAttributes = attributes;
	}

	/**
	 * Get the information of the job.
	 * 
	 * @return Job information.
	 */
	public FaxJobAttributeSet getAttributes() {

		return mAttributes;
	}
}
