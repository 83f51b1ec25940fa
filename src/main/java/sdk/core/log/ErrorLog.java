package sdk.core.log;

import android.util.Log;

public class ErrorLog {
    /** Writes an error line to the Android log. */
    public static void write(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
