package unnamed;

/**
 * The active run lease: which profile runs, for whom, since when.
 */
public final class RunLease {
    public final int kind;
    public Object profile;
    public Object owner;
    public long startedAt = -1L;

    public RunLease(int kind) {
        this.kind = kind;
    }
}
