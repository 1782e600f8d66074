/*
 * Runs each network worker end to end under Robolectric against TestServer, checking its success
 * path and then its failure path. A test starts work through ServerApi, MessageService,
 * BookChecker, StatisticsUtil or SyncManager, then waits for the broadcast, EventBus event or
 * callback flag the work ends in. Broadcasts travel over ShelfTracker's LocalBroadcastManager to
 * one receiver that collects every intent in got, and EventBus posts land in events. setUp resets
 * and starts TestServer and signs user 1 in before each test. Tests that go offline part-way rely
 * on tearDown to restore the base URL for the next test.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import manager.BookChecker;
import model.BookEvent;
import model.PurchaseItem;
import service.MessageResultEvent;
import shelf.ReturnDataEvent;
import stats.StatisticsUtil;
import util.ShelfTracker;

/** Each worker's success and failure path, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DataWorkersTest {
    /**
     * Every intent the receiver hears, in order of arrival. await returns the first match, so a
     * test clears this list before it waits for the same action a second time.
     */
    private final List<Intent> got = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();
    /**
     * One receiver for the whole class: listen registers it with a test's actions, and tearDown
     * unregisters it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            got.add(intent);
        }
    };
    private String url;

    @Before
    public void setUp() {
        TestServer.reset();
        // The base URL returned here is kept so that tearDown can undo offline().
        url = TestServer.start();
        TestServer.signIn(1);
        // Registration is what lets the two @Subscribe methods below receive posts during a test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ShelfTracker.unregisterReceiver(receiver);
        // offline() changes the base URL that ServerApi shares, so without this reset the later
        // tests would fail too.
        ServerApi.setBaseUrl(url);
    }

    /** What PersonalFragment and PersonalMessageFragment do with the event. */
    @Subscribe
    public void onResult(MessageResultEvent e) {
        events.add(e);
        // Only a successful result is handed on to handleResult. A failed one is only recorded,
        // and messages_offline_postFailedResult inspects it there.
        if (e.success) MessageService.handleResult(e.response, e.requestCode, e.requestTag, e.requestArg, e.requestExtra);
    }

    @Subscribe
    public void onShelf(ReturnDataEvent e) {
        events.add(e);
    }

    private void listen(String... actions) {
        // All the actions go into one filter, so a test registers the receiver only once.
        IntentFilter f = new IntentFilter();
        for (String a : actions) f.addAction(a);
        ShelfTracker.registerReceiver(receiver, f);
    }

    private Intent await(String action) {
        // Blocks until an intent with the action has arrived, then returns the earliest one in
        // got.
        TestServer.await(() -> got.stream().anyMatch(i -> action.equals(i.getAction())));
        return got.stream().filter(i -> action.equals(i.getAction())).findFirst().get();
    }

    private static void offline() {
        // Port 1 on the loopback address is used so that later requests take their error paths.
        ServerApi.setBaseUrl("http://127.0.0.1:1");
    }

    private static ApiCallback userInfoCallback(boolean[] error) {
        return new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                // Request code 80 is the code ShelfTracker.notifyPersonalRefresh uses. The tests
                // also use this callback for logout and the purchase list, and await those
                // broadcasts after it.
                MessageService.handleResponse(80, body, headers);
            }

            @Override
            public void onError(Throwable t) {
                // Sets a flag that TestServer.await polls, because onError sends no broadcast
                // here.
                error[0] = true;
            }
        };
    }

    @Test
    public void userInfo_replacesUserAndConfig_orFails() {
        listen("personal_user_info_success", "personal_user_info_fail");
        // Cleared first, so the size check below can only pass if this reply filled the list.
        BaseApplication.instance.config.appInfoList = null;
        ServerApi.fetchUserInfo("t", userInfoCallback(new boolean[1]));
        await("personal_user_info_success");
        assertEquals("Alice", BaseApplication.instance.getUser().displayName);
        assertEquals(7, BaseApplication.instance.config.appInfoList.size());
        assertTrue(BaseApplication.instance.getUser().isReady());

        // Stores user 3 with no user object. The same fetch is then expected to end in
        // personal_user_info_fail.
        BaseApplication.instance.saveAccount(3, null);
        ServerApi.fetchUserInfo("t", userInfoCallback(new boolean[1]));
        await("personal_user_info_fail");
        boolean[] error = {false};
        offline();
        ServerApi.fetchUserInfo("t", userInfoCallback(error));
        TestServer.await(() -> error[0]);
    }

    @Test
    public void messages_storedThenAnsweredByDataFragment_deleteReachesServer() {
        Robolectric.setupActivity(BookStoreActivity.class);
        listen("personal_message_message_success", "per_return_msg", "personal_message_personal_success");
        MessageService.sendRequest(false, 1, "t", true, 81, true, 10);
        // The first page adds 4 messages, carried as a list in KEY_WORKER_DATA.
        ArrayList<?> added = (ArrayList<?>) await("personal_message_message_success").getSerializableExtra("KEY_WORKER_DATA");
        assertEquals(4, added.size());

        // The reply must echo the WHETHER_SCROLL_RV flag it was asked with.
        ShelfTracker.sendBroadcast(new Intent("per_get_msg").putExtra("WHETHER_SCROLL_RV", true));
        Intent reply = await("per_return_msg");
        assertTrue(reply.getBooleanExtra("WHETHER_SCROLL_RV", false));
        BookEvent first = (BookEvent) ((ArrayList<?>) reply.getSerializableExtra("KEY_DATA_FRAG_DATA")).get(0);
        assertEquals("3&qiuheti&abc", first.content);
        assertEquals(1, first.unreadState);

        MessageService.sendRequest(true, 1, "t", true, 83, false, 1);
        await("personal_message_personal_success");
        // 3 unread before the delete and 2 after it show that deleting message 1 reached the
        // server.
        assertEquals(3, MessageService.getUnreadCount());
        int[] finished = {0};
        // The delete sends no broadcast, so the test counts finished requests on the app's request
        // queue and waits for the first one.
        BaseApplication.instance.requestQueue.addRequestFinishedListener(r -> finished[0]++);
        ServerApi.deleteMessage(1);
        TestServer.await(() -> finished[0] > 0);
        // Without the clear, await would return the earlier personal_message_personal_success and
        // its stale count.
        got.clear();
        MessageService.sendRequest(true, 1, "t", true, 83, false, 1);
        await("personal_message_personal_success");
        assertEquals(2, MessageService.getUnreadCount());

        got.clear();
        MessageService.sendRequest(false, 1, "t", true, 81, true, 10);
        // The same first-page request that gave 4 now gives an empty list.
        assertEquals(0, ((ArrayList<?>) await("personal_message_message_success").getSerializableExtra("KEY_WORKER_DATA")).size());
    }

    @Test
    public void messages_offline_postFailedResult() {
        offline();
        MessageService.sendRequest(false, 1, "t", true, 81, true, 10);
        // The failure comes as a MessageResultEvent through onResult, not as a broadcast.
        TestServer.await(() -> !events.isEmpty());
        MessageResultEvent e = (MessageResultEvent) events.get(0);
        assertFalse(e.success);
        assertEquals(81, e.requestCode);
        assertTrue(e.showError);
    }

    @Test
    public void modifyInfo_successRefusalAndFailure() {
        listen("edit_info_success", "edit_info_fail");
        // Type 3 is the nickname. On code 1 the reply's user replaces the stored one.
        StatisticsUtil.modifyInfo(3, "Zed");
        Intent ok = await("edit_info_success");
        assertEquals(50, ok.getIntExtra("KEY_WORKER_FLAG", -1));
        assertEquals(1, ((WorkerData) ok.getSerializableExtra("KEY_WORKER_DATA")).code);
        assertEquals(3, ok.getIntExtra("KEY_WORKER_DATA_2", -1));
        assertEquals("Zed", BaseApplication.instance.getUser().nickName);
        // Reloading from storage shows that saveAccount persisted the new name.
        BaseApplication.instance.loadAccount();
        assertEquals("Zed", BaseApplication.instance.getUser().nickName);

        got.clear();
        StatisticsUtil.modifyInfo(2, 5);
        // Here the reply's code is 1160, not 1, so onReply keeps the stored user and gender stays
        // 2.
        assertEquals(1160, ((WorkerData) await("edit_info_success").getSerializableExtra("KEY_WORKER_DATA")).code);
        assertEquals(2, BaseApplication.instance.getUser().gender);

        offline();
        // Offline, modifyUser's onError sends edit_info_fail with flag 50 and no data.
        StatisticsUtil.modifyInfo(1, 4);
        assertEquals(50, await("edit_info_fail").getIntExtra("KEY_WORKER_FLAG", -1));
    }

    private void logout(int user, int code) {
        got.clear();
        // User 0 means signed out at TestServer. Any other value signs that user in before the
        // logout.
        if (user == 0) TestServer.signOut(); else TestServer.signIn(user);
        ServerApi.logout(null, userInfoCallback(new boolean[1]));
        assertEquals(code, ((WorkerData) await("setting_logout_success").getSerializableExtra("KEY_WORKER_DATA")).code);
    }

    @Test
    public void logout_clearsAccountOnCode1_only() {
        listen("setting_logout_success", "logout_success");
        // User 2 gets code 1300 and stays logged in, and a signed-out logout gets 1215. Only user
        // 1's code 1 clears the account and then sends logout_success.
        logout(2, 1300);
        assertTrue(BaseApplication.instance.loggedIn);
        logout(0, 1215);
        logout(1, 1);
        await("logout_success");
        assertFalse(BaseApplication.instance.loggedIn);
        assertTrue(BaseApplication.instance.getUser().isGuest());

        boolean[] error = {false};
        offline();
        ServerApi.logout(null, userInfoCallback(error));
        TestServer.await(() -> error[0]);
    }

    @Test
    public void purchases_storedWithShelfBook_orFail() {
        Robolectric.setupActivity(BookStoreActivity.class);
        listen("has_got_purchase", "per_return_purchase", "personal_buy_list_fail");
        boolean[] shelf = {false};
        // The shelf is fetched first, so the purchase list can link purchase 0 to shelf book 201.
        BookChecker.requestBookshelf("t", () -> shelf[0] = true, null);
        TestServer.await(() -> shelf[0]);
        ServerApi.getPurchaseList("t", userInfoCallback(new boolean[1]));
        await("has_got_purchase");
        ShelfTracker.sendBroadcast(new Intent("per_get_purchase"));
        ArrayList<?> list = (ArrayList<?>) await("per_return_purchase").getSerializableExtra("KEY_DATA_FRAG_DATA");
        assertEquals(5, list.size());
        PurchaseItem onShelf = (PurchaseItem) list.get(0), notOnShelf = (PurchaseItem) list.get(1);
        assertEquals(201, onShelf.book.id);
        assertNull(notOnShelf.book);
        // The fourth purchase is expected to report itself expired.
        assertTrue(((PurchaseItem) list.get(3)).isExpired());

        TestServer.signOut();
        ServerApi.getPurchaseList("t", userInfoCallback(new boolean[1]));
        await("personal_buy_list_fail");
    }

    @Test
    public void shelf_fetchAnswerAndDelete() {
        TestServer.signOut();
        // shouldSync is true after sign-out and false once the shelf has been fetched.
        assertTrue(ServerApi.shouldSync());
        Robolectric.setupActivity(BookStoreActivity.class);
        listen("bs_success", "bs_fail");
        boolean[] done = {false};
        BookChecker.requestBookshelf("t", () -> done[0] = true, null);
        TestServer.await(() -> done[0]);
        assertFalse(ServerApi.shouldSync());

        events.clear();
        ShelfTracker.sendBroadcast(new Intent("BS_GET_DATA"));
        TestServer.await(() -> events.stream().anyMatch(e -> e instanceof ReturnDataEvent
                && ((ReturnDataEvent) e).shelfItems.size() == 2));

        BookChecker.deleteBookshelfItem(72, 102, 1, 0);
        Intent ok = await("bs_success");
        assertEquals(72, ok.getIntExtra("KEY_WORKER_FLAG", -1));
        assertEquals(102, ok.getIntExtra("KEY_BOOKSHELF_ITEM_ID", -1));
        assertEquals(1, ok.getIntExtra("KEY_BOOKSHELF_TYPE", -1));
        // Deleting the same item a second time fails, still with flag 72.
        BookChecker.deleteBookshelfItem(72, 102, 1, 0);
        assertEquals(72, await("bs_fail").getIntExtra("KEY_WORKER_FLAG", -1));

        got.clear();
        offline();
        BookChecker.requestGuestBookshelf("t", () -> done[0] = false);
        assertEquals(71, await("bs_fail").getIntExtra("KEY_WORKER_FLAG", -1));
        // done is still true from the first fetch, so this shows that the callback, which would
        // set it false, had not run by bs_fail.
        assertTrue(done[0]);
    }

    @Test
    public void stsCredentials_letTheOssSdkUploadToTheServer() throws Exception {
        JSONObject[] sts = {null};
        ServerApi.getStsToken(new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                try {
                    // ApiResponse.parseObject unwraps the reply, and its data object holds the STS
                    // fields read below.
                    sts[0] = ApiResponse.parseObject(body, headers).getJSONObject("data");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        TestServer.await(() -> sts[0] != null);
        JSONObject d = sts[0];
        // The OSS SDK is given the temporary credentials, and an upload with them must return 200.
        OSS oss = new OSSClient(BaseApplication.instance, d.getString("endpoint"), new OSSStsTokenCredentialProvider(
                d.getString("AccessKeyId"), d.getString("AccessKeySecret"), d.getString("SecurityToken")), new ClientConfiguration());
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        PutObjectResult r = oss.putObject(new PutObjectRequest(d.getString("bucket"), "files/u1/image/a.jpg", photo.getPath()));
        assertEquals(200, r.getStatusCode());

        // Credentials that TestServer never issued must be refused with a 403 ServiceException.
        OSS forged = new OSSClient(BaseApplication.instance, d.getString("endpoint"),
                new OSSStsTokenCredentialProvider("STS.x", "y", "z"), new ClientConfiguration());
        try {
            forged.putObject(new PutObjectRequest(d.getString("bucket"), "files/u1/image/b.jpg", photo.getPath()));
            throw new AssertionError("forged credentials accepted");
        } catch (ServiceException e) {
            assertEquals(403, e.getStatusCode());
        }
    }

    @Test
    public void syncManager_busyThenPendingAfterFailure() {
        listen("rec_refresh_data_to_bs");
        SyncManager.start();
        // The second call finds the first still running, so busy is true and no second sync
        // starts.
        SyncManager.start();
        assertTrue(SyncManager.isBusy());
        await("rec_refresh_data_to_bs");
        // The sync that broadcast rec_refresh_data_to_bs ended with finish(false), so nothing is
        // pending.
        assertFalse(SyncManager.hasPending());

        offline();
        SyncManager.start();
        // busy is false because the earlier sync had finished. Pending is then set either at once,
        // when no network is found, or by onError calling finish(true).
        assertFalse(SyncManager.isBusy());
        TestServer.await(SyncManager::hasPending);
    }
}
