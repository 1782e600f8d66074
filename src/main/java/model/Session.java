package model;

/**
 * The app's run: its session id is the start time, added to temporary photo names.
 */
public class Session {
    public final long sessionId = System.currentTimeMillis();
}
