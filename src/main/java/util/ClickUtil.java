package util;

import android.os.SystemClock;

public class ClickUtil {
    private static final long INTERVAL = 500L;
    private static long lastClick = -INTERVAL;

    /** True when the previous accepted click was less than 500 ms ago; such a click is ignored. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
