package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class PlayerEventListener {
    public Object log(String a0, String a1, String a2, String a3, String a4) { return null; }
}
