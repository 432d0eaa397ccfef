package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class StatusResult {
    public int errorCode;
    public StatusResult(int a0, Object a1, Object a2) {}
}
