/*
 * Counts finished files and reported bytes while a manual transfer runs. On completion,
 * cancellation or failure, it writes those totals and the elapsed time into the coordinator, then
 * passes transferEnded a SyncResult2 with a localized message. Whether that message is the
 * download or the upload label depends on whether the source matches the owner's transfer action.
 * The report happens only when the owner is a ServiceCallbacks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import alretor.andsmb.R;

/**
 * The coordinator's own listener on a manual transfer: reports the transfer's end (completed,
 * failed or cancelled) to ServiceCallbacks, which ends the run with that outcome.
 */
public final class RemoteFileCallback implements TransferListener {
    public final TransferServiceBase owner;
    public final String source;
    public final String transferClass;
    /**
     * Taken when the listener is created, so the reported time runs from creation to the end
     * event.
     */
    public final long startTime = System.currentTimeMillis();
    public long files = 0L;
    public long bytes = 0L;

    public RemoteFileCallback(TransferServiceBase owner, String source, String transferClass) {
        this.owner = owner;
        this.source = source;
        this.transferClass = transferClass;
    }

    /** True for a download (the remote file system is the source). */
    private boolean isDownload() {
        return owner.transferAction.equals(source);
    }

    private void ended(boolean success, boolean cancelled, String message) {
        // Other owners get no report; the counters are kept but never handed on.
        if (owner instanceof ServiceCallbacks) {
            ServiceCallbacks coordinator = (ServiceCallbacks) owner;
            // Written before transferEnded so the totals are already set when it runs.
            coordinator.transferredFiles = files;
            coordinator.transferredBytes = bytes;
            coordinator.transferTime = System.currentTimeMillis() - startTime;
            ((ServiceCallbacks) owner).transferEnded(new SyncResult2(success, cancelled, false, message));
        }
    }

    @Override
    public final void onCancelled() {
        ended(false, true, owner.service.getString(isDownload()
                ? R.string.progress_bar_download_cancelled_label : R.string.progress_bar_upload_cancelled_label));
    }

    @Override
    public final void onCompleted(ArrayList files) {
        // Reported as a success with the service-stopped label; the list passed in is not used for
        // the totals.
        ended(true, false, owner.service.getString(R.string.local_service_stopped));
    }

    @Override
    public final void onFileCompleted(FileEntry file) {
        // The file total comes only from these calls.
        files++;
    }

    @Override
    public final void onFileListReady(ArrayList files, long total) {
    }

    @Override
    public final void onFileStart(FileEntry file, long size) {
    }

    @Override
    public final void onFilesScanning(Object files) {
    }

    @Override
    public final void onProgress(long increment) {
        // Zero and negative increments are ignored; for example, increments of 4096, 0 and -1
        // leave bytes at 4096.
        if (increment > 0) {
            bytes += increment;
        }
    }

    @Override
    public final void onTransferFailed(TransferException e) {
        // Missing details become an empty string, so the second format argument prints nothing
        // instead of "null".
        String details = e.details != null ? e.details : "";
        ended(false, false, java.text.MessageFormat.format(owner.service.getString(isDownload()
                ? R.string.progress_bar_download_failed_label : R.string.progress_bar_upload_failed_label), e.getMessage(), details));
    }
}
