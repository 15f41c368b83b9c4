/*
 * Shows the on-hook dialing controls of a fax screen (an on button, and a state panel with an off
 * button and a volume seek bar) and drives the phone line through a state machine. Button clicks
 * and seek-bar releases become LocalEvent values that procEvent feeds to LocalState, which sends
 * commands to SmartFaxService. Line-status UI events then move the state to IDLE, ONHOOK or
 * HANDSET, and each state's updateView redraws the controls. The layout has one control set per
 * maximum-volume level, and the fields are rebound once that level is known. Volume commands are
 * serialized: one runs at a time, and the latest choice is kept pending.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxTelLineDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxStartup;
import jp.co.velralio.advop.smartfax.application.SmartFaxTelLine;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;

public class OnhookFragment extends SmartAppFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "UI:AD:OF"; //$NON-NLS-1$
	View mOnhookOnButton;
	View mOnhookOffButton;
	View mOnhookState;
	SeekBar mVolume;

	/**
	 * Latest volume the user released the seek bar at; kept while a command is running and
	 * returned by getOnhookVolume when there is no service.
	 */
	int mPendingVolume = 0;

	/**
	 * EXECUTE while an OnhookVolumeCommand is outstanding, so further requests only overwrite
	 * mPendingVolume instead of sending another command.
	 */
	VolumeState mVolState = VolumeState.IDLE;

	LocalState mState = LocalState.UNKNOWN;
	/**
	 * Last line status read from a change-state event; "handset_dial_mode" disables the UI, and
	 * IDLE resets it to "unknown" on resume.
	 */
	String mTelLineStatus = "unknown"; //$NON-NLS-1$
	View mRootView = null;
	/**
	 * Set once onhookViewMake has shown the control set for the known max volume; cleared in
	 * onDestroyView so the next view is set up again.
	 */
	private boolean onhookViewMade = false;

	public static Fragment newInstance() {
		Fragment fragment = new OnhookFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.smartfax_onhook, container, false);

		// Binds the fields to the MAXVOLUME_8 control set first so updateView has non-null views;
		// onhookViewMake may rebind them to the MAXVOLUME_7 set.
		setOnhoookResourceId(SmartFaxTelLine.OnhookMaxVolumeState.MAXVOLUME_8.getStateIntValue());
		onhookViewMake();
		// Draws the current state here because LocalState.entry redraws only while mRootView is
		// set.
		mState.updateView(this);
		return mRootView;
	}

	/**
	 * Looks up four view IDs by name, with the level's int value appended to a fixed prefix, so a
	 * value v reads "btn_onhook_on_v" and so on; each of the four names must exist in the layout
	 * for v.
	 */
	private void setOnhoookResourceId(int maxVolume) {
		int res_id = -1;
		Resources res = getResources();
		String resource = getActivity().getPackageName();

		res_id = res.getIdentifier("btn_onhook_on_" + maxVolume, "id", resource); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		mOnhookOnButton = mRootView.findViewById(res_id);
		mOnhookOnButton.setOnClickListener(this);

		res_id = res.getIdentifier("btn_onhook_off_" + maxVolume, "id", resource); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$;
		mOnhookOffButton = mRootView.findViewById(res_id);
		mOnhookOffButton.setOnClickListener(this);

		res_id = res.getIdentifier("onhook_state_" + maxVolume, "id", resource); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		mOnhookState = mRootView.findViewById(res_id);

		res_id = res.getIdentifier("onhook_volume_" + maxVolume, "id", resource); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		mVolume = (SeekBar) mRootView.findViewById(res_id);
		mVolume.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With mRootView null, LocalState.entry skips redraws until a new view is created.
		mRootView = null;
		mOnhookOnButton.setOnClickListener(null);
		mOnhookOnButton = null;
		mOnhookOffButton.setOnClickListener(null);
		mOnhookOffButton = null;

		mOnhookState = null;

		// ボリューム
		mVolume.setOnSeekBarChangeListener(null);
		mVolume = null;

		// View製作フラグを下げる
		onhookViewMade = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only IDLE acts on this event: it resets the line status and returns to UNKNOWN, so the
		// next change-state event reads TELLINE_STATE again.
		procEvent(LocalEvent.ON_RESUME, null);
	}

	void procEvent(GenericId event, Object param) {
		try {
			// The state the utility returns replaces mState; NoException is only the declared
			// exception type of the state enum and is ignored.
			mState = (LocalState) StateBase.StateUtils.procStateEvent(this, mState, event, param);
		} catch (NoException e) {
		}
	}

	SmartFaxTelLine.TelLineState getTelLineState() {
		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		if (service != null) {
			return service.getFaxTelLine().getTelLineState();
		}
		// With no service, the line state is reported as UNKNOWN.
		return SmartFaxTelLine.TelLineState.UNKNOWN;
	}

	int getOnhookVolume() {
		int volume = 0;
		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		if (service != null) {
			volume = service.getFaxTelLine().getOnhookVolume();
		} else {
			Logger.i(TAG, "getOnhookVolume service null"); //$NON-NLS-1$
			// With no service, the user's last choice is shown, so the seek bar keeps that
			// position.
			volume = mPendingVolume;
		}
		return volume;
	}

	private int getMaxVolume() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxTelLineDataHolder holder = app.getFaxTelLineDataHolder();
		return holder.getOnhookMaxVolume();
	}

	/**
	 * Returns false only when there is no service, and then IDLE falls through to the base
	 * getNextState instead of moving to WAIT_ONHOOK_ON.
	 */
	boolean requestOnhookDialMode() {
		boolean result = false;
		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		if (service != null) {
			SmartAppCommand command = new OnhookDialModeCommand();
			service.executeCommand(command);
			result = true;
		}
		return result;
	}

	boolean requestIdleMode() {
		boolean result = false;
		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		if (service != null) {
			SmartAppCommand command = new IdleModeCommand();
			service.executeCommand(command);
			result = true;
		}
		return result;
	}

	/**
	 * Example: release at 3 while IDLE sends a command for 3 and sets EXECUTE; releases at 5 and
	 * then 6 before it finishes only set mPendingVolume to 6; onExecuted then compares 6 with the
	 * service volume and sends 6 if they differ. Returns false only when IDLE and there is no
	 * service.
	 */
	boolean requestOnhookVolume(int volume) {
		boolean result = true;

		mPendingVolume = volume;
		switch (mVolState) {
		case EXECUTE:
			break;
		case IDLE:
		default:
			SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
			if (service != null) {
				mVolState = VolumeState.EXECUTE;
				SmartAppCommand command = new OnhookVolumeCommand(volume);
				service.executeCommand(command);
			} else {
				result = false;
			}
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Disabled or hidden views are ignored, and clicks while the UI manager blocks touch (as
		// WAIT states set it) are logged and dropped.
		if (!v.isEnabled() || v.getVisibility() != View.VISIBLE) {
			return;
		} else if (!getUIManager().isTouchable()) {
			Logger.d(TAG, "Ignore Click"); //$NON-NLS-1$
		} else if (v == mOnhookOnButton) {
			onClickOnhookOn(v);
		} else if (v == mOnhookOffButton) {
			onClickOnhookOff(v);
		}
	}

	/**
	 * Gives click feedback, then asks the state machine to start on-hook dialing; only IDLE acts
	 * on REQUEST_ONHOOK.
	 */
	void onClickOnhookOn(View v) {

		// サウンド再生
		Buzzer.play(0);

		procEvent(LocalEvent.REQUEST_ONHOOK, null);
	}

	/**
	 * Only ONHOOK acts on REQUEST_END_ONHOOK, by requesting idle mode.
	 */
	void onClickOnhookOff(View v) {

		// サウンド再生
		Buzzer.play(0);

		procEvent(LocalEvent.REQUEST_END_ONHOOK, null);
	}

	String getFaxMachineType() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
				.getDestinationSettingDataHolder();

		if (destSetting != null) {
			return destSetting.getSupportedFaxMachineType();
		}
		// An empty type makes isUIVisible return false, since it requires "normal".
		return ""; //$NON-NLS-1$
	}

	boolean isSupportedManualTransmission() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxSettingDataHolder holder = app.getFaxSettingDataHolder();
		List<ScanAndSend> supported = holder.getSupportedScanAndSendList();
		return supported.contains(ScanAndSend.MANUAL_TRANSMISSION);
	}

	/**
	 * Each check in turn can return false: user permission, a service, startup in RUN, line not in
	 * handset dial mode, on-hook dial allowed by configuration, re-entry allowed only with manual
	 * dial on re-enter, and a non-ISDN on-hook line.
	 */
	boolean isUIEnabled() {

		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxConfigurationDataHolder config = (FaxConfigurationDataHolder) app.getConfigurationDataHolder();

		// ユーザ権限が付与されていること
		if (!((FaxUIManager) getUIManager()).isFaxAvailable(FaxUIManager.PERMISSION_USER_ONLY)) {
			return false;
		}

		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		if (service == null) {
			return false;
		}
		SmartFaxStartup startup = (SmartFaxStartup) service.getStartup();
		if (startup.getStartupState() != SmartAppStartup.StartupState.RUN) {
			return false;
		}

		if ("handset_dial_mode".equals(mTelLineStatus)) { //$NON-NLS-1$
			return false;
		}

		if (!config.isOnHookDialAvailable()) {
			return false;
		}

		// A positive re-enter count disables the controls unless manual dial is allowed when
		// re-entering.
		if (getReEnterCount() > 0 && !config.isReEnterManualDialAvailable()) {
			return false;
		}

		// On-hook dialing is disabled on an ISDN line
		String onhookLine = config.getOnHookLine();
		if ("isdn".equals(onhookLine)) { //$NON-NLS-1$
			return false;
		}

		return true;
	}

	/**
	 * Visible only for the "normal" machine type, when manual transmission is supported and the
	 * selected destination is not IFAX.
	 */
	boolean isUIVisible() {
		if (!"normal".equals(getFaxMachineType())) { //$NON-NLS-1$
			return false;
		}

		if (!isSupportedManualTransmission()) {
			return false;
		}

		FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) getUIManager()
				.getSmartAppApplication().getDestinationSettingDataHolder();
		if (holder.getSelectedDestinationKind() == DestinationKind.IFAX) {
			return false;
		}

		return true;
	}

	private int getReEnterCount() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
				.getDestinationSettingDataHolder();

		return destSetting.getReEnterCount();
	}

	/**
	 * Dragging sends nothing; the volume is read and requested only when the touch ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// サウンド再生
		Buzzer.play(0);

		int volume = seekBar.getProgress();
		boolean result = requestOnhookVolume(volume);
		// False means no command could be sent for lack of a service, so the current state redraws
		// its controls.
		if (!result) {
			mState.updateView(this);
		}
	}

	/**
	 * Each state decides the next state for an event and draws the controls; entry and exit run
	 * around a change, and unhandled events go to the base getNextState, which returns null.
	 */
	enum LocalState implements StateBase<OnhookFragment, NoException> {
		UNKNOWN {
			@Override
			public StateBase<OnhookFragment, NoException> getNextState(OnhookFragment module, GenericId event,
					Object param) throws NoException {
				// Waits for the first line-status event; until then the on button may be shown but
				// stays disabled.
				return (event == LocalEvent.START_ONHOOK ? ONHOOK
						: event == LocalEvent.START_IDLE ? IDLE
								: event == LocalEvent.START_HANDSET ? HANDSET : super.getNextState(module, event, param));
			}

			@Override
			public void updateView(OnhookFragment module) {
				module.mOnhookOnButton.setVisibility(module.isUIVisible() ? View.VISIBLE : View.GONE);
				module.setViewEnabled(module.mOnhookOnButton, false);

				module.mOnhookState.setVisibility(View.GONE);
				module.setViewEnabled(module.mOnhookState, false);
			}
		},
		IDLE {
			@Override
			public StateBase<OnhookFragment, NoException> getNextState(OnhookFragment module, GenericId event,
					Object param) throws NoException {
				// Moves to WAIT_ONHOOK_ON only if the dial-mode command was sent; the line then
				// reports its new status through a change-state event.
				if (event == LocalEvent.REQUEST_ONHOOK) {
					if (module.requestOnhookDialMode()) {
						return WAIT_ONHOOK_ON;
					}
				} else if (event == LocalEvent.START_HANDSET) {
					return HANDSET;
				} else if (event == LocalEvent.ON_RESUME) {
					// Forgets the status so the next change-state event is read even if the UI
					// manager would otherwise not pass status changes.
					module.mTelLineStatus = "unknown"; //$NON-NLS-1$
					return UNKNOWN;
				}
				return super.getNextState(module, event, param);
			}

			@Override
			public void updateView(OnhookFragment module) {
				module.mOnhookOnButton.setVisibility(module.isUIVisible() ? View.VISIBLE : View.GONE);
				module.setViewEnabled(module.mOnhookOnButton, module.isUIEnabled());

				module.mOnhookState.setVisibility(View.GONE);
				module.setViewEnabled(module.mOnhookState, false);
			}
		},
		WAIT_ONHOOK_ON {
			@Override
			public void entry(OnhookFragment module, Object param) throws NoException {
				// Blocks touch before super.entry redraws, so no click can race the pending mode
				// change; exit unblocks it.
				module.getUIManager().setTouchable(false);
				super.entry(module, param);
			}

			@Override
			public StateBase<OnhookFragment, NoException> getNextState(OnhookFragment module, GenericId event,
					Object param) throws NoException {
				return (event == LocalEvent.START_ONHOOK ? ONHOOK
						: event == LocalEvent.START_IDLE ? IDLE
								: event == LocalEvent.START_HANDSET ? HANDSET : super.getNextState(module, event, param));
			}

			@Override
			public void updateView(OnhookFragment module) {
				module.mOnhookOnButton.setVisibility(module.isUIVisible() ? View.VISIBLE : View.GONE);
				module.setViewEnabled(module.mOnhookOnButton, false);

				module.mOnhookState.setVisibility(View.GONE);
				module.setViewEnabled(module.mOnhookState, false);
			}

			@Override
			public void exit(OnhookFragment module, Object param) throws NoException {
				super.exit(module, param);
				module.getUIManager().setTouchable(true);
			}
		},
		ONHOOK {
			@Override
			public StateBase<OnhookFragment, NoException> getNextState(OnhookFragment module, GenericId event,
					Object param) throws NoException {
				// The && makes requestIdleMode run only for REQUEST_END_ONHOOK; if it returns
				// false, the remaining checks and finally the base getNextState apply.
				return (event == LocalEvent.START_ONHOOK ? ONHOOK
						: event == LocalEvent.REQUEST_END_ONHOOK && module.requestIdleMode() ? WAIT_ONHOOK_OFF
								: event == LocalEvent.START_IDLE ? IDLE
										: event == LocalEvent.START_HANDSET ? HANDSET
												: super.getNextState(module, event, param));
			}

			@Override
			public void updateView(OnhookFragment module) {
				module.mOnhookOnButton.setVisibility(View.GONE);
				module.setViewEnabled(module.mOnhookOnButton, false);

				module.mOnhookState.setVisibility(module.isUIVisible() ? View.VISIBLE : View.GONE);
				module.setViewEnabled(module.mOnhookState, module.isUIEnabled());

				// Keeps the off button drawn pressed while the line is on hook.
				module.mOnhookOffButton.setPressed(true);

				// Syncs the seek bar with the volume the service reports, or the pending value
				// with no service.
				module.mVolume.setProgress(module.getOnhookVolume());
			}
		},
		WAIT_ONHOOK_OFF {
			@Override
			public void entry(OnhookFragment module, Object param) throws NoException {
				module.getUIManager().setTouchable(false);
				super.entry(module, param);
			}

			@Override
			public StateBase<OnhookFragment, NoException> getNextState(OnhookFragment module, GenericId event,
					Object param) throws NoException {
				return (event == LocalEvent.START_ONHOOK ? ONHOOK
						: event == LocalEvent.START_IDLE ? IDLE
								: event == LocalEvent.START_HANDSET ? HANDSET : super.getNextState(module, event, param));
			}

			@Override
			public void updateView(OnhookFragment module) {
				module.mOnhookOnButton.setVisibility(View.GONE);
				module.setViewEnabled(module.mOnhookOnButton, false);

				module.mOnhookState.setVisibility(module.isUIVisible() ? View.VISIBLE : View.GONE);
				// The state panel stays shown but disabled until the line reports its new status.
				module.setViewEnabled(module.mOnhookState, false);
			}

			@Override
			public void exit(OnhookFragment module, Object param) throws NoException {
				super.exit(module, param);
				module.getUIManager().setTouchable(true);
			}

		},
		HANDSET {
			@Override
			public StateBase<OnhookFragment, NoException> getNextState(OnhookFragment module, GenericId event,
					Object param) throws NoException {
				return (event == LocalEvent.START_ONHOOK ? ONHOOK
						: event == LocalEvent.START_IDLE ? IDLE
								: event == LocalEvent.START_HANDSET ? HANDSET : super.getNextState(module, event, param));
			}

			@Override
			public void updateView(OnhookFragment module) {
				// Hides all controls while the handset is in use.
				module.mOnhookOnButton.setVisibility(View.GONE);
				module.setViewEnabled(module.mOnhookOnButton, false);

				module.mOnhookState.setVisibility(View.GONE);
				module.setViewEnabled(module.mOnhookState, false);
			}
		};

		@Override
		public StateBase<OnhookFragment, NoException> getNextState(OnhookFragment module, GenericId event, Object param)
				throws NoException {
			return null;
		}

		/**
		 * Every state redraws on entry while the view exists; onCreateView redraws a new view.
		 */
		@Override
		public void entry(OnhookFragment module, Object param) throws NoException {
			if (module.mRootView != null)
				updateView(module);
		}

		@Override
		public void exit(OnhookFragment module, Object param) throws NoException {
		}

		public abstract void updateView(OnhookFragment module);
	}

	/**
	 * REQUEST_ events come from the buttons, START_ events from line-status changes, and ON_RESUME
	 * from onResume.
	 */
	static enum LocalEvent implements GenericId {
		REQUEST_ONHOOK, REQUEST_END_ONHOOK, START_ONHOOK, START_IDLE, START_HANDSET, ON_RESUME
	}

	/**
	 * Asks the service to switch the line to "onhook_dial_mode"; the outcome arrives later as a
	 * change-state UI event, not through this command.
	 */
	class OnhookDialModeCommand extends SmartAppCommand {

		public OnhookDialModeCommand() {
			super(SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE, new ParamSet());
			getParams().putString("TELLINE_STATE", //$NON-NLS-1$
					"onhook_dial_mode"); //$NON-NLS-1$
		}
	}

	class IdleModeCommand extends SmartAppCommand {

		public IdleModeCommand() {
			super(SmartFaxCmdId.REQUEST_CHANGE_TELLINESTATE, new ParamSet());
			getParams().putString("TELLINE_STATE", "idle"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	class OnhookVolumeCommand extends SmartAppCommand {

		public OnhookVolumeCommand(int volume) {
			super(SmartFaxCmdId.REQUEST_CHANGE_ONHOOK_VOLUME, new ParamSet());
			getParams().putInt("ONHOOK_VOLUME", volume); //$NON-NLS-1$
		}

		/**
		 * Clears EXECUTE first so that the resend below can go through; a resend happens only when
		 * the user moved the bar again while the command ran.
		 */
		@Override
		protected void onExecuted() {
			mVolState = VolumeState.IDLE;

			if (mPendingVolume != getOnhookVolume()) {
				requestOnhookVolume(mPendingVolume);
			} else {
				if (getView() != null)
					mState.updateView(OnhookFragment.this);
			}
		}
	}

	private enum VolumeState {
		EXECUTE, IDLE;
	}

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				UIEventId.UIEVENT_CHANGE_STATE,
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		UIEventReceiver receiver;
		receiver = mUIEventMap.get(action);
		if (receiver == null) {
			receiver = mFaxUIEventMap.get(action);
		}

		return receiver;
	}

	final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			// 状態変化
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();

					// The max volume may only become known after onCreateView, so each state
					// change retries building the volume layout while a view exists.
					if (mRootView != null)
						onhookViewMake();

					// The event's status is taken only when the UI manager accepts line-status
					// changes or the state is still UNKNOWN; otherwise, or if the key is absent,
					// the previous status is kept.
					if (((FaxUIManager) getUIManager()).isReceiveTelLineStatusChange()
							|| mState == LocalState.UNKNOWN) {
						mTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus); //$NON-NLS-1$
					}
					// Idle, then on-hook, then handset is checked; any other status sends no event
					// and only the redraw below happens.
					if (SmartFaxCmdId.TelLineStatus.isIdleLine(mTelLineStatus)) {
						procEvent(LocalEvent.START_IDLE, null);

					} else if (SmartFaxCmdId.TelLineStatus.isOnhook(mTelLineStatus)) {
						procEvent(LocalEvent.START_ONHOOK, null);

					} else if (SmartFaxCmdId.TelLineStatus.isHandset(mTelLineStatus)) {
						procEvent(LocalEvent.START_HANDSET, null);

					}

					// Volume更新
					if (getView() != null)
						mState.updateView(OnhookFragment.this);
				}
			});
		}
	};

	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Job settings feed isUIVisible and isUIEnabled, so the controls are redrawn
					// while a view exists.
					if (getView() != null) {
						mState.updateView(OnhookFragment.this);
					}
				}
			});
		}
	};

	private void onhookViewMake() {

		// Does nothing after the first success or while the max volume is MAXVOLUME_NOT_GET; for
		// MAXVOLUME_8 it keeps the bindings from onCreateView, and for any other value it rebinds
		// to the MAXVOLUME_7 set, then shows the matching container and redraws.
		if (!onhookViewMade
				&& SmartFaxTelLine.OnhookMaxVolumeState.MAXVOLUME_NOT_GET.getStateIntValue() != getMaxVolume()) {

			if (getMaxVolume() == SmartFaxTelLine.OnhookMaxVolumeState.MAXVOLUME_8.getStateIntValue()) {
				mRootView.findViewById(R.id.max_volume_8).setVisibility(View.VISIBLE);
				mState.updateView(this);
				onhookViewMade = true;
			} else {
				setOnhoookResourceId(SmartFaxTelLine.OnhookMaxVolumeState.MAXVOLUME_7.getStateIntValue());
				mRootView.findViewById(R.id.max_volume_7).setVisibility(View.VISIBLE);
				mState.updateView(this);
				onhookViewMade = true;
			}

		}
	}

}
