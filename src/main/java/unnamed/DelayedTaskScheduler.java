/*
 * Schedules runnables after a delay and keeps each as a DelayedTask in pendingTasks, keyed by its
 * ScheduledFuture. The first postDelayed registers the scheduler with the global lifecycle.
 * Whenever the lifecycle reports an active state, a kind 28 TimeoutTask2 for this scheduler goes
 * to the executor.
 */
package unnamed;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedTaskScheduler implements LifecycleCallback {
    public final ScheduledExecutorService scheduler;
    public final Executor executor;
    public final HashMap pendingTasks = new HashMap();
    /**
     * Set once under the lock, so the lifecycle registration happens a single time.
     */
    public boolean scheduled = false;

    public DelayedTaskScheduler(ScheduledExecutorService scheduler, TaskExecutor executor) {
        this.scheduler = scheduler;
        this.executor = executor;
    }

    @Override
    public final void onStateChanged(boolean active) {
        if (active) {
            Runnable task = new TimeoutTask2(28, this);
            this.executor.execute(task);
        }
    }

    public final void postDelayed(Runnable runnable, long delayMs) {
        TimeUnit unit = TimeUnit.MILLISECONDS;
        synchronized (this) {
            if (!this.scheduled) {
                AppGlobals.instance.lifecycle.register(this);
                this.scheduled = true;
            }
            // Throws NullPointerException if the global clock is unset, though the time below
            // comes from System.
            AppGlobals.instance.clock.getClass();
            // Wall-clock deadline: a 500 ms delay posted at 1000 gives 1500.
            long deadline = System.currentTimeMillis() + delayMs;
            DelayedTask delayedTask = new DelayedTask(this, runnable, deadline);
            Runnable task = new TimeoutTask2(27, delayedTask);
            ScheduledFuture future = this.scheduler.schedule(task, delayMs, unit);
            delayedTask.future = future;
            this.pendingTasks.put(future, delayedTask);
        }
    }
}
