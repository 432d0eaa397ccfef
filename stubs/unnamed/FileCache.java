package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class FileCache {
    public static java.io.OutputStream NULL_OUTPUT;
    public java.io.File directory;
    public int valueCount;
    public static void completeEdit(FileCache a0, CustomTabsBuilder a1, boolean a2) {}
}
