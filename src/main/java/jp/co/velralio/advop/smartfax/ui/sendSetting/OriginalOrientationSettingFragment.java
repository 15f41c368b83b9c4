/*
 * Detail screen for choosing between READABLE and UNREADABLE original orientation, shown as a
 * two-row list beneath an illustration. Rows are bound to the shared job setting holder: a row tap
 * stores its item there and calls updateList, which swaps the illustration and redraws the rows so
 * the selected one is highlighted. Labels, icons and the illustration change depending on whether
 * the holder reports a non-empty start-from list. The back button sends a job-setting update first
 * and then asks the UI manager to close this fragment.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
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
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;

public class OriginalOrientationSettingFragment extends SmartAppFragment {
	private static final String TAG = "SF:UI:SS:OrgOrieSetFrg";

	private static final OriginalOrientation[] SETTING_LIST = {
			OriginalOrientation.READABLE,
			OriginalOrientation.UNREADABLE
	};

	/**
	 * Row labels used when no start-from list is available; row 0 uses READABLE_ID in both cases.
	 */
	private static final Integer READABLE_ID
		= R.string.txid_scmn_orient_btn_readable;
	private static final Integer UNREADABLE_ID
		= R.string.txid_scmn_orient_btn_unreadable;

	/**
	 * Backing list for the adapter. Its order fixes which row is which, because getView picks
	 * labels and icons by position.
	 */
	private final List<OriginalOrientation> dataList = new ArrayList<OriginalOrientation>();
	private MyAdapter myAdapter;
	private View mRootView;
	private ListView mListView;
	private ImageView mRImageView;

	/**
	 * Holder that this screen reads and writes. It is assigned in onCreateView, so row clicks and
	 * updateList depend on the view having been created.
	 */
	private FaxJobSettingDataHolder mFaxJobSettingDataHolder;

	/**
	 * The update event is registered here, but its receiver does nothing. The panel fragment does
	 * its own redraw on the same event.
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap
		= new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class){{
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
				}
			});
		}};

	public static Fragment newInstance() {
		Fragment fragment = new OriginalOrientationSettingFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_send_setting_original_orientation, container, false);
		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		mFaxJobSettingDataHolder = (FaxJobSettingDataHolder) uiManager.getSmartAppApplication().getJobSettingHolder();
		mListView = (ListView) mRootView.findViewById(R.id.listview_1row);
		mRImageView = (ImageView) mRootView.findViewById(R.id.orientation_image);

		// Added in the same order as positions 0 and 1 handled in MyAdapter.getView.
		dataList.add(OriginalOrientation.READABLE);
		dataList.add(OriginalOrientation.UNREADABLE);

		// The application context is passed, so the adapter's inflater comes from the application
		// rather than the activity.
		myAdapter = new MyAdapter(getActivity().getApplicationContext(), dataList);

		mListView.setAdapter(myAdapter);

		mRootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
    		public void onClick(View v) {

	    		if (!getUIManager().isTouchable()) {
	    			Logger.d(TAG, "Ignore Click");
	    		}
	    		else {
	    			//ボタン連打対応
	    			getUIManager().setTouchable(false);

		    		Buzzer.onBuzzer(0);

					// 値を更新
		    		ParamSet paramUpdate = new ParamSet();
					// The update goes out before the close request. The ParamSet is empty, and
					// receivers such as the panel read the new value from the holder directly.
					getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, paramUpdate));
					//戻る
					ParamSet param = new ParamSet();
					// The fragment passes itself, so the UI manager can identify which screen to
					// close.
					param.put("FRAGMENT", OriginalOrientationSettingFragment.this);
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
	    		}
    		}
		});

		updateList();

		return mRootView;
	}

    private void updateList() {
		// An UNREADABLE selection picks one of two illustrations depending on whether a start-from
		// list exists (null or empty counts as none). A READABLE or null selection falls through
		// to the first illustration.
		OriginalOrientation originalOrientation = mFaxJobSettingDataHolder.getSelectedOriginalOrientation();
    	if(OriginalOrientation.UNREADABLE.equals(originalOrientation)) {
    		if (mFaxJobSettingDataHolder.getSupportedStartFromList() == null
    				|| mFaxJobSettingDataHolder.getSupportedStartFromList().size() == 0) {
    			mRImageView.setImageResource(R.drawable.icon_illust_readable_03);
    		}else{
    			mRImageView.setImageResource(R.drawable.icon_illust_readable_06);
    		}
		}else{
			mRImageView.setImageResource(R.drawable.icon_illust_readable_01);
		}
    	// Redraws every row so the selection highlight follows the holder's new value.
    	myAdapter.notifyDataSetChanged();

    }

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(
			GenericId action) {
		return mFaxUIEventMap.get(action);
	}

	@Override
    protected void onBackPressed() {
        // getView returns null before the view is created or after it is destroyed, and in that
        // case back is ignored. Otherwise the on-screen back button is passed to
        // Utils.doBackPressed.
        View backButton = this.getView();
        if (backButton != null) {
            Utils.doBackPressed(backButton.findViewById(R.id.back_button));
        }
	}


	// For ListView
	public class MyAdapter extends ArrayAdapter<OriginalOrientation> {

		private List<OriginalOrientation> tableData;
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<OriginalOrientation> items) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// the ArrayAdapter default.
			super(context, 0, items);
			tableData = items;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled row views are reused, and each call rebinds the click listener to this
			// position's item, so a reused view never keeps an old item.
			final OriginalOrientation item = tableData.get(position);
	        View v = convertView;
	        if (v == null) {
	            v = inflater.inflate(R.layout.listview_row_original_orientation, parent, false);
	        }

	        ImageView image_radio = (ImageView)v.findViewById(R.id.list_1row_title_radio);
	        ImageView image_back = (ImageView)v.findViewById(R.id.list_1row_back);
	        TextView text_title = (TextView)v.findViewById(R.id.list_1row_title);
	        ImageView image_icon = (ImageView)v.findViewById(R.id.img_icon);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
	    		public void onClick(View v) {

		    		// Unlike the back button, a row tap does not clear the touchable flag, so each
		    		// accepted tap writes the holder and refreshes the list at once.
		    		if (!getUIManager().isTouchable()) {
		    			Logger.d(TAG, "Ignore Click");
		    		}
		    		else {

		    			Buzzer.onBuzzer(0);

		    	    	mFaxJobSettingDataHolder.setSelectedOriginalOrientation(item);
		    	    	updateList();
		    		}
	    		}
			});

	        // Background
	        if(item.equals(mFaxJobSettingDataHolder.getSelectedOriginalOrientation())) {
	        	image_back.setSelected(true);
	        	image_radio.setSelected(true);
	        }else {
	        	image_back.setSelected(false);
	        	image_radio.setSelected(false);
	        }

	        // Mark
	    	if (position == 0) {
	    		if (mFaxJobSettingDataHolder.getSupportedStartFromList() == null
	    				|| mFaxJobSettingDataHolder.getSupportedStartFromList().size() == 0) {
	        		text_title.setText(READABLE_ID);
	        		image_icon.setImageDrawable(
	        				ImageResource.getImageDrawable(getActivity().getResources(), R.raw.icon_value_readable_01));
	    		}else{
	    			text_title.setText(READABLE_ID);
	        		image_icon.setImageDrawable(
	        				ImageResource.getImageDrawable(getActivity().getResources(), R.raw.icon_value_readable_09));
	    		}
	    	}else if (position == 1) {
	    		if (mFaxJobSettingDataHolder.getSupportedStartFromList() == null
	    				|| mFaxJobSettingDataHolder.getSupportedStartFromList().size() == 0) {
	    			text_title.setText(UNREADABLE_ID);
	    			image_icon.setImageDrawable(
	        				ImageResource.getImageDrawable(getActivity().getResources(), R.raw.icon_value_readable_02));
	    		}else{
	    			text_title.setText(R.string.txid_fax_ori_setting_btn_unreadable);
	    			image_icon.setImageDrawable(
	        				ImageResource.getImageDrawable(getActivity().getResources(), R.raw.icon_value_readable_10));
	    		}
	    	}
	        return v;
		}
    }

}
