package jp.co.velralio.advop.smartfax.ui.main;

import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.GrayoutFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;

/**
 * Screen for the fax app. Program calls and history calls both feed through here and may restart
 * the app with new boot parameters.
 */
public class MainActivity extends SmartAppActivity implements FaxUIManager {
    private boolean mStarted = false;
    private SmartAppCommand mAppStart;
    private Bundle mBootParams = null;
    private Bundle mCallingParams = null;
    private SmartFaxService mSmartApp;
    
    /**
     * Line state checked by TelLineStatus.isHandset. While the handset is in use, program and
     * history results are trimmed by the checkOnhook resets.
     */
    String mTelLineStatus = "idle";

	/**
	 * Event ID passed as EVENT_ID in the S/MIME validation request for a program call, so the
	 * reply arrives on the local event map.
	 */
	private enum LocalUIEventId implements GenericId {
        UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL,
    }

    /**
     * Lookup order is the general map, then the fax map, then the local map. If an ID is in more
     * than one map, the earliest map wins.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Check map.
        UIEventReceiver receiver = mUIEventMap.get(action);
        if (receiver == null) {
            // Check fax ui event map.
            receiver = mFaxUIEventMap.get(action);
        }
        if (receiver == null) {
            // Check local ui event map.
            receiver = mLocalUIEventMap.get(action);
        }
        return receiver;
    }

	/**
	 * Clears the selected e-mail transmission result entry only for the four listed certificate
	 * errors. Any other code, or a null code or service, leaves the holder unchanged.
	 */
	private void eliminateEmailTxResult(String errorCode) {

        if (mSmartApp == null) {
            Logger.e("MainAct", "eliminateEmailTxResult mSmartApp is null.");
            return;
        }
		if (errorCode == null) {
			Logger.e("MainAct", "eliminateEmailTxResult errorCode is null.");
			return;
		}
		// error list
		List<String> eliminateList = new ArrayList<>();
		eliminateList.add(ValidateSMIMEFragment.CertificateError.ERROR_NO12
				.toString());
		eliminateList.add(ValidateSMIMEFragment.CertificateError.ERROR_NO14
				.toString());
		eliminateList.add(ValidateSMIMEFragment.CertificateError.ERROR_NO30
				.toString());
		eliminateList.add(ValidateSMIMEFragment.CertificateError.ERROR_NO35
				.toString());

		if (eliminateList.contains(errorCode)) {
            FaxSettingDataHolder holder = mSmartApp.getFaxSettingDataHolder();
			holder.setSelectedEmailTransmissionResultEntry(null);
			holder.setSelectedEmailTransmissionResultEntryId(null);
			ParamSet param = new ParamSet();
			// Update job setting.
			sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
		}
	}

    /**
     * If destinations are already set, nothing is loaded yet. The request is kept in
     * mCallingParams and the user is warned that those destinations will be cancelled.
     */
    private void requestCallProgram(int progNo) {
        Bundle bootParams = new Bundle();
        bootParams.putInt("PROGRAM_NO", progNo);

        if (getTotalCount() > 0) {
            mCallingParams = bootParams;
            // Cancel all transmission target, and call program.
            ParamSet messageParam = new ParamSet();
            messageParam.put("ORIGINAL_MSG", MessageId.MSG_FAX_PROGRAM_DEST_WILL_BE_CANCELLED);
            sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
            return;
        }
        mCallingParams = null;
        // Load the program from the cache if the service is available.
        if (mSmartApp != null) {
            SmartAppModeSave modeSave = mSmartApp.getModeSave();
            // A RESULT_CODE of -1 means the program is not in the cache. Any other code is handled
            // in place, with no restart.
            ParamSet result = modeSave.loadProgramCache(progNo);
            int resultCode = result.getInt("RESULT_CODE", -1);
            if (resultCode != -1) {
                updateProgramResult(result);
                return;
            }
        }
        // On a cache miss, the app is restarted with a new start command that carries PROGRAM_NO
        // in its boot params. mStarted is cleared first so the restart counts as a fresh start.
        mStarted = false;
        // Replace with start command because change boot params.
        ParamSet params = new ParamSet();
        params.put("BOOT_PARAMS", bootParams);
        mAppStart = new SmartAppStartCommand(params);
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
        // Wait if service is null.
        if (mSmartApp != null) {
            mSmartApp.executeCommand(mAppStart);
        }
    }

    /**
     * Same flow as requestCallProgram, but there is no cache step, so a history call always goes
     * through a restart.
     */
    private void requestHistory(String historyData) {
        Bundle bootParams = new Bundle();
        bootParams.putString("INFO_JOB_DATA", historyData);

        if (getTotalCount() > 0) {
            mCallingParams = bootParams;
            // Cancel all transmission target, and call history.
            ParamSet params = new ParamSet();
            params.put("ORIGINAL_MSG", MessageId.MSG_FAX_HISTORY_DEST_WILL_BE_CANCELLED);
            sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
            return;
        }
        mCallingParams = null;
        mStarted = false;
        // Replace with start command because change boot params.
        ParamSet params = new ParamSet();
        params.put("BOOT_PARAMS", bootParams);
        mAppStart = new SmartAppStartCommand(params);
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
        // Wait if service is null.
        if (mSmartApp != null) {
            mSmartApp.executeCommand(mAppStart);
        }
    }

    /**
     * Only queues the change on the caller's transaction, and only when the fragment exists and is
     * hidden. The caller must commit it.
     */
    private void showFragment(FragmentTransaction trans, String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.isHidden()) {
            Logger.d("MainAct", "Show fragment:" + tag);
            trans.show(fragment);
        }
    }

    /**
     * Only queues the change when the fragment exists and is visible. The caller commits.
     */
    private void hideFragment(FragmentTransaction trans, String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null && !fragment.isHidden()) {
            Logger.d("MainAct", "Hide fragment:" + tag);
            trans.hide(fragment);
        }
    }

    private void updateProgramResult(ParamSet result) {
        // PROGRAM_NO is dropped from the boot params once a result arrives, whatever the outcome.
        if (mBootParams != null) {
            mBootParams.remove("PROGRAM_NO");
        }
        int resultCode = result.getInt("RESULT_CODE", -1);
        // -1 shows a "can't load" dialog. -2 is an auth error and returns quietly. Both stop
        // before any settings change.
        if (resultCode == -1) {
            Logger.d("MainAct", "Can't load program");
            DialogFragment dialog = new BlueDialogFragment.Builder().
                    setOpenBuzzer(1).
                    setMessage(R.string.txid_scmn_d_009, new String[] {}).
                    setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true).
                    setAppReset(false, true).
                    build();
            ParamSet paramDialog = new ParamSet();
            paramDialog.put("DIALOG_FRAGMENT", dialog);
            paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
            sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
            return;
        } else if (resultCode == -2) {
            Logger.d("MainAct", "Can't load program. auth error.");
            return;
        }
        // In handset mode, the handset resets are merged into the result code. For example,
        // program code 2 plus handset code 1 gives 3.
        if(SmartFaxCmdId.TelLineStatus.isHandset(mTelLineStatus)) {
        	int handsetResultCode = checkOnhookHandsetDataHolder();
        	resultCode = getResultCode(resultCode, handsetResultCode);
        }

        ParamSet param = new ParamSet();
        // Update job setting.
        sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
        checkValidateSmimeForProgramCall();
        if(resultCode == 1) {
            ParamSet messageParam = new ParamSet();
            messageParam.put("ORIGINAL_MSG",
            		MessageId.MSG_FAX_PROGRAM_CANNT_ADD_SOME_SETTING);
            sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
        }else if(resultCode == 2) {
            ParamSet messageParam = new ParamSet();
            messageParam.put("ORIGINAL_MSG",
            		MessageId.MSG_FAX_PROGRAM_CANNT_ADD_SOME_ADDRESSBOOK);
            sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
        }else if(resultCode == 3) {
            ParamSet messageParam = new ParamSet();
            messageParam.put("ORIGINAL_MSG",
            		MessageId.MSG_FAX_PROGRAM_CANNT_ADD_SOME_ADDRESSBOOK_AND_SOME_SETTING);
            sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
        }

        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_POPUPWINDOW, null));
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_RESET_BASE_SETTING, null));

        // Pads the program number to three digits with ASCII digits, so 7 becomes "007" and the
        // toast reads "<007> name".
        String progNo = String.format(Locale.ENGLISH, "%1$03d", result.getInt("PROGRAM_NO", 0));
        String progName = result.getString("PROGRAM_NAME", "");
        showToast("<" + progNo + "> " + progName, 0);

        FaxJobSettingDataHolder faxJobSettingDataHolder =
        		((SmartFaxApplication)getApplication()).getJobSettingHolder();
        faxJobSettingDataHolder.checkChangeDefault();
    }

    /**
     * Returns 0 for nothing reset, 1 for settings only, 2 for destinations only, 3 for both. All
     * three resets always run because each one changes its holder. The fax setting and job resets
     * both count as settings.
     */
    private int checkOnhookHandsetDataHolder() {
        int handsetResultCode = 0;
		boolean isResetSomAddress = false;
        boolean isResetSomeSetting = false;
        if(resetOnhookHandsetFaxSettingDataHolder()) {
        	isResetSomeSetting = true;
        }
        if(resetOnhookHandsetFaxDestDataHolder()) {
        	isResetSomAddress = true;
        }
        if(resetOnhookHandsetJobDataHolder()) {
        	isResetSomeSetting = true;
        }
        if(isResetSomeSetting && isResetSomAddress) {
        	handsetResultCode = 3;
        }else if(isResetSomeSetting) {
        	handsetResultCode = 1;
        }else if(isResetSomAddress) {
        	handsetResultCode = 2;
        }else {
        	handsetResultCode = 0;
        }
		return handsetResultCode;
	}

	/**
	 * Merges two codes from 0 to 3 into one. The result is the same in either argument order.
	 * Examples: 0 and 2 give 2, 1 and 1 give 1, 1 and 2 give 3, and any 3 gives 3. Any value
	 * outside 0 to 3 throws IllegalArgumentException.
	 */
	private int getResultCode(int handsetResultCode, int callResultCode) {
        boolean address = false;
        boolean setting = false;
        boolean address_setting = false;
        List<Integer> list = new ArrayList<>();
        list.add(handsetResultCode);
        list.add(callResultCode);
        for(int code: list) {
            switch (code) {
            case 0:
                continue;
            case 1:
                setting = true;
                continue;
            case 2:
                address = true;
                continue;
            case 3:
                address_setting = true; // RETURN 3
                continue;
            default:
                throw new IllegalArgumentException("illeagal code");
            }
        }
        return (address && !setting && !address_setting)  ? 2
                : (!address && setting && !address_setting) ? 1
                : (!address && !setting && !address_setting) ? 0
                : 3;
    }

	@Override
	public boolean resetOnhookHandsetFaxSettingDataHolder() {
		boolean isReset = false ;
		
        SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
        FaxSettingDataHolder  settingDH = app.getFaxSettingDataHolder();

        // Send-later is turned off along with its time, hour and minute, so none of these stay
        // behind.
        if(settingDH.getSelectedSendLater()) {
            settingDH.setSelectedSendLater(false);
            settingDH.setSelectedSendLaterTime(null);
            settingDH.setSelectedSendLaterTimeHour(null);
            settingDH.setSelectedSendLaterTimeMinute(null);
            isReset = true;
        }
        
        return isReset;
	}
	
	@Override
	public boolean resetOnhookHandsetFaxDestDataHolder() {
		
        SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
        // FAX DESTINATION SETTING
        FaxDestinationSettingDataHolder destSettingDH = 
        		(FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
		boolean isReset = false;
        // The count is read before reset() clears the holder. Reset always runs, even when there
        // are no destinations.
        if(destSettingDH.getDestinationNum() > 0) {
        	isReset = true;
        }
        destSettingDH.reset();
        // default FAX
        if (destSettingDH.getSelectedDestinationKind() != DestinationKind.FAX) {
            destSettingDH.setSelectedDestinationKind(DestinationKind.FAX);
        }
        
        return isReset;
	}
	
	@Override
	public boolean resetOnhookHandsetJobDataHolder() {
        SmartFaxApplication app = (SmartFaxApplication) getSmartAppApplication();
        FaxJobSettingDataHolder jobSettingDH = app.getJobSettingHolder();
        boolean isReset = false;

        // Job Setting
        if (jobSettingDH.getSelectedOriginalPreview() == OriginalPreview.ON) {
            jobSettingDH.setSelectedOriginalPreview(OriginalPreview.OFF);
            isReset = true;
        }
        if (jobSettingDH.getSelectedOriginalSize() == OriginalSize.MIXED) {
            jobSettingDH.setSelectedOriginalSize(OriginalSize.AUTO);
            isReset = true;
        }
        if (jobSettingDH.getSelectedOriginalSide() != OriginalSide.ONE_SIDE) {
            jobSettingDH.setSelectedOriginalSide(OriginalSide.ONE_SIDE);
            isReset = true;
        }
        if (jobSettingDH.getSelectedStartFrom() != StartFrom.OFF) {
            jobSettingDH.setSelectedStartFrom(StartFrom.OFF);
            isReset = true;
        }

        return isReset;

	}
	
	private void checkValidateSmimeForProgramCall() {

        if (mSmartApp == null) {
            Logger.e("MainAct", "checkValidateSmimeForProgramCall mSmartApp is null.");
            return;
        }
		FaxSettingDataHolder holder = mSmartApp.getFaxSettingDataHolder();
        jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry = holder.getSelectedEmailTransmissionResultEntry();
        // Validation runs only when a result entry was loaded with the program.
        if (entry != null) {
        	boolean isGroup = isGroup(entry);
            validateSenderResultCertification(entry, isGroup);
        }

	}

	boolean validateSenderResultCertification(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry, boolean isGroup) {

		ParamSet params = new ParamSet();
		params.putString("VALIDATE_TYPE", entry.getCertificateData()
				.getEncryption());
		params.putString("FRAGMENT_TAG", "MainActivityLocalTag");
		params.put("EVENT_ID", LocalUIEventId.UIEVENT_CONFIRM_VALIDATE_PROGRAM_CALL);
		params.putStringArray("ENTRY_ID",
				new String[] { entry.getEntryId() });
		params.put(
				"VALIDATE_SMIME_TYPE",
				isGroup == true ? FaxUIEventId.ValidateSMIMEType.CALL_PROGRAM_GROUP
						: FaxUIEventId.ValidateSMIMEType.CALL_PROGRAM);

		// RESULT is read back from the same params after dispatch. If no receiver stored one, the
		// default -99 makes this return false. It returns true only for 0 or -1.
		sendUIEvent(new UIEvent(this,
				FaxUIEventId.UIEVENT_VALIDATE_SMIME, params));

		int result = params.getInt("RESULT", -99);
		return result == 0 || result == -1;
	}

	boolean isGroup(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
		List<String> kindList = entry.getEntryKind();
		// A null kind list counts as not a group.
		return kindList == null ? false : kindList.contains("group");
	}

    public void updateHistoryResult(int resultCode) {
        // -1 and -2 end the history call with no settings update and no message.
        if (resultCode == -1 || resultCode == -2) {
            Logger.d("MainAct", "Can't load program");
            return;
        }
        FaxJobSettingDataHolder faxJobSettingDataHolder =
				((SmartFaxApplication)getApplication()).getJobSettingHolder();
        faxJobSettingDataHolder.checkChangeDefault();
        
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_CLOSE_POPUPWINDOW, null));
        sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_RESET_BASE_SETTING, null));
		// Handset resets are merged the same way as for program calls. The merged code selects the
		// message.
		int result = resultCode;
		if (SmartFaxCmdId.TelLineStatus.isHandset(mTelLineStatus)) {
			int handsetResultCode = checkOnhookHandsetDataHolder();
			result = getResultCode(resultCode, handsetResultCode);
		}
		// INFO_JOB_DATA is dropped once the result is handled.
		if (mBootParams != null
				&& mBootParams.containsKey("INFO_JOB_DATA")) {
			mBootParams.remove("INFO_JOB_DATA");
		}

		ParamSet param = new ParamSet();
		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
		ParamSet messageParam = new ParamSet();
		switch (result) {
		case 1:
			messageParam
					.put("ORIGINAL_MSG",
							MessageId.MSG_FAX_HISTORY_CANNT_ADD_SOME_JOB_SETTING);
			break;
		case 2:
			messageParam
					.put("ORIGINAL_MSG",
							MessageId.MSG_FAX_HISTORY_CANNT_ADD_SOME_ADDRESSBOOK);
			break;
		case 3:
			messageParam
					.put("ORIGINAL_MSG",
							MessageId.MSG_FAX_HISTORY_CANNT_ADD_SOME_JOB_SETTING_AND_ADDRESSBOOK);
			break;
		// Code 0 shows no message. Any code without a case also ends here.
		default://  call history success: do nothing
			return;
		}
		sendUIEvent(new UIEvent(this, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));

	}

    private void onStartHistory(Bundle bootParams) {
        String data = bootParams.getString("INFO_JOB_DATA");
        // If the history data can't be loaded, it is removed from the boot params and the buzzer
        // sounds. Otherwise a restart is requested.
        if (!isEnableLoadHistory(data)) {
            bootParams.remove("INFO_JOB_DATA");
            // clear job data and sound the buzzer.
            Buzzer.onBuzzer(1);
        } else {
            sendUIEvent(new UIEvent(this, UIEventId.UIEVENT_REQUEST_RESTART, null));
        }
    }

    private boolean isEnableLoadHistory(String data) {
        if (data == null) {
            Logger.d("MainAct", "Can't load hisotry. data is null");
            return false;
        } else if (mSmartApp == null) {
            Logger.d("MainAct", "Can't judge load hisotry. can't get service");
            return false;
        } else {
            SmartAppJobs.JobsState state = mSmartApp.getJobs().getJobsState();
            // Loading is refused while jobs are running or reserving. It is also refused when
            // there is no data or no service.
            if (SmartAppJobs.JobsState.RUNNING.equals(state) || SmartAppJobs.JobsState.RESERVING.equals(state)) {
                Logger.d("MainAct", "Can't load hisotry. job running:" + state);
                return false;
            }
            return true;
        }
    }

    private boolean isResumed_2() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE) ;
        // Checks only the top activity of the most recent task and compares its package with this
        // app's package.
        List<ActivityManager.RunningTaskInfo> appProcessList = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo currentApp = appProcessList.get(0) ;
        String foregroundPackageName = currentApp.topActivity.getPackageName();
        Logger.v("MainAct", "foregroundPackageName: " + foregroundPackageName);
        Logger.v("MainAct", "MyPackageName: " + getPackageName()) ;
        if(foregroundPackageName.equals(getPackageName())){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void showPleaseWait() {
        Logger.d("MainAct", "showPleaseWait()");
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag("smartapp.pleasewait");
        // A single shared mask under a fixed tag. executePendingTransactions makes the fragment
        // findable at once, so a second call doesn't add another mask. commitAllowingStateLoss
        // lets it commit after the state is saved.
        if (pleaseWait == null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(R.id.smartapp_main_setting_mask,
                    GrayoutFragment.newInstance(), "smartapp.pleasewait");
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void showPleaseWait(String tag) {
        Logger.d("MainAct", "showPleaseWait(String tag)");
        FragmentManager manager = getFragmentManager();
        Fragment pleaseWait = manager.findFragmentByTag(tag);
        if (pleaseWait == null) {
            FragmentTransaction trans = manager.beginTransaction();
            // Uses add, not replace, so masks with different tags can coexist in this container. A
            // repeated tag is ignored.
            trans.add(R.id.smartapp_main_pleasewait_tag,
                    GrayoutFragment.newInstance(), tag);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

}
