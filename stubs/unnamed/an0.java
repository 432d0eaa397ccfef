// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class an0 {
    public boolean b(sm0 input) throws java.io.IOException {
        return false;
    }
    public Object c() {
        return null;
    }
    public void g(qo3 output) {
    }
}
