// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class sm0 {
    public int o2;
    public long m2;
    public sm0(n33 reader, long position, long length) {
    }
}
