/*
 * A `MessageFragment` whose `newInstance` passes message tags under "MSG_TAGS". After the base
 * class closes a non-null dialog, it asks the `FaxUIManager` to send a telephone-line state change
 * event, then refreshes the option menu.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

import jp.co.velralio.advop.smartapp.ui.common.MessageFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;

public class FaxComMessageFragment extends MessageFragment {
	public static Fragment newInstance(String[] msgTags) {
		 Bundle args = new Bundle();
		 args.putStringArray("MSG_TAGS", msgTags);
		 FaxComMessageFragment fragment = new FaxComMessageFragment();
		 fragment.setArguments(args);
		 return fragment;
	 }

	@Override
	protected void closeDialog(DialogFragment dialog) {
		super.closeDialog(dialog);
		// The UI manager must be a `FaxUIManager` for the cast below.
		if(dialog != null){
			// Update Tel line.
			FaxUIManager uiManager = (FaxUIManager)getUIManager();
			uiManager.sendTelLineStateChangeEvent();
			getUIManager().updateOptionMenu();
		}
	}
}
