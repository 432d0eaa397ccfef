/*
 * Runs the sync synchronously on the calling thread: it builds extras naming the profile as an
 * alias URL plus the request source, then creates a fresh SyncService on the runner.
 */
package unnamed;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Runs the sync of one profile through a {@link SyncService} hosted by an
 * {@link ExecutionRunner} and returns its {@link SyncResult2} (kind 0).
 */
public final class SyncCallable implements Callable {
    public final ExecutionRunner runner;
    public final String profileId;
    public final String requestSource;
    public final int kind;

    public SyncCallable(ExecutionRunner runner, String profileId, String requestSource, int kind) {
        this.runner = runner;
        this.profileId = profileId;
        this.requestSource = requestSource;
        this.kind = kind;
    }

    @Override
    public SyncResult2 call() {
        Bundle extras = new Bundle();
        extras.putString("smb_url", "alias://" + profileId);
        extras.putString("alretor.andsmb.modern.extra.REQUEST_SOURCE", requestSource);
        SyncService service = new SyncService(runner);
        service.onCreate();
        // The runner refers to the service only while it runs; the finally clears that reference
        // and destroys the service even when execute throws.
        runner.syncService = service;
        try {
            return service.execute(new SyncRequest(null, extras, requestSource));
        } finally {
            runner.syncService = null;
            service.onDestroy();
        }
    }
}
