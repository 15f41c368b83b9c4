/*
 * Shows the original types that the fax job settings report as supported, as a list where each row
 * has a label, an optional icon and a radio mark. onCreateView reads the supported table (label
 * string to OriginalType) once. It builds UiData rows from the table's values and a parallel array
 * from its keys, so a row position indexes both. The adapter's getView marks the row whose type
 * equals mType and wires its click. A click stores the new type in the job setting holder, redraws
 * the rows and posts a close-screen event after a short delay. The back button and row clicks
 * share the UI manager's touch lock, which stops a second tap from acting while the first is
 * handled.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;

/**
 * Original Type Setting Screen
 *
 */
public class OriginalTypeSettingFragment extends SmartAppFragment {
    private static final String TAG = "SF:UI:SS:OrgTypeFrg";
    /**
     * Delay in milliseconds given to Handler.postDelayed between applying a row click and sending
     * the close-screen event.
     */
    private static final int TRANSITION_WAITING_TIME = 10;

    /**
     * TextTable between OriginalType and Resource-id returns StringResource
     */
    private static final Map<OriginalType, Integer> TEXT_TABLE = new HashMap<OriginalType, Integer>() {
        {
            // Six types have a label; a type missing from this table leaves UiData.title_id at 0.
            put(OriginalType.TEXT, R.string.txid_fax_orgtype_btn_text);
            put(OriginalType.TEXT_LINEART, R.string.txid_fax_orgtype_btn_text_lineart);
            put(OriginalType.TEXT_PHOTO, R.string.txid_fax_orgtype_btn_text_photo);
            put(OriginalType.PHOTO, R.string.txid_fax_orgtype_btn_photo);
            put(OriginalType.USER1, R.string.txid_fax_orgtype_btn_custom1);
            put(OriginalType.USER2, R.string.txid_fax_orgtype_btn_custom2);
        }
    };

    /**
     * IconTable between OriginalType and Resource-id returns DrawableResource
     */
    private static final Map<OriginalType, Integer> ICON_TABLE = new HashMap<OriginalType, Integer>() {
        {
            // Only four types have icons, so USER1 and USER2 rows keep icon_id 0 and getView hides
            // their icon view.
            put(OriginalType.TEXT, R.raw.icon_value_originaltype_01);//text
            put(OriginalType.TEXT_LINEART, R.raw.icon_value_originaltype_02);//textlineart
            put(OriginalType.TEXT_PHOTO, R.raw.icon_value_originaltype_03);//document
            put(OriginalType.PHOTO, R.raw.icon_value_originaltype_04);//image
        }
    };

    /**
     * List-View which shows Original Type
     * Support Original-Type
     */
    public OriginalTypeSettingAdapter mAdapter;
    private ListView mListView;
    /**
     * Rows in the iteration order of the supported table's values; entry i belongs with
     * mOriginalTypeList[i].
     */
    private List<UiData> mDocTypeList = new ArrayList<UiData>();
    /**
     * Keys (labels) of the supported table, used by getView to map a row position back to its
     * OriginalType; stays null when the table is empty.
     */
    private String[] mOriginalTypeList;

    /**
     * MessageHandler
     * Post to UI event
     */
    private Handler mHandler;

    /**
     * Original-Type
     * Value to select in the past
     */
    public OriginalType mType=null;

    /**
     * Original-Type table between String and OriginalType
     */
    Map<String, OriginalType> mSupportedOriginalTypeTable;

    /**
     * RootView
     */
    private View mRootView;

    /**
     * Holder of the fax settings set by user
     */
    private FaxJobSettingDataHolder mFaxJobSettingDataHolder;

    /**
     * Event handler corresponding to the UI Event keeps track
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
        {
            // The receiver body is empty, so UPDATE_JOB_SETTING events delivered to this screen
            // change nothing here.
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                }
            });
        }
    };

    /**
     * Create a new instance of the original-type-setting fragment
     *
     * @return Fragment
     */
    public static Fragment newInstance() {
        return new OriginalTypeSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the view returned from
        // onCreateView.
        mRootView = inflater.inflate(R.layout.fragment_send_setting_original_type, container, false);
        // Handler bound to the thread running onCreateView; row clicks use it to post the delayed
        // close.
        mHandler = new Handler();

        FaxUIManager uiManager = (FaxUIManager)getUIManager();
        mFaxJobSettingDataHolder =
                (FaxJobSettingDataHolder) uiManager.getSmartAppApplication().getJobSettingHolder();
        // This table's size decides below whether mType, the row list, the key array and the
        // adapter get set at all.
        mSupportedOriginalTypeTable = mFaxJobSettingDataHolder.getSupportedOriginalTypeTextTable(mRootView.getResources());

        if (mSupportedOriginalTypeTable.size() != 0) {
            mType = mFaxJobSettingDataHolder.getSelectedOriginalType();

            // getView pairs row i here with key i of mOriginalTypeList, which relies on values()
            // and keySet() of the same unchanged map iterating in matching order.
            for (OriginalType type : mSupportedOriginalTypeTable.values()) {
                UiData data = new UiData(type);
                mDocTypeList.add(data);
            }

            // Setting information is view of indexing mSupportedOriginalTypeTable from values information
            Set<String> keySet = mSupportedOriginalTypeTable.keySet();
            // The array is sized to the key set, so it has exactly one label per row.
            mOriginalTypeList = keySet.toArray(new String[keySet.size()]);
        } else {
            Logger.i(TAG, "original_type table size is 0");
        }

        mListView = (ListView) mRootView.findViewById(android.R.id.list);
        if (mSupportedOriginalTypeTable.size() != 0) {
            // The adapter holds mDocTypeList, so isChecked changes made on its items appear after
            // notifyDataSetChanged.
            mAdapter = new OriginalTypeSettingAdapter(getActivity(), mDocTypeList);
            mListView.setAdapter(mAdapter);
        } else {
            Logger.i(TAG, "original_type table size is 0");
        }

        /**
         * Click event handler for the Back button
         */
        mRootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            // Back press and this button both go through this listener, so both take the touch
            // lock before requesting the close.
            @Override
            public void onClick(View v) {
                //Ignore the Click
                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                    return;
                } else {
                    //Lock the app so that it is not touchable
                    getUIManager().setTouchable(false);
                }
                //Do the hardware click
                Buzzer.onBuzzer(0);
                ParamSet param = new ParamSet();
                // The fragment itself is passed under "FRAGMENT" so the close-screen event knows
                // which screen to close.
                param.put("FRAGMENT", OriginalTypeSettingFragment.this);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
            }
        });

        return mRootView;
    }

    /**
     * Update the original-type setting screen
     */
    public void update() {
        Logger.i(TAG, "updata view");
        // Redraws every row from the isChecked flags already stored on the UiData items.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Apply the selected original type to the job settings and notify the update
     */
    public void performSetting() {
        // With mType null nothing is stored and no update event is sent.
        if (mType != null) {
            mFaxJobSettingDataHolder.setSelectedOriginalTypeLinkedAutoDensity(mType);

            ParamSet param = new ParamSet();
            // This broadcasts UPDATE_JOB_SETTING; this fragment also subscribes to it, but its
            // receiver is empty.
            getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
        }
    }

    /**
     * Return as the event handler corresponding to the UI Event keeps track
     *
     * @return GenericId[]
     */
    @Override
    protected GenericId[] getActions() {
        return new GenericId[] { FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING };
    }

    /**
     * Return UI-Event-Receiver
     *
     * @return UIEventReceiver
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Returns null for any id other than UPDATE_JOB_SETTING.
        return mFaxUIEventMap.get(action);
    }

    /**
     * Back key press processing
     */
    @Override
    protected void onBackPressed() {
        // getView() is null before the view exists or after it is destroyed; then back press does
        // nothing.
        View view = getView();
        if (view != null) {
            // Routes the back key through the back button so it gets the same touch lock and close
            // event.
            SmartAppFragment.Utils.doBackPressed(view.findViewById(R.id.back_button));
        }
    }

    /**
     * Inner-Class (Original-Type)
     */
    public static class UiData {

        /**
         * 0 means no icon, which getView shows as an invisible icon view.
         */
        int icon_id;
        int title_id;
        boolean isChecked = false;

        /**
         * Get the original-type from TextTable and IconTable
         */
        public UiData(OriginalType type) {

            // The null check avoids unboxing a missing entry; a type absent from TEXT_TABLE keeps
            // title_id 0.
            if (TEXT_TABLE.get(type) != null) {
                title_id = TEXT_TABLE.get(type);
            }
            if (ICON_TABLE.get(type) != null) {
                icon_id = ICON_TABLE.get(type);
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView text_value;
        ImageView image_color;
        ImageView image_radio;
        ImageView image_back;
    }

    /**
     * Inner-Class (OriginalType-Setting-Adapter)
     * Indicating the information of original-list (UiData)
     */
    public class OriginalTypeSettingAdapter extends ArrayAdapter<UiData> {
        private LayoutInflater inflater;

        public OriginalTypeSettingAdapter(Context context, List<UiData> list) {
            super(context, 0, list);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // A fresh row is inflated and its views cached; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_row_original_type, parent, false);
                holder.image_back = (ImageView) convertView
                        .findViewById(R.id.img_back);
                holder.image_radio = (ImageView) convertView
                        .findViewById(R.id.img_radio);
                holder.text_value = (TextView) convertView
                        .findViewById(R.id.txt_value);
                holder.image_color = (ImageView) convertView
                        .findViewById(R.id.img_color);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UiData data =  mAdapter.getItem(position);

            // Rows are filled and given a click listener only when the table, the key array and
            // the mapped type all exist; otherwise the row is returned unchanged.
            if (mSupportedOriginalTypeTable != null && mOriginalTypeList != null
                    &&  mSupportedOriginalTypeTable.get(mOriginalTypeList[position]) != null) {

                //Set to the previous setting value
                if (mSupportedOriginalTypeTable.get(mOriginalTypeList[position]) != null &&
                        mSupportedOriginalTypeTable.get(mOriginalTypeList[position]).equals(mType)) {
                    // This only sets the flag; flags are cleared only by the click loop below,
                    // which rewrites every row.
                    mAdapter.getItem(position).isChecked = true;
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Ignore the Click
                        if (!getUIManager().isTouchable()) {
                            Logger.d(TAG, "Ignore Click");
                            return;
                        } else {
                            //Lock the app so that it is not touchable
                            getUIManager().setTouchable(false);
                        }
                        //Do the hardware click
                        Buzzer.onBuzzer(0);
                        // If mType is null the click applies nothing but still redraws and closes
                        // the screen.
                        if (mType != null) {
                            for(int i = 0; i < mAdapter.getCount(); i++){
                                // For example, with 3 rows and a click on position 1 the flags
                                // become false, true, false. Each pass sets mType to row 1's type
                                // and calls performSetting, so that runs 3 times.
                                mAdapter.getItem(i).isChecked = (i == position) ? true:false;
                                mType = mSupportedOriginalTypeTable.get(mOriginalTypeList[position]);
                                performSetting();
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // The close event goes out TRANSITION_WAITING_TIME ms after the redraw
                        // request.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ParamSet param = new ParamSet();
                                param.put("FRAGMENT", OriginalTypeSettingFragment.this);
                                getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                            }
                        }, TRANSITION_WAITING_TIME);
                    }
                });
                holder.text_value.setText(data.title_id);

                // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned across
                // rows.
                if (data.icon_id != 0) {
                    holder.image_color.setVisibility(View.VISIBLE);
                    holder.image_color.setImageDrawable(ImageResource.getImageDrawable(getActivity().getResources(), data.icon_id));
                } else {
                    holder.image_color.setVisibility(View.INVISIBLE);
                }

                // The radio image and the background's selected state both follow the row's
                // isChecked flag.
                if (data.isChecked) {
                    holder.image_radio.setImageResource(R.drawable.icon_title_radio_w);
                    holder.image_back.setSelected(true);
                } else {
                    holder.image_radio.setImageResource(R.drawable.icon_title_radio_n);
                    holder.image_back.setSelected(false);
                }
            } else {
                Logger.e(TAG, "table is null");
            }
            return convertView;
        }
    }
}
