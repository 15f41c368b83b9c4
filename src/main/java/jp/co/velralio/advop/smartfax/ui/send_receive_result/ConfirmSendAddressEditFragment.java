/*
 * Runs the popup that edits or deletes one destination of a standby fax document from the
 * send-confirm list. newInstance puts the destination index and document number into the
 * arguments, while the edit-permission flag and the list adapter go into static fields shared by
 * every instance. onCreate resolves the destination from the holder's send-confirm list and builds
 * the menu. A menu tap runs the matching Runnable in mActionMap, which edits in place, opens a
 * child popup or requests the delete message. Child popups report back through UI events handled
 * by the two receiver maps, which update shared edit state such as mEditaddress, mEditSmtp and
 * mEditLine. OK turns that state into an edit command for the standby file, Cancel restores the
 * SMTP setting, and both close the popup.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.AsciiInputFilter;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.SmartEditText;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.MachineStatus;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.address.AddressInputFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressItemView;
import jp.co.velralio.advop.smartfax.ui.address.DirectSmtpFragment;
import jp.co.velralio.advop.smartfax.ui.address.LineSelectFragment;
import jp.co.velralio.advop.smartfax.ui.common.FaxUtils;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.MenuListAdapter;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmDetailSendingFragment.StanbyFileListAddressAdapter;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting.Line;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting.DestType;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateStandbyFileAddressIdRequestBody;

/**
 * 送信先編集のフラグメント
 *
 */
public class ConfirmSendAddressEditFragment extends SmartAppFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    /**
     * Local event id listed in getActions and served by mLocalUIEventMap. Its receiver reopens the
     * soft keyboard only when the event's bundle carries this fragment's tag, which is the same
     * tag showInvalidAddressDialog stores in the dialog's event params.
     */
    enum LocalUIEventId implements GenericId {
        UIEVENT_CONFIRM_INVALID_ADDRESS
    }

    /**
     * Log tag passed to every Logger call in this class, including those inside the anonymous
     * commands and listeners.
     */
    private static final String TAG = "SF:UI:SRR:CSAEFrg";

    /** アドレス編集フラグ */
    static boolean mAddressEditFlag;

    /** メニュー項目ID：回線の選択 */
    static final int MENU_CHANGE_LINE = 3;

    /** メニュー項目ID：SMTP設定の変更 */
    static final int MENU_SET_DIRECTSMTP = 8;

    /** メニュー項目ID：アドレスの削除 */
    static final int MENU_REMOVE_ADDRESS = 9;

    /** メニュー項目ID：宛先の変更 */
    static final int MENU_CHANGE_ADDRESS = 2;

    /** Faxアドレス */
    static final String ADDRESS_MODE_FAX = "fax";

    /** IPFaxアドレス */
    static final String ADDRESS_MODE_IPFAX = "ipfax";

    /** i-Faxアドレス */
    static final String ADDRESS_MODE_IFAX = "ifax";

    /** Folderアドレス */
    static final String ADDRESS_MODE_FOLDER = "folder";

    /** PC-Mailアドレス */
    static final String ADDRESS_MODE_PCMAIL = "pcmail";

    /** Fragment引数：送信先インデックス */
    static final String ARGS_DESTINDEX = "CSAEF_DESTINDEX";

    /** Fragment引数：原稿番号 */
    static final String ARGS_FILE_NUMBER = "CSAEF_FILE_NUMBER";

    /** Fragment引数：SEPコード受信 */
    static final String ARGS_SEP_CODE_RECEPTION = "CSAEF_SEP_CODE_RECEPTION";

    /** 編集前の宛先 */
    private String mAddressname = "";

    /** 宛先区分 */
    private String mAddressType = "";

    /** 原稿番号 */
    private String mStandbyDocNum = "";

    /** 通常宛先指定 */
    public static final int USE_NORMAL_DESTINATION = 0;

    /** 送信確認画面 宛先利用 */
    public static final int USE_SEND_CONFIRM_DESTINATIN = 1;

    /** FAX番号の編集行う場合:True それ以外はFalse */
    private boolean mEditFaxAddress = false;

    /**
     * Fax number from the last UIEVENT_SEND_DOC_UPDATE_ADDRESS_INFO event, empty until one
     * arrives. It is sent back out when the edit popup is reopened, and when non-empty it is
     * preferred as the shown name in the delete message for address-book entries.
     */
    private String mEditAddressName = "";

    /**
     * Line object from the same event, or null when none was received or the event carried none.
     * When set, it overrides the address book's selected line in choosing the kind text of the
     * delete message.
     */
    private Line mEditLine = null;

    /** SubMenu */
    MenuListAdapter mAdapter;
    /** 送信先インデックス */
    int mDestIndex;
    /** 送信先アイテム */
    FaxSendConfirmDestinationSetting mDestItem;
    /**
     * SMTP routing of the destination as read in onCreateView; it stays false for kinds other than
     * ifax. Cancel writes it back, and the SMTP and editor handlers compare mEditSmtp with it to
     * detect that nothing changed.
     */
    private boolean mSmtp;
    /**
     * Routing last chosen in the SMTP popup, taken from UIEVENT_SEND_DOC_UPDATE_SMTP. It starts
     * equal to mSmtp, meaning no SMTP change is pending.
     */
    boolean mEditSmtp;
    /**
     * True while an edit waits to be sent. OK builds and runs the edit command only when it is
     * true and otherwise just closes. The change menu, the SMTP menu and an accepted new address
     * set it, and the no-change checks clear it.
     */
    private boolean mEditaddress;
    /**
     * Becomes true once a fax number edit has been reported. From then on
     * UIEVENT_SEND_DOC_NOT_ADDRESS_EDIT no longer discards the pending edit.
     */
    boolean mFAXEditConfirm = false;
    /**
     * Static: holds the adapter passed to the most recent newInstance call, so every instance
     * talks to the same list. It is told to show an edit in progress or to cancel one, keyed by
     * mDestIndex.
     */
    private static ConfirmDetailSendingFragment.StanbyFileListAddressAdapter mAdapter2;

    /**
     * Item view refreshed by updateView from mDestItem; released in onDestroyView.
     */
    View mDestView;
    /** Listビュー */
    ListView mList;
    /** OKボタン */
    View mOkButton;
    /** Cancelボタン */
    View mCancelButton;

    /** 暗号通信可 */
    boolean mCipher;

    /**
     * Shown only when mCipher is true, so only for address-book pcmail entries flagged as cipher.
     */
    ImageView pcmail_cipher_icon;

    /**
     * Editable mail address field. Its text also serves as the pending address: OK, Cancel, the
     * SMTP receiver and the delete message all read it. An empty text means nothing was typed or
     * prefilled.
     */
    SmartEditText ifax_edit;
    /**
     * Shown and hidden together with ifax_edit and display to switch between viewing and editing.
     */
    TextView ifax_hide;
    /**
     * Read-only copy of the address. On invalid input its text is copied back into ifax_edit.
     */
    NoWordWrapTextView display;
    /**
     * The four views below start invisible and are shown by the address-info receiver.
     * fax_address_edit_line also receives the SMTP routing label.
     */
    NoWordWrapTextView fax_address_edit_name;
    TextView fax_address_edit_line;
    NoWordWrapTextView fax_address_hide_icon;
    ImageView fax_address_edit_icon;

    // FaxAddressManualDestinationSetting.Line列挙型の表示名をValueにつき連想配列化
    static final Map<String, Integer> LINE_NAME_MAP = new HashMap<String, Integer>() {
        {
            // G3
            put(Line.G3.getValue(), R.string.txid_fax_com_btn18_g3);
            // Each G3 line has a private-line (EXT) counterpart with its own label. getLineName
            // lowercases its argument before lookup, so an entry can be found only when its key
            // from getValue() is lowercase.
            put(Line.EXT.getValue(), R.string.txid_fax_com_btn18_g3_private_line);
            put(Line.G3_1.getValue(), R.string.txid_fax_com_btn18_g3_1);
            put(Line.G3_1_EXT.getValue(), R.string.txid_fax_com_btn18_g3_1_private_line);
            put(Line.G3_2.getValue(), R.string.txid_fax_com_btn18_g3_2);
            put(Line.G3_2_EXT.getValue(), R.string.txid_fax_com_btn18_g3_2_private_line);
            put(Line.G3_3.getValue(), R.string.txid_fax_com_btn18_g3_3);
            put(Line.G3_3_EXT.getValue(), R.string.txid_fax_com_btn18_g3_3_private_line);
            // The automatic-selection entries for plain and private-line G3.
            put(Line.G3_AUTO.getValue(), R.string.txid_fax_com_btn18_g3_auto);
            put(Line.EXT_AUTO.getValue(), R.string.txid_fax_com_btn18_g3_private_line_auto);

            // IG3
            put(Line.IG3.getValue(), R.string.txid_fax_com_btn18_ig3);
            put(Line.IG3_EXT.getValue(), R.string.txid_fax_com_btn18_ig3_private_line);

            // G4
            put(Line.G4.getValue(), R.string.txid_fax_com_btn18_g4);

            // IPFax
            put(Line.H323.getValue(), R.string.txid_fax_com_btn18_h323);
            // H323 and SIP are also the two line names for which the address-info receiver shows
            // the IP fax icon.
            put(Line.SIP.getValue(), R.string.txid_fax_com_btn18_sip);

            // CloudFax
            put(Line.CLOUD.getValue(), R.string.txid_fax_com_btn18_cloud);
        }
    };

    /**
     * フラグメントの新しいインスタンスを取得します。
     *
     * @param destIndex 送信先インデックス
     * @param addressEditFlag アドレス編集フラグ
     * @param stanbydoc 原稿番号
     * @param adapter 宛先一覧のアダプタ
     * @return フラグメントインスタンス
     */
    public static Fragment newInstance(int destIndex, boolean addressEditFlag, String stanbydoc,
                                       StanbyFileListAddressAdapter adapter) {
        // Only the index and document number go into the arguments and survive recreation of the
        // fragment. The edit flag and adapter are stored statically, so the last call wins for all
        // instances.
        Fragment fragment = new ConfirmSendAddressEditFragment();
        Bundle args = new Bundle();

        args.putInt(ARGS_DESTINDEX, destIndex);
        // Read by the MENU_CHANGE_ADDRESS action; when false, that action only shows a message
        // that the destination cannot be edited.
        mAddressEditFlag = addressEditFlag;
        mAdapter2 = adapter;
        args.putString(ARGS_FILE_NUMBER, stanbydoc);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The destination is looked up by index in the holder's send-confirm list rather than
        // passed in, so the index in the arguments must still be valid when the fragment is
        // created.
        FaxDestinationSettingDataHolder destinationHolder = (FaxDestinationSettingDataHolder) getUIManager()
            .getSmartAppApplication().getDestinationSettingDataHolder();

        Bundle args = getArguments();
        if (args != null) {
            // A missing argument gives -1.
            mDestIndex = args.getInt(ARGS_DESTINDEX, -1);

            mStandbyDocNum = args.getString(ARGS_FILE_NUMBER, "");
            DestinationSetting dest = destinationHolder.getDestinationSendConfirm();
            try {
                mDestItem = (FaxSendConfirmDestinationSetting) dest.get(mDestIndex);
            } catch (IndexOutOfBoundsException e) {
                // An index the list rejects leaves mDestItem null. setupMenuList then builds an
                // empty menu, and removeAddress handles null by refreshing and closing.
                mDestItem = null;
            }
        }

        // The adapter must exist before setupMenuList, which clears and refills it. It is kept
        // across view recreation and reattached in onCreateView.
        mAdapter = new MenuListAdapter(getActivity(), getUIManager(), R.layout.smartfax_listitem_icon);
        setupMenuList();
    }

    /**
     * このフラグメントによって表示されるメニューを構築して設定します。
     */
    private void setupMenuList() {
        // Cleared first because UIEVENT_UPDATE_JOB_SETTING rebuilds the menu on the same adapter;
        // without this, items would repeat.
        mAdapter.clear();

        if (null != mDestItem) {
            SmartFaxApplication appl = (SmartFaxApplication) getUIManager().getSmartAppApplication();
            FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) appl
                .getDestinationSettingDataHolder();
            // The machine status supplies the destination-use limit checked below.
            MachineStatus machine = appl.getMachineStatus();

            // Cipher is recomputed on each rebuild. It is true only for address-book pcmail
            // entries flagged as cipher; manual entries always get false.
            if ((mDestItem.getDestType() == DestType.ADDRESS) && (DestinationKind.PCMAIL.getValue().equals(
                mDestItem.getAddressbookDestinationSetting().getDestinationKind()))) {
                mCipher = mDestItem.getAddressbookDestinationSetting().isCipher();
            } else {
                mCipher = false;
            }

            // 再入力確認が必要、暗号通信可、宛先利用制限中の場合は編集メニューを追加しない
            if (!holder.isEnableReEnterConfirm(mDestItem) && !mCipher && !(machine.getDestAddressUseLimitFax())) {
                // メニュー項目追加：宛先の回線を変更
                mAdapter.addMenuItem(MENU_CHANGE_ADDRESS, R.string.txid_fax_editdest_btn_change_line,
                        R.drawable.icon_pict_edit, 1);
            }
            // The SMTP item is offered for ifax in both forms, read either from the address book
            // or from the manual entry. Example: an address-book ifax entry without re-entry
            // confirmation, cipher or use limit gets three items: change, SMTP settings and
            // remove. An address-book fax entry under the use limit gets only remove.
            if ((mDestItem.getDestType() == DestType.ADDRESS)
                && ("ifax").equals(mDestItem.getAddressbookDestinationSetting().getDestinationKind())) {
                // メニュー項目追加：SMTP設定変更
                mAdapter.addMenuItem(ConfirmSendAddressEditFragment.MENU_SET_DIRECTSMTP,
                        R.string.txid_fax_smtpsetting_ttl, R.drawable.icon_pict_fcode, 1);
            } else if ((mDestItem.getDestType() == DestType.MANUAL) && ("ifax").equals(mDestItem.getDestinationKind())) {
                mAdapter.addMenuItem(ConfirmSendAddressEditFragment.MENU_SET_DIRECTSMTP,
                        R.string.txid_fax_smtpsetting_ttl, R.drawable.icon_pict_fcode, 1);
            }

            // メニュー項目追加：アドレスの削除
            mAdapter.addMenuItem(ConfirmSendAddressEditFragment.MENU_REMOVE_ADDRESS, R.string.txid_fax_editdest_btn_remove_dest,
                    R.drawable.icon_pict_trash, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smartfax_addressedit, container, false);

        // ポップアップタイトルの設定
        TextView title = (TextView) rootView.findViewById(R.id.popup_title);
        title.setText(R.string.txid_fax_editdest_ttl);

        // OKボタンの設定
        mOkButton = rootView.findViewById(R.id.popup_btok);
        // OK runs mOnClickOk, which sends the pending edit or just closes.
        mOkButton.setOnClickListener(mOnClickOk);

        mCancelButton = rootView.findViewById(R.id.popup_btcancel);
        mCancelButton.setOnClickListener(mOnClickCancel);

        // i-Fax宛先指定の場合のみキャンセルボタンを有効
        if ((mDestItem.getDestType() == DestType.ADDRESS)
            && !("ifax").equals(mDestItem.getAddressbookDestinationSetting().getDestinationKind())) {
            // キャンセルボタンの非表示
            mCancelButton.setVisibility(View.GONE);
        } else if ((mDestItem.getDestType() == DestType.MANUAL) && !("ifax").equals(mDestItem.getDestinationKind())) {
            // Together with the branch above, Cancel stays visible only for ifax destinations, or
            // for a type that is neither ADDRESS nor MANUAL. onResume enables the back button only
            // when Cancel is hidden.
            mCancelButton.setVisibility(View.GONE);
        }

        // mAddressType records the type name as a string. Later handlers compare it with
        // DestType.ADDRESS.toString() to pick the address-book path; every type other than ADDRESS
        // is stored as MANUAL.
        if (mDestItem.getDestType() == DestType.ADDRESS) {
            mAddressType = DestType.ADDRESS.toString();
        } else {
            mAddressType = DestType.MANUAL.toString();
        }

        // 編集対象の宛先表示Viewの設定
        mDestView = rootView.findViewById(R.id.addressedit_item);

        // メニューリストの設定
        mList = (ListView) rootView.findViewById(R.id.addressedit_list);
        mList.setAdapter(mAdapter);
        // Row taps go to mOnItemClick, which looks up mActionMap by the row id.
        mList.setOnItemClickListener(mOnItemClick);

        // 宛先編集用ビューの設定
        ifax_edit = (SmartEditText) rootView.findViewById(R.id.standbydoc_address_edit);
        ifax_hide = (TextView) rootView.findViewById(R.id.standbydoc_address_hide);
        display = (NoWordWrapTextView) rootView.findViewById(R.id.standbydoc_address_view);
        fax_address_edit_name = (NoWordWrapTextView) rootView.findViewById(R.id.standbydoc_edit_fax_address);
        fax_address_edit_icon = (ImageView) rootView.findViewById(R.id.standbydoc_edit_address_item_icon);
        fax_address_edit_line = (TextView) rootView.findViewById(R.id.standbydoc_edit_address_item_line);
        fax_address_hide_icon = (NoWordWrapTextView) rootView.findViewById(R.id.standbydoc_hide_icon);
        // Hidden until a fax number edit is reported through UIEVENT_SEND_DOC_UPDATE_ADDRESS_INFO.
        fax_address_edit_name.setVisibility(View.INVISIBLE);
        fax_address_edit_icon.setVisibility(View.INVISIBLE);
        fax_address_edit_line.setVisibility(View.INVISIBLE);
        fax_address_hide_icon.setVisibility(View.INVISIBLE);

        pcmail_cipher_icon = (ImageView) rootView.findViewById(R.id.standbydoc_edit_address_item_security);
        // Input is limited to ASCII and to the holder's maximum mail address length.
        InputFilter[] filters = {new AsciiInputFilter(), new InputFilter.LengthFilter(getMaxMailAddress())};
        ifax_edit.setFilters(filters);
        ifax_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); //0x21=メールアドレス 仕様
        // Done or Enter in the field goes to onEditorAction, which validates the address.
        ifax_edit.setOnEditorActionListener(this);
        ifax_edit.requestFocus();

        // A manual ifax entry starts in view mode: display shows the address and the edit field is
        // hidden.
        if ((mDestItem.getDestType() == DestType.MANUAL) && ("ifax").equals(mDestItem.getDestinationKind())) {
            display.setVisibility(View.VISIBLE);
            ifax_edit.setVisibility(View.INVISIBLE);
            ifax_hide.setVisibility(View.VISIBLE);
            display.setText(mDestItem.getAddress());
            // A null directSmtp counts as false.
            mSmtp = Boolean.TRUE.equals(mDestItem.getDirectSmtp());
            mEditSmtp = mSmtp;
        } else if ((mDestItem.getDestType() == DestType.ADDRESS)
            && ("ifax").equals(mDestItem.getAddressbookDestinationSetting().getDestinationKind())) {
            // For an address-book ifax entry, the address comes from getFaxNumber of the
            // address-book setting; visibility is left as set above.
            display.setText(mDestItem.getAddressbookDestinationSetting().getFaxNumber());
            mSmtp = mDestItem.getAddressbookDestinationSetting().isDirectSmtp();
        }
        // Starting equal means no SMTP change is pending; for other kinds both stay false.
        mEditSmtp = mSmtp;

        // No edit is pending until a menu action or the editor marks one.
        mEditaddress = false;
        // Fills the item view before the root view is returned.
        updateView();

        if (mCipher) {
            pcmail_cipher_icon.setVisibility(View.VISIBLE);
        } else {
            pcmail_cipher_icon.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        // The back button is enabled only when Cancel is hidden. Otherwise onBackPressed forwards
        // back presses to the Cancel button.
        if (mCancelButton.getVisibility() == View.GONE) {
            // 戻るボタン有効
            changeEnableBackButton(0);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        // Passes 1 on every pause, whatever state onResume set.
        changeEnableBackButton(1);
        super.onPause();
    }

    /**
     * Maximum length for the mail address field, read from the destination holder.
     */
    private int getMaxMailAddress() {
        SmartFaxApplication appl = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder) appl
            .getDestinationSettingDataHolder();

        return holder.getMaxMailAddress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are removed before the references are dropped. mAdapter outlives the view and
        // is reattached by the next onCreateView; the edit field views are not released here.
        mOkButton.setOnClickListener(null);
        mOkButton = null;
        mCancelButton.setOnClickListener(null);
        mCancelButton = null;

        mDestView = null;
        mList.setAdapter(null);
        mList.setOnItemClickListener(null);
        mList = null;
    }

    /**
     * 画面の表示を更新します。
     */
    void updateView() {
        // Redraws the item view from mDestItem. It is called at view creation and after each
        // job-setting update.
        AddressItemView.updateView(getActivity(), mDestView, mDestItem);
    }

    /**
     * 宛先編集画面を表示します。
     */
    void showAddressInput() {
        // Opens the address input popup for the same index. USE_SEND_CONFIRM_DESTINATIN selects
        // the send-confirm destination list instead of normal destinations.
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", AddressInputFragment.newInstance(mDestIndex, USE_SEND_CONFIRM_DESTINATIN));
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
    }

    /**
     * アドレスを削除します。
     */
    void removeAddress() {
        // Without a destination nothing can be deleted, so the job settings are refreshed and the
        // popup closes.
        if (mDestItem == null) {
            // アドレス情報取得失敗の場合
            getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
            // ポップアップを閉じる
            closeSelf();
            Logger.w(TAG, "mDestItem is null. Cannot Delete Address.");
        } else {
            String address_id = "";
            ParamSet param = new ParamSet();

            // Manual entries are deleted by their own id; all others by the address-book id.
            if ((mDestItem.getDestType() == DestType.MANUAL)
                && (mAddressType.equals(DestType.MANUAL.toString().toString()))) {
                address_id = mDestItem.getId();
            } else {
                address_id = mDestItem.getAddressbookDestinationSetting().getId();
            }

            // The command identifies the entry by document number and address id.
            param.put("FILE_NUMBER", mStandbyDocNum);
            param.put("ADDRESS_ID", address_id);
            SmartAppCommand command = new SmartAppCommand(SmartFaxCmdId.REQUEST_DELETE_TX_STANBY_FILE_ADDRESS, param) {
                @Override
                protected void onExecuted() {
                    boolean result = getResults().getBoolean("RESULT", false);
                    // A missing count reads as 1000, which is non-zero, so a successful result
                    // without a count still takes the success path.
                    int add_c = getResults().getInt("ADDRESS_COUNT", 1000);

                    ParamSet param = new ParamSet();
                    param.put("STANBY_DOC_ADDRESS_COUNT", add_c);

                    // Example: RESULT true with ADDRESS_COUNT 0 is logged as a failure and sends
                    // no edit event. The job-setting update still carries the count 0, and the
                    // popup still closes.
                    if ((result == true) && (add_c != 0)) {
                        // UIEvent 削除結果が成功の場合のみUIEventを送信
                        ConfirmSendAddressEditFragment.this.getUIManager()
                            .sendUIEvent(
                                new UIEvent(ConfirmSendAddressEditFragment.this.getActivity(),
                                    FaxUIEventId.UIEVENT_SEND_DOC_ADDRESS_EDIT,
                                    null));
                    } else {
                        Logger.d(ConfirmSendAddressEditFragment.TAG, "failed to delete address.");
                    }
                    // ジョブ設定の更新を通知
                    ConfirmSendAddressEditFragment.this.getUIManager().sendUIEvent(
                        new UIEvent(ConfirmSendAddressEditFragment.this.getActivity(),
                            FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
                    // ポップアップを閉じる
                    ConfirmSendAddressEditFragment.this.closeSelf();
                }
            };

            // コマンドを実行
            SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
            // With no service, the command is not run and the popup stays open.
            if (service != null) {
                service.executeCommand(command);
            }
        }
    }

    /**
     * このフラグメントを閉じます。
     */
    void closeSelf() {
        // Closing is requested from the UI manager with this fragment as the target.
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));

        // Both edit views are made visible again after the close request.
        ifax_edit.setVisibility(View.VISIBLE);
        ifax_hide.setVisibility(View.VISIBLE);
    }

    /**
     * 宛先クリア実行の確認ダイアログを表示します。
     */
    void showConfirmRemoveDialog() {
        // ダイアログを生成
        DialogFragment dialog = new BlueDialogFragment.Builder()
            .setMessage(R.string.txid_fax_dialg_msg_reset_dest2, new String[0])
            .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true) // 確認
            .setAppReset(true, true)
            .build();

        // ダイアログ表示を要求
        ParamSet param = new ParamSet();
        // The dialog is handed to the UI manager under the tag MESSAGE_USER_CONFIRM; its positive
        // button has no listener here.
        param.put("DIALOG_FRAGMENT", dialog);
        param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
    }

    /**
     * Every id listed here has a receiver in mFaxUIEventMap or mLocalUIEventMap, so
     * getActionReceiver finds one for each.
     */
    @Override
    protected GenericId[] getActions() {
        // このフラグメントで処理するイベント
        return new GenericId[] {FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
            FaxUIEventId.UIEVENT_PUSH_SEND_DOC_ADDRESS_DEL, FaxUIEventId.UIEVENT_PUSH_SEND_DOC_ADDRESS_EDIT,
            FaxUIEventId.UIEVENT_SEND_DOC_NOT_ADDRESS_EDIT, FaxUIEventId.UIEVENT_SEND_DOC_UPDATE_ADDRESS_INFO,
            FaxUIEventId.UIEVENT_SEND_DOC_UPDATE_SMTP, LocalUIEventId.UIEVENT_CONFIRM_INVALID_ADDRESS};
    }

    /**
     * アプリアプリケーション固有のイベントをハンドリングする場合、factory method で明示的にUIEventReceiverを
     * アサインします。 actionIdがイベントIDです。
     *
     * @param actionId イベントID
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId actionId) {
        // The fax map is tried first. EnumMap.get returns null for a key of another enum type, so
        // a local id falls through to mLocalUIEventMap; an id in neither map yields null.
        UIEventReceiver receiver = mFaxUIEventMap.get(actionId);
        if (receiver == null) {
            UIEventReceiver localReceiver = mLocalUIEventMap.get(actionId);
            receiver = (localReceiver != null ? localReceiver : null);
        }
        return receiver;
    }

    /**
     * アクション毎のレシーバを保持するマップ
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
        FaxUIEventId.class) {
        {
            // Menu and item view are rebuilt because cipher, re-entry and use-limit conditions may
            // have changed. mDestItem itself is not fetched again here.
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    setupMenuList(); // メニュー一覧を再構築
                    updateView(); // 画面表示を更新
                }
            });

            // The delete command runs only on this event; the remove menu item itself only
            // requests the confirmation message.
            put(FaxUIEventId.UIEVENT_PUSH_SEND_DOC_ADDRESS_DEL, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // アドレスを削除
                    removeAddress();
                }
            });
            put(FaxUIEventId.UIEVENT_PUSH_SEND_DOC_ADDRESS_EDIT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // 宛先編集画面を表示
                    showAddressInput();
                    // Only after a fax number edit has been reported are the stored number and
                    // Line sent back, following the request for the input popup.
                    if ((ConfirmSendAddressEditFragment.this.mEditFaxAddress == true)) {
                        ParamSet param = new ParamSet();
                        param.put("STANBY_DOC_EDIT_FAX_ADDRESS", mEditAddressName);
                        param.put("STANBY_DOC_EDIT_LINE", mEditLine);

                        getUIManager().sendUIEvent(
                            new UIEvent(null, FaxUIEventId.UIEVENT_SEND_DOC_EDIT_ADDRESS_INFO, param));
                    }
                }
            });

            put(FaxUIEventId.UIEVENT_SEND_DOC_NOT_ADDRESS_EDIT, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Ignored after a fax number edit was confirmed. Before that, it clears the
                    // pending edit; for address-book entries it also calls
                    // setAddressbookDestinationSetting on the item and cancels the list's fax
                    // edit.
                    if (ConfirmSendAddressEditFragment.this.mFAXEditConfirm == false) {
                        ConfirmSendAddressEditFragment.this.mEditaddress = false;

                        if (mAddressType.equals(DestType.ADDRESS.toString())) {
                            // アドレス指定の場合
                            mDestItem.setAddressbookDestinationSetting();

                            mAdapter2.requestUpdateListFaxAddressCancel(mDestIndex);
                        }
                    }
                }
            });
            // FAX番号編集
            put(FaxUIEventId.UIEVENT_SEND_DOC_UPDATE_ADDRESS_INFO, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Missing parameters leave empty strings. The line is read through toString
                    // here, while mEditLine below keeps the Line object.
                    String address_name = "";
                    String line_name = "";

                    if (event.getParam().get("STANBY_DOC_EDIT_FAX_ADDRESS") != null) {
                        address_name = event.getParam().get("STANBY_DOC_EDIT_FAX_ADDRESS").toString();
                    }

                    if (event.getParam().get("STANBY_DOC_EDIT_LINE") != null) {
                        line_name = event.getParam().get("STANBY_DOC_EDIT_LINE").toString();
                    }

                    ConfirmSendAddressEditFragment.this.fax_address_edit_name.setVisibility(View.VISIBLE);
                    ConfirmSendAddressEditFragment.this.fax_address_hide_icon.setVisibility(View.VISIBLE);
                    ConfirmSendAddressEditFragment.this.fax_address_edit_icon.setVisibility(View.VISIBLE);
                    ConfirmSendAddressEditFragment.this.fax_address_edit_line.setVisibility(View.VISIBLE);

                    ConfirmSendAddressEditFragment.this.fax_address_edit_name.setText(address_name);
                    // getLineName lowercases the name and returns an empty label when no map key
                    // matches, so an unknown line leaves the line view blank.
                    ConfirmSendAddressEditFragment.this.fax_address_edit_line.setText(getLineName(getActivity()
                        .getResources(), line_name).toString());
                    // Icon choice: the names H323 and SIP get the IP fax icon, names isCloudFax
                    // accepts get the cloud icon, and every other name, including an empty one,
                    // gets the plain fax icon.
                    if ("H323".equals(line_name) || "SIP".equals(line_name)) {
                        ConfirmSendAddressEditFragment.this.fax_address_edit_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ipfax));
                    } else if (FaxAddressManualDestinationSetting.Line.isCloudFax(line_name)) {
                        ConfirmSendAddressEditFragment.this.fax_address_edit_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_faxcloud));
                    } else {
                        ConfirmSendAddressEditFragment.this.fax_address_edit_icon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_fax));
                    }

                    ConfirmSendAddressEditFragment.this.mEditFaxAddress = true;
                    ConfirmSendAddressEditFragment.this.mEditAddressName = address_name;
                    // The raw parameter is cast to Line; a missing parameter leaves null.
                    ConfirmSendAddressEditFragment.this.mEditLine = (Line) event.getParam().get(
                        "STANBY_DOC_EDIT_LINE");
                    // From now on, UIEVENT_SEND_DOC_NOT_ADDRESS_EDIT is ignored.
                    ConfirmSendAddressEditFragment.this.mFAXEditConfirm = true;
                }
            });

            // SMTP設定編集
            put(FaxUIEventId.UIEVENT_SEND_DOC_UPDATE_SMTP, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The routing label reuses the line view, which is made visible whether or not
                    // a fax number edit was reported.
                    ConfirmSendAddressEditFragment.this.fax_address_edit_line.setVisibility(View.VISIBLE);
                    // A missing flag counts as false.
                    ConfirmSendAddressEditFragment.this.mEditSmtp = event.getParam().getBoolean(
                        "STANBY_DOC_EDIT_SMTP", false);
                    if (ConfirmSendAddressEditFragment.this.mEditSmtp) {
                        // 自装置経由送信
                        ConfirmSendAddressEditFragment.this.fax_address_edit_line.setText(getResources().getString(
                            R.string.txid_fax_com_feed20_without_smtp));
                    } else {
                        // 外部SMTP経由送信
                        ConfirmSendAddressEditFragment.this.fax_address_edit_line.setText(getResources().getString(
                            R.string.txid_fax_com_feed20_via_smtp));
                    }

                    // No change means the routing equals the starting mSmtp and the field text
                    // equals mAddressname. mAddressname stays empty until a menu action prefills
                    // the field, so unchanged routing with an empty field also counts as no
                    // change. In that case the views hide, an address-book entry's list edit is
                    // cancelled and nothing stays pending.
                    if ((ConfirmSendAddressEditFragment.this.mEditSmtp == ConfirmSendAddressEditFragment.this.mSmtp)
                        && (mAddressname.equals(ifax_edit.getText().toString()))) { // SMTP設定に変更なし
                        display.setVisibility(View.INVISIBLE);
                        ifax_edit.setVisibility(View.INVISIBLE);
                        ifax_hide.setVisibility(View.INVISIBLE);
                        if (mAddressType.equals(DestType.ADDRESS.toString())) {
                            // アドレス指定の場合
                            mAdapter2.requestUpdateListIFaxAddressCancel(mDestIndex);
                        }
                        ConfirmSendAddressEditFragment.this.mEditaddress = false;
                    }
                }
            });
        }
    };

    /**
     * アクション毎のレシーバを保持するマップ
     */
    final Map<LocalUIEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalUIEventId, UIEventReceiver>(
        LocalUIEventId.class) {
        {
            put(LocalUIEventId.UIEVENT_CONFIRM_INVALID_ADDRESS, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Only a Bundle under PARAM_BUNDLE whose FRAGMENT_TAG equals this fragment's
                    // tag is handled; other events with this id are ignored.
                    Object param = event.getParam().get("PARAM_BUNDLE");
                    if (param != null) {
                        Bundle eventParams = (Bundle) param;
                        String tag = eventParams.getString("FRAGMENT_TAG");
                        if (TextUtils.equals(tag, getTag())) {
                            Runnable delayOpenSkb = new Runnable() {
                                public void run() {
                                    // SKB表示処理
                                    ifax_edit.requestFocus();
                                    getUIManager().openSkb(ifax_edit, (View) ifax_edit.getParent(),
                                        ifax_edit.getInputType());
                                }
                            };
                            // The Handler is created on the calling thread, and the focus and
                            // keyboard request run 100 ms later on it.
                            new Handler().postDelayed(delayOpenSkb, 100);
                        }
                    }
                }
            });
        }
    };

    /*
     * ListViewのitemクリック時のイベントリスナ
     */
    final AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // While touches are blocked, the tap is dropped. Otherwise touches are blocked before
            // the action runs. This listener does not unblock them, not even when the row is
            // disabled or its id has no action.
            if (!getUIManager().isTouchable()) {
                Logger.d(TAG, "Ignore Click");
            } else {
                // タッチブロック
                getUIManager().setTouchable(false);
                // ボタンのクリック音を鳴らす
                Buzzer.play(0);

                // クリックされたビューが有効かどうかチェック
                if (view.isEnabled()) {
                    // MAPに登録されているアクションを実行
                    Runnable runnable = mActionMap.get((int) id);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }
    };

    /*
     * ViewのClick時のイベントリスナ
     */
    final View.OnClickListener mOnClickOk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only a visible, enabled button reacts, and only while touches are allowed. Unlike a
            // menu tap, this does not block touches.
            if (view.isEnabled() && view.getVisibility() == View.VISIBLE) {
                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                } else {
                    // ボタンのクリック音を鳴らす
                    Buzzer.play(0);

                    // 編集中か判定
                    if (mEditaddress == true) {
                        // 宛先情報が空の場合、処理しない
                        if (!ifax_edit.getText().toString().equals("")) {
                            // アドレス指定の場合
                            if (mDestItem.getDestType() == DestType.ADDRESS
                                && ("ifax").equals(mDestItem.getAddressbookDestinationSetting()
                                    .getDestinationKind())) {
                                // 編集可能項目が表示している情報を保持
                                mDestItem.setAddress(ifax_edit.getText().toString());
                                mDestItem.setMailAddress(ifax_edit.getText().toString());
                            } else {
                                // 編集可能項目が表示している情報を保持
                                mDestItem.setAddress(ifax_edit.getText().toString());
                            }
                        }

                        // DestinationSettingを更新する
                        FaxDestinationSettingDataHolder destinationHolder = (FaxDestinationSettingDataHolder) getUIManager()
                            .getSmartAppApplication().getDestinationSettingDataHolder();
                        // mDestItem is then fetched again from the holder by the saved index, and
                        // the request is built from that entry. If the index is no longer valid,
                        // the job settings are refreshed, the popup closes and nothing is sent.
                        Bundle args = getArguments();
                        if (args != null) {
                            mDestIndex = args.getInt(ARGS_DESTINDEX, -1);
                            mStandbyDocNum = args.getString(ARGS_FILE_NUMBER, "");
                            DestinationSetting dest = destinationHolder.getDestinationSendConfirm();

                            try {
                                mDestItem = (FaxSendConfirmDestinationSetting) dest.get(mDestIndex);
                            } catch (IndexOutOfBoundsException e) {
                                mDestItem = null;
                                // ジョブ設定の更新を通知
                                getUIManager().sendUIEvent(
                                    new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                                // ポップアップを閉じる
                                closeSelf();
                                return;
                            }
                        }

                        String address_id = "";
                        ParamSet param = new ParamSet();
                        Map<String, Object> map_standby = new LinkedHashMap<String, Object>();

                        // Manual entries use their own id. A fax entry sends faxNumber and, when
                        // set, the line value under faxAddressInfo. An ifax entry first copies the
                        // field into the item, even when it is empty, and sends mailAddress and
                        // any directSmtp under mailAddressInfo. Other manual kinds send an empty
                        // body.
                        if (mDestItem.getDestType() == DestType.MANUAL) {
                            // 手入力指定の場合
                            address_id = mDestItem.getId();
                            Map<String, Object> address_info = new LinkedHashMap<String, Object>();
                            if (mDestItem.getDestinationKind().equals(DestinationKind.FAX.getValue())) {
                                // FaxAddressManualDestinationSetting
                                address_info.put("faxNumber", mDestItem.getFaxNumber());
                                if (mDestItem.getLine() != null) {
                                    address_info.put("line", mDestItem.getLine().getValue());
                                }
                                map_standby.put("destinationKind", DestinationKind.FAX.getValue());
                                map_standby.put("faxAddressInfo", address_info);
                            } else if (mDestItem.getDestinationKind().equals(DestinationKind.IFAX.getValue())) {
                                // IFaxAddressManualDestinationSetting
                                // 編集可能項目が表示している情報を保持
                                mDestItem.setAddress(ifax_edit.getText().toString());
                                mDestItem.setMailAddress(ifax_edit.getText().toString());
                                address_info.put("mailAddress", mDestItem.getMailAddress());
                                if (mDestItem.getDirectSmtp() != null) {
                                    address_info.put("directSmtp", mDestItem.getDirectSmtp());
                                }
                                // Example body for a manual ifax entry: destinationKind set to the
                                // IFAX value, then mailAddressInfo holding mailAddress and, when
                                // non-null, directSmtp, in the insertion order LinkedHashMap
                                // keeps.
                                map_standby.put("destinationKind", DestinationKind.IFAX.getValue());
                                map_standby.put("mailAddressInfo", address_info);
                            }
                        } else {
                            // アドレス指定の場合
                            if (mDestItem.getDestType() == DestType.ADDRESS
                                && ("ifax").equals(mDestItem.getAddressbookDestinationSetting()
                                    .getDestinationKind())) {
                                // Address-book ifax entries use the address-book id. The mail
                                // address falls back to the address-book getFaxNumber value when
                                // the field is empty, and directSmtp is read from the address-book
                                // setting.
                                address_id = mDestItem.getAddressbookDestinationSetting().getId();
                                Map<String, Object> address_info = new LinkedHashMap<String, Object>();

                                if (ifax_edit.getText().toString().equals("")) {
                                    address_info.put("mailAddress", mDestItem.getAddressbookDestinationSetting()
                                        .getFaxNumber());
                                } else {
                                    address_info.put("mailAddress", ifax_edit.getText().toString());
                                }
                                address_info
                                    .put("directSmtp", mDestItem.getAddressbookDestinationSetting().isDirectSmtp());

                                map_standby.put("destinationKind", DestinationKind.IFAX.getValue());
                                map_standby.put("mailAddressInfo", address_info);
                                // seteManualDestinationSetting is called on the item only after
                                // the body is built. For other address-book kinds neither id nor
                                // body is filled, so the request carries an empty ADDRESS_ID and
                                // an empty body.
                                mDestItem.seteManualDestinationSetting();
                            }
                        }

                        param.put("FILE_NUMBER", mStandbyDocNum);
                        param.put("ADDRESS_ID", address_id);
                        // The body wraps the map in an UpdateStandbyFileAddressIdRequestBody for
                        // the edit command.
                        param.put("EDIT_ADDRESS_LIST", new UpdateStandbyFileAddressIdRequestBody(map_standby));
                        SmartAppCommand command = new SmartAppCommand(SmartFaxCmdId.REQUEST_EDIT_TX_STANBY_FILE_ADDRESS, param) {
                            @Override
                            protected void onExecuted() {
                                boolean result = getResults().getBoolean("RESULT", false);

                                // Only success refreshes the detail screen; the job-setting update
                                // and closing happen either way.
                                if (result == true) {
                                    // 編集成功時のみ詳細画面を更新
                                    ConfirmSendAddressEditFragment.this.getUIManager().sendUIEvent(
                                        new UIEvent(ConfirmSendAddressEditFragment.this.getActivity(),
                                            FaxUIEventId.UIEVENT_UPDATE_VIEW_CONF_DETAIL_SENDING,
                                            null));
                                } else {
                                    Logger.d(ConfirmSendAddressEditFragment.TAG, "failed to edit address.");
                                }

                                // ジョブ設定の更新を通知
                                ConfirmSendAddressEditFragment.this.getUIManager().sendUIEvent(
                                    new UIEvent(ConfirmSendAddressEditFragment.this.getActivity(),
                                        FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                                // ポップアップを閉じる
                                ConfirmSendAddressEditFragment.this.closeSelf();
                            }
                        };
                        // コマンドを実行
                        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
                        // With no service, nothing is sent and the popup stays open.
                        if (service != null) {
                            service.executeCommand(command);
                        }
                    } else { // 変更なし
                        // i-Fax宛先が入力済みの場合、一覧の編集を取り消す
                        if (!ifax_edit.getText().toString().equals("")) {
                            // With nothing pending, a filled field on an address-book entry has
                            // its list edit cancelled before closing.
                            if (mAddressType.equals(DestType.ADDRESS.toString())) {
                                // アドレス指定の場合
                                mAdapter2.requestUpdateListIFaxAddressCancel(mDestIndex);
                            }
                        }

                        // ポップアップを閉じる
                        closeSelf();
                    }
                }
            }
        }
    };

    /*
     * ViewのClick時のイベントリスナ
     */
    final View.OnClickListener mOnClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancel undoes the list edit for a filled address-book field and writes mSmtp back,
            // to the address-book setting for ADDRESS entries and to the item otherwise. It then
            // refreshes the job settings and closes. For a manual non-ifax entry this writes
            // false.
            if (view.isEnabled() && view.getVisibility() == View.VISIBLE) {
                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                } else {
                    // ボタンのクリック音を鳴らす
                    Buzzer.play(0);

                    // i-Fax宛先が入力済みの場合、一覧の編集を取り消す
                    if (!ifax_edit.getText().toString().equals("")) {
                        if (mAddressType.equals(DestType.ADDRESS.toString())) {
                            // アドレス指定の場合
                            mAdapter2.requestUpdateListIFaxAddressCancel(mDestIndex);
                        }
                    }
                    if (mAddressType.equals(DestType.ADDRESS.toString())) {
                        // アドレス指定の場合、元のSMTP設定に戻す
                        mDestItem.getAddressbookDestinationSetting().setDirectSmtp(mSmtp);
                    } else {
                        mDestItem.setDirectSmtp(mSmtp);
                    }
                    getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                    closeSelf();
                }
            }
        }
    };

    /**
     * Interface method left empty; the buttons use mOnClickOk and mOnClickCancel instead.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * 送信先アドレスの入力チェック(i-Faxアドレス)です。
     *
     * @param address 送信先アドレス
     * @return true:許可 false:不許可
     */
    boolean checkAddressForConfirmSend(String address) {
        boolean isSuccess = true;
        // Validation is delegated to FaxUtils.checkIFaxAddress. On failure the error dialog is
        // requested here, so callers only decide what to restore.
        if (!FaxUtils.checkIFaxAddress(address)) {
            isSuccess = false;
            showInvalidAddressDialog();
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 宛先不正のダイアログ表示をします
     */
    void showInvalidAddressDialog() {
        // ダイアログを閉じた後に自フラグメントを識別するためのパラメータ
        Bundle eventParams = new Bundle();
        // This tag comes back in the dialog's event params and lets the local receiver ignore
        // dialogs opened by other fragments.
        eventParams.putString("FRAGMENT_TAG", getTag());

        // Opens with the error buzzer and a confirm button.
        DialogFragment dialog = new BlueDialogFragment.Builder()
            .setOpenBuzzer(1) // Error.
            .setMessage(R.string.txid_fax_dialg_msg_dest_is_incorrect, new String[0])
            .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)// 確認
            .setAppReset(false, true)
            .setEventParams(eventParams).build();

        // ダイアログ表示を要求
        ParamSet param = new ParamSet();
        param.put("DIALOG_FRAGMENT", dialog);
        param.put("FRAGMENT_TAG", "MESSAGE_INPUT_ERROR");
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, param));
    }

    private static CharSequence getLineName(Resources resource, String val) {
        if (val != null) {
            // Null gives an empty label. Otherwise the name is lowercased with Locale.ENGLISH so
            // the result does not depend on the device locale (G3 becomes g3, for example), and an
            // unmatched key also gives an empty label.
            Integer resId = LINE_NAME_MAP.get(val.toLowerCase(Locale.ENGLISH));
            if (resId != null) {
                return resource.getText(resId);
            }
        }

        return "";
    }

    @Override
    protected void onBackPressed() {
        // Back presses are forwarded through SmartAppFragment.Utils.doBackPressed with the Cancel
        // button.
        SmartAppFragment.Utils.doBackPressed(mCancelButton);
    }

    /**
     * Interface method left empty; row taps use mOnItemClick instead.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * キーボードのエンターが押された場合の処理
     */
    @Override
    public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
        // Only the address field is handled. Either the Done action or an Enter key event triggers
        // it, and the keyboard is closed first.
        switch (v.getId()) {
        // 宛先編集
        case R.id.standbydoc_address_edit:
            if ((keyCode == EditorInfo.IME_ACTION_DONE)
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {


                // SKBを閉じる
                getUIManager().closeSkb();

                // Valid input is compared with mAddressname and the SMTP state. Example: with
                // mAddressname a@b and field c@d, display shows c@d and the edit becomes pending
                // for OK. With field a@b and unchanged SMTP, all three views hide, an address-book
                // list edit is cancelled and nothing is pending.
                if (checkAddressForConfirmSend(ifax_edit.getText().toString())) {
                    // 有効なアドレス場合
                    if ((mAddressname.equals(ifax_edit.getText().toString())) && (mEditSmtp == mSmtp)) { // 宛先に変更なし、SMTP設定に変更なし
                        ifax_edit.setVisibility(View.INVISIBLE);
                        display.setVisibility(View.INVISIBLE);
                        ifax_hide.setVisibility(View.INVISIBLE);

                        if (mAddressType.equals(DestType.ADDRESS.toString())) {
                            // アドレス指定の場合
                            mAdapter2.requestUpdateListIFaxAddressCancel(mDestIndex);
                        }
                        ConfirmSendAddressEditFragment.this.mEditaddress = false;
                    } else {
                        display.setVisibility(View.VISIBLE);
                        display.setText(ifax_edit.getText().toString());
                        mEditaddress = true;
                    }
                } else {
                    // Invalid input: the check has already requested the dialog, so the field
                    // reverts to the displayed text and returns to view mode.
                    ifax_edit.setText(display.getText().toString());

                    display.setVisibility(View.VISIBLE);
                    ifax_edit.setVisibility(View.INVISIBLE);
                    ifax_hide.setVisibility(View.VISIBLE);
                }
            }
            break;
        default:
            break;
        }

        // Returns false in every case, so the event is never reported as consumed.
        return false;
    }

    /**
     * Actions keyed by the MENU_* ids used in setupMenuList; mOnItemClick runs the one matching
     * the tapped row's id.
     */
    final SparseArray<Runnable> mActionMap = new SparseArray<Runnable>() {
        {
            // 宛先の編集を実行
            put(ConfirmSendAddressEditFragment.MENU_CHANGE_ADDRESS, new Runnable() {
                @Override
                public void run() {
                    // Editing needs the static flag from newInstance; otherwise a not-editable
                    // message is shown.
                    if (mAddressEditFlag == true) {
                        // Address-book ifax: switch to edit mode. An empty field is prefilled from
                        // the address book, that value becomes mAddressname for the no-change
                        // checks, and the list is told an edit started. Nothing is marked pending
                        // until onEditorAction accepts a changed address.
                        if ((mDestItem.getDestType() == DestType.ADDRESS)
                            && (("ifax").equals(mDestItem.getAddressbookDestinationSetting().getDestinationKind()))) {
                            display.setVisibility(View.INVISIBLE);
                            ifax_edit.setVisibility(View.VISIBLE);
                            ifax_hide.setVisibility(View.VISIBLE);
                            if (ifax_edit.getText().length() == 0) {
                                ifax_edit.setText(mDestItem.getAddressbookDestinationSetting().getFaxNumber());
                                mAddressname = mDestItem.getAddressbookDestinationSetting().getFaxNumber();
                                mAdapter2.requestUpdateListEditIFax(mDestIndex, mAddressname);
                            }
                            getUIManager().openSkb(ifax_edit, (View) ifax_edit.getParent(), ifax_edit.getInputType());
                        } else if ((mDestItem.getDestType() == DestType.MANUAL)
                            && (("ifax").equals(mDestItem.getDestinationKind()))) {
                            // Manual ifax: same edit mode, prefilled from the item's address;
                            // mAddressname is not updated here.
                            display.setVisibility(View.INVISIBLE);
                            ifax_edit.setVisibility(View.VISIBLE);
                            ifax_hide.setVisibility(View.VISIBLE);
                            if (ifax_edit.getText().length() == 0) {
                                ifax_edit.setText(mDestItem.getAddress());
                            }
                            getUIManager().openSkb(ifax_edit, (View) ifax_edit.getParent(), ifax_edit.getInputType());
                        } else if (mDestItem.getDestType() == DestType.MANUAL) {
                            // 手入力・手入力(forced)宛先を更新
                            showAddressInput();
                            // Other manual kinds open the address input popup and mark the edit
                            // pending.
                            mEditaddress = true;
                        } else {
                            // 一覧のFax番号,回線情報更新
                            mAdapter2.requestUpdateListEditFax(mDestIndex);
                            // DestinationDataを更新
                            mDestItem.seteManualDestinationSetting();
                            // Address-book non-ifax entries: the list starts its fax edit,
                            // seteManualDestinationSetting is called on the item, and the edit
                            // becomes pending.
                            mEditaddress = true;
                        }
                    } else {
                        // 宛先を編集できない旨のメッセージを表示
                        ParamSet messageParam = new ParamSet();
                        messageParam.put("ORIGINAL_MSG", MessageId.MSG_NOT_EDIT_ADDRESS_INFO);
                        getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));
                    }
                }
            });
            // 宛先回線変更
            put(ConfirmSendAddressEditFragment.MENU_CHANGE_LINE, new Runnable() {
                @Override
                public void run() {
                    // 回線選択画面を表示
                    ParamSet param = new ParamSet();
                    // Opens the line selection popup for the same send-confirm index.
                    param.put("FRAGMENT", LineSelectFragment.newInstance(mDestIndex,
                        USE_SEND_CONFIRM_DESTINATIN));
                    getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            });
            // SMTP設定変更
            put(ConfirmSendAddressEditFragment.MENU_SET_DIRECTSMTP, new Runnable() {
                @Override
                public void run() {
                    // Marks an edit pending before the SMTP popup opens, so OK sends a request
                    // even if the routing is left unchanged.
                    ConfirmSendAddressEditFragment.this.mEditaddress = true;

                    // An empty field on a manual entry is prefilled from its address without
                    // switching to edit mode. Otherwise the field is shown and, if empty,
                    // prefilled from the address book as in the change action.
                    if ((ifax_edit.getText().toString().equals(""))
                        && (mDestItem.getDestType() == DestType.MANUAL)) {
                        // 編集可能項目が表示している情報を保持
                        ifax_edit.setText(mDestItem.getAddress());
                    } else {
                        display.setVisibility(View.INVISIBLE);
                        ifax_edit.setVisibility(View.VISIBLE);
                        ifax_hide.setVisibility(View.VISIBLE);
                        if (ifax_edit.getText().length() == 0) {
                            ifax_edit.setText(mDestItem.getAddressbookDestinationSetting().getFaxNumber());
                            mAddressname = mDestItem.getAddressbookDestinationSetting().getFaxNumber();
                            mAdapter2.requestUpdateListEditIFax(mDestIndex, mAddressname);
                        }
                    }

                    // SMTP設定画面を表示
                    ParamSet param = new ParamSet();
                    // The SMTP popup reports back through UIEVENT_SEND_DOC_UPDATE_SMTP.
                    param.put("FRAGMENT", DirectSmtpFragment.newInstance(mDestIndex,
                        USE_SEND_CONFIRM_DESTINATIN));
                    getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            });
            // 宛先クリア
            put(ConfirmSendAddressEditFragment.MENU_REMOVE_ADDRESS, new Runnable() {
                @Override
                public void run() {
                    // アドレス情報削除の確認ダイアログ表示
                    ParamSet messageParam = new ParamSet();
                    // Builds the delete confirmation message from a kind line and a destination
                    // line; the deletion itself waits for UIEVENT_PUSH_SEND_DOC_ADDRESS_DEL.
                    messageParam.put("ORIGINAL_MSG", MessageId.MSG_SEND_ADDRESS_DEL);

                    String destination_kind_detail = "";

                    // Manual path. Kind text for fax: lines H323 and SIP give the IP fax text,
                    // CLOUD the cloud text, and others plain fax; ifax, pcmail and folder each
                    // have their own text. A fax entry without a line, or an unknown kind, leaves
                    // the kind text empty, so only the label prefix is shown.
                    if ((mDestItem.getDestType() == DestType.MANUAL)
                            && mAddressType.equals(DestType.MANUAL.toString())) {
                        if (mDestItem.getDestinationKind() != null) {
                            if ("fax".equals(mDestItem.getDestinationKind())) {
                                if (mDestItem.getLine() != null) {
                                    if (Line.H323.getValue().equals(mDestItem.getLine().toString().toLowerCase())
                                        || Line.SIP.getValue().equals(mDestItem.getLine().toString().toLowerCase())) {
                                        // ipfax
                                        destination_kind_detail =
                                            (String) getText(R.string.txid_fax_dialg_feed_tx_type_ipfax);
                                    } else if (Line.CLOUD.getValue()
                                            .equals(mDestItem.getLine().toString().toLowerCase())) {
                                        // cloud
                                        destination_kind_detail
                                            = (String) getText(R.string.txid_fax_dialg_feed_tx_type_cloud);
                                    } else { // fax
                                        destination_kind_detail =
                                            (String) getText(R.string.txid_fax_dialg_feed_tx_type_fax);
                                    }
                                }
                            } else if ("ifax".equals(mDestItem.getDestinationKind())) {
                                destination_kind_detail = (String) getText(R.string.txid_fax_dialg_feed_tx_type_ifax);
                            } else if ("pcmail".equals(mDestItem.getDestinationKind())) {
                                destination_kind_detail = (String) getText(R.string.txid_fax_dialg_feed_tx_type_mail);
                            } else if ("folder".equals(mDestItem.getDestinationKind())) {
                                destination_kind_detail =
                                    (String) getText(R.string.txid_fax_dialg_feed_tx_type_folder);
                            }
                        }
                        // 宛先区分：
                        messageParam.put("DELETE_DESTINATION_KIND_DETAIL",
                            (String) getText(R.string.txid_fax_dialg_txt_tx_type) + destination_kind_detail);
                        // 宛先先：
                        if (mDestItem.getMailAddress() != null) {
                            // The mail address is preferred; without one, the plain address is
                            // shown.
                            messageParam.put("DELETE_ADDRESS_NAME",
                                (String) getText(R.string.txid_fax_dialg_txt_dest) + mDestItem.getMailAddress());
                        } else {
                            messageParam.put("DELETE_ADDRESS_NAME",
                                (String) getText(R.string.txid_fax_dialg_txt_dest) + mDestItem.getAddress());
                        }
                    } else {
                        // Address-book path: a line from a reported fax number edit wins over the
                        // address book's selected line, and it is compared in lowercase as in the
                        // manual path.
                        if (mDestItem.getAddressbookDestinationSetting().getDestinationKind() != null) {
                            if ("fax".equals(
                                mDestItem.getAddressbookDestinationSetting().getDestinationKind())) {
                                String line;
                                if (mEditLine != null) {
                                    line = mEditLine.toString();
                                } else {
                                    line = mDestItem.getAddressbookDestinationSetting().getSelectLine();
                                }
                                if (line != null) {
                                    line = line.toLowerCase();
                                    if (Line.H323.getValue().equals(line) || Line.SIP.getValue().equals(line)) {
                                        destination_kind_detail =
                                            (String) getText(R.string.txid_fax_dialg_feed_tx_type_ipfax);
                                    } else if(Line.CLOUD.getValue().equals(line)) {
                                        destination_kind_detail =
                                            (String) getText(R.string.txid_fax_dialg_feed_tx_type_cloud);
                                    } else { // fax
                                        destination_kind_detail =
                                            (String) getText(R.string.txid_fax_dialg_feed_tx_type_fax);
                                    }
                                }
                            } else if ("ifax".equals(
                                mDestItem.getAddressbookDestinationSetting().getDestinationKind())) {
                                destination_kind_detail = (String) getText(R.string.txid_fax_dialg_feed_tx_type_ifax);
                            } else if ("pcmail".equals(
                                mDestItem.getAddressbookDestinationSetting().getDestinationKind())) {
                                destination_kind_detail = (String) getText(R.string.txid_fax_dialg_feed_tx_type_mail);
                            } else if ("folder".equals(
                                mDestItem.getAddressbookDestinationSetting().getDestinationKind())) {
                                destination_kind_detail =
                                    (String) getText(R.string.txid_fax_dialg_feed_tx_type_folder);
                            }
                        }
                        // 宛先区分：
                        messageParam.put("DELETE_DESTINATION_KIND_DETAIL",
                            (String) getText(R.string.txid_fax_dialg_txt_tx_type) + destination_kind_detail);

                        // Name priority: a reported fax number first, then the field text, then
                        // the address-book getFaxNumber value.
                        String address_name = "";
                        if (mEditAddressName != null && !mEditAddressName.equals("")) {
                            address_name = mEditAddressName;
                        } else {
                            if (!ifax_edit.getText().toString().equals("")) {
                                address_name = ifax_edit.getText().toString();
                            } else {
                                address_name = mDestItem.getAddressbookDestinationSetting().getFaxNumber();
                            }
                        }

                        // 宛先先：
                        if (("folder".equals(
                                mDestItem.getAddressbookDestinationSetting().getDestinationKind()))
                            || ("pcmail".equals(
                                mDestItem.getAddressbookDestinationSetting().getDestinationKind()))) {
                            // Folder and pcmail entries show the address book's key display
                            // instead of that name.
                            messageParam.put("DELETE_ADDRESS_NAME",
                                (String) getText(R.string.txid_fax_dialg_txt_dest)
                                + mDestItem.getAddressbookDestinationSetting().getKeyDisplay());
                        } else {
                            messageParam.put("DELETE_ADDRESS_NAME",
                                (String) getText(R.string.txid_fax_dialg_txt_dest) + address_name);
                        }
                    }

                    // The message request carries MSG_SEND_ADDRESS_DEL plus the two built lines.
                    getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, messageParam));

                }
            });
        }
    };
}
