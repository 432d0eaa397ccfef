package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts a scheduled sync that runs as plain WorkManager work (no foreground service): it stands
 * in for the service the sync engine expects, on the application context, and publishes the
 * running {@link SyncService} so that a timeout or a stop can cancel it.
 */
public final class ExecutionRunner extends Service implements ForegroundHost {
    private static final String TAG = "unnamed.ExecutionRunner";
    public final int kind;
    /** The running SyncService, or null. */
    public volatile Object syncService;

    public ExecutionRunner(int kind, Context context) {
        this.kind = kind;
        attachBaseContext(context.getApplicationContext());
    }

    @Override
    public Service getService() {
        return this;
    }

    @Override
    public void onStateChanged(int state, Context context) {
        DebugLog.log(TAG, "execution runner state " + state);
    }

    /**
     * A background run never enters the foreground.
     */
    @Override
    public void startForeground(int foregroundId, Service service) {
        DebugLog.log(TAG, "execution runner stays in the background, foreground id " + foregroundId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
