/*
 * Shows a popup where the user picks one sender address-book entry and starts a per-user
 * communication journal print for it. An adapter built in onCreate loads entries, and its data set
 * observer switches the view between a progress indicator and the list. The chosen entry lives in
 * mSelectedEntry. Taps on list items, results from the search popups and the sender already held
 * in the fax settings can each set it. Events routed through getActions and getActionReceiver feed
 * in line-status changes, tag switches and refreshes. Print writes the job settings into the fax
 * service and then asks it to start the job.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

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
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.RtlCommon;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.address.AddressBookCaptionFragment;
import jp.co.velralio.advop.smartfax.ui.common.AddressBookAdapter;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchForPrintPerUserFragment;
import jp.co.velralio.advop.smartfax.ui.common.SearchMenuForPrintPerUserFragment;
import jp.co.velralio.advop.smartfax.ui.common.TopAddressBookAdapter;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

/**
 * ﾕｰｻﾞ通信履歴印刷 アドレス選択画面
 */
public class PrintPerUserFragment extends SmartAppFragment implements View.OnClickListener {

	static final String ARGS_TARGET_TAG = "TARGET_TAG";
	static final String ARGS_SEARCH_ITEM = "SEARCH_ITEM";
	static final String ARGS_SEARCH_FILTER = "SEARCH_FILTER";

	private static final String TAG = "UI:SRR:PPUFrg";

	/**
	 * Starts as "idle", is replaced in onCreate and by UIEVENT_CHANGE_STATE, and is read only by
	 * setButtonDisable to decide whether printing is allowed.
	 */
	private String mTelLineStatus = "idle";

	LocalAddressBookAdapter mAdapter;
	AbsListView mList;
	View mProgress;
	/**
	 * False until the adapter observer reports a loaded or non-empty list. While false, the
	 * progress view is visible and UIEVENT_INQUIRE_USER_WAIT answers true.
	 */
	boolean mListShown = false;
	/**
	 * Holds a refresh that arrived while the fragment was not resumed. Only the latest is kept,
	 * and onResume runs it once and clears it.
	 */
	Runnable mResumeUpdate = null;

	View mPrintBtn;
	TextView mUserNameFeedback;

	/**
	 * The single selected entry, or null for none. Entries are compared by entry id, never by
	 * object identity.
	 */
	Entry mSelectedEntry = null;

    public static Fragment newInstance() {
        return new PrintPerUserFragment();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the caption child only on first creation, because on re-creation the child fragment
		// manager restores it and adding it again would duplicate it.
		if (savedInstanceState == null) {
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.smartfax_addressbook_caption,
							AddressBookCaptionFragment.newInstance(getTag()),
							"TAG_FRAGMENT_ADDRESSBOOK_CAPTION_SENDER").commit();
		}

        SmartFaxApplication app = ((SmartFaxApplication) getUIManager()
                .getSmartAppApplication());
        FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();

		// The adapter is created here rather than in onCreateView, so it and its loaded data
		// outlive view re-creation. The observer registered here is removed in onDestroy.
		mAdapter = new LocalAddressBookAdapter(getActivity(), getUIManager(), 0);
		mAdapter.setDestinationSetting(destinationSetting
				.getDestinationSetting());
		mAdapter.registerDataSetObserver(mDataSetObserver);
		
		// Takes a snapshot of the current line status so the print button is correct before any
		// UIEVENT_CHANGE_STATE arrives.
		mTelLineStatus = ((FaxUIManager) getUIManager()).getCurTelLineStatus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.destroy();
		mAdapter.unregisterDataSetObserver(mDataSetObserver);
		mAdapter = null;

			// Clears the user wait that setListShown(false) may have set, so it does not persist
			// after this screen is gone.
			getUIManager().setUserWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies an address-book refresh deferred by UIEVENT_UPDATE_ADDRESSBOOK while the
		// fragment was paused.
		if (mResumeUpdate != null) {
			mResumeUpdate.run();
			mResumeUpdate = null;
		}
	}

	/**
	 * Records whether the list is ready, tries the slide-in, then refreshes progress and buttons.
	 * It holds the user wait on while the list is not shown, but only once a view exists.
	 */
	void setListShown(boolean b) {
		mListShown = b;
        showAddressBook();
		if (getView() != null) {
			updateView();
				getUIManager().setUserWait(!b);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_print_per_user, container, false);
		mList = (AbsListView) root.findViewById(android.R.id.list);
		mList.setVerticalFadingEdgeEnabled(true);
		mList.setOnItemClickListener(mOnItemClick);
		mList.setAdapter(mAdapter);

		// On right-to-left layouts below API 21, a negative requested horizontal spacing is
		// flipped positive, for example -8 becomes 8. This assumes the list view is a GridView,
		// because it is cast to one.
		if (getResources().getConfiguration().getLayoutDirection() ==
				View.LAYOUT_DIRECTION_RTL &&
				Build.VERSION.SDK_INT < 21) {
			if (((GridView)mList).getRequestedHorizontalSpacing() < 0) {
				((GridView)mList).setHorizontalSpacing(
						-((GridView)mList).getRequestedHorizontalSpacing());
			}
		}

		// タイトル文字
		TextView tv = (TextView) root.findViewById(R.id.popup_title);
		tv.setText(R.string.txid_fax_usercommreport_ttl);

		mProgress = root.findViewById(android.R.id.progress);
		final View btCancel = root.findViewById(R.id.popup_btcancel);
		btCancel.setOnClickListener(this);
		final View btnSpecDestNum = root.findViewById(R.id.btn_spec_dest_num);
		btnSpecDestNum.setOnClickListener(this);
		final View btnSearch = root.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);

		mPrintBtn = root.findViewById(R.id.btn_print);
		mPrintBtn.setOnClickListener(this);
		mUserNameFeedback = (TextView) root.findViewById(R.id.btn_feedback_name);
		mUserNameFeedback.setText("");
		if (View.LAYOUT_DIRECTION_RTL ==
				getResources().getConfiguration().getLayoutDirection()) {
			RtlCommon.convertLayoutToLTRAndAlignRightForRTL(mUserNameFeedback);
		}

		// Requests the first load with tag 1. The adapter observer then calls setListShown when
		// loading progresses.
		mAdapter.updateAddressBook("", 1, false);

		updateView();
		return root;
	}

	/**
	 * Decides the print button from the selection and the line. With no selection the name is
	 * cleared and print is disabled. While the handset is on-hook the name is shown but print
	 * stays disabled. Otherwise the name is shown and print is enabled.
	 */
	void setButtonDisable() {
		if (mSelectedEntry == null) {
			mUserNameFeedback.setText(null);
			setButtonDisable(mPrintBtn);
		} else if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
			mUserNameFeedback.setText(mSelectedEntry.getName());
			setButtonDisable(mPrintBtn);
		} else {
			mUserNameFeedback.setText(mSelectedEntry.getName());
			setButtonNormal(mPrintBtn);
		}
	}

	void setButtonDisable(View button) {
		button.setVisibility(View.VISIBLE);
		button.setEnabled(false);
		KeyAvailability.setKeyAvailability(button, false);
	}

	void setButtonNormal(View button) {
		button.setVisibility(View.VISIBLE);
		button.setEnabled(true);
		KeyAvailability.setKeyAvailability(button, true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mList.setOnItemClickListener(null);
		mList.setAdapter(null);
		mList = null;
		mProgress = null;
	}

	void showAddressBook() {
		// Slides the fragment in only when it is resumed, currently hidden and its list is ready;
		// in every other case nothing happens.
		if (isResumed() && isHidden() && mListShown) {
			getFragmentManager()
					.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.setCustomAnimations(R.animator.addressbook_slidein,
							R.animator.addressbook_slideout).show(this).commit();
		}
	}

	void hideAddressBook() {
        getFragmentManager().beginTransaction().hide(this)
        .commitAllowingStateLoss();
	}

	/**
	 * Needs mProgress and the buttons from onCreateView, so each caller either runs it during view
	 * creation or checks getView first.
	 */
	void updateView() {
		if (mListShown) {
			mProgress.setVisibility(View.GONE);
		} else {
			mProgress.setVisibility(View.VISIBLE);
		}

		setButtonDisable();
	}

	private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					ParamSet params = uiEvent.getParam();
					// A missing TELLINE_STATE key keeps the previous status rather than resetting
					// it.
					mTelLineStatus = params.getString(
							"TELLINE_STATE", mTelLineStatus);
					if (getView() != null) {
						updateView();
					}
				}
			});

			put(UIEventId.UIEVENT_INQUIRE_USER_WAIT, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					ParamSet params = uiEvent.getParam();
					if (params == null) {
						throw new NullPointerException("Paramters is null.");
					}
					// ﾚｽﾎﾟﾝｽｳｲﾝﾄﾞｳ表示が行われていない場合に、YESを設定する。
					// 下位で、ﾚｽﾎﾟﾝｽｳｲﾝﾄﾞｳ表示
					if (getView() != null) {
						// RESULT is written only while a view exists. It is true while the list is
						// still loading, which asks for the wait indication to stay.
						params.putBoolean("RESULT", !mListShown);
					}
				}
			});

		}
	};

	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					ParamSet params = uiEvent.getParam();
					String fragmentTag = params.getString(
							"FRAGMENT_TAG", null);
					// Events addressed to another fragment tag are ignored. A missing
					// ADDRESSBOOK_TAG falls back to 0.
					if (getTag().equals(fragmentTag)) {
                        int tag = params.getInt("ADDRESSBOOK_TAG", 0);
						mAdapter.updateAddressBook(null, tag, false);
					}
				}
			});

			put(FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					Runnable update = new Runnable() {

						@Override
						public void run() {
							// Passes the first visible position so the refreshed list can keep its
							// scroll position. It falls back to 0 when there is no view.
							int position = 0;
							if (mList != null) {
								position = mList.getFirstVisiblePosition();
							}
							mAdapter.notifyUpdateAddressBook(position);
						}
					};
					// Refreshes at once when resumed; otherwise the refresh is parked in
					// mResumeUpdate for onResume.
					if (isResumed()) {
						update.run();
					} else {
						mResumeUpdate = update;
					}

				}
			});
			put(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK,
					new UIEventReceiver() {

						@Override
						public void onReceiveUIEvent(UIEvent uiEvent) {
							ParamSet params = uiEvent.getParam();
							String fragmentTag = params.getString(
									"FRAGMENT_TAG", null);
							// RESULT stays false unless the tag matches and a fax service is
							// available. It is written back in every case, so the sender always
							// gets an answer.
							boolean result = false;

							if (getTag().equals(fragmentTag)) {
								FaxUIManager uiMgr = (FaxUIManager) getUIManager();
								if (uiMgr != null) {
									SmartFaxService service = uiMgr
											.getFaxService();
									if (service != null) {
										result = true;
										setSelectData(params, service);
									}
								}
							}
							params.putBoolean("RESULT", result);
						}
					});
			put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent uiEvent) {
							// Returns the list to tag 0 and forces a redraw after a search popup
							// closes.
							mAdapter.updateAddressBook(null,
                                    0, false);
                            mAdapter.notifyDataSetChanged();
						}
					});
		}
	};

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] { FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK,
				FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK,
				FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK,
				FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,
				UIEventId.UIEVENT_CHANGE_STATE,
				UIEventId.UIEVENT_INQUIRE_USER_WAIT };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Looks in the generic event map first and then the fax map. It returns null when neither
		// handles the action.
		UIEventReceiver recv = mUIEventMap.get(action);
		if (recv == null) {
			recv = mFaxUIEventMap.get(action);
			if (recv != null) {
				return recv;
			}
		}
		return recv;
	}

	DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Shows the list when loading has finished or entries already exist. It keeps the
			// progress view only while loading with nothing to show; for example, loading with 3
			// entries shows the list.
			setListShown(mAdapter.isLoading() == false || mAdapter.isEmpty() == false);
		}
	};

	AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap on the already-selected entry id clears the selection, and a tap on any other
			// entry replaces it. notifyDataSetChanged re-runs isSelectedItem so highlights and the
			// print button follow.
			Entry item = mAdapter.getItem(position);
			if (item != null) {
                Buzzer.play(0);
				// A current selection without an entry id is rejected, because id comparison is
				// the only way selections are matched.
				if (mSelectedEntry != null
						&& mSelectedEntry.getEntryId() == null) {
					throw new IllegalArgumentException(
							"onItemClick:getEntryId() is null");
				}

				if (mSelectedEntry != null && TextUtils.equals(mSelectedEntry.getEntryId(), item.getEntryId())) {
					mSelectedEntry = null;
				} else {
					mSelectedEntry = item;
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	void setSelectData(ParamSet params, SmartFaxService service) {

		// Mirrors the selection into the fax settings holder as entry id and name. A null entry
		// clears both.
		mSelectedEntry = getEntry(params);
		if (mSelectedEntry != null) {
			service.getFaxSettingDataHolder().setSelectedPrintPerUserEntryId(
					mSelectedEntry.getEntryId());
			service.getFaxSettingDataHolder().setSelectedPrintPerUserUserName(
					mSelectedEntry.getName());
		} else {
			service.getFaxSettingDataHolder().setSelectedPrintPerUserEntryId(null);
			service.getFaxSettingDataHolder().setSelectedPrintPerUserUserName(null);
		}
	}

	Entry getEntry(ParamSet params) {
		Entry entry = null;
		// Accepts the result only when exactly one entry is passed. Zero, two or a missing array
		// give null, which clears the selection in setSelectData.
		Entry[] entries = (Entry[]) params
				.get("ADDRESSBOOK_ENTRIES");
		if (entries != null && entries.length == 1) {
			for (Entry inputEntry : entries) {
				entry = inputEntry;
				break;
			}
		}
		return entry;
	}

	class LocalAddressBookAdapter extends TopAddressBookAdapter {

		DestinationSetting mDestSetting;

		public LocalAddressBookAdapter(Activity activity, UIManager uiManager,
				int registration) {
			// Shows the "sender" list with mail icons.
			super(activity, uiManager, AddressBookAdapter.IconType.MAIL, "sender", registration);
		}

		public void setDestinationSetting(DestinationSetting destSetting) {
			mDestSetting = destSetting;
			notifyDataSetChanged();
		}

		@Override
		protected boolean isSelectedItem(Entry item) {
			boolean ret = false;
			SmartFaxApplication app = ((SmartFaxApplication) PrintPerUserFragment.this.getUIManager()
					.getSmartAppApplication());
			FaxSettingDataHolder holder = app.getFaxSettingDataHolder();
			Entry selectedSender = holder
					.getSelectedSenderEntry();
			// Whenever nothing is selected, adopts the sender already stored in the fax settings
			// if this item has the same entry id. This lets a previous choice appear preselected
			// as rows are drawn.
			if (mSelectedEntry == null && selectedSender != null && selectedSender.getEntryId() != null) {
				if (TextUtils.equals(selectedSender.getEntryId(), item.getEntryId())) {
					mSelectedEntry = item;
				}
			}
			// Runs for every bound item, so the print button and name feedback track selection
			// changes made during drawing.
			setButtonDisable();

			if (mSelectedEntry != null) {
				// While a selection exists, every item checked must carry an entry id; otherwise
				// this throws.
				if (item.getEntryId() == null) {
					throw new IllegalArgumentException(
							"isSelectedItem:getEntryId() is null");
				}
				if (TextUtils.equals(item.getEntryId(), mSelectedEntry.getEntryId())) {
					ret = true;
				}
			}

			return ret;
		}

		AddressbookDestinationSetting searchSelectedItem(Entry search) {
			AddressbookDestinationSetting ret = null;
			if (mDestSetting != null) {
				for (DestinationSettingItem item : mDestSetting.getCopyItems()) {
					if (item instanceof AddressbookDestinationSetting) {
						AddressbookDestinationSetting setting = (AddressbookDestinationSetting) item;
						if (TextUtils.equals(search.getEntryId(), setting.getEntryId())) {
							ret = setting;
							break;
						}

					}
				}
			}
			return ret;
		}

		@Override
		protected void setAddressBookCaption(Map<Integer, Tag> tagList) {
			// Addresses the caption child added in onCreate by its fixed tag, so the caption shows
			// this adapter's tag list.
			ParamSet params = new ParamSet();
			params.putString("FRAGMENT_TAG",
					"TAG_FRAGMENT_ADDRESSBOOK_CAPTION_SENDER");
			params.put("ADDRESSBOOK_TAGLIST", tagList);
			PrintPerUserFragment.this.getUIManager().sendUIEvent(
					new UIEvent(PrintPerUserFragment.this.getActivity(),
							FaxUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION,
							params));
		}
	}

	@Override
	public void onClick(View v) {
		// Each accepted click sets touchable to false, so further taps are ignored. This method
		// never sets it back to true.
		if (getUIManager().isTouchable()) {
			getUIManager().setTouchable(false);
			ParamSet params;
			UIEvent event;
			switch (v.getId()) {
			// Opens the registration-number search popup with this fragment's tag and the current
			// selection.
			case R.id.btn_spec_dest_num:
		        Buzzer.play(0);
				params = new ParamSet();
				Fragment fragment = FaxSearchForPrintPerUserFragment
						.newInstance(getTag(), new String[]{"sender"}, "registrationNumber",
		    					mSelectedEntry, false);
				params.put("FRAGMENT", fragment);
				event = new UIEvent(getActivity(),
						UIEventId.UIEVENT_SHOW_POPUPWINDOW, params);
				getUIManager().sendUIEvent(event);
				break;
			case R.id.btn_search:
		        Buzzer.play(0);
				// Opens the search menu popup for the "sender" list, passing the current
				// selection.
				Fragment search = SearchMenuForPrintPerUserFragment
						.newInstance(getTag(), "sender", false,
										mSelectedEntry);
				params = new ParamSet();
				params.put("FRAGMENT", search);
				event = new UIEvent(getActivity(),
						UIEventId.UIEVENT_SHOW_POPUPWINDOW, params);
				getUIManager().sendUIEvent(event);
				break;
			case R.id.btn_print:
		        Buzzer.play(0);
				startPrint();
				break;
			case R.id.popup_btcancel:
		        Buzzer.play(0);
				params = new ParamSet();
				// The close request carries this fragment so the manager knows which screen to
				// close.
				params.put("FRAGMENT", this);
				event = new UIEvent(getActivity(),
						UIEventId.UIEVENT_CLOSE_SCREEN, params);
				getUIManager().sendUIEvent(event);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The job mode, manual print type and selected entry id must be written before the job-start
	 * command, which is sent last. The please-wait display is shown just before that command. A
	 * null selection stores a null entry id.
	 */
	void startPrint() {
		Logger.i(TAG, "startPrint");
		final FaxUIManager manager = (FaxUIManager)getUIManager();
    	SmartFaxService service = manager.getFaxService();
		service.getJobSettingHolder().setSelectedJobMode(JobMode.MANUAL_PRINT);
		service.getFaxSettingDataHolder().setSelectedManualPrint(ManualPrint.PRINT_JOURNAL_PER_USER);
		if (mSelectedEntry != null) {
			service.getFaxSettingDataHolder().setSelectedPrintPerUserEntryId(mSelectedEntry.getEntryId());
		} else {
			service.getFaxSettingDataHolder().setSelectedPrintPerUserEntryId(null);
		}
		manager.showPleaseWait();
		manager.getFaxService().executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_START));
	}

	@Override
	protected void onBackPressed() {
		// Back is handled as if the cancel button had been pressed, so it goes through the same
		// touch guard and close event.
		View view = getView();
		if (view != null) {
			SmartAppFragment.Utils.doBackPressed(view.findViewById(R.id.popup_btcancel));
		}
	}

}
