/*
 * Drives the fax app's options menu: it decides which entries are visible from job state, startup
 * state, HDD connection and access roles, and turns each pick into a popup, a confirmation dialog
 * or a service command. Picks are posted as UI events through the UI manager, and the confirm
 * buttons of those dialogs post events that come back through getActions and getActionReceiver to
 * the receiver maps below. The program entries take a detour: a check command runs first, and if
 * the address book must be reloaded the chosen menu id is parked in mProgramRIdAfterAllChange
 * until a later event replays it. Several popups switch touch off on the UI manager before they
 * are shown, and showProgramDialog reads that flag together with the parked id.
 */
package jp.co.velralio.advop.smartfax.ui.main;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxReset;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.address.AddressBookSortFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxProgramFragment;
import jp.co.velralio.advop.smartfax.ui.history.HistoryListFragment;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.smartfax.ui.sendSetting.CustomizeMenuFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SendSettingFragment;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class MenuFragment extends SmartAppFragment {
	private final static String TAG = "UI:MI:MenuFrg";
	/**
	 * Zero stands for "no program call pending" in mProgramRIdAfterAllChange, so it must never
	 * equal one of the menu ids it is compared against.
	 */
	private static final int UNKNOWN_RID = 0;
	// Menu id of the program function to run once the address book has been reloaded
	private int mProgramRIdAfterAllChange = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Without this the framework would never call onCreateOptionsMenu or onPrepareOptionsMenu
		// for this fragment.
		this.setHasOptionsMenu(true);
	}

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
									LocalUIEventId.UIEVENT_CONFIRM_NOT_REGIST_ADDRESS,
				   					FaxUIEventId.UIEVENT_DEFAULT_SETTING,
				   					FaxUIEventId.UIEVENT_FACTORY_SETTING,
				   					FaxUIEventId.UIEVENT_SHOW_EDIT_PROGRAM,
				   					FaxUIEventId.UIEVENT_SHOW_REGIST_PROGRAM,
				   					FaxUIEventId.UIEVENT_SHOW_PROGRAM_AFTER_ALL_CHANGE
				};
	}

	@Override
	protected UIEventReceiver getActionReceiver(final GenericId action) {
		// The local map is tried first and the fax map second. EnumMap.get returns null for a key
		// of another enum type, so passing a FaxUIEventId to the local map is harmless; an action
		// found in neither map yields null.
		UIEventReceiver local_receiver = mLocalUIEventMap.get(action);
		if (null == local_receiver) {
			UIEventReceiver receiver = mFaxUIEventMap.get(action);
			local_receiver = receiver != null ? receiver : null;
		}
		return local_receiver;
	}

	/**
	 * Events that only this fragment raises, kept apart from the shared fax event ids.
	 */
	enum LocalUIEventId implements GenericId {
		UIEVENT_CONFIRM_NOT_REGIST_ADDRESS,
	}

	/**
	 * Filled through an instance initializer on an anonymous EnumMap subclass, so the receivers
	 * capture this fragment and call its methods when an event arrives.
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{

			put(FaxUIEventId.UIEVENT_SHOW_EDIT_PROGRAM, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					showProgramDialog("edit","program");
				}
			});

			put(FaxUIEventId.UIEVENT_SHOW_REGIST_PROGRAM, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					// Goes straight to the variant that does not register destinations, the same
					// dialog that callProgramRegist(false) opens.
					showProgramDialog("regist_not_dest","program");
				}
			});

			put(FaxUIEventId.UIEVENT_DEFAULT_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					FaxUIManager manager = (FaxUIManager) getUIManager();
					// Reached from the positive button of the onSetDefault dialog; the command's
					// onExecuted then shows the completion notice.
					manager.getFaxService().executeCommand(new SetDefaultSettingCommand());
				}
			});

			put(FaxUIEventId.UIEVENT_FACTORY_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					FaxUIManager manager = (FaxUIManager) getUIManager();
					// Reached from the positive button of the onSetFactory dialog.
					manager.getFaxService().executeCommand(new SetFactorySettingCommand());
				}
			});
			// Replays the program entry parked by CheckAllChangenumCommand once the address book
			// reload has finished.
			put(FaxUIEventId.UIEVENT_SHOW_PROGRAM_AFTER_ALL_CHANGE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					switch(mProgramRIdAfterAllChange) {
						// No parked entry, so the event is ignored.
						case UNKNOWN_RID:
							break;
						case R.id.menu_regist:
						case R.id.menu_call:
						case R.id.menu_manage:
							// The call runs before the field is cleared because showProgramDialog
							// lets the popup through while touch is off only when an id is still
							// parked; clearing first would let the touch check drop the replay.
							callProgramFunction(mProgramRIdAfterAllChange);
							mProgramRIdAfterAllChange = UNKNOWN_RID;
	                		break;
	                	default:
	                		// Only the three program menu ids are ever stored here, so any other
	                		// value means the field was corrupted.
	                		throw new IllegalStateException("Invalid Program R.id");
					}
				}
			});
		}
	};

	final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(LocalUIEventId.class) {
		{
			put(LocalUIEventId.UIEVENT_CONFIRM_NOT_REGIST_ADDRESS, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(final UIEvent event) {
                    // Positive answer to the confirmation from showConfirmNotRegistAddress: the
                    // program is registered without its destinations. The negative button has no
                    // event, so it only closes the dialog.
                    callProgramRegist(false);
                }
            });
		}
	};

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.main, menu);
		// Hides the entries right away while jobs are busy or startup is unfinished.
		// onPrepareOptionsMenu runs afterwards and decides the final visibility.
		if(isShowMessage()) {
		    disableAllMenu(menu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		if (menu == null) {
			return;
		}
		// Everything starts hidden, and each branch below makes visible only what is allowed, so
		// an early return leaves the menu empty. menu_function_sort is not in disableAllMenu; its
		// visibility is set only in the HDD branch.
		disableAllMenu(menu);

		if(getUIManager().getAppService() == null) {
		    return;
		}
		SmartAppJobs.JobsState jobs_state = getUIManager().getAppService().getJobs().getJobsState();
		// While jobs are initializing the menu stays fully hidden.
		if (SmartAppJobs.JobsState.INITIALIZING.equals(jobs_state)) {
			Logger.d(TAG, "Menu ready");
		}
		else {
		    FaxUIManager mUIManager = (FaxUIManager)getUIManager();
		    if(isShowMessage()) {
                Logger.d(TAG, "Invalid menu, in show message");
		    }else{
        		// The address entry is shown by default. When an HDD is connected the access-role
        		// check below can hide it again; otherwise it stays visible.
        		menu.findItem(R.id.menu_address).setVisible(true);
        		// History, address sort, the program entries and function sort all need a
        		// connected HDD. Default and factory settings below do not.
        		if(getUIManager().getAppService().getSystem().getHddState() != SmartAppSystem.HddState.NOT_CONNECT) {
        		    menu.findItem(R.id.menu_history).setVisible(true);
        			if (AccessRoles.canAddressSort(mUIManager.getFaxService().getAuthSettingDataHolder(), 
        					mUIManager.getFaxService().getConfigurationDataHolder())) {
        			    Logger.i(TAG, "Enable menu address sort");
        				menu.findItem(R.id.menu_address).setVisible(true);
        			}else{
        				menu.findItem(R.id.menu_address).setVisible(false);
        			}
        			boolean isCanProgramEdit = AccessRoles.canProgramEdit(mUIManager.getFaxService().getAuthSettingDataHolder(), 
        					mUIManager.getFaxService().getConfigurationDataHolder());
        			// Edit permission controls both the register entry here and the manage entry
        			// further down; call permission is checked on its own.
        			if(isCanProgramEdit) {
        			    Logger.i(TAG, "Enable menu program edit");
        				menu.findItem(R.id.menu_regist).setVisible(true);
        			}
        			if(AccessRoles.canProgramCall(mUIManager.getFaxService().getAuthSettingDataHolder(), 
        					mUIManager.getFaxService().getConfigurationDataHolder())) {
        			    Logger.i(TAG, "Enable menu program call");
        				menu.findItem(R.id.menu_call).setVisible(true);
        			}
        			if(isCanProgramEdit) {
        			    Logger.i(TAG, "Enable menu program edit");
        			    menu.findItem(R.id.menu_manage).setVisible(true);
        			}
        			MenuItem itemSort = menu.findItem(R.id.menu_function_sort);
        			boolean isVisible = false;
                    Fragment topFragment = getUIManager().getCurrentFragment();
                    SmartFaxPersonalize personalize = ((SmartFaxService) getUIManager().getAppService()).getSmartFaxPersonalize();
                    // Function sort appears only when the top screen is the send-setting screen
                    // and personalization is idle. For example, the history list on top, or
                    // personalization busy, keeps it hidden.
                    if (topFragment != null
                        && topFragment instanceof SendSettingFragment
                        && personalize.getCustomState() == SmartFaxPersonalize.CustomState.IDLE) {
                        isVisible = true;
                    }
                    itemSort.setVisible(isVisible);
        		}
        		if(AccessRoles.canSetDefault(mUIManager.getFaxService().getAuthSettingDataHolder(), 
        				mUIManager.getFaxService().getConfigurationDataHolder())) {
        		    Logger.i(TAG, "Enable menu default");
        			menu.findItem(R.id.menu_default).setVisible(true);
        		}
        		if(AccessRoles.canSetFactory(mUIManager.getFaxService().getAuthSettingDataHolder(), 
        				mUIManager.getFaxService().getConfigurationDataHolder())) {
        		    Logger.i(TAG, "Enable menu factory");
        			menu.findItem(R.id.menu_factory).setVisible(true);
        		}
    		}
    	}
    }

	/**
	 * Hides the seven role-dependent entries. menu_function_sort is left alone, so its previous
	 * visibility holds until onPrepareOptionsMenu sets it.
	 */
	void disableAllMenu(final Menu menu)
	{
		menu.findItem(R.id.menu_history).setVisible(false);
		menu.findItem(R.id.menu_regist).setVisible(false);
		menu.findItem(R.id.menu_call).setVisible(false);
		menu.findItem(R.id.menu_manage).setVisible(false);
		menu.findItem(R.id.menu_default).setVisible(false);
		menu.findItem(R.id.menu_factory).setVisible(false);
		menu.findItem(R.id.menu_address).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
        // Stays false for unknown ids and when the program entries cannot reach the service, so
        // the framework may pass the pick on to other handlers.
        boolean retValue = false;

	    // Every pick restarts the auto-reset timer, even when the pick is not handled.
	    resetTimer();
        if (closeSettingWindowByOkay()){
            retValue =  true;
            int itemId = item.getItemId();
            switch(itemId) {
            case R.id.menu_history:
                onHistory();
                break;
            case R.id.menu_address:
            	onDisplayAddressBookSetting();
            	break;
            case R.id.menu_regist:
            case R.id.menu_call:
            case R.id.menu_manage:
                if(getUIManager() != null && getUIManager().getAppService() != null) {
                    // The program entries do not open directly; the check command's onExecuted
                    // decides whether to open now or after an address book reload.
                    getUIManager().getAppService().executeCommand(new CheckAllChangenumCommand(itemId));
                } else {
                    retValue = false;
                }
                break;
            case R.id.menu_default:
                onSetDefault();
                break;
            case R.id.menu_factory:
                onSetFactory();
                break;
            case R.id.menu_function_sort:
                showCustomizeMenuDialog();
                break;
            default:
                retValue = false;
                break;
            }
        }
        return retValue;
    }

    /**
     * Returns quietly when no app service is bound yet, so picks made during startup do not fail
     * here.
     */
    private void resetTimer() {
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if(service == null) {
            return;
        }
        ((SmartFaxReset) service.getAppReset()).startTimer(null);
    }
	
	/**
	 * Maps a program menu id to its dialog and ignores any other id. Both the direct path and the
	 * replay after a reload end here.
	 */
	private void callProgramFunction(int rid) {
	    switch(rid) {
        case R.id.menu_regist:
            onProgramRegist();
            break;
        case R.id.menu_call:
            onProgramCall();
            break;
        case R.id.menu_manage:
            onProgramEdit();
            break;
         default:
             break;
	    }
	}

	@Override
	public void onOptionsMenuClosed(final Menu menu) {
	    Buzzer.onBuzzer(0);
	}

	// True while jobs are busy or the application has not finished starting up
	private boolean isShowMessage() {
	    FaxUIManager mUIManager = (FaxUIManager)getUIManager();
	    if(mUIManager == null || getUIManager().getAppService() == null) {
	        return false;
	    }
        SmartAppJobs.JobsState jobs_state = mUIManager.getFaxService().getJobs().getJobsState();
        if (!(SmartAppJobs.JobsState.IDLING.equals(jobs_state))) {
            Logger.i(TAG, "Status not idle"+ jobs_state);
         }else {
                SmartAppStartup.StartupState startup_state = getUIManager().getAppService().getStartup().getStartupState();
                if (SmartAppStartup.StartupState.RUN.equals(startup_state)) {
                    return false;
                }
         }
	    return true;
	}
	
	private void onDisplayAddressBookSetting() {
	    Logger.i(TAG, "Menu click display address book setting");
	    // Another popup is open or opening, so the click is dropped to avoid stacking two popups.
	    if(!getUIManager().isTouchable()) {
        	Logger.d(TAG, "Ignore click");
        }
        else {
    	    showDisplayAddressBookSettingDialog();
        }
	}
	private void onProgramRegist() {
		SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
		Logger.i(TAG, "Menu click program regist");
		// Without edit permission the click does nothing.
		boolean isCan = AccessRoles.canProgramEdit(app.getAuthSettingDataHolder(), 
				app.getConfigurationDataHolder());
		if(isCan) {
		    // A confirmation is needed only when the machine limits destination address use and at
		    // least one destination is already set. For example, with the limit on and 2
		    // destinations it asks; with 0 destinations, or the limit off, it registers them
		    // directly.
		    if (app.getMachineStatus().getDestAddressUseLimitFax() && app.getDestinationSettingDataHolder().getDestinationNum() > 0) {
				showConfirmNotRegistAddress();
			} else {
				callProgramRegist(true);
			}
		}
	}

	void showConfirmNotRegistAddress() {
        // The positive button posts UIEVENT_CONFIRM_NOT_REGIST_ADDRESS back to this fragment; the
        // negative button posts nothing.
        DialogFragment dialog = new BlueDialogFragment.Builder().
                setOpenBuzzer(1).
                setMessage(R.string.txid_fax_dialg_msg_dest_cannot_register_program, new String[0]).
                setPositiveButton(R.string.txid_fax_dialg_btn_register, LocalUIEventId.UIEVENT_CONFIRM_NOT_REGIST_ADDRESS, true).
                setNegativeButton(R.string.txid_fax_dialg_btn_not_register, null, true).
                setAppReset(false, true).
                build();

        ParamSet param = new ParamSet();
        param.put("DIALOG_FRAGMENT", dialog);
        param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
        // The dialog is shown by the UI manager, not by this fragment; it finds the dialog under
        // the keys DIALOG_FRAGMENT and FRAGMENT_TAG.
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));

	}

	/**
	 * true opens the normal register mode; false opens the mode that leaves out the destinations.
	 */
	void callProgramRegist(boolean checkRegistAddress) {
		if(checkRegistAddress == true)
			showProgramDialog("regist","program");
		else
			showProgramDialog("regist_not_dest","program");
	}

	/**
	 * Acts as a gate for onOptionsItemSelected; it currently returns true, so every pick reaches
	 * the switch.
	 */
	private boolean closeSettingWindowByOkay() {


		return true;
	}

	private void onProgramCall() {
		Logger.i(TAG, "Menu click program call");
		showProgramDialog("call","program");
	}

	private void onProgramEdit() {
		Logger.i(TAG, "Menu click program edit");
		showProgramDialog("edit","program");
	}

	private void onSetDefault() {
		Logger.i(TAG, "Menu click set default");
		// Confirms first. Only the positive button posts UIEVENT_DEFAULT_SETTING, which the
		// receiver map turns into SetDefaultSettingCommand.
		DialogFragment dialog = new BlueDialogFragment.Builder().
                setMessage(R.string.txid_scmn_d_005, new String[0]).
                setNegativeButton(R.string.txid_scmn_b_016, null, true).
                setPositiveButton(R.string.txid_scmn_b_015, FaxUIEventId.UIEVENT_DEFAULT_SETTING, true).
                setBackPressed(-2).
                setAppReset(true, true).
                build();

        ParamSet param = new ParamSet();
        param.put("DIALOG_FRAGMENT", dialog);
        param.putString("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));

    }

	/**
	 * Same flow as onSetDefault, but the positive button leads to SetFactorySettingCommand.
	 */
	private void onSetFactory() {
		Logger.i(TAG, "Menu click set factory");
		DialogFragment dialog = new BlueDialogFragment.Builder().
                setMessage(R.string.txid_scmn_d_007, new String[0]).
                setNegativeButton(R.string.txid_scmn_b_014, null, true).
                setPositiveButton(R.string.txid_scmn_b_013, FaxUIEventId.UIEVENT_FACTORY_SETTING, true).
                setBackPressed(-2).
                setAppReset(true, true).
                build();

        ParamSet param = new ParamSet();
        param.put("DIALOG_FRAGMENT", dialog);
        param.putString("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));

    }

	public static Fragment newInstance() {
        Fragment result = new MenuFragment();
        return result;
    }

	/**
	 * Returns "{}" when encoding fails, so callers always get a JSON object string.
	 */
	String getJsonData(final Object data) {
		String json = "{}";
		try {
			json = JsonUtils.getEncoder().encode(data);
		} catch (EncodedException e) {
			Logger.e(TAG, "Json encode error");

		}
		return json;
	}

	private void showDisplayAddressBookSettingDialog() {
		// Touch is switched off before the popup is posted, which makes further clicks that check
		// isTouchable be ignored while it is shown.
		getUIManager().setTouchable(false);
		Fragment fragment = AddressBookSortFragment.newInstance();
		Bundle args = new Bundle();
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);
		ParamSet param = new ParamSet();
        param.put("FRAGMENT", fragment);
	    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
	}

	private void showCustomizeMenuDialog() {
	    getUIManager().setTouchable(false);
        Fragment fragment = CustomizeMenuFragment.newInstance();
        Bundle args = new Bundle();
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        fragment.setArguments(args);
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", fragment);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
    }

	private void showProgramDialog(String registmethod,String caller) {
		// A click is dropped only when touch is off and no entry is parked. A parked entry means
		// this is the replay after a reload, which must open even if touch is still off.
		if (!getUIManager().isTouchable()&& mProgramRIdAfterAllChange == UNKNOWN_RID) {
			Logger.d(TAG, "Ignore Click");
			return;
		}

		getUIManager().setTouchable(false);

		ParamSet param = new ParamSet();
	    // registmethod picks the dialog mode: "regist", "regist_not_dest", "call" or "edit";
	    // caller is always "program" from this class.
	    Fragment fragment = FaxProgramFragment.newInstance(registmethod,caller);
		param.put("FRAGMENT", fragment);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
	}

	public void onHistory() {
		Fragment fragment = HistoryListFragment.newInstance();
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", fragment);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));

	}
	
	/**
	 * Its onExecuted runs after the service has handled the default-setting request and reports
	 * completion in a notification dialog.
	 */
	private class SetDefaultSettingCommand extends SmartAppCommand{
	    public SetDefaultSettingCommand() {
	        super(SmartAppCmdId.REQUEST_DEFAULT_SET);
	    }

	    @Override
	    protected void onExecuted() {
	    	DialogFragment dialog = new BlueDialogFragment.Builder().
                    setMessage(R.string.txid_scmn_d_006, new String[0]).
                    setPositiveButton(R.string.txid_scmn_b_007, null, true).
					setAppReset(true, true).build();

            ParamSet param = new ParamSet();
            param.put("DIALOG_FRAGMENT", dialog);
			param.putString("FRAGMENT_TAG", "MESSAGE_NOTIFICATION");
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
	    }
	}
	
	/**
	 * Asks the service whether the address book has changed as a whole before a program dialog
	 * opens, and carries the chosen menu id through to the result.
	 */
	private class CheckAllChangenumCommand extends SmartAppCommand{
	    private int mItemId = 0;
	    public CheckAllChangenumCommand(int itemId) {
	        super(SmartAppCmdId.REQUEST_CHECK_ALL_CHANGENUM);
            mItemId = itemId;
        }

	    @Override
	    protected void onExecuted() {
	        // If the key is present, the program dialog is deferred. A please-wait message is
	        // shown, the reload is announced, and the id is parked until
	        // UIEVENT_SHOW_PROGRAM_AFTER_ALL_CHANGE arrives. Without the key, the dialog opens at
	        // once.
	        if(getResults().containsKey("PROGRAM_ALL_CHANGENUM_RESULT")) {
	            ParamSet param = new ParamSet();
	            param.put("ORIGINAL_MSG", MessageId.MSG_FAX_PROGRAM_ADDRESSBOOK_RELOADED_PLS_WAIT);
                
                if(getUIManager() != null) {
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                    if(getUIManager().getAppService() !=null){
                        getUIManager().getAppService().notifyEvent(SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED, new ParamSet());
                        // The id is parked only after the reload event has been sent. Without an
                        // app service nothing is parked, so no replay follows.
                        mProgramRIdAfterAllChange = mItemId;
                    }
                }
	        }else{
	            callProgramFunction(mItemId);
	        }
	    }
	}
	
	/**
	 * Sends the reset request and then shows a notice, like SetDefaultSettingCommand.
	 */
	private class SetFactorySettingCommand extends SmartAppCommand{
        public SetFactorySettingCommand() {
            super(SmartAppCmdId.REQUEST_DEFAULT_RESET);
        }

        @Override
        protected void onExecuted() {
        	DialogFragment dialog = new BlueDialogFragment.Builder().
                    setMessage(R.string.txid_scmn_d_008, new String[0]).
                    setPositiveButton(R.string.txid_scmn_b_007, null, true).
					setAppReset(true, true).build();

            ParamSet param = new ParamSet();
            param.put("DIALOG_FRAGMENT", dialog);
			param.putString("FRAGMENT_TAG", "MESSAGE_NOTIFICATION");
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
			// After the notice is queued, the same event as a reset button click is posted, so the
			// UI is also reset.
			getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, null));
        }
    }
}
