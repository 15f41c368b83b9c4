/*
 * Builds the JSON body that asks the device to lock or unlock files. getControlFileList returns a
 * list view over the controlFileList array stored in this body's map, and add copies each
 * ControlFileListInfo's map into that array. Items must therefore be filled in with setFileId and
 * setFileKey first and added afterwards. toEntityString then encodes the whole map.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.storage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * Files to lock or unlock: {"controlFileList":[{"fileId","fileKey"}]}.
 */
public class PostFilesExclusionRequestBody extends WritableElement implements RequestBody {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    private static final String KEY_CONTROL_FILE_LIST = "controlFileList";

    public PostFilesExclusionRequestBody() {
        super(new HashMap<String, Object>());
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString() {
        String json;
        try {
            // If encoding fails, the trace is printed and "{}" is sent, dropping the whole
            // controlFileList.
            json = JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            e.printStackTrace();
            json = "{}";
        }
        return json;
    }

    /**
     * Creates and stores an empty list when none exists.
     */
    public ControlFileListInfoArray getControlFileList() {
        // Each call wraps the array in a new ControlFileListInfoArray; the entries live in the
        // array held by this body, not in the wrapper.
        return new ControlFileListInfoArray(getOrCreateArrayValue(KEY_CONTROL_FILE_LIST));
    }

    public static class ControlFileListInfoArray extends ArrayElement<ControlFileListInfo> {
        ControlFileListInfoArray(List<Map<String, Object>> list) {
            super(list);
        }

        /**
         * Stores a copy of the item's map as it is now.
         */
        public boolean add(ControlFileListInfo value) {
            // Because a snapshot is stored, setters called on the item after add do not change the
            // body. For example, calling setFileKey after add leaves the stored entry without
            // fileKey.
            return list.add(value.cloneValues());
        }

        @Override
        protected ControlFileListInfo createElement(Map<String, Object> values) {
            return new ControlFileListInfo(values);
        }
    }

    public static class ControlFileListInfo extends WritableElement {

        private static final String KEY_FILE_ID = "fileId";
        private static final String KEY_FILE_KEY = "fileKey";

        /**
         * Starts an item with an empty map, to be filled by the two setters before it is passed to
         * add.
         */
        public ControlFileListInfo() {
            super(new HashMap<String, Object>());
        }

        /**
         * Wraps a map that already exists, as createElement does for entries read back from the
         * array.
         */
        ControlFileListInfo(Map<String, Object> values) {
            super(values);
        }

        public void setFileId(String value) {
            setStringValue(KEY_FILE_ID, value);
        }

        public void setFileKey(String value) {
            setStringValue(KEY_FILE_KEY, value);
        }
    }
}
