// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class v4 {
    public static qw2 H(Object future, Class type, Object fallback, Object executor) {
        return null;
    }
    public static Object J(Object future, Object function, Object executor) {
        return null;
    }
    public static Object w(Object value) {
        return null;
    }
    public static void x(java.util.List list, Object value) {
    }
}
