/*
 * Base for Runnable tasks that carry a delay and a LogManager callback.
 */
package unnamed;

public abstract class DelayedTask implements Runnable {
    public long delay;
    public LogManager callback;

    public DelayedTask(long delay, LogManager callback) {
        this.delay = delay;
        this.callback = callback;
    }
}
