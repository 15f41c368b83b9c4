/*
 * Holds the on-hook maximum volume behind a private lock, so reads and writes from different
 * threads see one consistent value. It starts as MAXVOLUME_NOT_GET until setOnhookMaxVolume stores
 * a value.
 */
package jp.co.velralio.advop.smartfax.application;

public class FaxTelLineDataHolder {
    private static final String TAG = "AP:FaxTelDtHldr";

    private final Object mLock = new Object();

    // ------------------------------- private field -------------------------------
    private int mMaxVolume;

    public FaxTelLineDataHolder() {
        synchronized (mLock) {
            mMaxVolume = SmartFaxTelLine.OnhookMaxVolumeState.MAXVOLUME_NOT_GET.getStateIntValue();
        }
    }

    /**
     * A null argument falls back to MAXVOLUME_7. Any other value that is not the MAXVOLUME_8 or
     * MAXVOLUME_7 int value throws IllegalArgumentException and leaves the stored value unchanged.
     */
    public void setOnhookMaxVolume(Integer onhookmaxvolume) {
        synchronized(mLock) {
            if (onhookmaxvolume == null) {
                mMaxVolume = SmartFaxTelLine.OnhookMaxVolumeState.MAXVOLUME_7.getStateIntValue();
            } else {
                if (onhookmaxvolume == SmartFaxTelLine.OnhookMaxVolumeState.MAXVOLUME_8.getStateIntValue()
                      || onhookmaxvolume == SmartFaxTelLine.OnhookMaxVolumeState.MAXVOLUME_7.getStateIntValue()) {
                    mMaxVolume = onhookmaxvolume;
                } else {
                    throw new IllegalArgumentException("onhookmaxvolume is illegal");
                }
            }
        }
    }

    public int getOnhookMaxVolume() {
        synchronized(mLock) {
            return mMaxVolume;
        }
    }
}
