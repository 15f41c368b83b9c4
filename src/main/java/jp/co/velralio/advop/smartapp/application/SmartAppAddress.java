/*
 * Serves address-book data for the app: tags and entries come from the personalization accessor,
 * and keyword searches go to the REST address book, which is paged through. executeCommand and
 * onReceiveEvent filter incoming ids. Protect-code checks and searches run directly. Every other
 * accepted id goes through procEvent, where the AddressState machine moves from NOT_LOADED to
 * LOADED on the first address request. Two caches are shared across calls: mAddressData holds the
 * tag map and mQueryCache holds entry query results, and events clear them. Content observers on
 * the entries and tags URIs raise EVENT_CHANGE_ADDRESSBOOK through the service.
 */
package jp.co.velralio.advop.smartapp.application;

import android.database.ContentObserver;
import android.database.sqlite.SQLiteAbortException;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId.ErrorReason;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandContinueException;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId.ChangeAddressbookReason;
import jp.co.velralio.advop.smartapp.application.SmartAppReset.ResetReason;
import jp.co.velralio.advop.smartapp.application.SmartAppState.StateUtils;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.CreateSearchRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EntryKind;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.EntryArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Group;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.PersonalizationServiceAccessor;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.SearchCondition;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

/**
 * 個人設定サービスからアドレス帳を取得するアプリケーション共通の機能
 *
 */
public class SmartAppAddress implements SmartAppFunction {
    /**
     * 取得するアドレス帳の最大数
     */
    public static final String ENTRY_MAX_NUM = "entryMaxNum";

    /**
     * 検索開始のオフセット
     */
    public static final String START_OFFSET = "startOffset";

    /**
     * タグID
     */
    public static final String TAG_ID = "tagId";

    /**
     * タグマップ
     */
    public static final String TAG_MAP = "tagMap";

    /**
     * Result key for the entry list written by getEntry and executeSearchEntries; it holds the
     * same string as KEY_ENTRY_LIST.
     */
    public static final String ENTRY_LIST = "entryList";

    /**
     * getEntry stores the cached total count under this key, while executeSearchEntries stores the
     * number of entries it read; it holds the same string as KEY_ENTRY_NUM.
     */
    public static final String ENTRY_NUM = "entryNum";

    /**
     * Parameter key whose value getEntry and executeGetGroup forward to the accessor as the
     * "addressKind" query entry.
     */
    public static final String ADDRESS_KIND = "ADDRESS_KIND";

    /**
     * ＜アドレス種別＞（アドレス種別が必要な場合に指定）
     */
    public static final String ADDRESS_KIND_SENDER = "sender";
    /**
     * Address-kind value that pairs with ADDRESS_KIND_SENDER.
     */
    public static final String ADDRESS_KIND_ADDRESS = "address";

    /**
     * 含めるグループ
     */
    public static final String INCLUDE_GROUPS = "INCLUDE_GROUPS";

    /**
     * 個人設定サービスで規定のアドレス帳検索時のキー
     */
    public static final String QUERY_INCLUDE_GROUPS = "includeGroups";

    /**
     * ＜送信先種別＞（送信先種別が必要な場合に指定）
     */
    public static final String DEST_KIND = "destKind";

    /**
     * メールアドレスを含む
     */
    public static final String HAS_EMAIL = "hasEmail";

    /**
     * フォルダを含む
     */
    public static final String HAS_FOLDER = "hasFolder";

    /**
     * IFAX番号を含む
     */
    public static final String HAS_IFAX_NUM = "hasIFaxNum";

    /**
     * FAX番号を含む
     */
    public static final String HAS_FAX_NUM = "hasFaxNum";

    public static final String KEY_ENTRY_NUM_ALL = "entryNumAll";

    public static final String KEY_ENTRY_NUM_ACL = "entryNumAcl";

    public static final String KEY_ENTRY_NUM = "entryNum";

    public static final String KEY_ENTRY_LIST = "entryList";

    /**
     * ソートキー選択：表示名
     */
    public static final String SORT_KEY_DISPLAY = "keyDisplay";

    /**
     * ソートキー選択：フリガナ
     */
    public static final String SORT_KEY_PHONETIC_NAME = "phoneticName";

    /**
     * ソートキー選択：登録番号
     */
    public static final String SORT_KEY_REGISTRATION_NUMBER = "registrationNumber";

    /**
     * 並び順：昇順
     */
    public static final String SORT_ORDER_ASCENDING = "ASC";

    /**
     * 並び順：降順
     */
    public static final String SORT_ORDER_DESCENDING = "DESC";

    /**
     * アプリ種別：ファクス
     */
    public static final String APP_TYPE_FAX = "Fax";

    /**
     * Log identifier
     */
    private static final String TAG = "AP:AB";

    /**
     * メソッド指定パラメータ
     */
    private static final String QUERY_METHOD = "_method";

    /**
     * SEARCHメソッド
     */
    private static final String QUERY_METHOD_SEARCH = "SEARCH";

    /**
     * 検索オフセット
     */
    private static final String QUERY_SEARCH_OFFSET = "searchOffset";

    /**
     * 一度の検索の最大件数
     */
    private static final int SEARCH_NUM_MAX = 2100;

    /**
     * Of these search keys, executeSearchEntries reads only SEARCH_FILTER and SEARCH_CONDITION
     * from the command parameters.
     */
    public static final String SEARCH_ITEM = "searchItem";
    public static final String SEARCH_CONDITION = "searchCondition";
    public static final String SEARCH_FILTER = "searchFilter";
    public static final String SEARCH_DATA = "searchData";
    public static final String MATCH_OPTION = "matchOption";
    public static final String MATCH_METHOD = "matchMethod";

    /**
     * executeCommand silently ignores commands outside this set. The protect-code check and the
     * search are handled directly, and the other three go through the state machine.
     */
    private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
        {
            add(SmartAppCmdId.REQUEST_GET_ADDRESS);
            add(SmartAppCmdId.REQUEST_GET_ADDRESS_ENTRYID);
            add(SmartAppCmdId.REQUEST_SEARCH_ADDRESS);
            add(SmartAppCmdId.REQUEST_CHECK_PROTECT_CODE);
            add(SmartAppCmdId.REQUEST_GET_GROUPADDRESS);
        };
    };

    /**
     * onReceiveEvent drops events outside this set. EVENT_CHANGE_APPSTATE and EVENT_CHANGE_APPINFO
     * have no branch in either state, so getNextState returns null for them.
     */
    private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
        {
            add(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE);
            add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
            add(SmartAppEventId.EVENT_CHANGE_APPINFO);
            add(SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO);
            add(SmartAppEventId.EVENT_CHANGE_ADDRESSBOOK);
            add(SmartAppEventId.EVENT_NOTIFY_LOGIN_LOGOUT);
            add(SmartAppEventId.EVENT_NOTIFY_RESET);
        };
    };

    /** マッピングするアドレス帳のフィルタ変換マップ. */
    static final Map<String, String> FILTER_MAP = new HashMap<String, String>() {
        {
            // Maps a filter name to the matching query key, for example "hasEmailAddress" becomes
            // "hasEmail", the value of HAS_EMAIL.
            put("hasEmailAddress", "hasEmail");
            put("hasFolder", "hasFolder");
            put("hasIFaxNumber", "hasIFaxNum");
            put("hasFaxNumber", "hasFaxNum");
        }

    };

    /** Contextクラス. */
    private final SmartAppService mService;

    /** アドレス帳状態. */
    private AtomicReference<AddressState> mAddressState = new AtomicReference<AddressState>(AddressState.NOT_LOADED);

    /** アドレス帳アクセスクラス. */
    private PersonalizationServiceAccessor mPersonalization;

    /** アドレス帳のアプリケーションタイプ. */
    private final String mPSAppType;

    /** アドレス帳から取得したデータ. */
    private ParamSet mAddressData;

    /** アドレス帳キャッシュ. */
    private final PersonalizationServiceAccessor.QueryCache mQueryCache;

    /** Commandのキー. */
    static final String LOCAL_PARAM_ENTRY_MAP = "SmartAppAddress.entryIdMap";

    /**
     * REST client used only by executeSearchEntries, through searchGet.
     */
    private Addressbook mAddressbook;

    /**
     * Raw app type sent as the X-SS-ApplicationType header, while mPSAppType is the derived form
     * sent as the "application" query value.
     */
    private final String mAppType;

    /**
     * constructor。
     * @param service Contextクラス
     * @param appType アプリ名
     */
    public SmartAppAddress(SmartAppService service, String appType) {
        // The REST client is bound to an https context.
        this.mAddressbook = new Addressbook(
                new BasicRestContext("https"));
        mAddressData = new ParamSet();
        mQueryCache = new PersonalizationServiceAccessor.QueryCache();
        mService = service;
        mAppType = appType;

        // "Fax" maps to "fax", and any other value, including null, maps to "scanner".
        if (APP_TYPE_FAX.equals(appType)) {
            mPSAppType = "fax";
        } else {
            mPSAppType = "scanner";
        }
        mPersonalization = new PersonalizationServiceAccessor(mService);
        // Handler() binds to the Looper of the constructing thread, so both observers' onChange
        // run on that thread, and construction fails on a thread without a Looper.
        Handler handler = new Handler();

        // notifyForDescendants is true, so changes under sub-URIs of entries also fire. The
        // ENTRIES reason makes the LOADED state clear the query cache.
        mPersonalization.getContentResolver().registerContentObserver(
                Uri.parse("content://jp.co.velralio.advop.personalization.addressbook/entries"), true,
                new PersonalizationObserver(handler, ChangeAddressbookReason.ENTRIES));

        // The TAGS reason makes the LOADED state clear mAddressData, which drops the cached tag
        // map so the next address request fetches it again.
        mPersonalization.getContentResolver().registerContentObserver(
                Uri.parse("content://jp.co.velralio.advop.personalization.addressbook/tags"), true,
                new PersonalizationObserver(handler, ChangeAddressbookReason.TAGS));
    }

    /**
     * Read from the AtomicReference that procEvent updates.
     */
    public AddressState getAddressState() {
        return mAddressState.get();
    }

    @Override
    public void executeCommand(SmartAppCommand command) throws CommandControlException {
        // A null command raises IllegalArgumentException, whereas a command with a null id raises
        // CommandControlException.
        if (command == null) {
            Logger.e(TAG, "Argument must be not null");
            throw new IllegalArgumentException();
        }

        GenericId commandId = command.getCommand();

        // コマンドIDがnullの場合はException
        if (commandId == null) {
            Logger.e(TAG, "commandId is null");
            throw new CommandControlException();
        }
        if (USING_COMMAND.contains(command.getCommand())) {
            if (commandId == SmartAppCmdId.REQUEST_CHECK_PROTECT_CODE) {
                executeCheckProtectCode(command);
            } else if (commandId == SmartAppCmdId.REQUEST_SEARCH_ADDRESS) {
                executeSearchEntries(command);
            } else {
                // REQUEST_GET_ADDRESS, REQUEST_GET_ADDRESS_ENTRYID and REQUEST_GET_GROUPADDRESS
                // are dispatched through the state machine with the command as the argument.
                procEvent(command.getCommand(), command);
            }
        }
    }

    @Override
    public void onReceiveEvent(GenericId event, ParamSet param) {
        // Any CommandControlException from the state machine is logged here and not passed back to
        // the event sender.
        if (USING_EVENT.contains(event)) {
            try {
                procEvent(event, param);
            } catch (CommandControlException e) {
                Logger.e(TAG, "onReceiveEvent(): " + e);
            }
        }

    }

    /**
     * 状態遷移処理
     *
     * @param event イベント
     * @param arg 引数
     * @throws CommandControlException コマンド制御拒否例外
     */
    private void procEvent(GenericId event, Object arg) throws CommandControlException {

        // The state stored is whatever StateUtils.procStateEvent returns for the current state. If
        // a handler throws, the set below is skipped and the old state stays.
        AddressState oldState = this.mAddressState.get();
        AddressState newState = (AddressState) StateUtils.procStateEvent(this, oldState, event, arg);
        this.mAddressState.set(newState);
    }

    /**
     * If the accessor throws IllegalStateException (busy), a CommandContinueException(100L) is
     * thrown for the caller to handle. Any other failure is logged and the method returns without
     * writing TAG_MAP anywhere, so LOADED finds no cached map and calls getTag again on the next
     * request.
     */
    private void getTag(ParamSet retParam) throws CommandContinueException {
        LinkedHashMap<Integer, Tag> tagIdMap = null;
        try {
            tagIdMap = mPersonalization.getTag();
        } catch (IllegalStateException e) {
            // ビジー
            Logger.i(TAG, "busy CommandCotinue");
            throw new CommandContinueException(100L);
        } catch (Exception e) {
            // 特に何も対応しない
            Logger.e(TAG, "getTag(): " + e);
            return;
        }

        if (retParam != null) {
            retParam.put(TAG_MAP, tagIdMap);
        }
        // Caches the tag map so that LOADED can copy it into later results without querying again.
        // A null map stored here also triggers a refetch, because LOADED checks for null.
        this.mAddressData.put(TAG_MAP, tagIdMap);
    }

    /**
     * Fills resultSet with ENTRY_LIST, START_OFFSET and ENTRY_NUM for one page of entries read
     * through mQueryCache. Busy becomes CommandContinueException. Other failures leave resultSet
     * untouched, and a null resultSet only skips the writes.
     */
    private void getEntry(ParamSet paramSet, ParamSet resultSet) throws CommandContinueException {
        SmartAppApplication smartAppApplication = (SmartAppApplication) mService.getApplication();
        AuthSettingDataHolder authSettingDataHolder = smartAppApplication.getAuthSettingDataHolder();
        // An empty list is returned when user authentication is on and either no one is logged in,
        // or the logged-in user is neither a machine administrator nor allowed to use the
        // function; for example, logged in as a user without function access gives an empty list.
        if (authSettingDataHolder.isUserAuthSetting()
                && (!authSettingDataHolder.isLoginState() || (!authSettingDataHolder.isMachineAdminLogin() && !authSettingDataHolder
                .isFunctionAvailableUserLogin()))) {
            Logger.i(TAG, "Login required.");
            // ログインが必要な場合は空のリストを返す
            if (resultSet != null) {
                // The three keys written here match the normal path, so callers read the same
                // shape, with START_OFFSET and ENTRY_NUM both set to 0.
                resultSet.put(ENTRY_LIST, Collections.<Entry> emptyList());
                resultSet.put(START_OFFSET, 0);
                resultSet.put(ENTRY_NUM, 0);
            }
        } else {
            // Defaults when a parameter is absent: tag "1", includeGroups "1", offset 0 and page
            // size 50.
            String tagId = paramSet.getString(TAG_ID, "1");

            String destKind = paramSet.getString(DEST_KIND, "");
            // destKind becomes a one-element filter list. The loop below skips the empty default,
            // so destKind "hasEmail" adds hasEmail=1 to the query and no destKind adds nothing.
            List<String> filter = Arrays.asList(destKind);

            String addressKind = paramSet.getString(ADDRESS_KIND, null);

            String includeGroups = paramSet.getString(INCLUDE_GROUPS, "1");
            int startOffset = paramSet.getInt(START_OFFSET, 0);
            int maxAddress = paramSet.getInt(ENTRY_MAX_NUM, 50);

            // アドレス帳操作要求のクエリ情報生成
            Map<String, String> queryMap = new HashMap<String, String>();
            queryMap.put("application", mPSAppType);
            queryMap.put(TAG_ID, tagId);
            queryMap.put(QUERY_INCLUDE_GROUPS, includeGroups);

            for (String f : filter) {
                if (f.length() > 0) {
                    queryMap.put(f, "1");
                }
            }

            if (addressKind != null) {
                queryMap.put("addressKind", addressKind);
            }

            List<Entry> entrys = null;
            try {
                // The query cache and the current sort-order string from SortSetting are passed
                // along with the paging values.
                entrys = mPersonalization.getEntry(mQueryCache, queryMap, startOffset, maxAddress,
                        SortSetting.create(mService).getSortRuleAsSortOrderString());

                if (resultSet != null) {
                    resultSet.put(ENTRY_LIST, entrys);
                    // START_OFFSET becomes the next offset to request, for example 50 plus 20
                    // returned entries gives 70. ENTRY_NUM is the total count the cache recorded
                    // for the query.
                    resultSet.put(START_OFFSET, startOffset + entrys.size());
                    resultSet.put(ENTRY_NUM, mQueryCache.getCount());
                }
            } catch (IllegalStateException e) {
                Logger.i(TAG, "busy CommandCotinue");
                throw new CommandContinueException(100L);
            } catch (Exception e) {
                Logger.e(TAG, "getEntry(): " + e);
            }
        }
    }

    /**
     * グループアドレス取得要求
     * @param paramSet コマンドパラメータ
     * @param resultSet コマンドの実行結果
     * @throws CommandContinueException コマンド継続例外
     */
    private void executeGetGroup(ParamSet paramSet, ParamSet resultSet) throws CommandContinueException {

        // "ADDRESS_KIND" and "destKind" hold the same strings as ADDRESS_KIND and DEST_KIND, and
        // "ENTRYID" names the group entry to fetch.
        String entryId = paramSet.getString("ENTRYID", null);
        String addressKind = paramSet.getString("ADDRESS_KIND", null);
        String destKind = paramSet.getString("destKind", null);

        // アドレス帳操作要求のクエリ情報生成
        Map<String, String> query = new HashMap<String, String>();
        query.put("application", mPSAppType);
        if (!TextUtils.isEmpty(addressKind)) {
            query.put("addressKind", addressKind);
        }
        if (!TextUtils.isEmpty(destKind)) {
            // As in getEntry, the destination kind is used as a query key with the value "1".
            query.put(destKind, "1");
        }
        Group group = null;
        try {
            group = mPersonalization.getGroup(query, entryId);
            // resultSet must not be null here. GROUPADDRESS is written only when getGroup returns
            // without throwing.
            resultSet.put("GROUPADDRESS", group);
        } catch (IllegalStateException e) {
            // ビジー
            Logger.i(TAG, "busy CommandCotinue");
            throw new CommandContinueException(100L);
        } catch (Exception e) {
            // 特に何も対応しない
            Logger.e(TAG, "executeGetGroup(): " + e);
        }
    }

    /**
     * エントリーID指定でのアドレス取得要求
     *
     * @param command コマンド
     * @throws CommandContinueException コマンド継続例外
     */
    void executeGetAddresEntryId(SmartAppCommand command) throws CommandContinueException {
        // Fetches each listed id one entry at a time into a map kept in the command parameters
        // under LOCAL_PARAM_ENTRY_MAP. A re-run of the same command with the same params therefore
        // reuses that map. The method then returns all collected entries sorted. A missing
        // ENTRYID_LIST only logs and writes no result.
        ParamSet params = command.getParams();
        String[] entryIdArray = (String[]) params.get("ENTRYID_LIST");
        if (entryIdArray == null) {
            Logger.e(TAG, "no parameter: ENTRYID_LIST");
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Entry> entryMap = (Map<String, Entry>) params.get(LOCAL_PARAM_ENTRY_MAP);
            if (entryMap == null) {
                entryMap = new HashMap<String, Entry>();
                params.put(LOCAL_PARAM_ENTRY_MAP, entryMap);
            }
            // アドレス帳検索条件設定
            Map<String, String> query = new HashMap<String, String>();

            // エントリーIDの個数分ループ
            for (String entryId : entryIdArray) {
                // One query map is reused; each pass overwrites entryId, so the request only ever
                // carries the current id.
                query.put("entryId", entryId);
                query.put("application", mPSAppType);
                List<Entry> getEntry = null;
                try {
                    // Offset 0 and count 1 ask for at most the single entry matching the id.
                    getEntry = mPersonalization.getEntry(query, 0, 1);
                } catch (IllegalStateException e) {
                    // ビジー
                    Logger.i(TAG, "busy CommandCotinue");
                    throw new CommandContinueException(100L);
                } catch (Exception e) {
                    // 特に何も対応しない
                    Logger.e(TAG, "executeGetAddresEntryId(): " + e);
                }

                // メソッドの返却値が0件の場合も正常処理として何もしない
                if (getEntry != null) {
                    // An id with no match adds nothing, and a repeated id overwrites its earlier
                    // map slot, so it appears once in the result.
                    if (getEntry.size() != 0) {
                        entryMap.put(entryId, getEntry.get(0));
                    }
                }
            }

            // 返却値に取得結果をセット
            ParamSet resultSet = command.getResults();
            // RESULT is true even when some ids failed or matched nothing; the list simply omits
            // them.
            resultSet.putBoolean("RESULT", true);

            List<Entry> entryList = new ArrayList<Entry>(entryMap.values());

            // EntryComparator orders by registration number descending, so numbers 5, 9 and 2 come
            // out as 9, 5, 2.
            Collections.sort(entryList, new EntryComparator());

            // This key is the literal "ENTRY_LIST", which differs from the ENTRY_LIST constant
            // "entryList" used by the other result paths.
            resultSet.put("ENTRY_LIST", entryList);
        }
    }

    /**
     * プロテクトコードチェック要求.
     *
     * @param command コマンド
     * @throws CommandControlException コマンド制御例外
     */
    private void executeCheckProtectCode(SmartAppCommand command) throws CommandControlException {

        // A null or canceled command returns without writing any result.
        if (command == null || command.isCanceled()) {
            return;
        }

        ParamSet resultSet = command.getResults();
        ParamSet paramSet = command.getParams();
        String entryId = paramSet.getString("CHECK_ENTRY_ID", "");
        String checkCode = paramSet.getString("CHECK_PROTECT_CODE", "");

        Logger.i(TAG, "executeCheckProtectCode entryId:" + entryId);

        boolean checkResult = false;
        SmartAppSystem system = mService.getSystem();
        if (system == null) {
            throw new CommandControlException();
        }
        // The offline lock is taken for the whole check. If it cannot be taken, the result reports
        // SYSTEM_BUSY_ERROR, and the finally block that releases the lock is never entered.
        if (!system.lockOffline(true, SmartAppSystem.OfflineLockReason.CHECK_PROTECTION)) {
            resultSet.putBoolean("RESULT", false);
            resultSet.put("ERROR_REASON",
                    ErrorReason.SYSTEM_BUSY_ERROR);
            return;
        } else {
            Map<String, String> queryMap = new HashMap<String, String>();
            // グループも含めて検索する
            queryMap.put(QUERY_INCLUDE_GROUPS, "1");
            queryMap.put("application", mPSAppType);
            try {
                checkResult = mPersonalization.checkProtectCode(queryMap, entryId, checkCode);
                resultSet.putBoolean("RESULT", true);
                resultSet.putBoolean("CHECK_RESULT", checkResult);
            } catch (IllegalStateException e) {
                Logger.e(TAG, "executeCheckProtectCode(): " + e);
                resultSet.putBoolean("RESULT", false);
                resultSet.put("ERROR_REASON",
                        ErrorReason.SYSTEM_BUSY_ERROR);
            } catch (SQLiteAbortException e) {
                // チェック結果は不一致として返す
                resultSet.putBoolean("RESULT", true);
                resultSet.putBoolean("CHECK_RESULT", checkResult);
            } catch (Exception e) {
                Logger.e(TAG, "executeCheckProtectCode(): " + e);
                throw new CommandControlException();
            } finally {
                system.lockOffline(false, SmartAppSystem.OfflineLockReason.CHECK_PROTECTION);
            }
        }
    }

    /**
     * アドレス帳検索要求.
     *
     * @param command コマンド
     * @throws CommandControlException コマンド制御例外
     */
    private void executeSearchEntries(SmartAppCommand command) throws CommandControlException {
        // Pages through the REST search, starting at startOffset. Each request's searchOffset is
        // startOffset plus the entries already kept, and paging stops on cancel, on a full page
        // cap, or when the response's acquiredNumber equals its entryNum.
        ParamSet paramSet = command.getParams();
        Logger.d(TAG, "executeSearchEntries()");

        if (paramSet == null) {
            Logger.e(TAG, "params is null");
            throw new CommandControlException();
        }

        @SuppressWarnings("unchecked")
        List<String> filter = (List<String>) paramSet.get(SEARCH_FILTER);
        @SuppressWarnings("unchecked")
        List<SearchCondition> condition = (List<SearchCondition>) paramSet.get(SEARCH_CONDITION);
        if (filter == null || condition == null) {
            Logger.e(TAG, "searchFilter or searchConditions is null");
            throw new CommandControlException();
        }
        int startOffset = paramSet.getInt(START_OFFSET, 0);
        // Without ENTRY_MAX_NUM, up to SEARCH_NUM_MAX (2100) entries are collected.
        int maxAddress = paramSet.getInt(ENTRY_MAX_NUM, SEARCH_NUM_MAX);

        Request request = new Request();
        RequestHeader headers = new RequestHeader();
        // The product id and the raw app type go in the headers, while the query carries the
        // method and offset.
        headers.put("X-Application-Id", SmartSDKApplication.getProductId());
        headers.put("X-SS-ApplicationType", mAppType);
        request.setHeader(headers);

        RequestQuery query = new RequestQuery();
        // The _method=SEARCH query entry is sent with searchGet.
        query.put(QUERY_METHOD, QUERY_METHOD_SEARCH);
        request.setQuery(query);

        CreateSearchRequestBody requestBody = new CreateSearchRequestBody();
        requestBody.setSearchFilter(filter);
        requestBody.setSearchCondition(condition);
        request.setBody(requestBody);
        Logger.d(TAG, "request.setBody(body)");
        int readCount = 0;
        ParamSet resultSet = command.getResults();
        List<Entry> totalList = new ArrayList<Entry>();
        // Example with maxAddress 2100 and pages of 1000 where acquiredNumber never equals
        // entryNum: readCount goes 1000, then 2000, then stops at 2100 partway through the third
        // page.
        while (true) {
            // Cancellation ends the loop and still reports RESULT true with the entries gathered
            // so far.
            if (command.isCanceled()) {
                break;
            }
            request.getQuery().put(QUERY_SEARCH_OFFSET, String.valueOf(startOffset + readCount));
            Response<GetEntryListResponseBody> response;
            try {
                response = mAddressbook.searchGet(request);
            } catch (IOException e) {
                Logger.e(TAG, e.getMessage());
                resultSet.putBoolean("RESULT", false);
                resultSet.put("ERROR_REASON", ErrorReason.INTERNAL_ERROR);
                return;
            } catch (InvalidResponseException e) {
                Logger.e(TAG, e.getMessage() + ":" + e.getBody());
                resultSet.putBoolean("RESULT", false);
                resultSet.put("ERROR_REASON", determineErrorReason(e));
                return;
            }
            GetEntryListResponseBody responseBody = response.getBody();
            // A null body is not caught here and leaves the method as a NullPointerException.
            if (responseBody == null) { throw new NullPointerException("response body is null."); }
            Logger.d(TAG, "response.getBody()");
            int entryNumber = responseBody.getEntryNum();
            int acquiredNumber = responseBody.getAcquiredNumber();
            EntryArray entryArray = responseBody.getEntriesData();

            if (entryArray == null) {
                Logger.e(TAG, "entryArray is null");
                throw new CommandControlException();
            } else {

                for (Entry entry : entryArray) {
                    // Entries beyond maxAddress are dropped. With maxAddress 0 nothing is added,
                    // and the loop ends after one request through the readCount check below.
                    if (readCount == maxAddress) {
                        break;
                    }
                    totalList.add(entry);
                    readCount++;
                }

                if (acquiredNumber == entryNumber) {
                    break;
                } else if (readCount == maxAddress) {
                    break;
                }
            }
        }
        // START_OFFSET is the requested offset, not the next one as in getEntry, and ENTRY_NUM is
        // the count actually read, not a server total.
        resultSet.putBoolean("RESULT", true);
        resultSet.put(ENTRY_LIST, totalList);
        resultSet.putInt(START_OFFSET, startOffset);
        resultSet.putInt(ENTRY_NUM, readCount);
    }

    /**
     * Permission denial is checked before busy, so a response matching both reports
     * PERMISSION_DENIED. Anything else is INTERNAL_ERROR.
     */
    private ErrorReason determineErrorReason(InvalidResponseException e) {
        if (Utils.isPermissionDeniedError(e)) {
            return ErrorReason.PERMISSION_DENIED;
        } else if (Utils.isSystemBusyError(e)) {
            return ErrorReason.SYSTEM_BUSY_ERROR;
        } else {
            return ErrorReason.INTERNAL_ERROR;
        }
    }

    /**
     * アドレス帳の種別が、グループかどうか判断する。
     *
     * @param entry アドレス帳の情報
     * @return グループの場合はtrue、グループではない場合はfalse
     */
    boolean isGroup(Entry entry) {

        // An entry with no kind list counts as not a group.
        List<String> entryKind = entry.getEntryKind();
        return entryKind != null ? entryKind.contains(EntryKind.GROUP.getValue())
                : false;
    }

    /**
     * Turns a content change into an address-book change notification carrying the fixed reason
     * given at construction.
     */
    private class PersonalizationObserver extends ContentObserver {

        private final ChangeAddressbookReason mReason;

        public PersonalizationObserver(Handler handler, ChangeAddressbookReason reason) {
            super(handler);
            mReason = reason;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Runs on the Handler thread passed in by the constructor.
            noitfyChangeAddressbook(mReason);
        }
    }

    /**
     * アドレス帳に変更があったことを通知する。
     *
     * @param reason 通知の理由
     */
    private void noitfyChangeAddressbook(ChangeAddressbookReason reason) {
        // Sends EVENT_CHANGE_ADDRESSBOOK through the service, with the reason under
        // CHANGE_ADDRESSBOOK_REASON, which the LOADED state reads.
        ParamSet param = new ParamSet();
        param.put("CHANGE_ADDRESSBOOK_REASON", reason);
        mService.notifyEvent(SmartAppEventId.EVENT_CHANGE_ADDRESSBOOK, param);
    }

    /**
     * 登録番号降順で比較するためのComparatorクラス。
     *
     */
    private class EntryComparator implements Comparator<Entry> {
        /**
         * @param entry1 比較対象のアドレス帳
         * @param entry2 比較元のアドレス帳
         * @return 比較結果
         */
        @Override
        public int compare(Entry entry1, Entry entry2) {
            int num1 = entry1.getRegistrationNumber();
            int num2 = entry2.getRegistrationNumber();
            // Returns 1 when entry1 has the smaller number, which places larger registration
            // numbers first.
            return num1 < num2 ? 1 : -1;
        }
    }

    /**
     * アドレス帳機能の状態。
     *
     */
    public enum AddressState implements SmartAppState {

        /** 未読み込み状態. */
        NOT_LOADED {
            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object arg)
                    throws CommandControlException {

                // Only REQUEST_GET_ADDRESS leaves this state; every other event returns null. The
                // query cache is cleared first so the first load queries fresh. A busy
                // CommandContinueException from getTag or getEntry exits before LOADED is
                // returned, so the state stays NOT_LOADED.
                SmartAppAddress addressFunc = (SmartAppAddress) func;
                AddressState nextState = null;

                // コマンドが実行された場合
                if (event == SmartAppCmdId.REQUEST_GET_ADDRESS) {
                    SmartAppCommand command = (SmartAppCommand) arg;
                    addressFunc.mQueryCache.clear();
                    addressFunc.getTag(command.getResults());
                    addressFunc.getEntry(command.getParams(), command.getResults());
                    nextState = LOADED;
                }
                return nextState;
            }

            @Override
            public void entry(SmartAppFunction func, Object arg) {
                // noop
            }

            @Override
            public void exit(SmartAppFunction func, Object arg) {
                // noop
            }
        },

        /** 読み込み済み状態. */
        LOADED {

            @Override
            public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object arg)
                    throws CommandControlException {

                SmartAppAddress addressFunc = (SmartAppAddress) func;
                AddressState nextState = null;

                // イベントを受信した場合
                if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
                    // Clears both caches only when the parameters show a change to offline.
                    // Returning null keeps the state.
                    ParamSet param = (ParamSet) arg;
                    if (SmartAppSystem.isChangeOffline(param)) {
                        addressFunc.mAddressData.clear();
                        addressFunc.mQueryCache.clear();
                    }
                }

                // コマンドが実行された場合
                else if (event == SmartAppCmdId.REQUEST_GET_ADDRESS) {
                    SmartAppCommand command = (SmartAppCommand) arg;
                    // A cached tag map is copied into the result; only when none is cached is the
                    // accessor queried again.
                    Object obj = addressFunc.mAddressData.get(TAG_MAP);

                    if (obj != null) {
                        command.getResults().put(TAG_MAP, obj);
                    } else {
                        addressFunc.getTag(command.getResults());
                    }
                    addressFunc.getEntry(command.getParams(), command.getResults());
                    nextState = LOADED;
                } else if (event == SmartAppCmdId.REQUEST_GET_ADDRESS_ENTRYID) {
                    SmartAppCommand command = (SmartAppCommand) arg;
                    // Canceled entry-id and group commands are skipped and get no result.
                    if (!command.isCanceled()) {
                        addressFunc.executeGetAddresEntryId(command);
                    }
                } else if (event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO) {
                    // An app-config change clears both caches, so the next request refetches tags
                    // and entries.
                    addressFunc.mAddressData.clear();
                    addressFunc.mQueryCache.clear();
                    nextState = LOADED;
                } else if (event == SmartAppEventId.EVENT_CHANGE_ADDRESSBOOK) {
                    ChangeAddressbookReason reason =
                            (ChangeAddressbookReason) ((ParamSet) arg).get("CHANGE_ADDRESSBOOK_REASON");
                    // ENTRIES and CHANGED clear only the entry cache, and TAGS clears only the tag
                    // data; any other reason changes nothing.
                    if (reason == ChangeAddressbookReason.ENTRIES || reason == ChangeAddressbookReason.CHANGED) {
                        addressFunc.mQueryCache.clear();
                    } else if (reason == ChangeAddressbookReason.TAGS) {
                        addressFunc.mAddressData.clear();
                    }
                } else if (event == SmartAppEventId.EVENT_NOTIFY_LOGIN_LOGOUT) {
                    // キャッシュを破棄してアドレス帳の変更を通知する
                    addressFunc.mQueryCache.clear();
                    // The tag map is kept, and CHANGED is the reason the EVENT_CHANGE_ADDRESSBOOK
                    // branch above treats like ENTRIES.
                    addressFunc.noitfyChangeAddressbook(ChangeAddressbookReason.CHANGED);
                } else if (event == SmartAppCmdId.REQUEST_GET_GROUPADDRESS) {
                    SmartAppCommand command = (SmartAppCommand) arg;
                    if (!command.isCanceled()) {
                        addressFunc.executeGetGroup(command.getParams(), command.getResults());
                    }
                } else if (event == SmartAppEventId.EVENT_NOTIFY_RESET) {
                    // リセットを通知
                    doEventNotifyReset(addressFunc, (ParamSet) arg);
                }

                return nextState;
            }

            private void doEventNotifyReset(SmartAppAddress addressFunc, ParamSet param) {
                // A reset event must carry parameters; a null argument throws here.
                if (param == null) {
                    throw new NullPointerException("Parameter is null.");
                }

                @SuppressWarnings("unchecked")
                Set<ResetReason> reasons = (Set<ResetReason>) param.get("RESET_REASONS");
                // Only a reset set containing APP_RESET triggers the change notification; a
                // missing set does nothing.
                if (reasons != null && (reasons.contains(ResetReason.APP_RESET))) {
                    addressFunc.noitfyChangeAddressbook(ChangeAddressbookReason.CHANGED);
                }
            }

            @Override
            public void entry(SmartAppFunction func, Object arg) {
                // noop
            }

            @Override
            public void exit(SmartAppFunction func, Object arg) {
                // noop
            }
        };
    }
}
