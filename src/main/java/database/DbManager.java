/*
 * Keeps one SQLiteOpenHelper for vvportal.db, which each init replaces, and creates its five
 * tables at version 1. openDatabase counts callers and hands every one of them the same DbSession
 * on the writable database. closeDatabase only lowers that count and never goes below zero; it
 * does not close the database or drop the session.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database "vvportal.db": the shelf, messages, purchases, read records and the
 * last refresh time of each kind of data. openDatabase/closeDatabase count the users of a session.
 */
public class DbManager extends SQLiteOpenHelper {

    private static DbManager instance;
    private int openCount;
    private DbSession session;

    private DbManager(Context context) {
        super(context, "vvportal.db", null, 1);
    }

    /** Called by the application once it is created. */
    public static synchronized void init(Context context) {
        // Closes the previous helper before a repeated init replaces it.
        if (instance != null) instance.close();
        instance = new DbManager(context.getApplicationContext());
    }

    public static synchronized DbManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows are keyed by user, item and type, so an insert with CONFLICT_REPLACE overwrites the
        // existing entry for that triple.
        db.execSQL("CREATE TABLE shelf(user_id INTEGER, item_id INTEGER, type INTEGER, top INTEGER DEFAULT 0, json TEXT, PRIMARY KEY(user_id,item_id,type))");
        db.execSQL("CREATE TABLE message(id INTEGER PRIMARY KEY, user_id INTEGER, unread INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE purchase(user_id INTEGER, book_id INTEGER, json TEXT, PRIMARY KEY(user_id,book_id))");
        db.execSQL("CREATE TABLE read_record(user_id INTEGER, item_id INTEGER, type INTEGER, PRIMARY KEY(user_id,item_id,type))");
        db.execSQL("CREATE TABLE sync_time(kind INTEGER PRIMARY KEY, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDb() {
        return getWritableDatabase();
    }

    public synchronized DbSession openDatabase() {
        openCount++;
        // The session is created on the first open and reused afterwards.
        if (session == null) session = new DbSession(getWritableDatabase());
        return session;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0) openCount--;
    }
}
