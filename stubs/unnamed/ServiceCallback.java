package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: TransferCallbackProxy. Called members only; it does nothing.
 */
public interface ServiceCallback {
    default void notifyEvent() {}
}
