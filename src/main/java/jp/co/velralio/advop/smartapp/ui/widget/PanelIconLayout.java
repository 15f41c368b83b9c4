/*
 * Frame layout for one panel. It watches touches with a GestureDetector and reports to its parent,
 * which must be a PanelLayout, since the parent is cast each time. A long press starts a platform
 * drag, with this view as both the shadow and the local state, but only after the parent agrees. A
 * single tap tells the parent that the press has ended. The panel id is a plain value that other
 * code sets and reads.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One panel of a PanelLayout, known by its panel id. A long press asks the PanelLayout whether a
 * drag may start and then drags this panel; a tap without a long press tells it the touch ended.
 */
public class PanelIconLayout extends FrameLayout {

    private int mPanelId;

    private final GestureDetector mGestureDetector;

    public PanelIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // The cast happens during the gesture, so the view must already sit directly
                // inside a PanelLayout by then.
                if (((PanelLayout) getParent()).isPanelDragStarted(PanelIconLayout.this)) {
                    // No clip data is sent; this view is passed as the local state so that drag
                    // handlers can tell which panel is moving.
                    startDrag(null, new View.DragShadowBuilder(PanelIconLayout.this), PanelIconLayout.this, 0);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                ((PanelLayout) getParent()).notifyDownEnded();
                // false leaves the tap unconsumed; the children have already seen the event.
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The children still get every touch; the detector only watches the touches they keep,
        // so that it sees a whole gesture, from the finger-down to the lift, or none.
        boolean kept = super.dispatchTouchEvent(ev);
        if (kept || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            mGestureDetector.onTouchEvent(ev);
        }
        // The children's result is returned unchanged, so watching the gesture adds no consumption
        // of its own.
        return kept;
    }

    public void setPanelId(int panelId) {
        mPanelId = panelId;
    }

    public int getPanelId() {
        return mPanelId;
    }
}
