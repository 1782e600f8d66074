/*
 * The exam's first page: each of its four buttons posts its own event on the default EventBus, and
 * whichever subscriber handles that event opens the next page.
 */
package com.bravano.vvportal.exam.invigilate.start.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.publish.app.R;

import org.greenrobot.eventbus.EventBus;

import ya.GoActEvent;
import ya.GoReadCommentEvent;
import ya.GoSettingEvent;
import ya.GoSimulateEvent;

/**
 * The exam screen's first page: real exam, simulation, the upload introduction and settings.
 */
public class EntryFragment extends Fragment {

    public static EntryFragment newInstance() {
        return new EntryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No state is held; the view and its events are made anew each time the view is created.
        View view = inflater.inflate(R.layout.fragment_exam_entry, container, false);
        post(view, R.id.exam_entry_act, new GoActEvent());
        post(view, R.id.exam_entry_simulate, new GoSimulateEvent());
        post(view, R.id.exam_entry_read_comment, new GoReadCommentEvent());
        post(view, R.id.exam_entry_setting, new GoSettingEvent());
        return view;
    }

    /**
     * Each button keeps one event object, so every click posts that same instance.
     */
    private void post(View view, int id, Object event) {
        view.findViewById(id).setOnClickListener(v -> EventBus.getDefault().post(event));
    }
}
