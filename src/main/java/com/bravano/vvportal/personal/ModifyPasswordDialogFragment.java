package com.bravano.vvportal.personal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.publish.app.R;

/**
 * The change-password dialog in its plainest form: its title and a button that closes it.
 */
public class ModifyPasswordDialogFragment extends DialogFragment {

    public static ModifyPasswordDialogFragment newInstance() {
        return new ModifyPasswordDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.modify_password)
                .setPositiveButton(R.string.dialog_close, null)
                .create();
    }
}
