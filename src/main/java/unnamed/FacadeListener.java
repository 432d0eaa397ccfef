package unnamed;

import java.util.ArrayList;

/**
 * Listens to one {@link SyncService#execute(SyncRequest)} run and keeps its outcome: the result of
 * the finished aliases (events 9 and 10) and the last error message (event 11). It also opens the
 * run's report as the sync report option asks.
 */
public final class FacadeListener implements SyncEventListener {
    public final SyncService service;
    public SyncResult2 result;
    public String message;

    public FacadeListener(SyncService service) {
        this.service = service;
    }

    @Override
    public final void onSyncEvent(SyncEvent event) {
        if (event.type == 11) {
            message = event.message;
        } else if (event.type == 9 || event.type == 10) {
            // A run without any selection gives no result here: the message (if any) decides.
            ArrayList selections = event.transferList;
            if (selections == null || selections.isEmpty()) {
                return;
            }
            // The sync report option decides whether the report screen opens for the run.
            SyncDialogController.showTransfers(service.service, selections, event.params);
            for (Object item : selections) {
                FileSelection selection = (FileSelection) item;
                if (selection.rootPath != null) {
                    result = SyncResult2.failure(selection.rootPath);
                    return;
                }
            }
            result = new SyncResult2(true, false, false, "Sync completed.");
        }
    }
}
