/*
 * Lets the user choose one address-book entry to receive the emailed fax transmission result,
 * shows it in a header row and saves it to the fax settings when OK or Cancel is pressed. onCreate
 * builds the list adapter, and onCreateView loads the saved entry and binds the list. Taps in the
 * list, and entries chosen in search popups (delivered as UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK),
 * toggle the selection. Picking a new entry sends an S/MIME validation event; when that does not
 * pass at once, the entry waits in mPendingEntry until UIEVENT_CONFIRM_VALIDATE brings back the
 * dialog result. Incoming events are dispatched through three EnumMaps, and address-book refreshes
 * that arrive while the fragment is not resumed are deferred in mResumeUpdate.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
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
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.address.AddressBookCaptionFragment;
import jp.co.velralio.advop.smartfax.ui.common.AddressBookAdapter;
import jp.co.velralio.advop.smartfax.ui.common.FaxSearchForEmailTransmissionResultSettingFragment;
import jp.co.velralio.advop.smartfax.ui.common.SearchMenuForEmailTransmissionResultSettingFragment;
import jp.co.velralio.advop.smartfax.ui.common.TopAddressBookAdapter;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

public class EmailTransmissionResultSettingFragment extends SmartAppFragment implements View.OnClickListener
{
    /**
     * Log tag, also used by the static visibility helper and the inner adapter.
     */
    private static final String TAG = "UI:SS:EmlTransResultSetFrg";
    /**
     * Value meaning no confirmation dialog was shown; both the validation check and the confirm
     * handler treat it the same as DialogInterface.BUTTON_POSITIVE.
     */
    private static final int DIALOG_NOT_DISPLAYED = 0;

    /**
     * Created in onCreate and set to null in onDestroy, so it exists across view re-creation but
     * not after the fragment is destroyed.
     */
    LocalAddressBookAdapter mAdapter;

    private TextView mEntryName;
    private TextView mEntryNumber;
    /**
     * Set only between onCreateView and onDestroyView; it is null at other times, which is why the
     * deferred refresh checks it before reading the scroll position.
     */
    AbsListView mList;
    /**
     * Same lifetime as mList; the data-set observer checks getView() before touching it.
     */
    View mProgress;
    private ImageView mSecureImage;

    // 選択されたAddressBook Entry
    Entry mSelectedEntry = null;
    // S/MIMEバリデーションの確認待ちEntry
    // 確認ダイアログの結果により選択／非選択となる。選択済みでの表示はmSelectedEntryに基づく。
    Entry mPendingEntry = null;

    // 非表示中に受けた更新を再開時に実行する
    Runnable mResumeUpdate = null;

    /**
     * True only when no authenticated user is logged in; it becomes the adapter flag (1 or 0) and
     * decides whether the search popup also offers the "includeGroups" column.
     */
    boolean mIncludeGroups = false;

    // 本Fragment独自のUI Event
    enum LocalUIEventId implements GenericId
    {
        /**
         * Validation requests carry this id as EVENT_ID, and the confirmation dialog's answer
         * comes back to this fragment as this event.
         */
        UIEVENT_CONFIRM_VALIDATE,
    }

    // 共通UI Eventの受信処理
    private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class)
    {
        {
            // Reports busy only while this fragment's view exists and its progress spinner is
            // visible; otherwise RESULT is left unset.
            put(UIEventId.UIEVENT_INQUIRE_USER_WAIT, new UIEventReceiver()
            {
                @Override
                public void onReceiveUIEvent(UIEvent event)
                {
                    ParamSet params = event.getParam();
                    if (params == null)
                    {
                        throw new NullPointerException("Paramters is null.");
                    }

                    // 本フラグメントの画面が存在し、プログレス表示中の場合のみ待機中を返す
                    if (getView() != null && mProgress != null && mProgress.getVisibility() == View.VISIBLE)
                    {
                        params.putBoolean("RESULT", true);
                    }
                }
            });
        }
    };

    // ファクス用UI Eventの受信処理
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class)
    {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver()
            {
                @Override
                public void onReceiveUIEvent(UIEvent event)
                {
                    // 本Fragmentでは処理なし
                }
            });

            // Reloads the list for a chosen address-book tag, but only when the event's
            // FRAGMENT_TAG names this fragment.
            put(FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK, new UIEventReceiver()
            {
                @Override
                public void onReceiveUIEvent(UIEvent event)
                {
                    ParamSet param = event.getParam();
                    String ftag = param.getString("FRAGMENT_TAG", null);
                    if (EmailTransmissionResultSettingFragment.this.getTag().equals(ftag))
                    {
                        // 指定されたタグのAddressBookリストを取得する
                        mAdapter.updateAddressBook(null, param.getInt("ADDRESSBOOK_TAG", 0), false);
                    }
                }
            });

            // Same toggle logic as the list's item click, for an entry chosen in one of the search
            // popups.
            put(FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK, new UIEventReceiver()
            {
                @Override
                public void onReceiveUIEvent(UIEvent event)
                {
                    ParamSet params = event.getParam();
                    String tag = params.getString("FRAGMENT_TAG", null);

                    // 自身宛てでない場合は処理しない
                    if (TextUtils.equals(tag, EmailTransmissionResultSettingFragment.this.getTag()) == false)
                    {
                        return;
                    }

                    // Null unless the event carries exactly one entry, so multi-entry or empty
                    // events are ignored.
                    jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry = getEntry(params);
                    if (entry == null)
                    {
                        return;
                    }

                    // 選択済みのEntryの場合は選択を解除する
                    if (mSelectedEntry != null && TextUtils.equals(mSelectedEntry.getEntryId(), entry.getEntryId()))
                    {
                        mSelectedEntry = null;
                        updateView();
                    }
                    else
                    {
                        // A new entry becomes selected only when validation passes immediately;
                        // otherwise it is parked until the confirmation result arrives.
                        boolean validate = validateSenderResultCertification(entry, isGroup(entry));
                        if (validate)
                        {
                            mSelectedEntry = entry;
                            updateView();
                        }
                        else
                        {
                            // バリデーションNGの場合は確認ダイアログの結果を待つ
                            mPendingEntry = entry;
                        }
                    }
                }
            });

            put(FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK, new UIEventReceiver()
            {
                @Override
                public void onReceiveUIEvent(UIEvent event)
                {
                    // 非表示中は再開時まで更新を保留する
                    Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            // The first visible position is handed to the adapter, or 0 when the
                            // view is gone.
                            int position = 0;

                            if (mList != null)
                            {
                                position = mList.getFirstVisiblePosition();
                            }

                            mAdapter.notifyUpdateAddressBook(position);
                        }
                    };

                    // When not resumed, only the latest deferred refresh is kept, because each
                    // event overwrites mResumeUpdate.
                    if (isResumed())
                    {
                        r.run();
                    }
                    else
                    {
                        mResumeUpdate = r;
                    }
                }
            });
        }
    };

    final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(
            LocalUIEventId.class)
    {
        {
            put(LocalUIEventId.UIEVENT_CONFIRM_VALIDATE, new UIEventReceiver()
            {
                @Override
                public void onReceiveUIEvent(UIEvent event)
                {
                    ParamSet param = event.getParam();
                    if (param == null)
                    {
                        Logger.e(TAG, "UIEVENT_CONFIRM_VALIDATE: parameter error.");
                        return;
                    }

                    Bundle bundle = (Bundle) param.get("PARAM_BUNDLE");
                    if (bundle == null)
                    {
                        Logger.e(TAG, "UIEVENT_CONFIRM_VALIDATE: parameter error:PARAM_BUNDLE");
                        return;
                    }

                    boolean isSendDeselectEvent = false;

                    // With no DIALOG_BUTTON parameter the result counts as "no dialog shown",
                    // which is accepted like OK.
                    int button = param.getInt("DIALOG_BUTTON", DIALOG_NOT_DISPLAYED);

                    // Single-element array built in validateSenderResultCertification; only index
                    // 0 is read.
                    String[] entryId = bundle.getStringArray("ENTRY_ID");

                    if (button == DIALOG_NOT_DISPLAYED || button == DialogInterface.BUTTON_POSITIVE)
                    {
                        // 押下されたのがOKボタンの場合は、選択状態にする。キャンセルの場合は非選択状態維持。
                        if (mPendingEntry != null && TextUtils.equals(entryId[0], mPendingEntry.getEntryId()))
                        {
                            mSelectedEntry = mPendingEntry;
                        }
                    }
                    else
                    {
                        // Any button other than OK leaves the selection unchanged and tells
                        // listeners to undo the added destination.
                        isSendDeselectEvent = true;
                    }

                    // ペンディングは削除
                    mPendingEntry = null;

                    // ListViewの選択状態を更新
                    updateView();

                    // 追加アドレス選択の取り消しを通知
                    if (isSendDeselectEvent)
                    {
                        // Sent after updateView so the list has already dropped the pending
                        // highlight.
                        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_DESELECT_ADD_DESTINATION, null));
                    }
                }
            });
        }
    };

    /**
     * Android fragments need a public no-argument constructor so the framework can re-create them.
     */
    public EmailTransmissionResultSettingFragment()
    {
    }

    public static Fragment newInstance()
    {
        Fragment fragment = new EmailTransmissionResultSettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            // Added only on first creation; on re-creation the child fragment manager restores the
            // caption fragment itself, so adding it here again would duplicate it.
            getChildFragmentManager().beginTransaction().replace(R.id.smartfax_addressbook_caption, AddressBookCaptionFragment.newInstance(getTag()), "TAG_FRAGMENT_ADDRESSBOOK_CAPTION_SENDER").commit();
        }

        // Group entries are offered only when user authentication is not active.
        mIncludeGroups = !isUserAuth();

        mAdapter = new LocalAddressBookAdapter(getActivity(), getUIManager(), mIncludeGroups ? 1 : 0);
        // Drives the progress spinner and user-wait flag; unregistered in onDestroy.
        mAdapter.registerDataSetObserver(mDataSetObserver);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        mAdapter.destroy();
        mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter = null;

        // Clears the wait flag the observer may have left on while a load was in progress.
        getUIManager().setUserWait(false);
    }

    @Override
    public void onResume()
    {
        Logger.d(TAG, "onResume");

        // Paired with the call in onDetach that passes 1.
        changeEnableBackButton(0);
        super.onResume();

        // Runs after super.onResume so isResumed() is already true; the runnable is cleared so it
        // runs only once.
        if (mResumeUpdate != null)
        {
            mResumeUpdate.run();
            mResumeUpdate = null;
        }
    }

    @Override
    public void onDetach()
    {
        Logger.d(TAG, "onDetach");

        changeEnableBackButton(1);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.further_setting_email_transmission_result, container, false);

        // 保存済みの選択Entryを取得する
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();

        // Each time the view is built, the saved entry replaces any in-memory selection.
        mSelectedEntry = faxSetting.getSelectedEmailTransmissionResultEntry();

        // リスト設定
        mList = (AbsListView) v.findViewById(android.R.id.list);
        mList.setVerticalFadingEdgeEnabled(true);
        mList.setOnItemClickListener(mOnItemClick);
        mList.setAdapter(mAdapter);

        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
        {
            // API 21未満のRTL表示では負の水平間隔を正に補正する
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                // Casts to GridView, so this layout's list must be a GridView; for example, a
                // spacing of -8 becomes 8.
                if (((GridView) mList).getRequestedHorizontalSpacing() < 0)
                {
                    ((GridView) mList).setHorizontalSpacing(-((GridView) mList).getRequestedHorizontalSpacing());
                }
            }
        }

        ((TextView) v.findViewById(R.id.popup_title)).setText(R.string.txid_fax_txnotify_ttl);
        mProgress = v.findViewById(android.R.id.progress);

        // コントロールの設定
        View button = v.findViewById(R.id.popup_btok);
        button.setOnClickListener(this);

        View buttonCancel = v.findViewById(R.id.popup_btcancel);
        buttonCancel.setOnClickListener(this);

        ImageView senderIdSelect = (ImageView) v.findViewById(R.id.sender_id_select);
        senderIdSelect.setOnClickListener(this);

        ImageView search = (ImageView) v.findViewById(R.id.btn_search);
        search.setOnClickListener(this);

        mAdapter.updateAddressBook("hasIFaxNum", 1, false);

        // 選択中Entryの表示項目
        mEntryNumber = (TextView) v.findViewById(R.id.number);
        mEntryName = (TextView) v.findViewById(R.id.name);
        mSecureImage = (ImageView) v.findViewById(R.id.secure);
        if (View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection())
        {
            // Switches the name view to LTR while aligning it right, so the name keeps its
            // character order in an RTL layout.
            RtlCommon.convertLayoutToLTRAndAlignRightForRTL(mEntryName);
        }

        // Called only after the header views are assigned, because setAddressData writes to them.
        updateView();

        return v;
    }

    /**
     * Fills the header row from mSelectedEntry or blanks it; for example, registration number 42
     * is shown as "[00042]", with Locale.ENGLISH keeping the digits ASCII.
     */
    void setAddressData()
    {
        if (mSelectedEntry != null)
        {
            mEntryNumber.setText("[" + String.format(Locale.ENGLISH, "%05d", mSelectedEntry.getRegistrationNumber()) + "]");
            mEntryName.setText(mSelectedEntry.getName());

            FaxConfigurationDataHolder config = (FaxConfigurationDataHolder) getUIManager().getSmartAppApplication().getConfigurationDataHolder();
            // The device-level encryption setting decides whether an INDIVIDUALLY-encrypted entry
            // shows the secure icon.
            boolean cryption = config.getEmailTxResultCryption();
            mSecureImage.setVisibility(getSelectedEmailTransmissionResultEntryEncryptionVisibility(mSelectedEntry, cryption));
        }
        else
        {
            mEntryNumber.setText("");
            mEntryName.setText("");
            mSecureImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns VISIBLE for encryption kind ALL, and for INDIVIDUALLY when cryption is true; it
     * returns INVISIBLE for INDIVIDUALLY with cryption false, for any other kind, and for a null
     * certificate or a null or empty value. For example, INDIVIDUALLY with cryption false gives
     * INVISIBLE.
     */
    public static int getSelectedEmailTransmissionResultEntryEncryptionVisibility(Entry entry, boolean cryption)
    {
        int ret = View.VISIBLE;
        Logger.v(TAG, "mSelectedEntry.getCertificateData().getEncryption():" + (entry.getCertificateData() == null ? null : entry.getCertificateData().getEncryption()));

        if(entry.getCertificateData() != null && entry.getCertificateData().getEncryption() != null
                && !"".equals(entry.getCertificateData().getEncryption()))
        {
            if(entry.getCertificateData().getEncryption() != null
                    && Entry.EncryptionKind.INDIVIDUALLY.getValue().equals(entry.getCertificateData().getEncryption())) {
                Logger.v(TAG, "getCertificateData() == INDIVIDUALLY");
                if(!cryption)
                    ret = View.INVISIBLE;
            }
            else if(Entry.EncryptionKind.ALL.getValue().equals(entry.getCertificateData().getEncryption()))
            {
                Logger.v(TAG, "getCertificateData() == ALL");
            }
            else
            {
                Logger.v(TAG, "getCertificateData() == no any");
                ret = View.INVISIBLE;
            }
        }
        else
        {
            Logger.v(TAG, "getCertificateData() == null");
            ret = View.INVISIBLE;
        }

        return ret;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaches the listener and adapter before dropping the view references, so the list no
        // longer points at this fragment's objects.
        mList.setOnItemClickListener(null);
        mList.setAdapter(null);

        mList = null;
        mProgress = null;
    }

    /**
     * Refreshes the header, then re-queries and redraws the list so the selected and pending
     * highlights match the current fields.
     */
    void updateView()
    {
        setAddressData();
        mAdapter.updateAddressBook("hasIFaxNum", 0, false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True only when user authentication is enabled and a user is currently logged in.
     */
    private boolean isUserAuth()
    {
        // ユーザ認証状態を取得
        boolean bUserAuth = false;
        AuthSettingDataHolder authData = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
        bUserAuth = (authData.isUserAuthSetting() && authData.isLoginState());

        return bUserAuth;
    }

    /**
     * Each id listed here has a receiver in exactly one of the three maps, which getActionReceiver
     * searches.
     */
    @Override
    protected GenericId[] getActions()
    {
        // 本Fragmentで受信するイベント
        return new GenericId[]
        {
                UIEventId.UIEVENT_INQUIRE_USER_WAIT,
                FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK,
                FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK,
                FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK,
                LocalUIEventId.UIEVENT_CONFIRM_VALIDATE,
        };
    }

    /**
     * Looks in the common map, then the fax map, then the local map, and returns the first match
     * or null when none has the id.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action)
    {
        // 各イベントマップから受信処理を検索する
        UIEventReceiver receiver = mUIEventMap.get(action);

        if (receiver == null)
        {
            receiver = mFaxUIEventMap.get(action);

            if (receiver == null)
            {
                receiver = mLocalUIEventMap.get(action);

                if (receiver == null)
                {
                }
                else
                {
                    return receiver;
                }
            }
            else
            {
                return receiver;
            }
        }
        else
        {
            return receiver;
        }

        return null;
    }

    // ボタン押下イベント
    @Override
    public void onClick(View v)
    {
        // Ignores clicks on disabled or hidden views.
        if (!v.isEnabled() || v.getVisibility() != View.VISIBLE)
        {
            //押下状態にならずClickさせない為の制御
            return;
        }

        switch (v.getId())
        {
            // 検索ボタン
            case R.id.btn_search:
                // While the UI manager reports the screen as not touchable, the click is only
                // logged.
                if (getUIManager().isTouchable() == false)
                {
                    Logger.d(TAG, "Ignore Click");
                }
                else
                {
                    Buzzer.play(0);
                    ParamSet param = new ParamSet();
                    // The popup receives this fragment's tag, the group setting and the current
                    // selection; incoming address events are accepted only when their FRAGMENT_TAG
                    // matches this tag.
                    param.put("FRAGMENT", SearchMenuForEmailTransmissionResultSettingFragment.newInstance(getTag(), "address", mIncludeGroups, mSelectedEntry));
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
                break;

            case R.id.sender_id_select:
                if (getUIManager().isTouchable() == false)
                {
                    Logger.d(TAG, "Ignore Click");
                }
                else
                {
                    Buzzer.play(0);
                    ParamSet param = new ParamSet();
                    // Search columns gain "includeGroups" only when groups are allowed, and
                    // results are keyed by registration number.
                    String[] column = mIncludeGroups ? new String[]{ "address", "hasIFaxNumber", "hasEmailAddress", "includeGroups" } : new String[]{ "address", "hasIFaxNumber", "hasEmailAddress" };
                    param.put("FRAGMENT", FaxSearchForEmailTransmissionResultSettingFragment.newInstance(getTag(), column, "registrationNumber", mSelectedEntry, false));
                    getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
                break;

            case R.id.popup_btcancel:
                // キャンセルボタン
                Buzzer.play(0);

                // Cancel clears the selection and saves that null, so it removes any stored
                // recipient rather than only discarding this session's changes.
                mSelectedEntry = null;

                setSelectedEmailTransmissionResultEntry();

                closeSelf();

                break;

            case R.id.popup_btok:
                // OKボタン
                Buzzer.play(0);

                // Only mSelectedEntry is saved; an entry still waiting for confirmation is not
                // stored.
                setSelectedEmailTransmissionResultEntry();
                closeSelf();
                break;
            default:
                break;
        } // switch
    }

    // フラグメントを閉じる
    void closeSelf()
    {
        // Asks the UI manager to close this fragment by passing itself as the FRAGMENT parameter.
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    /**
     * Sends the S/MIME validation event and reads RESULT back from the same ParamSet right after
     * sending. OK or "no dialog" (0) counts as passed; if nothing set RESULT, the -99 default
     * counts as failed, leaving the entry pending.
     */
    boolean validateSenderResultCertification(Entry entry, boolean group)
    {
        ParamSet params = new ParamSet();
        params.putString("VALIDATE_TYPE", entry.getCertificateData() == null ? null
                : entry.getCertificateData().getEncryption());

        // バリデーション問題発生時に確認ダイアログを表示するために必要
        params.putString("FRAGMENT_TAG", getTag());
        params.put("EVENT_ID", LocalUIEventId.UIEVENT_CONFIRM_VALIDATE);
        params.putStringArray("ENTRY_ID", new String[]{entry.getEntryId()});

        // Group選択と個別選択の場合においてバリデーションを分離
        if (group) {
            // Groups and single entries are validated under different types.
            params.put("VALIDATE_SMIME_TYPE", FaxUIEventId.ValidateSMIMEType.SELECTED_EMAIL_TRANSMISSION_RESULT_GROUP);
        } else {
            params.put("VALIDATE_SMIME_TYPE", FaxUIEventId.ValidateSMIMEType.SELECTED_EMAIL_TRANSMISSION_RESULT);
        }

        getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_VALIDATE_SMIME, params));

        int result = params.getInt("RESULT", -99);
        return (result == DialogInterface.BUTTON_POSITIVE) || (result == DIALOG_NOT_DISPLAYED);
    }

    // 選択されたメール送信結果先を設定
    void setSelectedEmailTransmissionResultEntry()
    {
        // 宛先情報を保存する
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();
        // Stores both the entry and its id; the id is null when the selection is cleared.
        faxSetting.setSelectedEmailTransmissionResultEntry(mSelectedEntry);

        if (mSelectedEntry != null)
        {
            faxSetting.setSelectedEmailTransmissionResultEntryId(mSelectedEntry.getEntryId());
        }
        else
        {
            faxSetting.setSelectedEmailTransmissionResultEntryId(null);
        }
        // The adapter exists here even without a view, because it lives until onDestroy.
        mAdapter.notifyDataSetChanged();

        // ジョブ設定の更新を通知する
        getUIManager().sendUIEvent(
                new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
    }

    /**
     * Returns the single entry only when the array has exactly one element; for example, two
     * entries give null.
     */
    Entry getEntry(ParamSet params)
    {
        Entry entry = null;
        Entry[] entries = (Entry[]) params.get("ADDRESSBOOK_ENTRIES");
        if (entries != null && entries.length == 1)
        {
            for (Entry element : entries)
            {
                entry = element;
                break;
            }
        }
        return entry;
    }

    /**
     * An entry counts as a group only when its entry-kind list contains the string "group".
     */
    boolean isGroup(Entry entry)
    {
        boolean group = false;

        // Entry KindよりGroupか判定する
        List<String> entryKind = entry.getEntryKind();
        if(entryKind != null && entryKind.contains("group"))
        {
            group = true;
        }

        return group;
    }


    DataSetObserver mDataSetObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            // The spinner shows only while loading with no rows yet; once any row is present it
            // hides even if loading continues.
            boolean isListProgress = mAdapter.isLoading() && mAdapter.isEmpty();

            if (getView() != null)
            {
                mProgress.setVisibility(isListProgress?View.VISIBLE:View.GONE);
                // Keeps the user-wait flag in step with the spinner, which is also what
                // UIEVENT_INQUIRE_USER_WAIT reports.
                getUIManager().setUserWait(isListProgress);
            }
        }
    };

    /**
     * Address-book adapter using the mail icon type, with selection and security checks bound to
     * this fragment's fields.
     */
    class LocalAddressBookAdapter extends TopAddressBookAdapter
    {
        public LocalAddressBookAdapter(Activity activity, UIManager uiManager, int flag)
        {
            super(activity, uiManager, AddressBookAdapter.IconType.MAIL, "address", flag);
        }

        /**
         * A pending entry is highlighted as well, so it looks selected while its confirmation
         * dialog is open.
         */
        @Override
        protected boolean isSelectedItem(Entry entry)
        {
            boolean selected = false;

            if(entry == null)
                Logger.e(EmailTransmissionResultSettingFragment.TAG, "isSelectedItem: invalid entry.");
            else
            {
                String entryId = entry.getEntryId();

                if(entryId == null)
                    Logger.e(EmailTransmissionResultSettingFragment.TAG, "isSelectedItem: invalid entryId.");
                else if(mSelectedEntry != null && entryId.equals(mSelectedEntry.getEntryId()))
                    selected = true;
                else if(mPendingEntry != null && entryId.equals(mPendingEntry.getEntryId()))
                    selected = true;
            }

            return selected;
        }

        @Override
        protected boolean isSecuredItem(Entry entry) {

            boolean secure= false;
            if(entry == null)
            {
                Logger.e(EmailTransmissionResultSettingFragment.TAG, "isSelectedItem: invalid entry.");
            }
            else
            {
                Entry.CertificateData certificatedata = entry.getCertificateData();
                Log.d("encrypt",String.valueOf(certificatedata.getEncryption()));
                // Any non-empty encryption value marks the row secure, unlike the header icon
                // helper, which also checks the kind and the device setting.
                String encryption = certificatedata.getEncryption();
                if(encryption == null)
                    secure= false;
                else if(encryption.length() >= 1)
                    secure= true;
            }
            return secure;
        }

        @Override
        protected void setAddressBookCaption(Map<Integer, Tag> tplist)
        {
            // Sends the tag list to the caption child fragment added in onCreate under this same
            // tag.
            ParamSet param = new ParamSet();
            param.putString("FRAGMENT_TAG", "TAG_FRAGMENT_ADDRESSBOOK_CAPTION_SENDER");
            param.put("ADDRESSBOOK_TAGLIST", tplist);
            EmailTransmissionResultSettingFragment.this.getUIManager().sendUIEvent(new UIEvent(EmailTransmissionResultSettingFragment.this.getActivity(), FaxUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION, param));
        }
    }

    AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (getUIManager().isTouchable() == false)
            {
                Logger.d(TAG, "Ignore Click");
            }
            else
            {
                Buzzer.play(0);
                // A null item skips the toggle, but the view is still refreshed.
                Entry entry = (Entry) mAdapter.getItem(position);
                if (entry != null)
                {
                    String entryId = entry.getEntryId();

                    if (mSelectedEntry != null && TextUtils.equals(mSelectedEntry.getEntryId(), entryId))
                    {
                        // 選択を解除する場合は確認ダイアログは表示しない
                        mSelectedEntry = null;
                    }
                    else
                    {
                        // Unlike the popup path, updateView runs afterwards for every branch, so a
                        // pending entry is highlighted straight away.
                        boolean validate = validateSenderResultCertification(entry, isGroup(entry));
                        if (validate)
                        {
                            mSelectedEntry = entry;
                        }
                        else
                        {
                            // バリデーションNGの場合は確認ダイアログの結果を待つ
                            mPendingEntry = entry;
                        }
                    }
                }

                updateView();
            }

        } // onItemClick(AdapterView<?> parent, View view, int position, long id)
    }; // new OnItemClickListener()
}
