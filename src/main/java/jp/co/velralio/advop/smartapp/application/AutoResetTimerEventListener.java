package jp.co.velralio.advop.smartapp.application;

/**
 * AutoReset用のイベントリスナ
 *
 */
public interface AutoResetTimerEventListener {
    /**
     * タイマーが終了した場合の通知イベント
     */
    void onAutoResetTimer();

    /**
     * 抑止が変わった場合の通知イベント
     * 
     * @param state
     *            操作可能（AutoResetTimer.OPERATION）／
     *            操作抑止（AutoResetTimer.NOT_OPERATION）／
     *            操作抑止より重い抑止（ AutoResetTimer.NOT_OPERATION_MORE）
     */
    void onChangeOperationState(int state);
}
