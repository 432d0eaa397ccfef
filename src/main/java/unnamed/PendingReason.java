package unnamed;

/**
 * Why a scheduled profile waits; NONE when it only waits for its time.
 */
public enum PendingReason {
    NONE
}
