package stats;

import android.util.Base64;
import android.util.Log;

import com.bravano.vvportal.BaseApplication;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import helper.BitmapHelper;
import log.LogUtil;
import network.ApiCallback;
import network.ServerApi;
import network.WorkerData;
import util.ShelfTracker;

/**
 * Reports requests to the app's log, and changes the user's profile on the server.
 */
public class StatisticsUtil {

    public static void report(String baseUrl, Map<String, String> params) {
        Log.i("stats", baseUrl + " " + params);
    }

    /**
     * Sends one changed field (type 0 birthday, 1 province code, 2 gender, 3 nickname, 4 the head
     * image saved by BitmapHelper, 5 student number, 6 student name). The server's reply carries
     * the user: on code 1 it replaces the stored user. Then edit_info_success (flag 50, the code
     * as WorkerData, the type) or, for a network failure or unreadable reply, edit_info_fail.
     */
    public static void modifyInfo(final int type, final Object value) {
        BaseApplication.instance.executor.execute(() -> {
            String text;
            try {
                text = type == 4 ? readHead() : String.valueOf(value);
            } catch (Exception e) {
                LogUtil.logException(e);
                ShelfTracker.sendWorkerResult("edit_info_fail", 50, null, -1);
                return;
            }
            ServerApi.modifyUser(type, text, new ApiCallback() {
                @Override
                public void onSuccess(String body, Map<String, String> headers) {
                    BaseApplication.instance.executor.execute(() -> onReply(type, body));
                }

                @Override
                public void onError(Throwable error) {
                    ShelfTracker.sendWorkerResult("edit_info_fail", 50, null, -1);
                }
            });
        });
    }

    private static void onReply(int type, String body) {
        try {
            JSONObject o = new JSONObject(body);
            int code = o.getInt("code");
            JSONObject user = o.optJSONObject("data");
            if (code == 1 && user != null) {
                BaseApplication.instance.saveAccount(user.getInt("id"), user);
            }
            ShelfTracker.sendWorkerResult("edit_info_success", 50, new WorkerData(code), type);
        } catch (Exception e) {
            ShelfTracker.sendWorkerResult("edit_info_fail", 50, null, -1);
        }
    }

    private static String readHead() throws Exception {
        File f = BitmapHelper.getUserHeadFile();
        byte[] bytes = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int n = 0;
            while (n < bytes.length) n += in.read(bytes, n, bytes.length - n);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
