/*
 * Shows a tappable summary panel of the current fax send settings: send type, resolution, original
 * size and original side, each as text and most with an icon. The selected enum values are read
 * from the application's job setting holder and mapped through fixed tables to string and raw
 * image resources. The panel is rebuilt when the view is created and again when state-change or
 * job-setting-update UI events arrive. It is disabled while the fax job waits for a preview
 * operation. A tap closes any dropdown list and asks the UI manager to show the full send setting
 * screen.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;

public class SendSettingFlotingIslandFragment extends SmartAppFragment {

	/** The tag */
	private static final String TAG = "UI:SS:SSFIBSFltFrg";

	/**
	 * The clickable frame inside the inflated layout; it carries the click listener and is the
	 * view whose enabled state setViewEnable updates on creation and on each state-change event.
	 */
	private FrameLayout mSettingView = null;

	/**
	 * Takes no arguments, so the new fragment starts with an empty argument bundle and reads all
	 * its data from the UI manager when it is created.
	 */
	public static Fragment newInstance() {
		Fragment fragment = new SendSettingFlotingIslandFragment();
		return fragment;
	}

	/**
	 * Receivers for generic UI events, keyed by event id; getActionReceiver looks here first and
	 * falls back to mFaxUIEventMap.
	 */
	final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// The new tel-line state is taken from the event only when the fax UI manager
					// says it is receiving line status changes. The getString default keeps the
					// previous mTelLineStatus when the event has no "TELLINE_STATE" entry.
					ParamSet param = event.getParam();
					if(((FaxUIManager) getUIManager())
							.isReceiveTelLineStatusChange()) {
						mTelLineStatus = param.getString("TELLINE_STATE", mTelLineStatus);
					}
					// Refreshing needs both a live view and a loaded app, because
					// setScanSettingData looks up widgets in mRootView and reads the job settings;
					// on a state change the enabled state is recomputed as well.
					final SmartFaxService service = (SmartFaxService) getUIManager()
							.getAppService();
					if (service != null) {
						SmartFax fax = (SmartFax) service.getApp();
						if (getView() != null && fax.isLoaded()) {
							setScanSettingData();
							setViewEnable(mSettingView);
						}
					}
				}
			});
		}
	};

	/**
	 * Declares the two events this fragment subscribes to, one handled from each receiver map; an
	 * action added here also needs an entry in one of the maps, otherwise getActionReceiver
	 * returns null for it.
	 */
	@Override
	protected GenericId[] getActions() {
		return new GenericId[] { UIEventId.UIEVENT_CHANGE_STATE,
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING };
	}

	/**
	 * Receivers for fax-specific UI events. A job setting update only redraws the values; unlike a
	 * state change it leaves the enabled state and mTelLineStatus unchanged.
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
					new UIEventReceiver() {

						@Override
						public void onReceiveUIEvent(UIEvent event) {
							final SmartFaxService service = ((SmartFaxService) getUIManager()
									.getAppService());
							if (service != null) {
								SmartFax fax = (SmartFax) service.getApp();
								// The same guard as the state-change receiver, so an update that
								// arrives before the view exists, or after it is gone, is ignored.
								if (getView() != null && fax.isLoaded()) {
									setScanSettingData();
								}
							}
						}
					});
		}
	};

	/**
	 * Resolves an action by checking the generic map first and then the fax map; an action found
	 * in neither gives null.
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver == null) {
			UIEventReceiver ret = mFaxUIEventMap.get(action);
			if (ret != null) {
				receiver = ret;
			} else {
				receiver = null;
			}
		}
		return receiver;
	}

	/** Setting value of scan for displaying setting list */
	private FaxJobSettingDataHolder mFaxJobSettingDataHolder;

	/**
	 * The inflated layout root, set in onCreateView; setScanSettingData finds every text and icon
	 * widget through it, so it must not run before inflation.
	 */
	private View mRootView;

	/** TelLine status */
	private String mTelLineStatus = "idle";

	/**
	 * Scan and Send Item and Scan and Send ID Table
	 * 
	 * @hide
	 */
	private static final Map<ScanAndSend, Integer> SCAN_AND_SEND_ID_TABLE;
	static {
		// MANUAL_TRANSMISSION shares the immediate-transmission text. A mode missing from this
		// table leaves the send-type text unchanged instead of clearing it.
		HashMap<ScanAndSend, Integer> scanAndSendIdTable = new HashMap<ScanAndSend, Integer>();
		scanAndSendIdTable.put(ScanAndSend.MEMORY_TRANSMISSION,
				R.string.txid_fax_sidebar_feed_memory_tx);
		scanAndSendIdTable.put(ScanAndSend.IMMEDIATE_TRANSMISSION,
				R.string.txid_fax_sidebar_feed_immdiate_tx);
		scanAndSendIdTable.put(ScanAndSend.MANUAL_TRANSMISSION,
				R.string.txid_fax_sidebar_feed_immdiate_tx);
		SCAN_AND_SEND_ID_TABLE = Collections.unmodifiableMap(scanAndSendIdTable);
	}

	/**
	 * Resolution Item and Resolution ID Table
	 * 
	 * @hide
	 */
	private static final Map<FaxResolution, Integer> RESOLUTION_ID_TABLE;
	static {
		// Resolution value to display text. An unmapped resolution leaves the previous text in
		// place.
		HashMap<FaxResolution, Integer> resolutionIdTable = new HashMap<FaxResolution, Integer>();
		resolutionIdTable.put(FaxResolution.STANDARD,
				R.string.txid_fax_sidebar_feed_standard);
		resolutionIdTable.put(FaxResolution.DETAIL,
				R.string.txid_fax_sidebar_feed_detail);
		resolutionIdTable.put(FaxResolution.SUPER_FINE,
				R.string.txid_fax_sidebar_feed_super_fine);
		RESOLUTION_ID_TABLE = Collections.unmodifiableMap(resolutionIdTable);
	}

	/**
	 * Original size Item and Original size ID Table
	 * 
	 * @hide
	 */
	private static final Map<OriginalSize, Integer> ORIGINAL_SIZE_ID_TABLE;
	static {
		// Several sizes collapse to one label: AUTO and MIXED both read as auto, and every size
		// shares its label with its landscape variant. ISO_A2_LANDSCAPE and JIS_B3_LANDSCAPE are
		// also used directly when the start-from setting forces an A2 or B3 label.
		HashMap<OriginalSize, Integer> originalSizeIdTable = new HashMap<OriginalSize, Integer>();
		// AUTO / MIXED -> auto
		originalSizeIdTable.put(OriginalSize.AUTO,
				R.string.txid_fax_sidebar_feed_auto);
		originalSizeIdTable.put(OriginalSize.MIXED,
				R.string.txid_fax_sidebar_feed_auto);
		// A4 / A3, all orientations
		originalSizeIdTable.put(OriginalSize.ISO_A4,
				R.string.txid_fax_sidebar_feed_a4);
		originalSizeIdTable.put(OriginalSize.ISO_A4_LANDSCAPE,
				R.string.txid_fax_sidebar_feed_a4);
		originalSizeIdTable.put(OriginalSize.ISO_A3,
				R.string.txid_fax_sidebar_feed_a3);
		originalSizeIdTable.put(OriginalSize.ISO_A3_LANDSCAPE,
				R.string.txid_fax_sidebar_feed_a3);
		// B4, all orientations
		originalSizeIdTable.put(OriginalSize.JIS_B4,
				R.string.txid_fax_sidebar_feed_b4);
		originalSizeIdTable.put(OriginalSize.JIS_B4_LANDSCAPE,
				R.string.txid_fax_sidebar_feed_b4);
		// 8 1/2x11, 8 1/2x13.4, 8 1/2x14, all orientations
		originalSizeIdTable.put(OriginalSize.NA_LETTER,
				R.string.txid_fax_sidebar_feed_8_5x11);
		originalSizeIdTable.put(OriginalSize.NA_LETTER_LANDSCAPE,
				R.string.txid_fax_sidebar_feed_8_5x11);
		originalSizeIdTable.put(OriginalSize.MEXICO_OFICIO,
				R.string.txid_fax_sidebar_feed_8_5x13_4);
		originalSizeIdTable.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE,
				R.string.txid_fax_sidebar_feed_8_5x13_4);
		originalSizeIdTable.put(OriginalSize.NA_LEGAL,
				R.string.txid_fax_sidebar_feed_8_5x14);
		originalSizeIdTable.put(OriginalSize.NA_LEGAL_LANDSCAPE,
				R.string.txid_fax_sidebar_feed_8_5x14);
		// SIZE_11x17 / SIZE_11x17_LANDSCAPE, all orientations
		originalSizeIdTable.put(OriginalSize.SIZE_11x17,
				R.string.txid_fax_sidebar_feed_11x17);
		originalSizeIdTable.put(OriginalSize.SIZE_11x17_LANDSCAPE,
				R.string.txid_fax_sidebar_feed_11x17);
		originalSizeIdTable.put(OriginalSize.USER1,
				R.string.txid_fax_sidebar_feed_custom_size1);
		originalSizeIdTable.put(OriginalSize.USER2,
				R.string.txid_fax_sidebar_feed_custom_size2);

		// A2 / B3
		originalSizeIdTable.put(OriginalSize.ISO_A2_LANDSCAPE,
				R.string.txid_fax_sidebar_feed_a2);
		originalSizeIdTable.put(OriginalSize.JIS_B3_LANDSCAPE,
				R.string.txid_fax_sidebar_feed_b3);
		// A3nobi
		originalSizeIdTable.put(OriginalSize.SRA3_LANDSCAPE,
				R.string.txid_fax_sidebar_feed_a3_nobi);
		// 17x22
		originalSizeIdTable.put(OriginalSize.C_LANDSCAPE,
				R.string.txid_fax_sidebar_feed_17x22);

		// Unmodifiable Map with returned value
		ORIGINAL_SIZE_ID_TABLE = Collections
				.unmodifiableMap(originalSizeIdTable);
	}

	/**
	 * Original side Item and Original side ID Table
	 * 
	 * @hide
	 */
	private static final Map<OriginalSide, Integer> ORIGINAL_SIDE_ID_TABLE;
	static {
		// ONE_SIDE has its own label, and all four two-sided orientations, including the _SECOND
		// variants, share the two-sided label.
		HashMap<OriginalSide, Integer> originalSideIdTable = new HashMap<OriginalSide, Integer>();
		originalSideIdTable.put(OriginalSide.ONE_SIDE,
				R.string.txid_fax_sidebar_feed_1sided);
		originalSideIdTable.put(OriginalSide.TOP_TO_TOP,
				R.string.txid_fax_sidebar_feed_2sided);
		originalSideIdTable.put(OriginalSide.TOP_TO_TOP_SECOND,
				R.string.txid_fax_sidebar_feed_2sided);
		originalSideIdTable.put(OriginalSide.TOP_TO_BOTTOM,
				R.string.txid_fax_sidebar_feed_2sided);
		originalSideIdTable.put(OriginalSide.TOP_TO_BOTTOM_SECOND,
				R.string.txid_fax_sidebar_feed_2sided);

		// Unmodifiable Map with Returned value
		ORIGINAL_SIDE_ID_TABLE = Collections
				.unmodifiableMap(originalSideIdTable);
	}

	/**
	 * Scan and Send Item and Scan and Send Images ID Table
	 * 
	 * @hide
	 */
	private static final Map<ScanAndSend, Integer> SCAN_AND_SEND_IMG_ID_TABLE;
	static {
		// Send-type icons, defined in the same way as the text table, so manual and immediate
		// transmission show the same icon.
		HashMap<ScanAndSend, Integer> scanAndSendImgIdTable = new HashMap<ScanAndSend, Integer>();
		scanAndSendImgIdTable.put(ScanAndSend.MEMORY_TRANSMISSION,
				R.raw.icon_value_sendtype_memory);
		scanAndSendImgIdTable.put(ScanAndSend.IMMEDIATE_TRANSMISSION,
				R.raw.icon_value_sendtype_direct);
		scanAndSendImgIdTable.put(ScanAndSend.MANUAL_TRANSMISSION,
				R.raw.icon_value_sendtype_direct);
		SCAN_AND_SEND_IMG_ID_TABLE = Collections
				.unmodifiableMap(scanAndSendImgIdTable);
	}

	/**
	 * Resolution Item and Resolution Images ID Table
	 * 
	 * @hide
	 */
	private static final Map<FaxResolution, Integer> RESOLUTION_IMG_ID_TABLE;
	static {
		// Resolution icons. STANDARD, DETAIL and SUPER_FINE each map to a separate raw resource.
		HashMap<FaxResolution, Integer> resolutionImgIdTable = new HashMap<FaxResolution, Integer>();
		resolutionImgIdTable.put(FaxResolution.STANDARD,
				R.raw.icon_value_resolution_fax03);
		resolutionImgIdTable.put(FaxResolution.DETAIL,
				R.raw.icon_value_resolution_fax02);
		resolutionImgIdTable.put(FaxResolution.SUPER_FINE,
				R.raw.icon_value_resolution_fax01);
		RESOLUTION_IMG_ID_TABLE = Collections
				.unmodifiableMap(resolutionImgIdTable);
	}

	/**
	 * Original size Item and Original size Imges ID Table
	 * 
	 * @hide
	 */
	private static final Map<OriginalSize, Integer> ORIGINAL_SIZE_IMG_ID_TABLE;
	static {
		// Size icons only encode orientation: portrait keys get the portrait icon and landscape
		// keys the landscape icon. AUTO, MIXED, USER1 and USER2 have no entry, and for those
		// setScanSettingData clears the icon.
		HashMap<OriginalSize, Integer> originalSizeImgIdTable = new HashMap<OriginalSize, Integer>();
		// A4
		originalSizeImgIdTable.put(OriginalSize.ISO_A4,
				R.raw.icon_paperorient_orijinalport);
		originalSizeImgIdTable.put(OriginalSize.ISO_A4_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		// A3
		originalSizeImgIdTable.put(OriginalSize.ISO_A3,
				R.raw.icon_paperorient_orijinalport);
		originalSizeImgIdTable.put(OriginalSize.ISO_A3_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		// B4
		originalSizeImgIdTable.put(OriginalSize.JIS_B4,
				R.raw.icon_paperorient_orijinalport);
		originalSizeImgIdTable.put(OriginalSize.JIS_B4_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		// 8 1/2x11
		originalSizeImgIdTable.put(OriginalSize.NA_LETTER,
				R.raw.icon_paperorient_orijinalport);
		originalSizeImgIdTable.put(OriginalSize.NA_LETTER_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		// 8 1/2x13.4
		originalSizeImgIdTable.put(OriginalSize.MEXICO_OFICIO,
				R.raw.icon_paperorient_orijinalport);
		originalSizeImgIdTable.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		// 8 1/2x14
		originalSizeImgIdTable.put(OriginalSize.NA_LEGAL,
				R.raw.icon_paperorient_orijinalport);
		originalSizeImgIdTable.put(OriginalSize.NA_LEGAL_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		// 11x17
		originalSizeImgIdTable.put(OriginalSize.SIZE_11x17,
				R.raw.icon_paperorient_orijinalport);
		originalSizeImgIdTable.put(OriginalSize.SIZE_11x17_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);

		originalSizeImgIdTable.put(OriginalSize.ISO_A2_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeImgIdTable.put(OriginalSize.JIS_B3_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeImgIdTable.put(OriginalSize.SRA3_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);
		originalSizeImgIdTable.put(OriginalSize.C_LANDSCAPE,
				R.raw.icon_paperorient_oriinalland);

		ORIGINAL_SIZE_IMG_ID_TABLE = Collections
				.unmodifiableMap(originalSizeImgIdTable);
	}

	/**
	 * Original side Item and Original side Images ID Table
	 * 
	 * @hide
	 */
	private static final Map<OriginalSide, Integer> ORIGINAL_SIDE_IMG_ID_TABLE;
	static {
		// ONE_SIDE gets its own icon, and the two-sided values are split into two icons by
		// orientation: both TOP_TO_TOP variants share one, and both TOP_TO_BOTTOM variants share
		// the other.
		HashMap<OriginalSide, Integer> originalSideImgIdTable = new HashMap<OriginalSide, Integer>();
		originalSideImgIdTable.put(OriginalSide.ONE_SIDE,
				R.raw.icon_value_paper_duplex01);
		originalSideImgIdTable.put(OriginalSide.TOP_TO_TOP,
				R.raw.icon_value_paper_duplex02);
		originalSideImgIdTable.put(OriginalSide.TOP_TO_TOP_SECOND,
				R.raw.icon_value_paper_duplex02);
		originalSideImgIdTable.put(OriginalSide.TOP_TO_BOTTOM,
				R.raw.icon_value_paper_duplex03);
		originalSideImgIdTable.put(OriginalSide.TOP_TO_BOTTOM_SECOND,
				R.raw.icon_value_paper_duplex03);
		ORIGINAL_SIDE_IMG_ID_TABLE = Collections
				.unmodifiableMap(originalSideImgIdTable);
	}

	/** Finals for Buttons View Translucently or View Opaque */
	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;
	/**
	 * Alpha levels for the panel. setViewEnable animates from ALPHA_NORMAL_FLOAT to
	 * ALPHA_NORMAL_FLOAT, so the panel is shown fully opaque whether or not it is enabled.
	 */
	static final float ALPHA_NORMAL_FLOAT = 1.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Seeds the tel-line state from the UI manager before the view is built, so the first
		// setScanSettingData call can already apply the off-hook override; without this the field
		// keeps its "idle" initial value.
		mTelLineStatus = ((FaxUIManager) getUIManager()).getCurTelLineStatus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: inflate, locate the frame, fill in the values, compute the enabled
		// state, then attach the listener.
		mRootView = inflater.inflate(
				R.layout.fragment_send_setting_floting_island, container,
				false);
		mSettingView = (FrameLayout) mRootView
				.findViewById(R.id.layout_send_setting);
		setScanSettingData();
		setViewEnable(mSettingView);
		mSettingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Touch gating is shared through the UI manager. A click while it is not touchable
				// is logged and dropped, and the click that does go through turns touch off before
				// sending its events.
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
					return;
				}
				getUIManager().setTouchable(false);
				Buzzer.onBuzzer(0);
				// The dropdown-close event is sent before the request to show the base setting
				// screen, which carries a new SendSettingFragment built with 0 under the
				// "FRAGMENT" key.
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								FaxUIEventId.UIEVENT_CLOSE_DROPDOWNLIST,
								new ParamSet()));

				ParamSet param = new ParamSet();
				param.put("FRAGMENT",
						SendSettingFragment
								.newInstance(0));
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
			}
		});
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called with 0 each time the fragment resumes and with 1 in onDetach, so the two calls
		// bracket the time this panel is active.
		changeEnableBackButton(0);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		changeEnableBackButton(1);
	}

	/**
	 * Limit operation
	 */
	void setViewEnable(View view) {
		if (view == null) {
			return;
		}

		// The panel is enabled unless the job is waiting for a preview operation. A null view is
		// ignored, which covers calls made before onCreateView has assigned mSettingView.
		boolean bEnable = true;
		if (isJobStatusPreview()) {
			bEnable = false;
		}
		// A zero-length animation with fillAfter keeps the resulting alpha applied after it ends,
		// so the opacity change takes effect at once and stays on the view.
		AlphaAnimation alpha = new AlphaAnimation(ALPHA_NORMAL_FLOAT ,
				ALPHA_NORMAL_FLOAT);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillBefore(false);
		alpha.setFillAfter(true); // Persist after the animation ends
		view.startAnimation(alpha);
		view.setEnabled(bEnable);
	}

	/**
	 * Walks UI manager, fax service, jobs, the job attribute set, the state-reasons attribute and
	 * its reason set in turn. A null at any step gives false, which leaves the panel enabled.
	 */
	private boolean isJobStatusPreview() {

		if (getUIManager() == null) {
			return false;
		}

		SmartFaxService service = ((FaxUIManager) getUIManager())
				.getFaxService();
		if (service == null) {
			return false;
		}

		SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
		if (jobs == null) {
			return false;
		}

		if (jobs.getJobAttributeSet() == null) {
			return false;
		}

		FaxJobStateReasons jobUserStateReasons = (FaxJobStateReasons) jobs
				.getJobAttributeSet().get(FaxJobStateReasons.class);
		if (jobUserStateReasons == null) {
			return false;
		}

		Set<FaxJobStateReason> faxJobStateReasons = jobUserStateReasons
				.getReasons();
		if (faxJobStateReasons == null) {
			return false;
		}

		// Only WAIT_FOR_ORIGINAL_PREVIEW_OPERATION disables the panel; any other combination of
		// reasons returns false.
		if (faxJobStateReasons
				.contains(FaxJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION)) {

			return true;
		}
		return false;
	}

	/**
	 * Method that set the scan setting data
	 * 
	 * @hide
	 */
	private void setScanSettingData() {
		// Fills the four setting rows from the application's job setting holder and stores that
		// holder in mFaxJobSettingDataHolder. If the application is null, nothing is updated and
		// the widgets keep whatever they showed before.
		SmartFaxApplication app = (SmartFaxApplication) getUIManager()
				.getSmartAppApplication();
		TextView settingtext = null;
		ImageView settingimg = null;
		if (app != null) {
			mFaxJobSettingDataHolder = app.getJobSettingHolder();
			FaxSettingDataHolder faxSetting = mFaxJobSettingDataHolder
					.getFaxSettingDataHolder();
			Resources resources = getResources();

			// Set the Scan and Send item setting data
			ScanAndSend scanAndSend = faxSetting.getSelectedScanAndSend();
			// While the handset is off-hook, the send type is shown as immediate transmission
			// whatever mode is stored. For example, a stored MEMORY_TRANSMISSION still displays
			// the immediate-transmission text.
			if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)) {
				scanAndSend = ScanAndSend.IMMEDIATE_TRANSMISSION;
			}
			settingtext = (TextView) mRootView
					.findViewById(R.id.set_text_sendtype);
			// Only the send type comes from the nested fax setting holder; resolution, size and
			// side below are read straight from the job setting holder.
			Integer sendType = SCAN_AND_SEND_ID_TABLE.get(scanAndSend);
			if (sendType != null) {
				settingtext.setText(resources.getString(sendType));
			}

			// Set the Resolution item setting data
			settingtext = (TextView) mRootView
					.findViewById(R.id.set_text_resolution);
			settingimg = (ImageView) mRootView.findViewById(R.id.icon_resolution);
			// Text and icon are looked up separately, and a missing entry in either table leaves
			// that widget unchanged.
			FaxResolution resolution = mFaxJobSettingDataHolder
					.getSelectedResolution();
			Integer resoText = RESOLUTION_ID_TABLE.get(resolution);
			if (resoText != null) {
				settingtext.setText(resources.getString(resoText));
			}
			Integer resoImg = RESOLUTION_IMG_ID_TABLE.get(resolution);
			if (resoImg != null) {
				settingimg.setImageDrawable(ImageResource.getImageDrawable(resources, resoImg));
			}

			// Set the original sise item setting data
			settingtext = (TextView) mRootView
					.findViewById(R.id.set_text_original_size);
			settingimg = (ImageView) mRootView.findViewById(R.id.icon_original_size);
			OriginalSize originalSize = mFaxJobSettingDataHolder
					.getSelectedOriginalSize();
			Integer oriSizeText = ORIGINAL_SIZE_ID_TABLE.get(originalSize);
			if (oriSizeText != null) {
				settingtext.setText(resources.getString(oriSizeText));
				// A2 / B3 start sheets override the displayed size
				if((mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.A2_1ST_SHEET) ||
					(mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.A2_2ND_SHEET))
				{
					// setText receives the unboxed resource id, so the A2 label replaces the size
					// label. For example, with ISO_A4 selected and StartFrom A2_1ST_SHEET, the
					// text first becomes the A4 label and is then overwritten with the A2 label.
					// This override only runs when the selected size itself has a text entry.
					settingtext.setText(ORIGINAL_SIZE_ID_TABLE.get(OriginalSize.ISO_A2_LANDSCAPE));
				}
				if((mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.B3_1ST_SHEET) ||
					(mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.B3_2ND_SHEET))
				{
					settingtext.setText(ORIGINAL_SIZE_ID_TABLE.get(OriginalSize.JIS_B3_LANDSCAPE));
				}
			}
			// Unlike the other rows, a size without an icon entry clears the icon. For example,
			// AUTO shows the auto text and no icon.
			Integer oriSizeImg = ORIGINAL_SIZE_IMG_ID_TABLE.get(originalSize);
			if (oriSizeImg == null) {
				settingimg.setImageDrawable(null);
			} else {
				settingimg.setImageDrawable(ImageResource.getImageDrawable(resources, oriSizeImg));
			}
			// The icon override is outside the text check, so an A2 or B3 start sheet always shows
			// the landscape icon, even for a size with no text entry.
			if((mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.A2_1ST_SHEET) ||
				(mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.A2_2ND_SHEET))
			{
				settingimg.setImageDrawable(ImageResource.getImageDrawable(resources, ORIGINAL_SIZE_IMG_ID_TABLE.get(OriginalSize.ISO_A2_LANDSCAPE)));
			}
			if((mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.B3_1ST_SHEET) ||
				(mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.B3_2ND_SHEET))
			{
				settingimg.setImageDrawable(ImageResource.getImageDrawable(resources, ORIGINAL_SIZE_IMG_ID_TABLE.get(OriginalSize.JIS_B3_LANDSCAPE)));
			}

			// Set the Side item setting data
			settingtext = (TextView) mRootView.findViewById(R.id.set_text_side);
			// The side row works like the resolution row: text and icon come from separate tables,
			// and an unmapped side leaves both widgets as they were.
			settingimg = (ImageView) mRootView.findViewById(R.id.icon_side);
			OriginalSide originalSide = mFaxJobSettingDataHolder
					.getSelectedOriginalSide();
			Integer oriSideText = ORIGINAL_SIDE_ID_TABLE.get(originalSide);
			if (oriSideText != null) {
				settingtext.setText(resources.getString(oriSideText));
			}
			Integer oriSideImg = ORIGINAL_SIDE_IMG_ID_TABLE.get(originalSide);
			if (oriSideImg != null) {
				settingimg.setImageDrawable(ImageResource.getImageDrawable(resources, oriSideImg));
			}
		}
	}

}
