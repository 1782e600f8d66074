/*
 * Robolectric tests that drive the personal centre of BookStoreActivity against TestServer, with
 * user 1 signed in before each test. Each test calls open() to build the activity and click the
 * personal tab. It then reaches the PersonalFragment by its tag, the buttons by their integer view
 * tags and the sub-pages by their fragment tags. Each click is followed by idle(), while results
 * from the server are waited for with TestServer.await. After each step the fragment's state field
 * is checked: Integer.MIN_VALUE with no page open, 1 for messages, 2 for settings and 3 for the
 * profile editor.
 */
package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.fragment.TitlePageFragment;
import com.publish.app.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import database.DbManager;
import network.TestServer;
import util.ShelfTracker;

/** The personal centre in BookStoreActivity against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    /**
     * Both fields are reassigned by each open(), so a test that opens twice works on the second
     * activity and fragment from then on.
     */
    private BookStoreActivity activity;
    private PersonalFragment pf;

    @Before
    public void setUp() {
        // The server is started, reset and signed in as user 1, in that order; tests that need a
        // guest sign out on their own.
        TestServer.start();
        TestServer.reset();
        TestServer.signIn(1);
    }

    private void open() {
        activity = Robolectric.setupActivity(BookStoreActivity.class);
        // The personal page is created only by this click; without the idle the transaction may
        // not have run yet and the lookup by "frag_personal" could give null.
        activity.findViewById(R.id.btn_book_store_personal).performClick();
        idle();
        pf = (PersonalFragment) fm().findFragmentByTag("frag_personal");
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    /** Lets the main looper run 600 ms on, past the click debounce. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private View button(int type) {
        // Each button carries its type as a boxed Integer tag, so the lookup matches by Integer
        // equality and gives null for a type that was not built.
        return pf.requireView().findViewWithTag(type);
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<Integer> buttonTypes() {
        ViewGroup group = pf.requireView().findViewById(R.id.personal_group_btn);
        List<Integer> types = new ArrayList<>();
        // Tags are read in child order, so the list shows both which button types were built and
        // the order they were built in.
        for (int i = 0; i < group.getChildCount(); i++) types.add((Integer) group.getChildAt(i).getTag());
        return types;
    }

    /** Lets the replies still on their way (the app's own start-up requests) arrive. */
    private void settle() {
        // The condition turns true only after 300 ms of wall-clock time, so await just keeps
        // running for that long before it returns.
        long end = System.currentTimeMillis() + 300;
        TestServer.await(() -> System.currentTimeMillis() > end);
    }

    private View page(String tag) {
        Fragment f = fm().findFragmentByTag(tag);
        // A fragment that is still found but no longer added counts as gone, so
        // assertNull(page(tag)) holds after removal as well as before the page was ever shown.
        return f == null || !f.isAdded() ? null : f.requireView();
    }

    private View settings() {
        click(pf.requireView().findViewById(R.id.personal_btn_setting));
        // State 2 marks the settings page, so the helper fails right here if the click did not
        // open it.
        assertEquals(2, pf.state);
        return page("FRAG_SETTING");
    }

    private void confirm(FragmentManager fm, String tag) {
        // The dialog is looked up in whichever manager the caller passes; callers pass a child
        // manager when the dialog is shown from inside another fragment.
        AlertDialog d = (AlertDialog) ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void headerAndServerButtons() {
        open();
        View root = pf.requireView();
        // The header shows the signed-in user's name, the VIP badge and the renew label.
        assertEquals("Alice", text(root, R.id.tv_personal_user_logo));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_vip_user_logo_name).getVisibility());
        assertEquals(activity.getString(R.string.vip_label_renew), text(root, R.id.tv_level_label));
        // the server lists 1, 2, 3, 5, 6, 13 and 99, which this app does not know
        assertEquals(Arrays.asList(1, 2, 3, 5, 6, 13), buttonTypes());
        // Button 3's text is built from the balance the server sent.
        assertEquals("Balance: 12.50 coins", text(button(3), R.id.personal_btn_text));
    }

    @Test
    public void pullToRefreshReloadsTheUser() {
        open();
        // The local user object is changed and onInfoChanged redraws from it without a fetch, so
        // the header shows "stale" until the refresh replaces it.
        BaseApplication.instance.getUser().displayName = "stale";
        pf.onInfoChanged();
        assertEquals("stale", text(pf.requireView(), R.id.tv_personal_user_logo));
        // autoRefresh starts the reload; the server's reply comes later, so the check waits
        // instead of asserting at once.
        pf.srl.autoRefresh();
        idle();
        TestServer.await(() -> "Alice".equals(text(pf.requireView(), R.id.tv_personal_user_logo)));
    }

    @Test
    public void badgeShowsServerUnreadCount() {
        open();
        // user 1 has three unread messages on the server: two of its own, one of its school
        TestServer.await(() -> "3".equals(text(button(1), R.id.personal_btn_badge)));
        // Once the count is non-zero, the badge is also shown.
        assertEquals(View.VISIBLE, button(1).findViewById(R.id.personal_btn_badge).getVisibility());
    }

    @Test
    public void buttonsOpenPagesAndReturnComesBack() {
        open();
        click(button(1));
        assertEquals(1, pf.state);
        // Opening the messages page leaves the activity's loading overlay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.book_store_loading).getVisibility());
        click(page("FRAG_MESSAGE").findViewById(R.id.pft_return));
        assertNull(page("FRAG_MESSAGE"));
        assertEquals(Integer.MIN_VALUE, pf.state);

        // The service page returns through the title page's own return button rather than
        // pft_return.
        click(button(6));
        assertEquals(activity.getString(R.string.sts_15024), text(page("FRAG_SERVICE"), R.id.tv_title_page_title));
        click(page("FRAG_SERVICE").findViewById(R.id.btn_title_page_return));
        assertNull(page("FRAG_SERVICE"));

        // a navigator page with no class of its own returns through ChildReturnEvent
        pf.onShowClassroom();
        // onShowClassroom is called directly; there is no button for it in this list.
        idle();
        assertEquals(activity.getString(R.string.my_classroom), text(page("FRAG_CLASSROOM"), R.id.tv_title_page_title));
        click(page("FRAG_CLASSROOM").findViewById(R.id.btn_title_page_return));
        assertNull(page("FRAG_CLASSROOM"));
        assertEquals(Integer.MIN_VALUE, pf.state);

        click(button(2));
        assertNotNull(page("FRAG_PURCHASE"));
        click(page("FRAG_PURCHASE").findViewById(R.id.pft_return));
        // Tapping the avatar opens the profile editor with state 3, and the test leaves it open.
        click(pf.requireView().findViewById(R.id.iv_personal_user_logo));
        assertNotNull(page("FRAG_EDIT_INFO"));
        assertEquals(3, pf.state);
    }

    @Test
    public void clearCacheAsksThenEmptiesTheStoredShelf() {
        ContentValues row = new ContentValues();
        row.put("user_id", 1);
        row.put("item_id", 201);
        row.put("type", 1);
        // The row for user 1 is stored before open() so it is already in the shelf table when the
        // page starts; settle() lets the start-up replies land before the count is checked.
        DbManager.getInstance().getDb().insert("shelf", null, row);
        open();
        settle();
        assertTrue(shelfRows() > 0);
        View setting = settings();
        ((SettingFragment) fm().findFragmentByTag("FRAG_SETTING")).setCacheSize("5.00M");
        click(setting.findViewById(R.id.btn_setting_cache));
        confirm(fm(), "FRAG_CLEAR_CACHE");
        assertEquals("0.00M", text(setting, R.id.tv_setting_cache_size));
        // Confirming the clear also deletes every stored shelf row of user 1.
        assertEquals(0, shelfRows());
    }

    private long shelfRows() {
        // Only user 1's rows are counted, which matches the signed-in user.
        return DatabaseUtils.queryNumEntries(DbManager.getInstance().getDb(), "shelf", "user_id=1");
    }

    @Test
    public void signOutFromSettingsReloadsAsSignedOut() {
        open();
        View setting = settings();
        click(setting.findViewById(R.id.btn_setting_logout));
        // The logout alert is shown from inside the settings page, so it sits in that page's child
        // manager, not the activity's.
        confirm(fm().findFragmentByTag("FRAG_SETTING").getChildFragmentManager(), "ALERT_LOGOUT");
        // Sign-out ends only when both hold: the app is logged out and the settings page has
        // closed.
        TestServer.await(() -> !BaseApplication.instance.loggedIn && page("FRAG_SETTING") == null);
        idle();
        // the guest has no name and no VIP
        assertEquals("", text(pf.requireView(), R.id.tv_personal_user_logo));
        assertEquals(activity.getString(R.string.vip_label_join), text(pf.requireView(), R.id.tv_level_label));
        // After reloading as a guest, no sub-page is open.
        assertEquals(Integer.MIN_VALUE, pf.state);
    }

    @Test
    public void buttonsFollowWhitelistLocalExtrasAndLastLine() throws Exception {
        // Start-up replies are let in first, and the config is replaced before open(), so the new
        // page is built from the test's button list.
        settle();
        BaseApplication.instance.config.read(new JSONObject("{buttons:[{type:6},{type:8},{type:16},{type:10}],baby:true}"));
        open();
        // 8 and 10 are not whitelisted; 2 is added for a signed-in user, -1 and -2 for baby mode
        assertEquals(Arrays.asList(6, 16, 2, -1, -2), buttonTypes());
        // Button -1 is built but hidden, while -2 is shown.
        assertEquals(View.GONE, button(-1).getVisibility());
        assertEquals(View.VISIBLE, button(-2).getVisibility());
        // Each button shows its separator line except -2, the last in the list.
        for (int type : buttonTypes()) {
            int line = button(type).findViewById(R.id.personal_btn_line).getVisibility();
            assertEquals(type == -2 ? View.GONE : View.VISIBLE, line);
        }
        // Button 16 opens the training page.
        click(button(16));
        assertEquals(activity.getString(R.string.my_training), text(page("FRAG_TRAINING"), R.id.tv_title_page_title));

        // an empty list gives no buttons at all, not even the local extras
        BaseApplication.instance.config.read(new JSONObject("{buttons:[],baby:true}"));
        // A fresh open() rebuilds the page from the emptied list.
        open();
        assertTrue(buttonTypes().isEmpty());
    }

    @Test
    public void badgeDecreasesAndClearsAtZero() {
        open();
        // The test waits for the server's count of 3 so the decreases start from a known value.
        TestServer.await(() -> "3".equals(text(button(1), R.id.personal_btn_badge)));
        View badge = button(1).findViewById(R.id.personal_btn_badge);
        // Four decreases from 3 give 2, 1, 0, 0: the count stops at zero and never goes below it.
        for (String expected : new String[]{"2", "1", "0", "0"}) {
            ShelfTracker.sendBroadcast(new Intent("decrease_msg_count"));
            idle();
            assertEquals(expected, text(button(1), R.id.personal_btn_badge));
        }
        // At zero the badge is hidden; setting a count of 4 directly shows it again.
        assertEquals(View.GONE, badge.getVisibility());
        pf.onMessageCountChanged(4);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("4", text(button(1), R.id.personal_btn_badge));
    }

    @Test
    public void bindStateLabelsAndRoutes() {
        // The bound account is set before open(), so the first build already shows the unbind
        // label and routes to the unbind page.
        BaseApplication.instance.getUser().boundAccount = "alice@wechat";
        open();
        assertEquals(activity.getString(R.string.sts_12058), text(button(2), R.id.personal_btn_text));
        click(button(2));
        assertNotNull(page("FRAG_UNBIND_ACCOUNT"));
        assertNull(page("FRAG_PURCHASE"));

        // With no bound account and login type 2, updatePurchaseButton switches to the bind label
        // and the bind page.
        BaseApplication.instance.getUser().boundAccount = null;
        BaseApplication.instance.getUser().loginType = 2;
        pf.updatePurchaseButton();
        assertEquals(activity.getString(R.string.sts_12013), text(button(2), R.id.personal_btn_text));
        click(button(2));
        assertNotNull(page("FRAG_BIND_ACCOUNT"));

        // With login type 1, the button becomes the purchase entry, and opening it sets state 0.
        BaseApplication.instance.getUser().loginType = 1;
        pf.updatePurchaseButton();
        assertEquals(activity.getString(R.string.sts_15044), text(button(2), R.id.personal_btn_text));
        click(button(2));
        assertNotNull(page("FRAG_PURCHASE"));
        assertEquals(0, pf.state);

        // a sign-in after the page was made: the login notice brings the bound label
        TestServer.signOut();
        // The page is built while signed out; after the sign-in, only the global_login_notify
        // broadcast makes it redraw with the bound label.
        open();
        TestServer.signIn(1);
        BaseApplication.instance.getUser().boundAccount = "alice@wechat";
        ShelfTracker.sendBroadcast(new Intent("global_login_notify"));
        idle();
        assertEquals(activity.getString(R.string.sts_12058), text(button(2), R.id.personal_btn_text));
    }

    @Test
    public void microLibraryStartIsResumedOnceAtTheNextStart() {
        open();
        // Two round trips to the shelf tab and back follow; replaying the pending start on every
        // return would push the toast count above two.
        pf.onStartMicroLib();
        for (int i = 0; i < 2; i++) {
            click(activity.findViewById(R.id.btn_book_store_shelf));
            click(activity.findViewById(R.id.btn_book_store_personal));
        }
        // asked once, resumed once: this app has no micro library and says so each time
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void surveyOpensOverHttpsWithTheMobile() {
        // The property is set only around open and click and is cleared in finally, so it cannot
        // leak into later tests; with it set, button -3 is built.
        System.setProperty("portal.dict", "true");
        try {
            open();
            click(button(-3));
        } finally {
            System.clearProperty("portal.dict");
        }
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
        // The started activity gets an https URL carrying user 1's mobile number and a time
        // parameter.
        assertTrue(url, url.startsWith("https://survey.example/survey.php?mobile=13800000001&mtime="));
    }

    @Test
    public void backFromAgreementOrAboutUsLandsOnSettings() {
        open();
        settings();
        // From settings, about us sets state 5, and a back press brings the state back to 2 with
        // settings still open.
        pf.onAboutUsClick();
        idle();
        assertEquals(5, pf.state);
        activity.onBackPressed();
        idle();
        assertNull(page("FRAG_ABOUT_US"));
        assertNotNull(page("FRAG_SETTING"));
        assertEquals(2, pf.state);

        // The agreement page sets state 4 and returns to settings through its own return button
        // rather than the back press.
        pf.onAgreementClick();
        idle();
        assertEquals(4, pf.state);
        assertTrue(fm().findFragmentByTag("FRAG_AGREEMENT") instanceof AgreementFragment);
        click(page("FRAG_AGREEMENT").findViewById(R.id.agreement_return));
        assertNull(page("FRAG_AGREEMENT"));
        assertNotNull(page("FRAG_SETTING"));
        assertEquals(2, pf.state);
    }
}
