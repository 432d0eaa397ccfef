package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public interface TrackOutputProvider {
    default FrozenCollection create(int a0, TrackGroupInfo a1, int[] a2) { return null; }
    default void endTracks() {}
    default void seekMap(SeekTable a0) {}
    default TrackSink track(int a0, int a1) { return null; }
}
