/*
 * Holds the latest standby-file list response behind a private lock and answers lookups keyed by
 * standby document number. Each lookup takes the lock, scans the file array in order and reads one
 * field from the first entry whose standby document number equals the argument. Every lookup
 * rejects a null number with IllegalArgumentException. Each returns a default (null, 0 or false)
 * when nothing is stored, the array is null, nothing matches, or a null element comes before a
 * match.
 */
package jp.co.velralio.advop.smartfax.application;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileListResponseBody.StandbyFile;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileListResponseBody.StandbyFileArray;

public class TransmissionStanbyFileData 
{
    /**
     * Held for a lookup's whole scan, so setTransmissionStanbyFileList waits until that lookup
     * finishes.
     */
    private final Object mLockObj = new Object();
    
    /**
     * Null until the first set; the setter rejects null, so it stays non-null afterwards.
     */
    private GetStandbyFileListResponseBody mDataList = null;

    public void setTransmissionStanbyFileList(GetStandbyFileListResponseBody dataList)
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
     * Returns the stored response object itself, not a copy.
     */
    public GetStandbyFileListResponseBody getTransmissionStanbyFileList()
    {
    	synchronized(mLockObj)
        {
    	    return mDataList;
        }
    }
    
    /**
     * Returns the whole matching entry. A null element ends the scan with null, so later entries
     * are never checked: with elements A, null, B, a search for B's number returns null.
     */
    public StandbyFile getTransmissionStanbyFile(String fileNumber)
    {
        if(fileNumber == null)
        {
            throw new IllegalArgumentException("fileNumber is null");
        }
        
        synchronized(mLockObj) 
        { 
            if (mDataList == null) 
            {
                return null;
            }
            
            StandbyFileArray tfa = mDataList.getTransmissionStandbyFileLists();
            if(tfa != null)
            {
                for (StandbyFile elem : tfa)
                {
                    if (elem == null)
                    {
                        return null;
                    }
                    
                    if (fileNumber.equals(elem.getStandbyDocNum())) 
                    {
                        return elem;
                    }
                    
                }
                
            }
            
        }
        
        return null;
    	
    }
    
    /**
     * Returns the first match's scan date, or null in every no-result case. The break stops at the
     * first match, so a repeated number yields the earlier entry's value.
     */
    public String getScanDate(String fileNumber)
    {
    	String re = null;
    	
        if(fileNumber == null)
        {
            throw new IllegalArgumentException("fileNumber is null");
        }
        
        synchronized(mLockObj) 
        { 
            if (mDataList == null) 
            {
                return re;
            }
            
            StandbyFileArray tfa = mDataList.getTransmissionStandbyFileLists();
            if(tfa != null)
            {
                for (StandbyFile elem : tfa)
                {
                    if (elem == null)
                    {
                        return re;
                    }
                    
                    if (fileNumber.equals(elem.getStandbyDocNum())) 
                    {
                        re = elem.getScanDate();
                    	break;
                    }
                }
                
            }
            
        }
        
        return re;
		
	}
	
	/**
	 * Same scan as getScanDate, returning the first match's send-later time or null.
	 */
	public String getSendLaterTime(String fileNumber)
    {
    	String re = null;
    	
        if(fileNumber == null)
        {
            throw new IllegalArgumentException("fileNumber is null");
        }
        
        synchronized(mLockObj) 
        { 
            if (mDataList == null) 
            {
                return re;
            }
            
            StandbyFileArray tfa = mDataList.getTransmissionStandbyFileLists();
            if(tfa != null)
            {
                for (StandbyFile elem : tfa)
                {
                    if (elem == null)
                    {
                        return re;
                    }
                    
                    if (fileNumber.equals(elem.getStandbyDocNum())) 
                    {
                        re = elem.getSendLaterTime();
                    	break;
                    }
                    
                }
                
            }
            
        }
        
        return re;
		
	}
    
    /**
     * Same scan, returning the matching entry's document number, a field separate from the standby
     * document number used as the key.
     */
    public String getDocumentNumber(String fileNumber)
    {
    	String re = null;
    	
        if(fileNumber == null)
        {
            throw new IllegalArgumentException("fileNumber is null");
        }
        
        synchronized(mLockObj) 
        { 
            if (mDataList == null) 
            {
                return re;
            }
            
            StandbyFileArray tfa = mDataList.getTransmissionStandbyFileLists();
            if(tfa != null)
            {
                for (StandbyFile elem : tfa)
                {
                    if (elem == null)
                    {
                        return re;
                    }
                    
                    if (fileNumber.equals(elem.getStandbyDocNum())) 
                    {
                        re = elem.getDocumentNumber();
                    	break;
                    }
                    
                }
                
            }
            
        }
        
    	return re;
    	
    }
    
    /**
     * Same scan, returning the first match's destination kind detail or null.
     */
    public String getDestinationKindDetail(String fileNumber)
    {
    	String re = null;
    	
        if(fileNumber == null)
        {
            throw new IllegalArgumentException("fileNumber is null");
        }
        
        synchronized(mLockObj) 
        { 
            if (mDataList == null) 
            {
                return re;
            }
            
            StandbyFileArray tfa = mDataList.getTransmissionStandbyFileLists();
            if(tfa != null)
            {
                for (StandbyFile elem : tfa)
                {
                    if (elem == null)
                    {
                        return re;
                    }
                    
                    if (fileNumber.equals(elem.getStandbyDocNum())) 
                    {
                        re = elem.getDestinationKindDetail();
                    	break;
                    }
                    
                }
                
            }
            
        }
        
        return re;
        
    }
    
    /**
     * Returns 0 in every no-result case, so a caller cannot tell a missing file from a matching
     * file that reports 0 pages.
     */
    public int getPageCount(String fileNumber)
    {
    	int re = 0;
    	
        if(fileNumber == null)
        {
            throw new IllegalArgumentException("fileNumber is null");
        }
        
        synchronized(mLockObj) 
        { 
            if (mDataList == null) 
            {
                return re;
            }
            
            StandbyFileArray tfa = mDataList.getTransmissionStandbyFileLists();
            if(tfa != null)
            {
                for (StandbyFile elem : tfa)
                {
                    if (elem == null)
                    {
                        return re;
                    }
                    
                    if (fileNumber.equals(elem.getStandbyDocNum())) 
                    {
                        re = elem.getPageCount();
                    	break;
                    }
                    
                }
                
            }
            
        }
        
        return re;
        
    }

    /**
     * True only when a match is found before any null element; a null element or the end of the
     * array gives false.
     */
    public boolean isExist(String fileNumber)
    {
    	boolean re = false;
    	
        if(fileNumber == null)
        {
            throw new IllegalArgumentException("fileNumber is null");
        }
        
        synchronized(mLockObj) 
        { 
            if (mDataList == null) 
            {
                return re;
            }
            
            StandbyFileArray tfa = mDataList.getTransmissionStandbyFileLists();
            if(tfa != null)
            {
                for (StandbyFile elem : tfa)
                {
                    if (elem == null)
                    {
                        return re;
                    }
                    
                    if (fileNumber.equals(elem.getStandbyDocNum())) 
                    {
                    	re = true;
                    	break;
                    }
                    
                }
                
            }
            
        }
        
        return re;
    	
    }
    
}
