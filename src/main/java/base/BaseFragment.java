/*
 * Restores the saved position only when the Bundle holds the key. A negative saved value reads
 * back as zero.
 */
package base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's pages: the attach hook and the last visible list position, which survives
 * recreation (restorePosition is then true).
 */
public abstract class BaseFragment extends Fragment {
    protected boolean restorePosition;
    private int lastVisiblePosition;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContext(context);
    }

    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the Bundle is null, so restorePosition stays false and the position is
        // 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("last_visible_position")) {
            lastVisiblePosition = savedInstanceState.getInt("last_visible_position");
            restorePosition = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is written even if never set, so any recreation sets restorePosition, with
        // 0 as the value.
        outState.putInt("last_visible_position", lastVisiblePosition);
    }

    public int getLastVisiblePosition() {
        // A value such as -1 set by a caller is read back as 0.
        return Math.max(lastVisiblePosition, 0);
    }

    public void setLastVisiblePosition(int position) {
        lastVisiblePosition = position;
    }
}
