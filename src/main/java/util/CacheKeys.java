package util;

/** Cache keys of loaded images. */
public class CacheKeys {
    public static String keyOf(String path) {
        return path == null ? "" : Integer.toHexString(path.hashCode());
    }
}
