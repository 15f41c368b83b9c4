/*
 * A FrameLayout that keeps multi-finger touches away from its children unless multi-touch is
 * switched on, which applies to all instances at once.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SingleTouchFrameLayout extends FrameLayout {

    private static boolean MultiTouchable = false;

    public SingleTouchFrameLayout(Context context) {
        super(context);
    }

    public SingleTouchFrameLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SingleTouchFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting sends the rest of the gesture to this layout's own onTouchEvent and cancels
        // it for the children.
        if ((event.getPointerCount() > 1) && !SingleTouchFrameLayout.MultiTouchable) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    public static void setMultiTouchable(boolean isEnable) {
        SingleTouchFrameLayout.MultiTouchable = isEnable;
    }
}
