package jp.co.velralio.advop.smartfax.ui.common;

import java.util.Map;

public class IconLayoutInfo {
    private static final String KEY_PANEL_ID = "panelId";
    private static final String KEY_SUPPORTED = "supported";
    private static final String KEY_DUSTED = "dusted";

    private int mPanelId;
    /**
     * Defaults apply when the panel id is the only argument: supported, not dusted, no redisplay.
     */
    private boolean mIsSupported = true;
    private boolean mIsDusted = false;
    private boolean mIsReDisplay = false;

    public IconLayoutInfo(int panelId) {
        this.mPanelId = panelId;
    }

    public IconLayoutInfo(int panelId, boolean isSupported, boolean isDusted,
            boolean isRedisplay) {
        this.mPanelId = panelId;
        this.mIsSupported = isSupported;
        this.mIsDusted = isDusted;
        this.mIsReDisplay = isRedisplay;
    }

    /**
     * The panel id is parsed from toString, so an Integer or a numeric String both work. A missing
     * key throws. The redisplay flag is not read here and stays false.
     */
    public IconLayoutInfo(Map<String, Object> value) {
        mPanelId = Integer.valueOf(value.get(KEY_PANEL_ID).toString());
        mIsSupported = (Boolean) value.get(KEY_SUPPORTED);
        mIsDusted = (Boolean) value.get(KEY_DUSTED);
    }

    public int getPanelId() {
        return mPanelId;
    }

    public boolean isSupported() {
        return mIsSupported;
    }

    public void setIsSupported(boolean isSupported) {
        mIsSupported = isSupported;
    }

    public boolean isDusted() {
        return mIsDusted;
    }

    /**
     * Sets the dusted flag.
     */
    public void setIsTrush(boolean isDusted) {
        mIsDusted = isDusted;
    }

    public boolean isReDisplay() {
        return mIsReDisplay;
    }

    public void setIsReDisplay(boolean isReDisplay) {
        mIsReDisplay = isReDisplay;
    }

}
