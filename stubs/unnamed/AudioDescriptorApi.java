package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class AudioDescriptorApi {
    public static byte[] getData(android.media.AudioDescriptor a0) { return null; }
    public static int getType(android.media.AudioDescriptor a0) { return 0; }
    public static android.media.AudioDescriptor toDescriptor(Object a0) { return null; }
}
