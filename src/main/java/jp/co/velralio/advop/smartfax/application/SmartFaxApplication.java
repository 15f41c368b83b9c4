/*
 * Application object for the fax app: onCreate builds each settings holder, manager and data
 * container once, and the typed getters hand them out to the rest of the app. Several holders are
 * taken from the job setting holder rather than created directly, so that holder must exist first.
 * The service reference is null until setSmartAppService stores it, and only then can an uncaught
 * exception trigger a synchronous stop request. setAppStat always adds the fax app state constant
 * to the base call.
 */
package jp.co.velralio.advop.smartfax.application;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.HistoryInfoManager;
import jp.co.velralio.advop.smartapp.application.ImExportManager;
import jp.co.velralio.advop.smartapp.application.ProgramCacheHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.common.impl.SmartAppStateReceiver;
import jp.co.velralio.advop.ssdk.function.fax.FaxJob;

public class SmartFaxApplication extends SmartAppApplication {
    private static final String TAG = "AP:SmFaxApp";
    /**
     * Value that setAppStat inserts as the extra argument of the base overload.
     */
    private static final int APP_STAT_FAX = 2;

    /**
     * Public indices 0 to 4; nothing in this class reads them.
     */
    public static final int COUNTER_INDEX_TENKEY_USED      = 0;
    public static final int COUNTER_INDEX_JOB_START        = 1;
    public static final int COUNTER_INDEX_CUSTOMIZE_START  = 2;
    public static final int COUNTER_INDEX_CUSTOMIZE_END    = 3;
    public static final int COUNTER_INDEX_ONETOUCHJOB      = 4;

    /** 同期コマンドの処理完了待ち時間 (msec). */
    private static final int SYNC_COMMAND_WAIT_TIME = 2000;

    private FaxEmailSettingDataHolder mFaxEmailSettingHolder;
    private FaxJobSettingDataHolder mJobSettingHolder;
    private FaxDestinationSettingDataHolder mDestinationSettingHolder;
    private FaxConfigurationDataHolder mConfigurationDataHolder;
    private FaxTelLineDataHolder mTelLineDataHolder;
    private FaxAuthSettingDataHolder mAuthDataHolder;
    private MachineStatus mMachineStatus;
    private FaxSettingDataHolder mFaxSettingHolder;
    private TransmissionStanbyFileData mTransmissionStanbyFileData;
    private TransmissionStanbyFileAddressData mTransmissionStanbyFileAddressData;
    private FaxJob mFaxJob;
    private FaxProgramInfoManager mProgramInfoManager;
    private FaxProgramCacheHolder mProgramCacheHolder;
    private FaxHistoryInfoManager mHistoryInfoManager;
    private StoredReceptionCommonData mStoredReceptionCommonData;

    private SmartFaxService mSmartFaxService;

    static { Logger.init("SF"); }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first because the destination, fax and fax email holders below are obtained from
        // it.
        mJobSettingHolder = new FaxJobSettingDataHolder(getApplicationContext(), this);
        mDestinationSettingHolder = mJobSettingHolder.getDestinationSettingDataHolder();
        mConfigurationDataHolder = new FaxConfigurationDataHolder(this);
        mTelLineDataHolder = new FaxTelLineDataHolder();
        mAuthDataHolder = new FaxAuthSettingDataHolder();
        // Receives the auth holder created just above, which its fax security getters consult.
        mMachineStatus = new MachineStatus(getContext(), mAuthDataHolder);
        mFaxJob = new FaxJob();
        mFaxSettingHolder = getJobSettingHolder().getFaxSettingDataHolder();
        mFaxEmailSettingHolder = getJobSettingHolder().getFaxEmailSettingDataHolder();
        mTransmissionStanbyFileData = new TransmissionStanbyFileData();
        mTransmissionStanbyFileAddressData = new TransmissionStanbyFileAddressData();
        mProgramInfoManager = new FaxProgramInfoManager(this);
        mProgramCacheHolder = new FaxProgramCacheHolder();
        mHistoryInfoManager = new FaxHistoryInfoManager(this);
        // Registers a fax import/export listener with ImExportManager, bound to this application.
        ImExportManager.setEventListener(new FaxImExportListener(this));
        mStoredReceptionCommonData = new StoredReceptionCommonData();

        // Names the service class for the state receiver; the service instance itself is attached
        // later through setSmartAppService.
        SmartAppStateReceiver.setServiceName(SmartFaxService.class);
        mSmartFaxService = null;
    }

    @Override
    public void onTerminate() {
        // Only the fax job reference is cleared; the other holders are left as they are.
        mFaxJob = null;
    }

    /**
     * Sends REQUEST_APPSTOP and waits at most SYNC_COMMAND_WAIT_TIME (2000 ms) for it to finish.
     * With no service attached nothing is sent and false is logged.
     */
    @Override
    protected void actUncaughtException() {
        Logger.i(TAG, "[START] actUncaughtException()");
        boolean result = false;
        if (mSmartFaxService != null) {
            SmartAppCommand command = new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTOP);
            result = mSmartFaxService.executeSyncCommand(command, SYNC_COMMAND_WAIT_TIME);
        }
        Logger.i(TAG, "[END] actUncaughtException() result:" + result);
    }

    /**
     * Empty; all setup happens in onCreate.
     */
    public void init(){
    }

    public MachineStatus getMachineStatus() {
        return mMachineStatus;
    }

    public TransmissionStanbyFileData getTransmissionStanbyFileData() {
        return mTransmissionStanbyFileData;
    }

    public TransmissionStanbyFileAddressData getTransmissionStanbyFileAddressData() {
        return mTransmissionStanbyFileAddressData;
    }

    public FaxJob getFaxJob() {
        return mFaxJob;
    }

    /**
     * The unchecked casts in these getters take effect at the caller's assignment: asking for a T
     * that the stored object does not extend fails there with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ConfigurationDataHolder> T getConfigurationDataHolder() {
        return (T)this.mConfigurationDataHolder;
    }

    public FaxTelLineDataHolder getFaxTelLineDataHolder() {
        return this.mTelLineDataHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends DestinationSettingDataHolder> T getDestinationSettingDataHolder() {
        return (T)this.mDestinationSettingHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends AuthSettingDataHolder> T getAuthSettingDataHolder() {
        return (T)this.mAuthDataHolder;
    }

    /**
     * Returns the holder taken from the job setting holder in onCreate, not a separate instance.
     */
    @SuppressWarnings("unchecked")
	public <T extends FaxSettingDataHolder> T getFaxSettingDataHolder() {
        return (T)this.mFaxSettingHolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends FaxEmailSettingDataHolder> T getFaxEmailSettingDataHolder() {
        return (T) this.mFaxEmailSettingHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ProgramCacheHolder> T getProgramCacheHolder() {
        return (T)this.mProgramCacheHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends HistoryInfoManager> T getHistoryInfoManager() {
        return (T) this.mHistoryInfoManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ProgramInfoManager> T getProgramInfoManager() {
        return (T) this.mProgramInfoManager;
    }

    public StoredReceptionCommonData getStoredReceptionCommonData() {
        return mStoredReceptionCommonData;
    }

    @Override
    public FaxJobSettingDataHolder getJobSettingHolder() {
        return mJobSettingHolder;
    }

    /**
     * Forwards every argument to the six-argument base overload and inserts APP_STAT_FAX (2)
     * before errType.
     */
    @Override
    public void setAppStat(String serviceNm, int appStat, String appId, String comJobId, int errType) {
        super.setAppStat(serviceNm, appStat, appId, comJobId, APP_STAT_FAX, errType);
    }

    /**
     * The cast requires a SmartFaxService; any other SmartAppService fails here with
     * ClassCastException.
     */
    @Override
    public void setSmartAppService(SmartAppService service) {
        this.mSmartFaxService = (SmartFaxService) service;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends SmartAppService> T getSmartAppService() {
        return (T) this.mSmartFaxService;
    }
}
