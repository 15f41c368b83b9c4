package jp.co.velralio.advop.smartapp.application;

import java.util.List;
import java.util.Map;

/**
 * 操作情報の保持、復元を行う抽象クラス。
 * <p>
 * 各種操作情報を保持・管理する。
 *
 */
public abstract class JobSettingDataHolder {

    // ------------------------------------------------------------
    // 定数定義
    // ------------------------------------------------------------
    private static final String TAG = "SA:AP:JobDtHldr";

    /**
     * 操作情報をリセットする。
     * <p>
     * リセット時の値は実装に依存する。
     */
    abstract public void reset();

    /**
     * 操作情報を出荷時設定に変更する。
     *
     * @return 出荷時設定による更新に成功した場合は true を返す。
     */
    abstract public boolean setInitSettingByFactory();

    /**
     * 操作情報をカレント設定に変更する。
     *
     * @return カレント設定による更新に成功した場合は true を返す。
     */
    abstract public boolean setInitSettingByCurrent();

    /**
     * 操作情報のセーブデータを作成する。
     *
     * @return Map<String, Object> 操作情報のセーブデータ
     */
    abstract public Map<String, Object> createSettingData();

    /**
     * 操作情報をデータから更新する。
     *
     * @param data
     *            操作情報セーブデータ
     * @return データから操作情報を設定した場合は true を返す。
     */
    abstract public boolean updateSettingData(Map<String, Object> data);

    /**
     * 有効なリストボタン設定を取得する。
     *
     * @param list
     *            アプリのリストボタン設定
     * @param target
     *            設定対象項目
     * @param defaultParam
     *            デフォルト設定
     * @return 有効な設定（リスト内に一致する要素がなければデフォルト設定）
     */
    protected <T> T getSelectedSetting(List<T> list, T target, T defaultParam) {
        // Returns the list's own element, not target, so any state that equals does not compare
        // comes from the list.
        T ret = defaultParam;

        // A null or empty list or a null target yields defaultParam. Elements of the list must be
        // non-null, because equals is called on each one.
        if (list != null && target != null && !list.isEmpty()) {
            for (T sel : list) {
                if (sel.equals(target)) {
                    ret = sel;
                    // With duplicates, the first matching element wins.
                    break;
                }
            }
        }
        return ret;
    }
}
