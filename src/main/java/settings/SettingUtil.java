package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;

/**
 * The user's settings, stored in the "setting" preferences.
 */
public class SettingUtil {

    private static SharedPreferences prefs() {
        return BaseApplication.instance.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** Play over mobile data: 1 on, 2 off, 0 never set. */
    public static int getMobilePlaySetting() {
        return prefs().getInt("mobile_play", 0);
    }

    public static void setMobilePlaySetting(int value) {
        prefs().edit().putInt("mobile_play", value).apply();
    }
}
