// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class DeviceTierStore {
    public java.util.concurrent.atomic.AtomicReference availableMemoryTier;
    public java.util.concurrent.atomic.AtomicReference availableProcessorTier;
    public java.util.concurrent.atomic.AtomicReference advertisedMemoryTier;
    public android.content.Context context;
}
