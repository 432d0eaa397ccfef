// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class z73 {
    public z73(x73 parameters, java.math.BigInteger modulus, s93 prefix, Integer id) {
    }
}
