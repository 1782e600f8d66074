/*
 * Writes error-level entries under one tag; logException also records the throwable's stack trace.
 */
package log;

import android.util.Log;

/**
 * The app's log.
 */
public class LogUtil {
    private static final String TAG = "vvportal";

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
