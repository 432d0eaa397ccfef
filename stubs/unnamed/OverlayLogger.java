package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class OverlayLogger {
    public void error(Throwable a0, String a1, Object[] a2) {}
    public Object error(android.os.RemoteException a0, String a1, String a2) { return null; }
}
