package com.bravano.vvportal.microlib;

import com.bravano.vvportal.activity.HostActivity;

/**
 * The micro-library host; pages style their title bar for it.
 */
public abstract class MicroLibActivity extends HostActivity {
    @Override
    public boolean isMicroLibMode() {
        return true;
    }
}
