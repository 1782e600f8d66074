package callback;

import android.view.View;

/**
 * Receives the button clicks of a dialog; tag names the dialog, v is the clicked button.
 */
public abstract class DialogCallback {
    public abstract void onDialogClick(String tag, View v);
}
