/*
 * Shows a popup that lists fax send-result log entries. In onCreate, the adapter sends a
 * REQUEST_GET_SEND_RESULT_LOG command to the SmartFaxService. The command's onExecuted callback
 * copies the returned entries into the adapter's array and shows or hides the "no history" label;
 * on failure it raises a link-error message event. Each row picks an icon from the entry's address
 * mode and a status text from resultStringTable. The OK button and the link-error close event both
 * close the screen through a close-screen UI event, and a retry event requests the list again.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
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
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.DateUtil;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetCommunicationLogResponseBody;

/**
 * 送信結果表示画面
 *
 */
public class SendResultFragment extends SmartAppFragment {

	/**
	 * Log tag used by the command callback when the result or response body is missing.
	 */
	private static final String TAG = "SF:UI:SRR:SRFrg";

	/**
	 * Created in onCreate and shared by the ListView, the retry receiver and the command callback.
	 */
	private SendResultListAdapter mAdapter;


	static final String MODE_NORMAL = "normal";					// アドレス想起から
	static final String MODE_PCFAX = "pcfax";					// アドレス想起なし(PC-Fax/SmartFax)
	/**
	 * Result codes compared with CommunicationLog.getResult(); they are the keys of
	 * resultStringTable.
	 */
	static final String OK = "ok";								// 送信完了
	static final String ERR = "err";							// 異常終了
	static final String OFF = "power_off";						// 停電
	static final String MAIL_OK = "mail_ok";					// メール送信完了
	static final String SENDING = "sending";					// 送信中
	/**
	 * Address-mode codes compared with CommunicationLog.getAddressMode() in getView to choose the
	 * row icon; any mode matching none of the six checked there clears the icon.
	 */
	static final String ADDRESS_MODE_FAX = "fax";				//FAX
	static final String ADDRESS_MODE_IFAX = "ifax";				//Ifax
	static final String ADDRESS_MODE_IFAX_CIPHER = "ifax_cipher";	// 暗号化
	static final String ADDRESS_MODE_IPFAX = "ipfax";			// IP-FAX
	static final String ADDRESS_MODE_FOLDER = "folder";			// フォルダー
	static final String ADDRESS_MODE_CLOUD = "cloud";			// クラウド
	static final String ADDRESS_MODE_OTHER = "other";			// それ以外

	// Result VIew
	ListView mList;
	/**
	 * Starts INVISIBLE in onCreateView; the command callback shows it when the response has no log
	 * array or the request fails.
	 */
	TextView mNoHistory;
	View mOkButton;

	/**
	 * 送信結果画面表示要求
	 *
	 * @return 表示要求生成
	 */
	public static Fragment newInstance() {
		Fragment fragment = new SendResultFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new SendResultListAdapter();
		// The log request is sent before the view exists, and results come back later through the
		// command's onExecuted callback.
		mAdapter.requestUpdateList();
		// The table is read only in getView, which needs it to turn a result code into a status
		// string resource.
		makeStringTable();
	}

	private void makeStringTable() {
		// For example, an entry with result "ok" shows the completed text; a code missing from the
		// table gives an empty status.
		resultStringTable.put(OK, R.string.txid_fax_txresult_feed_completed);
		resultStringTable.put(ERR, R.string.txid_fax_txresult_feed_error);
		resultStringTable.put(OFF, R.string.txid_fax_txresult_feed_power_failar);
		resultStringTable.put(MAIL_OK, R.string.txid_fax_txresult_feed_hyphen);
		resultStringTable.put(SENDING, R.string.txid_fax_txresult_feed_sending);
	}

	/**
	 * Maps a log result code to a string resource id; the map exists from construction and is
	 * filled in makeStringTable.
	 */
	private Map<String, Integer> resultStringTable = new HashMap<String, Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.smartfax_send_result, container, false);

		//Title
		TextView title;
		title = (TextView) rootView.findViewById(R.id.popup_title);
		title.setText(R.string.txid_fax_txresult_ttl);

		//Ok Button
		mOkButton = rootView.findViewById(R.id.popup_btok);
		mOkButton.setOnClickListener(mOnClickOk);

		//Result List
		mList = (ListView) rootView.findViewById(R.id.result_list);
		// This is the adapter built in onCreate, so rows loaded before the view existed are shown
		// as soon as it is attached.
		mList.setAdapter(mAdapter);

		//no history
		mNoHistory = (TextView) rootView.findViewById(R.id.txt_none_history);
		// Stays hidden until the log response decides whether there is any history.
		mNoHistory.setVisibility(View.INVISIBLE);

		return rootView;
	}

	/**
	 * 自画面閉じ
	 */
	void closeSelf(){
		ParamSet param = new ParamSet();
		// The fragment itself is passed under "FRAGMENT" so the UI manager can tell which screen
		// to close.
		param.put("FRAGMENT",this);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
	}

	@Override
	protected GenericId[] getActions() {
		// UI events this fragment subscribes to; each one has a receiver in mFaxUIEventMap.
		return new GenericId[] {
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,
				FaxUIEventId.UIEVENT_FAX_LINK_ERROR_RETRY,
				};
	}

	final Map<FaxUIEventId,UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class){
		{
			// Job-setting updates need no change on this screen, so the receiver does nothing.
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
				}
			});
			put(FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					closeSelf();
				}
			});
			// A retry builds and sends a new log command; the adapter keeps its current rows until
			// the new response arrives.
			put(FaxUIEventId.UIEVENT_FAX_LINK_ERROR_RETRY,new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					mAdapter.requestUpdateList();
				}
			});
		}
	};

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Actions without an entry give null, so they get no receiver.
		UIEventReceiver receiver = mFaxUIEventMap.get(action);
		if (receiver == null) {
			return null;
		}
		return receiver;
	}

	@Override
	protected void onBackPressed() {
		// The back key is handed to the shared helper with the OK button, the same control that
		// closes the screen on click.
		SmartAppFragment.Utils.doBackPressed(mOkButton);
	}

	final View.OnClickListener mOnClickOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click only counts while the button is enabled and visible; it then plays the
			// buzzer before closing.
			if (v.isEnabled() && (v.getVisibility() == View.VISIBLE)) {
				Buzzer.play(0);
				closeSelf();
			}
		}
	};

	class SendResultListAdapter extends BaseAdapter {

		/**
		 * Holds the rows shown; it stays null until the first successful response, and while it is
		 * null getCount returns 0 and getItem returns null.
		 */
		GetCommunicationLogResponseBody.CommunicationLog[] mArray = null;

		public void requestUpdateList() {
			final SmartAppCommand command = new SmartAppCommand(SmartFaxCmdId.REQUEST_GET_SEND_RESULT_LOG) {
				@Override
				protected void onExecuted() {
					// A missing "RESULT" key is only logged, so the list and the label stay as
					// they are.
					Boolean result = (Boolean)getResults().get("RESULT");
					if (result == null) {
						Logger.e(TAG,"failed to get send_result_log KEY_RESULT");
					} else {
						if (result) {
							GetCommunicationLogResponseBody recv_result = (GetCommunicationLogResponseBody)getResults().get(
									"SEND_RESULT_DATA");
							if (recv_result == null) {
								Logger.e(TAG, "failed to get send_result_log_resp");
							} else {
								// The response's log collection is copied element by element into
								// a new array; a null collection means no history, and mArray
								// keeps its old value.
								GetCommunicationLogResponseBody.CommunicationLogArray array = recv_result.getCommunicationLists();
								List<GetCommunicationLogResponseBody.CommunicationLog> list = new ArrayList<GetCommunicationLogResponseBody.CommunicationLog>();
								if (array == null) {
									mNoHistory.setVisibility(View.VISIBLE);
								} else {
									for (GetCommunicationLogResponseBody.CommunicationLog item : array) {
										list.add(item);
									}
									mArray =  list.toArray(new GetCommunicationLogResponseBody.CommunicationLog[list.size()]);
									mNoHistory.setVisibility(View.INVISIBLE);
								}
								// Redraws the list after any successful response, including one
								// with no log array.
								SendResultListAdapter.this.notifyDataSetChanged();
							}
						} else {
							// On failure the no-history label is shown; if "FAX_LINK_ERROR" names
							// a known MessageId, it is forwarded as an ORIGINAL_MESSAGE event with
							// its info map, which is empty when absent.
							Logger.d(TAG, "failed to get send result log.");
							mNoHistory.setVisibility(View.VISIBLE);
							String msg = getResults().getString(
									"FAX_LINK_ERROR", null);
							if (msg != null) {
								MessageId messageId = MessageId.fromString(msg);
								if (messageId != null) {
									Map<String, String> param = (Map<String, String>) getResults()
											.get("FAX_LINK_ERROR_INFO");
									if (param == null) {
										param = new HashMap<String, String>();
									}
									ParamSet messageParam = new ParamSet();
									messageParam.put("ORIGINAL_MSG", messageId);
									messageParam.put(
											"FAX_LINK_ERROR_INFO", param);
									getUIManager().sendUIEvent(
											new UIEvent(getActivity(),
													FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
								}
							}
						}
					}
				}
			};

			// Without an app service the command is never executed and the list stays unchanged.
			SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
			if (service != null) {
				service.executeCommand(command);
			}
		}

		@Override
		public int getCount() {
			return mArray != null ? mArray.length : 0;
		}

		@Override
		public GetCommunicationLogResponseBody.CommunicationLog getItem(int position) {
			return mArray != null ? mArray[position] : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position is the item id.
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// All rows are display-only and cannot be selected.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// A new row is inflated only when no recycled view is given; a recycled view has
				// every field reset below.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.smartfax_send_result_item, null);
			}

			TextView date = (TextView) convertView.findViewById(R.id.result_date);
			TextView time = (TextView) convertView.findViewById(R.id.result_time);
			ImageView faxicon = (ImageView) convertView.findViewById(R.id.result_fax);
			NoWordWrapTextView address = (NoWordWrapTextView) convertView.findViewById(R.id.result_address);
			TextView counter = (TextView) convertView.findViewById(R.id.result_counter);
			TextView name = (TextView) convertView.findViewById(R.id.result_name);
			TextView manuscript  = (TextView) convertView.findViewById(R.id.result_manuscript);
			TextView number  = (TextView) convertView.findViewById(R.id.result_number);
			TextView status  = (TextView) convertView.findViewById(R.id.result_status);

			GetCommunicationLogResponseBody.CommunicationLog item = this.getItem(position);
			if (item != null) {
				FaxUIManager fax_ui = ((FaxUIManager)getUIManager());
				DateUtil date_util = fax_ui.getDateUtil();
				// Splits the RFC 3339 timestamp into a date string and a time string formatted for
				// size 18.
				Pair<String, String> datetime = date_util.getTimeFromRFC3339(item.getTime(), DateUtil.DateFontSize.FONT_SIZE_18);
				date.setText(datetime.first);
				time.setText(datetime.second);
				if (ADDRESS_MODE_FAX.equals(item.getAddressMode())) {
					faxicon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_fax));
				} else if (ADDRESS_MODE_IFAX.equals(item.getAddressMode())) {
					faxicon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ifax));
				} else if (ADDRESS_MODE_IFAX_CIPHER.equals(item.getAddressMode())) {
					faxicon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_secure));
				} else if (ADDRESS_MODE_IPFAX.equals(item.getAddressMode())) {
					faxicon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ipfax));
				} else if (ADDRESS_MODE_FOLDER.equals(item.getAddressMode())) {
					faxicon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_folder));
				} else if (ADDRESS_MODE_CLOUD.equals(item.getAddressMode())) {
					faxicon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_faxcloud));
				} else {
					faxicon.setImageDrawable(null);
				}
				address.setTextWithWrap(item.getAddress());
				// Null counts set empty text so that a recycled row does not show the previous
				// entry's value.
				if (item.getAddressCount() != null) {
					counter.setText(item.getAddressCount().toString());
				} else {
					counter.setText("");
				}
				name.setText(item.getUserName());
				if (item.getPageCount() != null) {
					manuscript.setText(item.getPageCount().toString());
				} else {
					manuscript.setText("");
				}
				try{
					// Pads the document number to four digits, for example "37" becomes "0037";
					// Locale.ENGLISH keeps ASCII digits. A non-numeric or null number throws
					// NumberFormatException, which is caught, so the text is not set.
					number.setText(String.format(Locale.ENGLISH,"%1$04d", Integer.valueOf(item.getDocumentNumber())));
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				// setText with an int treats it as a string resource id; a result code with no
				// table entry shows empty text.
				Integer result = resultStringTable.get(item.getResult());
				if (result != null) {
					status.setText(result);
				} else {
					status.setText("");
				}
			}

			return convertView;
		}
	}
}
