/*
 * Shows a popup where the user picks a start-from setting (off, A2 or B3) and whether it begins
 * from the second sheet, then stores the choice in the job setting holder. onCreateView first
 * takes the holder, then checkBoxUpdate finds the second-sheet views, and only then does
 * makeUiDataList build the rows, because it sets the selected state on those views. The rows come
 * from the saved and supported values in the holder, and StartFromAdapter draws them with a layout
 * chosen by position. A row click changes mstartFrom and enables or disables the second-sheet
 * controls. OK combines mstartFrom with the toggle into the final StartFrom, sends
 * UIEVENT_UPDATE_JOB_SETTING and closes the popup.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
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
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;

/**
 * スタートフロムの設定画面のフラグメントクラス
 * スタートからの設定を行う。
 */
public class StartFromSettingFragment extends SmartAppFragment implements View.OnClickListener {

	private static final String TAG = "SF:UI:SS:StartFromSetFrg";

	/**
	 * Maps each StartFrom to its row title string. Only OFF and the 1ST_SHEET values are keys, so
	 * one row stands for both sheet variants of a size.
	 */
	private static final Map<StartFrom, Integer> START_FROM_ID_TABLE;
	/**
	 * Maps a StartFrom to its row icon; OFF has no entry, so its row is built with icon 0 instead.
	 * A2 and B3 share the same icon resource.
	 */
	private static final Map<StartFrom, Integer> START_FROM_IMG_ID_TABLE;

	static {
		HashMap<StartFrom, Integer> startFromSupportTable = new HashMap<>();
		startFromSupportTable.put(StartFrom.OFF, R.string.txid_fax_largesize_set_btn_off);
		startFromSupportTable.put(StartFrom.A2_1ST_SHEET, R.string.txid_fax_largesize_set_btn_a2);
		startFromSupportTable.put(StartFrom.B3_1ST_SHEET, R.string.txid_fax_largesize_set_btn_b3);
		// Wrapped as unmodifiable so the tables cannot change after class initialisation.
		START_FROM_ID_TABLE = Collections.unmodifiableMap(startFromSupportTable);

		HashMap<StartFrom, Integer> startFromSupportImgTable = new HashMap<>();
		startFromSupportImgTable.put(StartFrom.A2_1ST_SHEET, R.raw.icon_paperorient_oriinalland);
		startFromSupportImgTable.put(StartFrom.B3_1ST_SHEET, R.raw.icon_paperorient_oriinalland);
		START_FROM_IMG_ID_TABLE = Collections.unmodifiableMap(startFromSupportImgTable);

	}

	public static Fragment newInstance() {
		return new StartFromSettingFragment();
	}

	/** Fragment表示Viewオブジェクト */
	private View mRootView;
	/** Fax設定データを保持するオブジェクト */
	private FaxJobSettingDataHolder mFaxJobSettingDataHolder;

	/** スタートフロムbtn */
	private View checkBoxAll;
	/** スタートフロム2枚目チェックボックス */
	private ImageView secondFromBtn;

	/** スタートフロムチェックボックス */
	private ImageView checkBox;

	/** ListView */
	private ListView mListView;
	/** StartFrom ListViewアダプタ */
	private StartFromAdapter mAdapter;
	/** 表示するUi情報のリスト */
	private List<UiData> mUiDataList = new ArrayList<>();

	/** スタートフロム列挙 */
	private StartFrom mstartFrom = StartFrom.OFF;

	/**
	 * mFaxJobSettingDataHolder must be assigned before checkBoxUpdate and makeUiDataList run,
	 * since both read it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// レイアウトを取得
		mRootView = inflater.inflate(R.layout.fragment_send_setting_start_from, container, false);

		// マネージャーの取得
		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		// Fax設定データオブジェクトの取得
		mFaxJobSettingDataHolder = (FaxJobSettingDataHolder) uiManager.getSmartAppApplication().getJobSettingHolder();
		// The OK button is handled by the popup_btok branch of onClick, which is where the choice
		// is actually saved.
		Button okButton = (Button) mRootView.findViewById(R.id.popup_btok);
		okButton.setOnClickListener(this);

		TextView titleTxt = (TextView) mRootView.findViewById(R.id.popup_title);
		titleTxt.setText(R.string.txid_fax_largesize_title);
		// Must run before makeUiDataList, which sets the selected and availability state of the
		// views found here.
		checkBoxUpdate();
		// リストの内容を作成
		makeUiDataList();

		// The adapter holds mUiDataList itself, so row clicks that change its items show up after
		// notifyDataSetChanged.
		mListView = (ListView) mRootView.findViewById(R.id.start_from_list);
		// ListViewアダプタの作成
		mAdapter = new StartFromAdapter(getActivity().getApplicationContext(), mUiDataList);
		mListView.setAdapter(mAdapter);

		return mRootView;
	}

	/** チェックアップデンド */
	private void checkBoxUpdate() {

		// Hides the second-sheet area when neither 2ND_SHEET value is supported. INVISIBLE keeps
		// its layout space, and the views are still looked up and wired below.
		if (!(mFaxJobSettingDataHolder.getSupportedStartFromList().contains(StartFrom.A2_2ND_SHEET)
				|| mFaxJobSettingDataHolder.getSupportedStartFromList().contains(StartFrom.B3_2ND_SHEET))) {
			mRootView.findViewById(R.id.start_from).setVisibility(View.INVISIBLE);
		}
		checkBoxAll = mRootView.findViewById(R.id.checkboton);
		secondFromBtn = (ImageView) mRootView.findViewById(R.id.from_second_btn);
		checkBox = (ImageView) mRootView.findViewById(R.id.check_box);

		// Only secondFromBtn gets a listener; checkBox is changed alongside it so the two stay in
		// step.
		secondFromBtn.setOnClickListener(this);
	}

	/** ポップアップを閉じる */
	protected void closeAll() {
		// The popup is closed through a UI event sent to the manager, not by removing the fragment
		// here.
		getUIManager().sendUIEvent(new UIEvent(this.getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, null));
	}

	@Override
	public void onClick(View v) {

		// Only the second-sheet toggle and OK are expected here; any other view id throws.
		switch (v.getId()) {
			case R.id.from_second_btn:
			Buzzer.play(0);
			// Flips both views, so they stay equal as long as they start equal; makeUiDataList and
			// the row clicks always set them together.
			secondFromBtn.setSelected(!secondFromBtn.isSelected());
			checkBox.setSelected(checkBox.isSelected() ? false : true);
				break;
			case R.id.popup_btok:
			Buzzer.play(0);
			// 選択されたスタートフロム情報を設定
				switch (mstartFrom) {
				// OFF ignores the toggle state.
				case OFF:
					mFaxJobSettingDataHolder.setSelectedStartFrom(StartFrom.OFF);
					break;

				case A2_1ST_SHEET:
				case A2_2ND_SHEET:
					if (!secondFromBtn.isSelected()) {
						mFaxJobSettingDataHolder.setSelectedStartFrom(StartFrom.A2_1ST_SHEET);
					} else {
						mFaxJobSettingDataHolder.setSelectedStartFrom(StartFrom.A2_2ND_SHEET);
					}
					break;
				case B3_1ST_SHEET:
				case B3_2ND_SHEET:
					if (!secondFromBtn.isSelected()) {
						mFaxJobSettingDataHolder.setSelectedStartFrom(StartFrom.B3_1ST_SHEET);
					} else {
						mFaxJobSettingDataHolder.setSelectedStartFrom(StartFrom.B3_2ND_SHEET);
					}
					break;
				default:
					throw new IllegalArgumentException("selectedStartFrom illegal");
				}

				// 送信設定画面に設定値の変更を通知
				ParamSet param = new ParamSet();
				// Passes this fragment to the listeners as the FRAGMENT parameter.
				param.put("FRAGMENT", this);
				// Listeners of UIEVENT_UPDATE_JOB_SETTING, such as SubCodeFragment, refresh from
				// the holder when this event arrives.
				getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));

				// Closes only after the update event has been sent.
				closeAll();
				break;
			default:
			throw new IllegalArgumentException("btn illegal");
		}

	}

	@Override
	protected GenericId[] getActions() {
		// Subscribes to no UI events, so getActionReceiver is never asked for a receiver.
		return new GenericId[0];
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
	}

	/**
	 * The list is cleared first, then the rows are appended.
	 */
	void makeUiDataList() {
		// Clearing first keeps repeated calls from adding duplicate rows.
		mUiDataList.clear();

		// Seeds mstartFrom from the saved value, so pressing OK without touching the list keeps
		// the saved size.
		mstartFrom = mFaxJobSettingDataHolder.getSelectedStartFrom();

		// Restores the toggle from the saved sheet. OFF disables the second-sheet controls, and
		// the other cases do not call setButtonState.
		switch (mstartFrom) {
			case OFF:
				setButtonState(false);
				break;
			case A2_1ST_SHEET:
			case B3_1ST_SHEET:
			secondFromBtn.setSelected(false);
			checkBox.setSelected(false);

				break;
			case A2_2ND_SHEET:
			case B3_2ND_SHEET:
				secondFromBtn.setSelected(true);
				checkBox.setSelected(true);
				break;
			default:
			throw new IllegalArgumentException("selectedStartFrom illegal");
		}


		// The supported list decides which rows follow the OFF row.
		List<StartFrom> supportedStartFromList = mFaxJobSettingDataHolder.getSupportedStartFromList();

		// 「OFF」
		UiData offdata = new UiData(START_FROM_ID_TABLE.get(StartFrom.OFF), 0);

		// オフ選択
		if (StartFrom.OFF.toString().equals(mFaxJobSettingDataHolder.getSelectedStartFrom().toString())) {
			offdata.isChecked = true;
		} else {
			offdata.isChecked = false;
		}
		// The OFF row is always present and always at position 0.
		mUiDataList.add(offdata);

		// A2追加
		if (supportedStartFromList.contains(StartFrom.A2_1ST_SHEET)) {

			// Keyed by A2_1ST_SHEET but checked for either A2 sheet, because a single row covers
			// both.
			UiData data = new UiData(START_FROM_ID_TABLE.get(StartFrom.A2_1ST_SHEET),
					START_FROM_IMG_ID_TABLE.get(StartFrom.A2_1ST_SHEET));

			if (mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.A2_1ST_SHEET
					|| mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.A2_2ND_SHEET) {
				data.isChecked = true;
			} else {
				data.isChecked = false;
			}
			// When A2 is supported it is always at position 1.
			mUiDataList.add(data);
		}

		// B3追加
		if (supportedStartFromList.contains(StartFrom.B3_1ST_SHEET)) {

			// B3 lands at position 1 if A2 is unsupported, otherwise at position 2; getView and
			// MyOnClickListener depend on this order.
			UiData data = new UiData(START_FROM_ID_TABLE.get(StartFrom.B3_1ST_SHEET),
					START_FROM_IMG_ID_TABLE.get(StartFrom.B3_1ST_SHEET));

			if (mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.B3_1ST_SHEET
					|| mFaxJobSettingDataHolder.getSelectedStartFrom() == StartFrom.B3_2ND_SHEET) {
				data.isChecked = true;
			} else {
				data.isChecked = false;
			}
			mUiDataList.add(data);
		}

	}

	/**
	 * ボタンステート設定
	 */
	private void setButtonState(boolean check) {
		// Enables or disables all three second-sheet views together.
		if (check) {
			KeyAvailability.setKeyAvailability(checkBoxAll, true);
			KeyAvailability.setKeyAvailability(checkBox, true);
			KeyAvailability.setKeyAvailability(secondFromBtn, true);
		} else {
			KeyAvailability.setKeyAvailability(checkBoxAll, false);
			KeyAvailability.setKeyAvailability(checkBox, false);
			KeyAvailability.setKeyAvailability(secondFromBtn, false);
		}
	}

	/**
	 * ListViewのアダプタクラス
	 */
	public class StartFromAdapter extends ArrayAdapter<UiData> {
		/** インフレータ */
		private LayoutInflater inflater;

		/**
		 * Resource id 0 is passed because getView inflates its own row layouts.
		 */
		public StartFromAdapter(Context context, List<UiData> objects) {
			super(context, 0, objects);

			// インフレータの生成
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Picks the layout by position: 0 uses top, 1 uses center when there are three rows and
		 * bottom otherwise, and 2 uses bottom. For example, with only OFF and B3 the size is 2, so
		 * B3 at position 1 gets the bottom layout; a fourth row would throw.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			/**
			 * view : リストの１レコード分のビュー
			 */
			UiData data = mAdapter.getItem(position);

			ViewHolder holder;
			/** 初回(convertView == null) */
			if (convertView == null) {
				holder = new ViewHolder();
				switch (position) {
				case 0:
					convertView = inflater.inflate(R.layout.listview_row_start_from_top, parent, false);
					holder.imgBack = (ImageView) convertView.findViewById(R.id.btn_off);
					holder.txtValue = (TextView) convertView.findViewById(R.id.txt_off);
					holder.imgRadio = (ImageView) convertView.findViewById(R.id.img_radio);
					break;
				case 1:
					// A size above 2 means A2 and B3 are both present, so position 1 is the middle
					// row.
					if (mUiDataList.size() > 2) {
						convertView = inflater.inflate(R.layout.listview_row_start_from_center, parent, false);
						holder.imgBack = (ImageView) convertView.findViewById(R.id.center);
					} else {
						convertView = inflater.inflate(R.layout.listview_row_start_from_bottom, parent, false);
						holder.imgBack = (ImageView) convertView.findViewById(R.id.bottom);
					}
					holder.txtValue = (TextView) convertView.findViewById(R.id.txt_a2_b3);
					holder.imgRadio = (ImageView) convertView.findViewById(R.id.img_radio);
					holder.imageColor = (ImageView) convertView.findViewById(R.id.icon);
					// The icon is set only when the row view is created, not on each bind.
					holder.imageColor.setImageDrawable(ImageResource.getImageDrawable(getResources(), data.iconId));

					break;

				case 2:
					convertView = inflater.inflate(R.layout.listview_row_start_from_bottom, parent, false);
					holder.imgBack = (ImageView) convertView.findViewById(R.id.bottom);

					holder.txtValue = (TextView) convertView.findViewById(R.id.txt_a2_b3);
					holder.imgRadio = (ImageView) convertView.findViewById(R.id.img_radio);
					holder.imageColor = (ImageView) convertView.findViewById(R.id.icon);
					holder.imageColor.setImageDrawable(ImageResource.getImageDrawable(getResources(), data.iconId));
					break;
				default:
				throw new IllegalArgumentException("StartFrom illegal");
				}
				// Stores the holder so a reused row view skips the lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			/**
			 * クリックイベント
			 */
			MyOnClickListener myOnClickListener = new MyOnClickListener(position);
			// A new listener is attached on each bind so it carries the current position.
			convertView.setOnClickListener(myOnClickListener);

			holder.txtValue.setText(data.titleId);
			// The radio image and the background selection are refreshed from isChecked on every
			// bind.
			if (data.isChecked) {
				holder.imgRadio.setImageResource(R.drawable.icon_title_radio_w);
			} else {
				holder.imgRadio.setImageResource(R.drawable.icon_title_radio_n);
			}
			holder.imgBack.setSelected(data.isChecked);

			return convertView;
		}

		/**
		 * Makes the clicked row the only checked one and updates mstartFrom; nothing is saved to
		 * the holder until OK.
		 */
		class MyOnClickListener implements View.OnClickListener {
			/** ポジション */
			private int position;

			public MyOnClickListener(int inPosition) {
				this.position = inPosition;
			}

			@Override
			public void onClick(View v) {
				for (int i = 0; i < mAdapter.getCount(); i++) {
					UiData data = mAdapter.getItem(i);
					if (i == position) {
						data.isChecked = true;
					} else {
						data.isChecked = false;
					}
				}

				Buzzer.onBuzzer(0);
				// Maps the position to a size. Position 1 is ambiguous and is resolved by its
				// title id; position 2 only exists when both sizes are present, so it is always
				// B3.
				switch (position) {
				case 0:
					// 「オフ」
					mstartFrom = StartFrom.OFF;
					// Choosing OFF clears the second-sheet toggle and disables it.
					secondFromBtn.setSelected(false);
					checkBox.setSelected(false);
					setButtonState(false);
					break;
				case 1:
					// 「A2」「B3」のどちらか
					if (mUiDataList.get(1).getTitleId() == R.string.txid_fax_largesize_set_btn_a2) {
						mstartFrom = StartFrom.A2_1ST_SHEET;
					} else {
						mstartFrom = StartFrom.B3_1ST_SHEET;
					}
					// Enabling keeps the current toggle state. For example, switching from A2 to
					// B3 with the toggle selected saves B3_2ND_SHEET on OK.
					setButtonState(true);
					break;
				case 2:
					// 「B3」
					mstartFrom = StartFrom.B3_1ST_SHEET;
					setButtonState(true);
					break;
				default:
				throw new IllegalArgumentException("list illegal");
				}
				// Redraws every row so the radio images follow the new checked flags.
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * リストに表示するUIの情報クラス
	 */
	private static class UiData {
		/** タイトル文字列ＩＤ */
		int titleId;
		/** アイコン画像ＩＤ */
		int iconId;

		/**
		 * Radio state of the row, set by makeUiDataList and by row clicks.
		 */
		boolean isChecked = false;

		public UiData(int title_id, int icon_id) {
			this.titleId = title_id;
			this.iconId = icon_id;
		}

		/** タイトルＩＤ取得 */
		public int getTitleId() {
			// Used by the row click handler to tell A2 from B3 at position 1.
			return titleId;
		}

	}

	/**
	* ビューホルダー
	*/
	private static class ViewHolder {
		/** 背景イメージ */
		ImageView imgBack;
		/** 表示文字列 */
		TextView txtValue;
		/** 選択用ラジオボタン */
		ImageView imgRadio;
		/** アイコンイメージ */
		ImageView imageColor;

	}

	/** リスト行の位置 */
	private static final int POS_TOP = 0;
	private static final int POS_CENTER = 1;
	private static final int POS_BOTTOM = 2;

}
