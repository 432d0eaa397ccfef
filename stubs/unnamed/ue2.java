// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class ue2 {
    public long a;
    public long c;
    public int d;
    public int e;
    public int f;
    public te2 b;
}
