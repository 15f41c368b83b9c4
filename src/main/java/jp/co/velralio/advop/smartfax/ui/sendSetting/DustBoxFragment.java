/*
 * Runs a dialog listing the setting panels that user customization has removed. On first creation
 * it adds one child panel fragment for each IconLayoutInfo that is supported and dusted, all in a
 * single transaction. A long-press drag on a panel closes the dialog and, 100 ms later, removes
 * the panel view and sends UIEVENT_ACTION_DRAG_DROP with ACTION_TYPE_ADD and the view.
 * changeEnableBackButton gets 0 on resume and 1 on detach.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.PanelLayout;
import jp.co.velralio.advop.smartapp.ui.widget.PanelListener;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.ui.common.IconLayoutInfo;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;

public class DustBoxFragment extends SmartAppFragment implements View.OnClickListener {

	/**
	 * Container for the child panels; its listener is registered in onCreateView and removed in
	 * onDestroy.
	 */
	private PanelLayout mPanel;
	private FaxJobSettingDataHolder mFaxJobSettingDataHolder;

	/**
	 * The bundle is attached empty; this class never reads the arguments.
	 */
	public static Fragment newInstance() {
		Fragment fragment = new DustBoxFragment();
		Bundle args = new Bundle();
        fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFaxJobSettingDataHolder = (FaxJobSettingDataHolder) getUIManager().
                getSmartAppApplication().getJobSettingHolder();
        // On re-creation the child fragment manager restores the panels it already holds, so
        // adding them again here would duplicate them.
        if (savedInstanceState == null) {
            addDustPanel();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("#PS#", "onCreateView");
		View root = inflater.inflate(R.layout.d_com12_customize_hiddenlist, container, false);

	    TextView window_title = (TextView) root.findViewById(R.id.txt_window_title);
		window_title.setText(R.string.txid_scmn_customize_hiddenlist_dialog_title);

		// 削除されたファンクションがない場合は表示しない
		for (IconLayoutInfo customIcon : mFaxJobSettingDataHolder.getUserCustomize()){
			if (customIcon.isSupported() && customIcon.isDusted()) {
				TextView guidance = (TextView) root.findViewById(R.id.txt_hiddenlist_guidance1);
				guidance.setText(R.string.txid_scmn_customize_hiddenlist_dialog_guidance_1);
				break;
			}
		}

		View btnClose = root.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		mPanel = (PanelLayout) root.findViewById(R.id.dust_box_panel_container);
		mPanel.registerListener(mPanelListener);

		return root;
	}

    @Override
    public void onResume() {
        super.onResume();
        changeEnableBackButton(0);
    }

    @Override
    public void onDetach() {
      super.onDetach();
      changeEnableBackButton(1);
  }

	@Override
	public void onDestroy() {
		// Unregistered here rather than when the view goes away, so the listener remains attached
		// to mPanel until the fragment itself is destroyed.
		mPanel.unregisterListener(mPanelListener);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Buzzer.play(0);
		switch (v.getId()) {
		case R.id.btn_close:
			closeSelf();
			break;
		default:
			break;
		}
	}

	// ユーザーカスタマイズで削除されたパネルを追加する
    private void addDustPanel() {

        // All panels are added in one transaction in list order; with no matches an empty
        // transaction is committed.
        FragmentTransaction manager = getChildFragmentManager().beginTransaction();
        for (IconLayoutInfo customIcon : mFaxJobSettingDataHolder.getUserCustomize()){
            if (customIcon.isSupported() && customIcon.isDusted()) {
                Fragment panel = SendSettingFragment.newCustomPanelInstance(customIcon.getPanelId());
                manager.add(R.id.dust_box_panel_container, panel);
            }
        }
        manager.commit();
    }

	private PanelListener mPanelListener = new PanelListener() {

		@Override
		public void onPanelItemDragStarted(View target) {}

		@Override
		public void onPanelItemDragEnded(View target) {}

		@Override
		public void onPanelItemDownEnded() {
			// Calls the listener's own private helper, not a fragment method.
			this.showToast();
		}

		@Override
		public void onPanelItemUpdate() {}

		// Starts the delayed hand-off and sends the close request right away, so the close event
		// is sent before the drag-drop event.
		@Override
		public boolean isPanelDragStarted(View target) {
			//ドラッグ開始
			actionDragStart(target);
			//自画面終了
			closeSelf();
			return false;
		}

		private void showToast() {
			// Shows the long-tap hint for 1000 ms when a press ends without a drag.
			getUIManager().showToast(R.string.txid_s_scan_t_add_scan_setting_long_tap, 1000);
		}
	};

    private void actionDragStart(final View target) {

        // The runnable goes to the Handler of the calling thread's looper; the 100 ms delay lets
        // the close request go out first.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mPanel.removeView(target);
                ParamSet param = new ParamSet();
                // The receiver gets the action type under "ACTION" and the detached panel view
                // under "TARGET_VIEW".
                param.put("ACTION", SendSettingFragment.ACTION_TYPE_ADD);
                param.put("TARGET_VIEW", target);
                getUIManager().sendUIEvent(new UIEvent(getActivity(),
                        FaxUIEventId.UIEVENT_ACTION_DRAG_DROP, param));
            }
        }, 100);
    }

    /**
     * Sends this fragment as "FRAGMENT" so the close handler knows which screen to close.
     */
    private void closeSelf() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    @Override
    protected GenericId[] getActions() {
        // Returns null: this dialog subscribes to no UI events.
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Returns null for every action, matching the empty subscription above.
        return null;
    }
}
