// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class me2 {
    public long d;
    public me2 a;
    public me2 f;
    public me2 a() {
        return null;
    }
    public void f0(Object event) {
    }
}
