/*
 * Shows a sliding screen inside a ViewFlipper with a grid of program icons, where grid position 0
 * is the program's default icon and positions 1 to n are the program manager's preset icons.
 * Callers set the program number and the previously used bitmap, then call entry(), which builds
 * the grid, highlights the matching icon and slides the screen in. A tap reports the choice back
 * to the ScreenManager, and exit() slides back and drops the view. Touch is re-enabled whenever
 * any of the four slide animations ends, and update() appends grid entries when the preset count
 * has grown.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;

public class ProgramIconSelect implements Screen, Animation.AnimationListener {
    private final static String TAG = "KA:PR:PrgIconSel";
    private final ScreenManager mScreenManager;
	private final Activity mActivity;
	private View mView;
	/**
	 * Selects the default icon for position 0 in both entry() and getView(), so setProgram() must
	 * be called before entry().
	 */
	private int mProgNo;
	private final ViewFlipper mParent;
	private final Animation mInFromLeftAnimation;
	private final Animation mOutToRightAnimation;
	private final Animation mInFromRightAnimation;
	private final Animation mOutToLeftAnimation;
	/**
	 * Grid position currently highlighted (0 for the default icon, i for preset i). It stays null
	 * until a bitmap match or a tap, and entry() does not reset it.
	 */
	private Integer mSelectIcon;
	/**
	 * Icon in use before this screen opened. It is matched against each candidate by pixel content
	 * through sameAs(), not by reference.
	 */
	private Bitmap mSelectedBitmap;

	@Override
	public ScreenManager.ScreenId getId() {
		return ScreenManager.ScreenId.PROGRAM_ICONSELECT;
	}

    /**
     * The fragment must also implement ScreenManager or the cast throws. Each animation that loads
     * gets this object as its listener, so touch comes back when a slide finishes.
     */
    public ProgramIconSelect(Fragment fragment, ViewFlipper parent) {
        mScreenManager = (ScreenManager) fragment;
    	mActivity = fragment.getActivity();
		mParent = parent;
		mInFromLeftAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_animation_in_left);
		mOutToRightAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_animation_out_right);
		mInFromRightAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_animation_in_right);
		mOutToLeftAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_animation_out_left);
		if (null != mInFromLeftAnimation) {
			mInFromLeftAnimation.setAnimationListener(this);
		}
		if (null != mOutToRightAnimation) {
			mOutToRightAnimation.setAnimationListener(this);
		}
		if (null != mInFromRightAnimation) {
			mInFromRightAnimation.setAnimationListener(this);
		}
		if (null != mOutToLeftAnimation) {
			mOutToLeftAnimation.setAnimationListener(this);
		}
	}

	@Override
	public void entry() {
		Log.i(TAG, "entry()");
		mView = mActivity.getLayoutInflater().inflate(R.layout.program_icon_list, null);
		// Back button
		View backButton = mView.findViewById(R.id.program_icon_list_back_button_base);
		backButton.setOnClickListener(mOnClickBackButton);
		int iconCount = mScreenManager.getProgramManager().getPresetIconCount();
		// Each item value equals its position, and one extra slot is added for the default icon.
		// For example, 3 presets give [0, 1, 2, 3].
		List<Integer> list = new ArrayList<Integer>(iconCount + 1);
		for (int i = 0; i < iconCount + 1; i++) {
			list.add(i, i);
            Bitmap icon;
            if (i == 0) {
            	icon = BitmapFactory.decodeResource(mActivity.getResources(), mScreenManager.getDefaultIcon(mProgNo));
            } else {
                // Assumes every preset icon is a BitmapDrawable; any other drawable type makes
                // this cast throw.
                icon = ((BitmapDrawable)mScreenManager.getProgramManager().getPresetIcon(i)).getBitmap();
            }
			// When several icons match, the last one wins. When none match, mSelectIcon keeps
			// whatever value it had before.
			if (null != mSelectedBitmap && mSelectedBitmap.sameAs(icon)) {
        		mSelectIcon = i;
			}
		}
		GridView listView = (GridView) mView.findViewById(R.id.program_icon_list_gridview);
		listView.setVerticalFadingEdgeEnabled(true);
		listView.setAdapter(new ListAdapter(mActivity, list));
		listView.setOnItemClickListener(mOnClickListItem);
		// RTLでかつAndroid 5.0未満の場合、Horizontal Spacingを反転する
		if (mActivity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			if (Build.VERSION.SDK_INT < 21) {
				// 既にHorizontal Spacingがマイナスになっている場合は、HorizontalSpacing設定メソッドを呼ばないようにする
				if (listView.getRequestedHorizontalSpacing() > 0) {
	                listView.setHorizontalSpacing(-listView.getRequestedHorizontalSpacing());
				}
			}
		}
		// The new view becomes the flipper's last child, so showNext() brings it in from the
		// right. exit() mirrors this with showPrevious().
		mParent.addView(mView);
		mParent.setInAnimation(mInFromRightAnimation);
		mParent.setOutAnimation(mOutToRightAnimation);
		mParent.showNext();
	}

	// for BackButton
	private View.OnClickListener mOnClickBackButton = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// mView is null after exit(), so clicks that arrive late after closing are ignored.
			if (null != mView) {
				if (!mScreenManager.isTouchable()) {
					Log.d(TAG, "Ignore click back");
					return;
				}
				Buzzer.play();
                mScreenManager.closeScreen(getId());
			}
		}
	};
	// for ListItem
	private AdapterView.OnItemClickListener mOnClickListItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i(TAG, "onItemClick: " + position);
			if (null != mView) {
				if (!mScreenManager.isTouchable()) {
					Log.d(TAG, "Ignore click icon");
					return;
				}
				Buzzer.play();
				Adapter adapter = parent.getAdapter();
				ListAdapter listAdapter = (ListAdapter)adapter;
				Integer item = listAdapter.getItem(position);
				// The grid is not refreshed here. getView() reads mSelectIcon again when rows are
				// next bound.
				mSelectIcon = item;
				// The two cases report differently: the default icon is reported as a resource id,
				// and a preset is reported as its bitmap.
				if (item == 0) {
					mScreenManager.setSelectedIconId(mScreenManager.getDefaultIcon(mProgNo));
				} else {
					BitmapDrawable drawble =
						(BitmapDrawable)mScreenManager.getProgramManager().getPresetIcon((int)item);
					mScreenManager.setSelectedIcon(drawble.getBitmap());
				}
			}
		}
	};

	public void setProgram(int progNo) {
		mProgNo = progNo;
	}

	public void setPreviousIcon(Bitmap bitmap) {
		mSelectedBitmap = bitmap;
	}

	/**
	 * Passes resource 0 to the superclass because getView() inflates its own layout and reuses
	 * convertView when one is given.
	 */
	private class ListAdapter extends ArrayAdapter<Integer> {
		private final LayoutInflater inflater;

		public ListAdapter(Context context, List<Integer> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.program_icon_list_item_, null);
			}
			Integer item = getItem(position);

			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
			if (item == 0) {
				icon.setImageResource(mScreenManager.getDefaultIcon(mProgNo));
			} else {
				icon.setImageDrawable(mScreenManager.getProgramManager().getPresetIcon((int)item));
			}

			ImageView iconImage = (ImageView)convertView.findViewById(R.id.base);
			// Uses equals() rather than ==, so a null mSelectIcon simply highlights nothing. Both
			// branches are written so a recycled view drops its old selected state.
			if (item.equals(mSelectIcon)) {
				iconImage.setSelected(true);
			} else {
				iconImage.setSelected(false);
			}
			return convertView;
		}
	}

    @Override
    public void update(Bundle params) {
    	// Requires that entry() has run; after exit() mView is null and this call throws.
    	GridView listView = (GridView) mView.findViewById(R.id.program_icon_list_gridview);
		ListAdapter adapter = (ListAdapter) listView.getAdapter();
		int iconCount = mScreenManager.getProgramManager().getPresetIconCount();
		int lastId = adapter.getCount();
		// Appends values that continue from the current count, which keeps item equal to position.
		// For example, a count of 4 (default plus 3 presets) with 5 presets now available adds 4
		// and 5. Nothing is removed if the number of presets shrinks.
		for (int i = lastId; i < iconCount + 1; i++) {
			adapter.add(lastId++);
		}
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs for in and out slides alike, so touch is restored after both opening and closing.
        if (mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
    }

    @Override
    public void exit() {
		Log.i(TAG, "exit()");
    	mParent.setInAnimation(mInFromLeftAnimation);
    	mParent.setOutAnimation(mOutToLeftAnimation);
		// The previous view is shown before this one is removed. Setting mView to null marks the
		// screen closed for the click handlers.
		mParent.showPrevious();
		mParent.removeView(mView);
		mView = null;
    }

    @Override
    public void onBackPressed() {
        if (mView != null) {
            // Routes the back key through the on-screen back button, so the same touch check and
            // buzzer apply.
            Screen.Utils.doBackPressed(mView.findViewById(R.id.program_icon_list_back_button_base));
        }
    }

}
