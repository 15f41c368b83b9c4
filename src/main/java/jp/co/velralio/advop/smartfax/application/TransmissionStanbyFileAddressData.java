/*
 * Holds the latest standby-file address response behind a private lock and finds an address in it
 * by id.
 */
package jp.co.velralio.advop.smartfax.application;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileAddressResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileAddressResponseBody.StandbyFileAddress;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileAddressResponseBody.StandbyFileAddressArray;

public class TransmissionStanbyFileAddressData 
{
    private final Object mLockObj = new Object();
    
    /**
     * Null until the first set; the setter rejects null, so once set it never returns to null.
     */
    private GetStandbyFileAddressResponseBody mDataList = null;
    
    public void setTransmissionStanbyFileAddressList(GetStandbyFileAddressResponseBody dataList)
    {
        if(dataList == null)
        {
            throw new IllegalArgumentException("dataList is null");
        }
        
        synchronized(mLockObj)
        {
            mDataList = dataList;
        }
    }
    
    /**
     * Returns the stored response object itself, or null before the first set.
     */
    public GetStandbyFileAddressResponseBody getTransmissionStanbyFileList()
    {
    	synchronized(mLockObj)
        {
    	    return mDataList;
        }
    }
    
    /**
     * Scans the address array under the lock and returns the first entry whose address id equals
     * the argument. It returns null when nothing is stored, the array is null or nothing matches,
     * and a null argument throws IllegalArgumentException.
     */
    public StandbyFileAddress getTransmissionStanbyFile(String addressId)
    {
        if(addressId == null)
        {
            throw new IllegalArgumentException("addressId is null");
        }
        
        synchronized(mLockObj) 
        { 
            if (mDataList == null) 
            {
                return null;
            }
            
            StandbyFileAddressArray tfa = mDataList.getTransmissionStandbyFileAddressLists();
            if(tfa != null)
            {
                for (StandbyFileAddress elem : tfa)
                {
                    if (addressId.equals(elem.getAddressId())) 
                    {
                        return elem;
                    }
                    
                }
                
            }
            
        }
        
        return null;
    	
    }
    
}
