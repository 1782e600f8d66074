package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.BaseApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import util.CacheKeys;

/**
 * Loads images from an address (http) or a file into Bitmaps on the executor, with a memory cache;
 * the callbacks run on the main thread.
 */
public class ImageLoader {
    public abstract static class LoadCallback {
        public void onPreload(Bitmap bitmap) {
        }

        public abstract void onLoaded(Bitmap bitmap);

        public void onError() {
        }

        public void onCancel() {
        }
    }

    /** How a user head is shown: the placeholder while loading and when there is none. */
    public static class Options {
        public final int placeholder;

        public Options(int placeholder) {
            this.placeholder = placeholder;
        }
    }

    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The latest load of each owner (e.g. an ImageView); an older one ends with onCancel. */
    private static final Map<Object, String> owners = new WeakHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    /**
     * @param owner   a newer load for the same owner cancels this one (nullable)
     * @param timeout connect and read timeout in seconds
     * @param tries   attempts for an address
     * @param config  bitmap config, null for the default
     */
    public static void load(String path, String key, boolean useCache, Object owner, int timeout, int tries, Bitmap.Config config, LoadCallback cb) {
        if (TextUtils.isEmpty(path)) {
            cb.onError();
            return;
        }
        Bitmap cached = useCache ? cache.get(key) : null;
        if (owner != null) owners.put(owner, key);
        if (cached != null) {
            cb.onLoaded(cached);
            return;
        }
        BaseApplication.instance.executor.execute(() -> {
            Bitmap bitmap = null;
            for (int i = 0; i < Math.max(1, tries) && bitmap == null; i++) bitmap = decode(path, timeout, config);
            Bitmap result = bitmap;
            main.post(() -> {
                if (owner != null && !key.equals(owners.get(owner))) {
                    cb.onCancel();
                } else if (result == null) {
                    cb.onError();
                } else {
                    if (useCache) cache.put(key, result);
                    cb.onLoaded(result);
                }
            });
        });
    }

    private static Bitmap decode(String path, int timeout, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (config != null) opts.inPreferredConfig = config;
        if (!path.startsWith("http")) return BitmapFactory.decodeFile(path, opts);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in, null, opts);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The signed-in user's head image address. */
    public static String getUserHeadUrl() {
        return BaseApplication.instance.getUser().headUrl;
    }

    /** Shows the user head from its address or file, the placeholder when there is none or it fails. */
    public static void loadUserHead(Options options, Fragment fragment, ImageView view, String url) {
        view.setImageResource(options.placeholder);
        if (TextUtils.isEmpty(url)) return;
        load(url, CacheKeys.keyOf(url), false, view, 30, 1, null, new LoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (fragment.isAdded()) view.setImageBitmap(bitmap);
            }
        });
    }
}
