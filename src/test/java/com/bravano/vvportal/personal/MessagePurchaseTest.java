/*
 * Robolectric tests open the message and purchase pages in BookStoreActivity's container through
 * FragmentNavigator, as TestServer's user 1 and in one test user 2. They compare the rows shown
 * with the server's JSON lists and with local database rows filtered by user_id. Rows are read
 * only after awaitRows sees the expected count of data rows with position 0 bound. pullToRefresh()
 * starts the refresh layout and moves the looper on. Some tests call the pages' handlers directly
 * to check click rules without a list. The h1600dp qualifier gives a screen tall enough for rows
 * up to position 4 to be laid out and bound.
 */
package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.ReaderActivity;
import com.bravano.vvportal.browser.PureWebActivity;
import com.publish.app.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import database.DbManager;
import helper.FragmentNavigator;
import model.BookEvent;
import model.PurchaseItem;
import network.ServerApi;
import network.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import util.ShelfTracker;

/** Messages and purchases of the server's user 1, opened as the personal centre opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MessagePurchaseTest {
    /**
     * Used both to sign in and to filter server paths and database rows, so the two always refer
     * to the same user.
     */
    private static final int USER = 1;
    private BookStoreActivity activity;
    private String baseUrl;

    @Before
    public void setUp() {
        // start() returns the base URL that serverCount() uses to query the server directly.
        baseUrl = TestServer.start();
        TestServer.reset();
        TestServer.signIn(USER);
        activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
    }

    /**
     * Opens the message page or the purchase page under the given tag with the given force flag,
     * then idles so the transaction commits before the lookup.
     */
    private Fragment open(String tag, boolean message, boolean force) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (message) {
            FragmentNavigator.openMessage(fm, tag, force, null, activity.getContainerId());
        } else {
            FragmentNavigator.openPurchase(fm, tag, force, null, activity.getContainerId());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return fm.findFragmentByTag(tag);
    }

    private static RecyclerView list(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the list shows count rows of data (the empty row has view type 0). */
    private static void awaitRows(RecyclerView rv, int count) {
        // The empty placeholder also counts as an item, so a count of 1 alone could mean an empty
        // list; the view type check and the bound holder rule that out.
        TestServer.await(() -> rv.getAdapter().getItemCount() == count && rv.getAdapter().getItemViewType(0) == 1
                && rv.findViewHolderForAdapterPosition(0) != null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int serverCount(String path) throws Exception {
        try (InputStream in = new URL(baseUrl + path).openStream()) {
            // The \A delimiter makes the whole body a single token, and the result is the length
            // of its "data" array.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data").length();
        }
    }

    private static long dbCount(String table) {
        // Counts only rows whose user_id is USER, so other users' rows do not change the count.
        return DatabaseUtils.queryNumEntries(DbManager.getInstance().getDb(), table, "user_id=" + USER);
    }

    private static void pullToRefresh(Fragment page, int id) {
        ((SmartRefreshLayout) page.getView().findViewById(id)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void listsServerMessagesAndPullRefreshes() throws Exception {
        RecyclerView rv = list(open("msg", true, false), R.id.rv_message);
        awaitRows(rv, 4);
        assertEquals("A question for you", text(row(rv, 0), R.id.tv_msg_title));
        // The content is shown raw, with its &qiuheti& separators.
        assertEquals("3&qiuheti&abc", text(row(rv, 0), R.id.tv_msg_content));
        assertEquals(4, dbCount("message"));

        // Deleting through ServerApi leaves the page as it was, so the list drops to 3 only after
        // the pull-to-refresh.
        ServerApi.deleteMessage(4);
        // safeCount returns -1 while a request fails, so the wait keeps polling instead of
        // throwing.
        TestServer.await(() -> safeCount("/message/list?user_id=" + USER) == 3);
        pullToRefresh(activity.getSupportFragmentManager().findFragmentByTag("msg"), R.id.srl_message);
        awaitRows(rv, 3);
    }

    @Test
    public void deleteRemovesOnServerAndScreenAndLowersBadge() throws Exception {
        List<Intent> decreases = new ArrayList<>();
        // Records every decrease_msg_count broadcast the page sends.
        ShelfTracker.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                decreases.add(intent);
            }
        }, new IntentFilter("decrease_msg_count"));
        RecyclerView rv = list(open("msg", true, false), R.id.rv_message);
        awaitRows(rv, 4);

        // Deleting the first, unread message removes it from the screen, the database and the
        // server, and sends one broadcast with position 0.
        row(rv, 0).findViewById(R.id.btn_msg_delete).performClick();
        awaitRows(rv, 3);
        assertEquals("Notice", text(row(rv, 0), R.id.tv_msg_title));
        assertEquals(3, dbCount("message"));
        TestServer.await(() -> safeCount("/message/list?user_id=" + USER) == 3);
        assertEquals(1, decreases.size());
        assertEquals(0, decreases.get(0).getIntExtra("MESSAGE_FRAGMENT_POSITION", -1));

        // A read message leaves the badge alone.
        row(rv, 1).findViewById(R.id.btn_msg_delete).performClick();
        awaitRows(rv, 2);
        assertEquals(1, decreases.size());
    }

    @Test
    public void clicksGoWhereTheirKindSays() {
        PersonalMessageFragment page = (PersonalMessageFragment) open("msg", true, false);
        RecyclerView rv = list(page, R.id.rv_message);
        awaitRows(rv, 4);
        FragmentManager fm = activity.getSupportFragmentManager();

        // Row 0 opens the question fragment, row 1 opens PureWebActivity at the notice URL, row 2
        // opens the reader and row 3 opens the detail fragment.
        row(rv, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("FRAG_QUESTION").isAdded());

        row(rv, 1).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(PureWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/web/notice"));

        row(rv, 2).performClick();
        assertEquals(ReaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the book also adds item 201 to the user's shelf table.
        assertEquals(1, DatabaseUtils.queryNumEntries(DbManager.getInstance().getDb(), "shelf", "user_id=" + USER + " AND item_id=201"));

        row(rv, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("FRAG_DETAIL").isAdded());

        // user 2's messages: school news (detail) and VIP (kind 3), clicked through their rows
        TestServer.signIn(2);
        // A second page opened as user 2 lists that user's two messages. After the clicks, the VIP
        // fragment must be added.
        RecyclerView rv2 = list(open("msg2", true, false), R.id.rv_message);
        awaitRows(rv2, 2);
        row(rv2, 0).performClick();
        row(rv2, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("FRAG_VIP").isAdded());

        BookEvent item = new BookEvent();
        item.item = new model.BookItem();
        item.item.id = 77;
        // An item click starts the reader with the clicked book's id.
        page.onItemClick(item);
        assertEquals(77, shadowOf(activity).getNextStartedActivity().getIntExtra("book_id", -1));
    }

    /** The question content is "type&qiuheti&help" with two non-empty parts and an int target id. */
    @Test
    public void questionContentFormat() {
        PersonalMessageFragment page = (PersonalMessageFragment) open("msg", true, false);
        FragmentManager fm = activity.getSupportFragmentManager();
        // The first has an empty last part, the second a non-numeric first part, the third a
        // non-numeric target id and the fourth no &qiuheti& separator; none may open the question.
        String[][] refused = {{"3&qiuheti&", "12"}, {"x&qiuheti&abc", "12"}, {"3&qiuheti&abc", "twelve"}, {"3&abc", "12"}};
        for (String[] r : refused) {
            BookEvent e = new BookEvent();
            e.content = r[0];
            e.targetId = r[1];
            page.onQuestionClick(e);
            shadowOf(Looper.getMainLooper()).idle();
            // The content string is the assert message, so a failure names the pair that got
            // through.
            assertNull(r[0], fm.findFragmentByTag("FRAG_QUESTION"));
        }
        BookEvent e = new BookEvent();
        e.content = "3&qiuheti&abc";
        e.targetId = "12";
        page.onQuestionClick(e);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("FRAG_QUESTION").isAdded());
    }

    /** An unread delete tells the other message pages to drop the row; the page itself ignores its own tag. */
    @Test
    public void decreaseCountIgnoresOwnTag() {
        // Two message pages are open at once; deleting an unread row on b must also remove that
        // row from a.
        RecyclerView a = list(open("msgA", true, false), R.id.rv_message);
        RecyclerView b = list(open("msgB", true, false), R.id.rv_message);
        awaitRows(a, 4);
        awaitRows(b, 4);
        row(b, 0).findViewById(R.id.btn_msg_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // b shows 3 rather than 2, so it did not act on its own broadcast.
        assertEquals(3, b.getAdapter().getItemCount());
        assertEquals(3, a.getAdapter().getItemCount());
    }

    @Test
    public void listsServerPurchasesAndPullRefreshes() {
        // force is true, so the page loads from the server on open.
        Fragment page = open("buy", false, true);
        RecyclerView rv = list(page, R.id.rv_purchase);
        awaitRows(rv, 5);
        assertEquals("Tales", text(row(rv, 0), R.id.tv_purchase_name));
        // Prices are shown with two decimals.
        assertEquals("9.90", text(row(rv, 2), R.id.tv_purchase_price));
        assertEquals(activity.getString(R.string.msg_purchase_expired), text(row(rv, 3), R.id.tv_purchase_state));

        // With the local purchase table emptied, only the refresh can bring the 5 rows back from
        // the server.
        DbManager.getInstance().getDb().delete("purchase", null, null);
        pullToRefresh(page, R.id.srl_purchase);
        TestServer.await(() -> dbCount("purchase") == 5);
        awaitRows(rv, 5);
    }

    @Test
    public void itemClicksAndBuyButton() {
        RecyclerView rv = list(open("buy", false, true), R.id.rv_purchase);
        awaitRows(rv, 5);

        // Row 1 opens the reader for book 202 and adds it to the shelf. Row 2 and its buy button
        // show the not-paid toast. Rows 3 and 4 do nothing.
        row(rv, 1).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(202, reader.getIntExtra("book_id", -1));
        assertEquals(1, DatabaseUtils.queryNumEntries(DbManager.getInstance().getDb(), "shelf", "user_id=" + USER + " AND item_id=202"));

        row(rv, 2).performClick();
        assertEquals(activity.getString(R.string.host_not_paid), ShadowToast.getTextOfLatestToast());

        // Resetting means the null check below sees only toasts raised by rows 3 and 4.
        ShadowToast.reset();
        row(rv, 3).performClick();
        row(rv, 4).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        row(rv, 2).findViewById(R.id.btn_purchase_buy).performClick();
        assertEquals(activity.getString(R.string.host_not_paid), ShadowToast.getTextOfLatestToast());
    }

    /** Without force a fresh stored list is shown as it is; the forced first load asks the server. */
    @Test
    public void forcedFirstLoadOfPurchases() {
        // Marks the purchase list as just synced, so an unforced open keeps the empty stored list.
        DbManager.getInstance().openDatabase().setSyncTime(ServerApi.KIND_PURCHASE);
        DbManager.getInstance().closeDatabase();
        RecyclerView cached = list(open("buy1", false, false), R.id.rv_purchase);
        // A fixed 500 ms wait, after which position 0 must still be the empty placeholder.
        long end = System.currentTimeMillis() + 500;
        TestServer.await(() -> System.currentTimeMillis() > end);
        assertEquals(0, cached.getAdapter().getItemViewType(0));

        // The forced open of a second page still loads 5 rows despite the sync time.
        RecyclerView forced = list(open("buy2", false, true), R.id.rv_purchase);
        awaitRows(forced, 5);
    }

    /** Expired first, then added, needs payment, detail. */
    @Test
    public void purchaseClickOrder() {
        PurchaseFragment page = (PurchaseFragment) open("buy", false, false);
        // Each state, with an expiry time of 1000 ms after the epoch, is handled as expired first:
        // no activity starts and no toast shows.
        for (int state = 1; state <= 3; state++) {
            PurchaseItem expired = item(state);
            expired.expireTime = 1000;
            page.onItemClick(null, expired, 0);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Unexpired, state 3 starts nothing, state 2 shows the not-paid toast and state 1 opens
        // the reader.
        page.onItemClick(null, item(3), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        page.onItemClick(null, item(2), 0);
        assertEquals(activity.getString(R.string.host_not_paid), ShadowToast.getTextOfLatestToast());
        page.onItemClick(null, item(1), 0);
        assertEquals(ReaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static PurchaseItem item(int state) {
        PurchaseItem p = new PurchaseItem();
        // A book id of 300 plus the state keeps each made item distinct.
        p.bookId = 300 + state;
        p.state = state;
        return p;
    }

    /**
     * Returns -1 on any failure, so a wait on the count polls again instead of failing.
     */
    private int safeCount(String path) {
        try {
            return serverCount(path);
        } catch (Exception e) {
            return -1;
        }
    }
}
