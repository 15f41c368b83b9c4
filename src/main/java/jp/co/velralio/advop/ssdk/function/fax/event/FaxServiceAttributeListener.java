package jp.co.velralio.advop.ssdk.function.fax.event;

import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;

/**
 * The listener interface for receiving notice of service attribute update.
 *
 */
public class FaxServiceAttributeListener {

	/**
	 * Notice of updated service attribute. This method will be called when
	 * updated property is received.
	 *
	 * @param event
	 *            Updated service attribute.
	 */
	public void attributeUpdate(final FaxServiceAttributeEvent event) {
	}

	/**
	 * This is called when STDMAN sends connection state.
	 *
	 * @param connect
	 *            poor/normal/not-found
	 */
	public void changeConnectState(AsyncConnectState connect) {
	}

	/**
	 * This is called when STDMAN notifies that timer reset is needed.
	 *
	 * @param resetTimerStatus
	 *            start/stop
	 */
	public void resetTimer(String resetTimerStatus) {
	}

	/**
	 * This is called when STDMAN notifies that state of screen (power on) is
	 * closed.
	 *
	 * @param reason
	 *            error/normal
	 */
	public void resetSetting(String reason) {
	}

	/**
	 * This is called when STDMAN notifies that state of fax line is changed.
	 * @param telLineStatus
	 *            in_use/unused
	 */
	public void changeFaxLine(String telLineStatus) {
	}

	/**
	 * This is called when Email notification arrives at StdMan.
	 * @param email
	 *            mail
	 * @param emailNum
	 *            mail number
	 * @param statusDetail
	 *            receive status detail message
	 */
	public void receiveEmailEvent(String email, int emailNum,
				String statusDetail) {
	}
}
