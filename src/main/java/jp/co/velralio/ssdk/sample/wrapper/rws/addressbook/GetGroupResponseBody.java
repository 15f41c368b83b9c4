/*
 * Decodes the reply of Addressbook.getGroup, which carries only entryList, read as a list of
 * strings.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class GetGroupResponseBody extends Element implements ResponseBody {

    private static final String KEY_ENTRY_LIST = "entryList";

    GetGroupResponseBody(Map<String, Object> values) {
        super(values);
    }

    /**
     * Same key and same reading as Group.getEntryList.
     */
    public List<String> getEntryList() {
        return getArrayValue(KEY_ENTRY_LIST);
    }
}
