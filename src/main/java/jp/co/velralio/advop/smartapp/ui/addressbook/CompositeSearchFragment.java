/*
 * Base fragment for a multi-condition search dialog over address-book or LDAP items. In
 * onCreateView it builds one row per item id that the subclass returns, with a label, a keyword
 * editor set up by the id itself, and a pulldown for the match method. The method chosen for each
 * item is kept in mMatchMethod and changed from a shared popup, and updateView redraws the
 * pulldown labels and whether OK is enabled. OK passes each non-empty keyword with its method to
 * the subclass, while Cancel and back close the screen through a UI event. The static
 * mfuzzybtnview flag is set while rows are built, read when the popup is built and shown, and
 * cleared in onDestroyView, so that order of calls must hold.
 */
package jp.co.velralio.advop.smartapp.ui.addressbook;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.AsciiInputFilter;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.BackkeyPopupWindow;

/**
 * Subclasses supply the rows, the initial match method and the OK handling. This fragment itself
 * receives the clicks, editor actions and text changes of every row.
 */
public abstract class CompositeSearchFragment extends SmartAppFragment
		implements OnClickListener, OnTouchListener, OnEditorActionListener, TextWatcher {
	
	/**
	 * Shared by all instances. It is set true only when an ITEMID_LDAP_NAME editor is set up, and
	 * reset in onDestroyView. While true, the popup shows the upper exclude button and the
	 * fuzzy-search button instead of the lower exclude button.
	 */
	private static boolean mfuzzybtnview = false;

	/**
	 * Address book search item ID
	 */
	public enum AdSearchItemId implements SearchItemId {
		/**
		 * Plain text limited to 20 characters by the filter. afterTextChanged checks this item
		 * again against the same limit of 20 from getInputMaxCharactor.
		 */
		ITEMID_NAME {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new InputFilter.LengthFilter(BODY_SEARCH_NAME_MAX_CHARACTOR) };
				edit.setFilters(filters);
			}
		},
		/**
		 * Filters run in array order, so the 128-character length limit applies to what
		 * AsciiInputFilter lets through.
		 */
		ITEMID_FAXNUMBER {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new AsciiInputFilter(), new InputFilter.LengthFilter(BODY_SEARCH_PHONE_MAX_CHARACTOR) };
				edit.setFilters(filters);
			}
		},
		ITEMID_MAILADDRESS {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				InputFilter[] filters = { new AsciiInputFilter(), new InputFilter.LengthFilter(BODY_SEARCH_ADDRESS_MAX_CHARACTOR) };
				edit.setFilters(filters);
			}
		},
		ITEMID_FOLDER {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new InputFilter.LengthFilter(BODY_SEARCH_FOLDER_MAX_CHARACTOR) };
				edit.setFilters(filters);
			}
		};

		/**
		 * Default body for the enum. Every constant above overrides it, so it only satisfies the
		 * interface.
		 */
		@Override
		public void setupEditor(EditText edit) {
		}
	}

	/**
	 * LDAP search item ID 
	 */
	public enum LdapSearchItemId implements SearchItemId {
		ITEMID_LDAP_NAME {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new InputFilter.LengthFilter(LDAP_SEARCH_NAME_MAX_CHARACTOR) };
				edit.setFilters(filters);
				// Side effect: building the LDAP name row switches the popup to fuzzy mode.
				// createSearchItem must therefore run before onCreateView reads the flag.
				mfuzzybtnview = true;
			}
		},
		ITEMID_LDAP_FAXNUMBER {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new AsciiInputFilter(), new InputFilter.LengthFilter(LDAP_SEARCH_PHONE_MAX_CHARACTOR) };
				edit.setFilters(filters);
			}
		},
		ITEMID_LDAP_MAILADDRESS {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				InputFilter[] filters = { new AsciiInputFilter(), new InputFilter.LengthFilter(LDAP_SEARCH_ADDRESS_MAX_CHARACTOR) };
				edit.setFilters(filters);
			}
		},
		ITEMID_LDAP_COMPANYNAME {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new InputFilter.LengthFilter(LDAP_SEARCH_COMPANYNAME_MAX_CHARACTOR) };
				edit.setFilters(filters);
			}
		},
		ITEMID_LDAP_DEPARTMENTNAME {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new InputFilter.LengthFilter(LDAP_SEARCH_DEPARTMENTNAME_MAX_CHARACTOR) };
				edit.setFilters(filters);
			}
		},
		/**
		 * The attribute items have no entry in SEARCHITEM_TEXTID, and getInputMaxCharactor returns
		 * 0 for them. Their length is bounded only by this filter.
		 */
		ITEMID_LDAP_ATTRIBUTE1 {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new AsciiInputFilter(), new InputFilter.LengthFilter(LDAP_SEARCH_OPTIONAL1_MAX_CHARACTOR) };
				edit.setFilters(filters);
			}
		},
		ITEMID_LDAP_ATTRIBUTE2 {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new AsciiInputFilter(), new InputFilter.LengthFilter(LDAP_SEARCH_OPTIONAL2_MAX_CHARACTOR) };
				edit.setFilters(filters);
			}
		},
		ITEMID_LDAP_ATTRIBUTE3 {
			@Override
			public void setupEditor(EditText edit) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new AsciiInputFilter(), new InputFilter.LengthFilter(LDAP_SEARCH_OPTIONAL3_MAX_CHARACTOR) };
				edit.setFilters(filters);
			}
		};

		@Override
		public void setupEditor(EditText edit) {
		}
	}

	/** Max body search name length */
	static final int BODY_SEARCH_NAME_MAX_CHARACTOR = 20;
	/** Max body search phone number length */
	static final int BODY_SEARCH_PHONE_MAX_CHARACTOR = 128;
	/** Max body search address length */
	static final int BODY_SEARCH_ADDRESS_MAX_CHARACTOR = 128;
	/** Max body search folder name length */
	static final int BODY_SEARCH_FOLDER_MAX_CHARACTOR = 128;
	/** Max LDAP name length */
	static final int LDAP_SEARCH_NAME_MAX_CHARACTOR = 128;
	/** Max LDAP phone number length */
	static final int LDAP_SEARCH_PHONE_MAX_CHARACTOR = 128;
	/** Max LDAP address length */
	static final int LDAP_SEARCH_ADDRESS_MAX_CHARACTOR = 128;
	/** Max LDAP company name length */
	static final int LDAP_SEARCH_COMPANYNAME_MAX_CHARACTOR = 128;
	/** Max LDAP department name length */
	static final int LDAP_SEARCH_DEPARTMENTNAME_MAX_CHARACTOR = 128;
	/** Max LDAP optional attribute 1 length */
	static final int LDAP_SEARCH_OPTIONAL1_MAX_CHARACTOR = 128;
	/** Max LDAP optional attribute 2 length */
	static final int LDAP_SEARCH_OPTIONAL2_MAX_CHARACTOR = 64;
	/** Max LDAP optional attribute 3 length */
	static final int LDAP_SEARCH_OPTIONAL3_MAX_CHARACTOR = 64;

	/**
	 * Label resource for each item. Name and LDAP name share a label. The three LDAP attribute
	 * items have no entry, so getSearchItemText returns null for them.
	 */
	static Map<SearchItemId, Integer> SEARCHITEM_TEXTID = new HashMap<SearchItemId, Integer>() {
		{
			put(AdSearchItemId.ITEMID_NAME,					R.string.txid_fax_findbymulticond_btn_name);
			put(AdSearchItemId.ITEMID_FAXNUMBER,			R.string.txid_scmn_t_searchitem_faxnumber);
			put(AdSearchItemId.ITEMID_MAILADDRESS,			R.string.txid_fax_findbymulticond_btn_mailaddr);
			put(AdSearchItemId.ITEMID_FOLDER,				R.string.txid_fax_findbymulticond_btn_folder);
			put(LdapSearchItemId.ITEMID_LDAP_NAME,			R.string.txid_fax_findbymulticond_btn_name);
			put(LdapSearchItemId.ITEMID_LDAP_FAXNUMBER,		R.string.txid_scmn_t_searchitem_faxnumber);
			put(LdapSearchItemId.ITEMID_LDAP_MAILADDRESS,	R.string.txid_fax_findbymulticond_btn_mailaddr);
			put(LdapSearchItemId.ITEMID_LDAP_COMPANYNAME,	R.string.txid_fax_findbymulticond_btn_corp_name);
			put(LdapSearchItemId.ITEMID_LDAP_DEPARTMENTNAME,R.string.txid_fax_findbymulticond_btn_dept_name);
		}
	};
	/**
	 * Pulldown caption for each match method, looked up by updateView.
	 */
	static Map<MatchMethod, Integer> MATCH_METHOD_TEXTID = new HashMap<MatchMethod, Integer>() {
		{
			put(MatchMethod.BEGINNING_WORD,	R.string.txid_fax_findbymulticond_btn_fore_match);
			put(MatchMethod.END_WORD,		R.string.txid_fax_findbymulticond_btn_behind_match);
			put(MatchMethod.EXACT_MATCH,	R.string.txid_fax_findbymulticond_btn_match);
			put(MatchMethod.INCLUDE_ONE_WORD,R.string.txid_fax_findbymulticond_btn_include);
			put(MatchMethod.EXCLUDE_WORDS,	R.string.txid_fax_findbymulticond_btn_exclude);
			put(MatchMethod.FUZZY_SEARCH,	R.string.txid_fax_findbymulticond_btn_fuzzy_search);
		}
	};

	public enum MatchMethod {
		BEGINNING_WORD, END_WORD, EXACT_MATCH, INCLUDE_ONE_WORD, EXCLUDE_WORDS, FUZZY_SEARCH
	}

	private static final String TAG = "UI:AD:CSF";

	/**
	 * Each item id configures its own keyword editor. The same instance serves as the map key and
	 * as the tag on its row's views.
	 */
	public interface SearchItemId {
		void setupEditor(EditText edit);
	}

	/**
	 * Inflated from the pulldown layout. Its direct children are the match-method buttons, and
	 * each one gets mOnClickListener.
	 */
	LinearLayout mPopupView;
	protected BackkeyPopupWindow mPopupWindow;
	/**
	 * Row view for each item id, filled in onCreateView and nulled in onDestroyView. The handlers
	 * find a row through the tag on the view that fired.
	 */
	Map<SearchItemId, View> mViewMap;
	View mOkButton;
	View mCancelButton;
	/**
	 * Item whose pulldown last opened the popup. The popup listener writes the chosen method for
	 * this item.
	 */
	SearchItemId mCurrentId;
	LinearLayout mList;
	/**
	 * Selected match method per item, seeded with getInitMatchMethod for every row.
	 */
	Map<SearchItemId, MatchMethod> mMatchMethod;

	/**
	 * Handles a popup button: it stores the matching method for mCurrentId, refreshes the rows,
	 * and closes the popup.
	 */
	final OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Buzzer.play(0);
			if (mCurrentId != null) {
				if (v.getId() == R.id.btn_beginning_word) {
					mMatchMethod.put(mCurrentId, MatchMethod.BEGINNING_WORD);
				} else if (v.getId() == R.id.btn_end_word) {
					mMatchMethod.put(mCurrentId, MatchMethod.END_WORD);
				} else if (v.getId() == R.id.btn_exact_match) {
					mMatchMethod.put(mCurrentId, MatchMethod.EXACT_MATCH);
				} else if (v.getId() == R.id.btn_include_one_word) {
					mMatchMethod.put(mCurrentId, MatchMethod.INCLUDE_ONE_WORD);
				} else if (v.getId() == R.id.btn_exclude_words) {
					mMatchMethod.put(mCurrentId, MatchMethod.EXCLUDE_WORDS);
				} else if (v.getId() == R.id.btn_exclude_words_btm) {
					mMatchMethod.put(mCurrentId, MatchMethod.EXCLUDE_WORDS);
				} else if (v.getId() == R.id.btn_fuzzy_search) {
					mMatchMethod.put(mCurrentId, MatchMethod.FUZZY_SEARCH);
				}
				updateView();
			}
			// Dismisses even when no item is current, so a stray click still closes the popup.
			mPopupWindow.dismiss();
		}
	};
	/**
	 * Static, so the last focused field is shared across instances. It is set when a field gains
	 * focus and is not cleared when focus is lost.
	 */
	static SearchItemId focusEditId;
	/**
	 * Start offset of the latest edit, captured in beforeTextChanged and used in afterTextChanged.
	 */
	int currentStart = 0;

	/**
	 * Receives only rows with a non-empty keyword, each as its text paired with its method.
	 */
	protected abstract void onClickOk(View v, Map<SearchItemId, Pair<String, MatchMethod>> searchConditions);

	/**
	 * Called from several places: row building, seeding methods, updateView and
	 * getSearchConditions. It must return the same ids in the same order each time.
	 */
	protected abstract SearchItemId[] getItemIds();

	protected abstract MatchMethod getInitMatchMethod();

	protected abstract MatchMethod[] getSupportedMatchMethod();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title, guidance, OK and Cancel views are set up first, then the rows, then the match
		// methods, then the popup.
		View view = inflater.inflate(R.layout.smartapp_g02_searchdetail, container, false);

		TextView title_View = (TextView) view.findViewById(R.id.popup_title);
		title_View.setText(R.string.txid_fax_findbymulticond_ttl);

		//GUIDANCEを設定する
		TextView guidance_view = (TextView) view.findViewById(R.id.popup_guidance);
		guidance_view.setText(R.string.txid_fax_findbymulticond_txt_guidance);

		mOkButton = view.findViewById(R.id.popup_btok);
		mOkButton.setOnClickListener(this);

		mCancelButton = view.findViewById(R.id.popup_btcancel);
		mCancelButton.setOnClickListener(this);

		mViewMap = new HashMap<SearchItemId, View>();

		mList = (LinearLayout) view.findViewById(R.id.popup_list);
		// Rows are added in getItemIds order, each with an 8-pixel bottom margin.
		for (SearchItemId itemId : getItemIds()) {
			View itemView = createSearchItem(itemId);
			mViewMap.put(itemId, itemView);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.setMargins(0, 0, 0, 8);
			layoutParam.setMarginStart(0);
			layoutParam.setMarginEnd(0);
			mList.addView(itemView, layoutParam);
		}

		mMatchMethod = new HashMap<SearchItemId, MatchMethod>();
		// Seeding follows row building, so updateView finds both a view and a method for every id.
		for (SearchItemId itemId : getItemIds()) {
			mMatchMethod.put(itemId, getInitMatchMethod());
		}

		mPopupView = (LinearLayout) inflater.inflate(R.layout.smartapp_pulldown_compositserch, null, false);

		// Only direct children get the listener, so the buttons must sit directly in the popup
		// layout.
		for (int i = 0; i < mPopupView.getChildCount(); i++) {
			mPopupView.getChildAt(i).setOnClickListener(mOnClickListener);
		}
		mPopupWindow = new BackkeyPopupWindow(getActivity(), mPopupView,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

		// Depends on createSearchItem having already set the flag when an LDAP name row exists.
		if (mfuzzybtnview) {
			mPopupView.findViewById(R.id.btn_exclude_words).setVisibility(View.VISIBLE);
			mPopupView.findViewById(R.id.btn_exclude_words_btm).setVisibility(View.GONE);
			mPopupView.findViewById(R.id.btn_fuzzy_search).setVisibility(View.VISIBLE);
		}

		// 初期条件表示.
		updateView();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners are dropped before the references are cleared, so the views no longer call
		// back into this fragment.
		mOkButton.setOnClickListener(null);
		mOkButton = null;
		mCancelButton.setOnClickListener(null);
		mCancelButton = null;
		mViewMap = null;
		mList = null;
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mPopupWindow = null;
		// Reset so the next view, in any instance, starts without fuzzy mode unless an LDAP name
		// row is built again.
		mfuzzybtnview = false;
	}

	/**
	 * Tags the label, the editor and the pulldown with the id, so the shared handlers can find
	 * this row in mViewMap.
	 */
	protected View createSearchItem(final SearchItemId id) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.smartapp_g02_searchdetail_item, null);
		final View left = view.findViewById(R.id.list_left);
		left.setTag(id);
		left.setOnClickListener(this);
		TextView text = (TextView) view.findViewById(R.id.list_name);
		text.setText(getSearchItemText(id));
		final EditText editText = (EditText) view.findViewById(R.id.list_keyword);
		id.setupEditor(editText);
		editText.setTag(id);
		editText.setOnEditorActionListener(this);

		// The label's pressed state follows the finger on the editor. Releasing the finger opens
		// the keyboard. Returning false lets the EditText still handle the touch itself.
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					left.setPressed(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					left.setPressed(false);
					if (v.getTag() instanceof SearchItemId) {
						SearchItemId item = (SearchItemId) v.getTag();
						View v1 = mViewMap.get(item);
						if (v1 != null) {
							Buzzer.play(0);
							openSoftKeyboard(v1.findViewById(R.id.list_keyword));
						}
					}
				}
				return false;
			}
		});
		editText.addTextChangedListener(this);
		// Records which field has focus for the length check in afterTextChanged.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					focusEditId = id;
			}
		});

		View view1 = view.findViewById(R.id.list_pulldown);
		view1.setTag(id);
		view1.setOnClickListener(this);
		return view;
	}

	/**
	 * OK is enabled once at least one keyword is non-empty. For example, with name "ab" and all
	 * other fields empty, OK is enabled; with every field empty, it is disabled.
	 */
	protected void updateView() {
		boolean enableOkButton = false;
		for (SearchItemId id : getItemIds()) {
			View view = mViewMap.get(id);
			if (view != null) {
				EditText check = (EditText) view.findViewById(R.id.list_keyword);
				if (!TextUtils.isEmpty(check.getText())) {
					enableOkButton = true;
				}
				TextView text = (TextView) view.findViewById(R.id.list_pulldown_text);
				// If an item has no method or an unmapped one, its caption keeps its previous
				// text.
				Integer textId = MATCH_METHOD_TEXTID.get(mMatchMethod.get(id));
				if (textId != null) {
					text.setText(textId);
				}
			}
		}
		//Button.SetEnabledではなくSetViewEnabledを使用する。
		setViewEnabled(mOkButton, enableOkButton);
	}

	@Override
	protected GenericId[] getActions() {
		return null;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
	}

	/**
	 * Returns null for items without a label.
	 */
	protected CharSequence getSearchItemText(SearchItemId itemId) {
		Integer textId = SEARCHITEM_TEXTID.get(itemId);
		return textId != null ? getResources().getText(textId) : null;
	}

	protected MatchMethod getSelectedMatchMethod(SearchItemId id) {
		return mMatchMethod.get(id);
	}

	/**
	 * Collects rows with text. For example, name "ab" with BEGINNING_WORD and an empty mail field
	 * gives a single entry, name → ("ab", BEGINNING_WORD). It returns an empty map once the view
	 * is destroyed.
	 */
	protected Map<SearchItemId, Pair<String, MatchMethod>> getSearchConditions() {
		Map<SearchItemId, Pair<String, MatchMethod>> searchConditions = new HashMap<SearchItemId, Pair<String, MatchMethod>>();
		if (mViewMap == null)
			return searchConditions;

		for (SearchItemId id : getItemIds()) {
			View view = mViewMap.get(id);
			if (view != null) {
				EditText editText = (EditText) view.findViewById(R.id.list_keyword);
				if (editText != null) {
					if (!TextUtils.isEmpty(editText.getText())) {
						searchConditions.put(id,
								Pair.create(editText.getText().toString(), mMatchMethod.get(id)));
					}
				}
			}
		}
		return searchConditions;
	}

	/**
	 * Disabled or hidden views are ignored, so a disabled OK does nothing.
	 */
	@Override
	public void onClick(View v) {
		//有効状態になっているかチェックする。
		if (v.isEnabled()
				&& v.getVisibility() == View.VISIBLE) {

			if (v.getId() == R.id.popup_btok) {
				onClickOk(v, getSearchConditions());
			} else if (v.getId() == R.id.popup_btcancel) {
				onClickCancel(v);
			} else if (v.getId() == R.id.list_left) {
				onClickListButton(v);
			} else if (v.getId() == R.id.list_pulldown) {
				onClickMatchMethod(v);
			}
		}
	}

	/**
	 * Clicking a row's label opens the keyboard for that row's editor.
	 */
	private void onClickListButton(View v) {
		if (v.getTag() instanceof SearchItemId) {
			SearchItemId item = (SearchItemId) v.getTag();
			View v1 = mViewMap.get(item);
			if (v1 != null) {
				Buzzer.play(0);
				openSoftKeyboard(v1.findViewById(R.id.list_keyword));
			}
		}
	}

	protected void onClickCancel(View v) {
		Buzzer.play(0);
		closeSelf();
	}

	/**
	 * The popup opens only if the pulldown is not already selected. It first clears every button's
	 * selection and then highlights the current method. EXCLUDE_WORDS highlights the upper button
	 * in fuzzy mode and the lower one otherwise.
	 */
	protected void onClickMatchMethod(View v) {
		Buzzer.play(0);
		if (v.getTag() instanceof SearchItemId) {
			mCurrentId = (SearchItemId) v.getTag();
			if (!v.isSelected()) {
				for (int i = 0; i < mPopupView.getChildCount(); i++) {
					mPopupView.getChildAt(i).setSelected(false);
				}

				if (mMatchMethod.get(mCurrentId) == MatchMethod.BEGINNING_WORD) {
					mPopupView.findViewById(R.id.btn_beginning_word).setSelected(true);
				} else if (mMatchMethod.get(mCurrentId) == MatchMethod.END_WORD) {
					mPopupView.findViewById(R.id.btn_end_word).setSelected(true);
				} else if (mMatchMethod.get(mCurrentId) == MatchMethod.EXACT_MATCH) {
					mPopupView.findViewById(R.id.btn_exact_match).setSelected(true);
				} else if (mMatchMethod.get(mCurrentId) == MatchMethod.INCLUDE_ONE_WORD) {
					mPopupView.findViewById(R.id.btn_include_one_word).setSelected(true);
				} else if (mMatchMethod.get(mCurrentId) == MatchMethod.EXCLUDE_WORDS && mfuzzybtnview) {
					mPopupView.findViewById(R.id.btn_exclude_words).setSelected(true);
				} else if (mMatchMethod.get(mCurrentId) == MatchMethod.EXCLUDE_WORDS) {
					mPopupView.findViewById(R.id.btn_exclude_words_btm).setSelected(true);
				} else if (mMatchMethod.get(mCurrentId) == MatchMethod.FUZZY_SEARCH) {
					mPopupView.findViewById(R.id.btn_fuzzy_search).setSelected(true);
				}

				int revisionX = 685;
				int layoutDirection = v.getLayoutDirection();
				// In a right-to-left layout the popup opens at a mirrored x position.
				if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
					revisionX = 107;
				}

				// With NO_GRAVITY, the x and y values are offsets in the window. v only supplies
				// the window to show in.
				mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, revisionX, 148);
			}
		}
	}

	/**
	 * A Done action or an Enter key is consumed even when the tag is not an item id, and the
	 * keyboard is closed for that row. Any other action returns false, so default handling
	 * continues.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean isConsumed = false;
		if (actionId == EditorInfo.IME_ACTION_DONE ||
			(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { 
			isConsumed = true;
			if (v.getTag() instanceof SearchItemId && mViewMap != null) {
				SearchItemId item = (SearchItemId) v.getTag();
				View v1 = mViewMap.get(item);
				if (v1 != null) {
					closeSoftKeyboard(v1.findViewById(R.id.list_keyword));
				}
			}
		}
		return isConsumed;
	}

	/**
	 * Never consumes the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		return consumed;
	}

	/**
	 * view must be an EditText, because of the cast, and its parent is passed as the row. Focus is
	 * requested before the keyboard opens, so input goes to this field.
	 */
	void openSoftKeyboard(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		Logger.d(TAG, "onTouch() ***OpenSkb()" + view.getTag());
		getUIManager().openSkb((EditText) view, (View) view.getParent(),
				Integer.valueOf(((EditText) view).getInputType()));
	}

	/**
	 * view is used only for the log message. The UI manager closes whichever keyboard is open.
	 */
	void closeSoftKeyboard(View view) {
		Logger.d(TAG, "onEditorAction() ***closeSkb()" + view.getTag());
		getUIManager().closeSkb();
	}

	/**
	 * Asks the UI manager to close this screen, passing the fragment under the key "FRAGMENT".
	 */
	protected void closeSelf() {
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		currentStart = start;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Refreshes OK and the captions on every change. It then length-checks only the five free-text
	 * items, and only the focused field.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		updateView();

		if (focusEditId == AdSearchItemId.ITEMID_NAME
				|| focusEditId == AdSearchItemId.ITEMID_FOLDER
				|| focusEditId == LdapSearchItemId.ITEMID_LDAP_NAME
				|| focusEditId == LdapSearchItemId.ITEMID_LDAP_COMPANYNAME 
				|| focusEditId == LdapSearchItemId.ITEMID_LDAP_DEPARTMENTNAME) {
			View view;
			view = mViewMap.get(focusEditId);
			if (view != null) {
				EditText editValue = (EditText) view.findViewById(R.id.list_keyword);
				String tmpString = jp.co.velralio.advop.smartapp.ui.common.Utils.getFixedString(s, currentStart);
				if (jp.co.velralio.advop.smartapp.ui.common.Utils.isOverLength(tmpString,
						getInputMaxCharactor(focusEditId))) {
					// Drops the last character and puts the cursor at the end. setText notifies
					// this watcher again, so the check repeats until the text fits; for the
					// 20-character name, 21 characters become 20.
					editValue.setText(editValue.getText().toString().substring(0, editValue.getText().toString().length() - 1));
					editValue.setSelection(editValue.getText().toString().length());
				}
			}
		}
	}

	@Override
	protected void onBackPressed() {
		// Back is routed through the Cancel button, so it behaves as Cancel does.
		SmartAppFragment.Utils.doBackPressed(mCancelButton);
	}

	/**
	 * Counts printable ASCII (0x20–0x7e) as 1 and every other char as 2. For example, "ab" plus
	 * one non-ASCII char gives 1+1+2 = 4. Null gives 0.
	 */
	public static int getByteLength(String str) {
		int len = 0;

		if (str == null) {
			return 0;
		} else {
			final int length = str.length();
			for (int i = 0; i < length; i++) {
				if (str.charAt(i) >= 0x20 && 0x7e >= str.charAt(i)) {
					len = len + 1;
				} else {
					len = len + 2;
				}
			}
		}

		return len;
	}

	/**
	 * ITEMID_NAME gives 20, each other listed item gives 128, and any unlisted item, such as an
	 * LDAP attribute, gives 0.
	 */
	protected static int getInputMaxCharactor(SearchItemId id) {
		int len = 0;
		if (id == AdSearchItemId.ITEMID_NAME) {
			len = BODY_SEARCH_NAME_MAX_CHARACTOR;
		} else if (id == AdSearchItemId.ITEMID_FAXNUMBER
				|| id == AdSearchItemId.ITEMID_MAILADDRESS
				|| id == AdSearchItemId.ITEMID_FOLDER
				|| id == LdapSearchItemId.ITEMID_LDAP_NAME
				|| id == LdapSearchItemId.ITEMID_LDAP_FAXNUMBER
				|| id == LdapSearchItemId.ITEMID_LDAP_MAILADDRESS
				|| id == LdapSearchItemId.ITEMID_LDAP_COMPANYNAME
				|| id == LdapSearchItemId.ITEMID_LDAP_DEPARTMENTNAME) {
			len = BODY_SEARCH_PHONE_MAX_CHARACTOR;
		}
		return len;
	}
}
