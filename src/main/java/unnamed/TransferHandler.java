package unnamed;

/**
 * Receives the failures a transfer's file systems report (see ResultHandler kind 1).
 */
public interface TransferHandler {
    /** Passes a state event on to the listeners. */
    void update(ServiceState state);
}
