/*
 * Turns the three all-jobs-stop choices (cancel, job list, continue) into a
 * REQUEST_ALLJOBSTOP_CONTROL command and reacts to its result. Each receiver in the event map
 * writes its choice into the event's own parameter set under KEY_ALLJOBSTOP_COMMAND, then executes
 * an AllJobStopCommand through the app service. The command keeps that choice, and onExecuted
 * beeps on failure, asks for the LUI after a successful job-list choice, or announces an accepted
 * cancel. It then re-enables the dialog buttons on every path. mApplication is filled in
 * onCreateView and is read only by the job-list success path.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

public class AllJobStopFragment extends SmartAppFragment {

	// paramset list
	private static final String FUNC = "_func";

	// app
	private SmartAppApplication mApplication;

	// event map
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			// キャンセル
			put(FaxUIEventId.UIEVENT_ALLJOBSTOP_CANCEL,
					new UIEventReceiver() {
						public void onReceiveUIEvent(UIEvent event) {
							// The choice goes into the incoming event's parameter set, which the
							// command constructor reads back; the other two receivers follow the
							// same pattern with their own value.
							event.getParam().put("KEY_ALLJOBSTOP_COMMAND",
									SmartAppCmdId.AllJobCommand.CANCEL);
							getUIManager()
									.getAppService()
									.executeCommand(
											new AllJobStopCommand(event
													.getParam()));
						}
					});
			// joblist
			put(FaxUIEventId.UIEVENT_ALLJOBSTOP_JOBLIST,
					new UIEventReceiver() {
						public void onReceiveUIEvent(UIEvent event) {
							event.getParam().put("KEY_ALLJOBSTOP_COMMAND", SmartAppCmdId.AllJobCommand.JOBLIST);
							getUIManager()
									.getAppService()
									.executeCommand(
											new AllJobStopCommand(event
													.getParam()));
						}
					});
			// continue
			put(FaxUIEventId.UIEVENT_ALLJOBSTOP_CONTINUE,
					new UIEventReceiver() {
						public void onReceiveUIEvent(UIEvent event) {
							event.getParam().put("KEY_ALLJOBSTOP_COMMAND",
									SmartAppCmdId.AllJobCommand.CONTINUE);
							getUIManager()
							.getAppService()
							.executeCommand(
									new AllJobStopCommand(event
											.getParam()));
						}
					});
		}
	};

	// create fragment
	public static Fragment newInstance() {
		AllJobStopFragment fragment = new AllJobStopFragment();
		return fragment;
	}

	// create view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Caches the application for the job-list branch of onExecuted; building the view is left
		// to the superclass.
		mApplication = getUIManager()
				.getSmartAppApplication();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	// put receive event
	@Override
	protected GenericId[] getActions() {
		return new GenericId[] { FaxUIEventId.UIEVENT_ALLJOBSTOP_JOBLIST,
								 FaxUIEventId.UIEVENT_ALLJOBSTOP_CONTINUE,
				                 FaxUIEventId.UIEVENT_ALLJOBSTOP_CANCEL };
	}

	// event regist
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mFaxUIEventMap.get(action);
	}

	// AllJobStop Command
	private class AllJobStopCommand extends SmartAppCommand {

		SmartAppCmdId.AllJobCommand command;

		public AllJobStopCommand(ParamSet param) {
			super(SmartAppCmdId.REQUEST_ALLJOBSTOP_CONTROL);
			// The cast requires the value under KEY_ALLJOBSTOP_COMMAND to be an AllJobCommand. The
			// field keeps it for onExecuted, while the copy in getParams travels with the request.
			command = (SmartAppCmdId.AllJobCommand) param.get("KEY_ALLJOBSTOP_COMMAND");
			getParams().put("KEY_ALLJOBSTOP_COMMAND",
					param.get("KEY_ALLJOBSTOP_COMMAND"));
		}

		@Override
		protected void onExecuted() {
			// A missing RESULT counts as false, so a command that reports nothing is handled as a
			// failed stop request.
			boolean result = getResults().getBoolean(
					"RESULT", false);
			if (!result) {
				// 停止要求失敗
				Buzzer.play(1);
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_DIALOG_BUTTON_ENABLE, null));
			} else {
				// Only JOBLIST and CANCEL get extra handling on success; CONTINUE goes straight to
				// re-enabling the buttons.
				if (command == SmartAppCmdId.AllJobCommand.JOBLIST) {
					// JOBLISTボタンが押された場合は呼び出し元にLUIの表示を要求
					mApplication.requestDispLui(getActivity().getComponentName().getClassName());
				} else if (command == SmartAppCmdId.AllJobCommand.CANCEL) {
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(),
									UIEventId.UIEVENT_ALLJOBSTOP_CANCEL_ACCEPTED, null));
				}
				// Sent on the success path just as on the failure path, so the dialog buttons are
				// re-enabled after each request whatever its outcome.
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_DIALOG_BUTTON_ENABLE, null));
			}
		}
	}
}
