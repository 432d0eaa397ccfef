// Stand-in for an obfuscated library type (ads SDK / media / crypto) used only by library branches
// of unnamed.ModernSyncScheduler, SyncCoordinator or MultiRoleHolder; no served package provides it.
// Called members only.
package unnamed;

public class SampleSink {
    public void setFormat(TrackFormat format) {
    }
    public void writeData(int size, ByteReader data) {
    }
    public void writeMetadata(long timeUs, int flags, int size, int offset, Object extra) {
    }
}
