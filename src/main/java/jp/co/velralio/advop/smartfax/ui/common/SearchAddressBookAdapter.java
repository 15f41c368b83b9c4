/*
 * Runs address-book searches through the app service and tracks which of the found entries the
 * user has selected. search() clears the list, stores the conditions and refreshes the view.
 * createGetAddressCommand gives the superclass a SearchAddressCommand built from the stored filter
 * and conditions. When that command finishes, its onExecuted copies the returned entries and
 * counts into the block and adapter state, starts the next queued command and refreshes the list
 * again. Selections live in an insertion-ordered map keyed by entry ID and changed by
 * toggleSelectedItem, while getSelectCount reads its number from the application's destination
 * holder instead.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.app.Activity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationKind;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.SearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

public class SearchAddressBookAdapter extends AddressBookAdapter {
	
	private static final String TAG = "UI:AD:SA";
    public static int SEARCH_MAX_REQUEST_LIST_NUM = 100;
    
    /**
     * Set from "RESULT" by the latest finished command, defaulting to false when the key is
     * absent.
     */
    boolean mResult;
    /**
     * Written only when a command fails, so after a later success it still holds the previous
     * failure reason.
     */
    SmartAppCmdId.ErrorReason mErrorResult;
    
    /**
     * Keyed by entry ID, so one entry cannot be selected twice; LinkedHashMap keeps selection
     * order, which getSelectEntries returns.
     */
    Map<String,jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry> mSelectedEntry = new LinkedHashMap<String,jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry>();
    SearchCondition[] mSearchConditions;
    final String[] mSearchFilter;
    final UIManager mUIManager;
    
    /**
     * コンストラクタ
     * @param manager
     */
    public SearchAddressBookAdapter(Activity act, UIManager manager, IconType type, DestinationKind mDest, String[] searchFilter) {
        super(act, manager, type, null, true);
        mSearchFilter = searchFilter;
        mUIManager = manager;
        // Only FAX maps to "hasFaxNum"; every other kind, including null, falls through to
        // "hasIFaxNum".
        if(mDest==DestinationKind.FAX) {
        	mDestKind="hasFaxNum";
        } else {
        	mDestKind="hasIFaxNum";        	
        }
    }

    public void search(SearchCondition[] conditions) {
        clear();
        mSearchConditions = conditions;
        // The return value is discarded and the position is the current selection size (3 selected
        // entries means position 3), so this call matters only for what the superclass does on
        // lookup.
        getItem(mSelectedEntry.size());
        notifyDataSetChanged();
    }
    
    public void clearSearchResult(){
    	clear();
        notifyDataSetChanged();
    }
    
    public boolean getResult() {
    	return(mResult);
    }
    public SmartAppCmdId.ErrorReason getErrorResult() {
    	return(mErrorResult);
    }
    public int getEntryCount() {
    	return(mEntryNum);
    }
    /**
     * 選択件数カウント処理
     * @return カウント
     */
    public int getSelectCount() {
    	// Counts destinations held by the application, not entries in mSelectedEntry.
    	return(getDestinationNum());
    }
    /**
     * 選択件数カウント処理
     * @return カウント
     */
    public int getSelectCountForOnhookHandset() {
        int count = 0;
    	count = mSelectedEntry.size();
        return count;
    }

    /**
     * 選択件数カウント処理
     * @return カウント
     */
    public int getSenderSelectCount() {
        int count = 0;
    	count = mSelectedEntry.size();
        return count;
    }

    /**
     * 選択宛先アドレス帳エントリ呼び出し処理<br>
     * @return 選択宛先アドレス帳エントリ
     */
	public jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[] getSelectEntries() {
    	// Sizing the array from the map fills it exactly, in the order entries were selected.
    	return(mSelectedEntry.values().toArray(new jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[mSelectedEntry.size()]));
    }

    public Map<String,jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry> getSelectEntriesMap() {
    	// Hands out the live map itself, so a caller's edits change this adapter's selection.
    	return(mSelectedEntry);
    }

    /**
     * エントリアイテム選択切替処理<br>
     * @param position 選択エントリIndex
     * @param Overlap 複数選択許可フラグ
     * @param isConfirm trueの場合、選択済みエントリの選択解除を行わない（単一選択時）
     * @return 選択処理
     */
    public boolean toggleSelectedItem(final int position, Boolean Overlap, boolean isConfirm) {
        jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry = getItem(position);
        // Multi-select: a tap flips the entry in or out of the map.
        if(Overlap){
	        if (entry != null) {
	        	if(mSelectedEntry.containsKey(entry.getEntryId())) {
	        		mSelectedEntry.remove(entry.getEntryId());
	            } else {
		            mSelectedEntry.put(entry.getEntryId(), entry);
	            }
	        	return true;
	        }
        } else {
        	//リスト選択モード（１つのみ選択可能）
    	    if (entry != null) {
    	    	// Single-select: tapping the already-selected entry deselects it unless isConfirm
    	    	// is true, and tapping another entry replaces the whole selection.
    	    	if(mSelectedEntry.containsKey(entry.getEntryId())) {
    		    	if(!isConfirm){
        				mSelectedEntry.remove(entry.getEntryId());
        			}
    	            return true;
    	        } else {
    	        	mSelectedEntry.clear();
    	            mSelectedEntry.put(entry.getEntryId(), entry);
    	            return true;
    	        }
	        }
        }
        // Reached only when no entry exists at the position.
        return false;
    }
    /**
     * 選択宛先アドレス帳エントリ登録数取得処理<br>
     * @return 選択宛先アドレス帳エントリ登録数
     */
    int getDestinationNum(){
    	// Assumes the application is a SmartFaxApplication; any other type throws
    	// ClassCastException.
    	SmartFaxApplication smartFaxApp = (SmartFaxApplication) mUIManager.getSmartAppApplication();
        FaxDestinationSettingDataHolder mDestinationSettingDataHolder = 
        		(FaxDestinationSettingDataHolder) smartFaxApp.getDestinationSettingDataHolder();
    	return(mDestinationSettingDataHolder.getDestinationNum());
    }

	@Override
	protected SmartAppCommand createGetAddressCommand(EntryBlockData block,
			int start) {
		// Reads mSearchConditions at creation time, so search() must have stored conditions before
		// the block is fetched.
		return new SearchAddressCommand(block, mSearchFilter, mSearchConditions, start);
	}
    class SearchAddressCommand extends GetAddressCommand {
        /* package */ final EntryBlockData mBlockData;

        public SearchAddressCommand(EntryBlockData block, String[] searchFilter, SearchCondition[] conditions, int start) {
            super(block, SmartAppCmdId.REQUEST_SEARCH_ADDRESS, new ParamSet());

            ParamSet params = getParams();
            params.put("searchFilter", Arrays.asList(searchFilter));
            params.put("searchCondition", Arrays.asList(conditions));
            params.putInt("startOffset", start);
            // Each request asks for at most mRequestListNum entries, starting at the block's
            // offset.
            params.putInt("entryMaxNum", mRequestListNum);

            mBlockData = block;

            Logger.d(TAG, "SearchAddressCommand(" + params);
        }

        @Override
        protected void onExecuted() {
            ParamSet result = getResults();

            Logger.d(TAG, "SearchAddressCommand onExecuted()");
            
            mResult = result.getBoolean("RESULT", false);
            if(mResult) {
		        mBlockData.entryList = (List<jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry>) result.get("entryList");
		        mBlockData.start_offset = result.getInt("startOffset", 0);
		        mBlockData.update = false;
		        mEntryNum = result.getInt("entryNum", 0);
		        if(mBlockData.entryList!=null) {
		        	// Tracks the highest entry index loaded, capped at the total: with 100 read, a
		        	// block at offset 100 holding 50 entries and a total of 120, max(100, 150) =
		        	// 150, then min(150, 120) = 120.
		        	mReadedNum = Math.min(Math.max(mReadedNum, mBlockData.start_offset + mBlockData.entryList.size()), mEntryNum);
		        }
		        Logger.d(TAG, "mReadedNum:" + mReadedNum);
		        Map<Integer, Tag> tagMap = (Map<Integer,Tag>)result.get("tagMap");
                setAddressBookCaption(tagMap);
            } else {
            	mErrorResult = (SmartAppCmdId.ErrorReason) result.get("ERROR_REASON");
            	Logger.d(TAG, "mErrorResult:"+mErrorResult);
            }
            // Clearing mCommand marks nothing as running; the next queued command starts only if
            // the service exists, otherwise the queue stays as it is.
            mCommand = null;
            SmartAppService mService = (SmartAppService) mUIManager.getAppService();
            if ((mService != null) && (mCommandQueue.size() > 0)) {
                mCommand = mCommandQueue.removeFirst();
                mService.executeCommand(mCommand);
            }
            notifyDataSetChanged();
        }
    }

	@Override
	protected void setAddressBookCaption(Map<Integer, Tag> tagMap) {
		
	}

	@Override
	public void updateAddressBook(String Destkind, int tagId, boolean isListAddress) {
		
	}
    @Override
	public int getCount() {
		return super.getCount();
	}
	@Override
	public jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry getItem(int position) {
		return super.getItem(position);
	}
	/**
	 * Reports no entry as selected, independent of mSelectedEntry.
	 */
	@Override
	protected boolean isSelectedItem(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
		return false;
	}
	@Override
	protected boolean isSecuredItem(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
		return false;
	}

}
