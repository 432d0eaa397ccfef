package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class ConnectionEntry {
    public Object deliverResult(StatusResult a0, Object a1) { return null; }
}
