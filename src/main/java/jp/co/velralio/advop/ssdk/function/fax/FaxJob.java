package jp.co.velralio.advop.ssdk.function.fax;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobAttributeEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobAttributeListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.job.FaxJobMessageDispatcher;
import jp.co.velralio.advop.ssdk.function.fax.impl.job.JobListener;

/**
 * This class represents real-time fax sending job.
 *
 */
public final class FaxJob {

	/**
	 * Becomes null once the job reaches COMPLETED, CANCELED or ABORTED, or after truncate(). Send
	 * and restart then throw IllegalStateException; the other request methods answer as for a job
	 * that is no longer running.
	 */
	private FaxJobMessageDispatcher mHandler = null;

	private final List<FaxJobAttributeListener> mAttributeListeners = new ArrayList<FaxJobAttributeListener>();

	private final List<FaxJobListener> mJobListeners = new ArrayList<FaxJobListener>();

	/**
	 * Guarded by this object's monitor. It keeps the last job ID after the handler is released, so
	 * getCurrentJobId still answers.
	 */
	private String mJobId = null;

	/**
	 * Constructor
	 */
	public FaxJob() {
		mHandler = new FaxJobMessageDispatcher();
		// The dispatcher reports status changes and the job ID back through this listener.
		mHandler.setFaxJobListener(new JobListener() {

			@Override
			public void onChangeJobStatus(FaxJobAttributeSet jobStatus) {
				changeJobStatus(jobStatus);
			}

			@Override
			public void setJobId(String jobId) {
				setCurrentJobId(jobId);
			}

			@Override
			public String getJobId() {
				return getCurrentJobId();
			}
		});
	}

	/**
	 * Adds the specified job attribute listener to receive
	 * "job status updated" event notifications from this fax job. No-op if
	 * the listener is already registered.
	 *
	 * @param listener
	 *            Fax job attribute listener to add. This parameter must not be null.
	 *
	 * @throws IllegalArgumentException
	 *             if parameter is null.
	 *
	 */
	public void addFaxJobAttributeListener(FaxJobAttributeListener listener) {

		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		// Each listener list is locked on itself. Notification copies the list under the same lock
		// and calls listeners outside it, so a listener may add or remove listeners during a
		// callback.
		synchronized (mAttributeListeners) {
			// contains uses equals, so a listener equal to one already registered is not added
			// twice.
			if (!mAttributeListeners.contains(listener)) {
				mAttributeListeners.add(listener);
			}
		}
	}

	/**
	 * Removes the specified fax job attribute listener so it no longer
	 * receives "job status updated" events from this fax job. No-op if the
	 * listener is not currently registered.
	 *
	 * @param listener
	 *            Fax job attribute listener to remove. This parameter must not be
	 *            null.
	 *
	 * @throws IllegalArgumentException
	 *             if parameter is null.
	 */
	public void removeFaxJobAttributeListener(FaxJobAttributeListener listener) {

		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		synchronized (mAttributeListeners) {
			if (mAttributeListeners.contains(listener)) {
				mAttributeListeners.remove(listener);
			}
		}

	}

	/**
	 * Adds the specified real-time fax job listener to receive "job event"
	 * event notifications from this fax sending job.
	 * No-op if the listener is already registered.
	 *
	 * @param listener
	 *            Real-time fax job listener to add. This parameter must not be
	 *            null.
	 *
	 * @throws IllegalArgumentException
	 *             if parameter is null.
	 *
	 */
	public void addFaxJobListener(FaxJobListener listener) {

		if (listener == null) {
			throw new IllegalArgumentException("parameter is null");
		}

		synchronized (mJobListeners) {
			if (!mJobListeners.contains(listener)) {
				mJobListeners.add(listener);
			}
		}
	}

	/**
	 * Removes the specified real-time fax job  listener so it no longer
	 * receives "job event" events from this real-time fax job. No-op if the
	 * listener is not currently registered.
	 *
	 * @param listener
	 *            Real-time fax job listener to remove. This parameter must not be
	 *            null.
	 *
	 * @throws IllegalArgumentException
	 *             if parameter is null.
	 */
	public void removeFaxJobListener(FaxJobListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("parameter is null");
		}

		synchronized (mJobListeners) {
			if (mJobListeners.contains(listener)) {
				mJobListeners.remove(listener);
			}
		}
	}

	/**
	 * Sends this fax sending job to the device.
	 *
	 * @param attributes
	 *            the attribute set for this fax sending job.
	 * @param userCode
	 *            user code
	 * @param dialId
	 *            dial ID
	 *
	 * @return result of the start request.
	 *
	 * @throws FaxException
	 *             if the request fails.
	 * @throws IllegalStateException
	 *             if this job has already been finished.
	 */
	public boolean send(FaxRequestAttributeSet attributes, String userCode, String dialId) throws FaxException {

		// Starting is refused once the job has finished or been truncated.
		if (mHandler == null) {
			throw new IllegalStateException("Cannot send after sending is completed.");
		}

		return mHandler.requestStartFaxJob(attributes, userCode, dialId);
	}

	/**
	 * Restarts the fax transmission job with the specified job ID.
	 *
	 * @param userCode
	 *            user code
	 * @param jobId
	 *            ID of the job to restart
	 * @return result of the restart request.
	 * @throws FaxException
	 *             if the request fails.
	 * @throws IllegalStateException
	 *             if this job has already been finished.
	 */
	public boolean restart(String userCode, String jobId) throws FaxException {

		if (mHandler == null) {
			throw new IllegalStateException("Cannot send after sending is completed.");
		}

		return mHandler.requestRestartFaxJob(userCode, jobId);
	}

	/**
	 * Requests verification of the destinations and sending options of the
	 * fax sending job.
	 *
	 * @param attributes
	 *            the attribute set for this fax sending job.
	 * @param userCode
	 *            user code
	 *
	 * @return result of the verification request.
	 *
	 * @throws FaxException
	 *             if the request fails.
	 */
	public boolean verify(FaxRequestAttributeSet attributes, String userCode) throws FaxException {

		return mHandler.verifyFaxJob(attributes, userCode);

	}

	/**
	 * Notifies the System of the fax job user action.
	 *
	 * @param message
	 *            message
	 * @param action
	 *            user action
	 * @return result of the notification.
	 *
	 */
	public boolean notifyUserAction(String message, String action) {

		FaxJobMessageDispatcher handler = mHandler;
		return handler != null && handler.notifyjobUserAction(message, action);
	}

	/**
	 * Returns the real-time fax job attribute of the specified category.
	 *
	 * @param category
	 *            Fax job attribute category. This parameter must not be null.
	 * @param userCode
	 *            user code
	 *
	 * @return Fax job attribute of the specified category.
	 *
	 * @throws IllegalArgumentException
	 *             if category is null.
	 */
	public FaxJobAttribute getJobAttribute(Class<? extends FaxJobAttribute> category, String userCode) {

		if (category == null) {
			throw new IllegalArgumentException("category must not be null.");
		}

		FaxJobMessageDispatcher handler = mHandler;
		FaxJobAttributeSet attributes = handler == null ? new HashFaxJobAttributeSet() : handler.requestJobStates(userCode);

		return attributes.get(category);
	}

	/**
	 * Returns the real-time fax job attribute set.
	 *
	 * @param userCode
	 *            user code
	 * @return real-time fax job attribute set which contains the fax job
	 *         attributes.
	 */
	public FaxJobAttributeSet getJobAttributes(String userCode) {
		FaxJobMessageDispatcher handler = mHandler;
		FaxJobAttributeSet attributes = handler == null ? new HashFaxJobAttributeSet() : handler.requestJobStates(userCode);
		return attributes;
	}

	/**
	 * Requests continuation of the fax sending job without attributes or
	 * user code.
	 *
	 * @throws FaxException
	 *             if the request fails.
	 */
	public boolean continueFaxJob() throws FaxException {
		// Passes null for both the attributes and the user code.
		return continueFaxJob(null, null);
	}

	/**
	 * Requests continuation of the fax sending job.
	 *
	 * @param attributes
	 *            the attribute set for this fax sending job.
	 * @param userCode
	 *            user code
	 *
	 * @throws FaxException
	 *             if the request fails.
	 */
	public boolean continueFaxJob(FaxRequestAttributeSet attributes, String userCode) throws FaxException {

		FaxJobMessageDispatcher handler = mHandler;
		if (handler == null) {
			throw new FaxException("Can not continue, because job is not running.");
		}
		return handler.requestContinueFaxJob(attributes, userCode);
	}

	/**
	 * Requests the end of the fax sending job.
	 *
	 * @throws FaxException
	 *             if the request fails.
	 */
	public boolean endFaxJob(String userCode) throws FaxException {
		FaxJobMessageDispatcher handler = mHandler;
		if (handler == null) {
			throw new FaxException("Can not end, because job is not running.");
		}
		return handler.requestEndFaxJob(userCode);
	}

	/**
	 * Requests cancelation of the fax sending job.
	 *
	 * @throws FaxException
	 *             if the request fails.
	 */
	public boolean cancelFaxJob(String userCode) throws FaxException {

		FaxJobMessageDispatcher handler = mHandler;
		if (handler == null) {
			throw new FaxException("Can not cancel, because job is not running.");
		}
		return handler.requestCancelFaxJob(userCode);
	}

	/**
	 * Destroy this FaxJob and unregister all listeners.
	 * This FaxJob cannot be used after calling this method.
	 */
	public void truncate() {

		if (mHandler == null) {
			return;
		}

		// The job ID is captured before destroyJob, so it stays readable after the job is
		// destroyed.
		synchronized(this) {
			mJobId = mHandler.getJobId();
		}

		mHandler.destroyJob();
		synchronized (mAttributeListeners) {
			mAttributeListeners.clear();
		}
		synchronized (mJobListeners) {
			mJobListeners.clear();
		}
		// From here on, send and restart throw IllegalStateException.
		mHandler = null;
	}

	/**
	 * Change job status.
	 *
	 * @param jobStatus
	 */
	private void changeJobStatus(FaxJobAttributeSet jobStatus) {
		// Attribute listeners get every non-empty update. Job listeners are called only when the
		// update contains a FaxJobState.
		if (jobStatus.size() > 0) {
			notifyAttributeListeners(jobStatus);
		}

		if (jobStatus.get(FaxJobState.class) != null) {
			notifyJobListeners(jobStatus);
		}

		// Execute disposal
		FaxJobState jobState = (FaxJobState) jobStatus.get(FaxJobState.class);
		// equals against a null state is false, so an update without a FaxJobState never disposes
		// the job.
		if (FaxJobState.COMPLETED.equals(jobState) || FaxJobState.CANCELED.equals(jobState)
				|| FaxJobState.ABORTED.equals(jobState)) {

			// Same teardown as truncate(): keep the ID, destroy, clear the listeners, then drop
			// the handler.
			synchronized(this) {
				mJobId = mHandler.getJobId();
			}

			mHandler.destroyJob();
			synchronized (mAttributeListeners) {
				mAttributeListeners.clear();
			}
			synchronized (mJobListeners) {
				mJobListeners.clear();
			}
			mHandler = null;
		}
	}

	/**
	 * Synchronized on this, matching the blocks that copy the ID from the handler.
	 */
	private synchronized void setCurrentJobId(String jobId) {
		mJobId = jobId;
	}

	public synchronized String getCurrentJobId() {
		return mJobId;
	}

	/**
	 * Change job status and notify listener.
	 *
	 * @param attributes
	 *            Job Attributes to notify
	 */
	private void notifyAttributeListeners(FaxJobAttributeSet attributes) {

		FaxJobAttributeListener[] listeners;
		synchronized (mAttributeListeners) {
			listeners = mAttributeListeners
					.toArray(new FaxJobAttributeListener[mAttributeListeners.size()]);

		}

		// The event is only built when someone is listening.
		if (listeners.length > 0) {
			FaxJobAttributeEvent event = new FaxJobAttributeEvent(this, attributes);
			for (FaxJobAttributeListener listener : listeners) {
				listener.updateAttributes(event);
			}
		}
	}

	/**
	 * Notifies job status and notify listener.
	 *
	 * @param attributes
	 *            Job Attributes to notify
	 */
	private void notifyJobListeners(FaxJobAttributeSet attributes) {
		FaxJobListener[] listeners;
		synchronized (mJobListeners) {
			listeners = mJobListeners
					.toArray(new FaxJobListener[mJobListeners.size()]);
		}

		if (listeners.length > 0) {
			final FaxJobEvent event = new FaxJobEvent(attributes);
			// Never null here, because changeJobStatus only calls this when the update holds a
			// FaxJobState.
			final FaxJobState jobState = (FaxJobState) attributes.get(FaxJobState.class);

			for (final FaxJobListener listener : listeners) {
				// A state outside these six throws AssertionError at the first listener, so no
				// listener is called for it.
				switch (jobState) {
				case ABORTED:
					listener.jobAborted(event);
					break;
				case CANCELED:
					listener.jobCanceled(event);
					break;
				case COMPLETED:
					listener.jobCompleted(event);
					break;
				case PENDING:
					listener.jobPending(event);
					break;
				case PROCESSING:
					listener.jobProcessing(event);
					break;
				case PROCESSING_STOPPED:
					listener.jobProcessingStop(event);
					break;
				default:
					throw new AssertionError("Unknown FaxJobState:" + jobState);
				}
			}
		}
	}

}
