/*
 * Runs an inactivity countdown on an Android Handler and reports two kinds of events to registered
 * listeners. The first is the countdown expiring. The second is a change in operation state:
 * OPERATION, then NOT_OPERATION once the minimum interval has passed since the last start, then
 * NOT_OPERATION_MORE after expiry. startTimer stamps an uptime deadline and posts the shared
 * TIMEOUT runnable, while stopTimer records an enum reason in a bit set and clears the deadline;
 * the timer restarts only once every reason is cleared. mTimeout acts as a token: non-null means
 * TIMEOUT is not queued, so startTimer posts at most once, and the runnable hands the token back
 * when it stops re-posting. setIntervalTime must come before startTimer, since an interval of zero
 * or less never posts anything.
 */
package jp.co.velralio.advop.smartapp.application;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import jp.co.velralio.advop.smartapp.common.Logger;

/**
 * タイマークラス
 *
 */
public final class AutoResetTimer {
    // ------------------------------------------------------------
    // 定数定義
    // ------------------------------------------------------------
    // 操作状態：操作可能
    public static final int OPERATION = 0;
    // 操作状態：操作抑止
    public static final int NOT_OPERATION = 1;
    // 操作状態：操作抑止（タイムアウト後）
    public static final int NOT_OPERATION_MORE = 2;

    private static final String TAG = "KA:FC:CM:IM:AtRstTmr";
    /**
     * Tolerance in milliseconds: a TIMEOUT run up to 500 ms before its target still counts as on
     * time, so Handler jitter does not cause an extra re-post.
     */
    private static final long MARGIN = 500;
    // ------------------------------------------------------------
    // メンバ変数定義
    // ------------------------------------------------------------
    // イベントリスナ
    private final List<AutoResetTimerEventListener> mTimerEventListeners = new ArrayList<AutoResetTimerEventListener>();
    // タイマーアウト時間
    private long mInterval = 0;
    // 次回強制終了予定時刻
    private Long mResetTime = null;
    // 一時停止時点での強制終了予定時刻
    private Long mTempResetTime = null;
    // タイマー停止理由
    private final BitSet mStopReasons = new BitSet();
    // 最短連続タイムアウト時間
    private long mMinInterval = 0;
    // 操作抑止状態： OPERATION/NOT_OPERATION_MORE/NOT_OPERATION
    private int mOperationState = OPERATION;

    /**
     * Guards the stop-reason bit set and the deadline updates made in stopTimer, plus the reads in
     * startTimer and getStopReason.
     */
    private final Object mLock = new Object();

    /** ハンドラー. */
    private final Handler mHandler;

    // ------------------------------------------------------------
    // コンストラクタ
    // ------------------------------------------------------------
    /**
     * {@link jp.co.velralio.advop.smartapp.application.AutoResetTimer
     * AutoResetTimer}クラスの新しいインスタンスを構築します。
     *
     * @param handler
     *            ハンドラー
     */
    public AutoResetTimer(Handler handler) {
        // Every post and removal of TIMEOUT goes through this handler, so the runnable and its
        // listener calls run on the handler's thread.
        mHandler = handler;
    }

    // ------------------------------------------------------------
    // イベントリスナーの設定/解除/通知
    // ------------------------------------------------------------
    /**
     * タイマーイベントリスナーを設定する
     *
     * @param listener
     *            リスナー
     * @return true 成功
     */
    public boolean addAutoResetTimerEventListener(AutoResetTimerEventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        // Duplicates are ignored and the call always returns true, so each listener hears each
        // event once.
        if (!mTimerEventListeners.contains(listener)) {
            mTimerEventListeners.add(listener);
        }
        return true;
    }

    /**
     * タイマーイベントリスナーを解除する
     *
     * @param listener
     *            リスナー
     * @return true 成功
     */
    public boolean removeAutoResetTimerEventListener(AutoResetTimerEventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        boolean stt = false;
        // Returns false when the listener was never registered.
        if (mTimerEventListeners.contains(listener)) {
            mTimerEventListeners.remove(listener);
            stt = true;
        }
        return stt;
    }

    /**
     * タイムアウト通知
     */
    private void notifyTimerEventListeners() {
        // Called from TIMEOUT only when the deadline is reached, just before the state moves to
        // NOT_OPERATION_MORE.
        for (AutoResetTimerEventListener listener : mTimerEventListeners) {
            listener.onAutoResetTimer();
        }
    }

    /**
     * 操作抑止/可能通知
     *
     * @param state
     *            操作状態
     */
    private void notifyChangeOperationState(int state) {
        // Listeners hear only real transitions; repeating the current state is a no-op, which
        // happens often because startTimer and stopTimer both send OPERATION.
        if (mOperationState == state) {
            return;
        }
        mOperationState = state;

        for (AutoResetTimerEventListener listener : mTimerEventListeners) {
            listener.onChangeOperationState(state);
        }
    }

    // ------------------------------------------------------------
    // オペレータ／非オペレータ時間の設定
    // ------------------------------------------------------------
    /**
     * 強制終了までの時間を設定する
     *
     * @param interval
     *            時間（ミリ秒）
     */
    public void setIntervalTime(long interval) {
        mInterval = interval;
        // Drops any queued TIMEOUT and hands back the token, so the next startTimer posts afresh
        // with the new interval; this method does not start the timer itself.
        mHandler.removeCallbacks(TIMEOUT);
        mTimeout = TIMEOUT;
    }

    /**
     * 連続タイムアウト時の最短間隔を設定する
     *
     * @param interval
     *            時間（ミリ秒）
     */
    public void setMinIntervalTime(long interval) {
        mMinInterval = interval;
    }

    // ------------------------------------------------------------
    // 操作抑止状態 取得
    // ------------------------------------------------------------
    /**
     * 操作抑止状態を取得する
     *
     * @return 操作抑止状態（操作可能：{@link #OPERATION }／操作抑止：{@link #NOT_OPERATION}
     *         ／操作抑止上書き：{@link #NOT_OPERATION_MORE} ）
     */
    public int getOperationState() {
        return mOperationState;
    }

    // ------------------------------------------------------------
    // タイマー操作関連
    // ------------------------------------------------------------
    /**
     * タイマーを再開／開始する
     * <p>
     * 停止理由が残っている間はタイマーを再開しない。
     *
     * @param reason
     *            再開理由：タイマーを停止したときのEnum (null の場合停止理由は変更しない)
     */
    public void startTimer(Enum<?> reason) {
        synchronized (mLock) {
            // 再開する理由がある場合
            if (reason != null) {
                // 停止理由からこの理由をクリアする
                mStopReasons.clear(reason.ordinal());
            }
            if (reason != null) {
                Logger.d(TAG, "<< STARTED >> reason=" + reason.toString() + ", mStopReasons="
                        + mStopReasons.toString() + ", mInterval=" + mInterval);
            } else {
                Logger.d(TAG, "<< STARTED >> reason=null, mStopReasons=" + mStopReasons.toString()
                        + ", mInterval=" + mInterval);
            }
            // 停止理由がなくなるまでタイマ再開しない。
            if (!mStopReasons.isEmpty()) {
                // If any reason is still set, for example two reasons were stopped and only one
                // restarted, the timer stays idle and the operation state is left unchanged.
                return;
            }
        }

        // タイマーをStartする
        if (mInterval > 0) {
            // 操作可能に変更する。
            notifyChangeOperationState(OPERATION);
            // The deadline uses the uptimeMillis clock, the same clock as Handler.postAtTime.
            // Calling start again while the timer runs only pushes the deadline back; the TIMEOUT
            // already queued notices this and re-posts.
            mResetTime = SystemClock.uptimeMillis() + mInterval;
            if (mTimeout != null) {
                // With a minimum interval, the first run is scheduled at that interval so it can
                // switch to NOT_OPERATION. For example, interval 60000, min 10000 and a start at
                // 1000 give a deadline of 61000 and a first run near 11000.
                if (mMinInterval > 0) {
                    mHandler.postDelayed(mTimeout, mMinInterval);
                } else {
                    mHandler.postAtTime(mTimeout, mResetTime);
                }
                // Token taken: until TIMEOUT hands it back, later starts only move mResetTime.
                mTimeout = null;
            }
        }
    }

    /**
     * 次回タイムアウト予定時刻を取得する。
     * @return timeoutsMillis
     */
    public Long getTimeoutMillis() {
        Long timeoutsMillis = 0L;

        // Values are in uptime milliseconds: Long.MAX_VALUE means no interval is set, and 0 means
        // the timer has neither run nor been stopped since construction.
        if (mInterval <= 0) {
            // タイムアウト時間未設定
            timeoutsMillis = Long.MAX_VALUE;
        } else if (mResetTime != null) {
            // タイマー動作中
            timeoutsMillis = mResetTime;
        } else if (mTempResetTime != null) {
            // タイマー停止中
            timeoutsMillis = mTempResetTime;
        } else {
            // 未開始の場合は 0
        }
        return timeoutsMillis;
    }

    /**
     * タイマーを再開／開始する
     */
    public void startTimer() {
        startTimer(null);
    }

    /**
     * タイマーを停止する
     *
     * @param reason
     *            停止理由
     */
    public void stopTimer(Enum<?> reason) {
        if (reason == null) {
            Logger.e(TAG, "stopTimer: reason == null");
        } else {
            synchronized (mLock) {
                // Reasons are keyed only by ordinal, so constants of different enum types with the
                // same ordinal share one bit.
                mStopReasons.set(reason.ordinal());
                // Records the deadline a restart would give at this moment. Clearing mResetTime
                // makes any queued TIMEOUT hand the token back without firing.
                mTempResetTime = SystemClock.uptimeMillis() + mInterval;
                mResetTime = null;

                Logger.d(TAG, "<< STOPPED >> reason=" + reason.toString() + ", mStopReasons=" + mStopReasons.toString());
            }
            // Stopping always restores OPERATION, which lifts NOT_OPERATION or NOT_OPERATION_MORE.
            notifyChangeOperationState(OPERATION);
        }
    }

    /**
     * 停止されているか
     *
     * @param reason
     *            理由
     * @return true: 停止されている false:動作中
     */
    public boolean getStopReason(Enum<?> reason) {
        synchronized (mLock) {
            // reason must be non-null, because its ordinal is read directly.
            return mStopReasons.get(reason.ordinal());
        }
    }

    // ------------------------------------------------------------
    // タイムアウト関連
    // ------------------------------------------------------------
    Runnable TIMEOUT = new Runnable() {
        @Override
        public void run() {
            // A null deadline means the timer was stopped, so control falls through and hands the
            // token back.
            if (mResetTime != null) {
                long now = SystemClock.uptimeMillis();
                // Example: with a deadline of 61000, a run at 60600 gives 61000 < 61100, so it
                // counts as expiry.
                if (mResetTime < now + MARGIN) {
                    // 本当にタイムアウト時
                    Logger.i(TAG, "<< TIME OUT >>");

                    // タイムアウトを通知する
                    notifyTimerEventListeners();

                    // 操作抑止に変更する。
                    notifyChangeOperationState(NOT_OPERATION_MORE);
                } else if (mMinInterval > 0) { // 連続タイムアウト時間設定あり
                    // mResetTime - mInterval is the last start time, so this tests whether the
                    // minimum interval has elapsed. In the example, 61000 - 60000 + 10000 = 11000
                    // < 11500 for a run near 11000, so the state becomes NOT_OPERATION and the
                    // runnable re-posts for the deadline.
                    if ((mResetTime - mInterval + mMinInterval) < now + MARGIN) {
                        Logger.d(TAG, "### DEBUG ### noope");
                        // 操作抑止に変更する。
                        notifyChangeOperationState(NOT_OPERATION);
                        mHandler.postAtTime(this, mResetTime);
                    } else {
                        // 少し早く来たけど、操作抑止に変更しない。
                        Logger.d(TAG, "### DEBUG ### re-post noope");
                        // When a restart has moved the deadline, the runnable waits until the
                        // minimum interval after the new start; for example, a restart at 5000
                        // gives 15000.
                        mHandler.postAtTime(this, mResetTime - mInterval + mMinInterval);
                    }
                    // 再投入中は mTimeout を null のままにする
                    return;
                } else {
                    // 少し早く来たけど、操作抑止に変更しない。
                    Logger.d(TAG, "### DEBUG ### re-post");
                    // Without a minimum interval, an early run (such as one after a restart) waits
                    // for the current deadline.
                    mHandler.postAtTime(this, mResetTime);
                    return;
                }
            }
            // Hands the token back after expiry or a stop, so the next startTimer can post again.
            mTimeout = this;
        }
    };
    Runnable mTimeout = TIMEOUT;
}
