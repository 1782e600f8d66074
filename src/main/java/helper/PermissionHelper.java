/*
 * request first checks which permissions are missing and calls granted at once if none are.
 * Otherwise it either shows the caller's rationale, whose callback continues or cancels, or
 * continues straight away. Continuing stores both actions in static fields and starts
 * RequestActivity with the permission names. RequestActivity asks the system, finishes, clears the
 * stored actions and calls one of them after rechecking what is still missing. Only one request
 * can be pending, because a later one overwrites the stored actions.
 */
package helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xd.RationaleCallback;

/**
 * Runtime permission requests. The request runs in its own invisible RequestActivity, so the
 * result never depends on the caller's onRequestPermissionsResult (StartActivity's is empty).
 */
public class PermissionHelper {

    public interface Rationale {
        void showRationale(Context c, List<String> perms, RationaleCallback cb);
    }

    public interface Action {
        void onAction(List<String> perms);
    }

    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * Both storage permissions are asked together. On denial, the list handed on holds only those
     * still missing.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The granted and denied actions of the request in progress. */
    private static Action pendingGranted;
    /**
     * These are static so they survive the hop into RequestActivity. They are set just before it
     * starts and cleared when its result arrives.
     */
    private static Action pendingDenied;

    public static void requestCamera(Activity activity, Rationale rationale, Action granted, Action denied) {
        request(activity, CAMERA, rationale, granted, denied);
    }

    public static void requestCamera(Fragment fragment, Rationale rationale, Action granted, Action denied) {
        request(fragment.requireActivity(), CAMERA, rationale, granted, denied);
    }

    public static void requestStorage(Fragment fragment, Rationale rationale, Action granted, Action denied) {
        request(fragment.requireActivity(), STORAGE, rationale, granted, denied);
    }

    private static void request(Activity activity, String[] perms, Rationale rationale, Action granted, Action denied) {
        List<String> list = Arrays.asList(perms);
        // When nothing is missing, no screen or rationale is shown, and granted receives the full
        // requested list.
        if (missing(activity, perms).isEmpty()) {
            granted.onAction(list);
            return;
        }
        RationaleCallback callback = new RationaleCallback() {
            @Override
            public void execute() {
                pendingGranted = granted;
                pendingDenied = denied;
                activity.startActivity(new Intent(activity, RequestActivity.class).putExtra("perms", perms));
            }

            @Override
            public void cancel() {
                // Cancelling the rationale denies every requested permission without asking the
                // system.
                denied.onAction(list);
            }
        };
        boolean explain = false;
        for (String p : perms) {
            // A rationale is needed if any one permission wants it, for example one the user
            // refused before.
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
        }
        if (explain && rationale != null) {
            rationale.showRationale(activity, list, callback);
        } else {
            // With no rationale given, or none needed, the system is asked straight away.
            callback.execute();
        }
    }

    private static List<String> missing(Context c, String[] perms) {
        List<String> list = new ArrayList<>();
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(c, p) != PackageManager.PERMISSION_GRANTED) {
                list.add(p);
            }
        }
        return list;
    }

    /** Invisible screen that asks the system and hands the answer to the pending actions. */
    public static class RequestActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Skipped when the activity is recreated, for example after rotation, so the system
            // dialog is not requested twice.
            if (savedInstanceState == null) {
                ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra("perms"), 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            finish();
            Action granted = pendingGranted;
            Action denied = pendingDenied;
            pendingGranted = pendingDenied = null;
            // Rechecks the real grant state instead of reading grantResults. For example, if
            // storage read is granted and write is refused, denied receives only the write
            // permission.
            List<String> refused = missing(this, getIntent().getStringArrayExtra("perms"));
            // If an action is null because the fields were already cleared, nothing is called.
            if (refused.isEmpty() && granted != null) {
                granted.onAction(Arrays.asList(permissions));
            } else if (!refused.isEmpty() && denied != null) {
                denied.onAction(refused);
            }
        }
    }
}
