package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class Dispatcher {
    public boolean hasWaiting() { return false; }
    public Object reschedule(MessageLoop a0, HttpWorker a1) { return null; }
}
