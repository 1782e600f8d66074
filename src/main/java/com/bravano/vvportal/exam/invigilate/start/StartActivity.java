/*
 * Runs the invigilated exam flow: it scans a QR code, loads exam info from the server, checks the
 * device before an exam starts, swaps the entry, prepare, closed, warning and act fragments in one
 * container, and uploads exam photos to OSS storage with temporary STS credentials. Fragments and
 * other components drive it through EventBus events and through broadcasts sent via ShelfTracker
 * and handled by ActionReceiver. The shared ExamViewModel holds the mode, the separate real and
 * simulated process stages, the exam info and the table of compressed photos still waiting for
 * upload. Two scheduled single-thread executors run beside the main thread: one requests a new STS
 * token every 20 minutes, and the other checks token expiry and starts pending uploads every 3
 * seconds. A photo moves from the view-model table into the static in-flight map, and leaves both
 * when its upload succeeds, after which its files are deleted.
 */
package com.bravano.vvportal.exam.invigilate.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.publish.aUmMu82.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.browser.PureWebActivity;
import com.bravano.vvportal.exam.invigilate.act.ActFragment;
import com.bravano.vvportal.exam.invigilate.act.ActWarningFragment;
import com.bravano.vvportal.exam.invigilate.start.entry.EntryFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.ExamClosedFragment;
import com.bravano.vvportal.exam.invigilate.start.guide.PrepareFragment;
import com.bravano.vvportal.exam.invigilate.util.ExamInvigilateQRCodeActivity;
import com.bravano.vvportal.personal.AgreementFragment;
import com.bravano.vvportal.personal.SettingFragment;

import helper.PermissionHelper;

import callback.ReturnCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import model.BookDetail;
import model.BookPage;

import xd.RationaleCallback;

import network.ApiCallback;
import network.ApiResponse;
import network.ServerApi;

import xa.ExamInfo;
import xa.ExamViewModel;
import helper.DateUtil;
import ac.WebRouter;
import org.greenrobot.eventbus.EventBus;
import helper.FragmentNavigator;
import util.ShelfTracker;
import xc.UrlParams;
import ya.GoActEvent;
import ya.GoReadCommentEvent;
import ya.GoSettingEvent;
import ya.GoSimulateEvent;
import log.LogUtil;

public class StartActivity extends HostActivity implements ReturnCallback, SettingFragment.SettingListener {
    /**
     * Pairs with RESULT_CODE_FR_QR_CODE_SCAN: onActivityResult acts only when the scanner started
     * with this request code comes back with that result code.
     */
    private final static int REQUEST_CODE_QR_CODE = 0x01;
    private static final String TAG_FRAG_SETTING = "FRAG_SETTING";
    private static final String TAG_FRAG_ABOUT_US = "FRAG_ABOUT_US";

    private static final int RESULT_CODE_FR_QR_CODE_SCAN = 0x02;

    /**
     * Uploads currently in flight, keyed by compressed file path with the original path as value.
     * Being static, it is shared by every instance of this activity; resumePendingUploads caps it
     * at 20 entries, and the upload callbacks remove an entry when its request ends.
     */
    private static Hashtable<String, String> picPathMap;
    /**
     * Shared with the fragments through ViewModelProvider; holds the mode (NORM or SIMU), the real
     * and simulated process stages, the exam info with its raw JSON, and the photos waiting for
     * upload.
     */
    protected ExamViewModel examViewModel;
    protected ActionReceiver actionReceiver;
    /**
     * Runs checkTokenExpiry every 3 seconds on its own thread.
     */
    private ScheduledExecutorService statusTimer;
    /**
     * Runs refreshStsToken every 1200 seconds (20 minutes) on its own thread.
     */
    private ScheduledExecutorService tokenTimer;

    /**
     * Id of the single container that every fragment of this flow is added to; it is set in
     * onCreate before any fragment transaction.
     */
    protected int containerId;

    //sts
    private String accessKeyId;
    /**
     * These STS values are written by fetchStsToken's callback and read by uploadPic and
     * checkTokenExpiry on the timer thread; they stay null until the first token reply has been
     * parsed.
     */
    private String accessKeySecret;
    /**
     * checkTokenExpiry parses this server value with parseTimeMillis before comparing it with the
     * current time.
     */
    private String expiration;
    private String securityToken;
    private String bucket;
    private String endpoint;
    private String region;

    @Override
    public void onAccountAndSafeClick() {

    }

    /**
     * Opens the agreement page only when the network is available; it differs from onPrivacyClick
     * only in the last argument passed to openAgreement, 1 here and 2 there.
     */
    @Override
    public void onAgreementClick() {
        FragmentManager fm = getSupportFragmentManager();
        if (ServerApi.isNetworkAvailable()) {
            FragmentNavigator.openAgreement(fm, "FRAG_AGREEMENT", containerId, 1);
        } else {
            showNetworkError();
        }
    }

    @Override
    public void onCacheClick() {

    }

    @Override
    public void onPrivacyClick() {
        FragmentManager fm = getSupportFragmentManager();
        if (ServerApi.isNetworkAvailable()) {
            FragmentNavigator.openAgreement(fm, "FRAG_AGREEMENT", containerId, 2);
        } else {
            showNetworkError();
        }
    }

    @Override
    public void onAboutUsClick() {
        // Unlike the agreement and privacy pages, this page opens without a network check.
        FragmentNavigator.openAboutUs(getSupportFragmentManager(), TAG_FRAG_ABOUT_US, this, containerId);
    }

    @Override
    public void onFeedbackClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam_invigilate_start);
        this.containerId = R.id.exam_invigilate_root_container;

        // Subscribes the @Subscribe methods below, which run on the main thread; onDestroy undoes
        // this and also unregisters the receiver.
        EventBus.getDefault().register(this);

        registerActionReceiver();

        // Both timers start with zero delay, so a token request goes out at once and the 3-second
        // upload tick begins immediately.
        startExpiryCheck();

        startTokenRefresh();

        // The values saved by onSaveInstanceState are written back into the view model, and a
        // missing process stage falls back to exam_process_00_prepare.
        this.examViewModel = new ViewModelProvider(this).get(ExamViewModel.class);
        if (savedInstanceState != null) {
            examViewModel.getExamMode().setValue(savedInstanceState.getString("ei_exammode"));
            examViewModel.getExamProcess().setValue(savedInstanceState.getString("ei_examprocess") != null ? savedInstanceState.getString("ei_examprocess") : "exam_process_00_prepare");
            examViewModel.getSimulateProcess().setValue(savedInstanceState.getString("ei_simulateprocess") != null ? savedInstanceState.getString("ei_simulateprocess") : "exam_process_00_prepare");
            examViewModel.getEndSubjectId().setValue(savedInstanceState.getString("ei_endsubjectid"));
            examViewModel.getUploadTimeLimit().setValue(savedInstanceState.getString("ei_uploadtimelimit"));

            // The saved processing id is set first, so that parseExamInfo keeps the restored
            // process of the same subject.
            examViewModel.getProcessingSubjectId().setValue(savedInstanceState.getString("ei_processingsubjectid"));

            try {
                // A missing or malformed saved JSON makes this throw; the exception is ignored and
                // exam info stays unset. Passing false keeps parseExamInfo from routing to a
                // fragment or showing an error toast during restore.
                JSONObject o = new JSONObject(savedInstanceState.getString("ei_examinfojson"));
                parseExamInfo(o, false);
            } catch (Exception e) {
            }
        } else {
            // A fresh start puts both the real and the simulated flow at the prepare stage.
            examViewModel.getExamProcess().setValue("exam_process_00_prepare");
            examViewModel.getSimulateProcess().setValue("exam_process_00_prepare");
        }
    }

    /**
     * Every action in this filter has a case in ActionReceiver.onReceive; an action added to that
     * switch must also be added here before it can be delivered.
     */
    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("exam_invigilate_long_url_get");
        filter.addAction("exam_invigilate_do_act");
        filter.addAction("exam_invigilate_do_act_retry");
        filter.addAction("exam_invigilate_pic_compressed");
        filter.addAction("exam_invigilate_pic_uploaded");
        filter.addAction("exam_invigilate_do_submit");
        filter.addAction("exam_invigilate_do_finish");
        filter.addAction("get_page_data_success");
        ShelfTracker.registerReceiver(actionReceiver, filter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On recreation the fragment manager restores the back stack itself, so the entry fragment
        // is added only on a fresh start; the tag lookup also keeps it from being added twice.
        if (savedInstanceState == null) {
            showEntryFragment();
        }
    }

    private void showEntryFragment() {
        FragmentManager fm = getSupportFragmentManager();
        EntryFragment entryFragment = (EntryFragment) fm.findFragmentByTag("frag_exam_invigilate_entry");
        if (entryFragment == null) {
            entryFragment = EntryFragment.newInstance();
            fm.beginTransaction()
                    .add(containerId, entryFragment, "frag_exam_invigilate_entry")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Closing the agreement page is handled as a completed return, so it is popped through
     * handleBack(true).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAgreement(AgreementFragment.CloseEvent event) {
        onReturn();
    }

    @Override
    public void onBackPressed() {
        handleBack(false);
    }

    /**
     * Chooses the back behaviour from the fragment currently in the container. pressComplete is
     * true when the call comes from onReturn: an ActFragment is then popped after portrait mode is
     * restored, while a plain back press hands control to the ActFragment and pops nothing.
     */
    public void handleBack(boolean pressComplete) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(containerId);
        // On the entry page back never pops; it goes to the double-press exit check instead.
        if (fragment instanceof EntryFragment) {
            onTopPageBackPressed();
        } else {
            // The warning and act pages run in landscape full screen, so portrait mode is restored
            // before either is popped.
            if (fragment instanceof ActWarningFragment) {
                setPortraitMode();
            } else if (fragment instanceof ActFragment) {
                if (pressComplete) {
                    setPortraitMode();
                } else {
                    ((ActFragment) fragment).onBackBtnClick();
                    return;
                }
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onTopPageBackPressed() {
        // Example: a press at 10000 ms after a previous press at 9000 ms falls within 2000 ms and
        // finishes the activity; a press 2500 ms later only shows the hint toast and stores its
        // time in lastBackTime, a field inherited from HostActivity.
        long backPressTime = System.currentTimeMillis();
        if (backPressTime - lastBackTime > 2000L) {
            showToast(R.string.sts_14024);
            lastBackTime = backPressTime;
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_QR_CODE) {
            // The default "e" is replaced whenever an intent comes back, even when that intent has
            // no data extra; handleScanResult catches the exception that Uri.parse throws on the
            // resulting null.
            String result = "e";
            if (data != null) {
                result = data.getStringExtra("data");
            }

            if (resultCode == RESULT_CODE_FR_QR_CODE_SCAN) {
                handleScanResult(result);
            }
        }
    }

    /**
     * Fetches exam info off the main thread through the application executor; a null or empty
     * subId is ignored without a request or a toast.
     */
    private void handleLongUrl(String subId) {
        if (subId != null && subId.length() > 0) {
            if (ServerApi.isNetworkAvailable()) {
                BaseApplication.instance.executor.execute(() -> fetchExamInfo(subId));
            } else {
                showNetworkError();
            }
        }
    }

    /**
     * A type query parameter of 5 sends the scanned URL through WebRouter to the
     * purehtml/assignApp page; any other URL, including one with no type, opens in
     * PureWebActivity. Any parsing error is only logged.
     */
    protected void handleScanResult(String longUrl) {
        try {
            Uri uri = Uri.parse(longUrl);
            String type = uri.getQueryParameter("type");
            if (type != null && type.equals("5")) {
                WebRouter.init();
                WebRouter.open(longUrl, "purehtml/assignApp");
            } else {
                openSubWeb(longUrl, "frag_exam_invigilate_sub_web");
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Entry point for both modes, reached from onGoSimulate and from the do_act broadcasts. The
     * screen switches to landscape before the device check, so a failed check shows its warning
     * page in landscape and the act fragment is not added.
     */
    protected void startExam(String examMode) {
        setLandscapeMode();
        if (checkDeviceState() == 0) {
            // A simulation may restart from the finished stage, but a real exam advances only from
            // prepare; any later real-exam stage is left as it is, so the act fragment continues
            // from it.
            if ("SIMU".equals(examMode)) {
                if ("exam_process_00_prepare".equals(examViewModel.getSimulateProcess().getValue()) || "exam_process_10_finished".equals(examViewModel.getSimulateProcess().getValue())) {
                    examViewModel.getSimulateProcess().setValue("exam_process_01_waiting_identify");
                }
            } else {
                if ("exam_process_00_prepare".equals(examViewModel.getExamProcess().getValue())) {
                    examViewModel.getExamProcess().setValue("exam_process_01_waiting_identify");
                }
            }
            // A warning left by an earlier failed check is popped before the act fragment is added
            // on top.
            removeWarningFragment();
            showActFragment(examMode);
        }
    }

    /**
     * Called on the do_finish broadcast; it only restores portrait orientation and clears the
     * keep-screen-on and full-screen flags.
     */
    protected void onExamFinished() {
        setPortraitMode();
    }

    /**
     * Only real exams submit here; simulated submits are finished locally in ActionReceiver
     * without a server call.
     */
    protected void submitExam() {
        if (ServerApi.isNetworkAvailable()) {
            BaseApplication.instance.executor.execute(() -> confirmSubmit());
        } else {
            showNetworkError();
        }
    }

    /**
     * Example: if DateUtil.diffSeconds of the exam end time and the current epoch seconds returns
     * 900, that exceeds 600 (ten minutes) and the closed page is shown; 600 or less shows the
     * prepare page.
     */
    protected void routeByExamTime(ExamInfo examInfo) {
        if (examInfo == null) return;

        String currentTime = Long.toString(System.currentTimeMillis() / 1000);
        long d = DateUtil.diffSeconds(examInfo.getDetail().getExamEndTime(), currentTime);
        if (d > 10 * 60) {
            showExamClosed();
        } else {
            showPrepareFragment();
        }
    }

    /**
     * Each guide page is added to the back stack only once; a later call finds it by tag and does
     * nothing.
     */
    protected void showPrepareFragment() {
        FragmentManager fm = getSupportFragmentManager();
        PrepareFragment prepareFragment = (PrepareFragment) fm.findFragmentByTag("frag_exam_invigilate_prepare");
        if (prepareFragment == null) {
            prepareFragment = PrepareFragment.newInstance();
            fm.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(containerId, prepareFragment, "frag_exam_invigilate_prepare")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Builds ExamInfo from a server reply or from the saved JSON. The top-level status and time,
     * and each field under data, are read in separate try blocks, so one missing key leaves only
     * that field unset. success is true only for a live server reply; only then does a valid reply
     * route by exam time and a missing data object show the error toast.
     */
    protected void parseExamInfo(JSONObject json, boolean success) {
        ExamInfo examInfo = new ExamInfo();
        try {
            examInfo.setStatus(json.getString("status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            examInfo.setTime(json.getString("time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Without a data object nothing is stored in the view model, and control jumps to the
            // catch at the end.
            JSONObject data = json.getJSONObject("data");

            ExamInfo.Detail detail = examInfo.getDetail();
            try {
                detail.setExamStartTime(data.getString("exam_start_time"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setExamEndTime(data.getString("exam_end_time"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setName(data.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setSubjectId(data.getString("subject_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setPinName(data.getString("pin_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setSex(data.getString("sex"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setCountry(data.getString("country"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setArtSubjectName(data.getString("art_subject_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setArtLevelName(data.getString("art_level_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setEnrollId(data.getString("enroll_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setSamplingBefore(data.getString("sampling_before"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setSamplingBeing(data.getString("sampling_being"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                detail.setSamplingAfter(data.getString("sampling_after"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw JSON is kept beside the parsed object so that onSaveInstanceState can store
            // it and onCreate can rebuild ExamInfo from it.
            examViewModel.getExamInfo().setValue(examInfo);
            examViewModel.getExamInfoJson().setValue(json.toString());

            try {
                // Example: the saved processing subject is A at stage
                // exam_process_01_waiting_identify. A reply for subject A keeps that stage, while
                // a reply for subject B, or any reply when no subject was saved, resets it to
                // prepare. A reply without subject_id also resets it.
                String subjectId = data.getString("subject_id");
                String ps = null;
                if (examViewModel != null && examViewModel.getProcessingSubjectId() != null) {
                    ps = examViewModel.getProcessingSubjectId().getValue();
                }
                if (ps == null || !ps.equals(subjectId)) {
                    examViewModel.getExamProcess().setValue("exam_process_00_prepare");
                }
                examViewModel.getProcessingSubjectId().setValue(subjectId);
            } catch (Exception e) {
                examViewModel.getExamProcess().setValue("exam_process_00_prepare");
            }
            if (success) {
                routeByExamTime(examInfo);
            }
        } catch (JSONException e) {
            if (success) {
                showExamInfoError();
            }
            e.printStackTrace();
        }
    }

    /**
     * Called for each compressed-photo broadcast. The same table object is updated and set back,
     * so the next timer tick sees the new entry; a compressed path that is already present keeps
     * its first original path.
     */
    private void saveCompressedPic(String compressedPicPath, String originPicPath) {
        try {
            Hashtable<String, String> paths = examViewModel.getPicPaths().getValue();
            if (paths == null) {
                paths = new Hashtable<>();
            }

            if (paths.size() > 0) {
                if (paths.containsKey(compressedPicPath)) {
                    return;
                }
            }

            paths.put(compressedPicPath, originPicPath);
            examViewModel.getPicPaths().setValue(paths);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the exam may start, otherwise the code of the first failed check: 1 when
     * airplane mode is not on, 2 without a network, 3 when media volume is not near its maximum.
     * Each failure also shows the matching warning page, and if the airplane setting cannot be
     * read that check is skipped.
     */
    private int checkDeviceState() {
        try {
            if (Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON) != 1) {
                showAirplaneWarning();
                return 1;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (!ServerApi.isNetworkAvailable()) {
            showNoNetWarning();
            return 2;
        }

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int systemMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int musicMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Only the music stream is compared. Example: with a maximum of 15, a volume of 13 passes
        // (gap 2) and a volume of 12 fails (gap 3).
        if ((musicMax - musicVolume) > 2) {
            showVolumeWarning();
            return 3;
        }

        return 0;
    }

    /**
     * Runs on the statusTimer thread every 3 seconds. Each tick starts at most 5 new uploads and
     * never lets more than 20 be in flight; paths already in picPathMap are skipped, so a photo is
     * not sent twice while its request is running.
     */
    private void resumePendingUploads() {
        if (picPathMap == null) {
            picPathMap = new Hashtable<>();
        }

        if (picPathMap.size() >= 20) {
            return;
        }

        try {
            Hashtable<String, String> paths = examViewModel.getPicPaths().getValue();
            // The table is held while it is walked, so a photo that the receiver adds on the
            // main thread waits instead of breaking the iteration.
            if (paths != null) synchronized (paths) {
                int count = 0;
                Iterator<String> iter = paths.keySet().iterator();
                // Example: with 18 uploads in flight and 10 new pending photos, two uploads start,
                // and the loop stops once the map reaches 20; the rest wait for later ticks.
                while (iter.hasNext() && count < 5 && picPathMap.size() < 20) {
                    String compressedPicPath = iter.next();
                    if (picPathMap.size() == 0 || !picPathMap.containsKey(compressedPicPath)) {
                        String orginPicPath = paths.get(compressedPicPath);
                        // uploadPic only starts an asynchronous request, so this entry stays in
                        // picPathMap until that request's success or failure callback removes it.
                        uploadPic(compressedPicPath, orginPicPath);
                        picPathMap.put(compressedPicPath, orginPicPath);
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops one back-stack entry when the warning fragment exists, which removes the warning when
     * it is the top entry.
     */
    private void removeWarningFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ActWarningFragment warningFragment = (ActWarningFragment) fm.findFragmentByTag("frag_exam_invigilate_act_warning");
        if (warningFragment != null) {
            fm.popBackStack();
        }
    }

    private void setPortraitMode() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The opposite of setPortraitMode, used for the act and warning pages: sensor landscape,
     * screen kept on and full screen, with the container also set to fit system windows.
     */
    private void setLandscapeMode() {
        getWindow().getDecorView().findViewById(containerId).setFitsSystemWindows(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The act fragment is created only once. A simulated exam gets no exam info and a real one
     * gets the value from the view model; if the fragment already exists nothing changes,
     * including its mode.
     */
    private void showActFragment(String examMode) {
        FragmentManager fm = getSupportFragmentManager();
        ActFragment actFragment = (ActFragment) fm.findFragmentByTag("frag_exam_invigilate_act");
        if (actFragment == null) {
            actFragment = ActFragment.newInstance();
            actFragment.setExamMode(examMode);
            if ("SIMU".equals(examMode)) {
                actFragment.setExamInfo(null);
            } else {
                actFragment.setExamInfo(examViewModel.getExamInfo().getValue());
            }
            fm.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(containerId, actFragment, "frag_exam_invigilate_act")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Types used here are 1 for airplane mode, 2 for no network and 3 for volume. An existing
     * warning page is reused: it is shown, given the new type and redrawn, so repeated failures do
     * not stack several warnings.
     */
    private void showWarning(int warningType) {
        FragmentManager fm = getSupportFragmentManager();
        ActWarningFragment warningFragment = (ActWarningFragment) fm.findFragmentByTag("frag_exam_invigilate_act_warning");
        if (warningFragment == null) {
            warningFragment = ActWarningFragment.newInstance();
            warningFragment.setWarningType(warningType);
            fm.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(containerId, warningFragment, "frag_exam_invigilate_act_warning")
                    .addToBackStack(null)
                    .commit();
        } else {
            fm.beginTransaction()
                    .show(warningFragment)
                    .commit();

            warningFragment.setWarningType(warningType);
            warningFragment.refreshView();
        }
    }

    private void showAirplaneWarning() {
        showWarning(1);
    }

    private void showNoNetWarning() {
        showWarning(2);
    }

    /**
     * The volume warning is the only one that also shows a toast before the warning page.
     */
    private void showVolumeWarning() {
        showToast("请把系统音量及媒体音量开至最大");
        showWarning(3);
    }

    private void showExamClosed() {
        FragmentManager fm = getSupportFragmentManager();
        ExamClosedFragment examClosedFragment = (ExamClosedFragment) fm.findFragmentByTag("frag_exam_invigilate_closed");
        if (examClosedFragment == null) {
            examClosedFragment = ExamClosedFragment.newInstance();
            fm.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(containerId, examClosedFragment, "frag_exam_invigilate_closed")
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void openSubWeb(String url, String tag) {
        PureWebActivity.openWebPage(this, url, tag);
    }

    public void openUrl(String url) {
        openPage(url);
    }

    /**
     * The QR scanner needs camera access: the rationale callback shows an explanation, a grant
     * opens the scanner, and a denial only shows a toast.
     */
    private void requestCameraPermissions() {
        PermissionHelper.requestCamera(this,
                (context, permissions, callback) -> showCameraRationale(context, permissions, callback),
                permissions -> onCameraGranted(permissions),
                permissions -> onCameraDenied(permissions));
    }

    private void showCameraRationale(Context context, List permissions, RationaleCallback callback) {
        showPermissionRationale(R.string.exam_invigilate_camera_request, context, permissions, callback);
    }

    private void onCameraGranted(List permissions) {
        openQrCodeScanner();
    }

    private void onCameraDenied(List permissions) {
        showToast(R.string.cam_deny);
    }

    private void openQrCodeScanner() {
        Intent intent = new Intent(this, ExamInvigilateQRCodeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_QR_CODE);
    }

    /**
     * Any earlier executor is shut down before a new one is created, so calling this again does
     * not leave two refresh loops running.
     */
    private void startTokenRefresh() {
        if (tokenTimer != null) {
            if (!tokenTimer.isShutdown()) {
                tokenTimer.shutdown();
            }
        }

        tokenTimer = Executors.newSingleThreadScheduledExecutor();
        tokenTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Throwables are caught inside the task because an exception escaping a
                // scheduleAtFixedRate task cancels all of its later runs.
                try {
                    refreshStsToken();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 0, 1200, TimeUnit.SECONDS);
    }

    /**
     * Does nothing while offline; a later timer tick, expiry check or failed upload requests a
     * token again.
     */
    private void refreshStsToken() {
        if (ServerApi.isNetworkAvailable()) {
            BaseApplication.instance.executor.execute(() -> fetchStsToken());
        }
    }

    /**
     * Reads the seven credential fields from the data object of the reply. They are assigned one
     * at a time, so a missing key leaves the fields before it updated and the fields after it
     * unchanged; errors are only printed.
     */
    private void fetchStsToken() {
        try {
            ServerApi.getStsToken(new ApiCallback() {
                @Override
                public void onSuccess(String body, Map<String, String> headers) {
                    try {
                        JSONObject reply = ApiResponse.parseObject(body, headers);
                        if (reply != null) {
                            JSONObject data = reply.getJSONObject("data");

                            try {
                                accessKeyId = data.getString("AccessKeyId");
                                accessKeySecret = data.getString("AccessKeySecret");
                                expiration = data.getString("Expiration");
                                securityToken = data.getString("SecurityToken");
                                bucket = data.getString("bucket");
                                endpoint = data.getString("endpoint");
                                region = data.getString("region");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Follows the same restart rule as startTokenRefresh, with a 3-second period.
     */
    private void startExpiryCheck() {
        if (statusTimer != null) {
            if (!statusTimer.isShutdown()) {
                statusTimer.shutdown();
            }
        }

        statusTimer = Executors.newSingleThreadScheduledExecutor();
        statusTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    checkTokenExpiry();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 0, 3, TimeUnit.SECONDS);
    }

    /**
     * Requests a new token when no expiry is known, when DateUtil.diffSeconds returns
     * Long.MIN_VALUE, or when the difference between now and the expiry is zero or less; pending
     * uploads are resumed on every tick either way.
     */
    private void checkTokenExpiry() {
        long diff = DateUtil.diffSeconds(Long.toString(System.currentTimeMillis()), parseTimeMillis(expiration));
        if (expiration == null || diff == Long.MIN_VALUE || diff <= 0) {
            refreshStsToken();
        }
        resumePendingUploads();
    }

    /**
     * Returns the parsed time as epoch milliseconds in string form, or null when the input is null
     * or does not match the pattern. The Z in the pattern is matched as a literal character and
     * the time is read as UTC, which the Z stands for.
     */
    public static String parseTimeMillis(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return String.valueOf(format.parse(time).getTime());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Builds a new OSS client for each photo from the current STS fields, with 15-second
     * connection and socket timeouts, up to 10 concurrent requests and no automatic retry, so a
     * failed photo is retried only by a later resumePendingUploads tick. The compressed file is
     * uploaded, but the object key is named after the original file.
     */
    private void uploadPic(String compressedPicPath, String originPicPath) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(10); // 最大并发请求数
        conf.setMaxErrorRetry(0); // 失败后最大重试次数
        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);

        String fileInnerPath = null;
        String parentName = getFileName(new File(originPicPath).getParent());
        String userFolderName = BaseApplication.instance.userInfo.userFolder;
        // Photos in a folder named tmp go under a sur_tmp key with the session id inserted before
        // the first dot. Example: with session 42, a.jpg becomes a_42.jpg and a.b.jpg becomes
        // a_42.b.jpg; a name with no dot makes substring throw, and the name is kept unchanged.
        if (parentName.equals("tmp")) {
            String sessionId = "" + BaseApplication.instance.session.sessionId;
            String fileFullName = getFileName(originPicPath);
            try {
                int fileEx = fileFullName.indexOf(".");
                fileFullName = fileFullName.substring(0, fileEx) + "_" + sessionId + fileFullName.substring(fileEx);
            } catch (Exception e) {

            }
            fileInnerPath = "files/" + userFolderName + "/image/art_test/sur_tmp/" + fileFullName;
        } else {
            // Other photos are keyed by subject id, enroll id and parent folder name, for example
            // files/<userFolder>/image/art_test/<subjectId>/sur/<enrollId>/front/p1.jpg for an
            // original file at .../front/p1.jpg.
            String fileFullName = getFileName(originPicPath);
            fileInnerPath = "files/" + userFolderName + "/image/art_test/" + examViewModel.getExamInfo().getValue().getDetail().getSubjectId() + "/sur/" + examViewModel.getExamInfo().getValue().getDetail().getEnrollId() + "/" + parentName + "/" + fileFullName;
        }
        PutObjectRequest put = new PutObjectRequest(bucket, fileInnerPath, compressedPicPath);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // On success the photo leaves both the in-flight map and the pending table,
                // postValue publishes the smaller table, and the uploaded broadcast makes
                // ActionReceiver delete both local files.
                String compressedPicPath = request.getUploadFilePath();
                String originPicPath = picPathMap.get(compressedPicPath);

                picPathMap.remove(compressedPicPath);

                Hashtable<String, String> paths = examViewModel.getPicPaths().getValue();
                paths.remove(compressedPicPath);
                examViewModel.getPicPaths().postValue(paths);

                Intent intent = new Intent("exam_invigilate_pic_uploaded");
                intent.putExtra("KEY_PARAM_COMPRESSED_PIC_PATH", compressedPicPath);
                intent.putExtra("KEY_PARAM_ORIGIN_PIC_PATH", originPicPath);
                ShelfTracker.sendBroadcast(intent);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Only the in-flight entry is removed, so the photo stays in the pending table and
                // a later tick uploads it again; a token refresh is also requested.
                picPathMap.remove(request.getUploadFilePath());

                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    LogUtil.e("图片上传失败 服务端异常 : ErrorCode=[" + serviceException.getErrorCode() + "] RawMessage=[" + serviceException.getRawMessage() + "]");
                }

                refreshStsToken();
            }
        });
    }

    /**
     * Confirms the real exam using the enroll id. Status "1" sets the stage of the current mode to
     * exam_process_10_finished; any other status, a parse error or missing exam info shows the
     * submit error toast, while a network error is only printed.
     */
    private void confirmSubmit() {
        try {
            ServerApi.confirmExam(examViewModel.getExamInfo().getValue().getDetail().getEnrollId(), new ApiCallback() {
                @Override
                public void onSuccess(String body, Map<String, String> headers) {
                    try {
                        JSONObject reply = ApiResponse.parseObject(body, headers);
                        if (reply != null) {
                            if (!"1".equals(reply.getString("status"))) {
                                showSubmitError();
                            } else {
                                if ("SIMU".equals(examViewModel.getExamMode().getValue())) {
                                    examViewModel.getSimulateProcess().setValue("exam_process_10_finished");
                                } else {
                                    examViewModel.getExamProcess().setValue("exam_process_10_finished");
                                }
                            }
                        }
                    } catch (Exception e) {
                        showSubmitError();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                }
            });
        } catch (Exception e) {
            showSubmitError();
        }
    }

    /**
     * A parsed reply goes to parseExamInfo with success set to true, which also routes by exam
     * time. A null reply is dropped without a toast, while network and parsing errors show the
     * exam-info toast.
     */
    private void fetchExamInfo(String subId) {
        try {
            ServerApi.fetchExamInfo(subId, new ApiCallback() {
                @Override
                public void onSuccess(String body, Map<String, String> headers) {
                    try {
                        JSONObject reply = ApiResponse.parseExamObject(body, headers);
                        if (reply != null) {
                            parseExamInfo(reply, true);
                        }
                    } catch (Exception e) {
                        showExamInfoError();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    showExamInfoError();
                }
            });
        } catch (Exception e) {
            showExamInfoError();
        }
    }

    /**
     * Returns the text after the last slash, or null when the path contains no slash.
     */
    private String getFileName(String path) {
        int i = path.lastIndexOf("/");
        if (i < 0) {
            return null;
        }
        return path.substring(i + 1);
    }

    private void showSubmitError() {
        showToast(R.string.exam_invigilate_warning_exam_submit);
    }

    private void showExamInfoError() {
        showToast(R.string.exam_invigilate_warning_examinfo_qr);
    }

    /**
     * Real exam: sets the mode, and the camera permission flow then leads to the QR scanner; the
     * exam itself starts later, when the do_act broadcast arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoAct(GoActEvent event) {
        if (examViewModel == null) return;

        examViewModel.getExamMode().setValue("NORM");
        requestCameraPermissions();
    }

    /**
     * A simulation skips scanning and exam info and goes straight to startExam.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoSimulate(GoSimulateEvent event) {
        if (examViewModel == null) return;

        examViewModel.getExamMode().setValue("SIMU");
        startExam(examViewModel.getExamMode().getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoReadComment(GoReadCommentEvent event) {
        openUrl("https://data1.portal.example/cust/art-exam/person-applylist-detail-upload-introduction.html?time=");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoSetting(GoSettingEvent event) {
        FragmentNavigator.openSetting(getSupportFragmentManager(), TAG_FRAG_SETTING, this, this, containerId);
    }

    /**
     * Writes the same seven keys that onCreate reads back. Values may be null; onCreate replaces a
     * null process stage with the prepare stage.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (examViewModel.getExamMode() != null) {
            outState.putString("ei_exammode", examViewModel.getExamMode().getValue());
        }
        if (examViewModel.getExamProcess() != null) {
            outState.putString("ei_examprocess", examViewModel.getExamProcess().getValue());
        }
        if (examViewModel.getSimulateProcess() != null) {
            outState.putString("ei_simulateprocess", examViewModel.getSimulateProcess().getValue());
        }
        if (examViewModel.getEndSubjectId() != null) {
            outState.putString("ei_endsubjectid", examViewModel.getEndSubjectId().getValue());
        }
        if (examViewModel.getUploadTimeLimit() != null) {
            outState.putString("ei_uploadtimelimit", examViewModel.getUploadTimeLimit().getValue());
        }
        if (examViewModel.getExamInfoJson() != null) {
            outState.putString("ei_examinfojson", examViewModel.getExamInfoJson().getValue());
        }
        if (examViewModel.getProcessingSubjectId() != null) {
            outState.putString("ei_processingsubjectid", examViewModel.getProcessingSubjectId().getValue());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    protected void onSelectBook() {

    }

    @Override
    protected void openBook(BookDetail book, BookPage page, boolean flag) {

    }

    @Override
    public void onSettingViewReady() {

    }

    @Override
    public void onLogoutSuccess() {

    }

    @Override
    protected void onDestroy() {

        // The bus and the receiver are unregistered before the timers are shut down; shutdown lets
        // a running tick finish but starts no new one.
        EventBus.getDefault().unregister(this);
        ShelfTracker.unregisterReceiver(actionReceiver);

        try {
            if (statusTimer != null) {
                if (!statusTimer.isShutdown()) {
                    statusTimer.shutdown();
                }
            }
        } catch (Exception e) {

        }
        try {
            if (tokenTimer != null) {
                if (!tokenTimer.isShutdown()) {
                    tokenTimer.shutdown();
                }
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onReturn() {
        // Used by child pages to close themselves; unlike a back press, it pops an ActFragment
        // instead of passing the press to it.
        handleBack(true);
    }

    /**
     * 广播action
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            switch (action) {
                // The subId parameter of the long URL selects the exam to fetch; a URL for which
                // UrlParams.parse returns null is ignored.
                case "exam_invigilate_long_url_get":
                    String longUrl = intent.getStringExtra("KEY_PARAM_LONG_URL");
                    Hashtable<String, String> params = UrlParams.parse(longUrl);
                    if (params != null) {
                        String subId = params.get("subId");
                        handleLongUrl(subId);
                    }
                    break;
                // The first attempt and a retry both run the full device check in startExam, using
                // the mode already stored in the view model.
                case "exam_invigilate_do_act":
                case "exam_invigilate_do_act_retry":
                    startExam(examViewModel.getExamMode().getValue());
                    break;
                case "exam_invigilate_pic_compressed":
                    String compressedPicPath = intent.getStringExtra("KEY_PARAM_COMPRESSED_PIC_PATH");
                    String originPicPath = intent.getStringExtra("KEY_PARAM_ORIGIN_PIC_PATH");
                    saveCompressedPic(compressedPicPath, originPicPath);
                    break;
                // Sent by uploadPic's success callback; both local files are deleted once the
                // upload has succeeded, and delete errors are only printed.
                case "exam_invigilate_pic_uploaded":
                    compressedPicPath = intent.getStringExtra("KEY_PARAM_COMPRESSED_PIC_PATH");
                    originPicPath = intent.getStringExtra("KEY_PARAM_ORIGIN_PIC_PATH");
                    try {
                        new File(compressedPicPath).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        new File(originPicPath).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A simulated submit finishes locally; a real one goes to the server through
                // submitExam.
                case "exam_invigilate_do_submit":
                    if ("SIMU".equals(examViewModel.getExamMode().getValue())) {
                        examViewModel.getSimulateProcess().setValue("exam_process_10_finished");
                    } else {
                        submitExam();
                    }
                    break;
                case "exam_invigilate_do_finish":
                    onExamFinished();
                    break;
                case "get_page_data_success":
                    onPageDataSuccess();

                default:
                    break;
            }
        }

        private void onPageDataSuccess() {

        }
    }
}
