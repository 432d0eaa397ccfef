package unnamed;

/**
 * Listener of a transfer coordinator (TransferServiceBase.listeners).
 */
public interface ServiceStateListener {
    /** Called for every event the coordinator sends. */
    void onStateChanged(ServiceState state);
}
