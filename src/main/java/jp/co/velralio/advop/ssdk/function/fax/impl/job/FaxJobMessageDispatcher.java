/*
 * Drives one fax job over the device's REST fax API and forwards the job's status changes to a
 * JobListener. A start or restart subscribes this object with FunctionMessageDispatcher, which
 * later delivers status pushes to onReceiveJobEvent, and binds a Job handle to the new or given
 * job id. While a handle is bound, verify, cancel, continue, end, user-action and status calls all
 * go to that job; before one is bound, verification validates a would-be job instead. Job state
 * shared between threads lives in the volatile handle and the listener reference, and destroyJob
 * unsubscribes and clears both.
 */
package jp.co.velralio.advop.ssdk.function.fax.impl.job;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxAttributeException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxAuthorizedException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobPrintingInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.RestrictionPanelId;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.AsyncJobEventHandler;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateFaxStatusRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateJobRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateJobResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Fax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobOption;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateJobStatusRequestBody;

public class FaxJobMessageDispatcher implements AsyncJobEventHandler {

	private static final String TAG = "SF:FN:FX:IM:JB:FxJobMsgDspt";

	private static final String KEY_ACTION = "action";
	private static final String KEY_MESSAGE = "message";
	/**
	 * notifyjobUserAction tries at most this many posts, sleeping USER_ACTION_RETRY_INTERVAL
	 * milliseconds between them, so a device that keeps failing is retried for about 100 × 100 ms
	 * = 10 seconds plus request time.
	 */
	private static final int USER_ACTION_RETRY_MAX_NUM = 100;
	private static final int USER_ACTION_RETRY_INTERVAL = 100;

	private AtomicReference<JobListener> mJobListener =
			new AtomicReference<JobListener>();
	private Fax mRestFaxApi = new Fax();
	/**
	 * Non-null exactly while a job is bound. Start and restart refuse to run when it is set, and
	 * the other job calls copy it into a local first so a concurrent destroyJob cannot null it
	 * partway through a request.
	 */
	private volatile Job mRestFaxJobApi = null;

	private static final String EXCLUSIVE_JOB_SETTINGS_KEY =
			"error.exclusive_job_settings";

	public void setFaxJobListener(JobListener listener) {
		mJobListener.set(listener);
	}

	/**
	 * Returns true only when the device answers 201 Created; any other success code unsubscribes
	 * and returns false. The event subscription is made before the request so that pushes for the
	 * new job are not missed.
	 */
	public boolean requestStartFaxJob(FaxRequestAttributeSet attrs,
			String userCode, String dialId) throws FaxException {
		if (mRestFaxJobApi != null) {
			throw new FaxException(
					"Can not start job, because running fax process.");
		}

		String subscribedId = FunctionMessageDispatcher.getInstance()
				.addAsyncJobEventListener(this);
		// A null id means no subscription exists, so no header can carry it and the job would get
		// no events.
		if (subscribedId == null) {
			throw new FaxException(
					"Can not start job, because SDKService doesn't return a response.");
		}

		RequestHeader header = new RequestHeader();
		// The subscription id tells the device where to send this job's status events.
		header.put("X-Subscription-Id", subscribedId);
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-Target", "Internal");
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		CreateJobRequestBody body = new CreateJobRequestBody();
		// Unlike verifyStartAttributes, this body really creates the job and also sets the job
		// option.
		body.setValidateOnly(Boolean.FALSE);
		applyToJobSetting(body.getJobSetting(), attrs);
		applyToJobOption(body.getJobOption());
		Request req = new Request();
		req.setHeader(header);
		if (dialId != null) {
			RequestQuery query = new RequestQuery();
			query.put("dialId", dialId);
			req.setQuery(query);
		}
		req.setBody(body);

		try {
			// Holding the lock means getJobId waits until this block ends. The listener learns the
			// id before the handle is published, so a caller that sees a non-null handle can also
			// read the id.
			synchronized(this) {
				Response<CreateJobResponseBody> resp = mRestFaxApi.createJob(req);
				if (resp.getResponse().getStatusCode() == 201) {
					String jobId = resp.getBody().getJobId();
					JobListener jobListener = mJobListener.get();
					if (jobListener != null) {
						jobListener.setJobId(jobId);
					}
					mRestFaxJobApi = new Job(jobId);
					return true;
				}
			}
		} catch (IOException e) {
			// Every failure path below removes the subscription taken above, so a failed start
			// leaves no listener registered.
			FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(
					this);
			throw new FaxException(e);
		} catch (InvalidResponseException e) {
			// A 400 error that names exclusive job settings becomes FaxAttributeException, which
			// carries the device's message. Any other 400 error goes on to the generic
			// FaxResponseException at the end.
			if (e.getStatusCode() == 400) {
				ErrorResponseBody.ErrorsArray errors = e.getBody().getErrors();
				for (ErrorResponseBody.Errors error : errors) {
					if (EXCLUSIVE_JOB_SETTINGS_KEY
							.equals(error.getMessageId())) {
						FunctionMessageDispatcher.getInstance()
								.removeAsyncJobEventListener(this);
						throw new FaxAttributeException(error.getMessage());
					}
				}
			}
			// Only these two 401 message ids are reported as an authorization failure; any other
			// 401 also ends as FaxResponseException.
			if (e.getStatusCode() == 401) {
				ErrorResponseBody.ErrorsArray errors = e.getBody().getErrors();
				for (ErrorResponseBody.Errors error : errors) {
					if ("error.login_failed".equals(error.getMessageId()) ||
					"error.not_input_authentication".equals(error.getMessageId())) {
						FunctionMessageDispatcher.getInstance()
								.removeAsyncJobEventListener(this);
						throw new FaxAuthorizedException(e);
					}
				}
			}
			FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(
					this);
			throw new FaxResponseException(e);
		}
		FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(
				this);
		return false;
	}

	/**
	 * Attaches to an existing job by id without creating one, then reports its current state to
	 * the listener. Returns false when the job has already reached COMPLETED, PENDING, ABORTED or
	 * CANCELED, and true otherwise, including when there is no listener or the state could not be
	 * read.
	 */
	public boolean requestRestartFaxJob(String userCode, String jobId)
			throws FaxException {
		if (mRestFaxJobApi != null) {
			throw new FaxException(
					"Can not start job, because running fax process.");
		}

		String subscribedId = FunctionMessageDispatcher.getInstance()
				.addAsyncJobEventListener(this);
		if (subscribedId == null) {
			throw new FaxException(
					"Can not start job, because SDKService doesn't return a response.");
		}
		synchronized(this) {
			JobListener jobListener = mJobListener.get();
			if (jobListener != null) {
				jobListener.setJobId(jobId);
			}
			mRestFaxJobApi = new Job(jobId);
		}
		JobListener jobListener = mJobListener.get();
		if (jobListener != null) {
			// requestJobStates never returns null, but on a failed request the set is empty. In
			// that case jobState is null, the listener is not notified and the method returns
			// true.
			FaxJobAttributeSet attributes = requestJobStates(userCode);
			FaxJobState jobState = (FaxJobState) attributes.get(FaxJobState.class);
			if (jobState != null) {
				switch (jobState) {
					// PROCESSING_STOPPED and COMPLETED are shown to the listener as PROCESSING. A
					// copy is changed so the fetched set stays as it is. For example, COMPLETED is
					// passed on as PROCESSING, yet the check below still uses the original
					// COMPLETED and returns false.
					case PROCESSING_STOPPED:
					case COMPLETED:
						FaxJobAttributeSet attrs =
								new HashFaxJobAttributeSet(attributes);
						putTo(attrs, FaxJobState.PROCESSING);
						attributes = attrs;
						break;
					default:
						break;
				}

				jobListener.onChangeJobStatus(attributes);
				if (FaxJobState.COMPLETED.equals(jobState)
						|| FaxJobState.PENDING.equals(jobState)
						|| FaxJobState.ABORTED.equals(jobState)
						|| FaxJobState.CANCELED.equals(jobState)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Checks settings with validateOnly, so nothing is started or changed. With no bound job it
	 * validates a job creation; with one it validates an update of that job.
	 */
	public boolean verifyFaxJob(FaxRequestAttributeSet attrs,
			String userCode) throws FaxException {
		Job job = mRestFaxJobApi;
		if (job == null) {
			return verifyStartAttributes(attrs, userCode);
		}
		return verifyContinueAttributes(job, attrs, userCode);
	}

	private boolean verifyStartAttributes(FaxRequestAttributeSet attrs,
			String userCode) throws FaxException {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}
		header.put("X-Target", "Internal");

		CreateJobRequestBody body = new CreateJobRequestBody();
		body.setValidateOnly(Boolean.TRUE);
		applyToJobSetting(body.getJobSetting(), attrs);
		Request request = new Request();
		request.setHeader(header);
		request.setBody(body);

		Response<CreateJobResponseBody> response;
		try {
			response = mRestFaxApi.createJob(request);
			// A validation that passes is expected to answer 200 here, not the 201 a real creation
			// returns.
			return response.getResponse().getStatusCode() == 200;
		} catch (InvalidResponseException e) {
			// Only 400 is examined further; every other error status becomes FaxResponseException.
			if (e.getStatusCode() != 400) {
				throw new FaxResponseException(e);
			}

			ErrorResponseBody.ErrorsArray errors = e.getBody().getErrors();
			String exclusiveJobSettingsValue = null;
			// The loop does not break, so when several errors carry the exclusive-settings id, the
			// last one's message is used.
			for (ErrorResponseBody.Errors error : errors) {
				if (EXCLUSIVE_JOB_SETTINGS_KEY.equals(error.getMessageId())) {
					exclusiveJobSettingsValue = error.getMessage();
				}
			}

			if (exclusiveJobSettingsValue != null) {
				throw new FaxAttributeException(exclusiveJobSettingsValue);
			}
			throw new FaxResponseException(e);
		} catch (IOException e) {
			throw new FaxException(e);
		}
	}

	/**
	 * Same checks as verifyStartAttributes, but against the bound job's status update and without
	 * the X-Target header.
	 */
	private boolean verifyContinueAttributes(Job job,
			FaxRequestAttributeSet attrs, String userCode) throws FaxException {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		body.setValidateOnly(Boolean.TRUE);
		applyToJobSetting(body.getJobSetting(), attrs);
		Request request = new Request();
		request.setHeader(header);
		request.setBody(body);

		Response<EmptyResponseBody> response;
		try {
			response = job.updateJobStatus(request);
			return response.getResponse().getStatusCode() == 200;
		} catch (InvalidResponseException e) {
			if (e.getStatusCode() != 400) {
				throw new FaxResponseException(e);
			}

			ErrorResponseBody.ErrorsArray errors = e.getBody().getErrors();
			String exclusiveJobSettingsValue = null;
			for (ErrorResponseBody.Errors error : errors) {
				if (EXCLUSIVE_JOB_SETTINGS_KEY.equals(error.getMessageId())) {
					exclusiveJobSettingsValue = error.getMessage();
				}
			}

			if (exclusiveJobSettingsValue != null) {
				throw new FaxAttributeException(exclusiveJobSettingsValue);
			}
			throw new FaxResponseException(e);
		} catch (IOException e) {
			throw new FaxException(e);
		}
	}

	/**
	 * Asks the device to move the job to CANCELED. True means the request was accepted with 202;
	 * the final state arrives later through onReceiveJobEvent.
	 */
	public boolean requestCancelFaxJob(String userCode) throws FaxException {
		Job job = mRestFaxJobApi;
		if (job == null) {
			throw new FaxException(
					"Can not cancel, because job is not running.");
		}

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		body.setJobStatus(FaxJobState.CANCELED.toString());
		body.setValidateOnly(Boolean.FALSE);
		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);

		try {
			Response<EmptyResponseBody> response = job.updateJobStatus(req);
			return response.getResponse().getStatusCode() == 202;
		} catch (InvalidResponseException e) {
			throw new FaxResponseException(e);
		} catch (IOException e) {
			throw new FaxException(e);
		}
	}

	/**
	 * Requests PROCESSING for the bound job. When attrs is given, the job settings are sent too,
	 * so the job can resume with new settings; null leaves the settings as they are.
	 */
	public boolean requestContinueFaxJob(FaxRequestAttributeSet attrs,
			String userCode) throws FaxException {
		Job job = mRestFaxJobApi;
		if (job == null) {
			throw new FaxException(
					"Can not continue, because job is not running.");
		}

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		body.setJobStatus(FaxJobState.PROCESSING.toString());
		body.setValidateOnly(Boolean.FALSE);
		if (attrs != null) {
			applyToJobSetting(body.getJobSetting(), attrs);
		}
		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);

		try {
			Response<EmptyResponseBody> response = job.updateJobStatus(req);
			return response.getResponse().getStatusCode() == 202;
		} catch (IOException e) {
			throw new FaxException(e);
		} catch (InvalidResponseException e) {
			// As in requestStartFaxJob, only an exclusive-settings error on a 400 answer becomes
			// FaxAttributeException; nothing here removes the subscription.
			if (e.getStatusCode() == 400) {
				ErrorResponseBody.ErrorsArray errors = e.getBody().getErrors();
				for (ErrorResponseBody.Errors error : errors) {
					if (EXCLUSIVE_JOB_SETTINGS_KEY
							.equals(error.getMessageId())) {
						throw new FaxAttributeException(error.getMessage());
					}
				}
			}
			throw new FaxResponseException(e);
		}
	}

	/**
	 * Requests COMPLETED for the bound job, with 202 read as accepted; the state change itself is
	 * reported later through job events.
	 */
	public boolean requestEndFaxJob(String userCode) throws FaxException {
		Job job = mRestFaxJobApi;
		if (job == null) {
			throw new FaxException("Can not end, because job is not running.");
		}

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		body.setValidateOnly(Boolean.FALSE);
		body.setJobStatus(FaxJobState.COMPLETED.toString());
		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);

		try {
			Response<EmptyResponseBody> response = job.updateJobStatus(req);
			return response.getResponse().getStatusCode() == 202;
		} catch (InvalidResponseException e) {
			throw new FaxResponseException(e);
		} catch (IOException e) {
			throw new FaxException(e);
		}
	}

	/**
	 * Posts a user action, a message and action pair, to the bound job, retrying on I/O errors and
	 * on status codes not listed below. Returns true only after a 200 answer; it returns false
	 * with no job, when a retry finds the job gone, or when retries run out.
	 */
	public boolean notifyjobUserAction(String message, String action) {
		boolean isResult = false;
		if (mRestFaxJobApi != null) {
			Logger.d(TAG, "notifyjobUserAction() "
				+ "message = " + message + ", action = " + action);

			for (int i = 0; i < USER_ACTION_RETRY_MAX_NUM; i++) {
				// The handle is read again on each try, so destroyJob stops the loop at the next
				// pass.
				Job job = mRestFaxJobApi;
				if (job == null) {
					break;
				}

				RequestHeader header = new RequestHeader();
				header.put("X-Application-Id",
					SmartSDKApplication.getProductId());
				Request req = new Request();
				req.setHeader(header);

				CreateFaxStatusRequestBody body = new CreateFaxStatusRequestBody();

				Map<String, String> userAction = Utils.createElementMap();
				userAction.put(KEY_MESSAGE, message);
				userAction.put(KEY_ACTION, action);
				body.setUserAction(userAction);

				req.setBody(body);

				try {
					Response<EmptyResponseBody> resp =
						job.postJobUserAction(req);
					int statusCode = resp.getStatusCode();
					Logger.d(TAG, "statusCode = " + statusCode);
					if (statusCode == 200) {
						isResult = true;
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					int statucCode = e.getStatusCode();
					// Client errors are not retried; other errors retry
					switch (statucCode) {
						case 400:
						case 401:
						case 403:
						case 404:
						case 405:
							return isResult;
						default:
							break;
					}
				}

				try {
					// Also reached after a non-200 success code, so that case is retried as well.
					// An interrupt only ends this one sleep; the loop goes on.
					Thread.sleep(USER_ACTION_RETRY_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return isResult;
	}

	/**
	 * Never returns null: with no bound job, or when the request fails, it returns an empty set.
	 * The query asks the device to include the job settings, so FaxJobSetting can be filled in.
	 */
	public FaxJobAttributeSet requestJobStates(String userCode) {
		FaxJobAttributeSet attributes = null;
		Job job = mRestFaxJobApi;
		if (job == null) {
			attributes = new HashFaxJobAttributeSet();
		} else {
			RequestHeader header = new RequestHeader();
			header.put("X-Application-Id", SmartSDKApplication.getProductId());
			if (userCode != null) {
				header.put("X-Authorization-UserCode", userCode);
			}

			RequestQuery query = new RequestQuery();
			query.put("includeJobSetting", "true");
			Request request = new Request();
			request.setHeader(header);
			request.setQuery(query);

			try {
				Response<GetJobStatusResponseBody> response =
						job.getJobStatus(request);
				attributes = jobStatusResponseToAttributes(response.getBody());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidResponseException e) {
			}
			if (attributes == null) {
				attributes = new HashFaxJobAttributeSet();
			}
		}

		return attributes;
	}

	/**
	 * Unsubscribes first so that no further pushes reach onReceiveJobEvent once the listener
	 * reference is cleared.
	 */
	public void destroyJob() {
		FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(
				this);
		mJobListener = null;
		mRestFaxApi = null;
		mRestFaxJobApi = null;
	}

	/**
	 * A null body gives an empty set. Each converter may yield null for a missing field, and putTo
	 * skips those, so the set holds only what the device reported.
	 */
	private FaxJobAttributeSet jobStatusResponseToAttributes(
			GetJobStatusResponseBody response) {
		FaxJobAttributeSet attributes = new HashFaxJobAttributeSet();

		if (response != null) {
			putTo(attributes, FaxJobState.fromString(response.getJobStatus()));
			putTo(attributes, FaxJobStateReasons.getInstance(
					response.getJobStatusReasons()));
			putTo(attributes, FaxStatusDetails.convertFrom(
					response.getJobStatusDetails()));
			putTo(attributes, RestrictionPanelId.getInstance(
					response.getRestrictionPanelId()));
			putTo(attributes, FaxJobScanningInfo.getInstance(
					response.getScanningInfo()));
			putTo(attributes, FaxJobPrintingInfo.getInstance(
					response.getPrintingInfo()));
			putTo(attributes, FaxJobSetting.getInstance(
					response.getJobSetting()));
		}

		return attributes;
	}

	private void putTo(FaxJobAttributeSet attributes,
			FaxJobAttribute attribute) {
		if (attribute != null) {
			attributes.add(attribute);
		}
	}
	/**
	 * Each request attribute writes its own part into the shared JobSetting. Auto-correction is
	 * enabled afterwards, whatever the attributes set.
	 */
	private void applyToJobSetting(JobSetting set,
			FaxRequestAttributeSet attributes) {
		for (FaxRequestAttribute attribute : attributes.getList()) {
			attribute.applyToJobSetting(set);
		}
		set.setAutoCorrectJobSetting(Boolean.TRUE);
	}

	private void applyToJobOption(JobOption option) {
		option.setManualPrintTraySelect(Boolean.TRUE);
	}

	/**
	 * Called by FunctionMessageDispatcher for pushes on the subscription made at start or restart.
	 * The body is converted the same way as a polled status.
	 */
	@Override
	public void onReceiveJobEvent(GetJobStatusResponseBody response) {
		JobListener jobListener = mJobListener.get();
		if (jobListener != null) {
			jobListener.onChangeJobStatus(
					jobStatusResponseToAttributes(response));
		}
	}

	/**
	 * Uses the same lock as requestStartFaxJob's create block, so it cannot read the id while a
	 * creation is in progress.
	 */
	@Override
	public String getJobId() {
		synchronized(this) {
			JobListener jobListener = mJobListener.get();
			return jobListener == null ? null : jobListener.getJobId();
		}
	}
}
