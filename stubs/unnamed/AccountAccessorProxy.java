package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class AccountAccessorProxy implements IAccountAccessor {
    public AccountAccessorProxy(android.os.IBinder a0, String a1, int a2) {}
}
