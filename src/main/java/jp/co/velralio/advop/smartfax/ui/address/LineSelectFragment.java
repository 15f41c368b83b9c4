/*
 * Shows a popup list of the fax lines that the destination data holder reports as supported, and
 * lets the user pick one for a destination entry or for the holder's own selected line. onCreate
 * reads the destination index, type, fax number and re-enter flag from the arguments and looks up
 * the entry in one of three holder lists. setupAdapter then builds the adapter and the set of
 * lines the fax number allows. LocalListAdapter decides per row whether it is enabled (isEnabled)
 * and checked (isSelectedLine). A row tap calls setSelectedLine, which stores the line and
 * broadcasts UIEVENT_UPDATE_JOB_SETTING, whose receiver here refreshes the list; both tap handlers
 * then block touch and call closeSelf, which sends the close event and unblocks touch.
 */
package jp.co.velralio.advop.smartfax.ui.address;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.common.FaxUtils;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting.Line;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;

public class LineSelectFragment extends SmartAppFragment{
    private static final String TAG = "UI:AD:LineSelectFrg";
    /**
     * Maps each Line to its button label resource; getView throws when a supported line has no
     * entry, so any Line that getSupportedLine can return needs a put here.
     */
    private static final Map<Line, Integer> LINE_NAME_MAP
    = new EnumMap<Line, Integer>(Line.class) {{
         put(Line.G3,R.string.txid_fax_line_btn_g3);
         put(Line.EXT,R.string.txid_fax_line_btn_g3_private_line);
         put(Line.G3_1,R.string.txid_fax_line_btn_g3_1);
         put(Line.G3_1_EXT,R.string.txid_fax_line_btn_g3_1_private_line);
         put(Line.G3_2,R.string.txid_fax_line_btn_g3_2);
         put(Line.G3_2_EXT,R.string.txid_fax_line_btn_g3_2_private_line);
         put(Line.G3_3,R.string.txid_fax_line_btn_g3_3);
         put(Line.G3_3_EXT,R.string.txid_fax_line_btn_g3_3_private_line);
         put(Line.G3_AUTO,R.string.txid_fax_line_btn_g3_auto);
         put(Line.EXT_AUTO,R.string.txid_fax_line_btn_g3_private_line_auto);
         put(Line.IG3,R.string.txid_fax_line_btn_ig3);
         put(Line.IG3_EXT,R.string.txid_fax_line_btn_ig3_private_line);
         put(Line.G4,R.string.txid_fax_line_btn_g4);
         put(Line.H323,R.string.txid_fax_line_btn_h323);
         put(Line.SIP,R.string.txid_fax_line_btn_sip);
         put(Line.CLOUD,R.string.txid_fax_line_btn_cloud);
    }};

    LocalListAdapter mAdapter;
    ListView mList;
    View mOkButton;
    /**
     * Stays 0 when there are no arguments; -1 when the arguments lack an index, which isEnabled
     * treats as "no specific entry" and so skips the re-enter restriction.
     */
    int mDestIndex;
    /**
     * Null when there are no arguments or the index lookup fails; isSelectedLine and
     * setSelectedLine then fall back to the holder's selected line for the destination type.
     */
    DestinationSettingItem mDestItem;
    /**
     * Only set between onCreateView and onDestroyView, so isSelectedLine and setSelectedLine rely
     * on the view being alive.
     */
    FaxDestinationSettingDataHolder mHolder;
    /**
     * Lines allowed by the fax number; every Line when no number was given.
     */
    Set<Line> mEnabledLine;
    String mFaxNumber;
    /**
     * 1 means the send-confirm destination lists; any other value means the normal destination
     * setting.
     */
    int mDestType;
    boolean mIsReEnter = false;

    static final String ARGS_DESTINDEX = "DESTINDEX";
    static final String ARGS_FAXNUMBER  = "FAXNUMBER";
    static final String ARGS_DEST_DATA_TYPE = "DEST_DATA_TYPE";
    static final String ARGS_IS_RE_ENTER = "IS_RE_ENTER";

    /**
     * The fax number narrows the enabled rows, and isReEnter, for type 1, reads the entry from the
     * send-confirm address list instead of the send-confirm list.
     */
    public static Fragment newInstance(int destIndex , int destType, String faxNumber, boolean isReEnter) {
        Fragment fragment = new LineSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_DESTINDEX, destIndex);
        args.putString(ARGS_FAXNUMBER, faxNumber);
        args.putInt(ARGS_DEST_DATA_TYPE, destType);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        args.putBoolean(ARGS_IS_RE_ENTER, isReEnter);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Leaves out the fax number and re-enter flag, so onCreate gets a null number (every line
     * passes the number filter) and mIsReEnter stays false.
     */
    public static Fragment newInstance(int destIndex , int destType) {
        Fragment fragment = new LineSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_DESTINDEX, destIndex);
        args.putInt(ARGS_DEST_DATA_TYPE, destType);
        args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
        fragment.setArguments(args);
        return fragment;
    }
    /*****************************************************************************************
     * Override of SmartAppFragment
     ****************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LineSelectFragment fragment = this;
        // Needs the UI manager to be available by onCreate; the same holder is fetched again in
        // setupAdapter and onCreateView.
        FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder)fragment.getUIManager().
                getSmartAppApplication().getDestinationSettingDataHolder();
        Bundle args = getArguments();
        if (args != null) {

            mDestIndex = args.getInt(ARGS_DESTINDEX, -1);
            mDestType = args.getInt(ARGS_DEST_DATA_TYPE , 0);
            mIsReEnter = args.getBoolean(ARGS_IS_RE_ENTER, false);
            DestinationSetting destSetting;
            // dest type 1: send confirm destination
            if(mDestType == 1) {
                if (mIsReEnter){
                    destSetting = holder.getDestinationSendConfirmAddress();
                } else {
                    destSetting = holder.getDestinationSendConfirm();
                }
            } else {
                destSetting = holder.getDestinationSetting();
            }
            // Any IndexOutOfBoundsException from the lookup, such as one for the -1 default,
            // leaves mDestItem null instead of failing the popup.
            try {
                mDestItem = destSetting.get(mDestIndex);
            } catch (IndexOutOfBoundsException e) {
                mDestItem = null;
            }
            //hold original fax Number
            mFaxNumber = args.getString(ARGS_FAXNUMBER);
        }
        // Runs before onCreateView so that mAdapter exists when the list view is bound to it.
        setupAdapter();
    }

    void setupAdapter() {
        LineSelectFragment fragment = this;
        FaxDestinationSettingDataHolder holder = (FaxDestinationSettingDataHolder)fragment.getUIManager().
                getSmartAppApplication().getDestinationSettingDataHolder();
        // Row order follows the order of the holder's supported-line list.
        List<Line> list = holder.getSupportedLine();
        mAdapter = new LocalListAdapter(getActivity(), holder, list);
        //set all line for not entered fax number
        mEnabledLine = EnumSet.allOf(Line.class);
        String faxNumber = mFaxNumber;
        // TextUtils.isEmpty treats both null and "" as no number, keeping the all-lines set.
        if (!TextUtils.isEmpty(faxNumber)) {
            // for specified fax number, only the lines usable for it are enabled
            mEnabledLine = FaxUtils.getLinesFromFaxNumber(faxNumber);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.smartfax_lineselect, container, false);
        ((TextView)rootView.findViewById(R.id.popup_title)).setText(R.string.txid_fax_tenkey_btn_select_line);
        mOkButton = (View)rootView.findViewById(R.id.popup_btok);
        mOkButton.setOnClickListener(mOnClickOk);
        mList = (ListView) rootView.findViewById(R.id.popup_listview);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mOnItemClick);

        // Assigned after setAdapter but before rows are drawn, since getView reaches
        // isSelectedLine, which reads mHolder.
        mHolder = (FaxDestinationSettingDataHolder) getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();

        updateView();
        return rootView;
    }
    @Override
    public void onResume() {
        Logger.d("UI:AD:LineSelectFrg","onResume");
        // Passes 0 while the popup is shown; onDetach restores the value from the activity's
        // canUseBackButton.
        changeEnableBackButton(0);
        super.onResume();
    }
    @Override
    public void onDetach(){
        Logger.d("UI:AD:LineSelectFrg","onDetach");
        // The UI manager must be a SmartAppActivity here or the cast fails.
        SmartAppActivity activity = (SmartAppActivity)getUIManager();
        changeEnableBackButton(activity.canUseBackButton());
        super.onDetach();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases listeners and views; mAdapter is kept, so a recreated view reuses the adapter
        // built in onCreate.
        mOkButton.setOnClickListener(null);
        mOkButton = null;
        mList.setAdapter(null);
        mList.setOnItemClickListener(null);
        mList = null;
        mHolder = null;
    }
    /*****************************************************************************************
     * Local Method
     ****************************************************************************************/

    void updateView() {
        // Rebinding every visible row re-evaluates isEnabled and isSelectedLine, which is how a
        // new selection or job-setting change becomes visible.
        mAdapter.notifyDataSetChanged();
    }

    protected void closeSelf() {
        final LineSelectFragment fragment = this;
        // A Handler made with no Looper argument uses the calling thread's looper, so the close
        // event is sent on a later pass of that thread's message loop, after the current click
        // dispatch returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ParamSet param = new ParamSet();
                param.put("FRAGMENT", fragment);
                fragment.getUIManager().sendUIEvent(
                        new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                // Undoes the setTouchable(false) made by the click handlers before they call
                // closeSelf.
                fragment.getUIManager().setTouchable(true);
            }
        });
    }

    /*****************************************************************************************
     * Local Class
     ****************************************************************************************/
    class LocalListAdapter extends ArrayAdapter<Line> {
        final LayoutInflater mInflater;
        final FaxDestinationSettingDataHolder mDestinationSettingHolder;

        public LocalListAdapter(Context context, FaxDestinationSettingDataHolder holder ,
                List<Line> objects) {
            super(context, 0, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDestinationSettingHolder = holder;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every branch below must set both the enabled and the
            // selected state explicitly.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list01_detail_e, parent, false);
            }
            View background = convertView.findViewById(R.id.list_1row_back);
            View icon = convertView.findViewById(R.id.list_1row_title_radio);
            TextView title = (TextView) convertView.findViewById(R.id.list_1row_title);
            View popup = convertView.findViewById(R.id.list_1row_figure);
            Line item = getItem(position);

            if (isEnabled(position)){
                setViewEnabled(convertView, true);
            } else {
                setViewEnabled(convertView, false);
            }

            if (isSelectedLine(item)){
                background.setSelected(true);
                icon.setSelected(true);
            } else {
                background.setSelected(false);
                icon.setSelected(false);
            }
            // For example, a G3_AUTO row gets txid_fax_line_btn_g3_auto; a supported line absent
            // from LINE_NAME_MAP throws here.
            Integer lineName = LINE_NAME_MAP.get(item);
            if (lineName == null) {
                throw new NullPointerException("LINE_NAME is not defined.");
            }
            title.setText(lineName);
            // The row's figure view is always hidden in this list.
            popup.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {

            // Rows are enabled only when the holder says the line is selectable for mDestItem and
            // the number-derived set contains it. When editing a specific entry while the holder's
            // re-enter count is above 0 and not in re-enter mode, rows for lines that are not IP
            // fax are also disabled for any destination that is not an LDAP one. Example: number
            // gives {G3}, holder allows G3 and G4: only G3 is enabled.
            Line item = getItem(position); //line item in list
            boolean enabled = true;

            if(mDestIndex != -1 && mDestinationSettingHolder.getReEnterCount() > 0 &&
                    item != null && !Line.isIpFax(item.getValue()) && !mIsReEnter) {
                if (!FaxUtils.isLdapDest(mDestItem)) {
                    enabled = false;
                } else {
                    if (mDestinationSettingHolder.isSelectableLine(mDestItem, item)) {
                        // A null set from getLinesFromFaxNumber disables every row.
                        if (mEnabledLine != null && mEnabledLine.contains(item)) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }
                    } else {
                        enabled = false;
                    }
                }
            } else if (mDestinationSettingHolder.isSelectableLine(mDestItem, item)) {
                if (mEnabledLine != null && mEnabledLine.contains(item)) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            } else {
                enabled = false;
            }
            return enabled;
        }

    }
    /**
     * Finds the current line from the entry when it is a manual send-confirm or manual address
     * setting, otherwise from the holder by destination type. A send-confirm entry of a type other
     * than MANUAL leaves current null, so no non-null row shows as selected.
     */
    boolean isSelectedLine(Line item) {
        boolean same = true;
        Line current = null;

        if(mDestItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting)mDestItem;
            if(scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                current = scitem.getLine();
            }
        } else if (mDestItem instanceof FaxAddressManualDestinationSetting){
            FaxAddressManualDestinationSetting ditem = (FaxAddressManualDestinationSetting)mDestItem;
            current = ditem.getLine();
        } else if (mDestType == 1){
            current = mHolder.getConfirmSendSelectedLine();
        } else {
            current = mHolder.getSelectedLine();
        }
        // Identity comparison is enough because Line values are enum constants.
        return (current ==  item);

    }

    /**
     * Writes the chosen line where isSelectedLine will read it back. For a manual address entry
     * the holder's selected line is also updated only when the re-enter count is above 0; a
     * send-confirm entry of a type other than MANUAL stores nothing.
     */
    void setSelectedLine(Line line) {
        if(mDestItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting)mDestItem;
            if(scitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {
                scitem.setLine(line);
                mHolder.setConfirmSendSelectedLine(line);
            }
        } else {
            if(mDestItem instanceof FaxAddressManualDestinationSetting) {
                FaxAddressManualDestinationSetting ditem = (FaxAddressManualDestinationSetting)mDestItem;
                ditem.setLine(line);
                if(getReEnterCount()>0){
                    mHolder.setSelectedLine(line);
                }
            }else if (mDestType == 1){
                mHolder.setConfirmSendSelectedLine(line);
            } else {
                mHolder.setSelectedLine(line);
            }
        }
        // Sent in every case, so the receiver in mFaxUIEventMap refreshes this list even when
        // nothing was stored.
        getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
    }

    //OK Button Click
    final View.OnClickListener mOnClickOk = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            // Acts only on an enabled, visible button; the touchable check drops repeat taps until
            // closeSelf's posted runnable sets touchable back to true.
            if (v.isEnabled()){
                if (v.getVisibility() == View.VISIBLE){
                    if (!getUIManager().isTouchable()) {
                        Logger.d(TAG, "Ignore Click");
                    } else {
                        getUIManager().setTouchable(false);
                        Buzzer.play(0);
                        closeSelf();
                    }
                }
            }

        }
    };

    //List button click
    final AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same touch guard as the OK button, so a second tap before the popup closes cannot
            // select another line.
            if (view.isEnabled()) {
                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                } else {
                    getUIManager().setTouchable(false);
                    Buzzer.play(0);

                    Line line = mAdapter.getItem(position);
                    // The selection is stored before the close is posted, so the update event is
                    // sent before the close event.
                    setSelectedLine(line);
                    closeSelf();
                }
            }
        }
    };

    /**
     * Only UIEVENT_UPDATE_JOB_SETTING is handled, matching the single action returned by
     * getActions.
     */
    final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap
    = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {{
         put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
            @Override
            public void onReceiveUIEvent(UIEvent e) {
                updateView();
            }
        });
    }};

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
            FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
        };
    }
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Actions without an entry in mFaxUIEventMap get a null receiver.
        UIEventReceiver r = mFaxUIEventMap.get(action);
        if (r == null) {
            r = null;
        }
        return r;
    }

    /*****************************************************************************************
     * Package Method
     ****************************************************************************************/
    int getReEnterCount() {
        SmartFaxApplication app = (SmartFaxApplication)getUIManager().getSmartAppApplication();
        FaxDestinationSettingDataHolder destSetting =
                (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
        return destSetting.getReEnterCount();
    }
}
