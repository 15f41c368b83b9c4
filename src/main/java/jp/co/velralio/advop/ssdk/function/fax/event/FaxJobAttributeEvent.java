package jp.co.velralio.advop.ssdk.function.fax.event;

import jp.co.velralio.advop.ssdk.function.fax.FaxJob;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;

/**
 * It is delivered to the job attribute listener as an argument at the time of the job attribute update notice.
 */
public final class FaxJobAttributeEvent {

	/**
	 * Both fields keep the references passed to the constructor as they are. Nothing here copies
	 * them, so later changes to the set show through getUpdateAttributes.
	 */
	private FaxJob mEventSource = null;
	private FaxJobAttributeSet mJobAttributes =	null;

	/**
	 * Create event object.
	 * 
	 * @param source Target job.
	 * @param attrs Updated attribute
	 */
	public FaxJobAttributeEvent(FaxJob source, FaxJobAttributeSet attrs) {
		mEventSource = source;
		mJobAttributes = attrs;
	}

	/**
	 * Return the target object which the attribute update notice was delivered.
	 * 
	 * @return Target job.
	 */
	public FaxJob getSource() {

		return mEventSource;
	}

	/**
	 * Get the attribute update information.
	 * 
	 * @return Updated attribute
	 */
	public FaxJobAttributeSet getUpdateAttributes() {

		return mJobAttributes;
	}
}
