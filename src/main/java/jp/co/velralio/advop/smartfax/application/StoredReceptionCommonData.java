/*
 * Keeps the stored reception file list for the fax screens. Entries are built from file-list
 * response pages and held twice: in a list that sets display order and in a map keyed by file id.
 * A separate selection list and two print options are kept alongside them.
 * updateStoredReceptionFileList starts a chain of commands: each returned page is merged in,
 * sorted and announced to the UI, and then the next page is requested. An empty page ends the
 * chain by pruning entries that no page reported, followed by a final update event. The list and
 * the map are changed together so that lookups by id and by position agree.
 */
package jp.co.velralio.advop.smartfax.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIEventId;
import jp.co.velralio.advop.smartfax.ui.main.FaxUIManager;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.GetFilesListResponseBody;

public class StoredReceptionCommonData {

    /**
     * List-view modes stored in mListType; the constructor starts in LIST_MODE_LIST.
     */
    public static final int LIST_MODE_LIST      = 1;
    public static final int LIST_MODE_THUMBNAIL = 3;


    private static final String TAG = "StrRecCDt";

    /**
     * Captured by updateStoredReceptionFileList and used by the paging commands to send UI events
     * and to queue the next page.
     */
    Activity mActivity;
    FaxUIManager mUiManager;

    int mListType;

    /**
     * Holds the same objects as the list and map; one object can appear more than once because
     * addSelectedItem does not check for repeats.
     */
    List<StoredReceptionFileListData> mSelectedItems;

    List<StoredReceptionFileListData> mStoredReceptionFileListDataList;
    HashMap<String, StoredReceptionFileListData> mStoredReceptionFileListDataMap;
    boolean mPrintOnTwoSides;

    boolean mDeleteFileAfterPrinting;


    public boolean getPrintOnTwoSides() {
        return mPrintOnTwoSides;
    }

    public void setPrintOnTwoSides(boolean value) {
        mPrintOnTwoSides = value;
    }

    public boolean getDeleteFileAfterPrinting() {
        return mDeleteFileAfterPrinting;
    }

    public void setDeleteFileAfterPrinting(boolean value) {
        mDeleteFileAfterPrinting = value;
    }

    /**
     * Page size asked for on every file-list request, including each follow-up page.
     */
    static final int NUM_GET_LIST_COUNT = 50;

    public StoredReceptionCommonData() {
        mListType = LIST_MODE_LIST;
        mSelectedItems = new ArrayList<>();
        mStoredReceptionFileListDataList = new ArrayList<>();
        mStoredReceptionFileListDataMap = new HashMap<>();
        mDeleteFileAfterPrinting = false;
        mPrintOnTwoSides = false;
    }

    public List<StoredReceptionFileListData> getStoredReceptionFileList() {
        return mStoredReceptionFileListDataList;
    }

    public HashMap<String, StoredReceptionFileListData> getStoredReceptionFileMap() {
        return mStoredReceptionFileListDataMap;
    }

    public int getListType() {
        return mListType;
    }

    public void setListType(int mode) {
        mListType = mode;
    }

    /**
     * Empties the list and the map together but leaves the selection and the print options
     * untouched.
     */
    public void clear() {
        mStoredReceptionFileListDataList.clear();
        mStoredReceptionFileListDataMap.clear();
    }

    /**
     * Builds one entry from a response item. The map keeps the first entry seen for an id, and the
     * list skips an id it already holds, so a repeated page adds no duplicates.
     */
    void add(GetFilesListResponseBody.FileList fileList) {
        StoredReceptionFileListData st = new StoredReceptionFileListData();

        st.setFileId(fileList.getFileId());
        st.setFileName(fileList.getFileName());

        GetFilesListResponseBody.FileList.ExtraInfo ex = fileList.getExtraInfo();
        if (ex != null) {
            st.setCreateDateTime(ex.getTime());
            // The document number comes from the extra info's file id, not from the item's own
            // file id.
            st.setDocumentNumber(ex.getFileId());
        } else {
            st.setCreateDateTime("");
            st.setDocumentNumber("");
        }
        // A missing page count is stored as 0; missing extra info gives an empty date and document
        // number.
        Integer n = fileList.getPageNum();
        if (n != null)
            st.setPageNum(n);
        else
            st.setPageNum(0);

        if (!mStoredReceptionFileListDataMap.containsKey(st.getFileId()))
            mStoredReceptionFileListDataMap.put(st.getFileId(), st);

        if (mStoredReceptionFileListDataList.size() != 0) {
            boolean boAdd = true;
            for (int i = 0; i < mStoredReceptionFileListDataList.size(); i++) {

                String fileid = st.getFileId();
                // A null id is logged on every pass and never matches, so the entry is still
                // appended.
                if (fileid == null) {
                    Logger.e(TAG, "in file add: fileId == null");
                } else {
                    if (fileid
                            .equals(mStoredReceptionFileListDataList.get(i).getFileId())) {
                        boAdd = false;
                        break;
                    }

                }
            }
            if (boAdd)
                mStoredReceptionFileListDataList.add(st);
        } else {
            mStoredReceptionFileListDataList.add(st);
        }
    }

    public StoredReceptionFileListData get(String fileID) {
        return mStoredReceptionFileListDataMap.get(fileID);
    }

    /**
     * Position indexes the sorted list; an out-of-range value throws IndexOutOfBoundsException
     * from the ArrayList.
     */
    public StoredReceptionFileListData get(int position) {
        return mStoredReceptionFileListDataList.get(position);
    }

    public int getSize() {
        return mStoredReceptionFileListDataList.size();
    }

    /**
     * Starts paging at offset 1 with no FILE_ID list. The list is final only once the chain has
     * sent UIEVENT_UPDATE_STORED_RECEPTION_FILE.
     */
    public void updateStoredReceptionFileList(FaxUIManager uiManager, Activity activity) {
        mUiManager = uiManager;
        mActivity = activity;
        ParamSet param = new ParamSet();
        param.put("GET_NUM", NUM_GET_LIST_COUNT);
        param.put("GET_OFFSET", 1);

        SmartAppCommand cmd = new UpdateRestoredReceptionFileListCommand(param, 1);
        mUiManager.getAppService().executeCommand(cmd);
    }

    class UpdateRestoredReceptionFileListCommand extends SmartAppCommand {
        /**
         * One-based offset this command fetched from; the next page starts at this value plus the
         * number of items returned.
         */
        final int mStartIndex;

        public UpdateRestoredReceptionFileListCommand(ParamSet params, int startIndex) {
            super(SmartFaxCmdId.REQUEST_UPDATE_RESTORED_RECEPTION_FILE_LIST, params);
            mStartIndex = startIndex;
        }

        @Override
        protected void onExecuted() {
            ParamSet results = getResults();
            // A failed request only logs, which ends the chain with no pruning and no final event.
            if (results.getBoolean("RESULT", false) == true) {
                ParamSet param = getParams();
                GetFilesListResponseBody.FileListArray fileListArray = (GetFilesListResponseBody.FileListArray) getResults().get("FILE_LIST");
                if (fileListArray == null) {
                    Logger.e(TAG, "UpdateReceptionFileListCommand result == true but fileListArray == null");
                } else if (fileListArray.size() == 0) {
                    // FILE_ID holds the ids gathered from earlier pages of this chain. If it is
                    // null, nothing matches, so every entry with a non-null id is removed.
                    List<String> fileIdList = param.getList("FILE_ID");

                    // Iterates over a copy because removeItem shrinks the live list.
                    List<StoredReceptionFileListData> oldStoredReceptionFileListDataList
                            = new ArrayList<>(mStoredReceptionFileListDataList);

                    for (int i = 0; i < oldStoredReceptionFileListDataList.size(); i++) {
                        String oldStoredReceptionFileListDataID
                                = oldStoredReceptionFileListDataList.get(i).getFileId();
                        boolean deleteFlag = true;
                        // Entries with a null id are never pruned.
                        if (oldStoredReceptionFileListDataID == null) {
                            continue;
                        }

                        for (int j = 0; fileIdList != null && j < fileIdList.size(); j++) {
                            String fileId = fileIdList.get(j);
                            if (oldStoredReceptionFileListDataID.equals(fileId)) {
                                deleteFlag = false;
                                break;
                            }
                        }

                        if (deleteFlag) {
                            removeItem(oldStoredReceptionFileListDataID);
                        }
                    }

                    mUiManager.sendUIEvent(new UIEvent(mActivity,
                            FaxUIEventId.UIEVENT_UPDATE_STORED_RECEPTION_FILE, null));
                } else {

                    Logger.d(TAG, "fileListArray():" + fileListArray);

                    // Null items are logged and skipped, so they are neither added nor recorded in
                    // FILE_ID.
                    for (int i = 0; i < fileListArray.size(); i++) {
                        GetFilesListResponseBody.FileList fileList = fileListArray.get(i);
                        if (fileList == null) {
                            Logger.e(TAG, "failed fileListArray.get(" + i + ")");
                        } else {
                            add(fileList);
                            param.addString("FILE_ID", fileList.getFileId());

                            Logger.d(TAG, "fileListArray:" + i);
                        }
                    }

                    // Sorting after each page keeps the newest entries first while later pages are
                    // still arriving.
                    Collections.sort(mStoredReceptionFileListDataList, new FileListItemComparator());

                    mUiManager.sendUIEvent(new UIEvent(mActivity,
                            FaxUIEventId.UIEVENT_NOTYFY_STORED_LIST, null));


                    // Example: the first command at offset 1 gets 50 items, so the next asks from
                    // 51. If that returns 12, the next asks from 63, and an empty reply there ends
                    // the chain.
                    int nextStartIndex = mStartIndex + fileListArray.size();

                    ParamSet paramSet = new ParamSet();
                    paramSet.put("GET_NUM", NUM_GET_LIST_COUNT);
                    paramSet.put("GET_OFFSET", nextStartIndex);
                    // The ids gathered so far are carried forward, so the final empty page prunes
                    // against every page of this chain.
                    ArrayList<String> resultFileIdList = new ArrayList<>(param.getList("FILE_ID"));
                    paramSet.putList("FILE_ID", resultFileIdList);
                    SmartAppCommand cmdNext = new UpdateRestoredReceptionFileListCommand(paramSet, nextStartIndex);
                    mUiManager.getAppService().executeCommand(cmdNext);
                }
            } else {
                Logger.d(TAG, "fileListArray():error");
            }
        }
    }

    /**
     * Ids not present in the map are ignored.
     */
    public void addSelectedItem(String fileId) {
        StoredReceptionFileListData item = mStoredReceptionFileListDataMap
                .get(fileId);
        if (item != null) {
            mSelectedItems.add(item);
        }
    }

    public void deleteSelectedItem(String fileId) {
        // Removes only the first match. Breaking right after the removal keeps the for-each from
        // advancing over the changed list.
        for (StoredReceptionFileListData item : mSelectedItems) {
            if (item.getFileId().equals(fileId)) {
                mSelectedItems.remove(item);
                break;
            }
        }
    }

    public void clearSelectedItems() {
        mSelectedItems.clear();
    }

    /**
     * fileID must not be null. It is removed from the list, the selection and the map, so lookups
     * by id and by position stay in step.
     */
    public void removeItem(String fileID) {
        for (int i = 0; i < mStoredReceptionFileListDataList.size(); i++) {
            if (fileID.equals(mStoredReceptionFileListDataList.get(i).getFileId())) {
                mStoredReceptionFileListDataList.remove(i);
                deleteSelectedItem(fileID);
                Logger.d(TAG, "fileId=" + fileID + " is removed");
            }
        }

        mStoredReceptionFileListDataMap.remove(fileID);
    }

    /**
     * Resets both print options to their constructor defaults; the selection is not touched.
     */
    public void clearCheckedItems() {
        setPrintOnTwoSides(false);
        setDeleteFileAfterPrinting(false);
    }


    public boolean containsSelectedItem(String fileId) {
        for (StoredReceptionFileListData item : mSelectedItems) {
            if (item.getFileId().equals(fileId))
                return true;
        }
        return false;
    }

    public List<StoredReceptionFileListData> getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * Reverses the natural String order of the create times, so larger strings come first. The
     * empty strings set for items without extra info sort last.
     */
    class FileListItemComparator implements Comparator<StoredReceptionFileListData> {
        @Override
        public int compare(StoredReceptionFileListData lhs, StoredReceptionFileListData rhs) {
            int comp = lhs.getCreateDateTime().compareTo(rhs.getCreateDateTime());
            if (comp > 0)
                return -1;
            else if (comp < 0)
                return 1;
            else
                return 0;
        }
    }

}
