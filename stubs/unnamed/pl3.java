// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class pl3 {
    public String a;
    public int e;
    public int d;
    public int L;
    public int q;
    public void d(String mime) {
    }
    public void e(String mime) {
    }
}
