/*
 * Shows a popup grid of every program slot, from 1 to the program manager's maximum, so the user
 * can choose where to register a program. entry() inflates the shared program_list layout, fills
 * the adapter and wires the close button, and exit() removes the view. Unlike the edit list, empty
 * slots stay selectable: an empty slot opens a ProgramRegist screen at once, while a registered
 * slot first shows a dialog asking whether to overwrite it. Clicks are gated by the screen
 * manager's touchable flag, which each handler clears before acting and onAnimationEnd sets again
 * when a fade ends.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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

import java.util.Locale;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * プログラムリストの登録画面を表示する処理クラススクリーンクラス
 */
public class ProgramListRegist implements Screen, Animation.AnimationListener {
	/**
	 * Created empty in entry() and filled there with slot numbers; update() relies on entry()
	 * having run first.
	 */
	private ArrayAdapter<Integer> mAdapter;
	private ScreenManager mActivityIf;
	private ViewGroup mParent;
	private View mRegistView;
	private static final String TAG = "KA:PR:PrgLstReg";
	private Animation mEntryAnimation;
	private Animation mExitAnimation;

	@Override
	public ScreenManager.ScreenId getId() {
		return ScreenManager.ScreenId.PROGRAMLIST_REGIST;
	}

	/**
	 * 画面表示。
	 */
	@Override
	public void entry() {
		LayoutInflater inflater = (LayoutInflater) mParent
				.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRegistView = inflater.inflate(R.layout.program_list, null);
		mParent.addView(mRegistView);
		mRegistView.startAnimation(mEntryAnimation);

		ImageView btn_close = (ImageView) mRegistView
				.findViewById(R.id.program_list_ok_button_base);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps during a transition. The flag is cleared before closing so a
				// repeated tap cannot close the screen twice.
				if (!mActivityIf.isTouchable()) {
					Log.d(TAG, "Ignore click close");

				} else {
					mActivityIf.setTouchable(false);
					Buzzer.play();
					mActivityIf.closeScreen(getId());
				}
			}
		});

		TextView title = (TextView) mRegistView
				.findViewById(R.id.program_list_title);
		title.setText(mRegistView.getResources().getString(
				R.string.txid_scmn_t_regist_program));

		TextView guide = (TextView) mRegistView
				.findViewById(R.id.program_list_guidance);
		guide.setText(mRegistView.getResources().getString(
				R.string.txid_scmn_t_chose_program_to_regist));

		// This adapter owns its own list, so slots go in through add(), and each add notifies the
		// grid of the change.
		mAdapter = new ListRegistAdapter(mParent.getContext());

		// Slots run from 1 to the maximum inclusive, so a maximum of 3 gives 1, 2, 3; a maximum of
		// 0 or less adds nothing.
		for (int count = 1; count < mActivityIf.
				getProgramManager().getMaxCount() + 1; count++) {

			mAdapter.add(count);
		}

		GridView gridView = (GridView) mRegistView
				.findViewById(R.id.program_list_gridview);
		gridView.setVerticalFadingEdgeEnabled(true);
		gridView.setAdapter(mAdapter);
		/* for RTL */
		if (mRegistView.getResources().getConfiguration().getLayoutDirection()
				== View.LAYOUT_DIRECTION_RTL) {
			// Only in a right-to-left layout below API 21 is a positive requested spacing negated,
			// so 8 px becomes -8 px.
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
		mRegistView.startAnimation(mExitAnimation);
		mParent.removeView(mRegistView);
	}

	/**
	 * 画面更新（プログラムの有無）。
	 */
	@Override
	public void update(Bundle params) {
		// Rebinds the visible cells so each one re-reads whether its slot is registered.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * コンストラクタ
	 * @param fragment アクティビティ
	 * @param parent 親ビュー
	 */
	public ProgramListRegist(Fragment fragment, ViewGroup parent) {
		// The fragment must implement ScreenManager, or this cast throws ClassCastException.
		mActivityIf = (ScreenManager) fragment;
		mParent = parent;
		mEntryAnimation = AnimationUtils.loadAnimation(
				mParent.getContext(), R.anim.program_popup_fadein);
		mExitAnimation = AnimationUtils.loadAnimation(
				mParent.getContext(), R.anim.program_popup_fadeout);
		// Both fades report here so onAnimationEnd can restore touch; a null animation gets no
		// listener.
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
	 */
	private class ListRegistAdapter extends ArrayAdapter<Integer> {

		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 */
		public ListRegistAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * プログラムの表示
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given, and inflates the popup layout only for a
			// fresh cell.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mParent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.program_list_item_popup, null);
			}

			// Reads through the outer field, which refers to this same adapter instance.
			final int programNo = mAdapter.getItem(position);
			TextView no = (TextView) convertView
					.findViewById(R.id.program_no);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.program_icon);
			NoWordWrapTextView name = (NoWordWrapTextView) convertView
					.findViewById(R.id.program_name);

			ImageView base = (ImageView) convertView
					.findViewById(R.id.base);

			// Pads the number to at least three digits with Western digits in any locale: 5 shows
			// as "005", and 1000 stays "1000".
			no.setText(String.valueOf(String.format(Locale.ENGLISH, "%03d",
					programNo)));

			boolean isAvailable = true;
			ProgramManager.ProgramInfo info;
			try {
				info = mActivityIf.getProgramManager().getProgramInfo(programNo);
				// A successful read marks the cell available before either branch runs; the call
				// after the try sets it again from isAvailable.
				KeyAvailability.setKeyAvailability(convertView, true);
				if (info != null) {
					name.setTextWithWrap(info.getName());
					icon.setImageDrawable(info.getIcon());
					// A registered slot asks before overwriting. The listener is replaced on every
					// bind, so it carries the number the cell now shows.
					base.setOnClickListener(
							new OnClickExistingItem(programNo));
				} else {
					// An empty slot shows the unregistered label and default icon but stays
					// enabled, so tapping it goes straight to registration.
					name.setText(mParent.getResources().getString(
							R.string.txid_scmn_b_unregisted_program));
					icon.setImageResource(
							mActivityIf.getDefaultIcon(programNo));
					base.setOnClickListener(
							new OnClickEmptyItem(programNo));
				}
			} catch (ProgramInfoException e) {
				// A read failure sets no new listener, so a recycled cell keeps its previous one.
				// Disabling base below, together with the isEnabled check in both listeners, stops
				// that listener from acting.
				name.setText("");
				icon.setImageDrawable(null);
				isAvailable = false;
			}
			// Disable touch if the program info could not be read
			base.setEnabled(isAvailable);
			KeyAvailability.setKeyAvailability(convertView, isAvailable);
			return convertView;
		}

		/**
		 * 登録済プログラムが選択された時の処理クラス
		 *
		 */
		private class OnClickExistingItem implements View.OnClickListener {
			/**
			 * Fixed when the cell is bound, so the dialog callback registers into the slot this
			 * cell showed.
			 */
			int programNo;

			/**
			 * コンストラクタ
			 * @param programNo 選択されたプログラム番号
			 */
			public OnClickExistingItem(int programNo) {
				this.programNo = programNo;
			}

			/**
			 * 上書き確認ダイアログ表示
			 */
			@Override
			public void onClick(View v) {
				// Acts only on an enabled cell while touch is allowed, and clears the flag first
				// so a second tap cannot open a second dialog.
				if (v.isEnabled()) {
					if (!mActivityIf.isTouchable()) {
						Log.d(TAG, "Ignore click program");

					} else {
						mActivityIf.setTouchable(false);
						Buzzer.play();
						BlueDialog dialog = new ProgramBlueDialog(
								mParent.getContext(), mActivityIf);
						// getString returns null when mParent has no Resources.
						dialog.setMessage(getString(R.string.
								txid_scmn_d_overwrite_the_existing_program));
						dialog.setPositiveButton(
								getString(R.string.txid_scmn_b_015),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int paramInt) {
										Buzzer.play();
										// Confirming starts a ProgramRegist screen for the chosen
										// slot in mParent; the instanceof check guards the
										// Fragment cast its constructor needs.
										if (mActivityIf instanceof Fragment) {
											ProgramRegist screen = new ProgramRegist((Fragment) mActivityIf, mParent);
											screen.setProgram(programNo);
											mActivityIf.startScreen(screen);
										}
									}
								});

						// Cancel and back share this listener, so both only buzz and dismiss,
						// leaving the slot unchanged.
						DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Buzzer.play();
								dialog.dismiss();
							}
						};
						dialog.setNegativeButton(
								getString(R.string.txid_scmn_b_016), click);
						dialog.setBackPressed(click);
						// Shows the dialog under this screen's id.
						mActivityIf.startDialog(getId(), dialog);
					}
				}
			}

		}

		/**
		 * 未登録プログラムが選択された時の処理クラス
		 *
		 */
		private class OnClickEmptyItem implements View.OnClickListener {
			int programNo;

			/**
			 * コンストラクタ
			 * @param programNo 選択されたプログラム番号
			 */
			public OnClickEmptyItem(int programNo) {
				this.programNo = programNo;
			}

			/**
			 * 登録画面表示
			 */
			@Override
			public void onClick(View v) {
				if (v.isEnabled()) {
					if (!mActivityIf.isTouchable()) {
						Log.d(TAG, "Ignore click program");

					} else {
						mActivityIf.setTouchable(false);
						Buzzer.play();
						// The instanceof check guards the Fragment cast used to build the
						// registration screen for this slot.
						if (mActivityIf instanceof Fragment) {
							ProgramRegist screen = new ProgramRegist((Fragment) mActivityIf, mParent);
							screen.setProgram(programNo);
							mActivityIf.startScreen(screen);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the string for id, or null when mParent has no Resources; the overwrite dialog gets
	 * its message and button labels here.
	 */
	private String getString(int id) {
		Resources res = mParent.getResources();
		String ret = null;
		if (res != null) {
			ret = res.getString(id);
		}
		return ret;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Restores the taps the click handlers turned off, once either fade ends.
		if (mActivityIf != null) {
			mActivityIf.setTouchable(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Before entry() there is no view, so a back press does nothing; after it, the press is
		// handed on through the close button.
		if (mRegistView != null) {
			Utils.doBackPressed(mRegistView.findViewById(R.id.program_list_ok_button_base));
		}
	}

}
