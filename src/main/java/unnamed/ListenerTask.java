package unnamed;

/**
 * A task on a listener's thread. Kind 15: the sync run is over, so the {@link ProgressEventListener}
 * drops its session's dialogs (later events show nothing).
 */
public final class ListenerTask implements Runnable {
    public final int kind;
    public final Object target;

    public ListenerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 15:
                ((ProgressEventListener) target).controller.dialogController = null;
                return;
            default:
                return;
        }
    }
}
