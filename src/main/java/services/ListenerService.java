package services;

import android.content.Intent;

import alretor.transfer.client.core.WakefulIntentService;

/**
 * Base of the older bound services (SMBTransferService, SyncService): each started intent is
 * handed to handleIntent on WakefulIntentService's worker thread.
 */
public abstract class ListenerService extends WakefulIntentService {

    /**
     * @param name worker thread name
     */
    public ListenerService(String name) {
        super(name);
    }

    /**
     * @return the activity class the service reports to
     */
    public abstract Class getActivityClass();

    /**
     * Runs one started intent.
     *
     * @param intent the intent
     */
    public abstract void handleIntent(Intent intent);

    @Override
    public void handleWork(Intent intent) {
        handleIntent(intent);
    }
}
