/*
 * Edits the shelf and message tables through DbManager's database. Each shelf row is keyed by user
 * id, item id and type, and holds the item's state as JSON. removeBooks and resetState key rows to
 * the signed-in user, while addToShelf and deleteMessage take the user id as a parameter. Only
 * addToShelf sends a broadcast.
 */
package updater;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;

import org.json.JSONObject;

import java.util.ArrayList;

import database.DbManager;
import model.BookDetail;
import model.ShelfItem;
import util.ShelfTracker;

/** Changes to stored shelf rows and messages. */
public class ShelfUpdater {
    private static SQLiteDatabase db() {
        return DbManager.getInstance().getDb();
    }

    private static String user() {
        return String.valueOf(BaseApplication.instance.getUser().id);
    }

    /**
     * Deletes each item's row with its own statement; an empty list deletes nothing, and no reload
     * is broadcast.
     */
    public static void removeBooks(ArrayList<ShelfItem> items) {
        for (ShelfItem item : items) {
            db().delete("shelf", "user_id=? AND item_id=? AND type=?", new String[]{user(), String.valueOf(item.book.id), String.valueOf(item.type)});
        }
    }

    /** The set's count of new items is seen: it goes back to 0 in its stored row. */
    public static void resetState(int id) {
        // Type 2 is a book set, so only a set's row is read; the same key array is then reused for
        // the update.
        String[] key = {user(), String.valueOf(id), "2"};
        try (Cursor c = db().rawQuery("SELECT json FROM shelf WHERE user_id=? AND item_id=? AND type=?", key)) {
            // With no stored row for this set, there is nothing to reset.
            if (!c.moveToFirst()) return;
            ShelfItem item = ShelfItem.fromJson(new JSONObject(c.getString(0)));
            ((BookDetail) item.book).newCount = 0;
            ContentValues cv = new ContentValues();
            cv.put("json", item.toJson().toString());
            db().update("shelf", cv, "user_id=? AND item_id=? AND type=?", key);
        } catch (Exception e) {
            // A JSON failure, or a book that is not a BookDetail, ends up here and is only logged;
            // the row is left unchanged.
            log.LogUtil.logException(e);
        }
    }

    /** Puts a book on the user's stored shelf (kept when already there); the shelf reloads. */
    public static void addToShelf(int userId, int itemId, int shelfType, int groupId, String groupKey, String itemKey, String name) {
        // Builds a book item (type 1) that is marked as added and opens in the reader (openType
        // 2).
        ShelfItem item = new ShelfItem();
        item.type = 1;
        BookDetail book = new BookDetail();
        book.id = itemId;
        book.name = name;
        book.shelfType = shelfType;
        book.openType = 2;
        book.addedToShelf = true;
        book.groupId = groupId;
        book.groupKey = groupKey;
        book.itemKey = itemKey;
        item.book = book;
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("item_id", itemId);
        cv.put("type", item.type);
        cv.put("json", item.toJson().toString());
        db().insertWithOnConflict("shelf", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        ShelfTracker.sendBroadcast(new Intent("add_coll_to_bs"));
    }

    public static void deleteMessage(int id, int userId) {
        db().delete("message", "id=? AND user_id=?", new String[]{String.valueOf(id), String.valueOf(userId)});
    }
}
