package xd;

/**
 * Handed to a permission rationale: execute() goes on to the system request, cancel() gives up.
 */
public interface RationaleCallback {
    void execute();

    void cancel();
}
