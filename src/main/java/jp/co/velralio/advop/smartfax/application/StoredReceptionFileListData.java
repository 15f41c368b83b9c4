/*
 * Holds the fields of one stored received file as plain get/set pairs, filled in by
 * StoredReceptionCommonData.add from a file-list response item. No value is checked: strings stay
 * null and the page count stays 0 until set. The file key starts as an empty string and is not set
 * by add.
 */
package jp.co.velralio.advop.smartfax.application;

public class StoredReceptionFileListData
{
    String mFileId;

    String mFileName;

    String mCreateDateTime;

    int mPageNum;

    String mDocumentNumber;

    String mFileKey = "";

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String value) {
        mFileId = value;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String value) {
        mFileName = value;
    }

    public String getCreateDateTime() {
        return mCreateDateTime;
    }

    public void setCreateDateTime(String value) {
        mCreateDateTime = value;
    }

    public int getPageNum() {
        return mPageNum;
    }

    public void setPageNum(int value) {
        mPageNum = value;
    }

    public void setDocumentNumber(String str) {
        mDocumentNumber = str;
    }

    public String getDocumentNumber() {
        return mDocumentNumber;
    }

    public void setFileKey(String fileKey) {
        mFileKey = fileKey;
    }

    public String getFileKey() {
        return mFileKey;
    }


}
