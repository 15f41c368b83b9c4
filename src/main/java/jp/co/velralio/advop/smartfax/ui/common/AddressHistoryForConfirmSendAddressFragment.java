/*
 * Shows a popup list of recent fax or IFax destinations for the currently selected destination
 * kind and lets the user pick one to hand back to another screen. onCreate reads the settings,
 * creates the adapter, registers an observer on it and starts an asynchronous fetch. When the
 * fetch completes, the adapter stores the results, filters fax entries by line, clears the
 * selection and notifies the observer, which refreshes visibility if a view exists. OK sends the
 * selected destination with the stored target tag in a UI event and then closes the popup. Each
 * row's register button starts an address-book registration command, and the UI manager's
 * touchable flag gates the buttons against repeated taps.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.MachineStatus;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxEventId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.DateUtil;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody.Fax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody.IFax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody.RecentDestination;

public class AddressHistoryForConfirmSendAddressFragment extends SmartAppFragment {

	/**
	 * Callers should use this factory rather than the constructor, because onCreate reads the
	 * target tag from these arguments. The popup mode is always POPUP_ALWAYS, and the address
	 * count is stored under ARGS_COUNT_ADDRESS.
	 */
	public static Fragment newInstance(String targetFragmentTag, int countAddress) {
		Bundle args = new Bundle();
		args.putString("FRAGMENT_TAG", targetFragmentTag);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		args.putInt(ARGS_COUNT_ADDRESS, countAddress);
		Fragment fragment = new AddressHistoryForConfirmSendAddressFragment();
		fragment.setArguments(args);

		return fragment;
	}

	private static final String TAG = "UI:AD:AH";

	/**
	 * Tag of the fragment that receives the chosen destination. It stays null when no arguments
	 * were set, and is passed on as FRAGMENT_TAG in the add-from-history event.
	 */
	String mTargetTag;
	/**
	 * Lines the device supports. isEnabled checks it for CLOUD, SIP and H323 rows.
	 */
	List<FaxAddressManualDestinationSetting.Line> mSupportedLineList;
	private DestinationKind mDestinationKind;
	static final String ARGS_COUNT_ADDRESS = "COUNT_ADDRESS";
	HistoryAdapter mAdapter = null;
	View mOkButton = null;
	View mCancelButton = null;
	ListView mList = null;
	TextView mGuidance = null;
	View mNoRecord = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mTargetTag = args.getString("FRAGMENT_TAG");
		}
		final SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		final FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
		// The kind and the line list are captured before the request is sent, because the
		// command's onExecuted filter and isEnabled both read them.
		mDestinationKind = destSetting.getSelectedDestinationKind();
		mSupportedLineList = destSetting.getSupportedLine();

		mAdapter = new HistoryAdapter();
		// The observer is registered before the request so that arriving results trigger
		// updateView.
		mAdapter.registerDataSetObserver(mDataSetObserver);
		// requestGetHistory returns at once if this adapter already holds results, so only one
		// fetch is sent per adapter.
		mAdapter.requestGetHistory(destSetting.getSelectedDestinationKind());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.smartfax_addresshistory, container, false);

		((TextView) rootView.findViewById(R.id.popup_title)).setText(R.string.txid_fax_history_ttl_select_history);

		mGuidance = (TextView) rootView.findViewById(R.id.popup_guidance);
		// The guidance text follows the same condition that shows or hides each row's register
		// button.
		final int resIdGuidance = isVisibleAddAddress() ? R.string.txid_fax_history_txt_select_history : R.string.txid_fax_history_txt_select_history2;
		mGuidance.setText(resIdGuidance);

		mOkButton = rootView.findViewById(R.id.popup_btok);
		mOkButton.setOnClickListener(mOnClickOk);

		mCancelButton = rootView.findViewById(R.id.popup_btcancel);
		mCancelButton.setOnClickListener(mOnClickCancel);

		mList = (ListView) rootView.findViewById(R.id.popup_listview);
		mList.setAdapter(mAdapter);

		mList.setOnItemClickListener(mOnItemClick);

		mNoRecord = rootView.findViewById(R.id.txt_no_record);

		// Before the results arrive, isLoaded is false, so the list and guidance stay visible and
		// the no-record text stays hidden.
		updateView();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mGuidance = null;
		// The listeners and the adapter are detached from the views being destroyed. mAdapter
		// itself is kept, so a new view can show the data already loaded.
		mOkButton.setOnClickListener(null);
		mOkButton = null;
		mCancelButton.setOnClickListener(null);
		mCancelButton = null;
		mList.setAdapter(null);
		mList.setOnItemClickListener(null);
		mList = null;
		mNoRecord = null;
	}

	void updateView() {

		// The no-record text appears only after loading has finished with zero rows. An adapter
		// that has not loaded yet also counts as empty but keeps the list visible.
		if (mAdapter.isLoaded() && mAdapter.isEmpty()) {
			mGuidance.setVisibility(View.INVISIBLE);
			mList.setVisibility(View.INVISIBLE);
			mNoRecord.setVisibility(View.VISIBLE);
		} else {
			mGuidance.setVisibility(View.VISIBLE);
			mList.setVisibility(View.VISIBLE);
			mNoRecord.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Display string for each line. A line with no entry here leaves the row's line label empty.
	 */
	static final Map<FaxAddressManualDestinationSetting.Line, Integer> LINE_NAME_MAP = new EnumMap<FaxAddressManualDestinationSetting.Line, Integer>(FaxAddressManualDestinationSetting.Line.class) {
		{
			put(FaxAddressManualDestinationSetting.Line.G3, R.string.txid_fax_com_feed20_g3);
			put(FaxAddressManualDestinationSetting.Line.EXT, R.string.txid_fax_com_feed20_g3_private_line);
			put(FaxAddressManualDestinationSetting.Line.G3_1, R.string.txid_fax_com_feed20_g3_1);
			put(FaxAddressManualDestinationSetting.Line.G3_1_EXT, R.string.txid_fax_com_feed20_g3_1_private_line);
			put(FaxAddressManualDestinationSetting.Line.G3_2, R.string.txid_fax_com_feed20_g3_2);
			put(FaxAddressManualDestinationSetting.Line.G3_2_EXT, R.string.txid_fax_com_feed20_g3_2_private_line);
			put(FaxAddressManualDestinationSetting.Line.G3_3, R.string.txid_fax_com_feed20_g3_3);
			put(FaxAddressManualDestinationSetting.Line.G3_3_EXT, R.string.txid_fax_com_feed20_g3_3_private_line);
			put(FaxAddressManualDestinationSetting.Line.G3_AUTO, R.string.txid_fax_com_feed20_g3_auto);
			put(FaxAddressManualDestinationSetting.Line.EXT_AUTO, R.string.txid_fax_com_feed20_g3_private_line_auto);
			put(FaxAddressManualDestinationSetting.Line.IG3, R.string.txid_fax_com_feed20_ig3);
			put(FaxAddressManualDestinationSetting.Line.IG3_EXT, R.string.txid_fax_com_feed20_ig3_private_line);
			put(FaxAddressManualDestinationSetting.Line.G4, R.string.txid_fax_com_feed20_g4);
			put(FaxAddressManualDestinationSetting.Line.H323, R.string.txid_fax_com_feed20_h323);
			put(FaxAddressManualDestinationSetting.Line.SIP, R.string.txid_fax_com_feed20_sip);
			put(FaxAddressManualDestinationSetting.Line.CLOUD, R.string.txid_fax_com_feed20_cloud);
		}
	};

	String getLineName(String rawLine) {
		String fetched = "";
		// getSupportedValue turns the raw string into a Line. Unknown or unmapped values give an
		// empty string rather than an error.
		final FaxAddressManualDestinationSetting.Line line = FaxAddressManualDestinationSetting.Line.getSupportedValue(rawLine);

		if (line != null) {
			final Integer resId = LINE_NAME_MAP.get(line);
			if (resId != null)
				fetched = getResources().getString(resId.intValue());
		}
		return fetched;
	}

	void saveHistoryAddress() {
		// This holds at most one item because toggleSelectedItem keeps a single selection. If
		// nothing is selected, an empty array is still sent.
		final RecentDestination[] list = mAdapter.getSelectedItems();

		final ParamSet param = new ParamSet();

		param.putString("FRAGMENT_TAG", mTargetTag);
		param.put("RECENT_DESTS", list);

		getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_HISTORY, param));
	}

	final View.OnClickListener mOnClickOk = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// The click acts only while the button is enabled and visible.
			if (!view.isEnabled() || view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (!getUIManager().isTouchable()) {
				Logger.d(TAG, "Ignore Click");
				return;
			}
			// Clearing the touchable flag before saving and closing stops a second tap from
			// sending the selection twice.
			getUIManager().setTouchable(false);
			Buzzer.play(0);
			saveHistoryAddress();
			closeSelf();
		}
	};

	final View.OnClickListener mOnClickCancel = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!view.isEnabled() || view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (!getUIManager().isTouchable()) {
				Logger.d(TAG, "Ignore Click");
				return;
			}
			getUIManager().setTouchable(false);
			Buzzer.play(0);
			closeSelf();
		}
	};

	final OnItemClickListener mOnItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// A tap on a row whose view is disabled neither buzzes nor changes the selection.
			if (!view.isEnabled()) {
				return;
			}
			Buzzer.play(0);
			mAdapter.toggleSelectedItem(position);
		}
	};

	/**
	 * Event id used only by this screen. mLocalUIEventMap handles it.
	 */
	static enum LocalUIEventId implements GenericId {
		UIEVENT_DESELECT_ADD_DESTINATION,
	}

	/**
	 * Does nothing when no app service is available. Otherwise it builds the registration
	 * parameters from the destination and runs the command.
	 */
	void registAddressBook(RecentDestination targetDestination) {
		final SmartAppService service = getUIManager().getAppService();
		if (service == null) {
			return;
		}
		Logger.d(TAG, "registAddressBook:" + targetDestination);
		final AddressbookRegistCommand command = new AddressbookRegistCommand(FaxDestinationSettingDataHolder.createAddressbookRegistParam(targetDestination));

		service.executeCommand(command);
	}

	/**
	 * Asks the UI manager to close this popup by passing the fragment itself as FRAGMENT.
	 */
	void closeSelf() {
		final ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
	}

	/**
	 * A job-setting update only refreshes the visibility of the guidance, the list and the
	 * no-record text.
	 */
	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					updateView();
				}
			});
		}
	};

	final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(LocalUIEventId.class) {
		{
			put(LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// The last clicked row is toggled again. If that row is currently selected, it
					// becomes deselected; otherwise toggling selects it.
					final int position = mAdapter.getLastClickedIndex();
					mAdapter.toggleSelectedItem(position);
				}
			});
		}
	};

	boolean isVisibleAddAddress() {
		final SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		final MachineStatus machine = app.getMachineStatus();

		// The add-to-address-book option is shown only when adding user destinations is not
		// restricted and the user-tools address setting is on.
		return (!machine.getRestrictAddingOfUserDestinationsFax() && machine.getUserToolsAddress());
	}

	@Override
	protected GenericId[] getActions() {
		// These ids must match the keys handled in getActionReceiver.
		return new GenericId[] {
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				LocalUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId actionId) {
		// The fax map is searched first, then the local one. An id found in neither gives null,
		// since EnumMap.get returns null for a key of another enum type.
		UIEventReceiver receiver = mFaxUIEventMap.get(actionId);
		if (receiver == null) {
			receiver = mLocalUIEventMap.get(actionId);
			if (receiver == null) {
				receiver = null;
			}
		}
		return receiver;
	}

	@Override
	protected void onBackPressed() {
		// Back is handled through the cancel button view.
		SmartAppFragment.Utils.doBackPressed(mCancelButton);
	}

	/**
	 * mArray stays null until the fetch completes. mSelected holds the chosen rows,
	 * mLastClickedIndex records the last toggled position (-1 before any), and mIsLoaded marks
	 * that results arrived. The adapter is also the click listener for every row's register
	 * button.
	 */
	class HistoryAdapter extends BaseAdapter implements OnClickListener {
		RecentDestination[] mArray = null;
		Set<RecentDestination> mSelected = new HashSet<RecentDestination>();
		private int mLastClickedIndex = -1;
		private boolean mIsLoaded = false;

		public void requestGetHistory(DestinationKind kind) {

			if (mArray != null) {
				return;
			}

			final ParamSet params = new ParamSet();

			params.put("DEST_KIND", kind);

			final SmartAppCommand command = new SmartAppCommand(SmartFaxCmdId.REQUEST_GET_RECENT_DESTINATIONS, params) {

				@Override
				protected void onExecuted() {
					// If the results hold no array, mArray stays null, the count is 0 and loading
					// still counts as done, so the no-record text shows.
					mArray = (RecentDestination[]) getResults().get("RECENT_DESTS");

					// Only FAX lists are filtered. Entries with no fax part or with a line that is
					// not available are dropped, so five entries with two on unavailable lines
					// give three rows.
					if (mDestinationKind == DestinationKind.FAX && mArray != null) {
						final List<RecentDestination> list = new ArrayList<RecentDestination>();
						for (RecentDestination rest : mArray) {
							final Fax fax = rest.getFax();
							if (fax != null && FaxDestinationSettingDataHolder.isAvailableLine(fax.getLine())) {
								list.add(rest);
							}
						}
						mArray = list.toArray(new RecentDestination[list.size()]);
					}
					// The selection is cleared because row contents and positions have changed.
					mSelected.clear();
					mIsLoaded = true;
					notifyDataSetChanged();
				}
			};

			final SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
			// Without a service the command never runs, so mIsLoaded stays false and the empty
			// list stays visible.
			if (service != null) {
				service.executeCommand(command);
			}
		}

		/**
		 * Returns true only when the tap newly selects an item. For example, tapping selected row
		 * 2 removes it and returns false, while tapping unselected row 4 selects it and returns
		 * true.
		 */
		public boolean toggleSelectedItem(int position) {

			final RecentDestination item = getItem(position);
			boolean isSelected = false;
			// The position is recorded even when no item is found, and the deselect event reuses
			// it.
			mLastClickedIndex = position;

			if (item != null) {
				if (mSelected.contains(item)) {
					// 選択が外れた場合は選択リストから削除
					mSelected.remove(item);
					notifyDataSetChanged();
				} else {
					// Clearing first keeps the selection to one item: selecting row 3 while row 1
					// is selected leaves only row 3.
					mSelected.clear();
					mSelected.add(item);
					notifyDataSetChanged();
					isSelected = true;
				}
			}
			return isSelected;
		}

		public RecentDestination[] getSelectedItems() {
			List<RecentDestination> list = new ArrayList<RecentDestination>();
			if (mArray != null) {
				// Walking mArray returns the selected items in list order.
				for (RecentDestination item : mArray) {
					if (mSelected.contains(item)) {
						list.add(item);
					}
				}
			}
			return list.toArray(new RecentDestination[list.size()]);
		}

		public boolean isLoaded() {
			return mIsLoaded;
		}

		@Override
		public int getCount() {
			return mArray != null ? mArray.length : 0;
		}

		@Override
		public RecentDestination getItem(int position) {
			return (mArray != null) ? mArray[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * IFax rows are always enabled. A fax row is disabled when its line is CLOUD, SIP or H323
		 * and that line is missing from the supported list; any other line is enabled. A row with
		 * neither part is disabled.
		 */
		@Override
		public boolean isEnabled(int position) {
			boolean isEnable = false;
			final RecentDestination item = getItem(position);

			if (item == null) {
				Logger.e(TAG, "List item is null.");
			} else if (item.getIFax() != null) {
				isEnable = true;
			} else {
				final Fax fax = item.getFax();

				if (fax == null) {
					Logger.e(TAG, "Fax/IFax is null.");
				} else {
					final String faxLine = fax.getLine();
					// サポートしていないラインの場合はグレーアウト
					if ((mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.CLOUD) || !FaxAddressManualDestinationSetting.Line.CLOUD.getValue().equals(faxLine))
							&& (mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.SIP) || !FaxAddressManualDestinationSetting.Line.SIP.getValue().equals(faxLine))
							&& (mSupportedLineList.contains(FaxAddressManualDestinationSetting.Line.H323) || !FaxAddressManualDestinationSetting.Line.H323.getValue().equals(faxLine))) {

						isEnable = true;
					}
				}
			}

			return isEnable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Rows are recycled, so every branch below must set the state of each child view
				// it uses.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.smartfax_addresshistory_item, null);
			}

			final View listBase = convertView.findViewById(R.id.redial_list_button);
			final View background = convertView.findViewById(R.id.addresshistory_background);
			final View check = convertView.findViewById(R.id.addresshistory_check);
			final TextView date = (TextView) convertView.findViewById(R.id.addresshistory_date);
			final TextView time = (TextView) convertView.findViewById(R.id.addresshistory_time);
			final TextView address = (TextView) convertView.findViewById(R.id.addresshistory_address);
			final TextView subaddr = (TextView) convertView.findViewById(R.id.addresshistory_subaddr);
			final TextView line = (TextView) convertView.findViewById(R.id.addresshistory_line);
			final View regist = convertView.findViewById(R.id.addresshistory_regist);
			final RecentDestination item = getItem(position);

			if (item == null) {
				Logger.e(TAG, "List item is null.");
			} else {
				// The row background and the check mark both show whether the row is selected.
				if (mSelected.contains(item)) {
					background.setSelected(true);
					check.setSelected(true);
				} else {
					background.setSelected(false);
					check.setSelected(false);
				}

				// The RFC 3339 time is split into separate date and time strings for the two
				// labels.
				final Pair<String, String> datetime = ((FaxUIManager) getUIManager()).getDateUtil().getTimeFromRFC3339(item.getTime(), DateUtil.DateFontSize.FONT_SIZE_18);

				date.setText(datetime.first);
				time.setText(datetime.second);
				if (DestinationKind.FAX.getValue().equals(item.getDestinationKind())) {
					final Fax fax = item.getFax();

					if (fax == null) {
						Logger.e(TAG, "Fax is null.");
						return convertView;
					}
					// When registration is allowed, only the background and check are disabled, so
					// the register button stays usable. Otherwise the whole row base is disabled.
					if (!isEnabled(position)) {
						if (isVisibleAddAddress()) {
							setViewEnabled(background, false);
							setViewEnabled(check, false);
						} else {
							setViewEnabled(listBase, false);
						}
					} else {
						// All three views are re-enabled because a recycled view may come from a
						// disabled row.
						setViewEnabled(listBase, true);
						setViewEnabled(background, true);
						setViewEnabled(check, true);
					}
					address.setText(fax.getFaxNumber());
					subaddr.setText("");
					line.setText(getLineName(fax.getLine()));
				} else if (DestinationKind.IFAX.getValue().equals(item.getDestinationKind())) {
					final IFax ifax = item.getIFax();

					if (ifax == null) {
						Logger.e(TAG, "IFax is null.");
						return convertView;
					}
					address.setText(ifax.getMailAddress());
					subaddr.setText("");
					line.setText("");
				} else {
					Log.e("getView(int position, View convertView, ViewGroup parent) ", "item.getDestinationKind() not equal FAX,IFAX");
				}
				regist.setOnClickListener(this);
				// The position is stored in the tag so that onClick can find the row's
				// destination.
				regist.setTag(Integer.valueOf(position));
				regist.setVisibility(isVisibleAddAddress() ? View.VISIBLE : View.INVISIBLE);
			}

			return convertView;
		}

		@Override
		public void onClick(View view) {
			if (!getUIManager().isTouchable()) {
				Logger.d(TAG, "Ignore Click");
				return;
			}
			Buzzer.play(0);
			getUIManager().setTouchable(false);
			((FaxUIManager) getUIManager()).showPleaseWaitInLegacySwitching();
			final Integer position = (Integer) view.getTag();
			registAddressBook(mArray[position]);
		}

		/**
		 * Returns the largest number of fax broadcast destinations the settings report as
		 * supported.
		 */
		int getBroadcastFaxNum() {
			final SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
			final FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();

			return destSetting.getMaxBroadcastNumberSupported().getSupportedFax();
		}

		/**
		 * Returns the setting that says whether adding a destination needs confirmation.
		 */
		boolean getConfirmAddDestination() {
			final SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
			final FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();

			return destSetting.getFaxInfoSupported().getConfirmAddDestination();
		}

		int getLastClickedIndex() {
			return mLastClickedIndex;
		}
	}

	/**
	 * Runs the address-book registration command. If it aborts, it logs the message and, when a
	 * service exists, sends an address-registration error event of type COMMAND_ERROR.
	 */
	class AddressbookRegistCommand extends SmartAppCommand {

		public AddressbookRegistCommand(ParamSet params) {
			super(SmartAppCmdId.REQUEST_ADDRESSBOOK_REGIST, params);
		}

		@Override
		public void abort(Exception e) {
			Logger.i("RegistCommand", e.getMessage());
			final SmartAppService service = getUIManager().getAppService();
			if (service == null) {
				return;
			}
			final ParamSet params = new ParamSet();
			params.put("KEY_ADDRESS_REGIST_ERROR_TYPE", SmartFaxEventId.AddressRegistErrorType.COMMAND_ERROR);
			service.notifyEvent(SmartFaxEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST, params);
		}
	}

	DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Results can arrive before the view is created or after it is destroyed. The getView
			// check keeps updateView from touching view fields that are not there.
			if (getView() != null) {
				updateView();
			}
		}
	};
}
