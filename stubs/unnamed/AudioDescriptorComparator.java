package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class AudioDescriptorComparator {
    public static java.util.function.Function KEY;
}
