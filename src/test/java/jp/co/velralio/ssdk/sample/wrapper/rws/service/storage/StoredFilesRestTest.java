/*
 * Tests the fax storage wrappers against an in-process printer seeded from JSON with two received
 * files and one standby file. The printer is started from the same seed before each test and
 * stopped after it, so deletes and locks made by one test never reach the other. Received files
 * are listed, fetched and deleted through Files, using requests built by request(). They are
 * locked and unlocked through FunctionMessageDispatcher via exclusion(), and standby files go
 * through the dispatcher only. Each refused call is checked for its error kind: not found,
 * permission denied or system busy.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.smartfax.FaxStart;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.BinaryResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStandbyFileListResponseBody.StandbyFile;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.GetFilesListResponseBody.FileList;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.storage.PostFilesExclusionRequestBody.ControlFileListInfo;
import printerhost.rest.PrinterRestServer;

/**
 * Stored received files and waiting (standby) files: the lock each is opened with and the calls a
 * missing or foreign lock refuses, as SmartFaxFunction and FunctionMessageDispatcher send them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredFilesRestTest {

    private PrinterRestServer mServer;

    @Before
    public void startPrinter() throws Exception {
        // The later assertions depend on these values: f2's time is a day after f1's, f1 has 2
        // pages and f2 has 1, and standby file 0100 has one fax address and send-later time 10:30.
        JSONObject data = new JSONObject("{receivedFiles:["
                + "{fileId:f1, fileName:rx1, time:'2026-12-01T10:00:00+09:00', documentNumber:'0001', pageNum:2},"
                + "{fileId:f2, fileName:rx2, time:'2026-12-02T10:00:00+09:00', documentNumber:'0002', pageNum:1}],"
                + "standbyFiles:[{documentNumber:'0100', scanDate:'2026-12-01T09:00:00+09:00', sendLaterTime:'10:30',"
                + " addresses:[{addressId:a1, destinationKind:fax, faxAddressInfo:{faxNumber:'0322'}}]}]}");
        mServer = FaxStart.startRest(data);
    }

    @After
    public void stopPrinter() {
        mServer.stop();
    }

    /**
     * The query is given as alternating key and value pairs, so request("type", "list") gives
     * type=list. An odd count makes query[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static Request request(String... query) {
        Request request = new Request();
        request.getHeader().put("X-Application-Id", SmartSDKApplication.getProductId());
        request.getHeader().put("X-SS-ApplicationType", "Fax");
        RequestQuery params = new RequestQuery();
        for (int i = 0; i < query.length; i += 2) {
            params.put(query[i], query[i + 1]);
        }
        request.setQuery(params);
        return request;
    }

    /**
     * Sends a one-entry control list and returns the key of the first file in the answer. A null
     * answer gives null, which the test reads as a refused lock; an unlock answers with an empty
     * key.
     */
    private static String exclusion(String type, String fileId, String fileKey) {
        PostFilesExclusionRequestBody body = new PostFilesExclusionRequestBody();
        ControlFileListInfo info = new ControlFileListInfo();
        info.setFileId(fileId);
        info.setFileKey(fileKey);
        body.getControlFileList().add(info);
        PostFilesExclusionResponseBody answer = FunctionMessageDispatcher.getInstance()
                .operateStoredReceptionFileList(body, null, type);
        return answer == null ? null : answer.getFileList().get(0).getFileKey();
    }

    /**
     * Uses the same paging and sort as the first listing (offset 1, up to 10 files), so the count
     * covers every remaining received file.
     */
    private static int fileCount() throws Exception {
        return new Files().getFilesList(request("folderId", "fax_received_files", "offset", "1", "num", "10",
                "sort", "createDateTime", "order", "down")).getBody().getAcquiredNum();
    }

    @Test
    public void receivedFilesAreLockedByTheirKey() throws Exception {
        Files files = new Files();
        GetFilesListResponseBody list = files.getFilesList(request("folderId", "fax_received_files",
                "offset", "1", "num", "10", "sort", "createDateTime", "order", "down")).getBody();
        // Sorting by createDateTime "down" puts f2 (the later time) first, and its extra info
        // carries the document number 0002 as its id. The second entry is therefore f1, with 2
        // pages.
        assertEquals(Integer.valueOf(2), list.getAcquiredNum());
        FileList newest = list.getFileList().get(0);
        assertEquals("f2", newest.getFileId());
        assertEquals("0002", newest.getExtraInfo().getFileId());
        assertEquals(Integer.valueOf(2), list.getFileList().get(1).getPageNum());

        Response<BinaryResponseBody> image = files.getThumbnail(request("type", "list"), "f1");
        assertEquals("0", image.getAllHeaders().get("X-Rotate"));
        assertTrue(image.getBody().getInputStream().available() > 0);
        try {
            // f1 has 2 pages, so pageNo 3 is one past the end and must come back as not found
            // rather than as an image.
            files.getThumbnail(request("type", "preview", "pageNo", "3"), "f1");
            fail("a page past the end was served");
        } catch (InvalidResponseException e) {
            assertTrue(Utils.isNotFoundError(e));
        }

        // An empty key asks for a new lock. A second empty-key lock on f1 is refused while the
        // first holds, so exclusion returns null.
        String key = exclusion("lock", "f1", "");
        assertFalse(key.isEmpty());
        assertNull("a file locked by another key stays locked", exclusion("lock", "f1", ""));
        try {
            // A received file refuses a delete without its key as permission denied, not as system
            // busy. Standby files report busy instead, as the second test shows.
            files.deleteFiles(request("fileKey", ""), "f1");
            fail("a locked file was deleted without its key");
        } catch (InvalidResponseException e) {
            assertTrue(Utils.isPermissionDeniedError(e));
            assertFalse(Utils.isSystemBusyError(e));
        }
        files.deleteFiles(request("fileKey", key), "f1");
        // Only f2 remains after f1 is deleted with its key.
        assertEquals(1, fileCount());

        String other = exclusion("lock", "f2", "");
        // Each lock hands out its own key, so the key from f1 cannot open f2.
        assertNotEquals(key, other);
        assertEquals("", exclusion("unlock", "f2", other));
        // After the unlock, f2 has no lock, so an empty key is enough to delete it and the list
        // becomes empty.
        files.deleteFiles(request("fileKey", ""), "f2");
        assertEquals(0, fileCount());
    }

    @Test
    public void standbyFilesChangeOnlyUnderTheirLock() throws Exception {
        FunctionMessageDispatcher dispatcher = FunctionMessageDispatcher.getInstance();
        StandbyFile file = dispatcher.getTransmissionStandbyFile(null, true).getTransmissionStandbyFileLists().get(0);
        assertEquals("0100", file.getDocumentNumber());
        assertEquals("10:30", file.getSendLaterTime());
        // The standby list reports the seeded send-later time unchanged and counts the single fax
        // address.
        assertEquals(Integer.valueOf(1), file.getAddressCount());

        String lockId = dispatcher.lockStandbyFile("0100", null).getLockId();
        try {
            // A second lock on a file already locked is refused as system busy, unlike a second
            // lock on a received file, which returns no answer.
            dispatcher.lockStandbyFile("0100", null);
            fail("a locked file was locked twice");
        } catch (InvalidResponseException e) {
            assertTrue(Utils.isSystemBusyError(e));
        }
        try {
            // Without the lock id the change is refused with the error.system_busy message id, and
            // the time stays 10:30.
            dispatcher.setSendTimeOfStandbyFile("0100", "11:00", null, null);
            fail("a locked file changed without its lock");
        } catch (InvalidResponseException e) {
            assertTrue(Utils.isSystemBusyError(e));
            assertEquals("error.system_busy", e.getBody().getErrors().get(0).getMessageId());
        }
        dispatcher.lockRestartStandbyFile("0100", lockId, null);
        // The change is accepted only once the held lock id is passed; it is sent after
        // lockRestartStandbyFile with the same id.
        dispatcher.setSendTimeOfStandbyFile("0100", "11:00", lockId, null);
        dispatcher.deleteStandbyFile("0100", lockId, null, true);
        file = dispatcher.getTransmissionStandbyFile(null, true).getTransmissionStandbyFileLists().get(0);
        // The time comes back with seconds added: "11:00" is stored as "11:00:00". The assertion
        // message names the last argument of deleteStandbyFile validateOnly; with true, the file
        // stays listed.
        assertEquals("validateOnly keeps the file", "11:00:00", file.getSendLaterTime());

        // With false the file is removed and the list is empty. A later lock then reports not
        // found rather than busy, even though lockId was never released.
        dispatcher.deleteStandbyFile("0100", lockId, null, false);
        assertEquals(0, dispatcher.getTransmissionStandbyFile(null, null).getTransmissionStandbyFileLists().size());
        try {
            dispatcher.lockStandbyFile("0100", null);
            fail("a deleted file was locked");
        } catch (InvalidResponseException e) {
            assertTrue(Utils.isNotFoundError(e));
        }
    }
}
