package service;

import android.util.Log;

/**
 * Records a user action (its code, the user and the server it went to) in the app's log.
 */
public class ActionLogger {

    public static void log(int action, int userId, String baseUrl) {
        Log.i("action", action + " user=" + userId + " " + baseUrl);
    }
}
