package jp.co.velralio.advop.smartapp.application;

import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Cancellable;

/**
 * 宛先設定情報の保持、復元を行う抽象クラス。
 * <p>
 * 宛先設定情報を保持・管理する。
 */
public abstract class DestinationSettingDataHolder {
    /**
     * 宛先リスト数を取得する。
     *
     * @return 現在の宛先リスト数
     */
    abstract public int getDestinationNum();

    /**
     * 宛先設定情報リセット。
     * <p>
     * 宛先に設定されている項目をリセット
     */
    abstract public void reset();

    /**
     * 宛先設定情報のセーブデータを作成する。
     *
     * @param isOverwriteMode
     *            上書き保存モードか
     * @return Map<String, Object> 宛先設定情報のセーブデータ
     */
    abstract public Map<String, Object> createSettingData(boolean isOverwriteMode);

    /**
     * 宛先設定情報をデータから更新する。
     *
     * @param data
     *            宛先設定情報セーブデータ
     * @param cancelListener
     *            キャンセルリスナ
     * @param status
     *            エラー状態
     * @return データから宛先設定情報を設定した場合は true を返す。
     */
    abstract public boolean updateSettingData(Map<String, Object> data,
            Cancellable cancelListener, SmartAppModeSave.PersonalizationServiceError status);
}
