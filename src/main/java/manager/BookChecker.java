/*
 * Both shelf fetches go through fetchShelf, whose reply is handled on the app executor. There
 * saveShelf rewrites the user's shelf rows in one transaction, and done or failed then runs on
 * that worker thread. Deletion asks the server first, removes the row only when the reply code is
 * 1, and then broadcasts through ShelfTracker. Failures are reported as bs_fail with a flag, which
 * is 71 for both shelf fetches.
 */
package manager;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import database.DbManager;
import database.DbSession;
import log.LogUtil;
import model.BookState;
import model.ShelfItem;
import network.ApiCallback;
import network.ApiResponse;
import network.ServerApi;
import util.ShelfTracker;

/**
 * The bookshelf's server work: the shelf into the database, and deleting a shelf item.
 */
public class BookChecker {

    /** The signed-in (or guest) user's shelf into the database, then done; failure: bs_fail 71. */
    public static void requestBookshelf(String tag, Runnable done, ArrayList<ShelfItem> shown) {
        // The user id comes from ServerApi.userId(). The shown items let on-screen download state
        // override the stored rows.
        fetchShelf(ServerApi.userId(), tag, shown, done, BookChecker::fetchFailed);
    }

    /** The guest's shelf (user 0) into the database, then done; failure: bs_fail 71. */
    public static void requestGuestBookshelf(String tag, Runnable done) {
        // No shown items are passed, so kept state comes only from the stored rows.
        fetchShelf(0, tag, null, done, BookChecker::fetchFailed);
    }

    private static void fetchFailed() {
        ShelfTracker.sendWorkerResult("bs_fail", 71, null, -1);
    }

    /** Download progress applies to items not yet downloaded. */
    public static boolean canUpdateItem(ShelfItem item) {
        return item.book.downloadStatus != 3;
    }

    /**
     * Deletes the item on the server, then from the database; bs_success with the flag, the
     * item's id and type, or bs_fail with the flag.
     */
    public static void deleteBookshelfItem(final int flag, final int itemId, final int type, final int userId) {
        ServerApi.deleteShelfItem(itemId, type, userId, new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                // The reply check and the row delete run on the executor, not on the callback's
                // thread.
                BaseApplication.instance.executor.execute(() -> {
                    if (ApiResponse.code(body) != 1) {
                        // A reply code other than 1 is routed to onError, so it reports bs_fail
                        // the same way a network failure does.
                        onError(new Exception(body));
                        return;
                    }
                    // Uses getDb rather than openDatabase, so this delete leaves the session count
                    // unchanged.
                    DbManager.getInstance().getDb().delete("shelf", "user_id=? AND item_id=? AND type=?",
                            new String[]{"" + userId, "" + itemId, "" + type});
                    Intent intent = new Intent("bs_success");
                    intent.putExtra("KEY_WORKER_FLAG", flag);
                    intent.putExtra("KEY_BOOKSHELF_ITEM_ID", itemId);
                    intent.putExtra("KEY_BOOKSHELF_TYPE", type);
                    ShelfTracker.sendBroadcast(intent);
                });
            }

            @Override
            public void onError(Throwable error) {
                ShelfTracker.sendWorkerResult("bs_fail", flag, null, -1);
            }
        });
    }

    /**
     * Replaces the user's stored shelf with the server's; an item keeps its pin and its download
     * state (from the shown items, else from the stored row). Runs done or failed.
     */
    public static void fetchShelf(final int userId, String tag, final ArrayList<ShelfItem> shown,
                                  final Runnable done, final Runnable failed) {
        ServerApi.getShelf(userId, tag, new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                BaseApplication.instance.executor.execute(() -> {
                    if (saveShelf(userId, body, shown)) done.run();
                    else failed.run();
                });
            }

            @Override
            public void onError(Throwable error) {
                // A network failure skips the database entirely, so the stored rows stay as they
                // were.
                failed.run();
            }
        });
    }

    private static boolean saveShelf(int userId, String body, ArrayList<ShelfItem> shown) {
        // Paired with closeDatabase in the outer finally, so every exit, including an early false,
        // lowers the count again.
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            JSONObject reply = new JSONObject(body);
            // A code other than 1 returns false before anything is read or written, and a missing
            // code throws and is caught below.
            if (reply.getInt("code") != 1) return false;
            JSONArray list = reply.getJSONArray("data");
            SQLiteDatabase db = session.getDb();
            String[] user = {"" + userId};
            Map<String, ShelfItem> old = new HashMap<>();
            try (Cursor c = db.rawQuery("SELECT json, top FROM shelf WHERE user_id=?", user)) {
                while (c.moveToNext()) {
                    ShelfItem s = ShelfItem.fromJson(new JSONObject(c.getString(0)));
                    s.top = c.getInt(1) == 1;
                    // The key joins book id and type with a colon, so book 42 of type 2 becomes
                    // "42:2". This matches the table's key within one user.
                    old.put(s.book.id + ":" + s.type, s);
                }
            }
            if (shown != null) {
                for (ShelfItem s : shown) {
                    ShelfItem o = old.get(s.book.id + ":" + s.type);
                    // A shown item's book state replaces the stored one, so on-screen download
                    // progress wins. Shown items with no stored row are ignored.
                    if (o != null) o.book = s.book;
                }
            }
            db.beginTransaction();
            try {
                // All of the user's rows are removed first, so items the server no longer lists
                // disappear. Duplicate entries in the reply collapse through CONFLICT_REPLACE, and
                // the last one wins.
                db.delete("shelf", "user_id=?", user);
                for (int i = 0; i < list.length(); i++) {
                    ShelfItem s = ShelfItem.fromJson(list.getJSONObject(i));
                    ShelfItem o = old.get(s.book.id + ":" + s.type);
                    if (o != null) {
                        // Only download status, download progress and the pin carry over; every
                        // other field comes from the server. Items that are new to the shelf keep
                        // whatever fromJson gave them.
                        BookState b = o.book;
                        s.book.downloadStatus = b.downloadStatus;
                        s.book.downloadProgress = b.downloadProgress;
                        s.top = o.top;
                    }
                    ContentValues v = new ContentValues();
                    v.put("user_id", userId);
                    v.put("item_id", s.book.id);
                    v.put("type", s.type);
                    v.put("top", s.top ? 1 : 0);
                    v.put("json", s.toJson().toString());
                    db.insertWithOnConflict("shelf", null, v, SQLiteDatabase.CONFLICT_REPLACE);
                }
                // The sync time is stamped only for the current user's shelf, so a guest fetch
                // made while signed in leaves it unchanged.
                if (userId == ServerApi.userId()) session.setSyncTime(ServerApi.KIND_SHELF);
                db.setTransactionSuccessful();
            } finally {
                // If setTransactionSuccessful was never reached, for example because an item in
                // the reply is malformed, the delete is rolled back and the old shelf stays.
                db.endTransaction();
            }
            return true;
        } catch (Exception e) {
            // Any JSON or database failure is logged and returns false, so the caller runs failed.
            LogUtil.logException(e);
            return false;
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }
}
