package unnamed;

/**
 * How a scheduled sync is run: plain background work, as well as WorkManager can.
 */
public enum ExecutionPolicy {
    STANDARD_BEST_EFFORT
}
