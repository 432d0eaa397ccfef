package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: OpActiveChangeListener. Called members only; it does nothing.
 */
public class OpActiveTimer {
    public Object active;
    public Object duration;
    public long referenceTime;
    public Object startTime;
}
