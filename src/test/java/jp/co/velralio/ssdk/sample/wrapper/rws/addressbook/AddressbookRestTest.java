/*
 * Checks the address book REST wrappers against a server seeded with 101 fax entries, one mail
 * entry and two groups, one nested in the other. The search test sends one search request twice,
 * changing only searchOffset, and checks how the results are paged. The decode test reads entries
 * through the application's destination holder and through Addressbook.getEntryList. It checks how
 * loosely typed JSON values are read and how group members are gathered.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velralio.advop.smartfax.FaxStart;
import jp.co.velralio.advop.smartfax.application.FaxDestinationSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import printerhost.rest.PrinterRestServer;

/**
 * The address book over REST as the app reads it: paged search, entries by id, group members,
 * and the typed reads of the entries it decodes.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressbookRestTest {

    /**
     * One more than the page size of 100 seen in the search, so a second page holding one entry is
     * needed.
     */
    private static final int FAX_ENTRIES = 101;

    private PrinterRestServer mServer;

    @Before
    public void startPrinter() throws Exception {
        // Entries t1 to t101 are named Tokyo 001 to Tokyo 101, with fax number 03 followed by the
        // index; for example, t1 has 031.
        JSONArray entries = new JSONArray();
        for (int i = 1; i <= FAX_ENTRIES; i++) {
            entries.put(new JSONObject().put("entryId", "t" + i).put("registrationNumber", i)
                    .put("name", String.format(Locale.US, "Tokyo %03d", i))
                    .put("entryKind", new JSONArray().put("address"))
                    .put("faxData", new JSONObject().put("faxNumber", "03" + i)));
        }
        // m1 stores registrationNumber as text and keyDisplay as a number to exercise the typed
        // reads; its name contains tokyo but it has no fax number, so the fax filter keeps it out
        // of the search count.
        entries.put(new JSONObject("{entryId:m1, registrationNumber:'7', keyDisplay:5, name:'tokyo mail',"
                + " entryKind:[address], mailData:{mailAddress:'m@example.jp', sendViaSmtp:'true'}}"));
        // g1 holds a fax entry, the nested group g2 and the mail entry; g2 holds t2 and t3.
        entries.put(new JSONObject("{entryId:g1, name:Group, entryKind:[group], entryList:[t1, g2, m1]}"));
        entries.put(new JSONObject("{entryId:g2, name:Inner, entryKind:[group], entryList:[t2, t3]}"));
        mServer = FaxStart.startRest(new JSONObject().put("entries", entries));
    }

    @After
    public void stopPrinter() {
        mServer.stop();
    }

    private static Request request() {
        Request request = new Request();
        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());
        header.put("X-SS-ApplicationType", "Fax");
        request.setHeader(header);
        return request;
    }

    /** As SmartAppAddress searches: one query whose searchOffset is put again for each page. */
    @Test
    public void searchIsPagedByAcquiredNumber() throws Exception {
        Request request = request();
        RequestQuery query = new RequestQuery();
        query.put("_method", "SEARCH");
        request.setQuery(query);
        SearchCondition condition = new SearchCondition();
        condition.setSearchItem(SearchCondition.SEARCHITEM_NAME);
        // Upper-case TOKYO matches the Tokyo names because the case-ignore option is set below.
        condition.setSearchData("TOKYO");
        condition.setMatchMethod(SearchCondition.MATCH_INCLUDE_ONE_WORD);
        condition.setMatchOption(Collections.singletonList(SearchCondition.MATCH_CASE_IGNORE));
        CreateSearchRequestBody body = new CreateSearchRequestBody();
        body.setSearchFilter(Collections.singletonList(SearchCondition.FILTER_HAS_FAX_NUMBER));
        body.setSearchCondition(Collections.singletonList(condition));
        request.setBody(body);
        Addressbook addressbook = new Addressbook(new BasicRestContext("https"));

        // The same query object is updated in place for each page.
        request.getQuery().put("searchOffset", "0");
        GetEntryListResponseBody first = addressbook.searchGet(request).getBody();
        // entryNum counts all 101 matches, while acquiredNumber is the offset plus the page size:
        // 0 + 100 = 100 here.
        assertEquals(FAX_ENTRIES, first.getEntryNum());
        assertEquals(100, first.getAcquiredNumber());
        assertEquals(100, first.getEntriesData().size());
        Entry entry = first.getEntriesData().get(0);
        assertEquals("t1", entry.getEntryId());
        assertEquals(Integer.valueOf(1), entry.getRegistrationNumber());
        assertEquals("031", entry.getFaxData().getFaxNumber());
        assertNull(entry.getMailData());
        assertTrue(entry.getEntryKind().contains(Entry.EntryKind.ADDRESS.getValue()));

        request.getQuery().put("searchOffset", "100");
        GetEntryListResponseBody last = addressbook.searchGet(request).getBody();
        // At offset 100 one entry remains, so acquiredNumber becomes 100 + 1 = 101, equal to
        // entryNum, which is the condition that ends paging.
        assertEquals("the last page ends the search", last.getEntryNum(), last.getAcquiredNumber());
        assertEquals(1, last.getEntriesData().size());
        assertEquals("Tokyo 101", last.getEntriesData().get(0).getName());
    }

    @Test
    public void entriesAndGroupsDecode() throws Exception {
        FaxDestinationSettingDataHolder holder = ((SmartFaxApplication) RuntimeEnvironment.getApplication())
                .getJobSettingHolder().getDestinationSettingDataHolder();
        // getEntry returns a map keyed by entry id; an unknown id gives an empty map.
        Map<String, Entry> found = holder.getEntry("m1");
        Entry mail = found.get("m1");
        // The text '7' decodes to Integer 7, the number 5 to the text 5, and 'true' for
        // sendViaSmtp to Boolean.TRUE.
        assertEquals("numeric text reads as a number", Integer.valueOf(7), mail.getRegistrationNumber());
        assertEquals("a number reads as text", "5", mail.getKeyDisplay());
        assertEquals(Boolean.TRUE, mail.getMailData().getSendViaSmtp());
        assertNull(mail.getFaxData());
        assertNull(mail.getMailData().getUsage());
        assertTrue(holder.getEntry("missing").isEmpty());

        RequestQuery query = new RequestQuery();
        // entryIds repeats as a query parameter, and the response keeps the request order, g1 then
        // t5.
        query.add("entryIds", "g1");
        query.add("entryIds", "t5");
        Request request = request();
        request.setQuery(query);
        GetEntryListResponseBody list = new Addressbook(new BasicRestContext()).getEntryList(request).getBody();
        assertEquals(2, list.getAcquiredNumber());
        Entry group = list.getEntriesData().get(0);
        assertTrue(group.getEntryKind().contains(Entry.EntryKind.GROUP.getValue()));
        assertFalse(list.getEntriesData().get(1).getEntryKind().contains(Entry.EntryKind.GROUP.getValue()));
        // Groups carry no registration number in the data, so it decodes to null.
        assertNull(group.getRegistrationNumber());

        // Members with a fax number, nested groups opened.
        assertEquals(Arrays.asList("t1", "t2", "t3"), holder.getGroupEntryIdList("g1"));
        // g1 gives t1, then g2 expanded to t2 and t3, while m1 is dropped for lack of a fax
        // number; a plain entry such as t1 has no members.
        assertTrue(holder.getGroupEntryIdList("t1").isEmpty());

        // A null source is accepted, and every getter then gives null.
        Entry empty = new Entry(null);
        assertNull(empty.getEntryId());
        assertNull(empty.getEntryKind());
        assertNull(empty.getMailData());
    }
}
