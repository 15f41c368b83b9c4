/*
 * Plain holder that pairs a decoded preview bitmap with the sample size used to decode it.
 */
package jp.co.velralio.advop.smartapp.ui.preview;

import android.graphics.Bitmap;

/**
 * A decoded preview page and the sample size it was decoded with.
 */
public class PreviewImageInfo {

    public Bitmap bitmapPreview;

    public int scale;
}
