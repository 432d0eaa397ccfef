/*
 * Exposes a ResultSync as a future that can never be cancelled. Both get variants wait on the sync
 * and wrap any failure in ExecutionException, which is thrown unchecked because these overrides
 * declare no exceptions. The timed get treats a null result as an expired wait. isDone reads the
 * sync's result and error under the sync's own lock.
 */
package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public final class SyncFuture extends FutureAdapter {

    /**
     * Must be set before any method is called; every method dereferences it.
     */
    public ResultSync sync;

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public final Object get(long timeout, TimeUnit timeUnit) {
        try {
            try {
                Object result = this.sync.await(timeout, timeUnit);
                if (result != null) {
                    return result;
                }
                // The catch just below also catches this throw, so callers get an
                // ExecutionException whose cause is the wrapped timeout.
                throw ((TransferFactory) this.sync.errorFactory).wrap(new TimeoutException("Timeout expired"));
            } catch (Throwable e) {
                throw new ExecutionException(e);
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final boolean isDone() {
        ResultSync resultSync = this.sync;
        ReentrantLock reentrantLock = (ReentrantLock) resultSync.lock;
        reentrantLock.lock();
        try {
            // Reports done for a successful result or a stored error.
            return ((Throwable) resultSync.error) != null || (SyncResult) resultSync.result != null;
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public final Object get() {
        try {
            try {
                return this.sync.await(0L, TimeUnit.SECONDS);
            } catch (Throwable e) {
                throw new ExecutionException(e);
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the throwable escapes unchanged; the return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
