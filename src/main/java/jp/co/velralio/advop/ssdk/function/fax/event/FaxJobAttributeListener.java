package jp.co.velralio.advop.ssdk.function.fax.event;

/**
 * The listener interface for receiving notice of update job attribute.
 */
public interface FaxJobAttributeListener {

	/**
	 * Notice of updated job attributes.
	 * This method will be called when updated property is received.
	 *
	 * @param event Updated job attributes.
	 */
	void updateAttributes(final FaxJobAttributeEvent event);
}
