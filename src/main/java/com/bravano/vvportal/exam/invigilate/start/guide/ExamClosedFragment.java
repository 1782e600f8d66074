/*
 * A notice page whose return button hands control back to the activity's back handling.
 */
package com.bravano.vvportal.exam.invigilate.start.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.publish.app.R;

/**
 * Says that the exam is closed; its return goes back to the entry page.
 */
public class ExamClosedFragment extends Fragment {

    public static ExamClosedFragment newInstance() {
        return new ExamClosedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_closed, container, false);
        // Using onBackPressed lets the activity's own back handling, such as popping the back
        // stack, decide which page shows next.
        view.findViewById(R.id.exam_closed_return).setOnClickListener(v -> requireActivity().onBackPressed());
        return view;
    }
}
