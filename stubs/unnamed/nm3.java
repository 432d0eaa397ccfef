// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class nm3 {
    public String o;
    public int e;
    public int d;
    public int M;
    public int r;
    public nm3(pl3 builder) {
    }
}
