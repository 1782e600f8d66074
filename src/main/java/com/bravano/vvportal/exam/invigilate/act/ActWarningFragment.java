/*
 * Shows one warning text chosen by a type stored in the arguments. setWarningType changes the type
 * and refreshView redraws a view that already exists, while onViewCreated draws it the first time.
 */
package com.bravano.vvportal.exam.invigilate.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.publish.app.R;

import util.ShelfTracker;

/**
 * Shows which device check failed (1 airplane mode off, 2 no network, 3 volume too low); retry
 * runs the checks again.
 */
public class ActWarningFragment extends Fragment {
    /**
     * Type n uses TEXTS[n - 1], so the type must be 1 to 3; a missing type reads as 1.
     */
    private static final int[] TEXTS = {R.string.exam_warning_airplane, R.string.exam_warning_network, R.string.exam_warning_volume};

    public static ActWarningFragment newInstance() {
        ActWarningFragment fragment = new ActWarningFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setWarningType(int warningType) {
        requireArguments().putInt("type", warningType);
    }

    public void refreshView() {
        View view = getView();
        // Before the view exists this does nothing; onViewCreated then shows the stored type.
        if (view != null) {
            ((TextView) view.findViewById(R.id.exam_warning_text)).setText(TEXTS[requireArguments().getInt("type", 1) - 1]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_warning, container, false);
        // Retry only sends the broadcast; this page changes only when setWarningType and
        // refreshView are called.
        view.findViewById(R.id.exam_warning_retry).setOnClickListener(v -> ShelfTracker.sendBroadcast(new Intent("exam_invigilate_do_act_retry")));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshView();
    }
}
