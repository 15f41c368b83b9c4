/*
 * Shows a paged document preview in a ViewFlipper, with one inflated container per page, and lets
 * the user change pages with buttons or a fling and zoom the focused page. Subclasses supply the
 * page count, thumbnail bytes, rotation and title, and are told the focused page index. onResume
 * starts a background worker and queues the focused page. The worker decodes thumbnails and posts
 * the results back through the Handler, where the focused page shows its bitmap and every other
 * page stops previewing and drops its bitmap. A page change queues the new page when its slide
 * animation starts and displays it when the animation ends. onPause stops the worker and empties
 * the queue, and onStop recycles every bitmap.
 */
package jp.co.velralio.advop.smartfax.ui.preview;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.preview.PreviewImageInfo;
import jp.co.velralio.advop.smartapp.ui.preview.PreviewImageView;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartfax.R;

/**
 * Abstract class for Preview features
 */
public abstract class PreviewFragment extends SmartAppFragment {
    private static final String TAG = "PRV";

    /**
     * A 1x1 alpha-only bitmap that actUpdatePage shows when loading has finished without a usable
     * image, so the progress spinner can be hidden without a real picture.
     */
    private static Bitmap EMPTY_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

    /**
     * Width of the page range around the focused page that actReleaseUnusedImage leaves alone;
     * with 0 the range is the focused page only, e.g. focused index 2 keeps just index 2.
     */
    private static final int IMAGE_MEMORY_AMOUNT = 0;

    private View mTitleBar;
    private View mRetrunButton;
    private NoWordWrapTextView mTitleText;
    private View mCloseBtn;
    private View mPrevKey;
    private View mNextKey;
    private View mZoomInKey;
    private View mZoomOutKey;
    private View mPreviewPageArea;
    private TextView mCurPageView;
    private TextView mTotalPageView;
    private ViewFlipper mImageFlipper;
    /**
     * Receives zoom, prev/next and fling reports from every page's PreviewImageView; the same
     * instance is shared by all pages.
     */
    MyPreviewImageListener mPreviewImageListener;

    /**
     * Availability flags reported by the focused page's PreviewImageView; they start false, so the
     * zoom keys stay disabled until the view reports otherwise.
     */
    boolean mIsZoomInFuncOk = false;
    boolean mIsZoomOutFuncOk = false;
    boolean mIsPrevFuncOk = false;
    boolean mIsNextFuncOk = false;

    /**
     * Zero-based index of the focused page in mPageList and in the flipper; it is shown to the
     * user as index + 1.
     */
    protected int mCurrentFocusedPage;

    /**
     * Bound to the looper of the thread that creates the fragment; the worker thread and the image
     * listener post all view updates through it.
     */
    protected final Handler handler = new Handler();
    /**
     * Volatile because the worker thread reads it in its loop while the UI thread sets and clears
     * it.
     */
    private volatile boolean mImageGetRunning = false;

    /**
     * Time of the last prev/next tap; actUpdatePage logs the delay until the bitmap is shown and
     * resets it to 0, which means no measurement is pending.
     */
    private long mNextKeyMillis = 0;

    private GestureDetector mGestureDetector;
    private SingleGestureListener mSingleGestureListener;

    /**
     * List for PageData
     */
    protected List<PageData> mPageList;

    /**
     * Entity for page's data
     */
    protected static class PageData {
        /**
         * One page: its inflated container, the image view inside it, the spinner shown while the
         * image is missing, a one-based page number for getThumbnail, and the decoded bitmap with
         * its scale.
         */
        RelativeLayout viewContainer;
        PreviewImageView viewImage;
        ProgressBar viewProgress;
        int pageNo;
        PreviewImageInfo imageInfo = new PreviewImageInfo();
    }

    /**
     * Unbounded work queue from the UI thread (onResume and the animation start) to the worker
     * thread, which polls it in getImageProc.
     */
    protected LinkedBlockingQueue<PageData> mGetImageQueue = new LinkedBlockingQueue<PageData>();

    /**
     * get the document title.
     *
     * @return Document title.
     */
    protected String getDocumentTitle() {
        // The default null makes updateView choose the untitled layout: no title bar and no page
        // counter, with the close button shown.
        return null;
    }

    /**
     * get the document page count.
     *
     * @return page count
     */
    protected abstract int getPageCount();

    /**
     * get the thumbnail image of the specified page.
     *
     * @return The Image
     */
    protected abstract ByteArrayInputStream getThumbnail(int pageNo);

    /**
     * get current rotate.
     *
     * @return The current rotate
     */
    protected abstract int getRotate();

    /**
     * Notify the focus page
     *
     * @param page
     *            The focus page
     */
    protected abstract void notifyPageNo(int page);

    protected void onClickReturn() {
    }

    protected void onClickCancel() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");

        // Every view lookup below must finish before initPreviewInfo and updateView run, because
        // both write to these views.
        View rootView = inflater.inflate(R.layout.smartapp_preview, container, false);

        mTitleBar = rootView.findViewById(R.id.titlebar);
        mRetrunButton = rootView.findViewById(R.id.button_prev);
        mRetrunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickReturn();
            }
        });
        mTitleText = (NoWordWrapTextView) rootView.findViewById(R.id.app_title_text);
        mCloseBtn = rootView.findViewById(R.id.btn_cancel);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancel();
            }
        });
        mPreviewPageArea = rootView.findViewById(R.id.preview_page_area);
        mCurPageView = (TextView) rootView.findViewById(R.id.text_cur_page);
        mTotalPageView = (TextView) rootView.findViewById(R.id.text_total_page);

        /* Set control keys */
        mZoomInKey = rootView.findViewById(R.id.btn_zoom_in);
        // Zoom keys start disabled; actUpdateZoomInOutKey enables them once the focused page has a
        // bitmap and its view reports that zoom is possible.
        setViewEnabled(mZoomInKey, false);
        mZoomInKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Buzzer.onBuzzer(0);
            	// The size check keeps get() inside the list if the focused index is past the last
            	// page.
            	if (mPageList.size() > mCurrentFocusedPage) {
                    PageData data = mPageList.get(mCurrentFocusedPage);
                    data.viewImage.zoomIn();
            	}
            }
        });
        mZoomOutKey = rootView.findViewById(R.id.btn_zoom_out);
        setViewEnabled(mZoomOutKey, false);
        mZoomOutKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Buzzer.onBuzzer(0);
            	if (mPageList.size() > mCurrentFocusedPage) {
                    PageData data = mPageList.get(mCurrentFocusedPage);
                    data.viewImage.zoomOut();
            	}
            }
        });

        mPrevKey = rootView.findViewById(R.id.btn_page_prev);
        // Page keys start invisible; actUpdatePrevNextKey and the animation listener show them
        // according to the flipper position.
        mPrevKey.setVisibility(View.INVISIBLE);
        mPrevKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both page keys stamp the tap time so that the display delay can be logged for
                // either direction.
                mNextKeyMillis = System.currentTimeMillis();
                Buzzer.onBuzzer(0);
                if (mCurrentFocusedPage > 0) {
                    actChangeFocusPage(false);
                }
            }
        });
        mNextKey = rootView.findViewById(R.id.btn_page_next);
        mNextKey.setVisibility(View.INVISIBLE);
        mNextKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNextKeyMillis = System.currentTimeMillis();
                Buzzer.onBuzzer(0);
                // Moves forward only when a page exists after the focused one, e.g. with 3 pages
                // and focus 1 the check 3 > 2 passes, but with focus 2 it fails.
                if (mPageList.size() > mCurrentFocusedPage + 1) {
                    actChangeFocusPage(true);
                }
            }
        });

        // Viewflipper
        mPreviewImageListener = new MyPreviewImageListener();
        mImageFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper_preview);

        // Gesture
        mSingleGestureListener = new SingleGestureListener();
        // Fed only from the spinner's touch listener in actCreatePage, so flings are recognized
        // while a page is still loading.
        mGestureDetector = new GestureDetector(getActivity().getApplicationContext(), mSingleGestureListener);

        // Initialize preview infomation.
        initPreviewInfo();
        updateView();

        return rootView;
    }

    protected void updateView() {
        String title = getDocumentTitle();
        // A null or empty title hides the title bar and the page counter and shows the close
        // button; any other title does the reverse.
        if (TextUtils.isEmpty(title)) {
            mPreviewPageArea.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.GONE);
            mCloseBtn.setVisibility(View.VISIBLE);

        } else {
            mPreviewPageArea.setVisibility(View.VISIBLE);
            mTitleText.setTextWithWrap(title);
            mTitleBar.setVisibility(View.VISIBLE);
            mCloseBtn.setVisibility(View.GONE);
        }
    }

    protected void performClickPrevPage() {
        // performClick runs the key's click listener, so a programmatic page change also buzzes
        // and records the timing.
        mPrevKey.performClick();
    }

    protected void performClickNextPage() {
        mNextKey.performClick();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");

        // The flag is still true while a worker from an earlier resume keeps running, and then no
        // second worker is started.
        if (!mImageGetRunning) {
            startGetImageThread();
        }

        // ** Get Data for current focused page.
        PageData data = mPageList.get(mCurrentFocusedPage);
        mGetImageQueue.offer(data);

        // Multi-touch is switched on only while the preview is resumed and switched back off in
        // onPause.
        getUIManager().setMultiTouchable(true);
    }

    @Override
    public void onPause() {
        Logger.i(TAG, "onPause()");

        super.onPause();

        getUIManager().setMultiTouchable(false);
        // The worker sees the cleared flag within one 200 ms poll timeout and exits; posted
        // updates already queued skip their work because they check the same flag.
        stopRunning();
        // Clearing the queue drops pending requests, so a page queued before the pause is not
        // decoded after it.
        mGetImageQueue.clear();
    }

    @Override
    public void onStop() {
        Logger.i(TAG, "onStop");

        super.onStop();

        // Release all page data.
        for (PageData data : mPageList) {
            data.viewImage.setImageDrawable(null);
            data.viewProgress.setVisibility(View.VISIBLE);
            if (data.imageInfo.bitmapPreview != null) {
                data.imageInfo.bitmapPreview.recycle();
                data.imageInfo.bitmapPreview = null;
            }
        }
    }

    /**
     * Initialize information for Preview
     */
    protected void initPreviewInfo() {
        Logger.d(TAG, "initPreviewInfo");

        // A copy-on-write list iterates over a snapshot, so the for-each loops over pages do not
        // throw if the list changes during a loop.
        mPageList = new CopyOnWriteArrayList<PageData>();

        actCreatePage();

        mCurrentFocusedPage = 0;
        // The counter shows one-based numbers while notifyPageNo receives the zero-based index.
        mCurPageView.setText("1");
        mTotalPageView.setText(String.valueOf(getPageCount()));
        notifyPageNo(0);
    }

    /**
     * Create the views and data of all pages.
     */
    private void actCreatePage() {
        // Clears any earlier page views so that flipper children and list entries stay aligned
        // index for index.
        mImageFlipper.removeAllViews();
        int count = getPageCount();
        for (int i = 0; i < count; i++) {
            PageData data = new PageData();
            data.viewContainer = (RelativeLayout) LayoutInflater.from(getActivity().getApplicationContext())
                    .inflate(R.layout.smartapp_preview_image, null, false);
            data.viewProgress = (ProgressBar) data.viewContainer.findViewById(R.id.progress);
            // The spinner covers the page while its image is loading; forwarding its touches to
            // the gesture detector lets a fling change pages even then, and returning true
            // consumes them.
            data.viewProgress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    return true;
                }
            });
            data.viewImage = (PreviewImageView) data.viewContainer.findViewById(R.id.preview_image);
            data.viewImage.setPreviewImageListener(mPreviewImageListener);
            // pageNo is one-based and is what getThumbnail receives, while the list and flipper
            // index of the same page is i.
            data.pageNo = i + 1;
            mImageFlipper.addView(data.viewContainer);
            mPageList.add(data);
        }
    }

    /**
     * Update Current Page Info
     */
    private void actUpdateCurrentPageInfo() {
        // The focus is read back from the flipper's displayed child, so it follows
        // showNext/showPrevious; indexOfChild gives -1 if the view is not a child, and then
        // nothing changes.
        int cur_page = mImageFlipper.indexOfChild(mImageFlipper.getCurrentView());
        if (cur_page >= 0) {
            if (mCurrentFocusedPage != cur_page) {
                Logger.i(TAG, "actUCP page_no: " + mCurrentFocusedPage + " >> " + cur_page);
            }
            mCurrentFocusedPage = cur_page;
            mCurPageView.setText(Integer.toString(mCurrentFocusedPage + 1));
            notifyPageNo(mCurrentFocusedPage);
        }
    }

    /**
     * Public interface for actUpdatePage.
     */
    protected void actUpdateCurrentPageData() {
        // Passes completed=false, so a focused page without a bitmap keeps its spinner instead of
        // showing the empty bitmap.
        actUpdatePage(mCurrentFocusedPage, false);
    }

    /**
     * update specified page's image for view.
     *
     * @param pageNo
     *            The page index
     * @param completed
     *            true if getting the image has finished
     */
    private void actUpdatePage(int pageNo, boolean completed) {
        Logger.d(TAG, "actUpdatePage");
        // Out-of-range indexes, including -1 from indexOf on an entry no longer in the list, are
        // ignored.
        if (pageNo >= mPageList.size() || pageNo < 0)
            return;
        // ** Get viewImage
        PageData data = mPageList.get(pageNo);
        // Only the focused page is shown; other pages take the else branch and stop previewing.
        if (pageNo == mCurrentFocusedPage) {
            if (data.imageInfo.bitmapPreview != null) {
                // ** Set preview bitmap to viewImage
                data.viewImage.startPreview(data.imageInfo.scale, data.imageInfo.bitmapPreview);
                data.viewProgress.setVisibility(View.INVISIBLE);

                if (mNextKeyMillis != 0) {
                    Logger.i(TAG, "[Performance LOG] actUpdatePage(" + pageNo + ") mNextKeyMillis:" + (System.currentTimeMillis() - mNextKeyMillis));
                    mNextKeyMillis = 0;
                }
            }
            // ** If get thumb is failed but completed, now ready to display empty data.
            else if (completed) {
                data.viewImage.startPreview(1, EMPTY_BITMAP);
                data.viewImage.setBackground(null);
                data.viewProgress.setVisibility(View.INVISIBLE);
            }
            // ** Stop preview of the other pages.
            for (PageData other_data : mPageList) {
                int other_page_num = mPageList.indexOf(other_data);
                if (other_page_num != mCurrentFocusedPage) {
                    actUpdatePage(other_page_num, false);
                }
            }
        } else {
            data.viewImage.stopPreview();
        }
    }

    /**
     * Update UI by ZoomIn/ZoomOut button
     */
    private void actUpdateZoomInOutKey() {
        // *** Update ZoomIn/ZoomOut
        boolean is_prev_exist = (mPageList.get(mCurrentFocusedPage).imageInfo.bitmapPreview != null) ? true : false;
        setViewEnabled(mZoomInKey, is_prev_exist && mIsZoomInFuncOk);
        setViewEnabled(mZoomOutKey, is_prev_exist && mIsZoomOutFuncOk);
    }

    /**
     * Update UI by PrevNext button
     */
    private void actUpdatePrevNextKey() {
        // *** Update Prev/Next keys
        boolean is_prev_exist = (mPageList.get(mCurrentFocusedPage).imageInfo.bitmapPreview != null) ? true : false;
        // Index 0 of the flipper is the first page, so prev is offered on every later page; next
        // needs a child after the current one, e.g. on page 1 of 3 next is 3 > 1 and prev is
        // false.
        boolean is_prev_enabled = (mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) != 0) ? true : false;
        boolean is_next_enabled =
                (mImageFlipper.getChildCount() > mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) + 1) ? true : false;
        // The view's own prev/next flags restrict the keys only once a bitmap is present; while
        // loading, the keys follow the flipper position alone.
        if (is_prev_exist) {
            is_prev_enabled = (is_prev_enabled && mIsPrevFuncOk);
            is_next_enabled = (is_next_enabled && mIsNextFuncOk);
        }
        // if current item is last or first, set Next or Prev key unvisible.
        mPrevKey.setVisibility(is_prev_enabled ? View.VISIBLE : View.INVISIBLE);
        mNextKey.setVisibility(is_next_enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Release non-use image data
     */
    private void actReleaseUnusedImage() {
        Logger.d(TAG, "actReleaseUnusedImage");
        for (PageData data : mPageList) {
            int page_no = mPageList.indexOf(data);
            // *** Release resources of pages other than the focused one.
            if (page_no != mCurrentFocusedPage) {
                data.viewImage.setImageDrawable(null);
                data.viewProgress.setVisibility(View.VISIBLE);
                if (data.imageInfo.bitmapPreview != null) {
                    Logger.i(TAG, String.format("actRUI bmp_prev DELETED!"));
                    data.imageInfo.bitmapPreview.recycle();
                    data.imageInfo.bitmapPreview = null;
                }
            }
            // With IMAGE_MEMORY_AMOUNT 0 both bounds equal the focused index, so only the focused
            // page skips this clearing; every other page is cleared a second time.
            if (page_no <= mCurrentFocusedPage + IMAGE_MEMORY_AMOUNT && page_no >= mCurrentFocusedPage
                    + IMAGE_MEMORY_AMOUNT) {
                continue;
            } else {
                data.viewImage.setImageDrawable(null);
                data.viewProgress.setVisibility(View.VISIBLE);
            }
        }
        // Requests a garbage collection after the bitmaps are dropped; the VM may run it later or
        // not at all.
        System.gc();
    }

    /**
     * process change current page.
     *
     * @param is_direction_for_nextpage
     *            true:change to next page
     *            false:change to previous page
     */
    private void actChangeFocusPage(boolean is_direction_for_nextpage) {
        if (is_direction_for_nextpage) {
            // The bounds check repeats the caller's, because flings call this method directly
            // without any check.
            if (mPageList.size() > mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) + 1) {
                // Forward moves use the open-slide animations and backward moves the close-slide
                // ones; both are loaded fresh on every flip.
                mImageFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.slide_open_enter_1000));
                mImageFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.slide_open_exit_1000));
                mImageFlipper.showNext();
            }
        } else {
            if (mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) > 0) {
                mImageFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.slide_close_enter_1000));
                mImageFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.slide_close_exit_1000));
                mImageFlipper.showPrevious();
            }
        }

        // *** Register AnimationListener to after page was changed.
        if (mImageFlipper.getInAnimation() != null) {
            mImageFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // *** Update Currrent page information.
                    actUpdateCurrentPageInfo();

                    // ** Request the image of the new focused page.
                    PageData data = mPageList.get(mCurrentFocusedPage);
                    // PageData keeps Object identity, so contains checks for this exact page and
                    // stops duplicate requests from rapid flips.
                    if (!mGetImageQueue.contains(data)) {
                        mGetImageQueue.offer(data);
                    }

                    // ** Disable ZoomIn/ZoomOut until new image is acquired.
                    setViewEnabled(mZoomInKey, false);
                    setViewEnabled(mZoomOutKey, false);

                    // *** Update Prev/Next keys
                    boolean is_prev_enabled =
                            (mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) != 0) ? true : false;
                    boolean is_next_enabled =
                            (mImageFlipper.getChildCount() > mImageFlipper.indexOfChild(mImageFlipper.getCurrentView()) + 1) ? true
                                    : false;
                    mPrevKey.setVisibility(is_prev_enabled ? View.VISIBLE : View.INVISIBLE);
                    mNextKey.setVisibility(is_next_enabled ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // At the end of the slide the new page is shown if its bitmap is ready;
                    // otherwise the worker's posted update will show it when decoding ends.
                    actUpdateCurrentPageData();
                }
            });

        }
    }

    /**
     * Decode the page thumbnail and set it as the preview bitmap.
     *
     * @return The boolean for success or not
     */
    private boolean setThumbnailToView(PageData data) {
        Logger.d(TAG, "setThumbnailToView");

        // Runs on the worker thread; a null stream counts as failure and the caller still
        // completes the page with the empty bitmap.
        ByteArrayInputStream is = getThumbnail(data.pageNo);
        if (is == null) {
            Logger.e(TAG, "failed: getThumbnail.");
            return false;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        // RGB_565 uses 2 bytes per pixel instead of 4, halving memory for a page that needs no
        // transparency.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
        if (bmp == null) {
            Logger.e(TAG, "failed: decodeStream.");
            return false;
        }
        Logger.d(TAG, "Preview w:" + opt.outWidth + " h:" + opt.outHeight);

        // The scale is fixed at 1 because the thumbnail is decoded at full size with no sampling.
        data.imageInfo.scale = 1;
        int rotate = getRotate();
        if (rotate == 0) {
            data.imageInfo.bitmapPreview = bmp;
        } else {
            Matrix matrix = new Matrix();
            // Rotation swaps the sides for quarter turns, e.g. an 800x600 thumbnail rotated by 90
            // becomes 600x800; filtering smooths the result.
            matrix.postRotate(rotate);
            Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            // The unrotated decode is recycled at once, so only the rotated copy stays in memory.
            bmp.recycle();
            if (out == null) {
                Logger.e(TAG, "failed: rotate bitmap.");
                return false;
            } else {
                data.imageInfo.bitmapPreview = out;
            }
        }
        return true;
    }

    public void stopRunning() {
        // Only clears the flag; the worker notices it at its next loop check.
        mImageGetRunning = false;
    }

    /**
     * run thread to get image of current page.
     */
    private void startGetImageThread() {
        Logger.d(TAG, "startGetImageThread");

        // Guards against a second worker when the method is called while the flag is set.
        if (mImageGetRunning == false) {
            mImageGetRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getImageProc();
                }
            }).start();
        }
    }

    /**
     * Take requested pages from the queue and load their images while running.
     */
    private void getImageProc() {
        Logger.d(TAG, "getImageProc");

        // poll waits at most 200 ms, so the loop rechecks the running flag at least that often
        // even with an empty queue.
        while (mImageGetRunning) {
            try {
                final PageData data = (PageData) mGetImageQueue.poll(200, TimeUnit.MILLISECONDS);
                if (data != null) {
                    // Old bitmaps are released on the UI thread before this decode starts,
                    // lowering peak memory; the release runs before the display update because the
                    // handler keeps post order.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            actReleaseUnusedImage();
                        }
                    });

                    final boolean result = setThumbnailToView(data);
                    // *** Set preview data to UI-Component
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // *** Only while still running.
                            if (data != null && mImageGetRunning) {
                                if (result) {
                                    // The page is found again by identity, so the index is correct
                                    // even if the focus moved while it was decoding.
                                    actUpdatePage(mPageList.indexOf(data), true);
                                }
                                else {
                                    // On failure the error dialog is shown and the page is still
                                    // completed, which puts the empty bitmap on a focused page.
                                    showPreviewError();
                                    actUpdatePage(mPageList.indexOf(data), true);
                                }
                            }
                        }
                    });
                }
            } catch (InterruptedException e) {
                Logger.d(TAG, "getImageProc catched " + e.toString());
                // After an interrupt the worker waits 200 ms and keeps looping while the flag
                // stays set.
                sleep();
            }
        }
        Logger.d(TAG, "getImageProc: end");
    }

    private class MyPreviewImageListener implements PreviewImageView.PreviewImageListener {

        @Override
        public void notifyZoomInOutAvailability(PreviewImageView obj, boolean isZoomInAvailable, boolean isZoomOutAvailable) {
            // Reports from views other than the focused page are ignored, so an off-screen page
            // cannot change the key state.
            PageData data = mPageList.get(mCurrentFocusedPage);
            if (data.viewImage.equals(obj)) {
                mIsZoomInFuncOk = isZoomInAvailable;
                mIsZoomOutFuncOk = isZoomOutAvailable;
                // The flags are stored at once but the keys are updated through the handler, since
                // the report may arrive off the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        actUpdateZoomInOutKey();
                    }
                });
            }
        }

        @Override
        public void notifyPrevNextAvailability(PreviewImageView obj, boolean isPrevAvailable, boolean isNextAvailable) {
            PageData data = mPageList.get(mCurrentFocusedPage);
            if (data.viewImage.equals(obj)) {
                mIsPrevFuncOk = isPrevAvailable;
                mIsNextFuncOk = isNextAvailable;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        actUpdatePrevNextKey();
                    }
                });
            }
        }

        @Override
        public void notifyFlingOccurredAsPageChange(final boolean is_direction_for_nextpage) {
            // A fling seen by the image view is passed to the same page change as the keys, run on
            // the handler thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    actChangeFocusPage(is_direction_for_nextpage);
                }
            });
        }

    }

    /**
     * Gesture listener that changes the page on fling,
     * taking the layout direction into account.
     */
    private class SingleGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is needed for the detector to go on and report the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
            // In a left-to-right layout a leftward fling (negative velocity) goes to the next
            // page; zero velocity counts as previous, or as next in right-to-left.
            boolean tmp_is_direction_for_nextpage = (velocityX < 0) ? true : false;
            // In a right-to-left layout a swipe to the right moves to the next page instead of
            // the previous one.
            if (View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection()) {
                tmp_is_direction_for_nextpage = (velocityX < 0) ? false : true;
            }

            final boolean is_direction_for_nextpage = tmp_is_direction_for_nextpage;
            // The page change is posted instead of run inside the gesture callback, so it happens
            // after the current touch dispatch.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    actChangeFocusPage(is_direction_for_nextpage);
                }
            });
            return true;
        }
    }

    private static void sleep() {
        try {
            // Pause before the worker loop retries after an interrupt, so that it does not spin.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Logger.w(TAG, "InterruptedException poll");
        }
    }

    /**
     * Close.
     */
    protected void closeSelf() {
        ParamSet param = new ParamSet();
        // The fragment travels in the event parameters, so the UI manager can tell which fragment
        // the reset event comes from.
        param.put("FRAGMENT", this);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_RESET_BASE_SETTING, param));
    }

    protected void showPreviewError() {
        // The dialog has one confirm button with no click handler and buzzes when it opens.
        DialogFragment dialog = new BlueDialogFragment.Builder().setOpenBuzzer(1)
                .setMessage(R.string.txid_fax_dialg_msg_cannot_preview, new String[0])
                .setPositiveButton(R.string.txid_fax_dialg_btn_confirm,
                        null, true)
                .setAppReset(false, true)
                .build();

        ParamSet params = new ParamSet();
        // The dialog and its tag go to the UI manager with the show-dialog event rather than being
        // shown here.
        params.put("DIALOG_FRAGMENT", dialog);
        params.putString("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
        params.putBoolean("FRAGMENT_ALLOW_STATELOSS", true);

        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_DIALOG, params));
    }
}
