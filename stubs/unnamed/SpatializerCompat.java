package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class SpatializerCompat {
    public static void addStateListener(android.media.Spatializer a0, HandlerExecutor a1, SpatializerListener a2) {}
    public static int getImmersiveAudioLevel(android.media.Spatializer a0) { return 0; }
    public static android.media.Spatializer getSpatializer(android.media.AudioManager a0) { return null; }
}
