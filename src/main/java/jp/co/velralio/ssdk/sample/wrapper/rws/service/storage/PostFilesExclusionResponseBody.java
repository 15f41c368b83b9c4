/*
 * Reads the reply to a lock or unlock request. getFileList wraps the fileList array, createElement
 * turns each item map into a FileList, and each FileList reads its fileId and fileKey from its own
 * map on demand. Unlike the request's items, these wrappers only read.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.storage;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * Files whose lock changed, each with its new key.
 */
public class PostFilesExclusionResponseBody extends Element implements ResponseBody {

    private static final String KEY_FILE_LIST = "fileList";

    public PostFilesExclusionResponseBody(Map<String, Object> values) {
        super(values);
    }

    public FileListArray getFileList() {
        List<Map<String, Object>> value = getArrayValue(KEY_FILE_LIST);
        // Gives null when the reply has no fileList; an empty array still gives a wrapper with no
        // items.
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
        private static final String KEY_FILE_KEY = "fileKey";

        FileList(Map<String, Object> values) {
            super(values);
        }

        public String getFileId() {
            return getStringValue(KEY_FILE_ID);
        }

        public String getFileKey() {
            return getStringValue(KEY_FILE_KEY);
        }
    }
}
