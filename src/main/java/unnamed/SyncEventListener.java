package unnamed;

/**
 * Receives the events of a sync run from {@link SyncService#notifyListeners(SyncEvent)}.
 */
public interface SyncEventListener {
    /**
     * Called on the sync thread for each event of the run.
     * @param event the event
     */
    void onSyncEvent(SyncEvent event);
}
