package storage;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;

import database.DbManager;
import model.ShelfItem;
import util.ShelfTracker;

/** The signed-in user's stored shelf rows (table shelf). */
public class ShelfPersistence {
    private static final String WHERE = "user_id=? AND item_id=? AND type=?";

    private static String user() {
        return String.valueOf(BaseApplication.instance.getUser().id);
    }

    private static String[] key(ShelfItem item) {
        return new String[]{user(), String.valueOf(item.book.id), String.valueOf(item.type)};
    }

    private static SQLiteDatabase db() {
        return DbManager.getInstance().getDb();
    }

    /** Stores the item's current state in its row (an item no longer stored stays out). */
    public static void save(ShelfItem item) {
        ContentValues cv = new ContentValues();
        cv.put("top", item.top ? 1 : 0);
        cv.put("json", item.toJson().toString());
        db().update("shelf", cv, WHERE, key(item));
    }

    public static void clear() {
        db().delete("shelf", "user_id=?", new String[]{user()});
    }

    /** Takes the item off the stored shelf; the shelf reloads. */
    public static void removeFromShelf(ShelfItem item) {
        db().delete("shelf", WHERE, key(item));
        ShelfTracker.sendBroadcast(new Intent("rec_refresh_data_to_bs"));
    }

    /** Pins the item to the top of the shelf, or unpins it; the shelf reloads. */
    public static void toggleTop(ShelfItem item) {
        item.top = !item.top;
        save(item);
        ShelfTracker.sendBroadcast(new Intent("rec_refresh_data_to_bs"));
    }
}
