package unnamed;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for a type of the bundled ads SDK (cached signal snapshots).
 * Used only by library code of: SignalCollector. Called members only; every snapshot is empty.
 */
public class CacheProvider {

    public HashMap snapshot() {
        return new HashMap();
    }

    public HashMap snapshotForContext(Context context, Object extra) {
        return new HashMap();
    }

    public HashMap defaultSnapshot() {
        return new HashMap();
    }
}
