// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class x01 {
    public static x01 e;
    public x01 c;
    public Object a(Object key) {
        return null;
    }
}
