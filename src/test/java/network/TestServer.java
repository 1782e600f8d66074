package network;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import portalserver.PortalServer;

/**
 * The server replacement (stubs/portal-server) started in-process for tests, and the sign-in
 * stand-in's stored account.
 */
public class TestServer {

    private static PortalServer server;
    private static BaseApplication app;

    /** Starts the server once per JVM on a free port, points ServerApi at it and loads the app info. */
    public static synchronized String start() {
        try {
            if (server == null) {
                server = new PortalServer(0, Paths.get("stubs/portal-server/portalserver/data.json"),
                        Files.createTempDirectory("portal-server-test"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (app != BaseApplication.instance) {
            // a new test: drop the receivers and subscribers that earlier tests' pages left behind, and
            // ClickUtil's last click, taken on the clock of an earlier test that ran like this one's
            app = BaseApplication.instance;
            setStatic(LocalBroadcastManager.class, "mInstance", null);
            setStatic(EventBus.class, "defaultInstance", null);
            setStatic(util.ClickUtil.class, "lastClick", -500L);
        }
        String url = "http://127.0.0.1:" + server.port();
        ServerApi.setBaseUrl(url);
        BaseApplication.instance.config.appInfoList = null;
        ServerApi.fetchAppInfo();
        await(() -> BaseApplication.instance.config.appInfoList != null);
        return url;
    }

    private static void setStatic(Class<?> c, String field, Object value) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Drops every change made on the server since its data file was read. */
    public static void reset() {
        try {
            start();
            server.reset();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 15 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores the server's user as the signed-in account, as a sign-in would. */
    public static void signIn(int userId) {
        try {
            BaseApplication.instance.saveAccount(userId, new JSONObject(server.userJson(userId)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void signOut() {
        BaseApplication.instance.saveAccount(0, null);
    }
}
