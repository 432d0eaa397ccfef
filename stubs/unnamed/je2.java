// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class je2 implements Cloneable {
    public boolean X;
    public boolean Y;
    public je2 clone() {
        return null;
    }
}
