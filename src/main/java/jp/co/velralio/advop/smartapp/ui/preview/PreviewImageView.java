/*
 * Draws one page through an image matrix built from three things: a fit scale, a zoom step, and
 * the bitmap point shown at the view centre. startPreview sets the bitmap and resets the zoom and
 * the centre. zoomIn, zoomOut, scrolling and size changes adjust that state and call updateMatrix,
 * which clamps the centre and rebuilds the matrix. Gestures are handled only while a bitmap is
 * set: a scroll pans when zoomed, and a fling asks for another page when not zoomed. After each
 * zoom or page change the listener hears which zoom and page buttons apply.
 */
package jp.co.velralio.advop.smartapp.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows one preview page fitted to the view. The page can be zoomed in steps up to the original
 * resolution and panned while zoomed; a fling on the unzoomed page asks for the next or previous
 * page.
 */
public class PreviewImageView extends ImageView {

    /**
     * Told when zooming or paging becomes possible or impossible, and when a fling asks for
     * another page.
     */
    public interface PreviewImageListener {
        void notifyZoomInOutAvailability(PreviewImageView obj, boolean isZoomInAvailable, boolean isZoomOutAvailable);

        void notifyPrevNextAvailability(PreviewImageView obj, boolean isPrevAvailable, boolean isNextAvailable);

        void notifyFlingOccurredAsPageChange(boolean is_direction_for_nextpage);
    }

    /** Zoom steps, as multiples of the fitted size */
    private static final float[] ZOOM_LEVELS = {1f, 2f, 4f};

    private PreviewImageListener mListener;
    private Bitmap mBitmap;
    /** Original pixels per bitmap pixel */
    private int mScale = 1;
    /**
     * Index into ZOOM_LEVELS. Index 0 is the fitted view, and it is the only step in which flings
     * page and the page buttons are enabled.
     */
    private int mZoomIndex = 0;
    /** Bitmap point shown at the centre of the view */
    private float mCenterX;
    private float mCenterY;
    /**
     * Reused for every update instead of being allocated each time.
     */
    private final Matrix mMatrix = new Matrix();
    private final GestureDetector mGestureDetector;

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the ImageView draw with the matrix set in updateMatrix instead of its own
        // scaling.
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down is what lets the detector go on to report scroll and
                // fling for the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Unzoomed, the page already fits, so a scroll does nothing and the gesture can
                // still end in a fling.
                if (mZoomIndex == 0) {
                    return false;
                }
                float scale = getDisplayScale();
                // Distances are in view pixels; dividing by the display scale turns them into
                // bitmap pixels. For example, 100 px at scale 2 moves the centre by 50. A finger
                // moving left gives a positive distance, so the centre moves right and the page
                // follows the finger.
                mCenterX += distanceX / scale;
                mCenterY += distanceY / scale;
                updateMatrix();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mZoomIndex != 0 || mListener == null) {
                    return false;
                }
                // A leftward fling (negative velocity) asks for the next page.
                boolean isNext = (velocityX < 0);
                // In a right-to-left layout the pages run the other way, so the direction is
                // swapped.
                if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    isNext = !isNext;
                }
                mListener.notifyFlingOccurredAsPageChange(isNext);
                return true;
            }
        });
    }

    public void setPreviewImageListener(PreviewImageListener listener) {
        mListener = listener;
    }

    /**
     * Shows the page fitted to the view.
     *
     * @param scale sample size the bitmap was decoded with
     * @param bitmap the page
     */
    public void startPreview(int scale, Bitmap bitmap) {
        mBitmap = bitmap;
        // A sample size of 0 or below counts as 1, so the zoom limit in canZoomIn never drops
        // below the bitmap's own pixels.
        mScale = Math.max(scale, 1);
        mZoomIndex = 0;
        // Starts centred on the page; updateMatrix clamps the centre before it is used. The bitmap
        // must not be null here.
        mCenterX = bitmap.getWidth() / 2f;
        mCenterY = bitmap.getHeight() / 2f;
        setImageBitmap(bitmap);
        updateMatrix();
        notifyAvailability();
    }

    /**
     * Takes the page off the view.
     */
    public void stopPreview() {
        // With no bitmap, updateMatrix and zooming do nothing and touches fall back to ImageView
        // handling until the next startPreview.
        mBitmap = null;
        mZoomIndex = 0;
        setImageDrawable(null);
    }

    public void zoomIn() {
        if (canZoomIn()) {
            mZoomIndex++;
            updateMatrix();
            notifyAvailability();
        }
    }

    public void zoomOut() {
        if (mBitmap != null && mZoomIndex > 0) {
            mZoomIndex--;
            updateMatrix();
            notifyAvailability();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a page, the plain ImageView handling applies.
        if (mBitmap == null) {
            return super.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        // Every touch is consumed while a page is shown, so the rest of the gesture keeps coming
        // to this view.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBitmap != null) {
            // The fitted size changes with the view, and so may the zoom steps.
            updateMatrix();
            notifyAvailability();
        }
    }

    /**
     * Example: a 4000 px wide original decoded with sample size 4 is 1000 px. In a 500 px view the
     * fit scale is 0.5, so steps 2 (scale 1.0) and 4 (scale 2.0) are both within 4 and allowed.
     * With sample size 1, only the 2x step passes (1.0 <= 1).
     */
    private boolean canZoomIn() {
        // One bitmap pixel covers mScale original pixels: zooming stops at the original resolution.
        return mBitmap != null && mZoomIndex + 1 < ZOOM_LEVELS.length
                && getFitScale() * ZOOM_LEVELS[mZoomIndex + 1] <= mScale;
    }

    private float getFitScale() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout the view size is 0, so 1 is used instead of a zero scale; onSizeChanged
        // recomputes once the size is known.
        if (mBitmap == null || viewWidth == 0 || viewHeight == 0) {
            return 1f;
        }
        // The smaller ratio keeps the whole page visible. A 1000x2000 bitmap in a 500x500 view
        // gives min(0.5, 0.25) = 0.25.
        return Math.min((float) viewWidth / mBitmap.getWidth(), (float) viewHeight / mBitmap.getHeight());
    }

    private float getDisplayScale() {
        return getFitScale() * ZOOM_LEVELS[mZoomIndex];
    }

    private void updateMatrix() {
        if (mBitmap == null) {
            return;
        }
        float scale = getDisplayScale();
        // The clamped values are stored back, so later scrolls start from a point that is in
        // range.
        mCenterX = clampCenter(mCenterX, mBitmap.getWidth(), getWidth(), scale);
        mCenterY = clampCenter(mCenterY, mBitmap.getHeight(), getHeight(), scale);
        mMatrix.setScale(scale, scale);
        // Scales about the origin, then shifts so that the bitmap point (mCenterX, mCenterY) lands
        // at the view centre.
        mMatrix.postTranslate(getWidth() / 2f - mCenterX * scale, getHeight() / 2f - mCenterY * scale);
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps the page edges from moving inside the view; a page narrower than the view stays
     * centred.
     */
    private static float clampCenter(float center, int bitmapSize, int viewSize, float scale) {
        // half is half the view size measured in bitmap pixels. Example: a 500 px view at scale 1
        // with a 2000 px bitmap gives half 250, so the centre stays within 250..1750. A 400 px
        // bitmap is not more than 500, so it stays centred at 200.
        float half = viewSize / 2f / scale;
        if (bitmapSize <= half * 2) {
            return bitmapSize / 2f;
        }
        return Math.max(half, Math.min(bitmapSize - half, center));
    }

    private void notifyAvailability() {
        if (mListener != null) {
            mListener.notifyZoomInOutAvailability(this, canZoomIn(), mZoomIndex > 0);
            // Both paging flags are the same value, because this view does not know whether a
            // previous or next page exists.
            mListener.notifyPrevNextAvailability(this, mZoomIndex == 0, mZoomIndex == 0);
        }
    }
}
