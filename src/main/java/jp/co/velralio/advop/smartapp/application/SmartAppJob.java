/*
 * Runs a job through the lifecycle IDLING, WAITING_START, RUNNING, ENDING and END, with the
 * JobState enum as a state machine whose constants pick the next state for each command or event
 * and call abstract hooks that subclasses implement. Commands arrive through executeCommand and
 * service events through onReceiveEvent. Each is first checked against a fixed set of accepted ids
 * and then passed, with the current state, to SmartAppState.StateUtils.procStateEvent inside
 * procEvent, which stores the state it returns. The entry methods of WAITING_START and RUNNING
 * publish the job id to the service, ENDING hands its parameters to the subclass, and END destroys
 * the job.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;

public abstract class SmartAppJob implements SmartAppFunction {

	private static final String TAG = "SA:AP:AppJob";

	public static final String KEY_JOBID = "JOBID";
	/**
	 * Each constant's getNextState handles its own ids and otherwise calls super, which reaches
	 * the shared method at the end of the enum because each constant body is an anonymous subclass
	 * of JobState.
	 */
	public enum JobState implements SmartAppState {
		IDLING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				SmartAppState result = null;
				SmartAppJob job = (SmartAppJob) func;

				if (event == LocalCommandId.REQUEST_JOB_START) {
					// requestJobStart decides whether the start is accepted; on false the result
					// stays null and WAITING_START is not chosen.
					if (job.requestJobStart()) {
						result = WAITING_START;
					}
				} else if (event == LocalCommandId.REQUEST_JOB_RECOVERY) {
					// The cast holds because executeCommand passes the command itself as param; a
					// missing JOBID gives null, and RUNNING is chosen whatever requestJobRecovery
					// does.
					SmartAppCommand command = (SmartAppCommand) param;
					String jobId = command.getParams().getString(KEY_JOBID, null);
					job.requestJobRecovery(jobId);
					result = RUNNING;
				} else if (event == LocalEventId.NOTIFY_JOB_ENDING) {
					result = ENDING;
				} else {
					result = super.getNextState(func, event, param);
				}

				return result;
			}
		},
		WAITING_START {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				SmartAppState result = null;
				SmartAppJob job = (SmartAppJob) func;

				if (event == LocalEventId.NOTIFY_JOB_RUNNING) {
					result = RUNNING;
				} else if (event == LocalEventId.NOTIFY_JOB_ENDING) {
					result = ENDING;
				} else if (event == SmartAppCmdId.REQUEST_JOB_CANCEL) {
					// The cancel is only forwarded; the fallback returns null here because the
					// event is not REQUEST_APPEXIT.
					job.requestJobCancel();
					result = super.getNextState(func, event, param);
				} else {
					result = super.getNextState(func, event, param);
				}

				return result;
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartAppJob job = (SmartAppJob) func;
				// Publishes EVENT_NOTIFY_JOBSTART with the job id.
				job.notifyJobStart();
			}
		},
		RUNNING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				SmartAppState result = null;
				SmartAppJob job = (SmartAppJob) func;

				if (event == LocalEventId.NOTIFY_JOB_ENDING) {
					result = ENDING;
				} else if (event == SmartAppCmdId.REQUEST_JOB_CANCEL) {
					job.requestJobCancel();
					result = super.getNextState(func, event, param);
				} else if (event == SmartAppCmdId.REQUEST_JOB_CONTINUE) {
					job.requestJobContinue();
					result = super.getNextState(func, event, param);
				} else if (event == SmartAppCmdId.REQUEST_JOB_END) {
					job.requestJobEnd();
					result = super.getNextState(func, event, param);
				} else if (event == SmartAppCmdId.CONFIRM_JOB_END) {
					// While RUNNING, CONFIRM_JOB_END only calls confirmError; the same command in
					// ENDING selects END instead.
					job.confirmError();
					result = super.getNextState(func, event, param);
				} else if (event == SmartAppCmdId.REQUEST_JOB_USER_ACTION) {
					// This id only arrives through executeCommand, so param is the SmartAppCommand
					// and is forwarded whole.
					SmartAppCommand command = (SmartAppCommand) param;
					job.notifyUserAction(command);
					result = super.getNextState(func, event, param);
				} else {
					result = super.getNextState(func, event, param);
				}

				return result;
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartAppJob job = (SmartAppJob) func;
				job.notifyJobRunning();
			}
		},
		ENDING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				SmartAppState result = null;
				if (event == SmartAppCmdId.CONFIRM_JOB_END) {
					result = END;
				} else {
					result = super.getNextState(func, event, param);
				}
				return result;
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {
				SmartAppJob job = (SmartAppJob) func;
				// The param is cast to ParamSet; NOTIFY_JOB_ENDING, the event that selects ENDING,
				// carries a ParamSet from onReceiveEvent.
				ParamSet paramSet = (ParamSet) param;
				job.notifyJobEnd(paramSet);
			}

		},
		END {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws SmartAppCommand.CommandControlException {
				// END does not call the shared fallback, so even REQUEST_APPEXIT gives null here.
				SmartAppState result = null;
				// No Transaction.
				return result;
			}

			@Override
			public void entry(SmartAppFunction func, Object param) {

				SmartAppJob job = (SmartAppJob) func;
				job.destroy();

			}
		};

		/**
		 * Shared fallback: REQUEST_APPEXIT selects END from every constant except END, and any
		 * other id gives null.
		 */
		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
				throws SmartAppCommand.CommandControlException {
			SmartAppState result = null;
			if (event == SmartAppCmdId.REQUEST_APPEXIT) {
				result = END;
			}
			return result;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
			// no entry event
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
			// no exit event
		}
	}

	public enum LocalEventId implements GenericId {
		NOTIFY_JOB_RUNNING, NOTIFY_JOB_ENDING;
	}

	public enum LocalCommandId implements GenericId {
		REQUEST_JOB_START,
		REQUEST_JOB_RECOVERY;
	}

	//--------------------------------------------------
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			// Commands accepted by executeCommand; any other command id is ignored without error.
			// The LocalCommandId values are listed too, so start and recovery also enter as
			// commands.
			add(SmartAppCmdId.CONFIRM_JOB_END);
			add(SmartAppCmdId.REQUEST_APPEXIT);
			add(SmartAppCmdId.REQUEST_JOB_CANCEL);
			add(SmartAppCmdId.REQUEST_JOB_CONTINUE);
			add(SmartAppCmdId.REQUEST_JOB_END);
			add(SmartAppCmdId.REQUEST_JOB_USER_ACTION);

			add(LocalCommandId.REQUEST_JOB_START);
			add(LocalCommandId.REQUEST_JOB_RECOVERY);
		}
	};
	private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
		{
			// Events accepted by onReceiveEvent; others are dropped.
			add(LocalEventId.NOTIFY_JOB_RUNNING);
			add(LocalEventId.NOTIFY_JOB_ENDING);
		}
	};

	private final SmartAppService mService;
	/**
	 * Current state, starting at IDLING; procEvent replaces it and getJobState reads it.
	 */
	private final AtomicReference<JobState> mJobState;

	public SmartAppJob(SmartAppService service) {
		mJobState = new AtomicReference<>(JobState.IDLING);
		mService = service;
	}

	//=====================================================
	// Implements: SmartAppFunction
	@Override
	public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
		// A CommandControlException from the state machine propagates to the caller here.
		if (USING_COMMAND.contains(command.getCommand())) {
			procEvent(command.getCommand(), command);
		}
	}

	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
		if (USING_EVENT.contains(event)) {
			// Unlike executeCommand, a CommandControlException from event handling is printed and
			// swallowed.
			try {
				procEvent(event, param);
			} catch (SmartAppCommand.CommandControlException e) { // _ignore
				e.printStackTrace();
			}
		}
	}

	//=====================================================
	// Public method.
	public JobState getJobState() {
		return mJobState.get();
	}

	//=====================================================
	// Protected method.
	protected abstract void confirmError();

	protected abstract void destroy();

	protected abstract String getJobId();

	protected abstract void notifyJobEnd(ParamSet paramSet);

	protected abstract void notifyUserAction(SmartAppCommand command);

	protected abstract void requestJobCancel();
	
	protected abstract void requestJobContinue();

	protected abstract void requestJobEnd();

	protected abstract void requestJobRecovery(String jobId);
	
	protected abstract boolean requestJobStart();

	/**
	 * Not called by the state machine in this class.
	 */
	public abstract void truncate();


	//=====================================================
	// Private method
	private void notifyJobStart() {
		// Puts the subclass's job id under JOBID; notifyJobRunning below does the same for
		// EVENT_NOTIFY_JOBRUNNING.
		String jobId = getJobId();
		ParamSet param = new ParamSet();
		param.put(KEY_JOBID, jobId);
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSTART, param);

	}

	private void notifyJobRunning() {
		String jobId = getJobId();
		ParamSet param = new ParamSet();
		param.put(KEY_JOBID, jobId);
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBRUNNING, param);
	}

	private void procEvent(GenericId event, Object param) throws SmartAppCommand.CommandControlException {
		JobState jobState = mJobState.get();
		// The current state handles the event through procStateEvent, and the returned value is
		// cast back to JobState and stored.
		jobState = (JobState) SmartAppState.StateUtils.procStateEvent(this, jobState, event, param);
		mJobState.set(jobState);
	}
}
