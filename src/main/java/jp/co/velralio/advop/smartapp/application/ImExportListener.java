/*
 * Defines the callbacks for personal-data import and export, plus the small value types they
 * exchange. Each request callback returns a response built from public fields. The export and
 * import "finished" callbacks end a session. The int-keyed enums turn wire numbers back into a
 * target or item; an unknown number gives null, so callers must check. ExportResponse extends
 * ExportableResponse, so a module reports its id, readiness and count the same way when asked
 * whether it can export and when it exports.
 */
package jp.co.velralio.advop.smartapp.application;

/**
 * 個人情報インポート・エクスポート要求のリスナー。ImExportManager.Receiver が呼び出す。
 */
public interface ImExportListener {

    /**
     * エクスポート対象
     */
    enum ImExportTarget {
        /**
         * USER is the only target, so valueOf(1) returns it and any other number returns null.
         */
        USER(1);

        private final int value;

        ImExportTarget(int value) {
            this.value = value;
        }

        /**
         * @return the target with this value, or null when none has it
         */
        public static ImExportTarget valueOf(int value) {
            for (ImExportTarget target : values()) {
                if (target.value == value) {
                    return target;
                }
            }
            return null;
        }
    }

    /**
     * インポート・エクスポート項目
     */
    enum ImExportItem {
        /**
         * RESOURCE is the only item; valueOf(2) returns it and every other number returns null.
         */
        RESOURCE(2);

        private final int value;

        ImExportItem(int value) {
            this.value = value;
        }

        /**
         * @return the item with this value, or null when none has it
         */
        public static ImExportItem valueOf(int value) {
            for (ImExportItem item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * ImportExport ID。各項目のIDはこの値に項目番号を加えたもの。
     */
    enum ModuleID {
        /**
         * Item ids are this base plus the item number, so RESOURCE (2) gives 30000 + 2 = 30002.
         */
        SMART_FAX(30000);

        public final int value;

        ModuleID(int value) {
            this.value = value;
        }

        /**
         * Decimal text of the base id, for example "30000".
         */
        public String getStringValue() {
            return Integer.toString(value);
        }
    }

    /**
     * 定義要求への応答
     */
    class DefinitionResponse {
    }

    /**
     * エクスポート可否の応答
     */
    class ExportableResponse {
        public ModuleID mId;
        public boolean ready;
        public int numItems;
    }

    /**
     * エクスポート要求への応答
     */
    class ExportResponse extends ExportableResponse {
    }

    /**
     * インポート可否の応答
     */
    class ImportableResponse {
        public ModuleID mId;
        public boolean ready;
    }

    /**
     * The answer, DefinitionResponse, carries no fields, so only its being returned matters.
     */
    DefinitionResponse onReceiveDefinitionRequest();

    ExportableResponse onReceiveExportableRequest(ImExportTarget target, boolean isNeedSecret, boolean isNeedUnique, ImExportItem item);

    ExportResponse onReceiveExportRequest(ImExportTarget target, boolean isNeedSecret, boolean isNeedUnique, ImExportItem item);

    void onReceiveExportFinished();

    /**
     * Unlike the export checks, this takes no target; only the flags and the item are given.
     */
    ImportableResponse onReceiveImportableRequest(boolean isNeedSecret, boolean isNeedUnique, ImExportItem item);

    /**
     * The data to import is passed as a file path, together with the same two flags and item as
     * the importable check.
     */
    void onReceiveImportRequest(String filePath, boolean isNeedSecret, boolean isNeedUnique, ImExportItem item);

    void onReceiveImportFinished();
}
