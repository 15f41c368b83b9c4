/*
 * Shows a popup grid of every program slot, from 1 to the program manager's maximum, so the user
 * can pick a registered program to edit or delete. entry() inflates the shared program_list layout
 * into the parent, fills the grid through the inner adapter and wires the close button, and exit()
 * removes the view. A touchable flag kept by the screen manager gates every click: each handler
 * clears it before acting, and onAnimationEnd sets it again when the entry or exit fade finishes.
 * Tapping a registered slot starts a ProgramEdit screen hosted in the layout's flipper.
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
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * プログラムリストの編集画面を表示する処理クラススクリーンクラス
 */
public class ProgramListEdit implements Screen, Animation.AnimationListener {
	/**
	 * Built in entry(), so entry() must run before update(), which uses it.
	 */
	private ArrayAdapter<Integer> mAdapter;
	private ScreenManager mActivityIf;
	private ViewGroup mParent;
	private View mEditView;
	/**
	 * Taken from the inflated layout; each ProgramEdit started from a cell is given it as its
	 * parent view.
	 */
	private ViewFlipper mViewFlipper;
	private static final String TAG = "KA:PR:PrgLstEdit";
	private Animation mEntryAnimation;
	private Animation mExitAnimation;

	@Override
	public ScreenManager.ScreenId getId() {
		return ScreenManager.ScreenId.PROGRAMLIST_EDIT;
	}

	/**
	 * 画面表示。
	 */
	@Override
	public void entry() {
		LayoutInflater inflater = (LayoutInflater) mParent
				.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mEditView = inflater.inflate(R.layout.program_list, null);
		mParent.addView(mEditView);
		mEditView.startAnimation(mEntryAnimation);
		View ok_button_base = mEditView.
				findViewById(R.id.program_list_flipper);
		mViewFlipper = (ViewFlipper) ok_button_base;
		ImageView btn_close = (ImageView) mEditView
				.findViewById(R.id.program_list_ok_button_base);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops taps while a transition is still running. The flag is cleared before
				// closing so a double tap cannot close the screen twice, and onAnimationEnd sets
				// it again.
				if (!mActivityIf.isTouchable()) {
					Log.d(TAG, "Ignore click close");

				} else {
					mActivityIf.setTouchable(false);
					Buzzer.play();
					mActivityIf.closeScreen(getId());
				}
			}
		});

		TextView title = (TextView) mEditView
				.findViewById(R.id.program_list_title);
		title.setText(mEditView.getResources().getString(
				R.string.txid_scmn_t_manage_program));

		TextView guide = (TextView) mEditView
				.findViewById(R.id.program_list_guidance);
		guide.setText(mEditView.getResources().getString(
				R.string.txid_scmn_t_chose_program_to_edit_or_delete));

		List<Integer> list = new ArrayList<Integer>();
		mAdapter = new ListEditAdapter(mParent.getContext(), list);

		// Slot numbers are 1-based, so a maximum of 3 gives [1, 2, 3] and a maximum of 0 or less
		// leaves the grid empty. Filling the list after the adapter is built still shows up,
		// because the adapter is backed by this same list.
		for (int count = 1; count < mActivityIf.
				getProgramManager().getMaxCount() + 1; count++) {

			list.add(count);
		}

		GridView gridView = (GridView) mEditView
				.findViewById(R.id.program_list_gridview);
		gridView.setVerticalFadingEdgeEnabled(true);
		gridView.setAdapter(mAdapter);
		/* for RTL */
		if (mEditView.getResources().getConfiguration().getLayoutDirection()
				== View.LAYOUT_DIRECTION_RTL) {
			// Runs only in a right-to-left layout below API 21 with a positive requested spacing,
			// and negates that spacing, so 8 px becomes -8 px. Zero or negative spacing is left as
			// it is.
			if (Build.VERSION.SDK_INT < 21
					&& gridView.getRequestedHorizontalSpacing() > 0) {
				gridView.setHorizontalSpacing(
						-gridView.getRequestedHorizontalSpacing());
			}
		}
	}

	/**
	 * 画面非表示。
	 */
	@Override
	public void exit() {
		mEditView.startAnimation(mExitAnimation);
		mParent.removeView(mEditView);
	}

	/**
	 * 画面更新（プログラムの有無）。
	 */
	@Override
	public void update(Bundle params) {
		// Rebinds every visible cell so getView reads each slot's registration state again; the
		// slot numbers themselves do not change.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * プログラムセット処理
	 * @param progNo プログラムセット先No.
	 */
	public void setProgram(int progNo) {

	}

	/**
	 * コンストラクタ
	 * @param fragment アクティビティ
	 * @param parent 親ビュー
	 */
	public ProgramListEdit(Fragment fragment, ViewGroup parent) {
		// The fragment must implement ScreenManager, or this cast throws ClassCastException.
		mActivityIf = (ScreenManager) fragment;
		mParent = parent;
		mEntryAnimation = AnimationUtils.loadAnimation(
				mParent.getContext(), R.anim.program_popup_fadein);
		mExitAnimation = AnimationUtils.loadAnimation(
				mParent.getContext(), R.anim.program_popup_fadeout);
		// Both fades report to this object so onAnimationEnd can restore touch; a null animation
		// is left without a listener.
		if (mEntryAnimation != null) {
			mEntryAnimation.setAnimationListener(this);
		}
		if (mExitAnimation != null) {
			mExitAnimation.setAnimationListener(this);
		}
	}

	/**
	 * プログラムリスト表示用アダプタのクラス
	 *
	 *
	 */
	private class ListEditAdapter extends ArrayAdapter<Integer> {

		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 * @param objects アダプタで扱うデータ
		 */
		public ListEditAdapter(Context context, List<Integer> objects) {
			super(context, 0, objects);
		}

		/**
		 * プログラムの表示
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is offered, and inflates the slide layout only for a
			// fresh cell.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mParent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.program_list_item_slide, null);
			}

			final int programNo = mAdapter.getItem(position);
			TextView no = (TextView) convertView
					.findViewById(R.id.program_no);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.program_icon);
			NoWordWrapTextView name = (NoWordWrapTextView) convertView
					.findViewById(R.id.program_name);

			ImageView base = (ImageView) convertView
					.findViewById(R.id.base);
			// A new listener replaces the old one on every bind, so a recycled cell always opens
			// the program number it now shows.
			base.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled cells, meaning unregistered or unreadable slots, ignore taps even
					// though they keep a listener.
					if (v.isEnabled()) {
						if (!mActivityIf.isTouchable()) {
							Log.d(TAG, "Ignore click program");

						} else {
							mActivityIf.setTouchable(false);
							Buzzer.play();
							Log.i(TAG, "clickProgramNo:" + programNo);
							ProgramEdit instance =
									new ProgramEdit((Fragment) mActivityIf,
											mViewFlipper);
							instance.setProgram(programNo);
							mActivityIf.startScreen(instance);
						}
					}
				}
			});

			// Pads the number to at least three digits and uses Western digits whatever the device
			// locale: 7 shows as "007", 42 as "042", and 1000 stays "1000".
			no.setText(String.valueOf(String.format(Locale.ENGLISH, "%03d",
					programNo)));

			boolean isAvailable = true;
			ProgramManager.ProgramInfo info;
			try {
				info = mActivityIf.getProgramManager().getProgramInfo(programNo);
				// A null info means the slot is empty, so the cell shows the unregistered label
				// and the slot's default icon and is disabled, since it holds nothing to edit.
				if (info != null) {
					name.setTextWithWrap(info.getName());
					icon.setImageDrawable(info.getIcon());
				} else {
					name.setText(mParent.getResources().getString(
							R.string.txid_scmn_b_unregisted_program));
					icon.setImageResource(
							mActivityIf.getDefaultIcon(programNo));
					isAvailable = false;
				}
			} catch (ProgramInfoException e) {
				// A read failure blanks the cell and disables it instead of letting the exception
				// escape getView.
				name.setText("");
				icon.setImageDrawable(null);
				isAvailable = false;
			}

			// Disable touch if item is empty
			base.setEnabled(isAvailable);
			KeyAvailability.setKeyAvailability(convertView, isAvailable);
			return convertView;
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
		// Re-enables the taps that the click handlers turned off, once either fade ends.
		if (mActivityIf != null) {
			mActivityIf.setTouchable(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Before entry() there is no view, so a back press does nothing; after it, the press is
		// routed through the close button.
		if (mEditView != null) {
			Utils.doBackPressed(mEditView.findViewById(R.id.program_list_ok_button_base));
		}
	}
}
