/*
 * Builds the JSON body for checking access to a stored document. It holds an entry ID string and a
 * boolean flag in a map, and encodes that map when the caller asks for the entity string. Encoding
 * failures are caught and turned into an empty JSON object.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class ValidateStoredDocUserRistrictAccessRequestBody extends WritableElement implements RequestBody {
    /**
     * コンテントタイプ JSON形式
     */
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /** リクエストボディーのパラメータを表すキー エントリーID */
    public static final String KEY_ENTRY_ID = "entryId";

    /** リクエストボディーのパラメータを表すキー ユーザー認証 */
    public static final String KEY_USER_AUTHENTICATION = "userAuthentication";

    public ValidateStoredDocUserRistrictAccessRequestBody(){
        // The map starts empty; keys appear only after setEntryId or setAuthRequired has been
        // called.
        super(new HashMap<String, Object>());}

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString() {
        String result = null;
        try {
            result = JsonUtils.getEncoder().encode(this.values);
        } catch (EncodedException e) {
            // On failure the trace is printed and an object with no fields is returned instead of
            // an exception being raised.
            e.printStackTrace();
            result = "{}";
        }
        return result;
    }

    /**
     * エントリーIDを取得します。
     *
     * @return エントリーIDを返します。
     */
    public String getEntryId() {
        return getStringValue(KEY_ENTRY_ID);
    }

    /**
     * エントリーIDを設定します。
     *
     * @param entryId エントリーIDを設定します。
     */
    public void setEntryId(String entryId) {
        setStringValue(KEY_ENTRY_ID, entryId);
    }

    public void setAuthRequired(boolean authRequired) {
        // Writes the flag as a boxed Boolean under the userAuthentication key; this class has no
        // getter for that key.
        setBooleanValue(KEY_USER_AUTHENTICATION, new Boolean(authRequired));
    }
}
