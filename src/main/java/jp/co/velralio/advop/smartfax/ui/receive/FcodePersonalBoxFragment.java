/*
 * Lists a user's F code/personal fax boxes in a grid, fetched from the fax service, and prepares a
 * manual print of the chosen box's stored file. onCreateView builds the adapter and sends
 * GetFcodePersonalBoxCommand, whose onExecuted refills the grid through updateListView. Tapping a
 * row either selects it or, for a password-locked box, opens a password dialog. The dialog's OK
 * event runs a password-check command, whose result selects the box or shows an error dialog that
 * loops back to the password input. The fields mSelectedPosition, mPasswordPosition and mPassword
 * carry state across these steps, and updateStartButton reports the current choice upward. A
 * job-end state change triggers a fresh fetch, and onDestroyView resets this state and the box
 * settings in the shared setting holder.
 */
package jp.co.velralio.advop.smartfax.ui.receive;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.common.PasswordInputFragment;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFcodePersonalBoxResponseBody;

public class FcodePersonalBoxFragment extends SmartAppFragment {

	/**
	 * ログタグ.
	 */
	private static final String TAG = "UI:RC:FPBF";

	/**
	 * 暗い画像の透明度.
	 */
	static final float		ALPHA_HALF_BRIGHT_FLOAT = 0.3f;

	/**
	 * 通常画像の透明度.
	 */
	static final float		ALPHA_NORMAL_FLOAT = 1.0f;

	/**
	 * 未選択を表す番号.
	 */
	static final int		NOT_SELECTED = -1;

	/**
	 * ジョブ終了状態.
	 */
	static final Set<FaxJobState> JOB_END_STATUS = EnumSet.of(
			FaxJobState.COMPLETED,
			FaxJobState.CANCELED,
			FaxJobState.ABORTED
			);

	/**
	 * ローカルイベントID.
	 */
	enum LocalEventId implements GenericId {
		/** パスワード入力ダイアログの"OK"ボタン. */
		NOTIFY_PASSWORD_OK_BUTTON,
		/** エラーダイアログの"確認"ボタン. */
		NOTIFY_RETRY_PASSWORD
	}

	/**
	 * FloatingFragment.
	 */
	private static Fragment mFloatingFragment = null;

	/**
	 * GridView.
	 */
	GridView	mGridView = null;

	/**
	 * Adapter.
	 */
	FcodePersonalBoxAdapter		mAdapter = null;

	/**
	 * Fcode/個人BOX情報.
	 */
	ArrayList<GetFcodePersonalBoxResponseBody.FcodePersonalBox> mFcodePersonalBoxTable = null;

	/**
	 * 選択位置.
	 */
	int							mSelectedPosition = NOT_SELECTED;

	/**
	 * パスワード入力画面を表示した位置.
	 */
	int							mPasswordPosition = NOT_SELECTED;

	/**
	 * パスワード入力値.
	 */
	String						mPassword = null;

	/**
	 * Back-arrow view; kept so onBackPressed can hand it to the shared back helper and so
	 * onDestroyView can detach its listener.
	 */
	View		mBackButton = null;

	/**
	 * 本画面のインスタンスを返す.
	 *
	 * @return 本画面のインスタンス
	 */
	public static Fragment newInstance() {
		FcodePersonalBoxFragment fragment = new FcodePersonalBoxFragment();

		return fragment;
	}

	/**
	 * Lists every event this screen subscribes to; each id must have a receiver in one of the
	 * three maps searched by getActionReceiver, otherwise the lookup yields null.
	 */
	@Override
	protected GenericId[] getActions() {
		return new GenericId[]{
				UIEventId.UIEVENT_CHANGE_STATE,							// 上位からの通知イベント
				LocalEventId.NOTIFY_PASSWORD_OK_BUTTON,                 // 内部からの通知イベント
				LocalEventId.NOTIFY_RETRY_PASSWORD,                 // 内部からの通知イベント
				FaxUIEventId.UEVENT_CLICK_STARTBUTTON_FCODE_PERSONAL_BOX,    // 上位からの通知イベント
				FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,				// 上位からのフラグメント表示要求イベント
				FaxUIEventId.UIEVENT_FAX_RESET_OPERATION		// 上位からのリセット要求
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Tries the common map, then the local map, then the fax map; EnumMap.get returns null for
		// a key of another enum type rather than throwing, which is what lets the chain fall
		// through.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver == null) { // ローカルイベント
			receiver = mLocalUIEventMap.get(action);
		}
		if (receiver == null) { // SmartFax固有イベント
			receiver = mFaxUIEventMap.get(action);
		}
		return receiver;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.d_fax08_fcodebox, container, false);

		mBackButton = view.findViewById(R.id.icon_pict_arrowleft);
		mBackButton.setOnClickListener(new OnClickBack());

		// タイトルの表示処理
		TextView textView = (TextView)view.findViewById(R.id.fax_fcode_title_text);
		textView.setText(R.string.txid_fax_rx_btn_personal_box);

		// ガイダンスの表示処理
		textView = (TextView)view.findViewById(R.id.fax_fcode_guidance_text);
		textView.setText(R.string.txid_fax_personal_box_guidance);

		// F codeの設定
		if (mFcodePersonalBoxTable == null) {
			// The table is created only if absent and handed to the adapter as its backing list;
			// later fetches copy entries into that list through updateListView instead of swapping
			// it.
			mFcodePersonalBoxTable = new ArrayList<GetFcodePersonalBoxResponseBody.FcodePersonalBox>();
		}

		mGridView = (GridView) view.findViewById(android.R.id.list);
		// Only for a right-to-left layout on a platform older than Lollipop, a positive requested
		// spacing is negated: 8 becomes -8, while 0 or a negative value is left unchanged.
		if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (mGridView.getRequestedHorizontalSpacing() > 0) {
				mGridView.setHorizontalSpacing(-mGridView.getRequestedHorizontalSpacing());
			}
		}
		mAdapter = new FcodePersonalBoxAdapter(getActivity().getApplicationContext(), mFcodePersonalBoxTable);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new OnItemClickFcode());

		// サーバより情報を取得する
		SmartFaxService smartFaxService =(SmartFaxService)getUIManager().getAppService();
		// Without an app service no fetch is sent and the grid stays empty until a later fetch
		// succeeds.
		if(smartFaxService != null) {

			// パラメータセット
			ParamSet param = new ParamSet();
			// The request goes out with an empty ParamSet; results arrive in
			// GetFcodePersonalBoxCommand.onExecuted, which fills the grid.
			SmartAppCommand command = new GetFcodePersonalBoxCommand(SmartFaxCmdId.REQUEST_GET_FCODE_PERSONAL_BOX, param);
			// コマンドを実行する
			smartFaxService.executeCommand(command);
		}

		// mFloatingFragment is static, so clearing it makes the next matching
		// UIEVENT_NOTIFY_SHOW_FRAGMENT build a fresh floating fragment instead of reusing one from
		// an earlier instance.
		mFloatingFragment = null;

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// メンバ変数の開放
		if( mGridView != null ){
			// Listeners are detached before the views are dropped so that no click reaches a
			// handler whose fragment fields are already null.
			mGridView.setOnItemClickListener(null);
			mGridView = null;
		}

		if( mBackButton != null ){
			mBackButton.setOnClickListener(null);
			mBackButton = null;
		}

		mAdapter = null;

		// Selection, password position and password are reset so a re-created view starts with
		// nothing selected and no remembered password.
		mFcodePersonalBoxTable = null;
		mSelectedPosition = NOT_SELECTED;
		mPasswordPosition = NOT_SELECTED;
		mPassword = null;

		mFloatingFragment = null;

		// Undoes the box-specific settings written by onClickPrintButton: manual print mode, box
		// id (set to 0), password and delete-after-print flag.
		FaxUIManager faxUiManager = (FaxUIManager)getUIManager();
		FaxJobSettingDataHolder faxJobSettingDataHolder = (FaxJobSettingDataHolder) faxUiManager.getSmartAppApplication().getJobSettingHolder();
		FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
		faxSettingDataHolder.setSelectedManualPrint(null);
		faxSettingDataHolder.setSelectedBoxId(0);
		faxSettingDataHolder.setSelectedBoxPassword(null);
		faxSettingDataHolder.setSelectedDeleteFileAfterPrinting(null);
	}

	/**
	 * 選択したリストアイテムのインデックスを設定します.
	 *
	 * @param position インデックス番号
	 */
	void selectItem(int position) {
		// 選択したアイテムのインデックスを保持
		mSelectedPosition = position;

		// リストの再表示
		mGridView.invalidateViews();

		// Startボタンの描画を更新
		updateStartButton();
	}

	/**
	 * Startボタンの描画を更新します.
	 */
	void updateStartButton() {
		// Without an adapter there is no item to report, so no event is sent.
		if (mAdapter == null) {
			Logger.w(TAG, "mAdapter == null");
			return;
		}

		GetFcodePersonalBoxResponseBody.FcodePersonalBox item = null; // 未選択時はnullを渡してOFF状態にする
		if (mSelectedPosition >= 0) {
			item = mAdapter.getItem(mSelectedPosition);
		}

		ParamSet param = new ParamSet();
		// Only a resolved item adds BOX_ID and BOX_PASSWORD; with NOT_SELECTED (-1) the event goes
		// out with an empty ParamSet. The password sent is whatever mPassword holds at the moment
		// of the call.
		if(item != null){
			param.put("BOX_ID", item.getBoxId());
			param.putString("BOX_PASSWORD", mPassword);
		}
		getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_SELECTED_FCODE_PERSONAL_BOX, param));
	}

	/**
	 * 暗証番号入力ダイアログを表示します.
	 *
	 * @param position インデックス番号
	 */
	void showPasswordInput(int position) {

		// 入力したアイテムのインデックスを保持
		mPasswordPosition = position;

		// 暗証番号入力ダイアログを生成する
		PasswordInputFragment.Builder dialogBuilder = new PasswordInputFragment.Builder()
			.setMessage(R.string.txid_fax_dialg_msg_enter_password)
			.setPositiveButton(R.string.txid_fax_popup_btn_ok, LocalEventId.NOTIFY_PASSWORD_OK_BUTTON, true)
			.setNegativeButton(R.string.txid_fax_dialg_btn_cancel, null, true)
			.setAppReset(true, true);

		// The position stored above is what NotifyPasswordOkReceiver and
		// NotifyRetryPasswordReceiver later use, since they read it from this field rather than
		// from the event.
		FaxUIManager faxUiManager = (FaxUIManager)getUIManager();

		// 入力パスワードの長さを決定する
		FaxJobSettingDataHolder faxJobSettingDataHolder = (FaxJobSettingDataHolder)faxUiManager.getFaxService().getJobSettingHolder();
		FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
		// The allowed length comes from the shared setting holder; TYPE_CLASS_PHONE gives a
		// phone-style numeric keypad.
		dialogBuilder.setPasswordLength(faxSettingDataHolder.getSupportedBoxPasswordLength());
		dialogBuilder.setInputType(InputType.TYPE_CLASS_PHONE);

		DialogFragment dialog = dialogBuilder.build("KEY_PASSWORD_DIALOG");

		// The dialog is not shown here but wrapped in UIEVENT_SHOW_DIALOG for the UI manager. Its
		// OK button posts NOTIFY_PASSWORD_OK_BUTTON back to this fragment, while Cancel is given
		// no event id, so the selection stays as it was.
		ParamSet paramDialog = new ParamSet();
		paramDialog.put("DIALOG_FRAGMENT", dialog);
		paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
	}

	/**
	 * ジョブステータスがJob Endの終了状態かどうかを判定します.
	 *
	 * @param state ジョブステータス.
	 *
	 * @return 判定結果
	 */
	static boolean isJobEndState(FaxJobAttributeSet state) {
		boolean result = false;

		if (state == null) {
			return result;
		}

		// A missing FaxJobState yields null, which EnumSet.contains rejects, so such a set also
		// counts as not ended.
		FaxJobState jobState = (FaxJobState)state.get(FaxJobState.class);
		result = JOB_END_STATUS.contains(jobState);

		return result;
	}

	/**
	 * Fcode/個人BOXリストをもとにListViewを更新します.
	 *
	 * @param fcodePersonalBoxTable Fcode/個人BOX情報.
	 */
	void updateListView(ArrayList<GetFcodePersonalBoxResponseBody.FcodePersonalBox> fcodePersonalBoxTable) {
		// 選択なしの状態に戻しておく
		mSelectedPosition = NOT_SELECTED;

		// The selection is cleared before the adapter check, so no stale index survives a new list
		// even when the adapter is gone.
		if (mAdapter == null) {
			Logger.w(TAG, "mAdapter == null");
			return;
		}

		// clear and addAll change the adapter's own backing list; a null table leaves the grid
		// empty.
		mAdapter.clear();
		if (fcodePersonalBoxTable != null) {
			mAdapter.addAll(fcodePersonalBoxTable);
		}

		// リストの再表示
		mGridView.invalidateViews();

		// Startボタンの描画を更新
		updateStartButton();
	}

	/**
	 * Fcode/個人BOX情報取得コマンド.
	 */
	class GetFcodePersonalBoxCommand extends SmartAppCommand {

		public GetFcodePersonalBoxCommand(GenericId commandId, ParamSet params) {
            super(commandId, params);
        }

		@Override
		protected void onExecuted() {
			// The BOX_INFO array is copied into a new ArrayList kept in mFcodePersonalBoxTable,
			// and updateListView then copies its entries into the adapter.
			GetFcodePersonalBoxResponseBody.FcodePersonalBox[] fcodePersonalBoxTable 
				= (GetFcodePersonalBoxResponseBody.FcodePersonalBox[])getResults().get("BOX_INFO");

			// Fcode/個人BOXリストをもとにListViewを更新します
			mFcodePersonalBoxTable = new ArrayList<GetFcodePersonalBoxResponseBody.FcodePersonalBox>(Arrays.asList(fcodePersonalBoxTable));
			// Every refresh resets the selection, so after a job ends the user has to choose a box
			// again.
			updateListView(mFcodePersonalBoxTable);
		}

	}

	/**
	 * Fcode/個人BOXパスワード確認コマンド.
	 */
	class FcodePersonalBoxPasswordSmartAppCommand extends SmartAppCommand {
		
		/**
		 * Position and password are captured when the command is built, so the result applies to
		 * the box the dialog was opened for even if mPasswordPosition changes before the check
		 * returns.
		 */
		int mPosition;
		String mInputPassword;
		
		public FcodePersonalBoxPasswordSmartAppCommand(GenericId commandId, ParamSet params, int position, String inputPassword) {
            super(commandId, params);
            mPosition = position;
            mInputPassword = inputPassword;
        }

		@Override
		protected void onExecuted() {
			// 暗証番号のチェック結果を取得する
			boolean ret = getResults().getBoolean("RESULT", false);

			Logger.i(TAG, "PasswordOkButtonControl password:" + ret);
			// Success selects the box and keeps the password for onClickPrintButton. Failure
			// clears it and shows an error dialog whose confirm button posts
			// NOTIFY_RETRY_PASSWORD, which reopens the password input for the same position.
			if (ret) {
				// 正しい時
				// 選択中のfcode/個人BOX情報をStartボタンに設定する
				selectItem(mPosition);
				// パスワードを保持
				mPassword = mInputPassword;
			} else {
				// 不正解時
				// パスワード値無効とする
				// エラーメッセージ表示する。（DialogFragment利用）
				// 確認ボタン→暗証番号を再入力
				DialogFragment dialog = new BlueDialogFragment.Builder().setMessage(R.string.txid_fax_dialg_msg_password_error)
						.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, LocalEventId.NOTIFY_RETRY_PASSWORD, true)
						.setAppReset(false, true).setOpenBuzzer(1).build();
				ParamSet paramDialog = new ParamSet();
				paramDialog.put("DIALOG_FRAGMENT", dialog);
				paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
				mPassword = null;
			}
		}

	}

	/**
	 * 戻るボタンイベントハンドラ.
	 */
	class OnClickBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// ユーザーに「操作した」フィードバックをします
			Buzzer.play(0);

			// The screen does not remove itself; it passes itself under FRAGMENT with
			// UIEVENT_CLOSE_SCREEN and the UI manager does the closing.
			ParamSet param = new ParamSet();
			param.put("FRAGMENT", FcodePersonalBoxFragment.this);
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
		}
	}

	/**
	 * リストアイテムタップ時のイベントハンドラ
	 */
	class OnItemClickFcode implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
			Logger.i(TAG, "OnItemClickFcode():" + position);
			// The row view's enabled flag gates the whole tap; tapping the already selected row
			// clears the selection.
			if (view.isEnabled()) {
				// ユーザーに「了解した」フィードバックをします
				Buzzer.play(0);
				// 選択済みアイテムの場合選択解除
				if (mSelectedPosition == position) {
					selectItem(NOT_SELECTED);
				} else {
					if (mAdapter == null) {
						Logger.w(TAG, "mAdapter == null");
						return;
					}
					GetFcodePersonalBoxResponseBody.FcodePersonalBox item = mAdapter.getItem(position);
					if (item != null) {
						// Only boxes whose document flag is TRUE can be chosen; a null or FALSE
						// flag ignores the tap after the buzzer.
						if (Boolean.TRUE.equals(item.getDocument())) { //ジョブが存在する時のみ
							// A locked box is not selected yet; selection waits for the password
							// check. For example, tapping locked row 2 sets mPasswordPosition to 2
							// and opens the dialog, while mSelectedPosition keeps its previous
							// value.
							if (Boolean.TRUE.equals(item.getPasswordLock())) {
								showPasswordInput(position);
							} else {
								selectItem(position);
								// パスワードを解除
								mPassword = null;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * アダプター.
	 */
	public class FcodePersonalBoxAdapter extends ArrayAdapter<GetFcodePersonalBoxResponseBody.FcodePersonalBox> {
		LayoutInflater mInflater;    // レイアウトをコントロールするクラス

		public FcodePersonalBoxAdapter(Context context, ArrayList<GetFcodePersonalBoxResponseBody.FcodePersonalBox> objects) {
			// Resource id 0 is passed because getView inflates its own row layout instead of using
			// ArrayAdapter's default one.
			super(context, 0, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;

			// A recycled convertView is reused, so every field below is set in both branches to
			// overwrite the previous row's state.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.smartfax_fcodelist_item, parent, false);
			} else {
				view = convertView;
			}

			GetFcodePersonalBoxResponseBody.FcodePersonalBox fcodePersonalBox = getItem(position);
			TextView txt_fcode = (TextView)view.findViewById(R.id.txt_fcode);
			txt_fcode.setText(fcodePersonalBox.getFcode());

			TextView txt_boxname = (TextView)view.findViewById(R.id.txt_boxname);
			txt_boxname.setText(fcodePersonalBox.getBoxName());

			View imgBackground = view.findViewById(R.id.img_background);

			ImageView img_lock = (ImageView)view.findViewById(R.id.img_lock);
			if (Boolean.TRUE.equals(fcodePersonalBox.getPasswordLock())) {
				img_lock.setBackgroundResource(R.drawable.icon_pict_secure);
			} else {
				img_lock.setBackground(null);
			}

			ImageView img_doc = (ImageView)view.findViewById(R.id.img_doc);
			// The same document flag drives isEnabled, so rows drawn as disabled also report
			// themselves disabled.
			if (Boolean.TRUE.equals(fcodePersonalBox.getDocument())) {
				KeyAvailability.setKeyAvailability(view, true);
				img_doc.setImageDrawable(ImageResource.getImageDrawable(getResources(), R.raw.icon_paperorient_outport));
			} else {
				// ジョブが存在しない場合はキーを無効表示にする
				KeyAvailability.setKeyAvailability(view, false);
				img_doc.setImageDrawable(null);
			}
	
			// The selection frame depends on mSelectedPosition, which is why selectItem and
			// updateListView call invalidateViews after changing it.
			if (mSelectedPosition == position) {
				// 選択アイテムの枠を表示
				imgBackground.setSelected(true);
			} else {
				imgBackground.setSelected(false);
			}

			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			// A missing item or a null document flag both count as disabled.
			boolean ret = false;
            GetFcodePersonalBoxResponseBody.FcodePersonalBox item = getItem(position);
            if (item != null) {
                Boolean isEnabled = item.getDocument();
                if (isEnabled != null) {
                	ret = isEnabled.booleanValue();
                }
            }
            return ret;
		}
	}

	/**
	 * Each receiver map is filled in an instance initializer of an anonymous EnumMap subclass, so
	 * it is ready as soon as the fragment is constructed.
	 */
	Map<UIEventId, UIEventReceiver> mUIEventMap =
			new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UieventChangeStateReceiver());
		}
	};

	class UieventChangeStateReceiver implements UIEventReceiver {
		@Override
		public void onReceiveUIEvent(UIEvent event) {
			Logger.d(TAG, "UIEVENT_CHANGE_STATE:" + event.getParam());
			// 共通部品よりジョブ状態の変更通知を受け取る

			ParamSet param = event.getParam();
			// A state change without parameters is ignored.
			if (param == null) {
				return;
			}

			// ジョブ状態を取得します
			FaxJobAttributeSet jobState = (FaxJobAttributeSet)param.get("JOB_STATE");

            // ジョブステータスがJob Endの場合
            if (isJobEndState(jobState)) {
            	// 一覧更新を行う
        		// fcode/個人BOX情報の取得コマンドを生成する
            	ParamSet params = new ParamSet();
        		// When the job reaches COMPLETED, CANCELED or ABORTED, the box list is fetched
        		// again so the grid shows the server's current document flags.
        		SmartAppCommand command = new GetFcodePersonalBoxCommand(SmartFaxCmdId.REQUEST_GET_FCODE_PERSONAL_BOX, params);
        		SmartFaxService smartFaxService = (SmartFaxService) getUIManager().getAppService();
        		if (smartFaxService != null) {
                    // コマンドを実行する
        			smartFaxService.executeCommand(command);
                }
            }
		}
	};

	Map<LocalEventId, UIEventReceiver> mLocalUIEventMap =
			new EnumMap<LocalEventId, UIEventReceiver>(LocalEventId.class) {
		{
			put(LocalEventId.NOTIFY_PASSWORD_OK_BUTTON, new NotifyPasswordOkReceiver());
			put(LocalEventId.NOTIFY_RETRY_PASSWORD, new NotifyRetryPasswordReceiver());
		}
	};

	class NotifyPasswordOkReceiver implements UIEventReceiver {
		@Override
		public void onReceiveUIEvent(UIEvent event) {
			ParamSet param = event.getParam();
			Logger.d(TAG, "NOTIFY_PASSWORD_OK_BUTTON onReceiveUIEvent()");
			// The entered text is read from the Bundle under PARAM_BUNDLE, key RESULT; a missing
			// param or bundle ends the handler without a check.
			if (param != null) {
				// 入力されたパスワードはPARAM_BUNDLEのBundleからstringで取れる
				Bundle bundle = param.getBundle("PARAM_BUNDLE");
				if (bundle != null) {
					String inputPassword = bundle.getString("RESULT");
					{
						// 入力された暗証番号をAPIを通して、チェックしに行く
						ParamSet params = new ParamSet();
						if(mAdapter == null){
							Logger.w(TAG, "mAdapter == null");
							return;
						}
						// The box is looked up at mPasswordPosition, recorded when the dialog was
						// opened.
						GetFcodePersonalBoxResponseBody.FcodePersonalBox item = mAdapter.getItem(mPasswordPosition);
						Integer boxid = (Integer) item.getBoxId();
						// The id and the entered password go to
						// REQUEST_CHECK_FCODE_PERSONAL_BOX_PASSWORD, and the verdict returns in
						// FcodePersonalBoxPasswordSmartAppCommand.onExecuted.
						if (boxid != null) {
							params.putInt("PARAM_BOX_ID", boxid);
							params.putString("PARAM_PASSWORD", inputPassword);

							// コマンドを生成
							final SmartAppCommand command = new FcodePersonalBoxPasswordSmartAppCommand(SmartFaxCmdId.REQUEST_CHECK_FCODE_PERSONAL_BOX_PASSWORD, params, mPasswordPosition, inputPassword);

							SmartFaxService smartFaxService = (SmartFaxService) getUIManager().getAppService();
							// Without the service the check is never sent, so the box stays
							// unselected.
							if(smartFaxService == null){
								return;
							}

		                    // コマンドを実行する
		    	            smartFaxService.executeCommand(command);
						}
					}
				}
			}
		}
	};

	class NotifyRetryPasswordReceiver implements UIEventReceiver {
		@Override
		public void onReceiveUIEvent(UIEvent event) {
			// Reopens the dialog for the same box after a wrong password; mPassword was already
			// cleared by the failed check.
			Logger.d(TAG, "NOTIFY_RETRY_PASSWORD:" + event.getParam());
			// 暗証番号を再入力する
			showPasswordInput(mPasswordPosition);
		}
	};

	Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap =
			new EnumMap<FaxUIEventId, UIEventReceiver>(FaxUIEventId.class) {
		{
			put(FaxUIEventId.UEVENT_CLICK_STARTBUTTON_FCODE_PERSONAL_BOX, new UeventClickStartbuttonFcodePersonalBoxReceiver());
			put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					// Answers only when FRAGMENT_TAG matches this fragment's tag, and writes
					// RESULT=true into the incoming ParamSet to mark the request as handled.
					String fragmentTag = param.getString("FRAGMENT_TAG", null);
					if(TextUtils.equals(getTag(), fragmentTag)){
						param.putBoolean("RESULT", true);

						// The floating fragment is created once per view and registered as a
						// custom floating island; later matching requests only set the reset menu.
						if(mFloatingFragment == null){
							// フローティング用のFragmentを用意する
							mFloatingFragment = FcodePersonalBoxFloatFragment.newInstance();
							((FaxUIManager)getUIManager()).setFloatingIslandType
									(FaxUIEventId.FloatingIslandType.FLOAT_CUSTOM, mFloatingFragment);
						}

						((FaxUIManager)getUIManager()).setResetMenu(FaxUIEventId.RESETMENU_RESETONLY);
						return ;
					}
				}
			});
			put(FaxUIEventId.UIEVENT_FAX_RESET_OPERATION, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// On a reset request, the Skb is closed if isOpenSkb reports it open.
					if(getUIManager().isOpenSkb()){
						getUIManager().closeSkb();
					}
				}
			});
		}
	};

	class UeventClickStartbuttonFcodePersonalBoxReceiver implements UIEventReceiver {
		@Override
		public void onReceiveUIEvent(UIEvent event) {
			Logger.d(TAG, "UEVENT_CLICK_STARTBUTTON_FCODE_PERSONAL_BOX");
			// The start button event is handled by onClickPrintButton.
			onClickPrintButton();
		}
	};

	/**
	 * 印刷実行時の処理.
	 * <ol>
	 * <li>鳴動パターン：「了解した」
	 * <li>REQUEST_JOB_START実行
	 * </ol>
	 */
	public void onClickPrintButton() {
		{
			// ユーザーに「了解した」フィードバックをします
			Buzzer.play(0);

			//選択中のfcode/個人BOX情報があれば、個人BOX印刷に設定する。

			// 選択済みアイテムを取得する
			if(mAdapter == null){
				Logger.w(TAG, "mAdapter == null");
				return;
			}
			GetFcodePersonalBoxResponseBody.FcodePersonalBox item = mAdapter.getItem(mSelectedPosition);

			// The job is configured and started only when a box item was resolved from the current
			// selection.
			if (item != null) {

				FaxUIManager faxUiManager = (FaxUIManager)getUIManager();

				//----- Job Start時に選択した項目を設定する
				Logger.i(TAG, "REQUEST_JOB_START");

				FaxJobSettingDataHolder faxJobSettingDataHolder = (FaxJobSettingDataHolder)faxUiManager.getFaxService().getJobSettingHolder();;
				// The job mode and box settings are written to the shared holder before the start
				// command is sent; onDestroyView clears the box-specific ones afterwards.
				faxJobSettingDataHolder.setSelectedJobMode(JobMode.MANUAL_PRINT);

				FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
				faxSettingDataHolder.setSelectedManualPrint(ManualPrint.PRINT_PERSONAL_BOX_FILE);
				Integer boxId = item.getBoxId();
				// A null box id leaves the holder's previous box id in place.
				if (boxId != null) {
					faxSettingDataHolder.setSelectedBoxId(boxId.intValue());
				}
				// mPassword is the verified password after a successful check, or null after an
				// unlocked-box selection or a failed check.
				faxSettingDataHolder.setSelectedBoxPassword(mPassword);
				faxSettingDataHolder.setSelectedDeleteFileAfterPrinting(true);

			    // お待ちください画面を表示
			    ((FaxUIManager)getUIManager()).showPleaseWait();

		        // ジョブ実行要求
			    faxUiManager.getFaxService().executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_START));
			}
		}

	}

    @Override
    protected void onBackPressed(){
        // Back is handled by the shared helper, which is given the back-arrow view.
        SmartAppFragment.Utils.doBackPressed(mBackButton);

    }
}
