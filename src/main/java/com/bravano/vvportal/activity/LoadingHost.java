package com.bravano.vvportal.activity;

/**
 * A host that can cover its pages with a loading view.
 */
public interface LoadingHost {
    void showLoadingView();

    void hideLoadingView();
}
