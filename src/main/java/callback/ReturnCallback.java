package callback;

/**
 * Called when a child page asks its owner to close it.
 */
public interface ReturnCallback {
    void onReturn();
}
