/*
 * Shows the details of one address-book entry, either a local entry or an LDAP entry, on a popup
 * screen with a title and a back button. Each constructor stores its entry in a field. The LDAP
 * `newInstance` also puts an LDAP property array into the arguments, and `onCreate` reads it back
 * before the view is built. `onCreateView` inflates the layout and fills it through
 * `setDispLocalData` or `setDispLdapData`, depending on which entry is set. The back button, or a
 * hardware back press routed to it, closes the screen by sending a close-screen UI event that
 * carries this fragment. No UI-event actions are registered.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.sendSetting.EmailTransmissionResultSettingFragment;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;

/**
 * A fragment that displays the details of a local or LDAP address book entry.
 */
public class AddressDetailConfirmFragment extends SmartAppFragment {
    /** Tag names for debugging. */
    private static final String TAG = "SF:UI:AdDtlFrg";
    /**
     * Argument key under which the LDAP `newInstance` stores the property array that `onCreate`
     * reads into `mLdapProperty`.
     */
    static final String ARGS_SEARCH_LDAP_PROPERTY = "SEARCH_LDAP_PROPERTY";
    /**
     * Indices into `mLdapProperty`. Because index 5 is read, a non-null array must hold at least
     * six elements when `setDispLdapData` runs.
     */
    static final int LDAP_PROPERTY_KEYNAME = 2;// Optional1のキー項目名
    static final int LDAP_PROPERTY_ATTRNAME = 5;// Optional1の属性名

    /**
     * Only one of `mEntry` and `mLdapEntry` is set, depending on the constructor used.
     * `onCreateView` checks `mEntry` first.
     */
    private jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mEntry = null;
    private LdapEntry mLdapEntry = null;
    /**
     * Stays null for local entries, because their `newInstance` sets no arguments.
     */
    private String[] mLdapProperty;
    /**
     * Set only by the local-entry constructor. When true, `setDispLocalData` decides whether the
     * secret icon is visible.
     */
    private boolean isDispKeyIcon = false;

    /**
     * Kept in a field so that `onBackPressed` can route the hardware back key through the same
     * button.
     */
    private View mBackButton;

    public AddressDetailConfirmFragment(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mEntry, boolean isDispKeyIcon) {
        this.mEntry = mEntry;
        this.isDispKeyIcon = isDispKeyIcon;
    }

    public AddressDetailConfirmFragment(LdapEntry mLdapEntry) {
        this.mLdapEntry = mLdapEntry;
    }

    public static Fragment newInstance(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry mEntry, boolean isDispKeyIcon) {
        Fragment fragment;
        fragment = new AddressDetailConfirmFragment(mEntry, isDispKeyIcon);
        return fragment;
    }

    /**
     * Only the property array goes into the arguments. The LDAP entry itself is held in a field.
     */
    public static Fragment newInstance(LdapEntry mLdapEntry, String[] ldapProperty) {
        Fragment fragment;
        fragment = new AddressDetailConfirmFragment(mLdapEntry);

        Bundle args = new Bundle();
        args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, ldapProperty);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        // Passes 1 while this screen is shown. `onDetach` puts back the activity's own
        // `canUseBackButton()` value.
        changeEnableBackButton(1);
        super.onResume();
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, "onDetach");
        // The UI manager must be a `SmartAppActivity`, or this cast fails.
        changeEnableBackButton(((SmartAppActivity) getUIManager()).canUseBackButton());
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null for instances from the local-entry `newInstance`, so `mLdapProperty`
        // keeps its null value.
        Bundle args = getArguments();
        if (args != null) {
            mLdapProperty = args.getStringArray(ARGS_SEARCH_LDAP_PROPERTY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.smartfax_address_detail_confirm, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.popup_title_back);
        title.setText(R.string.txid_fax_confirmdest_ttl);
        title.setVisibility(View.VISIBLE);

        mBackButton = rootView.findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(mOnClickBack);
        mBackButton.setVisibility(View.VISIBLE);

        // A local entry takes precedence. If neither entry is set, the method returns null and no
        // view is shown.
        if (mEntry != null) {
            setDispLocalData(rootView);
        } else if (mLdapEntry != null) {
            setDispLdapData(rootView);
        } else {
            rootView = null;
        }

        return rootView;
    }

    /**
     * Null values, and fax, mail or folder data the entry lacks, leave the matching view as inflated.
     */
    private void setDispLocalData (View rootView) {
        // create local variables for readability
        NoWordWrapTextView detailName = (NoWordWrapTextView) rootView.findViewById(R.id.detail_name);
        NoWordWrapTextView detailFaxNum = (NoWordWrapTextView) rootView.findViewById(R.id.detail_faxnumber);
        NoWordWrapTextView detailMail = (NoWordWrapTextView) rootView.findViewById(R.id.detail_mail);

        TextView folder = (TextView) rootView.findViewById(R.id.folder);
        // The folder label is always made visible for local entries, while the folder value
        // appears only when a path exists.
        folder.setVisibility(View.VISIBLE);
        NoWordWrapTextView detailFolder = (NoWordWrapTextView) rootView.findViewById(R.id.detail_folder);
        View secret = rootView.findViewById(R.id.img_secret);

        if (mEntry.getName() != null) {
            detailName.setTextWithWrap(mEntry.getName());
        }
        if (mEntry.getFaxData() != null && mEntry.getFaxData().getFaxNumber() != null) {
            detailFaxNum.setTextWithWrap(mEntry.getFaxData().getFaxNumber());
        }
        if (mEntry.getMailData() != null && mEntry.getMailData().getMailAddress() != null) {
            detailMail.setTextWithWrap(mEntry.getMailData().getMailAddress());
        }
        if (mEntry.getFolderData() != null && mEntry.getFolderData().getPath() != null) {
            detailFolder.setTextWithWrap(mEntry.getFolderData().getPath());
            detailFolder.setVisibility(View.VISIBLE);
        }
        // When the flag is false, the secret icon keeps its inflated visibility. Otherwise a
        // static helper picks the visibility from the entry and the configured e-mail result
        // encryption setting.
        if (isDispKeyIcon) {
            FaxConfigurationDataHolder faxConfig = (FaxConfigurationDataHolder)getUIManager().getSmartAppApplication().getConfigurationDataHolder();
            boolean isEntryEncrypt = faxConfig.getEmailTxResultCryption();
            secret.setVisibility(EmailTransmissionResultSettingFragment.getSelectedEmailTransmissionResultEntryEncryptionVisibility(mEntry, isEntryEncrypt));
        }

    }

    /**
     * Fills name, fax number and mail from the LDAP entry when each is non-null. The company and
     * department labels and the upper line are always shown, but their values only when present.
     * The optional row appears only when the property array gives both a key name and an attribute
     * name.
     */
    private void setDispLdapData (View rootView) {
        // create local variables for readability
        NoWordWrapTextView detailName = (NoWordWrapTextView) rootView.findViewById(R.id.detail_name);
        NoWordWrapTextView detailFaxNum = (NoWordWrapTextView) rootView.findViewById(R.id.detail_faxnumber);
        NoWordWrapTextView detailMail = (NoWordWrapTextView) rootView.findViewById(R.id.detail_mail);

        TextView corp = (TextView) rootView.findViewById(R.id.corp);
        corp.setVisibility(View.VISIBLE);
        NoWordWrapTextView detailCorp = (NoWordWrapTextView) rootView.findViewById(R.id.detail_corp);

        TextView dept = (TextView) rootView.findViewById(R.id.dept);
        dept.setVisibility(View.VISIBLE);
        NoWordWrapTextView detailDept = (NoWordWrapTextView) rootView.findViewById(R.id.detail_dept);

        rootView.findViewById(R.id.line_upper).setVisibility(View.VISIBLE);
        NoWordWrapTextView opt = (NoWordWrapTextView) rootView.findViewById(R.id.opt);
        NoWordWrapTextView detailOpt = (NoWordWrapTextView) rootView.findViewById(R.id.detail_opt);
        View lineLower = rootView.findViewById(R.id.line_lower);

        if (mLdapEntry.getName() != null) {
            detailName.setTextWithWrap(mLdapEntry.getName());
        }
        if (mLdapEntry.getFaxNumber() != null) {
            detailFaxNum.setTextWithWrap(mLdapEntry.getFaxNumber());
        }
        if (mLdapEntry.getEmailAddress() != null){
            detailMail.setTextWithWrap(mLdapEntry.getEmailAddress());
        }
        if (mLdapEntry.getCompanyName() != null) {
            detailCorp.setTextWithWrap(mLdapEntry.getCompanyName());
            detailCorp.setVisibility(View.VISIBLE);
        }
        if (mLdapEntry.getDepartmentName() != null) {
            detailDept.setTextWithWrap(mLdapEntry.getDepartmentName());
            detailDept.setVisibility(View.VISIBLE);
        }
        // For example, a key name of "Section" and a non-empty attribute name show the label
        // "Section", with the value taken from `getAttribute1()`. An empty string in either slot
        // hides the whole row, including the lower line.
        if (mLdapProperty != null && !mLdapProperty[LDAP_PROPERTY_KEYNAME].equals("") && !mLdapProperty[LDAP_PROPERTY_ATTRNAME].equals("")) {
            opt.setTextWithWrap(mLdapProperty[LDAP_PROPERTY_KEYNAME]);
            opt.setVisibility(View.VISIBLE);
            lineLower.setVisibility(View.VISIBLE);
            detailOpt.setTextWithWrap(mLdapEntry.getAttribute1());
            detailOpt.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clicks are ignored unless the button is enabled and visible. Otherwise it plays buzzer 0 and
     * closes this screen.
     */
    final View.OnClickListener mOnClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
                Buzzer.play(0);
                closeSelf();
            }
        }
    };

    /**
     * Sends `UIEVENT_CLOSE_SCREEN` with this fragment under "FRAGMENT", so the UI manager knows
     * which screen to remove.
     */
    private void closeSelf() {
        ParamSet params = new ParamSet();
        params.put("FRAGMENT", this);
        this.getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, params));
    }

    /**
     * The map is empty, and `getActions` lists no actions, so `getActionReceiver` returns null for
     * every action.
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {


        }
    };

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        UIEventReceiver receiver = mFaxUIEventMap.get(action);
        if (receiver == null) {
            receiver = null;
        }
        return receiver;
    }

    @Override
    protected void onBackPressed() {
        // The hardware back key is handled through the back button view, so it goes through the
        // same button as a tap.
        Utils.doBackPressed(mBackButton);
    }
}
