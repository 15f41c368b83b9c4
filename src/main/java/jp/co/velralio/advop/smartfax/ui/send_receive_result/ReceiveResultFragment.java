/*
 * Shows fax receive results as a popup list. onCreate builds the adapter, asks the app service to
 * run the receive-log command and fills the result-code table. onCreateView attaches the adapter
 * to the list and wires the OK button and the no-history label. When the command finishes, the
 * adapter either copies the log entries into its array and refreshes the list, or shows the
 * no-history label and forwards any link error as an ORIGINAL_MESSAGE event. A retry event runs
 * the query again; the link-error close event and the OK button close the popup with a
 * CLOSE_SCREEN event.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.DateUtil;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetCommunicationLogResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetCommunicationLogResponseBody.CommunicationLog;

public class ReceiveResultFragment extends SmartAppFragment {

	// Result strings of receive result
    static final String OK = "ok";
    static final String ERR = "err";
    static final String OFF = "power_off";

    /**
	 * Tag
	 */
	private static final String TAG = "SF:UI:SRR:RRFrg";

	/**
	 * Receive result list area
	 */
	ListView mList;

	/**
	 * Made visible when the log has no list or the command fails, and hidden again once entries
	 * arrive.
	 */
	TextView mNoHistory;

	private ReceiveResultListAdapter mAdapter;

    /**
     * Filled by makeStringTable in onCreate; a code missing from it gives null in getView, and the
     * status cell is then cleared.
     */
    private Map<String, Integer> resultStringTable = new HashMap<String, Integer>();

	/**
	 * Create a new instance
	 */
	public static Fragment newInstance() {
		Fragment fragment = new ReceiveResultFragment();
		return fragment;
	}

	/**
	 * Create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter must exist before onCreateView attaches it. The request is sent here, but
		// the callback writes to mNoHistory, which is only set in onCreateView, so the result has
		// to arrive after the view is built.
		mAdapter = new ReceiveResultListAdapter();
		mAdapter.requestUpdateList();

		makeStringTable();
	}


    /**
     * Maps each of the three result codes to its display string resource.
     */
    private void makeStringTable() {
        resultStringTable.put(OK, R.string.txid_fax_txresult_feed_completed);
        resultStringTable.put(ERR, R.string.txid_fax_txresult_feed_error);
        resultStringTable.put(OFF, R.string.txid_fax_txresult_feed_power_failar);
    }

	/**
	 * Create view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.smartfax_receive_result,
				container, false);

		((TextView) root.findViewById(R.id.popup_title))
				.setText(R.string.txid_fax_rxresult_ttl);

		mOkButton = root.findViewById(R.id.popup_btok);

		mOkButton.setOnClickListener(mOnClickOk);

		mList = (ListView) root.findViewById(R.id.result_list);

		mList.setAdapter(mAdapter);

		mNoHistory = (TextView) root.findViewById(R.id.txt_none_history);
		// Starts hidden; only the command callback changes it later.
		mNoHistory.setVisibility(View.INVISIBLE);

		return root;
	}


	/**
	 * OK button
	 */
	View mOkButton;

	/**
	 * Click OK button
	 */
	final View.OnClickListener mOnClickOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores clicks while the button is disabled or not visible, so a hidden or disabled
			// OK button cannot close the popup.
			if (!v.isEnabled() || v.getVisibility() != View.VISIBLE)
				return;
			Buzzer.play(0);
			closeSelf();
		}
	};

	/**
	 * Close self UI
	 */
	void closeSelf() {
		// Passes this fragment under "FRAGMENT" so the UI manager knows which screen to close.
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
						param));
	}

	/**
	 * Receivers for the events listed in getActions. Job-setting updates are ignored, a link-error
	 * close shuts the popup, and a link-error retry fetches the log again.
	 */
	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
					new UIEventReceiver() {

						@Override
						public void onReceiveUIEvent(UIEvent event) {
						}
					});
			put(FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,
					new UIEventReceiver() {

						@Override
						public void onReceiveUIEvent(UIEvent event) {

							closeSelf();
						}
					});
			put(FaxUIEventId.UIEVENT_FAX_LINK_ERROR_RETRY,
					new UIEventReceiver() {

						@Override
						public void onReceiveUIEvent(UIEvent event) {

							// update list
							mAdapter.requestUpdateList();
						}
					});
		}
	};

	/**
	 * Get actions registered fragments. This method should be implemented by
	 * each fragment.
	 *
	 * @return Actions registered fragments
	 */
	@Override
	protected GenericId[] getActions() {
		// Must list the same ids as the keys of mFaxUIEventMap for those receivers to be reached.
		return new GenericId[] { FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,
				FaxUIEventId.UIEVENT_FAX_LINK_ERROR_RETRY};
	}

	/**
	 * Get action receiver from specified action. This method should be
	 * implemented by each fragment.
	 *
	 * @param action
	 *            Specified action id
	 * @return Action receiver
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Any action not in the map yields null; the following null check leaves that value
		// unchanged.
		UIEventReceiver receiver = mFaxUIEventMap.get(action);
		if (receiver == null) {
			receiver = null;
		}
		return receiver;
	}

	/**
	 * Handle back pressed for fragment
	 */
	@Override
	protected void onBackPressed() {
		// Back is handled through the OK button, so it follows the same path as tapping OK.
		Utils.doBackPressed(mOkButton);
	}

	/**
	 * List item adapter for receive result list
	 */
	class ReceiveResultListAdapter extends BaseAdapter {

		/**
		 * Stays null until the first successful result that carries a list; getCount reports 0 and
		 * getItem returns null until then.
		 */
		GetCommunicationLogResponseBody.CommunicationLog[] mArray = null;

		public void requestUpdateList() {

			SmartAppCommand command = new SmartAppCommand(
					SmartFaxCmdId.REQUEST_GET_RECEIVE_RESULT_LOG) {

				@Override
				protected void onExecuted() {
					// The command reports success under "RESULT" and the response body under
					// "RECEIVE_RESULT_DATA".
					boolean result = (Boolean) getResults().get("RESULT");
					if (result == true) {

						GetCommunicationLogResponseBody response = (GetCommunicationLogResponseBody) (getResults()
								.get("RECEIVE_RESULT_DATA"));
						GetCommunicationLogResponseBody.CommunicationLogArray listResult = response
								.getCommunicationLists();
						List<CommunicationLog> tmp_list = new ArrayList<CommunicationLog>();
						// A null list means there is no history. mArray is left as it was, so rows
						// from an earlier fetch can still be shown behind the label.
						if (listResult == null) {
							mNoHistory.setVisibility(View.VISIBLE);
						} else {
							Iterator<CommunicationLog> ite = listResult
									.iterator();
							while (ite.hasNext())
								tmp_list.add(ite.next());

							// Copies the iterated entries into an array of exactly the list size,
							// e.g. 3 entries give a length-3 array.
							mArray = tmp_list
									.toArray(new CommunicationLog[tmp_list
											.size()]);

							mNoHistory.setVisibility(View.INVISIBLE);
						}
						notifyDataSetChanged();

					} else {
						Logger.d(TAG,
								"failed to get send result log.");
						mNoHistory.setVisibility(View.VISIBLE);
						String error_str = getResults().getString(
								"FAX_LINK_ERROR", null);
						// The error is forwarded only when the string maps to a known MessageId. A
						// missing info map is replaced by an empty one, so the receiver always
						// gets a map.
						if (error_str != null) {
							MessageId msg_id = MessageId
									.fromString(error_str);
							if (msg_id != null) {
								@SuppressWarnings("unchecked")
								Map<String, String> error_info = (Map<String, String>) getResults()
										.get("FAX_LINK_ERROR_INFO");
								if (error_info == null) {
									error_info = new HashMap<String, String>();
								}
								ParamSet params = new ParamSet();
								params.put("ORIGINAL_MSG", msg_id);
								params.put(
										"FAX_LINK_ERROR_INFO",
										error_info);
								getUIManager().sendUIEvent(
										new UIEvent(getActivity(),
												FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
												params));
							}
						}
					}
				}
			};

			// Without an app service the command is never run, and the list keeps its current
			// contents.
			SmartFaxService appService = (SmartFaxService) getUIManager()
					.getAppService();
			if (appService != null)
				appService.executeCommand(command);
		}

		@Override
		public int getCount() {
			return mArray != null ? mArray.length : 0;
		}

		@Override
		public CommunicationLog getItem(int pos) {
			return mArray != null ? mArray[pos] : null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public boolean isEnabled(int pos) {
			// No row is clickable or selectable.
			return false;
		}

		@Override
		public View getView(int pos, View v, ViewGroup vg) {

			// Reuses the recycled row view when one is passed in, and inflates a new one
			// otherwise.
			if (v == null) {
				v = getActivity().getLayoutInflater().inflate(
						R.layout.smartfax_receive_result_item, null);
			}

			TextView txt_date = (TextView) v.findViewById(R.id.result_date);
			TextView txt_time = (TextView) v.findViewById(R.id.result_time);
			// Locals are named by view id: the address goes into result_name, the page count into
			// result_manuscript, the document number into result_number and the status into
			// result_status.
			TextView txt_counter_val = (TextView) v
					.findViewById(R.id.result_name);
			TextView txt_address_val = (TextView) v
					.findViewById(R.id.result_manuscript);
			TextView txt_status_val = (TextView) v
					.findViewById(R.id.result_number);
			TextView txt_exec_result = (TextView) v
					.findViewById(R.id.result_status);

			GetCommunicationLogResponseBody.CommunicationLog result = getItem(pos);
            if (result != null) {
            	FaxUIManager fax_ui = (FaxUIManager) getUIManager();
            	DateUtil date_util = fax_ui.getDateUtil();

            	// Splits the RFC 3339 timestamp into a date string (first) and a time string
            	// (second).
            	Pair<String, String> datetime = date_util.getTimeFromRFC3339(result.getTime(), DateUtil.DateFontSize.FONT_SIZE_18);
            	txt_date.setText(datetime.first);
        		txt_time.setText(datetime.second);

                txt_counter_val.setText(result.getAddress());
                txt_address_val.setText(result.getPageCount().toString());
                try {
                	// Zero-pads the document number to four digits, e.g. "7" becomes "0007". A
                	// non-numeric value only prints a trace, so a recycled row keeps its previous
                	// number text.
                	txt_status_val.setText(String.format(Locale.ENGLISH, "%1$04d", Integer.valueOf(result.getDocumentNumber())));
                } catch (NumberFormatException e){
                	e.printStackTrace();
                }
                // Unknown codes clear the status text so a recycled row does not show a stale
                // value.
                Integer resource = resultStringTable.get(result.getResult());
                if (resource != null) {
                	txt_exec_result.setText(resource);
                } else {
                	txt_exec_result.setText("");
                }
            }

            return v;

		}
	}


}
