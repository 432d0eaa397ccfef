package unnamed;

/**
 * A screen's view of one sync run: the dialogs it shows while the run's events arrive (through
 * {@link ProgressEventListener}).
 */
public final class SyncSession {
    /** The screen's dialogs; null once the session is closed. */
    public SyncDialogController dialogController;

    public SyncSession(SyncDialogController dialogController) {
        this.dialogController = dialogController;
    }

    /**
     * Ends the session: its last dialog goes away.
     */
    public final void close() {
        final SyncDialogController controller = this.dialogController;
        if (controller != null) {
            controller.handler.post(new SyncStateTask(controller, 2));
        }
    }
}
