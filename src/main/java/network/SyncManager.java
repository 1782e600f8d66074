package network;

import java.util.Map;

import manager.BookChecker;
import util.ShelfTracker;

/**
 * Brings the app's data up to date after a change of account: the app info, then the shelf
 * (whose pages hear rec_refresh_data_to_bs). isBusy: the last start found a sync still running;
 * hasPending: the last sync could not run or failed, and is still to be done.
 */
public class SyncManager {

    private static boolean running, busy, pending;

    public static synchronized void start() {
        busy = running;
        if (running) return;
        if (!ServerApi.isNetworkAvailable()) {
            pending = true;
            return;
        }
        running = true;
        ServerApi.fetchAppInfo(new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                BookChecker.fetchShelf(ServerApi.userId(), null, null, () -> {
                    ShelfTracker.sendBroadcast(new android.content.Intent("rec_refresh_data_to_bs"));
                    finish(false);
                }, () -> finish(true));
            }

            @Override
            public void onError(Throwable error) {
                finish(true);
            }
        });
    }

    static synchronized void finish(boolean failed) {
        running = false;
        pending = failed;
    }

    public static synchronized boolean isBusy() {
        return busy;
    }

    public static synchronized boolean hasPending() {
        return pending;
    }
}
