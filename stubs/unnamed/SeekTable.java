package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: CustomTabsBuilder, DispatchRunnable, MediaFileUtils, SampleStream. Called members only; it does nothing.
 */
public class SeekTable {
    public SeekTable(int a0, long[] a1, long[] a2) {}
    public Object put(String a0, String a1) { return null; }
    public Object submit() { return null; }
}
