package jp.co.velralio.advop.smartapp.ui.preview;

import android.graphics.Bitmap;

public class PreviewImageUtils {

    public static final int SCALE_AREA_AVARAGING = 1;

    /**
     * Returns src itself when the size already matches, so the caller can get back the same
     * instance it passed in.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, int algorithm) {

        /* resize */
        if (src.getWidth() != dstWidth || src.getHeight() != dstHeight) {

            Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, src.getConfig());

            copyScaledBitmapAreaAveraging(dst, src);
            
            src = dst;
        }

        return src;
    }

    private static void copyScaledBitmapAreaAveraging(Bitmap dst, Bitmap src) {

        int dstWidth = dst.getWidth();
        int dstHeight = dst.getHeight();
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        int[] dstPixels = new int[dstWidth]; // Destination line buffer
        // Holds one band of source rows; a band is never taller than srcHeight/dstHeight + 1 rows.
        int[] srcPixels = new int[(srcHeight/dstHeight + 1) * srcWidth]; // Source rectangle buffer
        int w, h; // Width/height of source rectangle
        int nx, ny; // Area selection pointer
        int sx, sy; // Scan pointer of source
        int dx, dy; // Scan pointer of dst
        int offset; // Read offset for 'pixels'
        int sum;

        // Initialize scan pointer
        sy = 0;
        for (dy = 0; dy < dstHeight; dy++) {
            // Select the area
            ny = (dy + 1) * srcHeight / dstHeight;
            // Band edges come from integer division: 10 source rows into 4 output rows give bands
            // of 2, 3, 2 and 3 rows.
            h = Math.max(ny - sy, 1);
            src.getPixels(srcPixels, 0, srcWidth, 0, sy, srcWidth, h);

            // Initialize scan pointer
            sx = 0;
            for (dx = 0; dx < dstWidth; dx++) {
                // Select the area
                nx = (dx + 1) * srcWidth / dstWidth;
                w = Math.max(nx - sx, 1);

                // Add values
                sum = 0;
                offset = 0;
                for (int iy = sy; iy < sy + h; iy++) {
                    for (int ix = sx + offset; ix < sx + w + offset; ix++) {
                        // Only the green channel is summed; its average becomes the gray level of
                        // an always-opaque output pixel.
                        sum += (srcPixels[ix] & 0x0000ff00);
                    }
                    offset += srcWidth;
                }

                int tmp = ((sum >> 8) / (w * h));
                dstPixels[dx] = 0xFF000000 | (tmp << 16) | (tmp << 8) | (tmp);

                sx = nx;
            }

            // Update line
            dst.setPixels(dstPixels, 0, dstWidth, 0, dy, dstWidth, 1);

            // Update scan pointer of source
            sy = ny;
        }
    }
}
