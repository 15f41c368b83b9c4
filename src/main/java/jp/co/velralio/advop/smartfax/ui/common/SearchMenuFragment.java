/*
 * A search-menu screen for choosing how to look up fax destinations: by registered name, by fax
 * number or email address, or by several conditions at once, for address book, sender or LDAP
 * searches. The factory methods pack the target tag, search kind, title, group flag and LDAP
 * settings into arguments, and onCreate reads them back and fills the menu, first fetching
 * function info through a service command if the settings holder lacks it. A row tap looks up a
 * Runnable by the row id and sends a UIEVENT_SHOW_POPUPWINDOW event carrying the next search
 * fragment, built with a filter derived from the selected destination kind. A non-empty title
 * switches the screen to slide mode, where the back button stands in for OK and the back-button
 * state differs.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.MenuListAdapter;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;

public class SearchMenuFragment extends SmartAppFragment {
	private static final String TAG = "SrchMenuFragt";

	/**
	 * タイトル
	 */
	static final String ARGS_TITLE = "TITLE";
	/**
	 * LDAP検索条件設定
	 */
	static final String ARGS_SEARCH_LDAP_PROPERTY = "SEARCH_LDAP_PROPERTY";

	/**
	 * 親 Fragment へ返す TAG
	 */
	static final String ARGS_TARGET_TAG = "TARGET_TAG";
	/**
	 * アドレス検索か、送信者検索か
	 */
	static final String ARGS_SEARCH_KIND = "SEARCH_KIND";

	/**
	 * Values for ARGS_SEARCH_KIND; setupMenuList and createSearchFilter compare mSearchKind
	 * against them, and any other value, null included, gives an empty menu and an empty filter.
	 */
	public static final String SEARCH_KIND_ADDRESS = "address";
	public static final String SEARCH_KIND_SENDER = "sender";
	public static final String SEARCH_KIND_LDAP = "ldap";

	/**
	 * グループを含めるか
	 */
	static final String ARGS_INCLUDE_GROUPS = "INCLUDE_GROUPS";

	// 種類を表す識別子
	static final int MENU_ADDRESS_NAME = 10;
	/**
	 * Menu identifiers double as keys into mActionMap, so each one added with addMenuItem needs a
	 * matching put there for its row to act on a tap.
	 */
	static final int MENU_ADDRESS_DESTINATION = 11;
	static final int MENU_ADDRESS_MULTIPULE = 12;
	static final int MENU_SENDER_NAME = 20;
	static final int MENU_SENDER_DESTINATION = 21;
	static final int MENU_SENDER_MULTIPULE = 22;
	static final int MENU_LDAP_NAME = 30;
	static final int MENU_LDAP_DESTINATION = 31;
	static final int MENU_LDAP_MULTIPULE = 32;

	// キーオブジェクト
	String mTarget;
	/**
	 * タイトル
	 */
	String mTitle;
	/**
	 * LDAP検索条件設定
	 */
	String[] mLdapProperty;
	/**
	 * This default is overwritten whenever arguments exist, even with null when the kind argument
	 * is missing.
	 */
	String mSearchKind = SEARCH_KIND_ADDRESS;
	boolean mIncludeGroups = false;

	// モデルオブジェクト
	MenuListAdapter mAdapter;

	// View Widget
	View mOkButton = null;
	/**
	 * Set in onCreateView and nulled in onDestroyView; the command callback in onCreate checks
	 * mList for null because it may finish before the view exists or after it is gone.
	 */
	ListView mList = null;

	/**
	 * @param searchKind 検索の種類
	 * @param target 親画面に返す TAG
	 * @param includeGroups グループを含めるか
	 */
	public static Fragment newInstance(String target,
									   String searchKind,
									   boolean includeGroups) {
		Fragment fragment = new SearchMenuFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TARGET_TAG, target);
		args.putString(ARGS_SEARCH_KIND, searchKind);
		args.putBoolean(ARGS_INCLUDE_GROUPS, includeGroups);
		args.putString(ARGS_TITLE, null);
		args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, null);
		// Only this popup variant sets POPUPMODE; the slide variants leave it out and pass a title
		// instead.
		args.putSerializable("POPUPMODE", UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * @param searchKind 検索の種類
	 * @param target 親画面に返す TAG
	 * @param title ダイアログタイトル
	 * @param includeGroups グループを含めるか
	 */
	public static Fragment newSlideInstance(String target,
											String searchKind,
											String title,
											boolean includeGroups) {
		Fragment fragment = new SearchMenuFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TARGET_TAG, target);
		args.putString(ARGS_SEARCH_KIND, searchKind);
		args.putBoolean(ARGS_INCLUDE_GROUPS, includeGroups);
		args.putString(ARGS_TITLE, title);
		args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, null);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * @param searchKind 検索の種類
	 * @param target 親画面に返す TAG
	 * @param title ダイアログタイトル
	 * @param ldapProperty LDAP検索条件設定
	 */
	public static Fragment newSlideInstance(String target,
											String searchKind,
											String title,
											String[] ldapProperty) {
		// LDAP variant: groups are always off here, and ldapProperty is handed on to the LDAP
		// search fragments that the menu opens.
		Fragment fragment = new SearchMenuFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TARGET_TAG, target);
		args.putString(ARGS_SEARCH_KIND, searchKind);
		args.putBoolean(ARGS_INCLUDE_GROUPS, false);
		args.putString(ARGS_TITLE, title);
		args.putStringArray(ARGS_SEARCH_LDAP_PROPERTY, ldapProperty);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// もし引数がセットされていれば、それを読み込む
		Bundle args = getArguments();
		// Fragments made with new rather than a factory have no arguments, so the field defaults
		// are kept.
		if (args != null) {
			mTarget = args.getString(ARGS_TARGET_TAG);
			mSearchKind = args.getString(ARGS_SEARCH_KIND);
			mIncludeGroups = args.getBoolean(ARGS_INCLUDE_GROUPS, false);
			mTitle = args.getString(ARGS_TITLE);
			mLdapProperty = args.getStringArray(ARGS_SEARCH_LDAP_PROPERTY);
		}

		// 表示するメニューを登録
		// アクションを登録
		mAdapter = new MenuListAdapter(
				getActivity(), getUIManager(), R.layout.smartfax_listitem_noicon);

		FaxDestinationSettingDataHolder holder =
				(FaxDestinationSettingDataHolder) getUIManager()
						.getSmartAppApplication().getDestinationSettingDataHolder();
		// When the holder lacks configuration info, the menu is built only once
		// REQUEST_GET_FUNCTIONS_INFO completes; onExecuted then rebinds and refreshes the list if
		// the view was already created. If getAppService returns null the command never runs and
		// the menu stays empty.
		if (!holder.isGetConfigurationinfo()) {
			// メニュー情報を要求し、取得後にメニューリストを作成する
			mCommand = new SmartAppCommand(SmartFaxCmdId.REQUEST_GET_FUNCTIONS_INFO, null) {
				@Override
				protected void onExecuted() {
					mCommand = null;
					setupMenuList();
					if (mList != null) {
						mList.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						mList.invalidateViews();
					}

				}

				@Override
				protected void onCanceled() {
					mCommand = null;
				}
			};
			SmartFaxService services = (SmartFaxService) getUIManager().getAppService();
			if (services != null) {
				services.executeCommand(mCommand);
			}
		} else {
			// メニューリスト作成
			setupMenuList();
		}
	}

	// 利用する SSDK コマンド
	private SmartAppCommand mCommand;

	// 各 UIイベントとリスナの対応表
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			// Reacts to the close event, including the one closeSelf sends, by restoring the
			// back-button state only while this screen is visible: 1 when a title puts it in slide
			// mode, 0 otherwise, as onResume does.
			put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");
					if(isVisible()) {
						if (!TextUtils.isEmpty(mTitle)) {
							changeEnableBackButton(1);
						} else {
							changeEnableBackButton(0);
						}
					}
				}
			});
		}
	};

	@Override
	public void onResume() {
		Logger.d(TAG, "onResume");

		// 戻るボタンの表示を元に戻す
		if (!TextUtils.isEmpty(mTitle)) {
			changeEnableBackButton(1);
		} else {
			changeEnableBackButton(0);
		}

		super.onResume();
	}

	/**
	 * Fragmentのライフサイクルメソッド(onDetach)をオーバーライド
	 */
	@Override
	public void onDetach() {
		Logger.d(TAG, "onDetach");

		// タイトルバーに表示している戻るボタンの表示状態を元に戻す。
		changeEnableBackButton(((SmartAppActivity) getUIManager()).canUseBackButton());

		super.onDetach();
	}

	void setupMenuList() {
		FaxDestinationSettingDataHolder holder =
				(FaxDestinationSettingDataHolder) getUIManager()
						.getSmartAppApplication().getDestinationSettingDataHolder();
		if (SEARCH_KIND_ADDRESS.equals(mSearchKind)) {
			// The registered-name label depends on getConfigurationinfo, a different holder call
			// from the isGetConfigurationinfo check in onCreate. Address searches get three rows:
			// name, fax number or email address, and multiple conditions.
			if (holder.getConfigurationinfo()) {
				mAdapter.addMenuItem(MENU_ADDRESS_NAME, R.string.txid_fax_findaddr_btn_find_by_reg_nameindex, 0, 1);
			} else {
				mAdapter.addMenuItem(MENU_ADDRESS_NAME, R.string.txid_fax_findaddr_btn_find_by_reg_name, 0, 1);
			}
			if ("hasFaxNumber".equals(getFaxMode())) {
				mAdapter.addMenuItem(MENU_ADDRESS_DESTINATION, R.string.txid_fax_findaddr_btn_find_by_number, 0, 1);
			} else {
				mAdapter.addMenuItem(MENU_ADDRESS_DESTINATION, R.string.txid_fax_findaddr_btn_find_by_email_addr, 0, 1);
			}
			mAdapter.addMenuItem(MENU_ADDRESS_MULTIPULE, R.string.txid_fax_findaddr_btn_find_by_multi_cond, 0, 1);

		} else if (SEARCH_KIND_SENDER.equals(mSearchKind)) {
			if (holder.getConfigurationinfo()) {
				mAdapter.addMenuItem(MENU_SENDER_NAME, R.string.txid_fax_findaddr_btn_find_by_reg_nameindex, 0, 1);
			} else {
				mAdapter.addMenuItem(MENU_SENDER_NAME, R.string.txid_fax_findaddr_btn_find_by_reg_name, 0, 1);
			}
			mAdapter.addMenuItem(MENU_SENDER_MULTIPULE, R.string.txid_fax_findaddr_btn_find_by_multi_cond, 0, 1);
		} else if (SEARCH_KIND_LDAP.equals(mSearchKind)) {
			mAdapter.addMenuItem(MENU_LDAP_NAME, R.string.txid_fax_findaddr_btn_find_by_reg_name, 0, 1);
			if ("hasFaxNumber".equals(getFaxMode())) {
				mAdapter.addMenuItem(MENU_LDAP_DESTINATION, R.string.txid_fax_findaddr_btn_find_by_number, 0, 1);
			} else {
				mAdapter.addMenuItem(MENU_LDAP_DESTINATION, R.string.txid_fax_findaddr_btn_find_by_email_addr, 0, 1);
			}
			mAdapter.addMenuItem(MENU_LDAP_MULTIPULE, R.string.txid_fax_findaddr_btn_find_by_multi_cond, 0, 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.smartfax_searchmenu, container, false);
		TextView title = (TextView) rootView.findViewById(R.id.popup_title);
		View ok = rootView.findViewById(R.id.popup_btok);
		View back = rootView.findViewById(R.id.popup_btback);

		// Slide mode: the OK button is hidden and the back button takes its place, so mOkButton
		// points at whichever one is visible and both close the screen through mOnClickOk.
		if (!TextUtils.isEmpty(mTitle)) {
			// パラメータがあればタイトルを設定
			title.setText(mTitle);
			ok.setVisibility(View.GONE);
			back.setVisibility(View.VISIBLE);
			mOkButton = back;
			mOkButton.setOnClickListener(mOnClickOk);

			// タイトル文言の左インデントを修正する
			ViewGroup.MarginLayoutParams viewMargin = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
			// Fixed left margin of 94 pixels, copied into the start margin as well so it also
			// applies when the layout resolves margins by start rather than left.
			viewMargin.leftMargin = 94;
			viewMargin.setMarginStart(viewMargin.leftMargin);
			title.setLayoutParams(viewMargin);

		} else {
			title.setText(R.string.txid_fax_findaddr_ttl);

			ok.setVisibility(View.VISIBLE);
			back.setVisibility(View.GONE);
			mOkButton = ok;
			mOkButton.setOnClickListener(mOnClickOk);
		}

		mList = (ListView) rootView.findViewById(R.id.popup_listview);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mOnItemClick);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners and the adapter are detached here so the views no longer reference this
		// fragment once the view is torn down.
		mOkButton.setOnClickListener(null);
		mOkButton = null;
		mList.setAdapter(null);
		mList.setOnItemClickListener(null);
		mList = null;
	}

	/**
	 * 自分自身を閉じる
	 */
	void closeSelf() {
		// Sends UIEVENT_CLOSE_SCREEN with this fragment as the FRAGMENT parameter.
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
	}

	// OK ボタン
	final View.OnClickListener mOnClickOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The enabled and visible check stops a disabled or GONE button from closing the
			// screen.
			if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
				Buzzer.play(0);

				closeSelf();
			}
		}
	};

	// アイテムをクリックしたら
	final AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap is ignored when the row is disabled or the UI manager is not taking touches;
			// otherwise touch is switched off before the action runs, so a second tap while the
			// next popup opens is dropped.
			if (!view.isEnabled() || !getUIManager().isTouchable()) {
				return;
			}
			getUIManager().setTouchable(false);
			// The adapter row id is cast to int and used as the mActionMap key; ids with no entry
			// do nothing.
			Runnable action = mActionMap.get((int) id);
			if (action != null) {
				action.run();
			}
		}
	};

	// 各アイテムの識別子に対応するアクションを格納する
	final SparseArray<Runnable> mActionMap = new SparseArray<Runnable>() {
		{
			put(MENU_ADDRESS_NAME, new Runnable() {

				@Override
				public void run() {
					Buzzer.play(0);

					// 画面のオープン
					ParamSet param = new ParamSet();
					// Name search reuses the current target tag so the result returns to the same
					// parent, with the filter from createSearchFilter and the address type fixed
					// to name.
					param.put("FRAGMENT", FaxSearchFragment.newInstance(mTarget, createSearchFilter(), "name", true));
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				}
			});
			put(MENU_ADDRESS_DESTINATION, new Runnable() {
				@Override
				public void run() {
					Buzzer.play(0);

					// 画面のオープン
					ParamSet param = new ParamSet();
					// The address type follows the destination kind: an IFAX selection searches
					// mailAddressPcOrIfax and any other kind searches faxNumber.
					param.put("FRAGMENT", FaxSearchFragment.newInstance(mTarget, createSearchFilter(), getAddressType(), true));
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				}
			});
			put(MENU_ADDRESS_MULTIPULE, new Runnable() {
				@Override
				public void run() {
					Buzzer.play(0);

					// 画面のオープン
					ParamSet param = new ParamSet();
					param.put("FRAGMENT",
							FaxCompositeSearchFragment.newInstance(mTarget, createSearchFilter()));
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				}
			});
			put(MENU_LDAP_NAME, new Runnable() {
				@Override
				public void run() {
					Buzzer.play(0);

					// 画面のオープン
					ParamSet param = new ParamSet();
					// LDAP searches use getLdapSearchFilter instead of createSearchFilter and pass
					// mLdapProperty through unchanged.
					param.put("FRAGMENT", FaxLdapSearchFragment.newInstance(mTarget, getLdapSearchFilter(), "name", mLdapProperty));
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				}
			});
			put(MENU_LDAP_DESTINATION, new Runnable() {
				@Override
				public void run() {
					Buzzer.play(0);

					// 画面のオープン
					ParamSet param = new ParamSet();
					param.put("FRAGMENT", FaxLdapSearchFragment.newInstance(mTarget,
							getLdapSearchFilter(), getLdapAddressType(), mLdapProperty));
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				}
			});
			put(MENU_LDAP_MULTIPULE, new Runnable() {
				@Override
				public void run() {
					Buzzer.play(0);

					// 画面のオープン
					ParamSet param = new ParamSet();
					param.put("FRAGMENT", LdapCompositeSearchFragment.newInstance
							(mTarget, getLdapSearchFilter(), mLdapProperty));
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
				}
			});
			// Sender searches open the same screens; createSearchFilter gives them the sender filter.
			put(MENU_SENDER_NAME, get(MENU_ADDRESS_NAME));
			put(MENU_SENDER_MULTIPULE, get(MENU_ADDRESS_MULTIPULE));
		}
	};

	/**
	 *
	 * FAXメールモードを取得する
	 *
	 * @return "hasFaxNumber"または"hasIFaxNumber"
	 */
	String getFaxMode() {
		FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) getUIManager()
				.getSmartAppApplication().getDestinationSettingDataHolder();
		// Only DestinationKind.IFAX yields hasIFaxNumber; every other kind, FAX or not, yields
		// hasFaxNumber, which also picks the number label in setupMenuList.
		return destinationSetting.getSelectedDestinationKind() == DestinationKind.IFAX ? "hasIFaxNumber" : "hasFaxNumber";
	}

	/**
	 *
	 * アドレスタイプを取得する
	 *
	 * @return "mailAddressPcOrIfax"またはfaxNumber
	 */
	String getAddressType() {
		FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) getUIManager()
				.getSmartAppApplication().getDestinationSettingDataHolder();
		return destinationSetting.getSelectedDestinationKind() == DestinationKind.IFAX ? "mailAddressPcOrIfax" : "faxNumber";
	}

	/**
	 *
	 * LDAP検索条件を作成する
	 *
	 * @return LDAP検索条件
	 */
	String[] getLdapSearchFilter() {

		FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) getUIManager()
				.getSmartAppApplication().getDestinationSettingDataHolder();
		// A new array is built on each call, e.g. {"hasEmailAddress"} for IFAX and
		// {"hasFaxNumber"} for any other kind.
		return destinationSetting.getSelectedDestinationKind() == DestinationKind.IFAX ? new String[]{"hasEmailAddress"} : new String[]{"hasFaxNumber"};
	}

	/**
	 *
	 * LDAPアドレスタイプを取得する
	 *
	 * @return faxNumberまたはemailAddress
	 */
	String getLdapAddressType() {

		FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) getUIManager()
				.getSmartAppApplication().getDestinationSettingDataHolder();
		return destinationSetting.getSelectedDestinationKind() == DestinationKind.IFAX ? "emailAddress" : "faxNumber";

	}

	// 実装する UIEventId を列挙する
	@Override
	protected GenericId[] getActions() {
		// Only the close-screen event is registered, matching the single entry in mUIEventMap.
		return new GenericId[] {
				UIEventId.UIEVENT_CLOSE_SCREEN
		};
	}

	// 各 UIイベントに対応した処理(Receiver) を指定する
	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Returns null for any action not in mUIEventMap.
		UIEventReceiver receiver = mUIEventMap.get(action);
		return receiver != null ? receiver : null;
	}

	// サーチフィルタの作成
	String[] createSearchFilter() {
		FaxDestinationSettingDataHolder destinationSetting = (FaxDestinationSettingDataHolder) getUIManager()
				.getSmartAppApplication().getDestinationSettingDataHolder();
		// For address searches, FAX with groups gives {"hasFaxNumber", "address",
		// "includeGroups"}. IFAX without groups gives {"hasIFaxNumber", "address",
		// "hasEmailAddress"}. A kind that is neither FAX nor IFAX takes the second branch but gets
		// hasFaxNumber from getFaxMode, giving {"hasFaxNumber", "address", "hasEmailAddress"}.
		if (SEARCH_KIND_ADDRESS.equals(mSearchKind)) {
			return destinationSetting.getSelectedDestinationKind() == DestinationKind.FAX
					? mIncludeGroups ? new String[] {getFaxMode(), "address", "includeGroups" } : new String[] {getFaxMode(), "address"}
					: mIncludeGroups ? new String[] {getFaxMode(), "address", "includeGroups", "hasEmailAddress" } : new String[] {getFaxMode(), "address", "hasEmailAddress"};

		} else if (SEARCH_KIND_SENDER.equals(mSearchKind)) {
			// Sender filters ignore the destination kind: {"sender"} or {"sender",
			// "includeGroups"}.
			return mIncludeGroups ? new String[] {"sender", "includeGroups" } : new String[] {"sender" };
		}
		// LDAP and unknown kinds get an empty filter; the LDAP actions build theirs with
		// getLdapSearchFilter.
		return new String[] {};
	}


	@Override
	protected void onBackPressed() {
		View view = getView();
		// Hardware back is routed to the popup_btback view; nothing happens when no view has been
		// created.
		if (view != null) {
			Utils.doBackPressed(view.findViewById(R.id.popup_btback));
		}
	}

}
