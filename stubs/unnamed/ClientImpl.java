package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class ClientImpl {
    public Object connect(IAccountAccessor a0, Object a1) { return null; }
    public Object connect(IAccountAccessor a0, java.util.Set a1) { return null; }
    public Object fail(String a0) { return null; }
    public Object getScopes() { return null; }
    public boolean isConnected() { return false; }
}
