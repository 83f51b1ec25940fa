package sdk.core.log;

import android.content.Context;

import com.lanvilor.qrcode.common.util.ContextManager;

public class Recorder {
    /** The SharedPreferences file the records are kept in. */
    public static final String PREFS_NAME = "sdk_core_recorder";

    /** Keeps the value under the key in the app's SharedPreferences. */
    public static void record(String key, String value) {
        ContextManager.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}
