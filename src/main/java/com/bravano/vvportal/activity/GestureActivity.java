package com.bravano.vvportal.activity;

/**
 * An activity that takes the touches its pages pass through (TouchHelperView).
 */
public abstract class GestureActivity extends BaseActivity {
    @Override
    public boolean isTouchEnabled() {
        return true;
    }

    public abstract void handleTouchStart();

    public abstract void handleTouchEnd();
}
