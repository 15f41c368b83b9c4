/*
 * Gives typed read access to the stored-file list reply. The top element holds the acquired count
 * and the fileList array, FileListArray turns each array item into a FileList, and each FileList
 * can open its extraInfo object as an ExtraInfo. Every wrapper reads keys only when a getter asks,
 * so a missing key shows up as null at that getter rather than as a failure when the wrapper is
 * built.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.storage;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Stored files of a folder: {"acquiredNum","fileList":[{fileId, fileName, pageNum, extraInfo:{time, fileId}}]}.
 */
public class GetFilesListResponseBody extends Element implements ResponseBody {

    private static final String KEY_ACQUIRED_NUM = "acquiredNum";
    private static final String KEY_FILE_LIST = "fileList";

    /**
     * Package-private, so it is built only inside this package, as Files.getFilesList does from
     * the checked reply map.
     */
    GetFilesListResponseBody(Map<String, Object> values) {
        super(values);
    }

    public Integer getAcquiredNum() {
        // Returned as an Integer, so a missing count can come back as null; how the stored number
        // is narrowed is left to getNumberValue.
        return getNumberValue(KEY_ACQUIRED_NUM);
    }

    public FileListArray getFileList() {
        List<Map<String, Object>> value = getArrayValue(KEY_FILE_LIST);
        // A reply without fileList gives null rather than an empty array, so "no array" and "empty
        // array" stay distinguishable.
        return value == null ? null : new FileListArray(value);
    }

    public static class FileListArray extends ArrayElement<FileList> {
        FileListArray(List<Map<String, Object>> list) {
            super(list);
        }

        @Override
        protected FileList createElement(Map<String, Object> values) {
            return new FileList(values);
        }
    }

    public static class FileList extends Element {

        private static final String KEY_FILE_ID = "fileId";
        private static final String KEY_FILE_NAME = "fileName";
        private static final String KEY_EXTRA_INFO = "extraInfo";
        private static final String KEY_PAGE_NUM = "pageNum";

        FileList(Map<String, Object> values) {
            super(values);
        }

        public String getFileId() {
            return getStringValue(KEY_FILE_ID);
        }

        public String getFileName() {
            return getStringValue(KEY_FILE_NAME);
        }

        public ExtraInfo getExtraInfo() {
            Map<String, Object> value = getObjectValue(KEY_EXTRA_INFO);
            // Gives null when this entry has no extraInfo object; otherwise the nested map is
            // wrapped as an ExtraInfo.
            return value == null ? null : new ExtraInfo(value);
        }

        public Integer getPageNum() {
            return getNumberValue(KEY_PAGE_NUM);
        }

        /**
         * Reception details of the file: when it came and its document number.
         */
        public static class ExtraInfo extends Element {

            private static final String KEY_TIME = "time";
            private static final String KEY_FILE_ID = "fileId";

            ExtraInfo(Map<String, Object> values) {
                super(values);
            }

            public String getTime() {
                return getStringValue(KEY_TIME);
            }

            /**
             * This fileId is read from inside extraInfo and is separate from the outer
             * FileList.getFileId, even though both use the key "fileId".
             */
            public String getFileId() {
                return getStringValue(KEY_FILE_ID);
            }
        }
    }
}
