package unnamed;

/**
 * Answer of {@link SyncCoordinator#tryAcquireScheduledRun}: status 1 acquired, 2 another run holds
 * the lease, 3 a duplicate start.
 */
public final class RunAcquireResult {
    public final int status;
    public final String activeOwner;
    public final boolean accepted;

    public RunAcquireResult(int status, String activeOwner, boolean accepted) {
        this.status = status;
        this.activeOwner = activeOwner;
        this.accepted = accepted;
    }
}
