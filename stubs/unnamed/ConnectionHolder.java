package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class ConnectionHolder {
    public Object account;
    public Object client;
    public Object key;
    public Object manager;
    public boolean pending;
    public Object scopes;
    public Object onFailure(StatusResult a0) { return null; }
}
