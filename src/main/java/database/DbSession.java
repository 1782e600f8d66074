package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * An open session on the app's database.
 */
public class DbSession {
    private final SQLiteDatabase db;

    DbSession(SQLiteDatabase db) {
        this.db = db;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /** When that kind of data was last refreshed (epoch ms), 0 for never. */
    public long getSyncTime(int kind) {
        try (Cursor c = db.rawQuery("SELECT time FROM sync_time WHERE kind=?", new String[]{"" + kind})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public void setSyncTime(int kind) {
        ContentValues v = new ContentValues();
        v.put("kind", kind);
        v.put("time", System.currentTimeMillis());
        db.insertWithOnConflict("sync_time", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
