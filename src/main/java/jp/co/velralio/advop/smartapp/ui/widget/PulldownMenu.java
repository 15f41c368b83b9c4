/*
 * A drop-down list popup anchored to a switch view, which it marks selected while open. On
 * dismissal it clears that selection after a short delay. It also sends the application service a
 * command carrying the current back-button enabled state and restarts the reset timer.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIManager;

public class PulldownMenu extends ListPopupWindow implements PopupWindow.OnDismissListener {

    View mSwitch;
    int mDividerHeight;
    Drawable mDivider;
    final UIManager mUIManager;

    public PulldownMenu(Context context, UIManager uiManager) {
        super(context);

        mUIManager = uiManager;

        // The transparent background and selector leave the look to the list items; the divider is
        // gray but zero high until changed.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setListSelector(new ColorDrawable(Color.TRANSPARENT));
        mDivider = new ColorDrawable(context.getColor(R.color.gray));
        mDividerHeight = 0;

        setOnDismissListener(this);
    }

    public void setSwitchView(View view) {
        mSwitch = view;
        setAnchorView(view);
    }

    @Override
    public void show() {
        // The list view exists only after super.show(), so the divider has to be set afterwards.
        super.show();
        // Override default divider.
        getListView().setDivider(mDivider);
        getListView().setDividerHeight(mDividerHeight);

        if (mSwitch != null) {
            mSwitch.setSelected(true);
        }
    }

    @Override
    public void onDismiss() {
        if (mSwitch != null) {
            // The 100 ms delay defers deselecting the switch and re-applying its enabled state
            // through the UIManager.
            mSwitch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwitch.setSelected(false);
                    mUIManager.setViewEnabled(mSwitch, mSwitch.isEnabled());
                }
            }, 100);

        }

        // Notify the back button enabled state
        SmartAppActivity appActivity = (SmartAppActivity) mUIManager;
        // The UIManager passed to the constructor must be a SmartAppActivity, or the cast above
        // throws ClassCastException.
        ParamSet paramSet = new ParamSet();
        Fragment currentFragment = mUIManager.getCurrentFragment();
        paramSet.putInt("ENABLE_BACK_BUTTON",
                appActivity.canUseBackButton(currentFragment));
        mUIManager.getAppService().executeCommand(
                new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON,
                        paramSet));

        resetTimer();
    }

    private void resetTimer() {
        // Restarts the reset timer with a null reason once the service is available.
        SmartAppService service = mUIManager.getAppService();
        if (service != null) {
            SmartAppReset appReset = service.getAppReset();
            appReset.startTimer(null);
        }
    }
}
