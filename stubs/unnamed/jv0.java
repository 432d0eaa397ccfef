// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class jv0 {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public Object f;
}
