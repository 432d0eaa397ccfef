/*
 * Adapts a Callable to the TaskRunner contract so that its outcome completes a TaskFuture. call()
 * delegates to the callable, and setResult or setException clear the future's task link before
 * completing or failing it. The finalOutput and future fields refer to the same TaskFuture that is
 * passed to the constructor.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class CallableFutureTask extends TaskRunner {
    public final TaskFuture finalOutput;
    public final TaskFuture future;
    public final Executor executor;
    public final Callable callable;

    public CallableFutureTask(TaskFuture future, Callable callable, Executor executor) {
        super();
        this.finalOutput = future;
        this.future = future;
        Objects.requireNonNull(executor);
        this.executor = executor;
        this.callable = callable;
    }

    @Override
    public final Object call() throws Exception {
        return this.callable.call();
    }

    @Override
    public final String describeTask() {
        return this.callable.toString();
    }

    @Override
    public final boolean isTaskDone() {
        return this.future.isDone();
    }

    @Override
    public final void setResult(Object result) {
        this.future.task = null;
        this.finalOutput.complete(result);
    }

    @Override
    public final void setException(Throwable err) {
        TaskFuture future = this.future;
        future.task = null;
        // An ExecutionException is unwrapped, so the future fails with its cause. A
        // CancellationException becomes cancel(false) rather than a failure, and any other error
        // fails the future unchanged.
        if (err instanceof ExecutionException) {
            future.fail(((ExecutionException) err).getCause());
        } else if (err instanceof CancellationException) {
            future.cancel(false);
        } else {
            future.fail(err);
        }
    }
}
