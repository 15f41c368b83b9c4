/*
 * Sends the REST calls for one fax job. Each method issues an HTTP verb against the job's path or
 * a sub-path through the BasicRestContext, then turns the RestResponse into a typed Response.
 * Status updates and user actions accept 200 or 202 and carry no body. The status read expects 200
 * with JSON, and the thumbnail is passed on as binary.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.BinaryResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.RestResponse;

/**
 * One fax job of the device's REST API (paths under /rws/service/fax/jobs/{jobId}).
 */
public class Job {

    private final BasicRestContext mContext;

    private final String mPath;

    /**
     * Uses a new BasicRestContext of its own; pass a context instead to share one between objects.
     */
    public Job(String jobId) {
        this(new BasicRestContext(), jobId);
    }

    public Job(BasicRestContext context, String jobId) {
        mContext = context;
        // Built once, so every request from this object targets the same job; jobId is appended as
        // given.
        mPath = Fax.PATH + "/jobs/" + jobId;
    }

    /**
     * 202 when the change was accepted, 200 when only validated (validateOnly).
     */
    public Response<EmptyResponseBody> updateJobStatus(Request request) throws IOException, InvalidResponseException {
        RestResponse response = mContext.execute("PUT", mPath, request);
        return Response.empty(response, HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_ACCEPTED);
    }

    public Response<GetJobStatusResponseBody> getJobStatus(Request request) throws IOException, InvalidResponseException {
        RestResponse response = mContext.execute("GET", mPath, request);
        return new Response<GetJobStatusResponseBody>(response,
                new GetJobStatusResponseBody(response.checkJson(HttpURLConnection.HTTP_OK)));
    }

    /**
     * Posts to the userAction sub-path and accepts the same statuses as updateJobStatus.
     */
    public Response<EmptyResponseBody> postJobUserAction(Request request) throws IOException, InvalidResponseException {
        RestResponse response = mContext.execute("POST", mPath + "/userAction", request);
        return Response.empty(response, HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_ACCEPTED);
    }

    /**
     * The page image; the reply's X-Rotate header gives its rotation.
     */
    public Response<BinaryResponseBody> getThumbnail(Request request) throws IOException, InvalidResponseException {
        RestResponse response = mContext.execute("GET", mPath + "/thumbnail", request);
        return Response.binary(response);
    }
}
