package jp.co.velralio.advop.ssdk.function.fax.event;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;

/**
 * A job information is sent as an argument of service attribute notification.
 * It is delivered to the FaxService as an argument at the time of service
 * attribute update notice.
 */
public final class FaxServiceAttributeEvent {
	
	/**
	 * Package-private and not final, so code in this package can read or replace them after
	 * construction. Either one may be null.
	 */
	FaxServiceAttributeSet mAttributes = null;
	String mEventId = null;
	

	public FaxServiceAttributeEvent(FaxServiceAttributeSet attributes,
			String eventId) {
		super();
		this.mAttributes = attributes;
		this.mEventId = eventId;
	}

	public FaxServiceAttributeSet getAttributes() {
		return mAttributes;
	}

	public String getEventId() {
		return mEventId;
	}
	
	
}
