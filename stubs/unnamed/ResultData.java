package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: RemoteResultCallback, ResultCallback2. Called members only; it does nothing.
 */
public class ResultData {
    public int statusCode;
}
