package com.bravano.vvportal.customview.swbtn;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A checkable on/off switch. The animation duration is kept for the thumb move; 0 sets a state
 * without animating it.
 */
public class SwitchButton extends SwitchCompat {

    private int animationDuration = 300;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Duration 0: the thumb jumps to its place instead of sliding.
        if (animationDuration == 0) jumpDrawablesToCurrentState();
    }
}
