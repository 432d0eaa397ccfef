package unnamed;

import android.app.Service;
import android.content.Context;

/**
 * The service that hosts a transfer or sync coordinator.
 */
public interface ForegroundHost {
    /** The hosting service. */
    Service getService();

    /** Records the coordinator's state. */
    void onStateChanged(int state, Context context);

    /** Asks the host to keep the run in the foreground. */
    void startForeground(int foregroundId, Service service);
}
