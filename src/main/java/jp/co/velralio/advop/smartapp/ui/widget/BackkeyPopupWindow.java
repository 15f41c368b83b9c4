/*
 * PopupWindow set up by one constructor with the given content, size and focusability and a
 * transparent background. A key listener on the content view closes the popup when the back key is
 * released.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup window that the back key closes.
 */
public class BackkeyPopupWindow extends PopupWindow {

    public BackkeyPopupWindow(Context context, View contentView, int width, int height, boolean focusable) {
        super(context);
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(focusable);
        // The background is transparent, so only the content view's own drawing shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view must be focusable in touch mode to receive the key events that the
        // listener below handles.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is consumed on both press and release, but only the release closes the
                    // popup, so one press dismisses it exactly once.
                    if (event.getAction() == KeyEvent.ACTION_UP && isShowing()) {
                        dismiss();
                    }
                    return true;
                }
                // Other keys are not consumed and go on to normal handling.
                return false;
            }
        });
    }
}
