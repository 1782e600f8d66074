package util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.BaseApplication;

import java.io.Serializable;

import network.MessageService;
import network.ServerApi;

/**
 * The app's local broadcasts, all over one LocalBroadcastManager, and the shelf's change hooks.
 */
public class ShelfTracker {

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(BaseApplication.instance);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if (receiver != null) manager().unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        manager().sendBroadcast(intent);
    }

    /**
     * A worker's result: KEY_WORKER_FLAG, KEY_WORKER_DATA and KEY_WORKER_DATA_2 are put when given
     * (flag and data2 -1, data null: not given).
     */
    public static void sendWorkerResult(String action, int flag, Serializable data, int data2) {
        Intent intent = new Intent(action);
        if (flag != -1) intent.putExtra("KEY_WORKER_FLAG", flag);
        if (data != null) intent.putExtra("KEY_WORKER_DATA", data);
        if (data2 != -1) intent.putExtra("KEY_WORKER_DATA_2", data2);
        sendBroadcast(intent);
    }

    /**
     * Reloads the user for the personal page (after a payment); it hears the result as
     * personal_user_info_success / _fail. showError is not used: a failure only stops its refresh.
     */
    public static void notifyPersonalRefresh(boolean showError) {
        BaseApplication.instance.executor.execute(() -> ServerApi.fetchUserInfo(null, new network.ApiCallback() {
            @Override
            public void onSuccess(String body, java.util.Map<String, String> headers) {
                MessageService.handleResponse(80, body, headers);
            }

            @Override
            public void onError(Throwable error) {
                sendBroadcast(new Intent("personal_user_info_fail"));
            }
        }));
    }

    /** A book left the shelf; its stored data is deleted next (onItemDeleted). */
    public static void onBookRemoved(int bookId) {
    }

    /** A set left the shelf; its stored data is deleted next (onItemDeleted). */
    public static void onSeriesRemoved(int seriesId) {
    }

    /** The shelf's book list changed on screen; nothing else shows it. */
    public static void onBooksChanged() {
    }

    /**
     * A removed item's stored data is gone (runs on the executor): the pages that show shelf
     * state reload it, without redrawing the message list.
     */
    public static void onItemDeleted() {
        Intent intent = new Intent("update_item_success");
        intent.putExtra("UPDATE_ITEM_LIST_SUCCESS_NOT_REFRESH_VIEW", true);
        sendBroadcast(intent);
    }
}
