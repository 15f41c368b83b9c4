/*
 * Adapts the LDAP search dialog for the send-confirmation screen. The factories put the search
 * settings into the fragment arguments and record any entry already chosen plus a manual-input
 * flag. Tapping a result asks the UI manager to add that LDAP entry as a destination and keeps it
 * as the pending choice. getSelectedEntryCount adds one to the holder's destination total while
 * anything is pending. Incoming events are resolved through three enum-keyed receiver maps. OK
 * posts UIEVENT_CLOSE_SEARCH_COMPONENT, whose registered receiver turns it into
 * UIEVENT_CLOSE_SCREEN without animation.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;

/**
 * 送信確認画面で宛先を選択するLDAP検索ダイアログクラス。
 * FaxLdapSearchFragmentを継承している。
 */

public class FaxLdapSearchForConfirmSendAddressFragment extends FaxLdapSearchFragment{

	/**
	 * Value both factories write into the inherited window_mode field.
	 */
	private static final int SELECTED = 1;

	private static final String TAG = "UI:AD:FLSCONF";

	/**
	 * Static, so the value from the latest newInstance call applies to every instance; while true,
	 * getSelectedEntryCount adds one even when nothing is selected.
	 */
	private static boolean mInputManualDest = false;

	/**
	 * Address-book entry already chosen on the confirmation screen; static like mInputManualDest,
	 * set by the factories and cleared in onPause.
	 */
	private static jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mSelecte_Entry = null;

	/**
	 * Factory for a search described by a list of condition maps; because it also overwrites the
	 * static entry and manual flag, a later newInstance call replaces those values for an instance
	 * created earlier.
	 */
	public static Fragment newInstance(String target, String[] searchFilter,ArrayList<HashMap<String, Object>> searchConditions,
			String[] ldapProperty,jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mEntry,LdapEntry mLdapEntry,boolean manualInput) {
		FaxLdapSearchForConfirmSendAddressFragment fragment = new FaxLdapSearchForConfirmSendAddressFragment();
		Bundle args = new Bundle();
		args.putString("TARGET_TAG", target);
		args.putStringArray("SEARCH_FILTER", searchFilter);
		args.putSerializable("SEARCH_CONDITIONS",searchConditions);
		args.putStringArray("SEARCH_LDAP_PROPERTY" , ldapProperty);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		
		mSelecte_Entry = mEntry;
		fragment.mSelecte_LdapEntry = mLdapEntry;
		
		window_mode = SELECTED;
				
		fragment.setArguments(args);

		mInputManualDest = manualInput;

		return fragment;
	}

	/**
	 * Same as the other factory except that a single SEARCH_ITEM string is stored instead of the
	 * serialized condition list.
	 */
	public static Fragment newInstance(String target, String[] searchFilter,String searchItem,
			String[] ldapProperty,jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mEntry,LdapEntry mLdapEntry,boolean manualInput) {

		FaxLdapSearchForConfirmSendAddressFragment fragment = new FaxLdapSearchForConfirmSendAddressFragment();
		Bundle args = new Bundle();
		args.putString("TARGET_TAG", target);
		args.putStringArray("SEARCH_FILTER", searchFilter);
		args.putString("SEARCH_ITEM" , searchItem);
		args.putStringArray("SEARCH_LDAP_PROPERTY" , ldapProperty);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);
		
		mSelecte_Entry = mEntry;
		fragment.mSelecte_LdapEntry = mLdapEntry;
		
		window_mode = SELECTED;

		mInputManualDest = manualInput;

		return fragment;
	}

	@Override
	public void onPause() {
		// Guarded because mAdapter can be null here; after this clearing, getSelectedEntryCount
		// adds one only if mInputManualDest is still true.
		if(mAdapter != null)
		mAdapter.mSelectedEntry.clear();
		mSelecte_LdapEntry = null;
		mSelecte_Entry = null;
		super.onPause();
	}

	@Override
	protected void onClickOk() {
		// OK does not close the dialog itself; the receiver for this event in mFaxUIEventMap sends
		// the close-screen request.
		Buzzer.play(0);
		UIManager manager = getUIManager();

		UIEvent eventEx = new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, null);
		manager.sendUIEvent(eventEx);
	}

	@Override
	protected void onClickEntry(int position, long id) {	
		Buzzer.play(0);
		// Stored even when the tapped row turns out to have no entry.
		mPosition = position;

		// A null item leaves the tap with only the buzzer and the stored position.
		LdapEntry entry = mAdapter.getItem(position);

		LdapEntry[] entrys = new LdapEntry[]{ entry };

        if(entry != null){
			notifyChangeDestinationSetting();

			// The add request carries the single entry as an array and an empty option set,
			// whereas the address-book variant passes DUP_IGNORE.
			ParamSet param = new ParamSet();
			param.putString("FRAGMENT_TAG", mTarget);
			param.put("LDAP_ENTRIES", entrys);
			param.put("ADD_ADDRESS_OPTION", EnumSet.noneOf(FaxUIEventId.AddAddressOption.class));
			UIEvent event = new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_LDAP, param);
			getUIManager().sendUIEvent(event);
	        
	        // RESULT is read back from the same ParamSet after sendUIEvent returns, so the handler
	        // reports through it; an absent key counts as failure and leaves the selection alone.
	        Boolean result = param.getBoolean("RESULT", false);
	        // Success makes getSelectedEntryCount count one pending destination through
	        // mSelecte_LdapEntry.
	        if( result ) { 
	        	//選択を解除する
	        	mAdapter.toggleSelectedItem(position, false);
	        	//選択されたエントリを記録しておく
	        	mSelecte_LdapEntry = entry;
	        }
	    	// Redraws the list whether or not the add succeeded.
	    	mAdapter.notifyDataSetChanged();
		}

	}
	
	@Override
	protected void closeSelf() {
        // Unlike the close-search-component receiver, no IS_ANIMATION key is set here.
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        
		UIManager manager = getUIManager();
		UIEvent event = new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param);
        manager.sendUIEvent(event);
	}

	@Override
	protected GenericId[] getActions() {
	    // Actions this dialog subscribes to; getActionReceiver returns null for any of them that
	    // none of the three maps holds, such as UIEVENT_CONFIRM_CLOSE.
	    return new GenericId[] { FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,
	            LocalUIEventId.UIEVENT_CONFIRM_CLOSE,
	            UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE,
	            LocalUIEventId.UIEVENT_CONFIRM_PRESS,
	            LocalUIEventId.UIEVENT_LOGIN_PRESS,
	            LocalUIEventId.UIEVENT_LOGIN_CANCEL
	    };
	}
	
	/**
	 * マップからUIEventReceiverを返す。
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
	    // Tries UIEventId, then FaxUIEventId, then LocalUIEventId. An EnumMap returns null for a
	    // key of another enum type instead of throwing, so one GenericId can be probed against
	    // each map in turn.
	    UIEventReceiver receiver = mUIEventMap.get(action);
	    if( receiver == null ) {
	        receiver = mFaxUIEventMap.get(action);
	        if( receiver == null ) {
	            UIEventReceiver localReceiver = mLocalUIEventMap.get(action);
	            receiver = (localReceiver != null) ? localReceiver : null;
	        }
	    }
	    return receiver;
	}

	/**
	 * UIEventId用マップ。
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
	    {
	        // Shows the dialog's content only once the popup window reports it has finished
	        // appearing.
	        put(UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE, new UIEventReceiver() {
	            @Override
	            public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_SHOW_POPUPWINDOW_COMPLETE");
	                onShow();
	            }
	        });
	    }
	};

	/**
	 * FaxUIEventId用マップ。
	 */
	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
	    {
	        // Closes without animation by handing this fragment and IS_ANIMATION false to
	        // UIEVENT_CLOSE_SCREEN.
	        put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, new UIEventReceiver() {
	            @Override
	            public void onReceiveUIEvent(UIEvent event) {
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT", FaxLdapSearchForConfirmSendAddressFragment.this);
                    param.put("IS_ANIMATION", false);
                    
	                UIManager manager = getUIManager();
	                UIEvent e = new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param);
                    manager.sendUIEvent(e);
	            }
	        });
	    }
	};
	
	/**
	 * LocalUIEventId用マップ。
	 */
	final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(LocalUIEventId.class) {
		{
			// These receivers forward to confirmPress, loginPress and calcelPress, none of which
			// is defined in this class.
			put(LocalUIEventId.UIEVENT_CONFIRM_PRESS, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					confirmPress();
				}
				});
			put(LocalUIEventId.UIEVENT_LOGIN_PRESS, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					loginPress(event);
				}
				});
			put(LocalUIEventId.UIEVENT_LOGIN_CANCEL, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					calcelPress();
				}
				});
		}
	};

	@Override
	protected int getSelectedEntryCount(){
		UIManager manager = getUIManager();
		FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder)manager.getSmartAppApplication().getDestinationSettingDataHolder();

		// Example: with 3 destinations held and mSelecte_LdapEntry set the result is 4; with no
		// entry, an empty adapter selection and no manual input it stays 3. At most one is ever
		// added.
		int SelectedEntryCount = destinationSetting.getALLDestinationSendConfirm();

		//選択中の宛先も手入力宛先もない場合は加算しない
		if(mSelecte_Entry == null && mSelecte_LdapEntry == null && mAdapter.mSelectedEntry.isEmpty() && (mInputManualDest == false)){
			return SelectedEntryCount;
		}else{
			return SelectedEntryCount + 1;
		}
	}
}
