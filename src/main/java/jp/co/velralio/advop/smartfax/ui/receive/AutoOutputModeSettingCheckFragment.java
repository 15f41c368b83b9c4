/*
 * Shows, for each fax receive line that the configuration reports, the outputs that incoming faxes
 * are automatically sent to, with a toggle per line to prohibit automatic printing. onCreateView
 * builds the label tables, reads the lines from the service's configuration holder into
 * AutoOutputModeSetting items, and binds them through LocalListAdapter. Tapping a row flips that
 * item's prohibit flag and marks it changed. On OK, onClickOk gathers every item's flag into a
 * ParamSet keyed per line and, only if some item changed, sends a set-configuration command whose
 * completion either shows a permission-denied dialog or closes the screen. The boolean argument
 * given to newInstance gates both the OK button and the row toggles.
 */
package jp.co.velralio.advop.smartfax.ui.receive;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxAuthSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxConfigurationDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;

/**
 * Acts as its own click listener, so OK and Cancel share one onClick that first checks whether the
 * UI manager accepts touches.
 */
public class AutoOutputModeSettingCheckFragment extends SmartAppFragment implements View.OnClickListener {
    /**
     * TAG name for debug and so on..
     */
    private static final String TAG = "UI:RC:AOMSCFrg";

    /**
     * Argument key for the flag read by isEnableAutoOutputModeSettingChange; when it is absent the
     * flag is read as false.
     */
    static final String ARGS_AUTO_OUTPUT_MODE_SETTING_CHANGE = "AUTO_OUTPUT_MODE_SETTING_CHANGE";

    /**
     * layout component
     */
    View mOkButton;
    View mCancelButton;
    ListView mList;
    LocalListAdapter mAdapter;

    /**
     * Rows shown in the list. The adapter is built on this same list instance, so flags toggled in
     * rows are exactly what onClickOk reads back.
     */
    List<AutoOutputModeSetting> mAutoOutputModeSettingList;

    /**
     * Maps a line key to the string resource for its row title; filled by makeStringTable.
     */
    Map<String, Integer> mLineString;
    /**
     * Maps an output key to the string resource for its label; getView skips keys that are not in
     * this map.
     */
    Map<String, Integer> mOutputString;

    /**
     * The flag is stored in the fragment arguments rather than a field, so it is still readable if
     * the framework recreates the fragment from its arguments.
     */
    public static Fragment newInstance(boolean isEnableAutoOutputSetting) {
        Fragment f = new AutoOutputModeSettingCheckFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_AUTO_OUTPUT_MODE_SETTING_CHANGE, isEnableAutoOutputSetting);
        f.setArguments(args);
        return f;
    }

    /**
     * Registers no actions with the base fragment, so getActionReceiver has nothing to serve and
     * also returns null.
     */
    @Override
    protected GenericId[] getActions() {
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the adapter is created, because getView looks up both mLineString and
        // mOutputString for every row.
        makeStringTable();

        View parent_view = inflater.inflate(R.layout.smartfax_auto_output_setting, container, false);

        TextView title = (TextView) parent_view.findViewById(R.id.popup_title);
        title.setText(R.string.txid_fax_rxsetting_ttl);

        mOkButton = parent_view.findViewById(R.id.popup_btok);
        // enable or disable ok button
        if (!isEnableAutoOutputModeSettingChange()) {
             // When changes are not allowed, the button is dimmed and given a touch listener that
             // returns true. That consumes every touch, so no click ever reaches onClick, and no
             // click listener is set on it.
             KeyAvailability.setKeyAlpha(mOkButton, false);
            mOkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            this.mOkButton.setOnClickListener(this);
        }

        mCancelButton = parent_view.findViewById(R.id.popup_btcancel);
        this.mCancelButton.setOnClickListener(this);

        mList = (ListView) parent_view.findViewById(R.id.setting_listview);

        // Starts as an empty list so the adapter always gets a non-null list. If the service is
        // unavailable, the screen shows no rows.
        mAutoOutputModeSettingList = new ArrayList<AutoOutputModeSetting>();
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
        if (service != null) {
            mAutoOutputModeSettingList = getAutoOutputModeSettingList(service);
        }
        // Passes 0 as the text view resource because getView inflates and fills its own row layout
        // instead of relying on ArrayAdapter's default view.
        mAdapter = new LocalListAdapter(getActivity(), 0, mAutoOutputModeSettingList);
        mList.setAdapter(mAdapter);

        return parent_view;
    }

    /**
     * Delete listener class to prevent memory leak when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mOkButton != null) {
            mOkButton.setOnClickListener(null);
        }
        mOkButton = null;

        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(null);
        }
        mCancelButton = null;

        if (mList != null) {
            // Detaching the adapter drops the list view's reference to the adapter, which holds
            // the rows and, being an inner class, the fragment.
            mList.setAdapter(null);
        }
        mList = null;
    }

    @Override
    public void onClick(View v) {
        // Acts only on enabled, visible views and only while the UI manager is touchable.
        // Touchability is switched off before acting so that a quick second tap cannot trigger OK
        // or Cancel again.
        if (v.isEnabled() && v.getVisibility() == View.VISIBLE && getUIManager() != null && getUIManager().isTouchable()) {
            getUIManager().setTouchable(false);
            if (v == this.mOkButton) {
                onClickOk(v);
            } else if (v == this.mCancelButton) {
                Buzzer.play(0);
                Logger.d(TAG, "click cancel");
                closeSelf();
            }
        }
    }

    /**
     * Called from onClick once touches are already disabled. It always ends in one of three ways:
     * closing the screen, showing a dialog, or handing a command to the service.
     */
    protected void onClickOk(View v) {
        Buzzer.play(0);
        Logger.d(TAG, "click ok");
        SmartFaxService service = (SmartFaxService) getUIManager().getAppService();

        /*
         * set parameter
         */
        ParamSet prhbt_param = new ParamSet();
        String prhbt_val;
        String line;

        // Every listed line's flag is written, not only the changed ones, as "on" or "off" under a
        // per-line key. For example, with G3-1 prohibited and ISDN allowed, the set holds G31 as
        // "on" and ISDN as "off". The other-outputs line matches no branch and is left out.
        boolean isChanged = false;
        for (AutoOutputModeSetting item : mAutoOutputModeSettingList) {
            prhbt_val = toStringVal(item.isProhibit());
            line = item.getLine();
            if (AutoOutputModeSetting.LINE_G3_1.equals(line)) {
                prhbt_param.put("PROHIBIT_AUTO_PRINT_SETTINGS_G31", prhbt_val);
            } else if (AutoOutputModeSetting.LINE_G3_2.equals(line)) {
                prhbt_param.put("PROHIBIT_AUTO_PRINT_SETTINGS_G32", prhbt_val);
            } else if (AutoOutputModeSetting.LINE_G3_3.equals(line)) {
                prhbt_param.put("PROHIBIT_AUTO_PRINT_SETTINGS_G33", prhbt_val);
            } else if (AutoOutputModeSetting.LINE_ISDN.equals(line)) {
                prhbt_param.put("PROHIBIT_AUTO_PRINT_SETTINGS_ISDN", prhbt_val);
            } else if (AutoOutputModeSetting.LINE_IPFAX.equals(line)) {
                prhbt_param.put("PROHIBIT_AUTO_PRINT_SETTINGS_IPFAX", prhbt_val);
            } else if (AutoOutputModeSetting.LINE_IFAX.equals(line)) {
                prhbt_param.put("PROHIBIT_AUTO_PRINT_SETTINGS_IFAX", prhbt_val);
            }
            // One toggled row is enough to send the whole set. Toggling a row twice back to its
            // first value still counts, because setIsChanged is only ever called with true.
            if (item.isChanged()) {
                isChanged = true;
            }
        }

        // With nothing toggled, the screen closes without contacting the service.
        if (!isChanged) {
            Logger.d(TAG, "autoOutputMode is not changed");
            closeSelf();
        } else {
            // The command's onExecuted runs when the service reports completion. Its results map
            // is expected to hold a Boolean under RESULT and, on failure, an optional ErrorReason
            // under ERROR_REASON.
            SmartAppCommand command = new SmartAppCommand(SmartFaxCmdId.REQUEST_SET_FAX_CONFIGURATION,
                    prhbt_param) {
                @Override
                protected void onExecuted() {
                    boolean result = (Boolean) getResults().get("RESULT");
                    if (!result) {
                        Logger.d(TAG, "failed to change configuration.");
                        SmartAppCmdId.ErrorReason reason = (SmartAppCmdId.ErrorReason) getResults().get("ERROR_REASON");
                        if (reason != null) {
                            // Only a permission-denied failure shows a dialog, and it returns
                            // early, so this screen stays open beneath the dialog. Any other
                            // failure, a missing reason, or success falls through to closeSelf.
                            if (SmartAppCmdId.ErrorReason.PERMISSION_DENIED.equals(reason)) {
                                // show permission denied dialog
                                DialogFragment dialog = new BlueDialogFragment.Builder()
                                        .setMessage(R.string.txid_fax_dialg_msg_permission_denied)
                                        .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
                                        .setOpenBuzzer(1)
                                        .setAppReset(false, true)
                                        .build();
                                ParamSet paramDialog = new ParamSet();
                                paramDialog.put("DIALOG_FRAGMENT", dialog);
                                paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
                                getUIManager().sendUIEvent(
                                        new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
                                return;
                            }
                        }
                    }
                    closeSelf();
                }
            };

            // Also closes without sending when the service is gone or no per-line key was filled,
            // as with a list holding only the other-outputs line.
            if (service == null || prhbt_param.isEmpty()) {
                Logger.d(TAG, "do not execute REQUEST_SET_FAX_CONFIGURATION command.");
                closeSelf();
            } else {
                service.executeCommand(command);
            }
        }
    }

    /**
     * Closing goes through the UI manager as a close-screen event that carries this fragment under
     * FRAGMENT, rather than the fragment removing itself.
     */
    void closeSelf() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    /**
     * Rebuilt on every onCreateView, so both maps exist before any row is bound. LINE_GENERAL has
     * no entry, so a row with that key would get no title text from getView.
     */
    void makeStringTable() {

        mLineString = new HashMap<String, Integer>();

        mLineString.put(AutoOutputModeSetting.LINE_G3_1, R.string.txid_fax_rxsetting_txt_g31);
        mLineString.put(AutoOutputModeSetting.LINE_G3_2, R.string.txid_fax_rxsetting_txt_g32);
        mLineString.put(AutoOutputModeSetting.LINE_G3_3, R.string.txid_fax_rxsetting_txt_g33);
        mLineString.put(AutoOutputModeSetting.LINE_ISDN, R.string.txid_fax_rxsetting_txt_isdn);
        mLineString.put(AutoOutputModeSetting.LINE_IPFAX, R.string.txid_fax_rxsetting_txt_ipfax);
        mLineString.put(AutoOutputModeSetting.LINE_IFAX, R.string.txid_fax_rxsetting_txt_internet_fax);
        mLineString.put(AutoOutputModeSetting.LINE_OTHER, R.string.txid_fax_rxsetting_txt_other);

        mOutputString = new HashMap<String, Integer>();

        mOutputString.put(AutoOutputModeSetting.OUTPUT_PRINT, R.string.txid_fax_rxsetting_feed_print);
        mOutputString.put(AutoOutputModeSetting.OUTPUT_STANBY_TO_PRINT, R.string.txid_fax_rxsetting_feed_print_standby);
        mOutputString.put(AutoOutputModeSetting.OUTPUT_FOWARDING, R.string.txid_fax_rxsetting_feed_forwarding);
        mOutputString.put(AutoOutputModeSetting.OUTPUT_ID_REQUIRED_PRINT, R.string.txid_fax_rxsetting_feed_id_print);
        mOutputString.put(AutoOutputModeSetting.OUTPUT_STORE, R.string.txid_fax_rxsetting_feed_store);
        mOutputString.put(AutoOutputModeSetting.OUTPUT_DELIVERY, R.string.txid_fax_rxsetting_feed_delivery);
        mOutputString.put(AutoOutputModeSetting.OUTPUT_MEMORY_LOCK_RECEPTION, R.string.txid_fax_rxsetting_feed_memory_lock_reception);
        mOutputString.put(AutoOutputModeSetting.OUTPUT_DELIVERY_PER_LINE, R.string.txid_fax_rxsetting_feed_delivery_per_line);
        mOutputString.put(AutoOutputModeSetting.OUTPUT_DELIVERY_DIRECT_DIALING, R.string.txid_fax_rxsetting_feed_direct_dialing);
        // The remote-fax output variants reuse the labels of their plain counterparts, so print
        // and print_remote_fax read the same in a row.
        mOutputString.put(AutoOutputModeSetting.OUTPUT_PRINT_REMOTE_FAX, R.string.txid_fax_rxsetting_feed_print);
        mOutputString.put(AutoOutputModeSetting.OUTPUT_STANDBY_TO_PRINT_REMOTE_FAX, R.string.txid_fax_rxsetting_feed_print_standby);
        mOutputString.put(AutoOutputModeSetting.OUTPUT_ID_REQUIRED_PRINT_REMOTE_FAX, R.string.txid_fax_rxsetting_feed_id_print);
    }

    /**
     * Adds one item for each line whose output list in the configuration is non-null, in the fixed
     * order G3-1, G3-2, G3-3, ISDN, IP fax, internet fax, other. Lines with a null list are left
     * out, so there are zero to seven rows, and every item starts unchanged. A null service yields
     * an empty list.
     */
    public List<AutoOutputModeSetting> getAutoOutputModeSettingList(SmartFaxService service) {
        List<AutoOutputModeSetting> list = new ArrayList<AutoOutputModeSetting>();
        if (service != null) {
            FaxConfigurationDataHolder conf_holder = service.getConfigurationDataHolder();
            if (conf_holder.getAutoOutputModeSettingG31() != null) {
                AutoOutputModeSetting g31 = new AutoOutputModeSetting(AutoOutputModeSetting.LINE_G3_1,
                        conf_holder.getAutoOutputModeSettingG31(), conf_holder.isProhibitAutoPrintSettingsG31());
                list.add(g31);
            }
            if (conf_holder.getAutoOutputModeSettingG32() != null) {
                AutoOutputModeSetting g32 = new AutoOutputModeSetting(AutoOutputModeSetting.LINE_G3_2,
                        conf_holder.getAutoOutputModeSettingG32(), conf_holder.isProhibitAutoPrintSettingsG32());
                list.add(g32);
            }
            if (conf_holder.getAutoOutputModeSettingG33() != null) {
                AutoOutputModeSetting g33 = new AutoOutputModeSetting(AutoOutputModeSetting.LINE_G3_3,
                        conf_holder.getAutoOutputModeSettingG33(), conf_holder.isProhibitAutoPrintSettingsG33());
                list.add(g33);
            }
            if (conf_holder.getAutoOutputModeSettingIsdn() != null) {
                AutoOutputModeSetting isdn = new AutoOutputModeSetting(AutoOutputModeSetting.LINE_ISDN,
                        conf_holder.getAutoOutputModeSettingIsdn(), conf_holder.isProhibitAutoPrintSettingsIsdn());
                list.add(isdn);
            }
            if (conf_holder.getAutoOutputModeSettingIpfax() != null) {
                AutoOutputModeSetting ipfax = new AutoOutputModeSetting(AutoOutputModeSetting.LINE_IPFAX,
                        conf_holder.getAutoOutputModeSettingIpfax(), conf_holder.isProhibitAutoPrintSettingsIpfax());
                list.add(ipfax);
            }
            if (conf_holder.getAutoOutputModeSettingIfax() != null) {
                AutoOutputModeSetting ifax = new AutoOutputModeSetting(AutoOutputModeSetting.LINE_IFAX,
                        conf_holder.getAutoOutputModeSettingIfax(), conf_holder.isProhibitAutoPrintSettingsIfax());
                list.add(ifax);
            }
            if (conf_holder.getAutoOutputModeSettingOther() != null) {
                // The other-outputs line always starts unprohibited. The adapter hides its toggle,
                // and onClickOk has no key for it.
                AutoOutputModeSetting other = new AutoOutputModeSetting(AutoOutputModeSetting.LINE_OTHER,
                        conf_holder.getAutoOutputModeSettingOther(), false);
                list.add(other);
            }
        }
        return list;
    }

    /**
     * Produces the "on" or "off" text that onClickOk stores for each PROHIBIT_AUTO_PRINT_SETTINGS
     * key.
     */
    public static String toStringVal(boolean val) {
        String ret = "off";
        if (val) {
            ret = "on";
        }
        return ret;
    }

    /**
     * One list row: the line key, the output keys reported for that line, the prohibit flag shown
     * by the toggle, and whether the user has toggled it.
     */
    public class AutoOutputModeSetting {
        static final String LINE_GENERAL = "general";
        static final String LINE_G3_1 = "g3_1";
        static final String LINE_G3_2 = "g3_2";
        static final String LINE_G3_3 = "g3_3";
        static final String LINE_ISDN = "isdn";
        static final String LINE_IPFAX = "ipfax";
        static final String LINE_IFAX = "ifax";
        static final String LINE_OTHER = "other_outputs";

        private static final String OUTPUT_PRINT = "print";
        private static final String OUTPUT_STANBY_TO_PRINT = "stanby_to_print";
        private static final String OUTPUT_FOWARDING = "fowarding";
        private static final String OUTPUT_ID_REQUIRED_PRINT = "id_required_print";
        private static final String OUTPUT_STORE = "store";
        private static final String OUTPUT_DELIVERY = "delivery";
        private static final String OUTPUT_MEMORY_LOCK_RECEPTION = "memory_lock_reception";
        private static final String OUTPUT_DELIVERY_PER_LINE = "delivery_per_line";
        private static final String OUTPUT_DELIVERY_DIRECT_DIALING = "delivery_direct_dialing";
        private static final String OUTPUT_PRINT_REMOTE_FAX = "print_remote_fax";
        private static final String OUTPUT_STANDBY_TO_PRINT_REMOTE_FAX = "standby_to_print_remote_fax";
        private static final String OUTPUT_ID_REQUIRED_PRINT_REMOTE_FAX = "id_required_print_remote_fax";

        private String mLine = null;
        private List<String> mOutputs = null;
        private boolean mProhibit = false;
        /**
         * Starts false in the constructor and only the row click handler sets it, always to true.
         * onClickOk uses it to decide whether to send anything.
         */
        private boolean mChanged = false;

        /**
         * Keeps the given output list reference as is. getView iterates it, so it must be
         * non-null, which getAutoOutputModeSettingList guarantees.
         */
        public AutoOutputModeSetting(String line, List<String> output, boolean prohibit) {
            this.mLine = line;
            this.mOutputs = output;
            this.mProhibit = prohibit;
            this.mChanged = false;
        }

        public String getLine() {
            return mLine;
        }

        public List<String> getOutputs() {
            return mOutputs;
        }

        public boolean isProhibit() {
            return mProhibit;
        }

        public void setProhibit(boolean val) {
            mProhibit = val;
        }

        public boolean isChanged() {
            return mChanged;
        }

        public void setIsChanged(boolean isChanged) {
            mChanged = isChanged;
        }
    }

    /**
     * Binds each AutoOutputModeSetting to a row showing its title, its joined output labels and a
     * prohibit toggle. It also owns the click handling that edits the items in place.
     */
    class LocalListAdapter extends ArrayAdapter<AutoOutputModeSetting> {

        /**
         * Read once when the adapter is built. The remote_link_fax and cloud_link_fax values hide
         * every row's toggle in getView.
         */
        String mFaxMachineType = null;
        /**
         * Separator placed between output labels, padded with one space on each side. It is read
         * from the fragment's resources when the adapter is constructed, so the adapter must be
         * created while the fragment is attached.
         */
        private final String OUTPUT_PLUS =
            " " + AutoOutputModeSettingCheckFragment.this.getResources()
            .getString(R.string.txid_fax_rxsetting_feed_plus) + " ";
        final LayoutInflater mInflater;

        /**
         * A missing destination holder leaves the machine type null, which matches neither hidden
         * type, so the toggles' visibility then depends only on the line and the user's role.
         */
        public LocalListAdapter(Context context, int textViewResourceId, List<AutoOutputModeSetting> objects) {
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            FaxUIManager uiManager = (FaxUIManager) AutoOutputModeSettingCheckFragment.this.getUIManager();
            SmartFaxApplication app = (SmartFaxApplication) uiManager.getSmartAppApplication();
            @SuppressWarnings("deprecation")
            FaxDestinationSettingDataHolder faxDestinationSettingDataHolder = 
            (FaxDestinationSettingDataHolder)app.getDestinationSettingDataHolder();
            this.mFaxMachineType = (faxDestinationSettingDataHolder != null ?
                faxDestinationSettingDataHolder.getSupportedFaxMachineType() : null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Recycled rows still carry the previous item's selection, visibility, enabled state
            // and listener, so each of these is set again below on every bind.
            if (convertView == null) {
                view = this.mInflater.inflate(R.layout.smartfax_auto_output_setting_list_item, parent, false);
            } else {
                view = convertView;
            }
            
            Resources resources = getContext().getResources();
            AutoOutputModeSetting item = this.getItem(position);
            TextView titleView;
            titleView = (TextView) view.findViewById(R.id.list_1row_title);
            Integer lineTextId = mLineString.get(item.getLine());
            // If the line key has no mapped resource, the title text is not set.
            if (lineTextId != null) {
                titleView.setText(lineTextId.intValue());
            }

            TextView outputsView;
            outputsView = (TextView) view.findViewById(R.id.list_1row_feed01);
            // Labels are joined in list order, with the separator added only after the first known
            // label, so unmapped keys leave no stray separator. For example, ["print", "unknown",
            // "store"] becomes the print label, then OUTPUT_PLUS, then the store label.
            String strOutputs = "";
            List<String> list = item.getOutputs();
            Iterator<String> iterator;
            iterator = list.iterator();
            while (iterator.hasNext()) {
                String output = iterator.next();
                Integer outTextId = mOutputString.get(output);
                if (outTextId != null) {
                    String strOut = resources.getString(outTextId);
                    if ( strOutputs.length() > 0 ) {
                        strOutputs += OUTPUT_PLUS;
                    }
                    strOutputs += strOut;
                }
            }
            outputsView.setText(strOutputs);
            Button background = (Button) view.findViewById(R.id.list_btn);
            RelativeLayout check_btn = (RelativeLayout) view.findViewById(R.id.list_forbit_btn);

            // The toggle's selected state mirrors the item's prohibit flag.
            if (item.isProhibit()) {
                check_btn.setSelected(true);
            } else {
                check_btn.setSelected(false);
            }
            
            // Visibility and the click listener are reset first so that a recycled row cannot keep
            // a hidden toggle or a listener bound to another item.
            check_btn.setVisibility(View.VISIBLE);
            background.setOnClickListener(null);
            // The other-outputs row shows no toggle and gets no click listener, matching
            // onClickOk, which has no key for it.
            if (item.getLine().equals("other_outputs")){
                check_btn.setVisibility(View.INVISIBLE);
            } else if ("remote_link_fax".equals(mFaxMachineType) || "cloud_link_fax".equals(mFaxMachineType)) {
                check_btn.setVisibility(View.INVISIBLE);
            } else {
                FaxUIManager uiManager = (FaxUIManager) AutoOutputModeSettingCheckFragment.this.getUIManager();
                FaxAuthSettingDataHolder faxAuthSettingDataHolder = (FaxAuthSettingDataHolder) uiManager.getSmartAppApplication()
                        .getAuthSettingDataHolder();
                // The row is usable only for a free user, a logged-in user or a machine
                // administrator. Otherwise the toggle is dimmed and the background is made
                // non-clickable and disabled.
                if (faxAuthSettingDataHolder.isFreeUserOrLoginUserOrMachineAdmin()) {
                    check_btn.setEnabled(true);
                    KeyAvailability.setKeyAlpha(check_btn, true);
                    background.setClickable(true);
                    background.setEnabled(true);
                } else {
                    check_btn.setEnabled(false);
                    KeyAvailability.setKeyAlpha(check_btn, false);
                    background.setClickable(false);
                    background.setEnabled(false);
                }
                
                // The listener captures this bind's item and toggle view. Rebinding the row
                // replaces it, so it always edits the row's current item.
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment argument is checked before the role. When changes are not
                        // allowed, the tap only shows the permission-denied dialog and the item
                        // stays unchanged.
                        if (!isEnableAutoOutputModeSettingChange()) {
                            // show permission denied dialog
                            DialogFragment dialog = new BlueDialogFragment.Builder()
                                    .setMessage(R.string.txid_fax_dialg_msg_permission_denied)
                                    .setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null, true)
                                    .setOpenBuzzer(1)
                                    .setAppReset(false, true)
                                    .build();
                            ParamSet paramDialog = new ParamSet();
                            paramDialog.put("DIALOG_FRAGMENT", dialog);
                            paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
                            getUIManager().sendUIEvent(
                                    new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
                            return;
                        }
                        
                        FaxUIManager uiManager = (FaxUIManager) AutoOutputModeSettingCheckFragment.this.getUIManager();
                        FaxAuthSettingDataHolder faxAuthSettingDataHolder = (FaxAuthSettingDataHolder) uiManager.getSmartAppApplication()
                                .getAuthSettingDataHolder();
                        // The role is checked again at click time. The flag and the toggle's
                        // selected state are flipped together, and the item is marked changed so
                        // that OK sends it.
                        if (faxAuthSettingDataHolder.isFreeUserOrLoginUserOrMachineAdmin()) {
                            Buzzer.play(0);
                            if (item.isProhibit()) {
                                item.setProhibit(false);
                                check_btn.setSelected(false);
                            } else {
                                item.setProhibit(true);
                                check_btn.setSelected(true);
                            }
                            item.setIsChanged(true);
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * Without arguments or without the key, changes are treated as not allowed.
     */
    private boolean isEnableAutoOutputModeSettingChange() {
        Bundle args = getArguments();
        boolean isEnableSettingChange = false;
        if (args != null) {
            isEnableSettingChange = args.getBoolean(ARGS_AUTO_OUTPUT_MODE_SETTING_CHANGE, false);
        }
        return isEnableSettingChange;
    }
    
    @Override
    protected void onBackPressed() {
        // Back is routed through Utils.doBackPressed with the cancel button.
        Utils.doBackPressed(mCancelButton);
    }
}
