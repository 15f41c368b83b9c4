package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One panel of a PanelLayout, known by its panel id.
 */
public class PanelIconLayout extends FrameLayout {

    private int mPanelId;

    public PanelIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelId(int panelId) {
        mPanelId = panelId;
    }

    public int getPanelId() {
        return mPanelId;
    }
}
