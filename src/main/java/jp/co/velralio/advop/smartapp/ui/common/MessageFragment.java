/*
 * Hosts the app's message layer: a dropdown container whose child fragments slide in over the
 * screen, and a priority-ordered set of dialog fragments kept in the activity's FragmentManager
 * under the tags given at creation. Tag order is priority order: index 0 outranks later tags, and
 * only the highest-ranked existing dialog is meant to be visible, with lower ones detached until
 * it closes. A parallel boolean array records which tag's dialog is currently shown. A small state
 * machine, driven by lifecycle callbacks and UI events, shows a please-wait overlay until the app
 * service reports it is running. On a layout-direction change, dialogs are saved, removed,
 * recreated detached, and reattached once startup finishes.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorInflater;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Fragment.SavedState;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup.StartupState;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.ConfigChangeState;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.OfflineMode;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.common.StateBase.StateUtils;
import jp.co.velralio.advop.smartapp.ui.ChildUIManager;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

/**
 * Listens to touches on its root view and to child add/remove on the dropdown container, so the
 * overlay is only visible while a dropdown child exists.
 */
public class MessageFragment extends SmartAppFragment
		implements OnTouchListener, OnHierarchyChangeListener, ChildUIManager{

	private static final String TAG 
		= "UI:MSG";

	/**
	 * Argument key for the String[] of dialog tags passed to newInstance.
	 */
	protected static final String ARGS_MSG_TAGS = "MSG_TAGS";
	
	/**
	 * Dialog tags in priority order; indexOf on this list gives each tag's slot in
	 * isDialogMessageShow and its rank for getTopFragment and getNextFragment.
	 */
	private List<String> mMsgTags;
	/**
	 * One flag per entry of mMsgTags, true while that tag's dialog is attached and shown rather
	 * than waiting detached behind a higher-priority one.
	 */
	private boolean[] isDialogMessageShow = null;
	/**
	 * Set by restoreDialogs when at least one dialog was recreated, and consumed by
	 * MsgState.STARTUP's exit, which then schedules showRestoredDialog.
	 */
	private boolean mRestored = false;

	/**
	 * The array's order sets dialog priority, so callers must list the most important tag first.
	 */
	public static Fragment newInstance(String[] msgTags){
		Bundle args = new Bundle();

		args.putStringArray(ARGS_MSG_TAGS, msgTags);
		
		Fragment instance = new MessageFragment();
		instance.setArguments(args);

		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts the state machine at NONE and removes any please-wait or clear-address overlay
		// that a previous instance may have left in the activity's FragmentManager.
		mMsgState = MsgState.NONE;
		closePleaseWait();
		closeClearAddress();
		Bundle args = getArguments();
		if(args != null){
			// Arrays.asList gives a fixed-size list backed by the argument array; only lookups
			// such as indexOf and get are done on it afterwards.
			mMsgTags = Arrays.asList(args.getStringArray(ARGS_MSG_TAGS));
		}
		// 2個以上の「警告メッセージ」が表示要求された場合のフラグ管理　初期化
		isDialogMessageShow = new boolean[mMsgTags.size()];
    	Arrays.fill(isDialogMessageShow, false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated without a parent and hidden; onChildViewAdded makes it visible when the first
		// dropdown fragment's view is added.
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.smartapp_dropdown, null, false);
		view.setVisibility(View.GONE);
		// Touches on the empty area around the dropdown are routed to onTouch, which clicks each
		// enabled dropdown child.
		view.setOnTouchListener(this);
		ViewGroup dropdown = (ViewGroup)view.findViewById(R.id.smartapp_dropdown_container);
		dropdown.setOnHierarchyChangeListener(this);	// Dropdownの各画面に対してリスナーを設定
		return view;
	}

	/**
	 * Snapshot of one dialog needed to rebuild it: its class name, its argument Bundle and the
	 * instance state saved by the FragmentManager.
	 */
	private static class DialogSaveState{
		private Bundle mArguments;
		private String mFname;
		private SavedState mSaveState;
		@Override
		public String toString() {
			return mFname;
		}
	}	
	
	/**
	 * Internal events fed to procEvent: lifecycle start and stop, an app state change from
	 * UIEVENT_CHANGE_STATE, and a restart request after a layout change or
	 * UIEVENT_REQUEST_RESTART.
	 */
	private enum LocalStateEvent implements GenericId {
		ON_START,
		ON_STOP,
		ON_CHANGE_STATE,
		ON_RESTART,
	}
	
	/**
	 * States of the message layer; getNextState picks the successor for an event, and entry and
	 * exit hooks run per state, with no-op defaults at the end of the enum.
	 */
	private enum MsgState implements StateBase<MessageFragment, NoException> {
		NONE {
			@Override
			public StateBase<MessageFragment, NoException> getNextState(MessageFragment module, GenericId event,
					Object param) throws NoException {
				// NONE only reacts to ON_START, moving to STARTUP, whose entry shows the
				// please-wait overlay.
				return event==LocalStateEvent.ON_START ? STARTUP : super.getNextState(module, event, param);
			}
		}, 
		STARTUP {
			@Override
			public StateBase<MessageFragment, NoException> getNextState(MessageFragment module, GenericId event,
					Object param) throws NoException {
				// Leaves startup only on ON_CHANGE_STATE whose ParamSet carries APPSTARTED true
				// and when isRunning also holds; every other event, including ON_STOP and
				// ON_RESTART, returns null, the same value as the base getNextState.
				return event==LocalStateEvent.ON_CHANGE_STATE
						&& module.isAppStarted(param)
						&& module.isRunning() ? RUN : null;
			}
			@Override
			public void entry(MessageFragment module, Object param) throws NoException {
				module.showPleaseWait();
			}
			@Override
			public void exit(final MessageFragment module, Object param) throws NoException {
				module.closePleaseWait();
				// 復元したダイアログがあれば表示
				if (module.mRestored){
					// The flag is cleared before posting so a later exit from STARTUP does not
					// reattach again unless restoreDialogs sets it anew.
					module.mRestored = false;
					// The Handler binds to the current thread's looper; posting runs
					// showRestoredDialog on a later pass instead of inside the state transition.
					final Handler handler = new Handler();
					handler.post(new Runnable(){
						public void run(){
							module.showRestoredDialog();
						}
					});						
				}
				
			}
		}, 
		INIT_DEST {
			@Override
			public StateBase<MessageFragment, NoException> getNextState(MessageFragment module, GenericId event,
					Object param) throws NoException {
				// On ON_CHANGE_STATE goes to RUN if the service is running, otherwise back to
				// STARTUP; entry and exit show and dismiss the address-reload wait dialog.
				return event==LocalStateEvent.ON_CHANGE_STATE
						? module.isRunning() ? RUN: STARTUP
						: null;
			}
			@Override
			public void entry(MessageFragment module, Object param) throws NoException {
				module.showClearAddress();
			}
			@Override
			public void exit(MessageFragment module, Object param) throws NoException {
				module.closeClearAddress();
			}
		},
		RUN {
			@Override
			public StateBase<MessageFragment, NoException> getNextState(MessageFragment module, GenericId event,
					Object param) throws NoException {
				// From RUN a stop moves to STOP, and a restart goes back through STARTUP so the
				// please-wait overlay is shown again.
				return event==LocalStateEvent.ON_STOP ? STOP
						: event==LocalStateEvent.ON_RESTART ? STARTUP															
						: super.getNextState(module, event, param);
			}
		},
		STOP {
			@Override
			public StateBase<MessageFragment, NoException> getNextState(MessageFragment module, GenericId event,
					Object param) throws NoException {
				// Restarting from STOP returns straight to RUN unless the startup state is
				// DISCONNECT or no service is available, in which case STARTUP shows the
				// please-wait overlay.
				return event==LocalStateEvent.ON_START ? (module.isDisconnected() ? STARTUP : RUN)
						: event==LocalStateEvent.ON_RESTART ? STARTUP
						: super.getNextState(module, event, param);
			}
		},
		;

		/**
		 * Default for states that do not override: no transition for any event.
		 */
		@Override
		public StateBase<MessageFragment, NoException> getNextState(MessageFragment module, GenericId event,
				Object param) throws NoException {
			return null;
		}

		@Override
		public void entry(MessageFragment module, Object param) throws NoException {
		}

		@Override
		public void exit(MessageFragment module, Object param) throws NoException {
		}
 	}
	/**
	 * Current state, replaced by the value procStateEvent returns on each procEvent call.
	 */
	private MsgState mMsgState;

	@Override
	public void onStart() {
		super.onStart();
		// Feeds ON_START into the state machine after the framework start, so NONE or STOP can
		// leave their state.
		procEvent(LocalStateEvent.ON_START, null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// 一時停止時にBlueDialogFragmentのメッセージを閉じる
		FragmentManager fm = getFragmentManager();
		// Only dialogs that are BlueDialogFragment instances are asked to close their own message;
		// other dialog types are left as they are.
		for(String tag: mMsgTags){
			Fragment f = fm.findFragmentByTag(tag);
			if(f instanceof BlueDialogFragment){
				((BlueDialogFragment)f).closeSelfMessageOnPause();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		procEvent(LocalStateEvent.ON_STOP, null);
	}
	
	// ドロップダウンの状態に応じて表示・非表示の切り替え
	@Override
	public void onChildViewAdded(View parent, View child) {
		// Shows the overlay as soon as any dropdown child view is added.
		if(getView().getVisibility() != View.VISIBLE){
			getView().setVisibility(View.VISIBLE);
		}
	}	
	@Override
	public void onChildViewRemoved(View parent, View child) {
		ViewGroup vg = (ViewGroup)parent;
		// Hides the overlay only when the last child view is gone, so several stacked children
		// keep it visible.
		if(vg.getChildCount() == 0 && getView().getVisibility() == View.VISIBLE){
			// 子ビューがすべて消えているときは非表示にする
			getView().setVisibility(View.GONE);
		}	
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dispatches a click to every enabled child, letting each child's own click handler decide
		// how to close, and returns false so the touch is not consumed.
		ViewGroup dropdown = (ViewGroup)getView().findViewById(R.id.smartapp_dropdown_container);
		int total = dropdown.getChildCount();
		for(int i=0;i<total;i++){
			View child = dropdown.getChildAt(i);
			if(child.isEnabled()){
				// 単純に非表示にするわけではない
				// 子ビューのonClick()を呼び出す
				child.performClick();
			}
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getChangedConfigurations returns a bit mask of changed settings; only a layout-direction
		// change triggers the rebuild.
		int diffs = getUIManager().getChangedConfigurations(newConfig);
		if((diffs & ActivityInfo.CONFIG_LAYOUT_DIRECTION) != 0){
			doLayoutChanged();
		}
	}

	private void doLayoutChanged(){
		// Order matters: states are saved before the removal is queued, because
		// saveFragmentInstanceState needs the fragment still added; removal and re-add of each tag
		// share one transaction; restored dialogs stay detached until STARTUP's exit posts
		// showRestoredDialog. Dropdowns are removed in a separate child transaction and not
		// rebuilt.
		if(mMsgTags != null){
			destroyDropdown();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Map<String,DialogSaveState> states = saveDialogs(fm);
			destroyDialogs(fm, ft);
			restoreDialogs(fm, ft, states);
			if(!ft.isEmpty()){
				ft.commit();
				// 2個以上の「警告メッセージ」が表示要求された場合のフラグ管理　フラグを全てfalseにする
				Arrays.fill(isDialogMessageShow, false);
				Logger.d(TAG,"doLayoutChanged() - isDialogMessageShow All: false");
			}
			// Restart sends RUN or STOP back to STARTUP, which shows the please-wait overlay and
			// later reattaches the restored dialog.
			procEvent(LocalStateEvent.ON_RESTART, null);
		}
	}

	private Map<String,DialogSaveState> saveDialogs(FragmentManager fm){
		// Holds only dialogs that getDialogSaveState agreed to save; a tag with no fragment or a
		// null snapshot has no entry.
		Map<String,DialogSaveState> states = new HashMap<String,DialogSaveState>();
		for(String tag: mMsgTags){
			Fragment f = fm.findFragmentByTag(tag);
			if(f != null){
				DialogSaveState s = getDialogSaveState(fm, f);
				if(s != null){
					Logger.d(TAG, "save: " + tag + ":" + s);
					states.put(tag, s);
				}
			}
		}
		return states;
	}

	private void destroyDialogs(FragmentManager fm, FragmentTransaction ft){
		// Queues removal of every dialog found under a known tag, saved or not, on the caller's
		// transaction.
		for(String tag: mMsgTags){
			Fragment f = fm.findFragmentByTag(tag);
			if(f != null){
				ft.remove(f);
			}
		}
	}

	private void destroyDropdown(){
		// Uses the child manager because dropdowns live inside this fragment's container;
		// committed on its own and not recreated.
		FragmentManager fm = getChildFragmentManager();
		Fragment f = fm.findFragmentById(R.id.smartapp_dropdown_container);
		if(f != null){
			fm.beginTransaction().remove(f).commit();
		}
	}
	
	private void restoreDialogs(FragmentManager fm, FragmentTransaction ft,
			Map<String, DialogSaveState> states){
		// Each saved dialog is re-added under its old tag and immediately detached, so none is
		// visible until showRestoredDialog attaches one.
		for(String tag: mMsgTags){
			DialogSaveState ds = states.get(tag);
			if(ds != null){
				Logger.d(TAG, "restore: " + tag + ":" + ds);
				Fragment f = restoreDialog(ds);
				ft.add(f, tag);
				ft.detach(f);
				mRestored = true;
			}
		}
	}

	private void showRestoredDialog(){
		// Attaches only the first detached dialog in priority order and returns. Example: with
		// tags [A, B, C] and A and C restored, A is attached and flagged, and C stays detached
		// until closeDialog attaches the next existing dialog after A.
		if(mMsgTags != null){
			FragmentManager fm = getFragmentManager();
			for(String tag: mMsgTags){
				Fragment f = fm.findFragmentByTag(tag);
				if(f == null || !f.isDetached()) continue;
				
				fm.beginTransaction().attach(f).commitAllowingStateLoss();
				// 2個以上の「警告メッセージ」が表示要求された場合のフラグ管理　Tagをもとにフラグをtrueにする
				setDialogMessageShow(tag, true);
				return;
			}
		}
	}
	
	// DIALOG保存
	private DialogSaveState getDialogSaveState(FragmentManager fm, Fragment f){
		// A dialog is saved when it has no arguments or its arguments set SAVE_DIALOGSTATE true; a
		// dialog with arguments but without that flag returns null and is removed without being
		// rebuilt.
		DialogSaveState s = null;
		Bundle args = f.getArguments();
		if(args == null || args.getBoolean("SAVE_DIALOGSTATE", false)){
			s = new DialogSaveState();
			s.mFname = f.getClass().getName();
			s.mArguments = args;
			s.mSaveState = fm.saveFragmentInstanceState(f);
		}
		return s;
	}

	private Fragment restoreDialog(DialogSaveState ds){
		// Recreates the dialog by class name with the same argument Bundle, then hands it the
		// saved instance state so it reopens with its previous view state.
		Fragment f = Fragment.instantiate(getActivity(), ds.mFname, ds.mArguments);
		f.setInitialSavedState(ds.mSaveState);
		return f;
	}
	
	// ドロップダウン表示/非表示
	private void showDropdown(Fragment fragment, String tag, boolean allowStateLoss){
		if(fragment != null && !TextUtils.isEmpty(tag)){
			// Any existing two-line message dropdowns are removed in the same transaction that
			// adds the new dropdown, so they disappear together.
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			
			// 残ってる2Lineのメッセージを削除
			Fragment old_twoline_job = getChildFragmentManager().findFragmentByTag("MESSAGE_2LINE_JOB");
			if(old_twoline_job != null){
				Logger.d(TAG, "showDropdown() remove-old :" + old_twoline_job.getTag());
				ft.remove(old_twoline_job);
			}
			Fragment oldFr = getChildFragmentManager().findFragmentByTag("MESSAGE_2LINE");
			if(oldFr != null){
				Logger.d(TAG, "showDropdown() remove-old :" + oldFr.getTag());
				ft.remove(oldFr);
			}

			// Chosen from the incoming fragment's view; when that fragment has no view yet, the
			// default enter and exit pair is used.
			int[] animation = getDropdownAnimation(fragment);
			
			if(isResumed()){
				// Stops the minimized loop animation and resets the container's translation so the
				// new dropdown enters from its normal position.
				stopDropdownLoopAnimation();
				ViewGroup dropdown = (ViewGroup)getView().findViewById(R.id.smartapp_dropdown_container);
				dropdown.setTranslationX(0);
				dropdown.setTranslationY(0);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.setCustomAnimations(animation[0], animation[1])
				.replace(R.id.smartapp_dropdown_container, fragment, tag).commit();
			}else{
				// When not resumed, the dropdown is only added if the caller allowed state loss,
				// and without animation; otherwise the request is logged and dropped.
				if(allowStateLoss){
					ft.replace(R.id.smartapp_dropdown_container, fragment, tag)
					.commitAllowingStateLoss();
				}else{
					Logger.i(TAG, "ignore : UIEVENT_SHOW_DROPDOWN");
				}
			}
		}
	}
	private void closeDropdown(Fragment fragment, boolean remove){
		// When resumed and not asked to remove, the dropdown is hidden with a closing animation
		// but stays in the child manager, so UIEVENT_ISSHOW_DROPDOWN still finds it by tag;
		// otherwise it is removed at once with state loss allowed.
		if(fragment != null){
			Logger.d(TAG, "closeDropDwon:" + fragment.getTag());
			int[] animation = getDropdownAnimation(fragment);
			stopDropdownLoopAnimation();
			if(isResumed() && !remove){
				getChildFragmentManager().beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
				.setCustomAnimations(animation[0], animation[1])
				.hide(fragment).commit();
			}else{
				getChildFragmentManager().beginTransaction()
				.remove(fragment).commitAllowingStateLoss();
			}
		}
	}
	
	// Mini表示中はMini用のアニメーションを使う
	private int[] getDropdownAnimation(Fragment fragment){
		// Picks the mini enter and exit animations when the fragment's msg_mini_view is visible,
		// the case after hideDropdown has swapped in the mini button.
		int[] animArray = {R.anim.act_dropdown_enter_anim,
				R.anim.act_dropdown_exit_anim};
		if(fragment != null){
			View fragmentRoot = fragment.getView();
			if(fragmentRoot != null){
				View miniView  = fragmentRoot.findViewById(R.id.msg_mini_view);
				
				if( miniView != null && miniView.getVisibility() == View.VISIBLE ){
					animArray[0] = R.anim.act_dropdown_mini_enter_anim;
					animArray[1] = R.anim.act_dropdown_mini_exit_anim;
				}
			}
		}
		return animArray;
	}
	
	/**
	 * Outer animator whose repeat callback restarts the loop animator; both fields are nulled by
	 * stopDropdownLoopAnimation.
	 */
	private Animator mDropdownAnimationLoopContainer = null;
	/**
	 * Inner animator restarted on the fragment's view each time the container animator repeats.
	 */
	private Animator mDropdownAnimationLoop = null;
	
	/**
	 * ダイアログを隠し、Miniボタンを表示する Anim
	 */
	private void hideDropdown(final Fragment fragment){
		
		// Stored in the field before the loop starts, because the container animator's repeat
		// callback reads it from there.
		final Animator initLoopAnim = AnimatorInflater.loadAnimator(
				getUIManager().getSmartAppApplication(),
				R.anim.act_dropdown_hide_loop_anim);
		
		mDropdownAnimationLoop = initLoopAnim;

		Animator anim0 = AnimatorInflater.loadAnimator(
				getUIManager().getSmartAppApplication(),
				R.anim.act_dropdown_exit_anim);
		// Exit and mini-enter animations run on the same fragment view at the same time; the swap
		// to the mini button happens only when the exit animation ends.
		anim0.setTarget(fragment.getView());
		anim0.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator paramAnimator) 
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator paramAnimator) 
			{
			}
			
			@Override
			public void onAnimationEnd(Animator paramAnimator) 
			{
				View fragmentRoot = fragment.getView();
				if( fragmentRoot != null )
				{
					View miniBtn = fragmentRoot.findViewById(R.id.msg_mini_view);
					View retView = null;
					if( miniBtn == null )
					{
						Logger.d(TAG, "animation target miniBtn is null.");
					}
					else
					{
						// The mini button's view tag must hold the full-size view to hide; getTag
						// is cast to View and its visibility is changed.
						retView = (View)miniBtn.getTag();
						// Miniボタンを表示し、タグに保持したビューを隠す
						miniBtn.setVisibility(View.VISIBLE);
						retView.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onAnimationCancel(Animator paramAnimator) 
			{
			}
		});
		anim0.start();
		
		Animator anim1 = AnimatorInflater.loadAnimator(
				getUIManager().getSmartAppApplication(),
				R.anim.act_dropdown_mini_enter_anim);
		anim1.setTarget(fragment.getView());
		anim1.start();
		
		startDropdownLoopAnimation(fragment);
	}
	
	private void startDropdownLoopAnimation(final Fragment fragment)
	{
		// The container animator drives the loop: each repeat restarts mDropdownAnimationLoop on
		// the fragment's current view, so looping lasts only as long as this animator keeps
		// repeating.
		mDropdownAnimationLoopContainer = AnimatorInflater.loadAnimator(
				getUIManager().getSmartAppApplication(),
				R.anim.act_dropdown_hide_loop_container_anim);
		
		mDropdownAnimationLoopContainer.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator paramAnimator) 
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator paramAnimator) 
			{
				// If either field was cleared by stopDropdownLoopAnimation or the catch below, the
				// stop path ends and nulls whatever remains.
				if( mDropdownAnimationLoop != null && mDropdownAnimationLoopContainer != null )
				{
				    try
				    {
					    if( fragment.getView() == null )
					    {
							Logger.d(TAG, "animation target view is null");
					    }
					    else
					    {
							mDropdownAnimationLoop.setTarget(fragment.getView());
							mDropdownAnimationLoop.start();
					    }
				    }
				    catch( Exception e )
				    {
				    	e.printStackTrace();
				    	// Clearing both fields makes the next repeat go to the stop path instead
				    	// of retrying.
				    	mDropdownAnimationLoopContainer = null;
					    mDropdownAnimationLoop = null;
				    }
				}
				else
				{
					stopDropdownLoopAnimation();
				}
			}
			
			@Override
			public void onAnimationEnd(Animator paramAnimator) 
			{
			}
			
			@Override
			public void onAnimationCancel(Animator paramAnimator) 
			{
			}
		});
		mDropdownAnimationLoopContainer.setTarget(fragment.getView());
		mDropdownAnimationLoopContainer.start();
	}
	
	private void stopDropdownLoopAnimation()
	{
		// end() jumps each animator to its final state and the field is nulled, so the repeat
		// callback sees null and no further loop starts.
		if( mDropdownAnimationLoopContainer != null )
		{
			mDropdownAnimationLoopContainer.end();
			mDropdownAnimationLoopContainer = null;
		}
		if( mDropdownAnimationLoop != null )
		{
			mDropdownAnimationLoop.end();
			mDropdownAnimationLoop = null;
		}
	}
	
	private void restoreDropdown(final Fragment fragment){
		
		// The loop is stopped first so it does not keep animating the view while it is restored to
		// full size.
		stopDropdownLoopAnimation();
		
		Animator anim4 = AnimatorInflater.loadAnimator(
				getUIManager().getSmartAppApplication(),
				R.anim.act_dropdown_mini_exit_anim);
		// Mini-exit and restore-enter run together; the mini button is hidden and the tagged full
		// view shown only when the mini-exit animation ends.
		anim4.setTarget(fragment.getView());
		anim4.addListener(new AnimatorListener() 
		{
			@Override
			public void onAnimationStart(Animator paramAnimator) 
			{
			}

			@Override
			public void onAnimationRepeat(Animator paramAnimator) 
			{
			}

			@Override
			public void onAnimationEnd(Animator paramAnimator) {
				
				View fragmentRoot = fragment.getView();
				if( fragmentRoot == null )
				{
					Logger.d(TAG, "animation target view is null");
				}
				else
				{
					View miniBtn = fragmentRoot.findViewById(R.id.msg_mini_view);
					if( miniBtn == null )
					{
						Logger.d(TAG, "animation target miniBtn is null");
					}
					else
					{
						// Miniボタンを隠し、タグに保持したビューを表示する
						miniBtn.setVisibility(View.GONE);
						((View)miniBtn.getTag()).setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void onAnimationCancel(Animator paramAnimator) 
			{
			}
		});
		anim4.start();
		
		Animator anim5 = AnimatorInflater.loadAnimator(
				getUIManager().getSmartAppApplication(),
				R.anim.act_dropdown_restore_enter_anim);
		anim5.setTarget(fragment.getView());
		anim5.start();
	}
	
	private void showDialog(DialogFragment dialog, String tag, boolean allowStateLoss,final String messageId){
		// Requires a dialog and a non-empty tag; when not resumed the dialog is only shown if
		// state loss is allowed, otherwise it is logged and dropped.
		if(dialog != null && !TextUtils.isEmpty(tag)){
			if(isResumed() || allowStateLoss){
				
				if( dialog.getArguments() != null )
				{
					// The message id is written into the new dialog's arguments first, so
					// isSameMessage can compare it with the dialog already under this tag.
					dialog.getArguments().putString("DIALOG_MESSAGE_ID", messageId);
				}
				
				DialogFragment oldDf = (DialogFragment)getFragmentManager().findFragmentByTag(tag);
				// topFr is the first existing dialog with a higher-priority tag, nextFr the first
				// existing one with a lower-priority tag.
				Fragment topFr = getTopFragment(tag);
				Fragment nextFr = getNextFragment(tag);
				if( oldDf != null && isSameMessage(oldDf, dialog) ){
					//既に同じメッセージがあれば、何もしない。
					Logger.v(TAG, "isSameMessage -> return");
					// Returning before any transaction leaves flags and touchability unchanged
					// when the same message is already present.
					return;
				}
				
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				if(oldDf != null){
					ft.remove(oldDf);
				}
				if(nextFr != null){
					// The lower-priority dialog is detached so it waits behind the new one;
					// closeDialog attaches it again later.
					ft.detach(nextFr);
				}
				getUIManager().closeDropdownList();
				ft.add(dialog, tag);
				
				// 2個以上の「警告メッセージ」が表示要求された場合のフラグ管理　Tagをもとにフラグをtrueにする
				Logger.i(TAG,"showDialog: "+messageId);
				setDialogMessageShow(tag, true);

				if(topFr != null){
					// 2個以上の「警告メッセージ」が表示要求された場合のフラグ管理　上位のメッセージが表示中かどうかで処理をかえる
					if(isTopFragmentIsShow(tag)){
						Logger.i(TAG,"isDialogMessageShow: true, detach:"+messageId);

					// 上位のメッセージが表示中のときには、detachし、
					// フラグにfalseを立て、次のタイミングでの表示待ち状態にする
						ft.detach(dialog);
						
						// 2個以上の「警告メッセージ」が表示要求された場合のフラグ管理　Tagをもとにフラグをfalseにする
						setDialogMessageShow(tag, false);
					}
				}
				
				// ダイアログ表示中はタッチ禁止にしておく
				getUIManager().setTouchable(false);

				// A normal commit is used while resumed; otherwise state loss is accepted, which
				// only happens here when the caller allowed it.
				if(isResumed()){
					ft.commit();
				}else{
					ft.commitAllowingStateLoss();
				}
			}else{
				Logger.e(TAG,"ignore : UIEVENT_SHOW_DIALOG");
			}
		}
	}

	/**
	 * 2個以上の「警告メッセージ」が表示要求された場合のフラグ管理　設定
	 */
	private void setDialogMessageShow(final String tag, final boolean isShow){
		// 引数のTAGをもとに、フラグ配列中の該当フラグ数値を取得し、isShowを設定
		int target = mMsgTags.indexOf(tag);
		
		// A tag not in mMsgTags gives index -1 and only logs, leaving every flag unchanged.
		if( target >= 0 ){
			isDialogMessageShow[target] = isShow;
			
			Logger.d(TAG,"isDialogMessageShow[" + target + "] :" + isShow);
		}else{
			Logger.d(TAG,"tag index is illegal :" + target);
		}
	}

	private boolean isSameMessage(Fragment oldMsgFrg, Fragment newMsgFrg){
		
		// True only when both dialogs have arguments and both carry an equal non-null
		// DIALOG_MESSAGE_ID; a missing Bundle or id on either side counts as different.
		boolean result = false;
		Bundle oldBun = oldMsgFrg.getArguments();
		Bundle newBun = newMsgFrg.getArguments();
		if( oldBun != null && newBun != null){
			String oldMsg = oldBun.getString("DIALOG_MESSAGE_ID");
			String newMsg = newBun.getString("DIALOG_MESSAGE_ID");
			Logger.v(TAG,"oldMsg: "+oldMsg+" newMsg: "+newMsg);

			if(oldMsg != null && newMsg != null){
				if(oldMsg.equals(newMsg)){
					result = true;
				}
			}
		}else{
			Logger.v(TAG,"oldBundle: "+oldBun+" newBundle: "+newBun);
		}
		return result;
	}
	
	protected void closeDialog(DialogFragment dialog){
		if(dialog != null){
			// Looked up before the removal so the next lower-priority dialog can be attached in
			// the same transaction and flagged as shown.
			Fragment nextFr = getNextFragment(dialog.getTag());
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			
			ft.remove(dialog);
			// 2個以上の「警告メッセージ」が表示要求された場合のフラグ管理　Tagをもとにフラグをfalseにする
			setDialogMessageShow(dialog.getTag(), false);
			if(nextFr != null){
				ft.attach(nextFr);
				// 2個以上の「警告メッセージ」が表示要求された場合のフラグ管理　Tagをもとにフラグをtrueにする
				setDialogMessageShow(nextFr.getTag(), true);
			}
			
			if(isResumed()){
				ft.commit();
			}else{
				ft.commitAllowingStateLoss();
			}
			if(dialog.getArguments() != null){
				Logger.i(TAG,"closeDialog: "+dialog.getArguments().getString("DIALOG_MESSAGE_ID"));
			}
			
			// タッチ禁止解除
			getUIManager().setTouchable(true);

			// 全てのダイアログを閉じたことを通知する
			final Handler mHandler = new Handler();
			// Checked in a posted Runnable because the commit above is asynchronous; an immediate
			// isShowingDialog would still find the removed dialog by its tag.
			mHandler.post(
						new Runnable()
						{
							@Override
							public void run()
							{
								// 現在表示中のダイアログがなければ、全て消えたと判断
								if( !isShowingDialog() )
								{
									Logger.d(TAG, "UIEVENT_DIALOG_IS_ALL_CLOSED");
									getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_DIALOG_IS_ALL_CLOSED, null));
								}
							}
						});

		}
	}

	private Fragment getTopFragment(String tag){
		// Scans only tags ranked above the given one. Example: tags [A, B, C] and tag C gives n =
		// 2, checking A then B; an unknown tag gives n = -1 and returns null.
		int n = mMsgTags.indexOf(tag);
		FragmentManager fm = getFragmentManager();
		for(int i=0; i<n; i++){
			String t = mMsgTags.get(i);
			Fragment f = fm.findFragmentByTag(t);
			if( f != null ){
				return f;
			}
		}
		return null;
	}
	
	/**
	 * 2個以上の「警告メッセージ」が表示要求された場合のフラグ管理　上位のメッセージが表示中かどうかを返す
	 */
	private boolean isTopFragmentIsShow( String tag ){
		// Looks only at the shown flags, not at the FragmentManager, so a higher-priority dialog
		// that exists but is detached does not count.
		int n = mMsgTags.indexOf(tag);
		
		for(int i=0; i<n; i++){
			if( isDialogMessageShow[i] ){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 現在表示中のダイアログがあれば、true
	 * 全て閉じていたら、false
	 */
	public boolean isShowingDialog()
	{
		// Counts any dialog found under a known tag, whether attached or detached.
		FragmentManager fm = getFragmentManager();
		for(String tag: mMsgTags)
		{
			Fragment f = fm.findFragmentByTag( tag );
			if( f == null )
			{
				continue;
			}
			
			return true;
		}
		return false;
	}

	/**
	 * 最上位のダイアログがパラメータ配列内のタグであれば true
	 * それ以外、または全て閉じていたら、false
	 */
	public boolean isShowingDialog( String[] tags )
	{
		if( tags == null )
		{
			return false;
		}
		
		FragmentManager fm = getFragmentManager();
		// Only the first existing dialog in priority order is compared. Example: tags [A, B], both
		// present, argument [B] gives false because A is on top.
		for(String tag: mMsgTags)
		{
			Fragment f = fm.findFragmentByTag( tag );
			if( f == null )
			{
				continue;
			}
			
			for(String targetTag : tags )
			{
				// ターゲットのタグのダイアログがあれば true
				if( tag.equals( targetTag ) )
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 特定タグ（配列）のなかで、DialogFragmentが一つでもあれば、trueを返す
	 */
	public boolean isShowingTargetDialog(String[] tags){
		boolean isShowDialog = false;
		if(tags == null){
			return isShowDialog;
		}
		
		FragmentManager fm = getFragmentManager();
		// Unlike isShowingDialog(String[]), every existing dialog is compared, so a detached
		// lower-priority dialog also counts.
		for(String tag: mMsgTags){
			Fragment f = fm.findFragmentByTag( tag );
			if( f != null ){
				
				for(String targetTag :tags){
					if(tag.equals(targetTag)){
						isShowDialog = true;
					}
				}
			}
		}
		return isShowDialog;
	}

	@Override
	public Fragment getCurrentFragment(){
		// For each tag in priority order, checks the activity's manager first and then the child
		// manager, so a dropdown is returned only if it was added under one of the dialog tags.
		if(mMsgTags != null){
			FragmentManager fm = getFragmentManager();
			FragmentManager cfm = getChildFragmentManager();
			for(String tag: mMsgTags){
				Fragment f = fm.findFragmentByTag( tag );
				if( f != null ){
					return f;
				}
	
				f = cfm.findFragmentByTag( tag );
				if(f != null){
					return f;
				}
			}
		}
		return null;
	}
	
	private Fragment getNextFragment(String tag){
		// Scans only tags ranked below the given one; an unknown tag gives n = -1, so the scan
		// starts at index 0 and covers every tag.
		int n = mMsgTags.indexOf(tag);
		int size = mMsgTags.size();
		FragmentManager fm = getFragmentManager();
		for(int i=n+1; i<size; i++){
			String t = mMsgTags.get(i);
			Fragment f = fm.findFragmentByTag(t);
			if( f != null ){
				return f;
			}
		}
		return null;
	}

	/**
	 * Only the highest-priority existing dialog is considered; it is attached and flagged if
	 * detached, and the method returns after it either way.
	 */
	private void attachTopFragment(){
		FragmentManager fm = getFragmentManager();
		for(String tag: mMsgTags){
			Fragment f = fm.findFragmentByTag(tag);
			if(f == null) continue;
			
			if(f.isDetached()){
				fm.beginTransaction().attach(f).commit();
				// 2個以上の「警告メッセージ」が表示要求された場合のフラグ管理　Tagをもとにフラグをtrueにする
				setDialogMessageShow(tag, true);
			}
			return;
		}
	}

	private void showPleaseWait(){
		// ActionBarの上にしないといけないのでandroid標準の仕組みを使う
		Fragment f = getFragmentManager().findFragmentByTag("smartapp.pleasewait");
		if(f == null){
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(android.R.id.content, PleaseWaitFragment.newInstance(), "smartapp.pleasewait");
			ft.commitAllowingStateLoss();
			// Executing at once makes the fragment findable by tag right away, so a repeat call
			// does not add a second overlay.
			getFragmentManager().executePendingTransactions();
			getUIManager().closeDropdownList();
		}
	}
	private void closePleaseWait(){
		Fragment f = getFragmentManager().findFragmentByTag("smartapp.pleasewait");
		if(f != null){
			FragmentTransaction ft = getFragmentManager().beginTransaction();			
			ft.remove(f);
			ft.commitAllowingStateLoss();
			// Executing at once lets a following showPleaseWait see the overlay as gone.
			getFragmentManager().executePendingTransactions();
		}
	}

	protected void showClearAddress(){
		// The address-reload dialog is only shown while resumed; otherwise nothing is shown.
		if(isResumed()){
			Fragment f = new BlueDialogFragment.Builder()
					.setMessage(R.string.txid_scmn_d_adressbook_central_managed_or_restored_dest_reload_pls_wait)
					.build();
			((DialogFragment)f).show(getFragmentManager(), "smartapp.waitClearAddress");
		}
	}

	protected void closeClearAddress(){
		// dismissAllowingStateLoss lets this run from onCreate or a state exit even after state
		// was saved.
		DialogFragment df = (DialogFragment)getFragmentManager().findFragmentByTag("smartapp.waitClearAddress");
		if(df != null){
			df.dismissAllowingStateLoss();
		}
	}
	
	private boolean isRunning(){
		// True only when a service exists, its config change state is COMPLETED or INVALID, the
		// offline mode is neither CONDITIONAL_OFFLINE nor OFFLINE, and the startup state is RUN.
		boolean isRun = false;
		SmartAppService service = getUIManager().getAppService();
		if(service != null){
			SmartAppSystem system = service.getSystem();
			ConfigChangeState st = system.getConfigChangeState();
			if(st == ConfigChangeState.COMPLETED || st == ConfigChangeState.INVALID){
                OfflineMode mode = system.getOfflineMode();
                if( mode == OfflineMode.CONDITIONAL_OFFLINE || mode == OfflineMode.OFFLINE ){
                    // オフライン中は実行中としない
                } else {
                    SmartAppStartup startup = service.getStartup();
                    StartupState startupState = startup.getStartupState();
                    if(startupState == StartupState.RUN){
                        isRun = true;
                    }
                }
			} else {
				Logger.d(TAG, "Now waitting. Config change state:" + st);
			}
		}
		return isRun;
	}
	
	private boolean isAppStarted(Object param){
		// The parameter must be a ParamSet or null; null counts as not started.
		ParamSet arg = (ParamSet)param;
		return arg != null ? arg.getBoolean("APPSTARTED", false) : false;
	}

	private boolean isDisconnected(){
		// A missing service counts as disconnected, so STOP restarts through STARTUP when no
		// service is bound.
		SmartAppService service = getUIManager().getAppService();
		if(service != null){
			SmartAppStartup startup = service.getStartup();
			if(startup.getStartupState() != StartupState.DISCONNECT){
				return false;
			}
		}
		return true;
	}

	private void procEvent(GenericId evid, Object param){
        try{ 
        	// The state returned by StateUtils replaces the current state; NoException is caught
        	// only because the generic signature declares it.
        	mMsgState = (MsgState)StateUtils.procStateEvent(this, mMsgState, evid, param);
		} catch(NoException e){
			// NOP
		}
	}

	@Override
	protected GenericId[] getActions() {
		// Event ids this fragment subscribes to; getActionReceiver supplies the handler for each
		// from mUIEventMap.
		return new GenericId[]{
				UIEventId.UIEVENT_CHANGE_STATE,
				UIEventId.UIEVENT_REQUEST_RESTART,
				UIEventId.UIEVENT_RESTORE_COMPLETED,
				UIEventId.UIEVENT_CLOSE_SCREEN,
				UIEventId.UIEVENT_TRANSITION_ENTER,
				UIEventId.UIEVENT_TRANSITION_EXIT,
				UIEventId.UIEVENT_SHOW_DROPDOWN,
				UIEventId.UIEVENT_CLOSE_DROPDOWN,
				UIEventId.UIEVENT_HIDE_DROPDOWN,
				UIEventId.UIEVENT_RESTORE_DROPDOWN,
				UIEventId.UIEVENT_ISSHOW_DROPDOWN,
				UIEventId.UIEVENT_SHOW_DIALOG,
				UIEventId.UIEVENT_CLOSE_DIALOG,
				};
	}

	/**
	 * Anonymous EnumMap subclass filled in its instance initializer while this fragment is
	 * constructed; each receiver calls back into the enclosing instance.
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class){{
		put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent ev) {
				procEvent(LocalStateEvent.ON_CHANGE_STATE, ev.getParam());
			}
		});
		put(UIEventId.UIEVENT_REQUEST_RESTART, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent ev) {
				procEvent(LocalStateEvent.ON_RESTART, null);
			}
		});
		put(UIEventId.UIEVENT_RESTORE_COMPLETED, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent ev) {
				attachTopFragment();
			}
		});
		
		put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
			public void onReceiveUIEvent(UIEvent event) {
				if(event.getParam().get("FRAGMENT") instanceof Fragment){
					Fragment frg = (Fragment)event.getParam().get("FRAGMENT");
					// Only fragments owned by this fragment's child manager, that is dropdowns,
					// are closed here; this event closes with animation, while
					// UIEVENT_TRANSITION_EXIT removes at once.
					if(frg.getFragmentManager() == getChildFragmentManager()){
						Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");
						closeDropdown(frg, false);
					}
				}
			}
		});
		put(UIEventId.UIEVENT_TRANSITION_EXIT, new UIEventReceiver() {
			public void onReceiveUIEvent(UIEvent event) {
				if(event.getParam().get("FRAGMENT") instanceof Fragment){
					Fragment frg = (Fragment)event.getParam().get("FRAGMENT");
					if(frg.getFragmentManager() == getChildFragmentManager()){
						Logger.d(TAG, "UIEVENT_TRANSITION_EXIT");
						closeDropdown(frg, true);
					}
				}
			}
		});
		put(UIEventId.UIEVENT_SHOW_DROPDOWN, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.d(TAG, "UIEVENT_SHOW_DROPDOWN");
				Fragment f = (Fragment)event.getParam().get("FRAGMENT");
				String tag = event.getParam().getString("FRAGMENT_TAG",null);
				// State loss is refused unless the event sets FRAGMENT_ALLOW_STATELOSS.
				boolean isAllowStateLoss = event.getParam().getBoolean("FRAGMENT_ALLOW_STATELOSS", false);
				if( f != null )
				{
					Logger.d("", "show");
					showDropdown(f,tag, isAllowStateLoss);
				}
			}
		});
		put(UIEventId.UIEVENT_CLOSE_DROPDOWN, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.d(TAG, "UIEVENT_CLOSE_DROPDOWN");
				String tag = (String)event.getParam().getString("FRAGMENT_TAG", null);
				// Looked up in the child manager; if nothing has the tag, closeDropdown receives
				// null and does nothing.
				Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
				closeDropdown(fragment, false);
			}
		});
		
		put(UIEventId.UIEVENT_HIDE_DROPDOWN, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				// ミニマム化された場合、ドロップダウンをアイコンにする
				Logger.d(TAG, "UIEVENT_HIDE_DROPDOWN");
				Fragment f = (Fragment)event.getParam().get("FRAGMENT");
				// The fragment must already have a view, since every minimizing animation targets
				// it.
				if( f != null && f.getView() != null )
				{
					hideDropdown(f);
				}
			}
		});
		
		put(UIEventId.UIEVENT_RESTORE_DROPDOWN, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				// ミニマム化されたドロップダウンを元に戻す
				Logger.d(TAG, "UIEVENT_HIDE_DROPDOWN");
				Fragment f = (Fragment)event.getParam().get("FRAGMENT");
				// Same view requirement as hiding: the restore animations target the fragment's
				// view.
				if( f != null && f.getView() != null )
				{
					restoreDropdown(f);
				}
			}
		});
		
		put(UIEventId.UIEVENT_ISSHOW_DROPDOWN, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.d(TAG, "UIEVENT_ISSHOW_DROPDOWN");
				
				ParamSet param = event.getParam();
				String tag = (String)param.getString("FRAGMENT_TAG", null);
				Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
				if( fragment != null )
				{
					// Answers by writing RESULT into the event's own ParamSet; nothing is written
					// when no dropdown has the tag.
					param.putBoolean("RESULT", true);
				}
			}
		});
		
		put(UIEventId.UIEVENT_SHOW_DIALOG, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.d(TAG, "UIEVENT_SHOW_DIALOG");
				DialogFragment df = (DialogFragment)event.getParam().get("DIALOG_FRAGMENT");
				String tag = (String)event.getParam().getString("FRAGMENT_TAG", null);
				String messageId = (String)event.getParam().getString("DIALOG_MESSAGE_ID", null);
				boolean isAllowStateLoss = event.getParam().getBoolean("FRAGMENT_ALLOW_STATELOSS", false);
				// notifyEditorActionDone runs after this check, so it is called even when the
				// event carries no dialog.
				if(df != null ){
					showDialog(df, tag, isAllowStateLoss,messageId);
				}
				// ダイアログ表示を契機にエディタをクローズさせる
				getUIManager().notifyEditorActionDone();
			}
		});
		put(UIEventId.UIEVENT_CLOSE_DIALOG, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Logger.d(TAG, "UIEVENT_CLOSE_DIALOG");
				DialogFragment df = (DialogFragment)event.getParam().get("DIALOG_FRAGMENT");
				// When the event has no dialog object, it is looked up by FRAGMENT_TAG in the
				// activity's manager.
				if( df == null )
				{
					String tag = (String)event.getParam().getString("FRAGMENT_TAG", null);
					df = (DialogFragment)getFragmentManager().findFragmentByTag(tag);
				}
				if(df != null){
					closeDialog(df);
				}
			}
		});
	}};

	@Override
	protected UIEventReceiver getActionReceiver(GenericId actionId) {
		// EnumMap lookup; returns null for an id without a registered receiver.
		return mUIEventMap.get(actionId);
	}
}
