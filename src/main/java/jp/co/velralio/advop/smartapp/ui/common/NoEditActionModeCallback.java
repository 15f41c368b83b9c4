/*
 * Action-mode callback that refuses to start. Because onCreateActionMode returns false, the mode
 * is cancelled, and text selection offers no cut, copy or paste menu.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Selection action mode that never starts, so no cut, copy or paste menu is offered.
 */
public class NoEditActionModeCallback implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Never reached for a refused mode; false would mean the menu was left unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
