/*
 * Shows the address book as a selectable grid for choosing fax destinations and keeps it in step
 * with the rest of the fax UI through UI events. getActions lists the events it handles, and
 * getActionReceiver resolves each one from two EnumMaps of receivers. An entry that is a group
 * with no entry number is first expanded by a GetGroupCommand; other entries are forwarded at once
 * as destinations. A DataSetObserver on the adapter decides whether the list or the progress view
 * is shown and raises or clears the UI manager's user-wait flag. mStarted stays false until a
 * UIEVENT_SHOW_ADDRESSBOOK carrying this fragment's tag arrives, and most handlers do nothing
 * before then.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.common.AddressBookAdapter;
import jp.co.velralio.advop.smartfax.ui.common.TopAddressBookAdapter;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Group;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

public class AddressBookFragment extends SmartAppFragment {

	/**
	 * Passed as the wait argument to executeSyncCommand when expanding a group.
	 */
	private static final int GROUP_WAIT_TIME = 500;
	LocalAddressBookAdapter mAdapter;
	DestinationKind mDestinationKind;
	AbsListView mList;
	View mProgress;
	/**
	 * Starts false, so the progress view shows until the adapter observer reports data to display.
	 */
	boolean mListShown = false;
	String mTelLineStatus = "idle";		//ユーザがハンドセットオンフックにしているか
	/**
	 * Defaults to every AddAddressType; a UIEVENT_SET_ADDRESS_MODE may replace it, possibly with
	 * null, and null skips the enable updates.
	 */
	Set<FaxUIEventId.AddAddressType> mEnabled = EnumSet.allOf(FaxUIEventId.AddAddressType.class);
	boolean mStarted = false;
	/**
	 * Holds only the latest refresh deferred while the fragment is not resumed; a later deferral
	 * overwrites an earlier one.
	 */
	Runnable mResumeUpdate = null;

	/**
	 * Non-null while a group lookup is pending; this keeps the list hidden and every item disabled
	 * until onExecuted or onCanceled clears it.
	 */
	private SmartAppCommand mCommand = null;

	private boolean isAddressBookClickable = true;


	private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			put(UIEventId.UIEVENT_INQUIRE_USER_WAIT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet params = event.getParam();
					if (params == null)
						throw new NullPointerException("Paramters is null.");

					if (getView() != null) {
						// The answer is left unset when there is no view; with a view, the user is
						// reported as waiting whenever the list is not shown.
						params.putBoolean("RESULT", !mListShown);
					}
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
					SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
					FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
					mAdapter.setDestinationSetting(destinationSetting.getDestinationSetting());
					mDestinationKind = destinationSetting.getSelectedDestinationKind();
					// Before the first show event, only the adapter's data is refreshed; after it,
					// any group lookup is cancelled and the book is reloaded with a filter that
					// matches the new destination kind.
					if (mStarted) {
						cancelCommand();

						if (mDestinationKind == DestinationKind.IFAX) {
							mAdapter.updateAddressBook("hasIFaxNum", 0, false);
						}
						else {
							mAdapter.updateAddressBook("hasFaxNum", 0, false);
						}
					}
				}
			});
		put(FaxUIEventId.UIEVENT_CLICK_STARTBUTTON, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				mProgress.setVisibility(View.GONE);
			}

		});
			put(FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					String ftag = param.getString("FRAGMENT_TAG", null);
					// Other address book fragments receive the same event, so only the one whose
					// tag matches reacts.
					if (getTag().equals(ftag)) {
						mStarted = true;
						if (param.getBoolean("INIT_TAG", false)) {

							if(mList != null) {
								mList.setAdapter(mAdapter);
							}
						}
						// Groups are included only when the supported fax count exceeds one; a
						// count of 1, or 0 when there is no holder, gives 0.
						mAdapter.setIncludeGroups(getBroadcastFaxNum() > 1 ? 1 : 0);
						mAdapter.updateAddressBook(null, param.getInt("ADDRESSBOOK_TAG", 0), false);
					}
				}
			});
			put(FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					if (param == null)
						throw new IllegalArgumentException("no parameters.");

					if (mStarted) {
						// A background change clears the list only when the reason is CHANGED, so
						// stale entries are not shown.
						if (param.getBoolean("BACKGROUND", false)) {
							SmartAppEventId.ChangeAddressbookReason changeBookReason = (SmartAppEventId.ChangeAddressbookReason)param.get("CHANGE_ADDRESSBOOK_REASON");
							if(changeBookReason == SmartAppEventId.ChangeAddressbookReason.CHANGED){
								mAdapter.clear();
								mAdapter.notifyDataSetChanged();
							}
						}
						else {
							Runnable r = new Runnable() {
								@Override
								public void run() {
									int position = 0;
									// The first visible position is kept so the reloaded list
									// returns to where the user was scrolled.
									if(mList != null){
										position = mList.getFirstVisiblePosition();
									}
									mAdapter.notifyUpdateAddressBook(position);
									mAdapter.notifyDataSetChanged();
								}
							};
							if (isResumed()) {
								r.run();
							}
							else {
								// While not resumed, the refresh waits for onResume, and the list
								// is emptied now so no outdated data stays visible.
								mResumeUpdate = r;
								mAdapter.clear();
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
			put(FaxUIEventId.UIEVENT_SET_ADDRESS_MODE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet params = event.getParam();
					String tag = params.getString("FRAGMENT_TAG", null);
					if ("FRAGMENT_ADDRESS".equals(tag)) {
						// The line state is taken from this event only when the UI manager reports
						// it receives line-status changes; otherwise the value read in onCreate
						// remains.
						if(((FaxUIManager)getUIManager()).isReceiveTelLineStatusChange()){
							mTelLineStatus = params.getString("TELLINE_STATE", mTelLineStatus);
						}
						if (params.containsKey("ADD_ADDRESS_TYPE_ENABLED")) {
							@SuppressWarnings("unchecked")
							Set<FaxUIEventId.AddAddressType> enabled =
									(Set<FaxUIEventId.AddAddressType>) params.get("ADD_ADDRESS_TYPE_ENABLED");
							mEnabled = enabled;
						}
						if (mEnabled != null) {
							setCaptionEnabled(mEnabled.contains(FaxUIEventId.AddAddressType.ADDRESSBOOK));
						}
						if (getView() != null) {
							updateView();
						}
					}
				}
			});
			put(FaxUIEventId.UIEVENT_ADDRESS_SORT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					mAdapter.updateAddressBook(null, 0, true);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView <? > parent, View view, int position, long id) {
			// Disabled cells still deliver clicks, so the adapter's isEnabled result is checked
			// again here.
			if (view.isEnabled()) {
				Entry entry = mAdapter.getItem(position);
				if (entry != null) {
					Buzzer.play();
					// For example, an entry whose kinds include "group" and whose entry number is
					// null is fetched first; one that has an entry number is added directly.
					if (requireGroup(entry)) {
						getGroupInfo(entry);
					}
					else {
						addEntry(entry);
					}
				}
			}
		}
	};

	DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (mStarted) {
				// A pending group lookup keeps the progress view up whatever the adapter holds.
				if (mCommand != null) {	//グループ情報取得中
					setListShown(false);
				}
				else {
					// The list is shown once loading ends, or earlier if some items are already
					// present; it stays hidden only while it is loading and empty.
					setListShown(!mAdapter.isLoading() || !mAdapter.isEmpty());
				}
			}
		}

	};
	
	public static Fragment newInstance() {
		return new AddressBookFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the child fragment manager restores the caption fragment itself, so it is
		// added only on first creation.
		if (savedInstanceState == null) {
			getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.smartfax_addressbook_caption,
					AddressBookCaptionFragment.newInstance(getTag()), "FRAGMENT_ADDRESSBOOK_CAPTION")
				.commit();
		}

		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
		mDestinationKind = destinationSetting.getSelectedDestinationKind();
		mAdapter = new LocalAddressBookAdapter(getActivity(), getUIManager());
		mAdapter.setDestinationSetting(destinationSetting.getDestinationSetting());
		// The observer is registered here and removed in onDestroy, so it lasts as long as the
		// adapter does.
		mAdapter.registerDataSetObserver(mDataSetObserver);
		mTelLineStatus = ((FaxUIManager)getUIManager()).getCurTelLineStatus();		//現在のオンフック状態を取得
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.destroy();
		mAdapter.unregisterDataSetObserver(mDataSetObserver);
		mAdapter = null;
		// The user-wait flag may have been raised by setListShown, so it is cleared on destroy.
		getUIManager().setUserWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mResumeUpdate != null) {
			mResumeUpdate.run();
			mResumeUpdate = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The user-wait flag changes only while a view exists; without one only the stored flag and
	 * the show check apply.
	 */
	void setListShown(boolean shown) {
		mListShown = shown;
		showAddressBook();
		if (getView() != null) {
			updateView();
			getUIManager().setUserWait(!shown);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.smartfax_addressbook, container, false);
		mList = (AbsListView) rootView.findViewById(android.R.id.list);
		mList.setVerticalFadingEdgeEnabled(true);
		mList.setOnItemClickListener(mOnItemClick);
		mList.setAdapter(mAdapter);

		if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			// On right-to-left layouts before Lollipop, a negative requested horizontal spacing is
			// made positive; this casts the list to GridView.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && ((GridView)mList).getRequestedHorizontalSpacing() < 0) {
				((GridView)mList).setHorizontalSpacing(-((GridView)mList).getRequestedHorizontalSpacing());
			}
		}

		mProgress = rootView.findViewById(android.R.id.progress);
		// This must come after mProgress is looked up, because updateView uses it without a null
		// check.
		updateView();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mList.setOnItemClickListener(null);
		mList.setAdapter(null);
		mList = null;
		mProgress = null;

		// The lookup's results would update views that no longer exist, so it is cancelled without
		// waiting.
		cancelCommand();	//グループ情報取得中なら、終わるのを待たずに即強制終了する。
	}

	void showAddressBook() {
		// The fragment slides in only when it is resumed, currently hidden and has a list to show.
		if (isResumed() && isHidden() && mListShown) {
			getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.setCustomAnimations(R.animator.addressbook_slidein, R.animator.addressbook_slideout).show(this)
				.commit();
		}
	}

	void hideAddressBook() {
		// Allowing state loss lets the hide run even after the activity state has been saved.
		getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();

	}

	void updateView() {
		if (mEnabled != null) {
			setViewEnabled(mList, mEnabled.contains(FaxUIEventId.AddAddressType.ADDRESSBOOK));
		}

		if (mListShown) {
			mProgress.setVisibility(View.GONE);
		}
		else {
			mProgress.setVisibility(View.VISIBLE);
		}
	}

	void setCaptionEnabled(boolean enabled) {
		ParamSet param = new ParamSet();
		param.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESSBOOK_CAPTION");
		param.putBoolean("IS_ENABLED", enabled);
		getUIManager().sendUIEvent(
			new UIEvent(this.getActivity(), FaxUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION, param));
	}

	/**
	 * Sends UIEVENT_SHOW_ADDRESSBOOK for the tag "FRAGMENT_ADDRESSBOOK", then refreshes so that
	 * isEnabled is run again with the new clickable flag.
	 */
	void setEnabled(boolean enabled) {
		isAddressBookClickable = enabled;

		ParamSet param = new ParamSet();
		param.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESSBOOK");

		getUIManager().sendUIEvent(
			new UIEvent(this.getActivity(), FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK, param));
		
		mAdapter.notifyDataSetChanged();
	}

	protected void notifyChangeDestinationSetting() {
		getUIManager().sendUIEvent(
			new UIEvent(this.getActivity(), FaxUIEventId.UIEVENT_CHANGE_DESTINATION_SETTING, null));
	}

	private void cancelCommand() {
		if (mCommand != null) {
			mCommand.cancel();
		}
	}

	private int getBroadcastFaxNum(){
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
		return destSetting == null ? 0 : destSetting.getSupportedFax();
	}

	@Override
	protected GenericId[] getActions() {
		return new GenericId[]{
			UIEventId.UIEVENT_INQUIRE_USER_WAIT,
			FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
			FaxUIEventId.UIEVENT_CLICK_STARTBUTTON,
			FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK,
			FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK,
			FaxUIEventId.UIEVENT_SET_ADDRESS_MODE,
			FaxUIEventId.UIEVENT_ADDRESS_SORT
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		UIEventReceiver receiver = mUIEventMap.get(action);

		if (receiver == null) {
			final UIEventReceiver tmpReceiver = mFaxUIEventMap.get(action);
			// Yields the fax-map receiver, or null when neither map handles the action.
			receiver = (tmpReceiver != null) ? tmpReceiver : null;
		}
		return receiver;
	}

	private void addEntry(Entry entry) {
		// The destination-setting change is announced before the address is added.
		notifyChangeDestinationSetting();
		ParamSet param = new ParamSet();
		param.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESS");
		param.put("ADDRESSBOOK_ENTRIES", new Entry[] {
			entry
		});
		// DUP_REMOVE is requested with the single entry, leaving duplicate handling to the
		// receiver of "FRAGMENT_ADDRESS".
		param.put("ADD_ADDRESS_OPTION", EnumSet.of(FaxUIEventId.AddAddressOption.DUP_REMOVE));
		getUIManager().sendUIEvent(
			new UIEvent(this.getActivity(), FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK, param));
		// Refreshing redraws the selection marks, which come from isSelectedItem.
		mAdapter.notifyDataSetChanged();
	}

	private boolean requireGroup(Entry entry) {
		List <String> type = entry.getEntryKind();
		if (type != null && type.contains("group") && entry.getEntryNum() == null) {
			return true;
		}
		return false;
	}

	private void getGroupInfo(Entry entry) {
		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		if (service != null) {
			String addressKind = "address";
			// FAX maps to "hasFaxNum"; any other kind maps to "hasIFaxNum".
			String destKind = mDestinationKind == DestinationKind.FAX ? "hasFaxNum" : "hasIFaxNum";

			SmartAppCommand command = new GetGroupCommand(entry, addressKind, destKind);
			boolean timeout = service.executeSyncCommand(command, GROUP_WAIT_TIME);
			// Only when the call returns false is the command kept as pending; the refresh then
			// hides the list and disables the items through the observer and isEnabled.
			if (!timeout) {
				mCommand = command;
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	class LocalAddressBookAdapter extends TopAddressBookAdapter {
		DestinationSetting mDestSetting;

		public LocalAddressBookAdapter(Activity activity, UIManager manager) {
			super(activity, manager, AddressBookAdapter.IconType.DESTINATION_KIND, "address");
		}

		public void setDestinationSetting(DestinationSetting destSetting) {
			this.mDestSetting = destSetting;
			notifyDataSetChanged();
		}

		@Override
		protected boolean isSelectedItem(Entry entry) {
			// While the handset is on hook, nothing is drawn as selected, even when it appears in
			// the destination setting.
			return !SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus) && searchSelectedItem(entry) != null;
		}

		@Override
		public boolean isEnabled(int position) {
			// An item is enabled only if the book is clickable, no group lookup is pending, and,
			// while the handset is on hook, it is neither a group nor a "CLOUD_FAX" line.
			boolean isEnabled = true;
			boolean isTelLineStatusActive = false;

			if(isAddressBookClickable){
				if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
						isTelLineStatusActive = true;
				}
				if (isTelLineStatusActive) {
					Entry entry = getItem(position);
					// groups and cloud fax entries cannot be chosen while the handset is on hook
					if (isGroup(entry) || entry.getSelectLine().equals("CLOUD_FAX")) {
						isEnabled = false;
					}
				}
				if(isEnabled) {
					if (((!isAddressBookClickable) || mCommand != null)) {
						isEnabled = false;
					}
				}
			}
			else{
				isEnabled = false;
			}

			return isEnabled;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		/**
		 * Returns the first address book destination whose kind equals the current destination
		 * kind and whose entry ID matches; returns null when there is no setting or no match.
		 */
		AddressbookDestinationSetting searchSelectedItem(Entry entry) {
			final String kind = mDestinationKind.getValue();
			if (mDestSetting != null) {
				for (DestinationSettingItem item: mDestSetting.getCopyItems()) {
					if (item instanceof AddressbookDestinationSetting) {
						AddressbookDestinationSetting setting = (AddressbookDestinationSetting) item;
						if (TextUtils.equals(kind, setting.getDestinationKind()) && TextUtils.equals(entry.getEntryId(),
								setting.getEntryId())) {
							return setting;
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void setAddressBookCaption(Map<Integer, Tag> tagMap) {
			// The caption fragment receives the tag map through a UI event, not a direct call.
			ParamSet param = new ParamSet();
			param.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESSBOOK_CAPTION");
			param.put("ADDRESSBOOK_TAGLIST", tagMap);
			getUIManager().sendUIEvent(
				new UIEvent(AddressBookFragment.this.getActivity(), FaxUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION, param));
		}
	}

	private class GetGroupCommand extends SmartAppCommand {
		private final Entry mEntry;


		public GetGroupCommand(Entry entry, String addressKind, String destKind) {
			super(SmartAppCmdId.REQUEST_GET_GROUPADDRESS, new ParamSet());
			final ParamSet params = getParams();
			params.putString("ADDRESS_KIND", addressKind);
			params.putString("destKind", destKind);
			// The lookup is keyed by entry ID, and the matching destination filter is passed under
			// "destKind".
			params.putString("ENTRYID", entry.getEntryId());
			mEntry = entry;
		}

		@Override
		protected void onExecuted() {
			// Cleared first so that the refreshes and isEnabled calls that follow no longer treat
			// a lookup as pending.
			mCommand = null;
			final Group group = (Group) getResults().get("GROUPADDRESS");
			if (group == null) {
				// With no group result, the refresh alone re-enables the items and lets the list
				// show again.
				mAdapter.notifyDataSetChanged();
			}
			else {
				// The fetched members and numbers are copied into the clicked entry before it is
				// added as a destination.
				mEntry.setValue("entryList", group.getEntryList());
				mEntry.setValue("entryNum", group.getEntryNum());
				mEntry.setValue("entryNumAcl", group.getEntryNumAcl());
				mEntry.setValue("entryNumAll", group.getEntryNumAll());
				addEntry(mEntry);
			}
		}

		@Override
		protected void onCanceled() {
			// Only the pending marker is cleared here; no refresh follows.
			mCommand = null;
		}
	}
}
