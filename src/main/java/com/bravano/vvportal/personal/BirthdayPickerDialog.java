/*
 * Builds a DatePickerDialog from the birthday and type stored in the arguments, and reports the
 * picked day through EventBus instead of a direct callback.
 */
package com.bravano.vvportal.personal;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

import event.DatePickedEvent;

/**
 * Date picker for a birthday (epoch ms, 0 = unset: today is offered). A chosen date is posted as a
 * DatePickedEvent carrying the picker's type.
 */
public class BirthdayPickerDialog extends DialogFragment {

    public static BirthdayPickerDialog newInstance(long birthday, int type) {
        Bundle args = new Bundle();
        args.putLong("KEY_DATE", birthday);
        args.putInt("KEY_TYPE", type);
        BirthdayPickerDialog dialog = new BirthdayPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        long birthday = requireArguments().getLong("KEY_DATE");
        // A birthday of 0 leaves the calendar at now, so today is offered.
        if (birthday != 0) calendar.setTimeInMillis(birthday);
        int type = requireArguments().getInt("KEY_TYPE");
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // Clearing first zeroes the time fields, so the posted value is local midnight at the
            // start of the picked day; the picker's month is 0-based like Calendar's, so it passes
            // through unchanged.
            picked.clear();
            picked.set(year, month, day);
            EventBus.getDefault().post(new DatePickedEvent(picked.getTimeInMillis(), type));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days after today cannot be chosen.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }
}
