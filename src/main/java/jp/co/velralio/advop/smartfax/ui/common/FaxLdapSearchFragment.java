/*
 * Runs fax and IFax address searches against an LDAP server and turns chosen entries into
 * destinations. A factory stores the search parameters as fragment arguments, and onCreate copies
 * them into fields, into the server connection data and into an inner list adapter that holds
 * results, selection and error state. A search request first decides whether credentials must be
 * asked for in a login dialog, then hands either one condition built from the typed keyword or the
 * stored composite conditions to the adapter. Dialog buttons and app-wide notifications come back
 * as UI events, which are looked up in three event maps. Credentials live in mLdapServerInfo and
 * are blanked on pause, on cancel and when a result dialog is confirmed; the static window_mode is
 * shared by every instance.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.common.AsciiInputFilter;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.addressbook.SearchFragment;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.MachineStatus;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapSearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapServerInfo;

/**
 * Search screen for one LDAP server. It works in two modes: single-item mode searches one field
 * with the typed keyword, and composite mode re-runs a list of prepared conditions.
 */
public class FaxLdapSearchFragment extends SearchFragment {
    private static final String TAG = "UI:AD:FLS";
    /**
     * Adapter error messages checked when the error reason is INTERNAL_ERROR: the first selects
     * the authentication-failed text and lets confirmPress reopen the login dialog, the second
     * selects the time-limit text.
     */
    static final String LDAP_ENTRIES_AUTH_ERROR = "ldap_entries_auth_error";
    static final String LDAP_ENTRIES_TIMEOUT = "ldap_entries_timeout";

    /**
     * Ids for events raised by the dialogs this fragment opens; getActions subscribes to them and
     * mLocalUIEventMap dispatches them.
     */
    enum LocalUIEventId implements GenericId {
        UIEVENT_CONFIRM_CLOSE,     // Confirm dialog close.
        UIEVENT_CONFIRM_PRESS,
        UIEVENT_LOGIN_PRESS,
        UIEVENT_LOGIN_CANCEL,
    };

    /**
     * Search item keys. One of them is held in mSearchItem, is written into LdapSearchCondition as
     * the search item and is looked up in TITLE_MAP.
     */
    public static final String SEARCH_ITEM_NAME = "name";
    public static final String SEARCH_ITEM_FAXNO = "faxNumber";
    public static final String SEARCH_ITEM_IFAXMAIL = "emailAddress";

    public static final String SEARCH_FILTER_FAX = "hasFaxNumber";
    public static final String SEARCH_FILTER_EMAIL = "hasEmailAddress";

    /**
     * Indexes into the ldapProperty argument array: server name, search base DN, bind setting and,
     * in executeLdapSearchOrShowAuthDialog, the configured user name.
     */
    public static final int LDAP_PROPERTY_SERVER_NAME = 0;
    public static final int LDAP_PROPERTY_DN = 1;

    public static final int LDAP_PROPERTY_BIND = 8;
    static final int LDAP_PROPERTY_USER_NAME = 9;

    /**
     * Bind value that lets a search run at once, with no login dialog and no check of the login
     * user.
     */
    static final String LDAP_BIND_UNSET = "unset";

    /**
     * Keys of the argument bundle filled by the newInstance factories and read in onCreate.
     */
    static final String ARGS_TARGET_TAG = "TARGET_TAG";
    static final String ARGS_SEARCH_FILTER = "SEARCH_FILTER";
    static final String ARGS_SEARCH_ITEM = "SEARCH_ITEM";
    static final String ARGS_SEARCH_CONDITIONS = "SEARCH_CONDITIONS";
    static final String ARGS_SEARCH_LDAP_PROPERTY = "SEARCH_LDAP_PROPERTY";
    static final String ARGS_SEARCH_TARGET = "SEARCH_SEARCH_TARGET";

    /**
     * Maximum keyword lengths applied through LengthFilter in setupEdit.
     */
    static final int SEARCH_NAME_MAX_CHARACTOR = 128;
    static final int SEARCH_PHONE_MAX_CHARACTOR = 128;
    static final int SEARCH_ADDRESS_MAX_CHARACTOR = 128;

    /**
     * Input limits passed to the login dialog for user name and password.
     */
    public static final int LDAP_SEARCH__MAX_USER_NAME_CHARACTOR = 128;
    public static final int LDAP_SEARCH_MAX_PASSWORD_CHARACTOR = 128;

    /**
     * Title string per search item, used by getTitle in single-item mode. An item missing here
     * gives an empty title.
     */
    private static final Map<String, Integer> TITLE_MAP = new HashMap<String, Integer>() {
        {
            put(SEARCH_ITEM_NAME, R.string.txid_fax_findaddr_btn_find_by_reg_name);
            put(SEARCH_ITEM_FAXNO, R.string.txid_fax_findaddr_btn_find_by_number);
            put(SEARCH_ITEM_IFAXMAIL, R.string.txid_fax_findaddr_btn_find_by_email_addr);
        }
    };
    /**
     * Target tag taken from the arguments.
     */
    String mTarget;
    String[] mSearchFilter;
    /**
     * Non-null only in composite mode; getTitle, getKeywordList, startSearch,
     * ldapSearchCommandExecute and isShowBackButton all branch on it.
     */
    LdapSearchCondition[] mLdapSearchConditions;
    private String[] mLdapProperty;
    String mSearchItem;
    /**
     * Holds the result list, the selection map and the last error; most result getters below only
     * forward to it.
     */
    FaxLdapSearchAddressBookAdapter mAdapter;
    /**
     * Row index of the last clicked entry, or -1 for none. The deselect event toggles this row
     * back once and resets it to -1.
     */
    protected int mPosition=-1;
    /**
     * Last clicked entry, read by onClickOk in handset mode and by isSelectedItem when window_mode
     * is READY.
     */
    protected LdapEntry mSelecte_LdapEntry=null;
    /**
     * Result list passed to the adapter constructor as the same object.
     */
    List<LdapEntry> entries = new ArrayList<LdapEntry>();
    /**
     * Server name, search base, bind and credentials sent with each search.
     */
    LdapServerInfo mLdapServerInfo = new LdapServerInfo();
    /**
     * Set when confirmPress reopens the login dialog after an authentication error, cleared on
     * cancel and on other errors.
     */
    private boolean mIsUsrNamePwdInput=false;
    /**
     * One-shot flag: when true, the next executeLdapSearchOrShowAuthDialog searches without any
     * credential check and resets it to false. loginPress sets it, and so does an empty-keyword
     * composite search.
     */
    private boolean mIsLoginButtonPressed=false;
    /**
     * Returned by the adapter's isEnabled for every row, so it enables or disables the whole list.
     */
    private boolean isAddressBookClickable = true;

    /**
     * Factory for composite mode: the list of condition maps is stored serialized and converted
     * into LdapSearchCondition objects in onCreate. No search item is stored, so mSearchItem stays
     * null.
     */
    public static Fragment newInstance(String target, String[] searchFilter, ArrayList<HashMap<String, Object>> conditions, String[] ldapProperty) {
        Fragment f = new FaxLdapSearchFragment();
        // Supply search parameters as arguments.
        Bundle args = new Bundle();
        args.putString(ARGS_TARGET_TAG, target);
        args.putStringArray(ARGS_SEARCH_FILTER, searchFilter);
        args.putSerializable(ARGS_SEARCH_CONDITIONS, conditions);
        args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, ldapProperty);

        // Set pop-up fragment parameter.
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        f.setArguments(args);
        // window_mode is static, so this reset applies to every instance, not just the new one.
        window_mode = WINDOW_MODE_TOP;
        return f;
    }

    /**
     * isSelectedItem compares rows with the last clicked entry only while the mode is READY.
     */
    static final int WINDOW_MODE_TOP = 0;
    static final int WINDOW_MODE_READY = 1;
    static int window_mode = WINDOW_MODE_TOP;

    /**
     * Factory for single-item mode: no conditions are stored, so mLdapSearchConditions stays null
     * and the typed keyword drives the search.
     */
    public static Fragment newInstance(String target, String[] searchFilter, String searchItem, String[] ldapProperty) {
        Fragment f = new FaxLdapSearchFragment();
        // Supply search parameters as arguments.
        Bundle args = new Bundle();
        args.putString(ARGS_TARGET_TAG, target);
        args.putStringArray(ARGS_SEARCH_FILTER, searchFilter);
        args.putString(ARGS_SEARCH_ITEM, searchItem);
        args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, ldapProperty);

        // Set pop-up fragment parameter.
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        f.setArguments(args);
        window_mode = WINDOW_MODE_TOP;
        return f;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if(args != null){
            mTarget = args.getString(ARGS_TARGET_TAG);
            mSearchFilter = args.getStringArray(ARGS_SEARCH_FILTER);
            mSearchItem = args.getString(ARGS_SEARCH_ITEM);

            // instanceof is false for a null value, so instances made by the single-item factory
            // skip the conversion and stay out of composite mode.
            if(args.getSerializable(ARGS_SEARCH_CONDITIONS) instanceof ArrayList<?>) {
                ArrayList<HashMap<String, Object>> conditions = (ArrayList<HashMap<String, Object>>) args.getSerializable(ARGS_SEARCH_CONDITIONS);
                mLdapSearchConditions = convertSearchConditions(conditions);
            }
            mLdapProperty = args.getStringArray(ARGS_SEARCH_LDAP_PROPERTY);
            // ldapProperty must hold at least ten elements: indexes 0, 1 and 8 are read here, and
            // index 9 is read later when deciding whether to show the login dialog. User id and
            // password start from the login a composite search passes, else empty, and are
            // filled from the login dialog.
            if (mLdapProperty != null) {
                mLdapServerInfo.setServerName(mLdapProperty[LDAP_PROPERTY_SERVER_NAME]);
                mLdapServerInfo.setSearchBase(mLdapProperty[LDAP_PROPERTY_DN]);
                mLdapServerInfo.setUserId(args.getString(LdapServerInfo.KEY_USER_ID, ""));
                mLdapServerInfo.setPassword(args.getString(LdapServerInfo.KEY_PASSWORD, ""));
                mLdapServerInfo.setBind(mLdapProperty[LDAP_PROPERTY_BIND]);
            }
        }

        // Create list adapter.
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSettingDataHolder =  (FaxDestinationSettingDataHolder)app.getDestinationSettingDataHolder();
        // Set destination kind.
        mDestinationKind = destSettingDataHolder.getSelectedDestinationKind();
        // Adapter and fragment share the entries list; the adapter is then given the current
        // destination setting so rows already chosen show as selected.
        mAdapter = new FaxLdapSearchAddressBookAdapter(getActivity(), getUIManager(), mSearchFilter, entries);
        mAdapter.setDestinationSetting(destSettingDataHolder.getDestinationSetting());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // The user id and password are blanked when the screen leaves the foreground, so a later
        // search that needs a login asks for it again.
        mAdapter.destory();
        mLdapServerInfo.setUserId("");
        mLdapServerInfo.setPassword("");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private DestinationKind mDestinationKind;
    /**
     * Stores the kind in the shared holder and then asks the app to refresh the job settings.
     */
    void setDestinationKind(DestinationKind destinationKind) {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSettingDataHolder =  (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        destSettingDataHolder.setSelectedDestinationKind(destinationKind);
        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
    }

    @Override
    protected CharSequence getTitle() {
        CharSequence cs = "";
        // LDAP Search Complex.
        if (mLdapSearchConditions != null) {
            cs = getResources().getText(R.string.txid_fax_findbymulticond_ttl);
        }
        // Other
        else {
            Integer resId = TITLE_MAP.get(mSearchItem);
            if (resId != null) {
                cs = getResources().getText(resId);
            }
        }
        return cs;
    }

    @Override
    protected List<CharSequence> getKeywordList() {
        List<CharSequence> cs = null;
        // LDAP Search Complex.
        if (mLdapSearchConditions != null) {
            // Create keyword list.
            cs = new ArrayList<CharSequence>();
            for (LdapSearchCondition condition : mLdapSearchConditions) {
                cs.add(condition.getSearchData());
            }
        }
        return cs;
    }

    @Override
    protected boolean getSearchResult() {
        return mAdapter.getResult();
    }

    @Override
    protected SmartAppCmdId.ErrorReason getSearchErrorResult() {
        return mAdapter.getErrorResult();
    }

    @Override
    protected int getSearchResutCount() {
        return mAdapter.getEntryCount();
    }

    @Override
    protected int getSelectedEntryCount() {
        String curTelLineStatus = ((FaxUIManager)getUIManager()).getCurTelLineStatus();
        if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(curTelLineStatus)) {
            return mAdapter.getSelectCountForOnhookHandset();
        } else {
            return mAdapter.getSelectCount();
        }
    }

    @Override
    protected String getSelectedInputType() {
        return mSearchItem;
    }

    @Override
    protected String getSelectedSearchTarget() {
        return "FROMLDAP";
    }

    @Override
    protected boolean isOverUpperLimit() {
        return mAdapter.isOverUpperLimit();
    }

    @Override
    protected void setupEdit(EditText edit) {
        if (SEARCH_ITEM_NAME.equals(mSearchItem)) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] inputFilters = { new InputFilter.LengthFilter(SEARCH_NAME_MAX_CHARACTOR), };
            edit.setFilters(inputFilters);
        }
        else if (SEARCH_ITEM_FAXNO.equals(mSearchItem)) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] inputFilters = { new AsciiInputFilter(),
                    new InputFilter.LengthFilter(SEARCH_PHONE_MAX_CHARACTOR), };
            edit.setFilters(inputFilters);
        }
        else if (SEARCH_ITEM_IFAXMAIL.equals(mSearchItem)) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            InputFilter[] inputFilters = { new AsciiInputFilter(),
                    new InputFilter.LengthFilter(SEARCH_ADDRESS_MAX_CHARACTOR), };
            edit.setFilters(inputFilters);
        }
    }

    @Override
    protected void onClickOk() {
        Buzzer.play(0);
        setDestinationKind(mDestinationKind);
        FaxUIManager uiManager =(FaxUIManager)getUIManager();
        String curTelLineStatus = uiManager.getCurTelLineStatus();
        //Off hook and handset used.
        if(SmartFaxCmdId.TelLineStatus.isOnhookHandset(curTelLineStatus)) {
            Map <String , LdapEntry> entrys =  mAdapter.getSelectEntriesMap();
            if (entrys != null && mSelecte_LdapEntry != null) {
                if(entrys.containsKey(mSelecte_LdapEntry.getFaxNumber())) {
                    notifyDestinatToAddressFragment(mSelecte_LdapEntry);
                }
            }
        }
        getUIManager().sendUIEvent(new UIEvent(getActivity(),
                FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,null));

        closeAll();
    }

    @Override
    protected boolean startSearch(CharSequence input) {
        boolean started = false;
        // Input the search key.
        if (!TextUtils.isEmpty(input))  {
            started = executeLdapSearchOrShowAuthDialog(input);
        }
        // Not input the search key.
        else {
            // LDAP Search Complex.
            if (mLdapSearchConditions != null) {
                mIsLoginButtonPressed=true;
                started = executeLdapSearchOrShowAuthDialog(input);
            }
        }
        return started;
    }

    /**
     * Builds a single search condition from the typed keyword. The match method depends on the
     * machine's destination area: "japan" gives includeOneWord, any other area gives
     * beginningWord. For example, the name item with input "abc" on a Japan machine gives one
     * condition {includeOneWord, name, "abc"}. An unknown item still returns an array of one empty
     * condition. input must not be null.
     */
    LdapSearchCondition[] createLdapSearchParams(CharSequence input) throws NumberFormatException {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        MachineStatus status = app.getMachineStatus();
        String destinationArea = status.getDestination();
        String matchMethod = "includeOneWord";

        if("japan".equals(destinationArea)) {
            matchMethod = "includeOneWord";
        } else {
            matchMethod = "beginningWord";
        }
        // Create search parameter.
        LdapSearchCondition condition = new LdapSearchCondition();
        if (SEARCH_ITEM_NAME.equals(mSearchItem)) {
            condition.setMatchMethod(matchMethod);
            condition.setSearchItem(SEARCH_ITEM_NAME);
            condition.setSearchData(input.toString());
        }
        else if(SEARCH_ITEM_FAXNO.equals(mSearchItem)) {
            condition.setMatchMethod(matchMethod);
            condition.setSearchItem(SEARCH_ITEM_FAXNO);
            condition.setSearchData(input.toString());
        }
        else if (SEARCH_ITEM_IFAXMAIL.equals(mSearchItem)) {
            condition.setMatchMethod(matchMethod);
            condition.setSearchItem(SEARCH_ITEM_IFAXMAIL);
            condition.setSearchData(input.toString());
        }

        return new LdapSearchCondition[] { condition, };
    }

    /**
     * Turns each map into an LdapSearchCondition, keeping the order. conditions must not be null
     * because its size is read first.
     */
    LdapSearchCondition[] convertSearchConditions(ArrayList<HashMap<String, Object>> conditions) {
        LdapSearchCondition[] objs = new LdapSearchCondition[conditions.size()];
        int intIndex = 0;
        for(HashMap<String, Object> condition : conditions) {
            objs[intIndex++] = new LdapSearchCondition(condition);
        }
        return objs;
    }

    @Override
    protected void showZeroResultError() {
    }

    @Override
    protected void showSearchResultErrorDialog(SearchResultError error) {
        int txid = 0;
        switch (error) {
            case LIMIT_OVER:
                txid = R.string.txid_fax_dialg_msg_find_result_over;
                break;
            case SYSTEM_BUSY:
                txid = R.string.txid_fax_dialg_msg_system_busy;
                break;
            case PERMISSION_DENIED:
                txid = R.string.txid_scan_d_ldap_server_auth_failed;
                break;
            case INTERNAL_ERROR:
                Logger.d(TAG,"mAdapter.getErrorMessage():"+mAdapter.getErrorMessage());
                if (LDAP_ENTRIES_AUTH_ERROR.equals(mAdapter.getErrorMessage())) {
                    txid = R.string.txid_scan_d_ldap_server_auth_failed;
                    break;
                }else if(LDAP_ENTRIES_TIMEOUT.equals(mAdapter.getErrorMessage())){
                    txid = R.string.txid_scan_d_exceeded_time_limit_ldap_search;
                    break;
                }
                else {
                    txid = R.string.txid_scan_d_ldap_server_connect_failed;
                    break;
                }
        }

        if (txid != 0) {
            // Every message gets the adapter's request-list maximum as its variable part. The
            // confirm button raises UIEVENT_CONFIRM_PRESS, which is handled by confirmPress.
            DialogFragment dialog = new BlueDialogFragment.Builder()
            .setOpenBuzzer(1)
            .setMessage(txid)
            .setVariableMessage(Integer.toString(SearchAddressBookAdapter.SEARCH_MAX_REQUEST_LIST_NUM))
            .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalUIEventId.UIEVENT_CONFIRM_PRESS,true)
            .setAppReset(false, true)
            .build();

            ParamSet param = new ParamSet();
            param.put("DIALOG_FRAGMENT", dialog);
            param.put("FRAGMENT_TAG", "MESSAGE_INPUT_ERROR");
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
        }
    }

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                FaxUIEventId.UIEVENT_ADD_ADDRESS_AFTER_CONFIRM,
                FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION,
                LocalUIEventId.UIEVENT_CONFIRM_CLOSE,
                // Popup dialog complete
                UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE,
                // Confirm button.
                LocalUIEventId.UIEVENT_CONFIRM_PRESS,
                LocalUIEventId.UIEVENT_LOGIN_PRESS,
                LocalUIEventId.UIEVENT_LOGIN_CANCEL,
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver lis = mUIEventMap.get(action);
        if (lis == null) {
            lis = mFaxUIEventMap.get(action);
            if (lis == null) {
                lis = mLocalUIEventMap.get(action);
                if(lis == null){
                    lis = null;
                }
            }
        }
        return lis;
    }

    @Override
    protected FaxLdapSearchAdapter getSearchAdapter() {
        return mAdapter;
    }

    @Override
    protected void clearSearchResult() {
        mAdapter.clearSearchResult();
    }

    @Override
    protected void onClickEntry(int position, long id) {
        Buzzer.play(0);
        setDestinationKind(mDestinationKind);
        mPosition=position;
        FaxUIManager uiManager =(FaxUIManager)getUIManager();
        String curTelLineStatus = uiManager.getCurTelLineStatus();
        boolean isPopupClose;
        if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(curTelLineStatus)) {
            isPopupClose = false;
        } else {
            isPopupClose = true;
        }
        mAdapter.toggleSelectedItem(position, isPopupClose);
        mSelecte_LdapEntry = mAdapter.getItem(position);
        if(SmartFaxCmdId.TelLineStatus.isIdleLine(curTelLineStatus)) {
            notifyDestinatToAddressFragment(mSelecte_LdapEntry);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the change-destination-setting event first, then the add-from-LDAP event with a
     * one-element entry array and no add options. A null entry sends nothing.
     */
    private void notifyDestinatToAddressFragment(LdapEntry entry) {
        if (entry != null) {
            LdapEntry[] entries = new LdapEntry[] { entry };
            notifyChangeDestinationSetting();
            ParamSet param = new ParamSet();
            param.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESS");
            param.put("LDAP_ENTRIES", entries);
            param.put("ADD_ADDRESS_OPTION", EnumSet.noneOf(FaxUIEventId.AddAddressOption.class));
            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_LDAP, param));
        }
    }

    /**
     * LDAP authentication dialog
     */
    private void showLdapLoginDialog() {
        PasswordInputFragment.Builder dialogBuilder = new PasswordInputFragment.Builder()
        .setMessage(R.string.txid_scmn_d_enter_name_pswd)
        .setPositiveButton(R.string.txid_scmn_b_login, LocalUIEventId.UIEVENT_LOGIN_PRESS, true)
        .setNegativeButton(R.string.txid_fax_dialg_btn_cancel, LocalUIEventId.UIEVENT_LOGIN_CANCEL, true)
        .setAppReset(true, true);
        dialogBuilder.setPasswordLength(LDAP_SEARCH_MAX_PASSWORD_CHARACTOR);
        dialogBuilder.setUserNameLength(LDAP_SEARCH__MAX_USER_NAME_CHARACTOR);
        dialogBuilder.setUserNameDisp(true);
        dialogBuilder.setAllowedVacancy(true);
        dialogBuilder.setInputType(InputType.TYPE_CLASS_TEXT);
        // The dialog is shown through a UI event. Its login button returns the user name as
        // PARAM_RESULT_MORE and the password as RESULT inside PARAM_BUNDLE, which loginPress
        // reads.
        DialogFragment dialog = dialogBuilder.build("KEY_PASSWORD_DIALOG");
        ParamSet paramDialog = new ParamSet();
        paramDialog.put("DIALOG_FRAGMENT", dialog);
        paramDialog.put("FRAGMENT_TAG", "MESSAGE_INPUT_ERROR");
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
    }

    /**
     * LDAP will search or show LDAP authentication dialog.
     * @param input
     * @return true:LDAP search started
     *         false:LDAP search not started (e.g. authentication dialog shown)
     */
    private boolean executeLdapSearchOrShowAuthDialog(CharSequence input) {
        boolean result=false;
        // The bind comes from ldapProperty in onCreate; if getBind returns null, this throws
        // instead of searching.
        if (mLdapServerInfo.getBind() == null) {
            throw new IllegalArgumentException("mLdapServerInfo.getBind() is null");
        }

        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        MachineStatus status = app.getMachineStatus();

        // External server and toward the authenticated,
        // When the login button is pressed the second, call ldapSearchCommandExecute both cases.
        if(mLdapServerInfo.getBind().equals(LDAP_BIND_UNSET) || mIsLoginButtonPressed
                  || status.getDestAddressUseLimitFax()){
            mIsLoginButtonPressed=false;
            result = ldapSearchCommandExecute(input);
        }else{
            // Otherwise the login user decides. With user authentication on and a
            // non-administrator login: LdapSelect true searches unless its login name is "" (then
            // login dialog); LdapSelect false searches; LdapSelect null falls back to
            // ldapProperty[9], where "" shows the dialog and anything else, null included,
            // searches. A null loginUser or null LdapAuthData does neither and returns false.
            FaxUIManager uiManager = (FaxUIManager) getUIManager();
            FaxAuthSettingDataHolder authSettingDataHolder =
                    (FaxAuthSettingDataHolder)uiManager.getSmartAppApplication().getAuthSettingDataHolder();
            jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry loginUser = authSettingDataHolder.getLoginUserEntry();
            if(authSettingDataHolder.isUserAuthSetting()
                    && !authSettingDataHolder.isMachineAdministrator()){
                if(loginUser != null ){
                    if(loginUser.getLdapAuthData() != null ){
                        if(loginUser.getLdapAuthData().getLdapSelect() != null
                                && loginUser.getLdapAuthData().getLdapSelect()==true){
                            if(loginUser.getLdapAuthData().getLoginUserName() != null
                                    && loginUser.getLdapAuthData().getLoginUserName().equals("")){
                                showLdapLoginDialog();
                            }else{
                                result = ldapSearchCommandExecute(input);
                            }
                        }else if(loginUser.getLdapAuthData().getLdapSelect() != null
                                 && loginUser.getLdapAuthData().getLdapSelect()==false){
                            result = ldapSearchCommandExecute(input);
                        }else{
                            if(mLdapProperty[LDAP_PROPERTY_USER_NAME]!=null
                                    && mLdapProperty[LDAP_PROPERTY_USER_NAME].equals("")){
                                showLdapLoginDialog();
                            }else{
                                result = ldapSearchCommandExecute(input);
                            }
                        }
                    }
                }
            }
            else{
                // With no user authentication, or for an administrator, a non-empty configured
                // user name searches; a null or empty one shows the login dialog.
                if(mLdapProperty[LDAP_PROPERTY_USER_NAME]!=null
                        && !mLdapProperty[LDAP_PROPERTY_USER_NAME].equals("")){
                    result = ldapSearchCommandExecute(input);
                }else{
                    showLdapLoginDialog();
                }
            }
        }
        return result;
    }

    /**
     * @param input
     * @return true: search started
     *         false: no search key and no search conditions
     */
    private boolean ldapSearchCommandExecute(CharSequence input) {
        boolean result=true;
        // Input the search key.
        if (!TextUtils.isEmpty(input))  {
            setButtonEnabled(false);
            mAdapter.search(mLdapServerInfo, createLdapSearchParams(input));
        }
        // Not input the search key.
        else {
            // LDAP Search Complex.
            if (mLdapSearchConditions != null) {
                setButtonEnabled(false);
                mAdapter.search(mLdapServerInfo, mLdapSearchConditions);
            }else{
                result=false;
            }
        }
        return result;
    }

    /**
     * Receivers for general UI events. Completion of a popup re-runs onShow, but only while this
     * fragment is visible.
     */
    private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap <UIEventId, UIEventReceiver>
            (UIEventId.class) {{
                put(UIEventId.UIEVENT_SHOW_POPUPWINDOW_COMPLETE, new UIEventReceiver() {
                    @Override
                    public void onReceiveUIEvent(UIEvent event) {
                        Logger.d(TAG,"UIEVENT_SHOW_POPUPWINDOW_COMPLETE");
                        if (isVisible()) {
                            onShow();
                        }
                    }
                });
            }
    };


    /**
     * Receivers for fax events. After an address is added the list is redrawn so rows in the
     * destination setting show as selected. On deselect, the row in mPosition is toggled back once
     * and then forgotten.
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap <FaxUIEventId, UIEventReceiver>
    (FaxUIEventId.class) {{
            put(FaxUIEventId.UIEVENT_ADD_ADDRESS_AFTER_CONFIRM, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mAdapter.notifyDataSetChanged();
                }
            });
            put(FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Cancel check list.
                    if(mPosition>-1){
                        mAdapter.toggleSelectedItem(mPosition,true);
                        mPosition = -1;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
    }};

    /**
     * Receivers for the events of this fragment's own dialogs.
     */
    final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap <LocalUIEventId, UIEventReceiver>
    (LocalUIEventId.class) {{
        // Dismiss popup window.
        put(LocalUIEventId.UIEVENT_CONFIRM_CLOSE, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    closeSelf();
                }
        });
        // Push confirm button.
        put(LocalUIEventId.UIEVENT_CONFIRM_PRESS, new UIEventReceiver() {
            @Override
            public void onReceiveUIEvent(UIEvent event) {
               confirmPress();
            }
        });

        // In the dialog push login button.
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

    }};

    /**
     * Blanks the credentials first. The login dialog is reopened only when the adapter reports
     * INTERNAL_ERROR with the authentication-error message, fax destination addresses are not
     * limited and the bind is not unset. For example, PERMISSION_DENIED or a timeout message just
     * closes the dialog with no new prompt.
     */
    protected void confirmPress() {
        mLdapServerInfo.setUserId("");
        mLdapServerInfo.setPassword("");
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        MachineStatus status = app.getMachineStatus();
        if (mAdapter.getErrorResult() != null
                && !mAdapter.getErrorResult().equals(SmartAppCmdId.ErrorReason.PERMISSION_DENIED)
                && status.getDestAddressUseLimitFax() == false && !mLdapServerInfo.getBind().equals(LDAP_BIND_UNSET)) {
            if (mAdapter.getErrorResult().equals(SmartAppCmdId.ErrorReason.INTERNAL_ERROR)) {
                // There are the cases when canceled Ldap error
                if (LDAP_ENTRIES_AUTH_ERROR.equals(mAdapter.getErrorMessage())) {
                    Logger.d(TAG,"ldap check auth error");
                    if(mIsUsrNamePwdInput==true){
                        mIsUsrNamePwdInput=false;
                    }
                    mIsUsrNamePwdInput=true;
                    showLdapLoginDialog();
                }
                else{
                    mIsUsrNamePwdInput=false;
                }
            }
            else {
                mIsUsrNamePwdInput=false;
            }
        }
    }

    /**
     * Reads the user name and password returned by the login dialog, clears the old results, and
     * sets the login flag so that reStartSearch skips the credential check once. If the event has
     * no parameters or no bundle, nothing happens.
     */
    protected void loginPress(UIEvent event) {
        ParamSet param = event.getParam();
        if(param != null){
            Bundle bundle = param.getBundle("PARAM_BUNDLE");
            if(bundle != null){
                //clear search contents.
                procEventClearSearch();
                mIsLoginButtonPressed = true;
                mLdapServerInfo.setUserId(bundle.getString("PARAM_RESULT_MORE"));
                mLdapServerInfo.setPassword(bundle.getString("RESULT"));
                reStartSearch();
            }
        }
    }

    /**
     * Cancelling the login dialog clears the entered credentials and starts no search.
     */
    protected void calcelPress() {
        mIsUsrNamePwdInput=false;
        mLdapServerInfo.setUserId("");
        mLdapServerInfo.setPassword("");
    }

    /**
     * Tells other screens that the destination setting has changed.
     */
    protected void notifyChangeDestinationSetting() {
        getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CHANGE_DESTINATION_SETTING, null));
    }

    @Override
    protected boolean isLoading() {
        return mAdapter.isLoading();
    }

    @Override
    protected void onClickBack() {
        // Close this screen.
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    @Override
    protected boolean isShowBackButton() {
        return (mLdapSearchConditions != null);
    }

    /**
     * List adapter that draws LDAP entries and decides which rows are highlighted. It reads the
     * fragment's destination kind, last clicked entry, clickable flag and ldapProperty.
     */
    class FaxLdapSearchAddressBookAdapter extends FaxLdapSearchAdapter {
        DestinationSetting mDestSetting;

        public FaxLdapSearchAddressBookAdapter(Activity activity, UIManager uiManager, String[] searchFilter, List<LdapEntry> entries) {
            super(activity, uiManager, searchFilter, entries);
        }

        /**
         * Keeps the shared destination setting and redraws so highlights follow it.
         */
        public void setDestinationSetting(DestinationSetting destSetting) {
            mDestSetting = destSetting;
            notifyDataSetChanged();
        }

        /**
         * @param entry
         * @return null - no selected item.<br>
         *         else - selected item.
         */
        FaxAddressManualDestinationSetting searchLdapSelectedItem(LdapEntry entry) {
            String currentDestinationKind = mDestinationKind.getValue();
            if (mDestSetting != null) {
                for (DestinationSettingItem item : mDestSetting.getCopyItems()) {
                    if (item instanceof FaxAddressManualDestinationSetting) {
                        FaxAddressManualDestinationSetting faxAddressItem = (FaxAddressManualDestinationSetting) item;

                        String destinationKind = faxAddressItem.getDestinationKind();
                        if (TextUtils.equals(currentDestinationKind, destinationKind)) {
                            if (currentDestinationKind.equals(DestinationKind.FAX.getValue())) {
                                if (TextUtils.equals(faxAddressItem.getAddress(),
                                        FaxUtils.splitLdapEntry(entry.getFaxNumber()))) {
                                    return faxAddressItem;
                                }
                            }
                            else if (currentDestinationKind.equals(DestinationKind.IFAX.getValue())) {
                                if (faxAddressItem.getAddress() != null && faxAddressItem.getAddress().equals(entry.getEmailAddress())) {
                                    return faxAddressItem;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected boolean isSelectedItem(LdapEntry entry) {
            boolean selected = false;
            if (searchLdapSelectedItem(entry) != null) {
                selected = true;
            }
            else {
                if (window_mode == WINDOW_MODE_READY && mSelecte_LdapEntry!=null) {
                    String destinationKind = mDestinationKind.getValue();

                    // Fax
                    if (destinationKind.equals(DestinationKind.FAX.getValue())) {
                        if (TextUtils.equals(FaxUtils.splitLdapEntry(mSelecte_LdapEntry.getFaxNumber()),
                                             FaxUtils.splitLdapEntry(entry.getFaxNumber()))) {
                            return true;
                        }
                    }
                    // IFax
                    else if (destinationKind.equals(DestinationKind.IFAX.getValue())) {
                        if (TextUtils.equals(mSelecte_LdapEntry.getEmailAddress(), entry.getEmailAddress())) {
                            return true;
                        }
                    }
                }
                FaxUIManager uiManager =(FaxUIManager)getUIManager();
                String curTelLineStatus = uiManager.getCurTelLineStatus();
                // Off Hook and handset used.
                if (SmartFaxCmdId.TelLineStatus.isOnhookHandset(curTelLineStatus) && mSelectedEntry.containsKey(entry.getFaxNumber())){
                    selected = true;
                }
            }
            return selected;
        }

        @Override
        public boolean isEnabled(int position) {
            return isAddressBookClickable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View v;
            if (convertView == null) {
                v = mActivity.getLayoutInflater().inflate(R.layout.smartfax_addressbook_search_item, parent, false);
            }
            else {
                v = convertView;
            }

            View imgBg = v.findViewById(R.id.img_background);
            ImageView imgIcon = (ImageView) v.findViewById(R.id.img_type);
            TextView txtEntryName = (TextView) v.findViewById(R.id.txt_name);
            NoWordWrapTextView txtEntryData = (NoWordWrapTextView) v.findViewById(R.id.txt_reg);
            View imgArrow = v.findViewById(R.id.img_detail);

            final LdapEntry entry = getItem(position);
            if (entry != null) {
                v.setVisibility(View.VISIBLE);
                mUIManager.setViewEnabled(v, isEnabled(position));

                if (isSelectedItem(entry)) {
                    imgBg.setSelected(true);
                } else {
                    imgBg.setSelected(false);
                }

                imgIcon.setImageDrawable(getEntryTypeIcon(entry));
                imgIcon.setVisibility(View.VISIBLE);
                txtEntryName.setText(entry.getName());
                txtEntryName.setVisibility(View.VISIBLE);

                txtEntryData.setTextWithWrap(getEntryData(entry));
                txtEntryData.setVisibility(View.VISIBLE);
            }

            // The detail arrow opens a confirmation popup for this row's entry together with the
            // LDAP properties. Touch is switched off before the popup is requested, so a second
            // tap fails the isTouchable check and is only logged.
            imgArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prevent double click.
                    if (!getUIManager().isTouchable()) {
                        Logger.d(TAG, "Ignore Click");
                        return;
                    }
                    // Disable touch.
                    getUIManager().setTouchable(false);

                    Buzzer.onBuzzer(0);

                    // Create start parameter.
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT", AddressDetailConfirmFragment.newInstance(entry, mLdapProperty));
                    // Start pop-up window.
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));

                }
            });
            return v;
        }
    }
}
