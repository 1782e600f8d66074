/*
 * Runs a single app screen inside Robolectric and saves what it shows, for inspection outside the
 * test. launch builds the activity, runs the paused main looper in 20 ms steps alongside real
 * time, then draws the decor view into a bitmap and writes the picture plus a text dump of the
 * view tree. declaredActivity is static and package-visible, and LauncherTest starts its
 * activities through it as well. dump recurses through view groups, indenting each level by two
 * spaces.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric: the activity named by -Dlaunch (simple name of an activity the
 * manifest declares, default BookStoreActivity) through the real manifest and BaseApplication,
 * lets the main looper run (its clock with the real one) for -Dlaunch.ms (default 3000) milliseconds, then writes
 * target/run/NAME.png and the view tree as target/run/NAME.txt. The server is -Dportal.server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("launch", "BookStoreActivity");
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is attached before the looper runs below.
        Activity activity = Robolectric.buildActivity(declaredActivity(name)).setup().get();
        // Long.getLong falls back to 3000 when the property is unset or not a number.
        long end = System.currentTimeMillis() + Long.getLong("launch.ms", 3000L);
        while (System.currentTimeMillis() < end) {
            // idleFor moves the paused looper clock 20 ms and runs what falls due, while the sleep
            // lets other threads progress in real time. The two clocks therefore advance together;
            // the default 3000 ms gives at most about 150 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs whatever other threads posted during the last sleep, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // With the configured 360x640 dp at xhdpi (2x), a decor view filling the screen gives a
        // 720x1280 bitmap. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/run");
        // target/run is relative to the working directory. The result of mkdirs is ignored; if the
        // directory cannot be made, the FileOutputStream below fails instead.
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value has no effect. The assert fails the run if
            // encoding does not succeed.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        StringBuilder sb = new StringBuilder();
        dump(root, "", sb);
        // Files.write with no options truncates, so a rerun with the same name replaces the
        // earlier dump.
        Files.write(new File(dir, name + ".txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("Launcher: wrote " + new File(dir, name + ".png").getAbsolutePath() + " and .txt");
    }

    /** The class of the activity the manifest declares under this simple name. */
    static Class<? extends Activity> declaredActivity(String simpleName) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : infos) {
            // The leading dot stops a partial match, so ".BookStoreActivity" matches a class of
            // exactly that simple name in any package, but not one named MyBookStoreActivity.
            // Entries are checked in manifest order and the first match wins.
            if (info.name.endsWith("." + simpleName)) {
                // asSubclass throws ClassCastException if the declared class is not an Activity.
                return Class.forName(info.name).asSubclass(Activity.class);
            }
        }
        // Fails the test with a clear message rather than returning null.
        throw new AssertionError("no activity " + simpleName + " in the manifest");
    }

    /** One line a shown view: class, id, bounds on screen, text; hidden subtrees are left out. */
    static void dump(View v, String indent, StringBuilder sb) {
        // A view that is invisible or gone is skipped together with all its children, even
        // children marked visible.
        if (v.getVisibility() != View.VISIBLE) return;
        int[] loc = new int[2];
        // Coordinates are on screen, not relative to the parent.
        v.getLocationOnScreen(loc);
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            String id;
            try {
                // Gives the short entry name such as tv_book_title. An id created at runtime has
                // no resource entry, so it is printed as its decimal number instead.
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                id = String.valueOf(v.getId());
            }
            sb.append(" #").append(id);
        }
        // A line therefore reads like: TextView #tv_book_title [32,180 200x48] "book 11".
        sb.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        // Empty text is left out so that lines only carry text that is actually shown.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", sb);
        }
    }
}
