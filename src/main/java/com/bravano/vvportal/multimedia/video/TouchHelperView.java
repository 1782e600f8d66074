package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A transparent layer around a page's content: it reports where a touch starts and ends to its
 * callback and passes every touch on to the views inside.
 */
public class TouchHelperView extends FrameLayout {

    public interface Callback {
        void onTouchStart();

        void onTouchEnd();
    }

    private Callback callback;

    public TouchHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (callback != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                callback.onTouchStart();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                callback.onTouchEnd();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
