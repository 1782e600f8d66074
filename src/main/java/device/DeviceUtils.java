/*
 * Reads the application's current Configuration on every call, so the answers follow rotation. A
 * tablet has a smallest width of at least 600dp and a large tablet at least 720dp, so every large
 * tablet is also a tablet.
 */
package device;

import android.content.res.Configuration;

import com.bravano.vvportal.BaseApplication;

/** The device's size class and orientation. */
public class DeviceUtils {
    private static Configuration config() {
        return BaseApplication.instance.getResources().getConfiguration();
    }

    public static boolean isTablet() {
        return config().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeTablet() {
        return config().smallestScreenWidthDp >= 720;
    }

    public static boolean isLandscape() {
        return config().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
