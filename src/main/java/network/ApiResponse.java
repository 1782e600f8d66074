package network;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Reads the server's replies.
 */
public class ApiResponse {

    /** The reply as a JSON object, or null for an empty reply; unreadable text throws. */
    public static JSONObject parseObject(String body, Map<String, String> headers) throws JSONException {
        if (body == null || body.trim().isEmpty()) return null;
        return new JSONObject(body);
    }

    /** An exam reply; one whose status is not "1" (an unknown exam) throws. */
    public static JSONObject parseExamObject(String body, Map<String, String> headers) throws JSONException {
        JSONObject o = parseObject(body, headers);
        if (o == null || !"1".equals(o.optString("status"))) {
            throw new JSONException("exam status " + (o == null ? null : o.optString("status")));
        }
        return o;
    }

    /** The code of a {code, data} reply, or -1 when it is unreadable. */
    public static int code(String body) {
        try {
            return new JSONObject(body).getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    /** The data of a {code, data} reply whose code is 1, else null. */
    public static Object data(String body) {
        try {
            JSONObject o = new JSONObject(body);
            return o.optInt("code") == 1 ? o.opt("data") : null;
        } catch (Exception e) {
            return null;
        }
    }
}
