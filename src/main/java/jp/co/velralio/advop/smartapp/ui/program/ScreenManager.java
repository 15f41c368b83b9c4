/*
 * Declares what a program screen gets from its host: screen ids and call modes, touch gating, a
 * Handler, the soft keyboard, screen and dialog navigation, the gallery, reset-timer control, icon
 * selection results, and access to the shared ProgramManager.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import jp.co.velralio.advop.smartapp.application.SmartAppReset;

public interface ScreenManager {
    /** 各Screenの識別ID */
    enum ScreenId {
        /** 全体 */
        ALL,
        /** 親画面 */
        PARENT,
        /** プログラム一覧(登録)画面 */
        PROGRAMLIST_REGIST,
        /** プログラム登録画面 */
        PROGRAM_REGIST,
        /** アイコン選択画面 */
        PROGRAM_ICONSELECT,
        /** プログラム一覧(編集)画面 */
        PROGRAMLIST_EDIT,
        /** プログラム編集画面 */
        PROGRAM_EDIT,
        /** プログラム呼び出し画面 */
        PROGRAMLIST_CALL
    }

    /** アプリケーション呼び出し種別 */    
    enum CallMode {
        /** ホームアイコン */
        HOME_ICON,
        /** プログラム画面 */        
        PROGRAM,
    }
    
    /**
     * タッチ可の場合trueを返す
     */
    boolean isTouchable();
    
    /**
     * タッチの有効/無効を切り替える。
     */
    void setTouchable(boolean touchable);

    /**
     * UIスレッドへの処理委譲用メソッド
     */
    Handler getHandler();
    
    void changeBackButton(int resId);
    void openSkb(EditText editText, View parent);
    void openSkb(EditText editText, View parent, Integer maxLength);
    void closeSkb();
    /**
     * ProgramManager.registProgram takes its params as Object and casts them to Bundle, so a value
     * handed there must be a Bundle.
     */
    Object getProgramParams();
    /**
     * Gives screens the single ProgramManager whose result notices arrive through
     * ProgramManager.ParentActivity.
     */
    ProgramManager getProgramManager();
    void startScreen(Screen newScreen);
    void startDialog(final ScreenId nextScreen, final Dialog dialog);
    void startDialog(final ScreenId nextScreen, final Dialog dialog, boolean clearTopScreen);
    void endDialog();
    void startGallery();
    void closeScreen(ScreenId id);
    void startTimer(SmartAppReset.ResetStopReason reason);
    void stopTimer(SmartAppReset.ResetStopReason reason);
    void updateBackButton();

    void setSelectedIcon(Bitmap bitmap);
    void setSelectedIconId(int resId);

    /**
     * Same signature as ProgramManager.ParentActivity.getDefaultIcon, whose result ProgramManager
     * uses as a drawable resource id for slots with no stored icon.
     */
    int getDefaultIcon(int progNo);
	boolean isRegistHomeIcon();
}
