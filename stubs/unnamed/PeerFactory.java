// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class PeerFactory implements java.util.concurrent.Callable<Object> {
    public PeerFactory(int kind, Object proxy) {
    }
    public Object call() {
        return null;
    }
}
