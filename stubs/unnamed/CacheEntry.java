package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: CustomTabsBuilder, DispatchTask. Called members only; it does nothing.
 */
public class CacheEntry {
    public static android.os.Parcelable.Creator CREATOR;
    public boolean cacheHit;
    public Object currentEditor;
    public boolean readable;
    public long timestamp;
    public java.io.File getDirtyFile(int a0) { return null; }
    public boolean hasContents() { return false; }
    public boolean isDownloaded() { return false; }
    public Object isStale() { return null; }
    public Object openStream() { return null; }
}
