// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class nb {
    public static Object Z, m2, n2, o2, p2, F2, q2, x2, y2, z2, A2, B2, C2, D2, E2, r2, s2, t2, u2, v2, w2;
}
