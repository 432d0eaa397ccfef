/*
 * Holds a value with a lifetime read from a config flag at construction, and reports how many
 * milliseconds remain.
 */
package unnamed;

public final class ExpiringValue {
    public final Object data;
    public final TimeSource clock;
    public final long startTime;
    public final long durationMillis;
    public final double scale;
    public final int count;

    public ExpiringValue(Object obj, TimeSource clock, double d, int i) {
        if (clock == null) {
            ExceptionThrower.throwIllegalArgumentMessage("Clock cannot be null.");
            throw null;
        }
        this.data = obj;
        this.clock = clock;
        this.startTime = System.currentTimeMillis();
        ConfigFlag key = ConfigFlags.cacheExpirySeconds;
        long secs = (Long) ServiceRegistry.instance.flags.get(key);
        // Clamps the flag's seconds to between 10 seconds and 6 hours, in milliseconds. For
        // example, 5 becomes 10000 and 30 stays 30000.
        long durationMs = Math.min(Math.max(secs * 1000L, 10000L), 21600000L);
        this.durationMillis = durationMs;
        this.scale = d;
        this.count = i;
    }

    public final long remainingMillis() {
        this.clock.getClass();
        long elapsed = System.currentTimeMillis() - this.startTime;
        // Goes negative once the lifetime has passed. Elapsed time comes from
        // System.currentTimeMillis, not from clock.
        return this.durationMillis - elapsed;
    }
}
