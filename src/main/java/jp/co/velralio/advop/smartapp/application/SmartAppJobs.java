/*
 * Coordinates job execution for a smart app through a state machine (the nested JobsState) that
 * reacts to commands from executeCommand and events from onReceiveEvent. Each handled command or
 * event goes through procEvent, which computes the next state, notifies listeners of any change
 * and then stores it, and every command and event is also forwarded to the job at the head of the
 * job list. Transitions create, recover, confirm or truncate jobs, and lock or unlock power mode
 * and logout while a job runs. Subclasses supply job creation, recovery lookup, all-job control
 * and the other-process classification.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.JobStopEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.JobStopEventReceiver;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

public abstract class SmartAppJobs implements SmartAppFunction {

	private static final String TAG = "SA:AP:AppJobs";

	/**
	 * Commands that drive the state machine; executeCommand still forwards commands outside this
	 * set to the current job, but never to procEvent.
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			add(SmartAppCmdId.REQUEST_APPSTART);
			add(SmartAppCmdId.REQUEST_APPEXIT);
			add(SmartAppCmdId.REQUEST_JOB_START);
			add(SmartAppCmdId.REQUEST_JOB_CANCEL);
			add(SmartAppCmdId.CONFIRM_JOB_END);
			add(SmartAppCmdId.REQUEST_ALLJOBSTOP_CONTROL);
		}
	};

	/**
	 * Events that drive the state machine; other events only reach the current job and the
	 * app-state bookkeeping in onReceiveEvent.
	 */
	private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
		{
			add(SmartAppEventId.EVENT_NOTIFY_STARTUP_CHANGE);
			add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
			add(SmartAppEventId.EVENT_NOTIFY_JOBEND);
			add(SmartAppEventId.EVENT_DISCONNECTED);
		}
	};

	/**
	 * Starts in INITIALIZING and is only replaced at the end of procEvent, after listeners have
	 * been told of the change.
	 */
	private final AtomicReference<JobsState> mJobsState = new AtomicReference<JobsState>(JobsState.INITIALIZING);

	/**
	 * The job at index 0 is the current job; every access that reads or changes the list holds
	 * mReadWriteLock.
	 */
	private final List<SmartAppJob> mJobList = new ArrayList<SmartAppJob>();

	/**
	 * Guarded by mLock; read by RESERVING on a startup change to leave without starting a job, and
	 * cleared on each entry to and exit from RESERVING.
	 */
	private boolean isCancelReservation = false;

	private final SmartAppService mService;

	private Object mLock = new Object();

	/**
	 * Set true on a CHANGED_OTHER app-state event, left as it is on OTHER, and set false on NONE
	 * or OWNER.
	 */
	private volatile boolean mOtherProcessing = false;

	private JobStopEventReceiver mJobStopEventReceiver;

	private ReentrantReadWriteLock mReadWriteLock;

	public void setNotifyLaunchFlag(boolean notifyLaunchOk) {
	}

	protected abstract void init();

	protected abstract void destroy();

	/**
	 * Classification of an app-state change that onReceiveEvent maps onto mOtherProcessing.
	 */
	protected enum OtherProcessEvent {
		NONE,
		OWNER,
		OTHER,
		CHANGED_OTHER,
	}

	protected abstract OtherProcessEvent getOtherProcessEvent(ParamSet event);

	protected abstract SmartAppJob createJob();

	/**
	 * A null result means there is nothing to recover, and the machine goes to IDLING instead of
	 * RUNNING.
	 */
	protected abstract String getRecoveryJobId();

	/**
	 * Its result is written as RESULT on the all-job-stop command; an InvalidResponseException
	 * becomes false.
	 */
	protected abstract boolean controlAllJob(SmartAppCmdId.AllJobCommand all) throws InvalidResponseException;

	/**
	 * When this is false in RUNNING and jobs remain after a confirm, the next job-end notice
	 * confirms again and moves to IDLING.
	 */
	public abstract boolean isJobStopNextOriginalAndContinue();

	public enum JobsState implements SmartAppState {
		INITIALIZING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				SmartAppState nextState;
				SmartAppJobs jobs = (SmartAppJobs)func;
				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					SmartAppCommand command = (SmartAppCommand)param;
					// A false or missing APPSTATE_RESULT parks the machine in WAITING until an
					// app-state change reports a connection.
					if (command.getResults().getBoolean("APPSTATE_RESULT", false)) {
						jobs.init();
						String jobId = jobs.getRecoveryJobId();
						Logger.d(TAG, "Recovery job:" + jobId);
						if (jobId != null) {
							// Recovery goes to RUNNING without lockMode; the RUNNING exit still
							// unlocks if no job-end notice arrives.
							jobs.requestJobRecovery(jobId);
							nextState = RUNNING;
						} else {
							// No recovery means no job, so the power-mode and logout locks are
							// released before going idle.
							jobs.unlockMode();
							nextState = IDLING;
						}
					} else {
						nextState = WAITING;
					}
				} else if(event == SmartAppCmdId.REQUEST_ALLJOBSTOP_CONTROL) {
					SmartAppCommand command = (SmartAppCommand)param;
					jobs.allJobControl(command);
					nextState = super.getNextState(func, event, param);
				} else {
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}
		},

		WAITING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				SmartAppJobs jobs = (SmartAppJobs)func;
				if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
					// When not connected the event falls through to the base handler and the
					// machine stays in WAITING.
					if (jobs.isConnectState()) {
						jobs.init();
						String jobId = jobs.getRecoveryJobId();
						Logger.d(TAG, "Recovery job:" + jobId);
						if (jobId != null) {
							jobs.requestJobRecovery(jobId);
							return RUNNING;
						}else {
							return IDLING;
						}
					}
				} else if (event == SmartAppCmdId.REQUEST_JOB_START) {
					// A start while waiting is held as a reservation and runs later when startup
					// reaches RUN.
					return RESERVING;
				} else if (event == SmartAppCmdId.REQUEST_ALLJOBSTOP_CONTROL) {
					SmartAppCommand command = (SmartAppCommand) param;
					jobs.allJobControl(command);
				}
				return super.getNextState(func, event, param);
			}
		},

		IDLING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				SmartAppState ret;
				SmartAppJobs jobs = (SmartAppJobs)func;
				if (event == SmartAppCmdId.REQUEST_JOB_START) {
					Logger.d(TAG, "IDLING job state:" + jobs.isConnectState());
					// The job only starts at once if startup is already in RUN; otherwise it is
					// reserved until a startup change.
					if (jobs.isStartupRun()) {
						jobs.lockMode();
						jobs.requestJobStart();
						ret = RUNNING;
					} else {
						ret = RESERVING;
					}
				} else if(event == SmartAppCmdId.REQUEST_ALLJOBSTOP_CONTROL) {
					SmartAppCommand command = (SmartAppCommand)param;
					jobs.allJobControl(command);
					ret = super.getNextState(func, event, param);
				} else {
					ret = super.getNextState(func, event, param);
				}
				return ret;
			}
		},

		RUNNING {
			// Kept on the RUNNING constant; counts job-end notices so exit knows whether
			// unlockMode has already been called.
			private int mUnlockCount;
			private boolean isReceivedConfirmJobEnd = false;

			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				SmartAppJobs jobs = (SmartAppJobs)func;
				if (event == SmartAppCmdId.CONFIRM_JOB_END) {
					// Drops the head job only if it is ENDING; with one ENDING job the count
					// becomes 0 and the machine goes idle, but a head job not yet ENDING keeps the
					// count at 1.
					int count = jobs.confirmJobEnd();
					if (count <= 0) {
						return IDLING;
					}
					if (!jobs.isJobStopNextOriginalAndContinue()) {
						Logger.i(TAG, "(confirm_job_end) isReceivedConfirmJobEnd -> true");
						isReceivedConfirmJobEnd = true;
					}
				} else if (event == SmartAppEventId.EVENT_NOTIFY_JOBEND) {
					mUnlockCount++;
					jobs.unlockMode();
					// A confirm that came before the job-end notice is completed here: the second
					// confirmJobEnd now finds the job ENDING and removes it.
					if (isReceivedConfirmJobEnd) {
						Logger.i(TAG, "(notify_jobend) isReceivedConfirmJobEnd -> false");
						isReceivedConfirmJobEnd = false;
						jobs.confirmJobEnd();
						return IDLING;
					}
				} else if (event == SmartAppEventId.EVENT_DISCONNECTED) {
					// A disconnect drops every job and restarts from INITIALIZING, which waits for
					// another REQUEST_APPSTART.
					jobs.truncateAllJob();
					return INITIALIZING;
				} else if (event == SmartAppCmdId.REQUEST_ALLJOBSTOP_CONTROL) {
					SmartAppCommand command = (SmartAppCommand) param;
					jobs.allJobControl(command);
				}
				return super.getNextState(func, event, param);
			}
			@Override
			public void entry(SmartAppFunction func, Object param) {
				super.entry(func, param);
				// Both values are reset so counts and pending confirms from an earlier run never
				// carry over.
				mUnlockCount = 0;
				isReceivedConfirmJobEnd = false;
			}

			@Override
			public void exit(SmartAppFunction func, Object param) {
				super.exit(func, param);
				SmartAppJobs jobs = (SmartAppJobs)func;
				// No job-end notice arrived during this run, so the locks taken by lockMode would
				// otherwise stay held.
				if (mUnlockCount == 0) {
					Logger.d(TAG, "exit: unlockMode()");
					jobs.unlockMode();
				}
				isReceivedConfirmJobEnd = false;
			}
		},

		RESERVING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				SmartAppState ret;
				SmartAppJobs jobs = (SmartAppJobs)func;
				if (event == SmartAppCmdId.REQUEST_JOB_CANCEL) {
					// Removes the head job if there is one; the returned count does not affect the
					// next state.
					jobs.requestJobEnd();
					ret = jobs.isConnectState() ? IDLING : WAITING;
				} else if (event == SmartAppEventId.EVENT_NOTIFY_STARTUP_CHANGE) {
					// A cancel reservation set while waiting returns to IDLING or WAITING by
					// connection state instead of starting the job.
					if (jobs.isCancelReservation()) {
						ret = jobs.isConnectState() ? IDLING : WAITING;
					} else {
						if (jobs.isStartupRun()) {
							jobs.init();
							jobs.lockMode();
							jobs.requestJobStart();
							ret = RUNNING;
						} else {
							ret = super.getNextState(func, event, param);
						}
					}
				} else if(event == SmartAppCmdId.REQUEST_ALLJOBSTOP_CONTROL) {
					SmartAppCommand command = (SmartAppCommand)param;
					jobs.allJobControl(command);
					ret = super.getNextState(func, event, param);
				} else {
					ret = super.getNextState(func, event, param);
				}
				return ret;
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartAppJobs jobs = (SmartAppJobs)func;
				jobs.setCancelReservation(false);
			}

			@Override
			public void exit(SmartAppFunction func, Object param) {
				SmartAppJobs jobs = (SmartAppJobs)func;
				jobs.setCancelReservation(false);
			}
		},

		END {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				// Returns null for every event, including REQUEST_APPEXIT.
				return null;
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartAppJobs jobs = (SmartAppJobs)func;
				jobs.destroy();
			}
		};

		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
				throws SmartAppCommand.CommandControlException {
			SmartAppState ret;
			// Shared fallback for every state but END: exiting the app releases the job locks and
			// ends the machine; any other event gives null.
			if (event == SmartAppCmdId.REQUEST_APPEXIT) {
				SmartAppJobs jobs = (SmartAppJobs)func;
				jobs.unlockMode();
				ret = END;
			} else {
				ret = null;
			}
			return ret;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
		}
	}

	public SmartAppJobs(SmartAppService service) {
		mService = service;

		mJobStopEventReceiver = new JobStopEventReceiver();
		// An all-job stop clears the launch flag and asks for the all-job-stop screen, a single
		// job stop raises the owner event, and every stop event, including other kinds, also
		// raises the general job-stop event.
		mJobStopEventReceiver.setJobStopEventListener(new JobStopEventListener() {
			@Override
			public void onJobStopEvent(JobStopEventReceiver.JobStopEvent jobstop) {

				if (JobStopEventReceiver.JobStopEvent.JOB_STOP_ALL_EVENT.equals(jobstop)) {
					setNotifyLaunchFlag(false);
					notifyAllJobStop();
				} else if (JobStopEventReceiver.JobStopEvent.JOB_STOP_EVENT.equals(jobstop)) {
					notifyOwnerJobStop();
				}
				notifyJobStop();
			}
		});

		// Created with fairness set, so waiting readers and writers of the job list get the lock
		// roughly in arrival order.
		mReadWriteLock = new ReentrantReadWriteLock(true);
	}

	@Override
	public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
		// The state machine runs first, so when the list was empty a job created by this
		// transition is already the head and also receives this same command.
		if (USING_COMMAND.contains(command.getCommand())) {
			procEvent(command.getCommand(), command);
		}
		SmartAppJob job = getCurrentJob();
		if (job != null) {
			job.executeCommand(command);
		}
	}

	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
		if (USING_EVENT.contains(event)) {
			try {
				// A state-machine failure is only printed; the event still reaches the current job
				// and the bookkeeping below.
				procEvent(event, param);
			} catch (SmartAppCommand.CommandControlException e) {
				e.printStackTrace();
			}
		}
		SmartAppJob job = getCurrentJob();
		if (job != null) {
			job.onReceiveEvent(event, param);
		}
		if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
			// Added after the current job has handled the event, so that job sees the parameters
			// without JOBCTRL_STATE.
			param.put("JOBCTRL_STATE", getJobsState());
			OtherProcessEvent op = getOtherProcessEvent(param);
			if (op == OtherProcessEvent.CHANGED_OTHER) {
				mOtherProcessing = true;
			} else if (op != OtherProcessEvent.OTHER) {
				mOtherProcessing = false;
			}
		}
	}

	public JobsState getJobsState() {
		return mJobsState.get();
	}

	public boolean isOtherProcessing() {
		return mOtherProcessing;
	}

	/**
	 * Returns the head of the job list under the read lock, or null when the list is empty.
	 */
	protected SmartAppJob getCurrentJob() {
		SmartAppJob job = null;
		mReadWriteLock.readLock().lock();
		try {
			if (mJobList.size() > 0) {
				job = mJobList.get(0);
			}
		} finally {
			mReadWriteLock.readLock().unlock();
		}
		return job;
	}

	private boolean isConnectState() {
		SmartApp.AppState appState = mService.getApp().getAppState();
		boolean isConnect;
		// An UNKNOWN app state counts as connected, the same as APPSTATE; every other state counts
		// as disconnected.
		switch (appState) {
		case APPSTATE:
		case UNKNOWN:
			isConnect = true;
			break;
		default:
			isConnect = false;
		}
		return isConnect;
	}

	private boolean isStartupRun() {
		Logger.d(TAG, "isStartupRun()");
		SmartAppStartup.StartupState startupState = mService.getStartup().getStartupState();
		boolean ret = (startupState == SmartAppStartup.StartupState.RUN);
		return ret;
	}

	private void procEvent(GenericId event, Object param) throws SmartAppCommand.CommandControlException {
		JobsState state = mJobsState.get();
		// The transition is worked out from the state read here, so the transition actions run
		// before mJobsState changes.
		JobsState nextState = (JobsState)SmartAppState.StateUtils.procStateEvent(this, state, event, param);

		synchronized (mLock) {
			// App-state changes open the stop receiver to app status and disconnects close it,
			// under the same lock as setIsReadyReceiveAliStatus.
			if ((mJobStopEventReceiver != null) && (event == SmartAppEventId.EVENT_CHANGE_APPSTATE)) {
				mJobStopEventReceiver.setIsReadyReceiveApliStatus(true);
			} else if ((mJobStopEventReceiver != null) && (event == SmartAppEventId.EVENT_DISCONNECTED)) {
				mJobStopEventReceiver.setIsReadyReceiveApliStatus(false);
			}
		}

		// Listeners are notified only on a real change, and while they run getJobsState still
		// returns the old state.
		if (state != nextState) {
			notifyChangeJobsState(state, nextState);
		}

		mJobsState.set(nextState);
	}

	private void notifyChangeJobsState(JobsState preState, JobsState jobsState) {
		ParamSet param = new ParamSet();
		param.put("STATE", jobsState);
		param.put("PRE_STATE", preState);
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSSTATE, param);
	}

	private void notifyAllJobStop() {
		ParamSet param = new ParamSet();
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_ALL_JOB_STOP_SCREEN, param);
	}

	private void notifyOwnerJobStop() {
		ParamSet param = new ParamSet();
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_OWNER_JOB_STOP, param);
	}

	private void notifyJobStop() {
		ParamSet param = new ParamSet();
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOB_STOP, param);
	}

	private void requestJobStart() {
		Logger.i(TAG, "requestJobStart.");
		// The new job is added to the list before its start command is sent, so getCurrentJob
		// already returns it while that command runs.
		SmartAppJob job = createJob();
		addJob(job);
		Logger.d(TAG, "Add job:" + mJobList.size());

		ParamSet param = new ParamSet();
		SmartAppCommand command = new SmartAppCommand(SmartAppJob.LocalCommandId.REQUEST_JOB_START, param);
		mService.executeFunctionCommand(job, command);
	}

	private void requestJobRecovery(String jobId) {
		SmartAppJob job = createJob();
		addJob(job);
		Logger.d(TAG, "Add recovery job:" + mJobList.size());

		ParamSet param = new ParamSet();
		param.put("JOBID",jobId);
		// The recovery command carries the job id under JOBID for the new job to resume.
		SmartAppCommand command = new SmartAppCommand(SmartAppJob.LocalCommandId.REQUEST_JOB_RECOVERY, param);
		mService.executeFunctionCommand(job, command);
	}

	private int requestJobEnd() {
		removeCurrentJob();
		Logger.d(TAG, "Remove job:" + mJobList.size());
		return mJobList.size();
	}

	private int confirmJobEnd() {
		// Write lock because the head may be removed; the size returned later is read after the
		// lock is released.
		mReadWriteLock.writeLock().lock();
		try {
			if (mJobList.size() > 0) {
				SmartAppJob job = mJobList.get(0);
				if (job.getJobState() == SmartAppJob.JobState.ENDING) {
					mJobList.remove(0);
				}
			}
		} finally {
			mReadWriteLock.writeLock().unlock();
		}
		return mJobList.size();
	}

	private void lockMode() {
		SmartAppAuth auth = mService.getAuth();
		SmartAppSystem sys = mService.getSystem();
		// Both locks use the JOB_EXEC reason, matching the releases in unlockMode.
		sys.lockPowerMode(true, SmartAppSystem.PowerModeLockReason.JOB_EXEC);
		auth.lockLogout(true, SmartAppAuth.LogoutLockReason.JOB_EXEC);
	}

	private void unlockMode() {
		SmartAppAuth auth = mService.getAuth();
		SmartAppSystem sys = mService.getSystem();
		sys.lockPowerMode(false, SmartAppSystem.PowerModeLockReason.JOB_EXEC);
		auth.lockLogout(false, SmartAppAuth.LogoutLockReason.JOB_EXEC);
	}

	private void addJob(SmartAppJob job) {
		mReadWriteLock.writeLock().lock();
		try {
			mJobList.add(job);
		} finally {
			mReadWriteLock.writeLock().unlock();
		}
	}

	private void removeCurrentJob() {
		mReadWriteLock.writeLock().lock();
		try {
			if (mJobList.size() > 0) {
				mJobList.remove(0);
			}
		} finally {
			mReadWriteLock.writeLock().unlock();
		}
	}

	protected void truncateAllJob() {
		mReadWriteLock.writeLock().lock();
		try {
			// Drains the list from the head; jobs already ENDING are dropped without truncate,
			// every other job is truncated as it is removed.
			while (mJobList.size() > 0) {
				SmartAppJob job = mJobList.remove(0);
				// An ending job is removed without being truncated
				if (job.getJobState() == SmartAppJob.JobState.ENDING) {
					continue;
				}
				job.truncate();
			}
		} finally {
			mReadWriteLock.writeLock().unlock();
		}

		ParamSet params = new ParamSet();
		params.putInt("JOB_TRUNCATE", 1);
		// Sent with JOB_TRUNCATE set to 1 even when the list was already empty.
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBTRUNCATE, params);
	}

	private void allJobControl(SmartAppCommand command) {
		Logger.v(TAG, "allJobControl()");
		// The sub-command comes from KEY_ALLJOBSTOP_COMMAND in the command parameters; only
		// InvalidResponseException is caught, so other failures reach the caller.
		SmartAppCmdId.AllJobCommand comm = (SmartAppCmdId.AllJobCommand) command.getParams().get("KEY_ALLJOBSTOP_COMMAND");
		try {
			command.getResults().put("RESULT", controlAllJob(comm));
		} catch (InvalidResponseException e) {
			Logger.v(TAG, "allJobControl() failed");
			command.getResults().put("RESULT", false);
		}
	}

	public void setIsReadyReceiveAliStatus(boolean isReady){
		synchronized (mLock) {
			// Enabling only takes effect once the app has started, while disabling always applies.
			if(isReady) {
				SmartApp app = mService.getApp();
				if (app.isStarted()) {
					mJobStopEventReceiver.setIsReadyReceiveApliStatus(true);
				}
			} else {
				mJobStopEventReceiver.setIsReadyReceiveApliStatus(false);
			}
		}
	}

	public boolean isCancelReservation() {
		synchronized (mLock) {
			return isCancelReservation;
		}
	}

	public void setCancelReservation(boolean isCancel) {
		synchronized (mLock) {
			isCancelReservation = isCancel;
		}
	}
}
