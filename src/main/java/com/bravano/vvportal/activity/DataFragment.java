/*
 * Pages ask for data by broadcast, and the answers are read from the database for the signed-in
 * user. The receiver is registered in onCreate and each request is handed to the app's executor.
 * The worker queries the database, parses each row's json and replies by broadcast, or for the
 * shelf by an EventBus event. Because the fragment is retained, the cover bitmap field lives as
 * long as this one instance.
 */
package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;

import database.DbManager;
import log.LogUtil;
import model.BookEvent;
import model.BookItem;
import model.PurchaseItem;
import model.ShelfItem;
import network.ServerApi;
import shelf.ReturnDataEvent;
import util.ShelfTracker;

/**
 * The host's retained data fragment: keeps the shelf's cover bitmap across recreation and answers
 * the pages' data requests from the database: BS_GET_DATA with a ReturnDataEvent, per_get_msg with
 * per_return_msg and per_get_purchase with per_return_purchase (KEY_DATA_FRAG_DATA, and
 * WHETHER_SCROLL_RV echoed).
 */
public class DataFragment extends Fragment {

    /**
     * Held only in memory: it carries over a configuration change through the retained instance,
     * but not a new process.
     */
    private Bitmap coverBitmap;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The extras are read here on the receiving thread, so the worker needs only the
            // action and the flag.
            final boolean scroll = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
            // Queries and parsing run off the receiving thread, so replies are sent from an
            // executor thread.
            BaseApplication.instance.executor.execute(() -> answer(action, scroll));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While retained, onCreate and onDestroy run once for the instance, so the receiver is
        // registered once and not again on each recreation.
        setRetainInstance(true);
        IntentFilter filter = new IntentFilter("BS_GET_DATA");
        filter.addAction("per_get_msg");
        filter.addAction("per_get_purchase");
        // Paired with the unregister in onDestroy.
        ShelfTracker.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        ShelfTracker.unregisterReceiver(receiver);
        super.onDestroy();
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public void saveCoverBitmap(Bitmap bitmap) {
        coverBitmap = bitmap;
    }

    public void clearCoverBitmap() {
        coverBitmap = null;
    }

    private static void answer(String action, boolean scroll) {
        // Each open is balanced by closeDatabase in the finally block, which also runs after the
        // early return and after an exception.
        SQLiteDatabase db = DbManager.getInstance().openDatabase().getDb();
        // The user id is passed as a bind argument, so every query sees only the current user's
        // rows.
        String[] user = {"" + ServerApi.userId()};
        try {
            if ("BS_GET_DATA".equals(action)) {
                ArrayList<ShelfItem> shelf = new ArrayList<>();
                ArrayList<BookItem> books = new ArrayList<>();
                // Pinned rows come first, then insertion order: rows A(top 0), B(top 1), C(top 0)
                // come back as B, A, C.
                try (Cursor c = db.rawQuery("SELECT json, top FROM shelf WHERE user_id=? ORDER BY top DESC, rowid", user)) {
                    while (c.moveToNext()) {
                        ShelfItem s = ShelfItem.fromJson(new JSONObject(c.getString(0)));
                        // The top column, not the json, decides whether an item is pinned.
                        s.top = c.getInt(1) == 1;
                        shelf.add(s);
                        // Both lists are filled in the same loop, so the two share indexes.
                        books.add((BookItem) s.book);
                    }
                }
                EventBus.getDefault().post(new ReturnDataEvent(shelf, books));
                return;
            }
            // Any action other than these two falls to the purchase query.
            boolean messages = "per_get_msg".equals(action);
            ArrayList<Object> list = new ArrayList<>();
            // The LEFT JOIN keeps purchases that have no matching shelf row of type 1 for the same
            // user and book.
            try (Cursor c = db.rawQuery(messages ? "SELECT json FROM message WHERE user_id=? ORDER BY rowid"
                    : "SELECT p.json, s.json FROM purchase p LEFT JOIN shelf s ON s.user_id=p.user_id AND s.item_id=p.book_id AND s.type=1 WHERE p.user_id=? ORDER BY p.rowid", user)) {
                while (c.moveToNext()) {
                    JSONObject o = new JSONObject(c.getString(0));
                    if (messages) {
                        list.add(BookEvent.fromJson(o));
                    } else {
                        PurchaseItem p = PurchaseItem.fromJson(o);
                        // A null second column means no such shelf row, so p.book stays as parsed
                        // from the purchase json.
                        if (!c.isNull(1)) p.book = ShelfItem.fromJson(new JSONObject(c.getString(1))).book;
                        list.add(p);
                    }
                }
            }
            Intent reply = new Intent(messages ? "per_return_msg" : "per_return_purchase");
            reply.putExtra("KEY_DATA_FRAG_DATA", list);
            reply.putExtra("WHETHER_SCROLL_RV", scroll);
            ShelfTracker.sendBroadcast(reply);
        } catch (Exception e) {
            // On a failed query or parse, nothing is sent, so the requester gets no reply.
            LogUtil.logException(e);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }
}
