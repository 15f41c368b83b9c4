/*
 * Runs the fax application as an Android service that can be both started and bound. It builds the
 * fax function objects, registers them with the base service and hands them out through typed
 * getters. onCreate connects the event receivers and the shared FaxService to each function object
 * before the base onCreate runs. onStartCommand may send a boot request when the boot-shortcut
 * receiver reports a legacy fax boot. BootCommand's callbacks update the three flags that decide
 * whether that request is sent again. Setting holders and machine status are read from the
 * application object rather than held here.
 */
package jp.co.velralio.advop.smartfax.application;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import jp.co.velralio.advop.smartapp.application.AutoResetTimer;
import jp.co.velralio.advop.smartapp.application.SmartApp;
import jp.co.velralio.advop.smartapp.application.SmartAppAddress;
import jp.co.velralio.advop.smartapp.application.SmartAppAuth;
import jp.co.velralio.advop.smartapp.application.SmartAppCharge;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppDispInfo;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppLdap;
import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.AddressbookEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.AuthEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.BootShortcutEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ServiceBootListener;
import jp.co.velralio.advop.ssdk.function.common.impl.SmartAppStateReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;

public class SmartFaxService extends SmartAppService {

	private static final String TAG = "SF:AP:SmtFxSrv";
	private SystemEventReceiver mSystemEventReceiver = null;
	private AuthEventReceiver mAuthEventReceiver = null;
	private AddressbookEventReceiver mAddressbookEventReceiver = null;
	private FaxService mFaxService = null;
	private AutoResetTimer mAutoResetTimer = null;
	private BootShortcutEventReceiver mBootShortcutReceiver = null;
	private SmartFaxApplication mApplication = null;
	private SmartAppSystem mAppSystem = null;
	private SmartAppAuth mAppAuth = null;
	private SmartFax mFax = null;
	private SmartAppOwner mAppOwner = null;
	private SmartFaxStartup mFaxStartup = null;
	private SmartFaxReset mFaxReset = null;
	private SmartFaxTelLine mFaxTelLine = null;
	private SmartFaxJobs mFaxJobs = null;
	private SmartFaxFunction mFaxFunction = null;
	private SmartFaxTransmissionStanbyFileFunction mTmFaxFunction = null;
	private SmartAppAddress mAddressBook = null;
	private SmartAppLdap mAppLdap = null;
	private SmartFaxReceiveEmail mManualEmailReceive = null;
	private SmartAppModeSave mModeSave = null;
	private SmartFaxCharge mCharge = null;
	private SmartFaxDispInfo mDispInfo = null;
	/**
	 * Holds the most recent startId passed to onStartCommand. It is null until the first start,
	 * and onCreate sets it to null.
	 */
	private Integer mStartServiceId = null;
	private SmartFaxAddressbookRegist mAddressbookRegist = null;
	private SmartFaxPersonalize mPersonalize;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind creates a new LocalBinder, but every binder returns this same service
		// instance, so in-process clients call its methods directly.
		return new LocalBinder();
	}

	public class LocalBinder extends Binder {
		public SmartFaxService getService() {
			return SmartFaxService.this;
		}
	}

	// boot request sent once for a legacy fax boot
	private BootCommand bootCommand = new BootCommand(
			SmartAppCmdId.REQUEST_SERVICE_BOOT);
	/**
	 * isBooting is true while a boot request is outstanding; isBootSuccessed holds the last
	 * reported result; isFaxExist turns false once a request is canceled.
	 */
	private boolean isBooting = false;
	private boolean isBootSuccessed = false;
	private boolean isFaxExist = true;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG, "onStartCommand() isFaxExist:" + isFaxExist
				+ " ,isBooting:" + isBooting + " ,isBootSuccessed:"
				+ isBootSuccessed);
		// Storing every startId means stopService passes the latest one, and Android's
		// stopSelf(int) stops the service only when that id is the most recent start.
		mStartServiceId = startId;
		// Trace: on the first start with a legacy boot, all flags are at their defaults and the
		// request is sent. A second start while it is pending is blocked by isBooting. After a
		// success, isBootSuccessed blocks it. After a cancel, isFaxExist blocks it, which also
		// keeps the nulled bootCommand from being executed.
		if (isFaxExist && !isBooting && !isBootSuccessed
				&& mBootShortcutReceiver != null
				&& (mBootShortcutReceiver.isLegacyFaxBoot() ||
						mBootShortcutReceiver.isLegacyFaxConnectBoot())) {
			Logger.d(TAG, "isBooting=true");
			isBooting = true;
			executeCommand(bootCommand);
		}
		// The base class handles ACTION_CONTINUE_SERVICE. Not sticky: if the process is killed,
		// the service is not recreated until a new start intent arrives.
		return super.onStartCommand(intent, flags, startId);
	}

	public void stopService() {
		if (mStartServiceId != null) {
			// Does nothing when the service was never started, for example when it is only bound.
			stopSelf(mStartServiceId);
		}
	}

	@Override
	public void onCreate() {

		Logger.i(TAG, "onCreate");

		mApplication = (SmartFaxApplication) getApplication();
		// The application is set up and given this service first, because getters such as
		// getMachineStatus, used by the listener below, delegate to it.
		mApplication.init();
		mApplication.setSmartAppService(this);

		mSystemEventReceiver = new SystemEventReceiver(this);
		mAuthEventReceiver = new AuthEventReceiver();
		mAddressbookEventReceiver = new AddressbookEventReceiver(this);
		mFaxService = FaxService.getService();
		mAutoResetTimer = new AutoResetTimer(new Handler());
		mBootShortcutReceiver = new BootShortcutEventReceiver(this);
		// The listener is registered through a static method and forwards the user-tools-address
		// flag into the application's machine status.
		BootShortcutEventReceiver.setServiceBootListener(new ServiceBootListener() {

			@Override
			public void onReceiveUserToolsAddress(boolean isUserToolsAddress) {
				getMachineStatus().setUserToolsAddress(isUserToolsAddress);
			}
		});

		// create app objects
		mAppSystem = new SmartAppSystem(this, mSystemEventReceiver);
		mAppAuth = new SmartAppAuth(this, mAuthEventReceiver, "FAX");
		mFax = new SmartFax(this, mFaxService);
		mAppOwner = new SmartAppOwner(this, mSystemEventReceiver, "FAX");
		mFaxStartup = new SmartFaxStartup(this);
		mFaxReset = new SmartFaxReset(this, mAutoResetTimer, mFaxService);
		mFaxTelLine = new SmartFaxTelLine(this, mFaxService);
		mFaxJobs = new SmartFaxJobs(this, mFaxService);

		mFaxFunction = new SmartFaxFunction(this, mFaxService);
		mTmFaxFunction = new SmartFaxTransmissionStanbyFileFunction(this, mFaxService);

		mAddressBook = new SmartAppAddress(this, "Fax");
		mAppLdap = new SmartAppLdap(this, "Fax");
		mManualEmailReceive = new SmartFaxReceiveEmail(this, mFaxService);
		mModeSave = new SmartFaxModeSave(this);
		mCharge = new SmartFaxCharge(this, mFaxService);
		mDispInfo = new SmartFaxDispInfo(this, mFaxService);
		mAddressbookRegist = new SmartFaxAddressbookRegist(this, mAddressbookEventReceiver);
		mPersonalize = new SmartFaxPersonalize(this);
		mStartServiceId = null;

		// add functions
		addFunction(mAppSystem);
		addFunction(mAppAuth);
		addFunction(mFax);
		addFunction(mAppOwner);
		addFunction(mFaxStartup);
		addFunction(mFaxReset);
		addFunction(mFaxTelLine);
		addFunction(mFaxJobs);
		addFunction(mFaxFunction);
		addFunction(mTmFaxFunction);
		addFunction(mAddressBook);
		addFunction(mAppLdap);
		addFunction(mManualEmailReceive);
		addFunction(mModeSave);
		addFunction(mCharge);
		addFunction(mDispInfo);
		addFunction(mAddressbookRegist);
		addFunction(mPersonalize);
		// Runs after every addFunction call, so the base class's creation steps happen once the
		// function list is complete.
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The boot-shortcut, system and address-book receivers are released after the base
		// teardown, and the static app-state listener is removed.
		super.onDestroy();
		mBootShortcutReceiver.destroy();
		mSystemEventReceiver.destroy();
		mAddressbookEventReceiver.destroy();
		SmartAppStateReceiver.removeAppStateListener();
	}

	@Override
	public void stopSearchThread() {
		super.stopSearchThread();
	}

	@Override
	public <T extends SmartAppSystem> T getSystem() {
		// These getters use unchecked casts, so the caller picks T. A T that does not match the
		// stored object fails with ClassCastException at the call site.
		return (T) mAppSystem;
	}

	@Override
	public <T extends SmartApp> T getApp() {
		return (T) mFax;
	}

	@Override
	public <T extends SmartAppOwner> T getAppOwner() {
		return (T) mAppOwner;
	}

	@Override
	public <T extends SmartAppStartup> T getStartup() {
		return (T) mFaxStartup;
	}

	@Override
	public <T extends SmartAppReset> T getAppReset() {
		return (T) mFaxReset;
	}

	@Override
	public <T extends SmartAppJobs> T getJobs() {
		return (T) mFaxJobs;
	}

	public SmartFaxTelLine getFaxTelLine() {
		return mFaxTelLine;
	}

	/**
	 * @return the jobSettingHolder
	 */
	public FaxJobSettingDataHolder getJobSettingHolder() {
		// Holders are not cached here; each call asks the application object again.
		return mApplication.getJobSettingHolder();
	}

	/**
	 * @return the destinationSettingHolder
	 */
	public FaxDestinationSettingDataHolder getDestinationSettingHolder() {
		// The cast assumes the application stored a fax-specific destination holder; any other
		// type throws ClassCastException.
		return (FaxDestinationSettingDataHolder) mApplication.getDestinationSettingDataHolder();
	}

	public FaxConfigurationDataHolder getConfigurationDataHolder() {
		return (FaxConfigurationDataHolder) mApplication.getConfigurationDataHolder();
	}
	
	public FaxAuthSettingDataHolder getAuthSettingDataHolder() {
		return (FaxAuthSettingDataHolder) mApplication.getAuthSettingDataHolder();
	}

	/**
	 * @return the faxSettingHolder
	 */
	public FaxSettingDataHolder getFaxSettingDataHolder() {
		return mApplication.getFaxSettingDataHolder();
	}

	public FaxEmailSettingDataHolder getFaxEmailSettingDataHolder() {
		return mApplication.getFaxEmailSettingDataHolder();
	}

	/**
	 * @return the machineStatus
	 */
	public MachineStatus getMachineStatus() {
		return mApplication.getMachineStatus();
	}

	public SmartFaxReceiveEmail getManualEmailReceive() {
		return mManualEmailReceive;
	}

	@Override
	public <T extends SmartAppAuth> T getAuth() {
		return (T) mAppAuth;
	}

	@Override
	public <T extends SmartAppCharge> T getCharge() {
		return (T) mCharge;
	}

	@Override
	public <T extends SmartAppModeSave> T getModeSave() {
		return (T) mModeSave;
	}

	@Override
	public <T extends SmartAppDispInfo> T getDispInfo() {
		return (T) mDispInfo;
	}

	@Override
	public <T extends SmartAppAddress> T getAddress() {
		return (T) mAddressBook;
	}
	
	public SmartFaxPersonalize getSmartFaxPersonalize() {
		return mPersonalize;
	}

	/**
	 * Because this is an inner class, its callbacks write straight into the outer service's boot
	 * flags.
	 */
	class BootCommand extends SmartAppCommand {

		public BootCommand(GenericId commandId) {
			super(commandId);
		}

		@Override
		protected void onCanceled() {
			// A cancel marks the fax as absent, so no later onStartCommand sends the request
			// again.
			isFaxExist = false;
			isBooting = false;
			Logger.i(TAG, "BootCommand::onCanceled() isFaxExist:" + isFaxExist
					+ " ,isBooting:" + isBooting + " ,isBootSuccessed:"
					+ isBootSuccessed);
			// Clearing the field is allowed only because isFaxExist is now false and keeps
			// executeCommand from being reached.
			bootCommand = null;
		}

		@Override
		protected void onExecuted() {
			ParamSet result = getResults();
			// When the key is missing the result is false. Then isBooting and isBootSuccessed are
			// both false, so the next start with a legacy boot sends the same command again.
			isBootSuccessed = result.getBoolean("APPSTATE_RESULT", false);
			isBooting = false;
			Logger.i(TAG, "BootCommand::onExecuted() isFaxExist:" + isFaxExist
					+ " ,isBooting:" + isBooting + " ,isBootSuccessed:"
					+ isBootSuccessed);
		}
	}
}
