/*
 * Keeps one shared instance that writes and deletes rows of the read_record table, each row keyed
 * by the signed-in user's id, the item id and the item type.
 */
package record;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.HLSDatabase;

import model.ShelfItem;

/** The signed-in user's read records: the items opened in the reader. */
public class ReadRecordManager {
    private static final ReadRecordManager INSTANCE = new ReadRecordManager();

    public static ReadRecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * Inserts a row for the current user; with CONFLICT_IGNORE, a row that the table's constraints
     * reject as a duplicate is skipped rather than throwing an error.
     */
    public void addRecord(int itemId, int type) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", BaseApplication.instance.getUser().id);
        cv.put("item_id", itemId);
        cv.put("type", type);
        HLSDatabase.get().insertWithOnConflict("read_record", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Removes the item's record; true when it had one. */
    public boolean removeRecord(ShelfItem item) {
        return HLSDatabase.get().delete("read_record", "user_id=? AND item_id=? AND type=?", new String[]{
                String.valueOf(BaseApplication.instance.getUser().id), String.valueOf(item.book.id), String.valueOf(item.type)}) > 0;
    }
}
