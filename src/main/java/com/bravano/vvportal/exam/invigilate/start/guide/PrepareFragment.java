/*
 * Shows the exam details held by the activity-wide ExamViewModel and sends a broadcast when the
 * user starts; it holds no state of its own.
 */
package com.bravano.vvportal.exam.invigilate.start.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.publish.app.R;

import util.ShelfTracker;
import xa.ExamInfo;
import xa.ExamViewModel;

/**
 * Shows the exam that was loaded from the scanned link; its start button begins the exam.
 */
public class PrepareFragment extends Fragment {

    public static PrepareFragment newInstance() {
        return new PrepareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_prepare, container, false);
        TextView info = view.findViewById(R.id.exam_prepare_info);
        // Observed with the view's lifecycle, so the text refreshes each time the exam info
        // changes and stops once the view is destroyed.
        new ViewModelProvider(requireActivity()).get(ExamViewModel.class).getExamInfo().observe(getViewLifecycleOwner(), examInfo -> {
            ExamInfo.Detail d = examInfo.getDetail();
            // The six values fill the format string's placeholders in this order: name, pin name,
            // subject, level, start time, end time.
            info.setText(getString(R.string.exam_prepare_info, d.getName(), d.getPinName(), d.getArtSubjectName(), d.getArtLevelName(), d.getExamStartTime(), d.getExamEndTime()));
        });
        view.findViewById(R.id.exam_prepare_start).setOnClickListener(v -> ShelfTracker.sendBroadcast(new Intent("exam_invigilate_do_act")));
        return view;
    }
}
