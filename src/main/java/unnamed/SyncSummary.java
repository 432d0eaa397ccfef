package unnamed;

/**
 * Counts of a refresh of the scheduler records from the connection settings.
 */
public final class SyncSummary {
    public final int refreshedProfileCount;
    public final int enabledProfileCount;
    public final int kind;

    public SyncSummary(int refreshedProfileCount, int enabledProfileCount, int kind, byte unused) {
        this.refreshedProfileCount = refreshedProfileCount;
        this.enabledProfileCount = enabledProfileCount;
        this.kind = kind;
    }
}
