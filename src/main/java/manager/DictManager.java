package manager;

import common.FeatureFlags;

public class DictManager {
    /** The dictionary feature, as the app's feature flags say. */
    public static boolean isEnabled() {
        return FeatureFlags.isDictEnabled();
    }
}
