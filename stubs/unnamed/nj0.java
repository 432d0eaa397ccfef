// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class nj0 {
    public nj0(int i, f41 descriptors, int index, mj0 source, int offset, String program, String filename) {
    }
}
