package unnamed;

/**
 * Outcome of one sync command, as {@link SyncService#execute(SyncRequest)}, the worker and the
 * foreground service report it.
 */
public final class SyncResult2 {
    public final boolean success;
    public final boolean cancelled;
    public final boolean timedOut;
    public final String message;

    public SyncResult2(boolean success, boolean cancelled, boolean timedOut, String message) {
        this.success = success;
        this.cancelled = cancelled;
        this.timedOut = timedOut;
        this.message = message;
    }

    /**
     * A failed run with the given message.
     */
    public static SyncResult2 failure(String message) {
        return new SyncResult2(false, false, false, message);
    }

    /**
     * A run that has not started (yet).
     */
    public static SyncResult2 notStarted(String message) {
        return new SyncResult2(false, false, false, message);
    }

    /**
     * A run that gave no explicit result, only a message (an error or a note): not a success.
     */
    public static SyncResult2 fromMessage(String message) {
        return new SyncResult2(false, false, false, message);
    }
}
