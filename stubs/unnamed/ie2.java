// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class ie2 {
    public java.util.LinkedList a;
    public int b;
    public ue2 d;
    public ie2(int size, int timeout) {
    }
    public void a() {
    }
}
