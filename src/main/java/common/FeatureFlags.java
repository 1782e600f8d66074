package common;

import com.bravano.vvportal.BaseApplication;
import com.publish.app.R;

/**
 * The app edition's feature switches (dictionary = the dictionary edition, bools_personal.xml):
 * resource booleans, each overridable by the system property
 * "portal.&lt;name&gt;" (as ServerApi's base address is).
 */
public class FeatureFlags {

    public static boolean isDictEnabled() {
        return flag("dict", R.bool.mode_dict);
    }

    public static boolean isRestricted() {
        return flag("restricted", R.bool.feature_restricted);
    }

    public static boolean isCourseEnabled() {
        return flag("course", R.bool.feature_course);
    }

    private static boolean flag(String name, int res) {
        String value = System.getProperty("portal." + name);
        return value != null ? Boolean.parseBoolean(value) : BaseApplication.instance.getResources().getBoolean(res);
    }
}
