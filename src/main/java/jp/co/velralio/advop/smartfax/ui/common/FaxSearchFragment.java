/*
 * Shows address-book search results so the user can pick fax destinations, from either one typed
 * keyword or a list of search conditions passed in the arguments. onCreate reads the arguments
 * into fields and builds an inner adapter. The adapter runs the searches, draws each entry row and
 * decides which rows look selected or enabled; a data-set observer ties its loading state to list
 * visibility. Tapping an entry toggles its selection and, on an idle line, sends it to the
 * destination list as a UI event, first fetching group members with a short synchronous command
 * when a group's count is missing. Incoming UI events are routed through three id-to-receiver maps
 * that the parent queries via getActions and getActionReceiver.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.AsciiInputFilter;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.addressbook.SearchFragment;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Group;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.SearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileAddressResponseBody;

/**
 * Subclass of the shared address-book SearchFragment that supplies the fax title, input limits,
 * search conditions, error dialogs and selection rules through the parent's protected hooks.
 */
public class FaxSearchFragment extends jp.co.velralio.advop.smartapp.ui.addressbook.SearchFragment{

	// key for argument
	static final String ARGS_TARGET_TAG = "TARGET_TAG";
	static final String ARGS_SEARCH_FILTER = "SEARCH_FILTER";
	static final String ARGS_SEARCH_ITEM = "SEARCH_ITEM";
	/**
	 * Only the condition-list factory sets this key; its presence switches the title, keyword
	 * list, back button and empty-input search over to multi-condition mode.
	 */
	static final String ARGS_SEARCH_CONDITIONS = "SEARCH_CONDITIONS";

	private static final String TAG = "UI:AD:FS";

	// search item
	public static final String SEARCH_ITEM_NAME = "name";
	public static final String SEARCH_ITEM_FAXNO = "faxNumber";
	public static final String SEARCH_ITEM_REGISTNO = "registrationNumber";
	public static final String SEARCH_ITEM_IFAXMAIL = "mailAddressPcOrIfax";
	/**
	 * Not offered as a search item of its own: createSearchParams sends name searches against this
	 * phonetic field instead of SEARCH_ITEM_NAME.
	 */
	public static final String SEARCH_ITEM_KANA = "phoneticName";

	public static final String SEARCH_INCLUDE_GROUPS = "includeGroups";

	// search kind
	public static final String SEARCH_KIND_SENDER = "sender";
	public static final String SEARCH_KIND_ADDRESS = "address";
	public static final String SEARCH_KIND_FAX = "hasFaxNumber";
	public static final String SEARCH_KIND_IFAX = "hasIFaxNumber";
	public static final String SEARCH_KIND_IFAX_EMAIL = "hasEmailAddress";

	// maximum input length
	static final int SEARCH_NAME_MAX_CHARACTOR = 20;
	/**
	 * The phone limit also caps the mail address field in setupEdit.
	 */
	static final int SEARCH_PHONE_MAX_CHARACTOR = 128;
	static final int SEARCH_ADDRESS_MAX_CHARACTOR = 128;
	/**
	 * Five characters matches the %05d zero padding used when a registration number is searched
	 * and displayed.
	 */
	static final int SEARCH_REGNUMBER_MAX_CHARACTOR = 5;

	/**
	 * Wait value passed to executeSyncCommand for the group-member request; when that call returns
	 * false the command is kept pending and the list is disabled until it reports back.
	 */
	private static final int GROUP_WAIT_TIME = 500;

	// title resource for each search item
	static final Map<String, Integer> TITLE_MAP = new HashMap<String, Integer>() {
		{
			// getTitle overwrites the name entry every time a title is built, depending on the
			// configuration flag; the other three stay fixed. The map is static, so every instance
			// shares it.
			put(SEARCH_ITEM_NAME, R.string.txid_fax_findaddr_btn_find_by_reg_name);
			put(SEARCH_ITEM_FAXNO, R.string.txid_fax_findaddr_btn_find_by_number);
			put(SEARCH_ITEM_REGISTNO, R.string.txid_fax_dest_btn_reg_nunmber_input);
			put(SEARCH_ITEM_IFAXMAIL, R.string.txid_fax_findaddr_btn_find_by_email_addr);
		}
	};

	/**
	 * createAdapter reads this during onCreate, so a subclass must set it before then; getView
	 * picks the row views from it.
	 */
	protected AddressBookAdapter.IconType mIconType = AddressBookAdapter.IconType.DESTINATION_KIND;
	// search filter
	String[] mSearchFilter;
	/**
	 * One of the SEARCH_ITEM_ constants, or null for condition-list searches. In that case
	 * setupEdit adds no filter and createSearchParams leaves the condition empty.
	 */
	String mSearchItem;
	/**
	 * Non-null only when the fragment was built from ARGS_SEARCH_CONDITIONS.
	 */
	SearchCondition[] mSearchConditions;
	/**
	 * Tag sent as FRAGMENT_TAG with each added entry, naming the list that should receive it.
	 */
	String mTarget;
	/**
	 * Copy of the shared selected destination kind, taken in onCreate. Every click writes it back
	 * to the holder so the shared value matches this screen.
	 */
	private DestinationKind mDestinationKind;
	FaxSearchAddressBookAdapter mAdapter;
	/**
	 * -1 means no row has been clicked. Each entry click sets it, and the deselect event uses it
	 * to undo that row's selection once.
	 */
	protected int mPosition = -1;
	/**
	 * Last clicked entry; onClickOk adds it on an on-hook handset line, but only if the adapter's
	 * selection map still holds its id.
	 */
	private jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mSelectedEntry;
	/**
	 * Group-member request that was still pending after the sync wait. While it is non-null,
	 * isEnabled disables every row and the observer hides the list; the command's own callbacks
	 * clear it.
	 */
	private jp.co.velralio.advop.smartapp.application.SmartAppCommand mCommand = null;
	/**
	 * When false, isEnabled disables every row before any other check.
	 */
	private boolean isAddressBookClickable = true;
	/**
	 * Static, so shared by all instances; when non-null, every new adapter puts it into its
	 * selection map.
	 */
	static jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mTarget_Entry;
	/**
	 * When 1, rows whose entry appears in the transmission standby file list are disabled.
	 */
	static int mtarget_window=0;
	/**
	 * Written by the factories before the fragment is created; the adapter's isSelectedItem uses
	 * it to choose its selection rules.
	 */
	static boolean isTop = false;

	/**
	 * getActionReceiver searches this map first, then the fax map, then the local map.
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG,"UIEVENT_SHOW_POPUPWINDOW_COMPLETE");
					// Ignored while the fragment is not visible; otherwise it reshows the screen
					// and recomputes the back button the same way onResume does.
					if (FaxSearchFragment.this.isVisible()) {
						FaxSearchFragment.this.onShow();
						if(FaxSearchFragment.this.isShowBackButton()){
							FaxSearchFragment.this.changeEnableBackButton(1);
						}
						else{
							FaxSearchFragment.this.changeEnableBackButton(0);
						}
					}
				}
			});
		}
	};

	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_ADD_ADDRESS_AFTER_CONFIRM, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					FaxSearchFragment.this.mAdapter.notifyDataSetChanged();
				}
			});
			put(FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Toggles the last clicked row again with the arguments a non-handset click
					// uses, then resets mPosition so a repeated event does nothing.
					if(FaxSearchFragment.this.mPosition>-1){
						FaxSearchFragment.this.mAdapter.toggleSelectedItem(FaxSearchFragment.this.mPosition,true,false);
						FaxSearchFragment.this.mPosition=-1;
					}
					FaxSearchFragment.this.mAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	final Map<FaxSearchFragment.LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<FaxSearchFragment.LocalUIEventId, UIEventReceiver>(FaxSearchFragment.LocalUIEventId.class) {
		{
			put(FaxSearchFragment.LocalUIEventId.UIEVENT_CONFIRM_CLOSE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					FaxSearchFragment.this.closeSelf();
				}
			});
		}
	};

	/**
	 * Runs on every adapter change. With a group command pending the list is hidden; otherwise it
	 * is shown unless the adapter is still loading with no entries. For example, loading with
	 * three entries gives !true || !false = true, so the list is shown.
	 */
	DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (FaxSearchFragment.this.mCommand != null) {
				FaxSearchFragment.this.updateListShown(false);
			} else {
				FaxSearchFragment.this.updateListShown(!FaxSearchFragment.this.mAdapter.isLoading()
						|| !FaxSearchFragment.this.mAdapter.isEmpty());
			}
		}
	};

	/**
	 * Create new instance
	 *
	 * @param target
	 * @param searchFilter
	 * @param searchItem
	 * @return new instance
	 */
	public static Fragment newInstance(String target, String[] searchFilter,
			String searchItem, boolean isTopScr) {
		Fragment fragment = new FaxSearchFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TARGET_TAG, target);
		args.putStringArray(ARGS_SEARCH_FILTER, searchFilter);
		args.putString(ARGS_SEARCH_ITEM, searchItem);
		// set pop_mode
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);
		// isTop is static, so this sets the flag for every instance, including ones already on
		// screen.
		setIsTop(isTopScr);
		return fragment;
	}


	/**
	 * Create new instance
	 *
	 * @param target           target tag
	 * @param searchFilter     search filter
	 * @param searchConditions search condition
	 * @return new instance
	 */
	public static Fragment newInstance(String target, String[] searchFilter,
			ArrayList<HashMap<String, Object>> searchConditions, boolean isTopScr) {
		Fragment fragment = new FaxSearchFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TARGET_TAG, target);
		args.putStringArray(ARGS_SEARCH_FILTER, searchFilter);
		// The list must be an ArrayList of HashMaps, because onCreate checks for ArrayList before
		// turning each map into a SearchCondition.
		args.putSerializable(ARGS_SEARCH_CONDITIONS, searchConditions);
		// set pop_mode
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);
		setIsTop(isTopScr);
		return fragment;
	}


	/**
	 * Set isTop
	 *
	 * @param bol is top screen flag
	 */
	static void setIsTop(boolean bol) {
		isTop = bol;
		Logger.d(TAG,"isTop="+isTop);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Everything here runs before super.onCreate, so the search fields and the adapter exist
		// by the time the parent runs its own setup.
		if (args != null) {
			mTarget = args.getString(ARGS_TARGET_TAG);
			mSearchFilter = args.getStringArray(ARGS_SEARCH_FILTER);
			mSearchItem = args.getString(ARGS_SEARCH_ITEM);
			// search result from history or input
			if (args.getSerializable(ARGS_SEARCH_CONDITIONS) instanceof ArrayList<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> searchConditions = (ArrayList<HashMap<String, Object>>) args
				.getSerializable(ARGS_SEARCH_CONDITIONS);
				// Only the condition-list factory stores an ArrayList under this key, so keyword
				// searches leave mSearchConditions null.
				mSearchConditions = convertSearchConditions(searchConditions);
			}
		}

		// The destination kind and destination setting come from the application-wide holder; the
		// kind is kept as a copy.
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxDestinationSettingDataHolder destSettingDataHolder = (FaxDestinationSettingDataHolder) app
		.getDestinationSettingDataHolder();
		mDestinationKind = destSettingDataHolder.getSelectedDestinationKind();

		// createAdapter reads mIconType and mSearchFilter, so the arguments must be read first.
		mAdapter = createAdapter();
		mAdapter.setDestinationSetting(destSettingDataHolder.getDestinationSetting());
		// Registered here and removed in onDestroy.
		mAdapter.registerDataSetObserver(mDataSetObserver);
		super.onCreate(savedInstanceState);
	}

	protected FaxSearchAddressBookAdapter createAdapter() {
		return new FaxSearchAddressBookAdapter(getActivity(), getUIManager(), mIconType,
		        mSearchFilter);
	}

	@Override
	public void onResume() {
		Logger.d(TAG, "onResume");
		// 1: enable back button, 0: disable back button
		if(isShowBackButton()){
			this.changeEnableBackButton(1);
		}
		else{
			this.changeEnableBackButton(0);
		}
		super.onResume();
	}
	

	@Override
	public void onDetach() {
		Logger.d(TAG,"onDetach");
		// When the screen leaves, the back button is reset to whatever the hosting activity
		// allows; this assumes the UI manager is a SmartAppActivity.
		this.changeEnableBackButton(((SmartAppActivity) getUIManager()).canUseBackButton());
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is released and nulled before the pending group command is cancelled.
		mAdapter.destroy();
		mAdapter.unregisterDataSetObserver(mDataSetObserver);
		mAdapter = null;
		cancelCommand();
	}
	/**
	 * Set current destination kind
	 *
	 * @param botton destination kind
	 */
	void setDestinationKind(DestinationKind botton) {
		// Stores the kind in the shared holder, then sends UIEVENT_UPDATE_JOB_SETTING.
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxDestinationSettingDataHolder destSettingDataHolder = (FaxDestinationSettingDataHolder) app
		.getDestinationSettingDataHolder();
		destSettingDataHolder.setSelectedDestinationKind(botton);
		getUIManager().sendUIEvent(
				new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
	}


	@Override
	protected CharSequence getTitle() {
		CharSequence charSequence;
		// Condition-list searches get one fixed title; keyword searches look up mSearchItem in
		// TITLE_MAP.
		if (mSearchConditions != null) {
			charSequence = getResources().getText(R.string.txid_fax_findbymulticond_ttl);
		} else {
		    FaxDestinationSettingDataHolder dataHolder = (FaxDestinationSettingDataHolder) getUIManager()
                    .getSmartAppApplication().getDestinationSettingDataHolder();
		    // The configuration flag picks the name title, which is written into the shared map
		    // before the lookup.
		    if(dataHolder.getConfigurationinfo()){
                TITLE_MAP.put(SEARCH_ITEM_NAME, R.string.txid_fax_findbynameindex_ttl);
            } else {
                TITLE_MAP.put(SEARCH_ITEM_NAME, R.string.txid_fax_findbyname_ttl);
            }
			final Integer id = TITLE_MAP.get(mSearchItem);
			// An unknown or null search item gives an empty title.
			charSequence = id != null ? getResources().getText(id) : "";
		}
		return charSequence;
	}

	@Override
	protected List<CharSequence> getKeywordList() {
		// Null for keyword searches; for condition lists, one entry per condition holding its
		// search data, in the same order.
		List<CharSequence> words = null;
		if (mSearchConditions != null) {
			words = new ArrayList<CharSequence>();
			for (SearchCondition condition : mSearchConditions) {
				words.add(condition.getSearchData());
			}
		}
		return words;
	}

	@Override
	protected BaseAdapter getSearchAdapter() {
		return mAdapter;
	}

	@Override
	protected void clearSearchResult() {
		mAdapter.clear();
	}

	@Override
	protected boolean getSearchResult() {
		return mAdapter.getResult();
	}

	@Override
	protected SmartAppCmdId.ErrorReason getSearchErrorResult() {
		return mAdapter.getErrorResult();
	}

	@Override
	protected int getSearchResutCount() {
		return mAdapter.getEntryCount();
	}

	@Override
	protected int getSelectedEntryCount() {
		// An on-hook handset line counts selections with the adapter's separate handset count.
		String status = ((FaxUIManager) this.getUIManager()).getCurTelLineStatus();
		return SmartFaxCmdId.TelLineStatus.isOnhookHandset(status) ?
			   mAdapter.getSelectCountForOnhookHandset(): mAdapter.getSelectCount();
	}

	@Override
	protected String getSelectedInputType() {
		return mSearchItem;
	}

	@Override
	protected String getSelectedSearchTarget() {
		return "FROMBODY";
	}

	@Override
	protected boolean isOverUpperLimit() {
		return false;
	}

	@Override
	protected void setupEdit(EditText edit) {
		// Each search item gets its own keyboard and filters. Any other value, including null for
		// condition lists, leaves the field unchanged.
		if (SEARCH_ITEM_NAME.equals(mSearchItem)) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
			// Names take any text of up to 20 characters.
			InputFilter[] filters = {new InputFilter.LengthFilter(SEARCH_NAME_MAX_CHARACTOR)};
			edit.setFilters(filters);
		} else if (SEARCH_ITEM_FAXNO.equals(mSearchItem)) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
			// Fax numbers and, below, mail addresses are limited by AsciiInputFilter and 128
			// characters.
			InputFilter[] filters = {new AsciiInputFilter(),
					new InputFilter.LengthFilter(SEARCH_PHONE_MAX_CHARACTOR)};
			edit.setFilters(filters);
		} else if (SEARCH_ITEM_IFAXMAIL.equals(mSearchItem)) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			InputFilter[] filters = {new AsciiInputFilter(),
					new InputFilter.LengthFilter(SEARCH_PHONE_MAX_CHARACTOR)};
			edit.setFilters(filters);
		} else if (SEARCH_ITEM_REGISTNO.equals(mSearchItem)) {
			// Registration numbers use the phone keypad with NumberFilter and a five-character
			// cap, matching the %05d search format.
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
			InputFilter[] filters = { new InputFilterUtility.NumberFilter(),
					new InputFilter.LengthFilter(SEARCH_REGNUMBER_MAX_CHARACTOR)};
			edit.setFilters(filters);
		}
	}

	@Override
	protected void onClickOk() {

		Buzzer.play(0);
		// While the UI manager blocks input, nothing is saved and the screen stays open.
		if (!getUIManager().isTouchable()) {
			Logger.d(TAG,"Ignore Click");
			return;
		}
		setDestinationKind(mDestinationKind);
		String status = ((FaxUIManager) this.getUIManager()).getCurTelLineStatus();
		// On an on-hook handset line, the last clicked entry is added here at OK time, provided
		// its id is still in the adapter's selection map; other selections are not added here.
		if(SmartFaxCmdId.TelLineStatus.isOnhookHandset(status)){
			Map<String, jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry> selectedEntry = mAdapter.getSelectEntriesMap();
			if(selectedEntry != null && mSelectedEntry != null && selectedEntry.containsKey(mSelectedEntry.getEntryId())){
				addEntry(mSelectedEntry);
			}
		}
		// Closes this screen and the screens under it in every case, once touch is allowed.
		closeAll();
	}


	@Override
	protected void onClickEntry(int position, long id) {
		Buzzer.play(0);
		setDestinationKind(mDestinationKind);
		mPosition = position;
		String status = ((FaxUIManager) this.getUIManager()).getCurTelLineStatus();

		// The second toggle flag differs by line state: false for a handset line, true otherwise.
		if(SmartFaxCmdId.TelLineStatus.isOnhookHandset(status)){
			mAdapter.toggleSelectedItem(position,false,false);
		} else {
			mAdapter.toggleSelectedItem(position,true,false);
		}

		mSelectedEntry = mAdapter.getItem(position);
		// The entry is added right away only on an idle line. A group with a missing member count
		// is fetched first, and GetGroupCommand adds it when the result arrives.
		if (mSelectedEntry != null && SmartFaxCmdId.TelLineStatus.isIdleLine(status)) {
			if(requireGroup(mSelectedEntry)){
				getGroupInfo(mSelectedEntry);
			} else {
				addEntry(mSelectedEntry);
			}
		}

		//notify a dataset change
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Announces a destination setting change, then asks for this one entry to be added to the list
	 * named by mTarget, passing DUP_REMOVE as the add option.
	 */
	private void addEntry(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry selectedEntry){
		notifyChangeDestinationSetting();

		ParamSet param = new ParamSet();
		param.putString("FRAGMENT_TAG", mTarget);
		param.put("ADDRESSBOOK_ENTRIES", new jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[]{selectedEntry});
		param.put("ADD_ADDRESS_OPTION", EnumSet.of(FaxUIEventId.AddAddressOption.DUP_REMOVE));
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK, param));

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A group entry whose members have not been fetched yet needs a group request
	 */
	private boolean requireGroup(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry selectedEntry) {
		boolean result = false;
		List<String> entrykind = selectedEntry.getEntryKind();
		if (entrykind != null) {
			if (entrykind.contains("group")) {
				// A null entry count means the members still have to be fetched. A missing kind
				// list, a non-group entry, or a group with a count all return false.
				Object o_tmp_num = selectedEntry.getEntryNum();
				if(null == o_tmp_num){
					result = true;
				}
			}
		}

		return result;
	}

	private void getGroupInfo(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry selectedEntry) {
		SmartFaxService s = (SmartFaxService) getUIManager().getAppService();
		// Without an app service the click does nothing more.
		if(s != null){
			String addressKind="address";
			// Kind string sent with the request: FAX becomes hasFaxNum, every other kind becomes
			// hasIFaxNum.
			String tmp_destKind=(mDestinationKind == DestinationKind.FAX) ? "hasFaxNum":"hasIFaxNum";
			
			SmartAppCommand command = new GetGroupCommand(selectedEntry,addressKind,tmp_destKind);
			// A false return keeps the command in mCommand. The refresh then disables every row
			// and hides the list until onExecuted or onCanceled clears it.
			if(!s.executeSyncCommand(command,GROUP_WAIT_TIME)){
				mCommand =  command;
				mAdapter.notifyDataSetChanged();
			}
		}
	}
 /**
  * Called before each new search and in onDestroy; does nothing when no request is pending.
  */
 private void cancelCommand() {
		if (mCommand != null) {
			mCommand.cancel();
		}
	}


	/**
	 * Fetches the members of one group entry. On success it copies them onto that entry and adds
	 * it; a null result only refreshes the list.
	 */
	private class GetGroupCommand  extends SmartAppCommand  {
		private final jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mEntry;
		public GetGroupCommand(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry selectedEntry,String addressKind,String destKind){
			super(SmartAppCmdId.REQUEST_GET_GROUPADDRESS,new ParamSet());
			ParamSet paramSet = getParams();
			paramSet.putString("ADDRESS_KIND", addressKind);
			paramSet.putString("destKind", destKind);
			paramSet.putString("ENTRYID", selectedEntry.getEntryId());

			mEntry = selectedEntry;

		}

		@Override
		protected void onExecuted() {
			// Cleared first so isEnabled and the observer see the list as idle at the next
			// refresh.
			mCommand = null;
			Group group = (Group)getResults().get("GROUPADDRESS");
			if(group == null){
				mAdapter.notifyDataSetChanged();
			}else{
				// The group's list and counts are copied onto the clicked Entry object itself, so
				// its row and any later click see the filled values.
				mEntry.setValue("entryList",group.getEntryList());
				mEntry.setValue("entryNum",group.getEntryNum());
				mEntry.setValue("entryNumAcl",group.getEntryNumAcl());
				mEntry.setValue("entryNumAll",group.getEntryNumAll());
				addEntry(mEntry);
			}
		}
	    @Override
	    protected void onCanceled() {
	        mCommand = null;
	    }
	}


	protected void notifyChangeDestinationSetting() {
	    UIEvent event = new UIEvent(this.getActivity(), FaxUIEventId.UIEVENT_CHANGE_DESTINATION_SETTING, null);
	    getUIManager().sendUIEvent(event);
	}

	/**
	 * Search
	 *
	 * @param data search data
	 */
	@Override
	protected boolean  startSearch(CharSequence data) {
		// A pending group request is cancelled first, so its result cannot add an entry during the
		// new search.
		cancelCommand();
		boolean result = true;
		// Empty input re-runs the stored condition list, or fails if there is none. Otherwise one
		// condition is built from the text, and a registration number that does not parse, such as
		// "12a", makes parseInt throw and the method return false.
		if (TextUtils.isEmpty(data)) {
			if (mSearchConditions != null) {
				mAdapter.search(mSearchConditions);
			}else{
			    result = false;
			}
		} else {
			try {
				mAdapter.search(createSearchParams(data));
			} catch (NumberFormatException e) {
			    result = false;
			}
		}
		return result;
	}

	@Override
	protected boolean isLoading() {
		return mAdapter.isLoading();
	}

	SearchCondition[] createSearchParams(CharSequence data) throws NumberFormatException {
		// get machine destination
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		// The machine destination sets the match method: "japan" uses includeOneWord, and any
		// other value, null included, uses beginningWord.
		String destination = app.getMachineStatus().getDestination();
		// convert machine destination to search condition
		String matchConditionValue = "beginningWord";
		final boolean dest_isJp = "japan".equals(destination);
		if (dest_isJp) {
			matchConditionValue = "includeOneWord";
		}
		SearchCondition searchCondition = new SearchCondition();
		// Name searches run against the phonetic field and ignore case.
		if (SEARCH_ITEM_NAME.equals(mSearchItem)) {
			searchCondition.setMatchMethod(matchConditionValue);
			searchCondition
					.setMatchOption(Arrays.asList("ignoreCase"));
			searchCondition.setSearchItem(SEARCH_ITEM_KANA);
			searchCondition.setSearchData(data.toString());
		} else if (SEARCH_ITEM_FAXNO.equals(mSearchItem)) {
			searchCondition.setMatchMethod(matchConditionValue);
			searchCondition.setSearchItem(SEARCH_ITEM_FAXNO);
			searchCondition.setSearchData(data.toString());
		} else if (SEARCH_ITEM_IFAXMAIL.equals(mSearchItem)) {
			searchCondition.setMatchMethod(matchConditionValue);
			searchCondition.setSearchItem(SEARCH_ITEM_IFAXMAIL);
			searchCondition.setSearchData(data.toString());
		} else if (SEARCH_ITEM_REGISTNO.equals(mSearchItem)) {
			int i_tmp = Integer.parseInt(data.toString()); // 入力文字列をIntegerに変換。ERROR時はExceptionでcatch側の処理へ持ってく
			// Registration numbers skip the destination rule and use exact match on the
			// zero-padded value; input 42 becomes 00042 and 7 becomes 00007.
			searchCondition.setMatchMethod("exactMatch");
			searchCondition.setSearchItem(SEARCH_ITEM_REGISTNO);
			searchCondition.setSearchData(String.format(Locale.ENGLISH, "%05d", i_tmp));
		}
		// A null or unknown search item still gives one condition, with no fields set.
		return new SearchCondition[]{searchCondition};
	}

	SearchCondition[] convertSearchConditions(ArrayList<HashMap<String, Object>> searchConditions) {
		// Keeps the list's order and builds each condition from its map; an empty list gives an
		// empty array.
		SearchCondition[] conditions = new SearchCondition[searchConditions.size()];
		int count = 0;
		for (HashMap<String, Object> searchCondition : searchConditions) {
			conditions[count++] = new SearchCondition(searchCondition);
		}
		return conditions;
	}

	@Override
	protected void showZeroResultError() {
		// Only registration-number searches report an empty result; other items show no dialog.
		if (SEARCH_ITEM_REGISTNO.equals(mSearchItem)) {
			showSearchResultErrorDialog(SearchFragment.SearchResultError.NO_TARGET);
		}
	}

	@Override
	protected void showSearchResultErrorDialog(SearchFragment.SearchResultError error) {
		// For any error not listed, resId stays 0 and no dialog is shown.
		int resId = 0;
		switch (error) {
			case NO_TARGET:
				resId = R.string.txid_fax_dialg_msg_no_reg_number;
				break;
			case LIMIT_OVER:
				resId = R.string.txid_fax_dialg_msg_find_result_over;
				break;
			case PERMISSION_DENIED:
				resId = R.string.txid_fax_dialg_msg_no_permission_using_reg_number;
				break;
			case SYSTEM_BUSY:
				resId = R.string.txid_fax_dialg_msg_system_busy;
				break;
			case INTERNAL_ERROR:
				resId = R.string.txid_fax_dialg_msg_stop_processing;
				break;
			default:
				break;
		}
		if (resId != 0) {
			// The variable part of the message is the adapter's maximum request count, whichever
			// error is shown.
			DialogFragment dialog = new BlueDialogFragment.Builder().setOpenBuzzer(1).setMessage(resId, new String[0])
					.setVariableMessage(Integer.toString(SearchAddressBookAdapter.SEARCH_MAX_REQUEST_LIST_NUM))
					.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true).setAppReset(false, true).build();
			ParamSet param = new ParamSet();
			param.put("DIALOG_FRAGMENT", dialog);
			param.put("FRAGMENT_TAG", "MESSAGE_INPUT_ERROR");
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
		}
	}

	/**
	 * Result adapter that adds the fax rules on top of SearchAddressBookAdapter: selection from
	 * the destination setting or the selection map, row enabling, and the fax row layout.
	 */
	class FaxSearchAddressBookAdapter extends SearchAddressBookAdapter {
		DestinationSetting mDestSetting;
		public FaxSearchAddressBookAdapter(Activity activity,
				UIManager manager, AddressBookAdapter.IconType iconType, String[] filters) {
			super(activity, manager, iconType, FaxSearchFragment.this.mDestinationKind, filters);

			// mSelectedEntry here is the adapter's inherited selection map, not the fragment's
			// field; the static entry is put into it by id.
			if (mTarget_Entry != null) {
				mSelectedEntry.put(mTarget_Entry.getEntryId(), mTarget_Entry);
			}
		}

		/**
		 * Called from onCreate; the refresh lets rows already in the setting show as selected.
		 */
		public void setDestinationSetting(DestinationSetting destSetting) {
			mDestSetting = destSetting;
			notifyDataSetChanged();
		}

		@Override
		protected boolean isSelectedItem(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
	        // A null entry is never selected. On the top screen an entry counts as selected if the
	        // line is an on-hook handset and its id is in the map, or else if searchSelectedItem
	        // finds it in the destination setting. On any other screen only the selection map
	        // counts.
	        boolean is_find = false;
	        if (entry != null) {
	        	if(FaxSearchFragment.isTop) {
					String status = ((FaxUIManager) FaxSearchFragment.this.getUIManager()).getCurTelLineStatus();
					if(SmartFaxCmdId.TelLineStatus.isOnhookHandset(status)
							&& mSelectedEntry.containsKey(entry.getEntryId())){
						is_find = true;
					}else if (searchSelectedItem(entry) != null) {
		                is_find = true;
		            }
		        }else{
		        	if(mSelectedEntry.containsKey(entry.getEntryId())){
		        		is_find = true;
		        	}
		        }
	        }
			return is_find;
		}

		@Override
		protected boolean isSecuredItem(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
			return FaxSearchFragment.this.isSecureIconDisplay(entry);
		}

		@Override
		public boolean isEnabled(int position) {
			// A row is disabled while clicks are turned off, while mtarget_window is 1 and the
			// entry is in the standby list, or while a group command is pending.
			if((FaxSearchFragment.this.isAddressBookClickable)==false){return false;}
			boolean result = false;
			jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry = getItem(position);
			if(mtarget_window==1 && searchSelectedEntryItem(entry)!=null){
				result=false;
			}
			else if(mCommand==null){
				result=true;
			}
			return result;
		}

		/**
		 * Search entry in the transmission standby file addresses
		 *
		 * @param entry address book entry
		 * @return the entry if it is found, otherwise null
		 */
		jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry searchSelectedEntryItem(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
			jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry result = null;
			if(null == entry){
				return result;
			}
			SmartFaxApplication app = (SmartFaxApplication)FaxSearchFragment.this.getUIManager().getSmartAppApplication();
			GetStandbyFileAddressResponseBody sourceEntryData =app.getTransmissionStanbyFileAddressData().getTransmissionStanbyFileList();
			if(sourceEntryData == null){
				return result;
			}
			GetStandbyFileAddressResponseBody.StandbyFileAddressArray  addressarray=sourceEntryData.getTransmissionStandbyFileAddressLists();
			if(null != addressarray){
				Iterator<GetStandbyFileAddressResponseBody.StandbyFileAddress> iterator = addressarray.iterator();
				while(iterator.hasNext()){
					GetStandbyFileAddressResponseBody.StandbyFileAddress address = iterator.next();
					// Addresses with no kind or no id are skipped. A match needs both the current
					// destination kind and the same entry id, and returns the given entry itself.
					if( (address.getDestinationKind()!=null) && (address.getEntryId()!=null)){
						String kind = address.getDestinationKind();
						if(kind.equals(FaxSearchFragment.this.mDestinationKind.getValue())){
							if(address.getEntryId().equals(entry.getEntryId())){
								result = entry;
								break;
							}
						}
					}
				}
			}
			return result;
		}

	    AddressbookDestinationSetting searchSelectedItem(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
	        AddressbookDestinationSetting result = null;
	        String kind = FaxSearchFragment.this.mDestinationKind.getValue();
	        // Without a destination setting nothing matches. Only address-book items are compared,
	        // by kind and then by entry id, and the first match ends the loop.
	        if (mDestSetting != null) {
	            for (DestinationSettingItem item : mDestSetting.getCopyItems()) {
	                if (item instanceof AddressbookDestinationSetting) {
	                    AddressbookDestinationSetting addressbookSetting = (AddressbookDestinationSetting) item;
	                    if (TextUtils.equals(kind, addressbookSetting.getDestinationKind())) {
	                        if (TextUtils.equals(entry.getEntryId(), addressbookSetting.getEntryId())) {
								// A match is also recorded in the selection map and, when newly
								// recorded, triggers a list refresh. This call therefore changes
								// state; it is not just a lookup.
								if (mSelectedEntry.put(entry.getEntryId(),entry) == null) {
									FaxSearchFragment.this.mAdapter.notifyDataSetChanged();
								}
	                            result = addressbookSetting;
	                            break;
	                        }
	                    }
	                }
	            }
	        }
	        return result;
	    }
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are reused; a null view inflates the fax search layout.
			if (view == null) {
				view = mActivity.getLayoutInflater().inflate(R.layout.smartfax_addressbook_search_item, null);
			}
			View backgroundView = view.findViewById(R.id.img_background);
			TextView nameView;
			NoWordWrapTextView regView;
			// The two icon types fill different name and number views in the same layout.
			if (mIconType == AddressBookAdapter.IconType.DESTINATION_KIND) {
				nameView = (TextView) view.findViewById(R.id.txt_name);
				regView = (NoWordWrapTextView) view.findViewById(R.id.txt_reg);
			} else {
				nameView = (TextView) view.findViewById(R.id.txt_name_sender);
				regView = (NoWordWrapTextView) view.findViewById(R.id.txt_reg_sender);
			}
			nameView.setVisibility(View.VISIBLE);
			regView.setVisibility(View.VISIBLE);
			TextView lineView = (TextView) view.findViewById(R.id.txt_line);
			ImageView typeView = (ImageView) view.findViewById(R.id.img_type);
			View groupView = view.findViewById(R.id.img_group);
			View detailView = view.findViewById(R.id.img_detail);
			final jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry = getItem(position);
			if (entry != null) {
				view.setVisibility(View.VISIBLE);
				// Enabled state follows isEnabled, so a pending group command greys every row.
				mUIManager.setViewEnabled(view, isEnabled(position));
				if (isSelectedItem(entry)) {
					backgroundView.setSelected(true);
				}
				else {
					backgroundView.setSelected(false);
				}
				if (mIconType == AddressBookAdapter.IconType.DESTINATION_KIND) {
					typeView.setImageDrawable(getEntryTypeIcon(entry));
					typeView.setVisibility(View.VISIBLE);
				}
				nameView.setText(entry.getName());
				// The registration number is shown zero-padded to five digits, so 42 appears as
				// 00042.
				regView.setTextWithWrap(String.format(Locale.ENGLISH, "%05d", entry.getRegistrationNumber()));
				lineView.setText(getEntrySelectedLine(entry));
				lineView.setVisibility(View.VISIBLE);
				if (isGroup(entry)) {
					groupView.setVisibility(View.VISIBLE);
				} else {
					groupView.setVisibility(View.GONE);
				}

				if (isSecuredItem(entry)) {
					View sv = view.findViewById(R.id.img_secret);
					sv.setVisibility(View.VISIBLE);
					// Encryption kind ALL and INDIVIDUALLY each get their own secure icon; any
					// other value keeps the layout's image.
					if(entry.getCertificateData()!=null && jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EncryptionKind.ALL.getValue().equals(entry.getCertificateData().getEncryption())){
						((ImageView) sv).setImageResource(R.drawable.icon_pict_secure05);
					}else if(entry.getCertificateData()!=null && jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EncryptionKind.INDIVIDUALLY.getValue().equals(entry.getCertificateData().getEncryption())){
						((ImageView) sv).setImageResource(R.drawable.icon_pict_secure03);
					}
				}
			}
			detailView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Touch is locked before the detail popup opens, so further taps are ignored
					// until the UI manager turns touch back on.
					if (!FaxSearchFragment.this.getUIManager().isTouchable()) {
					    Logger.d(TAG,"Ignore Click");
					    return;
					}
					FaxSearchFragment.this.getUIManager().setTouchable(false);
					Buzzer.onBuzzer(0);
					ParamSet param = new ParamSet();
					param.put("FRAGMENT",
							AddressDetailConfirmFragment.newInstance(entry, FaxSearchAddressBookAdapter.this.isSecuredItem(entry)));
					FaxSearchFragment.this.getUIManager().sendUIEvent( new UIEvent(FaxSearchFragment.this.getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				}
			});
			return view;
		}
	}

	/**
	 * Event ids local to this screen; UIEVENT_CONFIRM_CLOSE closes it through closeSelf.
	 */
	enum LocalUIEventId implements GenericId {
		UIEVENT_CONFIRM_CLOSE
	}


	@Override
	protected GenericId[] getActions() {
		// Ids this fragment listens for; each one needs a receiver in one of the three maps.
		return new GenericId[]{FaxUIEventId.UIEVENT_ADD_ADDRESS_AFTER_CONFIRM,
				FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION,
				FaxSearchFragment.LocalUIEventId.UIEVENT_CONFIRM_CLOSE,
				UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE};


	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// The maps are checked in order, and an id found in none of them gives null.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver == null) {
			receiver = mFaxUIEventMap.get(action);
			if (receiver == null) {
				receiver = mLocalUIEventMap.get(action);
				if (receiver == null) {
					receiver = null;
				}
			}
		}
		return receiver;
	}

	/**
	 * Hook for subclasses. Here no entry counts as secured, so getView never shows the secure
	 * icon.
	 */
	protected boolean isSecureIconDisplay(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
		return false;
	}

	@Override
	protected void onClickBack() {
		// Asks the UI manager to close this fragment through UIEVENT_CLOSE_SCREEN.
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		param.put("FRAGMENT", this);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
	}

	@Override
	protected boolean isShowBackButton() {
		// The back button is offered only for condition-list searches.
		return mSearchConditions != null;
	}
	

}
