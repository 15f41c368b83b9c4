/*
 * Dialog for the program screens that sets the ScreenManager touchable again whenever dismiss is
 * called.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.content.Context;

/**
 * BlueDialog of the program screens; closing it gives touch back to the screens.
 */
public class ProgramBlueDialog extends BlueDialog {

    private final ScreenManager mScreenManager;

    public ProgramBlueDialog(Context context, ScreenManager screenManager) {
        super(context);
        mScreenManager = screenManager;
    }

    @Override
    public void dismiss() {
        // Touch is restored only after the dialog has been closed, on every path that goes through
        // this dismiss.
        super.dismiss();
        mScreenManager.setTouchable(true);
    }
}
