/*
 * Shows a two-row radio list for choosing whether duplex scanning starts from the first or the
 * second page, writes the matching OriginalSide value into the shared fax job setting holder, and
 * then closes the screen. onCreateView reads the holder's "scan from first" flag to pre-check one
 * row. Tapping a row keeps the binding direction (top-to-top or top-to-bottom) already stored in
 * the holder and swaps only its first-page or second-page variant. performSetting stores that
 * value and sends UIEVENT_UPDATE_JOB_SETTING, and the close event follows after a short delay.
 * Each click handler checks the UI manager's touchable flag and clears it before acting.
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
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;

public class OriginalSideDuplexSettingFragment extends SmartAppFragment {

    private static final String TAG = "SF:UI:SS:OrgSidDupFrg";
    /**
     * Delay in milliseconds handed to Handler.postDelayed before the close event is sent from a
     * row click.
     */
    private static final int TRANSITION_WAITING_TIME = 10;
    /**
     * Row indices: row 0 means scan from the first page, row 1 means from the second. They also
     * index strId in onCreateView.
     */
    private static final int POS_FROM_ONE = 0;
    private static final int POS_FROM_TWO = 1;
    /**
     * Number of rows built in onCreateView; it must not exceed the length of the strId array.
     */
    private static final int FROM_SCAN_LIST_MAX = 2;
    private static final int STRING_TOP_TO_TOP = R.string.txid_fax_scanstartpage_btn_from_1st_page;
    private static final int STRING_TOP_TO_TOP_SECOND = R.string.txid_fax_scanstartpage_btn_from_2nd_page;
    private OriginalSideDuplexAdapter mAdapter;
    private List<UiData> mUiDataList = new ArrayList<UiData>();
    private ListView mListView;
    private View mRootView;
    private Handler mHandler;
    /**
     * Stays null until a row click resolves a value; performSetting does nothing while it is null.
     */
    private OriginalSide mSelectData;
    private FaxJobSettingDataHolder mFaxJobSettingDataHolder;
    /**
     * The receiver for UIEVENT_UPDATE_JOB_SETTING has an empty body, so this screen accepts that
     * event but does nothing in response.
     */
    private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
            FaxUIEventId.class) {
        {
            put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                        }
                    });
        }
    };

    /**
     * One list row. sizeName holds the string resource id used as the row label, and isChecked
     * drives the radio icon.
     */
    private static class UiData {
        public UiData(int sizeName) {
            this.sizeName = sizeName;
        }

        int sizeName;
        boolean isChecked = false;
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {

        ImageView imageBack;
        ImageView imageRadio;
        TextView txtValue;

    }

    public static Fragment newInstance() {
        Fragment fragment = new OriginalSideDuplexSettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_send_setting_original_side, container,
                false);

        // The no-argument Handler binds to the looper of the thread running onCreateView, so the
        // delayed close posted from a row click runs on that thread.
        mHandler = new Handler();

        FaxUIManager uiManager = (FaxUIManager) getUIManager();
        mFaxJobSettingDataHolder = (FaxJobSettingDataHolder) uiManager.getSmartAppApplication().getJobSettingHolder();

        boolean isFirst = mFaxJobSettingDataHolder.getIsOriginalSideScanFromFirst();

        int strId[] = new int[] {
                STRING_TOP_TO_TOP,
                STRING_TOP_TO_TOP_SECOND
        };

        // For example, if the holder says scanning does not start from the first page,
        // selected_pos is 1 and only the second row starts checked.
        Integer selected_pos = isFirst ? POS_FROM_ONE : POS_FROM_TWO;

        for (int i = 0; i < FROM_SCAN_LIST_MAX; i++) {
            UiData data = new UiData(strId[i]);
            data.isChecked = (i == selected_pos);
            mUiDataList.add(data);
        }
        mListView = (ListView) mRootView.findViewById(android.R.id.list);
        // The adapter inflates its rows with an inflater taken from the application context.
        mAdapter = new OriginalSideDuplexAdapter(getActivity().getApplicationContext(),
                mUiDataList);
        mListView.setAdapter(mAdapter);

        TextView title = (TextView) mRootView.findViewById(R.id.title_titlename);
        title.setText(R.string.txid_fax_scanstartpage_ttl);
        View backIcon = mRootView.findViewById(R.id.back_button);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the manager is not touchable the tap is only logged. Clearing the flag
                // before sending the close event means a second quick tap is ignored.
                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                    return;
                }

                getUIManager().setTouchable(false);
                Buzzer.onBuzzer(0);
                ParamSet param = new ParamSet();
                param.put("FRAGMENT", OriginalSideDuplexSettingFragment.this);
                getUIManager().sendUIEvent(
                        new UIEvent(OriginalSideDuplexSettingFragment.this.getActivity(),
                                UIEventId.UIEVENT_CLOSE_SCREEN,
                                param));

            }
        });
        return mRootView;
    }

    /**
     * Commits the row choice. The value goes into the job setting holder, and the update event
     * tells other registered screens to refresh. If no click has produced a value yet, nothing is
     * stored or sent.
     */
    public void performSetting() {
        if (mSelectData != null) {
            mFaxJobSettingDataHolder.setSelectedOriginalSide(mSelectData);
            ParamSet param = new ParamSet();
             getUIManager().sendUIEvent(new UIEvent(getActivity(),
             FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
             param));
        }
    }

    /**
     * Passes 0 as the layout resource to ArrayAdapter because getView inflates
     * listview_row_original_side_duplex itself.
     */
    public class OriginalSideDuplexAdapter extends ArrayAdapter<UiData> {

        private LayoutInflater inflater;

        public OriginalSideDuplexAdapter(Context context, List<UiData> mUiDataList) {
            super(context, 0, mUiDataList);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A new row view is inflated only when there is none to recycle; otherwise the holder
            // is read back from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_row_original_side_duplex, parent,
                        false);
                holder.imageBack = (ImageView) convertView.findViewById(R.id.img_back);
                holder.imageRadio = (ImageView) convertView.findViewById(R.id.img_radio);
                holder.txtValue = (TextView) convertView.findViewById(R.id.txt_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A fresh listener is bound on every call, so a recycled view always reports the
            // position it currently shows.
            View.OnClickListener myOnClickListener = new MyOnClickListener(holder, position);

            UiData data = mAdapter.getItem(position);

            convertView.setOnClickListener(myOnClickListener);
            holder.txtValue.setText(data.sizeName);

            // The checked row gets the filled radio icon and a selected background; every other
            // row is reset to the plain icon.
            if (data.isChecked) {
                holder.imageRadio.setImageResource(R.drawable.icon_title_radio_w);
                holder.imageBack.setSelected(true);
            } else {
                holder.imageRadio.setImageResource(R.drawable.icon_title_radio_n);
                holder.imageBack.setSelected(false);
            }

            return convertView;
        }

        /**
         * Handles a tap on one row: updates the check flags, resolves the new OriginalSide,
         * commits it, and schedules the screen to close.
         */
        class MyOnClickListener implements View.OnClickListener {
            private ViewHolder holder;
            private int position;

            public MyOnClickListener(ViewHolder inHolder, int inPosition) {
                position = inPosition;
                holder = inHolder;
            }

            @Override
            public void onClick(View v) {

                if (!getUIManager().isTouchable()) {
                    Logger.d(TAG, "Ignore Click");
                    return;
                }

                getUIManager().setTouchable(false);
                Buzzer.onBuzzer(0);
                // Marks only the tapped row as checked and clears the rest.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    mAdapter.getItem(i).isChecked = (i == position);
                }

                // set Top or Bottom
                OriginalSide data = mFaxJobSettingDataHolder.getSelectedOriginalSide();
                // The binding direction already in the holder is kept, and only the first-page or
                // second-page variant changes. For example, if the holder holds TOP_TO_BOTTOM and
                // row 1 is tapped, the result is TOP_TO_BOTTOM_SECOND. Any other stored value,
                // such as ONE_SIDE, falls to default and leaves mSelectData as it was.
                switch (position) {
                    case POS_FROM_ONE:
                        switch (data) {
                            case TOP_TO_TOP:
                            case TOP_TO_TOP_SECOND:
                                mSelectData = OriginalSide.TOP_TO_TOP;
                                break;
                            case TOP_TO_BOTTOM:
                            case TOP_TO_BOTTOM_SECOND:
                                mSelectData = OriginalSide.TOP_TO_BOTTOM;
                                break;
                            default:
                                break;
                        }
                        // The scan-from-first flag is written even when the inner switch hit
                        // default and performSetting stores nothing.
                        mFaxJobSettingDataHolder.setIsOriginalSideScanFromFirst(true);
                        performSetting();
                        break;

                    case POS_FROM_TWO:
                        switch (data) {
                            case TOP_TO_TOP:
                            case TOP_TO_TOP_SECOND:
                                mSelectData = OriginalSide.TOP_TO_TOP_SECOND;
                                break;
                            case TOP_TO_BOTTOM:
                            case TOP_TO_BOTTOM_SECOND:
                                mSelectData = OriginalSide.TOP_TO_BOTTOM_SECOND;
                                break;
                            default:
                                break;
                        }
                        mFaxJobSettingDataHolder.setIsOriginalSideScanFromFirst(false);
                        performSetting();
                        break;
                }
                // Redraws every row from the updated flags. The two lines after it also mark the
                // tapped row's views directly.
                mAdapter.notifyDataSetChanged();
                holder.imageRadio.setImageResource(R.drawable.icon_title_radio_w);
                holder.imageBack.setSelected(true);

                // Sends the same close event as the back button, but only after the delay has
                // passed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ParamSet param = new ParamSet();
                        param.put("FRAGMENT", OriginalSideDuplexSettingFragment.this);
                        getUIManager().sendUIEvent(
                                new UIEvent(OriginalSideDuplexSettingFragment.this.getActivity(),
                                        UIEventId.UIEVENT_CLOSE_SCREEN,
                                        param));
                    }
                }, TRANSITION_WAITING_TIME);

            }
        }
    }

    /**
     * Registers only UIEVENT_UPDATE_JOB_SETTING; getActionReceiver returns null for any other id.
     */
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

    /**
     * Hands the back_button view to SmartAppFragment.Utils.doBackPressed. Nothing happens when the
     * fragment has no view.
     */
    @Override
    protected void onBackPressed() {

        View view = getView();
        if (view != null) {
            View backButton = view.findViewById(R.id.back_button);
            SmartAppFragment.Utils.doBackPressed(backButton);
        }
    }

}
