package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class AudioTrackCandidate {
    public AudioTrackCandidate(int a0, TrackGroupInfo a1, int a2, AudioTrackSelector a3, int a4, boolean a5, ChannelCountCheck a6) {}
}
