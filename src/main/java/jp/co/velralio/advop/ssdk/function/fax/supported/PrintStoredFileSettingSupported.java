package jp.co.velralio.advop.ssdk.function.fax.supported;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

public class PrintStoredFileSettingSupported {
	private MaxLengthSupported mFileIdLength = null;
	private MaxLengthSupported mFilePasswordLength = null;
	/**
	 * 0 stays when the capability reports no value, so it also stands for "not reported".
	 */
	private int mMaxSelectFileNumber = 0;		// Maximum selectable File Number
	private int mMaxNumberOfPages = 0;			// Maximum Number of Pages to be Sent
	
	/**
	 * Unlike the sibling classes, this never yields null. A null info or a missing
	 * StoredFileInfoCapability leaves the defaults: null lengths and 0 counts.
	 */
	public PrintStoredFileSettingSupported(Capability.PrintStoredFileSettingCapability info) {
		if (info == null) {
			return;
		}
		
        Capability.StoredFileInfoCapability capability = info.getStoredFileInfoCapability();
       
        if (capability == null){
            return;
        }
       
        if (capability.getFileIdLength() != null){
        	mFileIdLength = MaxLengthSupported.getInstance(capability.getFileIdLength());
        }
       
        if (capability.getFilePasswordLength() != null){
        	mFilePasswordLength = MaxLengthSupported.getInstance(capability.getFilePasswordLength());
        }
       
        // The getter returns a boxed Integer. This check avoids a NullPointerException when it is
        // unboxed into the int field.
        if (capability.getMaxSelectFileNumber() != null) {
        	mMaxSelectFileNumber = capability.getMaxSelectFileNumber();
        }
       
        if (capability.getMaxNumberOfPages() != null) {
        	mMaxNumberOfPages = capability.getMaxNumberOfPages();
        }
	}
	
	 /**
     * <p>Returns the MaxLengthSupported object of the file ID.
     */
    public MaxLengthSupported getFileIdLength() {
       return mFileIdLength;
     }
   
    /**
     * <p>Returns the MaxLengthSupported object of the file password.
     */
    public MaxLengthSupported getFilePasswordLength() {
       return mFilePasswordLength;
    }
   
    /**
     * <p>Returns the maximum selectable File Number.
     */
    public int getMaxSelectFileNumber() {
        return mMaxSelectFileNumber;
    }
   
    /**
     * <p>Returns the maximum number of pages to be sent.
     */
    public int getMaxNumberOfPages() {
        return  mMaxNumberOfPages;
    }
}
