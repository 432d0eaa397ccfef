package services;

import androidx.core.app.JobIntentService;

/**
 * Base of the older queued services (SMBTransferServiceBackground, SyncServiceBackground): work
 * arrives through JobIntentService.onHandleWork.
 */
public abstract class BackgroundListenerService extends JobIntentService {
    /**
     * Service name, for the log.
     */
    public final String name;

    /**
     * @param name service name
     */
    public BackgroundListenerService(String name) {
        super();
        this.name = name;
    }

    /**
     * @return the activity class the service reports to
     */
    public abstract Class getActivityClass();
}
