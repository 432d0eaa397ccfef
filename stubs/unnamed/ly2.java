// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class ly2 {
    public ly2(oy2 parameters, l11 key, s93 prefix, Integer id) {
    }
}
