/*
 * Abstract address-book search screen run by a small state machine: UNKNOWN goes to UNSEARCHED on
 * view creation, then to SEARCHING on start, to SEARCHED when the adapter reports loading
 * finished, and back to UNSEARCHED on clear. Subclasses supply the adapter, the search call and
 * the result and error queries, while this class wires the views and feeds events through
 * procEvent. Each state's entry calls updateView to set the visibility of the edit box, progress,
 * keyword labels and result count, then sets the UI manager's user-wait flag from whether progress
 * is showing. The static fields show_state, inputSelectType and maxInputCharactor are shared by
 * every instance; the text watcher reads the last two to cap phonetic-name input.
 */
package jp.co.velralio.advop.smartapp.ui.addressbook;

import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;

/**
 * Registers itself as the edit box's touch listener so that lifting a finger opens the soft
 * keyboard.
 */
public abstract class SearchFragment extends SmartAppFragment implements View.OnTouchListener {

	private static final String TAG = "UI:AD:SF";

	// Restart a fragment or not on 'Clear Search' button of Result screen.
	static final String PARAM_LDAP_SEARCH_RESTART = "PARAM_LDAP_SEARCH_RESTART";

	/**
	 * Error kinds handed to showSearchResultErrorDialog; showSearchResultDialog maps search
	 * outcomes onto them.
	 */
	protected enum SearchResultError {
		NO_TARGET, LIMIT_OVER, PERMISSION_DENIED, SYSTEM_BUSY, INTERNAL_ERROR
	}
	/**
	 * Caps copied into maxInputCharactor by setInputMaxCharactor: 20 for a phonetic name searched
	 * in the body, 128 for LDAP, the address cap for fax and mail, and 5 for registration numbers.
	 */
	static final int BODY_SEARCH_NAME_MAX_BYTE = 20;
	static final int LDAP_SEARCH_NAME_MAX_BYTE = 128;
	static final int SEARCH_ADDRESS_MAX_BYTE = 128;
	static final int SEARCH_PHONE_MAX_BYTE = 128;
	static final int SEARCH_REGNUMBER_MAX_BYTE = 5;

	/**
	 * Set true whenever the SEARCHED view is drawn and false by an OK click; while true, entering
	 * UNSEARCHED opens the keyboard at once, so it reappears after clearing a finished search.
	 */
	private static Boolean show_state = false;

	enum LocalEvent implements GenericId {
		ON_CREATE_VIEW, START_SEARCH, END_SEARCH, CLEAR_SEARCH
	}

	enum LocalUIEventId implements GenericId {
		UIEVENT_CONFIRM_CLOSE
	}

	/**
	 * Each constant accepts exactly one event; the shared getNextState below returns null for any
	 * other event.
	 */
	enum LocalState implements
			StateBase<SearchFragment, NoException> {
		UNKNOWN() {
			@Override
			public StateBase<SearchFragment, NoException> getNextState(
					SearchFragment module, GenericId event, Object param)
					throws NoException {
				if (event == LocalEvent.ON_CREATE_VIEW) {
					return UNSEARCHED;
				}
				return super.getNextState(module, event, param);
			}
		},
		UNSEARCHED() {
			@Override
			public StateBase<SearchFragment, NoException> getNextState(
					SearchFragment module, GenericId event, Object param)
					throws NoException {
				if (event == LocalEvent.START_SEARCH) {
					return SEARCHING;
				}
				return super.getNextState(module, event, param);
			}

			@Override
			public void entry(SearchFragment module, Object param)
					throws NoException {
				// The text is emptied before super.entry runs updateView, so the start button is
				// disabled on empty text; it is kept only when param equals
				// PARAM_LDAP_SEARCH_RESTART, as sent by procEventClearSearch.
				module.clearSearchResult();
				Logger.d(TAG, "UNSEARCHED param:" + param);
				//user restart to search after back from search result screen.
				if(param == null){
					module.mEdit.setText("");
				}else if(!param.equals(PARAM_LDAP_SEARCH_RESTART)){
					module.mEdit.setText("");
				}
				super.entry(module, param);
				module.setupEdit(module.mEdit);

				// Recomputes the phonetic input cap from the subclass's current input type and
				// target each time the screen returns to unsearched.
				SearchFragment.setInputMaxCharactor(module.getSelectedInputType(), module.getSelectedSearchTarget());

				if (show_state) {
					module.openSoftKeyboard();
				}
			}

			@Override
			public void onShow(SearchFragment module) {
				module.mOkButton.setVisibility(View.VISIBLE);
				final SearchFragment module1 = module;
				// Focus and keyboard are deferred 200 ms; mEdit is checked because onDestroyView
				// sets it to null, which can happen before the runnable fires.
				Runnable delayOpenSkb = new Runnable() {
					@Override
					public void run() {
						if ( module1.mEdit != null ) {
							module1.mEdit.requestFocus();
							module1.openSoftKeyboard();
						}
					}
				};
				Handler handler = new Handler();
				// show keyboard
				handler.postDelayed(delayOpenSkb, 200);

			}

			@Override
			public void updateView(SearchFragment module) {
				super.updateView(module);
				module.mProgress.setVisibility(View.GONE);
				module.mList.invalidateViews();
				module.mPluralText.setVisibility(View.INVISIBLE);
				module.mSingle.setVisibility(View.INVISIBLE);
				module.mPlural.setVisibility(View.INVISIBLE);
				module.mEdit.setVisibility(View.VISIBLE);
				module.mStart.setVisibility(View.VISIBLE);
				// Start is enabled only with text present; afterTextChanged reruns updateView, so
				// this follows every keystroke.
				module.setViewEnabled(module.mStart,
						!TextUtils.isEmpty(module.mEdit.getText()));
				module.mResultCaption.setVisibility(View.GONE);
				module.mResultCount.setVisibility(View.GONE);
				module.mClear.setVisibility(View.GONE);
				module.mOkButton.setVisibility(View.VISIBLE);
			}
		},
		SEARCHING() {
			@Override
			public StateBase<SearchFragment, NoException> getNextState(
					SearchFragment module, GenericId event, Object param)
					throws NoException {
				if (event == LocalEvent.END_SEARCH) {
					return SEARCHED;
				}
				return super.getNextState(module, event, param);
			}

			@Override
			public void entry(SearchFragment module, Object param)
					throws NoException {
				// super.entry draws this state's view first, so progress is visible and the
				// user-wait flag is set to true.
				super.entry(module, param);
				module.closeSoftKeyboard();
			}

			@Override
			public void updateView(SearchFragment module) {
				super.updateView(module);
				module.mProgress.setVisibility(View.VISIBLE);
				module.mEdit.setVisibility(View.GONE);
				updateKeyword(module);
				module.mStart.setVisibility(View.GONE);
				module.mResultCaption.setVisibility(View.GONE);
				module.mResultCount.setVisibility(View.GONE);
				module.mClear.setVisibility(View.GONE);
				module.mOkButton.setVisibility(View.VISIBLE);
			}
		},
		SEARCHED() {
			@Override
			public StateBase<SearchFragment, NoException> getNextState(
					SearchFragment module, GenericId event, Object param)
					throws NoException {
				if (event == LocalEvent.CLEAR_SEARCH) {
					return UNSEARCHED;
				}
				return super.getNextState(module, event, param);
			}

			@Override
			public void entry(SearchFragment module, Object param)
					throws NoException {
				// Progress is hidden by the time super.entry checks it, so user wait is cleared
				// before any result dialog appears.
				super.entry(module, param);
				module.closeSoftKeyboard();
				module.showSearchResultDialog();
			}

			@Override
			public void updateView(SearchFragment module) {
				super.updateView(module);
				module.mProgress.setVisibility(View.GONE);
				module.mEdit.setVisibility(View.GONE);
				updateKeyword(module);
				module.mStart.setVisibility(View.GONE);
				module.mResultCaption.setVisibility(View.VISIBLE);
				module.mResultCount.setVisibility(View.VISIBLE);
				// Count comes from the adapter's rows, so an adapter holding 3 entries shows "3".
				module.mResultCount.setText(Integer.toString(module.mAdapter
						.getCount()));
				module.mOkButton.setVisibility(View.VISIBLE);
				module.setViewEnabled(module.mOkButton, true);
				module.setViewEnabled(module.mBackButton, true);
				// The clear button stays hidden for a keyword-list search and shows only for a
				// typed keyword.
				module.mClear.setVisibility(module.getKeywordList() != null ? View.INVISIBLE
						: View.VISIBLE);
				show_state = true;
			}
		};

		@Override
		public StateBase<SearchFragment, NoException> getNextState(
				SearchFragment module, GenericId event, Object param)
				throws NoException {
			return null;
		}

		/**
		 * Shared entry: draws the view, then mirrors progress visibility into the user-wait flag,
		 * so the user is blocked only while searching.
		 */
		@Override
		public void entry(SearchFragment module, Object param) throws NoException {
			updateView(module);
			// Wait Dialog
			if (module.mProgress != null &&
					module.mProgress.getVisibility() == View.VISIBLE) {
				module.getUIManager().setUserWait(true);
			} else {
				module.getUIManager().setUserWait(false);
			}
		}

		@Override
		public void exit(SearchFragment module, Object param) throws NoException {
		}

		public void onShow(SearchFragment module) {
		}

		/**
		 * Runs for every state and makes the select count views visible, overriding the GONE set
		 * in onCreateView at the first state entry.
		 */
		public void updateView(SearchFragment module) {
			module.setSelectViewVisibility();
			module.mSelectCount.setText(String.valueOf(module
					.getSelectedEntryCount()));
		}

		/**
		 * With a keyword list of "A" and "B" the plural label reads "(A,B)"; otherwise the single
		 * label shows the typed text.
		 */
		void updateKeyword(SearchFragment module) {
			if (module.getKeywordList() != null) {
				String keywords = "("
						+ TextUtils.join(",", module.getKeywordList()) + ")";
				module.mPlural.setText(keywords);
				module.mSingle.setVisibility(View.INVISIBLE);
				module.mPluralText.setVisibility(View.VISIBLE);
				module.mPlural.setVisibility(View.VISIBLE);
			} else {
				module.mSingle.setText(module.mEdit.getText());
				module.mSingle.setVisibility(View.VISIBLE);
				module.mPluralText.setVisibility(View.INVISIBLE);
				module.mPlural.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Starts UNKNOWN and stays there until onCreateView sends ON_CREATE_VIEW.
	 */
	LocalState mState = LocalState.UNKNOWN;

	ListAdapter mAdapter;
	View mProgress;
	TextView mPluralText;
	TextView mSingle;
	TextView mPlural;
	View mStart;
	View mResultCaption;
	TextView mResultCount;
	View mClear;
	View mOkButton;
	TextView mSelectCount;
	TextView mSelectCountCap;

	protected abstract CharSequence getTitle();

	protected abstract BaseAdapter getSearchAdapter();

	protected abstract void setupEdit(EditText mEdit);

	protected abstract void onClickOk();

	protected abstract void onClickBack();

	protected abstract void onClickEntry(int position, long id);

	protected abstract List<CharSequence> getKeywordList();

	protected abstract boolean startSearch(CharSequence keyword);

	protected abstract boolean isLoading();

	protected abstract int getSearchResutCount();

	protected abstract boolean getSearchResult();

	protected abstract SmartAppCmdId.ErrorReason getSearchErrorResult();

	protected abstract void showSearchResultErrorDialog(
			SearchResultError error);

	protected abstract boolean isOverUpperLimit();

	protected abstract void showZeroResultError();

	protected abstract void clearSearchResult();

	protected abstract int getSelectedEntryCount();

	protected abstract String getSelectedSearchTarget();

	protected abstract String getSelectedInputType();

	protected abstract boolean isShowBackButton();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = getSearchAdapter();
		// The observer lives from onCreate to onDestroy and is what sends END_SEARCH when loading
		// completes.
		mAdapter.registerDataSetObserver(mDataSetObserver);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.unregisterDataSetObserver(mDataSetObserver);
		mAdapter = null;
		// Clears user wait so that destroying the fragment mid-search does not leave the user
		// blocked.
		getUIManager().setUserWait(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.smartapp_g02_search,
				container, false);

		TextView title;
		// The back-button layout uses a separate title view, which is made visible here.
		if (isShowBackButton()) {
			mBackButton = rootView.findViewById(R.id.btn_back);
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(mOnClickBack);
			title = (TextView) rootView.findViewById(R.id.popup_title_back);
			title.setVisibility(View.VISIBLE);
		} else {
			title = (TextView) rootView.findViewById(R.id.popup_title);
		}
		title.setText(getTitle());

		mEdit = (EditText) rootView.findViewById(R.id.search_edit);
		mEdit.addTextChangedListener(mTextWatcher);
		mEdit.setOnEditorActionListener(mOnEditorAction);
		// Editboxにマウスのクリックイベント登録
		mEdit.setOnTouchListener(this);

		mPluralText = (TextView) rootView
				.findViewById(R.id.search_plural_search_word);
		mSingle = (TextView) rootView
				.findViewById(R.id.search_search_word_single);
		mPlural = (TextView) rootView
				.findViewById(R.id.search_search_word_plural);

		mStart = rootView.findViewById(R.id.search_start);
		mStart.setOnClickListener(mOnClickStart);

		mResultCaption = rootView.findViewById(R.id.search_resultcaption);
		mResultCount = (TextView) rootView.findViewById(R.id.search_result);

		mClear = rootView.findViewById(R.id.search_clear);
		mClear.setOnClickListener(mOnClickClear);

		mOkButton = rootView.findViewById(R.id.popup_btok);
		mOkButton.setOnClickListener(mOnClickOk);

		mSelectCount = (TextView) rootView
				.findViewById(R.id.search_selectcount);

		// 右から左へ実装
		Configuration config = getResources().getConfiguration();
		int dir = config.getLayoutDirection();
		if (View.LAYOUT_DIRECTION_RTL == dir) {
			mResultCount.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			mSelectCount.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		}

		mSelectCountCap = (TextView) rootView
				.findViewById(R.id.search_selectcaption);
		mSelectCount.setVisibility(View.GONE);
		mSelectCountCap.setVisibility(View.GONE);

		mList = (AbsListView) rootView.findViewById(android.R.id.list);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mOnItemClick);

		mProgress = rootView.findViewById(android.R.id.progress);

		// Must follow all findViewById calls, because UNSEARCHED entry touches every view field.
		procEvent(LocalEvent.ON_CREATE_VIEW, null);

		// startSearch(null) lets a subclass begin a search immediately, for example from a keyword
		// list; on true the machine moves to SEARCHING.
		if (startSearch(null)) {
			procEvent(LocalEvent.START_SEARCH, null);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Listeners are detached and views nulled, while mAdapter survives until onDestroy.
		closeSoftKeyboard();

		mEdit.setKeyListener(null);
		mEdit.setEnabled(false);
		mEdit.removeTextChangedListener(mTextWatcher);
		mEdit.setOnFocusChangeListener(null);
		mEdit.setOnEditorActionListener(null);
		mEdit = null;

		mStart.setOnClickListener(null);
		mStart = null;

		mResultCaption = null;
		mResultCount = null;

		mClear.setOnClickListener(null);
		mClear = null;

		mOkButton.setOnClickListener(null);
		mOkButton = null;

		mList.setAdapter(null);
		mList.setOnItemClickListener(null);
		mList = null;

		mSelectCount = null;
		mSelectCountCap = null;

		mProgress = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Lets the current state react to becoming visible; only UNSEARCHED does anything,
		// scheduling the keyboard.
		mState.onShow(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	AbsListView mList;
	View mBackButton;

	EditText mEdit;

	/**
	 * Replaces mState with whatever procStateEvent returns for the current state and event; a
	 * NoException is swallowed and leaves mState unchanged.
	 */
	void procEvent(GenericId event, Object param) {
		try {
			mState = (LocalState) StateBase.StateUtils.procStateEvent(this,
					mState, event, param);
		} catch (NoException e) {

		}
	}

	/**
	 * The argument has no effect; the current state's view is redrawn only while a view exists.
	 */
	void setListShown(boolean shown) {
		if (getView() != null) {
			mState.updateView(this);
		}
	}

	/**
	 * Keeps list enablement, progress visibility and the user-wait flag in step: all on while
	 * loading, all off when shown.
	 */
	protected void updateListShown(boolean shown) {
		if (shown) {
			setViewEnabled(mList, true);
			mProgress.setVisibility(View.GONE);
			getUIManager().setUserWait(false);
		} else {
			setViewEnabled(mList, false);
			mProgress.setVisibility(View.VISIBLE);
			getUIManager().setUserWait(true);
		}
	}

	protected void closeAll() {
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(),
						UIEventId.UIEVENT_CLOSE_POPUPWINDOW, null));
	}

	/**
	 * Passes this fragment under "FRAGMENT" so the manager knows which screen to close.
	 */
	protected void closeSelf() {
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN,
						param));
	}

	final View.OnClickListener mOnClickOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks on disabled or hidden views are ignored; the other click listeners use the
			// same guard.
			if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
				// Reset so that the next UNSEARCHED entry does not pop the keyboard open
				// immediately.
				show_state = false;
				onClickOk();
			}
		}
	};

	final View.OnClickListener mOnClickBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
				Buzzer.play(0);
				onClickBack();
			}
		}
	};

	final View.OnClickListener mOnClickStart = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
				Buzzer.play(0);
				if (startSearch(mEdit.getText())) {
					procEvent(LocalEvent.START_SEARCH, null);
				}
			}
		}
	};

	final View.OnClickListener mOnClickClear = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
				Buzzer.play(0);
				// A null param makes UNSEARCHED entry empty the search text.
				procEvent(LocalEvent.CLEAR_SEARCH, null);
			}
		}
	};

	final AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (view.isEnabled()) {
				onClickEntry(position, id);
			}
		}
	};

	final TextView.OnEditorActionListener mOnEditorAction = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Done or Enter only closes the keyboard; returning false leaves default editor
			// handling in place.
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				closeSoftKeyboard();
			}
			return false;
		}
	};

	final TextWatcher mTextWatcher = new TextWatcher() {
		// Start offset of the latest change, passed to getFixedString after the edit completes.
		int currentStart = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			this.currentStart = start;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Nothing
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The view is refreshed on every change, so emptying the field also refreshes the
			// start button here.
			if (getView() != null) {
				mState.updateView(SearchFragment.this);
			}
			// Only phonetic names are capped: when over maxInputCharactor the last character is
			// dropped and the cursor moved to the end; setText fires this watcher again, so the
			// check repeats on the shorter text.
			if (SearchFragment.inputSelectType.equals("phoneticName")) {
				String tmpString = jp.co.velralio.advop.smartapp.ui.common.Utils.getFixedString(s, currentStart);
				//余計に入力された場合は戻す
				if(jp.co.velralio.advop.smartapp.ui.common.Utils.isOverLength(tmpString, maxInputCharactor)){
				    mEdit.setText(mEdit.getText().toString().substring(0,mEdit.getText().toString().length() - 1));
				    mEdit.setSelection(mEdit.getText().toString().length());
				}
			}

		}
	};

	static String inputSelectType = "";
	static int maxInputCharactor = 0;

	/**
	 * Null arguments keep the previous values; an unmatched type or target updates inputSelectType
	 * but keeps the old cap, e.g. ("phoneticName","FROMBODY") gives 20.
	 */
	protected static void setInputMaxCharactor(String inputtype, String search_target) {
		if (inputtype == null || search_target == null) {
			return;
		}
		inputSelectType = inputtype;
		if (inputtype.equals("phoneticName")) {
			//本体internal
			if(search_target.equals("FROMBODY")){
				maxInputCharactor = BODY_SEARCH_NAME_MAX_BYTE;
			//本体LDAP
			} else if(search_target.equals("FROMLDAP")){
				maxInputCharactor = LDAP_SEARCH_NAME_MAX_BYTE;
			}
		} else if (inputtype.equals("faxNumber")) {
			maxInputCharactor = SEARCH_ADDRESS_MAX_BYTE;
		} else if (inputtype.equals("registrationNumber")) {
			maxInputCharactor = SEARCH_REGNUMBER_MAX_BYTE;
		} else if (inputtype.equals("mailAddressPcOrIfax")) {
			maxInputCharactor = SEARCH_ADDRESS_MAX_BYTE;
		}
		return;
	}

	void openSoftKeyboard() {
		// ソフトウェアキーボードの表示
		Logger.d(TAG, "openSoftKeyboard() ***OpenSkb()");
		// The keyboard is opened for the edit box and its parent, using the edit box's input type.
		getUIManager().openSkb(mEdit,
				(View) mEdit.getParent(), mEdit.getInputType());
	}

	void closeSoftKeyboard() {
		// ソフトウェアキーボードを閉じる
		Logger.d(TAG, "onEditorAction() ***closeSkb()");
		getUIManager().closeSkb();
	}

	protected void showSearchResultDialog() {
		// The zero check and the limit check are independent: a count of 0 shows the zero error,
		// and a count of 100 or more, or the subclass's over-limit flag, shows LIMIT_OVER.
		if (getSearchResult()) {
			if (getSearchResutCount() == 0) {
				showZeroResultError();
			}
			if (isOverUpperLimit()
					|| getSearchResutCount() >= 100) {
				showSearchResultErrorDialog(SearchResultError.LIMIT_OVER);
			}
		} else {
			// A failed search maps the error reason to a dialog; any other reason is only logged.
			if (getSearchErrorResult() == SmartAppCmdId.ErrorReason.SYSTEM_BUSY_ERROR) {
				showSearchResultErrorDialog(SearchResultError.SYSTEM_BUSY);
			} else if (getSearchErrorResult() == SmartAppCmdId.ErrorReason.INTERNAL_ERROR) {
				showSearchResultErrorDialog(SearchResultError.INTERNAL_ERROR);
			} else if (getSearchErrorResult() == SmartAppCmdId.ErrorReason.PERMISSION_DENIED) {
				showSearchResultErrorDialog(SearchResultError.PERMISSION_DENIED);
			} else {
				Logger.e(TAG, "Unknown error: " + getSearchErrorResult());
			}
		}
	}

	/**
	 * タッチされた時のリスナー
	 *
	 * @param v
	 *            呼び出し元Viewのインスタンス
	 * @param event
	 *            イベント コンテンツ呼び出し元から送られるパラメータ
	 * @return 変化リスナーのイベントハンドリング結果
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On finger release it beeps and opens the keyboard; returning false lets the EditText
		// still handle the touch, such as cursor placement.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Buzzer.onBuzzer(0);
			// ソフトウェアキーボードを表示
			Logger.d(TAG, "onTouch() ***OpenSkb()");
			openSoftKeyboard();
		}

		return false;
	}

	/**
	 * Counts each character outside printable ASCII 0x20 to 0x7E as 2 and the rest as 1, so "ab"
	 * gives 2 and "aあ" gives 3; null gives 0.
	 */
	public static int getByteLength(String string) {
		int length = 0;
		if (string == null) {
			return 0;
		}
		for (int i = 0; i < string.length(); i++) {
			if ((string.charAt(i) < 0x20) || (0x7e < string.charAt(i))) {
				length += 2;
			} else {
				length += 1;
			}
		}
		return length;
	}

	protected void onShow() {
		mState.onShow(this);
	}

	@Override
	protected void onBackPressed() {
		// Back is routed through the back button, via SmartAppFragment.Utils.doBackPressed.
		SmartAppFragment.Utils.doBackPressed(mBackButton);
	}

	protected void setButtonEnabled(boolean enable) {
		setViewEnabled(mOkButton, enable);
		setViewEnabled(mBackButton, enable);
	}

	protected void procEventClearSearch() {
		// Clearing with the restart param returns to UNSEARCHED while keeping the current keyword.
		procEvent(LocalEvent.CLEAR_SEARCH, PARAM_LDAP_SEARCH_RESTART);
	}

	/**
	 * restart to search.
	 */
	protected void reStartSearch() {
		// Searches again with the edit box's current text and enters SEARCHING if the subclass
		// accepted it.
		if (startSearch(mEdit.getText())) {
			procEvent(LocalEvent.START_SEARCH, null);
		}
	}

	protected void setSelectViewVisibility() {
		mSelectCount.setVisibility(View.VISIBLE);
		mSelectCountCap.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceiveUIEvent(UIEvent event) {
		super.onReceiveUIEvent(event);

		GenericId id = event.getAction();
		ParamSet params = event.getParam();

		// Answers a wait inquiry by setting RESULT true only while progress is visible and the
		// view exists; null params throw.
		if (id == UIEventId.UIEVENT_INQUIRE_USER_WAIT) {
			if (params == null) {
				throw new NullPointerException("Paramters is null.");
			}
			if (getView() != null && mProgress != null
					&& mProgress.getVisibility() == View.VISIBLE) {
				params.putBoolean("RESULT", true);
			}
		}
	}

	DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The list counts as shown when loading has ended or rows exist; END_SEARCH is sent
			// once loading stops, and only SEARCHING moves on it.
			setListShown(!isLoading() || !mAdapter.isEmpty());
			if (!isLoading()) {
				procEvent(LocalEvent.END_SEARCH, null);
			}
		}
	};
}
