/*
 * Overlays a popup on a ViewGroup that lists every program slot from 1 to the manager's maximum,
 * with number, icon and name. Tapping a registered slot either calls the program and closes all
 * screens, or registers it as the home icon, depending on the mode given to setCallMode(). Each
 * accepted tap disables touch. Touch comes back when a fade animation ends or when registration
 * fails. update() refreshes the rows and closes everything once its Bundle carries
 * "registHomeIcon".
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

public class ProgramListCall implements Screen, Animation.AnimationListener {
    private final static String TAG = "KA:PR:PrgLstCall";
    private ScreenManager mScreenManager;
	private View mCallView;
	private ViewGroup mParent;
	private Animation mEntryAnimation;
	private Animation mExitAnimation;
    private ArrayAdapter<Integer> mAdapter;
	/**
	 * Read when a row is tapped, not when the popup is built, so it can still change while the
	 * popup is open.
	 */
	private ScreenManager.CallMode mCallMode;

	@Override
	public ScreenManager.ScreenId getId() {
		return ScreenManager.ScreenId.PROGRAMLIST_CALL;
	}

	@Override
	public void entry() {
		LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mCallView = inflater.inflate(R.layout.program_list, null);
		// The fade-in runs on the parent, and its end callback re-enables touch.
		mParent.startAnimation(mEntryAnimation);
		mParent.addView(mCallView);

        ImageView btn_close = (ImageView) mCallView.findViewById(R.id.program_list_ok_button_base);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (!mScreenManager.isTouchable()) {
					Log.d(TAG, "Ignore click close");
					return;
				}
				// Touch is blocked before closing so that a second tap during the fade-out is
				// ignored.
				mScreenManager.setTouchable(false);
				Buzzer.play();
				mScreenManager.closeScreen(getId());
            }
        });

        TextView title = (TextView) mCallView.findViewById(R.id.program_list_title);
        title.setText(mCallView.getResources().getString(R.string.txid_scmn_t_call_program));

        TextView guide = (TextView) mCallView.findViewById(R.id.program_list_guidance);
        guide.setText(mCallView.getResources().getString(R.string.txid_scmn_t_chose_program_to_call));

        // Program numbers are 1-based, so a maximum of 3 gives [1, 2, 3]. Arrays.asList() returns
        // a fixed-size list, so this adapter cannot add or remove items.
        Integer[] list = new Integer[mScreenManager.getProgramManager().getMaxCount()];
        for (int i = 0; i < list.length; i++) {
            list[i] = i + 1;
        }
        mAdapter = new ListCallAdapter(mParent.getContext(), Arrays.asList(list));

        GridView gridView = (GridView) mCallView.findViewById(R.id.program_list_gridview);
        gridView.setVerticalFadingEdgeEnabled(true);
        gridView.setAdapter(mAdapter);

		// RTLでかつAndroid 5.0未満の場合、Horizontal Spacingを反転する
		if (mCallView.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			if (Build.VERSION.SDK_INT < 21) {
				// 既にHorizontal Spacingがマイナスになっている場合は、HorizontalSpacing設定メソッドを呼ばないようにする
				if (gridView.getRequestedHorizontalSpacing() > 0) {
					gridView.setHorizontalSpacing(-gridView.getRequestedHorizontalSpacing());
				}
			}
		}
	}

	@Override
	public void exit() {
		// The view is removed before the fade-out starts. mCallView is kept, so onBackPressed()
		// still finds the OK button afterwards.
		mParent.removeView(mCallView);
        mParent.startAnimation(mExitAnimation);
	}

    @Override
    public void update(Bundle params) {
		// params is dereferenced, so callers must pass a non-null Bundle.
		mAdapter.notifyDataSetChanged();
		if (params.containsKey("registHomeIcon")) {
	        // Callback for HomeIcon
	        mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
		}
    }

    public void setCallMode(ScreenManager.CallMode mode) {
    	mCallMode = mode;
    }

	private class ListCallAdapter extends ArrayAdapter<Integer> {

		public ListCallAdapter(Context context, List<Integer> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.program_list_item, null);
			}
			// mAdapter is this same adapter instance, so this reads this adapter's own items.
			final int programNo = mAdapter.getItem(position);
			TextView no = (TextView) convertView.findViewById(R.id.program_no);
			ImageView icon = (ImageView) convertView.findViewById(R.id.program_icon);
			NoWordWrapTextView name = (NoWordWrapTextView) convertView.findViewById(R.id.program_name);
			ImageView base = (ImageView) convertView.findViewById(R.id.base);
			base.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows disabled during binding (unregistered or failed lookups) ignore taps.
					if (v.isEnabled()) {
						if (!mScreenManager.isTouchable()) {
							Log.d(TAG, "Ignore click program");
							return;
						}
						mScreenManager.setTouchable(false);
						Log.i(TAG, "clickProgramNo:" + programNo);
						Buzzer.play();
						if (mCallMode == ScreenManager.CallMode.PROGRAM) {
							mScreenManager.getProgramManager().callProgram(programNo);
							mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
						} else if (mCallMode == ScreenManager.CallMode.HOME_ICON) {
							// This mode doesn't close the screen here. update() closes it when
							// params contain "registHomeIcon". On failure the exception is
							// printed, touch is enabled again and the popup stays open.
							try {
								mScreenManager.getProgramManager().registHomeIcon(programNo);
							} catch (ProgramInfoException e) {
								e.printStackTrace();
								mScreenManager.setTouchable(true);
							}
						}
					}
				}
			});
			// Pads the number to three digits and uses ENGLISH so the digits stay ASCII in every
			// locale; for example, 7 becomes "007".
			no.setText(String.valueOf(String.format(Locale.ENGLISH,"%03d", programNo)));
			boolean isAvailable = true;
			// There are three outcomes. Found info shows its name and icon and the row stays
			// enabled. Null info shows the unregistered label with the default icon and disables
			// the row. An exception blanks the row and disables it.
			try {
				ProgramManager.ProgramInfo info = mScreenManager.getProgramManager().getProgramInfo(programNo);
				if (null != info) {
					name.setTextWithWrap(info.getName());
		            icon.setImageDrawable(info.getIcon());
				} else {
					name.setText(mParent.getResources().getString(R.string.txid_scmn_b_unregisted_program));
		            icon.setImageResource(mScreenManager.getDefaultIcon(programNo));
					isAvailable = false;
				}
			} catch (ProgramInfoException e) {
				name.setText("");
				icon.setImageDrawable(null);
				isAvailable = false;
			}
			// Availability is set on every bind because convertView may be a recycled row from
			// another program.
			base.setEnabled(isAvailable);
			KeyAvailability.setKeyAvailability(convertView, isAvailable);
			return convertView;
		}
	}

    /**
     * The fragment must also implement ScreenManager. Both fades report to this object so touch
     * returns when either one ends.
     */
    public ProgramListCall(Fragment fragment, ViewGroup parent) {
        mScreenManager = (ScreenManager) fragment;
		mParent = parent;
		mEntryAnimation = AnimationUtils.loadAnimation(mParent.getContext(), R.anim.program_popup_fadein);
		mExitAnimation = AnimationUtils.loadAnimation(mParent.getContext(), R.anim.program_popup_fadeout);
        if (mEntryAnimation != null) {
            mEntryAnimation.setAnimationListener(this);
        }
        if (mExitAnimation != null) {
        	mExitAnimation.setAnimationListener(this);
        }
	}

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

	@Override
    public void onAnimationEnd(Animation animation) {
        // Fires for both the fade-in and the fade-out.
        if (mScreenManager != null) {
        	mScreenManager.setTouchable(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (mCallView != null) {
            // Routes the back key through the OK button, so it is subject to the same touch check,
            // buzzer and close.
            Screen.Utils.doBackPressed(mCallView.findViewById(R.id.program_list_ok_button_base));
        }
    }

}
