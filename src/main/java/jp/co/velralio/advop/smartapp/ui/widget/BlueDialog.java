/*
 * Shows a modal dialog with up to three buttons, a guidance message and optional feedback rows.
 * Everything is configured through setters before the dialog is first shown, because onCreate
 * reads the stored texts, listeners and feedback once and builds the views from them. Button
 * clicks pass through a shared time lock (isTouchable/setTouchable), so one press reaches its
 * listener and repeat presses within two seconds are dropped. The back key goes to a separate
 * listener, gated by a configuration flag read from the application. Every touch event also posts
 * the runnable passed to the constructor.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.Logger;

/**
 *ダイアログUI
 *
 */
public class BlueDialog extends Dialog {
	private static final String TAG = "SA:UI:PG:BlDlg";

	/** BackKeyで閉じる場合 */
	public static final int BUTTON_BACKPRESSED = -1001;
	/**
	 * Kept so the back-key configuration flag can be read on each back press.
	 */
	private final SmartAppApplication mApplication;

	/** ボタン１～ボタン3の並びボタン種別 -1:positive, -2:negative, -3:neutral */
	private int[] mButtonPosition = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
			DialogInterface.BUTTON_NEGATIVE };

	/** ポジティブが押された場合のリスナ */
	protected OnClickListener mButtonPositiveListener;
	/** ポジティブボタンの表示テキスト */
	private CharSequence mButtonPositiveText;
	/** ポジティブボタン有効/無効の指定状態 */
	private Boolean mButtonPositiveEnabled = null;
	/** ポジティブボタン */
	private View mButtonPositive = null;

	/** ネガティブが押された場合のリスナ */
	protected OnClickListener mButtonNegativeListener;
	/** ネガティブボタンの表示テキスト */
	private CharSequence mButtonNegativeText;
	/** ネガティブボタン有効/無効の指定状態 */
	private Boolean mButtonNegativeEnabled = null;
	/** ネガティブボタン */
	private View mButtonNegative = null;

	/** ニュートラルが押された場合のリスナ */
	protected OnClickListener mButtonNeutralListener;
	/** ニュートラルボタンの表示テキスト */
	private CharSequence mButtonNeutralText;
	/** ニュートラルボタン */
	private View mButtonNeutral = null;

	/** バックキーボタンが押された場合のリスナ */
	protected OnClickListener mButtonBackKeyListener = null;

	/**
	 * Guidance text; it is shown only when non-empty, otherwise the guidance TextView is left as
	 * the layout defines it.
	 */
	private CharSequence mMessageText;
	/**
	 * Feedback rows in insertion order. The list is typed Object, but setupMessage renders only
	 * FeedbackTitleText entries and skips anything else. A non-empty list also decides the message
	 * area height and the position of the feedback block.
	 */
	private List<Object> mFeedback = new ArrayList<>();
	/**
	 * At most one large one-line feedback; a later addLargeOneLineFeedback call replaces it.
	 */
	private FeedbackTitleText mLargeOneLineFeedback = null;
	/**
	 * Paper size text and direction image, where the latest addFeedback(String, Drawable) call
	 * wins. When non-null and no normal feedback exists, the message area is shrunk to make room.
	 */
	private Pair<String, Drawable> mPaperFeedBack = null;

	/**
	 * Uptime in ms of the last lock; touch is allowed once more than TOUCH_LOCK_TIMEOUT has passed
	 * since it. Starting at 0 means clicks pass as soon as device uptime exceeds 2000 ms.
	 */
	private long mTouchLockTime = 0;
	private static long TOUCH_LOCK_TIMEOUT = 2500L - 500L; //[2000msec = 2500msec - 500msec]
	/**
	 * Delay before clicks pass again after setTouchable(true): that call backdates the lock so
	 * only this much of the timeout remains.
	 */
	private static long LOCK_EXTEND_TIME = 200L;

	/**
	 * Posted to a handler on every touch event that reaches the dialog.
	 */
	private Runnable mRunnable = null;
    private int mBackkeyAction = 0;


	/**
	 * コンストラクタ
	 *
	 * @param activity
	 *            アクティビティ
	 * @param runnable
	 *            タッチ時に実行する処理
	 */
	public BlueDialog(Activity activity,
					  Runnable runnable,
					  Runnable StartTimerRunnable,
					  Runnable StopTimerRunnbale) {

		super(activity, R.style.AppDialogTheme);
		// The application object is cast to SmartAppApplication, so the activity must belong to
		// that application class or the cast throws ClassCastException.
		mApplication = (SmartAppApplication) activity.getApplication();
		mRunnable = runnable;
	}

	/**
	 * Hook run first in onCreate; a subclass can override it to set its own content view, which
	 * onCreate then keeps if that view contains the container.
	 */
	protected void dialogOnCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		dialogOnCreate(savedInstanceState);
		// If the container is already present, the default blue dialog layout is not set, so a
		// content view set earlier is preserved.
		View v = this.getWindow().findViewById(R.id.smartapp_bluedialog_container);
		if (v == null) {
			setContentView(R.layout.smartapp_dialog_blue);
		}
		// The fade-in plays on the content root, so it covers the whole dialog body.
		View decor = this.findViewById(android.R.id.content);
		Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.animation_popup_fadein);
		decor.startAnimation(anim);
		// Buttons and message are built here from the values stored by the setters, on first show.
		// Setters called later only change stored values, except the enabled setters, which also
		// update buttons already built.
		setupButton();
		setupMessage();
	}

	@Override
    public void onBackPressed() {
        // The flag is read on every press, so configuration changes take effect without recreating
        // the dialog.
        ConfigurationDataHolder holder = mApplication.getConfigurationDataHolder();
        boolean enable = holder.getEnableBackKey();
        // With the back key disabled, the press only sounds the buzzer and the listener is not
        // called.
        if( enable != true ) {
        	Logger.i(TAG, "onBackPressed: back disable");
        	Buzzer.onBuzzer(1);
        	return;
        }
        // super.onBackPressed is never called, so the key does not cancel or dismiss the dialog by
        // itself; closing is left to the listener.
        doBackPressed();
    }

	private void doBackPressed() {
        if (mButtonBackKeyListener != null) {
        	Logger.i(TAG, "onBackPressed: back");
            // Reports the press as BUTTON_BACKPRESSED (-1001), which cannot clash with the
            // positive, negative and neutral codes -1, -2 and -3.
            mButtonBackKeyListener.onClick(this, BUTTON_BACKPRESSED);
        }
        else
        {
        	Logger.i(TAG, "onBackPressed: not back");
			Buzzer.play(1);
        }

	}


    public void setBackkeyAction(int action) {
        mBackkeyAction = action;
    }


        /**
	 * ボタン表示設定
	 */
	public void setupButton() {
		// Slots are filled in this order, so btns[0] goes to button3, btns[1] to button2 and
		// btns[2] to button1.
		int[] rsid = new int[] { R.id.blue_dialog_button3, R.id.blue_dialog_button2, R.id.blue_dialog_button1 };

		int j = 0;
		int[] tmpbtn = new int[] { 0, 0, 0 };
		// Counts the buttons that have text. With exactly one, tmpbtn places it in the first slot
		// (button3) and leaves the other slots 0, which hides them; each branch overwrites
		// tmpbtn[0], but the array is only used when the count is one.
		int btncnt = 0;
		if (!TextUtils.isEmpty(mButtonPositiveText)) {
			tmpbtn[0] = DialogInterface.BUTTON_POSITIVE;
			btncnt += 1;
		}
		if (!TextUtils.isEmpty(mButtonNegativeText)) {
			tmpbtn[0] = DialogInterface.BUTTON_NEGATIVE;
			btncnt += 1;
		}
		if (!TextUtils.isEmpty(mButtonNeutralText)) {
			tmpbtn[0] = DialogInterface.BUTTON_NEUTRAL;
			btncnt += 1;
		}
		// With two or three buttons, the order from setButtonPosition is used; by default that is
		// positive in button3, neutral in button2 and negative in button1.
		int[] btns = mButtonPosition;
		if (btncnt == 1) {
			btns = tmpbtn;
		}
		for (int k : rsid) {
			int i = btns[j++];
			// A slot is shown only if its type matches and that button has non-empty text;
			// otherwise the final branch hides it with GONE.
			if (i == DialogInterface.BUTTON_POSITIVE && !TextUtils.isEmpty(mButtonPositiveText)) {
				// OKボタン
				Button b = (Button) findViewById(k);
				b.setVisibility(View.VISIBLE);
				b.setText(mButtonPositiveText);
				b.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The lock is taken before the listener runs, so a second tap on any
						// button within TOUCH_LOCK_TIMEOUT is ignored, even when no listener is
						// set.
						if (isTouchable() == true) {
							setTouchable(false);
							if (mButtonPositiveListener != null) {
								Logger.i(TAG, "dlgbtn onClick: positive");
								mButtonPositiveListener.onClick(BlueDialog.this, DialogInterface.BUTTON_POSITIVE);
							}
						}
					}
				});
				// Null means no enabled setter was called, so the layout's default enabled state
				// stays.
				if (mButtonPositiveEnabled != null) {
					setViewEnabled(b, mButtonPositiveEnabled);
				}
				// Kept so the enabled setters and setAllButtonDisabledOnLegacyChanged can change
				// the button after it is built.
				mButtonPositive = b;
			} else if (i == DialogInterface.BUTTON_NEGATIVE && !TextUtils.isEmpty(mButtonNegativeText)) {
				// キャンセルボタン
				Button b = (Button) findViewById(k);
				b.setVisibility(View.VISIBLE);
				b.setText(mButtonNegativeText);
				b.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (isTouchable() == true) {
							setTouchable(false);
							if (mButtonNegativeListener != null) {
								Logger.i(TAG, "dlgbtn onClick: negative");
								mButtonNegativeListener.onClick(BlueDialog.this, DialogInterface.BUTTON_NEGATIVE);
							}
						}
					}
				});
				if (mButtonNegativeEnabled != null) {
					setViewEnabled(b, mButtonNegativeEnabled);
				}
				mButtonNegative = b;
			} else if (i == DialogInterface.BUTTON_NEUTRAL && !TextUtils.isEmpty(mButtonNeutralText)) {
				// ニュートラルボタン
				Button b = (Button) findViewById(k);
				b.setVisibility(View.VISIBLE);
				b.setText(mButtonNeutralText);
				b.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (isTouchable() == true) {
							setTouchable(false);
							if (mButtonNeutralListener != null) {
								Logger.i(TAG, "dlgbtn onClick: neutral");
								mButtonNeutralListener.onClick(BlueDialog.this, DialogInterface.BUTTON_NEUTRAL);
							}
						}
					}
				});
				// Unlike positive and negative, neutral has no stored enabled state to apply here.
				mButtonNeutral = b;
			} else {
				Button b = (Button) findViewById(k);
				b.setVisibility(View.GONE);
			}
		}
	}

	/*=================================================================
	 * 	 ガイダンス表示位置を調整する制御
	 ================================================================*/

	private static final int GUIDANCE_EXIST_FEEDBACK = 230;
	private static final int GUIDANCE_EXIST_PAPERSIZE_FEEDBACK = 177;
	private static final int GUIDANCE_NO_EXIST_FEEDBACK = 374;
	enum  GUIDANCE_TYPE{EXIST_FEEDBACK, EXIST_PAPERSIZE_FEEDBACK, NOT_EXIST_FEEDBACK} ;

	//ガイダンス欄の表示位置
	private static int getGuidanceHeight(GUIDANCE_TYPE guidanceType){
		if (guidanceType == GUIDANCE_TYPE.EXIST_FEEDBACK )
			return GUIDANCE_EXIST_FEEDBACK;
		else if (guidanceType == GUIDANCE_TYPE.EXIST_PAPERSIZE_FEEDBACK)
			return GUIDANCE_EXIST_PAPERSIZE_FEEDBACK;
		return GUIDANCE_NO_EXIST_FEEDBACK;
	}

	private static final int FEEDBACK_TOP_1 = 329;
	private static final int FEEDBACK_TOP_2 = 314;
	private static final int FEEDBACK_TOP_3 = 299;
	//フィードバックのトップ位置を設定
	private int getFeedbackTop(int feedbacksize){
		// Each extra feedback row lifts the block by 15 px: 1 gives 329, 2 gives 314, and 3 or
		// more gives 299.
		if (feedbacksize == 1)
			return FEEDBACK_TOP_1;
		else if (feedbacksize == 2)
			return FEEDBACK_TOP_2;
		return FEEDBACK_TOP_3;
	}
	/*
	 * setupMessage
	 */
	public void setupMessage() {

		//大きさの調整
		View dialog_message_content = findViewById(R.id.dialog_message_content);
		// The height is assigned directly in pixels and is not scaled by screen density.
		ViewGroup.LayoutParams dialog_param = dialog_message_content.getLayoutParams();

		// Normal feedback takes precedence: with both feedback rows and paper feedback, the 230
		// height is used. The one-line feedback never affects the height.
		if ( mFeedback.size() > 0) {
			dialog_param.height = getGuidanceHeight(GUIDANCE_TYPE.EXIST_FEEDBACK);//230
		}
		else if ( mPaperFeedBack !=null )
		{
			dialog_param.height = getGuidanceHeight(GUIDANCE_TYPE.EXIST_PAPERSIZE_FEEDBACK);//177

		}
		else
		{
			dialog_param.height = getGuidanceHeight(GUIDANCE_TYPE.NOT_EXIST_FEEDBACK);//374
		}
		dialog_message_content.setLayoutParams(dialog_param);

		if (!TextUtils.isEmpty(mMessageText)) {
			TextView tv = (TextView) findViewById(R.id.blue_dialog_guidance30dot);
			tv.setText(mMessageText);
			tv.setVisibility(View.VISIBLE);
		}

		if (mFeedback.size() > 0) {
			ViewGroup lt = (ViewGroup) findViewById(R.id.blue_dialog_feedback24dot);
			lt.setVisibility(View.VISIBLE);
			{

			// The cast requires the feedback container to sit inside a RelativeLayout; otherwise
			// it throws ClassCastException.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lt.getLayoutParams();
			int feedbacksize = mFeedback.size();

			//フィードバックの表示位置調整を設定
			param.topMargin = getFeedbackTop(feedbacksize);//1->329  2->314 3->299
			lt.setLayoutParams(param);
			}

			// Rows are appended in the order addFeedback was called, so each duplicate call adds
			// another row.
			for (Object obj : mFeedback) {
				if (obj instanceof FeedbackTitleText) {
					FeedbackTitleText otf = (FeedbackTitleText) obj;

					// inflate layout
					View cv = (View) getLayoutInflater().inflate(R.layout.smartapp_dialog_bluefeedback_detail001, null);

					// タイトル
					TextView tv1 = (TextView) cv.findViewById(R.id.dialog_feedback_normal_title);
					tv1.setText(otf.title);

					// 原因
					TextView tv2 = (TextView) cv.findViewById(R.id.dialog_feedback_normal_text);
					tv2.setText(otf.text);
					lt.addView(cv);
				}
			}
		}
		if (mLargeOneLineFeedback != null) {

			ViewGroup lt = (ViewGroup) findViewById(R.id.blue_dialog_oneline_feedback36dot);
			lt.setVisibility(View.VISIBLE);

			// Inflated without a parent, so the root's layout attributes are ignored and addView
			// supplies default layout params.
			View cv = (View) getLayoutInflater().inflate(R.layout.smartapp_dialog_bluefeedback_detail36px, null);

			// タイトル
			TextView tv1 = (TextView) cv.findViewById(R.id.dialog_feedback_normal_title);
			tv1.setText(mLargeOneLineFeedback.title);

			// 原因
			TextView tv2 = (TextView) cv.findViewById(R.id.dialog_feedback_normal_text);
			tv2.setText(mLargeOneLineFeedback.text);
			lt.addView(cv);

		}

		// Paper feedback fills fixed views in its container instead of inflating rows, so it shows
		// a single size and direction.
		if (mPaperFeedBack != null) {

			ViewGroup lt = (ViewGroup) findViewById(R.id.blue_dialog_feedback_paper_size_and_dir);
			lt.setVisibility(View.VISIBLE);

			TextView tv = (TextView) lt.findViewById(R.id.blue_dialog_feedback_paper_size);
			tv.setText(mPaperFeedBack.first);

			ImageView iv = (ImageView) lt.findViewById(R.id.blue_dialog_feedback_paper_dir);
			iv.setImageDrawable(mPaperFeedBack.second);
		}
	}

	/**
	 * ボタンの位置を変更する.
	 *
	 * @param left
	 *            左ボタンの種別
	 * @param center
	 *            中央ボタンの種別
	 * @param right
	 *            右ボタンの種別
	 */
	public void setButtonPosition(int left, int center, int right) {
		// Stored reversed because setupButton fills button3, button2 and button1 in that order:
		// right goes to button3 and left to button1. Example: setButtonPosition(NEGATIVE, NEUTRAL,
		// POSITIVE) gives the default order.
		mButtonPosition[0] = right;
		mButtonPosition[1] = center;
		mButtonPosition[2] = left;
	}

	// ----------------------------------------------------------
	// ボタン操作
	// ----------------------------------------------------------
	/**
	 * ポジティブボタンを設定する.
	 *
	 * @param text
	 *            　ボタンテキスト
	 * @param listener
	 *            　リスナ
	 */
	public void setPositiveButton(CharSequence text, OnClickListener listener) {
		mButtonPositiveText = text;
		mButtonPositiveListener = listener;
	}

	/**
	 * ポジティブボタンを設定する.
	 *
	 * @param resourceid
	 *            　ボタンテキストリソースID
	 * @param listener
	 *            　リスナ
	 */
	public void setPositiveButton(int resourceid, OnClickListener listener) {
		setPositiveButton(getContext().getResources().getText(resourceid), listener);
	}

	public void setPositiveButtonEnabled(boolean enabled) {
		// Stored so that setupButton applies it when it runs later, and applied at once when the
		// button already exists.
		mButtonPositiveEnabled = enabled;
		if (mButtonPositive != null) {
			setViewEnabled(mButtonPositive, enabled);
		}
	}

	/**
	 * ネガディブボタンを設定する.
	 *
	 * @param text
	 *            　ボタンテキスト
	 * @param listener
	 *            　リスナ
	 */
	public void setNegativeButton(CharSequence text, OnClickListener listener) {
		mButtonNegativeText = text;
		mButtonNegativeListener = listener;
	}

	/**
	 * ネガティブボタンを設定する.
	 *
	 * @param resourceid
	 *            　ボタンテキストリソースID
	 * @param listener
	 *            　リスナ
	 */
	public void setNegativeButton(int resourceid, OnClickListener listener) {
		setNegativeButton(getContext().getResources().getText(resourceid), listener);
	}

	public void setNegativeButtonEnabled(boolean enabled) {
		mButtonNegativeEnabled = enabled;
		if (mButtonNegative != null) {
			setViewEnabled(mButtonNegative, enabled);
		}
	}

	public void setAllButtonDisabledOnLegacyChanged(boolean dialogButtnDisable) {
		Logger.i(TAG, "dialogButtnDisable =" + dialogButtnDisable);
		// When true, every built button is disabled and dimmed. When false, positive and negative
		// return to their stored enabled states (enabled if never set), and neutral is always
		// enabled. Buttons not yet built are skipped.
		if (dialogButtnDisable) {
			if (mButtonPositive != null) {
				setViewEnabled(mButtonPositive, false);
			}
			if (mButtonNegative != null) {
				setViewEnabled(mButtonNegative, false);
			}
			if (mButtonNeutral != null) {
				setViewEnabled(mButtonNeutral, false);
			}

		} else {
			if (mButtonPositive != null) {
				setViewEnabled(mButtonPositive,
						mButtonPositiveEnabled != null ? mButtonPositiveEnabled.booleanValue() : true);
			}
			if (mButtonNegative != null) {
				setViewEnabled(mButtonNegative,
						mButtonNegativeEnabled != null ? mButtonNegativeEnabled.booleanValue() : true);
			}
			if (mButtonNeutral != null) {
				setViewEnabled(mButtonNeutral, true);
			}
		}
	}

	/**
	 * ニュートラルボタンを設定する.
	 *
	 * @param text
	 *            　ボタンテキスト
	 * @param listener
	 *            　リスナ
	 */
	public void setNeutralButton(CharSequence text, OnClickListener listener) {
		mButtonNeutralText = text;
		mButtonNeutralListener = listener;
	}

	/**
	 * ニュートラルボタンを設定する.
	 *
	 * @param resourceid
	 *            　ボタンテキストリソースID
	 * @param listener
	 *            　リスナ
	 */
	public void setNeutralButton(int resourceid, OnClickListener listener) {
		setNeutralButton(getContext().getResources().getText(resourceid), listener);
	}

	/**
	 * バックキー押下時のリスナを設定する.
	 *
	 * @param listener
	 *            　リスナ
	 */
	public void setBackPressed(OnClickListener listener) {
		mButtonBackKeyListener = listener;
	}

	/**
	 * ガイダンスメッセージを登録する
	 *
	 * @param text
	 *            メッセージテキスト
	 */
	public void setMessage(CharSequence text) {
		mMessageText = text;
	}

	/**
	 * ガイダンスメッセージを登録する
	 *
	 * @param resourceid
	 *            　メッセージテキストリソースID
	 */
	public void setMessage(int resourceid) {
		setMessage(getContext().getResources().getText(resourceid));
	}

	/**
	 * タイトルと原因
	 *
	 * @param title
	 * @param text
	 */
	public void addFeedback(CharSequence title, CharSequence text) {
		// Each call adds one more row and moves the feedback block up as getFeedbackTop defines.
		mFeedback.add(new FeedbackTitleText(title, text));
	}

	/**
	 * タイトルと原因
	 *
	 * @param title
	 * @param text
	 */
	public void addLargeOneLineFeedback(CharSequence title, CharSequence text) {
		mLargeOneLineFeedback = new FeedbackTitleText(title, text);
	}

	/**
	 * フィードバック　給紙段(処理なし)
	 */
	public void addFeedback(int resourceTray,
			int resourceMark,
			int resourceSize,
			int resourcePaper_dirction,
			int resourcePaper_type) {
	}


	/**
	 * フィードバック　用紙(処理なし)
	 */
	public void addFeedback(int resourceSize,
			int resourcePaper_dirction,
			int resourcePaper_type) {
	}


	public void addFeedback(String Size, Drawable Dir) {
		mPaperFeedBack = new Pair<String, Drawable>(Size, Dir);
	}


    public boolean isTouchable() {
        boolean result=false;

        // Uptime does not advance in deep sleep, so the lock measures awake time only.
        long currentTime=SystemClock.uptimeMillis();
        Logger.d(TAG, "isTouchable() *now = " +currentTime +" *mTouchLockTime = "+mTouchLockTime);
        // Strictly greater: touch is allowed once more than 2000 ms have passed since
        // mTouchLockTime. Example: a lock at 10000 allows touches from 12001.
        if (currentTime>mTouchLockTime+TOUCH_LOCK_TIMEOUT){
            Logger.i(TAG, "Fail safe: unlock touch");
            result=true;
        }

        return result;
    }

    /**
	 * イベントを有効/無効に設定する.
	 * @param isEnable
	 */
	public void setTouchable(boolean isEnable) {
		long mSystemTime = SystemClock.uptimeMillis();
		if (isEnable == false) {
			// Locks from now, so clicks pass again after TOUCH_LOCK_TIMEOUT, 2000 ms.
			mTouchLockTime = mSystemTime;
		} else {
			// Backdates the lock by 1800 ms so it expires 200 ms from now. Example: now 10000
			// gives mTouchLockTime 8200, and isTouchable returns true once uptime exceeds 10200.
			mTouchLockTime = mSystemTime - (TOUCH_LOCK_TIMEOUT - LOCK_EXTEND_TIME);
		}
		Logger.d(TAG, "setTouchable:" + isEnable + " *now=" + mSystemTime +" *mTouchLockTime = " + mTouchLockTime);
	}

	// ----------------------------------------------------------
	/**
	 * ビューを有効/無効に設定する.
	 * @param view
	 * @param enabled
	 */
	private void setViewEnabled(View view, boolean enabled) {
		// Disabled views are also dimmed to 30% alpha so the state is visible; a null view is
		// ignored.
		if (view != null) {
			view.setEnabled(enabled);
			if (enabled) {
				view.setAlpha(1.0f);
			} else {
				view.setAlpha(0.3f);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Handler() binds to the current thread's Looper, and touch dispatch runs on the UI
		// thread, so the runnable runs there after this event is handled. It is posted for every
		// event, including moves and touches outside the buttons.
		Handler handler = new Handler();
		handler.post(mRunnable);
		return super.dispatchTouchEvent(ev);
	}

	/** フィードバックタイトルと原因 */
	private static class FeedbackTitleText {
		final CharSequence title;
		final CharSequence text;

		public FeedbackTitleText(CharSequence title, CharSequence text) {
			this.title = title;
			this.text = text;
		}
	}
}
