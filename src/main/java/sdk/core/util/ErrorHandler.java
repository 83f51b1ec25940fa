package sdk.core.util;

import android.util.Log;

import sdk.core.log.ErrorLog;

public class ErrorHandler {
    private static final String TAG = "ErrorHandler";

    /** Writes the throwable and its stack to the error log; nothing is rethrown. */
    public static void handle(Throwable t) {
        ErrorLog.write(TAG, Log.getStackTraceString(t));
    }
}
