/*
 * Keeps a UI-side copy of the numbered program slots held by ProgramInfoManager. Apart from
 * reading the slot limit in the constructor, every ProgramInfoManager call runs inside a Runnable
 * passed to SmartAppModeSave.runProgramInfoAccess. open() starts mGetParams, which pages slot
 * names and icons into parallel arrays indexed by progNo - 1 and advances mCount, the highest slot
 * id read so far; getProgramInfo and the edit methods reject any progNo beyond mCount with code
 * -99. Icon bytes live in an LRU cache keyed by their SHA-1 hex, and each slot's weak Drawable is
 * rebuilt from that cache on demand. Results, including failures inside submitted runnables, reach
 * the UI through ParentActivity.onProgramInfoManagerResult, and each register, update or delete
 * also updates the home icon through ParentActivity.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;

/**
 * プログラム情報マネージャ
 */
public class ProgramManager {

    /** ログ用TAG */
    private static final String TAG              = "ui:prog:PrgMgr";

    /**
     * Byte budget for the icon LRU cache, because sizeOf counts array length: 1024 * 452 = 462,848
     * bytes, shared by program icons and preset icons.
     */
    private static final int ICONCACHE_SIZE      = 1024 * 452;  //アイコンキャッシュサイズ

    /**
     * ProgramManagerから呼ばれるメソッドを定義
     */
    public interface ParentActivity {

        //所得したプログラム情報をUIに通知するイベント発行
        static final int OPEN               = 1;    // オープン
        static final int REGIST             = 2;    // 登録
        static final int UPDATE             = 3;    // 更新
        static final int DELETE             = 4;    // 削除
        static final int GET_PARAMS         = 5;    // プログラム情報全件取得
        static final int GET_PRESETICONLIST = 6;    // アイコンダミー情報取得
        /**
         * Sent with code 0 once a registHomeIcon runnable finishes, even when reading the slot
         * failed.
         */
        static final int REGIST_HOMEICON    = 7;    // ホームアイコン関連: 登録, 更新, 削除

        /**
         * 結果通知
         * @param what  通知種別
         * @param code  結果コード
         */
        void onProgramInfoManagerResult(int what, int code);

        /**
         * 指定したプリセットアイコンのデータを返す
         * @param iconUri
         */
        byte[] getPresetIconData(Uri iconUri);

        /**
         * リソースを取得
         */
        Resources getResources();

        /**
         * AIARプログラム起動
         */
        void callProgram(int progNo);

        /**
         * デフォルトアイコン取得
         */
        int getDefaultIcon(int progNo);

        /**
         * ホームアイコン操作
         */
        void registHomeIcon(int progNo, String name, Bitmap icon, long createTime, long updateTime);
        /**
         * oldName is the slot name captured before an update wrote the new one, so the old and new
         * names arrive together.
         */
        void updateHomeIcon(int progNo, String oldName, String name, Bitmap icon, long createTime, long updateTime);
        void deleteHomeIcon(int progNo, String oldName);
    }

    /** SMARTアプリケーション動作モードクラス */
    private final SmartAppModeSave  mModeSave;

    /** アプリケーションUIよりプログラム関連情報の制御を許可されているか判別するフラグ */
    private boolean mIsEnabled = false;

    /** プログラム情報マネージャ */
    private final ProgramInfoManager mManager;

    /** 親アクティビティ */
    private final ParentActivity     mActivity;

    /** プログラム情報の最大登録数 */
    private final int                mMaxCount;
    /** プログラム情報の現在取得した登録数 */
    private int                      mCount;

    /** 現在閲覧中のプログラム情報No. */
    private int                      mViewCount;

    /** プログラム情報名称リスト */
    private String[]                 mProgramNames;

    /** プログラムアイコンHahs(SHA-1)リスト */
    private String[]                 mProgramIconHashs;

    /** プログラムアイコンDrawableリスト */
    private WeakReference<Drawable>[] mProgramDrawables;

    /** アイコンキャッシュ */
    private LruCache<String, byte[]> mIconCache;

    /** アイコンダミーリスト */
    private List<Pair<Uri, String>>  mPresetIconList;

    /** ハッシュ生成クラス */
    private MessageDigest            mMessageDigest;

    /**
     * Constractor
     *
     * @param activity
     * @param manager
     */
    public ProgramManager(SmartAppService service,
                          ParentActivity activity,
                          ProgramInfoManager manager) {
        this.mModeSave = service.getModeSave();
        this.mManager = manager;
        this.mActivity = activity;
        // Slot capacity is fixed here, and every per-slot array below is sized by it: slot progNo
        // lives at index progNo - 1, so valid progNo values are 1..mMaxCount.
        this.mMaxCount = this.mManager.getSaveMaxNum();
        this.mCount = 0;
        this.mViewCount = 0;
        this.mProgramNames = new String[this.mMaxCount];
        this.mProgramIconHashs = new String[this.mMaxCount];
        // Weak references let decoded bitmaps be reclaimed; getProgramInfo rebuilds a cleared one
        // from mIconCache.
        this.mProgramDrawables = new WeakReference[this.mMaxCount];
        this.mIconCache = new LruCache<String, byte[]>(ICONCACHE_SIZE) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                // Weighing entries by byte length makes the cache limit a byte budget rather than
                // an entry count.
                return value.length;
            }
        };
        // Synchronized list, because mGetPreseticonList appends to it while getPresetIcon reads
        // and rewrites entries.
        this.mPresetIconList = Collections.synchronizedList(new ArrayList<Pair<Uri,String>>());

        try {
            // Used only as a template that getMessageDigest clones for each hash. If SHA-1 is
            // unavailable, only a warning is logged and the field stays null.
            this.mMessageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            Logger.w(TAG, e.toString());
        }
    }

    /**
     * 登録識別用番号の最大値取得
     *
     * @return
     */
    public int getMaxCount() {
        return this.mMaxCount;
    }

    //==================================================
    // 内部処理
    //==================================================

    /**
     * プログラム情報管理モジュール初期化、プログラム情報キャッシュを有効設定
     */
    public void open() throws ProgramInfoException {
        // A failed open is reported as OPEN with the exception code; success sends no OPEN notice.
        this.mModeSave.runProgramInfoAccess(new Runnable() {
            @Override
            public void run() {
                try {
                    ProgramManager.this.mManager.open();
                } catch (ProgramInfoException e) {
                    ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.OPEN, e.getCode());
                }
            }
        });
        // This flag must be set before mGetParams is submitted, because that runnable resubmits
        // itself only while the flag is true.
        this.mIsEnabled = true;
        // Starts paging in slot data, then loads the preset icon URI list.
        this.mModeSave.runProgramInfoAccess(this.mGetParams);
        this.mModeSave.runProgramInfoAccess(this.mGetPreseticonList);
    }

    /**
     * プログラム情報管理モジュール終端、プログラム情報キャッシュを無効設定
     */
    public void close() throws ProgramInfoException {
        // Clearing the flag first stops mGetParams from scheduling another page before the manager
        // is closed.
        this.mIsEnabled = false;
        this.mModeSave.runProgramInfoAccess(new Runnable() {
            @Override
            public void run() {
                ProgramManager.this.mManager.close();
            }
        });
    }

    /**
     * プログラム情報を取得
     * @param progNo プログラム番号
     */
    public synchronized ProgramInfo getProgramInfo(int progNo) throws ProgramInfoException {
        ProgramInfo info = null;
        // Records the slot the UI is waiting on; mGetParams compares it with its progress to
        // decide whether to send GET_PARAMS.
        this.mViewCount = progNo;
        // mCount is the highest slot id loaded so far. With mCount = 3, asking for slot 5 throws
        // code -99, and the caller retries after a GET_PARAMS notice.
        if (this.mViewCount > this.mCount) {
            throw new ProgramInfoException(-99, "now reading...");
        }
        int id = progNo -1;
        // A slot with no name is empty and yields null.
        if (TextUtils.isEmpty(this.mProgramNames[id])) {
            return info;
        }
        // No stored hash means no custom icon, so the ProgramInfo resolves the activity's default
        // icon resource for this slot.
        if (this.mProgramIconHashs[id] == null) {
            info = new ProgramInfo(this.mProgramNames[id], this.mActivity.getResources(), this.mActivity.getDefaultIcon(progNo));
        } else {
            Drawable drawable = this.mProgramDrawables[id] == null ? null : this.mProgramDrawables[id].get();
            // The weak reference was cleared or never set. If the bytes are still cached under the
            // slot's hash, the Drawable is rebuilt from them.
            if (drawable == null) {
                byte[] iconData = this.mIconCache.get(this.mProgramIconHashs[id]);
                if (iconData != null) {
                    drawable = new BitmapDrawable(getBitmapFromByteArray(iconData));
                    this.mProgramDrawables[id] = new WeakReference<Drawable>(drawable);
                } else {
                    // On a cache miss, the slot is reloaded from storage, which recaches its icon
                    // through putIconData. GET_PARAMS is then sent with 0, even if the read
                    // failed, so the UI requests the slot again.
                    this.mModeSave.runProgramInfoAccess(new Runnable() {
                        @Override
                        public synchronized void run() {
                            try {
                                Bundle params = ProgramManager.this.mManager.getParams(progNo);
                                putIconData(progNo -1, params.getByteArray("INFO_ICON"));
                            } catch (ProgramInfoException e) {
                                Logger.w(TAG, e.toString());
                            }
                            ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.GET_PARAMS, 0);
                        }
                    });
                }
            }
            // In the reload case this takes whatever the reference holds at this moment, so the
            // icon can be null until the UI asks again after GET_PARAMS.
            info = new ProgramInfo(this.mProgramNames[id], mProgramDrawables[id].get());
        }
        return info;
    }

    /**
     * プログラム情報を登録
     *
     * @param progNo 登録番号
     * @param info プログラム情報
     * @param isIcon
     * @throws ProgramInfoException
     */
    public synchronized void registProgram(final int progNo, final ProgramInfo info, final Object params, final boolean isIcon) throws ProgramInfoException {
        // Same -99 guard as getProgramInfo: slots beyond mCount have not been loaded yet.
        if (progNo > this.mCount) {
            throw new ProgramInfoException(-99, "now reading...");
        }

        final Bundle registParams = new Bundle();

        registParams.putString("INFO_NAME", info.getName().toString());

        // An icon that is not a BitmapDrawable gives an empty array, which putIconData later
        // treats as no icon; the result is null only if PNG encoding threw.
        byte[] iconData = getIconDataFromProgramInfo(info);
        if (iconData != null) {
            registParams.putByteArray("INFO_ICON", iconData);
        }

        // params must be a Bundle, and only its INFO_DATA and INFO_ADDRESS strings are copied.
        registParams.putString("INFO_DATA", ((Bundle)params).getString("INFO_DATA"));
        registParams.putString("INFO_ADDRESS", ((Bundle)params).getString("INFO_ADDRESS"));

        // 既存ホームアイコン削除
        if (!TextUtils.isEmpty(this.mProgramNames[progNo-1])) {
            // The home icon is removed under the old name here, before the runnable below
            // overwrites that name.
            deleteHomeIcon(progNo, this.mProgramNames[progNo-1]);
        }

        this.mModeSave.runProgramInfoAccess(new Runnable() {
            @Override
            public synchronized void run() {
                int id = progNo -1;
                try {
                    // An occupied slot is deleted first so that regist writes into an empty slot;
                    // both timestamps are taken at write time.
                    if (!TextUtils.isEmpty(mProgramNames[id])) {
                        mManager.delete(progNo);
                    }
                    registParams.putLong("INFO_CREATE_TIME", System.currentTimeMillis());
                    registParams.putLong("INFO_UPDATE_TIME", System.currentTimeMillis());
                    mManager.regist(progNo, registParams);
                } catch (ProgramInfoException e) {
                    Logger.w(TAG, e.toString());
                    ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.REGIST, e.getCode());
                    return;
                }
                // The local cache changes only after regist succeeds, so a failed write leaves
                // names and icons as they were.
                ProgramManager.this.mProgramNames[id] = registParams.getString("INFO_NAME");
                putIconData(id, registParams.getByteArray("INFO_ICON"));
                // HomeIcon追加登録
                if (isIcon) {
                    try {
                        // Reads the slot back for its timestamps and mirrors it as a home icon;
                        // that step reports REGIST_HOMEICON on its own.
                        registHomeIcon(progNo);
                    } catch (ProgramInfoException e) {
                        Logger.w(TAG, e.toString());
                        ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.REGIST, e.getCode());
                        return;
                    }
                }
                ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.REGIST, 0);
            }
        });

        return;
    }

    /**
     * プログラム情報を更新
     *
     * @param progNo 登録番号
     * @param info プログラム情報
     * @throws ProgramInfoException
     */
    public synchronized void updateProgram(int progNo, ProgramInfo info) throws ProgramInfoException {
        if (progNo > this.mCount) {
            throw new ProgramInfoException(-99, "now reading...");
        }

        int id = progNo - 1;

        Bundle updateParams = new Bundle();

        // Only fields that differ are sent: the name is compared with the cached name, and the
        // icon's SHA-1 hex with the cached hash.
        if (!info.getName().equals(mProgramNames[id])) {
            updateParams.putString("INFO_NAME", info.getName().toString());
        }

        byte[] iconData = getIconDataFromProgramInfo(info);
        // A ProgramInfo built from a resource id has no Drawable, so iconData is empty. Its hash
        // never matches the cached one, because putIconData stores no hash for empty data, so
        // INFO_ICON is sent empty and the slot's icon is cleared.
        if (iconData!= null) {
            String hashStr = getMessageDigest(iconData);
            if (!hashStr.equals(this.mProgramIconHashs[id])) {
                updateParams.putByteArray("INFO_ICON", iconData);
            }
        }

        // Nothing changed: success is reported at once without touching storage or home icons.
        if (updateParams.isEmpty()) {
            this.mActivity.onProgramInfoManagerResult(ParentActivity.UPDATE, 0);
            return;
        }

        this.mModeSave.runProgramInfoAccess(new Runnable() {
            @Override
            public synchronized void run() {
                int id = progNo -1;
                try {
                    updateParams.putLong("INFO_UPDATE_TIME", System.currentTimeMillis());
                    mManager.update(progNo, updateParams);
                } catch (ProgramInfoException e) {
                    Logger.w(TAG, e.toString());
                    ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.UPDATE, e.getCode());
                    return;
                }
                // The old name is captured before the cache is overwritten, so updateHomeIcon can
                // pass both names to the activity.
                String oldname = mProgramNames[id];
                if (updateParams.containsKey("INFO_NAME")) {
                    mProgramNames[id] = updateParams.getString("INFO_NAME");
                }
                if (updateParams.containsKey("INFO_ICON")) {
                    putIconData(id, updateParams.getByteArray("INFO_ICON"));
                }
                // HomeIcon更新
                try {
                    // Runs after the cache update, so the home icon reads the new name and
                    // drawable. Unlike registHomeIcon it sends no notice of its own, so UPDATE
                    // with 0 is the final report.
                    updateHomeIcon(progNo, oldname);
                } catch (ProgramInfoException e) {
                    Logger.w(TAG, e.toString());
                    ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.UPDATE, e.getCode());
                    return;
                }
                ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.UPDATE, 0);
            }
        });

        return;
    }

    /**
     * 指定番号のプログラム情報を削除
     * @param progNo
     */
    public void deleteProgram(final int progNo) throws ProgramInfoException {
        // The slot is deleted from storage first; its local entry and home icon are cleared only
        // if that succeeds.
        if (progNo > this.mCount) {
            throw new ProgramInfoException(-99, "now reading...");
        }
        this.mModeSave.runProgramInfoAccess(new Runnable() {
            @Override
            public void run() {
                int id = progNo -1;
                try {
                    mManager.delete(progNo);
                } catch (ProgramInfoException e) {
                    Logger.w(TAG, e.toString());
                    ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.DELETE, e.getCode());
                    return;
                }
                // The home icon has to be removed while mProgramNames[id] still holds the name it
                // was registered under. Clearing all three arrays then makes getProgramInfo return
                // null for this slot.
                synchronized (ProgramManager.this) {
                // HomeIcon削除
                deleteHomeIcon(progNo, mProgramNames[id]);

                mProgramNames[id] = null;
                mProgramIconHashs[id] = null;
                mProgramDrawables[id] = null;
                }
                ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.DELETE, 0);
            }
        });
    }

    /**
     * アイコンダミーリストを取得
     */
    private Runnable mGetPreseticonList = new Runnable() {
        @Override
        public synchronized void run() {
            try {
                Uri[] presetIcons = ProgramManager.this.mManager.getPreseticonList();
                for (Uri iconUri : presetIcons) {
                    mPresetIconList.add(Pair.create(iconUri, ""));
                }
                ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.GET_PRESETICONLIST, 0);
            } catch (ProgramInfoException e) {
                Logger.w(TAG, e.toString());
                ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.GET_PRESETICONLIST, e.getCode());
                return;
            }
        }
    };

    /**
     * アイコンダミーの件数を取得
     */
    public synchronized int getPresetIconCount() {
        return this.mPresetIconList.size();
    }

    /**
     * 指定位置のアイコンデータを取得
     */
    public synchronized Drawable getPresetIcon(int id) {
        Drawable icon = null;
        try {
            // id is 1-based; an id outside 1..count hits the caught IndexOutOfBoundsException, and
            // null is returned.
            int pos = id -1;
            Uri uri = this.mPresetIconList.get(pos).first;
            String hashStr = this.mPresetIconList.get(pos).second;
            // Entries are cached by content hash, so a preset with the same bytes as a program
            // icon shares its cache entry. On a miss, the bytes are read through the activity and
            // the list entry is rewritten with their hash for the next lookup.
            byte[] iconData = this.mIconCache.get(hashStr);
            if (iconData == null) {
                iconData = this.mActivity.getPresetIconData(uri);
                hashStr = getMessageDigest(iconData);
                this.mPresetIconList.set(pos, Pair.create(uri, hashStr));
                this.mIconCache.put(hashStr, iconData);
            }
            icon = new BitmapDrawable(getBitmapFromByteArray(iconData));
        } catch (IndexOutOfBoundsException e) {
        }
        return icon;
    }

    /**
     * ホームアイコン登録
     *
     * @param progNo プログラム番号
     */
    public void registHomeIcon(final int progNo) throws ProgramInfoException {
        // Runs as its own storage access: it reads the slot's timestamps, takes the current name
        // and any live bitmap (null if the weak reference was cleared), and skips the activity
        // call for an unnamed slot. REGIST_HOMEICON with 0 is sent even when getParams throws.
        Runnable action = new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    Bitmap icon = null;
                    Bundle params = ProgramManager.this.mManager.getParams(progNo);
                    if (params != null) {
                        int id = progNo -1;
                        String name = mProgramNames[id];
                        Drawable drawable = mProgramDrawables[id] == null ? null : mProgramDrawables[id].get();
                        if (drawable != null) {
                            // The cast holds because mProgramDrawables is only ever filled with
                            // BitmapDrawable instances in this class.
                            icon = ((BitmapDrawable)drawable).getBitmap();
                        }
                        long createTime = params.getLong("INFO_CREATE_TIME");
                        long updateTime = params.getLong("INFO_UPDATE_TIME");
                        if (!TextUtils.isEmpty(name)) {
                            ProgramManager.this.mActivity.registHomeIcon(progNo, name, icon, createTime, updateTime);
                        }
                    }
                } catch (ProgramInfoException e) {
                    Logger.w(TAG, e.toString());
                }
                ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.REGIST_HOMEICON, 0);
            }
        };
        this.mModeSave.runProgramInfoAccess(action);
    }

    /**
     * ホームアイコン更新
     *
     * @param progNo プログラム番号
     */
    public void updateHomeIcon(final int progNo, final String oldname) throws ProgramInfoException {
        // Same lookup as registHomeIcon, but it calls updateHomeIcon with the prior name and sends
        // no result notice.
        Runnable action = new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    Bitmap icon = null;
                    Bundle params = ProgramManager.this.mManager.getParams(progNo);
                    if (params != null) {
                        int id = progNo -1;
                        String name = mProgramNames[id];
                        Drawable drawable = mProgramDrawables[id] == null ? null : mProgramDrawables[id].get();
                        if (drawable != null) {
                            icon = ((BitmapDrawable)drawable).getBitmap();
                        }
                        long createTime = params.getLong("INFO_CREATE_TIME");
                        long updateTime = params.getLong("INFO_UPDATE_TIME");
                        if (!TextUtils.isEmpty(name)) {
                            ProgramManager.this.mActivity.updateHomeIcon(progNo, oldname, name, icon, createTime, updateTime);
                        }
                    }
                } catch (ProgramInfoException e) {
                    Logger.w(TAG, e.toString());
                }
            }
        };
        this.mModeSave.runProgramInfoAccess(action);
    }

    /**
     * ホームアイコン削除
     *
     * @param progNo プログラム番号
     * @param name プログラム名称
     */
    public synchronized void deleteHomeIcon(final int progNo, final String name) {
        // Empty names are skipped, so deleting an already empty slot never reaches the activity.
        if (!TextUtils.isEmpty(name)) {
            this.mActivity.deleteHomeIcon(progNo, name);
        }
    }

    /**
     * AIARプログラム起動
     * @param progNo
     */
    public synchronized void callProgram(final int progNo) {
        this.mActivity.callProgram(progNo);
    }

    /**
     * 渡された情報から識別用MESSAGE HASH生成
     */
    private synchronized String getMessageDigest(byte[] setData){
        String result = null;
        try {
            // Cloning gives each call a fresh digest state. The 20-byte result becomes a
            // 40-character uppercase hex key, and null is returned if cloning is unsupported.
            MessageDigest md = (MessageDigest)this.mMessageDigest.clone();
            md.update(setData);
            result = toHex(md.digest());
        } catch (CloneNotSupportedException e) {
            Logger.w(TAG, e.toString());
        }
        return result;
    }

    /**
     * バイト群を16進文字列に変換
     */
    private static String toHex(byte[] ary) {
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < ary.length; i++) {
            // Each byte gives two digits, high nibble first. The & 0xF drops the sign bits that
            // the shift carries for negative bytes: (byte)0xFF >> 4 is -1, and & 0xF turns it into
            // 15, giving 'F'.
            buf.append("0123456789ABCDEF".charAt((ary[i] >> 4) & 0xF));
            buf.append("0123456789ABCDEF".charAt(ary[i] & 0xF));
        }
        return buf.toString();
    }

    /**
     * アイコンデータをキャッシュへ登録し、指定位置のアイコンとハッシュを設定
     */
    private synchronized void putIconData(int id, byte[] programIcon) {
        // Null or zero-length data clears the slot's icon, so getProgramInfo falls back to the
        // default icon.
        if (programIcon != null && programIcon.length > 0) {
            String hashStr = getMessageDigest(programIcon);
            byte[] iconData = this.mIconCache.get(hashStr);
            // Identical icons hash alike and share one cache entry; an entry that already exists
            // is left in place.
            if (iconData == null) {
                this.mIconCache.put(hashStr, programIcon);
            }
            Drawable drawable = new BitmapDrawable(getBitmapFromByteArray(programIcon));
            this.mProgramDrawables[id] = new WeakReference<Drawable>(drawable);
            this.mProgramIconHashs[id] = hashStr;
        } else {
            this.mProgramDrawables[id] = null;
            this.mProgramIconHashs[id] = null;
        }
    }

    /**
     * コンバータメソッド
     *
     * @param iconData バイト配列
     * @return ビットマップ形式アイコンデータ
     */
    private static Bitmap getBitmapFromByteArray(byte[] iconData) {
        // BitmapFactory returns null for bytes it cannot decode, so the result can be null even
        // for non-null input.
        return iconData != null ? BitmapFactory.decodeByteArray(iconData, 0, iconData.length) : null;
    }

    /**
     * コンバータメソッド
     *
     * @param bitmap ビットマップ形式アイコンデータ
     * @return バイト配列
     */
    private static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        byte[] byteArray;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect; these bytes are what gets
            // hashed and stored for the slot.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.close();
            byteArray = bos.toByteArray();
        } catch (IOException e) {
            Logger.w(TAG, e.toString());
            byteArray = null;
        }
        return byteArray;
    }

    /**
     * ProgramInfoデータからアイコンデータ取得
     *
     * @param info ProgramInfoデータ
     * @return アイコンデータ
     */
    private byte[] getIconDataFromProgramInfo(ProgramInfo info) {
        byte[] iconData;
        // Reads mIcon directly rather than calling getIcon(), so a resource-backed ProgramInfo
        // counts as having no custom icon and yields an empty array.
        if (info.mIcon instanceof BitmapDrawable) {
            iconData = getByteArrayFromBitmap(((BitmapDrawable)info.mIcon).getBitmap());
        } else {
            iconData = new byte[0];
        }
        return iconData;
    }

    /**
     * プログラム情報を取得
     */
    private Runnable mGetParams = new Runnable() {
        @Override
        public void run() {
            // Loads one page starting at the next unread slot (mCount + 1). It resubmits itself
            // until mCount reaches mMaxCount or close() clears mIsEnabled.
            if (mCount < mMaxCount) {
                int lastcount = mCount;
                try {
                    Bundle[] datas = ProgramManager.this.mManager.getParamsArray(mCount + 1, 0);
                    // Slot arrays are written under the manager's lock, so synchronized readers
                    // such as getProgramInfo see a whole batch at once.
                    synchronized (ProgramManager.this) {
                    for (Bundle data : datas) {
                        // mCount follows each returned INFO_ID; ids outside 1..mMaxCount are
                        // logged and not stored.
                        mCount = data.getInt("INFO_ID");
                        if (ProgramManager.this.mCount < 1 || ProgramManager.this.mCount > ProgramManager.this.getMaxCount()) {
                            Log.e(TAG, "Invalid result data : getParamsArray " + ProgramManager.this.mCount);
                            continue;
                        }
                        // An empty name marks a free slot, so all three slot arrays are cleared
                        // for it.
                        if (TextUtils.isEmpty(data.getString("INFO_NAME"))) {
                            ProgramManager.this.mProgramNames[ProgramManager.this.mCount -1] = null;
                            ProgramManager.this.mProgramIconHashs[ProgramManager.this.mCount -1] = null;
                            ProgramManager.this.mProgramDrawables[ProgramManager.this.mCount -1] = null;
                        } else {
                            ProgramManager.this.mProgramNames[ProgramManager.this.mCount -1] = data.getString("INFO_NAME");
                            putIconData(mCount -1, data.getByteArray("INFO_ICON"));
                        }
                    }
                    }
                } catch (ProgramInfoException e) {
                    Logger.w(TAG, e.toString());
                    ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.GET_PARAMS, e.getCode());
                    return;
                }
                // A notice goes out only when this page advanced and the slot last asked for had
                // not been loaded before it. For example, lastcount 4, mCount 8 and mViewCount 6
                // send GET_PARAMS; with mViewCount 3 the UI already had its slot and nothing is
                // sent.
                if (lastcount < ProgramManager.this.mCount && lastcount < ProgramManager.this.mViewCount) {
                    ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.GET_PARAMS, 0);
                }

                if (ProgramManager.this.mCount < ProgramManager.this.mMaxCount && ProgramManager.this.mIsEnabled) {
                    try {
                        // A failure here comes from submitting the next page and is reported as
                        // GET_PARAMS with its code.
                        ProgramManager.this.mModeSave.runProgramInfoAccess(ProgramManager.this.mGetParams);
                    } catch (ProgramInfoException e) {
                        Logger.w(TAG, e.toString());
                        ProgramManager.this.mActivity.onProgramInfoManagerResult(ParentActivity.GET_PARAMS, e.getCode());
                    }
                }
            }
        }
    };

    /**
     * プログラム情報データ
     */
    public static class ProgramInfo {
        private CharSequence mText;
        private final Drawable mIcon;
        private final Resources mResources;
        /**
         * Boxed so that null marks the Drawable form; with resources and a non-null id, getIcon
         * loads the resource on every call.
         */
        private final Integer mIconResId;

        /**
         * Custom-icon form: the icon is kept as given.
         */
        public ProgramInfo(CharSequence text, Drawable icon) {
            mText = text;
            mIcon = icon;
            mResources = null;
            mIconResId = null;
        }

        /**
         * Default-icon form: only the resource id is kept, and mIcon stays null, which
         * getIconDataFromProgramInfo reads as no custom icon.
         */
        public ProgramInfo(CharSequence text, Resources resources, int icon) {
            mText = text;
            mIcon = null;
            mResources = resources;
            mIconResId = icon;
        }

        public CharSequence getName() {
            return mText;
        }

        public Drawable getIcon() {
            Drawable drawable;
            if (mResources != null && mIconResId != null) {
                drawable = mResources.getDrawable(mIconResId);
            } else {
                drawable = mIcon;
            }
            return drawable;
        }

        protected Integer getIconResId() {
            return mIconResId;
        }

    }

}
