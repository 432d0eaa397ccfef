package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class SignalResult implements ResultFuture {
    public SessionCallbacks callbacks;
    public void setResult(Object value) {
    }
}
