// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class c23 {
    public c23(AdHolder2 callback) {
    }
    public void b(int state) {
    }
    public void c(long timeUs, o82 data) {
    }
}
