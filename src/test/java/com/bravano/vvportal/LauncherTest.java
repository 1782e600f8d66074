/*
 * Starts the app's activities in Robolectric the same way Launcher does, through declaredActivity,
 * and checks the pages they show. Each test begins from a started and reset TestServer. After each
 * click the main looper is idled so that fragment transactions commit before the test asserts on
 * them. The last test walks every activity the manifest declares under the app's own package and
 * requires each one to either show content or finish.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.activity.BaseActivity;
import com.publish.app.R;

import network.TestServer;
import xd.RationaleCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: each activity the manifest declares starts and shows its page. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.reset();
    }

    /**
     * The cast to T is unchecked; because of erasure, a wrong T fails with ClassCastException
     * where the caller assigns the result.
     */
    private static <T extends Activity> T start(String name) throws Exception {
        Activity a = Robolectric.buildActivity(Launcher.declaredActivity(name)).setup().get();
        // Runs tasks posted during setup, such as fragment transactions committed in onCreate.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) a;
    }

    @Test
    public void bookStoreShowsShelfAndSwitchesToPersonal() throws Exception {
        FragmentActivity a = start("BookStoreActivity");
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment shelf = fm.findFragmentByTag("frag_bookshelf");
        assertTrue(shelf.isVisible());
        assertNotNull(fm.findFragmentByTag("data_fragment"));

        Button toPersonal = a.findViewById(R.id.btn_book_store_personal);
        assertEquals(a.getString(R.string.host_personal), toPersonal.getText().toString());
        // The switch is committed through the looper, so the idle is needed before visibility can
        // be read.
        toPersonal.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("frag_personal").isVisible());
        // The shelf is hidden, not removed: the same Fragment object becomes visible again below.
        assertFalse(shelf.isVisible());

        a.findViewById(R.id.btn_book_store_shelf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shelf.isVisible());
        assertFalse(fm.findFragmentByTag("frag_personal").isVisible());
    }

    @Test
    public void startActivityShowsExamEntryPage() throws Exception {
        FragmentActivity a = start("StartActivity");
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("frag_exam_invigilate_entry").isVisible());
    }

    @Test
    public void backPopsPageThenFinishes() throws Exception {
        com.bravano.vvportal.activity.BookStoreActivity a = start("BookStoreActivity");
        a.showStore();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("FRAG_STORE"));
        // The first back removes the store page without finishing the activity; with no page left,
        // the second back finishes it.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("FRAG_STORE"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // finish() marks the activity at once, so no idle is needed before this check.
        assertTrue(a.isFinishing());
    }

    @Test
    public void permissionRationaleOkExecutesCancelCancels() throws Exception {
        FragmentActivity a = start("BookStoreActivity");
        // calls[0] counts execute and calls[1] counts cancel. An array is used so the anonymous
        // class can change captured values.
        int[] calls = new int[2];
        RationaleCallback cb = new RationaleCallback() {
            @Override
            public void execute() {
                calls[0]++;
            }

            @Override
            public void cancel() {
                calls[1]++;
            }
        };
        // Each pass shows a fresh dialog and presses one button on it, positive first and negative
        // second. A count of exactly 1 for each means the positive button calls execute alone and
        // the negative button calls cancel alone.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            ((BaseActivity) a).showPermissionRationale(R.string.host_network_error, a, null, cb);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }

    @Test
    public void everyDeclaredActivityStarts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // At least the two activities started by the tests above must be declared.
        assertTrue(infos.length >= 2);
        for (ActivityInfo info : infos) {
            // the app's screens; libraries' and helpers' activities run only as their code starts them
            if (!info.name.startsWith("com.bravano.vvportal.")) continue;
            // The simple name is cut from the full name and resolved back through
            // declaredActivity, which returns the first manifest entry with that simple name.
            Activity a = start(info.name.substring(info.name.lastIndexOf('.') + 1));
            ViewGroup content = a.findViewById(android.R.id.content);
            // An activity that is finishing passes even without a content view. The class name is
            // the failure message.
            assertTrue(info.name, a.isFinishing() || content.getChildCount() > 0);
        }
    }
}
