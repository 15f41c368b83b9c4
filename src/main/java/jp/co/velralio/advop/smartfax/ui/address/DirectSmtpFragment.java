/*
 * Shows a popup list for choosing whether one fax destination is sent via an SMTP server or
 * without one. onCreate takes the destination item by index from either the normal or the
 * send-confirmation list, and setupAdapter keeps only the choices the holder reports as supported.
 * Rows are highlighted through isSelectedItem, which reads the flag from the item or falls back to
 * the holder default. A row tap writes the choice through setSelectedItem, broadcasts update
 * events and closes the popup after a short delay. The job-setting update event is also registered
 * here as an action, and its receiver refreshes the list.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;

@SuppressWarnings("serial")
public class DirectSmtpFragment extends SmartAppFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    static final String ARGS_DESTINDEX      = "DESTINDEX";
    static final String ARGS_DEST_DATA_TYPE = "DEST_DATA_TYPE";
    /**
     * Delay in milliseconds that closeSelf waits before sending its close events.
     */
    private static final int  TRANSITION_WAITING_TIME = 10;
    int mDestIndex;
    /**
     * Destination being edited; stays null when no arguments were given or when the index is
     * outside the chosen list.
     */
    DestinationSettingItem mDestItem;
    
    /**
     * Row order of the list: false (via SMTP) first, then true (without SMTP). setupAdapter drops
     * any value the holder does not support.
     */
    final boolean[] DIRECT_SMTP_LIST = {
            false, // Via SMTP			 
            true,  // Without SMTP	 
    };
    /**
     * Labels indexed 0 for false and 1 for true, matching DIRECT_SMTP_LIST.
     */
    final int[] DIRECT_SMTP_NAME_MAP = {
            R.string.txid_fax_smtpsetting_btn_via_smtp,
            R.string.txid_fax_smtpsetting_btn_without_smtp,
    };

    /** OKボタン */
    View mOkButton;

    /** SMTP経由設定リスト */
    ListView
            mList;

    /**
     * Created in onCreateView, so closeSelf works only once the view has been built.
     */
    private Handler mHandler;

    /** リスト アダプタ */
    LocalListAdapter mAdapter;
    // Private(local) inner class
    class LocalListAdapter extends ArrayAdapter<Boolean> {
        /**
         * Rows are Boolean choices, and getView asks the enclosing fragment's isSelectedItem which
         * row to highlight.
         */
        final LayoutInflater mInflater;
        final FaxDestinationSettingDataHolder mDestinationSettingHolder;

        public LocalListAdapter(Context context, final FaxDestinationSettingDataHolder destinationSettingHolder, List<Boolean> objects) {
            super(context, 0, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDestinationSettingHolder = destinationSettingHolder;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every call sets both selection states below explicitly in
            // either branch.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list01_detail_e, parent, false);
            }
            convertView.setClickable(false); // onItemClickを有効にするために必要

            View background = convertView.findViewById(R.id.list_1row_back);
            View icon = convertView.findViewById(R.id.list_1row_title_radio);
            TextView title = (TextView)convertView.findViewById(R.id.list_1row_title);
            View popup = (View)convertView.findViewById(R.id.list_1row_figure);
            
            Boolean item = getItem(position);
            // 選択状態を反映
            if (isSelectedItem(item)) {
                background.setSelected(true);
                icon.setSelected(true);
            } else {
                background.setSelected(false);
                icon.setSelected(false);
            }
            
            // リスト項目名
            title.setText((item) ? DIRECT_SMTP_NAME_MAP[1] : DIRECT_SMTP_NAME_MAP[0]);

            // リスト詳細ボタンを非表示
            popup.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Uses the normal destination list (type 0) and always-popup mode.
     */
    public static Fragment newInstance(final int destIndex) {
        Fragment frag = new DirectSmtpFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_DESTINDEX, destIndex);
        args.putInt(ARGS_DEST_DATA_TYPE, 0);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        frag.setArguments(args);
        return frag;
    }

    public static Fragment newInstance(final int destIndex, final int destDataType) {
        Fragment frag = new DirectSmtpFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_DESTINDEX, destIndex);
        args.putInt(ARGS_DEST_DATA_TYPE, destDataType);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Lets the caller choose the popup mode while keeping the normal destination list.
     */
    public static Fragment newInstance(final int destIndex, final UIEventId.PopupMode mode) {
        Fragment frag = new DirectSmtpFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_DESTINDEX, destIndex);
        args.putInt(ARGS_DEST_DATA_TYPE, 0);
        args.putSerializable("POPUPMODE", mode);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder)getUIManager()
                .getSmartAppApplication().getDestinationSettingDataHolder();
        Bundle args = getArguments();
        if (args != null) {
            // Reads -1 when the index key is absent.
            mDestIndex = args.getInt(ARGS_DESTINDEX, -1);
            int destType = args.getInt(ARGS_DEST_DATA_TYPE, 0);
            DestinationSetting setting = null;
            // 1: 送信確認の宛先
            if (destType == 1) {
                setting = destSetting.getDestinationSendConfirm();
            } else {
                setting = destSetting.getDestinationSetting();
            }
            // An index outside the list leaves mDestItem null. isSelectedItem then uses the holder
            // default, and setSelectedItem only sends its events.
            try {
                mDestItem = setting.get(mDestIndex);
            }
            catch (IndexOutOfBoundsException e) {
                mDestItem = null;
            }
        }
        // The adapter is built here, before onCreateView attaches it to the list.
        setupAdapter();
    }

    void setupAdapter() {
        final FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder)getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
        final List<Boolean> list = new ArrayList<Boolean>();
        // Example: if the holder supports only true, the list gets one row, labelled without SMTP.
        final List<Boolean> supported = holder.getSupportedDirectSmtp();
        for (final Boolean s : DIRECT_SMTP_LIST) {
            // 対応している設定のみ表示する
            if (supported.contains(s)) {
                list.add(s);
            }
        }
        mAdapter = new LocalListAdapter(getActivity(), holder, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHandler = new Handler();
        View v = inflater.inflate(R.layout.smartfax_directsmtp, container, false);
        
        // タイトル
        final TextView txtTitle = (TextView) v.findViewById(R.id.popup_title);
        txtTitle.setText(R.string.txid_fax_smtpsetting_ttl);

        mOkButton = v.findViewById(R.id.popup_btok);
        mOkButton.setOnClickListener(this);
        
        // リスト
        mList = (ListView) v.findViewById(R.id.popup_listview);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        
        updateView();
        
        return v;
    }
    
    @Override
    public void onResume() {
        // The back button is turned off while this popup is in use and is restored on detach from
        // the activity's own setting.
        changeEnableBackButton(0);
        super.onResume();
    }

    @Override
    public void onDetach() {
        changeEnableBackButton(((SmartAppActivity)getUIManager()).canUseBackButton());
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners and view references are dropped here, while mAdapter is kept for a recreated
        // view.
        mOkButton.setOnClickListener(null);
        mOkButton = null;

        mList.setAdapter(null);
        mList.setOnItemClickListener(null);
        mList = null;
    }

    void updateView() {
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Used for both the OK button and a row tap: touch is turned off, a beep plays, and closeSelf
     * schedules the close.
     */
    protected void onClickConfirm(View v) {
        
        // タッチ不可にする
        getUIManager().setTouchable(false);

        // ビープボタンを再生
        Buzzer.play(0);

        // 自分自身を閉じる
        closeSelf();
    }

    /**
     * 自分自身を閉じる<br>
     *    遷移時は10ミリ秒待ってから閉じる<br>
     */
    void closeSelf() {
        // 自分自身を閉じる
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sends the back-to-address-confirmation event first, then the close-screen event
                // naming this fragment under FRAGMENT.
                getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_BACK_ADDRESS_CONFIRMATION_POPUP, null));
                ParamSet param = new ParamSet();
                param.put("FRAGMENT", DirectSmtpFragment.this);
                getUIManager().sendUIEvent(new UIEvent(DirectSmtpFragment.this.getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
            }
        }, TRANSITION_WAITING_TIME);
    }

    /**
     * Resolves the stored flag by item kind. A send-confirm item uses its own flag when manual and
     * its address-book entry's flag when taken from the address book, and a manual address item
     * uses its own flag. A null item, any other kind or a null flag falls back to the holder
     * default, and that result is compared with value.
     */
    boolean isSelectedItem(final Boolean value) {
        Boolean directSmtp = null;
        if (mDestItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting)mDestItem;
            if (scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                directSmtp = scitem.getDirectSmtp();
            } else if (scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.ADDRESS) {
                directSmtp = scitem.getAddressbookDestinationSetting().isDirectSmtp();
            }
        } else if (mDestItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting ditem = (FaxAddressManualDestinationSetting)mDestItem;
            directSmtp = ditem.getDirectSmtp();
        }
        if (directSmtp == null) {
	        FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder)getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
	        directSmtp = holder.getDefaultDirectSmtp();
        }
        return (directSmtp == value);
    }

    /**
     * Writes the choice to the same place isSelectedItem reads it from, and only manual address
     * items also record it in the holder. Both events are sent for every item, including a null
     * one.
     */
    void setSelectedItem(final Boolean value) {
        if (mDestItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting)mDestItem;
            if (scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                scitem.setDirectSmtp(value);
            } else if (scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.ADDRESS) {
                scitem.getAddressbookDestinationSetting().setDirectSmtp(value);
            }
        } else if (mDestItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting ditem = (FaxAddressManualDestinationSetting)mDestItem;
            ditem.setDirectSmtp(value);
            FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder)getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
            holder.setSelectedDirectSmtp(value);
        }
        // Job settings are updated first; the receiver registered below refreshes this list in
        // response.
        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
        {
            final ParamSet param = new ParamSet();
            // The chosen flag is passed to the document update event under this key.
            param.putBoolean("STANBY_DOC_EDIT_SMTP", value);
            getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_SEND_DOC_UPDATE_SMTP, param));
        }
    }

    /** FaxUIイベント名 */
    final Map<FaxUIEventId, UIEventReceiver>
    mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
            // getActionReceiver looks actions up in this map, and this receiver redraws the rows
            // so the highlight follows the new setting.
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                	updateView();
                }
            });
        }
    };    
    
    /**
     * アクションの一覧を取得<br>
     * @return アクション一覧
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[]{FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING};
    }
    
    /**
     * アクションに対応したイベントレシーバを取得<br>
     * @param action アクションキー
     * @return イベントレシーバ
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Returns null for any action that has no entry in the map.
        UIEventReceiver receiver = mFaxUIEventMap.get(action);
        if (receiver == null) {
            receiver = null;
        }
        return receiver;
    }
    
    @Override
    public void onClick(View v) {
        // Disabled or hidden views are ignored, and only the OK button is handled.
        if (v.isEnabled() && (v.getVisibility() == View.VISIBLE)) {
            if (v == mOkButton) {
                onClickConfirm(v);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
        // A row tap both saves the choice and closes the popup, so no separate OK press follows a
        // selection.
        if (view.isEnabled()) {
            // Get the selection result from popup.
            Boolean value = mAdapter.getItem(position);
            setSelectedItem(value);
            // 決定 時、画面閉じる
            onClickConfirm(view);
        }
    }
}
