// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class o13 {
    public static s93 a;
    public static s93 a(Integer id) {
        return null;
    }
    public static s93 b(Integer id) {
        return null;
    }
}
