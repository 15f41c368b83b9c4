/*
 * A RelativeLayout that wraps each added view in an inflated FrameLayout with its own numeric id.
 * On every measure pass it lays the wrappers out left to right, wrapping to new rows, by rewriting
 * each wrapper's RelativeLayout rules. Ids count up from 1, so the rule-building code treats any
 * id above zero as a real anchor.
 */
package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jp.co.velralio.advop.smartapp.R;

public class PrePanelLayout extends RelativeLayout {
    
    private static final String TAG = "PL";

    private final Context mContext;
    /**
     * Last id handed out; it is pre-incremented, so the first wrapper gets 1.
     */
    private int mCurrentId = 0;

    public PrePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void addView(View child) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup wrapper = (ViewGroup)inflater.inflate(R.layout.smartapp_panelbase, null);
        ((FrameLayout) wrapper).addView(child);
        wrapper.setId(++mCurrentId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right and bottom margins make the gaps between panels; the right one counts toward
        // each panel's row width in onMeasure.
        params.setMargins(0, 0, 12, 12);
        super.addView(wrapper, params);
    }

    @Override
    public void removeView(View view) {
        // Takes the inner view that was passed to addView and removes its wrapper, so callers pass
        // the child, not the wrapper.
        super.removeView((View) view.getParent());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mWidth = MeasureSpec.getSize(widthMeasureSpec);

        int mHeight = 0;

        // set view position
        int mCol = 0, mRow = 0;
        // mPosLeftId is the previous wrapper, mPosTopId the wrapper with the lowest bottom edge so
        // far, and mPosLineId the one the current row sits below; -1 means none yet.
        int mPosLeftId = -1, mPosTopId = -1, mPosLineId = -1;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Measured unspecified to get the natural size; earlier rules are removed so each pass
            // rebuilds the layout from scratch.
            child.measure(0, 0);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child
                    .getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.removeRule(RelativeLayout.BELOW);
            lp.removeRule(RelativeLayout.END_OF);
            int wChild = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int hChild = child.getMeasuredHeight();

            // Example: width 336 and 100-wide panels with the 12 px margin: three fit at 0, 112
            // and 224; the fourth needs 448 and starts a new row.
            if (mCol + wChild > mWidth) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.BELOW, mPosTopId);
                mCol = 0;
                mRow = mHeight;
                mPosLineId = mPosTopId;
            } else {
                if (mPosLeftId > 0) {
                    lp.addRule(RelativeLayout.END_OF, mPosLeftId);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                if (mPosTopId > 0) {
                    lp.addRule(RelativeLayout.BELOW, mPosLineId);
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            }

            mPosLeftId = child.getId();
            // Example: a first row of heights 80 then 100 makes the second wrapper mPosTopId, with
            // mHeight 100, so the next row is placed below it.
            if (mRow + hChild > mHeight) {
                mPosTopId = child.getId();
                mHeight = mRow + hChild;
            }
            mCol = mCol + wChild;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
