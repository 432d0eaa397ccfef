// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class et2 {
    public static ct2 Y;
    public static yt2 C(Object[] items, int count) {
        return null;
    }
    public static Object z(Object[] items) {
        return null;
    }
}
