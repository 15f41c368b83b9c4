/*
 * Shows a popup with the fax service's remaining memory, remaining destinations and remaining job
 * count, read from the SmartFax service attribute set when the view is created. All three fields
 * are blank when the service or attribute set is missing, and a single field is blank when its
 * attribute is absent. The OK button closes the popup by sending UIEVENT_CLOSE_SCREEN after
 * locking touch input, and the back key is routed through the same button. The back button is set
 * enabled on resume and reset to the activity's setting on detach.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFax;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceRemainingDestination;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceRemainingMemory;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceRemainingNumberOfJobs;

public class RemainingInfoMenuFragment extends SmartAppFragment {
	/** デバッグ用タグ */
	private static final String TAG = "UI:AD:RemainingInfoMenuFrg";

	private TextView mMemory;
	private TextView mDestination;
	private TextView mJob;
	private View mExitButton;

	/**
	 * このFragementを生成します<br>
	 * 
	 * @return 生成したFragemntインスタンス
	 */
	public static Fragment newInstance() {
		Fragment f = new RemainingInfoMenuFragment();
		Bundle b = new Bundle();
		// The popup mode travels in the arguments and is read outside this class.
		b.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		f.setArguments(b);
		return f;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.smartfax_job_info, container,false);
		((TextView)v.findViewById(R.id.popup_title)).setText(R.string.txid_fax_memoryinfo_ttl);
		mMemory = (TextView)v.findViewById(R.id.jobinfo_memory);
		mDestination = (TextView)v.findViewById(R.id.jobinfo_address);
		mJob = (TextView)v.findViewById(R.id.jobinfo_job_count);

		mExitButton = v.findViewById(R.id.popup_btok);
		mExitButton.setOnClickListener(mOnClickExit);


		// The values are read once here; updateView can be called again to refresh them.
		updateView();

		return v;
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		changeEnableBackButton(1);
		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	public void onDetach() {
		// Restores the activity's own back-button setting, replacing the value set in onResume.
		// The UI manager must be a SmartAppActivity for this cast to hold.
		changeEnableBackButton(((SmartAppActivity) getUIManager())
				.canUseBackButton());
		super.onDetach();
	}

	void updateView(){
		SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
		// With no service there is nothing to read, so all three fields are blanked.
		if(service == null ){
			mMemory.setText("");
			mDestination.setText("");
			mJob.setText("");
			return;
		}

		SmartFax app = (SmartFax)service.getApp();
		FaxServiceAttributeSet a = app.getServiceAttributeSet();
		if (a == null) {
			mMemory.setText("");
			mDestination.setText("");
			mJob.setText("");
			return;
		} else {
			// get returns null for an absent attribute, and each get...StringValue helper turns
			// that null into an empty string.
			FaxServiceRemainingMemory memory = (FaxServiceRemainingMemory) a.get(FaxServiceRemainingMemory.class);
			FaxServiceRemainingDestination dest = (FaxServiceRemainingDestination) a.get(FaxServiceRemainingDestination.class);
			FaxServiceRemainingNumberOfJobs job = (FaxServiceRemainingNumberOfJobs) a.get(FaxServiceRemainingNumberOfJobs.class);
			String str_memory = getMemoryStringValue(memory);
			String str_dest = getDestStringValue(dest);
			String str_job = getJobStringValue(job);
			mMemory.setText(str_memory);
			mDestination.setText(str_dest);
			mJob.setText(str_job);
		}
	}
	String getMemoryStringValue(FaxServiceRemainingMemory remainingMemory) {
		if (remainingMemory == null) {
			return "";
		}
		return String.valueOf(remainingMemory.getRemainingMemory());
	}
	String getDestStringValue(FaxServiceRemainingDestination remainingDestination) {
		if (remainingDestination == null) {
			return "";
		}
		return String.valueOf(remainingDestination.getRemainingDestination());
	}
	String getJobStringValue(FaxServiceRemainingNumberOfJobs remainingJob) {
		if (remainingJob == null) {
			return "";
		}
		return String.valueOf(remainingJob.getRemainingJob());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is removed so the view holds no reference to this fragment once its view is
		// destroyed.
		mExitButton.setOnClickListener(null);
		mExitButton = null;
	}

	final View.OnClickListener mOnClickExit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabled or hidden buttons are ignored. The touchable flag acts as a one-shot gate:
			// the first tap clears it, so repeated taps log and do nothing until something else
			// sets it back.
			if(v.isEnabled() && v.getVisibility() == View.VISIBLE){
				if (getUIManager().isTouchable()) {
					getUIManager().setTouchable(false);
					Buzzer.onBuzzer(0);
					closeSelf();
				} else {
					Logger.d(TAG, "Ignore Click");
				}
			}
		}
	};

	void closeSelf() {
		ParamSet p = new ParamSet();
		p.put("FRAGMENT", this);
		// The close event names this fragment under "FRAGMENT" so that the receiver knows which
		// screen to close.
		getUIManager().sendUIEvent(new UIEvent(this.getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, p));
	}

	/**
	 * このFragmentから受信するアクションを返します<br>
	 */
	@Override
	protected GenericId[] getActions() {
		// Returning null means this fragment registers no actions and therefore needs no receiver.
		return null;
	}

	/**
	 * このFragmentから受信するアクションに対するUIイベントレシーバを返します<br>
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
	}

	@Override
	protected void onBackPressed() {
		// The back key is handled through the OK button view, so it goes the same way as a tap on
		// that button.
		Utils.doBackPressed(mExitButton);
	}
}
