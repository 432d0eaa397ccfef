/*
 * ApiTask of type 4 that, when run on a client connection, completes an AppSetCallback's pending
 * task with FALSE, or passes a failure to the callback. execute drives finishTask and maps its
 * exceptions, and every failure path reports through taskSource.onResult.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class ResultDispatcher extends ApiTask {
    public final AppSetCallback taskSource;

    public ResultDispatcher(AppSetCallback taskSource) {
        super(4);
        this.taskSource = taskSource;
    }

    @Override
    public ApiFeature[] getFeatures(ClientConnection connection) {
        if (connection.pending.get(null) == null) {
            return null;
        }
        ExceptionThrower.throwClassCast();
        return null;
    }

    @Override
    public boolean canHandle(ClientConnection connection) {
        if (connection.pending.get(null) == null) {
            return false;
        }
        ExceptionThrower.throwClassCast();
        return false;
    }

    @Override
    public void execute(ClientConnection connection) throws DeadObjectException {
        try {
            finishTask(connection);
        } catch (DeadObjectException e) {
            failWithStatus(ApiTask.wrap(e));
            throw e;
        } catch (RemoteException e) {
            failWithStatus(ApiTask.wrap(e));
        } catch (RuntimeException e) {
            // Runtime exceptions go to the callback directly instead of being wrapped in a Status.
            taskSource.onResult(e);
        }
    }

    @Override
    public void notifyListener(ListenerHolder listenerHolder, boolean unneeded) {
        // no-op
    }

    @Override
    public void failWithStatus(Status status) {
        taskSource.onResult(new ResultAbsentException(status));
    }

    @Override
    public void failWithException(Exception exception) {
        taskSource.onResult(exception);
    }

    public void finishTask(ClientConnection connection) {
        // An entry under the null key sends this call to ExceptionThrower.throwClassCast() instead
        // of completing the task.
        if (connection.pending.remove(null) != null) {
            ExceptionThrower.throwClassCast();
            return;
        }

        // Completes the task with FALSE unless it has already been completed.
        PendingTask task = taskSource.task;
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.result = Boolean.FALSE;
        }
        // Listeners are flushed after the lock is released, and only by the call that set
        // complete.
        task.listeners.flush(task);
    }
}
