package com.bravano.vvportal.database;

import android.database.sqlite.SQLiteDatabase;

import database.DbManager;
import database.DbSession;

/** The database session of the reading data (read records); close() ends it. */
public class HLSDatabase {
    private static DbSession session;

    public static synchronized SQLiteDatabase get() {
        if (session == null) session = DbManager.getInstance().openDatabase();
        return DbManager.getInstance().getDb();
    }

    public static synchronized void close() {
        if (session != null) {
            DbManager.getInstance().closeDatabase();
            session = null;
        }
    }
}
