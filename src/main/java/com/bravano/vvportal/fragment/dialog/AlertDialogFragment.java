/*
 * A dialog fragment that keeps its texts in the arguments and builds an AlertDialog from them;
 * only the positive button is reported, to a callback set after newInstance.
 */
package com.bravano.vvportal.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import callback.DialogCallback;

/**
 * A title, a message and two buttons. The positive button reports to the DialogCallback with the
 * dialog's tag; the negative one only closes.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Not kept in the arguments, so a recreated dialog has no callback and its positive button
     * just closes it.
     */
    private DialogCallback callback;

    public static AlertDialogFragment newInstance(String tag, String title, String msg, String posText,
                                                  String negText, boolean showNegative, boolean cancelable) {
        AlertDialogFragment f = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putString("title", title);
        args.putString("msg", msg);
        args.putString("pos", posText);
        // Storing null when showNegative is false leaves the negative button without text, and
        // AlertDialog shows no button for empty text.
        args.putString("neg", showNegative ? negText : null);
        f.setArguments(args);
        f.setCancelable(cancelable);
        return f;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("msg"))
                .setPositiveButton(args.getString("pos"), this::onPositive)
                .setNegativeButton(args.getString("neg"), null)
                .create();
    }

    private void onPositive(DialogInterface dialog, int which) {
        if (callback != null) {
            // Passes the tag given to newInstance and the positive button view itself, looked up
            // from which.
            callback.onDialogClick(requireArguments().getString("tag"), ((AlertDialog) dialog).getButton(which));
        }
    }
}
