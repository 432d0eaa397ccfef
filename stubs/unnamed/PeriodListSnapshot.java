package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class PeriodListSnapshot {
    public static Object copyOf(PeriodList a0) { return null; }
}
