/*
 * Abstract store for system configuration. Subclasses supply the per-user customization flag and
 * the menu-protect level, while the back-key flag is kept here under a private lock, so reads and
 * writes from different threads see the latest value.
 */
package jp.co.velralio.advop.smartapp.application;

/**
 * 環境設定管理クラス。
 * <p>
 * システム環境設定を保持・管理する。
 */
public abstract class ConfigurationDataHolder {
    // ------------------------------------------------------------
    // 定数定義
    // ------------------------------------------------------------
    public static final String MENU_PROTECT_NONE = "none";
    /**
     * String values that getMenuProtect is documented to return: none, level1 or level2.
     */
    public static final String MENU_PROTECT_LEVEL1 = "level1";
    public static final String MENU_PROTECT_LEVEL2 = "level2";

    private final Object mLock = new Object();
    private boolean mEnableBackKey = false;

    /**
     * ユーザ単位に情報を保持するか否かを返す。
     *
     * @return ユーザ単位に情報を保持するか否か
     */
    public abstract boolean getUserCustomize();

    /**
     * ユーザ単位に情報を保持するか否かを設定する。
     *
     * @param userCustomize
     *            ユーザ単位に情報を保持するか否か
     */
    public abstract void setUserCustomize(boolean userCustomize);

    /**
     * Back(下向き)キーを使用するか否か返す
     *
     * @return Backキーを使用するか否か
     */
    public boolean getEnableBackKey() {
        synchronized (mLock) {
            return mEnableBackKey;
        }
    }

    /**
     * Back(下向き)キーを使用するか否かを設定
     *
     * @param backKey
     *            Backキーを使用するか否か
     */
    public void setEnableBackKey(boolean backKey) {
        synchronized (mLock) {
            mEnableBackKey = backKey;
        }
    }

    /**
     * メニューロックのレベルを返す
     *
     * @return レベル none/level1/level2
     */
    public abstract String getMenuProtect();
}
