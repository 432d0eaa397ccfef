package unnamed;

/**
 * What started (or last touched) a scheduled run.
 */
public enum SyncTrigger {
    NONE, ALARM, WORKER, MANUAL, UNKNOWN
}
