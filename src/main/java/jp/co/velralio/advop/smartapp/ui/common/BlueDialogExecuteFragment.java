/*
 * Shows a modal blue dialog whose message, feedback line, buttons, buzzer, timeout and close rules
 * all come from an argument Bundle filled by the nested Builder. On attach the fragment registers
 * with the activity's UIManager for the actions from getActions(). It dispatches each received
 * event through an EnumMap of per-action receivers, and it unregisters on detach. Button and
 * back-key clicks arrive in onClick, which turns them into a UI event carrying the fragment, the
 * button id and the caller's event params, and may then request a close. A close is requested by
 * sending a close-dialog event rather than by dismissing directly. The app's auto-reset timer is
 * stopped in onCreate unless the arguments allow auto-reset, and restarted in onDestroy.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventFilter;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;

/**
 * Acts both as the UIEventReceiver registered with UIManager and as the click listener handed to
 * BlueDialog for every button, so all outside input funnels into onReceiveUIEvent and onClick.
 */
public class BlueDialogExecuteFragment extends DialogFragment implements UIEventReceiver, DialogInterface.OnClickListener {

	public static final String TAG = "UI:BDlg";

	// 引数(Bundle)のキー
	protected static final String ARGS_CREATE_DIALOG_EVENTID = "CREATE_DIALOG_EVENTID";
	/**
	 * Each key below is written by Builder into the argument Bundle and read back through
	 * getArguments(), which Android keeps when the fragment is recreated.
	 */
	private static final String ARGS_OPEN_BUZZER = "OPEN_BUZZER";
	private static final String ARGS_RESTORE_DIALOG = "RESTORE";
	private static final String ARGS_POSITIVE_BUTTON_TEXTID = "POSITIVE_BUTTON_TEXTID";
	private static final String ARGS_POSITIVE_BUTTON_EVENTID = "POSITIVE_BUTTON_EVENTID";
	private static final String ARGS_POSITIVE_BUTTON_ISCLOSE = "POSITIVE_BUTTON_ISCLOSE";
	private static final String ARGS_NEUTRAL_BUTTON_TEXTID = "NEUTRAL_BUTTON_TEXTID";
	private static final String ARGS_NEUTRAL_BUTTON_EVENTID = "NEUTRAL_BUTTON_EVENTID";
	private static final String ARGS_NEUTRAL_BUTTON_ISCLOSE = "NEUTRAL_BUTTON_ISCLOSE";
	private static final String ARGS_NEGATIVE_BUTTON_TEXTID = "NEGATIVE_BUTTON_TEXTID";
	private static final String ARGS_NEGATIVE_BUTTON_EVENTID = "NEGATIVE_BUTTON_EVENTID";
	private static final String ARGS_NEGATIVE_BUTTON_ISCLOSE = "NEGATIVE_BUTTON_ISCLOSE";
	private static final String ARGS_BACKPRESSED_BUTTONID = "BACKPRESSED_BUTTONID";
	private static final String ARGS_BACKPRESSED_EVENTID = "BACKPRESSED_EVENTID";
	private static final String ARGS_BACKPRESSED_ISCLOSE = "BACKPRESSED_ISCLOSE";
	private static final String ARGS_GUIDANCE_TEXTID = "GUIDANCE_TEXTID";
	private static final String ARGS_GUIDANCE_PARAMS = "GUIDANCE_PARAMS";
	private static final String ARGS_APPSTAT_STATE = "APPSTAT_STATE";
	private static final String ARGS_APPSTAT_ERR_MESSAGE = "APPSTAT_ERR_MESSAGE";
	private static final String ARGS_APPSTAT_ERR_TYPE = "ARGS_APPSTAT_ERR_TYPE";
	private static final String ARGS_CLOSE_TIME = "CLOSE_TIME";
	private static final String ARGS_FEEDBACK_ONE_LINE_TEXTID = "FEEDBACK_ONE_LINE_TEXTID";
	private static final String ARGS_FEEDBACK_ONE_LINE_PARAMS = "FEEDBACK_ONE_LINE_PARAMS";
	private static final String ARGS_AUTORESET = "AUTORESET";
	private static final String ARGS_APPRESET_ISCLOSE = "APPRESET_ISCLOSE";
	private static final String ARGS_CLOSE_PAUSE = "CLOSE_PAUSE";
	protected static final String ARGS_EVENT_PARAMS = "EVENT_PARAMS";
	private static final String ARGS_CLOSE_DIALOG_BY_STOPBUTTON = "ARGS_CLOSE_DIALOG_BY_STOPBUTTON";

	/**
	 * Indices into the two-element String[] values of BACKPRESSED_MAP: slot 0 names the event-id
	 * key, slot 1 the close-flag key.
	 */
	private static final int BACKPRESSED_EVENTID = 0;
	private static final int BACKPRESSED_ISCLOSE = 1;

	/**
	 * Used when the Builder never called setAutoreset or setAppReset: the auto-reset timer is
	 * stopped while the dialog shows, and an app reset does not close it.
	 */
	private static final boolean DEFAULT_AUTORESET = false;
	private static final boolean DEFAULT_APPRESET_ISCLOSE = false;

	/**
	 * Maps a button id to the argument keys holding that button's event id and close flag, so a
	 * back press can replay a button's action. For example,
	 * setBackPressed(DialogInterface.BUTTON_NEGATIVE) makes back send the negative button's event
	 * and obey its close flag. An id missing from this map makes the back press do nothing.
	 */
	private static final Map<Integer, String[]> BACKPRESSED_MAP = new HashMap<Integer, String[]>() {
		{
			put(DialogInterface.BUTTON_POSITIVE, new String[] { ARGS_POSITIVE_BUTTON_EVENTID, ARGS_POSITIVE_BUTTON_ISCLOSE });
			put(DialogInterface.BUTTON_NEUTRAL, new String[] { ARGS_NEUTRAL_BUTTON_EVENTID, ARGS_NEUTRAL_BUTTON_ISCLOSE });
			put(DialogInterface.BUTTON_NEGATIVE, new String[] { ARGS_NEGATIVE_BUTTON_EVENTID, ARGS_NEGATIVE_BUTTON_ISCLOSE });
			// バックキーが押された時のみ別のキーを使うようにする
			put(-1001, new String[] { ARGS_BACKPRESSED_EVENTID, ARGS_BACKPRESSED_ISCLOSE });
		}
	};

	/**
	 * 一時停止後再起動された場合に、ブザーを再度鳴らさないためのstartedフラグ。
	 */
	private static final String SAVED_STARTED = "mStarted";

	/**
	 * Set in onAttach only when the host activity implements UIManager and stays null otherwise,
	 * which closeSelf, stopAutoreset and startAutoreset check for.
	 */
	private UIManager mUIManager;

	/**
	 * True when onResume asked the service to change the back-button setting; closeSelf then also
	 * calls returnBackkey when the dialog closes.
	 */
	private boolean mIsBackkeyArg = false;

	/**
	 * Saved under SAVED_STARTED so onStart plays the open buzzer only on the first start, not
	 * again after a pause and restart or a recreation.
	 */
	private boolean mStarted = false;

	/**
	 * Created only when the close time lies more than one second ahead; it posts mTimeout on the
	 * looper of the thread running onAttach.
	 */
	private Handler mHandler;

	/**
	 * Posted at the absolute uptime stored in ARGS_CLOSE_TIME, and closes through closeSelf so a
	 * timeout ends the same way as a closing button.
	 */
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			// タイムアウトで自身を閉じる
			closeSelf();
		}
	};

	/**
	 * Holds one receiver per action returned by getActions(). A subclass that adds an action to
	 * getActions must also return a receiver for it from getActionReceiver, or the event is
	 * silently dropped.
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			this.put(UIEventId.UIEVENT_RESTORE_COMPLETED, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Null arguments or a missing restore flag both count as not kept, so the
					// dialog closes after restore unless setRestoreDialog(true) was used.
					Bundle args = getArguments();
					// リストア対象ではない時にのみ閉じる
					if (args == null || !args.getBoolean(BlueDialogExecuteFragment.ARGS_RESTORE_DIALOG, false)) {
						closeSelf();
					}
				}
			});
			this.put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");
					// The instanceof test also rejects a null FRAGMENT. Nothing is removed before
					// onCreateView has built mSlider.
					if (event.getParam().get("FRAGMENT") instanceof Fragment &&
							mSlider != null) {
						mSlider.removeFragment((Fragment) event.getParam().get("FRAGMENT"));
					}
				}
			});
			this.put(UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					Logger.d(TAG, "UIEVENT_SHOW_BLUEDIALOG_2ND");
					final Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
					final String tag = event.getParam().getString("FRAGMENT_TAG", null);
					// Only the dialog whose own tag equals FRAGMENT_TAG adds the child, so several
					// blue dialogs can listen to this event; TextUtils.equals also matches two
					// null tags.
					if (fragment != null &&
							TextUtils.equals(tag, getTag()) &&
							mSlider != null) {
						mSlider.addFragment((Fragment) event.getParam().get("FRAGMENT"));
					}
				}
			});
			this.put(UIEventId.UIEVENT_CLICK_STOPBUTTON, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					Logger.d(TAG, "UIEVENT_CLICK_STOPBUTTON");
					Bundle args = getArguments();
					if (args != null) {
						// Closes only when setCloseDialogByStopButton(true) was used; a missing
						// key reads as false.
						if (args.getBoolean(ARGS_CLOSE_DIALOG_BY_STOPBUTTON, false)) {
							closeSelf();
						}
					}

				}

			});
			this.put(UIEventId.UIEVENT_APP_RESET_OPERATION, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					Logger.d(TAG, "UIEVENT_APP_RESET_OPERATION");
					// Runs on every app-reset event, before and whether or not the dialog decides
					// to close.
					closeSkb();
					final boolean isAppResetClose = isAppResetClose(event.getParam());
					if (isAppResetClose) {
						closeSelf();
					}
				}
			});
		}
	};

	@Override
	public void onAttach(Activity activity) {
		Logger.d(TAG, "onAttach:" + getClass().getSimpleName());
		super.onAttach(activity);

		Bundle args = getArguments();
		if (args != null) {
			// ARGS_CLOSE_TIME holds an absolute SystemClock.uptimeMillis() value from
			// Builder.build(); a missing key reads as 0 and sets no timer. Example: built with
			// setTimeout(5000) at uptime 100000 and attached at 100500, 105000 > 101500, so the
			// close fires at 105000. Reattached at 104500 after recreation, 105000 is not >
			// 105500, so dismiss() runs at once, bypassing closeSelf.
			long timeout = args.getLong(ARGS_CLOSE_TIME);
			if (timeout > SystemClock.uptimeMillis() + 1000) {
				mHandler = new Handler();
				mHandler.postAtTime(mTimeout, timeout);
			} else if (timeout > 0) {
				dismiss();
			}
		}

		// Registration uses getActions(), so a subclass that widens that list is registered for
		// the extra actions too.
		if (activity instanceof UIManager) {
			mUIManager = (UIManager) activity;

			// このフラグメントが興味を持つUIEventをフィルタリングする。
			UIEventFilter filter = new UIEventFilter();
			GenericId[] actions = getActions();
			for (GenericId action : actions) {
				filter.addAction(action);
			}
			// UIManagerにこのフラグメントをUIEventの受信登録する。
			mUIManager.registerUIEventReceiver(this, filter);
		}

	}

	@Override
	public void onResume() {
		Logger.d(TAG, "onResume");
		Bundle args = getArguments();
		if (args != null) {
			ParamSet param = new ParamSet();

			// When the activity's back-key setting is on, REQUEST_CHANGE_ENABLE_BACK_BUTTON is
			// sent with 0 if the dialog has only a positive button, or if no back-press button was
			// configured. Otherwise, when a back-press button is set alongside a negative or
			// neutral button, nothing is sent and mIsBackkeyArg is cleared. The first matching
			// test wins.
			if (((SmartAppActivity) mUIManager).getBackkeySetting()) {
				int backkey = 1;
				if (args.containsKey(ARGS_POSITIVE_BUTTON_TEXTID)
						&& !args.containsKey(ARGS_NEGATIVE_BUTTON_TEXTID)
						&& !args.containsKey(ARGS_NEUTRAL_BUTTON_TEXTID)) {
					mIsBackkeyArg = true;
					backkey = 0;
				} else if (!args.containsKey(ARGS_BACKPRESSED_BUTTONID)) {
					mIsBackkeyArg = true;
					backkey = 0;
				} else {
					mIsBackkeyArg = false;
				}

				if (mIsBackkeyArg) {
					param.putInt("ENABLE_BACK_BUTTON", backkey);
					mUIManager.getAppService().executeCommand(
							new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, param));
				}
			}

		}
		super.onResume();
	}

	@Override
	public void onDetach() {
		Logger.d(TAG, "onDetach:" + getClass().getSimpleName());
		super.onDetach();
		// mUIManager is not cleared here; onDestroy, which runs before onDetach, still needs it
		// for startAutoreset.
		if (mUIManager != null) {
			// UIManagerのUIEventリスナーに登録されている状態ならば、登録解除する。
			mUIManager.unregisterUIEventReceiver(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach has already set mUIManager, so stopAutoreset can reach the service. mStarted is
		// restored first, so a recreated dialog does not replay its buzzer.
		if (savedInstanceState != null) {
			mStarted = savedInstanceState.getBoolean(SAVED_STARTED);
		}
		// ブルーダイアログ表示中はオートリセットタイマーをとめる。
		stopAutoreset();
	}

	@Override
	public void onDestroy() {
		// Runs before onDetach, so mUIManager from onAttach is still set. The timer is restarted
		// even when stopAutoreset left it running.
		super.onDestroy();
		// タイマーを再開する。
		startAutoreset();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVED_STARTED, mStarted);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Only the presence of ARGS_OPEN_BUZZER decides whether Buzzer.play runs. mStarted is set
		// even when the dialog is not showing or has no buzzer, so a later start never plays it.
		if (getDialog() != null && getDialog().isShowing()) {
			Bundle args = getArguments();
			// buzzerは初回1回のみなる
			if (args != null && !mStarted) {
				if (args.containsKey(ARGS_OPEN_BUZZER)) {
					int tone = args.getInt(ARGS_OPEN_BUZZER, 0);
					Buzzer.play(tone);
					Logger.i(TAG, "buzzer: " + tone);
				}
			}
		}
		mStarted = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		Bundle args = getArguments();
		if (args != null) {
			// With setCloseOnPause(true), the dialog requests its close each time it pauses; a
			// missing key reads as false.
			boolean isClose = args.getBoolean(ARGS_CLOSE_PAUSE);
			if (isClose) {
				closeSelf();
			}
		}
	}

	/**
	 * UIManager を取得します。
	 *
	 * @return UIManager
	 */
	protected UIManager getUIManager() {
		return mUIManager;
	}

	/**
	 * Subclasses may extend this list, and each added action needs a receiver from
	 * getActionReceiver.
	 */
	protected GenericId[] getActions() {
		return new GenericId[] { UIEventId.UIEVENT_RESTORE_COMPLETED, UIEventId.UIEVENT_CLOSE_SCREEN,
				UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND, UIEventId.UIEVENT_CLICK_STOPBUTTON,
				UIEventId.UIEVENT_APP_RESET_OPERATION };
	}

	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mUIEventMap.get(action);
	}

	@Override
	public void onReceiveUIEvent(UIEvent event) {
		UIEventReceiver receiver = getActionReceiver(event.getAction());
		if (receiver != null) {
			receiver.onReceiveUIEvent(event);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.smartapp_dialog_blue_execute, container, false);
		// The slider wraps the layout's ViewFlipper and the child fragment manager, so fragments
		// added through UIEVENT_SHOW_BLUEDIALOG_2ND are nested inside this dialog.
		mSlider = new FragmentSlider(getUIManager(), getChildFragmentManager(),
				(ViewFlipper) rootView.findViewById(R.id.smartapp_bluedialog_container));

		// DialogFragment calls onCreateDialog before onCreateView, so this is the BlueDialog built
		// there, and setup writes straight into it.
		final BlueDialog dialog = (BlueDialog) getDialog();
		final Bundle args = getArguments();
		if (args != null) {
			setupMessage(dialog, args);
			setFeedbackOneLine(dialog, args);
			setupButton(dialog, args);

			// 指定されたeventIdを伝播する（dialogも伝搬するため、setupButtonの後に行う）
			Enum<?> eventId = (Enum<?>) args.getSerializable(ARGS_CREATE_DIALOG_EVENTID);
			// The create event is sent only when setCreateEvent stored an enum that implements
			// GenericId. Its receivers get this fragment, the dialog and the caller's event params
			// under PARAM_BUNDLE.
			if (eventId instanceof GenericId) {
				ParamSet params = new ParamSet();
				params.put("FRAGMENT", this);
				params.put("DIALOG", dialog);
				params.put("PARAM_BUNDLE", args.getBundle(ARGS_EVENT_PARAMS));

				getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId) eventId, params));
			}
		}

		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateDialog()");
		// Hands BlueDialog a TimerRunnable that restarts the app-reset timer when run.
		BlueDialog dialog = new BlueDialog(getActivity(), new TimerRunnable(), null, null);

		// ダイアログはオーバライドしたBlueDialogを戻す。
		return dialog;
	}

	protected void setupMessage(final BlueDialog dialog, final Bundle args) {
		// ガイダンスをdialogに設定。
		String msg;
		// Each resource text is loaded and the texts are joined by newlines, then every _$_ marker
		// becomes a newline. The whole joined text is then one format string, so params are
		// consumed in order across all lines. Example: texts "Error %s" and "Retry?" with params
		// {"E12"} give "Error E12\nRetry?". With params present, a literal percent sign must be
		// written as %%; an empty joined text sets no message.
		if (args.containsKey(ARGS_GUIDANCE_TEXTID)) {
			int resIdList[] = args.getIntArray(ARGS_GUIDANCE_TEXTID);
			if (resIdList != null) {
				final CharSequence[] list = new CharSequence[resIdList.length];
				for (int i = 0; i < resIdList.length; i++) {
					list[i] = getResources().getText(resIdList[i]);
				}
				msg = TextUtils.join("\n", list);
				// ガイダンスが空ではない場合
				if (!TextUtils.isEmpty(msg)) {
					// 区切り文字を改行に置換
					msg = msg.replace("_$_", "\n");
					final String[] params = args.getStringArray(ARGS_GUIDANCE_PARAMS);
					if (params != null && params.length > 0) {
						// パラメータでフォーマットする
						msg = String.format(msg, (Object[]) params);
					}
					dialog.setMessage(msg);
				}
			}
		}
	}

	/**
	 * フィードバック1行を設定する。
	 *
	 * @param dialog
	 * @param args
	 */
	protected void setFeedbackOneLine(final BlueDialog dialog, final Bundle args) {
		// フィードバック1行名をダイアログにセット
		if (args.containsKey(ARGS_FEEDBACK_ONE_LINE_TEXTID)) {
			// The title comes from the resource id, and the text is passed to addFeedback
			// unformatted, null included.
			final int titleResId = args.getInt(ARGS_FEEDBACK_ONE_LINE_TEXTID);
			final CharSequence title = getResources().getText(titleResId);
			final String text = args.getString(ARGS_FEEDBACK_ONE_LINE_PARAMS);
			dialog.addFeedback(title, text);
		}
	}

	protected void setupButton(final BlueDialog dialog, final Bundle args) {
		// ボタン設定
		if (args.containsKey(ARGS_POSITIVE_BUTTON_TEXTID)) {
			dialog.setPositiveButton(args.getInt(ARGS_POSITIVE_BUTTON_TEXTID), this);
		}
		// ボタン設定
		if (args.containsKey(ARGS_NEUTRAL_BUTTON_TEXTID)) {
			dialog.setNeutralButton(args.getInt(ARGS_NEUTRAL_BUTTON_TEXTID), this);
		}
		// ボタン設定
		if (args.containsKey(ARGS_NEGATIVE_BUTTON_TEXTID)) {
			dialog.setNegativeButton(args.getInt(ARGS_NEGATIVE_BUTTON_TEXTID), this);
		}
		if (args.containsKey(ARGS_BACKPRESSED_BUTTONID)) {
			dialog.setBackPressed(this);
		}
	}

	/***
	 * ダイアログのボタンをクリックした時の処理
	 *
	 * @param dialog
	 *            表示中のダイアログ
	 * @param which
	 *            クリックしたボタン
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Bundle args = getArguments();
		if (args != null) {
			switch (which) {
			// Back-press path: it reads the button id stored by setBackPressed and replays that
			// button's event id and close flag through BACKPRESSED_MAP. It passes the replayed id
			// on, so receivers see DIALOG_BUTTON as that button.
			case -1001:
				final int backpressed = args.getInt(ARGS_BACKPRESSED_BUTTONID, -1001);
				final String[] values = BACKPRESSED_MAP.get(backpressed);
				if (values != null) {
					onClickButton(backpressed, (Enum) args.getSerializable(values[BACKPRESSED_EVENTID]),
							args.getBundle(ARGS_EVENT_PARAMS),
							args.getBoolean(values[BACKPRESSED_ISCLOSE], false));
				}
				break;
			// Each button reads its own event and close keys, with false as the close default,
			// while all buttons share the single ARGS_EVENT_PARAMS bundle.
			case DialogInterface.BUTTON_NEUTRAL:
				onClickButton(which, (Enum<?>) args.getSerializable(ARGS_NEUTRAL_BUTTON_EVENTID),
						args.getBundle(ARGS_EVENT_PARAMS),
						args.getBoolean(ARGS_NEUTRAL_BUTTON_ISCLOSE, false));
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				onClickButton(which, (Enum<?>) args.getSerializable(ARGS_NEGATIVE_BUTTON_EVENTID),
						args.getBundle(ARGS_EVENT_PARAMS),
						args.getBoolean(ARGS_NEGATIVE_BUTTON_ISCLOSE, false));
				break;
			case DialogInterface.BUTTON_POSITIVE:
				onClickButton(which, (Enum<?>) args.getSerializable(ARGS_POSITIVE_BUTTON_EVENTID),
						args.getBundle(ARGS_EVENT_PARAMS),
						args.getBoolean(ARGS_POSITIVE_BUTTON_ISCLOSE, false));
				break;
			default:
				Logger.w(TAG, "onClick():illegal click event: " + which);
				break;
			}
		}
	}

	private void onClickButton(int which, Enum<?> eventId, Bundle bundle, boolean isClose) {
		// The click buzzer plays on every click, even when no event is sent or the dialog stays
		// open.
		Buzzer.play();

		// Enums that do not implement GenericId send nothing; the event request is issued before
		// the close request.
		if (eventId instanceof GenericId) {
			final ParamSet params = new ParamSet();
			params.putInt("DIALOG_BUTTON", which);
			params.put("FRAGMENT", this);
			params.put("PARAM_BUNDLE", bundle);

			getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId) eventId, params));
		}

		if (isClose) {
			closeSelf();
		}

	}

	/**
	 * 自身をクローズ
	 */
	private void closeSelf() {
		// Closing is requested by sending UIEVENT_CLOSE_DIALOG with this fragment under
		// DIALOG_FRAGMENT. Without a UIManager, nothing happens. When onResume changed the
		// back-button setting, returnBackkey follows.
		ParamSet params = new ParamSet();
		params.put("DIALOG_FRAGMENT", this);

		if (getUIManager() != null) {
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, params));
			if(mIsBackkeyArg) {
				getUIManager().returnBackkey(UIEventId.UIEVENT_CLOSE_DIALOG);
			}
		}
	}

	protected void closeSkb() {
		// 派生クラスでオーバライドする
	}

	/**
	 * ブルーダイアログ表示中はオートリセットタイマーを止めるために呼び出されるメソッド。
	 */
	private void stopAutoreset() {
		if (mUIManager == null) {
			Logger.e(TAG, "UIManager is null.");
		} else {
			Bundle args = getArguments();
			if (args != null) {
				// With ARGS_AUTORESET true, set by setAutoreset or setAppReset, the timer keeps
				// running. Otherwise it is stopped with the DISPLAY_ALERT reason, the same reason
				// startAutoreset uses to restart it.
				boolean isAutoreset = args.getBoolean(ARGS_AUTORESET, DEFAULT_AUTORESET);
				if (!isAutoreset) {
					SmartAppService appService = mUIManager.getAppService();
					if (appService != null) {
						SmartAppReset appReset = appService.getAppReset();
						appReset.stopTimer(SmartAppReset.ResetStopReason.DISPLAY_ALERT);
					}
				}
			}
		}
	}

	/**
	 * ブルーダイアログクローズ後にオートリセットを再開するために呼び出されるメソッド。
	 */
	private void startAutoreset() {
		if (mUIManager == null) {
			Logger.e(TAG, "UIManager is null.");
		} else {
			// Unlike stopAutoreset, this ignores ARGS_AUTORESET and calls startTimer whenever the
			// service is reachable.
			SmartAppService appService = mUIManager.getAppService();
			if (appService != null) {
				SmartAppReset appReset = appService.getAppReset();
				appReset.startTimer(SmartAppReset.ResetStopReason.DISPLAY_ALERT);
			}
		}
	}

	/**
	 * BDが閉じられて良いＳｍａｒｔＡｐｐリセットの場合の処理
	 * @param param
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean isAppResetClose(ParamSet param) {

		boolean result = false;
		final Bundle args = getArguments();
		if(args != null ) {
			// A reset whose RESET_REASONS contains AUTO_RESET_TIMER leaves the dialog open unless
			// auto-reset was allowed. Any other reset, or a missing or non-Set value, falls
			// through to ARGS_APPRESET_ISCLOSE. Example: setAppReset(false, true) with reasons
			// {AUTO_RESET_TIMER} gives false, and the same arguments with a reset lacking that
			// reason give true. Null arguments give false.
			if(param != null && param.get("RESET_REASONS") instanceof Set) {
				final Set<SmartAppReset.ResetReason> resetReasons = (Set<SmartAppReset.ResetReason>) param.get("RESET_REASONS");
				// 自動リセットが設定されていない場合、自動リセットでは閉じない
				if (resetReasons != null && resetReasons.contains(SmartAppReset.ResetReason.AUTO_RESET_TIMER)
						&& !args.getBoolean(ARGS_AUTORESET, DEFAULT_AUTORESET)) {
					return result;
				}
			}

			// スマートアプリリセットによって、ダイアログを閉じるかどうか決める。
			result = args.getBoolean(ARGS_APPRESET_ISCLOSE, DEFAULT_APPRESET_ISCLOSE);
		}

		return result;
	}

	/**
	 * Collects settings in one Bundle that becomes the fragment's arguments. The timeout is kept
	 * aside as a relative value and turned into an absolute uptime only in build().
	 */
	public static class Builder {
		protected final Bundle mParams = new Bundle();

		/**
		 * Relative milliseconds; 0 or less means no timed close.
		 */
		long mTimeout = 0;

		/**
		 * リストア完了時にそのモーダルダイアログを閉じるか否かを決めるフラグをセットします。
		 *
		 * @param restore
		 *            　true の場合は何もせず閉じない、 false の場合は閉じる。
		 */
		public Builder setRestoreDialog(final boolean restore) {
			mParams.putBoolean(ARGS_RESTORE_DIALOG, restore);
			return this;
		}

		/**
		 * 開くときにビープ音を鳴らすか否かを決めるフラグをセットします。
		 * 第1引数をプレイモードとしてビーパーに送る。
		 *
		 *
		 * @param play
		 *            　Buzzer.playに渡すプレイモード
		 */
		public Builder setOpenBuzzer(final int play) {
			mParams.putInt(ARGS_OPEN_BUZZER, play);
			return this;
		}

		/**
		 * ボタン設定と表示されているガイダンスを全て無視して、閉じるまでのタイムアウト時間を設定します。
		 *
		 * @param relativeTimeMillis
		 *            タイムアウト時間。単位はミリ秒。（絶対時刻ではないことに注意！）
		 */
		public Builder setTimeout(final long relativeTimeMillis) {
			// Because conversion happens in build(), the countdown starts when build() is called,
			// not when the dialog is shown.
			mTimeout = relativeTimeMillis;
			return this;
		}

		/**
		 * ダイアログで生成された業務用イベントへ送信するパラメータの設定をします。
		 * 業務用イベントのパラメータ(PARAM_BUNDLE)として渡されます。
		 */
		public Builder setEventParams(final Bundle params) {
			mParams.putBundle(ARGS_EVENT_PARAMS, params);
			return this;
		}

		/**
		 * ダイアログで表示する文字列を設定します。
		 *
		 * @param resid
		 *            ダイアログの文字列定義。
		 * @param params
		 *            resIdで指定された文字列にformatをかけるパラメータ、resIdにformat制御文字列が存在するしないにかかわらず適用されます。
		 */
		public Builder setMessage(final int resid, final String... params) {
			// Replaces any earlier message. The params array is stored even when empty, and
			// setupMessage formats only when it has at least one element.
			mParams.putIntArray(ARGS_GUIDANCE_TEXTID, new int[] { resid });
			mParams.putStringArray(ARGS_GUIDANCE_PARAMS, params);
			return this;
		}

		/**
		 * Several resource ids are shown joined by newlines and share one params array.
		 */
		public Builder setMessage(final int resid[], final String... params) {
			mParams.putIntArray(ARGS_GUIDANCE_TEXTID, resid);
			mParams.putStringArray(ARGS_GUIDANCE_PARAMS, params);
			return this;
		}

		/**
		 * フィードバック1行に設定する文字列を設定します。
		 *
		 * @param resid
		 *            フィードバック1行に設定する文字列のリソースID。
		 * @param param
		 *            フィードバック1行に表示するテキスト。
		 */
		public Builder setOneLineFeedBack(final int resid, final String param) {
			// Calling this again overwrites both values, so only one feedback line is kept.
			mParams.putInt(ARGS_FEEDBACK_ONE_LINE_TEXTID, resid);
			mParams.putString(ARGS_FEEDBACK_ONE_LINE_PARAMS, param);
			return this;
		}

		/**
		 * ダイアログのPositiveボタンを設定します。
		 *
		 * @param resId
		 *            表示するボタン定義。
		 * @param eventId
		 *            ボタンがクリックされたとき、システムに送付するイベントID。
		 * @param closeIf
		 *            クリック後処理でダイアログを閉じるか否か
		 */
		public Builder setPositiveButton(final int resId, final Enum<?> eventId, final boolean closeIf) {
			// The same rule holds for all three button setters: only an eventId that implements
			// GenericId makes onClickButton send an event, while other values still buzz and may
			// close.
			mParams.putInt(ARGS_POSITIVE_BUTTON_TEXTID, resId);
			mParams.putSerializable(ARGS_POSITIVE_BUTTON_EVENTID, eventId);
			mParams.putBoolean(ARGS_POSITIVE_BUTTON_ISCLOSE, closeIf);
			return this;
		}

		/**
		 * ダイアログのNeutralボタンを設定します。
		 *
		 * @param resId
		 *            表示するボタン定義。
		 * @param eventId
		 *            ボタンがクリックされたとき、システムに送付するイベントID。
		 * @param closeIf
		 *            クリック後処理でダイアログを閉じるか否か
		 */
		public Builder setNeutralButton(final int resId, final Enum<?> eventId, final boolean closeIf) {
			mParams.putInt(ARGS_NEUTRAL_BUTTON_TEXTID, resId);
			mParams.putSerializable(ARGS_NEUTRAL_BUTTON_EVENTID, eventId);
			mParams.putBoolean(ARGS_NEUTRAL_BUTTON_ISCLOSE, closeIf);
			return this;
		}

		/**
		 * ダイアログのNegativeボタンを設定します。
		 *
		 * @param resId
		 *            表示するボタン定義。
		 * @param eventId
		 *            ボタンがクリックされたとき、システムに送付するイベントID。
		 * @param closeIf
		 *            クリック後処理でダイアログを閉じるか否か
		 */
		public Builder setNegativeButton(final int resId, final Enum<?> eventId, final boolean closeIf) {
			mParams.putInt(ARGS_NEGATIVE_BUTTON_TEXTID, resId);
			mParams.putSerializable(ARGS_NEGATIVE_BUTTON_EVENTID, eventId);
			mParams.putBoolean(ARGS_NEGATIVE_BUTTON_ISCLOSE, closeIf);
			return this;
		}

		/**
		 * ダイアログのバックプレスボタンを設定します。
		 *
		 * @param button
		 *            バックプレスボタン。
		 */
		public Builder setBackPressed(final int button) {
			// The value should be a DialogInterface button constant present in BACKPRESSED_MAP;
			// the back press then acts like that button.
			mParams.putInt(ARGS_BACKPRESSED_BUTTONID, button);
			return this;
		}

		/**
		 * このダイアログがスタートする際に、業務用イベントを生成するための、イベント指定。
		 *
		 * @param eventId
		 *            UIEventId。GenericId 以外のイベントIDは無視されます。
		 */
		public Builder setCreateEvent(final Enum<?> eventId) {
			mParams.putSerializable(ARGS_CREATE_DIALOG_EVENTID, eventId);
			return this;
		}

		public Builder setAppState(final int stat, final int resId, final int errType) {
			mParams.putInt(ARGS_APPSTAT_STATE, stat);
			mParams.putInt(ARGS_APPSTAT_ERR_MESSAGE, resId);
			mParams.putInt(ARGS_APPSTAT_ERR_TYPE, errType);
			return this;
		}

		/**
		 * True keeps the timer running while the dialog shows, and it lets an auto-reset-timer
		 * reset close the dialog when app-reset closing is on.
		 */
		public Builder setAutoreset(final boolean isAutoreset) {
			mParams.putBoolean(ARGS_AUTORESET, isAutoreset);
			return this;
		}

		public Builder setAppReset(final boolean isAutoreset, final boolean isClose) {
			// Writes the same ARGS_AUTORESET key as setAutoreset, so whichever call comes last
			// wins.
			mParams.putBoolean(ARGS_AUTORESET, isAutoreset);
			mParams.putBoolean(ARGS_APPRESET_ISCLOSE, isClose);
			return this;
		}

		public Builder setCloseOnPause(final boolean close) {
			mParams.putBoolean(ARGS_CLOSE_PAUSE, close);
			return this;
		}

		public Builder setCloseDialogByStopButton(final boolean close) {
			mParams.putBoolean(ARGS_CLOSE_DIALOG_BY_STOPBUTTON, close);
			return this;
		}

		/**
		 * このBuilderが作ろうとするFragmentにセットされる Argument を取得します。
		 *
		 * @return Argument (Bundle)
		 */
		public Bundle getParams() {
			// Returns the Builder's own Bundle, not a copy.
			return mParams;
		}

		/**
		 * このメソッドを呼び出すと、設定されたパラメータを持つ新しいBlueDialogExecuteFragmentのインスタンスが生成します
		 * (生成しただけでモーダルダイアログは表示されません)。
		 * 生成したインスタンスを FragmentManager に登録することにより、ダイアログをモーダル表示させることが出来ます。
		 * 
		 * @return 新しいBlueDialogExecuteFragmentのインスタンス
		 */
		public DialogFragment build() {

			// Each call makes a new fragment with the same Bundle and recomputes ARGS_CLOSE_TIME
			// from the current uptime when a timeout is set.
			if (mTimeout > 0) {
				mParams.putLong(ARGS_CLOSE_TIME, SystemClock.uptimeMillis() + mTimeout);
			}
			// 実際に利用するFragmentをここで選択
			DialogFragment result = new BlueDialogExecuteFragment();
			result.setArguments(mParams);

			return result;
		}
	}

	public class TimerRunnable implements Runnable {
		@Override
		public void run() {
			// As an inner class, it reads the fragment's mUIManager at run time and checks each
			// link down to SmartAppReset before restarting the timer with a null reason.
			if (mUIManager != null) {
				SmartAppService appService = mUIManager.getAppService();
				if (appService != null) {
					SmartAppReset appReset = appService.getAppReset();
					if (appReset != null) {
						appReset.startTimer(null);
					}
				}
			}
		}
	}

	/**
	 * Null until onCreateView; both slider receivers test for null before using it.
	 */
	protected FragmentSlider mSlider;
}
