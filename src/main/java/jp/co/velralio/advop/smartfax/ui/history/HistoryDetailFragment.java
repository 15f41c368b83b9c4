/*
 * Shows a popup with two tabbed lists for one fax job history entry: destinations, and the
 * settings the job was sent with. onCreate builds both adapters and then issues a
 * REQUEST_GET_HISTORY command for the history id stored in the arguments. When the command
 * finishes, onExecuted either raises an error message or refills both adapters' mItems lists and
 * refreshes them. onCreateView wires the close button and the two tabs, shows the destination tab
 * first, and keeps a progress overlay up until a result arrives. Every close path, whether the
 * close button or the reset or close-history events, ends in closeSelf, which posts a close-screen
 * event to the UI manager.
 */
package jp.co.velralio.advop.smartfax.ui.history;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.resources.common.HistoryDetailDestItem;
import jp.co.velralio.advop.smartfax.application.resources.common.HistoryDetailSendItem;
import jp.co.velralio.advop.smartfax.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.message.MessageId;

/**
 * 履歴詳細画面の実装
 */
public class HistoryDetailFragment extends SmartAppFragment implements View.OnClickListener {

	// ロガータグ
	private static final String TAG = "UI:HS:DETAIL";

	/**
	 * 濃度マークの位置調整
	 */
	private final static int DENSITY_NOTCHI_ADJUST = 21;

	/********************************************************************************************/
	private View mDestTab = null;
	/**
	 * Destination list, bound to mDestAdapter in onCreateView and visible only while mDestTab is
	 * selected.
	 */
	private ListView mDestListView = null;
	private HistoryDestAdapter mDestAdapter = null;

	/**
	 * Overlay made visible in onCreateView and hidden only by onExecuted once a HISTORY_RESULT
	 * value is present.
	 */
	private FrameLayout mProgress = null;

	private View mSendTab = null;
	/**
	 * Send-settings list, bound to mSendAdapter and hidden until mSendTab is clicked.
	 */
	private ListView mSendListview = null;
	private HistorySendAdapter mSendAdapter = null;

	/********************************************************************************************/
	private SmartAppCommand mUpdateCommand = null;

	/**
	 * UIManager既定のイベントの受信処理
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			// A close-history request from the UI manager closes this popup the same way the close
			// button does.
			put(UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					closeSelf();
				}
			});
		}
	};

	/**
	 * FAX用のイベントの受信処理
	 */
	private Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			// The FAX reset button also closes the popup.
			put(FaxUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					closeSelf();
				}
			});
		}
	};

	/**
	 * 履歴詳細画面の生成
	 */
	public static Fragment newInstance(int historyId) {
		// The id is boxed into the bundle here, and requestGetHistoryDetail reads it back with
		// getInt under the same HISTORY_ID key.
		Fragment fragment = new HistoryDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		bundle.putSerializable("HISTORY_ID", historyId);
		fragment.setArguments(bundle);
		return fragment;
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both adapters must exist before requestGetHistoryDetail runs, because its completion
		// callback writes into their mItems lists.
		super.onCreate(savedInstanceState);

		// 送信先タブ用アダプタ生成
		mDestAdapter = new HistoryDestAdapter();

		// 送信側タブ用アダプタ生成
		mSendAdapter = new HistorySendAdapter();

		// 履歴詳細データをサーバから取得
		requestGetHistoryDetail();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mUpdateCommand is set by the first request and never reset, so every view teardown after
		// that point calls cancel on it.
		if (mUpdateCommand != null) {
			// スレッドの待機を行っている場合は途中キャンセル
			mUpdateCommand.cancel();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.smartapp_popup_history_detail,
				container, false);

		// 「閉じる」ボタンの設定
		View closeButton = v.findViewById(R.id.popup_btcancel);
		closeButton.setOnClickListener(this);

		// 送信先タブ
		mDestTab = v.findViewById(R.id.dest_tab);
		mDestTab.setOnClickListener(this);
		mDestListView = (ListView) v.findViewById(R.id.dest_listview);
		// The adapter is attached while still empty; onExecuted fills it later and calls
		// notifyDataSetChanged.
		mDestListView.setAdapter(mDestAdapter);

		// 送信先タブ初期表示
		// タブ(mDestTab)を選択状態にする
		mDestTab.setSelected(true);
		// 送信先リスト(mDestListView)を有効状態にする
		mDestListView.setVisibility(View.VISIBLE);

		// タイトル設定
		TextView text = (TextView) v.findViewById(R.id.popup_title);
		text.setText(R.string.txid_fax_history_detail_title);

		// プログレスの表示
		mProgress = (FrameLayout) v.findViewById(R.id.layout_progress);
		mProgress.setVisibility(View.VISIBLE);

		// 送信側タブ
		mSendTab = v.findViewById(R.id.send_tab);
		mSendTab.setOnClickListener(this);
		// タブ(mSendTab)を非選択状態にする
		mSendTab.setSelected(false);
		mSendListview = (ListView) v.findViewById(R.id.send_listview);
		// Attached now, even though the list is GONE, so switching tabs only needs a visibility
		// change and a refresh.
		mSendListview.setAdapter(mSendAdapter);
		// 送信側リスト(mSendListview)を非アクティブ状態にする
		mSendListview.setVisibility(View.GONE);

		return v;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected GenericId[] getActions() {
		// These are the event ids this screen subscribes to, and each one has a receiver in one of
		// the two maps read by getActionReceiver.
		return new GenericId[] { FaxUIEventId.UIEVENT_CLICK_RESETBUTTON,
				UIEventId.UIEVENT_CLOSE_HISTORY_SCREEN };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected UIEventReceiver getActionReceiver(GenericId actionId) {
		// The FAX map is checked first, then the UI-manager map; an id registered in neither map
		// returns null.
		UIEventReceiver receiver = null;

		// FAX用のアクションIDか?
		receiver = mFaxUIEventMap.get(actionId);
		if (receiver == null) {
			// UIManager既定のアクションIDか?
			receiver = mUIEventMap.get(actionId);
			if (receiver == null) {
				return null;
			}
		}

		return receiver;
	}

	/**
	 * ボタンクリックイベント
	 */
	@Override
	public void onClick(View v) {

		// BUZZERを鳴らす
		Buzzer.onBuzzer(0);

		// Each tab click sets the selected state of both tabs and swaps list visibility, so
		// exactly one list is shown; the refresh redraws the list that just became visible.
		switch (v.getId()) {
		case R.id.popup_btcancel:
			// 閉じるボタン
			closeSelf();
			break;
		case R.id.dest_tab:
			// 送信先タブ
			// タブ選択
			mDestTab.setSelected(true);
			mSendTab.setSelected(false);

			// 送信先リスト有効化
			mDestListView.setVisibility(View.VISIBLE);

			// 履歴詳細リスト無効化
			mSendListview.setVisibility(View.GONE);

			// アダプタ更新
			mDestAdapter.notifyDataSetChanged();
			break;
		case R.id.send_tab:
			// 送信側タブ
			// タブ選択
			mDestTab.setSelected(false);
			mSendTab.setSelected(true);

			// 送信先リスト無効化
			mDestListView.setVisibility(View.GONE);
			// 履歴詳細リスト有効化
			mSendListview.setVisibility(View.VISIBLE);

			// アダプタ更新
			mSendAdapter.notifyDataSetChanged();
			break;
		// Reached only if this listener is attached to a view that none of the cases handle.
		default:
			// この画面に表示されているボタン以外が押されていればエラー
			throw new IllegalStateException("illegal button pressed.");
		}
	}

	/**
	 * 画面クローズ処理
	 */
	void closeSelf() {
		// 画面全体のUI制御完了の通知後に、本画面のUIオブジェクトを消す。
		Handler handler = new Handler();
		// A Handler created here posts to the current thread's message loop, so the close-screen
		// event is sent only after the current event handling has returned.
		handler.post(new Runnable() {
			public void run() {
				// Fragmentを削除するようUIManagerに指示
				ParamSet param = new ParamSet();
				param.put("FRAGMENT", HistoryDetailFragment.this);
				UIEvent evt = new UIEvent(getActivity(),
						UIEventId.UIEVENT_CLOSE_SCREEN, param);
				getUIManager().sendUIEvent(evt);
			}
		});
	}

	/**
	 * ハードキーの戻るキーを押して、本画面を閉じる
	 */
	@Override
	protected void onBackPressed() {
		// Uses getView(), so the view must still exist when the back key is delivered.
		Utils.doBackPressed(getView().findViewById(R.id.popup_btcancel));
	}

	/**
	 * 履歴詳細データをサーバから取得
	 */
	public void requestGetHistoryDetail() {
		// 履歴詳細の取得をサーバに依頼
		ParamSet params = new ParamSet();

		// ジョブ履歴ID を追加
		params.put("HISTORY_ID", getArguments().getInt("HISTORY_ID"));

		// The command is kept in a field so that onDestroyView can cancel it.
		mUpdateCommand = new SmartAppCommand(
				SmartAppCmdId.REQUEST_GET_HISTORY, params) {
			// Returns without doing anything if the fragment is detached or has no activity,
			// because the views and the UI manager calls below need them.
			@Override
			protected void onExecuted() {
				// このFragmentが破棄されているならば何もしない。
				if (isDetached() || getActivity() == null)
					return;

				// If HISTORY_RESULT is null, the progress overlay stays visible and neither list
				// changes.
				if (getResults().get("HISTORY_RESULT") != null) {
					// プログレス非表示
					mProgress.setVisibility(View.INVISIBLE);

					// 取得結果
					Integer results = (Integer) getResults().get(
							"HISTORY_RESULT");
					SmartFaxService service = (SmartFaxService) getUIManager()
							.getAppService();
					// The error message is raised only when the result is -1 and the panel state
					// value is 0 or below. A -1 with a panel state of 1 falls through to the
					// refill branch, and so does any other result.
					if (-1 == results && service.getSystem().getPanelState().getValue() <= 0) {
						ParamSet param = new ParamSet();
						param.put("ORIGINAL_MSG",
								MessageId.MSG_FAX_HISTORY_ERROR_DETAIL_SHOWING);
						UIEvent evt = new UIEvent(getActivity(),
								FaxUIEventId.UIEVENT_ORIGINAL_MESSAGE, param);
						getUIManager().sendUIEvent(evt);
					} else {
						// 詳細画面に表示する送信先情報
						List<HistoryDetailDestItem> destlist = (List<HistoryDetailDestItem>) getResults()
								.get("HISTORY_DETAIL_DEST");

						// 詳細画面に表示する送信情報
						List<HistoryDetailSendItem> sendlist = (List<HistoryDetailSendItem>) getResults()
								.get("HISTORY_DETAIL_SEND");

						// 各リストアイテムをクリア
						mDestAdapter.mItems.clear();
						mSendAdapter.mItems.clear();

						// Clearing first makes a repeated result replace the rows instead of
						// appending duplicates. Both lists are iterated directly, so both result
						// keys must be present whenever this branch runs.
						for (HistoryDetailDestItem item : destlist) {
							mDestAdapter.mItems.add(item);
						}
						for (HistoryDetailSendItem item : sendlist) {
							mSendAdapter.mItems.add(item);
						}

						// ここまで来たら、アダプタ更新
						mDestAdapter.notifyDataSetChanged();
						// Both lists are refreshed, including the hidden one, so it is current
						// when its tab is shown.
						mSendAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		SmartFaxService service = (SmartFaxService) getUIManager()
				.getAppService();
		// With no service, the command never runs, onExecuted is never called, and the progress
		// overlay stays visible.
		if (service != null)
			service.executeCommand(mUpdateCommand);

	}

	/**
	 * 送信先データアダプタ
	 */
	public class HistoryDestAdapter extends BaseAdapter {

		/**
		 * 表示データリスト
		 */
		List<HistoryDetailDestItem> mItems = new ArrayList<HistoryDetailDestItem>();

		/**
		 * コンストラクタ
		 */
		public HistoryDestAdapter() {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean areAllItemsEnabled() {
			// Every row reports itself as disabled, so the list treats these rows as display-only.
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getCount() {
			return mItems.size();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public long getItemId(int position) {
			// destIconId doubles as the row id, so rows with the same icon share an id;
			// BaseAdapter does not report these ids as stable.
			return mItems.get(position).destIconId;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so each child's visibility is set explicitly below to clear
			// anything left over from the item the row showed before.
			if (convertView == null) {
				LayoutInflater layout = getActivity().getLayoutInflater();
				convertView = layout.inflate(R.layout.history_detail_dest_list_item, null);
			}

			NoWordWrapTextView title_direct = (NoWordWrapTextView) convertView
					.findViewById(R.id.title_direct);
			NoWordWrapTextView title_address_1stline = (NoWordWrapTextView) convertView
					.findViewById(R.id.title_address_1stline);
			NoWordWrapTextView title_address_2ndline = (NoWordWrapTextView) convertView
					.findViewById(R.id.title_address_2ndline);
			ImageView icon_destkind = (ImageView) convertView
					.findViewById(R.id.icon_destkind);
			TextView text_line = (TextView) convertView.findViewById(R.id.line);

			HistoryDetailDestItem data = (HistoryDetailDestItem) getItem(position);

			// A null destDirect removes its line (GONE), so the lines below it move up.
			if (data.destDirect != null) {
				title_direct.setVisibility(View.VISIBLE);
				title_direct.setTextWithWrap(data.destDirect);
			} else {
				title_direct.setVisibility(View.GONE);
			}

			// The address name and the address number are shown or hidden together, based only on
			// whether destAddress is null.
			if (data.destAddress != null) {
				title_address_1stline.setVisibility(View.VISIBLE);
				title_address_2ndline.setVisibility(View.VISIBLE);
				title_address_1stline.setTextWithWrap(data.destAddress);
				title_address_2ndline.setTextWithWrap(data.destAddressNum);
			} else {
				title_address_1stline.setVisibility(View.GONE);
				title_address_2ndline.setVisibility(View.GONE);
			}

			icon_destkind.setImageDrawable(ImageResource.getImageDrawable(
					HistoryDetailFragment.this.getResources(), data.destIconId));

			// line is passed to setText as a string resource id, and 0 means none. INVISIBLE keeps
			// the row's layout space while the text is hidden.
			if (data.line != 0) {
				text_line.setText(data.line);
				text_line.setVisibility(View.VISIBLE);
			} else {
				text_line.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	};

	/**
	 * 送信データアダプタ
	 */
	public class HistorySendAdapter extends BaseAdapter {

		/**
		 * 表示データリスト
		 */
		List<HistoryDetailSendItem> mItems = new ArrayList<HistoryDetailSendItem>();

		/**
		 * コンストラクタ
		 */
		public HistorySendAdapter() {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getCount() {
			return mItems.size();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public long getItemId(int position) {
			// sendIconId serves as the row id, in the same way destIconId does in the destination
			// adapter.
			return mItems.get(position).sendIconId;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its earlier visibility settings unless one of the branches
			// below overrides them.
			if (convertView == null) {
				LayoutInflater layout = getActivity().getLayoutInflater();
				convertView = layout.inflate(
						R.layout.history_detail_list_item_icon, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);
			ImageView icon_value = (ImageView) convertView
					.findViewById(R.id.icon_value);
			NoWordWrapTextView text_value = (NoWordWrapTextView) convertView
					.findViewById(R.id.value);

			FrameLayout densityView = (FrameLayout) convertView
					.findViewById(R.id.layout_density);
			ImageView settingOnView = (ImageView) convertView
					.findViewById(R.id.img_setting);

			HistoryDetailSendItem data = (HistoryDetailSendItem) getItem(position);

			title.setText(data.sendTitle);

			if (data.isSettingOn) {
				settingOnView.setVisibility(View.VISIBLE);
			} else {
				settingOnView.setVisibility(View.INVISIBLE);
			}

			// A sendIconId of 0 means the row has no icon, and the icon view is removed from the
			// layout.
			if (data.sendIconId != 0) {
				icon_value.setVisibility(View.VISIBLE);
				icon_value.setImageDrawable(ImageResource.getImageDrawable(
						HistoryDetailFragment.this.getResources(),
						data.sendIconId));
			} else {
				icon_value.setVisibility(View.GONE);
			}

			// 濃度チェック
			if (data.sendTitle == R.string.txid_fax_history_detail_density) {
				// For the density row, sendValue is a notch index rather than a string id, and the
				// cursor moves DENSITY_NOTCHI_ADJUST pixels per step; for example, sendValue 3
				// moves it 63 pixels to the right.
				densityView.setVisibility(View.VISIBLE);
				ImageView cursor = (ImageView) convertView
						.findViewById(R.id.img_noch_cursor);

				cursor.setTranslationX(data.sendValue * DENSITY_NOTCHI_ADJUST);
				text_value.setVisibility(View.INVISIBLE);
			} else if (data.sendValue != 0) {
				// 文字列リソース(sendValue)をテキストフィールドに出す
				text_value.setText(data.sendValue);
				// Outside the density row, a nonzero sendValue is treated as a string resource id
				// and takes priority over sendValueString.
				text_value.setVisibility(View.VISIBLE);
				densityView.setVisibility(View.INVISIBLE);
			} else if (data.sendValueString != null) {
				// 文字列(sendValueString)をテキストフィールドに出す
				text_value.setTextWithWrap(data.sendValueString);
				text_value.setVisibility(View.VISIBLE); // 表示
				densityView.setVisibility(View.INVISIBLE); // 非表示
			}

			// When a non-density item has sendValue 0 and a null sendValueString, none of the
			// value views are touched, so they keep whatever state the recycled row had.
			return convertView;
		}

	}

}
