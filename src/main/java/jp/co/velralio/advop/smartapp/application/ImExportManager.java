/*
 * Bridges this app and an import/export service through broadcast intents. The nested Receiver
 * routes each incoming action to the single static ImExportListener set by setEventListener. For
 * the confirm queries, it writes the listener's answer into the broadcast's result extras as
 * per-key lists. The static send methods work in the other direction, broadcasting export
 * completion, import results and import-request replies from the given Application. Requests that
 * arrive before a listener is set, or that carry no extras, are logged and dropped.
 */
package jp.co.velralio.advop.smartapp.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.velralio.advop.smartapp.common.Logger;

/**
 * 個人情報インポート・エクスポート用ユーティリティクラス。
 */
public class ImExportManager {
    /** デバッグ用タグ */
    private static final String TAG = "AP:ImExMgr";

    /** 独自のデータをエクスポート可能か否かを問い合わせる メッセージ */
    private static final String EXPORT_PRE_COMFIRM = "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM";
    /** インポート結果の 通知メッセージ */
    private static final String IMPORT_RETURN = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_RETURN";
    /** 独自のデータをエクスポート 問い合わせ メッセージ */
    private static final String EXPORT_COMFIRM = "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_COMFIRM";
    /** エクスポート完了 通知メッセージ */
    private static final String EXPORT_ITEM = "jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_ITEM";
    /** 独自のデータをインポート可能か否かを問い合わせる メッセージ */
    private static final String IMPORT_PRE_COMFIRM = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM";
    /** データのインポート依頼に対する 応答メッセージ */
    private static final String IMPORT_ITEM_RES = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_RES";
    /** データのインポート メッセージ */
    private static final String IMPORT_ITEM = "jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM";
    /** インポート／エクスポート完了 通知メッセージ */
    private static final String NOTIFY_END = "jp.co.velralio.advop.impexpservice.controllerneed.NOTIFY_END";
    /** リソース取得 メッセージ（処理なし） */
    private static final String IMPEXP_GET_RESOURCE = "jp.co.velralio.advop.impexpservice.controllerneed.IMPEXP_GET_RESOURCE";

    /**
     * Static so that every Receiver instance, which the system creates per broadcast, reaches the
     * same listener; it is null until setEventListener is called.
     */
    private static ImExportListener mEventListner;

    // ------------------------------------------------------------
    // 各物理イベントの発生通知 受信処理
    // ------------------------------------------------------------
    /**
     * ImportExportのイベントを受け取るBroadcastReceiver
     *
     */
    public static final class Receiver extends BroadcastReceiver {
        /**
         * 呼び出し元アプリへのレスポンスリストに結果(String)を追加する
         *
         * @param key
         *            結果をマッピングするキー
         * @param value
         *            結果
         */
        private void addResultString(final String key, final String value) {
            // getResultExtras(false) returns the current result bundle without creating one, so
            // values added by earlier receivers of an ordered broadcast are kept and this receiver
            // appends to them.
            Bundle result = getResultExtras(false);
            if (result == null) {
                result = new Bundle();
            }
            // 鍵に応じたリスト結果を取得
            ArrayList<String> resultList = result.getStringArrayList(key);
            // A missing key starts a new list; otherwise the value is appended, so several
            // responders end up as several entries under the same key.
            if (resultList == null) {
                resultList = new ArrayList<String>();
            }
            // リストに結果を追加
            resultList.add(value);
            // 結果を鍵と共に格納
            result.putStringArrayList(key, resultList);
            // 結果を更新
            setResultExtras(result);
        }

        /**
         * 呼び出し元アプリへのレスポンスリストに結果(Integer)を追加する
         *
         * @param key
         *            結果をマッピングするキー
         * @param value
         *            結果
         */
        private void addResultInteger(final String key, final Integer value) {
            // Same appending scheme as addResultString, but for Integer lists.
            Bundle result = getResultExtras(false);
            if (result == null) {
                result = new Bundle();
            }
            // 鍵に応じたリスト結果を取得
            ArrayList<Integer> resultList = result.getIntegerArrayList(key);
            if (resultList == null) {
                resultList = new ArrayList<Integer>();
            }
            // リストに結果を追加
            resultList.add(value);
            // 結果を鍵と共に格納
            result.putIntegerArrayList(key, resultList);
            // 結果を更新
            setResultExtras(result);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "onReceive:" + intent.getAction());
            // Checked first so that every handler below can call the listener without its own null
            // check.
            if (mEventListner == null) {
                Logger.e(TAG, "EventListener is null.");
                return;
            }

            Bundle extras = intent.getExtras();
            // Even IMPEXP_GET_RESOURCE is rejected here when it has no extras.
            if (extras == null) {
                // 不整合な要求。ログへ記録し警告
                Logger.e(TAG, "extras is null. : " + intent.getAction());
                return;
            }

            final String action = intent.getAction();

            // Resource requests are accepted and get no reply; any action not listed below is
            // ignored.
            if (IMPEXP_GET_RESOURCE.equals(action)) {
                // do nothing
            } else if (EXPORT_PRE_COMFIRM.equals(action)) {
                doExportPreConfirm(extras);
            } else if (EXPORT_COMFIRM.equals(action)) {
                doExportConfirm(extras);
            } else if (IMPORT_PRE_COMFIRM.equals(action)) {
                doImportPreConfirm(extras);
            } else if (IMPORT_ITEM.equals(action)) {
                doImportItem(extras);
            } else if (NOTIFY_END.equals(action)) {
                doNotifyEnd(extras);
            }
        }

        /**
         * Missing extras are read as 0 or false. A null response adds nothing to the result, and a
         * response without mId throws NullPointerException out of onReceive.
         */
        private void doExportPreConfirm(final Bundle extras) {
            // エクスポート可否の問い合わせに応答する。
            final ImExportListener.ExportableResponse topRes = mEventListner.onReceiveExportableRequest(
                    ImExportListener.ImExportTarget.valueOf(extras.getInt("exportTarget")),
                    extras.getBoolean("isNeedSercretInfo"),
                    extras.getBoolean("isNeedUniqueInfo"), ImExportListener.ImExportItem
                            .valueOf(extras.getInt("target")));
            if (topRes != null) {
                if (topRes.mId == null) {
                    throw new NullPointerException("mId is null.");
                }
                // For this call, one entry is appended to each of the mIdList, canExport and
                // totalNum lists.
                addResultString("mIdList", topRes.mId.getStringValue());
                // ready is sent as 1 or 0 because the result lists hold integers.
                addResultInteger("canExport", topRes.ready ? 1 : 0);
                addResultInteger("totalNum", topRes.numItems);

                Logger.i(TAG, topRes.toString());
                Logger.i(TAG, "result: " + getResultExtras(false));
            }
        }

        private void doExportConfirm(final Bundle extras) {
            // エクスポートの問い合わせに応答する。
            final ImExportListener.ExportResponse topRes = mEventListner.onReceiveExportRequest(
                    ImExportListener.ImExportTarget.valueOf(extras.getInt("exportTarget")),
                    extras.getBoolean("isNeedSercretInfo"),
                    extras.getBoolean("isNeedUniqueInfo"), ImExportListener.ImExportItem.valueOf(extras
                            .getInt("target")));
            if (topRes != null) {
                if (topRes.mId == null) {
                    throw new NullPointerException("mId is null.");
                }
                addResultString("mIdList", topRes.mId.getStringValue());
                addResultInteger("totalNum", topRes.numItems);
                // limitSeconds is answered as 0 for every export request.
                addResultInteger("limitSeconds", 0);

                Logger.i(TAG, topRes.toString());
                Logger.i(TAG, "result: " + getResultExtras(false));
            }
        }

        /**
         * Import queries take no export target and report readiness under the same canExport key
         * used for exports.
         */
        private void doImportPreConfirm(final Bundle extras) {
            // インポート可否の問い合わせに応答する。
            final ImExportListener.ImportableResponse topRes = mEventListner.onReceiveImportableRequest(
                    extras.getBoolean("isNeedSercretInfo"),
                    extras.getBoolean("isNeedUniqueInfo"), ImExportListener.ImExportItem.valueOf(extras
                            .getInt("target")));
            if (topRes != null) {
                if (topRes.mId == null) {
                    throw new NullPointerException("mId is null.");
                }
                addResultString("mIdList", topRes.mId.getStringValue());
                addResultInteger("canExport", topRes.ready ? 1 : 0);

                Logger.i(TAG, topRes.toString());
                Logger.i(TAG, "result: " + getResultExtras(false));
            }

        }

        /**
         * Writes no result extras; a missing filePath reaches the listener as null.
         */
        private void doImportItem(final Bundle extras) {
            // 依頼が来たのでインポートする
            mEventListner.onReceiveImportRequest(extras.getString("filePath"),
                    extras.getBoolean("isNeedSercretInfo"),
                    extras.getBoolean("isNeedUniqueInfo"), ImExportListener.ImExportItem.valueOf(extras
                            .getInt("target")));
        }

        private void doNotifyEnd(final Bundle extras) {
            // 終了通知
            switch (extras.getInt("actionKind")) {
            case 1:
                // インポート 終了通知
                mEventListner.onReceiveImportFinished();
                break;

            case 2:
                // エクスポート 終了通知
                mEventListner.onReceiveExportFinished();
                break;

            default:
                break;
            }
        }
    }

    /**
     * Replaces the one shared listener; passing null makes onReceive log and drop every later
     * request.
     */
    public static void setEventListener(ImExportListener listener) {
        mEventListner = listener;
    }

    // ------------------------------------------------------------
    // 通知実行
    // ------------------------------------------------------------
    /**
     * 独自データのエクスポートリクエストの処理完了を通知する。
     *
     * @param app
     *            送信元アプリケーション
     * @param id
     *            ImportExport ID
     * @param fileName
     *            エクスポートファイルパス
     * @param resultName
     *            結果ファイルパス
     */
    public static void sendExportItem(final Application app, final ImExportListener.ModuleID id,
            final String fileName, final String resultName) {
        // id must be non-null because its string value is read. The intent carries that string and
        // both file paths as a normal broadcast.
        Intent exportDoneIntent = new Intent(EXPORT_ITEM);
        exportDoneIntent.putExtra("mId", id.getStringValue());
        exportDoneIntent.putExtra("filePath", fileName);
        exportDoneIntent.putExtra("resultFilePath", resultName);
        app.sendBroadcast(exportDoneIntent);

        // Logging happens after the send, so the logged extras are exactly the ones broadcast.
        Logger.i(TAG, exportDoneIntent.toString());
        Logger.i(TAG, "extras: " + exportDoneIntent.getExtras());
    }

    /**
     * 独自データのインポートレスポンスの処理完了を通知する。
     *
     * @param app
     *            送信元アプリケーション
     * @param id
     *            ImportExport ID
     * @param resultFilePath
     *            取込結果リストデータファイルパス
     * @param successCount
     *            取込成功数
     */
    public static void sendImportResponse(final Application app, final ImExportListener.ModuleID id,
            final String resultFilePath, final int successCount) {
        // Sends the import result path and success count back under the IMPORT_RETURN action.
        final Intent retIntent = new Intent(IMPORT_RETURN);
        retIntent.putExtra("mId", id.getStringValue());
        retIntent.putExtra("resultFilePath", resultFilePath);
        retIntent.putExtra("successCount", successCount);
        app.sendBroadcast(retIntent);

        Logger.i(TAG, retIntent.toString());
        Logger.i(TAG, "extras: " + retIntent.getExtras());
    }

    /**
     * 独自データのインポート依頼に対する応答結果を通知する。
     *
     * @param app
     *            送信元アプリケーション
     * @param id
     *            ImportExport ID
     * @param limitSeconds
     *            制限時間（秒）。未使用で常に 0 を送信する
     * @param totalNum
     *            エントリリスト数
     */
    public static void sendImportRequestRes(final Application app, final ImExportListener.ModuleID id,
            final int limitSeconds, final int totalNum) {
        Logger.i(TAG, "sendImportRequestRes: totalNum=" + totalNum);

        // Reply to an import request, carrying the module id string and totalNum as given.
        final Intent resIntent = new Intent(IMPORT_ITEM_RES);
        resIntent.putExtra("mId", id.getStringValue());
        resIntent.putExtra("limitSeconds", 0);
        resIntent.putExtra("totalNum", totalNum);
        app.sendBroadcast(resIntent);
    }
}
