package transfer;

import android.app.Service;
import android.content.Intent;

import java.util.List;

import unnamed.ServiceState;
import unnamed.SyncEventListener;
import unnamed.SyncService;

/**
 * The older services' sync engine: unnamed.SyncService's run for a plain Service (the bound
 * alretor.andsmb.SyncService and the queued SyncServiceBackground), which keeps no foreground
 * notification of its own.
 */
public class SyncServiceDelegate extends SyncService {
    /**
     * Activity class the service reports to; null until set.
     */
    public Class activityClass = null;

    /**
     * @param service the hosting service
     */
    public SyncServiceDelegate(Service service) {
        super(new PlainServiceHost(service));
    }

    /**
     * Puts a sync command into intent: one alias as its smb_url, several as syncall, and the
     * schedule flag as syncschedule.
     * @param intent the command intent
     * @param aliases the aliases to sync
     * @param schedule true for a scheduled run
     */
    public static void enqueueSync(Intent intent, List<String> aliases, boolean schedule) {
        if (aliases != null && aliases.size() == 1) {
            intent.putExtra("smb_url", "alias://" + aliases.get(0));
        } else {
            intent.putExtra("syncall", "true");
        }
        intent.putExtra("syncschedule", String.valueOf(schedule));
    }

    /** @return the activity class, or null */
    public Class getActivityClass() {
        return activityClass;
    }

    /** @param activityClass the activity class */
    public void setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
    }

    /** Runs one sync command. */
    public void handleIntent(Intent intent) {
        handleCommand(intent);
    }

    /** Adds a listener. */
    public void addSyncListener(SyncEventListener listener) {
        listeners3.addIfAbsent(listener);
    }

    /** Removes a listener. */
    public void removeSyncListener(SyncEventListener listener) {
        listeners3.remove(listener);
    }

    /** @return the engine's state */
    public ServiceState getStatus() {
        return state;
    }

    /** Service start: keeps the command's flags for handleIntent. */
    public void onStartCommand(Intent intent, int flags, int startId) {
        onStartCommand(intent);
    }
}
