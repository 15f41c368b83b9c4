/*
 * Shows the fax transmission standby files as a selectable list, and validates and starts print or
 * send-stop operations on a chosen file. UpdateTxStanbyFileListCommand fetches the list
 * asynchronously, filters it by the pulldown's MatchMethod and stores it in StanbyFileListAdapter.
 * A row tap keeps at most one file selected, and each row drawn reports that selection to the
 * floating island through UI events. An operation arriving as UIEVENT_STANBYFILE_OPERATION runs
 * ValidateStanbyFileCommand, which retries while the system is busy and then posts the matching
 * message event. The fragment fields mCommand, mOpeCommand, mListStatus and mListPrintBtn carry
 * in-flight state between these commands, and a GrayoutFragment mask covers the screen while they
 * run.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.GrayoutFragment;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartapp.ui.widget.PulldownMenu;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.DateUtil;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileListResponseBody;

public class ConfirmSendingDocumentFragment extends SmartAppFragment implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "UI:SRR:CSDFrg";

	private ImageView mRefreshBtn = null;
	private RelativeLayout mPullDownBtn = null;
	private TextView mPullDownText = null;
	private ListView mList = null;
	private StanbyFileListAdapter mAdapter = null;
	/**
	 * Current list fetch. It is cancelled and replaced by each new requestUpdateList, and cleared
	 * when the command finishes or is cancelled.
	 */
	private SmartAppCommand mCommand = null;
	/**
	 * Current validation command for a standby file operation; checkStanbyFileOperation cancels
	 * any earlier one before starting another.
	 */
	private SmartAppCommand mOpeCommand = null;

	/**
	 * Alpha values held by setViewEnable: full opacity for usable rows, 0.3 for rows that are
	 * still being processed.
	 */
	static final float ALPHA_NORMAL_FLOAT = 1.0f;
    static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

	/**
	 * Transmission states compared with StandbyFile.getTxState(); rows and list checks recognise
	 * only these four values.
	 */
	static final String AFTER_PROC = "after_proc";
	static final String SEND = "send";
	static final String STANDBY = "standby";
	static final String NON_DELIVERY = "nondelivery";

	/**
	 * Destination kinds compared with getDestinationKindDetail(); any other non-null value makes
	 * getView throw IllegalArgumentException.
	 */
	static final String ADDRESS_MODE_IFAX = "ifax";
	static final String ADDRESS_MODE_IPFAX = "ipfax";
	static final String ADDRESS_MODE_CLOUD = "cloud";
	static final String ADDRESS_MODE_PCMAIL = "pcmail";
    static final String ADDRESS_MODE_FOLDER = "folder";
	static final String ADDRESS_MODE_FAX = "fax";

	/**
	 * Standby document kinds; PCFAX and DOCBOX choose the left row icon, and the STANBY_DOC_KIND_
	 * values are what the selection event carries.
	 */
	static final String PCFAX = "pcfax";
	static final String DOCBOX = "docbox";
	static final String NORMAL = "normal";

	static final String STANBY_DOC_KIND_PCFAX = "pcfax";
	static final String STANBY_DOC_KIND_DOCBOX = "docbox";
	static final String STANBY_DOC_KIND_NORMAL = "normal";

	/**
	 * ON only while a list print is pending: it is set by UIEVENT_PUSH_LISTPRINT_BTN and set back
	 * to OFF whenever a fetch ends without a retry.
	 */
	private ListPrintBtn mListPrintBtn;
	/**
	 * START while a list fetch or its busy retries are in flight. requestUpdateList and the
	 * refresh button do nothing until it returns to STOP.
	 */
	private ListStatsu mListStatus;
	/**
	 * Used twice: as the wait passed to executeSyncCommand before the mask is shown, and as the
	 * postDelayed delay in milliseconds before re-validating after SYSTEM_BUSY_ERROR.
	 */
	private static final long OPERATION_TIMEOUT = 300;

	/**
	 * Delay in milliseconds before the list fetch is repeated after SYSTEM_BUSY_ERROR.
	 */
	private static final long DELAY_MILLIS = 300;

	/**
	 * Static, so it is shared by every instance. It holds the floating island fragment registered
	 * with FaxUIManager, and while it is non-null a new island is not created.
	 */
	private static Fragment mfragment = null;

	public static Fragment newInstance() {
		return new ConfirmSendingDocumentFragment();
	}

	/**
	 * Lets code outside the fragment drop the shared floating island, so the next
	 * UIEVENT_NOTIFY_SHOW_FRAGMENT creates a fresh one.
	 */
	public static void fragmentClear() {
		mfragment = null;
	}

	/**
	 * Receivers for every action listed in getActions, keyed by event id; getActionReceiver looks
	 * them up here.
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			// Job settings changed: dropping the selection redraws the rows, and getView then
			// sends the unselect event for the floating island.
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					mAdapter.clearSelect();
				}
			});

			// Closes this screen by sending UIEVENT_CLOSE_SCREEN with this fragment under
			// "FRAGMENT"; UIEVENT_FAX_LINK_ERROR_CLOSE does the same.
			put(FaxUIEventId.UIEVENT_NO_SENDING_DOCUMENT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					ParamSet param = new ParamSet();
					param.put("FRAGMENT", ConfirmSendingDocumentFragment.this);
					getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				}
			});

			put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					ParamSet param = event.getParam();
					String tag = param.getString("FRAGMENT_TAG", null);
					// Replies only when the event names this fragment's tag. The reply is written
					// into the caller's own ParamSet, so the sender reads "RESULT" back after
					// sendUIEvent returns.
					if (TextUtils.equals(getTag(), tag)) {
						param.putBoolean("RESULT", true);
                        // The island is created only once until mfragment is cleared by
                        // onCreateView or fragmentClear, so repeated show notifications reuse the
                        // same instance.
                        if (mfragment == null) {
                            mfragment = FloatingIslandOfConfirmSendingDocumentFragment.newInstance();
                            ((FaxUIManager)getUIManager()).setFloatingIslandType(
                                    FaxUIEventId.FloatingIslandType.FLOAT_CUSTOM, mfragment);
                        }
                        ((FaxUIManager) getUIManager()).setResetMenu(FaxUIEventId.RESETMENU_RESETONLY);
					}
				}
			});

			put(FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT", ConfirmSendingDocumentFragment.this);
					getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				}
			});

			put(FaxUIEventId.UIEVENT_FAX_LINK_ERROR_RETRY, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					mAdapter.requestUpdateList();
				}
			});

			// Marks the list print as pending and refetches the list;
			// UpdateTxStanbyFileListCommand.onExecuted decides afterwards whether printing can
			// start. If a fetch is already running, the request is dropped but the flag stays ON
			// for the fetch in progress.
			put(FaxUIEventId.UIEVENT_PUSH_LISTPRINT_BTN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					mListPrintBtn = ListPrintBtn.ON;
					mAdapter.requestUpdateList();
				}
			});

			put(FaxUIEventId.UIEVENT_REQUEST_LIST_INFO, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					mAdapter.requestUpdateList();
				}
			});

			put(FaxUIEventId.UIEVENT_CLOSE_PULLDOWN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					Logger.d(TAG, "UIEVENT_CLOSE_PULLDOWN");
					MainActivity activity = (MainActivity) getUIManager();
					activity.closePulldown(mPulldown, event);
				}
			});

			// Reports an open pulldown by setting "IS_OPEN_PULLDOWN" to true in the caller's
			// ParamSet. It never writes false, so the caller's default stands when the menu is
			// closed.
			put(FaxUIEventId.UIEVENT_CHECK_OPEN_PULLDOWN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					Logger.d(TAG, "UIEVENT_CHECK_OPEN_PULLDOWN");
					ParamSet params = event.getParam();
					if (mPulldown != null && mPulldown.isShowing()) {
						params.putBoolean("IS_OPEN_PULLDOWN", true);
					}
				}
			});

			// Tells the sender whether this screen is busy: "RESULT" becomes true only while the
			// please-wait mask fragment is present. A null ParamSet is rejected with
			// NullPointerException.
			put(FaxUIEventId.UIEVENT_UPDATE_SENDING_DOCUMENT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					ParamSet params = event.getParam();
					if (params == null) {
						throw new NullPointerException("Parameter is null.");
					}
					Fragment pleaseWait = getChildFragmentManager().findFragmentById(R.id.operation_mask);
					if (pleaseWait != null) {
						params.putBoolean("RESULT", true);
					}
				}
			});

			put(FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					Logger.d(TAG, "UIEVENT_CLOSE_DROPDOWNLIST");
					if (mPulldown != null && mPulldown.isShowing()) {
						mPulldown.dismiss();
					}
				}
			});

			put(FaxUIEventId.UIEVENT_STANBYFILE_OPERATION, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					ParamSet params = event.getParam();
					SmartFaxCmdId.StandbyFileOperation op = (SmartFaxCmdId.StandbyFileOperation)params.get("STANBYFILE_OPERATION");
					Logger.d(TAG, "UIEVENT_STANBYFILE_OPERATION: " + op);
					// A delay of 0 makes checkStanbyFileOperation try a synchronous validation
					// first.
					checkStanbyFileOperation(op, params, 0);
				}
			});
		}
	};

	/**
	 * Event ids this fragment subscribes to; each one has a receiver in mFaxUIEventMap.
	 */
	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
				FaxUIEventId.UIEVENT_NO_SENDING_DOCUMENT,
				FaxUIEventId.UIEVENT_FAX_LINK_ERROR_CLOSE,
				FaxUIEventId.UIEVENT_FAX_LINK_ERROR_RETRY,
				FaxUIEventId.UIEVENT_PUSH_LISTPRINT_BTN,
				FaxUIEventId.UIEVENT_REQUEST_LIST_INFO,
				FaxUIEventId.UIEVENT_CLOSE_PULLDOWN,
				FaxUIEventId.UIEVENT_CHECK_OPEN_PULLDOWN,
				FaxUIEventId.UIEVENT_UPDATE_SENDING_DOCUMENT,
				FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST,
				FaxUIEventId.UIEVENT_STANBYFILE_OPERATION,
		};
	}

	/**
	 * Returns the mapped receiver, or null for an action with no entry in mFaxUIEventMap.
	 */
	@Override
	protected UIEventReceiver getActionReceiver(final GenericId action) {
		UIEventReceiver receiver = mFaxUIEventMap.get(action);
		if (receiver == null) {
			receiver = null;
		}
		return receiver;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new StanbyFileListAdapter();
		// Starts the first list fetch before the view exists, so showPleaseWait runs against the
		// child fragment manager at this point.
		mAdapter.requestUpdateList();
        mPulldownAdapter = new LocalPullDownAdapter();
	}

	/**
	 * Inflates the screen, wires the back, refresh and pulldown buttons, attaches the standby file
	 * adapter and resets the per-view state.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_confirm_sending_doc, container, false);

		View backBtn = rootView.findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The touch lock is taken before UIEVENT_CLOSE_SCREEN is sent, so further taps
				// during the close hit the "Ignore Click" branch.
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
				} else {
					getUIManager().setTouchable(false);
					Buzzer.play(0);
					ParamSet param = new ParamSet();
					param.put("FRAGMENT", ConfirmSendingDocumentFragment.this);
					getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				}
			}
		});

		mRefreshBtn = (ImageView)rootView.findViewById(R.id.fax_icon_pict_refresh);
		mRefreshBtn.setOnClickListener(this);
		mRefreshBtn.setOnTouchListener(this);

		// Toggles the filter pulldown open or closed; taps are ignored while the UI manager is not
		// touchable.
		mPullDownBtn = (RelativeLayout)rootView.findViewById(R.id.pulldown_btn);
		mPullDownBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
				} else {
					Buzzer.play(0);
					showPulldownMenu(v);
				}
			}
		});
		mPullDownText = (TextView) rootView.findViewById(R.id.pulldown_text);
		if (mPullDownText != null) {
			mPullDownText.setText(getDisplayTypeText(mSelectedMatchMethod));
		}

		mList = (ListView)rootView.findViewById(R.id.confirm_listview);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mOnItemClick);

		// Each new view forgets the shared floating island, so the next show notification
		// registers a new one.
		mfragment = null;

		// Both flags are reset here after onCreate may already have started a fetch, so the
		// refresh button is usable again as soon as the view exists.
		mListPrintBtn = ListPrintBtn.OFF;
		mListStatus = ListStatsu.STOP;

		updateView();

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		changeEnableBackButton(1);
	}

	/**
	 * Releases the list and pulldown and cancels both commands. The delayed runnables check
	 * isCanceled, so a cancelled command posted earlier is not executed after the view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mList.setAdapter(null);
		mList.setOnItemClickListener(null);
		mList = null;

		if (mPulldown != null) {
			mPulldown.dismiss();
		}
		mPulldown = null;

		if (mCommand != null) {
			mCommand.cancel();
			mCommand = null;
		}

		if (mOpeCommand != null) {
			mOpeCommand.cancel();
			mOpeCommand = null;
		}
	}

	/**
	 * ソートメニューの表示を変更する.
	 */
	void updateView() {
		// プルダウンボタンの表示　プルダウンリスト
		if (mPullDownText != null) {
			// Shows the label of the selected filter, or txid_fax_none when the value has no entry
			// in MATCH_METHOD_TEXTID.
			mPullDownText.setText(getDisplayTypeText(mSelectedMatchMethod));
		}
	}

	/**
	 * Returns false so the touch is not consumed and the refresh button's onClick still runs.
	 */
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(final View v) {
		if (!getUIManager().isTouchable()) {
			Logger.d(TAG, "Ignore Click");
		} else {
			switch (v.getId()) {
				case R.id.fax_icon_pict_refresh:
					// A refresh tap is honoured only when no fetch is in flight; otherwise it is
					// dropped silently, without the buzzer.
					if (mListStatus == ListStatsu.STOP) {
						Buzzer.play(0);
						mAdapter.requestUpdateList();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Asks the service whether an operation on one standby file may run now, and on success
	 * continues to doStanbyFileOperation with the original parameters.
	 */
	private class ValidateStanbyFileCommand extends SmartAppCommand {
		private final SmartFaxCmdId.StandbyFileOperation mOperation;
		private final ParamSet mOpeParams;

		public ValidateStanbyFileCommand(final SmartFaxCmdId.StandbyFileOperation operation, final ParamSet opeParams) {
			super(SmartFaxCmdId.REQUEST_VALIDATE_STANBYFILE, new ParamSet());
			mOperation = operation;
			mOpeParams = opeParams;

			ParamSet params = getParams();
			params.put("STANBYFILE_OPERATION", operation);
			// Only FILE_NUMBER is sent to the service; the full opeParams are kept for the message
			// built after validation succeeds.
			params.putString("FILE_NUMBER", opeParams.getString("FILE_NUMBER", null));
		}

		@Override
		protected void onExecuted() {
			ParamSet results = getResults();
			FaxUIManager manager = (FaxUIManager)ConfirmSendingDocumentFragment.this.getUIManager();
			boolean result = results.getBoolean("RESULT", false);
			// On failure an ErrorReason selects the handling. Without a reason, a FAX_LINK_ERROR
			// message id is shown with its info map (empty when none was returned); otherwise
			// MSG_FILE_IS_BUSY is shown.
			if (result == false) {
				SmartAppCmdId.ErrorReason reason = (SmartAppCmdId.ErrorReason)results.get("ERROR_REASON");
				if (reason != null) {
					switch (reason) {
					case PERMISSION_DENIED: {
						closePleaseWait();
						ParamSet params = new ParamSet();
						params.put("ORIGINAL_MSG", MessageId.MSG_PERMISSION_DENIED_WARN_ADMIN_CONFIRM);
						manager.sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
					}
						break;
					// リトライ可能なエラー
					case SYSTEM_BUSY_ERROR:
						// The mask is left up and the same operation is validated again after
						// OPERATION_TIMEOUT, through a new command that replaces mOpeCommand.
						checkStanbyFileOperation(mOperation, mOpeParams, OPERATION_TIMEOUT);
						break;
					default:
						break;
					}
				} else {
					closePleaseWait();
					String msg = getResults().getString("FAX_LINK_ERROR", null);
					if (msg != null) {
						// A string that MessageId.fromString does not recognise gives null and
						// falls through to the MSG_FILE_IS_BUSY message below.
						MessageId messageId = MessageId.fromString(msg);
						if (messageId != null) {
							@SuppressWarnings("unchecked")
							Map<String, String> param = (Map<String, String>) results.get("FAX_LINK_ERROR_INFO");
							if (param == null) {
								param = new HashMap<String, String>();
							}
							ParamSet params = new ParamSet();
							params.put("ORIGINAL_MSG", messageId);
							params.put("FAX_LINK_ERROR_INFO", param);
							manager.sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
							return;
						}
					}

					ParamSet params = new ParamSet();
					params.put("ORIGINAL_MSG", MessageId.MSG_FILE_IS_BUSY);
					manager.sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
				}
			} else {
				// The mask is removed before the confirmation message is sent, so the dialog is
				// not shown under the grayout.
				closePleaseWait();

				doStanbyFileOperation(mOperation, mOpeParams);
			}
		}

		/**
		 * Cancellation by a newer checkStanbyFileOperation or by onDestroyView also removes the
		 * mask.
		 */
		@Override
		protected void onCanceled() {
			closePleaseWait();
		}
	}

    /**
     * Filters for the list: ALL_DOCS keeps every standby file, and SENDING_DOCS keeps only files
     * whose tx state is "send".
     */
    public static enum MatchMethod
    {
        ALL_DOCS,
        SENDING_DOCS
    }

    /**
     * Feeds the filter pulldown. Items come from MatchMethod.values() in declaration order, so
     * ALL_DOCS is always the first row.
     */
    private class LocalPullDownAdapter extends BaseAdapter {

        final MatchMethod[] mMatchMethod;

        public LocalPullDownAdapter() {
            mMatchMethod = getSupportedMatchMethod();
        }

        @Override public int getCount() { return mMatchMethod.length; }
        @Override public MatchMethod getItem(int i) { return mMatchMethod[i]; }
        @Override public long getItemId(int i) { return 0; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView;
            // The first row uses the top menu layout and every later row uses the bottom layout.
            // Views are inflated anew on each call, since convertView is not reused.
            if (position == 0 ) {
                rootView = getActivity().getLayoutInflater().inflate(R.layout.smartfax_send_conf_textmenu_top, null);
            } else {
                rootView = getActivity().getLayoutInflater().inflate(R.layout.smartfax_send_conf_textmenu_bottom, null);
            }
            MatchMethod item = getItem(position);

            // メニュー項目選択状態
            View background = rootView.findViewById(R.id.listitem_background);
            // Highlights the row matching the current filter.
            background.setSelected(item.equals(mSelectedMatchMethod));
            // メニュー項目表示テキスト
            TextView text = (TextView)rootView.findViewById(R.id.listitem_text);
            if (text != null) {
                text.setText(getDisplayTypeText(item));
            }
            return rootView;
        }
    }

    /**
     * Maps each filter to the string resource shown on the pulldown button and in its menu rows.
     */
    static Map<MatchMethod, Integer> MATCH_METHOD_TEXTID = new HashMap<MatchMethod, Integer>() {
        {
            put(MatchMethod.ALL_DOCS, R.string.txid_fax_txfile_btn_all_files);
            put(MatchMethod.SENDING_DOCS, R.string.txid_fax_txfile_btn_sending_files);
        }
    };

    LocalPullDownAdapter mPulldownAdapter = null;
    MatchMethod mSelectedMatchMethod = MatchMethod.ALL_DOCS;
    PulldownMenu mPulldown;

    private int getDisplayTypeText (MatchMethod type) {
        Integer resId = MATCH_METHOD_TEXTID.get(type);

        // Falls back to txid_fax_none when the type is null or has no mapping.
        return (resId != null) ? resId.intValue() : R.string.txid_fax_none;
    }

    /**
     * Only stores the value. The button text changes on the next updateView, and the list is
     * filtered again only on the next completed fetch.
     */
    public void setMatchMethod(MatchMethod method) {
        mSelectedMatchMethod = method;
    }

    private MatchMethod[] getSupportedMatchMethod () {
        return MatchMethod.values();
    }
    /**
     * Closes the menu if it is showing, otherwise builds and shows a new one positioned against
     * the list.
     */
    private void showPulldownMenu(final View view) {
        if (mPulldown != null && mPulldown.isShowing()) {
            mPulldown.dismiss();
        } else {
            // ボタンの現在地を取得する
            Rect anchor = new Rect();
            view.getGlobalVisibleRect(anchor);

            //　リストの開始位置を現在地と合わせる
            Rect start = new Rect();
            mList.getGlobalVisibleRect(start);
            // Moves the menu so it starts near the top of the list: with the button top at 100 and
            // the list top at 250, vOffset is 250 - 100 - 74 = 76.
            int vOffset = start.top - anchor.top - 74;

            mPulldown = new PulldownMenu(getActivity(), getUIManager());
            mPulldown.setAdapter(mPulldownAdapter);
            mPulldown.setContentWidth(336);
            mPulldown.setOnItemClickListener(this);
            mPulldown.setSwitchView(view);
            mPulldown.setVerticalOffset(vOffset);
            mPulldown.setHorizontalOffset(-15);
            // The menu is shown only when the pulldown button is not in its selected state.
            if (!mPullDownBtn.isSelected()) {
                mPulldown.show();
            }
        }
    }

    /**
     * A filter choice updates the label, closes the menu and refetches, because filtering happens
     * only when fetch results arrive. If a fetch is already in flight the refetch is dropped.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mSelectedMatchMethod = mPulldownAdapter.getItem(position);
        Buzzer.play(0);
        updateView();
        mPulldown.dismiss();
        mAdapter.requestUpdateList();
    }

    enum ListPrintBtn
	{
		ON,
		OFF
	}

	/**
	 * START and STOP track whether a list fetch is in flight; see mListStatus.
	 */
	enum ListStatsu
	{
		START,
		STOP
	}

	/**
	 * Holds the filtered standby files shown in the list and the selection, and runs the list
	 * fetch command.
	 */
	private class StanbyFileListAdapter extends BaseAdapter{
		/**
		 * Filtered rows. It is null until the first successful fetch that returns an array, and
		 * getCount is 0 while it is null.
		 */
		GetStandbyFileListResponseBody.StandbyFile[] mArray = null;
		/**
		 * Holds at most one file, because toggleSelectedItem clears the set before adding.
		 * Membership relies on StandbyFile's equals and hashCode.
		 */
		Set<GetStandbyFileListResponseBody.StandbyFile> mSelected = new HashSet<GetStandbyFileListResponseBody.StandbyFile>();

		/**
		 * Does nothing when the service is missing, when the jobs are RUNNING or when a fetch is
		 * already in flight. Otherwise it replaces any earlier command, marks the list as START
		 * and shows the mask.
		 */
		public void requestUpdateList() {
			SmartFaxService service = (SmartFaxService)getUIManager().getAppService();
			if (service != null) {
				// AppJobs实例
				SmartFaxJobs jobs = (SmartFaxJobs)service.getJobs();
				if (jobs.getJobsState() == SmartAppJobs.JobsState.RUNNING || mListStatus == ListStatsu.START) {
					return;
				}

				if (mCommand != null) {
					mCommand.cancel();
				}

				mCommand = new UpdateTxStanbyFileListCommand();
				service.executeCommand(mCommand);
				mListStatus = ListStatsu.START;
				showPleaseWait();
			}
		}

		/**
		 * Retry path used only from onExecuted after SYSTEM_BUSY_ERROR. It leaves mListStatus at
		 * START and keeps the mask, so the screen stays blocked across retries.
		 */
		private void requestUpdateListDelay(long delayMillis) {
			final SmartFaxService service = (SmartFaxService)getUIManager().getAppService();
			if (service != null) {
				mCommand = new UpdateTxStanbyFileListCommand();
				final SmartAppCommand command = mCommand;
				Handler delay = new Handler();
				delay.postDelayed(new Runnable() {
					public void run() {
						// Skips execution if onDestroyView or a newer request cancelled the
						// captured command during the delay.
						if (command != null && !command.isCanceled()) {
							service.executeCommand(command);
						}
					}
				}, delayMillis);
			}
		}

		/**
		 * True when at least one file is sending, waiting or undelivered. A null array, an empty
		 * array or one holding only "after_proc" files gives false.
		 */
		public boolean checkListStatus(GetStandbyFileListResponseBody.StandbyFileArray array) {
			boolean res = false;
			if (array != null) {
				// テーブルループ
				for (GetStandbyFileListResponseBody.StandbyFile item : array) {
					// 送信処理判別
					if (SEND.equals(item.getTxState()) || STANDBY.equals(item.getTxState()) || NON_DELIVERY.equals(item.getTxState())) {
						res = true;
						break;
					}
				}
			}
			return res;
		}

		private void clearSelect() {
			mSelected.clear();
			notifyDataSetChanged();
		}

		/**
		 * When manual printing is unavailable, UIEVENT_CAN_NOT_PRINT_NOW is posted after 100 ms.
		 * Otherwise a manual-print job for the transmission standby file list is started.
		 */
		public void startListPrint() {
			FaxUIManager uiManager = (FaxUIManager)getUIManager();
			if (!uiManager.isManualPrintAvailable()) {
				// 手動印刷できない場合は通知する
				Handler delay = new Handler();
				delay.postDelayed(new Runnable() {
					@Override
					public void run() {
						((FaxUIManager)getUIManager()).sendUIEvent(
                                new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CAN_NOT_PRINT_NOW, null));
					}
				}, 100);
			} else {
                Logger.i(TAG, "REQUEST_JOB_START");

                FaxJobSettingDataHolder faxJobSettingDataHolder
                        = (FaxJobSettingDataHolder)uiManager.getFaxService().getJobSettingHolder();
				// Earlier manual-print choices are cleared first, so a previous two-sided setting
				// or document number does not carry into the list print.
				resetManualPrint();
                faxJobSettingDataHolder.setSelectedJobMode(JobMode.MANUAL_PRINT);
				FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
				faxSettingDataHolder.setSelectedManualPrint(ManualPrint.PRINT_TRANSMISSION_STANDBY_FILE_LIST);
				// This job's wait indicator comes from the UI manager, not from this fragment's
				// operation mask.
				uiManager.getFaxService().executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_START));
				uiManager.showPleaseWait();
			}
		}

		/**
		 * Removes the mask and shows MSG_NOT_SEND_MESSAGE.
		 */
		public void noticeNonStandbyDoc() {
			closePleaseWait();
			ParamSet param = new ParamSet();
			param.put("ORIGINAL_MSG", MessageId.MSG_NOT_SEND_MESSAGE);
            getUIManager()
                    .sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
		}

		/**
		 * Sets the manual print type, two-sided setting and standby document number back to null
		 * in the application's fax settings.
		 */
		void resetManualPrint() {
			FaxUIManager uiManager = (FaxUIManager)getUIManager();
			FaxJobSettingDataHolder faxJobSettingDataHolder
                    = (FaxJobSettingDataHolder)uiManager.getSmartAppApplication().getJobSettingHolder();
			FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
			faxSettingDataHolder.setSelectedManualPrint(null);
			faxSettingDataHolder.setSelectedPrintOnTwoSides(null);
			faxSettingDataHolder.setSelectedStandbyDocNum(null);
		}

		/**
		 * Returns true only when the row becomes selected. With A selected, tapping B leaves {B}
		 * and returns true; tapping B again leaves {} and returns false.
		 */
		public boolean toggleSelectedItem(int position) {
			boolean selected = false;
			GetStandbyFileListResponseBody.StandbyFile item = getItem(position);
			if (item == null) {
				return selected;
			}
			if (mSelected.contains(item)) {
				mSelected.remove(item);
				notifyDataSetChanged();
			} else {
				mSelected.clear();
				mSelected.add(item);
				notifyDataSetChanged();
				selected = true;
			}
			return selected;
		}

		/**
		 * Fetches the transmission standby file list into the application's data and rebuilds the
		 * rows from it.
		 */
		private class UpdateTxStanbyFileListCommand extends SmartAppCommand {

			public UpdateTxStanbyFileListCommand() {
				super(SmartFaxCmdId.REQUEST_UPDATE_TX_STANBY_FILE_LIST, new ParamSet());
                ParamSet params = getParams();
                // Asks the service not to include send-later time in the request.
                params.put("INCLUDE_SEND_LATER_TIME", false);
			}

			@Override
			protected void onExecuted() {
				boolean retry = false;
				// Cleared first, so a retry can put a new command in mCommand without cancelling
				// this finished one.
				mCommand = null;

				boolean result = getResults().getBoolean("RESULT", false);
				// Every completed fetch drops the selection, so the redraw below sends the
				// unselect event to the floating island.
				mSelected.clear();
				if (result && getUIManager() != null) {
					SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
					GetStandbyFileListResponseBody data = app.getTransmissionStanbyFileData().getTransmissionStanbyFileList();
					GetStandbyFileListResponseBody.StandbyFileArray array = null;
					if (data != null){
						array = data.getTransmissionStandbyFileLists();
					}

					List<GetStandbyFileListResponseBody.StandbyFile> list = new ArrayList<GetStandbyFileListResponseBody.StandbyFile>();
					if (array != null) {
                 		// Filtering example: states [send, standby, after_proc] give 3 rows under
                 		// ALL_DOCS and 1 row under SENDING_DOCS.
                 		if (mSelectedMatchMethod == MatchMethod.ALL_DOCS) {
                         	for (GetStandbyFileListResponseBody.StandbyFile item : array) {
                         		list.add(item);
                         	}
						} else if (mSelectedMatchMethod == MatchMethod.SENDING_DOCS) {
                         	for (GetStandbyFileListResponseBody.StandbyFile item : array) {
                         		if (SEND.equals(item.getTxState())) {
                         			list.add(item);
                         		}
                         	}
                     	}
                         mArray = list.toArray(new GetStandbyFileListResponseBody.StandbyFile[list.size()]);

						// The print check uses the unfiltered array, so a pending list print can
						// start even when the SENDING_DOCS filter shows no rows.
						if (mListPrintBtn == ListPrintBtn.ON) {
							if (checkListStatus(array)) {
								startListPrint();
							} else {
								noticeNonStandbyDoc();
							}
						}
					} else {
						// When no array came back, MSG_NOT_SEND_MESSAGE is shown and mArray keeps
						// its previous rows.
						ParamSet param = new ParamSet();
						param.put("ORIGINAL_MSG", MessageId.MSG_NOT_SEND_MESSAGE);
                        getUIManager().sendUIEvent(
                                new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
					}
				} else {
					Logger.d(TAG, "failed to get standby file.");
					retry = doError(getResults());
				}

				// Only a busy error retries. Every other outcome clears the pending print, unlocks
				// refresh and removes the mask.
				if (retry) {
					requestUpdateListDelay(DELAY_MILLIS);
				} else {
					mListPrintBtn = ListPrintBtn.OFF;
					mListStatus = ListStatsu.STOP;
					closePleaseWait();
				}

				notifyDataSetChanged();
			}

			/**
			 * Returns true only for SYSTEM_BUSY_ERROR. With no FAX_LINK_ERROR it shows the
			 * no-document message; an unrecognised message id shows nothing, and the caller still
			 * closes the mask.
			 */
			private boolean doError(ParamSet result) {
				boolean retry = false;

				SmartAppCmdId.ErrorReason reason = (SmartAppCmdId.ErrorReason) result.get("ERROR_REASON");
				if (reason == SmartAppCmdId.ErrorReason.SYSTEM_BUSY_ERROR) {
					retry = true;
				} else {
					String msg = getResults().getString("FAX_LINK_ERROR", null);
					if (msg == null) {
						noticeNonStandbyDoc();
					} else {
						MessageId messageId = MessageId.fromString(msg);
						if (messageId != null) {
							@SuppressWarnings("unchecked")
							Map<String, String> param = (Map<String, String>) getResults().get(
									"FAX_LINK_ERROR_INFO");
							if (param == null) {
								param = new HashMap<String, String>();
							}
							ParamSet p = new ParamSet();
							p.put("ORIGINAL_MSG", messageId);
							p.put("FAX_LINK_ERROR_INFO", param);
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, p));
						}
					}
				}

				return retry;
			}

			/**
			 * A cancelled fetch only clears mCommand. mListStatus and the mask are handled by
			 * whoever cancelled it or started the next fetch.
			 */
			@Override
			protected void onCanceled() {
				mCommand = null;
			}
		}

		@Override
		public int getCount() {
			return mArray != null ? mArray.length : 0;
		}

		/**
		 * Returns null before any rows are loaded; a position outside mArray throws.
		 */
		@Override
		public GetStandbyFileListResponseBody.StandbyFile getItem(final int position) {
			return mArray != null ? mArray[position] : null;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Fills one row with icons, date, address, counts, file number and status, and reports the
		 * current selection to the floating island.
		 */
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = convertView;
			// Rows are recycled, so every field set below must be reset for each item; icons whose
			// source value is null are left unchanged.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.smartfax_confirm_sending_doc_item, null);
			}

			View background = view.findViewById(R.id.confirm_sending_doc_background);
			ImageView lefticon = (ImageView)view.findViewById(R.id.confirm_sending_doc_fax);
			ImageView righticon = (ImageView)view.findViewById(R.id.confirm_sending_doc_ifax);
			TextView date = (TextView)view.findViewById(R.id.confirm_sending_doc_date);
			TextView time = (TextView)view.findViewById(R.id.confirm_sending_doc_time);
			NoWordWrapTextView address = (NoWordWrapTextView)view.findViewById(R.id.confirm_sending_doc_address);
			TextView num = (TextView)view.findViewById(R.id.confirm_sending_doc_num);
			TextView page = (TextView)view.findViewById(R.id.confirm_sending_doc_page);
			TextView file_num = (TextView)view.findViewById(R.id.confirm_sending_doc_file_num);
			TextView status = (TextView)view.findViewById(R.id.confirm_sending_doc_status);
			ImageView status_tri = (ImageView)view.findViewById(R.id.img_tri01);

			GetStandbyFileListResponseBody.StandbyFile item = getItem(position);
			if (item == null) {
				throw new NullPointerException("List item is null.");
			}

			// 文書種別・宛先種別の各アイコンを表示する
			if (item.getStandbyDocKind() != null) {
				// Only PCFAX and DOCBOX get a left icon, and any other non-null kind clears it.
				if (PCFAX.equals(item.getStandbyDocKind())) {
					lefticon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_pcfax));
				} else if (DOCBOX.equals(item.getStandbyDocKind())) {
					lefticon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_stored));
				} else {
					lefticon.setImageDrawable(null);
				}
			}

			if (item.getDestinationKindDetail() != null) {
				if (ADDRESS_MODE_FAX.equals(item.getDestinationKindDetail())) {
					righticon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_fax));
				} else if (item.getDestinationKindDetail().equals(ADDRESS_MODE_CLOUD)) {
					righticon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_faxcloud));
				} else if (ADDRESS_MODE_IPFAX.equals(item.getDestinationKindDetail())) {
					righticon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ipfax));
				} else if (ADDRESS_MODE_IFAX.equals(item.getDestinationKindDetail())) {
					righticon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ifax));
				} else if (ADDRESS_MODE_PCMAIL.equals(item.getDestinationKindDetail())) {
					righticon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_mail));
				} else if (ADDRESS_MODE_FOLDER.equals(item.getDestinationKindDetail())) {
					righticon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_folder));
				} else {
					// An unrecognised destination kind aborts drawing with
					// IllegalArgumentException.
					throw new IllegalArgumentException("Not Found DestinationKindDetail");
				}
			}

			if (mSelected.contains(item)) {
				background.setSelected(true);
			} else {
				background.setSelected(false);
			}

			// Each row drawn sends the selection state again, so the floating island gets these
			// events on every redraw, not only when the selection changes.
			if (mSelected.isEmpty()) {
				getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UNSELECT_SENDING_DOCUMENT_FLOATING_ISLAND, null));
			} else {
				ParamSet param = new ParamSet();
				for (GetStandbyFileListResponseBody.StandbyFile stanby_file : mSelected) {
					param.put("FILE_NUMBER", stanby_file.getStandbyDocNum());
					// The file number is parsed as decimal and zero-padded to four digits: "12"
					// becomes "0012". A non-numeric value throws NumberFormatException.
					int doc_num = Integer.parseInt(stanby_file.getDocumentNumber());
					param.put("FILE_NUMBER_INFO", getText(R.string.txid_fax_editstandbyfile_txt_file_no) +
							String.format(Locale.ENGLISH, "%1$04d", doc_num));
					param.put("STATUS", stanby_file.getTxState());
					param.put("ADDRESS_NAME", getText(R.string.txid_fax_dialg_txt_dest) + stanby_file.getAddressNameExcludeExtension());
					Integer pageCount = stanby_file.getPageCount();
					param.put("PAGE_COUNT", pageCount != null ? pageCount.intValue() : 0);

					// 宛先種別詳細を判定し、表示テキストを決定する。
					String destination_kind_detail = "";
					// The transmission type text stays empty when the file has no destination kind
					// detail.
					if (stanby_file.getDestinationKindDetail() != null) {
						Logger.d(TAG, "DestinationKindDetail:" + stanby_file.getDestinationKindDetail());
					if (ADDRESS_MODE_FAX.equals(stanby_file.getDestinationKindDetail())) {
						destination_kind_detail = (String)getText(R.string.txid_fax_dialg_feed_tx_type_fax);
						} else if (stanby_file.getDestinationKindDetail().equals(ADDRESS_MODE_CLOUD)) {
							destination_kind_detail = (String)getText(R.string.txid_fax_dialg_feed_tx_type_cloud);
						} else if (ADDRESS_MODE_IPFAX.equals(stanby_file.getDestinationKindDetail())) {
							destination_kind_detail = (String)getText(R.string.txid_fax_dialg_feed_tx_type_ipfax);
						} else if (ADDRESS_MODE_IFAX.equals(stanby_file.getDestinationKindDetail())) {
							destination_kind_detail = (String)getText(R.string.txid_fax_dialg_feed_tx_type_ifax);
						} else if (ADDRESS_MODE_PCMAIL.equals(stanby_file.getDestinationKindDetail())) {
							destination_kind_detail = (String)getText(R.string.txid_fax_dialg_feed_tx_type_mail);
						} else if (ADDRESS_MODE_FOLDER.equals(stanby_file.getDestinationKindDetail())) {
							destination_kind_detail = (String) getText(R.string.txid_fax_dialg_feed_tx_type_folder);
						} else {
							throw new IllegalArgumentException("Not Found DestinationKindDetail");
						}
					}

					// 待機文書種別判定
					if (PCFAX.equals(stanby_file.getStandbyDocKind())) {
						// Unlike the icon code, a null or unknown standby document kind throws
						// here, but only for the selected file.
						param.put("STANDBY_DOCKIND", STANBY_DOC_KIND_PCFAX);
					} else if (DOCBOX.equals(stanby_file.getStandbyDocKind())) {
						param.put("STANDBY_DOCKIND", STANBY_DOC_KIND_DOCBOX);
					} else if (NORMAL.equals(stanby_file.getStandbyDocKind())) {
						param.put("STANDBY_DOCKIND", STANBY_DOC_KIND_NORMAL);
					} else {
						throw new IllegalArgumentException("Not Found StandbyDocKind");
					}
					// Every text value carries its label prefix. doStanbyFileSendStop reads the
					// FILE_NUMBER_INFO, DESTINATION_KIND_DETAIL and ADDRESS_NAME keys from a
					// ParamSet.
					param.put("DESTINATION_KIND_DETAIL",getText(R.string.txid_fax_dialg_txt_tx_type) + destination_kind_detail);

					getUIManager().sendUIEvent(
                            new UIEvent(null, FaxUIEventId.UIEVENT_SELECT_SENDING_DOCUMENT_FLOATING_ISLAND, param));
				}
			}

			// Splits the RFC 3339 scan date into separate date and time strings for the two text
			// views.
			Pair<String, String> datetime = ((FaxUIManager)getUIManager()).getDateUtil().getTimeFromRFC3339(item.getScanDate(), DateUtil.DateFontSize.FONT_SIZE_18);
			date.setText(datetime.first);
			time.setText(datetime.second);
			address.setTextWithWrap(item.getAddressNameExcludeExtension());
			Integer addressCount = item.getAddressCount();
			// A null address count shows blank.
			num.setText(addressCount != null ? addressCount.toString() : "");
			Integer pageCount = item.getPageCount();
			// Both a null page count and zero show blank, so an empty document never displays "0".
			if (pageCount == null || pageCount.intValue() == 0) {
				page.setText("");
			} else {
				page.setText(pageCount.toString());
			}

			int doc_num = Integer.parseInt(item.getDocumentNumber());
			file_num.setText(String.format(Locale.ENGLISH, "%1$04d", doc_num));

			// A recycled row may still be dimmed from an earlier "after_proc" item, so it is made
			// usable before the status is checked.
			setViewEnable(view, true);
			view.setClickable(false);
			// Only "send" shows the triangle icon. An unknown state leaves the status text from
			// the recycled view.
			if (STANDBY.equals(item.getTxState())) {
				status.setText(getResources().getString(R.string.txid_fax_txfile_feed_waiting));
				status_tri.setImageDrawable(null);
			} else if (SEND.equals(item.getTxState())) {
				status.setText(getResources().getString(R.string.txid_fax_txfile_feed_sending));
				status_tri.setImageDrawable(getResources().getDrawable(R.drawable.icon_pict_tri01));
			} else if (NON_DELIVERY.equals(item.getTxState())) {
				status.setText(getResources().getString(R.string.txid_fax_txfile_feed_failed));
				status_tri.setImageDrawable(null);
			} else if (AFTER_PROC.equals(item.getTxState())) {
				status.setText(getResources().getString(R.string.txid_fax_txfile_feed_processing));
				status_tri.setImageDrawable(null);
				// 処理中はクリックできないようにする
				setViewEnable(view, false);
				// A clickable item view takes the click itself, so ListView does not call
				// onItemClick for it; mOnItemClick also ignores disabled views.
				view.setClickable(true);
			}

			return view;
		}
	}

	/**
	 * 待機ファイルリストのクリックリスナ.
	 */
	final AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		// Toggles the row's selection; dimmed rows and taps while the UI is not touchable are
		// ignored.
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			if (view.isEnabled()) {
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
				} else {
					Buzzer.play(0);
					mAdapter.toggleSelectedItem(position);
				}
			}
		}
	};

	/**
	 * A zero-length AlphaAnimation with fillAfter holds the row at 1.0 or 0.3 alpha, and
	 * setEnabled sets the flag that mOnItemClick checks.
	 */
	void setViewEnable(final View view, final boolean bEnable) {
		if (bEnable) {
	        AlphaAnimation alpha = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
	        alpha.setDuration(0); // Make animation instant
	        alpha.setFillBefore(false);
	        alpha.setFillAfter(true); // Tell it to persist after the animation ends

	        view.startAnimation(alpha);
		} else {
	        AlphaAnimation alpha = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
	        alpha.setDuration(0); // Make animation instant
	        alpha.setFillBefore(false);
	        alpha.setFillAfter(true); // Tell it to persist after the animation ends

	        view.startAnimation(alpha);
		}
        view.setEnabled(bEnable);
	}

	/**
	 * Adds the GrayoutFragment mask only when none is present, and sends UIEVENT_CHANGE_STATE on
	 * every call.
	 */
	private void showPleaseWait() {
        FragmentManager manager = getChildFragmentManager();
        Fragment pleaseWait = manager.findFragmentById(R.id.operation_mask);
		if (pleaseWait == null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.replace(R.id.operation_mask, GrayoutFragment.newInstance());
            trans.commitAllowingStateLoss();
            // Running the transaction now makes findFragmentById see the mask at once, which
            // UIEVENT_UPDATE_SENDING_DOCUMENT and closePleaseWait rely on. commitAllowingStateLoss
            // avoids the exception a plain commit throws after the state is saved.
            manager.executePendingTransactions();
        }
        ParamSet params = new ParamSet();
        getUIManager().sendUIEvent(new UIEvent(null, UIEventId.UIEVENT_CHANGE_STATE, params));
	}

	/**
	 * Safe to call when no mask is shown; UIEVENT_CHANGE_STATE is sent either way.
	 */
	private void closePleaseWait() {
        FragmentManager manager = getChildFragmentManager();
        Fragment pleaseWait = manager.findFragmentById(R.id.operation_mask);
        if (pleaseWait != null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove(pleaseWait);
            trans.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }

        ParamSet params = new ParamSet();
        getUIManager().sendUIEvent(new UIEvent(null, UIEventId.UIEVENT_CHANGE_STATE, params));
	}

	/**
	 * Starts validation for an operation, replacing any earlier validation. Nothing happens when
	 * the service is missing.
	 */
	private void checkStanbyFileOperation(SmartFaxCmdId.StandbyFileOperation operation, final ParamSet params, long delayMillis) {
		final SmartFaxService service = (SmartFaxService)getUIManager().getAppService();
		if (service != null) {
			if (mOpeCommand != null) {
				mOpeCommand.cancel();
				mOpeCommand = null;
			}
			mOpeCommand = new ValidateStanbyFileCommand(operation, params);
			if (delayMillis == 0) {
				// Waits up to OPERATION_TIMEOUT for the result. The mask appears only if the
				// command has not finished by then, so quick answers never flash the grayout.
				boolean end = service.executeSyncCommand(mOpeCommand, OPERATION_TIMEOUT);
				if (!end) {
					showPleaseWait();
				}
			} else {
				// On the retry path the mask goes up immediately and the command runs after the
				// delay, unless it was cancelled in between.
				showPleaseWait();
				final SmartAppCommand command = mOpeCommand;
				Handler delay = new Handler();
				delay.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (command != null && !command.isCanceled()) {
							service.executeCommand(command);
						}
					}
				}, delayMillis);
			}
		}
	}

	/**
	 * Only PRINT and SEND_STOP lead to a message; other operations are ignored.
	 */
	private void doStanbyFileOperation(SmartFaxCmdId.StandbyFileOperation operation, final ParamSet params) {
		switch (operation) {
		case PRINT:
			doStanbyFilePrint(params);
			break;
		case SEND_STOP:
			doStanbyFileSendStop(params);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for print confirmation with MSG_PRINT_TX_FILE and offers two-sided printing only when
	 * the fax settings list supported options.
	 */
	private void doStanbyFilePrint(final ParamSet param) {
		FaxUIManager uiManager = (FaxUIManager)getUIManager();
        FaxJobSettingDataHolder jobSetting = (FaxJobSettingDataHolder)uiManager.getFaxService().getJobSettingHolder();
        FaxSettingDataHolder faxSetting = jobSetting.getFaxSettingDataHolder();
		List<Boolean> list = faxSetting.getSupportedPrintOnTwoSidesList();
		boolean twoSide = true;
		// A null or empty supported list turns two-sided printing off.
		if (list == null || list.size() == 0) {
			twoSide = false;
		}
		ParamSet params = new ParamSet();
		params.put("ORIGINAL_MSG", MessageId.MSG_PRINT_TX_FILE);
		params.putBoolean("PRINT_ON_TWOSIDES", twoSide);

        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
	}

	/**
	 * Builds the send-stop confirmation from the file number, transmission type and address texts
	 * in the given params.
	 */
	private void doStanbyFileSendStop(final ParamSet param) {
		ParamSet params = new ParamSet();
		params.put("ORIGINAL_MSG", MessageId.MSG_SEND_STOP);
		params.put("FILE_NUMBER_INFO", param.getString("FILE_NUMBER_INFO", null));
		params.put("DESTINATION_KIND_DETAIL", param.getString("DESTINATION_KIND_DETAIL", null));
		params.put("ADDRESS_NAME", param.getString("ADDRESS_NAME", null));

        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
	}

	/**
	 * Passes the back button found in the current view to SmartAppFragment.Utils.doBackPressed;
	 * nothing happens when the view no longer exists.
	 */
	@Override
	protected void onBackPressed() {
		View webBtn = this.getView();
		if (webBtn != null) {
            View backButton = webBtn.findViewById(R.id.back_button);
            SmartAppFragment.Utils.doBackPressed(backButton);
        }
	}
}
