package helper;

import common.FeatureFlags;

public class IconTools {
    /** A restricted edition shows the default head and offers no head change. */
    public static boolean useDefaultHead() {
        return FeatureFlags.isRestricted();
    }
}
