package unnamed;

import alretor.andsmb.modern.TransferForegroundService;

/**
 * Posted work of the foreground service, chosen by kind. Kind 18: begins the pending run when
 * no bound client began it first.
 */
public final class ServiceRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ServiceRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 18:
                ((TransferForegroundService) target).beginPendingWork("delayed-start");
                return;
            default:
                return;
        }
    }
}
