// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class dn0 {
    public an0[] g(android.net.Uri uri, java.util.Map headers) {
        return null;
    }
}
