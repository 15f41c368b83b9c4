/*
 * Callbacks about panel drag progress. isPanelDragStarted answers whether a drag of the given view
 * may begin; the rest report the press ending, the drag starting and ending, and updates.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.view.View;

/**
 * Told by PanelLayout of the drag progress of its panels.
 */
public interface PanelListener {

    boolean isPanelDragStarted(View view);

    void onPanelItemDownEnded();

    void onPanelItemDragStarted(View view);

    void onPanelItemDragEnded(View view);

    void onPanelItemUpdate();
}
