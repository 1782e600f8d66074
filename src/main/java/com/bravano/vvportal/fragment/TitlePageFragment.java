/*
 * A page with just a title and a return button. The title comes from getTitle, which by default
 * reads the "title" argument, and return goes to a callback or else pops the back stack.
 */
package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.publish.app.R;

import base.BaseFragment;
import callback.ReturnCallback;

/**
 * A page that shows its title and a return button; pages with no content of their own extend it
 * (override getTitle) or use newInstance.
 */
public class TitlePageFragment extends BaseFragment {
    private ReturnCallback returnCallback;

    public static TitlePageFragment newInstance(String title) {
        TitlePageFragment f = new TitlePageFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    public void setReturnCallback(ReturnCallback returnCallback) {
        this.returnCallback = returnCallback;
    }

    protected String getTitle() {
        // A subclass made without newInstance has no arguments, so unless it overrides this method
        // its title is empty.
        return getArguments() == null ? "" : getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_title_page, container, false);
        ((TextView) root.findViewById(R.id.tv_title_page_title)).setText(getTitle());
        root.findViewById(R.id.btn_title_page_return).setOnClickListener(v -> onReturnClick());
        return root;
    }

    /**
     * The callback sits in a field, so after the fragment is recreated it is gone and return falls
     * back to popping the parent back stack.
     */
    private void onReturnClick() {
        if (returnCallback != null) {
            returnCallback.onReturn();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }
}
