package base;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: the attach hook.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContext(context);
    }

    protected void onAttachContext(Context context) {
    }
}
