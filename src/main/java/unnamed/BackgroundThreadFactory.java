package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * Names the thread of a scheduled sync run (kind 0).
 */
public final class BackgroundThreadFactory implements ThreadFactory {
    public final int kind;

    public BackgroundThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "ScheduledSyncExecution");
        thread.setDaemon(true);
        return thread;
    }
}
