/*
 * Declares the callbacks every program screen implements: entry and exit around display, an id
 * from ScreenManager.ScreenId, back-key handling, and restoring state from a Bundle. It also
 * provides a shared back-press helper.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.os.Bundle;
import android.view.View;

import jp.co.velralio.advop.smartapp.common.Buzzer;

/**
 * 各画面のイベント処理等を実装するためのインターフェース
 */
public interface Screen {
    /**
     * 画面遷移等で画面表示時に呼ばれます。
     */
    void entry();

    /**
     * 画面遷移等で画面非表示時に呼ばれます。
     */
    void exit();

    /**
     * 各Screenの識別IDを返します。
     *
     * @return 識別ID
     */
    ScreenManager.ScreenId getId();

    /**
     * 画面の戻るボタンのイベント時に呼ばれます。
     */
    void onBackPressed();

    /**
     * 画面状態の復帰を行います。
     *
     * @param savedInstanceState 復帰する際に渡された値
     */
    void update(Bundle savedInstanceState);

    /**
     * スクリーンユーティリティ
     */
    public static class Utils {

        /**
         * Sends a back press through the given view's click handler, so the back key acts exactly
         * like tapping that button; a null, disabled or hidden view counts as not operable.
         */
        public static void doBackPressed(View view) {
            // 戻るボタンが操作可能ならクリック、そうでなければブザーを鳴らす
            if (view != null && view.isEnabled() && view.getVisibility() == View.VISIBLE) {
                view.performClick();
                return;
            }
            Buzzer.play(1);
        }
    }
}
