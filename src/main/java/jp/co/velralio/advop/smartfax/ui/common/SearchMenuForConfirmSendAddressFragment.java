/*
 * Search menu shown while confirming send addresses, opening address-book or LDAP search popups.
 * The static factories put the target kind, search kind, title and LDAP properties into arguments,
 * and store the address-book entry, LDAP entry and manual-input flag in static fields. Those
 * fields are shared by every instance, so the most recent factory call wins. onCreateView uses a
 * back button as the confirm control when a title is set and an OK button otherwise. A list tap
 * looks up a runnable by item id, and each runnable opens a name, destination-type or composite
 * search fragment, passing the static targets along. The close-search event closes this screen
 * without animation.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;

public class SearchMenuForConfirmSendAddressFragment extends SearchMenuFragment {
	/**
	 * Static, so a later factory call overwrites the values seen by fragments created earlier.
	 */
	static jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mTarget_Entry = null;
	static LdapEntry mTarget_LdapEntry = null;
	static boolean mInputManualDest = false;

	@SuppressWarnings("serial")
	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {{
		put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT, new UIEventReceiver() {

			@Override
			public void onReceiveUIEvent(UIEvent event) {
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", SearchMenuForConfirmSendAddressFragment.this);
				// Closes without animation, unlike closeSelf, which sends no IS_ANIMATION key.
				param.put("IS_ANIMATION", false);
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				
			}
		});
	}};

	/**
	 * インスタンス生成（ポップアップ表示）
	 * @param type 機能種別
	 * @param searchKind 検索種別
	 * @param isDestList グループを含める場合true
     * @param entry アドレス帳エントリ
     * @param ldapentry LDAPエントリ
     * @param manualInput 手入力機能表示対応フラグ
     * @return コンポーネント
	 * */
	public static Fragment newInstance(final String type, final String searchKind, boolean isDestList,
			jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry, LdapEntry ldapentry, boolean manualInput) {
		Fragment fragment = new SearchMenuForConfirmSendAddressFragment();
		
		Bundle args = new Bundle();
		args.putString("TARGET_TAG", type);
		args.putString("SEARCH_KIND", searchKind);
		args.putBoolean("INCLUDE_GROUPS", isDestList);
		// TITLE is stored as null here, so the popup always gets the default title and the OK
		// button.
		args.putString("TITLE",null);
		args.putStringArray("SEARCH_LDAP_PROPERTY",null);
		// Only this popup factory sets POPUPMODE; both slide factories leave it unset.
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		
		mTarget_Entry = entry;
		mTarget_LdapEntry = ldapentry;
		
		fragment.setArguments(args);
        // Stored statically after setArguments, like the entries, so it also follows the most
        // recent factory call.
        mInputManualDest= manualInput;
		return fragment;
	}

	/**
	 * インスタンス生成（スライド表示）
	 * @param type 機能種別
	 * @param searchKind 検索種別
	 * @param title タイトル名
	 * @param isDestList グループを含める場合true
     * @param entry アドレス帳エントリ
     * @param ldapentry LDAPエントリ
     * @param manualInput 手入力機能表示対応フラグ
     * @return コンポーネント
	 * */
	public static Fragment newSlideInstance(final String type, final String searchKind, 
			final String title, boolean isDestList, jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry, LdapEntry ldapentry, boolean manualInput) {
		Fragment fragment = new SearchMenuForConfirmSendAddressFragment();
		
		Bundle args = new Bundle();
		args.putString("TARGET_TAG", type);
		args.putString("SEARCH_KIND", searchKind);
		args.putBoolean("INCLUDE_GROUPS", isDestList);
		args.putString("TITLE",title);
		args.putStringArray("SEARCH_LDAP_PROPERTY",null);
		
		mTarget_Entry = entry;
		mTarget_LdapEntry = ldapentry;
		
		fragment.setArguments(args);
        mInputManualDest= manualInput;
		return fragment;
	}

	/**
	 * インスタンス生成（LDAP検索プロパティ指定のスライド表示）
	 * @param type 機能種別
	 * @param searchKind 検索種別
	 * @param title タイトル名
	 * @param properties LDAP検索プロパティ
     * @param entry アドレス帳エントリ
     * @param ldapentry LDAPエントリ
     * @param manualInput 手入力機能表示対応フラグ
     * @return コンポーネント
	 * */
	public static Fragment newSlideInstance(final String type, final String searchKind, 
			final String title, final String[] properties, 
			jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry, LdapEntry ldapentry,boolean manualInput) {
		Fragment fragment = new SearchMenuForConfirmSendAddressFragment();
		
		Bundle args = new Bundle();
		args.putString("TARGET_TAG", type);
		args.putString("SEARCH_KIND", searchKind);
		// Groups are always excluded when LDAP properties are given.
		args.putBoolean("INCLUDE_GROUPS", false);
		args.putString("TITLE", title);
		args.putStringArray("SEARCH_LDAP_PROPERTY", properties);
		mTarget_Entry = entry;
		mTarget_LdapEntry = ldapentry;
		fragment.setArguments(args);
        mInputManualDest= manualInput;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// レイアウトXMLよりViewを作成
        View v = inflater.inflate(R.layout.smartfax_searchmenu, container, false);
        
        // タイトル
        TextView title = (TextView) v.findViewById(R.id.popup_title);
        
        // OKボタン＆←ボタン
        View ok = v.findViewById(R.id.popup_btok);
        View back = v.findViewById(R.id.popup_btback);
        
        // タイトルが指定されている場合
        if (!TextUtils.isEmpty(mTitle)) {
        	title.setText(mTitle);
        	
        	ok.setVisibility(View.GONE);
        	back.setVisibility(View.VISIBLE);
        	mOkButton = back;
        	mOkButton.setOnClickListener(mOnClickOk);
        	
        	ViewGroup.MarginLayoutParams viewMargin = (ViewGroup.MarginLayoutParams)title.getLayoutParams();
        	// Sets the left margin and the start margin to the same value, so the title keeps its
        	// inset whichever way the layout resolves start.
        	viewMargin.leftMargin = 94;
        	viewMargin.setMarginStart(viewMargin.leftMargin);
        	title.setLayoutParams(viewMargin);
        }
        // 通常状態の場合
        else {
        	// With no title, the fixed search title and the OK button are used instead.
        	title.setText(R.string.txid_fax_findaddr_ttl);
	        
	        ok.setVisibility(View.VISIBLE);
	        back.setVisibility(View.GONE);
	        mOkButton = ok;
	        mOkButton.setOnClickListener(mOnClickOk);
        }
        
        mList = (ListView) v.findViewById(R.id.popup_listview);
        mList.setAdapter(mAdapter);
        // Item clicks go to the action map below, not to a listener in the superclass.
        mList.setOnItemClickListener(mOnItemClickInPrintPerUser);
        
        return v;
	}
	
	/**
	 * アクションリスナのリスト.
	 * @return リスト.
	 */
	@Override
	protected GenericId[] getActions() {
		// Only the close-search event is subscribed, matching the single entry in mFaxUIEventMap.
		return new GenericId[] { FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId eventid) {
		// Events outside mFaxUIEventMap yield null.
		UIEventReceiver r = mFaxUIEventMap.get(eventid);
		if (r == null) {
			r = null;
		}
		return r;
	}

	@Override
	void closeSelf() {
		ParamSet param = new ParamSet();
		// 本画面を閉じる
		param.put("FRAGMENT", this);
		// Sends only FRAGMENT, leaving animation to the close handler's default.
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
	}

    final AdapterView.OnItemClickListener mOnItemClickInPrintPerUser = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        	// Ignores taps on disabled rows or while the UI is not touchable.
        	if (view.isEnabled() == false || getUIManager().isTouchable() == false) {
        		return;
        	}
            // Touch is switched off before the action runs, so a second tap arriving meanwhile is
            // dropped by the check above.
            getUIManager().setTouchable(false);
            // The row id picks the action: 10 to 12 open address-book searches and 30 to 32 open
            // LDAP searches; any other id runs nothing.
            final Runnable r = mActionMapInConfirmSendAddress.get((int) id);
            if (r != null) {
                r.run();
            }
        }
    };
    
    /** 検索メニュー項目ごとの処理 */
    final SparseArray<Runnable> mActionMapInConfirmSendAddress = new SparseArray<Runnable>(){{
    	/** 名前検索 */
        put(10, new Runnable(){
			@Override
			public void run() {
	            // ボタン押下音再生
	            Buzzer.play(0);
	            
	        	ParamSet param = new ParamSet();
	        	// A name search passes "name" as its search kind, where the destination-type
	        	// search below passes getAddressType().
	        	param.put("FRAGMENT",
	        			FaxSearchForConfirmSendAddressFragment.newInstance(mTarget, createSearchFilter(), "name", mTarget_Entry, mTarget_LdapEntry, false, mInputManualDest)
	        			);
	        	getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
			}
		});
    	/** 宛先種別検索 */
        put(11, new Runnable(){
			@Override
			public void run() {
	            // ボタン押下音再生
	            Buzzer.play(0);

	            ParamSet param = new ParamSet();
	            param.put("FRAGMENT",
	                    FaxSearchForConfirmSendAddressFragment.newInstance(mTarget, createSearchFilter(), getAddressType(), mTarget_Entry, mTarget_LdapEntry, false, mInputManualDest)
	                    );
	            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
			}
		});
    	/** 複合検索 */
        put(12, new Runnable(){
			@Override
			public void run() {
	            // ボタン押下音再生
	            Buzzer.play(0);
	            
	        	ParamSet param = new ParamSet();
	        	// The composite search takes no search-kind argument, since it builds its
	        	// conditions itself.
	        	param.put("FRAGMENT",
	        			FaxCompositeSearchForConfirmSendAddressFragment.newInstance(mTarget, createSearchFilter(), mTarget_Entry, mTarget_LdapEntry, mInputManualDest)
	        			);
	        	getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
			}
		});
    	/** LDAP名前検索 */
        put(30, new Runnable(){
			@Override
			public void run() {
	            // ボタン押下音再生
	            Buzzer.play(0);
	            
	        	ParamSet param = new ParamSet();
	        	// LDAP searches use getLdapSearchFilter() and mLdapProperty instead of the
	        	// address-book filter.
	        	param.put("FRAGMENT",
	        			FaxLdapSearchForConfirmSendAddressFragment.newInstance(mTarget, getLdapSearchFilter(), "name", mLdapProperty, mTarget_Entry, mTarget_LdapEntry, mInputManualDest)
	        			);
	        	getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
			}
		});
    	/** LDAP宛先種別検索 */
        put(31, new Runnable(){
			@Override
			public void run() {
	            // ボタン押下音再生
	            Buzzer.play(0);
	            
	            ParamSet param = new ParamSet();
	            // Same as the LDAP name search except that the kind comes from
	            // getLdapAddressType().
	            param.put("FRAGMENT",
	                    FaxLdapSearchForConfirmSendAddressFragment.newInstance(mTarget, getLdapSearchFilter(), getLdapAddressType(), mLdapProperty, mTarget_Entry, mTarget_LdapEntry, mInputManualDest)
	                    );
	            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
			}
		});
    	/** LDAP複合検索 */
        put(32, new Runnable(){
			@Override
			public void run() {
	            // ボタン押下音再生
	            Buzzer.play(0);
	            
	        	ParamSet param = new ParamSet();
	        	param.put("FRAGMENT",
	        			LdapCompositeSearchForConfirmSendAddressFragment.newInstance(mTarget, getLdapSearchFilter(), mLdapProperty, mTarget_Entry, mTarget_LdapEntry, mInputManualDest)
	        			);
	        	getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
			}
		});
    }};
}
