/*
 * Builds the JSON body for cancelling a sent-result notification, holding a command string and an
 * ID string in a map. toEntityString encodes that map on demand. Each field has get, set and
 * remove methods on one fixed key, and each remove method delegates to removeStringValue for that
 * key.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.HashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * @ClassName CancelSentResultRequestBody
 * @Description 送信結果通知取消API実行時のリクエストボディ
 */
public class CancelSentResultRequestBody extends WritableElement implements RequestBody {

    /** コンテントタイプ */
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * リクエストボディーのパラメータを表すキー コマンド
     */
    private static final String KEY_COMMAND = "command";

    /** リクエストボディーのパラメータを表すキー ID */
    private static final String KEY_ID = "id";

    /**
     * コンストラクタ。
     */
    public CancelSentResultRequestBody() {
        // A fresh empty map, so neither command nor id is present until it is set.
        super(new HashMap<String, Object>());
    }

    /**
     * @return {@link RequestBody#getContentType()}
     */
    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    /**
     * @return {@link RequestBody#toEntityString()}
     */
    @Override
    public String toEntityString() {
        String result = null;
        try {
            result = JsonUtils.getEncoder().encode(this.values);
        } catch (EncodedException e) {
            // An encoding failure prints its trace and yields an empty JSON object, so the caller
            // always receives a string and no exception.
            e.printStackTrace();
            result = "{}";
        }
        return result;
    }

    public String getCommand() {
        return getStringValue(KEY_COMMAND);
    }

    public void setCommand(String command) {
        setStringValue(KEY_COMMAND, command);
    }

    public String removeCommand() {
        // Passes on whatever removeStringValue returns for the command key.
        return removeStringValue(KEY_COMMAND);
    }

    public String getId() {
        return getStringValue(KEY_ID);
    }

    public void setId(String id) {
        setStringValue(KEY_ID, id);
    }

    public String removeId() {
        // Passes on whatever removeStringValue returns for the id key.
        return removeStringValue(KEY_ID);
    }
}
