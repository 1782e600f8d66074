package com.bravano.vvportal;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import database.DbManager;
import model.AppConfig;
import model.BabyStage;
import model.ReaderState;
import model.RegisterInfo;
import model.Session;
import model.UserInfo;
import network.ServerApi;

/**
 * The app's state: the executor, the request queue, the app config and the signed-in account.
 * Sign-in stand-in: the signed-in account is the one stored in the "account" preferences
 * (user_id and the last user json read from the server); nothing here signs in.
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;

    public ExecutorService executor;
    public RequestQueue requestQueue;
    public AppConfig config = new AppConfig();
    public UserInfo userInfo;
    public Session session = new Session();
    public boolean loggedIn;
    public BabyStage babyStage;
    public RegisterInfo registerInfo;
    private ReaderState reader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).installDefaultEventBus();
        } catch (Exception e) {
            // the default bus exists already (a second application object in the same process)
        }
        executor = Executors.newCachedThreadPool();
        requestQueue = Volley.newRequestQueue(this);
        DbManager.init(this);
        loadAccount();
        ServerApi.fetchAppInfo();
    }

    /**
     * Reads the stored account: a stored user id means signed in; otherwise the guest.
     */
    public void loadAccount() {
        SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
        UserInfo user = null;
        try {
            String json = sp.getString("user_json", null);
            if (json != null) user = UserInfo.fromJson(new JSONObject(json));
        } catch (Exception e) {
            user = null;
        }
        int id = sp.getInt("user_id", 0);
        if (id > 0 && (user == null || user.id != id)) {
            user = new UserInfo();
            user.id = id;
            user.loginType = 1;
        }
        loggedIn = id > 0;
        userInfo = loggedIn ? user : UserInfo.guest();
    }

    /**
     * Stores the account (id 0: signed out) and the user as read from the server, then reloads it.
     */
    public void saveAccount(int id, JSONObject userJson) {
        if (id != getUser().id) {
            // another account: every kind of stored data is to be fetched again
            DbManager.getInstance().getDb().delete("sync_time", null, null);
        }
        getSharedPreferences("account", MODE_PRIVATE).edit().putInt("user_id", id)
                .putString("user_json", userJson == null ? null : userJson.toString()).commit();
        loadAccount();
    }

    /**
     * The user, never null (the guest when not signed in). android-all declares a hidden
     * ContextWrapper.getUser(); the build step (tools/AndroidPrep.java) hides it from the compiler.
     */
    public UserInfo getUser() {
        if (userInfo == null) userInfo = UserInfo.guest();
        return userInfo;
    }

    public ReaderState getReader() {
        return reader;
    }

    public void cancelRequests(String tag) {
        if (tag != null) requestQueue.cancelAll(tag);
    }
}
