/*
 * Adapts the address-book search dialog for the send-confirmation screen. The factories store
 * search arguments and set static state: the chosen entry, chosen LDAP entry, top-screen flag and
 * manual-input flag. onCreate picks FAX or IFAX from the search filter, and tapping an entry sends
 * an add request with DUP_IGNORE. The private adapter sends UIEVENT_SELECT_STANBYFILE_ADDRESSBOOK
 * on every isEnabled, isLoading and getCount call and reads the returned COUNT. With that answer,
 * rows in use by a standby file are disabled and a negative COUNT shows the list as loading and
 * empty. Events resolve through three enum-keyed maps, and a deselect event undoes the last tapped
 * selection.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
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
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;

/**
 * 送信確認画面で宛先を選択するアドレス帳検索ダイアログクラス。
 * FaxSearchFragmentを継承している。
 */
public class FaxSearchForConfirmSendAddressFragment extends FaxSearchFragment{
	
	private static final String TAG = "UI:COM:FSFPPU";

	/**
	 * Static, so the most recent newInstance call sets it for every instance; while true,
	 * getSelectedEntryCount adds one.
	 */
	private static boolean mInputManualDest = false;

	/**
	 * Static LDAP entry chosen on the confirmation screen. It is set by both factories but not
	 * cleared in onPause, so it keeps getSelectedEntryCount adding one until a factory replaces
	 * it.
	 */
	private static LdapEntry mTarget_LdapEntry = null;
	
	/**
	 * Factory taking a list of condition maps; mTarget_Entry and setIsTop are assigned from a
	 * static context, so they are class-level and shared with any other instance.
	 */
	public static Fragment newInstance(String target, String[] searchFilter,ArrayList<HashMap<String, Object>> searchConditions, 
			jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mEntry,LdapEntry mLdapEntry,boolean isTopScr,boolean manualInput) {
		Fragment fragment = new FaxSearchForConfirmSendAddressFragment();
		Bundle args = new Bundle();
		args.putString("TARGET_TAG", target);
		args.putStringArray("SEARCH_FILTER", searchFilter);
		args.putSerializable("SEARCH_CONDITIONS",searchConditions);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);
		
		mTarget_Entry = mEntry;
		mTarget_LdapEntry = mLdapEntry;
		setIsTop(isTopScr);
		
		mInputManualDest = manualInput;
		
		return fragment;
	}
	
	/**
	 * Variant storing a single SEARCH_ITEM string instead of the condition list; the static state
	 * is set the same way.
	 */
	public static Fragment newInstance(String target, String[] searchFilter, String searchItem,
			jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mEntry,LdapEntry mLdapEntry,boolean isTopScr,boolean manualInput) {

		Fragment fragment = new FaxSearchForConfirmSendAddressFragment();
		Bundle args = new Bundle();
		args.putString("TARGET_TAG", target);
		args.putStringArray("SEARCH_FILTER", searchFilter);
		args.putString("SEARCH_ITEM" , searchItem);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);

		mTarget_Entry = mEntry;
		mTarget_LdapEntry = mLdapEntry;
		setIsTop(isTopScr);
		mInputManualDest = manualInput;

		return fragment;
	}
	
	/**
	 * Destination kind used in the standby-file query and the cloud-fax check; stays FAX when the
	 * filter names neither number kind.
	 */
	private DestinationKind mDestinationKind = DestinationKind.FAX;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 検索フィルタから宛先種別を決める
		for (String filter : mSearchFilter) {
			// The first matching filter decides: for {"hasIFaxNumber", "hasFaxNumber"} the loop
			// stops at the first element and chooses IFAX.
			if ("hasFaxNumber".equals(filter)) {
				mDestinationKind = DestinationKind.FAX;
				break;
			}
			if ("hasIFaxNumber".equals(filter)) {
				mDestinationKind = DestinationKind.IFAX;
				break;
			}
		}
	}
	
	@Override
    public void onPause() {
        // Clears only the adapter selection and mTarget_Entry; mTarget_LdapEntry and
        // mInputManualDest keep their values.
        if(mAdapter != null)
			mAdapter.mSelectedEntry.clear();
		mTarget_Entry = null;
        super.onPause();
    }

	@Override
	protected int getSelectedEntryCount(){
		UIManager manager = getUIManager();
		FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder)manager.getSmartAppApplication().getDestinationSettingDataHolder();

		// Example: a total of 2 with only an adapter selection gives 3. With no entries, no
		// adapter selection and no manual input it stays 2.
		int SelectedEntryCount = destinationSetting.getALLDestinationSendConfirm();

		//選択中の宛先も手入力宛先もない場合は加算しない
		if(mTarget_Entry == null && mTarget_LdapEntry == null && mAdapter.mSelectedEntry.isEmpty() && (mInputManualDest == false)){
			return SelectedEntryCount;
		}else{
			return SelectedEntryCount + 1;
		}
	}

	@Override
	protected void onClickOk() {
		Buzzer.play(0);

		// Taps while the UI manager is not touchable are only logged, though the buzzer has
		// already sounded.
		if(!getUIManager().isTouchable()){
			Logger.d(TAG,"Ignore Click");
		}else{
			UIManager manager = getUIManager();
			UIEvent eventEx = new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, null);
			manager.sendUIEvent(eventEx);
		}
	}
	
	/**
	 * エントリーをタッチした際の処理。
	 * 
	 */
	@Override
	protected void onClickEntry(int position, long id) {
		Buzzer.play(0);

		// The entry is wrapped in an array because the add request carries ADDRESSBOOK_ENTRIES as
		// an array; a null row is rejected with an exception.
		jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[] entrys = new jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[] { mAdapter.getItem(position) };
    	if( entrys[0] == null ) {
    		throw new NullPointerException("Invalid parameter: FaxSearchForConfirmSendAddressFragment.onClickEntry");
		}
    	String line = entrys[0].getSelectLine();
    	FaxDestinationSettingDataHolder destSetting =(FaxDestinationSettingDataHolder) getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
		// The row is marked and remembered in all cases but one: a CLOUD_FAX line with cloud fax
		// disabled while listing FAX. For example, line CLOUD_FAX, cloud fax off and kind FAX
		// leave it unmarked, yet the add request below is still sent.
		if( !"CLOUD_FAX".equals(line) || destSetting.checkCloudFaxEnabeled() || mDestinationKind != DestinationKind.FAX) {
	        mAdapter.toggleSelectedItem(position, false, true);
	        mPosition = position;
		}
        
		ParamSet params = new ParamSet();
		// Uses the fixed tag FRAGMENT_ADDRESS_CONFIRM_SEND rather than the TARGET_TAG argument.
		params.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESS_CONFIRM_SEND");
		params.put("ADDRESSBOOK_ENTRIES", entrys);
		params.put("ADD_ADDRESS_OPTION", EnumSet.of(FaxUIEventId.AddAddressOption.DUP_IGNORE));
		UIEvent event = new UIEvent(getActivity(),FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK, params);
        getUIManager().sendUIEvent(event);
		
		// Redraws so the toggled selection shows.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void closeSelf() {
        // Closes with the default animation, since IS_ANIMATION is not set, unlike the
        // close-search-component receiver.
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", FaxSearchForConfirmSendAddressFragment.this);
        
		UIManager manager = getUIManager();
		UIEvent event = new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param);
        manager.sendUIEvent(event);
	}

	@Override
	protected GenericId[] getActions() {
	    // The standby-file update and deselect events come from outside this dialog and refresh
	    // its rows or undo its selection.
	    return new GenericId[] { FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, 
	            FaxUIEventId.UIEVENT_UPDATE_STANBYFILE_ADDRESSBOOK,
	            FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION,
	            LocalUIEventId.UIEVENT_CONFIRM_CLOSE,
	            UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE };
	}
	
	/**
	 * マップからUIEventReceiverを返す。
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
	    // Same lookup order as the LDAP dialog; EnumMap.get returns null for a key of another enum
	    // type, so each map can be probed safely.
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
			//宛先の選択解除
			put(FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// mPosition -1 means there is nothing to undo, so repeated deselect events
					// toggle the row only once.
					if(mPosition > -1) {
						mAdapter.toggleSelectedItem(mPosition, false, true);
						mPosition = -1;
					}
					mAdapter.notifyDataSetChanged();
				}
			});

	        put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, new UIEventReceiver() {
	            @Override
	            public void onReceiveUIEvent(UIEvent event) {
	                ParamSet param = new ParamSet();
	                param.put("FRAGMENT", FaxSearchForConfirmSendAddressFragment.this);
	                param.put("IS_ANIMATION", false);
	                
	                UIManager manager = getUIManager();
	                UIEvent e = new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param);
	                manager.sendUIEvent(e);
	            }
	        });
	        
	        // Only redraws; the adapter re-queries standby-file state in isEnabled, isLoading and
	        // getCount during the redraw.
	        put(FaxUIEventId.UIEVENT_UPDATE_STANBYFILE_ADDRESSBOOK, new UIEventReceiver() {
	            @Override
	            public void onReceiveUIEvent(UIEvent event) {
	                mAdapter.notifyDataSetChanged();
	            }
	        });
	    }
	};
	
	
	@Override
	protected FaxSearchAddressBookAdapter createAdapter() {
        // Replaces the parent's adapter with one that checks standby-file usage.
        return new LocalAddressAdapter(getActivity(), getUIManager(), mIconType, mSearchFilter);
    }

    /**
     * Each query builds a fresh ParamSet, sends the standby-file event and reads COUNT after
     * sendUIEvent returns, so the answer must be written synchronously into that ParamSet.
     */
    private class LocalAddressAdapter extends FaxSearchAddressBookAdapter {

        public LocalAddressAdapter(Activity activity, UIManager manager, AddressBookAdapter.IconType iconType,
                String[] searchFilter) {
            super(activity, manager, iconType, searchFilter);
        }
        
        @Override
        public boolean isEnabled(int position) {
            
            // A null row is disabled. For an entry, the query carries the destination kind and
            // entry id. COUNT above 0 disables the row, and an absent COUNT defaults to 1 with the
            // same effect. Only a COUNT of 0 or less defers to the parent.
            boolean result = false;
            jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry = getItem(position);
            if (entry != null) {

                ParamSet params = new ParamSet();
                params.put("DESTINATION_KIND", mDestinationKind);
                params.put("ENTRY_ID", entry.getEntryId());

                UIManager manager = FaxSearchForConfirmSendAddressFragment.this.getUIManager();
                UIEvent event = new UIEvent(null, FaxUIEventId.UIEVENT_SELECT_STANBYFILE_ADDRESSBOOK, params);
                manager.sendUIEvent(event);
                
                // 待機中ファイルで使用中の宛先は選択できない
                int count = params.getInt("COUNT", 1);
                if (count > 0) {
                    result = false;
                } else {
                    result = super.isEnabled(position);
                }
            }
            return result;
        }

        @Override
        public boolean isLoading() {
            
            // Sent without an entry id; a negative COUNT means loading. The default here is 0, so
            // an absent answer leaves the decision to the parent.
            boolean result = false;
            
            ParamSet params = new ParamSet();
            
            UIManager manager = FaxSearchForConfirmSendAddressFragment.this.getUIManager();
            UIEvent event = new UIEvent(null, FaxUIEventId.UIEVENT_SELECT_STANBYFILE_ADDRESSBOOK, params);
            manager.sendUIEvent(event);
            
            int count = params.getInt("COUNT", 0);
            if (count < 0) {
                result = true;
            } else {
                result = super.isLoading();
            }
            
            return result;
        }

        @Override
        public int getCount() {
            
            // Negative COUNT yields 0 rows, matching isLoading reporting true. COUNT 0 or more, or
            // no answer, shows the parent's row count.
            ParamSet params = new ParamSet();

            UIManager manager = FaxSearchForConfirmSendAddressFragment.this.getUIManager();
            UIEvent event = new UIEvent(null, FaxUIEventId.UIEVENT_SELECT_STANBYFILE_ADDRESSBOOK, params);
            manager.sendUIEvent(event);
            
            int count = params.getInt("COUNT", 0);
            if (count >= 0) {
                return super.getCount();
            } else {
                return 0;
            }
        }
    }
}
