/*
 * Lists the additional print options the device supports and shows what is selected for each.
 * There is a row for the standard message, fax header print and label insertion, each only when
 * its supported list is non-empty. The rows are string resource ids held in MyAdapter, which serve
 * as both the label and the identity of the row. Tapping a message or header row opens its
 * sub-setting screen through UIEVENT_SHOW_BASE_SETTING. Tapping the label insertion row flips a
 * boolean in place and sends UIEVENT_UPDATE_JOB_SETTING, which this fragment also receives to
 * redraw the list. The back arrow, and the back key through onBackPressed, close the screen with
 * UIEVENT_CLOSE_SCREEN.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxHeaderPrint;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StandardMessage;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

public class AdditionalPrintSettingFragment extends SmartAppFragment implements View.OnClickListener {
    private static final String TAG = "SF:UI:SS:AdditionalPrintSettingtFrg";
    /**
     * These ids are compared with equals in getItemViewType, getView and selectedList to tell rows
     * apart, so they must stay distinct.
     */
    private static final Integer TEXT_STANDARD_MESSAGE = R.string.txid_fax_header_btn_fixed_header;
    private static final Integer TEXT_FAX_HEADER_PRINT = R.string.txid_fax_header_btn_from_name_header;
    private static final Integer TEXT_LABEL_INSERTION = R.string.txid_fax_header_btn_label_insert;

    View mRootView;
    RelativeLayout mBackButton;	
    // adapter
    MyAdapter mMyAdapter;
    ListView mListView;

    /**
     * A job setting update, including the one selectedList sends after toggling label insertion,
     * makes every visible row rebind with the current settings.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap =
            new EnumMap<FaxUIEventId, UIEventReceiver>(
                    FaxUIEventId.class) {
                {
                    put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                            new UIEventReceiver() {
                                @Override
                                public void onReceiveUIEvent(UIEvent event) {
                                    mMyAdapter.notifyDataSetChanged();
                                }
                            });
                }
            };

    public static Fragment newInstance() {
        return new AdditionalPrintSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_send_setting_print, container, false);

        //header 
        TextView textView = (TextView) mRootView.findViewById(R.id.fragment_top_title_titlename);
        textView.setText(R.string.txid_fax_header_ttl);

        // The back arrow serves both taps and the back key, which onBackPressed routes through it.
        mBackButton = (RelativeLayout)mRootView.findViewById(R.id.icon_pict_arrowleft);
        mBackButton.setOnClickListener(this);         
        
        // list view
        mListView = (ListView) mRootView.findViewById(R.id.listview_print);

        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getJobSettingHolder().getFaxSettingDataHolder();

        // Row order is fixed: message, header print, label insertion. For example, if the header
        // print list is empty, only two rows appear, message then label insertion.
        List<Integer> printSetList = new ArrayList<Integer>();
        if (faxSetting.getSupportedStandardMessageList() != null && faxSetting.getSupportedStandardMessageList().size() !=0) {
            printSetList.add(TEXT_STANDARD_MESSAGE);
        }
        if (faxSetting.getSupportedFaxHeaderPrintList() != null && faxSetting.getSupportedFaxHeaderPrintList().size() !=0) {
        	printSetList.add(TEXT_FAX_HEADER_PRINT);
        }
        if (faxSetting.getSupportedLabelInsertionList() != null && faxSetting.getSupportedLabelInsertionList().size() !=0) {
        	printSetList.add(TEXT_LABEL_INSERTION);
        }

        // The adapter gets the application context, which is used only to obtain the layout
        // inflater.
        mMyAdapter = new MyAdapter(SmartSDKApplication.getContext(), printSetList);
        mListView.setAdapter(mMyAdapter);

        return mRootView;
    }

    /**
     * Fails with NullPointerException if the holder or its value view is missing. A null or NONE
     * selection shows the off text.
     */
    void setSelectStanderdMsgText(final ViewHolder holder) {
        if (holder == null || holder.txt_value == null) {
            throw new NullPointerException("holder.txt_value is null.");
        }
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getJobSettingHolder().getFaxSettingDataHolder();

        if (faxSetting.getSelectedStandardMessage() != null 
                && !faxSetting.getSelectedStandardMessage().equals(StandardMessage.NONE)) {
            List<Capability.StandardMessageText> standardMessageText = faxSetting.getSupportedStandardMessageTextList();
            // For each entry with a non-null id, the device text is shown when the entry id equals
            // the selected value. The checks that follow then replace it with a fixed local string
            // for CONFIDENTIAL, URGENT, PHONE and COPY, so only other values keep the device text.
            for (Capability.StandardMessageText message : standardMessageText) {
                if (message.getId() != null && holder.txt_value != null) {
                    if(TextUtils.equals(message.getId(), faxSetting.getSelectedStandardMessage().getValue())) {
                        holder.txt_value.setText(message.getText());
                    }

                    if(faxSetting.getSelectedStandardMessage().equals(StandardMessage.CONFIDENTIAL )) {
                        holder.txt_value.setText(R.string.txid_fax_fixedheader_btn_confidential);
                    } else if (faxSetting.getSelectedStandardMessage().equals(StandardMessage.URGENT )) {
                        holder.txt_value.setText(R.string.txid_fax_fixedheader_btn_urgent);
                    } else if (faxSetting.getSelectedStandardMessage().equals(StandardMessage.PHONE )) {
                        holder.txt_value.setText(R.string.txid_fax_fixedheader_btn_please_phone);
                    } else if (faxSetting.getSelectedStandardMessage().equals(StandardMessage.COPY )) {
                        // Only COPY goes through setTextWithWrap, which needs txt_value to be the
                        // NoWordWrapTextView that getView casts it to.
                        String s = getResources().getString(R.string.txid_fax_fixedheader_btn_deliver);
                        ((NoWordWrapTextView)holder.txt_value).setTextWithWrap(s);
                    }

                } else {
                    // An entry with a null id stops the loop, so any later entries are not checked
                    // and the text already set stays.
                    Logger.i(TAG, "message.getId or holdr.txt_value is null");
                    return;
                }
            }
        } else {
            holder.txt_value.setText(R.string.txid_fax_com_list24_off);
        }
    }

    /**
     * Like the standard message row, but an entry whose id matches shows its name, or the
     * undefined string when the name is empty. A null id stops the search, and if no entry
     * matches, the text is left as it was.
     */
    void setSelectFaxHeaderPrintText(final ViewHolder holder) {
        if (holder == null || holder.txt_value == null) {
            throw new NullPointerException("holder.txt_value is null.");
        }
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getJobSettingHolder().getFaxSettingDataHolder();

        if (faxSetting.getSelectedFaxHeaderPrint() != null 
                && !faxSetting.getSelectedFaxHeaderPrint().equals(FaxHeaderPrint.NONE)) {

            List<Capability.FaxHeaderPrint> faxHeaderPrintText = faxSetting.getSupportedFaxHeaderPrintTextList();
            for (Capability.FaxHeaderPrint headerPrintText : faxHeaderPrintText) {
                if (headerPrintText.getId() == null) {
                    Logger.i(TAG, "headerPrintText.getId is null");
                    return;                                    
                }
                if (TextUtils.equals(headerPrintText.getId(), faxSetting.getSelectedFaxHeaderPrint().getValue())) {

                    if (TextUtils.isEmpty(headerPrintText.getName())) {
                        holder.txt_value.setText(R.string.txid_fax_body_btn_undefined);
                    } else {
                    	((NoWordWrapTextView)holder.txt_value).setTextWithWrap(headerPrintText.getName());
                    }

                }
            }

        } else {
            holder.txt_value.setText(R.string.txid_fax_com_list24_off);
        }
    }

    /**
     * Branches on the row's resource id: the message and header rows open a sub-setting screen,
     * while label insertion flips the stored boolean and broadcasts UIEVENT_UPDATE_JOB_SETTING so
     * listening panels refresh.
     */
    void selectedList(final Integer data) {
        SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
        FaxSettingDataHolder faxSetting = app.getFaxSettingDataHolder();

        if (data.equals(TEXT_STANDARD_MESSAGE)) {
            Buzzer.play(0);
            ParamSet param = new ParamSet();
            param.put("FRAGMENT", StandardMessageSettingFragment.newInstance());
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
        } else if (data.equals(TEXT_FAX_HEADER_PRINT)) {
            Buzzer.play(0);
            ParamSet param = new ParamSet();
            param.put("FRAGMENT", FaxHeaderPrintSetting.newInstance());
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
        } else if (data.equals(TEXT_LABEL_INSERTION)) {
            Buzzer.play(0);
            if (faxSetting.getSelectedLabelInsertion()) {
                faxSetting.setSelectedLabelInsertion(false);
            } else {
                faxSetting.setSelectedLabelInsertion(true);
            }
            ParamSet param = new ParamSet();
            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
        }
        // Redraws the rows in every branch, so the checkbox shows the new label insertion value at
        // once.
        mMyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is handled; other views reaching this listener do nothing.
        switch (view.getId()) {
            case R.id.icon_pict_arrowleft: {
                // Like the row taps, a locked UI drops the tap, and the lock is set before sending
                // so repeated taps cannot close the screen twice.
                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                    break;
                }
                // lock tap operation
                getUIManager().setTouchable(false);
                // sound
                Buzzer.onBuzzer(0);
                ParamSet param = new ParamSet();
                // Passing this fragment tells the receiver of UIEVENT_CLOSE_SCREEN which screen to
                // close.
                param.put("FRAGMENT", this);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));                
                break;
            }
        }
    }

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
            FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return mFaxUIEventMap.get(action);
    }

    @Override
    protected void onBackPressed() {
        // The back key is handed to Utils together with the back arrow view.
        Utils.doBackPressed(mBackButton);
    }

    /**
     * Caches a row's child views. txt_value is set only for text rows and check_box only for the
     * checkbox row, so one of the two stays null.
     */
    private static class ViewHolder {
        ImageView img_back;
        TextView txt_name;
        TextView txt_value;
        ImageView check_box;
    }

    private class MyAdapter extends ArrayAdapter<Integer> {
        private LayoutInflater inflater;

        public MyAdapter(Context context, List<Integer> dataList) {
            super(context, 0, dataList);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            // One type for text rows and one for the checkbox row, so a recycled view always has
            // the layout its holder expects.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            final Integer data = getItem(position);
            // Type 0 for message and header rows and type 1 for label insertion. This must match
            // the layout choice in getView, or a reused view would lack txt_value or check_box.
            return (data.equals(TEXT_STANDARD_MESSAGE) || data.equals(TEXT_FAX_HEADER_PRINT)) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int pos = position;
            final Integer data = mMyAdapter.getItem(pos);
            View v = convertView;
            final ViewHolder holder;

            if (v == null) {
                holder = new ViewHolder();
                if (data.equals(TEXT_STANDARD_MESSAGE) || data.equals(TEXT_FAX_HEADER_PRINT)) {
                    v = inflater.inflate(R.layout.listview_row_additional_print, parent, false);
                    holder.img_back = (ImageView) v.findViewById(R.id.list_row_back);
                    holder.txt_name = (TextView) v.findViewById(R.id.list_row_title);
                    // The value view is cast to NoWordWrapTextView here because the setters later
                    // call setTextWithWrap on it.
                    holder.txt_value = (NoWordWrapTextView) v.findViewById(R.id.list_1row_feed01);
                } else {
                    v = inflater.inflate(R.layout.listview_row_additional_print_checkbox, parent, false);
                    holder.img_back = (ImageView) v.findViewById(R.id.list_row_back);
                    holder.txt_name = (TextView) v.findViewById(R.id.list_row_title);
                    holder.check_box = (ImageView) v.findViewById(R.id.list_row_checkbox);
                }
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
                // A reused view without a tag means it was never set up by this adapter, so
                // binding stops with an exception.
                if (holder == null) {
                    throw new NullPointerException("holder is null.");
                }
            }
                  	
            	// The listener is replaced on every bind because it captures data, which changes
            	// when a view is reused for another position.
            	v.setOnClickListener(new View.OnClickListener() {
            		public void onClick(View v) {
            			// tapping lock
            			if (!data.equals(TEXT_LABEL_INSERTION)) {
            				if (!getUIManager().isTouchable()) {
            					Logger.d(TAG, "Ignore Click");
            					return;
            				}
            				// lock tap operation
            				getUIManager().setTouchable(false);
            			}
            			selectedList(data);
            		}
            	});
            

            // data is a string resource id, so setText shows the localized row label.
            holder.txt_name.setText(data);
            SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
            FaxSettingDataHolder faxSetting = app.getJobSettingHolder().getFaxSettingDataHolder();

            if (data.equals(TEXT_STANDARD_MESSAGE)) {
                setSelectStanderdMsgText(holder);
            } else if (data.equals(TEXT_FAX_HEADER_PRINT)) {
                setSelectFaxHeaderPrintText(holder);
            } else if (data.equals(TEXT_LABEL_INSERTION)) {
                // Only the checkbox layout fills check_box, so a missing one means the view type
                // and the row do not match.
                if (holder.check_box == null) {
                    throw new NullPointerException("check_box is null.");
                }
                // The row background and the checkbox both use selected state to mirror the stored
                // label insertion value.
                holder.img_back.setSelected(faxSetting.getSelectedLabelInsertion());
                holder.check_box.setSelected(faxSetting.getSelectedLabelInsertion());
            }
            return v;
        }
    }
}
