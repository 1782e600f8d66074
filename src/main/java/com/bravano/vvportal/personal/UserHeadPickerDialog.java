/*
 * Shows a two-item list dialog and turns the user's choice into a call on the callback set by
 * setCallback. Item 0 asks for camera access and any other index asks for storage access. The
 * callback is held only in a field, not in arguments or saved state, so a tap with no callback set
 * does nothing.
 */
package com.bravano.vvportal.personal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.publish.app.R;

/**
 * Asks where a new head image comes from: the camera or the gallery.
 */
public class UserHeadPickerDialog extends DialogFragment {

    private HeadPickCallback callback;

    public static UserHeadPickerDialog newInstance() {
        return new UserHeadPickerDialog();
    }

    public void setCallback(HeadPickCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of this array fixes the indices the click handler tests: 0 is the camera and 1
        // the gallery.
        String[] items = {getString(R.string.head_from_camera), getString(R.string.head_from_gallery)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.head_pick_title)
                .setItems(items, (d, which) -> {
                    // With no callback, the tap only dismisses the dialog, as setItems does on any
                    // choice.
                    if (callback == null) return;
                    if (which == 0) callback.requestCameraAccess();
                    else callback.requestStorageAccess();
                })
                .create();
    }

    public interface HeadPickCallback {
        void requestCameraAccess();

        void requestStorageAccess();
    }
}
