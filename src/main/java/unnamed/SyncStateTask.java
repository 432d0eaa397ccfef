package unnamed;

/**
 * A step of a sync run ended (kind 0 the changes, 1 a transfer, 2 the run): its dialog goes away.
 */
public final class SyncStateTask implements Runnable {
    public final SyncDialogController controller;
    public final int kind;

    public SyncStateTask(SyncDialogController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        controller.dismissDialog();
    }
}
