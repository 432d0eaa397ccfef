/*
 * Holds an enabled flag that counts only once ready is set; until then resolveEnabled returns the
 * caller's fallback, reading under the instance lock.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ToggleState {
    public boolean enabled = false;
    public boolean dirty = false;
    public float scale = 0.0f;
    public final AtomicBoolean ready = new AtomicBoolean(false);

    public final boolean resolveEnabled(boolean fallback) {
        boolean enabled;
        synchronized (this) {
            if (!ready.get()) {
                return fallback;
            }
            enabled = this.enabled;
            return enabled;
        }
    }
}
