// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class o82 {
    public int B() {
        return 0;
    }
    public int b() {
        return 0;
    }
    public int L() {
        return 0;
    }
}
