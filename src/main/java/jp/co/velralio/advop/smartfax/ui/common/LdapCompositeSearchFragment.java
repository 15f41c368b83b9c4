/*
 * Lets the user fill several LDAP search fields, each with its own match method, and opens the
 * LDAP result popup with them. onCreate unpacks the target, filter and an LDAP property array from
 * the arguments made by newInstance. The property array gives the server name, search base and
 * bind setting kept in mLdapServerInfo, plus up to three attribute labels that decide which extra
 * fields appear. On OK the filled fields become condition maps. If isDispLdapLoginDialog asks for
 * a login, the maps are parked and a name and password dialog is shown, and its login event later
 * resumes the search with the typed credentials.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.addressbook.CompositeSearchFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.MachineStatus;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapSearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapServerInfo;

public class LdapCompositeSearchFragment extends CompositeSearchFragment {

	/**
	 * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
	 */
	static final String ARGS_TARGET_TAG = "TARGET_TAG";
	static final String ARGS_SEARCH_FILTER = "SEARCH_FILTER";
	static final String ARGS_SEARCH_LDAP_PROPERTY = "SEARCH_LDAP_PROPERTY";

	/**
	 * Conditions built on OK while the login dialog is open; loginPress reads them back to run the
	 * search once credentials arrive.
	 */
	private ArrayList<HashMap<String, Object>> mCompositeSearchConditionList = null;
	/**
	 * Set when this screen shows the login dialog and cleared by the first login or cancel event
	 * handled, so a repeated event or one from another dialog is ignored.
	 */
	private boolean mIsDispLdapLoginDialogComposite = false;

	String mTarget;
	String[] mSearchFilter;
	String[] mLdapProperty;
	/**
	 * Filled from mLdapProperty in onCreate; user id and password start empty and change only in
	 * loginPress and cancelPress.
	 */
	LdapServerInfo mLdapServerInfo = new LdapServerInfo();

	/**
	 * ldapProperty needs at least ten entries, since this class reads it at indexes 0 to 4, 8 and
	 * 9.
	 */
	public static Fragment newInstance(String target, String[] searchFilter, String[] ldapProperty) {
		Fragment fragment = new LdapCompositeSearchFragment();

		Bundle args = new Bundle();
		// アドレス帳アクセス先
		args.putString(ARGS_TARGET_TAG, target);
		// フィルタ
		args.putStringArray(ARGS_SEARCH_FILTER, searchFilter);
		// 認証時LDAP指定情報
		args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, ldapProperty);
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		// Without arguments the three fields stay null; getItemIds and isDispLdapLoginDialog index
		// mLdapProperty directly, so they need it set here.
		if (args != null) {
			mTarget = args.getString(ARGS_TARGET_TAG);
			mSearchFilter = args.getStringArray(ARGS_SEARCH_FILTER);
			mLdapProperty = args.getStringArray(ARGS_SEARCH_LDAP_PROPERTY);

			// Index 0 is the server name, 1 the search base and 8 the bind setting; the
			// credentials start empty until the login dialog supplies them.
			if (mLdapProperty != null) {
				mLdapServerInfo.setServerName(mLdapProperty[0]);
				mLdapServerInfo.setSearchBase(mLdapProperty[1]);
				mLdapServerInfo.setUserId("");
				mLdapServerInfo.setPassword("");
				mLdapServerInfo.setBind(mLdapProperty[8]);
			}
		}
	}

	/**
	 * A destination of "japan" defaults to INCLUDE_ONE_WORD; any other value, null included, gives
	 * BEGINNING_WORD, and calling equals on the constant keeps a null destination from throwing.
	 */
	@Override
	protected MatchMethod getInitMatchMethod() {

		SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
		final MachineStatus machine = app.getMachineStatus();
		final String destination = machine.getDestination();

		if ("japan".equals(destination)) {
			return MatchMethod.INCLUDE_ONE_WORD;
		} else {
			return MatchMethod.BEGINNING_WORD;
		}
	}
	
	/**
	 * Gives the string that createSearchConditions passes to setMatchMethod; it covers the six
	 * methods returned by getSupportedMatchMethod, and any other method would map to null.
	 */
	static final Map<MatchMethod, String> MATCH_METHOD_MAP = new EnumMap<MatchMethod, String>(MatchMethod.class) {
		{
			put(MatchMethod.BEGINNING_WORD, "beginningWord");
			put(MatchMethod.END_WORD, "endWord");
			put(MatchMethod.EXACT_MATCH, "exactMatch");
			put(MatchMethod.INCLUDE_ONE_WORD, "includeOneWord");
			put(MatchMethod.EXCLUDE_WORDS, "excludeWords");
			put(MatchMethod.FUZZY_SEARCH, "fuzzySearch");
		}
	};

	@Override
	protected MatchMethod[] getSupportedMatchMethod() {
		return new MatchMethod[] {
				MatchMethod.BEGINNING_WORD,
				MatchMethod.END_WORD,
				MatchMethod.EXACT_MATCH,
				MatchMethod.INCLUDE_ONE_WORD,
				MatchMethod.EXCLUDE_WORDS,
				MatchMethod.FUZZY_SEARCH
		};
	}

	/**
	 * Ids carried by the login dialog's buttons; getActions lists them and mLocalUIEventMap
	 * handles them.
	 */
	enum LocalUIEventId implements GenericId {
		UIEVENT_LOGIN_PRESS,
		UIEVENT_LOGIN_CANCEL
	}

	/**
	 * Gives the search item name written into each condition; the attribute entries are used only
	 * when getItemIds lists those fields.
	 */
	static final Map<LdapSearchItemId, String> SEARCHITEM_MAP = new EnumMap<LdapSearchItemId, String>(
			LdapSearchItemId.class) {
		{
			put(LdapSearchItemId.ITEMID_LDAP_NAME, "name");
			put(LdapSearchItemId.ITEMID_LDAP_MAILADDRESS, "emailAddress");
			put(LdapSearchItemId.ITEMID_LDAP_FAXNUMBER, "faxNumber");
			put(LdapSearchItemId.ITEMID_LDAP_COMPANYNAME, "companyName");
			put(LdapSearchItemId.ITEMID_LDAP_DEPARTMENTNAME, "departmentName");
			put(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE1, "attribute1");
			put(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE2, "attribute2");
			put(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE3, "attribute3");
		}
	};

	/**
	 * Returns the five fixed fields plus one attribute field for each non-empty label at
	 * mLdapProperty[2] to [4], which must be non-null. Example: labels "Dept", "", "Room" give
	 * seven ids, name through department, then ATTRIBUTE1 and ATTRIBUTE3.
	 */
	@Override
	protected SearchItemId[] getItemIds() {
		final SearchItemId[] item = new SearchItemId[] {
				LdapSearchItemId.ITEMID_LDAP_NAME,
				LdapSearchItemId.ITEMID_LDAP_MAILADDRESS,
				LdapSearchItemId.ITEMID_LDAP_FAXNUMBER,
				LdapSearchItemId.ITEMID_LDAP_COMPANYNAME,
				LdapSearchItemId.ITEMID_LDAP_DEPARTMENTNAME
		};

		List<SearchItemId> itemList = new ArrayList<SearchItemId>();
		itemList.addAll(Arrays.asList(item));

		if (!mLdapProperty[2].isEmpty()) {
			// 属性1
			itemList.add(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE1);
		}
		if (!mLdapProperty[3].isEmpty()) {
			// 属性2
			itemList.add(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE2);
		}
		if (!mLdapProperty[4].isEmpty()) {
			// 属性3
			itemList.add(LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE3);
		}

		return itemList.toArray(new SearchItemId[itemList.size()]);
	}

	/**
	 * The flag and the parked list are set before the dialog is shown, because the login handler
	 * checks the flag and then reads the list.
	 */
	@Override
	protected void onClickOk(View v, Map<SearchItemId, Pair<String, MatchMethod>> condition) {
		Buzzer.play(0);

		List<String> entriesAttributes = new ArrayList<String>();
		ArrayList<HashMap<String, Object>> list = createSearchConditions(condition);

		if (isDispLdapLoginDialog()) {
			mIsDispLdapLoginDialogComposite = true;
			mCompositeSearchConditionList = list;
			showLdapLoginDialog();
		} else {
			showSearch(list);
		}
	}

	/**
	 * Fixed labels for the five standard fields only; attribute fields have no entry, so
	 * getSearchItemText falls through to the labels in mLdapProperty.
	 */
	static Map<SearchItemId, Integer> LDAP_SEARCHITEM_TEXTID = new HashMap<SearchItemId, Integer>() {
		{
			put(LdapSearchItemId.ITEMID_LDAP_NAME, R.string.txid_fax_findbymulticond_btn_name);
			put(LdapSearchItemId.ITEMID_LDAP_FAXNUMBER, R.string.txid_scmn_t_searchitem_faxnumber);
			put(LdapSearchItemId.ITEMID_LDAP_MAILADDRESS, R.string.txid_fax_findbymulticond_btn_mailaddr);
			put(LdapSearchItemId.ITEMID_LDAP_COMPANYNAME, R.string.txid_fax_findbymulticond_btn_corp_name);
			put(LdapSearchItemId.ITEMID_LDAP_DEPARTMENTNAME, R.string.txid_fax_findbymulticond_btn_dept_name);
		}
	};

	static Map<SearchItemId, String> LDAP_ATTRIBUTE_TEXT = new HashMap<SearchItemId, String>();

	/**
	 * Walks getItemIds in order, so conditions come out in field order, and skips fields with no
	 * entry in condition. Each condition is a fresh HashMap wrapped by an LdapSearchCondition, and
	 * the list holds the raw maps. Example: name and fax number filled give two maps, name first;
	 * nothing filled gives an empty list.
	 */
	protected ArrayList<HashMap<String, Object>> createSearchConditions(
			Map<SearchItemId, Pair<String, MatchMethod>> condition) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		for (SearchItemId id : getItemIds()) {
			Pair<String, MatchMethod> pair = condition.get(id);

			if (pair != null) {
				final String data = pair.first;
				final MatchMethod method = pair.second;

				final HashMap<String, Object> map = new HashMap<String, Object>();
				LdapSearchCondition cond = new LdapSearchCondition(map);

				cond.setMatchMethod(MATCH_METHOD_MAP.get(method));
				cond.setSearchItem(SEARCHITEM_MAP.get(id));
				cond.setSearchData(data);

				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Resource text for the standard fields, the label itself from mLdapProperty[2] to [4] for the
	 * attribute fields, and null for any other id.
	 */
	@Override
	protected CharSequence getSearchItemText(SearchItemId id) {
		final Integer resId = LDAP_SEARCHITEM_TEXTID.get(id);

		if (resId != null) {
			return getResources().getText(resId);
		}

		if (id == LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE1) {
			//属性1
			return mLdapProperty[2];
		} else if (id == LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE2) {
			//属性2
			return mLdapProperty[3];
		} else if (id == LdapSearchItemId.ITEMID_LDAP_ATTRIBUTE3) {
			//属性3
			return mLdapProperty[4];
		}

		return null;
	}

	/**
	 * Passes target, filter, conditions and the property array to the result screen, adds the
	 * current credentials through withLogin, and asks the UI manager to show it as a popup. When
	 * no dialog was needed the credentials are the empty strings set in onCreate or cancelPress.
	 */
	void showSearch(ArrayList<HashMap<String, Object>> searchConditions) {
		ParamSet param = new ParamSet();
		param.put("FRAGMENT",
				withLogin(FaxLdapSearchFragment.newInstance(mTarget, mSearchFilter, searchConditions, mLdapProperty)));
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
	}


	/**
	 * The login typed in this screen goes with the search screen, which reads it on creation.
	 */
	Fragment withLogin(Fragment fragment) {
		fragment.getArguments().putString(LdapServerInfo.KEY_USER_ID, mLdapServerInfo.getUserId());
		fragment.getArguments().putString(LdapServerInfo.KEY_PASSWORD, mLdapServerInfo.getPassword());
		return fragment;
	}

	/**
	 * Both buttons carry this class's LocalUIEventId values, so their results come back through
	 * getActionReceiver; the name field is shown and both fields take up to 128 characters of
	 * plain text.
	 */
	protected void showLdapLoginDialog() {

		PasswordInputFragment.Builder builder = new PasswordInputFragment.Builder()
				.setMessage(R.string.txid_scmn_d_enter_name_pswd)
				.setPositiveButton(R.string.txid_scmn_b_login, LocalUIEventId.UIEVENT_LOGIN_PRESS, true)
				.setNegativeButton(R.string.txid_fax_dialg_btn_cancel, LocalUIEventId.UIEVENT_LOGIN_CANCEL, true)
				.setAppReset(true, true);
		builder.setPasswordLength(128);
		builder.setUserNameLength(128);
		builder.setUserNameDisp(true);
		builder.setAllowedVacancy(true);
		builder.setInputType(InputType.TYPE_CLASS_TEXT);
		DialogFragment dialog = builder.build("KEY_PASSWORD_DIALOG");

		ParamSet paramDialog = new ParamSet();
		paramDialog.put("DIALOG_FRAGMENT", dialog);
		paramDialog.put("FRAGMENT_TAG", "MESSAGE_INPUT_ERROR");
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
	}


	/**
	 * No dialog when bind is "unset" or getDestAddressUseLimitFax returns true. With user
	 * authentication on and a non-administrator: no dialog without a login user or LDAP auth data;
	 * if LDAP is selected, a dialog only when the login user name is empty; if the selection is
	 * null, only when mLdapProperty[9] is empty; a false selection gives none. Otherwise a dialog
	 * when mLdapProperty[9] is null or empty.
	 */
	protected boolean isDispLdapLoginDialog() {
		// bind comes from mLdapProperty[8] in onCreate, and a null there stops the check with an
		// exception instead of being treated as unset.
		if (mLdapServerInfo.getBind() == null) {
			throw new IllegalArgumentException("mLdapServerInfo.getBind() is null");
		}

		SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
		final MachineStatus machine = app.getMachineStatus();

		if ((mLdapServerInfo.getBind().equals("unset")) || (machine.getDestAddressUseLimitFax())) {
			return false;
		} else {
			FaxUIManager uiManager = (FaxUIManager)getUIManager();
			FaxAuthSettingDataHolder faxAuthSettingDataHolder = (FaxAuthSettingDataHolder)uiManager.getSmartAppApplication().getAuthSettingDataHolder();
			jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry loginUser = faxAuthSettingDataHolder.getLoginUserEntry();

			if ((faxAuthSettingDataHolder.isUserAuthSetting()) && (!faxAuthSettingDataHolder.isMachineAdministrator())) {
				if ( (loginUser == null) || (loginUser.getLdapAuthData() == null)) {
					return false;
				}

				// getLdapSelect returns a Boolean, so the null test comes before the comparison to
				// keep unboxing from throwing.
				if ((loginUser.getLdapAuthData().getLdapSelect() != null) && (loginUser.getLdapAuthData().getLdapSelect() == true)) {
					if ((loginUser.getLdapAuthData().getLoginUserName() != null) && (loginUser.getLdapAuthData().getLoginUserName().equals("")))	{
						return true;
					}
				} else if (loginUser.getLdapAuthData().getLdapSelect() == null) {
					if ((mLdapProperty[9] != null) && (mLdapProperty[9].equals(""))) {
						return true;
					}
				}
			} else {
				if ((mLdapProperty[9] == null) || (mLdapProperty[9].equals(""))) {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * The user name comes from PARAM_RESULT_MORE and the password from RESULT in the dialog's
	 * bundle; with no param or bundle nothing runs and the parked conditions stay in place.
	 */
	protected void loginPress(UIEvent event) {
		ParamSet param = event.getParam();
		if ( param != null ) {
			Bundle bundle = param.getBundle("PARAM_BUNDLE");
			if ( bundle != null ) {
				mLdapServerInfo.setUserId(bundle.getString("PARAM_RESULT_MORE"));
				mLdapServerInfo.setPassword(bundle.getString("RESULT"));
				showSearch(mCompositeSearchConditionList);
			}
		}
	}

	/**
	 * Empties the credentials so a later search without a dialog sends none; the parked conditions
	 * are replaced on the next OK.
	 */
	protected void cancelPress() {
		mLdapServerInfo.setUserId("");
		mLdapServerInfo.setPassword("");
	}


	@Override
	protected GenericId[] getActions() {
		return new GenericId[] { 
				LocalUIEventId.UIEVENT_LOGIN_PRESS,
				LocalUIEventId.UIEVENT_LOGIN_CANCEL				
		};
	}

	/**
	 * An instance field because the receivers read and change this fragment's state. Each one
	 * clears the flag before acting, so only the first event after onClickOk opens the dialog is
	 * handled.
	 */
	final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(
			LocalUIEventId.class) {
		{
			put(LocalUIEventId.UIEVENT_LOGIN_PRESS, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					if(mIsDispLdapLoginDialogComposite){
						mIsDispLdapLoginDialogComposite = false;
						loginPress(event);
					}
				}
			});
			put(LocalUIEventId.UIEVENT_LOGIN_CANCEL, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					if(mIsDispLdapLoginDialogComposite){
						mIsDispLdapLoginDialogComposite = false;
						cancelPress();
					}
				}
			});
		}
	};

	/**
	 * Null for any action other than the two login events.
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		UIEventReceiver receiver = mLocalUIEventMap.get(action);
		if (receiver != null)
			return receiver;

		return null;
	}

}
