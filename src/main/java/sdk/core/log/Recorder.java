package sdk.core.log;

import com.lanvilor.qrcode.common.util.ContextManager;
import com.lanvilor.qrcode.common.util.sharedpreference.SharedPreferencesUtil;

public class Recorder {
    /** The SharedPreferences file the records are kept in. */
    public static final String PREFS_NAME = "sdk_core_recorder";

    /** Keeps the value under the key in the app's SharedPreferences. */
    public static void record(String key, String value) {
        SharedPreferencesUtil.putStringValue(ContextManager.getApplicationContext(), PREFS_NAME, key, value);
    }
}
