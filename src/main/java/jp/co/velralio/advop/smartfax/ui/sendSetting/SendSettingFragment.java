/*
 * Shows the fax send-settings screen as a grid of setting panels, each a child fragment kept in an
 * insertion-ordered map keyed by panel id. On creation it builds that map either from the settings
 * the device reports as supported or, once customization is in play, from the stored user layout
 * list, then adds the fragments to the panel container in map order. Registered UI events drive
 * customization: start, save and cancel commands, drag-drop add or trash of panels, and full
 * layout rebuilds, while panel drag callbacks reorder the stored layout list. It also opens a
 * dropdown card for original type or resolution next to the tapped view and writes the chosen
 * value to the job setting holder.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.PanelIconLayout;
import jp.co.velralio.advop.smartapp.ui.widget.PanelLayout;
import jp.co.velralio.advop.smartapp.ui.widget.PanelListener;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.SmartFaxTelLine;
import jp.co.velralio.advop.smartfax.application.resources.common.SpreadCard;
import jp.co.velralio.advop.smartfax.ui.common.IconLayoutInfo;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.CommunicationResultReport;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxHeaderPrint;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StandardMessage;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;
import jp.co.velralio.ssdk.sample.wrapper.common.MaxLengthElement;

public class SendSettingFragment extends SmartAppFragment {

	/**
	 * Bundle key under which newInstance stores its int argument.
	 */
	private static final String SETTING_MODE = "SETTING_MODE";
	public static final int MODE_SEND = 0;
	public static final int MODE_FCODE_INFO_BOX_STORE = 1;
	/**
	 * Modulus for placing the subject and body panels: they are inserted only when the running
	 * panel count is a multiple of 3, so with 3 per row they start a new row.
	 */
	public static final int BOXBUTTON_COLUMN_NUM = 3;
	public static final String ARGS_PARAM_SET = "PARAMSET";
	/**
	 * Values read from the "ACTION" entry of an UIEVENT_ACTION_DRAG_DROP event; a missing entry is
	 * treated as ADD.
	 */
	public static final int ACTION_TYPE_ADD = 4;
	public static final int ACTION_TYPE_DELETE = 5;

	/**
	 * Any one of these values in the supported side list is enough to show the two-sided original
	 * panel.
	 */
	static final Set<OriginalSide> TWO_SIDE_ORIGINAL_SIDE_SET = EnumSet.of(
			OriginalSide.TOP_TO_TOP, OriginalSide.TOP_TO_TOP_SECOND,
			OriginalSide.TOP_TO_BOTTOM, OriginalSide.TOP_TO_BOTTOM_SECOND);

	private static final String TAG = "UI:MI:SendSetFrg";

	private View mSpreadView;

	private SpreadCard mSpreadCard;

	/**
	 * Panel id to panel fragment; LinkedHashMap keeps insertion order, and addMainPanel adds
	 * fragments in that order, so the order of puts is the on-screen order of the panels.
	 */
	private LinkedHashMap<Integer, Fragment> mFragmentMap = new LinkedHashMap<Integer, Fragment>();

	private PanelLayout mPanel;
	/**
	 * Shared by the top and bottom scroll zones: each ACTION_DRAG_ENTERED replaces it with a new
	 * timer, and exit or end cancels whichever one is current.
	 */
	private Timer mTimer;
	View mRootView;

	/**
	 * Set in makeIconList from the application and again in onCreateView from the fax service;
	 * every isSupported check and layout edit reads it.
	 */
	private FaxJobSettingDataHolder mFaxJobSettingDataHolder;
	private View mSpreadCardView;
	private View backButton;

	@Override
	protected GenericId[] getActions() {
		// Events this fragment subscribes to; only those with an entry in mFaxUIEventMap get a
		// receiver.
		return new GenericId[] {
				FaxUIEventId.UEVENT_CLICK_STARTBUTTON_FCODE_INFORMATION_BOX_STORE,
				FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
				FaxUIEventId.UIEVENT_SHOW_SPREAD_CARD,
				FaxUIEventId.UIEVENT_CLOSE_ADDRESS_CONFIRMATION_POPUP,
				FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST,
				UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
				FaxUIEventId.UIEVENT_START_EDIT_MODE,
				FaxUIEventId.UIEVENT_SHOW_CHECK_CUSTOMIZE_CANCEL,
				FaxUIEventId.UIEVENT_CLICK_CANCEL_CUSTOMIZE,
				FaxUIEventId.UIEVENT_CLICK_SAVE_CUSTOMIZE,
				FaxUIEventId.UIEVENT_ACTION_DRAG_DROP,
				FaxUIEventId.UIEVENT_REFRESH_LAYOUT,
				FaxUIEventId.UIEVENT_UPDATE_CUSTOM_STATE,
				FaxUIEventId.UIEVENT_SHOW_JOB_ERROR_LAYOUT,
				FaxUIEventId.UIEVENT_CLICK_STARTBUTTON,
				FaxUIEventId.UIEVENT_CLICK_CONTINUE,
				FaxUIEventId.UIEVENT_CLICK_CANCEL,
				FaxUIEventId.UIEVENT_CLICK_END,
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// EnumMap lookup by the generic id; an action without an entry yields null.
		UIEventReceiver ret = mFaxUIEventMap.get(action);
		if (ret == null) {
			ret = null;
		}
		return ret;
	}

	/**
	 * Receivers keyed by event id, filled in the anonymous subclass's initializer when the
	 * fragment is constructed.
	 */
	Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			put(FaxUIEventId.UEVENT_CLICK_STARTBUTTON_FCODE_INFORMATION_BOX_STORE,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							closeSelf();
						}
					});
			put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
					new UIEventReceiver() {

						@Override
						public void onReceiveUIEvent(UIEvent event) {
							ParamSet param = event.getParam();
							String tag = param.getString(
									"FRAGMENT_TAG", null);
							// Replies only when the event names this fragment's tag; the RESULT
							// flag is written into the caller's ParamSet, so the sender reads the
							// answer from the same object after dispatch.
							if (TextUtils.equals(getTag(), tag)) {
								// 表示した事を通知する
								param.putBoolean("RESULT", true);
								((FaxUIManager) getUIManager())
										.setFloatingIslandType(
												FaxUIEventId.FloatingIslandType.FLOAT_SENDSETTING,
												null);
								((FaxUIManager) getUIManager())
										.setResetMenu(FaxUIEventId.RESETMENU_ALL);
							}
						}
					});

			put(FaxUIEventId.UIEVENT_SHOW_SPREAD_CARD, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG,
							"UIEVENT_SHOW_SPREAD_CARD:" + event.getParam());
					// Needs a CardType under "SPREAD_CARD"; the parent view under
					// "SPREAD_CARD_PARENTVIEW" is later used to position the card, so it must be
					// non-null.
					if ((event.getParam() == null)
							|| !(event.getParam().get("SPREAD_CARD") instanceof SpreadCard.CardType)) {
						return;
					}
                    SpreadCard.CardType type = (SpreadCard.CardType) event.getParam().get(
						    "SPREAD_CARD");
                    View view = (View) event.getParam().get("SPREAD_CARD_PARENTVIEW");
					setSpreadCard(type, view);
					// Re-enables touch once the card has been set up.
					getUIManager().setTouchable(true);
				}
			});

			put(FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_CLOSE_DROPDOWNLIST:");
					closeSpreadCard();
				}
			});

			put(FaxUIEventId.UIEVENT_CLOSE_ADDRESS_CONFIRMATION_POPUP,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							((FaxUIManager) getUIManager())
									.setFloatingIslandType(
											FaxUIEventId.FloatingIslandType.FLOAT_SENDSETTING,
											null);
						}
					});

			put(FaxUIEventId.UIEVENT_START_EDIT_MODE, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// The command's constructor shows the wait dialog; its onExecuted reacts to
					// the resulting custom state.
					getUIManager().getAppService().executeCommand(
							new CustomStartCommand());
				}

			});

			put(FaxUIEventId.UIEVENT_SHOW_CHECK_CUSTOMIZE_CANCEL,
					new UIEventReceiver() {

						@Override
						public void onReceiveUIEvent(UIEvent event) {
							ParamSet param = new ParamSet();
							param.put("ORIGINAL_MSG",
									MessageId.MSG_FAX_CHECK_CUSTOMIZE_CANCEL);
							getUIManager().sendUIEvent(
									new UIEvent(getActivity(),
											FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE,
											param));
						}
					});

			put(FaxUIEventId.UIEVENT_CLICK_CANCEL_CUSTOMIZE,
					new UIEventReceiver() {

						@Override
						public void onReceiveUIEvent(UIEvent event) {
							// Closes the two-line customize message by its fragment tag after
							// requesting the cancel.
							getUIManager().getAppService().executeCommand(
									new CancelCustomCommand());
							ParamSet param = new ParamSet();
							param.put("FRAGMENT_TAG",
									"MESSAGE_2LINE_CUSTOM");
							getUIManager()
									.sendUIEvent(
											new UIEvent(
													getActivity(),
													UIEventId.UIEVENT_CLOSE_DROPDOWN,
													param));
						}
					});

			put(FaxUIEventId.UIEVENT_CLICK_SAVE_CUSTOMIZE,
					new UIEventReceiver() {

						@Override
						public void onReceiveUIEvent(UIEvent event) {

							getUIManager().getAppService().executeCommand(
									new SaveCustomCommand());

						}
					});

			put(FaxUIEventId.UIEVENT_ACTION_DRAG_DROP, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {

					// The target is the panel being added or trashed; its panel id links it to
					// both the stored layout list and mFragmentMap.
					PanelIconLayout target = (PanelIconLayout) event
							.getParam().get("TARGET_VIEW");
					final FragmentTransaction trans = getChildFragmentManager()
							.beginTransaction();
					int actionType = event.getParam().getInt("ACTION",
							ACTION_TYPE_ADD);

					switch (actionType) {
					case ACTION_TYPE_ADD:
						Logger.i(TAG, "[ACTION_TYPE_ADD]target.getPanelId(): "
								+ target.getPanelId());

						List<IconLayoutInfo> infoList = mFaxJobSettingDataHolder
								.getUserCustomize();
						IconLayoutInfo addInfo = null;
						// Clears the trash and redisplay flags on the matching stored entry so
						// later rebuilds treat it as a normal visible panel.
						for (IconLayoutInfo info : infoList) {
							if (info.getPanelId() == target.getPanelId()) {
								info.setIsTrush(false);
								info.setIsReDisplay(false);
								addInfo = info;
								break;
							}
						}

						if (addInfo != null) {
							Fragment fragment = SendSettingFragment
									.newCustomPanelInstance(addInfo.getPanelId());
							mFragmentMap.put(addInfo.getPanelId(), fragment);

							trans.add(R.id.send_setting_panel_container,
									fragment);
							trans.commit();
						}
						getFragmentManager().executePendingTransactions();
						// start dragging the newly added panel once it is attached
						mPanel.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

							@Override
							public void onChildViewRemoved(View parent,
									View child) {
								// NOP
							}

							@Override
							public void onChildViewAdded(View parent,
									final View child) {
								// Posting defers the drag until the add pass has finished; the
								// listener is removed first, so only the first child added after
								// this point starts a drag.
								final Handler handler = new Handler();
								handler.post(new Runnable() {
									@Override
									public void run() {
										mPanel.setOnHierarchyChangeListener(null);
										child.startDrag(
												null,
												new View.DragShadowBuilder(child),
												child, 0);
									}
								});
							}

						});
						break;

					case ACTION_TYPE_DELETE:
						Logger.i(TAG,
								"[ACTION_TYPE_DELETE]target.getPanelId(): "
										+ target.getPanelId());

						// Marks the entry as trashed in the stored layout, removes the view from
						// the panel and detaches its fragment, keeping list, panel and map in
						// step.
						List<IconLayoutInfo> infoList2 = mFaxJobSettingDataHolder
								.getUserCustomize();
						for (IconLayoutInfo info : infoList2) {
							if (target.getPanelId() == info.getPanelId()) {
								info.setIsTrush(true);
								break;
							}
						}

						mPanel.trash(target);
						Fragment fragment = mFragmentMap.remove(target
								.getPanelId());
						trans.detach(fragment);
						trans.commit();
						break;

					default:
						break;
					}
				}
			});

			put(FaxUIEventId.UIEVENT_REFRESH_LAYOUT, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					resetCustomizeLayout();
				}
			});
			put(FaxUIEventId.UIEVENT_UPDATE_CUSTOM_STATE, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					resetCustomizeLayout();
					// Rebuilds the panels for the new state; the back arrow is enabled only in
					// IDLE, so leaving is blocked while in EDIT or DEFAULT.
					SmartFaxPersonalize personalize = ((SmartFaxService) getUIManager()
							.getAppService()).getSmartFaxPersonalize();
					// States other than IDLE, EDIT and DEFAULT end the process.
					switch (personalize.getCustomState()) {
					case IDLE:
						updateViewEnabled(backButton, true);
						break;
					case EDIT:
					case DEFAULT:
						updateViewEnabled(backButton, false);
						break;
					default:
						android.os.Process.killProcess(android.os.Process
								.myPid());
						break;
					}
				}
			});

		}
	};

	/**
	 * Inflates the layout chosen for the card type and wires every button to
	 * mSpreadCardOnClickListener; a layout id of 0 means that type has no card and nothing is
	 * shown.
	 */
	private void setSpreadCard(SpreadCard.CardType cardType, View view) {
		final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int layerResourceId = SpreadCard.getSpreadCardLayout(cardType);
		if (layerResourceId != 0) {
			mSpreadView = inflater.inflate(layerResourceId, null, false);

			mSpreadCard = new SpreadCard(getActivity(), mSpreadView,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, true);

			mSpreadCard.setupSpredCardResource(
					cardType,
					(SmartFaxApplication) getUIManager()
							.getSmartAppApplication(),
					mSpreadCardOnClickListener);
			showSpreadCard(cardType, view);
		}
	}

	/**
	 * Detaches every panel fragment, empties the map and runs addMainPanel, which refills the map
	 * from the current state and adds fresh fragments.
	 */
	private void resetCustomizeLayout() {
		final FragmentTransaction trans = getChildFragmentManager()
				.beginTransaction();
		for (Integer key : mFragmentMap.keySet()) {
			Fragment fragment = mFragmentMap.get(key);
			trans.detach(fragment);
		}
		trans.commit();
		// Cleared only after the loop, because the loop iterates the map's key set.
		mFragmentMap.clear();
		addMainPanel();
	}

	/**
	 * Guards command callbacks that can arrive after the activity is finishing or destroyed.
	 */
	private boolean isActivityExist() {
		return ((getActivity() != null) && !getActivity().isDestroyed() && !getActivity()
				.isFinishing()) ? true : false;
	}

	private void updateViewEnabled(View view, final boolean enabled) {
		setViewEnabled(view, enabled);
	}
	
	/**
	 * Creates the screen with the given int stored under SETTING_MODE.
	 */
	public static Fragment newInstance(int args) {
		Fragment fragment = new SendSettingFragment();
		Bundle args1 = new Bundle();
		args1.putInt(SETTING_MODE, args);
		fragment.setArguments(args1);
		return fragment;
	}

	/**
	 * Builds all twenty panel fragments, keys 0 to 19, on every call and returns the one matching
	 * the id, tagged with that id; the id must be one of those keys.
	 */
	public static Fragment newCustomPanelInstance(int Id) {

		Map<Integer, Fragment> PANEL_MAP = new HashMap<Integer, Fragment>();
		PANEL_MAP.put(0,
				ScanAndSendFragment.newInstance());
		PANEL_MAP.put(1,
				OriginalTypeFragment.newInstance());
		PANEL_MAP.put(2,
				ResolutionFragment.newInstance());
		PANEL_MAP.put(3,
				DensityFragment.newInstance());
		PANEL_MAP.put(4,
				OriginalSizeFragment.newInstance());
		PANEL_MAP.put(5,
				OriginalSideFragment.newInstance());
		PANEL_MAP.put(6,
				OriginalOrientationFragment.newInstance());
		PANEL_MAP.put(7,
				SenderFragment.newInstance());
		PANEL_MAP.put(8,
				ScanStampFragment.newInstance());
		PANEL_MAP.put(9,
				RegistrationSubjectFragment.newInstance());
		PANEL_MAP.put(10,
				RegistrationBodyFragment.newInstance());
		PANEL_MAP.put(11,
				AutoReduceFragment.newInstance());
		PANEL_MAP.put(12,
				SendLaterFragment.newInstance());
		PANEL_MAP.put(13,
				StartFromFragment.newInstance());
		PANEL_MAP.put(14,
				AdditionalPrintFragment.newInstance());
		PANEL_MAP.put(15,
				ClosedNetworkFragment.newInstance());
		PANEL_MAP.put(16,
				ReceptionNoticeFragment.newInstance());
		PANEL_MAP.put(17,
				EmailTransmissionResultFragment.newInstance());
		PANEL_MAP.put(18,
				CommunicationResultReportFragment.newInstance());
		PANEL_MAP.put(19,
				BccTransmissionFragment.newInstance());

		// Each panel fragment is a SmartAppCustomPanelFragment, so the cast lets it carry its
		// panel id.
		Fragment ret = PANEL_MAP.get(Id);
		((SmartAppCustomPanelFragment) ret).setPanelId(Id);

		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// On a restore the child fragment manager brings the panels back, so they are built only
		// on a fresh creation.
		if (savedInstanceState == null) {
			addMainPanel();
		}
	}

	/**
	 * Fills mFragmentMap, then adds each fragment to the panel container in map order and gives it
	 * its key as panel id.
	 */
	public void addMainPanel() {
		makeIconList();
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		for (Map.Entry<Integer, Fragment> item : mFragmentMap.entrySet()) {
			Logger.i(TAG, "#PS# add Panel:" + item.getValue());
			((SmartAppCustomPanelFragment) item.getValue()).setPanelId(item
					.getKey());
			fragmentTransaction.add(R.id.send_setting_panel_container,
					item.getValue());
		}
		fragmentTransaction.commit();
	}

	/**
	 * Stops with an empty map when there is no UI manager or job setting holder; a stored custom
	 * layout takes priority, otherwise panels are chosen from what the device supports.
	 */
	void makeIconList() {
		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		if (uiManager == null) {
			Logger.e(TAG, "getUIManager is null!!");
			return;
		}

		// Used by every isSupported check below, so it must be set before any of them run.
		mFaxJobSettingDataHolder = (FaxJobSettingDataHolder) uiManager
				.getSmartAppApplication().getJobSettingHolder();

		if (mFaxJobSettingDataHolder == null) {
			Logger.e(TAG, "getJobSettingHolder is null!!");
			return;
		}

		// When addCustomizedPanel has filled the map from the stored layout, the default ordering
		// below is skipped.
		if (addCustomizedPanel()) {
			return;
		}

		// Counts panels placed so far, so the subject and body panels can be placed at a position
		// that is a multiple of BOXBUTTON_COLUMN_NUM.
		int boxNum = 0;
		// Stays true until the subject and body panels have been placed; the final check after BCC
		// uses it to append them at the end if no earlier slot was found.
		boolean needSetSubjectAndBody = isSupportedSubjectAndBody();

		// スキャンして送信は必須機能
		mFragmentMap.put(0,
				ScanAndSendFragment.newInstance());
		boxNum++;

		if (isSupportedOriginalType()) {
			mFragmentMap.put(1,
					OriginalTypeFragment.newInstance());
			boxNum++;
		}

		if (isSupportedResolution()) {
			mFragmentMap.put(2,
					ResolutionFragment.newInstance());
			boxNum++;
		}

		// 濃度設定は必須機能
		mFragmentMap.put(3,
				DensityFragment.newInstance());
		boxNum++;

		if (isSupportedOriginalSize()) {
			mFragmentMap.put(4,
					OriginalSizeFragment.newInstance());
			boxNum++;
		}

		if (isSupportedOriginalTwoSide()) {
			mFragmentMap.put(5,
					OriginalSideFragment.newInstance());
			boxNum++;
		}

		if (isSupportedOriginalOrientation()) {
			mFragmentMap.put(6,
					OriginalOrientationFragment.newInstance());
			boxNum++;
		}

		// SenderName
		if (isSupportedSender()) {
			mFragmentMap.put(7,
					SenderFragment.newInstance());
			boxNum++;
		}

		// スキャンスタンプ
		if (isSupportedScanStamp()) {
			mFragmentMap.put(8,
					ScanStampFragment.newInstance());
			boxNum++;
		}

		// 件名登録と本文登録はアイコン1つにまとめる
		if ((boxNum % BOXBUTTON_COLUMN_NUM) == 0) {
			// Example: scan and send, original type, resolution, density, original size and
			// two-sided give boxNum 6, and 6 % 3 == 0 places subject and body next, making boxNum
			// 7.
			if (setListSubjectAndBody()) {
				boxNum++;
				needSetSubjectAndBody = false;
			}
		}

		// 自動縮小
		if (isSupportedAutoReduce()) {
			mFragmentMap.put(11,
					AutoReduceFragment.newInstance());
			boxNum++;
			// After each later panel the count is rechecked; with boxNum 5 before this panel, auto
			// reduce makes it 6 and subject and body are placed right after it.
			if (setCheckListSubjectAndBody(needSetSubjectAndBody, boxNum)) {
				boxNum++;
				needSetSubjectAndBody = false;
			}
		}

		// 時刻指定送信
		if (isSupportedSendLater()) {
			mFragmentMap.put(12,
					SendLaterFragment.newInstance());
			boxNum++;
			if (setCheckListSubjectAndBody(needSetSubjectAndBody, boxNum)) {
				boxNum++;
				needSetSubjectAndBody = false;
			}
		}

		if (isSupportedStartFrom()) {
			mFragmentMap.put(13,
					StartFromFragment.newInstance());
			boxNum++;
			if (setCheckListSubjectAndBody(needSetSubjectAndBody, boxNum)) {
				boxNum++;
				needSetSubjectAndBody = false;
			}
		}

		// 付加印字
		if (isSupportedPrintSetting()) {
			mFragmentMap.put(14,
					AdditionalPrintFragment.newInstance());
			boxNum++;
			if (setCheckListSubjectAndBody(needSetSubjectAndBody, boxNum)) {
				boxNum++;
				needSetSubjectAndBody = false;
			}
		}

		if (isSupportedClosedNetwork()) {
			mFragmentMap.put(15,
					ClosedNetworkFragment.newInstance());
			boxNum++;
			if (setCheckListSubjectAndBody(needSetSubjectAndBody, boxNum)) {
				boxNum++;
				needSetSubjectAndBody = false;
			}
		}

		if (isSupportedReceptionNotice()) {
			mFragmentMap.put(16,
					ReceptionNoticeFragment.newInstance());
			boxNum++;
			if (setCheckListSubjectAndBody(needSetSubjectAndBody, boxNum)) {
				boxNum++;
				needSetSubjectAndBody = false;
			}
		}

		if (isSupportedEmailTransmissionResult()) {
			mFragmentMap.put(17,
					EmailTransmissionResultFragment.newInstance());
			boxNum++;
			if (setCheckListSubjectAndBody(needSetSubjectAndBody, boxNum)) {
				boxNum++;
				needSetSubjectAndBody = false;
			}
		}

		if (isSupportedCommunicationResultReport()) {
			mFragmentMap.put(18,
					CommunicationResultReportFragment.newInstance());
			boxNum++;
			if (setCheckListSubjectAndBody(needSetSubjectAndBody, boxNum)) {
				boxNum++;
				needSetSubjectAndBody = false;
			}
		}

		if (isSupportedBccTransmission()) {
			mFragmentMap.put(19,
					BccTransmissionFragment.newInstance());
			boxNum++;
		}

		// 件名登録と本文登録が未配置の場合、末尾に追加
		if (needSetSubjectAndBody) {
			// Subject and body count as one step even when both keys 9 and 10 are added.
			if (setListSubjectAndBody()) {
				boxNum++;
			}
		}
	}

	/**
	 * Returns true whenever the state is not DEFAULT, even if no entries qualify, and then fills
	 * the map from the stored layout list in its order.
	 */
	public boolean addCustomizedPanel() {
		boolean hasCustomized = false;
		SmartFaxPersonalize personalize = ((SmartFaxService) getUIManager()
				.getAppService()).getSmartFaxPersonalize();

		if (personalize.getCustomState() != SmartFaxPersonalize.CustomState.DEFAULT) {
			hasCustomized = true;
			List<IconLayoutInfo> targetList = mFaxJobSettingDataHolder
					.getUserCustomize();
			for (IconLayoutInfo info : targetList) {
				Logger.i(TAG, "#PS# create panelId:" + info.getPanelId());
				// Entries the device does not support and trashed entries are skipped here.
				if (info.isSupported() && !info.isDusted()) {
					Fragment fragment = newCustomPanelInstance(info
							.getPanelId());
					mFragmentMap.put(info.getPanelId(), fragment);
				}
			}

			// In IDLE, trashed entries marked for redisplay are appended after the rest, so they
			// appear at the end of the panel.
			if (personalize.getCustomState() == SmartFaxPersonalize.CustomState.IDLE) {
				for (IconLayoutInfo info : mFaxJobSettingDataHolder
						.getUserCustomize()) {
					if (info.isDusted() && info.isReDisplay()) {
						Fragment fragment = newCustomPanelInstance(info
								.getPanelId());
						mFragmentMap.put(info.getPanelId(), fragment);
					}
				}
			}
		}
		return hasCustomized;
	}

	boolean isSupportedOriginalType() {
		List<OriginalType> faxOriginalTypeList = mFaxJobSettingDataHolder
				.getSupportedOriginalTypeList();
		if (faxOriginalTypeList == null) {
			return false;
		} else if (faxOriginalTypeList.size() == 0) {
			return false;
		}
		return true;
	}

	boolean isSupportedResolution() {
		List<FaxResolution> resolutionList = mFaxJobSettingDataHolder
				.getSupportedResolutionList();
		if (resolutionList == null) {
			return false;
		}
		else if (resolutionList.size() == 0) {
			return false;
		}
		return true;
	}

	boolean isSupportedOriginalSize() {
		List<OriginalSize> originalSizeList = mFaxJobSettingDataHolder
				.getSupportedOriginalSizeList();
		if (originalSizeList == null) {
			return false;
		} else if (originalSizeList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Needs at least one two-sided value; a list holding only one-sided values returns false.
	 */
	boolean isSupportedOriginalTwoSide() {
		List<OriginalSide> originalSideList = mFaxJobSettingDataHolder
				.getSupportedOriginalSideList();
		if (originalSideList == null) {
			return false;
		} else if (originalSideList.size() == 0) {
			return false;
		} else {
			for (OriginalSide os : originalSideList) {
				if (TWO_SIDE_ORIGINAL_SIDE_SET.contains(os)) {
					return true;
				}
			}
		}
		return false;
	}

	boolean isSupportedOriginalOrientation() {
		List<OriginalOrientation> originalOrientationList = mFaxJobSettingDataHolder
				.getSupportedOriginalOrientationList();
		if (originalOrientationList == null) {
			return false;
		} else if (originalOrientationList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Only a null list hides this panel; an empty list still shows it.
	 */
	boolean isSupportedSender() {
		if (mFaxJobSettingDataHolder.getFaxSettingDataHolder()
				.getSupportedStampSenderNameList() == null) {
			return false;
		}

		return true;
	}

	boolean isSupportedScanStamp() {
		List<ScanStamp> scanStampList = mFaxJobSettingDataHolder
				.getSupportedScanStampList();
		if (scanStampList == null) {
			return false;
		} else if (scanStampList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * A max subject length of 0 means no subject entry.
	 */
	boolean isSupportedSubject() {
		MaxLengthElement lengthEl = mFaxJobSettingDataHolder
				.getFaxEmailSettingDataHolder().getSupportedSubjectLength();
		if (lengthEl == null) {
			return false;
		} else if (lengthEl.getMaxLength() == 0) {
			return false;
		}
		return true;
	}

	boolean isSupportedBody() {
		int maxRegisterBodyNum = mFaxJobSettingDataHolder
				.getFaxEmailSettingDataHolder()
				.getSupportedMaxRegistrationBodyNumber();
		if (maxRegisterBodyNum == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Either capability alone is enough for the subject/body slot; setListSubjectAndBody then adds
	 * only the supported one.
	 */
	boolean isSupportedSubjectAndBody() {
		return isSupportedBody() || isSupportedSubject();
	}

	boolean isSupportedAutoReduce() {
		List<Boolean> autoReduceList = mFaxJobSettingDataHolder
				.getFaxSettingDataHolder().getSupportedAutoReduceList();
		if (autoReduceList == null) {
			return false;
		} else if (autoReduceList.size() == 0) {
			return false;
		}
		return true;
	}

	boolean isSupportedSendLater() {
		List<Boolean> sendLaterList = mFaxJobSettingDataHolder
				.getFaxSettingDataHolder().getSupportedSendLaterList();
		if (sendLaterList == null) {
			return false;
		} else if (sendLaterList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Shown when any of the standard message, header print or label insertion lists is non-empty;
	 * false only when all three are null or empty.
	 */
	boolean isSupportedPrintSetting() {
		List<StandardMessage> messagelist = mFaxJobSettingDataHolder
				.getFaxSettingDataHolder().getSupportedStandardMessageList();
		if (messagelist == null || messagelist.size() == 0) {
			List<FaxHeaderPrint> printlist = mFaxJobSettingDataHolder
					.getFaxSettingDataHolder().getSupportedFaxHeaderPrintList();
			if (printlist == null || printlist.size() == 0) {
				List<Boolean> insertlist = mFaxJobSettingDataHolder
						.getFaxSettingDataHolder()
						.getSupportedLabelInsertionList();
				if (insertlist == null || insertlist.size() == 0) {
					return false;
				}
			}
		}
		return true;
	}

	boolean isSupportedStartFrom() {
		List<StartFrom> startFromList = mFaxJobSettingDataHolder
				.getSupportedStartFromList();
		if (startFromList == null) {
			return false;
		} else if (startFromList.size() == 0) {
			return false;
		}
		return true;
	}

	boolean isSupportedClosedNetwork() {
		List<Boolean> closedNetworkList = mFaxJobSettingDataHolder
				.getFaxSettingDataHolder().getSupportedClosedNetworkList();
		if (closedNetworkList == null) {
			return false;
		} else if (closedNetworkList.size() == 0) {
			return false;
		}
		return true;
	}

	boolean isSupportedReceptionNotice() {
		List<Boolean> closedNetworkList = mFaxJobSettingDataHolder
				.getFaxEmailSettingDataHolder().getSupportedReceptionNoticeList();
		if (closedNetworkList == null) {
			return false;
		} else if (closedNetworkList.size() == 0) {
			return false;
		}
		return true;
	}

	boolean isSupportedEmailTransmissionResult() {
		if (mFaxJobSettingDataHolder.getFaxSettingDataHolder()
				.getSupportedEmailSendResultList() == null) {
			return false;
		}
		return true;
	}

	boolean isSupportedCommunicationResultReport() {
		List<CommunicationResultReport> communicationResultReportList = mFaxJobSettingDataHolder
				.getFaxSettingDataHolder().getSupportedComResultReportList();
		if (communicationResultReportList == null) {
			return false;
		} else if (communicationResultReportList.size() == 0) {
			return false;
		}
		return true;
	}

	boolean isSupportedBccTransmission() {
		List<Boolean> bccTransmissionList = mFaxJobSettingDataHolder
				.getFaxEmailSettingDataHolder().getSupportedBccTransmissionList();
		if (bccTransmissionList == null) {
			return false;
		} else if (bccTransmissionList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Puts key 9 and/or 10 according to support; returns true if at least one was added.
	 */
	boolean setListSubjectAndBody() {
		boolean putResult = false;

		if (isSupportedSubject()) {
			mFragmentMap.put(9,
					RegistrationSubjectFragment.newInstance());
			putResult = true;
		}

		if (isSupportedBody()) {
			mFragmentMap.put(10,
					RegistrationBodyFragment.newInstance());
			putResult = true;
		}
		return putResult;
	}

	/**
	 * Places subject and body only while they are still needed and boxNum is a multiple of the
	 * column count.
	 */
	boolean setCheckListSubjectAndBody(boolean needSetFlg, int boxNum) {
		boolean putResult = false;
		if (needSetFlg && ((boxNum % BOXBUTTON_COLUMN_NUM) == 0)) {
			putResult = setListSubjectAndBody();
		}
		return putResult;
	}

	/**
	 * Inflates the screen, wires the back arrow, the panel listener and two drag-over zones that
	 * auto-scroll the panel list while a panel is dragged near the top or bottom.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		mRootView = inflater.inflate(R.layout.fragment_send_setting, container,
				false);
		TextView uiTitle = (TextView) mRootView
				.findViewById(R.id.fragment_top_title_titlename);
		uiTitle.setText(R.string.txid_fax_txsetting_ttl);

		backButton = mRootView.findViewById(R.id.icon_pict_arrowleft);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The touchable flag blocks repeated taps; it is cleared here before closing and
				// set again elsewhere, e.g. when a spread card is shown.
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
					return;
				}
				getUIManager().setTouchable(false);

				Buzzer.onBuzzer(0);
				closeSelf();
			}
		});

		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		SmartFaxService service = uiManager.getFaxService();
		// Reassigned from the service; panel listener callbacks and the spread card read this
		// value.
		mFaxJobSettingDataHolder = service.getJobSettingHolder();

		mPanel = (PanelLayout) mRootView
				.findViewById(R.id.send_setting_panel_container);
		// Unregistered in onDestroyView, so the listener lives only as long as the view.
		mPanel.registerListener(mPanelListener);

		mSpreadCardView = (View) mRootView.findViewById(R.id.spread_card_view);

		View topScroller = mRootView.findViewById(R.id.top_scroller);
		topScroller.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {

				switch (event.getAction()) {

				case DragEvent.ACTION_DRAG_ENTERED:
					// Timer tasks run off the UI thread, so the scroll is posted to the root view;
					// 15 px every 50 ms scrolls about 300 px per second while the drag stays over
					// the zone.
					TimerTask task = new TimerTask() {
						public void run() {
							mRootView.post(new Runnable() {
								@Override
								public void run() {
									ScrollView scrollView = (ScrollView) mRootView
											.findViewById(R.id.panel_container_list);
									scrollView.scrollBy(0, -15);
								}
							});
						}
					};

					// Non-daemon timer starting at once; it keeps firing until cancelled by exit
					// or end.
					mTimer = new Timer(false);
					mTimer.schedule(task, 0, 50);
					break;
				// End and exit share the cancel; the missing break after the if only falls out of
				// the switch.
				case DragEvent.ACTION_DRAG_ENDED:
				case DragEvent.ACTION_DRAG_EXITED:
					if (mTimer != null) {
						mTimer.cancel();
					}
				}

				return true;
			}
		});

		View bottomScroller = mRootView.findViewById(R.id.bottom_scroller);
		bottomScroller.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				switch (event.getAction()) {

				case DragEvent.ACTION_DRAG_ENTERED:
					TimerTask task = new TimerTask() {
						public void run() {
							mRootView.post(new Runnable() {
								@Override
								public void run() {
									ScrollView scrollView = (ScrollView) mRootView
											.findViewById(R.id.panel_container_list);
									scrollView.scrollBy(0, 15);
								}
							});
						}
					};

					mTimer = new Timer(false);
					mTimer.schedule(task, 0, 50);
					break;
				case DragEvent.ACTION_DRAG_ENDED:
				case DragEvent.ACTION_DRAG_EXITED:
					if (mTimer != null) {
						mTimer.cancel();
					}
				}
				return true;
			}
		});
		return mRootView;
	}

	/**
	 * Tears down view-bound state: closes the card, drops the panel listener and closes the
	 * two-line customize message.
	 */
	@Override
	public void onDestroyView() {
		Logger.d(TAG, "onDestroyView");
		super.onDestroyView();

		closeSpreadCard();
		mPanel.unregisterListener(mPanelListener);

		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		// close the 2-line custom message
		uiManager.close2lineMessageCustom();

		SmartFaxPersonalize personalize = ((SmartFaxService) getUIManager()
				.getAppService()).getSmartFaxPersonalize();

		// Leaving in EDIT or DEFAULT issues a cancel-custom request; its onExecuted rebuilds the
		// layout only if the activity still exists.
		switch (personalize.getCustomState()) {
		case IDLE:
			((FaxUIManager) getUIManager()).close2lineMessageCustom();
			break;
		case EDIT:
		case DEFAULT:
			// Null checks guard against the UI manager or app service being gone during teardown.
			if ((getUIManager() != null)
					&& (getUIManager().getAppService() != null)) {
				getUIManager().getAppService().executeCommand(
						new CancelCustomCommand());
			}
			break;
		default:
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}
	}

	/**
	 * Bridges panel drag callbacks to edit-mode events and keeps the stored layout order in step
	 * with the dropped panel.
	 */
	private PanelListener mPanelListener = new PanelListener() {

		@Override
		public void onPanelItemDragStarted(View view) {
			// ACTION 1 at drag start and 4 at drag end tell the UIEVENT_CHANGE_EDIT_MODE receivers
			// which phase is under way.
			ParamSet param = new ParamSet();
			param.putInt("ACTION", 1);

			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							FaxUIEventId.UIEVENT_CHANGE_EDIT_MODE, param));
		}

		@Override
		public void onPanelItemDragEnded(View view) {
			ParamSet param = new ParamSet();
			param.putInt("ACTION", 4);

			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							FaxUIEventId.UIEVENT_CHANGE_EDIT_MODE, param));

			// move the dropped panel's entry to its new position in the user layout
			int childIndex = mPanel.indexOfChild(view);
			Logger.i(TAG, "#PS# childIndex:" + childIndex);
			// A negative index means the view is no longer a child of the panel, e.g. after it was
			// trashed, and the list is left as is.
			if (childIndex >= 0) {
				PanelIconLayout layout = (PanelIconLayout) mPanel
						.getChildAt(childIndex);
				List<IconLayoutInfo> infoList = mFaxJobSettingDataHolder
						.getUserCustomize();
				IconLayoutInfo target = null;

				int deleteLocation = -1;
				for (int index = 0; index < infoList.size(); index++) {
					IconLayoutInfo info = infoList.get(index);
					if (layout.getPanelId() == info.getPanelId()) {
						Logger.i(TAG, "#PS# deleteLocation:" + deleteLocation);
						deleteLocation = index;
						break;
					}
				}
				// A dropped panel missing from the list leaves the list unchanged.
				if (deleteLocation < 0) {
					return;
				}

				// The stored list can hold unsupported or trashed entries that have no child view,
				// so positions are found through the panel ids of neighbours rather than the raw
				// child index.
				target = infoList.remove(deleteLocation);
				// Example: list A,B,C,D and panel A,C,B,D with B dropped at child 2; removing B
				// gives A,C,D, the left neighbour C is at 1, so B is inserted at 2, giving
				// A,C,B,D.
				if (childIndex > 0) {
					PanelIconLayout layoutInsert = (PanelIconLayout) mPanel
							.getChildAt(childIndex - 1);

					for (int index = 0; index < infoList.size(); index++) {
						IconLayoutInfo info = infoList.get(index);
						if (layoutInsert.getPanelId() == info.getPanelId()) {
							childIndex = index + 1;
							Logger.i(TAG, "#PS# insertLocation:" + childIndex);
							break;
						}
					}
				}

				// A panel dropped first, child 0, goes to the front of the list.
				infoList.add(childIndex, target);
				Logger.i(TAG, "#PS# index:" + childIndex + " target:"
						+ target.getPanelId());
			}
		}

		@Override
		public void onPanelItemUpdate() {
		}

		@Override
		public void onPanelItemDownEnded() {
		}

		// Allows a drag only when user customization is permitted, no job is running, the app is
		// in the foreground, the state is not DEFAULT and the line is not in an on-hook or handset
		// dial mode.
		@Override
		public boolean isPanelDragStarted(View view) {
			boolean rtn = false;

			AuthSettingDataHolder auth = getUIManager()
					.getSmartAppApplication().getAuthSettingDataHolder();
			ConfigurationDataHolder config = getUIManager()
					.getSmartAppApplication().getConfigurationDataHolder();
			SmartAppJobs jobs = getUIManager().getAppService().getJobs();
			SmartAppOwner owner = getUIManager().getAppService().getAppOwner();
			SmartFaxPersonalize personalize = ((SmartFaxService) getUIManager()
					.getAppService()).getSmartFaxPersonalize();
			SmartFaxTelLine telLine = ((SmartFaxService) getUIManager()
					.getAppService()).getFaxTelLine();

			if (AccessRoles.isUserCustomize(auth, config)
					&& (jobs.getJobsState() == SmartAppJobs.JobsState.IDLING)
					&& (owner.getOwnerState() == SmartAppOwner.OwnerState.FOREGROUND)
					&& (personalize.getCustomState() != SmartFaxPersonalize.CustomState.DEFAULT)
					&& (telLine.getTelLineState() != SmartFaxTelLine.TelLineState.ONHOOK_DIAL_MODE)
					&& (telLine.getTelLineState() != SmartFaxTelLine.TelLineState.HANDSET_DIAL_MODE)) {

				// Only EDIT allows the drag; in any other state passing the checks the user is
				// shown a message instead.
				if (SmartFaxPersonalize.CustomState.EDIT == personalize
						.getCustomState()) {
					rtn = true;
				} else {
					ParamSet param = new ParamSet();
					param.put("ORIGINAL_MSG",
							MessageId.MSG_FAX_CHECK_CUSTOMIZE_EDIT_MODE);
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(),
									FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
					rtn = false;
				}
			} else {
				Logger.i(TAG, "Not Edit!");
				rtn = false;
			}

			return rtn;
		}

	};

	/**
	 * Sends the island type under "SEND_SETTING" for the floating island receivers.
	 */
	void setFloatingIslandType(FaxUIEventId.FloatingIslandType type) {
		ParamSet param = new ParamSet();
		param.put("SEND_SETTING", type);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(),
						FaxUIEventId.UIEVENT_UPDATE_FLOATING_ISLAND, param));
	}

	/**
	 * Asks the UI manager to close this screen by sending the fragment itself under "FRAGMENT".
	 */
	void closeSelf() {
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", SendSettingFragment.this);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
						param));
	}

	/**
	 * Returns an empty string when the application has no destination setting holder.
	 */
	String getFaxMachineType() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager()
				.getSmartAppApplication();
		FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app
				.getDestinationSettingDataHolder();
		if (destSetting != null) {
			return destSetting.getSupportedFaxMachineType();
		}
		return "";
	}

	/**
	 * Places the card at the tapped view's screen position, clamped between a top limit and a
	 * bottom limit that depends on the button count, and scrolls the panel list by the amount
	 * clamped.
	 */
	private void showSpreadCard(SpreadCard.CardType cardType, View view) {
		Logger.d(TAG, "SpreadCard Open View :" + mSpreadCard);

		int locationX = 0;
		int locationY = 0;

		int[] location = new int[] { 0, 0 };
		view.getLocationOnScreen(location);
		locationX = location[0];
		locationY = location[1];

		int btnCount = 0;

		final ScrollView scrollView = (ScrollView) mRootView
				.findViewById(R.id.panel_container_list);
		// Only these two types have a variable button count; other types use 0 in the bound below.
		switch (cardType) {
		case TYPE_ORIGINAL_TYPE:
			btnCount = mFaxJobSettingDataHolder.getSupportedOriginalTypeList()
					.size();
			break;
		case TYPE_RESOLUTION:
			btnCount = mFaxJobSettingDataHolder.getSupportedResolutionList()
					.size();
			break;
		default:
			break;
		}
		// lowest Y at which the whole card still fits on screen
		int spreadFirstBottomCorrect = 580
				- ((btnCount - 2) * 72 + 176);

		// Too high: the card is moved down to the limit and the list is scrolled up by the same
		// distance.
		if (locationY < SpreadCard.SPREAD_FIRST_TO_CORRECT_Y) {
			final int scrollValue = SpreadCard.SPREAD_FIRST_TO_CORRECT_Y
					- locationY;
			locationY = SpreadCard.SPREAD_FIRST_TO_CORRECT_Y;
			scrollView.smoothScrollTo(0, scrollView.getScrollY() - scrollValue);
		} else if (spreadFirstBottomCorrect < locationY) {
			// Example: 3 buttons gives 580 - (1 * 72 + 176) = 332; a view at Y 400 puts the card
			// at 332 and scrolls the list down by 68; with 0 buttons the bound is 548.
			final int scrollValue = locationY - spreadFirstBottomCorrect;
			locationY = spreadFirstBottomCorrect;
			mSpreadCardView.setVisibility(View.VISIBLE);

			// The scroll is posted after the overlay view is made visible, so it runs after the
			// current UI pass.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					scrollView
							.smoothScrollTo(0, scrollView.getScrollY()
									+ scrollValue);
				}
			});
		}

		// The overlay made visible for the bottom case is hidden again whenever the card is
		// dismissed.
		mSpreadCard.setOnDismissListener(new SpreadCard.SpreadCardListener() {
			@Override
			public void onDismissCard() {
				mSpreadCardView.setVisibility(View.GONE);
			}
		});

		// Shown slightly up and left of the tapped view's corner, offset by 15 and 16 pixels.
		mSpreadCard.showAtLocation(mSpreadView, Gravity.NO_GRAVITY, locationX
				- 15, locationY
				- 16);

	}

	/**
	 * Dismisses without the dismiss animation, so it can run during view teardown; does nothing
	 * when no card was ever created or it is not showing.
	 */
	void closeSpreadCard() {
		if (mSpreadCard != null) {
			if (mSpreadCard.isShowing()) {
				mSpreadCard.setIsDismissAnimation(false);
				mSpreadCard.dismiss();
			}
		}
	}

	@Override
	protected void onBackPressed() {
		// After the view is destroyed there is no back arrow, and the key is ignored.
		View view = getView();
		if (view != null) {
			Utils.doBackPressed(view.findViewById(R.id.icon_pict_arrowleft));
		}
	}

	/**
	 * Every tap dismisses the card first; each choice button carries its setting value as its view
	 * tag.
	 */
	private View.OnClickListener mSpreadCardOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mSpreadCard.dismiss();
			ParamSet param = null;
			switch (view.getId()) {
			// Stores the chosen original type and broadcasts UIEVENT_UPDATE_JOB_SETTING so the
			// panels refresh.
			case R.id.btn_original_type_letter:
			case R.id.btn_original_type_letter_first:
			case R.id.btn_original_type_letter_last:
				Buzzer.onBuzzer(0);
				mFaxJobSettingDataHolder
						.setSelectedOriginalTypeLinkedAutoDensity((OriginalType) view
								.getTag());
				param = new ParamSet();
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
				break;
			case R.id.btn_original_type_others:
				// Opening the full original-type screen uses the same touchable guard as the back
				// arrow to avoid opening it twice.
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
					return;
				}
				getUIManager().setTouchable(false);
				Buzzer.onBuzzer(0);

				param = new ParamSet();
				Fragment f = OriginalTypeSettingFragment.newInstance();
				param.put("FRAGMENT", f);
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
				break;
			case R.id.btn_resolution_letter:
			case R.id.btn_resolution_letter_first:
			case R.id.btn_resolution_letter_last:
				Buzzer.onBuzzer(0);
				mFaxJobSettingDataHolder
						.setSelectedResolution((FaxResolution) view.getTag());
				param = new ParamSet();
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
				break;
			}
		}
	};

	/**
	 * Shows the wait dialog on creation when the activity is alive; on completion it rebuilds the
	 * panels and closes the dialog.
	 */
	private class CancelCustomCommand extends SmartAppCommand {

		public CancelCustomCommand() {
			super(SmartAppCmdId.REQUEST_CANCEL_CUSTOM);

			// The command may be built during view teardown, so the dialog is shown only while the
			// activity is alive.
			if (isActivityExist()) {
				((FaxUIManager) getUIManager()).showPleaseWait();
			}
		}

		@Override
		protected void onExecuted() {
			// Skipped when the activity has gone, because rebuilding needs the child fragment
			// manager and UI manager.
			if (isActivityExist()) {
				resetCustomizeLayout();
				((FaxUIManager) getUIManager()).closePleaseWait();
			}
		}
	}

	/**
	 * Shows the wait dialog on creation; on completion closes the two-line customize message by
	 * tag and then the dialog.
	 */
	private class SaveCustomCommand extends SmartAppCommand {

		public SaveCustomCommand() {
			super(SmartAppCmdId.REQUEST_SAVE_CUSTOM);

			((FaxUIManager) getUIManager()).showPleaseWait();
		}

		@Override
		protected void onExecuted() {
			ParamSet param = new ParamSet();
			param.put("FRAGMENT_TAG", "MESSAGE_2LINE_CUSTOM");
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DROPDOWN, param));

			((FaxUIManager) getUIManager()).closePleaseWait();
		}

	}

	/**
	 * On creation shows the wait dialog and hides the option menu if starting from IDLE; on
	 * completion either shows the edit hint message in EDIT or restores the option menu in IDLE.
	 */
	private class CustomStartCommand extends SmartAppCommand {

		public CustomStartCommand() {
			super(SmartAppCmdId.REQUEST_START_CUSTOM);

			((FaxUIManager) getUIManager()).showPleaseWait();
			SmartFaxPersonalize personalize = ((SmartFaxService) getUIManager()
					.getAppService()).getSmartFaxPersonalize();
			// The menu is hidden only in IDLE, matching the IDLE branch in onExecuted that shows
			// it again.
			if (SmartFaxPersonalize.CustomState.IDLE == personalize.getCustomState()) {
				((FaxUIManager) getUIManager()).hideOptionMenu();
			}
		}

		@Override
		protected void onExecuted() {
			SmartFaxPersonalize personalize = ((SmartFaxService) getUIManager()
					.getAppService()).getSmartFaxPersonalize();
			ParamSet param = new ParamSet();
			// The resulting state decides the outcome: EDIT means editing began, IDLE means it did
			// not and the hidden menu comes back.
			if (SmartFaxPersonalize.CustomState.EDIT == personalize.getCustomState()) {
				param.put("ORIGINAL_MSG",
						MessageId.MSG_FAX_ROW_SUBSTITUTE_OF_SETTING_BUTTON);
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
			} else if (SmartFaxPersonalize.CustomState.IDLE == personalize.getCustomState()) {
				((FaxUIManager) getUIManager()).showOptionMenu();
			}

			((FaxUIManager) getUIManager()).closePleaseWait();
		}
	}

}
