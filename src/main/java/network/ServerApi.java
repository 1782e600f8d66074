package network;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.bravano.vvportal.BaseApplication;
import com.publish.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import database.DbManager;
import database.DbSession;
import model.PurchaseItem;
import util.ShelfTracker;

/**
 * The app's client of its server: real HTTP over the application's Volley queue. The address is
 * the string resource server_base_url, replaced by the system property portal.server or by
 * setBaseUrl. Replies reach the callbacks on the main thread.
 */
public class ServerApi {

    /** Kinds of data whose last refresh time is kept (sync_time table). */
    public static final int KIND_SHELF = 1, KIND_MESSAGE = 2, KIND_USER = 3, KIND_PURCHASE = 5;
    private static final long STALE_MS = 5 * 60 * 1000L;

    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        if (baseUrl != null) return baseUrl;
        String p = System.getProperty("portal.server");
        return p != null ? p : BaseApplication.instance.getString(R.string.server_base_url);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The shelf is to be fetched: online and not refreshed for five minutes. */
    public static boolean shouldSync() {
        if (!isNetworkAvailable()) return false;
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            return needsUpdate(session, KIND_SHELF);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }

    /** The kind of data was never refreshed or not for five minutes. */
    public static boolean needsUpdate(DbSession session, int kind) {
        return System.currentTimeMillis() - session.getSyncTime(kind) > STALE_MS;
    }

    public static int userId() {
        return BaseApplication.instance.getUser().id;
    }

    static Map<String, String> params(Object... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], String.valueOf(kv[i + 1]));
        return m;
    }

    /** Sends a request: GET with the parameters in the query, or POST with them as a form. */
    static void send(boolean post, String path, final Map<String, String> params, String tag, final ApiCallback cb) {
        StringBuilder url = new StringBuilder(getBaseUrl()).append(path);
        if (!post) {
            char sep = '?';
            for (Map.Entry<String, String> e : params.entrySet()) {
                url.append(sep).append(e.getKey()).append('=').append(encode(e.getValue()));
                sep = '&';
            }
        }
        cb.onRequest(getBaseUrl(), params);
        final Map<String, String> headers = new HashMap<>();
        StringRequest request = new StringRequest(post ? Request.Method.POST : Request.Method.GET, url.toString(),
                body -> cb.onSuccess(body, headers), cb::onError) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response.headers != null) headers.putAll(response.headers);
                try {
                    String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return super.parseNetworkResponse(response);
                }
            }
        };
        request.setShouldCache(false);
        request.setTag(tag != null ? tag : "volley");
        BaseApplication.instance.requestQueue.add(request);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** A callback for calls whose failure needs nothing more than a log line. */
    static ApiCallback logOnly() {
        return new ApiCallback() {
            @Override
            public void onError(Throwable error) {
                log.LogUtil.logException(error);
            }
        };
    }

    // ---- exam screen

    public static void getStsToken(ApiCallback cb) {
        send(false, "/sts/token", params("user_id", userId()), null, cb);
    }

    public static void confirmExam(String enrollId, ApiCallback cb) {
        send(true, "/exam/confirm", params("enroll_id", enrollId, "user_id", userId()), null, cb);
    }

    public static void fetchExamInfo(String subId, ApiCallback cb) {
        send(false, "/exam/info", params("subId", subId), null, cb);
    }

    // ---- user, app info

    /** Reads the app info into BaseApplication.config; cb (may be null) hears the outcome. */
    public static void fetchAppInfo(final ApiCallback cb) {
        send(false, "/app/info", params(), null, new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                Object data = ApiResponse.data(body);
                if (data instanceof JSONObject) {
                    BaseApplication.instance.config.read((JSONObject) data);
                    if (cb != null) cb.onSuccess(body, headers);
                } else {
                    onError(new Exception("app info: " + body));
                }
            }

            @Override
            public void onError(Throwable error) {
                if (cb != null) cb.onError(error);
            }
        });
    }

    public static void fetchAppInfo() {
        fetchAppInfo(null);
    }

    /** The current user (and the app info); the reply goes to MessageService.handleResponse(80). */
    public static void fetchUserInfo(String tag, ApiCallback cb) {
        send(false, "/user/info", params("user_id", userId()), tag, cb);
    }

    /** Changes one field of the user: type 0 birthday ... 6 student name (StatisticsUtil.modifyInfo). */
    public static void modifyUser(int type, String value, ApiCallback cb) {
        send(true, "/user/modify", params("user_id", userId(), "type", type, "value", value), null, cb);
    }

    /**
     * Signs out on the server; then setting_logout_success with the server's code (code 1 also
     * clears the stored account and sends logout_success), or setting_logout_fail for an
     * unreadable reply. A network failure goes to cb.onError.
     */
    public static void logout(Object unused, final ApiCallback cb) {
        send(true, "/user/logout", params("user_id", userId()), null, new Forward(cb) {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                int code = ApiResponse.code(body);
                if (code == -1) {
                    ShelfTracker.sendWorkerResult("setting_logout_fail", -1, null, -1);
                    return;
                }
                if (code == 1) {
                    BaseApplication.instance.executor.execute(() -> {
                        BaseApplication.instance.saveAccount(0, null);
                        ShelfTracker.sendWorkerResult("setting_logout_success", -1, new WorkerData(code), -1);
                        ShelfTracker.sendWorkerResult("logout_success", -1, null, -1);
                    });
                } else {
                    ShelfTracker.sendWorkerResult("setting_logout_success", -1, new WorkerData(code), -1);
                }
            }
        });
    }

    // ---- messages, purchases

    /** Deletes a message on the server; a failure is only logged. */
    public static void deleteMessage(int id) {
        send(true, "/message/delete", params("id", id, "user_id", userId()), null, logOnly());
    }

    static void getMessages(int userId, int schoolId, String tag, ApiCallback cb) {
        send(false, "/message/list", params("user_id", userId, "school_id", schoolId), tag, cb);
    }

    static void getUnreadCount(int userId, String tag, ApiCallback cb) {
        send(false, "/message/unread", params("user_id", userId), tag, cb);
    }

    /**
     * The purchase list into the database, then has_got_purchase; a refused or unreadable reply
     * sends personal_buy_list_fail; a network failure goes to cb.onError.
     */
    public static void getPurchaseList(String tag, final ApiCallback cb) {
        final int user = userId();
        send(false, "/purchase/list", params("user_id", user), tag, new Forward(cb) {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                BaseApplication.instance.executor.execute(() -> savePurchases(user, body));
            }
        });
    }

    private static void savePurchases(int user, String body) {
        Object data = ApiResponse.data(body);
        if (!(data instanceof JSONArray)) {
            ShelfTracker.sendWorkerResult("personal_buy_list_fail", -1, null, -1);
            return;
        }
        JSONArray list = (JSONArray) data;
        DbSession session = DbManager.getInstance().openDatabase();
        try {
            SQLiteDatabase db = session.getDb();
            db.beginTransaction();
            try {
                db.delete("purchase", "user_id=?", new String[]{"" + user});
                for (int i = 0; i < list.length(); i++) {
                    PurchaseItem p = PurchaseItem.fromJson(list.getJSONObject(i));
                    ContentValues v = new ContentValues();
                    v.put("user_id", user);
                    v.put("book_id", p.bookId);
                    v.put("json", p.toJson().toString());
                    db.insertWithOnConflict("purchase", null, v, SQLiteDatabase.CONFLICT_REPLACE);
                }
                session.setSyncTime(KIND_PURCHASE);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            log.LogUtil.logException(e);
            ShelfTracker.sendWorkerResult("personal_buy_list_fail", -1, null, -1);
            return;
        } finally {
            DbManager.getInstance().closeDatabase();
        }
        ShelfTracker.sendWorkerResult("has_got_purchase", -1, null, -1);
    }

    // ---- bookshelf, learn mode

    public static void getShelf(int userId, String tag, ApiCallback cb) {
        send(false, "/shelf/list", params("user_id", userId), tag, cb);
    }

    public static void deleteShelfItem(int itemId, int type, int userId, ApiCallback cb) {
        send(true, "/shelf/delete", params("user_id", userId, "item_id", itemId, "type", type), null, cb);
    }

    /** A page (from 1) of the signed-in user's trainings with their lessons: {code, data:[...], more}. */
    public static void getTrainings(String tag, int page, ApiCallback cb) {
        send(false, "/training/list", params("user_id", userId(), "page", page), tag, cb);
    }

    /** The grades the trainings are filed under: {code, data:[...]}. */
    public static void getGrades(String tag, ApiCallback cb) {
        send(false, "/training/grades", params("user_id", userId()), tag, cb);
    }

    /** Passes onRequest and onError on to the caller's callback. */
    static class Forward extends ApiCallback {
        final ApiCallback cb;

        Forward(ApiCallback cb) {
            this.cb = cb;
        }

        @Override
        public void onRequest(String baseUrl, Map<String, String> params) {
            cb.onRequest(baseUrl, params);
        }

        @Override
        public void onError(Throwable error) {
            cb.onError(error);
        }
    }
}
