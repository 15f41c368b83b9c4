/*
 * Runs the fax address top screen. It hosts four child fragments: address list, on-hook panel, a
 * keypad that starts hidden, and the address book. It also keeps a title bar that shows either a
 * plain fax title, a fax/internet-fax selector, or the name of a linked fax machine. A pulldown
 * menu on the selector writes the chosen destination kind into the application's shared
 * destination setting holder. The fragment subscribes to the events listed in getActions and
 * dispatches each one through one of two enum maps. State-change events recompute the telephone
 * line status and the enabled add-address types; when either changes, the new mode is pushed to
 * the address fragment and the title bar is redrawn.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.widget.PulldownMenu;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.MachineStatus;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxStartup;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.common.KeypadFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.main.MenuListAdapter;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 *
 * Fragment to display address.
 *
 */
public class AddressTopFragment extends SmartAppFragment {
	/**
	 * Log tag passed to Logger.d by the debug output in this class.
	 */
	private static final String TAG = "UI:AD:AddrTop";

    // Service
    /** use with normal destination */
	public static final int USE_NORMAL_DESTINATION = 0;
	/**
	 * Menu item ids: the adapter stores them as item ids, mOnItemClickMenu compares the clicked
	 * long id against them, and updateView passes them to setSelectedId.
	 */
	protected static final int MENU_SERVICE_FAX = 1;
	protected static final int MENU_SERVICE_IFAX = 2;
	/**
	 * Tag under which the keypad child is registered; the close handlers look it up by this tag,
	 * and the transition receivers compare against it.
	 */
	static final String TAG_FRAGMENT_KEYPAD = "FRAGMENT_KEYPAD";

	/**
	 * Maps a telephone line status string to its title text; getFaxTitle falls back to
	 * txid_fax_none for any status not listed here.
	 */
	private static final Map<String, Integer> FAX_TITLE_MAP = new HashMap<String, Integer>() {
		{
			put("idle", R.string.txid_fax_top_ttl_fax);
			put("onhook_dial_mode", R.string.txid_fax_top_ttl_fax_onhook);
			put("handset_dial_mode", R.string.txid_fax_top_ttl_fax_usinghandset);
		}
	};

	ImageView mAppIcon;
	ImageView mServiceIcon;
    TextView mServiceTitleText;
	TextView mTitleText;
	TextView m2LineTitleText1;
	TextView m2LineTitleText2;
    View mSelectServiceButton;
    Drawable mFaxIcon;
    Drawable mIFaxIcon;
	PulldownMenu mMenu;
	/**
	 * Starts as "idle". It is overwritten from the UI manager at the end of onCreate, and later
	 * only by changeTelLineStatus when a different non-null state arrives.
	 */
	String mTelLineStatus = "idle";
	MenuListAdapter mMenuAdapter = null;
	/**
	 * Both sets stay null until the first changeEnabled call; updateView treats a null enabled set
	 * as allowing the service button.
	 */
	Set<FaxUIEventId.AddAddressType> mVisible = null;
	Set<FaxUIEventId.AddAddressType> mEnabled = null;

	/**
	 * The keypad field may be replaced by the SHOW_KEYPAD handler; book is cast to
	 * AddressBookFragment so it can be disabled while the keypad is open.
	 */
	KeypadFragment keypad = null;
	private Fragment book = null;

	/**
     * Creates a new instance.
     * @return Instance
     */
    public static Fragment newInstance() {
        return new AddressTopFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Fragment address;
		Fragment onfook;

		address = AddressFragment.newInstance();
		onfook  = OnhookFragment.newInstance();
		// The keypad's idle flag is taken from mTelLineStatus as it stands here, which is still
		// the initial "idle", because the status is only read from the UI manager at the end of
		// this method.
		keypad = (KeypadFragment) KeypadFragment.newInstance("FRAGMENT_ADDRESS", -1,
				SmartFaxCmdId.TelLineStatus.isIdleLine(mTelLineStatus), false, 0);
		book = AddressBookFragment.newInstance();

		// A single transaction places all four children. The keypad is added already hidden, so
		// SHOW_KEYPAD only has to show it, while the address book starts visible.
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.smartfax_address, address, "FRAGMENT_ADDRESS")
				.replace(R.id.address_onhook, onfook, "FRAGMENT_ONHOOK")
				.replace(R.id.smartfax_keypad, keypad, TAG_FRAGMENT_KEYPAD)
				.hide(keypad)
				.replace(R.id.smartfax_addressbook, book, "FRAGMENT_ADDRESSBOOK")
				.show(book)
				.commit();

    	// Both icons are loaded once and shared by the menu items and by the service icon set in
    	// updateView.
    	mFaxIcon = ImageResource.getImageDrawable(getResources(), R.raw.icon_service_fax);
    	mIFaxIcon = ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ifax);
    	// The adapter is created here so that onCreateView can attach it to the pulldown menu.
    	mMenuAdapter = new MenuListAdapter(getActivity(), getUIManager(),
    			R.layout.smartfax_menuitem_addrtop_top,
    			R.layout.smartfax_menuitem_addrtop_middle,
    			R.layout.smartfax_menuitem_addrtop_bottom);

    	mTelLineStatus = ((FaxUIManager)getUIManager()).getCurTelLineStatus();
    }

    /**
     * Rebuilds the menu from the holder's two sources of supported kinds, and each item is added
     * when either source lists it. Example: supported=[FAX] and the list-addr strings=["ifax"]
     * gives both items; if neither source names a kind, the menu ends up empty.
     */
    void setupMenuListAdapter(MenuListAdapter menu) {
    	FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();

    	List<DestinationKind> supported = holder.getSupportedDestinationKind();
		// The empty default lets the contains checks below run even when the holder returns null
		// for the string list.
		List<String> ListAddr = new ArrayList<String>();

		if(holder.getSupportedDestinationKindListAddr() != null){
			ListAddr = holder.getSupportedDestinationKindListAddr();
		}

		// updateView calls this on every refresh, so clearing first keeps items from piling up.
		menu.clear();

    	if((supported.contains(DestinationKind.FAX)) || (ListAddr.contains("fax")))
    		menu.addMenuItem(new MenuListAdapter.MenuItem(MENU_SERVICE_FAX, R.string.txid_fax_dest_btn_fax, mFaxIcon, 0));
    	if((supported.contains(DestinationKind.IFAX)) || (ListAddr.contains("ifax"))){
    		menu.addMenuItem(new MenuListAdapter.MenuItem(MENU_SERVICE_IFAX, R.string.txid_fax_dest_btn_internet_fax, mIFaxIcon, 0));
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smartfax_addresstop, container, false);

        // get views
        mSelectServiceButton = rootView.findViewById(R.id.select_service);
        mSelectServiceButton.setOnClickListener(new OnClickSelectService());
        mServiceIcon = (ImageView)rootView.findViewById(R.id.service_icon);
    	mServiceTitleText = (TextView)rootView.findViewById(R.id.service_title_text);
    	mAppIcon = (ImageView)rootView.findViewById(R.id.App_icon);
		mTitleText = (TextView)rootView.findViewById(R.id.app_title_text);
		m2LineTitleText1 = (TextView)rootView.findViewById(R.id.app_2line_title_text1);
		m2LineTitleText2 = (TextView)rootView.findViewById(R.id.app_2line_title_text2);

        // The menu is anchored to the service button and shares the adapter built in onCreate.
        mMenu = new PulldownMenu(getActivity(), getUIManager());
        mMenu.setSwitchView(mSelectServiceButton);
        mMenu.setAdapter(mMenuAdapter);
        mMenu.setContentWidth(426);
        mMenu.setVerticalOffset(-18);
        mMenu.setHorizontalOffset(-15);
        mMenu.setOnItemClickListener(mOnItemClickMenu);

        // Runs last, because updateView reads every view found above as well as mMenu.
        updateView();

        return rootView;
    }

    /**
     * Opens the pulldown only when the button is enabled, visible and not already selected;
     * updateView decides enabled and visible.
     */
    class OnClickSelectService implements View.OnClickListener {
		@Override
		public void onClick(View v) {
	        if(v.isEnabled() && (v.getVisibility() == View.VISIBLE)){
	            Buzzer.play(0);
	            if (!mSelectServiceButton.isSelected()) {
					mMenu.show();
 		            changeEnableBackButton(1);
	            }
	        }
		}
    }

    /**
     * Detaches the click listener and drops several view references once the view hierarchy is
     * gone.
     */
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
        mSelectServiceButton.setOnClickListener(null);
        mSelectServiceButton = null;
        mServiceIcon = null;
        mServiceTitleText = null;
    	mTitleText = null;
    }

    /**
     * View update
     */
    void updateView() {
        // Any open menu is dismissed first, because its items are rebuilt at the end of this
        // method.
        if (mMenu != null && mMenu.isShowing()) {
            mMenu.dismiss();
        }

    	SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
    	FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();

    	// The selector is enabled only while the line is idle and the enabled set is either not
    	// yet computed or non-empty. For example, an on-hook status disables it whatever the
    	// enabled set holds.
    	if("idle".equals(mTelLineStatus) &&(mEnabled == null || mEnabled.size() > 0)) {
    		setViewEnabled(mSelectServiceButton, true);
    	}
    	else {
    		setViewEnabled(mSelectServiceButton, false);
    	}

    	// fax dest
    	if(destSetting.getSelectedDestinationKind() == DestinationKind.IFAX) {

            // Branches in priority order: internet fax selected, then a linked fax machine type,
            // then the plain fax titles.
            mSelectServiceButton.setVisibility(View.VISIBLE);
    		mServiceTitleText.setText(R.string.txid_fax_top_ttl_internetfax);
    		mTitleText.setText("");
    		mServiceIcon.setImageDrawable(mIFaxIcon);
    		mAppIcon.setImageDrawable(null);
                    mMenuAdapter.setSelectedId(MENU_SERVICE_IFAX);
    	}

    	//connect fax
    	else if(hasLinked()){

			// For a linked fax the selector is hidden, and the title uses two lines with the
			// machine name in angle brackets. A name X shows as "<X>"; with no name it shows "<>".
			mSelectServiceButton.setVisibility(View.GONE);
			mTitleText.setText("");

			String type_message = this.getResources().getString(R.string.txid_fax_top_ttl_remote_fax);
			m2LineTitleText1.setText(this.getResources().getString(R.string.txid_fax_top_ttl_remote_fax));
			m2LineTitleText2.setText("<" + getLinkFaxName() + ">");
			mAppIcon.setImageResource(R.drawable.app_title_fax_connect);
    	}

    	// other dest
    	else {
    		// The title id comes from the current line status, e.g. "handset_dial_mode" maps to
    		// the handset title.
    		int fax_title = getFaxTitle(mTelLineStatus);

    		// The selector appears only when the line is idle and internet fax is supported;
    		// otherwise the fax title goes into the plain title view with the app icon.
    		if("idle".equals(mTelLineStatus)
    				&& destSetting.getSupportedDestinationKind().contains(DestinationKind.IFAX) ) {

    	        mSelectServiceButton.setVisibility(View.VISIBLE);
    			mServiceTitleText.setText(fax_title);
        		mTitleText.setText("");
        		mServiceIcon.setImageDrawable(mFaxIcon);
        		mAppIcon.setImageDrawable(null);
    		}
    		else{

    			mSelectServiceButton.setVisibility(View.GONE);
    			mTitleText.setText(fax_title);
        		mServiceTitleText.setText("");
    			mAppIcon.setImageResource(R.drawable.app_title_fax);
    		}
			// Clears the two-line title, which the linked-fax branch may have filled earlier.
			m2LineTitleText1.setText("");
			m2LineTitleText2.setText("");
				mMenuAdapter.setSelectedId(MENU_SERVICE_FAX);
    	}

		// Re-run on every refresh so the menu tracks the holder's current supported kinds.
		setupMenuListAdapter(mMenuAdapter);

    }

    /**
     * Looks the status up in FAX_TITLE_MAP. An unknown status, or null (HashMap.get(null) returns
     * null here), yields txid_fax_none.
     */
    private static int getFaxTitle(String telLine) {
    	Integer id = FAX_TITLE_MAP.get(telLine);
    	return id == null ? R.string.txid_fax_none : id.intValue();
    }

    /**
     * True only for the two linked machine type strings; false when the holder is null.
     */
    private boolean hasLinked() {
    	SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
    	FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
    	if(destSetting != null &&
    			( "cloud_link_fax".equals(destSetting.getSupportedFaxMachineType())
    			|| "remote_link_fax".equals(destSetting.getSupportedFaxMachineType()))){
    		return true;
    	}
    	return false;
    }

    /**
     * Returns the name of the first linked machine, or "" when the holder, the list, the first
     * entry or its name is null.
     */
    private String getLinkFaxName() {
    	SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
    	FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder)app.getDestinationSettingDataHolder();
    	String remote_fax_name = "";
    	if(null == destSetting){
    		return remote_fax_name;
    	}
    	Capability.RemoteLinkFaxInfoList RFaxInfoList = destSetting.getSupportedRemoteLinkFaxInfoList();
    	if(RFaxInfoList == null){
    		return remote_fax_name;
    	}
    	/*not check multi faxInfo*/
    	Capability.RemoteLinkFaxInfo faxInfo = RFaxInfoList.get(0);
    	if(faxInfo == null){
    		return remote_fax_name;
    	}
    	remote_fax_name = faxInfo.getName();
    	if(remote_fax_name == null){
    		remote_fax_name = "";
    	}
    	return remote_fax_name;
    }

    /**
     * Stores the kind and then broadcasts UPDATE_JOB_SETTING; this fragment's own receiver for
     * that event redraws the title bar.
     */
    void setDestinationKind(DestinationKind dest) {
    	SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
    	FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
    	destSetting.setSelectedDestinationKind(dest);
        getUIManager().sendUIEvent(
				new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
    }

    /**
     * Returns true only when the manager accepts line changes and the new state is non-null and
     * differs from the current one. The reset runs before the field is overwritten so that it sees
     * both the old and the new state.
     */
    boolean changeTelLineStatus(ParamSet param) {

    	if (((FaxUIManager)getUIManager()).isReceiveTelLineStatusChange() == false) {
    		return false;
    	}
		String newState = param.getString("TELLINE_STATE", null);
		if(newState != null && !newState.equals(mTelLineStatus)) {
			resetForChangedTelLineStatus(mTelLineStatus, newState);
			mTelLineStatus = newState;
			return true;
		}
		return false;
	}

	/**
	 * Only two transitions do anything. Idle to on-hook/handset resets three data holders and the
	 * view, and shows a dialog if anything was reset. On-hook/handset to idle resets destinations
	 * and the view. Any other change, such as on-hook to handset, does nothing.
	 */
	private void resetForChangedTelLineStatus(String before, String after) {
		if (SmartFaxCmdId.TelLineStatus.isIdleLine(before)
				&& SmartFaxCmdId.TelLineStatus.isOnhookHandset(after)) {
			boolean isReset = resetOnhookHandsetDataHolder();
			resetOnhookHandsetView(isReset, after);
		}
		else if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(before)
				&& SmartFaxCmdId.TelLineStatus.isIdleLine(after)) {
			SmartFaxService service = (SmartFaxService) getUIManager()
					.getAppService();
			SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
			// The fax setting reset is skipped while jobs are RUNNING; the destination and view
			// resets still happen.
			if (jobs.getJobsState() != SmartAppJobs.JobsState.RUNNING) {
				resetIdleFaxSettingDataHolder();
			}
			resetDest();
			resetIdleView();
		}
	}

	/**
	 * Closes the soft keyboard and any popup, then asks for the base settings to be reset.
	 */
	private void resetIdleView() {
		if (getUIManager().isOpenSkb()) {
			getUIManager().closeSkb();
		}

		getUIManager().sendUIEvent(
			new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
					new ParamSet()));

		getUIManager().sendUIEvent(
			new UIEvent(getActivity(), UIEventId.UIEVENT_RESET_BASE_SETTING, null));
	}

	/**
	 * Does the same cleanup as resetIdleView. When a holder was actually reset, it also refreshes
	 * job settings and tells the user why.
	 */
	private void resetOnhookHandsetView(boolean isReset, String afterStatus) {
		if (getUIManager().isOpenSkb()) {
			getUIManager().closeSkb();
		}

		getUIManager().sendUIEvent(
			new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
					new ParamSet()));

		getUIManager().sendUIEvent(
			new UIEvent(getActivity(), UIEventId.UIEVENT_RESET_BASE_SETTING, null));

        if (isReset) {
			getUIManager().sendUIEvent(
					new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

	        showResetOnhookHandsetDialog(afterStatus);
        }
	}

	private void showResetOnhookHandsetDialog(String afterStatus) {
		// The message depends on whether the new state is on-hook or handset; for any other state
		// no dialog is built.
		if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(afterStatus)) {
			int txid;
			if (SmartFaxCmdId.TelLineStatus.isOnhook(afterStatus)) {
				txid = R.string.txid_fax_dialg_msg_reset_fun_by_onhook;
			} else {
				txid = R.string.txid_fax_dialg_msg_reset_fun_by_handset;
			}
			DialogFragment dialog = new BlueDialogFragment.Builder()
					.setOpenBuzzer(1)
					.setMessage(txid, new String[] {})
					.setPositiveButton(R.string.txid_fax_dialg_btn_confirm,
							null, true).setAppReset(false, true)
					.setSaveDialogState(true).build();

			// The dialog is not shown directly; it is handed to the UI manager as a SHOW_DIALOG
			// event together with its fragment tag.
			ParamSet param = new ParamSet();
			param.put("DIALOG_FRAGMENT", dialog);
			param.put("FRAGMENT_TAG",
					"MESSAGE_USER_CONFIRM");

			getUIManager().sendUIEvent(
					new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG,
							param));
		}
	}

	/**
	 * All three resets are called every time, with no short-circuit, so each holder is reset even
	 * after an earlier one reports a change. The result is true if any of them changed.
	 */
	private boolean resetOnhookHandsetDataHolder() {
		boolean ret = false;
    	FaxUIManager faxUImng = (FaxUIManager)getUIManager();
		if (faxUImng.resetOnhookHandsetFaxSettingDataHolder()) {
			ret = true;
		}
		if (faxUImng.resetOnhookHandsetFaxDestDataHolder()) {
			ret = true;
		}
		if (faxUImng.resetOnhookHandsetJobDataHolder()) {
			ret = true;
		}
		return ret;
	}

    private void resetDest() {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        destSetting.resetPartOfCurrentSetting();
    }

	/**
	 * Logs and returns when the application or its setting holder is missing. Otherwise it
	 * initializes the settings and broadcasts UPDATE_JOB_SETTING.
	 */
	private void resetIdleFaxSettingDataHolder() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager()
				.getSmartAppApplication();
		if (app == null) {
			Logger.d(TAG, "getSmartAppApplication() is null");
			return;
		}

		FaxSettingDataHolder settingDH = app.getFaxSettingDataHolder();
		if (settingDH == null) {
			Logger.d(TAG, "getFaxSettingDataHolder() is null");
			return;
		}

		settingDH.initSelectedSettingForOnHookHandset();
		getUIManager().sendUIEvent(
				new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
    }

    /**
     * Reports a change only when the enabled set differs from the stored one, and stores both sets
     * together in that case. On the first call mEnabled is null, so equals fails and the result is
     * true.
     */
    boolean changeEnabled(ParamSet param) {
    	Set<FaxUIEventId.AddAddressType> vis = getVisibleAddType();
    	Set<FaxUIEventId.AddAddressType> ena = getEnabledAddType(vis);
    	if(!ena.equals(mEnabled)) {
    		mVisible = vis;
    		mEnabled = ena;
    		return true;
    	}
    	return false;
    }

    /**
     * Sends the current visible and enabled sets and the line status to the fragment tagged
     * FRAGMENT_ADDRESS.
     */
    void setAddressMode() {
    	ParamSet p = new ParamSet();
    	p.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESS");
    	p.put("ADD_ADDRESS_TYPE_VISIBLE", mVisible);
    	p.put("ADD_ADDRESS_TYPE_ENABLED", mEnabled);
    	p.putString("TELLINE_STATE", mTelLineStatus);
    	getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_SET_ADDRESS_MODE, p));
    }

    /**
     * Starts from every type and removes some. Example: with the use limit on and the line not
     * idle, MANUAL, HISTORY, REGIST_ADDRESSBOOK, ADDRESSBOOK and SEARCH_ADDRESSBOOK are all
     * removed.
     */
    Set<FaxUIEventId.AddAddressType> getVisibleAddType() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager()
				.getSmartAppApplication();
		MachineStatus machine = app.getMachineStatus();
		AuthSettingDataHolder authSetting = app.getAuthSettingDataHolder();

		Set<FaxUIEventId.AddAddressType> visible = EnumSet
				.allOf(FaxUIEventId.AddAddressType.class);

		if (machine.getDestAddressUseLimitFax()) {
			visible.remove(FaxUIEventId.AddAddressType.MANUAL);
			visible.remove(FaxUIEventId.AddAddressType.HISTORY);
			visible.remove(FaxUIEventId.AddAddressType.REGIST_ADDRESSBOOK);
			if (!"idle".equals(mTelLineStatus)) {
				// remove address book
				visible.remove(FaxUIEventId.AddAddressType.ADDRESSBOOK);
				visible.remove(FaxUIEventId.AddAddressType.SEARCH_ADDRESSBOOK);
			}

		}
		if (machine.getRestrictAddingOfUserDestinationsFax() || authSetting.isMachineAdministrator()) {
			// remove register address
			visible.remove(FaxUIEventId.AddAddressType.REGIST_ADDRESSBOOK);
		}
		if(isUserAuth()) {
			visible.remove(FaxUIEventId.AddAddressType.HISTORY);
		}

		return visible;
	}

	private boolean isUserAuth() {
		SmartFaxApplication app = ((SmartFaxApplication)getUIManager().getSmartAppApplication());
		FaxAuthSettingDataHolder faxAuthSettingDataHolder =
				(FaxAuthSettingDataHolder) app.getAuthSettingDataHolder();
		return faxAuthSettingDataHolder.isUserAuthSetting();
	}

	/**
	 * The result is always a subset of visible. It is empty when fax is unavailable, when there is
	 * no service or attribute set, or when the service is PROCESSING or STOPPED; later checks
	 * remove more types.
	 */
	Set<FaxUIEventId.AddAddressType> getEnabledAddType(
			Set<FaxUIEventId.AddAddressType> visible) {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager()
				.getSmartAppApplication();
		MachineStatus machine = app.getMachineStatus();
		FaxConfigurationDataHolder config = (FaxConfigurationDataHolder) app
				.getConfigurationDataHolder();
		Set<FaxUIEventId.AddAddressType> enabled;

		if (!((FaxUIManager) getUIManager()).isFaxAvailable(FaxUIManager.PERMISSTION_USER_OR_MACHINE_ADMIN)) {
        	enabled = EnumSet.noneOf(FaxUIEventId.AddAddressType.class);
			return enabled;
		}

		SmartFaxService service = (SmartFaxService) getUIManager()
				.getAppService();
		if (service == null) {
			enabled = EnumSet.noneOf(FaxUIEventId.AddAddressType.class);
			return enabled;
		}
		SmartFax fax = (SmartFax) service.getApp();
		FaxServiceAttributeSet attributes = fax.getServiceAttributeSet();
		if (attributes == null) {
			enabled = EnumSet.noneOf(FaxUIEventId.AddAddressType.class);
			return enabled;
		}

		FaxServiceState serviceState = (FaxServiceState) attributes.get(FaxServiceState.class);
		if (serviceState == FaxServiceState.PROCESSING
				|| serviceState == FaxServiceState.STOPPED) {
			enabled = EnumSet.noneOf(FaxUIEventId.AddAddressType.class);
			return enabled;
		}

		// visible comes from getVisibleAddType as an EnumSet, so EnumSet.copyOf accepts it even
		// when it is empty.
		enabled = EnumSet.copyOf(visible);

		SmartFaxStartup startup = (SmartFaxStartup) service.getStartup();
		if (startup.getStartupState() != SmartAppStartup.StartupState.RUN) {
			enabled.remove(FaxUIEventId.AddAddressType.HISTORY);
			enabled.remove(FaxUIEventId.AddAddressType.SEARCH_ADDRESSBOOK);
			enabled.remove(FaxUIEventId.AddAddressType.REGIST_ADDRESSBOOK);

		}

		// While on-hook or in handset mode, registering is never allowed; under the use limit the
		// book lookups and remaining-info are removed too.
		if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
			enabled.remove(FaxUIEventId.AddAddressType.REGIST_ADDRESSBOOK);

			if (machine.getDestAddressUseLimitFax()) {
				enabled.remove(FaxUIEventId.AddAddressType.ADDRESSBOOK);
				enabled.remove(FaxUIEventId.AddAddressType.SEARCH_ADDRESSBOOK);
				enabled.remove(FaxUIEventId.AddAddressType.REMAINING_INFO);
			}
		}

		// When the holder allows no manual fax numbers, or is null, manual entry and history are
		// turned off.
		if (getBroadcastManualFaxNum() == 0) {
			enabled.remove(FaxUIEventId.AddAddressType.MANUAL);
			enabled.remove(FaxUIEventId.AddAddressType.HISTORY);
		}

		// In handset mode without main-unit dialing, every entry path removed here is turned off.
		if (!config.isHandsetModeMainUnitDialAvailable()
				&& SmartFaxCmdId.TelLineStatus.isHandset(mTelLineStatus)) {
			enabled.remove(FaxUIEventId.AddAddressType.ADDRESSBOOK);
			enabled.remove(FaxUIEventId.AddAddressType.SEARCH_ADDRESSBOOK);
			enabled.remove(FaxUIEventId.AddAddressType.REMAINING_INFO);
			enabled.remove(FaxUIEventId.AddAddressType.MANUAL);
			enabled.remove(FaxUIEventId.AddAddressType.HISTORY);
		}
		return enabled;
	}

    int getBroadcastManualFaxNum() {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        return destSetting != null ? destSetting.getSupportedManualFax() : 0;
    }

	/**
	 * Receivers for framework event ids; getActionReceiver checks this map before the fax one.
	 */
	final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
		        public void onReceiveUIEvent(UIEvent event) {
		            ParamSet param = event.getParam();
		            boolean change = false;
		            if (param != null) {
		            	// The non-short-circuit |= makes both checks run every time. The status is
		            	// updated first so that getEnabledAddType sees the new line state.
		            	change |= changeTelLineStatus(param);
		            	change |= changeEnabled(param);
		            }
		            // Events can arrive while no view exists; updateView would then touch views
		            // that are null.
		            if (change && getView() != null) {
		            	setAddressMode();
		            	updateView();
		            }
		        }
			});

			put(UIEventId.UIEVENT_TRANSITION_ENTER, new UIEventReceiver() {
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet params = event.getParam();
					if (params == null) {
						throw new NullPointerException("Paramter is null");
					}

					Fragment fragment = (Fragment) params
							.get("FRAGMENT");
					// Touch is switched off by the keypad show/close handlers and turned back on
					// when a keypad transition starts or ends.
					if (fragment != null
							&& TAG_FRAGMENT_KEYPAD.equals(fragment.getTag())) {
						getUIManager().setTouchable(true);
					}
				}
			});

			put(UIEventId.UIEVENT_TRANSITION_EXIT, new UIEventReceiver() {
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet params = event.getParam();
					if (params == null) {
						throw new NullPointerException("Paramter is null");
					}

					Fragment fragment = (Fragment) params
							.get("FRAGMENT");
					if (fragment != null
							&& TAG_FRAGMENT_KEYPAD.equals(fragment.getTag())) {
						getUIManager().setTouchable(true);
					}
				}
			});
		}
	};

	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{

        	// Redraws the title bar whenever job settings change, including the broadcasts sent by
        	// this class.
        	put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                public void onReceiveUIEvent(UIEvent event) {
                    if (getView() != null) {
                        updateView();
                    }
                }
            });

			put(FaxUIEventId.UIEVENT_SHOW_KEYPAD, new UIEventReceiver() {
				public void onReceiveUIEvent(UIEvent event) {

					// Touch stays off until a keypad transition event turns it back on.
					getUIManager().setTouchable(false);

					FragmentManager manager = getChildFragmentManager();

					if (keypad != null) {
						FragmentTransaction trans = manager.beginTransaction();
						// A keypad that is not initialized correctly is rebuilt and swapped into
						// the same container under the same tag before it is shown.
						if (!keypad.isInitializedOK()) {

							keypad = (KeypadFragment) KeypadFragment.newInstance("FRAGMENT_ADDRESS", -1,
									SmartFaxCmdId.TelLineStatus.isIdleLine(mTelLineStatus), false, 0);
							trans.replace(R.id.smartfax_keypad, keypad,
									TAG_FRAGMENT_KEYPAD);
						}
						trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						trans.setCustomAnimations(R.animator.keypad_slidein,
								R.animator.addressbook_fadeout);
						trans.show(keypad);

						trans.commit();
						// The address book is disabled while the keypad is shown; both close
						// handlers enable it again.
						if (book != null) {
							((AddressBookFragment) book).setEnabled(false);
						}
					}

				}
			});

			put(FaxUIEventId.UIEVENT_CLOSE_KEYPAD, new UIEventReceiver() {
				public void onReceiveUIEvent(UIEvent event) {
					getUIManager().setTouchable(false);
					boolean noanim = false;
					FragmentManager manager = getChildFragmentManager();
					// This local keypad hides the field of the same name and is looked up by tag.
					Fragment keypad = manager
							.findFragmentByTag(TAG_FRAGMENT_KEYPAD);

					ParamSet params = event.getParam();
					if (params != null) {
						noanim = params.getBoolean(
								"NO_ANIMATION", false);
					}

					if (book != null) {
						((AddressBookFragment) book).setEnabled(true);
					}
					if (keypad != null) {
						FragmentTransaction trans = manager.beginTransaction();
						trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
						// Without animation, touch is restored here at once instead of waiting for
						// the transition receivers.
						if (noanim) {
							trans.setCustomAnimations(
									R.animator.addressbook_fadein,
									R.animator.keypad_noanim_close);
							getUIManager().setTouchable(true);
						} else {
							trans.setCustomAnimations(
									R.animator.addressbook_fadein,
									R.animator.keypad_slideout);
						}
						trans.hide(keypad);
						trans.commit();
					}
				}
			});

            // Behaves like CLOSE_KEYPAD with NO_ANIMATION set to true.
            put(FaxUIEventId.UIEVENT_CLOSE_KEYPAD_NOANIMATION, new UIEventReceiver() {
                public void onReceiveUIEvent(UIEvent event) {
                	getUIManager().setTouchable(false);
                    FragmentManager manager = getChildFragmentManager();
                    Fragment keypad = manager.findFragmentByTag(TAG_FRAGMENT_KEYPAD);

                    if (book != null) {
                        ((AddressBookFragment)book).setEnabled(true);
                    }
                    if (keypad != null) {
                        FragmentTransaction trans = manager.beginTransaction();
                        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                        trans.setCustomAnimations(R.animator.addressbook_fadein, R.animator.keypad_noanim_close);
                        trans.hide(keypad);
                        trans.commit();
                        getUIManager().setTouchable(true);
                    }
                }
            });

            put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, new UIEventReceiver() {
                public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = event.getParam();
                    // RESULT is written into the sender's own parameter set, so the sender learns
                    // whether this fragment is the one named by the tag.
                    String tag = param.getString("FRAGMENT_TAG", null);
                    // when this fragment is shown, report it and set up the floating island and reset menu
                    if (TextUtils.equals(getTag(), tag)) {
                        param.putBoolean("RESULT", true);
            			((FaxUIManager)getUIManager()).setFloatingIslandType(
                                FaxUIEventId.FloatingIslandType.FLOAT_TOP, null);
                        ((FaxUIManager)getUIManager()).setResetMenu(
                                FaxUIEventId.RESETMENU_ALL);
                    }
                }
            });

            put(FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST, new UIEventReceiver() {
                public void onReceiveUIEvent(UIEvent event) {
                	Logger.d(TAG, "UIEVENT_CLOSE_DROPDOWNLIST");
                    if (mMenu != null && mMenu.isShowing()) {
                        mMenu.dismiss();
                    }
                }
            });

            put(FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {
                public void onReceiveUIEvent(UIEvent event) {
                    if (mMenu != null) {
                        mMenu.dismiss();
                    }
                }
            });

			put(FaxUIEventId.UIEVENT_CLOSE_PULLDOWN, new UIEventReceiver() {
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_CLOSE_PULLDOWN");
					((MainActivity) getUIManager()).closePulldown(mMenu, event);
				}
			});

			put(FaxUIEventId.UIEVENT_CHECK_OPEN_PULLDOWN, new UIEventReceiver() {
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_CHECK_OPEN_PULLDOWN");
					ParamSet params = event.getParam();
					// The flag is written into the caller's parameters only when the menu is open;
					// otherwise the key is left unset.
					if (mMenu != null && mMenu.isShowing()) {
						params.putBoolean("IS_OPEN_PULLDOWN", true);
					}
				}
			});

		}
	};

    /**
     * An id other than the two menu ids skips the buzzer and the kind change, but still updates
     * the selection and closes the menu.
     */
    final AdapterView.OnItemClickListener mOnItemClickMenu = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch((int)id){
				case MENU_SERVICE_FAX:
                    Buzzer.play(0);
					setDestinationKind(DestinationKind.FAX);
					break;
				case MENU_SERVICE_IFAX:
                    Buzzer.play(0);
					setDestinationKind(DestinationKind.IFAX);
					break;
			}
			mMenuAdapter.setSelectedId((int)id);
			mMenu.dismiss();
		}
    };

    /**
     * Each id listed here must have a receiver in one of the two maps for getActionReceiver to
     * find it.
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
        		UIEventId.UIEVENT_CHANGE_STATE,
        		UIEventId.UIEVENT_TRANSITION_ENTER,
        		UIEventId.UIEVENT_TRANSITION_EXIT,
        		FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
        		FaxUIEventId.UIEVENT_SHOW_KEYPAD,
        		FaxUIEventId.UIEVENT_CLOSE_KEYPAD,
        		FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
        		FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST,
        		FaxUIEventId.UIEVENT_CLICK_RESETBUTTON,
        		FaxUIEventId.UIEVENT_CLOSE_KEYPAD_NOANIMATION,
				FaxUIEventId.UIEVENT_CLOSE_PULLDOWN,
				FaxUIEventId.UIEVENT_CHECK_OPEN_PULLDOWN,
        };
    }

    /**
     * Returns null when the action is in neither map.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver receiver = null;

        receiver = mUIEventMap.get(action);
        if (receiver == null) {
            receiver = mFaxUIEventMap.get(action);
        }

        return receiver;
    }
}
