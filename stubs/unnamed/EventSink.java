package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public interface EventSink {
    default Object onEvent(String a0, java.util.HashMap a1) { return null; }
}
