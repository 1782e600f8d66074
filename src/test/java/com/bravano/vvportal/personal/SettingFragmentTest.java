/*
 * Robolectric tests of SettingFragment, opened through FragmentNavigator.openSetting on
 * BookStoreActivity with a listener that records each callback's name in calls. Tests change which
 * rows appear by setting the portal.dict and portal.restricted system properties. One test points
 * ServerApi at an unreachable address. tearDown clears both properties and restores the TestServer
 * base URL, so no test carries these into the next. The final test opens settings from both hosts,
 * the personal centre and the exam StartActivity, and checks where each row leads in each.
 */
package com.bravano.vvportal.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.exam.invigilate.start.StartActivity;
import com.publish.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import helper.FragmentNavigator;
import network.ServerApi;
import network.TestServer;
import settings.SettingUtil;
import util.ShelfTracker;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private BookStoreActivity activity;
    /**
     * JUnit builds a new test object per test, so calls starts empty each time and keeps the
     * callbacks in the order they fired.
     */
    private final List<String> calls = new ArrayList<>();
    private final SettingFragment.SettingListener listener = new SettingFragment.SettingListener() {
        public void onSettingViewReady() { calls.add("ready"); }
        public void onLogoutSuccess() { calls.add("logout"); }
        public void onAboutUsClick() { calls.add("about"); }
        public void onCacheClick() { calls.add("cache"); }
        public void onAgreementClick() { calls.add("agreement"); }
        public void onPrivacyClick() { calls.add("privacy"); }
        public void onAccountAndSafeClick() { calls.add("account"); }
    };

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.reset();
        TestServer.signIn(1);
        // One activity is built per test, and open() reuses it for every settings page it shows.
        activity = Robolectric.setupActivity(BookStoreActivity.class);
    }

    @After
    public void tearDown() {
        System.clearProperty("portal.dict");
        System.clearProperty("portal.restricted");
        // start() gives the server's base URL, which undoes the unreachable address that the
        // failure test sets.
        ServerApi.setBaseUrl(TestServer.start());
    }

    private View open() {
        // Popping first removes a settings page opened earlier, so the lookup by "setting" finds
        // the new one; on an empty back stack the pop does nothing.
        activity.getSupportFragmentManager().popBackStackImmediate();
        FragmentNavigator.openSetting(activity.getSupportFragmentManager(), "setting", listener, null, 0);
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("setting").requireView();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void click(View root, int id) {
        // The idle before the click lets the debounce window of any earlier click run out, so this
        // click is not swallowed.
        idle();
        root.findViewById(id).performClick();
        idle();
    }

    @Test
    public void mobilePlaySwitchIsStoredAndShownAgain() {
        View view = open();
        assertTrue(calls.contains("ready"));
        // The guest id row formats sts_20008 with the signed-in user's id.
        assertEquals(activity.getString(R.string.sts_20008, String.valueOf(BaseApplication.instance.userInfo.id)),
                ((android.widget.TextView) view.findViewById(R.id.tv_guest_id)).getText().toString());
        // Mobile play starts off; turning it on stores 1 and turning it off stores 2, and each
        // reopened page reads back the stored value.
        assertFalse(((CompoundButton) view.findViewById(R.id.sw_setting)).isChecked());
        click(view, R.id.sw_setting);
        assertEquals(1, SettingUtil.getMobilePlaySetting());
        assertTrue(((CompoundButton) open().findViewById(R.id.sw_setting)).isChecked());
        click(open(), R.id.sw_setting);
        assertEquals(2, SettingUtil.getMobilePlaySetting());
        assertFalse(((CompoundButton) open().findViewById(R.id.sw_setting)).isChecked());
    }

    @Test
    public void dictSlideSwitchIsStoredUnderKey4() {
        System.setProperty("portal.dict", "true");
        View view = open();
        // With dict on, the slide group is shown, about us is hidden, and the slide switch starts
        // checked.
        assertEquals(View.VISIBLE, view.findViewById(R.id.group_dict_slide).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_setting_about_us).getVisibility());
        assertTrue(((CompoundButton) view.findViewById(R.id.switch_dict_slide)).isChecked());
        click(view, R.id.switch_dict_slide);
        // getBoolean defaults to true here, so the check passes only if the toggle wrote false
        // under key "4".
        assertFalse(activity.getSharedPreferences("dict", Context.MODE_PRIVATE).getBoolean("4", true));
        assertFalse(((CompoundButton) open().findViewById(R.id.switch_dict_slide)).isChecked());
    }

    @Test
    public void restrictedRowsStayHiddenAfterDictRows() {
        System.setProperty("portal.dict", "true");
        System.setProperty("portal.restricted", "true");
        View view = open();
        // With both properties set, these rows stay hidden even though dict alone would show the
        // slide group.
        for (int id : new int[]{R.id.group_dict_slide, R.id.btn_setting_dict_font_size, R.id.btn_setting_cache, R.id.btn_setting_mobile}) {
            assertEquals(View.GONE, view.findViewById(id).getVisibility());
        }
    }

    @Test
    public void userType2HasNoLogoutOrAccountRows() {
        // User type 2 gets neither the logout row nor the account-and-safety row.
        BaseApplication.instance.getUser().userType = 2;
        View view = open();
        assertEquals(View.GONE, view.findViewById(R.id.btn_setting_logout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_setting_account_and_safe).getVisibility());
    }

    private void confirmLogout(View view) {
        click(view, R.id.btn_setting_logout);
        Fragment setting = activity.getSupportFragmentManager().findFragmentByTag("setting");
        DialogFragment dialog = (DialogFragment) setting.getChildFragmentManager().findFragmentByTag("ALERT_LOGOUT");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signOutSucceedsOnTheServer() {
        View view = open();
        confirmLogout(view);
        TestServer.await(() -> calls.contains("logout"));
        assertEquals(activity.getString(R.string.sts_12003), ShadowToast.getTextOfLatestToast());
        // After success the logout button can be clicked again, and the app is logged out.
        assertTrue(view.findViewById(R.id.btn_setting_logout).isClickable());
        assertFalse(BaseApplication.instance.loggedIn);
    }

    @Test
    public void signOutFailureReenablesTheButton() {
        View view = open();
        // Nothing listens on port 1, so the logout request fails.
        ServerApi.setBaseUrl("http://localhost:1");
        confirmLogout(view);
        TestServer.await(() -> activity.getString(R.string.sts_12004).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view.findViewById(R.id.btn_setting_logout).isClickable());
        assertFalse(calls.contains("logout"));
    }

    @Test
    public void signOutCode1215IsSilent() {
        View view = open();
        // The session is ended on the server first. The test then waits for the
        // setting_logout_success broadcast instead of the listener, and expects no toast, a button
        // left unclickable and no onLogoutSuccess call.
        TestServer.signOut();
        boolean[] answered = {false};
        ShelfTracker.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { answered[0] = true; }
        }, new IntentFilter("setting_logout_success"));
        confirmLogout(view);
        TestServer.await(() -> answered[0]);
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(view.findViewById(R.id.btn_setting_logout).isClickable());
        assertFalse(calls.contains("logout"));
    }

    @Test
    public void rowsReachTheListenerOfBothHosts() {
        int[] rows = {R.id.btn_setting_cache, R.id.btn_setting_agreement, R.id.btn_setting_privacy,
                R.id.btn_setting_about_us, R.id.btn_setting_account_and_safe};
        // the personal centre: the cache dialog, agreement, privacy, about us, account-and-safety
        String[] tags = {"FRAG_CLEAR_CACHE", "FRAG_AGREEMENT", "FRAG_AGREEMENT", "FRAG_ABOUT_US", "FRAG_ACCOUNT_SAFE"};
        FragmentManager fm = activity.getSupportFragmentManager();
        // Settings is reached as a user would: personal tab first, then its setting button.
        click(activity.findViewById(android.R.id.content), R.id.btn_book_store_personal);
        click(fm.findFragmentByTag("frag_personal").requireView(), R.id.personal_btn_setting);
        for (int i = 0; i < rows.length; i++) {
            click(fm.findFragmentByTag("FRAG_SETTING").requireView(), rows[i]);
            Fragment page = fm.findFragmentByTag(tags[i]);
            assertTrue(tags[i], page != null && page.isAdded());
            // Dialogs are dismissed and full pages are popped with back, so settings is on top
            // before the next row is clicked.
            if (page instanceof DialogFragment) ((DialogFragment) page).dismiss(); else activity.onBackPressed();
        }
        // the exam screen: agreement (type 1), privacy (type 2) and about us open; its cache and
        // account-and-safety methods do nothing
        ActivityController<StartActivity> exam = Robolectric.buildActivity(StartActivity.class).setup();
        fm = exam.get().getSupportFragmentManager();
        click(fm.findFragmentById(R.id.exam_invigilate_root_container).requireView(), R.id.exam_entry_setting);
        Class<?>[] pages = {SettingFragment.class, AgreementFragment.class, AgreementFragment.class, AboutUsFragment.class, SettingFragment.class};
        for (int i = 0; i < rows.length; i++) {
            click(fm.findFragmentById(R.id.exam_invigilate_root_container).requireView(), rows[i]);
            Fragment page = fm.findFragmentById(R.id.exam_invigilate_root_container);
            assertEquals(pages[i], page.getClass());
            // Agreement and privacy sit at rows 1 and 2, so the index doubles as the expected type
            // argument.
            if (page instanceof AgreementFragment) assertEquals(i, page.requireArguments().getInt("type"));
            // Only rows 1 to 3 replace settings; the cache and account rows leave it on top, so no
            // back press is needed after them.
            if (i > 0 && i < 4) exam.get().onBackPressed();
        }
        // The controller is taken through pause, stop and destroy so the exam activity ends with
        // the test.
        exam.pause().stop().destroy();
    }
}
