/*
 * Shows a popup for adding one destination to a transmission standby file, identified by the file
 * number passed to newInstance. On creation it pages through the file's current addresses with
 * GetStanbyFileAddressCommand, ten per request, and collects their address-book entry IDs in one
 * set for fax and one for IFax. The list adapter disables rows whose IDs are already in the set
 * for the current kind. While a page request is pending, mCommand is non-null, so the adapter
 * reports loading with zero rows and the data set observer keeps the progress bar up. On OK, the
 * chosen item is turned into a key/value map and sent as an add-address command, and the popup
 * then closes. UI events reach the handlers in two enum-keyed maps through getActionReceiver.
 */
package jp.co.velralio.advop.smartfax.ui.send_receive_result;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.address.AddressBookCaptionFragment;
import jp.co.velralio.advop.smartfax.ui.common.AbsAddressFragment;
import jp.co.velralio.advop.smartfax.ui.common.AddressBookAdapter;
import jp.co.velralio.advop.smartfax.ui.common.KeypadFragment;
import jp.co.velralio.advop.smartfax.ui.common.TopAddressBookAdapter;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateStandbyFileAddressRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileAddressResponseBody;

/**
 * Click handling here serves only the fax and IFax service buttons. onTouch returns false, so it
 * never consumes a touch event.
 */
public class ConfirmSendAddressTopFragment extends SmartAppFragment implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "SF:UI:SRR:CSATFrag";
	
	/**
	 * The keypad child is added under this tag. The transition receivers compare a fragment's tag
	 * with it to know when the keypad animation has finished.
	 */
	static final String TAG_FRAGMENT_KEYPAD = "FRAGMENT_STANBYFILE_KEYPAD";
	/**
	 * Argument key for the standby file number. onCreate reads it only when there is no saved
	 * state.
	 */
	static final String ARGS_FILE_NUMBER = "CSATF_FILE_NUMBER";
	static final float ALPHA_NORMAL_FLOAT = 1.0f;
	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;
	static final float ALPHA_NONE_FLOAT = 0.0f;
	
	/**
	 * Stays false until the data set observer reports the adapter as loaded or non-empty. It
	 * drives the progress bar, and the INQUIRE_USER_WAIT reply is its negation.
	 */
	boolean mListShown = false;
	/**
	 * Sent as FILE_NUMBER by both the page request and the add-address command. It stays empty if
	 * no arguments were supplied.
	 */
	String mStandbyDocNum =  "";
	
	TextView mFax_text;
	TextView mIFax_text1;
	TextView mIFax_text2;
	
	ImageView mFaxServiceButton;
	ImageView mIFaxServiceButton;
	ImageView mFaxServiceIcon;
	ImageView mIFaxServiceIcon;

	View mOkButton, mCancelButton;

	AbsListView mList;
	View mProgress;

	/**
	 * Fetched in onCreateView from the same application getter as mDestinationSettingDataHolder,
	 * and set to null in onDestroyView.
	 */
	FaxDestinationSettingDataHolder mHolder;
	LocalAddressBookAdapter mAdapter;

	FaxDestinationSettingDataHolder mDestinationSettingDataHolder;
	DestinationSetting mDestinationSetting;

	
	
	/**
	 * Snapshot of the application-wide selected kind, refreshed by the UPDATE_JOB_SETTING
	 * receiver. The adapter uses it to choose which added-set to check and to match the
	 * highlighted row.
	 */
	DestinationKind mDestinationKind;

	/**
	 * Created in onCreate and handed the adapter. The adapter's isSelectedItem and the OK handler
	 * both read its current address item.
	 */
	ConfirmSendAddressFragment mAddressFragment;
	
	/**
	 * Stores the file number in the fragment arguments, where onCreate picks it up.
	 */
	public static Fragment newInstance(String fileNumber) {
		Fragment fragment = new ConfirmSendAddressTopFragment();
		
		 Bundle args = new Bundle();
		 args.putString(ARGS_FILE_NUMBER, fileNumber);
		 fragment.setArguments(args);

		return fragment;
	}



	// onAttach()の実装は不要
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Child fragments are added only on first creation, because the child fragment manager
		// restores them on its own after a recreation.
		if (savedInstanceState == null) {
			 Bundle args = getArguments();
			 if (args != null) {
				 mStandbyDocNum = args.getString(ARGS_FILE_NUMBER, "");
			 }

			mAddressFragment = ConfirmSendAddressFragment.newInstance();

			// The keypad is added, then hidden in the same transaction, under TAG_FRAGMENT_KEYPAD,
			// so the SHOW_KEYPAD and CLOSE_KEYPAD receivers can find it by tag.
			Fragment keypad = KeypadFragment.newInstance(
					"FRAGMENT_ADDRESS_CONFIRM_SEND",
					-1, true, false, 1);
			
			// The caption fragment receives this fragment's tag. The SHOW_ADDRESSBOOK receiver
			// acts only on events whose FRAGMENT_TAG equals getTag().
			getChildFragmentManager().beginTransaction()
					.replace(R.id.smartfax_address, mAddressFragment, "FRAGMENT_ADDRESS_CONFIRM_SEND")
					.replace(R.id.smartfax_addressbook_caption, AddressBookCaptionFragment.newInstance(getTag()), "FRAGMENT_ADDRESSBOOK_CAPTION")
					.replace(R.id.smartfax_keypad, keypad, TAG_FRAGMENT_KEYPAD)
					.hide(keypad)
					.commit();
		}

		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder)app.getDestinationSettingDataHolder();
		
		mDestinationKind = destinationSetting.getSelectedDestinationKind();

		// A fresh adapter is built on each creation. The observer registered below turns every
		// data change into a setListShown call.
		mAdapter = new LocalAddressBookAdapter(getActivity(), getUIManager());
		// The local override ignores its argument and only calls notifyDataSetChanged.
		mAdapter.setDestinationSetting(destinationSetting.getDestinationSendConfirm());
		mAdapter.registerDataSetObserver(mDataSetObserver);

		mDestinationSettingDataHolder  = (FaxDestinationSettingDataHolder)getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
		mDestinationSetting  = mDestinationSettingDataHolder.getDestinationSendConfirm();

		mAddressFragment.setAdapterInstance(mAdapter);
		
		FaxUIManager uiManager = (FaxUIManager)getUIManager();
		if (uiManager == null) {
			Logger.e(TAG, "getUIManager is null!!");
		}else {
			// The sets are emptied before the first page request, so paging always starts at
			// offset 0 with no stale entry IDs.
			mFaxAddressSet.clear();
			mIFaxAddressSet.clear();
			
			// Requests the first page: offset 0, at most ten entries, no delay.
			// GetStanbyFileAddressCommand.onExecuted chains any further pages.
			requestGetStanbyFileAddress(0, MAX_ADDRESS_NUM, 0);

		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending page request and clears mCommand, so a late result no longer
		// triggers further paging. setUserWait(false) releases the wait that setListShown(false)
		// may have set.
		cancelGetStanbyFileAddress();
		getUIManager().setUserWait(false);
	}

	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs an address-book refresh deferred by UPDATE_ADDRESSBOOK while the fragment was not
		// resumed. Only the last deferred task is kept, and nulling it makes it run once.
		if (mResumeUpdate != null) {
			mResumeUpdate.run();
			mResumeUpdate = null;
		}
		
		changeEnableBackButton(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.smartfax_confirm_send_addresstop, container, false);

		// Set Title
		((TextView) rootView.findViewById(R.id.popup_title)).setText(R.string.txid_fax_add_dest_ttl);

		// Set List
		mList = (AbsListView) rootView.findViewById(android.R.id.list);
		mList.setVerticalFadingEdgeEnabled(true);
		mList.setOnItemClickListener(mOnItemClick);
		mList.setAdapter(mAdapter);
		
		// AndroidのバージョンがLollipop未満の場合、スペースが反転しないので強制反転（ハードコーディングなのが問題）
		if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Under RTL before Lollipop, a negative requested horizontal spacing is made positive,
			// e.g. -8 becomes 8. The cast assumes the inflated list is a GridView.
			GridView gridView = (GridView)mList;
			if (gridView.getRequestedHorizontalSpacing() < 0) {
				gridView.setHorizontalSpacing(-gridView.getRequestedHorizontalSpacing());
			}
		}

		mProgress = rootView.findViewById(android.R.id.progress);

		// Set OK-Button
		mOkButton = rootView.findViewById(R.id.popup_btok);
		mOkButton.setOnClickListener(mOnClickOk);

		// Set Cancel-Button
		mCancelButton = rootView.findViewById(R.id.popup_btcancel);
		mCancelButton.setOnClickListener(mOnClickCancel);

		// Set Fax-Button
		mFaxServiceButton = (ImageView) rootView.findViewById(R.id.select_fax);
		mIFaxServiceButton = (ImageView) rootView.findViewById(R.id.select_ifax);
		mFaxServiceIcon = (ImageView) rootView.findViewById(R.id.select_fax_icon);
		mIFaxServiceIcon = (ImageView) rootView.findViewById(R.id.select_ifax_icon);
		mFaxServiceIcon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_fax));
		mIFaxServiceIcon.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_service_ifax));
		
		mFax_text = (TextView) rootView.findViewById(R.id.select_fax_text);
		mIFax_text1 = (TextView) rootView.findViewById(R.id.select_ifax_text1);
		mIFax_text2 = (TextView) rootView.findViewById(R.id.select_ifax_text2);

		mFaxServiceButton.setOnClickListener(this);
		mIFaxServiceButton.setOnClickListener(this);
		
		
		GetStandbyFileAddressResponseBody data = null;
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		data = app.getTransmissionStanbyFileAddressData().getTransmissionStanbyFileList();
		List<String> ListAddr = mDestinationSettingDataHolder.getSupportedDestinationKindListAddr();
		
		// Three cases follow. Status true with "ifax" supported enables both buttons. Status
		// false, or no IFax support, hides both buttons and forces FAX. With no data or no status,
		// only the IFax button is hidden and FAX is forced.
		if (data != null && data.getMailAddressAddStatus() != null) {									// dataが取得でき、データ中にKEYが含まれている場合
			if (data.getMailAddressAddStatus() && ListAddr.contains("ifax")) {							// メールアドレスの存在チェック がTrueで IFaxサービスをサポートしている場合
			    setEnableFaxButton(true);
				setEnableIFaxButton(true);
			} else {																					// メールアドレスの存在チェック がFalseか IFaxサービスをサポートしていない場合
		    	setEnableFaxButton(false);
				setEnableIFaxButton(false);
				setDestinationKind(DestinationKind.FAX);
			}
		}else {																							// dataが取得できていない、またはデータ中にKEYが含まれていない場合
			setEnableIFaxButton(false);
			setDestinationKind(DestinationKind.FAX);
		}
		mHolder = (FaxDestinationSettingDataHolder)getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();

		// Each opening resets the confirm-send line to the default line.
		mHolder.setConfirmSendSelectedLine(mHolder.getDefaultSelectedLine());
		mAdapter.notifyDataSetChanged();

		// Clears the confirm-send address list, so each opening starts with nothing chosen.
		mHolder.getDestinationSendConfirmAddress().clear();

		// Must come after the buttons and mProgress are looked up, since updateView touches them.
		updateView();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mFaxServiceButton.setOnClickListener(null);
		mIFaxServiceButton.setOnClickListener(null);
		mFaxServiceButton = null;
		mIFaxServiceButton = null;

		mOkButton.setOnClickListener(null);
		mOkButton = null;
		mCancelButton.setOnClickListener(null);
		mCancelButton = null;
		mAdapter.destroy();
		mAdapter.unregisterDataSetObserver(mDataSetObserver);
		mAdapter = null;
		mProgress = null;
		mAddressFragment = null;
		getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_KYEPAD_SETTING, null));
		mHolder = null;

	}
	
	
	/**
	 * Mirrors the holder's selected kind onto the two buttons and sets progress visibility from
	 * mListShown. It then broadcasts UPDATE_JOB_SETTING, which this fragment also handles: it
	 * reloads the list for the kind and recomputes the OK state.
	 */
	void updateView() {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();

		if (destSetting.getSelectedDestinationKind() ==DestinationKind.IFAX) {
			mFaxServiceButton.setSelected(false);
			mIFaxServiceButton.setSelected(true);
		} else {
			mFaxServiceButton.setSelected(true);
			mIFaxServiceButton.setSelected(false);
		}

		// プログレスバーの表示 ※ SAMPLE
		if (mListShown) {
			mProgress.setVisibility(View.GONE);
		} else {
			mProgress.setVisibility(View.VISIBLE);
		}
		
		
		getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
	}

	
	/**
	 * Writes the kind into the application-wide holder before broadcasting, so the
	 * UPDATE_JOB_SETTING receiver reads the new value.
	 */
	void setDestinationKind(DestinationKind destination) {
		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxDestinationSettingDataHolder destSetting = (FaxDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
		destSetting.setSelectedDestinationKind(destination);
		
		getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
	}
	
	/**
	 * 隠す
	 */
	void closeSelf() {
		// Clears the confirm-send address list, then asks the UI manager to close this fragment,
		// which is passed as FRAGMENT.
		FaxDestinationSettingDataHolder dest = (FaxDestinationSettingDataHolder)getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
		dest.getDestinationSendConfirmAddress().clear();

		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
	}
	
	
	@Override
	protected GenericId[] getActions() {
		// Events this fragment subscribes to. Each one has a receiver in mUIEventMap or
		// mFaxUIEventMap, which getActionReceiver searches.
		return new GenericId[]{
				UIEventId.UIEVENT_INQUIRE_USER_WAIT,					 // 操作可//不可状態問合せ
				UIEventId.UIEVENT_TRANSITION_ENTER,
				UIEventId.UIEVENT_TRANSITION_EXIT,
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,				 // UIEVENT_ID_Job実行設定画面更新
				FaxUIEventId.UIEVENT_SHOW_KEYPAD,						 // キーパッド表示/非表示の切り替え
				FaxUIEventId.UIEVENT_CLOSE_KEYPAD,
				FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK,					 // アドレス帳のフレームページ表示/非表示
				FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK,					// アドレスリスト更新
				FaxUIEventId.UIEVENT_SELECT_STANBYFILE_ADDRESSBOOK,				// 宛先編集：登録件数更新
				FaxUIEventId.UIEVENT_CHANGE_DIRECT_INPUT_STATE,
		};
	}

	/**
	 * showAddressBook only acts when the fragment is resumed, hidden and the list is shown. The
	 * view guard keeps mProgress and the user-wait flag untouched once the view is gone, and user
	 * wait stays on while loading.
	 */
	void setListShown(boolean shown) {
		mListShown = shown;
		showAddressBook();

		if ( getView() != null ) {
			// プログレスバーの表示 ※ SAMPLE
			if (mListShown) {
				mProgress.setVisibility(View.GONE);
			} else {
				mProgress.setVisibility(View.VISIBLE);
			}

			getUIManager().setUserWait(!shown);
		}
	}

	// Faxボタン
    private void setEnableFaxButton(Boolean flag) {
    	
        // Disabling sets alpha to 0 rather than changing visibility, so the button disappears but
        // keeps its place in the layout.
        if(flag){
            mFaxServiceButton.setEnabled(true);
			// 明度を設定
			mFaxServiceButton.setAlpha(1f);
			// imageViewプロパティ
			mFaxServiceIcon.setAlpha(1f);
			// textViewプロパティ
			mFax_text.setAlpha(1f);
        }else{
            mFaxServiceButton.setEnabled(false);
			// 明度を設定
			mFaxServiceButton.setAlpha(0f);
			// imageViewプロパティ
			mFaxServiceIcon.setAlpha(0f);
			// textViewプロパティ
			mFax_text.setAlpha(0f);
        }
    }

	// IFaxボタン
	private void setEnableIFaxButton(Boolean flag) {

		// Same pattern as the fax button, but both IFax text lines are faded as well.
		if(flag){
			mIFaxServiceButton.setEnabled(true);
            // 明度を設定
            mIFaxServiceButton.setAlpha(1f);
            // imageViewプロパティ
            mIFaxServiceIcon.setAlpha(1f);
            // textViewプロパティ
            mIFax_text1.setAlpha(1f);
			mIFax_text2.setAlpha(1f);
		}else{
			mIFaxServiceButton.setEnabled(false);
            // 明度を設定
            mIFaxServiceButton.setAlpha(0f);
            // imageViewプロパティ
            mIFaxServiceIcon.setAlpha(0f);
            // textViewプロパティ
            mIFax_text1.setAlpha(0f);
			mIFax_text2.setAlpha(0f);
		}
	}

	/**
	 * Becomes false while the keypad is shown. Every row's isEnabled returns false then.
	 */
	private boolean isAddressBookClickable = true;

	/**
	 * Broadcasts SHOW_ADDRESSBOOK tagged "FRAGMENT_ADDRESSBOOK". This fragment's own receiver
	 * ignores it unless its tag matches. The notify makes the list re-evaluate isEnabled for every
	 * row.
	 */
	public void setEnabled(boolean b) {
		isAddressBookClickable = b;

		ParamSet param = new ParamSet();
		param.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESSBOOK");
		getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK, param));
		
		// 宛先リストを更新
		mAdapter.notifyDataSetChanged();
	}


	void showAddressBook() {
		if (isResumed() && isHidden() && mListShown) {
			// Slides this fragment in only when it is resumed, currently hidden and the list is
			// ready. Otherwise the call does nothing.
			getFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.setCustomAnimations(R.animator.addressbook_slidein, R.animator.addressbook_slideout)
					.show(this).commit();
		}
	}

	void hideAddressBook() {
		// commitAllowingStateLoss does not throw if the activity state has already been saved.
		getFragmentManager()
				.beginTransaction()
				.hide(this)
				.commitAllowingStateLoss();
	}

	
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Searches the general map first, then the fax map. EnumMap.get returns null for a key of
		// the other enum type, so each lookup misses cleanly.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if(receiver == null) {
			UIEventReceiver tmp = mFaxUIEventMap.get(action);
			receiver = tmp != null ? tmp : null;
		}
		return receiver;
	}
	
	
	private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{

			// アプリから操作可否状態の問い合わせに応答します。
			put(UIEventId.UIEVENT_INQUIRE_USER_WAIT, new UIEventReceiver() {

				// Answers RESULT true while the list is not yet shown, i.e. during loading. With
				// no view, RESULT is left unset for the caller's default.
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet params = event.getParam();
					if (params == null) {
						throw new NullPointerException("Paramters is null.");
					}

					if (getView() != null) {
						params.putBoolean("RESULT", !mListShown);
					}
				}

			});

			// 遷移完了: アニメーション終了時、フラグメントにより動作させる。
			put(UIEventId.UIEVENT_TRANSITION_ENTER, new UIEventReceiver() {
				// Turns touch back on once the keypad's show animation ends, undoing
				// setTouchable(false) in the SHOW_KEYPAD receiver.
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet params = event.getParam();
					if (params == null) {
						throw new NullPointerException("Paramter is null");
					}
					Fragment fragment = (Fragment)params.get("FRAGMENT");
					if (fragment != null) {
						if (TAG_FRAGMENT_KEYPAD.equals(fragment.getTag())) {
							getUIManager().setTouchable(true);
						}
					}
				}
			});

			// 遷移完了: アニメーション終了時、フラグメントにより動作させる。
			put(UIEventId.UIEVENT_TRANSITION_EXIT, new UIEventReceiver() {
				// Same for the keypad's hide animation, undoing setTouchable(false) in the
				// CLOSE_KEYPAD receiver.
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet params = event.getParam();
					if (params == null) {
						throw new NullPointerException("Paramter is null");
					}

					Fragment fragment = (Fragment)params.get("FRAGMENT");
					if (fragment != null) {
						if (TAG_FRAGMENT_KEYPAD.equals(fragment.getTag())) {
							getUIManager().setTouchable(true);
						}
					}
				}
			});

		}
	};
	
	final Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{

			// Reloads the address book filtered by "hasIFaxNum" or "hasFaxNum" for the current
			// kind. OK is enabled only when the address fragment is in FAX_NORMAL or IFAX_NORMAL
			// and is not empty.
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {

					SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
					FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder)app.getDestinationSettingDataHolder();
					mDestinationKind = destinationSetting.getSelectedDestinationKind();

					// fax番号登録のみアドレス帳
					if (mDestinationKind ==DestinationKind.IFAX) {
						mAdapter.updateAddressBook("hasIFaxNum", 0, false);
					}else{
						mAdapter.updateAddressBook("hasFaxNum", 0, false);
					}

					if (mAddressFragment != null && ((mAddressFragment.getState() == AbsAddressFragment.LocalState.FAX_NORMAL) || (mAddressFragment.getState() == AbsAddressFragment.LocalState.IFAX_NORMAL)) && !mAddressFragment.isEmpty() ) {
						setViewEnabled(mOkButton, true);
					} else {
						setViewEnabled(mOkButton, false);
					}
				}
			});

			// Touch stays off until TRANSITION_ENTER reports the keypad. setEnabled(false)
			// disables every list row while the keypad covers the list.
			put(FaxUIEventId.UIEVENT_SHOW_KEYPAD, new UIEventReceiver() {
				
				public void onReceiveUIEvent(UIEvent event) {
					getUIManager().setTouchable(false);
					FragmentManager manager = getChildFragmentManager();
					Fragment keypad = manager.findFragmentByTag(TAG_FRAGMENT_KEYPAD);
					if (keypad != null) {
						FragmentTransaction trans = manager.beginTransaction();
						trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						trans.setCustomAnimations(R.animator.keypad_slidein, R.animator.addressbook_fadeout);
						trans.show(keypad);
						trans.commit();
						setEnabled(false);
					}
				}
			});
		
			// Rows are re-enabled before the hide transaction. Touch returns on TRANSITION_EXIT
			// for the keypad.
			put(FaxUIEventId.UIEVENT_CLOSE_KEYPAD, new UIEventReceiver() {
				
				public void onReceiveUIEvent(UIEvent event) {
					getUIManager().setTouchable(false);
					FragmentManager manager = getChildFragmentManager();
					Fragment keypad = manager.findFragmentByTag(TAG_FRAGMENT_KEYPAD);
					setEnabled(true);
					if (keypad != null) {
						FragmentTransaction trans = manager.beginTransaction();
						trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
						trans.setCustomAnimations(R.animator.addressbook_fadein, R.animator.keypad_slideout);
						trans.hide(keypad);
						trans.commit();
					}
				}
			});
			
			// The event must carry params, since getString is called on them. A matching tag
			// reloads with the given ADDRESSBOOK_TAG (default 0) and no filter.
			put(FaxUIEventId.UIEVENT_SHOW_ADDRESSBOOK, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					String ftag = param.getString("FRAGMENT_TAG", null);
					if (getTag().equals(ftag)) {
						mAdapter.updateAddressBook(null, param.getInt("ADDRESSBOOK_TAG", 0), false);
					}
				}
			});
			
			// The first visible position is passed on so the refresh can keep the scroll place.
			// When not resumed, the task waits for onResume, and a newer event replaces an older
			// waiting task.
			put(FaxUIEventId.UIEVENT_UPDATE_ADDRESSBOOK, new UIEventReceiver() {

				public void onReceiveUIEvent(UIEvent event) {
					Runnable updateTask = new Runnable() {
						@Override
						public void run() {
							int pos = 0;
							if (mList != null) {
								pos = mList.getFirstVisiblePosition();
							}
							mAdapter.notifyUpdateAddressBook(pos);
						}
					};

					if (isResumed()) {
						updateTask.run();
					} else {
						mResumeUpdate = updateTask;
					}
				}
			});

			// COUNT is -1 while a page request is pending, since the sets are incomplete.
			// Otherwise it is 0 or 1; e.g. kind FAX with the entry ID in mFaxAddressSet gives 1.
			put(FaxUIEventId.UIEVENT_SELECT_STANBYFILE_ADDRESSBOOK, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet params = event.getParam();
					if (params == null) {
						throw new NullPointerException("parameters is null.");
					}

					DestinationKind kind = (DestinationKind)params.get("DESTINATION_KIND");
					String entryId = params.getString("ENTRY_ID", null);

					int count = -1;
					if (mCommand == null) {

						count = 0;
						if (kind == DestinationKind.FAX && mFaxAddressSet.contains(entryId)) {
							++count;
						}
						if (kind == DestinationKind.IFAX && mIFaxAddressSet.contains(entryId)) {
							++count;
						}
					}

					params.putInt("COUNT", count);
				}

			});

			// Applies the same OK rule as UPDATE_JOB_SETTING whenever the direct-input state
			// changes.
			put(FaxUIEventId.UIEVENT_CHANGE_DIRECT_INPUT_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "mState: " + (mAddressFragment != null ? mAddressFragment.getState() : null));

					if (mAddressFragment != null && ((mAddressFragment.getState() == AbsAddressFragment.LocalState.FAX_NORMAL) || (mAddressFragment.getState() == AbsAddressFragment.LocalState.IFAX_NORMAL)) && !mAddressFragment.isEmpty()) {
						setViewEnabled(mOkButton, true);
					} else {
						setViewEnabled(mOkButton, false);
					}
				}
			});
			
		}
	};
	
	Runnable mResumeUpdate = null;


	/**
	 * Returns the sole entry only when the array holds exactly one. An array of two, or none,
	 * gives null.
	 */
	Entry getEntry(ParamSet params) {
		Entry[] entries = (Entry[]) params.get("ADDRESSBOOK_ENTRIES");
		if (entries != null && entries.length == 1) {
			for (Entry e : entries) {
				return e;
			}
		}
		return null;
	}


	final View.OnClickListener mOnClickOk = new View.OnClickListener() {
		public void onClick(View v) {
			// Acts only when the button is enabled and visible, so a disabled OK is inert even if
			// onClick is called directly.
			if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
				Buzzer.play(0);

				FaxSendConfirmDestinationSetting mitem = mAddressFragment.getAddressItem();

				// Closes the keypad without animation before the popup closes or the command
				// starts.
				getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CLOSE_KEYPAD_NOANIMATION, null));
	
				// With no chosen item, OK behaves like Cancel.
				if( mitem == null){
					closeSelf();
				}else {

					// A LinkedHashMap keeps keys in insertion order. A manual fax becomes
					// destinationType, optional addressName, destinationKind, then faxAddressInfo.
					Map<String, Object> map_standby = new LinkedHashMap<String, Object>();

					if (mitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.MANUAL) {

						Map<String, Object> address_info = new LinkedHashMap<String, Object>();

						map_standby.put("destinationType", "manual");

						if (mitem.getLdapName() != null) {
							map_standby.put("addressName", mitem.getLdapName());
						}

						// The kind is compared as its string value. Optional fax fields are added
						// only when non-null and non-empty, so an empty sepCode is left out; line
						// is added whenever it is non-null.
						if (mitem.getDestinationKind().equals(DestinationKind.FAX.getValue())) {
							address_info.put("faxNumber", mitem.getFaxNumber());
							if (mitem.getLine() != null) {
								address_info.put("line", mitem.getLine().getValue());
							}

							if (mitem.getPwdPassword() != null && !mitem.getPwdPassword().equals("")) {
								address_info.put("pwdPassword", mitem.getPwdPassword());
							}

							if (mitem.getSepCode() != null && !mitem.getSepCode().equals("")) {
								address_info.put("sepCode", mitem.getSepCode());
							}

							if (mitem.getSidPassword() != null && !mitem.getSidPassword().equals("")) {
								address_info.put("sidPassword", mitem.getSidPassword());
							}

							if (mitem.getSubAddress() != null && !mitem.getSubAddress().equals("")) {
								address_info.put("subAddress", mitem.getSubAddress());
							}

							if (mitem.getSubCode() != null && !mitem.getSubCode().equals("")) {
								address_info.put("subCode", mitem.getSubCode());
							}

							if (mitem.getUUI() != null && !mitem.getUUI().equals("")) {
								address_info.put("uui", mitem.getUUI());
							}

							map_standby.put("destinationKind", DestinationKind.FAX.getValue());
							map_standby.put("faxAddressInfo", address_info);
						} else if (mitem.getDestinationKind().equals(DestinationKind.IFAX.getValue())) {

							// mailAddress is always put, even if null. directSmtp is added only
							// when set.
							address_info.put("mailAddress", mitem.getMailAddress());

							if (mitem.getDirectSmtp() != null) {
								address_info.put("directSmtp", mitem.getDirectSmtp());
							}

							map_standby.put("destinationKind", DestinationKind.IFAX.getValue());
							map_standby.put("mailAddressInfo", address_info);
						}

					} else {
						// An address-book item sends only its kind and entry ID. With a null or
						// unrecognised kind, only destinationType is sent.
						AddressbookDestinationSetting aitem = mitem.getAddressbookDestinationSetting();

						map_standby.put("destinationType", "addressbook");

						String destination = aitem.getDestinationKind();
						if (destination != null) {
							if (destination.equals(DestinationKind.FAX.getValue())) {
								map_standby.put("destinationKind", DestinationKind.FAX.getValue());
								map_standby.put("entryId", aitem.getEntryId());
							} else if (destination.equals(DestinationKind.IFAX.getValue())) {
								map_standby.put("destinationKind", DestinationKind.IFAX.getValue());
								map_standby.put("entryId", aitem.getEntryId());
							}
						}

					}

					// The map is wrapped in the request body alongside the same file number used
					// for paging.
					ParamSet param = new ParamSet();
					param.put("FILE_NUMBER", mStandbyDocNum);
					param.put("ADD_ADDRESS_LIST", new CreateStandbyFileAddressRequestBody(map_standby));
					SmartAppCommand command = new SmartAppCommand(SmartFaxCmdId.REQUEST_ADD_TX_STANBY_FILE_ADDRESS, param) {

						@Override
						protected void onExecuted() {
							// Success broadcasts the detail-view update and the address-added
							// notice. Success or failure, the job settings are refreshed and the
							// popup closes.
							ParamSet ret = getResults();

							boolean result = ret.getBoolean("RESULT", false);
							if (result) {
								getUIManager().sendUIEvent(
										new UIEvent(getActivity(),
												FaxUIEventId.UIEVENT_UPDATE_VIEW_CONF_DETAIL_SENDING, // 詳細：送信時詳細表示への更新
												null));

								getUIManager().sendUIEvent(
										new UIEvent(getActivity(),
												FaxUIEventId.UIEVENT_SEND_DOC_ADDRESS_ADD, // 宛先編集ﾒﾆｭｰ遷移通知 //宛先編集から宛先を追加したとき
												null));
							} else {
								Logger.d(TAG ,"failed to add address.");
							}

							getUIManager().sendUIEvent(
									new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
											null));
							closeSelf();
						}
					};

					// Without an app service the command never runs and the popup stays open.
					SmartFaxService service = (SmartFaxService)getUIManager().getAppService();
					if (service != null) {
						service.executeCommand(command);
					}
				}
			}
		}
	};

	final View.OnClickListener mOnClickCancel = new View.OnClickListener() {
		public void onClick(View v) {
			// Same enabled-and-visible guard as OK. Cancel discards the selection through
			// closeSelf.
			if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
				// 操作通知
				Buzzer.play(0);

				getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_CLOSE_KEYPAD_NOANIMATION, null));

				closeSelf();
			}

		}
	};

	DataSetObserver mDataSetObserver = new DataSetObserver() {
		public void onChanged() {
			// The list shows once the adapter is not loading or has items. While a request is
			// pending the adapter reports loading and zero rows, so the progress bar and user wait
			// stay on until paging ends.
			setListShown((!mAdapter.isLoading() || !mAdapter.isEmpty()));
		}
	};

	// アドレス帳の宛先を選択し、宛先欄へ追加する
	AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Disabled rows are groups, entries already in the file for this kind, or any row
			// while the keypad is open. They are ignored.
			if (!view.isEnabled()) {
				return;
			}

			// Clicks during a keypad animation are dropped, because the UI manager is untouchable
			// then.
			if (!getUIManager().isTouchable()) {
				Logger.d(TAG, "Ignore Click");
				return;
			}

			// 操作通知
			Buzzer.play(0);

			// The entry is set as the address fragment's selection and is also sent as an
			// add-from-address-book event with DUP_REMOVE. The notify repaints highlighting
			// through isSelectedItem.
			Entry selected = mAdapter.getItem(position);
			if (selected != null) {
				mAddressFragment.setSelectAddressItem(selected);

				ParamSet param = new ParamSet();
				param.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESS_CONFIRM_SEND");
				param.put("ADDRESSBOOK_ENTRIES", new Entry[]{ selected });
				param.put("ADD_ADDRESS_OPTION", EnumSet.of(FaxUIEventId.AddAddressOption.DUP_REMOVE));
				getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK, param));

				// 宛先リストを更新
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The button selection is updated at once. setDestinationKind then stores the kind and
		// triggers the list reload.
		switch (v.getId()) {
			case R.id.select_fax :
				// 操作通知
				Buzzer.play(0);
				mFaxServiceButton.setSelected(true);
				mIFaxServiceButton.setSelected(false);
				// 宛先変更
				setDestinationKind(DestinationKind.FAX);
				break;

			case R.id.select_ifax :
				// 操作通知
				Buzzer.play(0);
				mFaxServiceButton.setSelected(false);
				mIFaxServiceButton.setSelected(true);
				// 宛先変更
				setDestinationKind(DestinationKind.IFAX);
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Page size for the standby-file address requests.
	 */
	private static final int MAX_ADDRESS_NUM = 10;
	/**
	 * One page request. mOffset is kept so a busy retry repeats the same page and the next page
	 * starts after it.
	 */
	private class GetStanbyFileAddressCommand extends SmartAppCommand {

		final int mOffset;

		public GetStanbyFileAddressCommand(int offset, int num) {
			super(SmartFaxCmdId.REQUEST_GET_TX_STANBY_FILE_ADDRESS_LIST, new ParamSet());
			ParamSet params = getParams();
			params.putString("FILE_NUMBER", mStandbyDocNum);
			params.putInt("OFFSET", offset);
			params.putInt("NUM", num);
			mOffset = offset;
		}

		// SFアプリにコマンドを正常に実行させることが出来た時、SFアプリから通知頂く
		@Override
		protected void onExecuted() {
			// Cleared first, so isLoading and getCount reflect completion. A chained request sets
			// mCommand again before the final notify, so the list stays in its loading state until
			// the last page.
			mCommand = null;

			ParamSet ret = getResults();

			boolean result = ret.getBoolean("RESULT", false);
			// On failure, doCommandError retries only a busy error. Any other error ends paging
			// with whatever the sets hold.
			if (!result) {
				SmartAppCmdId.ErrorReason reason = (SmartAppCmdId.ErrorReason) ret.get("ERROR_REASON");
				doCommandError(reason);
				notifyDataSetChanged();
				return ;
			}

			GetStandbyFileAddressResponseBody data = null;
			data = (GetStandbyFileAddressResponseBody)ret.get("GET_ADDRESS_LIST");
			if (data == null) {
				throw new NullPointerException("GET_ADDRESS_LIST is null.");
			}

			GetStandbyFileAddressResponseBody.StandbyFileAddressArray array = data.getTransmissionStandbyFileAddressLists();
			if (array != null) {
				for (GetStandbyFileAddressResponseBody.StandbyFileAddress item: array) {
					// Only address-book destinations are recorded. Manual destinations have no
					// entry ID to match against list rows.
					if ("addressbook".equals(item.getDestinationType())) {
						if (DestinationKind.FAX.getValue().equals(item.getDestinationKind())) {
							mFaxAddressSet.add(item.getEntryId());
						}else if (DestinationKind.IFAX.getValue().equals(item.getDestinationKind())) {
							mIFaxAddressSet.add(item.getEntryId());
						}
					}
				}
			}else{
				// A page without an address array ends the paging here after notifying the
				// adapter, so the sets keep only what earlier pages supplied.
				notifyDataSetChanged();
				return ;
			}

			int addressCount = data.getAddressCount();
			// Example: offset 10 with 10 items and an addressCount of 25 gives 20, so offset 20 is
			// requested next. A page of 5 then gives 25, and paging stops.
			int num = mOffset + array.size();

			Logger.i(TAG, "GetStanbyFileAddress: " + num + "/" + addressCount);

			if (num < addressCount) {
				requestGetStanbyFileAddress(num, MAX_ADDRESS_NUM, 0);
			}

			notifyDataSetChanged();
		}

		/**
		 * A cancelled command clears mCommand, so the adapter stops reporting loading.
		 */
		protected void onCanceled() {
			mCommand = null;
		}

		// SFアプリにコマンドを正常に実行させることが出来なかった時、SFアプリから通知頂く
		private void doCommandError(SmartAppCmdId.ErrorReason reason) {

			// タイムオーバーの場合、即時リトライ
			if (reason == SmartAppCmdId.ErrorReason.SYSTEM_BUSY_ERROR) {
				Logger.i(TAG, "RETRY: GetStanbyFileAddress");
				// A busy error retries the same offset after 100 ms through the delayed path.
				requestGetStanbyFileAddress(mOffset, MAX_ADDRESS_NUM, 100);
			}
		}

		private void notifyDataSetChanged() {
			// Skipped once the view is gone, because the adapter and list are released in
			// onDestroyView.
			if (getView() != null) {
				getUIManager().sendUIEvent(new UIEvent(null, FaxUIEventId.UIEVENT_UPDATE_STANBYFILE_ADDRESSBOOK ,null));
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * At most one page request is tracked. A non-null value means loading to the adapter and makes
	 * the standby-file count query reply -1.
	 */
	private SmartAppCommand mCommand = null;

	/**
	 * timeout 0 runs the command at once. Otherwise it is posted to a Handler on the calling
	 * thread's looper and executed only if it is still current and not cancelled.
	 */
	private void requestGetStanbyFileAddress(final int offset, final int num, final int timeout) {
		final SmartFaxService service = (SmartFaxService)getUIManager().getAppService();

		if (service != null) {
			service.getAppReset().startTimer(null);

			mCommand = new GetStanbyFileAddressCommand(offset, num);

			if (timeout == 0) {
				service.executeCommand(mCommand);
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mCommand != null && !mCommand.isCanceled()) {
							service.executeCommand(mCommand);
						}
					}
				}, timeout);
			}
		}
	}

	/**
	 * Cancelling also clears mCommand, so a delayed retry already posted finds null and does
	 * nothing.
	 */
	private void cancelGetStanbyFileAddress() {
		if (mCommand != null) {
			mCommand.cancel();
			mCommand = null;
		}
	}

	/**
	 * Entry IDs already in the standby file, split by kind, filled page by page.
	 */
	private Set<String> mFaxAddressSet = new HashSet<String>();
	private Set<String> mIFaxAddressSet = new HashSet<String>();

	// 宛先が選択されているか判定するための、内部クラス
	class LocalAddressBookAdapter extends TopAddressBookAdapter {

		public LocalAddressBookAdapter(Activity activity, UIManager manager) {
			super(activity, manager, AddressBookAdapter.IconType.DESTINATION_KIND, "address", 0);
		}

		public void setDestinationSetting(DestinationSetting destSetting) {
			notifyDataSetChanged();
		}

		/**
		 * A row is highlighted only when the chosen item comes from the address book, has the same
		 * entry ID, and matches the current kind. Manual items never highlight a row.
		 */
		@Override
		protected boolean isSelectedItem(Entry entry) {
			boolean selected = false;

			FaxSendConfirmDestinationSetting mitem = mAddressFragment.getAddressItem();

			if( mitem != null && mitem.getDestType() == FaxSendConfirmDestinationSetting.DestType.ADDRESS
				&& TextUtils.equals(entry.getEntryId(), mitem.getAddressbookDestinationSetting().getEntryId())
				&& TextUtils.equals(mDestinationKind.getValue(), mitem.getAddressbookDestinationSetting().getDestinationKind())){
				selected = true;
			}

			return selected;
		}

		@Override
		public boolean isEnabled(int position) {
			Entry e = getItem(position);
			// All three conditions must hold: the keypad is closed, the row is not a group, and
			// the entry is not already in the file for the current kind.
			return (isAddressBookClickable && !isGroup(e) && !isAddedItem(e));
		}

		public void clearSelectDest() {
			notifyDataSetChanged();
		}

		private boolean isAddedItem(Entry e) {
			// For any kind other than FAX or IFAX, nothing counts as added.
			if (mDestinationKind == DestinationKind.FAX) {
				return mFaxAddressSet.contains(e.getEntryId());
			}else if (mDestinationKind == DestinationKind.IFAX) {
				return mIFaxAddressSet.contains(e.getEntryId());
			}
			return false;
		}

		protected void setAddressBookCaption(Map<Integer, Tag> tagMap) {

			// The tag map goes to the caption fragment, addressed by its fragment tag.
			ParamSet param = new ParamSet();
			param.putString("FRAGMENT_TAG", "FRAGMENT_ADDRESSBOOK_CAPTION");
			param.put("ADDRESSBOOK_TAGLIST", tagMap);
			getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_SET_ADDRESSBOOK_CAPTION, param));
		}

		@Override
		public boolean isLoading() {
			// A pending page request counts as loading even if the base adapter has finished.
			return mCommand != null ? true : super.isLoading();
		}

		@Override
		public int getCount() {
			// Zero rows while a request is pending, so no row is shown before the added-sets are
			// complete.
			return mCommand != null ? 0 : super.getCount();
		}
	}

	public AddressbookDestinationSetting getConfirmItem(int index){

		AddressbookDestinationSetting tItem = null;

		// Returns null when there is no setting or the entry at index is not an address-book
		// destination.
		if( mDestinationSetting != null && mDestinationSetting.get(index) instanceof  AddressbookDestinationSetting){
			tItem = ((AddressbookDestinationSetting)mDestinationSetting.get(index));
		}

		return tItem;
	}


	@Override
	protected void onBackPressed() {
		// Back handling is given mCancelButton, which onDestroyView sets to null.
		Utils.doBackPressed(mCancelButton);
	}

}
