package unnamed;

import android.content.Context;

/**
 * Remembers the state TransferForegroundService's coordinators report while the service runs.
 */
public final class ServiceStateTracker {
    /** The last state reported; 0 when the service is gone. */
    public static volatile int state = 0;

    private ServiceStateTracker() {
    }

    /** Records a state. */
    public static void update(int newState, Context context) {
        DebugLog.log("alretor.andsmb.modern.TransferForegroundService", "state: " + newState);
        state = newState;
    }

    /** Forgets the state when the service ends. */
    public static void clear(Context context) {
        state = 0;
    }
}
