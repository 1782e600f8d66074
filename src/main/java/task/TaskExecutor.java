package task;

import java.util.concurrent.Semaphore;

/** Hands out the one DownloadTask; deletions of book data run one at a time. */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final Semaphore lock = new Semaphore(1);
    private final DownloadTask task = new DownloadTask();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public DownloadTask acquire() {
        lock.acquireUninterruptibly();
        return task;
    }

    public void release() {
        lock.release();
    }
}
