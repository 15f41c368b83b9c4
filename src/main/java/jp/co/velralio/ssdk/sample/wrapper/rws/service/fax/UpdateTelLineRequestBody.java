/*
 * Builds the JSON body for a request that changes a telephone line's state, holding the line
 * status, on-hook volume, dial number and manual-receive setting in a key-value map. Each setter
 * writes one fixed key into that map and each getter reads the same key back, so setters and
 * getters of a field always agree on the key name. The caller reads getContentType for the header
 * and toEntityString for the payload. toEntityString encodes the map as it stands at call time, so
 * every setter must run before encoding.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.HashMap;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * @ClassName UpdateTelLineRequestBody
 * @Description 回線情報/線状態変更用のリクエストボディクラス。
 */
public class UpdateTelLineRequestBody extends WritableElement implements RequestBody {
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /** リクエストボディーのパラメータを表すキー 回線状態 */
    private static final String KEY_TEL_LINE_STATUS = "telLineStatus";

    /** リクエストボディーのパラメータを表すキー フック時の音量 */
    private static final String KEY_ONHOOK_VOLUME = "onhookVolume";

    /** リクエストボディーのパラメータを表すキー ダイアル番号 */
    private static final String KEY_DIAL_NUMBER = "dialNumber";

    /** リクエストボディーのパラメータを表すキー 手動受信 */
    private static final String KEY_MANUAL_RECEIVE = "manualReceive";

    /**
     * コンストラクタ。
     *
     */
    public UpdateTelLineRequestBody() {
        // Starts from a new empty map, so a fresh body holds no keys until a setter adds one.
        super(new HashMap<String, Object>());
    }

    /**
     * @Description RequestBodyのインターフェースで使われるメソッド。
     */
    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    /**
     * @Description RequestBodyのインターフェースで使われるメソッド。 JSON文字列としてエンコードします。
     */
    @Override
    public String toEntityString() {
        String result = null;
        try {
            // Encodes the current map contents; a setter called afterwards changes only what the
            // next call returns, not strings already produced.
            result = JsonUtils.getEncoder().encode(this.values);
        } catch (EncodedException e) {
            // On an EncodedException the stack trace goes to standard error and the method returns
            // an empty JSON object instead. The caller never sees the exception and gets a body
            // with no fields.
            e.printStackTrace();
            result = "{}";
        }
        return result;
    }

    /**
     * 回線状態を取得します。
     *
     * @return 回線状態を返します。
     */
    public String getTelLineStatus() {
        return getStringValue(KEY_TEL_LINE_STATUS);
    }

    /**
     * 回線状態を設定します。
     *
     * @param telLineStatus 回線状態を設定します。
     */
    public void setTelLineStatus(String telLineStatus) {
        setStringValue(KEY_TEL_LINE_STATUS, telLineStatus);
    }

    /**
     * フック時の音量を取得します。
     *
     * @return フック時の音量を返します。
     */
    public Integer getOnhookVolume() {
        return getNumberValue(KEY_ONHOOK_VOLUME);
    }

    /**
     * フック時の音量を設定します。
     *
     * @param onhookVolume フック時の音量を設定します。
     */
    public void setOnhookVolume(Integer onhookVolume) {
        // The only field here written through the numeric accessor; the other three go through the
        // string accessor.
        setNumberValue(KEY_ONHOOK_VOLUME, onhookVolume);
    }

    /**
     * ダイアル番号を取得します。
     *
     * @return ダイアル番号を返します。
     */
    public String getDialNumber() {
        return getStringValue(KEY_DIAL_NUMBER);
    }

    /**
     * ダイアル番号を設定します。
     *
     * @param dialNumber ダイアル番号を設定します。
     */
    public void setDialNumber(String dialNumber) {
        setStringValue(KEY_DIAL_NUMBER, dialNumber);
    }

    /**
     * 手動受信を取得します。
     *
     * @return 手動受信を返します。
     */
    public String getManualReceive() {
        return getStringValue(KEY_MANUAL_RECEIVE);
    }

    /**
     * 手動受信を設定します。
     *
     * @param manualReceive 手動受信を設定します。
     */
    public void setManualReceive(String manualReceive) {
        setStringValue(KEY_MANUAL_RECEIVE, manualReceive);
    }
}
