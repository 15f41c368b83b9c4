/*
 * Wraps the map parsed from the JSON response of the line-state update and exposes its dialId
 * entry as a string.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * @ClassName UpdateTelLineResponseBody
 * @Description 回線情報/線状態更新API実行時のレスポンスボディ
 */
public class UpdateTelLineResponseBody extends Element implements ResponseBody {
    /** レスポンスボディーのパラメータを表すキー ダイアルID */
    private static final String KEY_DIAL_ID = "dialId";

    /**
     * コンストラクタ。
     *
     * @param values JSONパースにより取得したマップを設定します。
     */
    UpdateTelLineResponseBody(Map<String, Object> values) {
        // Package-private, so only code in this package can build it from a parsed map.
        super(values);
    }

    /**
     * ダイアルIDを取得します。
     *
     * @return ダイアルIDを返します。
     */
    public String getDialId() {
        return getStringValue(KEY_DIAL_ID);
    }
}
