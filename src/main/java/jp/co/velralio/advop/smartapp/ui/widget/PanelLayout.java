/*
 * A GridLayout of PanelIconLayout children that the user reorders by dragging. Each child gets
 * this layout as its drag listener, so onDrag receives events for every child. The dragged child
 * is hidden on start, moved live next to whichever child the drag passes over, and shown again on
 * end. Registered PanelListener objects are told of start, end and update. The application's reset
 * timer is stopped for the drag and restarted afterwards. Moves are done by removing and re-adding
 * children, which is why the appear and disappear animations are turned off.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;

public class PanelLayout extends GridLayout implements View.OnDragListener {

    private static final String TAG = "SA:UI:WG:PnlLyout";

    /**
     * Copy-on-write, so a listener may register or unregister from inside a callback without
     * disturbing the loop that is calling it.
     */
    private List<PanelListener> mListeners = new CopyOnWriteArrayList<PanelListener>();

    private SmartAppApplication mApplication;

    public PanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mApplication = (SmartAppApplication) context.getApplicationContext();
        
        // LayoutTransition Disable
        LayoutTransition layoutTransition = getLayoutTransition();
        // getLayoutTransition returns null unless one was set, for example by
        // animateLayoutChanges; disabling APPEARING and DISAPPEARING keeps the remove-and-re-add
        // moves below from animating.
        if (layoutTransition != null) {
            layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
            layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every child must be a PanelIconLayout because handleDragEntered casts the drag's local
        // state to it; the re-adds in the drag handlers also pass through here and so re-attach
        // the drag listener.
        if (!(child instanceof PanelIconLayout)) {
            throw new RuntimeException("This child is not PanelIconLayout :" + child);
        }

        child.setOnDragListener(this);
        super.addView(child, index, params);

    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    /**
     * Asks every listener, but each answer overwrites the one before, so the result is the last
     * registered listener's answer, and false when there are no listeners.
     */
    public boolean isPanelDragStarted(View view) {
        boolean rtn = false;
        for (PanelListener listener : mListeners) {
            rtn = listener.isPanelDragStarted(view);
        }
        return rtn;
    }

    public void notifyDownEnded() {
        for (PanelListener listener : mListeners) {
            listener.onPanelItemDownEnded();
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        // Every child with this listener receives each drag event, so comparing v with the local
        // state (the dragged view) makes start and end fire their notifications only once.
        switch (event.getAction()) {
        // Drag started
        case DragEvent.ACTION_DRAG_STARTED:
            stopTimer();
            if (v == (View) event.getLocalState()) { // Check is dragged view
                for (PanelListener listener : mListeners) {
                    listener.onPanelItemDragStarted(v);
                }
                handleDragStarted(v);
            }
            break;

        // Dragging over a view
        case DragEvent.ACTION_DRAG_LOCATION:
            // Location events on the dragged view itself are ignored; over any other child they
            // move the dragged view beside it.
            if (v != (View) event.getLocalState()) { // Not dragged view
                handleDragEntered(v, event);
            }
            break;

        // Drag ended
        case DragEvent.ACTION_DRAG_ENDED:
            startTimer();

            // dragged view
            if (v == (View) event.getLocalState()) {
                for (PanelListener listener : mListeners) {
                    listener.onPanelItemDragEnded(v);
                }
                handleDragEnded(v, event);
                for (PanelListener listener : mListeners) {
                    listener.onPanelItemUpdate();
                }
            }
            break;
        }
        // Returning true, including for ACTION_DRAG_STARTED, keeps the views subscribed to the
        // rest of the drag.
        return true;
    }

    public void trash(View view) {
        removeView(view);
    }

    public void registerListener(PanelListener listener) {
        // Duplicate registrations are ignored, so each listener is called once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(PanelListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Re-adds the dragged view at its position as invisible when the drag
     * starts, unless it is the last child.
     * 
     * @param v the dragged view
     */
    private void handleDragStarted(View v) {
        int childIndex = indexOfChild(v);
        // The last child is left untouched; any other child is removed and re-added at the same
        // index so it keeps its cell while hidden.
        if (childIndex >= 0 && childIndex != getChildCount() - 1) {

            int idx = indexOfChild(v);
            removeView(v);
            v.setVisibility(View.INVISIBLE);
            addView(v, idx);
        }
    }

    /**
     * Re-adds the dragged view at its position as visible when the drag ends.
     * 
     * @param v the dragged view
     */
    private void handleDragEnded(View v, DragEvent event) {
        int childIndex = indexOfChild(v);
        if (childIndex >= 0) {
            int idx = indexOfChild(v);
            removeView(v);
            v.setVisibility(View.VISIBLE);
            addView(v, idx);
        }
    }

    /**
     * Moves the dragged view next to the view it is dragged over.
     * 
     * @param v the view under the drag
     * @param event the drag event
     */
    private void handleDragEntered(View v, DragEvent event) {
        int enteredIndex = indexOfChild(v);
        int oldIndex = indexOfChild((View) event.getLocalState());
        // Past the midpoint of the hovered child, the target is the slot after it. On the left
        // half, if the dragged view already sits right before the hovered one, nothing would
        // change, so the method returns.
        if (enteredIndex >= 0 && oldIndex >= 0) {

            // Set Index
            if (event.getX() > v.getWidth() / 2) {
                enteredIndex++;
            } else {
                // Do nothing
                // if Starting position is left of the Other view
                if (oldIndex == enteredIndex - 1) {
                    return;
                }
            }

            // Over max index
            if (enteredIndex > getChildCount() - 1) {
                enteredIndex = getChildCount() - 1;
            }

            PanelIconLayout draggingView = (PanelIconLayout) event.getLocalState();
            // Panel 10 is kept aligned to the start of a row of three
            if (draggingView.getPanelId() == 10) {
                // Snaps to a multiple of 3. With enteredIndex 5 (rest 2), moving back gives 3.
                // Moving forward gives 6 only when 5 + 4 - 2 = 7 is below the child count;
                // otherwise it stays 5.
                int rest = enteredIndex % 3;
                if (rest != 0) {
                    if (enteredIndex < oldIndex) {
                        enteredIndex = enteredIndex - rest;
                    } else {
                        if (enteredIndex + 4 - rest < getChildCount()) {
                            enteredIndex = enteredIndex + 3 - rest;
                        }
                    }
                }
            }

            // Move view
            removeView(draggingView);
            addView(draggingView, enteredIndex);
        }
    }

    /**
     * startTimer restarts and stopTimer stops the application reset timer with the DISPLAY_EDIT
     * reason; both do nothing when the service or its reset object is missing.
     */
    private void startTimer() {

        SmartAppService service = mApplication.getSmartAppService();
        if (service != null) {
            SmartAppReset smartAppReset = service.getAppReset();
            if (smartAppReset != null) {
                smartAppReset.startTimer(SmartAppReset.ResetStopReason.DISPLAY_EDIT);
            }
        }
    }

    private void stopTimer() {

        SmartAppService service = mApplication.getSmartAppService();
        if (service != null) {
            SmartAppReset smartAppReset = service.getAppReset();
            if (smartAppReset != null) {
                smartAppReset.stopTimer(SmartAppReset.ResetStopReason.DISPLAY_EDIT);
            }
        }
    }
}
