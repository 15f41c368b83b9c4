package jp.co.velralio.advop.smartfax.ui.message;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.smartfax.ui.preview.FaxPreviewFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;

public class MessageCreator implements UIEventReceiver {

	/**
	 * Keyed by the last character of a paper_size value.
	 */
	private static final Map<String, Integer> PAPER_ORIENTATION_MAP = new HashMap<String, Integer>() {
		{
			put("L", R.raw.icon_paperorient_outland);
			put("P", R.raw.icon_paperorient_outport);
		}
	};

	final Activity mActivity;
	final FaxUIManager mUIManager;

	public class DropDownMessageObject extends MessageObject {

		Fragment mFragment;
		boolean isShown = false;
		final int mResId;

		DropDownMessageObject(int resId) {
			mResId = resId;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void create(Object param) {
			mFragment = build(param, null).build();
			isShown = false;
		}

		@Override
		public void show(int level) {
			// A drop-down shows once per create(); show again only after create(), destroy() or
			// recycle().
			if (mFragment == null || isShown) {
				return;
			}
			closeProcessing(true);
			showDropDown(mFragment);
			isShown = true;
		}

		@Override
		public void update(Object param) {
		}

		@Override
		public void destroy() {
			mFragment = null;
			isShown = false;
		}

		protected void showDropDown(Fragment fragment) {
			ParamSet param = new ParamSet();
			param.put("FRAGMENT", fragment);
			param.put("FRAGMENT_TAG", "MESSAGE_2LINE");
			mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DROPDOWN, param));
		}

		TwoLineFragment.Builder build(Object param, Bundle params) {
			if (params == null) {
				params = new Bundle();
			}
			params.putSerializable("MESSAGE_ID", mMessageId);
			TwoLineFragment.Builder builder = new TwoLineFragment.Builder()
				.setCreateEvent(LocalUIEventId.UIEVENT_CREATE_DROPDOWN)
				.setEventParams(params).setTimeout(5000L);
			if (mResId != 0) {
				builder.setText(mResId);
			}
			return builder;
		}

		void setup(Fragment fragment, TwoLineFragment.Setter setter, Bundle params) {
		}

		@Override
		public void recycle() {
			super.recycle();
			isShown = false;
		}
	}

	public class NoFdtrayPaperDialog extends NoPaperDialog {

		public NoFdtrayPaperDialog(int resId) {
			super(resId);
		}

		@Override
		public void create(Object param) {
			// super.create() parses paper_size first, so the default below applies only when it
			// found none.
			super.create(param);

			if (mPaperSize == null) {
				// fall back to a default paper size when none was given
				mPaperSize = "sz_A3L";
				Logger.d("MSG:CRE", "fale-safe paper_size:" + mPaperSize);
			}
		}

	}

	public class NoPaperDialog extends DialogMessageObject {
		String mPaperSize = null;

		public NoPaperDialog(int resId) {
			super(resId);
		}

		@Override
		public void create(Object param) {
			super.create(param);
			if (param instanceof ParamSet) {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfo = (Map<String, String>) ((ParamSet) param).get("ADDITIONAL_INFO");
				if (addInfo != null) {
					mPaperSize = addInfo.get("paper_size");
				}
			} else if (param instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfo = (Map<String, String>) param;
				mPaperSize = addInfo.get("paper_size");
			}
			Logger.d("MSG:CRE", "paper_size:" + mPaperSize);
		}

		@Override
		void setup(@SuppressWarnings("deprecation") Fragment fragment, Dialog dialog, Bundle params) {
			BlueDialog dlg = (BlueDialog) dialog;
			if (mPaperSize != null) {
				// The last character of paper_size is the orientation and the rest is the size
				// key, e.g. "sz_A3L" gives "sz_A3" and "L". The value must not be empty.
				String paperSize = mPaperSize.substring(0, mPaperSize.length() - 1);
				Integer rSizeId = PAPER_SIZE_MAP.get(paperSize);
				if (null != rSizeId){
					String str = (String) fragment.getResources().getText(rSizeId);
					String oriStr = mPaperSize.substring(mPaperSize.length() - 1);
					Integer rOriId = PAPER_ORIENTATION_MAP.get(oriStr);
					// Feedback is added only when both the size and the orientation are known.
					if (null != rOriId) {
						dlg.addFeedback(str, ImageResource.getImageDrawable(fragment.getResources(), rOriId));
					}
				}
			}
		}

		@Override
		public void destroy() {
			this.closeDialog();
			super.destroy();
		}
	}

	public class MachineSettingChangedDialog extends DialogMessageObject {
		public MachineSettingChangedDialog(int resId) {
			super(resId);
		}

		@Override
		protected void showDialog(DialogFragment fragment) {
			ParamSet param = new ParamSet();
			param.put("DIALOG_FRAGMENT", fragment);
			param.put("FRAGMENT_TAG", "MESSAGE_MATCHINE_SETTING");
			// This dialog may be shown even after the activity state is saved.
			param.putBoolean("FRAGMENT_ALLOW_STATELOSS", true);
			mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, param));
		}
	}

	public class JobConfirmDialogMessageObject extends DialogMessageObject {
		public JobConfirmDialogMessageObject(int resId) {
			super(resId);
		}

		@Override
		BlueDialogFragment.Builder build(Object param, Bundle params) {
			return buildCommonExitAction(super.build(param, params));
		}
	}

	public class JobDialogMessageObject extends DialogMessageObject {
		public JobDialogMessageObject(int resId) {
			super(resId);
		}

		public JobDialogMessageObject(int level, int resId) {
			super(level, resId);
		}

		@Override
		BlueDialogFragment.Builder build(Object param, Bundle params) {
			if (params == null) {
				params = new Bundle();
			}
			// The param must be a ParamSet; JOBID may be absent and is then stored as null.
			ParamSet p = (ParamSet) param;
			params.putString("JOBID", p.getString("JOBID", null));
			@SuppressWarnings("unchecked")
			Map<String, String> attr = (Map<String, String>) p.get("ADDITIONAL_INFO");
			if (attr != null) {
				for (Map.Entry<String, String> entry : attr.entrySet()) {
					params.putString(entry.getKey(), entry.getValue());
				}
			}
			return super.build(param, params);
		}
	}

	public class FaxLinkJobErrorDialogMessageObject extends FaxLinkErrorDialogMessageObject {
		public FaxLinkJobErrorDialogMessageObject(int resId) {
			super(resId);
		}

		@Override
		protected void showDialog(DialogFragment fragment) {
			ParamSet param = new ParamSet();
			param.put("DIALOG_FRAGMENT", fragment);
			param.put("FRAGMENT_TAG", "MESSAGE_FAX_LINK_JOBERROR");
			mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, param));
		}
	}

	public class FaxLinkErrorDialogMessageObject extends AppDialogMessageObject {
		protected boolean mIsStartError = false;

		public FaxLinkErrorDialogMessageObject(int resId) {
			super(resId);
		}

		@Override
		public void create(Object param) {
			Map<String, String> addInfo = null;
			if (param instanceof ParamSet) {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfoPS = (Map<String, String>) ((ParamSet) param).get("ADDITIONAL_INFO");
				addInfo = addInfoPS;
			} else {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfoP =  (Map<String, String>) param;
				addInfo = addInfoP;
			}
			// Without additional info mIsStartError keeps its previous value.
			if (addInfo != null) {
				mIsStartError = addInfo.containsKey("start_error");
			}
			super.create(param);
		}

		@Override
		public void update(Object param) {
			// While the dialog is visible, updates are ignored; otherwise it is rebuilt from the
			// new param.
			if (!isShowing()){
				this.destroy();
				this.create(param);
			}
		}

		@Override
		protected void showDialog(DialogFragment fragment) {
			ParamSet param = new ParamSet();
			param.put("DIALOG_FRAGMENT", fragment);
			param.put("FRAGMENT_TAG", "MESSAGE_FAX_LINKERROR");
			mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, param));
		}

		@Override
		BlueDialogFragment.Builder build(Object param, Bundle params) {
			BlueDialogFragment.Builder builder = super.build(param, params);
			if (mIsStartError) {
				builder.setCloseOnPause(true);
			}
			return builder;
		}

		@Override
		public boolean pause() {
			return mIsStartError;
		}

		@Override
		public void destroy() {
			// Start-error dialogs are built with close-on-pause and are not closed here.
			if (!mIsStartError) {
				this.closeDialog();
			}
			super.destroy();
		}

	}

	public class AppDialogMessageObject extends DialogMessageObject {
		public AppDialogMessageObject(int resId) {
			super(resId);
		}

		public AppDialogMessageObject(int level, int resId) {
			super(level, resId);
		}

		@Override
		BlueDialogFragment.Builder build(Object param, Bundle params) {
			if (params == null) {
				params = new Bundle();
			}

			Map<String, String> addInfo = null;
			if (param instanceof ParamSet) {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfoPS = (Map<String, String>) ((ParamSet) param).get("ADDITIONAL_INFO");
				addInfo = addInfoPS;
			} else {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfoP =  (Map<String, String>) param;
				addInfo = addInfoP;
			}
			if (addInfo != null) {
				// Every additional-info entry becomes a string argument; a null map adds nothing.
				for (Map.Entry<String, String> entry : addInfo.entrySet()) {
					params.putString(entry.getKey(), entry.getValue());
				}
			}
			// super.build() writes MESSAGE_ID after these entries, so an additional-info key of
			// the same name is overwritten.
			return super.build(param, params);
		}

	}

	public class DialogMessageObject extends MessageObject {
		protected static final String ARGS_EVENT_PARAMS = "EVENT_PARAMS";

		/**
		 * A weak reference, so a collected fragment reads as not showing and closeDialog() only
		 * logs.
		 */
		private WeakReference<DialogFragment> mFragment;
		private BlueDialogFragment.Builder mBuilder;
		private final int mLevel;
		private final int mResId;
		private boolean isShown = false;
		private boolean isCreated = false;
		protected String mResetOriginalCount = null;

		public DialogMessageObject(int level, int resId) {
			mLevel = level;
			mResId = resId;
		}

		public DialogMessageObject(int resId) {
			this(SHOW_LEVEL_NORMAL, resId);
		}

		@Override
		public void create(Object param) {
			if (param instanceof ParamSet) {
				@SuppressWarnings("unchecked")
				Map<String, String> addInfo = (Map<String, String>) ((ParamSet) param).get("ADDITIONAL_INFO");
				if (addInfo != null) {
					mResetOriginalCount = addInfo.get("reset_original_count");
				}
			}
			// The builder is made here, but the fragment is made only in show(), so each show gets
			// a fresh fragment.
			mBuilder = build(param, null);
			isShown = false;
			isCreated = false;
		}

		@Override
		public void show(int level) {
			// A dialog shows only when the requested level is at least its own level.
			if (mLevel > level || mBuilder == null || isShown) {
				return;
			}
			if (isShowing()) {
				return;
			}
			closeProcessing(true);
			closeDropDown();
			DialogFragment fragment = mBuilder.build();
			showDialog(fragment);
			mFragment = new WeakReference<DialogFragment>(fragment);

			// Only normal-level dialogs are marked shown, so other levels may be sent again on
			// later show calls once isShowing() is false.
			if (mLevel == SHOW_LEVEL_NORMAL) {
				isShown = true;
			}
		}

		@Override
		public void update(Object param) {
		}

		@Override
		public void destroy() {
			mBuilder = null;
			mFragment = null;
			isShown = false;
			isCreated = false;
		}

		public void hide(){
			isShown = false;
		}

		public boolean isShowing() {
			DialogFragment fragment = null;
			if (mFragment != null) {
				fragment = mFragment.get();
			}
			if (fragment != null) {
				// Between show() and setup() the dialog object does not exist yet, so a shown but
				// not yet created dialog counts as showing; after setup() the real dialog state
				// decides.
				if (isShown && !isCreated) {
					return true;
				}
				Dialog dialog = fragment.getDialog();
				if (dialog != null) {
					return dialog.isShowing();
				}
			}
			return false;
		}

		protected void showDialog(DialogFragment fragment) {
			ParamSet param = new ParamSet();
			param.put("DIALOG_FRAGMENT", fragment);
			param.put("FRAGMENT_TAG", "MESSAGE_NOTIFICATION");
			param.putString("DIALOG_MESSAGE_ID", mMessageId.toString());
			mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_DIALOG, param));
		}

		protected void closeDialog() {
			SmartFaxService service = (SmartFaxService) mUIManager.getAppService();
			if (service != null) {
				FaxMessageId fragmentMsgId = null;
				// The message id is read from the EVENT_PARAMS bundle in the fragment arguments;
				// every level may be missing, and then no confirmation goes to the service.
				if (mFragment != null && mFragment.get() != null && mFragment.get().getArguments() != null &&
						mFragment.get().getArguments().getBundle(DialogMessageObject.ARGS_EVENT_PARAMS) != null &&
						mFragment.get().getArguments().getBundle(DialogMessageObject.ARGS_EVENT_PARAMS).get("MSG_ID") != null) {
					fragmentMsgId = (FaxMessageId) mFragment.get().getArguments().getBundle(DialogMessageObject.ARGS_EVENT_PARAMS).get("MSG_ID");
				}
				if (fragmentMsgId != null) {
					SmartFaxJobs jobs = (SmartFaxJobs) service.getJobs();
					FaxJobAttributeSet attributes = jobs.getJobAttributeSet();
					// With no job attributes the message is confirmed at once; with attributes but
					// no status details nothing is sent, and it is sent only when no detail still
					// carries this message id.
					if (attributes == null) {
						MessageCreator.sendEventConfirmMsgToService(service, fragmentMsgId);
					} else {
						FaxStatusDetails details = (FaxStatusDetails) attributes.get(FaxStatusDetails.class);
						if (details != null) {
							boolean isRemainingMsgId = false;
							for (StatusDetail detail : details) {
								if (detail == null) {
									continue;
								}
								FaxMessageId msgIdinDetails = FaxMessageId.fromString(detail.getMessage());
								if (msgIdinDetails != null && msgIdinDetails == fragmentMsgId) {
									isRemainingMsgId = true;
									break;	// ループを抜けて下の条件文へ
								}
							}
							if (!isRemainingMsgId) {
								sendEventConfirmMsgToService(service, fragmentMsgId);
							}
						}
					}
				}
			}

			if (mFragment != null) {
				DialogFragment fragment = mFragment.get();
				if (fragment != null) {
					ParamSet param = new ParamSet();
					param.put("DIALOG_FRAGMENT", fragment);
					mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_DIALOG, param));
				} else {
					Logger.w("MSG:CRE", "cannot closeDialog because fragment weakref is null");
				}
			}
		}

		BlueDialogFragment.Builder build(Object param, Bundle params) {
			if (params == null) {
				params = new Bundle();
			}
			params.putSerializable("MESSAGE_ID", mMessageId);
			BlueDialogFragment.Builder builder = new BlueDialogFragment.Builder()
				.setCreateEvent(LocalUIEventId.UIEVENT_CREATE_DIALOG)
				.setEventParams(params).setAutoreset(false).setMessageId(mMessageId.toString());
			if (mResId != 0) {
				builder.setMessage(mResId);
			}
			if (param instanceof ParamSet) {
				Object buzzer = ((ParamSet) param).get("self_buzzer");
				if (buzzer instanceof Integer) {
					builder.setOpenBuzzer((Integer) buzzer);
				}
			}
			return builder;
		}

		void setup(@SuppressWarnings("deprecation") Fragment fragment, Dialog dialog, Bundle params){
			// Marks the dialog as built, so isShowing() then asks the real dialog.
			isCreated = true;
		}

		@Override
		public void recycle() {
			super.recycle();
			mFragment = null;
			isShown = false;
			isCreated = false;
		}

		/**
		 * Returns null when no fragment was shown, it was collected, or its dialog is not built
		 * yet.
		 */
		protected BlueDialog getDialog() {
			BlueDialog dlg = null;
			if (mFragment != null) {
				DialogFragment fragment = mFragment.get();
				if (fragment != null) {
					dlg = (BlueDialog) fragment.getDialog();
				}
			}
			return dlg;
		}
	}

	public class PreviewMessageObject extends MessageObject {

		Fragment mFragment;
		boolean isShown = false;

		public PreviewMessageObject() {
		}

		@Override
		public void create(Object obj) {
			ParamSet param = (ParamSet) obj;
			String jobId = param.getString("JOBID", null);
			FaxJobAttributeSet attributes = (FaxJobAttributeSet) param.get("JOB_STATE");
			if (jobId != null && attributes != null) {
				FaxJobScanningInfo scanningInfo = (FaxJobScanningInfo) attributes.get(FaxJobScanningInfo.class);
				// When job id and attributes are present, the attributes must hold scanning info.
				mFragment = FaxPreviewFragment.newInstance(jobId, scanningInfo.getScannedCount());
			}
			isShown = false;
		}

		@Override
		public void show(@SuppressWarnings("unused") int level) {
			Logger.d("DEBUG", "show:" + mFragment + "," + isShown);
			if (mFragment != null && !isShown) {
				closeDropDown();
				closeProcessing(true);
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", mFragment);
				mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
			}
			// Marked shown even when there is no fragment, so later calls send nothing until
			// create() or recycle().
			isShown = true;
		}

		@Override
		public void update(@SuppressWarnings("unused") Object obj) {
		}

		@Override
		public void destroy() {
			if (mFragment != null) {
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", mFragment);
				mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_SCREEN, param));
			}
			mFragment = null;
			isShown = false;
		}

		@Override
		public void recycle() {
			super.recycle();
			if (mFragment != null) {
				// A new instance of the same class with the same arguments replaces the old
				// fragment, so it can be shown again after recycling.
				mFragment = Fragment.instantiate(mActivity, mFragment.getClass().getName(), mFragment.getArguments());
			}
			isShown = false;
		}
	}

	public class ProcessingMessageObject extends MessageObject {

		String mJobId;
		FaxJobAttributeSet mJobAttributes;
		int mMode;

		@Override
		public void create(Object param) {
			Logger.i("MSG:CRE", "ProcMes create");
			ParamSet p = ((ParamSet) param);
			mJobId = p.getString("JOBID", null);
			mJobAttributes = (FaxJobAttributeSet) p.get("JOB_STATE");
			FaxJobSettingDataHolder jobSetting = (FaxJobSettingDataHolder) mUIManager.getSmartAppApplication()
					.getJobSettingHolder();
			// Manual print takes precedence over original preview when the mode is chosen.
			if (JobMode.MANUAL_PRINT.equals(jobSetting.getSelectedJobMode())) {
				Logger.i("MSG:CRE", "ProcMes mode;TYPE_PRINT_JOURNAL");
				mMode = 4;
			} else if (OriginalPreview.ON.equals(jobSetting.getSelectedOriginalPreview())) {
				Logger.i("MSG:CRE", "ProcMes mode;TYPE_SCAN_ONLY");
				mMode = 1;
			} else {
				Logger.i("MSG:CRE", "ProcMes mode;TYPE_SCAN_AND_SEND");
				mMode = 0;
			}
		}

		@Override
		public void show(@SuppressWarnings("unused") int level) {
			closeDropDown();
			ParamSet param = new ParamSet();
			param.put("SHOW_MINI", 0);
			param.put("MODE", mMode);
			param.put("JOB_STATE", mJobAttributes);
			param.put("JOBID", mJobId);
			mUIManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_PROCESSING, param));
		}

		@Override
		public void update(Object param) {
			// Only the job attributes change on update; the job id and mode stay as create() set
			// them.
			ParamSet p = (ParamSet) param;
			mJobAttributes = (FaxJobAttributeSet) p.get("JOB_STATE");
		}

		@Override
		public void destroy() {
		}
	}

	/**
	 * create() prepares, show(level) displays, update() refreshes, destroy() drops state;
	 * recycle() readies the object for reuse.
	 */
	public abstract class MessageObject {
		public static final int SHOW_LEVEL_NORMAL = 0;
		/**
		 * show(level) compares these values against each dialog's own level.
		 */
		public static final int SHOW_LEVEL_NOT_USED = SHOW_LEVEL_NORMAL + 1;
		public static final int SHOW_LEVEL_NOT_USED_MORE = SHOW_LEVEL_NORMAL + 2;
		protected FaxMessageId mMessageId ;

		public boolean pause() {
			return false;
		}

		public FaxMessageId getMessageId() {
			return mMessageId;
		}

		protected void init(FaxMessageId id) {
			this.mMessageId = id;
		}

		public void recycle() {
		}

		public abstract void create(Object param);

		public abstract void show(int level);

		public abstract void update(Object param);

		public abstract void destroy();
	}

	enum LocalUIEventId implements GenericId {
		UIEVENT_CREATE_DIALOG,
		UIEVENT_CREATE_DROPDOWN,
		UIEVENT_CONFIRM_NETWORK_ERROR,
		UIEVENT_CLICK_SETSIZE,
		UIEVENT_CLICK_CONFIRM,
		UIEVENT_CLICK_APPSTART,
		UIEVENT_CONFIRM_POFFDET,
		UIEVENT_BYPASS_TRAY,
		UIEVENT_NORMAL_TRAY,
		UIEVENT_CONFIRM_ACTION_TO_CTL,
		UIEVENT_CONNECTION_CANCEL,
		UIEVENT_JOB_CONTINUE,
		UIEVENT_JOB_CANCEL,
		UIEVENT_MPRT_BYPASS_TRAY,
		UIEVENT_MPRT_NORMAL_TRAY,
	}

}
