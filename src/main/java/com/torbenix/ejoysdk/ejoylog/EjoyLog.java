package com.torbenix.ejoysdk.ejoylog;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.LuaCall;
import com.torbenix.ejoysdk.utils.JsonUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the SDK's log lines (LogUtil) to files under the app's storage once a log is opened.
 * Config: {"dir": folder (default files/ejoylog), "debug": also write debug lines}.
 * SCROLL_LOG_FILE starts a new file; files are named by their start time.
 */
public class EjoyLog {

    public static boolean ejoysdkDebuggable;

    private static final SimpleDateFormat sTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static File sDir;
    private static File sFile;
    private static Writer sWriter;

    public static void openLogWithConfig(int cbid, JSONObject params, byte[] chunk) {
        openLog(params);
        getCurrnetLogFile(cbid, params, chunk);
    }

    public static void getCurrnetLogFile(int cbid, JSONObject params, byte[] chunk) {
        File file;
        synchronized (EjoyLog.class) {
            file = sWriter == null ? null : sFile;
        }
        LuaCall.onAsyncCallResponse(cbid, file == null ? JsonUtil.error("log is not open") : JsonUtil.value(file.getAbsolutePath()), null);
    }

    public static void getLogFiles(int cbid, JSONObject params, byte[] chunk) {
        File[] files;
        synchronized (EjoyLog.class) {
            files = sDir == null ? null : sDir.listFiles();
        }
        if (files == null) {
            LuaCall.onAsyncCallResponse(cbid, JsonUtil.error("log is not open"), null);
            return;
        }
        Arrays.sort(files);
        JSONArray paths = new JSONArray();
        for (File f : files) {
            paths.put(f.getAbsolutePath());
        }
        LuaCall.onAsyncCallResponse(cbid, JsonUtil.value(paths), null);
    }

    public static synchronized void openLog(JSONObject params) {
        closeWriter();
        String dir = params.optString("dir");
        sDir = dir.isEmpty() ? new File(EjoySDK.getInstance().getCtx().getFilesDir(), "ejoylog") : new File(dir);
        ejoysdkDebuggable = params.optBoolean("debug", ejoysdkDebuggable);
        openWriter();
    }

    public static synchronized void flush() {
        if (sWriter != null) {
            try {
                sWriter.flush();
            } catch (IOException e) {
                closeWriter();
            }
        }
    }

    public static synchronized void scrollFileName() {
        if (sWriter != null) {
            closeWriter();
            openWriter();
        }
    }

    /**
     * Called by LogUtil for every line; level is one of D, I, W, E. Debug lines are written only
     * when the log was opened with debug.
     */
    public static synchronized void write(String level, String tag, String msg) {
        if (sWriter == null || ("D".equals(level) && !ejoysdkDebuggable)) {
            return;
        }
        try {
            sWriter.write(sTimeFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            closeWriter();
        }
    }

    private static void openWriter() {
        sDir.mkdirs();
        long time = System.currentTimeMillis();
        File file;
        do {
            file = new File(sDir, "ejoylog_" + time++ + ".log");
        } while (file.exists());
        try {
            sWriter = new BufferedWriter(new FileWriter(file));
            sFile = file;
        } catch (IOException e) {
            android.util.Log.e("EjoyLog", "can't open " + file + ": " + e);
        }
    }

    private static void closeWriter() {
        if (sWriter != null) {
            try {
                sWriter.close();
            } catch (IOException e) {
                // the lines kept in the buffer are lost with the file
            }
            sWriter = null;
        }
    }
}
