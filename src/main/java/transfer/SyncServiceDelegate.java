package transfer;

import android.app.Service;
import android.content.Intent;

import java.util.List;

import unnamed.SyncEventListener;
import unnamed.SyncService;

/**
 * The older services' sync engine: unnamed.SyncService's run for a plain Service (the bound
 * alretor.andsmb.SyncService and the queued SyncServiceBackground), which keeps no foreground
 * notification of its own.
 */
public class SyncServiceDelegate extends SyncService {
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

    /** Adds a listener. */
    public void addSyncListener(SyncEventListener listener) {
        listeners3.addIfAbsent(listener);
    }

    /** Removes a listener. */
    public void removeSyncListener(SyncEventListener listener) {
        listeners3.remove(listener);
    }

}
