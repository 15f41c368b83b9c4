/*
 * Lets the user pick one fax sender from the address book, choose whether a send-result mail is
 * requested and whether the sender name is stamped, and commits those choices to the shared
 * FaxSettingDataHolder. The screen starts from the holder's saved sender, or is fixed to the
 * logged-in user's entry when one exists, and keeps the pending pick in mSelectedEntry until OK or
 * Cancel writes it back through setSelectedData or clear. Address-book picks arrive either through
 * the list click listener or through UI events routed by getActions and getActionReceiver. Entries
 * whose sender protection flag is set go through a password dialog and an asynchronous
 * protection-code check before they replace the pending pick.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.RtlCommon;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.address.AddressBookCaptionFragment;
import jp.co.velralio.advop.smartfax.ui.common.AddressBookAdapter;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchForSenderSettingFragment;
import jp.co.velralio.advop.smartfax.ui.common.PasswordInputFragment;
import jp.co.velralio.advop.smartfax.ui.common.SearchMenuForSenderSettingFragment;
import jp.co.velralio.advop.smartfax.ui.common.TopAddressBookAdapter;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

/**
 * Handles its own button clicks in onClick, while address-book rows go through the separate
 * mOnItemClick listener.
 */
public class SenderSettingFragment extends SmartAppFragment implements View.OnClickListener {

	/**
	 * Passed as the password length to every protection-code dialog builder in this class.
	 */
	static final int PROTECTION_CODE_MAX_LENGTH = 8;

	/**
	 * Opacity of an enabled option's label, while ALPHA_HALF_BRIGHT_FLOAT dims both disabled
	 * labels and disabled buttons.
	 */
	static final float TEXT_ALPHA_NORMAL_FLOAT = 0.7f;

	static final float BUTTON_ALPHA_NORMAL_FLOAT = 1.0f;

	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

	static final String ARGS_SEARCH_FILTER = "SEARCH_FILTER";

	static final String ARGS_SEARCH_ITEM = "SEARCH_ITEM";

	static final String ARGS_TARGET_TAG = "TARGET_TAG";

	private static final String TAG = "UI:SS:SenderSetFrg";

	/**
	 * Set in onCreate from getUIManager and used there to reach the fax service's auth settings.
	 */
	FaxUIManager uiManager;

	private ImageView mSearchButton;
	private ImageView mSearchButtonPict;
	private TextView mSearchButtonText;

	private ImageView mSenderResultCheckBox;
	private ImageView mSenderResultCheckIcon;
	private TextView mSenderResultText;

	/**
	 * Committed send-result option: loaded from the holder in onCreateView and replaced only on OK
	 * or Cancel, while the check icon holds the pending state.
	 */
	private boolean mSenderResultFlag;

	private ImageView mSenderNamePrintCheckBox;
	private ImageView mSenderNamePrintCheckIcon;
	private TextView mSenderNamePrintText;

	/**
	 * Committed sender-name stamping option, kept the same way as mSenderResultFlag.
	 */
	private boolean mSenderNamePrintFlag;

	private ImageView mSearchIDButton;

	private ImageView mSearchIDButtonPict;

	private TextView mSearchIDButtonText;
	private ImageView mSecureImage;

	/**
	 * Address-book refresh postponed by UIEVENT_UPDATE_ADDRESSBOOK while the fragment is not
	 * resumed; onResume runs it once and clears it.
	 */
	Runnable mResumeUpdate = null;
	/**
	 * Pending sender shown on screen and not yet committed; null means no sender is chosen.
	 */
	Entry	mSelectedEntry = null;

	/**
	 * Last single entry received through UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK; being static, it is
	 * shared by all instances.
	 */
	static Entry  kEntry;
	/**
	 * Candidate awaiting a protection-code check; the command's success path copies it into
	 * mSelectedEntry, so it must be set before the password dialog is shown.
	 */
	static Entry  mSaveEntry;
    private TextView mEntryNumber;
    private TextView mEntryName;

    /**
     *
     * @return Instance
     */
    public static Fragment newInstance() {
        return new SenderSettingFragment();
    }
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caption child fragment is added only on first creation; after a restore the child
        // fragment manager brings it back itself.
        if (savedInstanceState == null) {
            this.getChildFragmentManager().beginTransaction()
                    .replace(R.id.smartfax_addressbook_caption,
                            AddressBookCaptionFragment
                                    .newInstance(this.getTag()),
                            "TAG_FRAGMENT_ADDRESSBOOK_CAPTION_SENDER")
                    .commit();
        }

		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        // The destination setting is handed to the adapter before the view exists, so the adapter
        // is ready when onCreateView attaches it to the list.
        FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();

        mAdapter = new LocalAddressBookAdapter(getActivity(), getUIManager(), 0);
        mAdapter.setDestinationSetting(destinationSetting.getDestinationSetting());
        // mDataSetObserver toggles the progress view, the list's visibility and the user-wait
        // state on every data change of this adapter.
        mAdapter.registerDataSetObserver(mDataSetObserver);
        uiManager = (FaxUIManager) this.getUIManager();
        // Must be set here because onCreateView, updateView and the adapter's isSelectedItem and
        // isEnabled all read it.
        authSettingData = uiManager.getFaxService()
                .getAuthSettingDataHolder();
    }

	@Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the adapter and drops the observer; setUserWait(false) ends any wait the
        // observer set while loading.
        mAdapter.destroy();
        mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter = null;
        getUIManager().setUserWait(false);
    }

	@Override
    public void onResume() {
        // changeEnableBackButton gets 0 on resume and 1 in onDetach; the values are passed through
        // as they are.
        this.changeEnableBackButton(0);
        super.onResume();
        // Runs an address-book refresh that arrived while paused, at most once.
        if (mResumeUpdate != null) {
            mResumeUpdate.run();
            mResumeUpdate = null;
        }
    }

	@Override
    public void onDetach() {
        this.changeEnableBackButton(1);
        super.onDetach();
    }

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_send_setting_sender_setting, container, false);
        // Stores the application in the app field as well; only the local faxSetting is used
        // below.
        app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();
        // Starts from the sender last committed to the holder; the login check below may replace
        // it.
        mSelectedEntry = faxSetting.getSelectedSenderEntry();
        
        mList = (AbsListView) rootView.findViewById(android.R.id.list);
        mList.setVerticalFadingEdgeEnabled(true);
        mList.setOnItemClickListener(mOnItemClick);
        mList.setAdapter(mAdapter);

        // For right-to-left layouts on API levels below 21, a negative requested horizontal grid
        // spacing is made positive, e.g. -4 becomes 4; the cast assumes the list view is a
        // GridView.
        if ((getResources().getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                && (Build.VERSION.SDK_INT < 21)) {
			if (((GridView) mList).getRequestedHorizontalSpacing() < 0) {
				((GridView) mList)
						.setHorizontalSpacing(-((GridView) mList).getRequestedHorizontalSpacing());
			}
		}

        // set title
        ((TextView) rootView.findViewById(R.id.popup_title)).setText(R.string.txid_fax_sender_ttl);

        // mProgress is shown by mDataSetObserver while the adapter loads with no items, and read
        // by the user-wait inquiry.
        this.mProgress = rootView.findViewById(android.R.id.progress);

        View okBtn = rootView.findViewById(R.id.popup_btok);
        okBtn.setOnClickListener(this);

        View cancelBtn = rootView.findViewById(R.id.popup_btcancel);
        cancelBtn.setOnClickListener(this);

        mSenderResultCheckBox = (ImageView) rootView.findViewById(R.id.sender_result_check_box);
        mSenderResultCheckIcon = (ImageView) rootView.findViewById(R.id.sender_result_check_icon);
        mSenderResultText = (TextView) rootView.findViewById(R.id.sender_result_text);

        mSenderResultCheckBox.setOnClickListener(this);

        mSenderNamePrintCheckBox = (ImageView) rootView.findViewById(R.id.sender_name_print_check_box);
        mSenderNamePrintCheckIcon = (ImageView) rootView.findViewById(R.id.sender_name_print_check_icon);
        mSenderNamePrintText = (TextView) rootView.findViewById(R.id.sender_name_print_text);

        mSenderNamePrintCheckBox.setOnClickListener(this);

        mSearchIDButton = (ImageView) rootView.findViewById(R.id.sender_id_select);
        mSearchIDButtonPict = (ImageView) rootView.findViewById(R.id.sender_id_select_pict);
        mSearchIDButtonText = (TextView) rootView.findViewById(R.id.sender_id_select_text);

        mSearchIDButton.setOnClickListener(this);

        mSearchButton = (ImageView) rootView.findViewById(R.id.btn_search);
        mSearchButtonPict = (ImageView) rootView.findViewById(R.id.btn_search_pict);
        mSearchButtonText = (TextView) rootView.findViewById(R.id.btn_search_text);

        mSearchButton.setOnClickListener(this);

        mEntryNumber = (TextView) rootView.findViewById(R.id.number);
        mEntryName = (TextView) rootView.findViewById(R.id.name);
        mSecureImage = (ImageView) rootView.findViewById(R.id.secure);

        if (View.LAYOUT_DIRECTION_RTL == getResources()
                .getConfiguration()
                .getLayoutDirection()) {
			// Only the name view is switched; the number text keeps its layout.
			RtlCommon.convertLayoutToLTRAndAlignRightForRTL(mEntryName);
		}

        /* login check */
        if (this.authSettingData.getLoginUserEntry() != null) {
            // With a logged-in user the sender is fixed to that user's entry: both search buttons
            // are dimmed and disabled, Cancel is hidden, name printing is enabled, and the
            // send-result box is enabled only for an entry with mail usage.
            this.setButtonDisable(this.mSearchIDButton);
            this.setButtonDisable(this.mSearchIDButtonPict);
            this.mSearchIDButtonText.setAlpha(ALPHA_HALF_BRIGHT_FLOAT);

            this.setButtonDisable(this.mSearchButton);
            this.setButtonDisable(this.mSearchButtonPict);
            this.mSearchButtonText.setAlpha(ALPHA_HALF_BRIGHT_FLOAT);

            this.setButtonNormal(this.mSenderNamePrintCheckBox);
            this.setButtonDisable(this.mSenderResultCheckBox);

            Entry aEntry = this.authSettingData.getLoginUserEntry();
            // E.g. registration number 42 shows as "[00042]"; Locale.ENGLISH keeps ASCII digits
            // whatever the device locale.
            this.mEntryNumber.setText("[" + String.format(Locale.ENGLISH, "%05d", //$NON-NLS-1$
                    aEntry.getRegistrationNumber()) + "]"); //$NON-NLS-1$
            this.mEntryName.setText(aEntry.getName());
            this.mSelectedEntry = aEntry;

            if (this.isMail(aEntry)) {
                this.setButtonNormal(this.mSenderResultCheckBox);
                this.mSenderResultText.setAlpha(TEXT_ALPHA_NORMAL_FLOAT);
            } else {
                this.setButtonDisable(this.mSenderResultCheckBox);
                this.mSenderResultText.setAlpha(ALPHA_HALF_BRIGHT_FLOAT);
            }

            // Hiding Cancel removes the onClick branch that clears the fixed login sender.
            cancelBtn.setVisibility(View.GONE);
        }

        // First load uses an empty filter and 1 as the second argument, while updateView reloads
        // with 0.
        mAdapter.updateAddressBook("", 1, false);

        // The check boxes start from the committed flags, so reopening shows the last saved
        // choices.
        mSenderResultFlag = faxSetting.getSelectedEmailSendResult();
        mSenderNamePrintFlag = faxSetting.getSelectedStampSenderName();

        mSenderResultCheckBox.setSelected(mSenderResultFlag);
        mSenderResultCheckIcon.setSelected(mSenderResultFlag);

        mSenderNamePrintCheckBox.setSelected(mSenderNamePrintFlag);
        mSenderNamePrintCheckIcon.setSelected(mSenderNamePrintFlag);

        // init check box
        if (authSettingData.getLoginUserEntry() == null) {
            // Chosen over initilizeCheckBoxVisibility so restored checks survive on enabled boxes;
            // with a login user the block above already set enablement.
            firstInitilizeCheckBoxVisibility();
        }

        // set data
        setAddressData();

        return rootView;
    }

	/**
     * Get infor. and set value
     */
    void setAddressData() {
        // The secure icon depends on the send-result icon's state, so callers set check states
        // before calling this.
        if (mSelectedEntry != null) {
            mEntryNumber.setText("[" + String.format(Locale.ENGLISH, "%05d", //$NON-NLS-1$
                    mSelectedEntry.getRegistrationNumber()) + "]"); //$NON-NLS-1$
            mEntryName.setText(mSelectedEntry.getName());
            // E.g. a mail entry with encryption ALL shows the lock only while the send-result icon
            // is checked.
            mSecureImage.setVisibility(getSelectedEmailTransmissionResultEntryEncryptionVisibility(mSelectedEntry));
        } else {
            mEntryNumber.setText(""); //$NON-NLS-1$
            mEntryName.setText(""); //$NON-NLS-1$
            mSecureImage.setVisibility(View.INVISIBLE);
        }
    }
	
    /**
     *
     * @param aEntry
     * @return View.VISIBLE or View.INVISIBLE
     */
    public int getSelectedEmailTransmissionResultEntryEncryptionVisibility(Entry aEntry) {
        // Returns VISIBLE only when the send-result icon is selected and the certificate data
        // names a kind: ALL always shows the icon, INDIVIDUALLY shows it only if the
        // configuration's send-result encryption is on; missing certificate data, a null or empty
        // value, or any other kind leaves INVISIBLE.
        int aVisibility = View.INVISIBLE;
        if (mSenderResultCheckIcon.isSelected()) {
			if (aEntry.getCertificateData() == null
					|| aEntry.getCertificateData().getEncryption() == null
					|| "".equals(aEntry.getCertificateData() //$NON-NLS-1$
							.getEncryption())) {
                Logger.v(TAG, "getCertificateData() == null"); //$NON-NLS-1$
            } else {
				if (aEntry.getCertificateData().getEncryption() != null && Entry.EncryptionKind.INDIVIDUALLY.getValue().equals(
								aEntry.getCertificateData()
										.getEncryption())) {
					Logger.v(TAG, "getCertificateData() == INDIVIDUALLY"); //$NON-NLS-1$
                    FaxConfigurationDataHolder config = (FaxConfigurationDataHolder) this.getUIManager().getSmartAppApplication().getConfigurationDataHolder();
                    boolean cryption = config.getEmailTxResultCryption();
                    if (cryption) {
						aVisibility = View.VISIBLE;
					}
				} else if (Entry.EncryptionKind.ALL.getValue().equals(aEntry.getCertificateData().getEncryption())) {
					Logger.v(TAG, "getCertificateData() == ALL"); //$NON-NLS-1$
                    aVisibility = View.VISIBLE;

                } else {
					Logger.v(TAG, "getCertificateData() == no any"); //$NON-NLS-1$
                }
            }
        }
        return aVisibility;
    }

    /**
     * Setup without a login user: with no sender both boxes are disabled and unchecked; a mail
     * sender enables both and keeps their restored checks; any other sender enables name printing
     * and disables and unchecks send result.
     */
    void firstInitilizeCheckBoxVisibility() {
        if (mSelectedEntry == null) {
            this.setButtonDisable(mSenderResultCheckBox);
            this.mSenderResultCheckBox.setSelected(false);
            this.mSenderResultCheckIcon.setSelected(false);
            this.mSenderResultText.setAlpha(ALPHA_HALF_BRIGHT_FLOAT);
            this.setButtonDisable(mSenderNamePrintCheckBox);
            this.mSenderNamePrintCheckBox.setSelected(false);
            this.mSenderNamePrintCheckIcon.setSelected(false);

            this.mSenderNamePrintText.setAlpha(ALPHA_HALF_BRIGHT_FLOAT);
        } else {
            if (this.isMail(mSelectedEntry)) {
                this.setButtonNormal(mSenderResultCheckBox);
                this.setButtonNormal(mSenderNamePrintCheckBox);

                this.mSenderResultText.setAlpha(TEXT_ALPHA_NORMAL_FLOAT);
                this.mSenderNamePrintText.setAlpha(TEXT_ALPHA_NORMAL_FLOAT);
            } else {
                this.setButtonNormal(mSenderNamePrintCheckBox);
                this.mSenderNamePrintText.setAlpha(TEXT_ALPHA_NORMAL_FLOAT);

                this.setButtonDisable(mSenderResultCheckBox);
                this.mSenderResultCheckBox.setSelected(false);
                this.mSenderResultCheckIcon.setSelected(false);
                this.mSenderResultText.setAlpha(ALPHA_HALF_BRIGHT_FLOAT);
            }
        }
    }
    /**
     * Unlike firstInitilizeCheckBoxVisibility it clears all four check states before deciding
     * enablement, so each sender change through updateView starts with both options unchecked.
     */
    void initilizeCheckBoxVisibility() {
        // init
        this.mSenderResultCheckBox.setSelected(false);
        this.mSenderResultCheckIcon.setSelected(false);
        this.mSenderNamePrintCheckBox.setSelected(false);
        this.mSenderNamePrintCheckIcon.setSelected(false);
        if (mSelectedEntry == null) {
            this.setButtonDisable(mSenderResultCheckBox);
            this.setButtonDisable(mSenderNamePrintCheckBox);
            this.mSenderResultText.setAlpha(ALPHA_HALF_BRIGHT_FLOAT);
            this.mSenderNamePrintText.setAlpha(ALPHA_HALF_BRIGHT_FLOAT);
        } else {
            if (this.isMail(mSelectedEntry)) {
                this.setButtonNormal(mSenderResultCheckBox);
                this.setButtonNormal(mSenderNamePrintCheckBox);
                this.mSenderResultText.setAlpha(TEXT_ALPHA_NORMAL_FLOAT);
                this.mSenderNamePrintText.setAlpha(TEXT_ALPHA_NORMAL_FLOAT);
            } else {
                this.setButtonDisable(mSenderResultCheckBox);
                this.setButtonNormal(mSenderNamePrintCheckBox);
                this.mSenderResultText.setAlpha(ALPHA_HALF_BRIGHT_FLOAT);
                this.mSenderNamePrintText.setAlpha(TEXT_ALPHA_NORMAL_FLOAT);
            }
        }
    }

    /**
     * Dims to 0.3 opacity with a zero-length AlphaAnimation whose fillAfter holds the end value,
     * disables clicks and forces the view VISIBLE; setButtonNormal below does the same at full
     * opacity and enabled.
     */
    void setButtonDisable(final View v) {
        AlphaAnimation alpha = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT); 
        alpha.setRepeatCount(0); 
        alpha.setFillAfter(true);
        alpha.setDuration(0);
        v.setVisibility(View.VISIBLE);
        v.setEnabled(false);
        v.setAnimation(alpha);
    }

    void setButtonNormal(final View v) {
        AlphaAnimation alpha = new AlphaAnimation(BUTTON_ALPHA_NORMAL_FLOAT, BUTTON_ALPHA_NORMAL_FLOAT); 
        alpha.setRepeatCount(0); 
        alpha.setFillAfter(true);
        alpha.setDuration(0);
        v.setVisibility(View.VISIBLE);
        v.setEnabled(true);
        v.setAnimation(alpha);
    }

	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the list from the adapter, which lives until onDestroy, and nulls the fields
        // that handlers test before use: mList in the refresh runnable and mProgress in the wait
        // inquiry.
        mList.setOnItemClickListener(null);
        mList.setAdapter(null);
        mList = null;
        mProgress = null;
    }

	/**
	 * Slides the fragment in only when it is resumed, currently hidden and show is true; any other
	 * call does nothing.
	 */
	void showAddressBook(final boolean show) {
		final int navigationTransStyle = android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
        if (isResumed() && isHidden() && show) {
            getFragmentManager().beginTransaction().setTransition(navigationTransStyle)
                    .setCustomAnimations(R.animator.addressbook_slidein, R.animator.addressbook_slideout)
                    .show(this).commit();
        }
    }
	
    void hideAddressBook() {
        // commitAllowingStateLoss lets the hide go through even after the activity state has been
        // saved.
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }
	
    void updateView() {
        // With a login user, the sender row and check boxes stay as onCreateView set them; the
        // address book is reloaded in every case so highlights follow mSelectedEntry.
        if (authSettingData.getLoginUserEntry() == null) { 
            initilizeCheckBoxVisibility();
            // set data
            setAddressData();
        }
        mAdapter.updateAddressBook("", 0, false);
        mAdapter.notifyDataSetChanged();
    }

	/**
	 * The instance initializer of this anonymous EnumMap subclass fills the map at construction,
	 * before getActionReceiver can look anything up.
	 */
	private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
            UIEventId.class) {
		{
			put(UIEventId.UIEVENT_INQUIRE_USER_WAIT,
					new UIEventReceiver() {
						@Override
                        public void onReceiveUIEvent(final UIEvent event) {
							ParamSet param = event.getParam();
							// The inquiry answers by writing into its ParamSet, so a missing one
							// throws.
							if (param == null) {
								throw new NullPointerException(
										"Paramters is null."); //$NON-NLS-1$
							}

							// Writes RESULT true only while the view exists and the progress view
							// is visible; otherwise the parameter is left untouched for other
							// receivers.
							if (getView() != null && mProgress != null
									&& mProgress.getVisibility() == View.VISIBLE) {
								param.putBoolean("RESULT", true); //$NON-NLS-1$
							}
						}
					});
		}
	};

	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
		{
			// Listed in getActions, but receiving it does nothing here.
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
					new UIEventReceiver() {
						@Override
                        public void onReceiveUIEvent(final UIEvent event) {
						}
					});
			put(FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK,
					new UIEventReceiver() {
						@Override
                        public void onReceiveUIEvent(final UIEvent event) {
							ParamSet param = event.getParam();
							String fragmentTag = param.getString(
									"FRAGMENT_TAG", null);
							// Requests are addressed by fragment tag, so address-book requests
							// meant for other fragments are ignored.
							if (getTag().equals(fragmentTag)) {

                                // Reloads with a null filter and the requested tag, which defaults
                                // to 0.
                                mAdapter.updateAddressBook(null, param.getInt("ADDRESSBOOK_TAG", 0), false);

							}
						}
					});

			put(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK,
					new UIEventReceiver() {
						@Override
                        public void onReceiveUIEvent(final UIEvent event) {
							ParamSet params = event.getParam();

							// getEntry yields an entry only when exactly one was sent; otherwise
							// nothing changes.
							kEntry = getEntry(params);

							if (kEntry != null) {
								// Receiving the current sender again deselects it, so the same
								// event both adds and removes.
								if (mSelectedEntry != null
										&& TextUtils.equals(
												mSelectedEntry.getEntryId(),
												kEntry.getEntryId())) {
									// Going to delete.
									mSelectedEntry = null;
									updateView();
								} else {
									// add check of protection code
									mSaveEntry = kEntry;
									// mSaveEntry, set just above, holds the candidate because the
									// protection-code result handler selects mSaveEntry rather
									// than kEntry.
									jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.ProtectionData protectionData = kEntry.getProtectionData();
									jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.ProtectionObjectData protectionObjectData = protectionData.getProtectionObjectData();
									// A null or false sender flag selects the entry directly; only
									// a true flag asks for the protection code.
									if ((protectionObjectData != null) && (protectionObjectData.getSender() != null)) {
                                        if (protectionObjectData.getSender()) {
                                            // The dialog's OK sends NOTIFY_PROTECTCODE_INPUT and
                                            // its Cancel sends NOTIFY_PROTECTCODE_CANCEL, both
                                            // handled in mLocalUIEventMap.
                                            PasswordInputFragment.Builder builder = new PasswordInputFragment.Builder()
                                                    .setMessage(R.string.txid_fax_dialg_msg_enter_protect_code)
                                                    .setPositiveButton(R.string.txid_fax_dialg_btn_ok,
                                                            LocalUIEventId.NOTIFY_PROTECTCODE_INPUT, true)
                                                    .setNegativeButton(R.string.txid_fax_dialg_btn_cancel,
                                                            LocalUIEventId.NOTIFY_PROTECTCODE_CANCEL, true)
                                                    .setAppReset(true, true);

                                            // The builder also gets vacancy allowed, the
                                            // protection-code display type and phone-style input.
                                            builder.setPasswordLength(PROTECTION_CODE_MAX_LENGTH);
                                            builder.setAllowedVacancy(true);
                                            builder.setDispType("DISP_TYPE_PROTECTION_CODE");
                                            builder.setInputType(InputType.TYPE_CLASS_PHONE);
                                            DialogFragment dialog = builder
                                                    .build("KEY_PASSWORD_DIALOG");

                                            // Whoever handles UIEVENT_SHOW_DIALOG shows the
                                            // dialog; this fragment only packs it under the
                                            // MESSAGE_USER_CONFIRM tag.
                                            ParamSet paramDialog = new ParamSet();
                                            paramDialog.put("DIALOG_FRAGMENT", dialog);
                                            paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
                                            SenderSettingFragment.this.getUIManager().sendUIEvent(
                                                    new UIEvent(SenderSettingFragment.this.getActivity(), UIEventId.UIEVENT_SHOW_DIALOG,
                                                            paramDialog));
										} else {
											mSelectedEntry = kEntry;
											updateView();
										}
									} else {
										mSelectedEntry = kEntry;
										updateView();
									}
								}
							}
						}
					});
			put(FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK,
					new UIEventReceiver() {
						@Override
                        public void onReceiveUIEvent(final UIEvent event) {
							// Passes the first visible position so the adapter can keep the scroll
							// place; it is 0 once the list view is gone.
							Runnable r = new Runnable() {
								@Override
                                public void run() {
									int selectid = 0;
									if (mList != null) {
										selectid = mList
												.getFirstVisiblePosition();
									}
									mAdapter.notifyUpdateAddressBook(selectid);
								}
							};

							// While not resumed only the latest postponed refresh is kept, since a
							// later event replaces mResumeUpdate.
							if (isResumed()) {
								r.run();
							} else {
								mResumeUpdate = r;
							}
						}
					});
			put(FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,
					new UIEventReceiver() {
						@Override
                        public void onReceiveUIEvent(final UIEvent event) {
							// Reloads with a null filter and 0 after a search popup closes.
							mAdapter.updateAddressBook(null, 0, false);
						}
					});
		}
	};

	/**
	 * Adapter with the mail icon type and "sender" argument; selection and enablement follow this
	 * fragment's login state and mSelectedEntry.
	 */
	class LocalAddressBookAdapter extends TopAddressBookAdapter {

		DestinationSetting mDestSetting;
		public LocalAddressBookAdapter(final Activity activity,
                final UIManager manager, final int includeGroups) {
            super(activity, manager, AddressBookAdapter.IconType.MAIL, "sender", includeGroups);
        }

		public void setDestinationSetting(
				final DestinationSetting destSetting) {
			mDestSetting = destSetting;
			// Redraws at once so rows reflect the new setting.
			notifyDataSetChanged();
		}

		@Override
        protected boolean isSelectedItem(final Entry entry) {
            // Nothing is highlighted while a login user entry exists; otherwise an item is
            // highlighted only when its non-null entry id equals mSelectedEntry's id.
            final boolean bIsSelectedItem;
            if (authSettingData.getLoginUserEntry() != null) {
                bIsSelectedItem = false;
            } else {
                if (entry == null) {
                    bIsSelectedItem = false;
                } else {
                    String entryId = entry.getEntryId();
                    if (entryId == null) {
                        bIsSelectedItem = false;
                    } else {
                        if (mSelectedEntry == null) {
                            bIsSelectedItem = false;
                        } else {
                            if (entryId.equals(mSelectedEntry.getEntryId())) {
                                bIsSelectedItem = true;
                            } else {
                                bIsSelectedItem = false;
                            }
                        }
                    }
                }
            }
            return bIsSelectedItem;
        }
        
        @Override
        public boolean isEnabled(int position) {
            boolean res = false;
            
            // The position is ignored: every row is enabled when there is no login user entry, or
            // when both login user ID and user code are null; e.g. a login ID plus a login entry
            // disables every row.
            res = (((authSettingData.getLoginUserID() == null) && (authSettingData
                    .getUserCode() == null))
                    || (authSettingData.getLoginUserEntry() == null));
            return res;
        }

        @Override
        protected void setAddressBookCaption(Map<Integer, Tag> map) {
            ParamSet param = new ParamSet();
            // The tag matches the caption child fragment added in onCreate.
            param.putString("FRAGMENT_TAG", "TAG_FRAGMENT_ADDRESSBOOK_CAPTION_SENDER");
            param.put("ADDRESSBOOK_TAGLIST", map);

            FaxUIManager uiManager = (FaxUIManager) SenderSettingFragment.this.getUIManager();
            FaxAuthSettingDataHolder authSettingData = uiManager.getFaxService()
                    .getAuthSettingDataHolder();
            // IS_ENABLED false is added only when a login ID or user code exists and a login entry
            // was found; otherwise the key is absent.
            if ((authSettingData.getLoginUserID() != null)
                    || (authSettingData.getUserCode() != null)) {
                if (authSettingData.getLoginUserEntry() != null) {
                    param.put("IS_ENABLED", false);
                }
            }

            SenderSettingFragment.this.getUIManager().sendUIEvent(new UIEvent(SenderSettingFragment.this.getActivity(),
                    FaxUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION, param));
        }
	}
	
	AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
				final long id) {

            // Rows disabled by the adapter's isEnabled are ignored silently; enabled ones buzz
            // even when the touch is then dropped.
            if (view.isEnabled()) {
				Buzzer.play(0);
				// Ignore if untouchable by displaying previous screen.
				if (!(getUIManager()).isTouchable()) {
					Logger.d(TAG, "Ignore Click"); //$NON-NLS-1$
					return;
				}

				// Same flow as UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK, except that this dialog's
				// Cancel carries no event id and updateView runs in every branch.
				Entry entry = mAdapter.getItem(position);
				if (entry != null) {
                    if (mSelectedEntry != null && TextUtils.equals(mSelectedEntry.getEntryId(),
                            entry.getEntryId())) {
                        // Going to delete.
                        mSelectedEntry = null;
                    } else {
                        // add check of protection code
                        mSaveEntry = entry;
                        Entry.ProtectionData protectionData = entry.getProtectionData();
                        Entry.ProtectionObjectData protectionObjectData = protectionData.getProtectionObjectData();
                        if (protectionObjectData != null && protectionObjectData.getSender() != null
                                && protectionObjectData.getSender()) {
                            PasswordInputFragment.Builder builder = new PasswordInputFragment.Builder()
                                    .setMessage(R.string.txid_fax_dialg_msg_enter_protect_code)
                                    .setPositiveButton(R.string.txid_fax_dialg_btn_ok,
                                            LocalUIEventId.NOTIFY_PROTECTCODE_INPUT, true)
                                    .setNegativeButton(R.string.txid_fax_dialg_btn_cancel, null, true)
                                    .setAppReset(true, true);
                            builder.setPasswordLength(PROTECTION_CODE_MAX_LENGTH);
                            builder.setAllowedVacancy(true);
                            builder.setDispType("DISP_TYPE_PROTECTION_CODE");
                            builder.setInputType(InputType.TYPE_CLASS_PHONE);
                            DialogFragment dialog = builder
                                    .build("KEY_PASSWORD_DIALOG");

                            ParamSet param = new ParamSet();
                            param.put("DIALOG_FRAGMENT", dialog);
                            param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
                            getUIManager().sendUIEvent(new UIEvent(SenderSettingFragment.this.getActivity(),
                                    UIEventId.UIEVENT_SHOW_DIALOG, param));
                        } else {
                            // An unprotected entry replaces the pending sender at once.
                            mSelectedEntry = entry;
                        }
                    }
                    // Also runs after the password dialog opens, refreshing with the sender still
                    // unchanged.
                    updateView();
				}
			}

		}
	};

	DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
        public void onChanged() {
            boolean isLoadingAddressBook;

            // The flag is false only while the adapter is loading and empty, which shows the
            // progress view and sets user wait; in any other state progress hides, the list slides
            // in and user wait is cleared.
            if (mAdapter.isLoading() && mAdapter.isEmpty()) {
				isLoadingAddressBook = false;
			} else {
				isLoadingAddressBook = true;
			}

			// Skipped once the view is gone, since mProgress is then null.
			if ((null != SenderSettingFragment.this.getView())) {
                mProgress.setVisibility(isLoadingAddressBook ? View.GONE : View.VISIBLE);
                showAddressBook(isLoadingAddressBook);
                getUIManager().setUserWait(isLoadingAddressBook ? false : true);
            }
        }
	};

	LocalAddressBookAdapter mAdapter;

	AbsListView mList;

	View mProgress;
	FaxAuthSettingDataHolder authSettingData;

	SmartFaxApplication app;

	/**
	 * Parameters for the next protection-code check; static and read by the
	 * SmartGetAuthProtectCode constructor, so executeAuthProtectCode must fill it before building
	 * the command.
	 */
	static ParamSet mparam;
	
	final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(
			LocalUIEventId.class) {
	    {
			put(LocalUIEventId.UIEVENT_CONFIRM_VALIDATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(final UIEvent event) {
					ParamSet paramSet = event.getParam();
					// A missing DIALOG_BUTTON counts as 0; 0 or -1 check the box and any other
					// value unchecks it.
					int aButton = paramSet.getInt("DIALOG_BUTTON",
							0);

					if (aButton == 0 || aButton == -1) {
                        mSenderResultCheckBox.setSelected(true);
                        mSenderResultCheckIcon.setSelected(true);
                    } else {
						mSenderResultCheckBox.setSelected(false);
						mSenderResultCheckIcon.setSelected(false);
					}
					// Refreshes the secure icon, which follows the new check state.
					setAddressData();
				}

            });
            put(LocalUIEventId.NOTIFY_PROTECTCODE_INPUT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(final UIEvent event) {
                    final ParamSet param = event.getParam();
                    final String methodName = "NOTIFY_PRINT_DOCUMENT_NUMBER_BUTTON"; //$NON-NLS-1$
                    Logger.d(TAG, methodName + " onReceiveUIEvent()"); //$NON-NLS-1$
                    if (param != null) {
                        // The typed code arrives as RESULT inside PARAM_BUNDLE; a missing param or
                        // bundle ends the flow with no check.
                        Bundle bundle = param.getBundle("PARAM_BUNDLE");
                        if (bundle != null) {
                            String inputId = bundle.getString("RESULT");
                            executeAuthProtectCode(inputId);
                        }
                    }
                }
            });
            put(LocalUIEventId.NOTIFY_PROTECTCODE_CANCEL, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(final UIEvent event) {
                    Logger.d(TAG, "NOTIFY_PROTECTCODE_CANCEL input"); //$NON-NLS-1$
                    // Cancelling leaves mSelectedEntry unchanged and only broadcasts
                    // UIEVENT_DESELECT_ADD_DESTINATION.
                    getUIManager().sendUIEvent(
                            new UIEvent(null, FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, null));
                }
            });
            put(LocalUIEventId.NOTIFY_PROTECTCODE_INPUT_ERROR, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(final UIEvent event) {
                    final String methodName = "NOTIFY_PRINT_DOCUMENT_NUMBER_BUTTON"; //$NON-NLS-1$
                    Logger.d(TAG, methodName + " onReceiveUIEvent()"); //$NON-NLS-1$
                   
                    // Rebuilds the same password dialog after the incorrect-code message is
                    // confirmed, so the user can retry until cancelling.
                    PasswordInputFragment.Builder builder = new PasswordInputFragment.Builder()
                            .setMessage(R.string.txid_fax_dialg_msg_enter_protect_code)
                            .setPositiveButton(R.string.txid_fax_dialg_btn_ok,
                                    LocalUIEventId.NOTIFY_PROTECTCODE_INPUT, true)
                            .setNegativeButton(R.string.txid_fax_dialg_btn_cancel,
                                    LocalUIEventId.NOTIFY_PROTECTCODE_CANCEL, true)
                            .setAppReset(true, true);
                    builder.setPasswordLength(PROTECTION_CODE_MAX_LENGTH);
                    builder.setAllowedVacancy(true);
                    builder.setDispType("DISP_TYPE_PROTECTION_CODE");
                    builder.setInputType(InputType.TYPE_CLASS_PHONE);
                    DialogFragment dialog = builder
                            .build("KEY_PASSWORD_DIALOG");

                    ParamSet paramDialog = new ParamSet();
                    paramDialog.put("DIALOG_FRAGMENT", dialog);
                    paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
                    SenderSettingFragment.this.getUIManager().sendUIEvent(
                            new UIEvent(SenderSettingFragment.this.getActivity(), UIEventId.UIEVENT_SHOW_DIALOG,
                                    paramDialog));
                }
			});
        }
	};
	
	/**
	 * Packs mSaveEntry's id and the typed code into the static mparam, then runs the check command
	 * through the app service; with no service nothing happens and no dialog follows.
	 */
	void executeAuthProtectCode(String code) {
        mparam = new ParamSet();
        mparam.put("CHECK_ENTRY_ID", mSaveEntry.getEntryId());
        mparam.put("CHECK_PROTECT_CODE", code);

        SmartGetAuthProtectCode smartGetAuthProtectCode = new SmartGetAuthProtectCode();

        SmartAppService appService = getUIManager().getAppService();
        if (appService != null) {
            appService.executeCommand(smartGetAuthProtectCode);
        }

    }
	/**
	 * Command that checks the protection code entered for the saved entry.
	 */
    private class SmartGetAuthProtectCode extends SmartAppCommand {
        public SmartGetAuthProtectCode() {
            // The command captures mparam here, so it sees the values executeAuthProtectCode
            // stored just before.
            super(SmartAppCmdId.REQUEST_CHECK_PROTECT_CODE, SenderSettingFragment.mparam);
        }

        @Override
        protected void onCanceled() {
        }

        @Override
        protected void onExecuted() {
            // Only RESULT and CHECK_RESULT both true select mSaveEntry; RESULT true with
            // CHECK_RESULT false shows the incorrect-code dialog, and RESULT false or missing does
            // nothing.
            ParamSet paramSet = getResults();
            boolean result = paramSet.getBoolean("RESULT", false);
            boolean check_result = paramSet.getBoolean("CHECK_RESULT", false);
            Log.d("onExecuted()", "success");
            if (result) {
                Log.d("onExecuted()", "result_success");
                if(check_result){
                    Log.d("onExecuted()", "checkresult_success");
                    mSelectedEntry = mSaveEntry;
                    updateView();
                } else {
                    // Confirming this message sends NOTIFY_PROTECTCODE_INPUT_ERROR, which reopens
                    // the password input.
                    final DialogFragment dialog = new BlueDialogFragment.Builder()
                            .setOpenBuzzer(1)
                            .setMessage(R.string.txid_fax_dialg_msg_incorrect_protect_code)
                            .setPositiveButton(R.string.txid_fax_dialg_btn_confirm,
                                    LocalUIEventId.NOTIFY_PROTECTCODE_INPUT_ERROR, true)
                            .setAppReset(false, true).build();

                    final ParamSet param = new ParamSet();
                    param.put("DIALOG_FRAGMENT", dialog);
                    param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
                    SenderSettingFragment.this.getUIManager().sendUIEvent(
                            new UIEvent(SenderSettingFragment.this.getActivity(),
                                    UIEventId.UIEVENT_SHOW_DIALOG, param));
                }
            }
        }

    }
	
	Entry getEntry(ParamSet params) {
		// Returns null for a missing array or one whose length is not exactly one, e.g. two
		// entries are ignored.
		Entry[] entries = (Entry[]) params
				.get("ADDRESSBOOK_ENTRIES");
		if (entries != null && entries.length == 1) {
			return entries[0];
		}
		return null;
	}

	void closeAll() {
		// Asks the UI manager to close the popup; OK and Cancel call this after committing.
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
						null));
	}

	@Override
    public void onClick(final View v) {
        // The name-print, send-result and search branches first check isTouchable and log ignored
        // clicks; OK and Cancel instead require the button to be enabled and visible.
        switch (v.getId()) {
            case R.id.sender_name_print_check_box:
                if (getUIManager().isTouchable()) {
                    Buzzer.play(0);
                    // Only the pending check state changes; mSenderNamePrintFlag takes it over on
                    // OK.
                    mSenderNamePrintCheckBox.setSelected(!mSenderNamePrintCheckBox.isSelected());
                    mSenderNamePrintCheckIcon.setSelected(!mSenderNamePrintCheckIcon.isSelected());
                    
                } else {
                    Logger.d(TAG, "Ignore Click"); //$NON-NLS-1$
                }
                break;
            case R.id.sender_result_check_box:
                if (getUIManager().isTouchable()) {
                    Buzzer.play(0);
                    onClickSenderResult();
                } else {
                    Logger.d(TAG, "Ignore Click"); //$NON-NLS-1$
                }
                break;
            case R.id.sender_id_select: {
                if (getUIManager().isTouchable()) {
                    Buzzer.play(0);

                    // Opens sender search by registration number in a popup, passing this
                    // fragment's tag and the current pick.
                    ParamSet param = new ParamSet();
                    Fragment fragment = FaxSearchForSenderSettingFragment.newInstance(getTag(),
                            new String[] {
                                    "sender" //$NON-NLS-1$
                            }, "registrationNumber", mSelectedEntry, false);
                    param.put("FRAGMENT", fragment);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW,
                                    param));
                    
                } else {
                    Logger.d(TAG, "Ignore Click"); //$NON-NLS-1$
                }
                break;
            }
            case R.id.btn_search: {
                if (getUIManager().isTouchable()) {
                    Buzzer.play(0);
                    ParamSet param = new ParamSet();
                    // Opens the search menu popup for senders with this fragment's tag and the
                    // current pick.
                    Fragment fragment = SearchMenuForSenderSettingFragment.newInstance(getTag(),
                            "sender", false, mSelectedEntry); //$NON-NLS-1$
                    param.put("FRAGMENT", fragment);
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW,
                                    param));

                } else {
                    Logger.d(TAG, "Ignore Click"); //$NON-NLS-1$
                }
                break;
            }
            case R.id.popup_btcancel:
                if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
                    Buzzer.play(0);

                    // Cancel discards the pick and both options and commits that empty state,
                    // which resets the holder through clear.
                    mSenderResultFlag = false;
                    mSenderNamePrintFlag = false;
                    mSelectedEntry = null;

                    setSelectedData();
                    this.closeAll();
                }
                break;
            case R.id.popup_btok:
                if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
                    Buzzer.play(0);
                    // OK commits the pending icon states together with mSelectedEntry.
                    mSenderResultFlag = mSenderResultCheckIcon.isSelected();
                    mSenderNamePrintFlag = mSenderNamePrintCheckIcon.isSelected();

                    setSelectedData();
                    this.closeAll();
				}
				break;
			default:
				break;
		}
    }

    void onClickSenderResult() {
        // With no sender, a newly checked box stays checked with no validation; unchecking only
        // hides the secure icon through setAddressData.
        mSenderResultCheckBox.setSelected(!mSenderResultCheckBox.isSelected());
        mSenderResultCheckIcon.setSelected(!mSenderResultCheckIcon.isSelected());
        if (mSenderResultCheckBox.isSelected()) {
            if (mSelectedEntry != null) {
                // the check box state is updated when the validation result arrives
                validateSenderResultCertification(mSelectedEntry);
            }
        } else {
            setAddressData();
        }
    }
	
    void setSelectedData() {
        // With a sender, stores its id, the entry and both flags, then broadcasts
        // UIEVENT_UPDATE_JOB_SETTING; with none, clear resets the holder; a null holder leaves
        // everything as it is.
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();
        if (faxSetting != null) {
            if (mSelectedEntry != null) {
                faxSetting.setSelectedSenderEntryId(mSelectedEntry.getEntryId());
                faxSetting.setSelectedSenderEntry(mSelectedEntry);
                faxSetting.setSelectedEmailSendResult(mSenderResultFlag);
                faxSetting.setSelectedStampSenderName(mSenderNamePrintFlag);

                ParamSet param = new ParamSet();

                getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
            } else {
                clear();
            }
        }
    }

    /**
     * 件名 : データクリア
     */
    void clear() {
        // Resets the holder's sender fields and both flags, then sends the same job-setting update
        // as setSelectedData.
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();
        if (faxSetting != null) {
            mSelectedEntry = null;
            faxSetting.setSelectedSenderEntryId(null);
            faxSetting.setSelectedEmailSendResult(false);
            faxSetting.setSelectedStampSenderName(false);
            faxSetting.setSelectedSenderEntry(null);

            ParamSet param = new ParamSet();

            getUIManager().sendUIEvent(
					new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));

		}
	}
	
    void showDialog(int messages) {
        Logger.i(TAG, "showDialog"); //$NON-NLS-1$
        // Both buttons are built with no event id.
        final DialogFragment dialog = new BlueDialogFragment.Builder()
                .setMessage(messages).setPositiveButton(R.string.txid_fax_dialg_btn_print, null, true)
                .setNegativeButton(R.string.txid_fax_dialg_btn_cancel, null, true)
                .build();

        final ParamSet param = new ParamSet();
        param.put("DIALOG_FRAGMENT", dialog);
        param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
    }

    boolean validateSenderResultCertification(Entry entry) {
        // Requests S/MIME validation of the entry's encryption kind, answered through
        // UIEVENT_CONFIRM_VALIDATE for this fragment's tag; a null certificate sends a null type.
        ParamSet paramSet = new ParamSet();
        paramSet.putString("VALIDATE_TYPE", entry.getCertificateData() == null ? null
                : entry.getCertificateData().getEncryption());
        paramSet.putString("FRAGMENT_TAG", this.getTag());
        paramSet.put("EVENT_ID",
                LocalUIEventId.UIEVENT_CONFIRM_VALIDATE);
        paramSet.putStringArray("ENTRY_ID", new String[] {entry.getEntryId()});

        paramSet.put("VALIDATE_SMIME_TYPE",
                FaxUIEventId.ValidateSMIMEType.ENABLED_EMAIL_SENDRESULT);
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(),
                        FaxUIEventId.UIEVENT_VALIDATE_SMIME, paramSet));
        // Reads RESULT back from the same ParamSet after sending, -99 if no receiver wrote one; 0
        // or -1 return true, e.g. -99 returns false.
        int resultValue = paramSet.getInt("RESULT", -99);
        if (resultValue == 0 || resultValue == -1) {
            return true;
        }
        return false;
    }

    boolean isMail(Entry entry) {
		// True only when mail data exists and its usage list contains "mail"; null mail data or a
		// null list gives false.
		Entry.MailData mailData = entry.getMailData();
		if (mailData != null) {
            List<String> usage = mailData.getUsage();
            if (usage != null && usage.contains("mail")) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }

    /**
     * 機能 : ID Objects
     */
    enum LocalUIEventId implements GenericId {
        /** Notify Protect Code */
        NOTIFY_PROTECTCODE_INPUT,
        /** Notify Protect Code Cancel */
        NOTIFY_PROTECTCODE_CANCEL,
        /** Notify Protect Code Input Error */
        NOTIFY_PROTECTCODE_INPUT_ERROR,
        /** Confirm Validate*/
        UIEVENT_CONFIRM_VALIDATE;
    }

	@Override
    protected GenericId[] getActions() {
		// Lists each event id this fragment subscribes to; each needs a receiver in one of the
		// three maps for getActionReceiver to find it.
		return new GenericId[] {
				UIEventId.UIEVENT_INQUIRE_USER_WAIT,
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK,
				FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK,
				FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK,
                FaxUIEventId.UIEVENT_CLOSE_SEARCH_COMPONENT,
                LocalUIEventId.NOTIFY_PROTECTCODE_INPUT,
                LocalUIEventId.NOTIFY_PROTECTCODE_CANCEL,
                LocalUIEventId.NOTIFY_PROTECTCODE_INPUT_ERROR,
                LocalUIEventId.UIEVENT_CONFIRM_VALIDATE
        };
	}

	@Override
    protected UIEventReceiver getActionReceiver(final GenericId action) {
		// Searches mUIEventMap, then mFaxUIEventMap, then mLocalUIEventMap, and returns the first
		// match or null.
		UIEventReceiver event = mUIEventMap.get(action);

		if (event == null) {
			event = mFaxUIEventMap.get(action);
			if (event == null) {
                UIEventReceiver eventListener = mLocalUIEventMap.get(action);
                if (eventListener != null) {
                	return eventListener;
                }
                return null;
			}
		}

		return event;
	}

}
