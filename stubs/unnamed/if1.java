// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class if1 {
    public static void F(boolean check, String message, String arg) {
    }
    public static void K(boolean check) {
    }
}
