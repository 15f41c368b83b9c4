/*
 * Hosts the program-list screens (register, edit, call) inside one fragment view and keeps them on
 * a stack, where the top screen gets back presses and may own a dialog. Once the app service is
 * bound, either at once or after a connect-service event, it builds a ProgramManager, sets the
 * call mode and params from the fragment arguments, opens the manager and pushes the first screen
 * chosen by the operation. Screens and the ProgramManager call back here for dialogs, gallery
 * picks, launcher shortcut broadcasts, soft keyboard, touch lock and the reset timer. Results come
 * back as Bundles that update passes to every stacked screen. When the stack empties, home-icon
 * mode finishes the activity and program mode sends a close-screen event.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.JobSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.program.ProgramListCall;
import jp.co.velralio.advop.smartapp.ui.program.ProgramListEdit;
import jp.co.velralio.advop.smartapp.ui.program.ProgramListRegist;
import jp.co.velralio.advop.smartapp.ui.program.ProgramManager;
import jp.co.velralio.advop.smartapp.ui.program.Screen;
import jp.co.velralio.advop.smartapp.ui.program.ScreenManager;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class ProgramFragment extends SmartAppFragment
	implements ScreenManager , ProgramManager.ParentActivity
{
    private static final String TAG = "ui.main.ProgFrag";
    /**
     * Request code for the image picker; onActivityResult acts only on this code, restarting the
     * reset timer that startGallery stopped.
     */
    private static final int REQUEST_GALLERY = 1;

    /**
     * Maps the operation argument to the first screen. Both register operations open the same
     * screen and differ only in setupCallProgram, where the not-dest form adds no destination
     * data. An operation missing here makes createScreen return null.
     */
    private static final Map<String, ScreenId> OPERATION_MAP =
    		new HashMap<String, ScreenManager.ScreenId>() {
		{
			put(OPERATION_REGIST, ScreenId.PROGRAMLIST_REGIST);
			put(OPERATION_REGIST_NOT_DEST, ScreenId.PROGRAMLIST_REGIST);
			put(OPERATION_EDIT, ScreenId.PROGRAMLIST_EDIT);
			put(OPERATION_CALL, ScreenId.PROGRAMLIST_CALL);
		}
	};

	public static final String OPERATION_REGIST = "regist";
	public static final String OPERATION_REGIST_NOT_DEST = "regist_not_dest";
	public static final String OPERATION_EDIT = "edit";
	public static final String OPERATION_CALL = "call";
	/**
	 * Values for the callMode argument; any value other than CALLMODE_HOMEICON is handled as
	 * program mode.
	 */
	public static final String CALLMODE_HOMEICON = "homeIcon";
	public static final String CALLMODE_PROGRAM = "program";
	protected static final String KEY_OPERATION = "operation";
	protected static final String KEY_CALLMODE = "callMode";

	private SmartAppApplication mApplication;
	private Activity mActivity;
	private Handler mHandler;
	private View mRootView;
	private ProgramManager mProgramManager;
	/**
	 * Screens opened in this fragment; the top one is the visible screen.
	 */
	private Stack<Screen> mScreenStack = new Stack<Screen>();
	/**
	 * Stays null until the service is bound, and onDestroyView treats null as program mode.
	 */
	private CallMode mCallMode;
	/**
	 * Handed to screens through getProgramParams; only register operations in program mode fill
	 * it.
	 */
	private Bundle mProgramParams;
	private boolean mIsRegistHomeIcon = true;
	/**
	 * Dialogs keyed by the screen that opened them; both startDialog forms empty the map before
	 * adding, so it holds at most one entry after each call.
	 */
	private Map<ScreenId, Dialog> mDialogMap = new EnumMap<ScreenId, Dialog>(ScreenId.class);
	/**
	 * Default icon resource ids, loaded on first use by getDefaultIcon.
	 */
	private int[] mDefaultIcons = null;
	/**
	 * Startup work saved while the service is not yet bound; the connect-service receiver runs it
	 * once and then clears it.
	 */
	private Runnable mConnectedServiceAction = null;

	/**
	 * Creates new instance
	 * @param operation program operation
	 * @param callMode call mode
	 * @return new instance of {@link ProgramFragment}
	 */
	public static Fragment newInstance(String operation, String callMode) {
		// The arguments are read later by startDialog(SmartAppService), which turns a missing
		// operation into a value not found in OPERATION_MAP.
		ProgramFragment fragment = new ProgramFragment();
		Bundle args = new Bundle();
		args.putString(KEY_OPERATION, operation);
		args.putString(KEY_CALLMODE, callMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		mApplication = (SmartAppApplication) mActivity.getApplication();
		// Made on the thread that creates the view; onProgramInfoManagerResult posts the delayed
		// screen refresh through it.
		mHandler = new Handler();

		mRootView = inflater.inflate(R.layout.program_base, container, false);
		getUIManager().hideOptionMenu();

		// Startup is wrapped so it can run now or later: it runs at once if the service is bound,
		// otherwise it waits for UIEVENT_CONNECT_SERVICE.
		Runnable action = new Runnable() {
			@Override
			public void run() {
				SmartAppService service = getUIManager().getAppService();
				if (service == null) {
					Logger.e(TAG, "Can't get service");
				} else {
					startDialog(service);
				}
			}
		};

		SmartAppService service = getUIManager().getAppService();
		if (service != null) {
			action.run();
		} else {
			mConnectedServiceAction = action;
		}

		return mRootView;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		// Back-button state is set to 1 here, and onDetach gives it back to the activity's own
		// setting.
		changeEnableBackButton(1);
		super.onResume();
		// Touch is enabled on resume and disabled again in onPause.
		setTouchable(true);
	}

	@Override
	public void onDetach() {
		changeEnableBackButton(((SmartAppActivity)getUIManager()).canUseBackButton());
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		setTouchable(false);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();

		// If closing throws, the activity is finished, but the field is still cleared.
		if (mProgramManager != null) {
			try {
				mProgramManager.close();
			} catch (ProgramInfoException e) {
				// Closing failed; finish the activity
				mActivity.finish();
			}
			mProgramManager = null;
		}

		// Dialogs still showing are dismissed so none outlives the fragment.
		Set<ScreenId> list = mDialogMap.keySet();
		Iterator<ScreenId> it = list.iterator();
		while( it.hasNext() ) {
			ScreenId type = it.next();
			Dialog d = mDialogMap.get(type);
			if ( d != null ) {
				d.dismiss();
			}
		}

		mDialogMap.clear();

	}

	@Override
	public void onDestroyView() {
		// Shows again the option menu hidden in onCreateView, except in home-icon mode.
		if (mCallMode != CallMode.HOME_ICON) {
			getUIManager().showOptionMenu();
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, String.format(Locale.ENGLISH, "onActivityResult(%d,%d,%s",
				requestCode, resultCode, data != null ? data.toString() : "null"));

		// Any return from the gallery restarts the reset timer, even a cancel or a null result;
		// only an OK result with data goes on to decode the image.
		if ( requestCode == REQUEST_GALLERY ) {
			SmartAppService service = getUIManager().getAppService();
			SmartAppReset reset = service.getAppReset();
			reset.startTimer(SmartAppReset.ResetStopReason.START_GALLERY);
		}

		if (requestCode != REQUEST_GALLERY || resultCode != Activity.RESULT_OK || data == null)
			return;

		notifySelectedIcon(data.getData());
	}

	// ------------------------------------------------------------------------------------
	// ------------------------- public method -------------------------------------------
	// ------------------------------------------------------------------------------------
	@Override
	public ProgramManager getProgramManager() {
		return mProgramManager;
	}

    /* (非 Javadoc)
     * @see ScreenManager#startScreen(Screen)
     */
    @Override
    public void startScreen(Screen screen) {
        try {
            // peek throws on an empty stack, and the catch below then pushes the first screen.
            Screen currentScreen = mScreenStack.peek();
            // Asking for the screen already on top neither calls entry again nor pushes a
            // duplicate; it only re-enables touch.
            if (currentScreen.getId() != screen.getId()) {
                // 表示対象画面と最前面スタックが異なる場合 (＝表示対象画面が最前面スタックでない)
                // 表示要求画面のエントリ処理を呼び出して最前面スタックに割り込ませる。
                screen.entry();
                mScreenStack.push(screen);
            }else{
                setTouchable(true);
            }
        } catch (EmptyStackException e) {
            // スタックが空の場合は、そのままスタックに積む。
            screen.entry();
            mScreenStack.push(screen);
        }

    }

	/**
	 * ScreenId.ALLを指定した場合は最背面の画面まで閉じる
	 */
	@Override
    public void closeScreen(ScreenId screenId) {
		try {
			// ALL pops every screen. Otherwise the stack is searched from bottom to top, and the
			// first screen with that id is closed along with every screen above it.
			if (screenId == ScreenId.ALL) {
			    // exit screen
			    closeTargetScreen(null);
			} else {
				for (Screen activeScreen : mScreenStack) {
					if (activeScreen.getId() == screenId) {
					    closeTargetScreen(activeScreen);
					    break;
					}
				}
			}

			// Once nothing is left, home-icon mode finishes the activity; program mode sends
			// UIEVENT_CLOSE_SCREEN with this fragment as FRAGMENT.
			if (mScreenStack.size() == 0) {
				if (mCallMode == CallMode.HOME_ICON) {
					// close activity
					mActivity.finish();
				} else {
					ParamSet param = new ParamSet();
					param.put("FRAGMENT", this);

					UIManager manager = getUIManager();
					manager.sendUIEvent( new UIEvent(
							mActivity, UIEventId.UIEVENT_CLOSE_SCREEN, param) );
				}
			}
		} catch (EmptyStackException e) {
		}
	}

	/**
	 * 指定した画面以降の画面をcloseする
	 * @param activity　最終的に最背面になるスタック。ここまで破棄を行う。nullを指定した場合は最背面のものまで消去する。
	 */
	private void closeTargetScreen(Screen activity) {
	    // Each popped screen has its dialog dismissed and dropped before exit is called. The loop
	    // stops after popping the target, so null empties the stack. With [A, B, C] and target B,
	    // C and then B are closed, which leaves A.
	    while (mScreenStack.size() > 0) {
	        // 破棄対象より下のスタックは現段階では破棄しない。

	        Screen screen = mScreenStack.pop();
			Dialog dialog = mDialogMap.get(screen.getId());
			if ( dialog != null ) {
				dialog.dismiss();
				mDialogMap.remove(screen.getId());
			}
			screen.exit();

	        if (screen == activity) {
	            break;
	        }

		}
	}

	@Override
	public void changeBackButton(int action) {
		changeEnableBackButton(action);
	}

	@Override
	public void updateBackButton() {
		// Gives the back-button state back to what the activity reports.
		changeEnableBackButton(((SmartAppActivity)getUIManager()).canUseBackButton());
	}

	/**
	 * 指定された画面でダイアログを開始した時に呼び出す。
	 * @param screenId 画面のID
	 * @param dialog ダイアログ
	 */
	@Override
	public void startDialog(ScreenId screenId, Dialog dialog) {
		try {
			// A dialog from a screen that is not on top, or sent when no screen is open, is not
			// shown; touch is re-enabled so the UI is not left locked.
			Screen currentScreen = mScreenStack.peek();
			if ( currentScreen.getId() != screenId ) {
				setTouchable(true);
				return;
			}
		} catch (EmptyStackException e) {
			setTouchable(true);
			return;
		}

		// Every earlier dialog is dismissed first, so only the newest one is shown and tracked.
		Set<ScreenId> list = mDialogMap.keySet();
		Iterator<ScreenId> it = list.iterator();
		while( it.hasNext() ) {
			ScreenId type = it.next();
			Dialog d = mDialogMap.get(type);
			if ( d != null ) {
				d.dismiss();
			}
		}
		mDialogMap.clear();
		mDialogMap.put(screenId, dialog);
		dialog.show();
	}

	/**
	 * 指定された画面でダイアログを開始した時に呼び出す。
	 * @param who 画面のID
	 * @param dialog ダイアログ
	 * @param sub ダイアログの所属する最前面画面のチェックの有無
	 */
	@Override
	public void startDialog(ScreenId who, Dialog dialog, boolean sub) {
		// With sub true the top-screen check of the two-argument form applies; with false the
		// dialog is shown for who whatever screen is on top, still replacing each earlier dialog.
		if (sub) {
			startDialog(who, dialog);
		}else{
			Set<ScreenId> list = mDialogMap.keySet();
			Iterator<ScreenId> it = list.iterator();
			while(it.hasNext()){
				ScreenId type = it.next();
				Dialog d = mDialogMap.get(type);
				mDialogMap.remove(type);
				d.dismiss();
			}

			mDialogMap.put(who, dialog);
			dialog.show();
		}
	}

	/**
	 * ダイアログを終了する(消す)時に呼び出す
	 */
	@Override
	public void endDialog() {
		// Dismisses every tracked dialog and leaves the map empty.
		Set<ScreenId> list = mDialogMap.keySet();
		Iterator<ScreenId> it = list.iterator();
		while(it.hasNext()){
			ScreenId type = it.next();
			Dialog d = mDialogMap.get(type);
			mDialogMap.remove(type);
			if ( d != null ) {
				d.dismiss();
			}
		}
	}

	@Override
	public void startGallery() {
		Intent intent;
		try {
			// The reset timer is stopped only once the picker has started. If no app handles the
			// intent, a warning is logged and the timer keeps running.
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_GALLERY);
			stopTimer(SmartAppReset.ResetStopReason.START_GALLERY);
		} catch (ActivityNotFoundException e) {
			Logger.w(TAG, e.toString());
		}
	}

	@Override
	public void setSelectedIconId(final int resId) {
		// Callers may be on another thread, so the id is posted to the UI thread and sent to every
		// stacked screen as selectedIconId.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putInt("selectedIconId", resId);
				update(params);
			}
		});

	}

	@Override
	public void setSelectedIcon(final Bitmap bitmap) {
		// Posted to the UI thread and sent to every stacked screen under the same selectedIcon key
		// that the gallery path uses.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putParcelable("selectedIcon", bitmap);
				update(params);
			}
		});
	}

	// ------------------------------------------------------------------------------------
	// ------------------------- protected method ----------------------------------------
	// ------------------------------------------------------------------------------------
	@Override
	protected GenericId[] getActions() {
		// The two events this fragment listens for; getActionReceiver finds the handler for each
		// in mUIEventMap.
		return new GenericId[] {
				UIEventId.UIEVENT_CHANGE_STATE,
				UIEventId.UIEVENT_CONNECT_SERVICE
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mUIEventMap.get(action);
	}

	@Override
	protected void onBackPressed() {
        // Back presses go only to the top screen and are ignored when the stack is empty.
        try {
            Screen currentScreen = mScreenStack.peek();
            if (currentScreen != null) {
                currentScreen.onBackPressed();
            }
        } catch (EmptyStackException e) {
        }
	}


	// ------------------------------------------------------------------------------------
	// ------------------------- implements method ---------------------------------------
	// ------------------------------------------------------------------------------------
	@Override
	public Object getProgramParams() {
		return mProgramParams;
	}

	@Override
	public boolean isRegistHomeIcon() {
		return mIsRegistHomeIcon;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public int getDefaultIcon(int progNo) {
		// Returns 0 when the manager is missing or progNo is out of range. A missing manager
		// caches nothing, so the next call tries the load again.
		int defaultIcon = 0;
		if (mDefaultIcons == null) {
			ProgramInfoManager manager = mApplication.getProgramInfoManager();
			if (manager == null) {
				Logger.e(TAG, "ProgramInfoManger is null.");
				return defaultIcon;
			}
			int iconsId = manager.getDefaultIconsId();

			// The resource array is copied once into plain ids and recycled, so later calls read
			// only mDefaultIcons.
			TypedArray array = getResources().obtainTypedArray(iconsId);
			mDefaultIcons = new int[array.length()];
			for (int i = 0; i < mDefaultIcons.length; i++) {
				mDefaultIcons[i] = array.getResourceId(i, 0);
			}
			array.recycle();
		}

		// Program numbers start at 1: progNo 1 reads index 0, while progNo 0, or one past the
		// array length, yields 0.
		int index = progNo - 1;
		if (index >= 0 && index < mDefaultIcons.length) {
			defaultIcon = mDefaultIcons[index];
		}

		return defaultIcon;
	}

	// ------------------------------------------------------------------------------------
	// ------------------------- private method ------------------------------------------
	// ------------------------------------------------------------------------------------
	private Screen createScreen(String operation) {
		Screen screen = null;
		Log.d(TAG, "createScreen()");

		// An unknown operation leaves screenId null, so null is returned. The call screen takes
		// mCallMode, so a setup method must have run first.
		ScreenId screenId = OPERATION_MAP.get(operation);
		if (screenId != null) {
			RelativeLayout base = (RelativeLayout) mRootView.findViewById(R.id.program_base_layout);

			switch (screenId) {
			case PROGRAMLIST_REGIST:
				screen = new ProgramListRegist(this, base);
				break;
			case PROGRAMLIST_EDIT:
				screen = new ProgramListEdit(this, base);
				break;
			case PROGRAMLIST_CALL:
				ProgramListCall call = new ProgramListCall(this, base);
				call.setCallMode(mCallMode);
				screen = call;
				break;
			default:
				break;
			}
		}

		return screen;
	}

	/**
	 * Passes the update parameters to every stacked screen
	 */
	private void update(Bundle params) {

		// Every stacked screen is updated, from bottom to top, not just the visible one. A copy is
		// walked, since an update may close its screen.
		for (Screen screen : mScreenStack.toArray(new Screen[0])) {
			screen.update(params);
		}
	}

	private void notifySelectedIcon(Uri uri) {
		try {
			// The stream is read twice: first with inJustDecodeBounds to learn the size without
			// decoding pixels, then again to decode with a sample size.
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			BitmapFactory.Options info = new BitmapFactory.Options();
			info.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, info);
			in.close();

			in = mActivity.getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Each side is divided by the 72-pixel target. The decoder rounds inSampleSize down to
			// a power of two and treats values below 1 as 1. A 720x480 image gives 10 and 6, the
			// minimum is 6, and it decodes at 1/4 as 180x120.
			options.inSampleSize = Math.min(getMSB(info.outWidth / 72), getMSB(info.outHeight / 72));
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();

			if (bitmap == null) {
				Logger.e(TAG, "decodeStream is failed.");
			} else {
				// Anything still over 72 pixels is scaled by the smaller ratio, which keeps its
				// aspect: 180x120 gives min(0.4, 0.6) = 0.4 and ends at 72x48.
				if (bitmap.getWidth() > 72 || bitmap.getHeight() > 72) {
					Matrix matrix = new Matrix();
					float scale = Math.min(72f / bitmap.getWidth(), 72f / bitmap.getHeight());
					matrix.postScale(scale, scale);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), matrix, true);
				}

				Bundle params = new Bundle();
				params.putParcelable("selectedIcon", bitmap);
				update(params);
			}

		} catch (FileNotFoundException e) {
			Logger.w(TAG, e.toString());
		} catch (IOException e) {
			Logger.w(TAG, e.toString());
		} catch (NullPointerException e) {
			Logger.w(TAG, e.toString());
		}
	}

	/**
	 * The mask starts at bit 28 and moves right while that bit is set in num, then that bit is
	 * cleared from num. For 10 (binary 1010) bit 28 is clear, so the loop ends at once and 10
	 * comes back unchanged.
	 */
	private int getMSB(int num) {
		int f = 0x10000000;
	    while ((f & num) != 0) {
	        f >>= 1;
	    }
	    return ~f & num;
	}

	@Override
	public void onProgramInfoManagerResult(int method,int code){
		Log.d(TAG, "onProgramInfoManagerResult:" + method + "," + code);

		final int rcode = code;
		final int rmethod = method;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Results that arrive after the activity has begun finishing are dropped.
				if (mActivity.isFinishing()) {
					return;
				}

				Bundle args = new Bundle();
				// Method codes 2, 3, 4 and 7 reach every screen as registResult, updateResult,
				// deleteResult and registHomeIcon, carrying the result code; any other code sends
				// nothing here.
				switch (rmethod) {
				case 2:
					args.putInt("registResult", rcode);
					update(args);
					break;
				case 3:
					args.putInt("updateResult", rcode);
					update(args);
					break;
				case 4:
					args.putInt("deleteResult", rcode);
					update(args);
					break;
				case 7:
					args.putInt("registHomeIcon", rcode);
					update(args);
					break;
				}

			}
		});

		// Any pending refresh is dropped and a new one is scheduled, so a burst of results within
		// 500 ms ends in a single refresh.
		mHandler.removeCallbacks(mUpdateScreen);
		mHandler.postDelayed(mUpdateScreen, 500);
	}

	/**
	 * Sends an empty bundle to every screen unless the activity is finishing.
	 */
	private final Runnable mUpdateScreen = new Runnable() {
		@Override
		public void run() {
			if (mActivity.isFinishing() == false) {
				Bundle args = new Bundle();
				update(args);
			}
		}
	};

	@Override
	public void registHomeIcon(final int progNo, final String name, final Bitmap icon,
			final long createTime, final long updateTime) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Nothing happens if no shortcut intent can be built; the creation and update
				// times are added to the shortcut's own intent.
				Intent intent = getShortcutIntent(progNo);
				if (intent != null) {
					intent.putExtra("create_time", createTime);
					intent.putExtra("update_time", updateTime);
					Log.i(TAG,"registHomeIcon:" + intent);
					// In home-icon mode the shortcut goes back to the caller as the activity
					// result and the activity ends; otherwise it is installed through a launcher
					// broadcast.
					if (mCallMode == CallMode.HOME_ICON) {
						// setup homeicon
						Intent registeredIntent = new Intent();
						registeredIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
						registeredIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
						if (icon != null) {
							registeredIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
						}
						// The default icon for progNo is attached as a resource as well as the
						// bitmap, when one is given.
						registeredIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
								getShortcutIconResource(progNo));
						registeredIntent.putExtra("duplicate", true);
						mActivity.setResult(Activity.RESULT_OK, registeredIntent);
						mActivity.finish();
					}else{
						// regist homeicon
						Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
						addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
						addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
						if (icon != null) {
							addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
						}
						addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
								getShortcutIconResource(progNo));
						addIntent.putExtra("duplicate", true);
						addIntent.putExtra("disp_message", false);
						mActivity.sendBroadcast(addIntent);
					}
				}
			}
		});
	}

	@Override
	public void updateHomeIcon(final int progNo, final String oldname, final String newname, final Bitmap icon,
			final long createTime, final long updateTime) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = getShortcutIntent(progNo);
				if (intent != null) {
					intent.putExtra("create_time", createTime);
					intent.putExtra("update_time", updateTime);
					Log.i(TAG,"updateHomeIcon:" + intent);

					// rewrite existing homeicon
					Intent updatingHomeIcon = new Intent("com.android.launcher.action.REFRESH_SHORTCUT");
					updatingHomeIcon.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
					updatingHomeIcon.putExtra(Intent.EXTRA_SHORTCUT_NAME, newname);
					if (icon != null) {
						updatingHomeIcon.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
					}
					updatingHomeIcon.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							getShortcutIconResource(progNo));
					updatingHomeIcon.putExtra("duplicate", true);
					updatingHomeIcon.putExtra("old_name", oldname);
					mActivity.sendBroadcast(updatingHomeIcon);
				}
			}
		});
	}

	@Override
	public void deleteHomeIcon(final int progNo, final String name) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The shortcut intent is rebuilt from progNo and sent with the name to remove the
				// launcher entry.
				Intent shortcutIntent = getShortcutIntent(progNo);

				Log.i(TAG, "deleteHomeIcon:" + shortcutIntent);
				Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);			// already registered shortcutIntent
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
				intent.putExtra("disp_message", false);
				mActivity.sendBroadcast(intent);
			}
		});
	}

	@Override
	public void callProgram(final int progNo) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The manager is closed and cleared before UIEVENT_CALL_PROGRAM is sent with
				// PROGRAM_NO. If closing fails the activity is finished, yet the event is still
				// sent when a UI manager exists.
				if (mProgramManager != null) {
					try {
						mProgramManager.close();
					} catch (ProgramInfoException e) {
						// Closing failed; finish the activity
						mActivity.finish();
					}

					mProgramManager = null;
				}

				UIManager manager = getUIManager();
				if (manager != null) {
					ParamSet param = new ParamSet();
					param.putInt("PROGRAM_NO", progNo);
					manager.sendUIEvent( new UIEvent(
							mActivity, UIEventId.UIEVENT_CALL_PROGRAM, param) );
				}
			}
		});
	}

	@Override
	public byte[] getPresetIconData(Uri uri) {
		try {
			// Copies the content into memory in 512-byte chunks; an open or read failure returns
			// an empty array rather than null.
			InputStream inStream = mActivity.getContentResolver().openAssetFileDescriptor(
					uri, "r").createInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[512];
			int length = 0;
			while ((length = inStream.read(buff)) != -1) {
				bos.write(buff, 0, length);
			}
			inStream.close();
			bos.close();
			return bos.toByteArray();
		} catch (FileNotFoundException e) {
			Logger.w(TAG, e.toString());
		} catch (IOException e) {
			Logger.w(TAG, e.toString());
		}

		return new byte[0];
	}

	private Intent getShortcutIntent(int progNo) {
		Intent intent = null;
		ProgramInfoManager manager = mApplication.getProgramInfoManager();
		// Returns null when the manager is missing, and registHomeIcon and updateHomeIcon then do
		// nothing.
		if (manager == null) {
			Logger.e(TAG, "ProgramInfoManager is null.");
		} else {
			intent = manager.getShortcutIntent(progNo);
		}

		return intent;
	}

	private Intent.ShortcutIconResource getShortcutIconResource(int progNo) {
		// Uses getDefaultIcon, so an out-of-range progNo gives resource id 0.
		int resId = getDefaultIcon(progNo);
		return Intent.ShortcutIconResource.fromContext(mActivity, resId);
	}

	@Override
	public void setTouchable(boolean isTouch) {
		UIManager manager = getUIManager();
		// Without a UI manager the request is dropped, and isTouchable then reports false.
		if (manager != null) {
		    manager.setTouchable(isTouch);
		}
	}

	@Override
	public boolean isTouchable() {
		UIManager manager = getUIManager();
		return manager == null ? false : manager.isTouchable();
	}

	@Override
	public void openSkb(EditText editText, View showView) {
		// Delegates with a null mode.
		openSkb(editText,showView,null);
	}

	@Override
	public void openSkb(EditText editText, View showView,Integer mode) {
		UIManager manager = getUIManager();
		if (manager != null) {
			manager.openSkb(editText, showView, mode);
		}
	}

	@Override
	public void closeSkb() {
		UIManager manager = getUIManager();
		if (manager != null) {
			manager.closeSkb();
		}
	}

	@Override
	public void startTimer(SmartAppReset.ResetStopReason reason) {
		// Expects the service to be bound; the reset timer is started or stopped for the given
		// reason.
		SmartAppService service = getUIManager().getAppService();
		SmartAppReset reset = service.getAppReset();
		reset.startTimer(reason);
	}

	@Override
	public void stopTimer(SmartAppReset.ResetStopReason reason) {
		SmartAppService service = getUIManager().getAppService();
		SmartAppReset reset = service.getAppReset();
		reset.stopTimer(reason);
	}

	private void setupCallHomeIcon() {
		// Home-icon mode carries no program params and never offers home-icon registration.
		mCallMode = CallMode.HOME_ICON;
		mProgramParams = null;
		mIsRegistHomeIcon = false;
	}

	private void setupCallProgram(String operation) {
		mCallMode = CallMode.PROGRAM;

		// Only register operations build params. The activity's extras are copied, then job
		// settings, and destination settings unless the operation is regist_not_dest, are added as
		// JSON strings.
		if (operation.equals(OPERATION_REGIST) == true ||
			operation.equals(OPERATION_REGIST_NOT_DEST) == true) {
			Map<String,Object> infoMap = createJobSettingData();
			Map<String,Object> destMap = null;
			if (operation.equals(OPERATION_REGIST_NOT_DEST) == false) {
				destMap = createDestinationSettingData();
			}

			Bundle b = mActivity.getIntent().getExtras();
			mProgramParams = b != null ? new Bundle(b) : new Bundle();
			mProgramParams.putString("INFO_DATA", getJsonData(infoMap));
			// For regist_not_dest, destMap is still null and is encoded as it is.
			mProgramParams.putString("INFO_ADDRESS", getJsonData(destMap));

	        AuthSettingDataHolder authDataHolder = mApplication.getAuthSettingDataHolder();
			ConfigurationDataHolder confDataHolder = mApplication.getConfigurationDataHolder();
			// Whether home-icon registration is offered depends on the auth and configuration
			// roles.
			mIsRegistHomeIcon = AccessRoles.canProgramRegistHome(authDataHolder, confDataHolder);
		}else{
			mProgramParams = null;
			mIsRegistHomeIcon = false;
		}
	}

	private Map<String, Object> createJobSettingData() {
		JobSettingDataHolder settingHolder = mApplication.getJobSettingHolder();
		// A missing holder yields an empty map, so the JSON data is still produced.
		return settingHolder == null ? Collections.<String, Object>emptyMap()
                : settingHolder.createSettingData();
	}

	private Map<String, Object> createDestinationSettingData() {
		DestinationSettingDataHolder settingHolder = mApplication.getDestinationSettingDataHolder();
		return settingHolder == null ? Collections.<String, Object>emptyMap()
				: settingHolder.createSettingData(true);
	}

	private void startDialog(SmartAppService service) {
		ProgramInfoManager infoManager = mApplication.getProgramInfoManager();
		if (infoManager == null) {
			Logger.e(TAG, "ProgramInfoManager is null.");
		} else {
			// If the ProgramInfoManager or the arguments are missing, an error is logged and no
			// screen opens.
			Bundle args = getArguments();
			if (args == null) {
				Logger.e(TAG, "Arguments is null.");
			} else {
				mProgramManager = new ProgramManager(
						service, this, infoManager);

				// A missing operation becomes "operation", which is not in OPERATION_MAP, so
				// createScreen returns null and the activity is finished.
				String operation = args.getString(KEY_OPERATION, "operation");
				String callMode = args.getString(KEY_CALLMODE, CALLMODE_PROGRAM);

				Logger.d(TAG, "Start dialog ope:" + operation
						+ " mode:" + callMode);
				// The call mode must be set before createScreen, which passes it to the call
				// screen.
				if (callMode.equals(CALLMODE_HOMEICON)) {
					setupCallHomeIcon();
				} else {
					setupCallProgram(operation);
				}

				try {
					// If opening fails the activity is finished, but the screen is still created
					// below.
					mProgramManager.open();
				} catch (ProgramInfoException e) {
					// Opening failed; finish the activity
					mActivity.finish();
				}

				Screen screen = createScreen(operation);
				if (screen != null) {
				    startScreen(screen);
				} else {
					Logger.e(TAG, "invalid operation:" + operation);
					mActivity.finish();
				}
			}
		}
	}

	private String getJsonData(Object obj) {
		String jsonData;
		try {
			jsonData = JsonUtils.getEncoder().encode(obj);
		} catch (EncodedException e) {
			Log.e(TAG, "Json encode error");
			// An encoding failure is logged and replaced with an empty JSON object.
			jsonData = "{}";
		}
		return jsonData;
	}

	/**
	 * Filled in when the fragment is constructed, even though it is declared last.
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap =
		new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
			{
				put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
					@Override
					public void onReceiveUIEvent(UIEvent event) {
						// A state change carrying RESET_REASON closes every screen, which then
						// ends the activity or sends the close-screen event.
						if (event.getParam().containsKey("RESET_REASON")) {
							closeScreen(ScreenId.ALL);
						}
					}
				});

				put(UIEventId.UIEVENT_CONNECT_SERVICE, new UIEventReceiver() {
					@Override
					public void onReceiveUIEvent(UIEvent event) {
						// Runs the startup saved by onCreateView once and clears it, so a repeated
						// connect event does nothing.
						if (mConnectedServiceAction != null) {
							mConnectedServiceAction.run();
							mConnectedServiceAction = null;
						}
					}
				});
			}
	};
}
