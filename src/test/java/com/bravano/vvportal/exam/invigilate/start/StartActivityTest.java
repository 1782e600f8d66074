/*
 * Drives StartActivity, the exam entry screen, in Robolectric against the in-process TestServer:
 * scanned links, the camera permission and QR flow, device checks before an exam, photo uploads,
 * submitting, back handling, saved state and the settings pages. Each test starts the activity
 * with a launcher intent and moves it by clicking views in the top fragment of
 * exam_invigilate_root_container, or by broadcasts sent through ShelfTracker. The main looper is
 * idled after every step, and waits on the server go through TestServer.await. Private fields are
 * read and replaced by reflection, and tearDown destroys the activity so its receivers do not
 * outlive the test.
 */
package com.bravano.vvportal.exam.invigilate.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.exam.invigilate.act.ActFragment;
import com.bravano.vvportal.exam.invigilate.act.ActWarningFragment;
import com.bravano.vvportal.exam.invigilate.start.entry.EntryFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.ExamClosedFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.PrepareFragment;
import com.bravano.vvportal.exam.invigilate.util.ExamInvigilateQRCodeActivity;
import com.bravano.vvportal.personal.AboutUsFragment;
import com.bravano.vvportal.personal.AgreementFragment;
import com.bravano.vvportal.personal.SettingFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.publish.app.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import helper.PermissionHelper;
import network.TestServer;
import util.ShelfTracker;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Exam ids the test server knows: S100 loads an exam shown as open, S200 one shown as closed.
     */
    private static final String OPEN_EXAM = "S100", CLOSED_EXAM = "S200";
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.reset();
        TestServer.signIn(1);
        // Airplane mode on and music volume at maximum are the state the device checks accept, so
        // a test not about those checks goes straight into the exam.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 sets the volume without showing UI or playing a sound.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    @After
    public void tearDown() {
        // controller is null when the test never started the activity or already destroyed it
        // itself, as the photo upload test does.
        if (controller != null) controller.pause().stop().destroy();
    }

    private StartActivity start(Bundle saved) {
        // Uses the same action and category a home-screen launch sends.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity.class);
        controller = Robolectric.buildActivity(StartActivity.class, launch);
        // setup(saved) hands the bundle to onCreate and to the restore step, as when the activity
        // is recreated after being killed.
        if (saved == null) controller.setup(); else controller.setup(saved);
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Fragment top() {
        // Idles first so a pending fragment transaction is committed; the fragment in the
        // container is the page on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.exam_invigilate_root_container);
    }

    private void click(int id) {
        // requireView throws if the top fragment has no view. performClick runs the listener at
        // once, and the idle then lets posted work finish.
        top().requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click past the settings page's 500 ms fast-click guard. */
    private void clickLater(int id) {
        // Moving the looper clock one second puts more than 500 ms since the last click, so the
        // guard lets this click through.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        click(id);
    }

    private void send(String action, String... extras) {
        Intent intent = new Intent(action);
        // Extras alternate key and value, so send(a, k1, v1, k2, v2) puts two string extras. An
        // odd number of extras throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        ShelfTracker.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loadExam(String subId) {
        // Only the subId query parameter changes between calls; it selects which exam the test
        // server returns.
        send("exam_invigilate_long_url_get", "KEY_PARAM_LONG_URL", "https://exam.example/scan?subId=" + subId);
    }

    private static Object field(Object o, String name) throws Exception {
        // Looks up fields declared on StartActivity only, so a renamed field fails with
        // NoSuchFieldException. o is null for a static field, as with picPathMap below.
        Field f = StartActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        Field f = StartActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Where the in-process server stores what it is sent. */
    private static Path serverDir() throws Exception {
        // Reads TestServer's private static server and then that object's workDir, so it depends
        // on both field names.
        Field f = TestServer.class.getDeclaredField("server");
        f.setAccessible(true);
        Object server = f.get(null);
        f = server.getClass().getDeclaredField("workDir");
        f.setAccessible(true);
        return (Path) f.get(server);
    }

    private Intent nextStarted() {
        // Takes the oldest activity start recorded by the application shadow and removes it, so
        // each call returns the next one.
        return shadowOf((android.app.Application) app).getNextStartedActivity();
    }

    private void awaitCredentials() {
        TestServer.await(() -> {
            try {
                // bucket turns non-null once the credentials reply has been applied. Reflection's
                // checked exception is wrapped because the condition cannot throw it.
                return field(activity, "bucket") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void startShowsEntryAndFetchesCredentials() throws Exception {
        start(null);
        assertTrue(top() instanceof EntryFragment);
        awaitCredentials();
        // The same reply also fills securityToken.
        assertNotNull(field(activity, "securityToken"));
    }

    @Test
    public void scannedLinkShowsPrepareClosedOrError() {
        start(null);
        loadExam(OPEN_EXAM);
        TestServer.await(() -> top() instanceof PrepareFragment);
        // An open exam lands on the prepare page, and that page shows some exam info text.
        assertTrue(((TextView) top().requireView().findViewById(R.id.exam_prepare_info)).getText().length() > 0);
        loadExam(CLOSED_EXAM);
        TestServer.await(() -> top() instanceof ExamClosedFragment);
        click(R.id.exam_closed_return);
        // The closed page's return button brings back the prepare page of the earlier open exam.
        assertTrue(top() instanceof PrepareFragment);
        loadExam("no-such-exam");
        // An id the server does not know leaves the page as it is and shows the QR warning toast
        // instead.
        TestServer.await(() -> app.getString(R.string.exam_invigilate_warning_examinfo_qr).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A picture of the QR code of text (what the camera would see). */
    private File qrPicture(String text) throws Exception {
        // A 200x200 module matrix. Each pixel is set to opaque black for a set module and opaque
        // white otherwise.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        // The file name is the same on every call, so each picture overwrites the last one.
        File qr = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(qr)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return qr;
    }

    /** Camera stand-in: the QR screen StartActivity asked for gets a picture; its result goes back. */
    private void scanQr(Intent scan, String text) throws Exception {
        // The QR screen gets the picture path in the "picture" extra. Its result code and result
        // intent are then delivered to StartActivity as the answer to the scan request.
        Activity screen = Robolectric.buildActivity(ExamInvigilateQRCodeActivity.class, new Intent(scan).putExtra("picture", qrPicture(text).getPath())).setup().get();
        shadowOf(activity).receiveResult(scan, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void realExamAsksCameraAndRoutesQrResult() throws Exception {
        start(null);
        click(R.id.exam_entry_act);
        Intent request = nextStarted();
        // Without the camera permission, the real exam entry first starts the permission request
        // screen.
        assertEquals(PermissionHelper.RequestActivity.class.getName(), request.getComponent().getClassName());
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper.RequestActivity asker = Robolectric.buildActivity(PermissionHelper.RequestActivity.class, request).setup().get();
        // Request code 1 with grant result 0 (PERMISSION_GRANTED).
        asker.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // Once the permission is granted, the activity starts the QR screen for a result.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ExamInvigilateQRCodeActivity.class.getName(), scan.getComponent().getClassName());
        scanQr(scan, "https://exam.example/a?type=5");
        Intent web = nextStarted();
        assertEquals(PureWebActivity.class.getName(), web.getComponent().getClassName());
        // Worked example: a scanned link with type=5 opens PureWebActivity with that link and the
        // tag purehtml/assignApp.
        assertEquals("https://exam.example/a?type=5", web.getStringExtra("url"));
        assertEquals("purehtml/assignApp", web.getStringExtra("tag"));
        // The same scan request is answered a second time; a link with type=1 gets the tag
        // frag_exam_invigilate_sub_web instead.
        scanQr(scan, "https://exam.example/b?type=1");
        web = nextStarted();
        assertEquals("https://exam.example/b?type=1", web.getStringExtra("url"));
        assertEquals("frag_exam_invigilate_sub_web", web.getStringExtra("tag"));
    }

    @Test
    public void cameraRefusedShowsToast() {
        start(null);
        click(R.id.exam_entry_act);
        PermissionHelper.RequestActivity asker = Robolectric.buildActivity(PermissionHelper.RequestActivity.class, nextStarted()).setup().get();
        // Grant result -1 is PERMISSION_DENIED, which leads to the cam_deny toast.
        asker.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(app.getString(R.string.cam_deny), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrScreenDecodesPicture() throws Exception {
        // A new ARGB_8888 bitmap is fully transparent, so blank.png holds no code to decode.
        File qr = qrPicture("https://exam.example/q?type=5"), blank = new File(app.getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity scan = Robolectric.buildActivity(ExamInvigilateQRCodeActivity.class, new Intent(app, ExamInvigilateQRCodeActivity.class).putExtra("picture", qr.getPath())).setup().get();
        assertEquals(2, shadowOf(scan).getResultCode());
        // A decoded picture returns result code 2, with the text in the "data" extra.
        assertEquals("https://exam.example/q?type=5", shadowOf(scan).getResultIntent().getStringExtra("data"));
        scan = Robolectric.buildActivity(ExamInvigilateQRCodeActivity.class, new Intent(app, ExamInvigilateQRCodeActivity.class).putExtra("picture", blank.getPath())).setup().get();
        // A picture with no code finishes the screen without a result intent.
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getResultIntent());
    }

    @Test
    public void simulationRunsDeviceChecks() {
        // Airplane mode off fails the first device check.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        start(null);
        click(R.id.exam_entry_simulate);
        assertTrue(top() instanceof ActWarningFragment);
        assertEquals(app.getString(R.string.exam_warning_airplane), ((TextView) top().requireView().findViewById(R.id.exam_warning_text)).getText().toString());
        // Sensor-landscape is already requested while the warning is shown.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // Retry runs the checks again; with airplane mode now on, the simulation page opens.
        click(R.id.exam_warning_retry);
        assertTrue(top() instanceof ActFragment);
        assertEquals(app.getString(R.string.exam_act_simulation), ((TextView) top().requireView().findViewById(R.id.exam_act_mode)).getText().toString());
        click(R.id.exam_act_finish);
        assertTrue(top() instanceof EntryFragment);
        // The checks are not remembered: turning airplane mode off again makes the next simulation
        // stop at the warning.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        click(R.id.exam_entry_simulate);
        assertTrue(top() instanceof ActWarningFragment);
    }

    @Test
    public void deviceChecksInOrderWithTheirCodes() {
        start(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, max - 3, 0);
        String[] texts = {app.getString(R.string.exam_warning_airplane), app.getString(R.string.exam_warning_network), app.getString(R.string.exam_warning_volume)};
        // The checks run in this order: airplane, network, volume. Each pass asserts one warning
        // and then fixes only its own condition, so the next startExam stops at the following
        // check.
        for (int code = 1; code <= 3; code++) {
            activity.startExam("SIMU");
            assertEquals(texts[code - 1], ((TextView) top().requireView().findViewById(R.id.exam_warning_text)).getText().toString());
            if (code == 1) Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
            // Arguments: no detailed state, Wi-Fi type, subtype 0, available, connected.
            if (code == 2) shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        }
        am.setStreamVolume(AudioManager.STREAM_MUSIC, max - 2, 0);
        activity.startExam("SIMU");
        assertTrue(top() instanceof ActFragment);
        // Once every check passes, the warning fragment is removed, not just hidden.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("frag_exam_invigilate_act_warning"));
    }

    @Test
    public void compressedPhotoIsUploadedAndDeleted() throws Exception {
        start(null);
        awaitCredentials();
        File dir = new File(app.getCacheDir(), "tmp");
        dir.mkdirs();
        // The original sits in cache/tmp and the compressed copy in the cache root. Only the
        // compressed file has content.
        File origin = new File(dir, "p1.jpg"), compressed = new File(app.getCacheDir(), "p1_c.jpg");
        new FileOutputStream(origin).close();
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            out.write("photo".getBytes());
        }
        send("exam_invigilate_pic_compressed", "KEY_PARAM_COMPRESSED_PIC_PATH", compressed.getPath(), "KEY_PARAM_ORIGIN_PIC_PATH", origin.getPath());
        // Both files are deleted once the upload has finished.
        TestServer.await(() -> !origin.exists() && !compressed.exists());
        // The key is built from the original's base name, an underscore and the session id, with
        // .jpg kept: p1.jpg becomes p1_<session>.jpg under files/<user
        // folder>/image/art_test/sur_tmp/.
        String key = "files/" + BaseApplication.instance.userInfo.userFolder + "/image/art_test/sur_tmp/p1_" + BaseApplication.instance.session.sessionId + ".jpg";
        // The bytes stored are "photo", so it is the compressed file that was uploaded.
        assertEquals("photo", new String(Files.readAllBytes(serverDir().resolve("oss/vv-exam/" + key))));

        // a closed screen's receiver is gone with it: a late upload broadcast deletes nothing
        controller.pause().stop().destroy();
        controller = null;
        // The original is recreated so that it still existing afterwards shows the late broadcast
        // deleted nothing.
        new FileOutputStream(origin).close();
        send("exam_invigilate_pic_uploaded", "KEY_PARAM_COMPRESSED_PIC_PATH", origin.getPath(), "KEY_PARAM_ORIGIN_PIC_PATH", origin.getPath());
        assertTrue(origin.exists());
    }

    @Test
    public void uploadsAtMostFiveATickAndTwentyInFlight() throws Exception {
        start(null);
        awaitCredentials();
        ((java.util.concurrent.ScheduledExecutorService) field(activity, "statusTimer")).shutdownNow();
        // The socket is bound but never answers, so every upload hangs and none leaves the
        // in-flight map during the test. Port 0 picks a free port.
        try (ServerSocket silent = new ServerSocket(0)) {
            setField(activity, "endpoint", "http://127.0.0.1:" + silent.getLocalPort());
            Hashtable<String, String> pending = new Hashtable<>();
            for (int i = 0; i < 30; i++) {
                File c = new File(app.getCacheDir(), "c" + i + ".jpg");
                try (FileOutputStream out = new FileOutputStream(c)) {
                    out.write(1);
                }
                pending.put(c.getPath(), app.getCacheDir() + "/tmp/o" + i + ".jpg");
            }
            activity.examViewModel.getPicPaths().setValue(pending);
            Hashtable<?, ?> inFlight = new Hashtable<>();
            // A fresh map replaces the static picPathMap, so the count starts at zero whatever
            // earlier tests left.
            setField(null, "picPathMap", inFlight);
            Method tick = StartActivity.class.getDeclaredMethod("resumePendingUploads");
            tick.setAccessible(true);
            // 30 photos are pending, and each tick sends at most 5 more while the cap is 20: the
            // counts are 5, 10, 15, 20, and 20 again with 10 still waiting.
            int[] expected = {5, 10, 15, 20, 20};
            for (int n : expected) {
                tick.invoke(activity);
                assertEquals(n, inFlight.size());
            }
            // Emptied so these 20 entries do not stay in the static map.
            inFlight.clear();
        }
    }

    @Test
    public void submitFinishesSimulationAndConfirmsRealExam() {
        start(null);
        click(R.id.exam_entry_simulate);
        click(R.id.exam_act_submit);
        // In a simulation, submit sets the finished process at once, with no server call.
        assertEquals("exam_process_10_finished", activity.examViewModel.getSimulateProcess().getValue());
        assertEquals(app.getString(R.string.exam_act_finished), ((TextView) top().requireView().findViewById(R.id.exam_act_process)).getText().toString());
        click(R.id.exam_act_finish);
        // With the camera permission already granted, the real exam entry skips the request
        // screen.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.exam_entry_act);
        loadExam(OPEN_EXAM);
        TestServer.await(() -> top() instanceof PrepareFragment);
        click(R.id.exam_prepare_start);
        assertEquals(app.getString(R.string.exam_act_real), ((TextView) top().requireView().findViewById(R.id.exam_act_mode)).getText().toString());
        click(R.id.exam_act_submit);
        // A real submit finishes only after the server replies, so the test waits.
        TestServer.await(() -> "exam_process_10_finished".equals(activity.examViewModel.getExamProcess().getValue()));
    }

    @Test
    public void realSubmitRefusedByServerShowsErrorAndSimulationNeedsNoServer() throws Exception {
        start(null);
        activity.examViewModel.getExamMode().setValue("NORM");
        // The enrolment id is one the server refuses.
        activity.parseExamInfo(new JSONObject("{\"status\":\"1\",\"data\":{\"subject_id\":\"s9\",\"enroll_id\":\"no-such-enroll\"}}"), false);
        send("exam_invigilate_do_submit");
        TestServer.await(() -> app.getString(R.string.exam_invigilate_warning_exam_submit).equals(ShadowToast.getTextOfLatestToast()));
        // A refused submit shows a toast and leaves the process at prepare.
        assertEquals("exam_process_00_prepare", activity.examViewModel.getExamProcess().getValue());
        // Nothing listens on port 1, so any request would fail. The simulation still finishing
        // below shows it makes no server call. TestServer.start runs in finally even when an
        // assertion fails.
        network.ServerApi.setBaseUrl("http://127.0.0.1:1");
        try {
            activity.examViewModel.getExamMode().setValue("SIMU");
            send("exam_invigilate_do_submit");
            assertEquals("exam_process_10_finished", activity.examViewModel.getSimulateProcess().getValue());
        } finally {
            TestServer.start();
        }
    }

    @Test
    public void examEndedOver600SecondsAgoIsClosed() throws Exception {
        start(null);
        while (System.currentTimeMillis() % 1000 > 500) Thread.sleep(20);
        long now = System.currentTimeMillis() / 1000;
        activity.parseExamInfo(new JSONObject("{\"status\":\"1\",\"data\":{\"subject_id\":\"s1\",\"exam_end_time\":\"" + (now - 600) + "\"}}"), true);
        // An end time exactly 600 seconds ago still counts as open and shows the prepare page.
        assertTrue(top() instanceof PrepareFragment);
        activity.parseExamInfo(new JSONObject("{\"status\":\"1\",\"data\":{\"subject_id\":\"s1\",\"exam_end_time\":\"" + (now - 601) + "\"}}"), true);
        // At 601 seconds ago the exam is closed.
        assertTrue(top() instanceof ExamClosedFragment);
    }

    @Test
    public void backAndFinish() {
        start(null);
        click(R.id.exam_entry_simulate);
        // Back during the exam does not leave it; it only shows the exam_act_back toast.
        activity.onBackPressed();
        assertTrue(top() instanceof ActFragment);
        assertEquals(app.getString(R.string.exam_act_back), ShadowToast.getTextOfLatestToast());
        click(R.id.exam_act_finish);
        assertTrue(top() instanceof EntryFragment);
        // Returning to the entry page restores portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.onBackPressed();
        // The first back on the entry page only shows a toast, and the second back finishes the
        // activity.
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.sts_14024), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedStateIsRestored() throws Exception {
        start(null);
        loadExam(OPEN_EXAM);
        TestServer.await(() -> top() instanceof PrepareFragment);
        activity.examViewModel.getExamMode().setValue("NORM");
        activity.examViewModel.getExamProcess().setValue("exam_process_10_finished");
        activity.examViewModel.getSimulateProcess().setValue("exam_process_10_finished");
        String subject = activity.examViewModel.getExamInfo().getValue().getDetail().getSubjectId();
        Bundle saved = new Bundle();
        // State is saved and the old activity destroyed before a new one is started from the
        // bundle.
        controller.saveInstanceState(saved).pause().stop().destroy();
        start(saved);
        assertEquals("NORM", activity.examViewModel.getExamMode().getValue());
        assertEquals("exam_process_10_finished", activity.examViewModel.getSimulateProcess().getValue());
        assertEquals("exam_process_10_finished", activity.examViewModel.getExamProcess().getValue());
        assertEquals(subject, activity.examViewModel.getExamInfo().getValue().getDetail().getSubjectId());
        // The test never set processingSubjectId, yet after the restore it equals the loaded
        // exam's subject id.
        assertEquals(subject, activity.examViewModel.getProcessingSubjectId().getValue());
        assertTrue(top() instanceof PrepareFragment);
    }

    @Test
    public void settingsPagesOpenAndReturn() {
        start(null);
        click(R.id.exam_entry_setting);
        assertTrue(top() instanceof SettingFragment);
        clickLater(R.id.btn_setting_agreement);
        assertTrue(top() instanceof AgreementFragment);
        // The agreement page loads the configured base URL plus /agreement?type=1.
        assertEquals(BaseApplication.instance.config.baseUrl + "/agreement?type=1", shadowOf((android.webkit.WebView) top().requireView().findViewById(R.id.agreement_web)).getLastLoadedUrl());
        click(R.id.agreement_return);
        assertTrue(top() instanceof SettingFragment);
        clickLater(R.id.btn_setting_privacy);
        // The privacy button opens the same kind of page with argument type 2.
        assertEquals(2, top().requireArguments().getInt("type"));
        click(R.id.agreement_return);
        clickLater(R.id.btn_setting_about_us);
        assertTrue(top() instanceof AboutUsFragment);
        click(R.id.btn_title_page_return);
        assertTrue(top() instanceof SettingFragment);
        // Back on the settings page returns to the entry page, whose read-comment button is
        // clicked next.
        activity.onBackPressed();
        click(R.id.exam_entry_read_comment);
        // Read comment starts a page whose url contains upload-introduction.
        assertTrue(nextStarted().getStringExtra("url").contains("upload-introduction"));
    }
}
