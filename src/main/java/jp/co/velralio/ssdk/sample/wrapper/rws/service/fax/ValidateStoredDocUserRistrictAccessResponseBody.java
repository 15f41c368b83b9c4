/*
 * Read-only view over the map parsed from the response to the stored-document access check.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

public class ValidateStoredDocUserRistrictAccessResponseBody extends Element implements ResponseBody {
    private static final String VALIDATE_ENTRY_USER_AUTH ="validateEntryUserAuth";
    /**
     * レスポンスの JSON パースによるコンストラクタです。
     *
     * @param values JSON のパースによって構築されたマップです。
     */
    public ValidateStoredDocUserRistrictAccessResponseBody(Map<String, Object> values) {
        super(values);
    }

    public String getValidateStoredDocUserRistrictAccessResult(){
        // Reads the validateEntryUserAuth entry as a string; the key differs from the getter's
        // name, so match on the key when mapping it to the response JSON.
        return getStringValue(VALIDATE_ENTRY_USER_AUTH);
    }
}
