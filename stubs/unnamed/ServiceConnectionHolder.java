package unnamed;

/**
 * Stand-in for an ads SDK overlay service connection.
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class ServiceConnectionHolder {
    public Object binder;
}
