/*
 * Shows the fax send setting screen for choosing how the original's scan size is set, as a list of
 * up to four rows: auto-detect, mixed sizes, one row standing for all standard sizes, and one row
 * standing for both custom sizes. onCreate caches the device's auto-detect and mixed-size support
 * and the handset line state. onCreateView then builds the rows from the job setting holder's
 * supported and selected sizes and binds them to OriginalSizeAdapter. Picking auto or mixed stores
 * the choice in the shared FaxJobSettingDataHolder, broadcasts UIEVENT_UPDATE_JOB_SETTING and
 * closes the screen, while picking the standard or custom row opens FixedSizeSettingFragment or
 * UserSizeSettingFragment. Incoming UI events redraw the list when the job setting or the line
 * state changes.
 */
package jp.co.velralio.advop.smartfax.ui.sendSetting;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;

public class OriginalSizeSettingFragment extends SmartAppFragment {
	private static final String TAG = "UI:SS:OrgSizeSetFrg";

	/**
	 * Rows backing the adapter, in display order. ArrayAdapter wraps this same list rather than a
	 * copy, so makeUiDataList must fill it before the adapter is built, and flags changed on these
	 * rows show on the next redraw.
	 */
	private List<UiData> mUiDataList = new ArrayList<UiData>();
	/** ListViewクラス */
	private ListView mListView;
	/** アダプタ */
	private OriginalSizeAdapter mAdapter;
	/**
	 * Shared job settings taken from the application in onCreateView. Reads of the supported and
	 * selected sizes and writes of the chosen size go through it, so it is null until the view has
	 * been created.
	 */
	private FaxJobSettingDataHolder mFaxJobSettingDataHolder;

	/**
	 * Capability flags cached once in onCreate. isEnabled and judgeCustomSizeEnabled read them to
	 * gray out rows, and nothing re-reads them while the fragment lives.
	 */
	boolean mEnabledAutoDetectedSize = false;
	boolean mEnabledMixedSize = false;
	/**
	 * Last known handset line state, first read in onCreate and replaced by UIEVENT_CHANGE_STATE;
	 * it decides whether the mixed-size row can be picked.
	 */
	private String mTelLineStatus = "idle";

	/**
	 * Delay in milliseconds between handling a row tap and running the posted screen transition.
	 */
	private static final int TRANSITION_WAITING_TIME = 10;

	/**
	 * Created in onCreateView on the calling thread's looper and used only to post the delayed
	 * transition after a row tap.
	 */
	private Handler mHandler;
	/**
	 * Alpha values applied by setViewEnable: 0.3 for a grayed-out row, 1.0 for a usable one.
	 */
	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;
	static final float ALPHA_NORMAL_FLOAT = 1.0f;

	public static final int MAX_REGISTERD_SCAN_SIZE_NUM = 5;
	static final String ARGS_MESSAGE_ID = "ARGS_MESSAGE_ID";

	/**
	 * 読み込み原稿サイズ名・イメージ/文字表示用マップ
	 */
	private static final Map<OriginalSize, Integer> ORIGINAL_SIZE_ID_TABLE;
	static {
		// Maps each size to the label shown beside the standard-size row. Portrait and landscape
		// forms share one label, and auto, mixed and both custom sizes map to 0. The keys match
		// FaxSizeResource's icon table, and both use 0 for the same four special sizes, so
		// whenever getView finds a nonzero icon it also finds a real label.
		@SuppressWarnings("serial")
		Map<OriginalSize, Integer> idtable = new HashMap<OriginalSize, Integer>() {
			{
				put(OriginalSize.AUTO, 0);
				put(OriginalSize.MIXED, 0);
				put(OriginalSize.ISO_A4, R.string.txid_fax_orgsize_btn_a4);
				put(OriginalSize.ISO_A4_LANDSCAPE, R.string.txid_fax_orgsize_btn_a4);
				put(OriginalSize.ISO_A3, R.string.txid_fax_orgsize_btn_a3);
				put(OriginalSize.ISO_A3_LANDSCAPE, R.string.txid_fax_orgsize_btn_a3);
				put(OriginalSize.JIS_B4, R.string.txid_fax_orgsize_btn_b4);
				put(OriginalSize.JIS_B4_LANDSCAPE, R.string.txid_fax_orgsize_btn_b4);
				put(OriginalSize.NA_LETTER, R.string.txid_fax_orgsize_btn_8_5x11);
				put(OriginalSize.NA_LETTER_LANDSCAPE, R.string.txid_fax_orgsize_btn_8_5x11);
				put(OriginalSize.MEXICO_OFICIO, R.string.txid_fax_orgsize_btn_8_5x13_4);
				put(OriginalSize.MEXICO_OFICIO_LANDSCAPE, R.string.txid_fax_orgsize_btn_8_5x13_4);
				put(OriginalSize.NA_LEGAL, R.string.txid_fax_orgsize_btn_8_5x14);
				put(OriginalSize.NA_LEGAL_LANDSCAPE, R.string.txid_fax_orgsize_btn_8_5x14);
				put(OriginalSize.SIZE_11x17, R.string.txid_fax_orgsize_btn_11x17);
				put(OriginalSize.SIZE_11x17_LANDSCAPE, R.string.txid_fax_orgsize_btn_11x17);
				put(OriginalSize.USER1, 0);
				put(OriginalSize.USER2, 0);
				put(OriginalSize.ISO_A2_LANDSCAPE, R.string.txid_fax_sidebar_feed_a2);
				put(OriginalSize.JIS_B3_LANDSCAPE, R.string.txid_fax_sidebar_feed_b3);
				put(OriginalSize.SRA3_LANDSCAPE, R.string.txid_fax_sidebar_feed_a3_nobi);
				put(OriginalSize.C_LANDSCAPE, R.string.txid_fax_sidebar_feed_17x22);
			}
		};
		// Wrapped read-only so the shared static table cannot be changed after class
		// initialization.
		ORIGINAL_SIZE_ID_TABLE = Collections.unmodifiableMap(idtable);
	}

	/**
	 * インスタンス生成
	 *
	 * @return インスタンスが返却される
	 */
	public static Fragment newInstance() {
		// Takes no arguments; all state is read from the UI manager and the application in the
		// lifecycle callbacks.
		Fragment fragment = new OriginalSizeSettingFragment();
		return fragment;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Capabilities and line state are read here, before onCreateView, because the adapter's
		// isEnabled depends on them from the first draw.
		super.onCreate(savedInstanceState);
		// 自動判別サイズ対応の情報を取得する
		mEnabledAutoDetectedSize = isEnabledAutoDetectedSize();
		// 混載サイズ対応の情報を取得する
		mEnabledMixedSize = isEnabledMixedSize();
		// ハンドセット状態の取得
		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		// The cast assumes the hosting UI manager is a FaxUIManager; the same cast is repeated
		// wherever fax-specific calls are needed.
		mTelLineStatus = uiManager.getCurTelLineStatus();

	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		// A3-class machines get the selectable list layout, and others get a guidance layout whose
		// two texts are filled below. After this branch, both look up the list by
		// android.R.id.list and the back button by R.id.back_button.
		if (isA3Machine()) {
			// 最初の画面の表示
			// 読込原稿サイズ（ListViewタイプ）
			// 読込原稿サイズ選択画面の表示
			view = inflater.inflate(R.layout.fragment_send_setting_original_size, container, false);
		} else {
			// 読込原稿サイズ画面の表示
			// 読込原稿サイズ選択画面のガイダンス表示画面の表示(A5/Letterモデル)
			view = inflater.inflate(R.layout.fragment_send_setting_original_size_guidance, container, false);

			SmartFaxApplication smartFaxApplication = (SmartFaxApplication) getUIManager().getSmartAppApplication();
			String paperSizeType = smartFaxApplication.getMachineStatus().getPaperSizeType();
			final TextView guidanceOne = (TextView) view.findViewById(R.id.guidance_one);
			final TextView guidanceTwo = (TextView) view.findViewById(R.id.guidance_two);
			// Literal compare on the machine's paper size type: "north_america" picks the
			// inch-based guidance strings, and any other value, including null, picks the default
			// ones.
			if ("north_america".equals(paperSizeType)) {
				guidanceOne.setText(R.string.txid_fax_orgsize_txt_guidance_auto_detect_na_1);
				guidanceTwo.setText(R.string.txid_fax_orgsize_txt_guidance_auto_detect_na_2);
			} else {
				guidanceOne.setText(R.string.txid_fax_orgsize_txt_guidance_auto_detect_1);
				guidanceTwo.setText(R.string.txid_fax_orgsize_txt_guidance_auto_detect_2);
			}
		}

		mHandler = new Handler();

		FaxUIManager uiManager = (FaxUIManager) getUIManager();
		// Must be set before makeUiDataList, which reads the supported and selected sizes from
		// this holder.
		mFaxJobSettingDataHolder = (FaxJobSettingDataHolder) uiManager.getSmartAppApplication().getJobSettingHolder();

		// UiData作成
		makeUiDataList();

		// リスト作成
		mListView = (ListView) view.findViewById(android.R.id.list);
		// The inflater comes from the application context, and the adapter holds mUiDataList
		// itself.
		mAdapter = new OriginalSizeAdapter(getActivity().getApplicationContext(), mUiDataList);
		mListView.setAdapter(mAdapter);

		// When the device can't auto-detect, a stored selection that relies on detection (auto,
		// mixed, or a custom size that isAutoDetected accepts) is replaced with a default standard
		// size. The standard row is also checked so the radio matches. This runs after the adapter
		// is set, because setCheckFixed walks the adapter's rows.
		if (!mEnabledAutoDetectedSize) {
			// 設定値が自動判別の場合は固定サイズに設定
			SmartFaxApplication smartFaxApplication = (SmartFaxApplication) getUIManager().getSmartAppApplication();
			if (isAutoDetected(smartFaxApplication.getJobSettingHolder().getSelectedOriginalSize())) {
				// 設定値が自動判別の場合は固定サイズに設定
				setDefSizeFixed();
				// setDefSizeFixed has already stored the new size and sent an update event; this
				// step only moves the radio mark in the row data.
				setCheckFixed();
			}
		}

		// 戻るボタン処理
		view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			// The first accepted tap clears the UI manager's touchable flag, and any tap while it
			// is cleared is logged and dropped, so repeated taps can't send the close events
			// twice.
			@Override
			public void onClick(View v) {
				// タッチ可能の場合のみ処理を続行する
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
					return;
				}

				// タッチ可能をfalseに設定する
				getUIManager().setTouchable(false);

				// ブザーを鳴らす
				Buzzer.onBuzzer(0);

				// 戻るボタン処理を実行する
				ParamSet param = new ParamSet();
				// ①.起動元の表示画面
				param.put("FRAGMENT", OriginalSizeSettingFragment.this);
				// Sends a close request naming this fragment, then the 2-line close notice with
				// the same parameter set, in that order.
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				// 送信設定・宛先設定画面, 2行目のみで読み込み原稿サイズをハードキーまたは戻るボタンで戻る場合には、
				// ファクス設定画面OFF通知を上げる
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE, param));
			}

		});
		return view;
	}

	/**
	 * UiDataリスト作成
	 */
	void makeUiDataList() {
		// Cleared first so a rebuild never duplicates rows.
		mUiDataList.clear();
		// サポートリスト取得
		List<OriginalSize> sizeList = mFaxJobSettingDataHolder.getSupportedOriginalSizeList();
		// Flags for the four special entries, all starting false; each is set true when the
		// supported list contains it. Any supported entry that is not one of these four counts as
		// a standard size. Example: supported [AUTO, ISO_A4, ISO_A4_LANDSCAPE, USER2] sets AUTO
		// and USER2 true and records that a standard size exists, giving the rows auto, standard
		// and custom.
		HashMap<OriginalSize, Boolean> sizeTable = new HashMap<OriginalSize, Boolean>();
		sizeTable.put(OriginalSize.AUTO, false);
		sizeTable.put(OriginalSize.MIXED, false);
		sizeTable.put(OriginalSize.USER1, false);
		sizeTable.put(OriginalSize.USER2, false);
		// 特殊ID以外に定型サイズが存在するか
		Boolean isExistStandardSize = false;
		// The inner loop compares each supported entry against the four keys. customFlg stays true
		// only when none matched, which marks a standard size.
		for (int i = 0; i < sizeList.size(); i++) {
			Boolean customFlg = true;
			for (OriginalSize size : sizeTable.keySet()) {
				if (sizeList.get(i).equals(size)) {
					sizeTable.put(size, true);
					customFlg = false;
					break;
				}
			}
			if (customFlg) {
				isExistStandardSize = true;
			}
		}
		// Row order is fixed as auto, mixed, one standard row, then one custom row; each helper
		// checks its row when the held selection belongs to it.
		OriginalSize selectedSize = mFaxJobSettingDataHolder.getSelectedOriginalSize();

		// 自動設定
		addUiDataAuto(selectedSize, sizeTable);
		// 混載サイズ設定
		addUiDataMixed(selectedSize, sizeTable);
		// 定型サイズ設定
		if (isExistStandardSize) {
			// Only one row is added however many standard sizes are supported; the concrete size
			// is chosen on the next screen.
			addUiDataFixed(selectedSize);
		}
		// カスタムサイズ設定
		addUiDataUser(selectedSize, sizeTable);
	}

	/**
	 * GUI表示時に処理対象リストのisChecked変数の更新
	 *
	 * @param position
	 *            更新対象のpostion
	 */
	public void updateisChecked(int position) {
		// 更新対象取得
		UiData uidata = mAdapter.getItem(position);
		// This can only clear a check, never set one. A row keeps isChecked only if it was already
		// checked and the held selection still belongs to that row's kind. Auto and mixed rows
		// need an exact match, the standard row needs any fixed size, and the custom row keeps
		// whatever flag it has. Example: a checked auto row is cleared once the holder holds
		// ISO_A3.
		OriginalSize selectedSize = mFaxJobSettingDataHolder.getSelectedOriginalSize();

		Boolean isChecked = false;
		if (OriginalSize.AUTO.equals(uidata.mOriginalSize)) {
			if (OriginalSize.AUTO.equals(selectedSize) && uidata.isChecked) {
				isChecked = true;
			}
		}
		else if (OriginalSize.MIXED.equals(uidata.mOriginalSize)) {
			if (OriginalSize.MIXED.equals(selectedSize) && uidata.isChecked) {
				isChecked = true;
			}
		}
		else if (OriginalSize.USER1.equals(uidata.mOriginalSize) || OriginalSize.USER2.equals(uidata.mOriginalSize)) {
			if (uidata.isChecked) {
				isChecked = true;
			}
		}
		else {
			if (isFixedSize(selectedSize) && uidata.isChecked) {
				isChecked = true;
			}
		}

		uidata.isChecked = isChecked;
	}

	/**
	 * UiData追加(自動設定)
	 *
	 * @param selectedSize
	 * @param sizeTable
	 */
	void addUiDataAuto(OriginalSize selectedSize, HashMap<OriginalSize, Boolean> sizeTable) {
		// AUTOが有効な場合にのみAUTO項目を表示
		if (sizeTable.get(OriginalSize.AUTO) == true) {
			List<OriginalSize> uiList = mFaxJobSettingDataHolder.getSupportedOriginalSizeList();
			UiData uiData;
			// The auto row's label depends on whether mixed sizes are also supported, using one of
			// two strings.
			if (uiList.contains(OriginalSize.MIXED)) {
				uiData = new UiData(getResources().getString(R.string.txid_fax_orgsize_btn_auto));
			}
			else {
				uiData = new UiData(getResources().getString(R.string.txid_fax_orgsize_btn_auto_no_mixed));
			}
			// Marker the adapter uses to recognize the auto row.
			uiData.mOriginalSize = OriginalSize.AUTO;
			// 選択済みの場合
			if (OriginalSize.AUTO.equals(selectedSize)) {
				uiData.isChecked = true;
			}
			mUiDataList.add(uiData);
		}
	}

	/**
	 * UiData追加(混載サイズ設定)
	 *
	 * @param selectedSize
	 * @param sizeTable
	 */
	void addUiDataMixed(OriginalSize selectedSize, HashMap<OriginalSize, Boolean> sizeTable) {
		// MIXEDが有効な場合にのみMIXED項目を表示
		if (sizeTable.get(OriginalSize.MIXED) == true) {
			UiData uiData = new UiData(getResources().getString(R.string.txid_fax_orgsize_btn_mixed_sizes));
			uiData.mOriginalSize = OriginalSize.MIXED;
			// 選択済みの場合
			if (OriginalSize.MIXED.equals(selectedSize)) {
				uiData.isChecked = true;
			}
			mUiDataList.add(uiData);
		}
	}

	/**
	 * UiData追加(定型サイズ)
	 *
	 * @param selectedSize
	 */
	void addUiDataFixed(OriginalSize selectedSize) {
		UiData uiData = new UiData(getResources().getString(R.string.txid_fax_orgsize_btn_fixed_sizes));
		// ISO_A4 only marks this as the standard-size row. setCheckFixed finds the row by this
		// value, and the other checks treat it as the non-special case. The text beside it shows
		// the size actually selected.
		uiData.mOriginalSize = OriginalSize.ISO_A4;
		// 選択済みの場合
		if (isFixedSize(selectedSize)) {
			uiData.isChecked = true;
		}
		mUiDataList.add(uiData);
	}

	/**
	 * UiData追加(カスタムサイズ)
	 *
	 * @param selectedSize
	 * @param sizeTable
	 */
	void addUiDataUser(OriginalSize selectedSize, HashMap<OriginalSize, Boolean> sizeTable) {
		// One row covers both custom slots, with USER1 as its marker. It is checked when either
		// USER1 or USER2 is selected. Unboxing is safe because both keys are always present.
		if (sizeTable.get(OriginalSize.USER1) || sizeTable.get(OriginalSize.USER2)) {
			UiData uiData = new UiData(getResources().getString(R.string.txid_fax_orgsize_btn_custom_sizes));
			uiData.mOriginalSize = OriginalSize.USER1;
			// 選択済みの場合
			if (OriginalSize.USER1.equals(selectedSize) || OriginalSize.USER2.equals(selectedSize)) {
				uiData.isChecked = true;
			}
			mUiDataList.add(uiData);
		}
	}

	/**
	 * 固定サイズ判定
	 *
	 * @param size
	 * @return 判定結果
	 */
	boolean isFixedSize(OriginalSize size) {
		// Null counts as not fixed, so a missing selection never checks the standard row.
		if (size == null
				|| OriginalSize.AUTO.equals(size)
				|| OriginalSize.MIXED.equals(size)
				|| OriginalSize.USER1.equals(size)
				|| OriginalSize.USER2.equals(size)) {
			return false;
		}
		return true;
	}

	/**
	 * 仕様上の自動判別サイズ判定
	 *
	 * @param size
	 * @return 判定結果
	 */
	boolean isAutoDetected(OriginalSize size) {
		// Auto and mixed always count as detection-based. A custom size counts only when
		// isContainAutoDetect reports an auto-detected part. Standard sizes and null return false.
		if (OriginalSize.AUTO.equals(size)
				|| OriginalSize.MIXED.equals(size)
				|| ((OriginalSize.USER1.equals(size) || OriginalSize.USER2.equals(size)) && (isContainAutoDetect(size)))) {
			return true;
		}

		return false;
	}

	/**
	 * カスタムサイズに自動判別が含まれているかどうか
	 *
	 * @param size
	 * @return 判定結果
	 */
	boolean isContainAutoDetect(OriginalSize size) {
		// Delegates with the holder set in onCreateView and the current resources.
		return OriginalSizeSettingUtil.isContainAutoDetect(size, mFaxJobSettingDataHolder, getResources());
	}

	/**
	 * viewHolderにUser項目を設定する
	 *
	 * @param holder
	 */
	void getViewUser(ViewHolder holder) {
		// 読み取り原稿サイズ取得
		ArrayList<OriginalSize> selectedSizeList = new ArrayList<OriginalSize>(mFaxJobSettingDataHolder.getSupportedOriginalSizeList());
		// Works on a copy of the supported list and shows the row container only when a custom
		// slot exists.
		if ((selectedSizeList.contains(OriginalSize.USER1))
				|| selectedSizeList.contains(OriginalSize.USER2)) {
			holder.container.setVisibility(View.VISIBLE);
		}
		else {
			holder.container.setVisibility(View.GONE);
		}

		// カスタムサイズの表示文字列テーブルを取得
		Map<String, String[]> sizeTable = mFaxJobSettingDataHolder.getSupportedOriginalUserSizeTextTable(getResources());
		// 原稿サイズ取得
		OriginalSize size = mFaxJobSettingDataHolder.getSelectedOriginalSize();

		// 選択画面の表示
		if ((OriginalSize.USER1.equals(size))
				|| OriginalSize.USER2.equals(size)) {
			// The text beside the custom row comes from the holder's text table keyed by the
			// selected slot's value; units are added and the parts are joined into one string. Any
			// other selection leaves the text empty, and the icon is always cleared.
			holder.second_text_value.setText(getUserSizeString(setSizeTextTableUnit(sizeTable.get(size.getValue()))));
		}
		else {
			holder.second_text_value.setText("");
		}
		holder.second_img_icon.setImageBitmap(null);
	}

	/**
	 * ユーザーサイズのカラムに表示させる単位(インチ/mm)を考慮した文字配列を設定する
	 * @param sizeTextTable
	 * @return 取得結果の文字配列
	 */
	String[] setSizeTextTableUnit(String[] sizeTextTable){
		// Passes the localized inch and mm unit labels along with the holder to the utility.
		return OriginalSizeSettingUtil.setSizeTextTableUnit(
				sizeTextTable,
				mFaxJobSettingDataHolder,
				getResources().getString(R.string.txid_fax_customsize_btn_inch),
				getResources().getString(R.string.txid_fax_customsize_btn_mm));
	}

	/**
	 * 文字配列を文字列に成型する
	 * @param sizeTextTable
	 * @return 形成文字列
	 */
	String getUserSizeString(String[] sizeTextTable){
		// Passes the localized auto label along with the text parts to the utility.
		return OriginalSizeSettingUtil.getUserSizeString(
				sizeTextTable,
				getResources().getString(R.string.txid_fax_txsetting_btn_org_size_auto));
	}

	/**
	 * 選択された原稿サイズを保持
	 *
	 * @param selectedOriginalSize
	 */
	private void setSelectData(OriginalSize selectedOriginalSize) {
		// Sizeがnullの場合は値の更新は実行しない
		if (selectedOriginalSize != null) {
			// Stores the size in the shared holder and broadcasts UIEVENT_UPDATE_JOB_SETTING with
			// empty parameters. This fragment also listens for that event and redraws its list. A
			// null size changes nothing and sends no event.
			mFaxJobSettingDataHolder.setSelectedOriginalSize(selectedOriginalSize);

			ParamSet param = new ParamSet();
			getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
		}
	}

	/**
	 * 登録されたスキャンサイズ名の取得用
	 *
	 * @param num
	 * @return
	 */
	public String getRegisterdScanSizeName(int num) {
		String name = null;
		for (int i = 0; i < MAX_REGISTERD_SCAN_SIZE_NUM; i++) {
			if (i == num - 1) {
				break;
			}
		}
		return name;
	}

	/** {@inheritDoc} */
	@Override
	protected GenericId[] getActions() {
		// Events this fragment subscribes to. Each one has a receiver in mUIEventMap or
		// mFaxUIEventMap, which getActionReceiver looks up.
		return new GenericId[] {
				UIEventId.UIEVENT_CHANGE_STATE,
				FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT
		};
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.velralio.advop.smartapp.ui.SmartAppFragment#getActionReceiver(jp.co.velralio.advop.smartapp.common.GenericId)
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Looks in the UIEventId map first, then in the FaxUIEventId map. EnumMap.get returns null
		// for a key of the other enum type, so each id resolves only in the map of its own type.
		// Returns null when neither map has the id.
		UIEventReceiver receiver = mUIEventMap.get(action);
		if (receiver != null) {
			return receiver;
		}

		// マップUIEventMapに対して、指定したIdに対応するActionReceiverが存在しない場合
		// マップFaxUIEventMapを検索する
		receiver = mFaxUIEventMap.get(action);
		if (receiver != null) {
			return receiver;
		}
		return null;
	}

	/** UIEventReceiverマップ */
	private final Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					// Stays null unless the UI manager reports that line state changes arrive by
					// report. In that case TELLINE_STATE is read, defaulting to the current state
					// so a missing key counts as no change. Only a real change updates
					// mTelLineStatus and redraws the list, which re-runs isEnabled for the mixed
					// row.
					String curTelStat = null;

					// 状態の問い合わせを報告で取得している場合
					if (((FaxUIManager) getUIManager()).isReceiveTelLineStatusChange()) {
						// 内線可否状態の値が取得できれば記憶する
						curTelStat = param.getString("TELLINE_STATE", mTelLineStatus);
					}
					// 内線状態を取得し、前回と違う場合
					if ((curTelStat != null)
							&& (!mTelLineStatus.equals(curTelStat))) {
						// 内線可否状態を記憶する
						mTelLineStatus = curTelStat;
						// 内線状態が変わった場合
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	};

	/**
	 * FaxUIEventId用UIEventReceiverマップ
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			// Any job setting update, including the ones this fragment sends from setSelectData,
			// redraws the list so radios, labels and enabled states follow the holder.
			put(FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {

				/*
				 * (non-Javadoc)
				 *
				 * @see jp.co.velralio.advop.smartapp.ui.UIEventReceiver#onReceiveUIEvent
				 * (jp.co.velralio.advop.smartapp.ui.UIEvent)
				 */
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					mAdapter.notifyDataSetChanged();
				}
			});
			put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					// Handles only the notice whose FRAGMENT_TAG equals this fragment's tag,
					// compared null-safely by TextUtils.equals. It writes RESULT true into the
					// event's own parameter set, then sets the send-setting floating island type
					// and the all-items reset menu on the UI manager.
					String displayTag = param.getString("FRAGMENT_TAG", null);
					// 自Fragmentが対象の場合
					if (TextUtils.equals(getTag(), displayTag)) {
						// アプリが画面復帰しているとき。
						param.putBoolean("RESULT", true);
						((FaxUIManager) getUIManager()).setFloatingIslandType(
								FaxUIEventId.FloatingIslandType.FLOAT_SENDSETTING,
								null);
						// 初期設定をタブとして表示させる
						((FaxUIManager) getUIManager()).setResetMenu(FaxUIEventId.RESETMENU_ALL);
					}
				}
			});
		}
	};

	/**
	 * UiDataクラス(リストVIEWの1行に対応するデータクラス)
	 *
	 */
	private class UiData {

		/**
		 * Marker size for the row: AUTO, MIXED, ISO_A4 for the standard row, or USER1 for the
		 * custom row. It is not necessarily the selected size.
		 */
		OriginalSize mOriginalSize;
		/**
		 * Radio state, set when rows are built or tapped and narrowed by updateisChecked on each
		 * draw.
		 */
		boolean isChecked = false;
		/**
		 * Label shown in the row, resolved from resources when the row is made.
		 */
		String size_name;

		public UiData(String size_name) {
			this.size_name = size_name;
		}
	}

	/**
	 * 読み込み原稿設定のアダプタ
	 *
	 */
	public class OriginalSizeAdapter extends ArrayAdapter<UiData> {
		// レイアウト生成に使うインフレータ
		private LayoutInflater inflater;

		/**
		 * 読み込み原稿画面のコンストラクター
		 *
		 * @param context
		 * @param objects
		 */
		public OriginalSizeAdapter(Context context, List<UiData> objects) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// ArrayAdapter's default view.
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * リストアイテムを有効にするかどうか
		 *
		 * @return　有効の場合true（＝clickableとなる）
		 */
		@Override
		public boolean isEnabled(int position) {
			// Decides clickability and, through setViewEnable, the gray-out. Auto follows device
			// support. Mixed needs the handset not on-hook plus both auto-detect and mixed
			// support, but a mixed row that is already selected stays usable. Custom follows
			// judgeCustomSizeEnabled, and the standard row is always enabled. Example: with both
			// kinds of support, an on-hook handset and ISO_A4 selected, mixed returns false.
			UiData uiData = getItem(position);
			if (OriginalSize.AUTO.equals(uiData.mOriginalSize)) {
				// 自動判別サイズの場合は「しない」の場合のみグレーアウトにする
				return mEnabledAutoDetectedSize;
			}
			else {
				if (OriginalSize.MIXED.equals(uiData.mOriginalSize)) {
					// 混載サイズの場合は「する」の場合もグレーアウトにする
					return (!SmartFaxCmdId.TelLineStatus.isOnhookHandset(mTelLineStatus)
								&& mEnabledAutoDetectedSize
								&& mEnabledMixedSize)
							// ただし、すでに選択されている場合は選択可能とする。
							|| (uiData.mOriginalSize.equals(mFaxJobSettingDataHolder.getSelectedOriginalSize()));
				}
				else if(OriginalSize.USER1.equals(uiData.mOriginalSize) || OriginalSize.USER2.equals(uiData.mOriginalSize)){
					return judgeCustomSizeEnabled();
				}
				else {
					// 定型サイズの場合は常に有効
					return true;
				}
			}
		}

		/**
		 * リストの各項目を表示するViewオブジェクトを定義する
		 *
		 * @param convertView
		 * @param parent
		 * @param position
		 *            インデクス
		 * @return リスト表示用View
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused. A new row is inflated and its child views are cached in a
			// ViewHolder stored as the tag; a recycled row just reads the tag back.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.listview_row_original_size, parent, false);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
				holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
				holder.img_radio = (ImageView) convertView.findViewById(R.id.img_radio);
				holder.txt_value = (TextView) convertView.findViewById(R.id.txt_value);
				holder.img_settlement = (ImageView) convertView.findViewById(R.id.img_settlement);
				holder.second_text_value = (TextView) convertView.findViewById(R.id.second_txt_value);
				holder.second_img_icon = (ImageView) convertView.findViewById(R.id.second_img_icon);
				holder.img_slide = (ImageView) convertView.findViewById(R.id.img_slide);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 項目ごとのデータ取得
			final UiData uiData = mAdapter.getItem(position);

			// 有効/無効の設定
			setViewEnable(convertView, isEnabled(position));

			// クリックリスナーの設定
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// タッチ可能の場合のみ処理を続行する
					if (!getUIManager().isTouchable()) {
						Logger.d(TAG, "Ignore Click");
						return;
					}

					// タッチ可能をfalseに設定する
					getUIManager().setTouchable(false);

					// ブザーを鳴らす
					Buzzer.onBuzzer(0);

					// クリック時の動作
					for (int i = 0; i < mAdapter.getCount(); i++) {
						if (i == position) {
							mAdapter.getItem(i).isChecked = true;
						}
						else {
							mAdapter.getItem(i).isChecked = false;
						}
					}
					// clickされたpositionの行について、対応するuiData内容を保存する
					if (OriginalSize.AUTO.equals(uiData.mOriginalSize)) {
						setSelectData(OriginalSize.AUTO);
					}
					else if (OriginalSize.MIXED.equals(uiData.mOriginalSize)) {
						setSelectData(OriginalSize.MIXED);
						// 送信方法を設定・変更する
						setSelectedScanAndSendMemory();
					}
					// 状態反映
					mAdapter.notifyDataSetChanged();
					// The transition is posted with a 10 ms delay after the redraw request instead
					// of running inline. Auto and mixed close this screen. Custom and standard
					// show a new UserSizeSettingFragment or FixedSizeSettingFragment as a base
					// setting screen.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							ParamSet param = new ParamSet();
							if (OriginalSize.AUTO.equals(uiData.mOriginalSize)) {
								// 自動判別設定
								// ①.起動元の表示画面
								param.put("FRAGMENT", OriginalSizeSettingFragment.this);
								getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
							}
							else if (OriginalSize.MIXED.equals(uiData.mOriginalSize)) {
								// 混載サイズ設定
								// ①.起動元の表示画面
								param.put("FRAGMENT", OriginalSizeSettingFragment.this);
								getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
							}
							else if (OriginalSize.USER1.equals(uiData.mOriginalSize) || OriginalSize.USER2.equals(uiData.mOriginalSize)) {
								// カスタムサイズ設定
								param.put("FRAGMENT", UserSizeSettingFragment.newInstance());
								getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
							}
							else {
								// 原稿サイズ設定(2/2)
								param.put("FRAGMENT", FixedSizeSettingFragment.newInstance());
								getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
							}
						}
					}, TRANSITION_WAITING_TIME);
				}
			});

			// リスト項目に表示
			holder.txt_value.setText(uiData.size_name);
			holder.img_slide.setImageResource(R.drawable.com_icon_slide);
			// Auto and mixed rows hide the secondary text, the icons and the slide arrow, since
			// they have nothing to show beside the label.
			if (OriginalSize.AUTO.equals(uiData.mOriginalSize)
					|| OriginalSize.MIXED.equals(uiData.mOriginalSize)) {
				holder.img_settlement.setVisibility(View.INVISIBLE);
				holder.second_text_value.setVisibility(View.INVISIBLE);
				holder.second_img_icon.setVisibility(View.INVISIBLE);
				holder.img_slide.setVisibility(View.INVISIBLE);
			}
			else if (OriginalSize.USER1.equals(uiData.mOriginalSize) || OriginalSize.USER2.equals(uiData.mOriginalSize)) {
				getViewUser(holder);
			}
			else {
				// 定型サイズの場合、アイコンも表示
				Integer image_id = FaxSizeResource.getSizeIcon(mFaxJobSettingDataHolder.getSelectedOriginalSize());
				Resources resources = getResources();

				if (image_id != null && image_id != 0 && mFaxJobSettingDataHolder != null) {
					holder.second_text_value.setText(resources.getString(ORIGINAL_SIZE_ID_TABLE.get(mFaxJobSettingDataHolder.getSelectedOriginalSize())));
					Drawable image_drawable = ImageResource.getImageDrawable(getResources(), image_id);
					holder.second_img_icon.setImageDrawable(image_drawable);
				}
				else {
					holder.second_text_value.setText("");
					holder.second_img_icon.setImageBitmap(null);
				}
			}

			// isCheckedの項目がtrueの場合の設定
			updateisChecked(position);
			if (uiData.isChecked) {
				holder.img_radio.setImageResource(R.drawable.icon_title_radio_w);
			}
			else {
				holder.img_radio.setImageResource(R.drawable.icon_title_radio_n);
			}
			holder.img_back.setSelected(uiData.isChecked);
			return convertView;
		}
	}

	/**
	 * スキャンサイズアイコン/文字情報をスキャンサイズと対応させるためのクラス 未サポートサイズ用のアイコンはこのクラスに追加して下さい
	 */
	public static class FaxSizeResource {
		private static final Map<OriginalSize, Integer> ICON_TABLE;

		static {
			// Portrait sizes map to the portrait orientation icon and landscape sizes to the
			// landscape one; the four special sizes map to 0, which getView treats as no icon.
			@SuppressWarnings("serial")
			Map<OriginalSize, Integer> icontable = new HashMap<OriginalSize, Integer>() {
				{
					put(OriginalSize.AUTO, 0);
					put(OriginalSize.MIXED, 0);
					put(OriginalSize.ISO_A3, R.raw.icon_paperorient_orijinalport);
					put(OriginalSize.ISO_A3_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
					put(OriginalSize.JIS_B4, R.raw.icon_paperorient_orijinalport);
					put(OriginalSize.JIS_B4_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
					put(OriginalSize.ISO_A4, R.raw.icon_paperorient_orijinalport);
					put(OriginalSize.ISO_A4_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
					put(OriginalSize.SIZE_11x17, R.raw.icon_paperorient_orijinalport);
					put(OriginalSize.SIZE_11x17_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
					put(OriginalSize.NA_LEGAL, R.raw.icon_paperorient_orijinalport);
					put(OriginalSize.NA_LEGAL_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
					put(OriginalSize.MEXICO_OFICIO, R.raw.icon_paperorient_orijinalport);
					put(OriginalSize.MEXICO_OFICIO_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
					put(OriginalSize.NA_LETTER, R.raw.icon_paperorient_orijinalport);
					put(OriginalSize.NA_LETTER_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
					put(OriginalSize.USER1, 0);
					put(OriginalSize.USER2, 0);
					put(OriginalSize.ISO_A2_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
					put(OriginalSize.JIS_B3_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
					put(OriginalSize.SRA3_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
					put(OriginalSize.C_LANDSCAPE, R.raw.icon_paperorient_oriinalland);
				}
			};
			ICON_TABLE = Collections.unmodifiableMap(icontable);
		}

		/**
		 * 原稿サイズに対応したアイコンを取得
		 *
		 * @param en
		 *            スキャンサイズ
		 * @return 対応するアイコンIdのリソース
		 */
		public static Integer getSizeIcon(OriginalSize en) {
			// 指定したアイコンIDを返却する
			return ICON_TABLE.get(en);
		}
	}

	/**
	 * ViewHolder
	 *
	 */
	private class ViewHolder {
		/**
		 * Child views found once per inflated row and reused on every rebind.
		 */
		RelativeLayout container;
		ImageView img_back;
		ImageView img_radio;
		TextView txt_value;
		ImageView img_settlement;
		TextView second_text_value;
		ImageView second_img_icon;
		ImageView img_slide;
	}

	/**
	 * A zero-length AlphaAnimation that fills after its end keeps the row dimmed or at full
	 * brightness without waiting. setEnabled is applied last, so the view's enabled state matches
	 * the chosen alpha.
	 */
	void setViewEnable(View v, boolean flag) {
		if (flag) {
			AlphaAnimation anim = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
			anim.setDuration(0);
			anim.setFillBefore(false); // XMLの指定を消す。
			anim.setFillAfter(true);
			v.startAnimation(anim);
		}
		else {
			AlphaAnimation anim = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
			anim.setDuration(0);
			anim.setFillBefore(false); // XMLの指定を消す。
			anim.setFillAfter(true);
			v.startAnimation(anim);
		}
		v.setEnabled(flag);
	}

	/**
	 * 原稿サイズ固定サイズの対するチェック状態をセット
	 *
	 */
	void setCheckFixed() {
		// Finds the standard row by its ISO_A4 marker and unchecks every other row. It must run
		// after the adapter holds the rows; with no standard row, every row ends unchecked.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			OriginalSize size = mAdapter.getItem(i).mOriginalSize;
			if (size.equals(OriginalSize.ISO_A4)) {
				mAdapter.getItem(i).isChecked = true;
			}
			else {
				mAdapter.getItem(i).isChecked = false;
			}
		}
	}

	/**
	 * Picks the default standard size by region. "north_america" prefers NA_LETTER and any other
	 * value prefers ISO_A4, each falling back to its landscape form when the portrait one is not
	 * in the supported list. The result is stored through setSelectData, which also sends the
	 * update event.
	 */
	void setDefSizeFixed() {
		SmartFaxApplication smartFaxApplication = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		List<OriginalSize> selectedSize = smartFaxApplication.getJobSettingHolder().getSupportedOriginalSizeList();
		String paperSizeType = smartFaxApplication.getMachineStatus().getPaperSizeType();

		OriginalSize defSize;
		if ("north_america".equals(paperSizeType)) {
			if (selectedSize.contains(OriginalSize.NA_LETTER)) {
				defSize = OriginalSize.NA_LETTER;
			}
			else {
				defSize = OriginalSize.NA_LETTER_LANDSCAPE;
			}
		}
		else {
			if (selectedSize.contains(OriginalSize.ISO_A4)) {
				defSize = OriginalSize.ISO_A4;
			}
			else {
				defSize = OriginalSize.ISO_A4_LANDSCAPE;
			}
		}
		setSelectData(defSize);
	}

	// ######################################################################
	// 送信機能情報チェック用 ここから
	// ######################################################################

	/**
	 * A3マシンかどうかの判定
	 *
	 * @return A3マシン場合はTRUE、A5/Letterマシンの場合はFALSE
	 */
	private boolean isA3Machine() {
		// 読み取り原稿サイズ判定に使用する(A3以上/A5/Letterかの判定)
		SmartFaxApplication smartFaxApplication = (SmartFaxApplication) getUIManager().getSmartAppApplication();

		// The utility judges this from the job setting holder; the result decides the layout in
		// onCreateView.
		return OriginalSizeSettingUtil.isA3Machine(smartFaxApplication.getJobSettingHolder());
	}

	// ######################################################################
	// 機能対応状況のチェック用
	// ----------------------------------------------------------------------
	SmartFaxJobs getSmartFaxJobs() {
		// Returns null while the UI manager has no service; callers pass the result on unchanged.
		SmartAppService service = getUIManager().getAppService();
		if (service == null) {
			// serviceが取得できていない場合
			return null;
		}
		return (SmartFaxJobs) service.getJobs();
	}

	/**
	 * 自動判別サイズの対応の有無を取得します
	 *
	 * @return true: 対応あり, false: 対応なし
	 */
	boolean isEnabledAutoDetectedSize() {
		SmartFaxJobs smartFaxJobs = getSmartFaxJobs();

		return OriginalSizeSettingUtil.isEnabledAutoDetectedSize(smartFaxJobs);
	}

	/**
	 * 混載サイズの対応の有無を取得します
	 *
	 * @return true: 対応あり, false: 対応なし
	 */
	boolean isEnabledMixedSize() {
		SmartFaxJobs smartFaxJobs = getSmartFaxJobs();

		return OriginalSizeSettingUtil.isEnabledMixedSize(smartFaxJobs);
	}

	/**
	 * カスタムサイズの選択可否判定
	 *
	 * @return 判定結果
	 */
	boolean judgeCustomSizeEnabled() {
		// Returns true as soon as one registered custom slot qualifies. A slot qualifies when the
		// originals are one-sided or the slot fits the maximum size, and either the device
		// supports auto-detect or the slot has no auto-detected part. Example: with two-sided
		// originals on a device without auto-detect, a USER1 within the maximum size but
		// containing auto-detect fails, and USER2 is tried next.
		SmartFaxApplication smartFaxApplication = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxJobSettingDataHolder faxJobSettingDataHolder = (FaxJobSettingDataHolder) smartFaxApplication.getJobSettingHolder();

		// サポートリスト取得
		List<OriginalSize> sizeList = faxJobSettingDataHolder.getSupportedOriginalSizeList();
		// カスタムが1つでも登録されていれば、選択可とする
		for (OriginalSize item : sizeList) {
			if (item.equals(OriginalSize.USER2) || item.equals(OriginalSize.USER1)) {

				if (OriginalSide.ONE_SIDE.equals(faxJobSettingDataHolder.getSelectedOriginalSide())
						|| isWithinMaxSize(item)) {
					if (mEnabledAutoDetectedSize
						|| !isContainAutoDetect(item)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	boolean isWithinMaxSize(OriginalSize size) {
		// Reads the holder fresh from the application, then leaves the size check to the utility.
		SmartFaxApplication smartFaxApplication = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		FaxJobSettingDataHolder faxJobSettingDataHolder = (FaxJobSettingDataHolder) smartFaxApplication.getJobSettingHolder();

		return OriginalSizeSettingUtil.isWithinMaxSize(size, faxJobSettingDataHolder, getResources());
	}

	/**
	 * 機能情報の取得を利用して、即時送信だけになってしまったかどうかをチェックし、 即時送信しか存在しない場合はMemory Send設定する
	 */
	void setSelectedScanAndSendMemory() {
		// Does nothing without the application. When no start-from entries are supported (null or
		// empty) and the send mode is immediate, it switches the mode to memory transmission and
		// sends UIEVENT_UPDATE_JOB_SETTING; any other mode is left unchanged.
		SmartFaxApplication smartFaxApplication = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		if (smartFaxApplication != null) {
			FaxJobSettingDataHolder jobSettingDataHolder = (FaxJobSettingDataHolder) smartFaxApplication.getJobSettingHolder();
			FaxSettingDataHolder faxSettingDataHolder = jobSettingDataHolder.getFaxSettingDataHolder();
			ScanAndSend scanAndSend = faxSettingDataHolder.getSelectedScanAndSend();
			List<?> startFromList = jobSettingDataHolder.getSupportedStartFromList();

			// 送信方法は即時送信になっていて、「ふるい分け/開始方法」、「ふるい分けグループ」にサポートされている項目がなければ、
			// 初期値をMemory Transmissionに書き換える
			if (((startFromList == null) || (startFromList.size() == 0))
					&& (scanAndSend == ScanAndSend.IMMEDIATE_TRANSMISSION)) {
				faxSettingDataHolder.setSelectedScanAndSend(ScanAndSend.MEMORY_TRANSMISSION);
				ParamSet param = new ParamSet();
				getUIManager().sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_JOB_SETTING, param));
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.velralio.advop.smartapp.ui.SmartAppFragment#onBackPressed()
	 */
	@Override
	protected void onBackPressed() {
		// Passes the on-screen back button to Utils.doBackPressed; nothing happens once the
		// fragment has no view.
		View v = getView();
		if (v != null) {
			Utils.doBackPressed(v.findViewById(R.id.back_button));
		}
	}

	// ######################################################################
	// 送信機能情報チェック用 ここまで
	// ######################################################################
}
