/*
 * Runs one queued start of the foreground service away from its caller: a start carrying transfer
 * extras goes through the transfer coordinator, and any other start hands its sync request to
 * workMonitor. A thrown error or a missing result is turned into a failure, so finalizeExecution
 * always receives a non-null outcome together with the startId, action and source the task was
 * built with. runTransfer reads the coordinator's outcome and lastError fields right after
 * handleCommand returns, so it sees only values set during that call.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import alretor.andsmb.modern.TransferForegroundService;

/**
 * One run of TransferForegroundService on its executor: a manual transfer through the transfer
 * coordinator, or a sync through the sync engine. It always ends with finalizeExecution.
 */
public final class PendingWorkTask implements Runnable {
    private static final String TAG = "alretor.andsmb.modern.TransferForegroundService";
    public final TransferForegroundService service;
    public final String action;
    public final SyncRequest syncRequest;
    public final TaggedBundle transferRequest;
    public final int startId;
    public final String requestSource;

    public PendingWorkTask(TransferForegroundService service, String action, SyncRequest syncRequest, TaggedBundle transferRequest, int startId, String requestSource) {
        this.service = service;
        this.action = action;
        this.syncRequest = syncRequest;
        this.transferRequest = transferRequest;
        this.startId = startId;
        this.requestSource = requestSource;
    }

    @Override
    public final void run() {
        SyncResult2 outcome;
        try {
            if (transferRequest != null) {
                outcome = runTransfer();
            } else {
                outcome = service.workMonitor.execute(syncRequest);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Execution failed for action=" + action, e);
            outcome = SyncResult2.failure(e.toString());
        }
        if (outcome == null) {
            outcome = SyncResult2.failure("No result.");
        }
        service.finalizeExecution(startId, action, requestSource, outcome);
    }

    /**
     * Runs the request's command on the transfer coordinator and returns how the transfer ended.
     */
    public final SyncResult2 runTransfer() {
        ServiceCallbacks coordinator = service.transferCoordinator;
        // Both fields are cleared first so that a value left over from an earlier run is not read
        // as this run's result.
        coordinator.outcome = null;
        coordinator.lastError = null;
        Intent intent = new Intent(action);
        intent.putExtras(transferRequest.extras);
        coordinator.handleCommand(intent);
        SyncResult2 outcome = coordinator.outcome;
        if (outcome == null) {
            if (coordinator.lastError != null) {
                outcome = SyncResult2.failure(coordinator.lastError);
            } else {
                // With neither an outcome nor an error, the run is reported with the "service
                // stopped" text and its first flag true, not as a failure.
                outcome = new SyncResult2(true, false, false, service.getString(alretor.andsmb.R.string.local_service_stopped));
            }
        }
        return outcome;
    }
}
