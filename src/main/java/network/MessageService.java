/*
 * Sends the message-list and unread-count requests and processes their replies on the app
 * executor, along with the user-info reply. sendRequest turns each network outcome into a
 * MessageResultEvent. handleResult parses the reply and either stores the messages in the message
 * table or keeps the count in a static field. Every outcome is reported as a ShelfTracker worker
 * result. After a successful 81 or 80 reply the sync time is recorded, which is what
 * ServerApi.needsUpdate checks against its five-minute limit.
 */
package network;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import database.DbManager;
import database.DbSession;
import log.LogUtil;
import model.BookEvent;
import service.MessageResultEvent;
import util.ShelfTracker;

/**
 * The user's data requests: 80 the user (with the app info), 81 the message list, 83 the unread
 * message count. 81 and 83 post a MessageResultEvent; its subscriber hands it to handleResult.
 */
public class MessageService {

    /**
     * Kept from the last successful request 83. A failed request leaves the earlier value, and the
     * count is 0 before any request succeeds.
     */
    private static int unreadCount;

    /** The unread count of the last request 83. */
    public static int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Sends request 81 (extra: the school id) or 83 (extra: the user type). With useCache, 81 is
     * not sent while the stored messages are fresh.
     */
    public static void sendRequest(boolean useCache, final int userId, final String tag, final boolean showError,
                                   final int code, boolean unused, final int extra) {
        // Only 81 checks the cache; a request 83 is sent every time. The database is opened just
        // for the staleness check and closed in finally, including when the early return skips the
        // request.
        if (code == 81 && useCache) {
            DbSession session = DbManager.getInstance().openDatabase();
            try {
                if (!ServerApi.needsUpdate(session, ServerApi.KIND_MESSAGE)) return;
            } finally {
                DbManager.getInstance().closeDatabase();
            }
        }
        // Both outcomes carry code, tag, userId, extra and showError in the event. handleResult
        // can then tell the two requests apart and knows whose messages it stores.
        ApiCallback cb = new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                EventBus.getDefault().post(new MessageResultEvent(code, true, body, tag, userId, extra, showError));
            }

            @Override
            public void onError(Throwable error) {
                EventBus.getDefault().post(new MessageResultEvent(code, false, null, tag, userId, extra, showError));
            }
        };
        // Any code other than 81 is sent as the unread-count request, and extra is then not sent.
        if (code == 81) {
            ServerApi.getMessages(userId, extra, tag, cb);
        } else {
            ServerApi.getUnreadCount(userId, tag, cb);
        }
    }

    /**
     * 81: the list replaces the user's stored messages, then personal_message_message_success
     * with the messages that were not stored before (KEY_WORKER_DATA), or _fail.
     * 83: the count is kept, then personal_message_personal_success, or _fail.
     */
    public static void handleResult(Object response, int code, String tag, Object arg, Object extra) {
        // response must be the reply body string and arg the user id as an Integer. Other types
        // throw ClassCastException here, on the calling thread, before any work is queued.
        final String body = (String) response;
        final int userId = (Integer) arg;
        BaseApplication.instance.executor.execute(() -> {
            // data is null for a reply whose code is not 1 or that cannot be parsed, and that
            // leads to the fail branches below.
            Object data = ApiResponse.data(body);
            if (code == 83) {
                if (data instanceof JSONObject) {
                    // A data object without count sets the count to 0.
                    unreadCount = ((JSONObject) data).optInt("count");
                    ShelfTracker.sendWorkerResult("personal_message_personal_success", -1, null, -1);
                } else {
                    ShelfTracker.sendWorkerResult("personal_message_personal_fail", -1, null, -1);
                }
            } else if (code == 81) {
                // saveMessages returns null on a database or JSON failure, so both a non-array
                // data and a failed save report fail. An empty array succeeds with an empty list.
                ArrayList<BookEvent> added = data instanceof JSONArray ? saveMessages(userId, (JSONArray) data) : null;
                if (added != null) {
                    ShelfTracker.sendWorkerResult("personal_message_message_success", -1, added, -1);
                } else {
                    ShelfTracker.sendWorkerResult("personal_message_message_fail", -1, null, -1);
                }
            }
        });
    }

    private static ArrayList<BookEvent> saveMessages(int userId, JSONArray list) {
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            SQLiteDatabase db = session.getDb();
            String[] user = {"" + userId};
            HashSet<Integer> known = new HashSet<>();
            // The ids already stored are read before the delete below removes them; afterwards the
            // new rows could no longer be told apart from the old ones.
            try (Cursor c = db.rawQuery("SELECT id FROM message WHERE user_id=?", user)) {
                while (c.moveToNext()) known.add(c.getInt(0));
            }
            ArrayList<BookEvent> added = new ArrayList<>();
            db.beginTransaction();
            // The delete, the inserts and the sync time share one transaction. If any message
            // fails to parse, endTransaction runs without success, the old messages stay, and the
            // exception returns null through the outer catch.
            try {
                db.delete("message", "user_id=?", user);
                for (int i = 0; i < list.length(); i++) {
                    BookEvent e = BookEvent.fromJson(list.getJSONObject(i));
                    ContentValues v = new ContentValues();
                    v.put("id", e.id);
                    v.put("user_id", userId);
                    v.put("unread", e.unreadState);
                    v.put("json", e.toJson().toString());
                    // CONFLICT_REPLACE keeps only the last row for an id repeated in one list, yet
                    // a repeated new id is added to the result each time, because known is not
                    // updated.
                    db.insertWithOnConflict("message", null, v, SQLiteDatabase.CONFLICT_REPLACE);
                    if (!known.contains(e.id)) added.add(e);
                }
                session.setSyncTime(ServerApi.KIND_MESSAGE);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return added;
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * 80: the reply of ServerApi.fetchUserInfo. Its user replaces the app's user (stored when
     * signed in) and its app info the config; then personal_user_info_success, or _fail when the
     * reply is refused, unreadable or for another account.
     */
    public static void handleResponse(int type, final String body, Map<String, String> headers) {
        BaseApplication.instance.executor.execute(() -> {
            BaseApplication app = BaseApplication.instance;
            try {
                JSONObject o = new JSONObject(body);
                JSONObject user = o.getJSONObject("data");
                // getJSONObject and getInt throw on a missing data, code or id. So these cases, a
                // code other than 1, and a reply for a user other than the current one all end in
                // the fail result.
                if (o.getInt("code") != 1 || user.getInt("id") != app.getUser().id) throw new Exception("user info: " + body);
                JSONObject appInfo = o.optJSONObject("app");
                // The app info is optional; without it the config keeps its earlier values.
                if (appInfo != null) app.config.read(appInfo);
                // A signed-in user is handed to saveAccount with the raw JSON; otherwise only the
                // in-memory user is replaced.
                if (app.loggedIn) {
                    app.saveAccount(user.getInt("id"), user);
                } else {
                    app.userInfo = model.UserInfo.fromJson(user);
                }
                // The user sync time is recorded in its own database session, only after the user
                // has been stored.
                DbSession session = DbManager.getInstance().openDatabase();
                try {
                    session.setSyncTime(ServerApi.KIND_USER);
                } finally {
                    DbManager.getInstance().closeDatabase();
                }
                ShelfTracker.sendWorkerResult("personal_user_info_success", -1, null, -1);
            } catch (Exception e) {
                LogUtil.logException(e);
                ShelfTracker.sendWorkerResult("personal_user_info_fail", -1, null, -1);
            }
        });
    }
}
