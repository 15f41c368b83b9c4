package jp.co.velralio.advop.ssdk.function.fax;

import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.common.BinaryResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Job;

/**
 * Get thumbnail of Job.
 */
public class Thumbnail {

	//Job
	private Job mJob = null;
	/**
	 * This is the rotation reported with the most recently fetched thumbnail. It is 0 until a
	 * fetch succeeds.
	 */
	private int mRotate=0;

	/**
     * Constructor.
     * @param jobId
     *          JobId of current Job.
     */
    public Thumbnail(String jobId) {
        this.mJob = new Job(jobId);
    }

    /**
	 * Get the thumbnail of a page into InputStream. <br>
	 *
	 * @param page
	 *      Page to be retrieved.<br>
	 *
	 * @return InputStream<br>
	 */
	public InputStream getThumbnailInputStream(int page) {
		RequestHeader aHeader = null;
		RequestQuery  aQuery = null;
		Response<BinaryResponseBody> aResponder;
		Request aRequest;

    	try {														// Exception Handling
    		aHeader = new RequestHeader();								// Create Header
    		// The request identifies the calling application by its product id.
    		aHeader.put("X-Application-Id" , SmartSDKApplication.getProductId());

    		aQuery = new RequestQuery();								// Create Query
    		// The page number is sent as a decimal string; for example, page 3 becomes "3".
    		aQuery.put("pageNo", Integer.toString(page));

    		aRequest = new Request();									// Create Request
    		aRequest.setHeader(aHeader);
    		aRequest.setQuery(aQuery);

    		aResponder = mJob.getThumbnail(aRequest);					// Execute API

    		// The rotation is stored before the body is returned, so getRotate matches the page
    		// just fetched. The header value must parse as a decimal integer.
    		setRotate(Integer.parseInt((String) aResponder.getAllHeaders().get("X-Rotate")));

    		return aResponder.getBody().getInputStream();				// Return Result
    	} catch (InvalidResponseException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		// null is returned when either exception is caught, so callers must check before reading.
		return null;
	}

	private void setRotate(int rotate) {
		this.mRotate=rotate;
	}

	/**
	 * Get rotation angle.
	 * @return    Rotation angle
	 */
	public int getRotate(){
		return mRotate;
	}
}
