/*
 * The reply of Addressbook.getEntry, read with all of Entry's getters; it adds only the
 * ResponseBody marker.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * One entry as the device returns it.
 */
public class GetEntryResponseBody extends Entry implements ResponseBody {

    GetEntryResponseBody(Map<String, Object> values) {
        super(values);
    }
}
