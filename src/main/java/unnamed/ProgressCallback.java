/*
 * Reacts to the coordinator's state events for the transfer screen. Start events (1 and 3) record
 * the transfer on the connection, attach the progress view to it and post a kind 2
 * DispatchRunnable. End events (2 and 4) clear that record and copy the coordinator's outcome and
 * counters into the activity. Event 0 closes the screen when auto-close is on, and any other event
 * shows its message.
 */
package unnamed;

import android.os.Handler;

import alretor.andsmb.ProgressView;
import alretor.andsmb.SMBTransferActivity;
import alretor.transfer.client.smb.SMBTransfer;

/**
 * The transfer screen's listener on the coordinator: attaches the progress view to each transfer
 * that starts, detaches it when it ends, hands the results to the activity and closes it when
 * close_ui asks for it.
 */
public final class ProgressCallback implements ServiceStateListener {
    public final TransferServiceConnection connection;
    public final Handler handler;
    public final ProgressView progressView;

    public ProgressCallback(TransferServiceConnection connection, Handler handler, ProgressView progressView) {
        this.connection = connection;
        this.handler = handler;
        this.progressView = progressView;
    }

    @Override
    public final void onStateChanged(ServiceState state) {
        SMBTransferActivity activity = connection.activity;
        switch (state.event) {
            case 1:
            case 3:
                // Kept on the connection while the transfer runs; the end branch sets it back to
                // null.
                connection.pendingState = state.transfer;
                // The cast expects an SMBTransfer; with a null transfer no listener is added, but
                // the binding below is still posted.
                if (progressView != null && state.transfer != null) {
                    ((SMBTransfer) state.transfer).addTransferListener(progressView);
                }
                handler.post(new DispatchRunnable(state.transfer, null, this, 2));
                break;
            case 2:
            case 4:
                connection.pendingState = null;
                // When the service or its coordinator is absent, the activity keeps its earlier
                // status and counters.
                ServiceCallbacks coordinator = connection.service != null ? connection.service.transferCoordinator : null;
                if (coordinator != null && coordinator.outcome != null) {
                    SyncResult2 outcome = coordinator.outcome;
                    // Success wins over cancelled. For example, success false with cancelled true
                    // gives CANCELLED, and both false gives FAILED.
                    activity.transferStatus = outcome.success ? "COMPLETED" : outcome.cancelled ? "CANCELLED" : "FAILED";
                    activity.transferAmount = coordinator.transferredFiles;
                    activity.transferSize = coordinator.transferredBytes;
                    activity.transferTime = coordinator.transferTime;
                }
                // Posted whether or not an outcome was copied above.
                handler.post(new HttpWorker(this, state.transfer, 13, false));
                break;
            case 0:
                if (activity.autoClose) {
                    // Closes through the same path as the select button (kind 1), with a fresh
                    // binding that carries no transfer.
                    handler.post(new ProgressButtonListener(new DispatchRunnable(null, null, this, 2), 1));
                }
                break;
            default:
                if (state.message != null) {
                    // Status 1 marks the run FAILED; other statuses only update the text.
                    if (state.status == 1) {
                        activity.transferStatus = "FAILED";
                    }
                    if (progressView != null) {
                        progressView.setTextValue(state.message);
                    }
                }
                break;
        }
    }
}
