package unnamed;

import java.util.ArrayList;

/**
 * The sync run's listener on its file systems and transfers: it records in the run's
 * {@link FileSelection} which entries were done or failed (what the report counts), and passes
 * failures on to the service's listeners.
 */
public final class TransferCallback implements ProgressListener, TransferListener {
    public final SyncService service;
    /** The selection of the running alias; set by performSync. */
    public FileSelection selection;
    /** The mirror of the running alias; set by performSync. */
    public FolderMirror mirror;
    /** The file being transferred. */
    public FileEntry current;

    public TransferCallback(SyncService service) {
        this.service = service;
    }

    /**
     * Marks an entry of the selection done or failed; entries outside the selection are ignored.
     */
    public final void mark(Object entry, boolean succeeded, String message) {
        FileSelection sel = this.selection;
        EntryInfo info = sel != null ? sel.findEntry(entry) : null;
        if (info != null) {
            info.status = succeeded ? EntryInfo.DONE : EntryInfo.FAILED;
            info.message = message;
        }
    }

    @Override
    public final void onCompleted(TransferEvent event) {
        onStateChanged(event);
    }

    @Override
    public final void onStateChanged(TransferEvent event) {
        if (event == null) {
            return;
        }
        String message = event.message != null ? String.valueOf(event.message) : null;
        mark(event.entry, event.succeeded, event.succeeded ? null : message);
        if (!event.succeeded && message != null) {
            // A folder the scan cannot enter (event 7; the mirror turns these off where it
            // expects them) stops the run as failed before either side is changed.
            if (event.type == 7 && this.mirror != null) {
                this.mirror.cancelled = true;
                if (this.selection != null) {
                    this.selection.rootPath = message;
                }
            }
            service.notifyListeners(new SyncEvent(message));
        }
    }

    @Override
    public final void onCancelled() {
        FolderMirror activeMirror = this.mirror;
        if (activeMirror != null) {
            activeMirror.cancelled = true;
        }
    }

    @Override
    public final void onCompleted(ArrayList files) {
    }

    @Override
    public final void onFileCompleted(FileEntry file) {
        mark(file, true, null);
    }

    @Override
    public final void onFileListReady(ArrayList files, long total) {
    }

    @Override
    public final void onFileStart(FileEntry file, long size) {
        this.current = file;
    }

    @Override
    public final void onFilesScanning(Object files) {
    }

    @Override
    public final void onProgress(long increment) {
    }

    @Override
    public final void onTransferFailed(TransferException e) {
        String message = e != null ? e.getMessage() : null;
        mark(this.current, false, message);
        FileSelection sel = this.selection;
        if (sel != null && message != null) {
            // A selection with a rootPath is reported as failed.
            sel.rootPath = message;
        }
        service.notifyListeners(new SyncEvent(message));
    }
}
