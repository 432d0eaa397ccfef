/*
 * A single Runnable whose kind picks one of several unrelated jobs, run with a target and up to
 * three arguments: forwarding a call, building or replacing a sync progress dialog, storing
 * WorkManager progress inside a database transaction, loading an interstitial, app-open,
 * rewarded-interstitial or rewarded ad, fetching an entry from a binder cache service, or printing
 * graph chains. The meaning and type of each field depend on kind, and run casts them to match, so
 * a creator must pair each kind with the right argument types. ProgressEventListener posts kinds 2
 * and 3 to a UI handler.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.WorkInfo;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class DispatchTask implements Runnable {
    /**
     * Values 0 to 9 select a case in run; any other value falls through to the graph-printing
     * default.
     */
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    /**
     * A type that does not fit the chosen kind surfaces only when run casts it, as a
     * ClassCastException.
     */
    public final Object arg3;

    public DispatchTask(Object target, Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Hands arg1 and arg2 to the target's delegate with arg3 as the callback for the
            // result.
            case 0:
                ((CallForwarder) this.target).delegate.forward(this.arg1, this.arg2, (ResultCallback) this.arg3);
                return;
            // Kind 1 does nothing.
            case 1:
                return;
            case 2:
                SyncDialogController dialogController = (SyncDialogController) this.target;
                // Replaces the controller's dialog with a new progress dialog built from a title,
                // a label and the folder being synced.
                dialogController.dialog = dialogController.createProgressDialog((String) this.arg1, (String) this.arg2, (FolderMirror) this.arg3);
                return;
            case 3:
                SyncDialogController pendingController = (SyncDialogController) this.target;
                // The old dialog is dismissed before the transfer list is shown; an exception from
                // showTransfers is only logged, so it never reaches the thread that runs this
                // task.
                pendingController.dismissDialog();
                try {
                    pendingController.showTransfers((List) this.arg1, (ServiceState) this.arg2, (HashMap) this.arg3);
                    return;
                } catch (Exception e) {
                    Log.e("unnamed.DispatchTask", e.getMessage(), e);
                    return;
                }
            case 4:
                ProgressFuture future = (ProgressFuture) this.arg3;
                UUID uuid = (UUID) this.arg1;
                // The spec id is the UUID's text form, used both to look up the spec and as the
                // key of the stored progress.
                String workSpecId = uuid.toString();
                WorkLogger logger = WorkLogger.get();
                String tag = ProgressUpdater.TAG;
                String uuidText = String.valueOf(uuid);
                WorkData progressData = (WorkData) this.arg2;
                logger.debug(tag, "Updating progress for " + uuidText + " (" + progressData + ")");
                ProgressUpdater updater = (ProgressUpdater) this.target;
                WorkDatabase workDatabase = updater.workDatabase;
                WorkDatabase workDatabase2 = updater.workDatabase;
                // workDatabase and workDatabase2 are the same field. endTransaction() on it is reached on every
                // path below: after success, after the catch, and before rethrowing if the error
                // handling itself throws.
                workDatabase.beginTransaction();
                try {
                    WorkSpec workSpec = workDatabase2.workSpecDao().getWorkSpec(workSpecId);
                    if (workSpec == null) {
                        // Thrown inside the try, so it ends in the catch below and fails the
                        // future rather than escaping run.
                        throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                    }
                    // Progress is stored only when the spec's state is RUNNING. Any other state just
                    // logs a warning, and the future still completes with null.
                    if (workSpec.state == WorkInfo.State.RUNNING) {
                        WorkProgressEntry progressEntry = new WorkProgressEntry(workSpecId, progressData);
                        WorkProgressStore progressStore = (WorkProgressStore) (Object) workDatabase2.workProgressDao();
                        WorkDatabase storeDatabase = (WorkDatabase_Impl) progressStore.database;
                        // The progress insert runs in its own nested transaction, ended in finally
                        // so an insert failure still closes it before the error reaches the outer
                        // catch.
                        storeDatabase.assertNotSuspendingTransaction();
                        storeDatabase.beginTransaction();
                        try {
                            ((InsertAdapter) progressStore.insertAdapter).insert(progressEntry);
                            storeDatabase.setTransactionSuccessful();
                        } finally {
                            storeDatabase.endTransaction();
                        }
                    } else {
                        WorkLogger.get().warning(tag, "Ignoring setProgressAsync(...). WorkSpec (" + workSpecId + ") is not in a RUNNING state.");
                    }
                    // The future is completed before setTransactionSuccessful() is called on workDatabase2.
                    future.set(null);
                    workDatabase2.setTransactionSuccessful();
                } catch (Throwable th2) {
                    try {
                        WorkLogger.get().error(ProgressUpdater.TAG, "Error updating Worker progress", th2);
                        future.setException(th2);
                    } catch (Throwable th3) {
                        workDatabase2.endTransaction();
                        throw th3;
                    }
                }
                workDatabase2.endTransaction();
                return;
            case 5:
                InterstitialLoadCallback interstitialCallback = (InterstitialLoadCallback) this.target;
                AdRequestWrapper requestWrapper = (AdRequestWrapper) this.arg3;
                Context context = (Context) this.arg1;
                String adUnitId = (String) this.arg2;
                // Each ad-load kind builds a loader for the context and ad unit id; an
                // IllegalStateException from it is reported under the public API name and
                // swallowed, and the callback is not invoked here.
                try {
                    new InterstitialLoader(context, adUnitId).load(requestWrapper.request, interstitialCallback);
                    return;
                } catch (IllegalStateException e2) {
                    ErrorReporter.get(context).report("InterstitialAd.load", e2);
                    return;
                }
            case 6:
                AdLoadCallback appOpenCallback = (AdLoadCallback) this.target;
                AdRequestWrapper requestWrapper2 = (AdRequestWrapper) this.arg3;
                Context context2 = (Context) this.arg1;
                String adUnitId2 = (String) this.arg2;
                try {
                    new AppOpenLoader(context2, adUnitId2, requestWrapper2.request, appOpenCallback).load();
                    return;
                } catch (IllegalStateException e3) {
                    ErrorReporter.get(context2).report("AppOpenAd.load", e3);
                    return;
                }
            case 7:
                AdLoadCallback rewardedInterstitialCallback = (AdLoadCallback) this.target;
                AdRequestWrapper requestWrapper3 = (AdRequestWrapper) this.arg3;
                Context context3 = (Context) this.arg1;
                String adUnitId3 = (String) this.arg2;
                try {
                    new RewardedInterstitialLoader(context3, adUnitId3).load(requestWrapper3.request, rewardedInterstitialCallback);
                    return;
                } catch (IllegalStateException e4) {
                    ErrorReporter.get(context3).report("RewardedInterstitialAd.load", e4);
                    return;
                }
            case 8:
                CacheResultFuture resultSetter = (CacheResultFuture) this.target;
                CacheClient cacheClient = (CacheClient) this.arg2;
                CacheSession session = (CacheSession) this.arg1;
                try {
                    // Sends the request to the cache service over a binder and completes
                    // resultSetter with a stream over the returned entry, or fails it and
                    // disconnects the session.
                    RemoteCacheService service = (RemoteCacheService) cacheClient.getService();
                    CacheEntry entry = null;
                    // hasExtendedApi chooses transaction code 2 over code 1; both paths write the
                    // same request and read a CacheEntry from the reply before recycling it.
                    if (cacheClient.hasExtendedApi()) {
                        CacheRequest request = (CacheRequest) this.arg3;
                        Parcel data = service.obtainData();
                        ParcelUtil.writeParcelable(data, request);
                        Parcel reply = service.transact(data, 2);
                        entry = (CacheEntry) ParcelUtil.readParcelable(reply, CacheEntry.CREATOR);
                        reply.recycle();
                    } else {
                        CacheRequest request2 = (CacheRequest) this.arg3;
                        Parcel data2 = service.obtainData();
                        ParcelUtil.writeParcelable(data2, request2);
                        Parcel reply2 = service.transact(data2, 1);
                        entry = (CacheEntry) ParcelUtil.readParcelable(reply2, CacheEntry.CREATOR);
                        reply2.recycle();
                    }
                    // An entry without contents fails the future and disconnects, since there is
                    // no stream to return.
                    if (!entry.hasContents()) {
                        resultSetter.setException(new RuntimeException("No entry contents."));
                        ((BoundConnection) session.connection).disconnect();
                        return;
                    }
                    CacheInputStream stream = new CacheInputStream(session, entry.openStream());
                    // Reads one byte to prove the stream is readable, then pushes it back so the
                    // consumer still sees the full content; end of stream at once becomes an
                    // IOException handled below.
                    int read = stream.read();
                    if (read == -1) {
                        throw new IOException("Unable to read from cache.");
                    }
                    stream.unread(read);
                    boolean cacheHit;
                    // cacheHit and timestamp are each read while holding the entry's monitor.
                    synchronized (entry) {
                        cacheHit = entry.cacheHit;
                    }
                    boolean downloaded = entry.isDownloaded();
                    long timestamp;
                    synchronized (entry) {
                        timestamp = entry.timestamp;
                    }
                    resultSetter.set(new CacheResponse(stream, cacheHit, downloaded, timestamp, entry.isStale()));
                    return;
                } catch (IOException e5) {
                    // Both I/O and binder failures log a warning, fail the future and disconnect
                    // the session's connection.
                    int logLevel = AdLogger.level;
                    AdLogger.warn("Unable to obtain a cache service instance.", e5);
                    resultSetter.setException(e5);
                    ((BoundConnection) session.connection).disconnect();
                    return;
                } catch (RemoteException e6) {
                    int logLevel = AdLogger.level;
                    AdLogger.warn("Unable to obtain a cache service instance.", e6);
                    resultSetter.setException(e6);
                    ((BoundConnection) session.connection).disconnect();
                    return;
                }
            case 9:
                AdLoadCallback rewardedCallback = (AdLoadCallback) this.target;
                AdRequestWrapper requestWrapper4 = (AdRequestWrapper) this.arg3;
                Context context4 = (Context) this.arg1;
                String adUnitId4 = (String) this.arg2;
                try {
                    new RewardedLoader(context4, adUnitId4).load(requestWrapper4.request, rewardedCallback);
                    return;
                } catch (IllegalStateException e7) {
                    ErrorReporter.get(context4).report("RewardedAd.load", e7);
                    return;
                }
            default:
                GraphPrinter printer = (GraphPrinter) this.arg1;
                GraphNode node = (GraphNode) this.arg2;
                ArrayDeque arrayDeque = (ArrayDeque) this.arg3;
                ArrayDeque arrayDeque2 = (ArrayDeque) this.target;
                // Prints the chain for the same node twice: the deque in arg3 under "to", then the
                // deque held in target under "of".
                printer.printChain(node, arrayDeque, "to");
                printer.printChain(node, arrayDeque2, "of");
                return;
        }
    }

    /**
     * Sets the same fields as the other constructor but takes target after the three arguments;
     * flag is neither stored nor read.
     */
    public DispatchTask(Object arg1, Object arg2, Object arg3, Object target, int kind, boolean flag) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.target = target;
    }
}
