package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class EventScheduler {
    public PeriodTracker periodTracker;
    public PlayerState player;
    public EventContext currentContext() { return null; }
    public Object dispatch(int a0, PeriodKey a1, LoadDetails a2) { return null; }
    public Object schedule(EventContext a0, int a1, DeferredAction a2) { return null; }
    public Object schedule(EventContext a0, int a1, EventAction a2) { return null; }
}
