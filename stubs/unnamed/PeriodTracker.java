package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class PeriodTracker {
    public Object current;
    public Object front;
    public Object info;
    public Object playing;
    public Object queue;
    public static Object resolve(PlayerState a0, PeriodListSnapshot a1, PeriodKey a2, PeriodInfo a3) { return null; }
    public Object update(Object a0) { return null; }
}
