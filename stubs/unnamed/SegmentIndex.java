// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class SegmentIndex {
    public int[] sizes;
    public long[] offsets;
    public long[] durations;
    public long[] times;
    public SegmentIndex(int[] sizes, long[] offsets, long[] durations, long[] times) {
    }
}
