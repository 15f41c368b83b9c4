/*
 * Issues the storage file calls of the device's REST API through one BasicRestContext. Each method
 * picks the HTTP method and path, lets the context execute the request, then turns the raw
 * RestResponse into a typed Response. Listing expects a JSON body checked against HTTP 200, the
 * thumbnail comes back as binary, and deletion carries no body.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.storage;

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
 * Stored files of the device's REST API (paths under /rws/service/storage/files).
 */
public class Files {

    private static final String PATH = "/rws/service/storage/files";

    private final BasicRestContext mContext;

    /**
     * The no-argument form makes its own BasicRestContext; pass one in to share a single context
     * across services.
     */
    public Files() {
        this(new BasicRestContext());
    }

    public Files(BasicRestContext context) {
        mContext = context;
    }

    public Response<GetFilesListResponseBody> getFilesList(Request request) throws IOException, InvalidResponseException {
        // checkJson with HTTP_OK runs before the Response is built, so the status and body check
        // happens before the list wrapper exists.
        RestResponse response = mContext.execute("GET", PATH, request);
        return new Response<GetFilesListResponseBody>(response,
                new GetFilesListResponseBody(response.checkJson(HttpURLConnection.HTTP_OK)));
    }

    /**
     * The file's list or preview image; an X-Rotate header may give its rotation.
     */
    public Response<BinaryResponseBody> getThumbnail(Request request, String fileId) throws IOException, InvalidResponseException {
        // fileId is joined into the path as given. For fileId "12" the request goes to
        // /rws/service/storage/files/12/thumbnail.
        RestResponse response = mContext.execute("GET", PATH + "/" + fileId + "/thumbnail", request);
        return Response.binary(response);
    }

    public Response<EmptyResponseBody> deleteFiles(Request request, String fileId) throws IOException, InvalidResponseException {
        RestResponse response = mContext.execute("DELETE", PATH + "/" + fileId, request);
        // 200, 202 and 204 are all passed as accepted statuses, so an immediate deletion and one
        // only accepted for later processing are handled alike.
        return Response.empty(response, HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_ACCEPTED, HttpURLConnection.HTTP_NO_CONTENT);
    }
}
