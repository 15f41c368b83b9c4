/*
 * Reads address-book entries, tags and groups from a content provider and reads, writes or deletes
 * per-user files through a second provider URI. Entry, tag and group reads query with fixed column
 * lists, and getValue types each column as an Integer, Boolean, List of String or String. The
 * sub-methods then regroup the flat prefixed column names into nested maps that are handed to the
 * Entry, Tag and Group constructors. QueryCache lets repeated getEntry calls with the same query
 * page through one open cursor instead of querying again. The file methods address a file by name
 * plus a "user" query parameter, whose value getCurrentUserHash can supply by asking over an
 * ordered broadcast.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;

/**
 * Personalization ContentProviderにアクセスするクラス
 */
public class PersonalizationServiceAccessor {

    private static final String TAG = "AD:PSA";

    /**
     * キャッシュクラス
     */
    public static class QueryCache {

        /**
         * The last query's URI and arguments, kept so the next query can tell whether mCursor
         * still matches it; all five are reset together with the cursor in close().
         */
        private Uri mUri;

        private String[] mProjection;

        private String mSelection;

        private String[] mSelectionArgs;

        private String mSortOrder;

        /**
         * The cursor this cache owns; it is closed only by close() or when query replaces it, so
         * callers must not close the cursor that query returns.
         */
        private Cursor mCursor;

        /**
         * キャッシュをクリアする
         */
        public void clear() {
            // Same effect as close(); after either call the next query always runs a fresh
            // provider query because mCursor is null.
            close();
        }

        /**
         * キャッシュをクローズする
         */
        public void close() {
            // Parameters are cleared along with the cursor so a later query cannot match stale
            // parameters against a cursor that no longer exists.
            mUri = null;
            mProjection = null;
            mSelection = null;
            mSelectionArgs = null;
            mSortOrder = null;
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
        }

        /* ==== ここから QueryCache のAPI ==== */

        public int getCount() {
            // Returns 0 both before the first query and after close, so 0 does not tell an empty
            // result apart from no cursor.
            return ((mCursor == null) ? 0 : mCursor.getCount());
        }

        /**
         * Returns the cached cursor when URI, projection, selection, selection arguments and sort
         * order all equal the previous call, otherwise closes it and queries again. Arrays are
         * compared element by element and strings with TextUtils.equals, so two nulls count as
         * equal. The returned cursor may already be positioned from an earlier use, so callers
         * reposition it themselves, as getEntry does with moveToPosition.
         */
        private Cursor query(ContentResolver resolver, Uri uri, String[] projection,
                String selection, String[] selectionArgs, String sortOrder) {
            // No cursor yet, either on first use or after close(); the saved parameters are null
            // here, so no comparison is needed.
            if (mCursor == null) {
                // アクセスするのが初めてなので、save
                mCursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
            } else {
                // Uri.equals compares the full string form, so the same query parameters appended
                // in a different order give a different URI and force a new query. When all five
                // parameters match, none of the inner branches runs and mCursor is reused as is.
                if (mUri != null && mUri.equals(uri)) {
                    // Uriのquery条件が同じ
                    if (!Arrays.equals(mProjection, projection)) {
                        // 前回クエリと射影条件が違う
                        close();
                        mCursor = resolver.query(uri, projection, selection, selectionArgs,
                                sortOrder);
                    } else if (!TextUtils.equals(mSelection, selection)) {
                        // 前回クエリと選択条件が違う
                        close();
                        mCursor = resolver.query(uri, projection, selection, selectionArgs,
                                sortOrder);
                    } else if (!Arrays.equals(mSelectionArgs, selectionArgs)) {
                        // 前回クエリと選択引数が違う
                        close();
                        mCursor = resolver.query(uri, projection, selection, selectionArgs,
                                sortOrder);
                    } else if (!TextUtils.equals(mSortOrder, sortOrder)) {
                        // 前回クエリと整列条件が違う
                        close();
                        mCursor = resolver.query(uri, projection, selection, selectionArgs,
                                sortOrder);
                    }
                } else {
                    // 前回クエリと違うので、新規クエリ
                    close();
                    // A different or missing URI always discards the old cursor before querying,
                    // so at most one cursor is held open per cache.
                    mCursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
                }
            }

            // カーソルの再利用に備えて、queryのコピーを保存しておく
            mUri = uri;
            // The arrays are copied so that a caller changing its projection or arguments array
            // after the call cannot make the next comparison match a query that was never run.
            mProjection = ((projection != null) ? Arrays.copyOf(projection, projection.length) : null);
            mSelection = selection;
            mSelectionArgs = ((selectionArgs != null) ? Arrays.copyOf(selectionArgs, selectionArgs.length) : null);
            mSortOrder = sortOrder;

            // May be null when the provider returns null; the parameters are still saved, so an
            // identical next call re-queries because mCursor is null.
            return mCursor;
        }
    }

    /**
     * Base URI of the address-book provider; the entries, tags and groups URIs are built by
     * appending a path to it.
     */
    public static final String CONTENT_URI = "content://jp.co.velralio.advop.personalization.addressbook";

    public static final String CONTENT_URI_ENTRIES = CONTENT_URI + "/entries";

    public static final String CONTENT_URI_TAGS = CONTENT_URI + "/tags";

    /**
     * Action of the ordered broadcast that getCurrentUserHash sends; the reply carries the hash
     * under KEY_USER_HASH.
     */
    private static final String ASK_CURRENT_USER_HASH = "jp.co.velralio.advop.personalization.ASK_CURRENT_USER_HASH";

    private static final String KEY_REQUESTING_PACKAGE = "REQUESTING_PACKAGE";

    /**
     * Base URI for the file methods; the file name is appended directly after the trailing slash,
     * e.g. "customfile" for the user customize file.
     */
    public static final String CONTENT_PROVIDER = "content://jp.co.velralio.advop.personalization.provider/";

    private static final String KEY_USER = "user";

    private static final String KEY_USER_HASH = "USER_HASH";

    /**
     * Value sent as the "user" parameter by saveFile and getFile when no user hash is given, so
     * files without a user share one name space.
     */
    private static final String FAX_GUEST_USER = "FAX_GUEST_USER";

    private static final String USER_CUSTOMIZE_FILE_NAME = "customfile";

    public static final String ONE_TOUCH_JOB_FILE_NAME = "oneTouchJob";

    private static final String PATH_ENTRIES = "/entries";

    private static final String PATH_GROUPS = "/groups/";

    private static final String PATH_TAGS = "/tags";

    /**
     * Query-parameter key that callers put into the query map; getGroup also reads it back to
     * repeat it in the ACL count query.
     */
    public static final String QUERY_APPLICATION = "application";

    public static final String APPLICAION_FAX = "fax";

    public static final String APPLICAION_SCANNER = "scanner";

    public static final String QUERY_ADDRESS_KIND = "addressKind";

    public static final String QUERY_TAG_ID = "tagId";

    public static final String QUERY_ENTRY_ID = "entryId";

    public static final String QUERY_INCLUDE_GROUPS = "includeGroups";

    public static final String ERROR_BUSY = "error.system_busy";

    public static final String ERROR_CONNECTION = "error.connection_error";

    private static final String KEY_ENTRY_LIST_EXPANDED_ALL = "entryListExpanded";

    private static final String KEY_ENTRY_NUM_EXPANDED_ALL = "entryNumExpandedAll";

    private static final String KEY_ENTRY_NUM_EXPANDED = "entryNumExpanded";

    private static final String KEY_COLUMN_SID = "faxData_sid";

    private static final String KEY_COLUMN_SEP_CODE = "faxData_sepCode";

    private static final String KEY_COLUMN_FAX_NUMBER = "faxData_faxNumber";

    private static final String KEY_COLUMN_SUB_CODE = "faxData_subCode";

    private static final String KEY_COLUMN_PWD = "faxData_pwd";

    private static final String KEY_COLUMN_UUI = "faxData_uui";

    private static final String KEY_COLUMN_SUB_ADDRESS = "faxData_subAddress";

    private static final String KEY_COLUMN_INTERNATIONAL_TX_MODE = "faxData_internationalTxMode";

    private static final String KEY_COLUMN_PATH = "folderData_path";

    private static final String KEY_COLUMN_PORT_NUMBER = "folderData_portNumber";

    private static final String KEY_COLUMN_SERVER_NAME = "folderData_serverName";

    private static final String KEY_COLUMN_PROTOCOL_TYPE = "folderData_protocolType";

    private static final String KEY_COLUMN_JAPANESE_CHAR_CODE = "folderData_japaneseCharCode";

    private static final String KEY_COLUMN_CONNECTION_TYPE = "folderData_connectionType";

    private static final String KEY_COLUMN_MAIL_ADDRESS = "mailData_mailAddress";

    private static final String KEY_COLUMN_SEND_VIA_SMTP = "mailData_sendViaSmtp";

    private static final String KEY_COLUMN_USAGE = "mailData_usage";

    private static final String KEY_COLUMN_PROTECTION_CODE = "protectionData_protectionCode";

    private static final String KEY_COLUMN_SENDER = "protectionData_protectionObjectData_sender";

    private static final String KEY_COLUMN_FOLDER_DESTINATION = "protectionData_protectionObjectData_folderDestination";

    private static final String KEY_COLUMN_ENCRYPTION = "certificateData_encryption";

    private static final String KEY_COLUMN_TAG_PRIORITY_1 = "tagsEntryList_tagPriority_1";

    private static final String KEY_COLUMN_TAG_PRIORITY_2 = "tagsEntryList_tagPriority_2";

    private static final String KEY_COLUMN_TAG_PRIORITY_3 = "tagsEntryList_tagPriority_3";

    private static final String KEY_COLUMN_TAG_PRIORITY_4 = "tagsEntryList_tagPriority_4";

    private static final String KEY_COLUMN_TAG_PRIORITY_5 = "tagsEntryList_tagPriority_5";

    private static final String KEY_COLUMN_TAG_PRIORITY_6 = "tagsEntryList_tagPriority_6";

    private static final String KEY_COLUMN_TAG_PRIORITY_7 = "tagsEntryList_tagPriority_7";

    private static final String KEY_COLUMN_TAG_PRIORITY_8 = "tagsEntryList_tagPriority_8";

    private static final String KEY_COLUMN_TAG_PRIORITY_9 = "tagsEntryList_tagPriority_9";

    private static final String KEY_COLUMN_TAG_PRIORITY_10 = "tagsEntryList_tagPriority_10";
    
    /**
     * Projection for entry queries. getEntryMapFromCursor looks every column up by name, so this
     * order does not matter, but a name left out here makes getValue log an error and store null.
     */
    private static final String[] ENTRY_COLUMN_NAME =
                    new String[] {
                            "entryId", "registrationNumber", "keyDisplay",
                            "name", "selectLine", "entryKind",
                            KEY_COLUMN_MAIL_ADDRESS,
                            KEY_COLUMN_SEND_VIA_SMTP,
                            KEY_COLUMN_USAGE,
                            KEY_COLUMN_FAX_NUMBER,
                            KEY_COLUMN_INTERNATIONAL_TX_MODE,
                            KEY_COLUMN_SUB_CODE,
                            KEY_COLUMN_SID,
                            KEY_COLUMN_SEP_CODE,
                            KEY_COLUMN_PWD,
                            KEY_COLUMN_UUI,
                            KEY_COLUMN_SUB_ADDRESS,
                            KEY_COLUMN_PROTOCOL_TYPE,
                            KEY_COLUMN_SERVER_NAME,
                            KEY_COLUMN_JAPANESE_CHAR_CODE,
                            KEY_COLUMN_PORT_NUMBER,
                            KEY_COLUMN_PATH,
                            KEY_COLUMN_CONNECTION_TYPE,
                            KEY_COLUMN_PROTECTION_CODE,
                            KEY_COLUMN_SENDER,
                            KEY_COLUMN_FOLDER_DESTINATION, "lockOut",
                            KEY_COLUMN_ENCRYPTION
                    };

    /**
     * Projection for tag queries: the id, display key and count, plus ten tag priority columns
     * that getTagFromCursor nests under "tagsEntryList".
     */
    private static final String[] TAG_COLUMN_NAME =
                    new String[] {
                            "tagId", "keyDisplay", "entryNum",
                            KEY_COLUMN_TAG_PRIORITY_1,
                            KEY_COLUMN_TAG_PRIORITY_2,
                            KEY_COLUMN_TAG_PRIORITY_3,
                            KEY_COLUMN_TAG_PRIORITY_4,
                            KEY_COLUMN_TAG_PRIORITY_5,
                            KEY_COLUMN_TAG_PRIORITY_6,
                            KEY_COLUMN_TAG_PRIORITY_7,
                            KEY_COLUMN_TAG_PRIORITY_8,
                            KEY_COLUMN_TAG_PRIORITY_9,
                            KEY_COLUMN_TAG_PRIORITY_10
                    };

    /**
     * Projection for group queries; the expanded entry list column is listed last, so when the
     * provider returns columns in projection order, getGroup has read every other column before it
     * stops at that one.
     */
    private static final String[] GROUP_COLUMN_NAME;

    protected static HandlerThread broadcastResultReceiveThread = null;

    /**
     * Resolver taken from the constructor's context and used by every query, stream open and
     * delete in this class.
     */
    private ContentResolver mResolver;

    // Providerのカラム名をGroupのキー名に変換する
    private static final Map<String, String> CHANGE_GROUP_KEY_MAP =
            new HashMap<String, String>() {
                {
                    // Keys are provider column names and values are the names getGroup stores them
                    // under; columns not listed keep their provider name.
                    this.put(KEY_ENTRY_NUM_EXPANDED_ALL, "entryNumAll");
                    this.put(KEY_ENTRY_NUM_EXPANDED, "entryNumAcl");
                    this.put(KEY_ENTRY_LIST_EXPANDED_ALL, "entryList");
                }
            };

    static {
        // Assigned here rather than inline; the keys it uses are constants declared earlier in the
        // class, so they are already set.
        GROUP_COLUMN_NAME =
                        new String[] { "groupId", "entryNum", KEY_ENTRY_NUM_EXPANDED_ALL,
                                KEY_ENTRY_NUM_EXPANDED, KEY_ENTRY_LIST_EXPANDED_ALL };
    }

    /**
     * Only the context's ContentResolver is kept; the context itself is not stored.
     */
    public PersonalizationServiceAccessor(Context context) {
        this.mResolver = context.getContentResolver();
    }

    /**
     * エントリアドレス情報取得
     * 
     * @param queryMap
     *            Uriに連結するクエリ
     * @param lowIndex
     *            開始取得Index
     * @param upperIndex
     *            取得件数
     * @return 取得されたアドレスリスト
     * @throws IllegalStateException
     * @throws Exception
     */
    public List<Entry> getEntry(Map<String, String> queryMap, int lowIndex, int upperIndex)
                    throws IllegalStateException, Exception {

        // A throwaway cache, so this overload always runs a fresh query and never shares a cursor
        // with other calls.
        QueryCache cache = new QueryCache();
        List<Entry> result = getEntry(cache, queryMap, lowIndex, upperIndex, null);
        // Safe to close right after reading, because the returned entries hold values copied out
        // of the cursor rather than the cursor itself.
        cache.close();
        return result;
    }

    /**
     * エントリアドレス情報取得
     * 
     * @param cache QueryCache
     * @param queryMap Uriに連結するクエリ
     * @param lowIndex 開始取得Index
     * @param upperIndex 取得件数
     * @param sortOrder 整列ルール
     * @return 取得されたアドレスリスト
     * @throws IllegalStateException
     * @throws Exception
     */
    public List<Entry> getEntry(QueryCache cache, Map<String, String> queryMap, int lowIndex,
            int upperIndex, String sortOrder) throws IllegalStateException, Exception {

        List<Entry> entryList = new ArrayList<>();
        // Each map entry becomes one query parameter in the map's iteration order; with a
        // QueryCache, a map without stable order can defeat cursor reuse because the URIs differ.
        Uri.Builder uriBuilder = Uri.parse(CONTENT_URI_ENTRIES).buildUpon();
        for (Map.Entry<String, String> map : queryMap.entrySet()) {
            uriBuilder.appendQueryParameter(map.getKey(), map.getValue());
        }

        // No selection is passed, so filtering is left to the query parameters in the URI; only
        // the sort order varies the cache key beyond the URI.
        Cursor cursor = cache.query(mResolver, uriBuilder.build(), ENTRY_COLUMN_NAME, null, null, sortOrder);
        Logger.i(TAG, "getEntry End");
        if (null != cursor) {
            Logger.i(TAG, "cursor count:" + cursor.getCount());
            // Rows are numbered from 0; a lowIndex past the end or negative makes moveToPosition
            // return false, and the result is an empty list rather than an error.
            boolean isNext = cursor.moveToPosition(lowIndex);
            // upperIndex is a maximum count, not an end index: lowIndex 10 and upperIndex 5 read
            // rows 10 to 14, or fewer if the cursor ends first.
            while (isNext && entryList.size() < upperIndex) {
                Entry entry = getEntryMapFromCursor(cursor);
                entryList.add(entry);
                isNext = cursor.moveToNext();
            }
        }
        // The cursor is left open and positioned past the last row read; it belongs to the cache
        // and is reused or closed there.
        return entryList;
    }

    /**
     * Builds one entry from the current row: six top-level columns are stored directly, and the
     * prefixed columns are grouped into nested maps, e.g. "faxData_faxNumber" becomes
     * faxData.faxNumber.
     */
    private Entry getEntryMapFromCursor(Cursor cursor) {
        Map<String, Object> entryMap = Utils.createElementMap();
        entryMap.put("entryId", getValue(cursor, "entryId"));
        entryMap.put("registrationNumber", getValue(cursor, "registrationNumber"));
        entryMap.put("keyDisplay", getValue(cursor, "keyDisplay"));
        entryMap.put("name", getValue(cursor, "name"));
        entryMap.put("selectLine", getValue(cursor, "selectLine"));
        entryMap.put("entryKind", getValue(cursor, "entryKind"));
        entryMap.put("mailData", getMailDataFromCursor(cursor));
        entryMap.put("faxData", getFaxDataFromCursor(cursor));
        entryMap.put("folderData", getFolderDataFromCursor(cursor));
        entryMap.put("protectionData", getProtectionDataFromCursor(cursor));
        entryMap.put("lockOut", getValue(cursor, "lockOut"));
        entryMap.put("certificateData", getCertificateDataFromCursor(cursor));
        Entry entry = new Entry(entryMap);
        return entry;
    }

    /**
     * Mail fields; sendViaSmtp comes back as a Boolean and usage as a List of String, both typed
     * by getValue.
     */
    private Map<String, Object> getMailDataFromCursor(Cursor cursor) {
        Map<String, Object> mailDataMap = Utils.createElementMap();
        mailDataMap.put("mailAddress", getValue(cursor, KEY_COLUMN_MAIL_ADDRESS));
        mailDataMap.put("sendViaSmtp", getValue(cursor, KEY_COLUMN_SEND_VIA_SMTP));
        mailDataMap.put("usage", getValue(cursor, KEY_COLUMN_USAGE));
        return mailDataMap;
    }

    /**
     * Fax fields; internationalTxMode is a Boolean and the other fields come back as Strings.
     */
    private Map<String, Object> getFaxDataFromCursor(Cursor cursor) {
        Map<String, Object> faxDataMap = Utils.createElementMap();
        faxDataMap.put("faxNumber", getValue(cursor, KEY_COLUMN_FAX_NUMBER));
        faxDataMap.put("internationalTxMode", getValue(cursor,
                                                                 KEY_COLUMN_INTERNATIONAL_TX_MODE));
        faxDataMap.put("subCode", getValue(cursor, KEY_COLUMN_SUB_CODE));
        faxDataMap.put("sid", getValue(cursor, KEY_COLUMN_SID));
        faxDataMap.put("sepCode", getValue(cursor, KEY_COLUMN_SEP_CODE));
        faxDataMap.put("pwd", getValue(cursor, KEY_COLUMN_PWD));
        faxDataMap.put("uui", getValue(cursor, KEY_COLUMN_UUI));
        faxDataMap.put("subAddress", getValue(cursor, KEY_COLUMN_SUB_ADDRESS));

        return faxDataMap;
    }

    /**
     * Folder destination fields; portNumber is read as an Integer and the other fields as Strings.
     */
    private Map<String, Object> getFolderDataFromCursor(Cursor cursor) {
        Map<String, Object> folderDataMap = Utils.createElementMap();
        folderDataMap.put("protocolType", getValue(cursor, KEY_COLUMN_PROTOCOL_TYPE));
        folderDataMap.put("serverName", getValue(cursor, KEY_COLUMN_SERVER_NAME));
        folderDataMap.put("japaneseCharCode", getValue(cursor,
                                                                 KEY_COLUMN_JAPANESE_CHAR_CODE));
        folderDataMap.put("portNumber", getValue(cursor, KEY_COLUMN_PORT_NUMBER));
        folderDataMap.put("path", getValue(cursor, KEY_COLUMN_PATH));
        folderDataMap.put("connectionType", getValue(cursor, KEY_COLUMN_CONNECTION_TYPE));
        return folderDataMap;
    }

    /**
     * Protection data nests one level deeper: the object data map holds the two Boolean flags
     * sender and folderDestination.
     */
    private Map<String, Object> getProtectionDataFromCursor(Cursor cursor) {
        Map<String, Object> protectionDataMap = Utils.createElementMap();
        protectionDataMap.put("protectionCode", getValue(cursor,
                                                                  KEY_COLUMN_PROTECTION_CODE));
        protectionDataMap
                        .put("protectionObjectData", getProtectionObjectDataFromCursor(cursor));
        return protectionDataMap;
    }

    private Map<String, Object> getProtectionObjectDataFromCursor(Cursor cursor) {
        Map<String, Object> protectionObjectDataMap = Utils.createElementMap();
        protectionObjectDataMap.put("sender", getValue(cursor, KEY_COLUMN_SENDER));
        protectionObjectDataMap.put("folderDestination", getValue(cursor,
                                                                           KEY_COLUMN_FOLDER_DESTINATION));
        return protectionObjectDataMap;
    }

    /**
     * Certificate data holds only the encryption column, returned as a String.
     */
    private Map<String, Object> getCertificateDataFromCursor(Cursor cursor) {
        Map<String, Object> certificateDataMap = Utils.createElementMap();
        certificateDataMap.put("encryption", getValue(cursor, KEY_COLUMN_ENCRYPTION));
        return certificateDataMap;
    }

    /**
     * タグ情報取得
     * 
     * @return 取得されたタグリスト
     * @throws IllegalStateException
     * @throws Exception
     */
    public LinkedHashMap<Integer, Tag> getTag() throws IllegalStateException, Exception {
        // Insertion order follows the cursor's row order, so callers iterating the map see tags in
        // provider order.
        LinkedHashMap<Integer, Tag> tagMap = new LinkedHashMap<>();
        // Starts at -1 so the first pass can never look unchanged, even when it returns no rows.
        int lastSize = -1;
        // 26件のタグがそろうまで、件数が変わる間は取得を繰り返す
        while (true) {
            // Each pass runs a new query and reads all rows again, rather than adding to the
            // previous pass's results.
            Cursor cursor = mResolver.query(Uri.parse(CONTENT_URI_TAGS), TAG_COLUMN_NAME,
                                            null, null, null);
            if (null == cursor) {
                // A null cursor ends the loop at once with an exception instead of retrying.
                throw new IllegalStateException("Tag provider unavailable");
            }

            if (null != cursor) {
                Logger.i(TAG, "cursor count:" + cursor.getCount());
                boolean isNext = cursor.moveToFirst();
                while (isNext) {
                    Tag tag = getTagFromCursor(cursor);
                    // Tags are keyed by id, so two rows with the same id count once, and the later
                    // row replaces the earlier one.
                    tagMap.put(tag.getTagId(), tag);
                    isNext = cursor.moveToNext();
                }
                // Closed before the count checks so the cursor is released on both the break path
                // and the exception path.
                cursor.close();
            }
            // Exactly 26 distinct tags ends the loop; any other count retries once the count has
            // changed since the previous pass.
            if (tagMap.size() == 26) {
                break;
            }
            // Two passes in a row with the same count throw: e.g. 20 then 20 throws with 20, while
            // 20 then 26 returns the 26 tags.
            if (tagMap.size() == lastSize) {
                throw new IllegalStateException("Unexpected tag count: " + lastSize);
            }
            lastSize = tagMap.size();
            // Cleared so the next pass counts only its own rows; lastSize keeps the count of the
            // pass just finished.
            tagMap.clear();
        }
        return tagMap;
    }

    /**
     * The top level holds tagId, keyDisplay and entryNum; the ten priority columns are stored as
     * "tagPriority_1" to "tagPriority_10" inside "tagsEntryList", each as a List of String.
     */
    private Tag getTagFromCursor(Cursor cursor) {
        Map<String, Object> tagMap = Utils.createElementMap();
        tagMap.put("tagId", getValue(cursor, "tagId"));
        tagMap.put("keyDisplay", getValue(cursor, "keyDisplay"));
        tagMap.put("entryNum", getValue(cursor, "entryNum"));
        Map<String, Object> tagsEntryListMap = Utils.createElementMap();
        tagsEntryListMap.put("tagPriority_1", getValue(cursor, KEY_COLUMN_TAG_PRIORITY_1));
        tagsEntryListMap.put("tagPriority_2", getValue(cursor, KEY_COLUMN_TAG_PRIORITY_2));
        tagsEntryListMap.put("tagPriority_3", getValue(cursor, KEY_COLUMN_TAG_PRIORITY_3));
        tagsEntryListMap.put("tagPriority_4", getValue(cursor, KEY_COLUMN_TAG_PRIORITY_4));
        tagsEntryListMap.put("tagPriority_5", getValue(cursor, KEY_COLUMN_TAG_PRIORITY_5));
        tagsEntryListMap.put("tagPriority_6", getValue(cursor, KEY_COLUMN_TAG_PRIORITY_6));
        tagsEntryListMap.put("tagPriority_7", getValue(cursor, KEY_COLUMN_TAG_PRIORITY_7));
        tagsEntryListMap.put("tagPriority_8", getValue(cursor, KEY_COLUMN_TAG_PRIORITY_8));
        tagsEntryListMap.put("tagPriority_9", getValue(cursor, KEY_COLUMN_TAG_PRIORITY_9));
        tagsEntryListMap.put("tagPriority_10", getValue(cursor, KEY_COLUMN_TAG_PRIORITY_10));
        tagMap.put("tagsEntryList", tagsEntryListMap);

        Tag tag = new Tag(tagMap);
        return tag;
    }

    /**
     * グループ情報取得
     * 
     * @param query Uriに連結するクエリ
     * @param groupId 取得するグループID
     * @return グループ情報
     * @throws IllegalStateException
     * @throws Exception
     */
    public Group getGroup(Map<String, String> query, String groupId) throws IllegalStateException, Exception {
        Group rtn = null;
        // The group id becomes the last path segment, e.g. ".../groups/5"; a null groupId is
        // appended as the text "null".
        Uri.Builder uriBuilder = Uri.parse(CONTENT_URI + PATH_GROUPS + groupId).buildUpon();
        for (Map.Entry<String, String> map : query.entrySet()) {
            uriBuilder.appendQueryParameter(map.getKey(), map.getValue());
        }

        // Read from the same map, so it is null when the caller did not pass it, and the ACL count
        // query then goes without it.
        String application = query.get(QUERY_APPLICATION);
        // Uses the same query parameters as the URI builder above; only the projection is fixed.
        Cursor cursor = mResolver.query(uriBuilder.build(), GROUP_COLUMN_NAME, null, null, null);

        if (null != cursor) {
            Logger.i(TAG, "cursor count:" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    // A fresh map per row, so columns from an earlier row never leak into a later
                    // Group.
                    Map<String, Object> groupMap = new HashMap<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String columnName = cursor.getColumnName(i);
                        Object value = getValue(cursor, columnName);

                        // The key is renamed after getValue has already read the value under the
                        // provider's name, because getValue types the value by that name.
                        if (CHANGE_GROUP_KEY_MAP.containsKey(columnName)) {
                            columnName = CHANGE_GROUP_KEY_MAP.get(columnName);
                        }
                        groupMap.put(columnName, value);
                        // Reaching the entry list column builds the Group from the columns read so
                        // far and stops reading this row; any column after it in cursor order is
                        // not stored.
                        if ("entryList".equals(columnName)) {
                            rtn = new Group(groupMap);
                            // A second provider query supplies the count; through setEntryNumAcl
                            // it takes the place of the value read into the map under
                            // "entryNumAcl".
                            int entryNumAcl = getGroupExpandedNumAcl(groupId, application);
                            rtn.setEntryNumAcl(entryNumAcl);
                            break;
                        }

                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // With several rows the Group from the last row read wins; null is returned when the
        // cursor is null, empty or has no entry list column.
        return rtn;
    }

    /**
     * Queries the same group URI with only the application parameter and a single-column
     * projection, so other query parameters from getGroup do not apply here.
     */
    private int getGroupExpandedNumAcl(String groupId, String application) throws IllegalStateException, Exception {
        int rtn = 0;
        Uri.Builder uriBuilder = Uri.parse(CONTENT_URI + PATH_GROUPS + groupId).buildUpon();

        // Added only when present, so a call without an application queries the bare group URI.
        if (application != null) {
            uriBuilder.appendQueryParameter(QUERY_APPLICATION, application);
        }

        Cursor cursor = mResolver.query(uriBuilder.build(), new String[] { KEY_ENTRY_NUM_EXPANDED },
                                        null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each row overwrites the previous value, so the last row's count is returned;
                    // with no rows or a null cursor the result stays 0.
                    rtn = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return rtn;
    }

    /**
     * Chooses the Java type by column name, not by the cursor's column type, so a renamed or newly
     * added column falls through to String unless added to one of these lists.
     */
    private Object getValue(Cursor cursor, String columnName) {
        Object value = null;

        int columnIndex = cursor.getColumnIndex(columnName);
        // A column missing from the cursor yields null and an error log instead of an exception,
        // so a map built from the result holds null for that key.
        if (columnIndex == -1) {
            Logger.e(TAG, "Invalid ColumnName.");
            return value;
        }

        // Integer columns are read with getInt.
        if ("registrationNumber".equals(columnName)
                        || KEY_COLUMN_PORT_NUMBER.equals(columnName)
                        || "tagId".equals(columnName)
                        || "entryNum".equals(columnName)
                        || KEY_ENTRY_NUM_EXPANDED_ALL.equals(columnName)
                        || KEY_ENTRY_NUM_EXPANDED.equals(columnName)
                        || "entryNum".equals(columnName)) {
            // 単一Integer
            value = cursor.getInt(columnIndex);
        } else if (KEY_COLUMN_SEND_VIA_SMTP.equals(columnName)
                        || KEY_COLUMN_INTERNATIONAL_TX_MODE.equals(columnName)
                        || KEY_COLUMN_SENDER.equals(columnName)
                        || KEY_COLUMN_FOLDER_DESTINATION.equals(columnName)
                        || "lockOut".equals(columnName)) {
            // 単一Ｂｏｏｌｅａｎ
            int ret = cursor.getInt(columnIndex);
            // Only the stored value 1 is true; 0, 2 or any other integer reads as false.
            if (1 == ret) {
                value = true;
            } else {
                value = false;
            }
        } else if ("entryKind".equals(columnName) || KEY_COLUMN_USAGE.equals(columnName)
                        || KEY_COLUMN_TAG_PRIORITY_1.equals(columnName)
                        || KEY_COLUMN_TAG_PRIORITY_2.equals(columnName)
                        || KEY_COLUMN_TAG_PRIORITY_3.equals(columnName)
                        || KEY_COLUMN_TAG_PRIORITY_4.equals(columnName)
                        || KEY_COLUMN_TAG_PRIORITY_5.equals(columnName)
                        || KEY_COLUMN_TAG_PRIORITY_6.equals(columnName)
                        || KEY_COLUMN_TAG_PRIORITY_7.equals(columnName)
                        || KEY_COLUMN_TAG_PRIORITY_8.equals(columnName)
                        || KEY_COLUMN_TAG_PRIORITY_9.equals(columnName)
                        || KEY_COLUMN_TAG_PRIORITY_10.equals(columnName)
                        || KEY_ENTRY_LIST_EXPANDED_ALL.equals(columnName)) {
            // リスト
            String result = cursor.getString(columnIndex);

            // Split on commas with limit 0, which drops trailing empty strings: "1,2,3" gives [1,
            // 2, 3] and "1,2," gives [1, 2].
            if (result != null && result.contains(",")) {
                String[] resultList = result.split(",", 0);
                value = Arrays.asList(resultList);
            } else {
                // A value without a comma becomes a one-element list, and a null column gives a
                // list holding one null, so list columns never return null themselves.
                String[] array = { result };
                value = Arrays.asList(array);
            }

        } else {
            // それ以外(String)
            value = cursor.getString(columnIndex);
        }

        return value;
    }

    /**
     * 指定されたエントリの保護コードのチェック
     * 
     * @param queryMap
     *            Uriに連結するクエリ
     * @param checkEntryId
     *            指定されたエントリID
     * @param checkProtectCode
     *            保護コード
     * @return 保護コード比較結果
     * @throws IllegalStateException
     * @throws Exception
     */
    public boolean checkProtectCode(Map<String, String> queryMap, String checkEntryId,
            String checkProtectCode) throws IllegalStateException, Exception {
        // Stays true only when the provider finds a row matching both the entry id and the
        // protection code.
        boolean result = true;
        // Checked before any query so a missing argument never reaches the provider's selection
        // arguments.
        if (queryMap == null || checkEntryId == null || checkProtectCode == null) {
            Logger.e(TAG, "Argument must be not null");
            throw new IllegalArgumentException();
        }

        Uri.Builder uriBuilder = Uri.parse(CONTENT_URI_ENTRIES).buildUpon();
        for (Map.Entry<String, String> map : queryMap.entrySet()) {
            uriBuilder.appendQueryParameter(map.getKey(), map.getValue());
        }

        // 取得クエリURI指定
        Uri uri = uriBuilder.build();
        // 取得カラム指定
        String[] projection = { "entryId" };
        // 検索カラム指定
        String selection = "entryId" + " = ?" + " AND " + KEY_COLUMN_PROTECTION_CODE + " = ?";
        // 検索値指定
        String[] selctionArgs = { checkEntryId, checkProtectCode };

        // 保護コード比較
        Logger.i(TAG, "checkProtectCode Start" + " e:" + checkEntryId);
        Logger.i(TAG, "uri:" + uri);
        Logger.i(TAG, "projection:" + projection[0]);
        Logger.i(TAG, "selection:" + selection);
        // Both values go in as selection arguments bound to the "?" placeholders, so neither is
        // pasted into the selection text.
        Cursor cursor = mResolver.query(uri, projection, selection, selctionArgs, null);
        // Any row count above 0 counts as a match; the cursor is closed on every path and its
        // contents are never read.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            result = false;
        }
        Logger.i(TAG, "checkProtectCode End Result:" + result);
        return result;
    }

    /**
     * Exposes the same resolver the accessor uses.
     */
    public ContentResolver getContentResolver() {
        return mResolver;
    }

    /**
     * ユーザファイル保存
     * 
     * @param String json
     *            保存するデータ
     * @param String userHash
     *            保存するデータのユーザハッシュ
     * @param String filename
     *            保存するファイル名
     * @throws IllegalStateException
     * @throws Exception
     */
    public void saveFile(String json, String userHash, String filename)
                    throws IllegalStateException, Exception {
        // The file name is appended straight after the provider base URI, so a name containing "/"
        // adds path segments.
        Uri.Builder uriBuilder = Uri.parse(CONTENT_PROVIDER + filename).buildUpon();
        // A null hash falls back to the shared guest value, so the "user" parameter is always
        // present.
        if (userHash != null) {
            uriBuilder.appendQueryParameter(KEY_USER, userHash);
        } else {
            uriBuilder.appendQueryParameter(KEY_USER, FAX_GUEST_USER);
        }
        InputStream is = null;
        OutputStream os = null;

        try {
            is = new BufferedInputStream(new ByteArrayInputStream(json.getBytes()));
            os = new BufferedOutputStream(mResolver.openOutputStream(uriBuilder.build()));

            // The JSON is copied in 1024-byte chunks; read returns -1 at the end of the array
            // stream, which ends the loop.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } finally {
            // Closing the output stream also flushes the buffered bytes, so the provider receives
            // the data only when this close runs.
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * ユーザファイル取得
     * 
     * @param String userHash
     *            取得するデータのユーザハッシュ
     * @param String filename
     *            取得するファイル名
     * @return String 取得されたユーザーユーザファイル
     * @throws FileNotFoundException
     * @throws IllegalStateException
     * @throws Exception
     */
    public String getFile(String userHash, String filename)
                    throws FileNotFoundException, IllegalStateException, Exception {
        // Builds the same URI as saveFile for the same name and hash, including the guest
        // fallback, so a file written there is read back here.
        Uri.Builder uriBuilder = Uri.parse(CONTENT_PROVIDER + filename).buildUpon();
        if (userHash != null) {
            uriBuilder.appendQueryParameter(KEY_USER, userHash);
        } else {
            uriBuilder.appendQueryParameter(KEY_USER, FAX_GUEST_USER);
        }
        InputStream is = null;
        OutputStream os = null;

        try {
            is = new BufferedInputStream(mResolver.openInputStream(uriBuilder.build()));
            // The whole file is collected in memory before conversion, so memory use grows with
            // the file size.
            os = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }

        // Reaching this line means the try block finished, so os is always set here; toString
        // decodes with the platform default charset, the same one json.getBytes used when saving.
        String result = null;
        if (os != null) {
            result = os.toString();
        }

        return result;
    }

    /**
     * 実行ユーザのユーザハッシュ取得
     * 
     * @param reqPackageId
     *            リクエスト元のパッケージID
     * @return currentUserHash
     *            実行ユーザのユーザハッシュ
     */
    public String getCurrentUserHash(String reqPackageId) {
        // 現在ユーザのハッシュを取得
        String currentUserHash = null;
        // The requesting package id travels as an extra so the receiver can tell which package is
        // asking.
        Intent intent = new Intent(ASK_CURRENT_USER_HASH);
        intent.putExtra(KEY_REQUESTING_PACKAGE, reqPackageId);

        // The reply extras come back through setReceiveOrderedBroadcast; null means the broadcast
        // could not be sent or the wait was interrupted.
        Bundle receiver = setReceiveOrderedBroadcast(intent);
        if (null != receiver) {
            // Returns null when the reply has no hash, which the file methods then treat as no
            // user.
            currentUserHash = receiver.getString(KEY_USER_HASH, null);
        }
        return currentUserHash;
    }

    /**
     * Sends the intent as an ordered broadcast and returns the result extras that the final
     * receiver collects.
     */
    private static Bundle setReceiveOrderedBroadcast(Intent intent) {
        Bundle result = null;
        // Without an intent or an application context nothing is sent and null is returned.
        if (null != intent && null != SmartSDKApplication.getContext()) {
            AbstractEventReceiver.SDKServiceResultReceiver resultReceiver =
                            new AbstractEventReceiver.SDKServiceResultReceiver();

            // The result is delivered on the looper that AbstractEventReceiver provides, not on
            // the caller's thread, so the caller can wait without the delivery needing its own
            // thread.
            Handler handler = new Handler(AbstractEventReceiver.getResultReceiverLooper());

            // Sent with no receiver permission, an initial result code of -1 and no initial data
            // or extras, so any extras in the result come from the receivers.
            SmartSDKApplication.getContext()
                            .sendOrderedBroadcast(intent, null, resultReceiver, handler, -1, null,
                                                     null);
            try {
                // getResultExtras can throw InterruptedException; it is only printed, and null is
                // returned in that case.
                result = resultReceiver.getResultExtras();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * ユーザカスタマイズファイル保存
     * @param String json 保存するデータ
     * @param String userHash 保存するデータのユーザハッシュ
     * @throws IllegalStateException
     * @throws Exception
     */
    public void saveUserCustomize(String json, String userHash) throws IllegalStateException, Exception {
        // Uses the fixed customize file name, so each user hash maps to one customize file.
        Uri.Builder uriBuilder = Uri.parse(CONTENT_PROVIDER + USER_CUSTOMIZE_FILE_NAME).buildUpon();
        // Unlike saveFile, there is no guest fallback; the hash is passed to appendQueryParameter
        // as given.
        uriBuilder.appendQueryParameter(KEY_USER, userHash);
        
        InputStream is = null;
        OutputStream os = null;

        try {
            is = new BufferedInputStream(new ByteArrayInputStream(json.getBytes()));
            os = new BufferedOutputStream(mResolver.openOutputStream(uriBuilder.build()));

            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * ユーザカスタマイズファイル取得︒
     * @param String userHash 取得するデータのユーザハッシュ 
     * @return String 取得されたユーザカスタマイズファイル
     * @throws FileNotFoundException
     * @throws IllegalStateException
     * @throws Exception
     */
    public String getUserCustomize(String userHash) throws FileNotFoundException, IllegalStateException, Exception {
        // Reads the file that saveUserCustomize writes for the same hash, decoding with the same
        // default charset.
        Uri.Builder uriBuilder = Uri.parse(CONTENT_PROVIDER + USER_CUSTOMIZE_FILE_NAME).buildUpon();
        uriBuilder.appendQueryParameter(KEY_USER, userHash);
        
        InputStream is = null;
        OutputStream os = null;

        try {
            is = new BufferedInputStream(mResolver.openInputStream(uriBuilder.build()));
            os = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }

        String result = null;
        if (os != null) {
            result = os.toString();
        }

        return result;
    }

    /**
     * ユーザカスタマイズファイル削除
     * @param String userHash 削除するデータのユーザハッシュ
     * @throws IllegalStateException
     * @throws Exception
     */
    public void deleteUserCustomize(String userHash) throws IllegalStateException, Exception {
        // Builds the same customize file URI as the save and get methods, so it removes the file
        // they use.
        Uri.Builder uriBuilder = Uri.parse(CONTENT_PROVIDER + USER_CUSTOMIZE_FILE_NAME).buildUpon();
        uriBuilder.appendQueryParameter(KEY_USER, userHash);
    
        // No selection is given, so the URI alone chooses what is removed; the deleted-row count
        // is discarded.
        mResolver.delete(uriBuilder.build(), null, null);
    
    }

}
