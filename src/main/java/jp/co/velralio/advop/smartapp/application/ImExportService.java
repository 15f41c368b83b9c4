/*
 * Runs as a queued background service that exports a module's settings to a CSV file in
 * app-private storage, or imports them back from a CSV path, reporting outcomes through
 * ImExportManager. Subclasses supply the module id, the item count and an ItemList per item id.
 * Each item knows how to read and write its own value: text items travel inside the CSV row,
 * binary items through a side file. Program items share a per-intent read cache and a write buffer
 * that is flushed to ProgramInfoManager after each imported program item. onHandleIntent opens the
 * manager before dispatch and closes it afterwards.
 */
package jp.co.velralio.advop.smartapp.application;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;

public abstract class ImExportService extends IntentService {

    /**
     * Per-item result codes written into the result files; doImport counts only SUCCESS toward its
     * reported success count.
     */
    private static final int SUCCESS = 0;
    private static final int PART_FAILED = 20;

    private static final String EXPORT_FILE_NAME = "export.csv";
    private static final String EXPORT_RESULT_FILE_NAME = "export_result.csv";
    private static final String IMPORT_RESULT_FILE_NAME = "import_result.csv";

    // Matches commas that are not inside double quotes
    private static final String REGEX_CSV_COMMA = ",(?=(([^\"]*\"){2})*[^\"]*$)";
    private static final String REGEX_DOUBLEQUOATATION = "\"\"";
    private static final String REGEX_SURROUND_DOUBLEQUATATION = "^\"|\"$";

    /**
     * Values of the "method" intent extra that select import or export in onHandleIntent.
     */
    public static final int IMPORT = 1;
    public static final int EXPORT = 2;

    /**
     * Data type codes written into the fourth CSV column; TXT values are inline, BIN values name a
     * side file.
     */
    public static final Integer TXT = 0;
    public static final Integer BIN = 1;

    private static final String TAG = "AP:ImExSVC";

    public ImExportService(String name) {
        super(name);
    }

    /**
     * Manager stays null when getProgramInfoManager returns null or open throws; program items
     * then read no info, and their setValue/readData return false, giving PART_FAILED.
     */
    private ProgramInfoManager mProgramInfoManager = null;
    /**
     * One-entry read cache tagged with the program number under "INFO_ID", so consecutive items of
     * the same program fetch once.
     */
    private Bundle mProgramInfoCache = null;
    /**
     * Import-side edits keyed by program number, kept until updateProgramInfo stores them
     * successfully.
     */
    private Map<Integer, Bundle> mProgramInfoBuffer = new HashMap<>();

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i(TAG, "onHandleIntent" + intent);
        SmartAppApplication app = (SmartAppApplication) getApplication();
        int method = intent.getIntExtra("method", 0);
        // Reset per intent so state from an earlier request never leaks into this one.
        mProgramInfoCache = null;
        mProgramInfoBuffer.clear();
        try {
            mProgramInfoManager = getProgramInfoManager();
            if(mProgramInfoManager != null) {
                mProgramInfoManager.open();
            }
        } catch (ProgramInfoException e) {
            mProgramInfoManager = null;
        }
        switch (method) {
            case IMPORT:
                String filePath = intent.getStringExtra("filePath");
                doImport(app, filePath);
                break;
            case EXPORT:
                doExport(app);
                break;
            default:
                throw new UnsupportedOperationException("Unknown method: " + method);
        }
        if(mProgramInfoManager != null) {
            mProgramInfoManager.close();
            mProgramInfoManager = null;
        }
    }

    private void doExport(SmartAppApplication app) {

        // Export runs only while the panel lock is held; if it is refused, no files are written
        // and nothing is sent.
        boolean res = SmartAppApplication.lockPanelState(2);
        if (!res) {
            Logger.i(TAG, "panel lock failed");
            return;
        }

        try (FileOutputStream csvOutputStream = openFileOutput(
                EXPORT_FILE_NAME, 3)) {

            List<ImExportResult> resultList = new ArrayList<>();

            // Item ids run from 1 to getItemCount inclusive; ids with no item are skipped and get
            // no result row.
            for (int itemid = 1; itemid <= getItemCount(); itemid++) {
                ItemList item = getExportItem(itemid);
                if (item != null) {
                    int result = exportItem(csvOutputStream, item);
                    resultList.add(new ImExportResult(getModuleId().value + itemid, result,
                            item.key));
                }
            }

            // The result file is written before notifying, so both paths sent to ImExportManager
            // already hold complete content.
            createImExportResultFile(EXPORT_RESULT_FILE_NAME, resultList);

            ImExportManager.sendExportItem(app, getModuleId(),
                    getAbsolutePath(EXPORT_FILE_NAME), getAbsolutePath(EXPORT_RESULT_FILE_NAME));

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Released in finally so an IOException while writing still frees the lock.
            SmartAppApplication.unlockPanelState(2);
        }
    }

    /**
     * Appends one CSV row of six quoted columns: module value plus item id, two constant zeros,
     * data type, key, then the value or a BIN side-file path. For example, with module value 100,
     * text item 2 keyed "Program 1 name" and value "Abc", the row is "102","0","0","0","Program 1
     * name","Abc". Returns SUCCESS unless a binary side file fails to write.
     */
    public int exportItem(OutputStream stream, ItemList item) throws IOException {
        int result = 0;

        StringBuffer sb = new StringBuffer();

        sb.append("\"" + Integer.toString(getModuleId().value + item.id) + "\",");
        sb.append("\"" + "0" + "\",");
        sb.append("\"" + "0" + "\",");

        // With no value the type column falls back to TXT and the value column is left empty, so
        // import reads an empty string for that item.
        if (item.getValue(this) != null) {
            sb.append("\"" + Integer.toString(item.datatype) + "\",");
        } else {
            sb.append("\"" + TXT + "\",");
        }

        sb.append("\"" + item.key + "\",");

        if (item.getValue(this) != null) {
            if (item.datatype == TXT) {
                sb.append("\"" + item.getValue(this) + "\"\n");
            } else {
                // The CSV holds the absolute path in the files directory, while exportBinaryFile
                // writes the bytes under the bare name, which resolves to that same location.
                sb.append("\"" + getAbsolutePath(item.getValue(this)) + "\"\n");
                result = exportBinaryFile(item.getValue(this), item);
            }
        } else {
            sb.append("\"" + "\"\n");
        }

        Logger.i(TAG, sb.toString());

        stream.write(sb.toString().getBytes());

        sb.delete(0, sb.length());
        return result;
    }

    /**
     * Reads the file twice: acceptImport first counts valid rows and answers the request, then
     * each line is applied in order. An unreadable file still sends a response with an empty
     * result path and a count of 0.
     */
    private void doImport(SmartAppApplication app, String filePath) {

        acceptImport(app, filePath);

        String resultFilePath = "";
        int successCount = 0;
        try (BufferedReader reader = new BufferedReader(
                new FileReader(filePath))) {

            List<ImExportResult> resultList = new ArrayList<>();

            String line;
            while ((line = reader.readLine()) != null) {
                int result = doImportLine(line, resultList);
                // Counts lines whose own result is SUCCESS; later flushes may rewrite results in
                // the list but never change this count.
                if (result == 0) {
                    successCount++;
                }
            }

            // No result file is produced when no row matched an item, and the empty path tells the
            // receiver so.
            if (resultList.size() > 0) {
                resultFilePath = getAbsolutePath(IMPORT_RESULT_FILE_NAME);
                createImExportResultFile(IMPORT_RESULT_FILE_NAME, resultList);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        ImExportManager.sendImportResponse(app, getModuleId(), resultFilePath, successCount);
    }

    /**
     * Returns -1 for rows whose first column is not an id of this module, PART_FAILED for in-range
     * rows with fewer than six columns or no item, and otherwise the importItem result. Only the
     * sixth column, the value, is used; type and key come from the item itself.
     */
    private int doImportLine(String line, List<ImExportResult> resultList) {
        int ret = -1;
        String[] token = splitLineWithComma(line);

        int result = PART_FAILED;

        if (token[0] != null) {
            int prefid = 0;
            try {
                prefid = Integer.parseInt(token[0]);
            } catch (NumberFormatException e) {
                prefid = 0;
            }

            // CSV ids are offsets from the module value; e.g. 103 with module value 100 gives item
            // 3, while a non-numeric id parses to 0 and falls out of range.
            int itemid = prefid - getModuleId().value;
            if (itemid > 0 && itemid <= getItemCount()) {
                Logger.i(TAG, line);
                if (token.length > 5 && token[5] != null) {
                    ItemList item = getExportItem(itemid);
                    if (item != null) {
                        result = importItem(token[5], item);
                        resultList.add(new ImExportResult(getModuleId().value + itemid, result, item.key));
                        // Program items are buffered first, then every pending program is pushed
                        // to the manager and its result rows rewritten with the outcome.
                        if(!(item instanceof  DefaultItem)) {
                            flushProgramInfo(resultList);
                        }
                    }
                }
                ret = result;
            }
        }

        return ret;
    }

    /**
     * TXT items receive the column text directly; BIN items treat it as a path to open and hand
     * the stream to readData.
     */
    public int importItem(String data, ItemList item) {
        int result = SUCCESS;
        boolean ret = false;
        if (item.datatype == TXT) {
            ret = item.setValue(this, data);
            if (!ret) {
                result = PART_FAILED;
            }
        } else {
            // An empty path means the export had no side file for this item, so it counts as
            // success without reading anything.
            if (data.length() == 0) {
                ret = true;
            } else {
                InputStream stream;
                try {
                    stream = new FileInputStream(data);
                    ret = item.readData(this, stream);
                    stream.close();
                    if (!ret) {
                        result = PART_FAILED;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    result = PART_FAILED;
                }
            }
        }
        return result;
    }

    /**
     * Only counts the rows that fall in this module's id range and pass isValidateItemId; nothing
     * is applied here, and the response always carries SUCCESS with that count.
     */
    private void acceptImport(SmartAppApplication app, String filePath) {

        int count = 0;
        try (BufferedReader reader = new BufferedReader(
                new FileReader(filePath))) {

            String line;
            while ((line = reader.readLine()) != null) {
                String[] token = splitLineWithComma(line);
                if (token[0] != null) {
                    int prefid = 0;
                    try {
                        prefid = Integer.parseInt(token[0]);
                    } catch (NumberFormatException e) {
                        prefid = 0;
                    }

                    int itemid = prefid - getModuleId().value;
                    if (itemid > 0 && itemid <= getItemCount()) {
                        if (isValidateItemId(itemid)) {
                            count++;
                        }
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        ImExportManager.sendImportRequestRes(app, getModuleId(), SUCCESS, count);
    }

    /**
     * Each result becomes one line of three quoted columns: CSV id, result code and key.
     */
    public void createImExportResultFile(String fileName, List<ImExportResult> resultList) {
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                openFileOutput(fileName, 3)))) {

            StringBuffer sb = new StringBuffer();

            for (ImExportResult result : resultList) {
                sb.setLength(0);

                sb.append("\"").append(result.id).append("\",");
                sb.append("\"").append(result.result).append("\",");
                sb.append("\"").append(result.key).append("\"");

                bw.write(sb.toString());
                bw.newLine();
            }

            sb.delete(0, sb.length());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * PART_FAILED unless the item's writeData reports success; the stream is closed on every path.
     */
    private int exportBinaryFile(String fileName, ItemList item) {
        int result = PART_FAILED;
        OutputStream os = null;
        boolean ret = false;
        try {
            os = openFileOutput(fileName, 3);
            ret = item.writeData(this, os);
            if (ret) {
                result = SUCCESS;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Splits on commas followed by an even number of quotes up to the end of the line, so commas
     * inside quoted fields are kept. For "12","a,b" the first comma is followed by two quotes and
     * splits, the inner one by one quote and does not, giving 12 and a,b after the outer quotes
     * are stripped and doubled quotes collapsed to one. The -1 limit keeps trailing empty columns.
     * Returns null if any step throws.
     */
    public String[] splitLineWithComma(String line) {
        String[] arr = null;
        try {
            String[] cols = Pattern.compile(REGEX_CSV_COMMA).split(line, -1);
            arr = new String[cols.length];
            int len = cols.length;
            for (int i = 0; i < len; i++) {
                String col = cols[i].trim();

                Pattern sdqPattern = Pattern.compile(REGEX_SURROUND_DOUBLEQUATATION);
                Matcher matcher = sdqPattern.matcher(col);
                col = matcher.replaceAll("");

                Pattern dqPattern = Pattern.compile(REGEX_DOUBLEQUOATATION);
                matcher = dqPattern.matcher(col);
                col = matcher.replaceAll("\"");

                arr[i] = col;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    protected String getAbsolutePath(String fileName) {
        File f = new File(getFilesDir(), fileName);
        return f.getAbsolutePath();
    }

    /**
     * Carries the preference settings as a BIN side file; its text is read and written through the
     * subclass's getPreferenceSetting and setPreferenceSetting.
     */
    public class DefaultItem extends ItemList {

        public DefaultItem(Integer id) {
            super(id, BIN, "Default Setting");
        }

        @Override
        protected String getValue(ImExportService exec) {
            // Always non-null, so this item is always exported with a side file.
            return "export_default.csv";
        }

        @Override
        protected boolean writeData(ImExportService exec, OutputStream stream) {
            boolean result = false;
            String data = exec.getPreferenceSetting();
            if (data != null) {
                try {
                    stream.write(data.getBytes());
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected boolean setValue(ImExportService exec, String value) {
            // The value arrives through readData from the side file, so the inline text is
            // ignored.
            return true;
        }

        @Override
        protected boolean readData(ImExportService exec, InputStream stream) {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            boolean ret = true;
            try {
                // Only the first line of the side file is passed on; writeData emits the setting
                // with no line break of its own.
                String data = br.readLine();
                exec.setPreferenceSetting(data);
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
            return ret;
        }

    }

    /**
     * Same pattern as DefaultItem but for the customize setting, and on import it is followed by a
     * program-info flush, unlike DefaultItem.
     */
    public class CustomizeItem extends ItemList {

        public CustomizeItem(Integer id) {
            super(id, BIN, "Customize Setting");
        }

        @Override
        protected String getValue(ImExportService exec) {
            return "customize_setting.csv";
        }

        @Override
        protected boolean writeData(ImExportService exec, OutputStream stream) {
            boolean result = false;
            String data = exec.getCustomizeSetting();
            if (data != null) {
                try {
                    stream.write(data.getBytes());
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected boolean setValue(ImExportService exec, String value) {
            return true;
        }

        @Override
        protected boolean readData(ImExportService exec, InputStream stream) {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            boolean ret = true;
            try {
                String data = br.readLine();
                exec.setCustomizeSetting(data);
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
            return ret;
        }

    }


    /**
     * One exportable setting: id is the offset added to the module value, datatype is TXT or BIN,
     * and key labels the row in the data and result CSVs. getValue returns the inline text for TXT
     * or the side-file name for BIN, or null when there is nothing to export.
     */
    public abstract class ItemList {

        private final int id;
        private final int datatype;
        private final String key;

        ItemList(Integer id, Integer datatype, String key) {
            this.id = id;
            this.datatype = datatype;
            this.key = key;
        }

        public int getId() {
            return id;
        }

        public int getDataType() {
            return datatype;
        }

        public String getKey() {
            return key;
        }

        protected abstract String getValue(ImExportService exec);

        protected abstract boolean writeData(ImExportService exec, OutputStream stream);

        protected abstract boolean setValue(ImExportService exec, String value);

        protected abstract boolean readData(ImExportService exec, InputStream stream);

    }

    /**
     * Its value is added to item ids to form the ids written in every CSV.
     */
    protected abstract ImExportListener.ModuleID getModuleId();

    protected abstract int getItemCount();

    /**
     * May return null for an id in range; such ids are skipped on export and report PART_FAILED on
     * import.
     */
    protected abstract ItemList getExportItem(int itemId);

    protected abstract String getPreferenceSetting();

    protected abstract void setPreferenceSetting(String data);

    protected abstract String getCustomizeSetting();

    protected abstract void setCustomizeSetting(String data);

    protected abstract boolean isValidateItemId(int id);

    /**
     * result stays mutable so updateResultList can overwrite it after a program-info flush.
     */
    public static class ImExportResult {

        public ImExportResult(int id, int result, String key) {
            this.id = id;
            this.result = result;
            this.key = key;
        }

        int id;
        int result;
        String key;

    }

    protected abstract ProgramInfoManager getProgramInfoManager();

    /**
     * Text item for a program's name; a missing or empty name exports as an empty TXT value.
     */
    public class ProgramNameItem extends ItemList {

        private final int progNo;

        public ProgramNameItem(Integer id, int progNo) {
            super(id, TXT, String.format(Locale.ENGLISH, "Program %d name", progNo));
            this.progNo = progNo;
        }

        @Override
        protected String getValue(ImExportService exec) {
            Bundle info = exec.getProgramInfo(progNo);
            return info != null && !TextUtils.isEmpty(
                    info.getString("INFO_NAME")
            ) ? info.getString("INFO_NAME") : null;
        }

        @Override
        protected boolean writeData(ImExportService exec, OutputStream stream) {
            return true;
        }

        @Override
        protected boolean setValue(ImExportService exec, String value) {
            // Only buffers the name; it reaches the manager at the next flush.
            return exec.putProgramInfoName(progNo,value);
        }

        @Override
        protected boolean readData(ImExportService exec, InputStream stream) {
            return true;
        }
    }

    /**
     * Carries a program's data string as a side file named by program number, exported only when
     * the data is non-empty.
     */
    public class ProgramDataItem extends ItemList {

        private final int progNo;

        public ProgramDataItem(Integer id, int progNo) {
            super(id, BIN, String.format(Locale.ENGLISH, "Program %d data", progNo));
            this.progNo = progNo;
        }

        @Override
        protected String getValue(ImExportService exec) {
            Bundle info = exec.getProgramInfo(progNo);
            return info != null && !TextUtils.isEmpty(
                    info.getString("INFO_DATA")
            ) ? String.format(Locale.ENGLISH, "export_program%d_data.bin", progNo) : null;
        }

        @Override
        protected boolean writeData(ImExportService exec, OutputStream stream) {
            boolean result = false;
            Bundle info = exec.getProgramInfo(progNo);
            if(info != null) {
                String data = info.getString("INFO_DATA");
                if(data != null) {
                    try {
                        stream.write(data.getBytes());
                        result = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected boolean setValue(ImExportService exec, String value) {
            return true;
        }

        @Override
        protected boolean readData(ImExportService exec, InputStream stream) {
            boolean ret = false;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(stream));
                // Only the first line is kept, matching writeData, which writes the string as is.
                String data = br.readLine();
                ret = exec.putProgramInfoData(progNo, data);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ProgramInfoException e) {
                e.printStackTrace();
            } finally {
                if(br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Carries a program's icon bytes as a side file, exported only when an icon exists.
     */
    public class ProgramIconItem extends ItemList {

        private final int progNo;

        public ProgramIconItem(Integer id, int progNo) {
            super(id, BIN, String.format(Locale.ENGLISH, "Program %d icon", progNo));
            this.progNo = progNo;
        }

        @Override
        protected String getValue(ImExportService exec) {
            Bundle info = exec.getProgramInfo(progNo);
            return info != null && info.getByteArray("INFO_ICON") != null
                    ? String.format(Locale.ENGLISH, "export_program%d_icon.bin", progNo) : null;
        }

        @Override
        protected boolean writeData(ImExportService exec, OutputStream stream) {
            boolean result = false;
            Bundle info = exec.getProgramInfo(progNo);
            if(info != null) {
                byte[] data = info.getByteArray("INFO_ICON");
                if(data != null) {
                    try {
                        stream.write(data);
                        result = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A missing icon still counts as a successful write, leaving an empty side
                    // file.
                    result = true;
                }
            }

            return result;
        }

        @Override
        protected boolean setValue(ImExportService exec, String value) {
            return true;
        }

        @Override
        protected boolean readData(ImExportService exec, InputStream stream) {
            boolean ret = false;
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();
                byte[] buff = new byte[512];
                int length;
                // Copies the whole stream in 512-byte chunks; an empty file yields an empty array,
                // which putProgramInfoIcon ignores while still reporting success.
                while((length = stream.read(buff)) > -1) {
                    bos.write(buff, 0, length);
                }
                ret = exec.putProgramInfoIcon(progNo, bos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Serves the cached Bundle when its "INFO_ID" matches progNo, else fetches from the manager. A
     * null fetch is replaced by an empty Bundle so "no info" is cached too. Returns null when the
     * manager is closed or the fetch throws, in which case the previous cache is kept.
     */
    private Bundle getProgramInfo(int progNo) {
        Bundle result = null;
        if(mProgramInfoManager != null) {
            if(mProgramInfoCache != null
                    && mProgramInfoCache.getInt("INFO_ID", 0) == progNo) {
                result = mProgramInfoCache;
            } else {
                try {
                    mProgramInfoCache = mProgramInfoManager.getParams(progNo);
                    if(mProgramInfoCache == null) {
                        mProgramInfoCache = new Bundle();
                    }
                    mProgramInfoCache.putInt("INFO_ID", progNo);
                    result = mProgramInfoCache;
                } catch (ProgramInfoException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private boolean putProgramInfoName(int progNo, String value) {
        boolean result = false;

        Bundle info = getBufferdProgramInfo(progNo);
        if(info != null) {
            // An empty name leaves the buffer untouched but still succeeds, so an empty exported
            // value does not overwrite the stored name.
            if(!TextUtils.isEmpty(value)) {
                info.putString("INFO_NAME", value);
            }
            result = true;
        }

        return result;
    }

    private boolean putProgramInfoIcon(int progNo, byte[] byteArray) {
        boolean result = false;

        Bundle info = getBufferdProgramInfo(progNo);
        if(info != null) {
            if(byteArray != null && byteArray.length > 0) {
                info.putByteArray("INFO_ICON", byteArray);
            }
            result = true;
        }

        return result;
    }

    private boolean putProgramInfoData(int progNo, String data) throws ProgramInfoException {
        boolean result = false;

        Bundle info = getBufferdProgramInfo(progNo);
        if(info != null) {
            if(!TextUtils.isEmpty(data)) {
                info.putString("INFO_DATA", data);
            }
            result = true;
        }

        return result;
    }

    /**
     * Creates one buffer Bundle per program on first use; returns null while the manager is
     * unavailable, which makes every put report failure.
     */
    private Bundle getBufferdProgramInfo(int progNo) {
        Bundle info = null;

        if(mProgramInfoManager != null) {
            info = mProgramInfoBuffer.get(progNo);
            if(info == null) {
                info = new Bundle();
                mProgramInfoBuffer.put(progNo, info);
            }

        }

        return info;
    }

    private void flushProgramInfo(List<ImExportResult> resultList) {
        // Iterates over a copy because updateProgramInfo removes entries from the buffer during
        // the loop.
        Set<Integer> set = new HashSet<>(mProgramInfoBuffer.keySet());
        for(int progNo : set) {
            int result = updateProgramInfo(progNo);
            updateResultList(progNo, resultList, result);
        }
    }

    /**
     * Updates the stored entry with the buffered fields plus a fresh update time and drops the
     * buffer on success. With error code -2 it registers the entry once both name and data are
     * buffered; until then it reports SUCCESS and keeps buffering so later rows can complete it.
     * Any other failure keeps the buffer and reports PART_FAILED, so the next flush retries it.
     */
    private int updateProgramInfo( int progNo) {
        int result = PART_FAILED;

        if(mProgramInfoManager == null) {
            Logger.e(TAG, "ProgramInfoManager is null.");
        } else {
            Bundle info = mProgramInfoBuffer.get(progNo);
            if(info != null) {
                try {
                    info.putLong("INFO_UPDATE_TIME", System.currentTimeMillis());
                    mProgramInfoManager.update(progNo, info);
                    mProgramInfoBuffer.remove(progNo);
                    result = SUCCESS;
                } catch (ProgramInfoException e) {
                    // No stored entry yet: register it once name and data are buffered
                    if(e.getCode() == -2) {
                        if(info.containsKey("INFO_NAME")
                                && info.containsKey("INFO_DATA")) {
                            try {
                                info.putLong("INFO_CREATE_TIME", System.currentTimeMillis());
                                info.putLong("INFO_UPDATE_TIME", System.currentTimeMillis());
                                mProgramInfoManager.regist(progNo, info);
                                mProgramInfoBuffer.remove(progNo);
                                result = SUCCESS;
                            } catch (ProgramInfoException e1) {
                            }
                        } else {
                            result = SUCCESS;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Rewrites the result of every row belonging to progNo, so the result file reflects the latest
     * flush rather than the per-item outcome.
     */
    private void updateResultList(int progNo, List<ImExportResult> resultList, int result) {
        for(ImExportResult item : resultList) {
            int itemid = item.id - getModuleId().value;
            // Program number that the item belongs to
            int no = ((itemid - 2) / 3) + 1;
            if(no == progNo) {
                item.result = result;
            }
        }
    }

}
