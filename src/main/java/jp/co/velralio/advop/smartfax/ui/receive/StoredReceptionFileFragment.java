/*
 * Shows the faxes stored after reception as a list or a thumbnail grid, lets the user select them,
 * and prints or deletes the selection. One StoredDocumentAdapter feeds both views from the shared
 * StoredReceptionCommonData. Adapter rows are appended or pruned by onUpdateListView when list
 * events arrive, and thumbnails are fetched one command per file into an LRU cache. Selecting or
 * deselecting a row locks or unlocks that file through FileExclusionCommand. Deletion runs one
 * DeleteRestoredReceptionFileCommand at a time, after the delete dialog is confirmed or after a
 * completed print job that asked to delete. Job settings are reset to SCAN_AND_SEND when a job
 * ends and when the view is destroyed.
 */
package jp.co.velralio.advop.smartfax.ui.receive;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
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
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.FaxSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxCmdId;
import jp.co.velralio.advop.smartfax.application.SmartFaxJobs;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.application.StoredReceptionCommonData;
import jp.co.velralio.advop.smartfax.application.StoredReceptionFileListData;
import jp.co.velralio.advop.smartfax.ui.main.DateUtil;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualPrint;

public class StoredReceptionFileFragment extends SmartAppFragment implements AdapterView.OnItemClickListener{

	private static final String			TAG						= "UI:RC:StrRecFlFrg";
	
	/** 半透明で表示する際のアルファ値 */
	static final float ALPHA_HALF_BRIGHT_FLOAT = 0.3f;
	/**
	 * Full opacity, used by setViewEnable for enabled views.
	 */
	static final float ALPHA_NORMAL_FLOAT = 1.0f;
	
	/** カスタム画面のID設定 */
	static final int LIST_VIEW_ID = 1;
	/**
	 * Stamped on both the container views and the inflated item views, so getView can tell which
	 * layout a recycled view came from.
	 */
	static final int THUMBNAIL_VIEW_ID = 2;
	
	/** 選択可能保存文書ファイル数の既定値 */
	static final int MAX_DOC_SELECT_DEFAULT_NUM = 30;

	/** ヘッダ：リストアイコン */
	View mListButton;
	/** ヘッダ：サムネイルアイコン */
	View mThumbnailButton;
	/** ヘッダ：戻るボタン */
	View mBackButton;
	/** ヘッダ：刷新ボタン */
	View mRefreshBtutton;
	
	/** 共通領域 */
	StoredReceptionCommonData mStoredReceptionCommonData;
	
	/**
	 * Backing list handed to the adapter. ArrayAdapter keeps the list it is given, so adapter add,
	 * remove and clear change this list directly. The null check in onCreateView reuses it when
	 * the view is recreated.
	 */
	ArrayList<StoredReceptionFileListData> mStoredDocumentTable;
	StoredDocumentAdapter mAdapter;

	ListView mListView;
	GridView mGridView;
	
	/**
	 * Files sent to the current print job. It is filled only by onClickPrintButton and cleared on
	 * job error, job end and view creation. A non-empty list means a print job is still in
	 * progress, so another start is refused.
	 */
	private final List<StoredReceptionFileListData> mPrintSelectedItems = new ArrayList<StoredReceptionFileListData>();
	/**
	 * Delete-after-printing choice captured when the print starts; it decides whether the
	 * completed job is followed by deletion.
	 */
	private boolean mPrintDeleteButton = false;

	/**
	 * Cache budget in bytes: 1024 * 1152 = 1,179,648.
	 */
	int maxSize = 1024 * 1152;
	/**
	 * Bitmaps keyed by file id. sizeOf weighs each entry by its byte size, so a bitmap with 800
	 * row bytes and height 280 costs 224,000 and about five such thumbnails fit before the least
	 * recently used ones are evicted.
	 */
	LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(maxSize){
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	
	/**
	 * Image requests still in flight, so onDestroyView can cancel them; each command removes
	 * itself when it finishes.
	 */
	Set<GetImageCommand> mGetImageCommandSet = new HashSet<GetImageCommand>();
	
	public static Fragment newInstance() {
		StoredReceptionFileFragment fragment = new StoredReceptionFileFragment();
		return fragment;
	}
	
	@Override
	protected GenericId[] getActions() {
		// Event ids this fragment subscribes to. Each id here has a receiver in exactly one of
		// mUIEventMap, mFaxUIEventMap or mLocalUIEventMap.
		return new GenericId[] {
				UIEventId.UIEVENT_CHANGE_STATE,
				FaxUIEventId.UEVENT_CLICK_STARTBUTTON_STORED_RECEPTION_FILE,
				FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
				FaxUIEventId.UIEVENT_NOTYFY_STORED_LIST,
				FaxUIEventId.UEVENT_CLICK_DELETEBUTTON_STORED_RECEPTION_FILE,
				LocalEventId.NOTIFY_DELETE_BUTTON,
				FaxUIEventId.UIEVENT_UPDATE_STORED_RECEPTION_FILE,
				};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// The maps are tried in turn. EnumMap.get returns null for a key of another enum type, so
		// a key falls through to the map that holds its type.
		UIEventReceiver uiEventReceiver = mUIEventMap.get(action);
		if (uiEventReceiver == null) {
			uiEventReceiver = mFaxUIEventMap.get(action);
		}
		if (uiEventReceiver == null) {
			uiEventReceiver = mLocalUIEventMap.get(action);
		}
		return uiEventReceiver;
	}

	/**
	 * Starts printing the selected files when the start button event is received.
	 */
	class UeventClickStartbuttonStoredReceptionFileReceiver implements UIEventReceiver {

		@Override
		public void onReceiveUIEvent(UIEvent uiEvent) {
			Logger.d(TAG, "UEVENT_CLICK_STARTBUTTON_STORED_RECEPTION_FILE");
			onClickPrintButton();
		}
	};

	class UeventClickDeletebuttonStoredReceptionFileReceiver implements
	UIEventReceiver {

		@Override
		public void onReceiveUIEvent(UIEvent uiEvent) {
			Logger.d(TAG, "UEVENT_CLICK_DELETEBUTTON_STORED_RECEPTION_FILE");
			// With nothing selected the event is ignored. Otherwise a confirmation dialog is shown
			// whose positive button posts NOTIFY_DELETE_BUTTON back to this fragment, and deletion
			// starts from there.
			if (mStoredReceptionCommonData.getSelectedItems().size() > 0) {
				// 削除確認ダイアログを表示する
				DialogFragment dialog = new BlueDialogFragment.Builder()
						.setMessage(R.string.txid_fax_dialg_msg_delete_file, new String[] {})
						.setPositiveButton(R.string.txid_fax_dialg_btn_delete, LocalEventId.NOTIFY_DELETE_BUTTON, true)
						.setNegativeButton(R.string.txid_fax_dialg_btn_not_delete, null, true)
						.setBackPressed(DialogInterface.BUTTON_NEGATIVE)
						.setAppReset(true, true)
						.build();
				ParamSet paramDialog = new ParamSet();
				paramDialog.put("DIALOG_FRAGMENT", dialog);
				paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
			}
		}
	};

	/**
	 * Reacts to job state changes. On error it drops the print selection. On COMPLETED, CANCELED
	 * or ABORTED it resets the print settings and then either deletes the printed files or reloads
	 * the list.
	 */
	class UieventChangeStateReceiver implements UIEventReceiver {

		@Override
		public void onReceiveUIEvent(UIEvent uiEvent) {
			Logger.d(TAG, "UIEVENT_CHANGE_STATE:" + uiEvent.getParam());
			ParamSet param = uiEvent.getParam();
			if (param != null) {
				FaxUIManager uiManager = (FaxUIManager) getUIManager();
				SmartFaxJobs jobs = (SmartFaxJobs) uiManager.getFaxService().getJobs(); 
				if (jobs != null) {
					// A job error reported by the service also cancels any pending
					// delete-after-print.
					FaxException error = jobs.getJobError();
					if (error != null) {
						Logger.i(TAG, "cleared by jobError");
						mPrintDeleteButton = false;
						clearPrintSelectedItems();
					}
				}
						
				// The instanceof check is false for null, so the cast only runs on a real
				// FaxResponseException.
				if (param.get("JOB_ERROR") instanceof FaxResponseException) {
					FaxResponseException error = (FaxResponseException)param.get("JOB_ERROR");
					if (error != null && error.getErrors() != null) {
						Logger.i(TAG, "cleared by jobError(secondCheck)");
						mPrintDeleteButton = false;
						clearPrintSelectedItems();
					}
				}
						
				// Settings are restored to scan-and-send as soon as the job ends, before the
				// delete decision below.
				if (isJobEndState((FaxJobAttributeSet) param.get("JOB_STATE"))) {
					FaxJobSettingDataHolder faxJobSettingDataHolder = uiManager.getFaxService().getJobSettingHolder();
					faxJobSettingDataHolder.setSelectedJobMode(JobMode.SCAN_AND_SEND);
					faxJobSettingDataHolder.clearPrintStoredFileInfo();
					FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
					faxSettingDataHolder.setSelectedManualPrint(null);
					faxSettingDataHolder.setSelectedPrintOnTwoSides(null);
					faxSettingDataHolder.setSelectedDeleteFileAfterPrinting(null);
		
					FaxJobAttributeSet   	attrs  = (FaxJobAttributeSet) param.get("JOB_STATE");
					FaxJobState nJobState = (FaxJobState)attrs.get(FaxJobState.class);
					// Every path, including the early returns, reaches the finally block, which
					// resets the delete flag and the print selection.
					try {
						// States are compared by their string form; deletion follows only a
						// COMPLETED print that was started with delete-after-printing on.
						if ((mPrintDeleteButton == true) && nJobState.toString().equals(FaxJobState.COMPLETED.toString())) {
							List<StoredReceptionFileListData> storedReceptionFileList = getPrintSelectedItems();
							// This is the live print selection list. The commands built below copy
							// each file id and key into their params, so clearing the list in
							// finally does not affect them.
							if (storedReceptionFileList.size() <= 0) {
								Logger.d(TAG, "selected item is none");
								return;
							}
							// A delete sequence already in progress is not started twice.
							if (mDeleteRestoredReceptionFileCommandList != null &&
								mDeleteRestoredReceptionFileCommandList.size() > 0) {
								Logger.d(TAG, "DeleteRestoredReceptionFileCommand already executed");
								return;
							}
							((FaxUIManager) getUIManager()).showPleaseWait();

							showDeteleMessage();
							// One command per printed file. Only the first is executed here, and
							// onEndDeleteRestoredReceptionFileCommand chains the rest.
							mDeleteRestoredReceptionFileCommandList = new ArrayList<DeleteRestoredReceptionFileCommand>();
							for (StoredReceptionFileListData result : storedReceptionFileList) {
								ParamSet params = new ParamSet();
								params.put("FILE_ID", result.getFileId());
								params.put("FILE_KEY", result.getFileKey());
								DeleteRestoredReceptionFileCommand command = new DeleteRestoredReceptionFileCommand(params);
								mDeleteRestoredReceptionFileCommandList.add(command);
							}
							
							getUIManager().getAppService().executeCommand(mDeleteRestoredReceptionFileCommandList.get(0));
							// Rows are emptied now; updateListViewAll refills them when the last
							// delete finishes.
							mAdapter.clear();
						}
						else {
							// While deletes are pending the reload is skipped, because the delete
							// chain reloads at its end.
							if(nJobState.toString().equals(FaxJobState.COMPLETED.toString()) && 
								mDeleteRestoredReceptionFileCommandList != null && mDeleteRestoredReceptionFileCommandList.size() > 0 ) {									
								Logger.d(TAG, "DeleteRestoredReceptionFileCommand already executed "
													+ "updateListViewAll return");
							}
							else {							
								updateListViewAll();
							}
						}
					}
					finally{
						Logger.i(TAG, "finally clear"+nJobState.toString());
						mPrintDeleteButton = false;
						clearPrintSelectedItems();
					}
				}
			}
		}
	}

	/**
	 * Carries lock and unlock requests for stored files. Its callbacks only defer to the base
	 * class, so results are not inspected here.
	 */
	private class FileExclusionCommand extends SmartAppCommand {

		private GenericId command;

		public FileExclusionCommand(GenericId action, ParamSet params) {
			super(action, params);
			command = action;
		}
		
		@Override
		protected void onExecuted() {
			super.onExecuted();
		}
		
		@Override
		protected void onAborted() {
			super.onAborted();
		}
	};

	class OnClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Buzzer.play(0);
			ParamSet param = new ParamSet();
			param.put("FRAGMENT", StoredReceptionFileFragment.this);
			// Asks the UI manager to close this fragment's screen.
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
		}
	}
	
	class OnClickListButton implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Buzzer.play(0);
			changeListView();
		}
	}
	
	class OnClickThumbnailButton implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Buzzer.play(0);
			changeThumbnailView();
		}
	}
	
	/**
	 * Empties the rows, requests a fresh list and shows the please-wait indicator;
	 * UpdateStoredReceptionFileReceiver closes it and refills the rows.
	 */
	class OnClickRefreshButton implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Buzzer.play(0);
			
			mAdapter.clear();

			mStoredReceptionCommonData.updateStoredReceptionFileList((FaxUIManager) getUIManager(),getActivity());
			((FaxUIManager)getUIManager()).showPleaseWait();
		}
	}
	
	/**
	 * Binds StoredReceptionFileListData to either the list row or the thumbnail cell, depending on
	 * the list type in the common data.
	 */
	public class StoredDocumentAdapter extends ArrayAdapter<StoredReceptionFileListData> {

		LayoutInflater mInflater;
		
		/**
		 * Resource id 0 is passed because getView inflates its own layouts.
		 */
		public StoredDocumentAdapter(Context context, ArrayList<StoredReceptionFileListData> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			StoredReceptionFileListData storedDocument = getItem(position);

			// New views are inflated for the current mode and tagged with that mode's view id.
			if(convertView == null) 
			{
				if (mStoredReceptionCommonData.getListType() == StoredReceptionCommonData.LIST_MODE_THUMBNAIL) {
					convertView = mInflater.inflate(R.layout.smartfax_receive_doc_thumbnail_item, parent, false);
					convertView.setId(THUMBNAIL_VIEW_ID);
				} else if (mStoredReceptionCommonData.getListType() == StoredReceptionCommonData.LIST_MODE_LIST) {
					convertView = mInflater.inflate(R.layout.smartfax_receive_doc_list_item, parent, false);
					convertView.setId(LIST_VIEW_ID);
				} else {
					Logger.d(TAG, "unknown view type");
				}
			}
			// Both views share this adapter, so the view id is checked to avoid filling a recycled
			// view of the other layout.
			if (mStoredReceptionCommonData.getListType() == StoredReceptionCommonData.LIST_MODE_THUMBNAIL && convertView.getId() == THUMBNAIL_VIEW_ID) {
				setThumbnailItem(convertView, storedDocument);
			} else if (mStoredReceptionCommonData.getListType() == StoredReceptionCommonData.LIST_MODE_LIST && convertView.getId() == LIST_VIEW_ID) {
				setListItem(convertView, storedDocument);
			} else {
				Logger.i(TAG, "getView ignored");
			}
			
			return convertView; 
		}
		
		/**
		 * Fills a list row with the date and time, sender name, page count, document number and
		 * selection highlight.
		 */
		void setListItem(View view, StoredReceptionFileListData storedDocument) 
		{
			// 日時を設定
			Pair<String, String> result = ((FaxUIManager) getUIManager()).getDateUtil().getTimeFromRFC3339(storedDocument.getCreateDateTime(),
					DateUtil.DateFontSize.FONT_SIZE_20);
			
			TextView textDate = (TextView) view.findViewById(R.id.date_text);
			if (textDate != null) {
				textDate.setText(result.first);
			}
			
			TextView textTime = (TextView) view.findViewById(R.id.time_text);
			if (textTime != null) {
				textTime.setText(result.second);
			}
			
			// In a right-to-left layout the header labels in the item are set again from
			// resources.
			if (View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection())
			{
				TextView source_text = (TextView) view.findViewById(R.id.source_text);
				if (source_text != null) {
					source_text.setText(R.string.txid_fax_storedrxfiles_txt_receive_from);
				}
				TextView source_date = (TextView) view.findViewById(R.id.title_date);
				if (source_date != null) {
					source_date.setText(R.string.txid_fax_storedrxfiles_txt_date_and_time);
				}
			}

			// 送信元名を設定
			NoWordWrapTextView textName = (NoWordWrapTextView) view.findViewById(R.id.source_number);
			if (textName != null) {
				textName.setTextWithWrap(storedDocument.getFileName());
			}
			// ページ数
			TextView textPage = (TextView) view.findViewById(R.id.note);
			if (textPage != null) {
				textPage.setText(String.valueOf(storedDocument.getPageNum()));
			}
			TextView textFileId = (TextView) view.findViewById(R.id.file_id);
			if (textFileId != null) {
				// Zero-pads the document number to four digits: 7 shows as "0007", while 12345
				// stays "12345".
				textFileId.setText(String.format(Locale.ENGLISH, "%1$04d", Integer.valueOf(storedDocument.getDocumentNumber())));
			}
			// 選択状態を設定
			View baseLayout = view.findViewById(R.id.base_layout);
			if (baseLayout != null) {
				// The highlight follows the shared selection set, so the invalidateViews calls
				// after a click redraw it.
				baseLayout.setSelected(mStoredReceptionCommonData.containsSelectedItem(storedDocument.getFileId()));
			}
		}
		
		/**
		 * Fills a thumbnail cell. It first clears the image and shows the progress view, then uses
		 * the cached bitmap or starts a GetImageCommand to fetch one.
		 */
		void setThumbnailItem(View view, StoredReceptionFileListData storedDocument) 
		{
			if (mAdapter == null) {
				return;
			}
			// 日時を設定
			Pair<String, String> result = ((FaxUIManager) getUIManager()).getDateUtil().getTimeFromRFC3339(storedDocument.getCreateDateTime(),
					DateUtil.DateFontSize.FONT_SIZE_20);
			
			TextView textDate = (TextView) view.findViewById(R.id.date_text);
			if (textDate != null) {
				textDate.setText(result.first);
			}
			
			TextView textTime = (TextView) view.findViewById(R.id.time_text);
			if (textTime != null) {
				textTime.setText(result.second);
			}
			
			// 送信元名を設定
			NoWordWrapTextView textName = (NoWordWrapTextView) view.findViewById(R.id.source_text);
			if (textName != null) {
				textName.setTextWithWrap(storedDocument.getFileName());
			}

			View thumbnailImageBase = view.findViewById(R.id.tumbnail_image_base);
			if (thumbnailImageBase != null) {
				// The document is the cell's tag, so GetImageCommand can find the cell again with
				// findViewWithTag when the bitmap arrives.
				thumbnailImageBase.setTag(storedDocument); 
			}
			ImageView thumbnailImage = (ImageView) view.findViewById(R.id.tumbnail_image);
			if (thumbnailImage != null) {
				// Clears the previous document's image so a recycled cell never shows the wrong
				// picture while loading.
				thumbnailImage.setImageBitmap(null);
			}
			View thumbnailProgress = view.findViewById(R.id.tumbnail_progress);
			if (thumbnailProgress != null) {
				thumbnailProgress.setVisibility(View.VISIBLE);
			}
			
			// 選択状態を設定
			View baseLayout = view.findViewById(R.id.base_layout);
			if (baseLayout != null) {
				baseLayout.setSelected(mStoredReceptionCommonData.containsSelectedItem(storedDocument.getFileId()));
			}
			if (storedDocument.getFileId() != null) {
				Bitmap bitmap = mLruCache.get(storedDocument.getFileId());
				// A cache miss starts one request. A cell bound again before the reply starts
				// another, because only finished bitmaps are cached.
				if (bitmap == null) {
					// Execute Command To get Image
					ParamSet params = new ParamSet();
					params.put("FILE_ID", storedDocument.getFileId());
					GetImageCommand command = new GetImageCommand(params, storedDocument);
					mGetImageCommandSet.add(command);
					getUIManager().getAppService().executeCommand(command);
				} else {
					thumbnailImage.setImageBitmap(bitmap);
					thumbnailProgress.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Inflates the screen, wires the header buttons and both views, resets the selection state,
	 * restores the last view type and requests the stored file list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		Logger.i(TAG, "onCreateView");

		View rootView = inflater.inflate(R.layout.smartfax_receive_doc_confirm, container, false);

		SmartFaxApplication app = (SmartFaxApplication) getUIManager().getSmartAppApplication();
		// Shared state held by the application, so selection, list type and file list outlive this
		// fragment instance.
		mStoredReceptionCommonData = app.getStoredReceptionCommonData();
		
		////////// ヘッダ更新 //////////////////////////////////////////////////////////////////////////
		
		/** ヘッダ：戻るボタン */
		mBackButton = rootView.findViewById(R.id.icon_pict_arrowleft);
		mBackButton.setOnClickListener(new OnClickBack());
		
		/** ヘッダ：リストへ切り替えボタン */
		mListButton = rootView.findViewById(R.id.btn_list);
		mListButton.setOnClickListener(new OnClickListButton());
		
		/** ヘッダ：サムネイルへ切り替えボタン */
		mThumbnailButton = rootView.findViewById(R.id.btn_thumbnail);
		mThumbnailButton.setOnClickListener(new OnClickThumbnailButton());
		
		/** ヘッダ：刷新ボタン */
		mRefreshBtutton = rootView.findViewById(R.id.fax_icon_pict_refresh);
		mRefreshBtutton.setOnClickListener(new OnClickRefreshButton());

		///////// タイトル更新///////////////////////////////////////////////////////////////////////
		TextView titleTextView = (TextView) rootView.findViewById(R.id.fax_title_text);
		titleTextView.setText(R.string.txid_fax_storedrxfiles_ttl);
		
		///////// 受信文書リスト更新//////////////////////////////////////////////////////////////////
		// ２重生成回避
		if (mStoredDocumentTable == null) {
			mStoredDocumentTable = new ArrayList<StoredReceptionFileListData>();
		}
		
		//画面表示リセット
		mStoredReceptionCommonData.clear();
		mStoredReceptionCommonData.clearSelectedItems();
		clearPrintSelectedItems();
		
		mGridView = (GridView) rootView.findViewById(android.R.id.list);
		// The same adapter serves the grid and the list, so both views always show the same rows.
		mAdapter = new StoredDocumentAdapter(getActivity().getApplicationContext(), mStoredDocumentTable);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setId(THUMBNAIL_VIEW_ID);
		/* RTL表示かつLOLLIPOP未満の場合、横方向の間隔を反転して配置する */
		if (this.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL &&
			Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
			mGridView.getRequestedHorizontalSpacing() > 0) {
			mGridView.setHorizontalSpacing(- mGridView.getRequestedHorizontalSpacing());
		}

		mListView = (ListView) rootView.findViewById(R.id.doc_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// The grid and list ids are set here; android.R.id.list is no longer the grid's id after
		// setId.
		mListView.setId(LIST_VIEW_ID);
		
		// The view type is kept in the common data across fragment instances. Any value other than
		// LIST_MODE_THUMBNAIL opens the list view.
		if (mStoredReceptionCommonData.getListType() == StoredReceptionCommonData.LIST_MODE_THUMBNAIL) {
			changeThumbnailView();
		} else {
			// Default list view
			changeListView();
		}
		
		// Rows arrive asynchronously through the list events handled by
		// UeventNotyfyStoredListReceiver and UpdateStoredReceptionFileReceiver.
		mStoredReceptionCommonData.updateStoredReceptionFileList((FaxUIManager) getUIManager(),getActivity());
		return rootView;
	};

	/**
	 * Cancels image fetches, unlocks every stored file, detaches listeners, empties the rows,
	 * resets the print settings and hides the floating island and the delete message.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Cancel All Task of GetImage
		for (GetImageCommand command: mGetImageCommandSet) {
			command.cancel();
		}
		mGetImageCommandSet.clear();

		if( null != getUIManager())
		{
			SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
			// 本APが保持するファイルIDのロックを解除する。
			service.executeCommand(new FileExclusionCommand(
					SmartFaxCmdId.REQUEST_FILE_UNLOCK_STORED_DOC_MULTIPLE, null));
		}
		if (mGridView != null) {
			mGridView.setOnItemClickListener(null);
			mGridView = null;
		}

		if (mBackButton != null) {
			mBackButton.setOnClickListener(null);
			mBackButton = null;
		}
		
		if (mListButton != null) {
			mListButton.setOnClickListener(null);
			mListButton = null;
		}
		if (mThumbnailButton != null) {
			mThumbnailButton.setOnClickListener(null);
			mThumbnailButton = null;
		}
		
		// Clearing the adapter also empties mStoredDocumentTable, the list it was built on.
		mAdapter.clear();
		
		FaxUIManager uiManager = (FaxUIManager)getUIManager();
		FaxJobSettingDataHolder faxJobSettingDataHolder = uiManager.getFaxService().getJobSettingHolder();
		// Same reset as at job end, so leaving the screen always returns the settings to
		// scan-and-send with no stored files.
		faxJobSettingDataHolder.setSelectedJobMode(JobMode.SCAN_AND_SEND);
		faxJobSettingDataHolder.clearPrintStoredFileInfo();
		FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
		faxSettingDataHolder.setSelectedManualPrint(null);
		faxSettingDataHolder.setSelectedPrintOnTwoSides(null);
		faxSettingDataHolder.setSelectedDeleteFileAfterPrinting(null);
		ParamSet paramFloat = new ParamSet();
		paramFloat.put("SEND_SETTING", FaxUIEventId.FloatingIslandType.FLOAT_HIDE);
		uiManager.sendUIEvent(new UIEvent(getActivity(), FaxUIEventId.UIEVENT_UPDATE_FLOATING_ISLAND, paramFloat));

		hideDeteleMessage();
	};
	
	/**
	 * Toggles selection of the clicked file. Deselecting unlocks the file. Selecting locks it,
	 * unless the maximum is reached, in which case a notice is shown and nothing changes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Buzzer.play(0);
		
		ParamSet params = new ParamSet();
		
		StoredReceptionFileListData storedDocument = mAdapter.getItem(position);
		// Selection is keyed by file id, so the same document is recognised in either view.
		if (mStoredReceptionCommonData.containsSelectedItem(storedDocument.getFileId())) {
			mStoredReceptionCommonData.deleteSelectedItem(storedDocument.getFileId());
			
			// 本APのロックは単品ロックとして解除する
			params.putString("STORED_DOC_USER_OPERATED_FILE_ID", storedDocument.getFileId());

			if( null != getUIManager())
			{
				SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
				service.executeCommand(new FileExclusionCommand(
						SmartFaxCmdId.REQUEST_FILE_UNLOCK_STORED_DOC, params));
			}
		} 
		else
		{
			SmartFaxApplication smartFaxApplication = (SmartFaxApplication)((FaxUIManager)getUIManager()).getSmartAppApplication();
			FaxJobSettingDataHolder	holder  = smartFaxApplication.getJobSettingHolder();
			int maxSelectDocNum = holder.getFaxPrintStoredFileSettingDataHolder().getSupportedMaxSelectFileNumber();
			// A maximum of zero or less from the settings is replaced by 30.
			if (maxSelectDocNum <= 0) {
				Logger.d(TAG, "getSupportedMaxSelectFileNumber returns invalid data");
				maxSelectDocNum = MAX_DOC_SELECT_DEFAULT_NUM;
			}
			// At the limit the click is refused: with a maximum of 30 and 30 selected, the next
			// click only shows the over-limit dialog.
			if (mStoredReceptionCommonData.getSelectedItems().size() >= maxSelectDocNum) {
				DialogFragment dialog = new BlueDialogFragment.Builder()
						.setMessage(R.string.txid_fax_dialg_msg_select_doc_over,
						new String[] {})
						.setOpenBuzzer(1)
						.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null,
								true).setAppReset(false, true)
						.build();
				ParamSet paramDialog = new ParamSet();
				paramDialog.put("DIALOG_FRAGMENT", dialog);
				paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
			} else {
				params.putString("STORED_DOC_USER_OPERATED_FILE_ID", storedDocument.getFileId());
				if( null != getUIManager())
				{
					SmartFaxService service = (SmartFaxService) getUIManager().getAppService();
					service.executeCommand(new FileExclusionCommand(SmartFaxCmdId.REQUEST_FILE_LOCK_STORED_DOC, params));
				}
				// The file is added to the selection after its lock request is sent.
				mStoredReceptionCommonData.addSelectedItem(storedDocument.getFileId());
			}
		}
				
		// Both views are redrawn so the highlight matches whichever one is visible later.
		mGridView.invalidateViews();
		mListView.invalidateViews();
		
		getUIManager().sendUIEvent(new UIEvent(getActivity(),
				FaxUIEventId.UIEVENT_UPDATE_STORED_RECEPTION_FILE_FLOAT, null));
		
	}
	
	@Override
	protected void onBackPressed()
	{
		SmartAppFragment.Utils.doBackPressed(mBackButton);
	}

    /**
     * Event ids posted within this fragment, here by the delete confirmation dialog.
     */
    enum LocalEventId implements GenericId {
    	NOTIFY_DELETE_BUTTON,
	}
    
    /**
     * Anonymous EnumMap subclass whose instance initializer registers the local receiver when the
     * fragment is constructed.
     */
    Map<LocalEventId, UIEventReceiver> mLocalUIEventMap = new EnumMap<LocalEventId, UIEventReceiver>(LocalEventId.class){
        {
            put(LocalEventId.NOTIFY_DELETE_BUTTON, new NotifyDeleteReceiver());
        }
    };

	/**
	 * Runs after the user confirms deletion. It shows the progress message and starts the first of
	 * one delete command per selected file.
	 */
	class NotifyDeleteReceiver implements UIEventReceiver {

		@Override
		public void onReceiveUIEvent(UIEvent uiEvent) {
			Logger.d(TAG, "NOTIFY_DELETE_BUTTON:" + uiEvent.getParam());
			List<StoredReceptionFileListData> storedReceptionFileList = mStoredReceptionCommonData.getSelectedItems();
			if (storedReceptionFileList.size() > 0) {
				showDeteleMessage();

				// Replaces any previous command list; an empty selection leaves the old list
				// untouched and does nothing.
				mDeleteRestoredReceptionFileCommandList = new ArrayList<DeleteRestoredReceptionFileCommand>();
				for (StoredReceptionFileListData result : storedReceptionFileList) {
					ParamSet params = new ParamSet();
					params.put("FILE_ID", result.getFileId());
					params.put("FILE_KEY", result.getFileKey());
					DeleteRestoredReceptionFileCommand command = new DeleteRestoredReceptionFileCommand(params);
					mDeleteRestoredReceptionFileCommandList.add(command);
				}
				
				getUIManager().getAppService().executeCommand(mDeleteRestoredReceptionFileCommandList.get(0));
			}
		}

	};
	
	/**
	 * Incremental update: only new rows are appended, nothing is removed.
	 */
	class UeventNotyfyStoredListReceiver implements UIEventReceiver {

		@Override
		public void onReceiveUIEvent(UIEvent uiEvent) {
			if (isDetached()) {
				return;
			}
			// false leaves existing rows as they are and only appends new ones.
			onUpdateListView(false);
		}

	};
	
	/**
	 * Full update after a refresh. The please-wait indicator is closed before the detach check, so
	 * it closes even when the fragment is detached.
	 */
	class UpdateStoredReceptionFileReceiver implements UIEventReceiver {

		@Override
		public void onReceiveUIEvent(UIEvent uiEvent) {
			((FaxUIManager)getUIManager()).closePleaseWait();
			if (isDetached()) {
				return;
			}
			onUpdateListView(true);
		}

	};
	
	/**
	 * Progress dialog shown during deletion; non-null while it is on screen.
	 */
	DialogFragment mDeleteMessageDialog;
	/**
	 * Shows the deleting message once. A second call while it is open does nothing, and the lower
	 * banner update is switched off while it is up.
	 */
	void showDeteleMessage() {
		// 処理メッセージダイアログ
		if( mDeleteMessageDialog == null )
		{
			mDeleteMessageDialog = new BlueDialogFragment.Builder()
			.setMessage(R.string.txid_fax_dialg_msg_delete_file2, new String[] {})
			.build();
			ParamSet paramDialog = new ParamSet();
			paramDialog.put("DIALOG_FRAGMENT", mDeleteMessageDialog);
			paramDialog.put("FRAGMENT_TAG", "MESSAGE_NOTIFICATION");
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));
			getUIManager().setInvalidateLowerBanner(false,
                    2);
		}
	}
	/**
	 * Closes the message if it is open and switches banner updates back on. It is called from
	 * several paths, so a second call finds null and does nothing.
	 */
	void hideDeteleMessage() {
		// 処理メッセージダイアログ
		if( mDeleteMessageDialog != null){
			ParamSet params = new ParamSet();
			params.put("DIALOG_FRAGMENT", mDeleteMessageDialog);
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, params));
			mDeleteMessageDialog = null ;
			getUIManager().setInvalidateLowerBanner(true,
                    0);
		}
	}
	
	/**
	 * Deletes one stored file identified by FILE_ID and FILE_KEY. Every outcome, including cancel
	 * and abort, is reported to onEndDeleteRestoredReceptionFileCommand.
	 */
	class DeleteRestoredReceptionFileCommand extends SmartAppCommand {

		private boolean deleteResult = false;

		public DeleteRestoredReceptionFileCommand(ParamSet params) {
			super(SmartFaxCmdId.REQUEST_DELETE_RESTORED_RECEPTION_FILE, params);
		}

		@Override
		protected void onExecuted() {
			// A missing RESULT counts as failure.
			onEndDeleteRestoredReceptionFileCommand(this, getResults().getBoolean(
					"RESULT", false));
		}

		@Override
		protected void onCanceled() {
			onEndDeleteRestoredReceptionFileCommand(this, false);
		}

		@Override
		protected void onAborted() {
			onEndDeleteRestoredReceptionFileCommand(this, false);
		}

		protected void setDeleteResult(boolean deleteResult) {
			this.deleteResult = deleteResult;
		}

		protected boolean getDeleteResult() {
			return this.deleteResult;
		}

	}
	
	/**
	 * Pending delete commands; index 0 is the one running. Null until the first delete sequence
	 * starts.
	 */
	List<DeleteRestoredReceptionFileCommand> mDeleteRestoredReceptionFileCommandList;
	/**
	 * Advances the delete chain. It records the finished command's outcome, runs the next pending
	 * command, and when none remain shows one failure notice if any delete failed, then reloads
	 * the list.
	 */
	void onEndDeleteRestoredReceptionFileCommand(
			DeleteRestoredReceptionFileCommand command, boolean result) {

		if (isDetached()) {
			return;
		}

		// Stray callbacks after the chain has finished are ignored.
		if (mDeleteRestoredReceptionFileCommandList.size() <= 0) {
			Logger.d(TAG, "mDeleteRestoredReceptionFileCommandList is Empty");
			return;
		}
		
		command.setDeleteResult(result);

		// The finished command moves from the pending list to the results list, so the pending
		// list shrinks by one on each callback.
		mDeleteRestoredReceptionFileResultList.add(command);
		mDeleteRestoredReceptionFileCommandList.remove(command);

		// Three files run as A, then B, then C, each started only when the previous one reports
		// back.
		if (mDeleteRestoredReceptionFileCommandList.size() > 0) {
			// 削除コマンドは1件ずつ順に実行する
			getUIManager().getAppService().executeCommand(
					mDeleteRestoredReceptionFileCommandList.get(0));
			return;
		}
		
		hideDeteleMessage();
		
		// Looks for the first failed delete; the break limits the notice to one dialog, however
		// many files failed.
		for (int i = 0; i < mDeleteRestoredReceptionFileResultList.size(); i++) {
			if (!mDeleteRestoredReceptionFileResultList.get(i).getDeleteResult()) {

				if (isDetached()) {
					return;
				}
				
				DialogFragment dialog = new BlueDialogFragment.Builder()
						.setMessage(R.string.txid_fax_dialg_msg_cant_delete_some_files,
						new String[] {})
						.setOpenBuzzer(1)
						.setPositiveButton(R.string.txid_fax_dialg_btn_confirm, null,
								true).setAppReset(false, true).build();
				ParamSet paramDialog = new ParamSet();
				paramDialog.put("DIALOG_FRAGMENT", dialog);
				paramDialog.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_SHOW_DIALOG, paramDialog));

				break;
			}
		}
		
		// Emptying the pending list lets a later job-end event start a new delete sequence.
		mDeleteRestoredReceptionFileCommandList.clear();
		mDeleteRestoredReceptionFileResultList.clear();
			
		updateListViewAll();
	}

	/**
	 * Finished delete commands with their outcomes, read once the chain ends and then cleared.
	 */
	List<DeleteRestoredReceptionFileCommand> mDeleteRestoredReceptionFileResultList = new ArrayList<StoredReceptionFileFragment.DeleteRestoredReceptionFileCommand>();
	
	
	/**
	 * Job states treated as finished, whatever the outcome.
	 */
	static final Set<FaxJobState> JOB_END_STATUS = EnumSet.of(
			FaxJobState.COMPLETED,FaxJobState.CANCELED,FaxJobState.ABORTED );
	
	/**
	 * A null attribute set, or one whose state is not in JOB_END_STATUS, gives false.
	 */
	boolean isJobEndState(FaxJobAttributeSet   	attrs){
		if(null == attrs) return false;
		FaxJobState nJobState = (FaxJobState)attrs.get(FaxJobState.class);
		return JOB_END_STATUS.contains(nJobState);
		}
	
	/**
	 * Receiver for the generic UI event handled here; built when the fragment is constructed.
	 */
	Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UieventChangeStateReceiver());
		}
	};

	/**
	 * Receivers for the fax-specific events listed in getActions.
	 */
	Map<FaxUIEventId, UIEventReceiver> mFaxUIEventMap = new EnumMap<FaxUIEventId, UIEventReceiver>(
			FaxUIEventId.class) {
		{
			
			put(FaxUIEventId.UEVENT_CLICK_STARTBUTTON_STORED_RECEPTION_FILE,
					new UeventClickStartbuttonStoredReceptionFileReceiver());
			put(FaxUIEventId.UEVENT_CLICK_DELETEBUTTON_STORED_RECEPTION_FILE,
					new UeventClickDeletebuttonStoredReceptionFileReceiver());

			put(FaxUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, new UIEventReceiver() {
				
					@Override
					public void onReceiveUIEvent(UIEvent uiEvent) {
						ParamSet param = uiEvent.getParam();
						String tag = param.getString("FRAGMENT_TAG", null);
						// Only the fragment whose tag matches answers. It sets RESULT true in the
						// event params and installs its floating panel and reset menu.
						if (TextUtils.equals(getTag(), tag)) {
							param.putBoolean("RESULT", true);
							
							((FaxUIManager)getUIManager()).setFloatingIslandType(FaxUIEventId.FloatingIslandType.FLOAT_CUSTOM, 
									StoredReceptionFileFloatFragment.newInstance());
							((FaxUIManager)getUIManager()).setResetMenu(FaxUIEventId.RESETMENU_RESETONLY);
						}
					}
				});

			put(FaxUIEventId.UIEVENT_NOTYFY_STORED_LIST, new UeventNotyfyStoredListReceiver());
			
			put(FaxUIEventId.UIEVENT_UPDATE_STORED_RECEPTION_FILE, new UpdateStoredReceptionFileReceiver());
		}
	};
	
	/**
	 * Fetches one thumbnail bitmap. It stores the bitmap in the cache and puts it into the grid
	 * cell currently showing that document, if any.
	 */
	class GetImageCommand extends SmartAppCommand {
		StoredReceptionFileListData mFileListItem;

		public GetImageCommand(ParamSet params, StoredReceptionFileListData storedDocument) {
			super(SmartFaxCmdId.REQUEST_GET_IMAGE,params);
			
			mFileListItem = storedDocument;
		}

		@Override
		protected void onExecuted() {
			// Removed first, so finished commands never stay in the set whatever the outcome.
			mGetImageCommandSet.remove(this);
			
			// After onDestroyView cancels the command, the views it would touch are gone, so the
			// result is dropped.
			if (!isCanceled()) {
				boolean result = getResults().getBoolean("RESULT", false);
				if (result == true) {
					Bitmap bitmap = (Bitmap) getResults().get("BITMAP");
					if (bitmap != null) {
						// Cached even when no cell shows the document, so the next bind reads it
						// from the cache instead of fetching again.
						mLruCache.put(mFileListItem.getFileId(), bitmap);
						// A cell recycled for another document carries a different tag and is not
						// matched, so no stale image is placed.
						View view = mGridView.findViewWithTag(mFileListItem);
						if (view != null) {
							ImageView thumbnailImage = (ImageView) view.findViewById(R.id.tumbnail_image);
							thumbnailImage.setImageBitmap(bitmap);
							view.findViewById(R.id.tumbnail_progress).setVisibility(View.INVISIBLE);
						}
					}
				} else {
					Logger.d(TAG,"fileListArray():error");
				}
			}
		}
	}

	/**
	 * Switches to the list and keeps the scroll position by starting the list at the grid's first
	 * visible row.
	 */
	void changeListView() {
		// Read before the grid is hidden, so the position still reflects what the user saw.
		int position = mGridView.getFirstVisiblePosition();
		Logger.i(TAG, "changeListView():" + position);
		
		mListButton.setSelected(true);
		mThumbnailButton.setSelected(false);
		mStoredReceptionCommonData.setListType(StoredReceptionCommonData.LIST_MODE_LIST);
		// force refresh
		mListView.invalidateViews();
		mListView.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.GONE);
		
		//Continue list view.
		final int tmpPos = position;
		mListView.setSelection(tmpPos);
	}

	/**
	 * Switches to the grid, carrying over the list's first visible row as the grid's starting
	 * position.
	 */
	void changeThumbnailView() {
		int position = mListView.getFirstVisiblePosition();
		Logger.i(TAG, "changeThumbnailView():" + position);
		
		mListButton.setSelected(false);
		mThumbnailButton.setSelected(true);
		mStoredReceptionCommonData.setListType(StoredReceptionCommonData.LIST_MODE_THUMBNAIL);
		mListView.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		
		//Continue thumbnail view.
		final int tmpPos = position;
		// The list type was set above, so the invalidate makes getView bind thumbnail cells.
		mGridView.setSelection(tmpPos);
		mGridView.invalidateViews();
		Logger.d(TAG, "changeThumbnailView():" + mGridView.getFirstVisiblePosition());
		
	}

	/**
	 * Dims the view to 0.3 alpha, or restores 1.0, and enables or disables it to match.
	 */
	void setViewEnable(View view, boolean bEnable) {
		if (bEnable) {
			// A zero-length animation with fill-after holds the alpha as a lasting display state.
			AlphaAnimation alpha = new AlphaAnimation(ALPHA_NORMAL_FLOAT, ALPHA_NORMAL_FLOAT);
			alpha.setDuration(0); // 効果の時間を設定
			alpha.setFillBefore(false);
			alpha.setFillAfter(true);
			view.startAnimation(alpha);
		} else {
			AlphaAnimation alpha = new AlphaAnimation(ALPHA_HALF_BRIGHT_FLOAT, ALPHA_HALF_BRIGHT_FLOAT);
			alpha.setDuration(0); // 効果の時間を設定
			alpha.setFillBefore(false);
			alpha.setFillAfter(true);
			view.startAnimation(alpha);
		}
		view.setEnabled(bEnable);
	}

	/**
	 * Brings the adapter in line with the common data. It appends rows past the current count and,
	 * on a full refresh, drops rows whose file ids are gone. It then removes vanished files from
	 * the selection and redraws.
	 */
	void onUpdateListView(boolean refreshAll) {
		int allCount = mStoredReceptionCommonData.getSize();
		
		// Add list item
		for (int i = mAdapter.getCount(); i < allCount; i++) {
			StoredReceptionFileListData item = mStoredReceptionCommonData.get(i);
			mAdapter.add(item);
		}
		
		if (refreshAll) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				StoredReceptionFileListData adapterElement = mAdapter.getItem(i);
				Logger.d(TAG, "adapterElement fileId=" + adapterElement.getFileId());

				boolean isDelete = true;

				List<StoredReceptionFileListData> fileList = mStoredReceptionCommonData.getStoredReceptionFileList();
				for (int j = 0; j < fileList.size(); j++) {
					if (adapterElement.getFileId().equals(
							fileList.get(j).getFileId())) {
						isDelete = false;
						break;
					}
				}
				if (isDelete) {
					Logger.d(TAG, "fileId=" + adapterElement.getFileId() + "is removed in Adapter");

					// The i-- rechecks the row that moved into this slot. For rows A, B, C with B
					// gone: B is removed at 1, i goes back to 0, the loop steps to 1 and checks C.
					mAdapter.remove(mAdapter.getItem(i));
					// 削除で詰めた次の要素を再確認する
					i--;
				}
			}
		}
		
		// 選択済データの文書が消えていないかをチェックする
        List<StoredReceptionFileListData> selectedItemList = new ArrayList<StoredReceptionFileListData>(mStoredReceptionCommonData.getSelectedItems());
		// The loop walks a copy of the selection, so it is not disturbed if deleteSelectedItem
		// changes the underlying list.
		List<StoredReceptionFileListData> storedItemList = mStoredReceptionCommonData.getStoredReceptionFileList();
		
		if (storedItemList != null) {
			Logger.d(TAG, "search selectedItemFileId");
			// A selected id not found in the stored list is dropped from the selection.
			for (int j = 0; j < selectedItemList.size(); j++) {
				String selectedItemFileId = selectedItemList.get(j).getFileId();
				boolean isRemove = true;
				for (int i = 0; i < storedItemList.size(); i++) {
					if (storedItemList.get(i).getFileId()
							.equals(selectedItemFileId)) {
						isRemove = false;
					}
				}
				if (isRemove) {
					Logger.d(TAG, "selectedItemFileId="
							+ selectedItemFileId + " is removed");
					mStoredReceptionCommonData.deleteSelectedItem(selectedItemFileId);
				}
			}
		}
		
		mGridView.invalidateViews();
		mListView.invalidateViews();
		
		// Any deletion message still open is closed once the list has been updated.
		hideDeteleMessage();
		
		getUIManager().sendUIEvent(new UIEvent(getActivity(),
				FaxUIEventId.UIEVENT_UPDATE_STORED_RECEPTION_FILE_FLOAT, null));
	}

	/**
	 * Empties the rows and requests a new list; onUpdateListView then refills from index 0 because
	 * the adapter count is zero.
	 */
	void updateListViewAll() {
		mAdapter.clear();
		mStoredReceptionCommonData
				.updateStoredReceptionFileList((FaxUIManager) getUIManager(),
						getActivity());

		getUIManager().sendUIEvent(new UIEvent(getActivity(),
				FaxUIEventId.UIEVENT_UPDATE_STORED_RECEPTION_FILE_FLOAT, null));
	}

	/**
	 * Starts a manual print job for the selected files, unless one started here is still pending.
	 */
	public void onClickPrintButton() {
		List<StoredReceptionFileListData> storedReceptionFileList = mStoredReceptionCommonData.getSelectedItems();
		if (storedReceptionFileList.size() > 0) {

			List<StoredReceptionFileListData> printSelectedItems = getPrintSelectedItems();
			// A non-empty print selection means a job is still in progress, so this press is only
			// logged.
			if (!(printSelectedItems.size() <= 0)) {
				Logger.i(TAG, "onClickPrintButton printSelectedItems " + printSelectedItems.size());
			} else {
				Logger.i(TAG, "REQUEST_JOB_START");
				
				FaxUIManager uiManager = (FaxUIManager)getUIManager();
				uiManager.showPleaseWait();
				// Remembered for UieventChangeStateReceiver, which deletes the files itself after
				// a COMPLETED job.
				mPrintDeleteButton  = mStoredReceptionCommonData.getDeleteFileAfterPrinting();
				FaxJobSettingDataHolder faxJobSettingDataHolder = uiManager.getFaxService().getJobSettingHolder();
				faxJobSettingDataHolder.clearPrintStoredFileInfo();
				faxJobSettingDataHolder.setSelectedJobMode(JobMode.MANUAL_PRINT);

				FaxSettingDataHolder faxSettingDataHolder = faxJobSettingDataHolder.getFaxSettingDataHolder();
				faxSettingDataHolder.setSelectedManualPrint(ManualPrint.PRINT_STORED_RECEPTION_FILE);
				// The job's own delete-after-printing setting is left off; deletion is handled by
				// this fragment instead.
				faxSettingDataHolder.setSelectedDeleteFileAfterPrinting(false);
				faxSettingDataHolder.setSelectedPrintOnTwoSides(mStoredReceptionCommonData.getPrintOnTwoSides());
				for (StoredReceptionFileListData result : storedReceptionFileList) {
					faxJobSettingDataHolder.addPrintStoredFileInfo(result.getFileId());
					addPrintSelectedItems(result);
				}
				// The job outcome comes back through UIEVENT_CHANGE_STATE.
				uiManager.getFaxService().executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_JOB_START));
				
			}
		}
	}
	
	/**
	 * Appends at the end, keeping the order in which the files were added to the job.
	 */
	private void addPrintSelectedItems(StoredReceptionFileListData result) {
		mPrintSelectedItems.add(mPrintSelectedItems.size(), result);
	}

	private void clearPrintSelectedItems() {
		mPrintSelectedItems.clear();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	private List<StoredReceptionFileListData> getPrintSelectedItems() {
		return mPrintSelectedItems;
	}
}
