/*
 * Shows the running exam's mode, name and progress, reading them from the activity-wide
 * ExamViewModel, and turns its buttons into broadcasts. The mode and exam info must be set after
 * newInstance and before the view is made. The mode is kept in the arguments, while the exam info
 * lives only in a field.
 */
package com.bravano.vvportal.exam.invigilate.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.publish.app.R;

import util.ShelfTracker;
import xa.ExamInfo;
import xa.ExamViewModel;

/**
 * The exam in progress: its mode, the exam and its process. Submit hands the exam in, finish
 * leaves the page; back is answered with a hint, so a stray press does not end the exam.
 */
public class ActFragment extends Fragment {
    private ExamInfo examInfo;

    public static ActFragment newInstance() {
        ActFragment fragment = new ActFragment();
        // An empty bundle here is what lets setExamMode write into requireArguments later.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setExamMode(String examMode) {
        requireArguments().putString("mode", examMode);
    }

    public void setExamInfo(ExamInfo examInfo) {
        this.examInfo = examInfo;
    }

    public void onBackBtnClick() {
        Toast.makeText(requireContext(), R.string.exam_act_back, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_act, container, false);
        // Any mode other than "SIMU", including none, counts as the real exam.
        boolean simulation = "SIMU".equals(requireArguments().getString("mode"));
        ExamViewModel model = new ViewModelProvider(requireActivity()).get(ExamViewModel.class);
        // In the real exam a missing exam info, such as after the fragment is recreated, is taken
        // from the view model's current value; in simulation it stays null and the name is left
        // empty.
        if (examInfo == null && !simulation) {
            examInfo = model.getExamInfo().getValue();
        }
        ((TextView) view.findViewById(R.id.exam_act_mode)).setText(simulation ? R.string.exam_act_simulation : R.string.exam_act_real);
        ((TextView) view.findViewById(R.id.exam_act_name)).setText(examInfo == null ? null : examInfo.getDetail().getName());
        // The process text follows whichever LiveData matches the mode, observed with the view's
        // lifecycle; only "exam_process_10_finished" reads as finished, and every other value
        // reads as running.
        TextView process = view.findViewById(R.id.exam_act_process);
        (simulation ? model.getSimulateProcess() : model.getExamProcess()).observe(getViewLifecycleOwner(),
                p -> process.setText("exam_process_10_finished".equals(p) ? R.string.exam_act_finished : R.string.exam_act_running));
        view.findViewById(R.id.exam_act_submit).setOnClickListener(v -> ShelfTracker.sendBroadcast(new Intent("exam_invigilate_do_submit")));
        view.findViewById(R.id.exam_act_finish).setOnClickListener(v -> {
            ShelfTracker.sendBroadcast(new Intent("exam_invigilate_do_finish"));
            // Unlike submit, finish also pops this page off the parent back stack.
            getParentFragmentManager().popBackStack();
        });
        return view;
    }
}
