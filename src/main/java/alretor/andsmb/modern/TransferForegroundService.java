/*
 * Runs one transfer or sync request at a time as a foreground service. onStartCommand reads the
 * request from the intent, enters the foreground with an ongoing notification, stores the request
 * in the pending fields and posts pendingStartRunnable 1.5 seconds later. beginPendingWork hands
 * the stored request to the single-thread executor. finalizeExecution records the outcome,
 * releases a scheduled or worker profile lease, clears the pending fields, removes or detaches the
 * notification and stops the service with the latest start id. The workStarted and finalized
 * flags, read and written under the service's own lock, make a second begin or finalize a no-op,
 * and onTimeout cancels active work and finalizes with a timed-out outcome.
 */
package alretor.andsmb.modern;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import alretor.andsmb.R;

import unnamed.TaggedBundle;
import unnamed.SyncService;
import androidx.core.app.NotificationCompat;
import unnamed.RequestExtras;
import unnamed.ForegroundHost;
import unnamed.SyncRequest;
import unnamed.ScheduleStore;
import unnamed.ForegroundStarter;
import unnamed.Cancelable;
import unnamed.ServiceStateTracker;
import unnamed.HttpWorker;
import unnamed.DebugLog;
import unnamed.SyncCoordinator;
import unnamed.OutcomeNotifier;
import unnamed.ServiceRunnable;
import unnamed.ServiceCallbacks;
import unnamed.TransferNotifications;
import unnamed.BuildInfoHelper;
import unnamed.PendingWorkTask;
import unnamed.TransferBinder;
import unnamed.SyncResult2;

public class TransferForegroundService extends Service implements ForegroundHost {
    private static final String TAG = "alretor.andsmb.modern.TransferForegroundService";
    /**
     * Id of the foreground and outcome notifications.
     */
    public static final int DEFAULT_ID = 41001;
    /**
     * Returned from every onBind call; there is one binder per service instance.
     */
    public final TransferBinder binder = new TransferBinder(this);
    /**
     * A single worker thread, so at most one PendingWorkTask runs at a time; onDestroy shuts it
     * down and it takes no new tasks after that.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 1500 ms after an accepted start and removed whenever work begins, the run finalizes
     * or the service is destroyed, so a stale post cannot fire later.
     */
    public final ServiceRunnable pendingStartRunnable = new ServiceRunnable(18, this);

    public ServiceCallbacks transferCoordinator;
    public SyncService workMonitor;
    public SyncCoordinator leaseManager;
    /**
     * Set by beginPendingWork; finalizeExecution cancels it without interrupting, while onTimeout
     * cancels it with an interrupt.
     */
    public Future<?> workFuture;
    /**
     * The pending fields hold the request of the last accepted start and are cleared by
     * finalizeExecution; a null pendingAction makes beginPendingWork refuse to run.
     */
    public String pendingAction;
    public String pendingRequestSource;
    public TaggedBundle pendingTransferRequest;
    public SyncRequest pendingSyncRequest;
    /**
     * Stays -1 until the first start; dropped duplicate starts also overwrite it, so the final
     * stopSelf uses the newest id.
     */
    public int pendingStartId = -1;
    /**
     * workStarted is true from beginPendingWork until finalize, and finalized is true from
     * finalize until the next accepted start. A start is dropped only while work has begun and is
     * not yet finalized.
     */
    public boolean workStarted = false;
    public boolean finalized = false;
    public SyncResult2 lastOutcome = SyncResult2.notStarted("No execution started.");

    @Override
    public final void onStateChanged(int state, Context context) {
        ServiceStateTracker.update(state, context);
    }

    /**
     * The run entered the foreground in onStartCommand (41001), so only the coordinator's state is
     * recorded.
     */
    @Override
    public final void startForeground(int foregroundId, Service service) {
        onStateChanged(foregroundId, service);
    }

    @Override
    public final Service getService() {
        return this;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        DebugLog.debug(TAG, "onBind: action=" + (intent != null ? intent.getAction() : "null"));
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        DebugLog.debug(TAG, "onCreate");
        String channelName = getString(R.string.modern_transfer_foreground_channel_name);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only if missing, with importance 2 (IMPORTANCE_LOW); its id must
        // match the one the notification builder uses in onStartCommand.
        if (notificationManager != null
                && notificationManager.getNotificationChannel("transfer_notification_channel") == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel("transfer_notification_channel", channelName, 2));
        }
        // The helpers are constructed before either onCreate is called, so each already exists
        // when the other starts.
        transferCoordinator = new ServiceCallbacks(this);
        workMonitor = new SyncService(this);
        leaseManager = new SyncCoordinator(new ScheduleStore(2, this));
        transferCoordinator.onCreate();
        workMonitor.onCreate();
    }

    @Override
    public final void onDestroy() {
        DebugLog.debug(TAG, "onDestroy");
        // Removing the delayed start first keeps it from submitting work to an executor that is
        // being shut down.
        mainHandler.removeCallbacks(pendingStartRunnable);
        executor.shutdown();
        if (transferCoordinator != null) {
            transferCoordinator.onDestroy();
        }
        if (workMonitor != null) {
            workMonitor.onDestroy();
        }
        ServiceStateTracker.clear(this);
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: startId=" + startId
                + " flags=" + flags
                + " action=" + (intent != null ? intent.getAction() : "null"));
        // A null intent carries no request, so this start id is stopped at once and
        // START_NOT_STICKY keeps the system from restarting the service for it.
        if (intent == null) {
            Log.w(TAG, "onStartCommand: null intent, stopping startId=" + startId);
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        TaggedBundle request = null;
        // From API 33 the extras are read through RequestExtras; older versions use the untyped
        // getParcelableExtra and cast the result.
        if (Build.VERSION.SDK_INT >= 33) {
            request = RequestExtras.readTransferRequest(intent);
        } else {
            request = (TaggedBundle) intent.getParcelableExtra("alretor.andsmb.modern.extra.TRANSFER_REQUEST");
        }

        SyncRequest syncRequest = null;
        if (Build.VERSION.SDK_INT >= 33) {
            syncRequest = RequestExtras.readSyncRequest(intent);
        } else {
            syncRequest = (SyncRequest) intent.getParcelableExtra("alretor.andsmb.modern.extra.SYNC_REQUEST");
        }

        // The source is taken from the transfer request first, then from the sync request, then
        // from the plain string extra.
        String requestSource = null;
        String action = intent.getAction();
        if (request != null) {
            requestSource = request.source;
        } else if (syncRequest != null) {
            requestSource = syncRequest.source;
        } else {
            requestSource = intent.getStringExtra("alretor.andsmb.modern.extra.REQUEST_SOURCE");
        }

        if (request == null && syncRequest == null) {
            Log.e(TAG, "No modern execution request found for start command.");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        DebugLog.debug(TAG, "buildForegroundNotification: action=" + action);
        // The notification is built and the service enters the foreground before the duplicate
        // check, so even a dropped start refreshes the ongoing notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "transfer_notification_channel");
        builder.setSmallIcon(BuildInfoHelper.notificationIcon);
        // isSyncAction picks the sync labels or the local labels for both the title and the text.
        builder.setContentTitle(TransferNotifications.isSyncAction(action)
                ? getText(R.string.sync_service_label)
                : getText(R.string.local_service_label));
        builder.setContentText(TransferNotifications.isSyncAction(action)
                ? getText(R.string.sync_service_started)
                : getText(R.string.local_service_started));
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        Notification notification = builder.build();
        Log.i(TAG, "startForeground: notificationId=" + 41001);

        // From API 29 the foreground start goes through ForegroundStarter; older versions call
        // Service.startForeground with id 41001.
        if (Build.VERSION.SDK_INT >= 29) {
            ForegroundStarter.start(this, notification);
        } else {
            this.startForeground(41001, notification);
        }

        synchronized (this) {
            // A second start while a run is in progress is dropped. Its request is discarded, and
            // only its start id is kept so that finalize stops the service with the latest one.
            if (workStarted && !finalized) {
                Log.w(TAG, "onStartCommand: execution already running, ignoring duplicate start for action=" + action);
                pendingStartId = startId;
                return START_NOT_STICKY;
            }

            // An accepted start overwrites any request that has not begun yet. For example, start
            // A at t=0 fires the runnable at 1.5 s, but start B at t=1 s replaces A's request and
            // removes that post, so the runnable fires at 2.5 s with B only.
            pendingStartId = startId;
            pendingAction = action;
            pendingRequestSource = requestSource;
            pendingTransferRequest = request;
            pendingSyncRequest = syncRequest;
            workStarted = false;
            finalized = false;
            lastOutcome = SyncResult2.notStarted("Execution not started yet.");
            mainHandler.removeCallbacks(pendingStartRunnable);
            mainHandler.postDelayed(pendingStartRunnable, 1500L);
            return START_NOT_STICKY;
        }
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        DebugLog.debug(TAG, "onUnbind: action=" + (intent != null ? intent.getAction() : "null")
                + " workStarted=" + workStarted
                + " finalized=" + finalized);
        // Returning false means onRebind is never called for later binds.
        return false;
    }

    /**
     * Returns true only for the call that claims the pending request. The snapshot and the
     * workStarted flag are set under the lock, and the task is submitted outside it. The trigger
     * is only logged.
     */
    public final boolean beginPendingWork(String trigger) {
        String action;
        String requestSource;
        TaggedBundle request;
        SyncRequest syncRequest;
        int startId;
        synchronized (this) {
            if (workStarted || finalized || pendingAction == null) {
                DebugLog.debug(TAG, "beginPendingWork: ignored reason=" + trigger
                        + " workStarted=" + workStarted
                        + " finalized=" + finalized
                        + " action=" + pendingAction);
                return false;
            }

            action = pendingAction;
            requestSource = pendingRequestSource;
            request = pendingTransferRequest;
            syncRequest = pendingSyncRequest;
            startId = pendingStartId;
            workStarted = true;
            // Work may be started by some other caller before the delay expires, so the queued
            // post is removed here to keep it from firing later.
            mainHandler.removeCallbacks(pendingStartRunnable);
        }

        Log.i(TAG, "beginPendingWork: reason=" + trigger + " startId=" + startId + " action=" + action);
        workFuture = executor.submit(new PendingWorkTask(this, action, syncRequest, request, startId, requestSource));
        return true;
    }

    /**
     * Only the first call after a start has any effect; later calls are logged and return.
     */
    public final void finalizeExecution(int startId, String action, String requestSource, SyncResult2 outcome) {
        synchronized (this) {
            if (finalized) {
                DebugLog.debug(TAG, "finalizeExecution: duplicate finalize ignored for startId=" + startId);
                return;
            }

            Log.i(TAG, "finalizeExecution: startId=" + startId
                    + " action=" + action
                    + " requestSource=" + requestSource
                    + " success=" + outcome.success
                    + " cancelled=" + outcome.cancelled
                    + " timedOut=" + outcome.timedOut
                    + " message=" + outcome.message);

            // The lease release needs the pending sync request, so it runs before the pending
            // fields are cleared below.
            SyncRequest finalizingSyncRequest = pendingSyncRequest;
            finalized = true;
            mainHandler.removeCallbacks(pendingStartRunnable);
            lastOutcome = outcome;
            releaseLease(finalizingSyncRequest, requestSource, outcome);
            pendingAction = null;
            pendingRequestSource = null;
            pendingTransferRequest = null;
            pendingSyncRequest = null;
            workStarted = false;

            if (workFuture != null) {
                // cancel(false) does not interrupt a task that is already running; it only marks
                // the future as cancelled.
                workFuture.cancel(false);
                workFuture = null;
            }

            // Failures and user-triggered runs keep an outcome notification; successful background runs leave none.
            if (lastOutcome != null && lastOutcome.success
                    && !"manual".equals(requestSource)
                    && !"widget".equals(requestSource)) {
                Log.i(TAG, "stopForeground: removing foreground notification for startId=" + startId);
                // REMOVE drops the notification together with the foreground state. DETACH keeps it, so
                // it outlives the service and is then replaced by the outcome notification.
                this.stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                Log.i(TAG, "stopForeground: detaching foreground notification for final outcome startId=" + startId);
                this.stopForeground(STOP_FOREGROUND_DETACH);
                Log.i(TAG, "notification update: posting outcome notification for action=" + action);
                new OutcomeNotifier(this).post(TransferNotifications.buildOutcomeNotification(this, action, lastOutcome));
            }

            Log.i(TAG, "stopSelf: startId=" + pendingStartId);
            // Stops the service only if pendingStartId is still the most recent start id.
            this.stopSelf(pendingStartId);
        }
    }

    /** Reports the outcome of a scheduled or worker run so that its profile lease is released. */
    public final void releaseLease(SyncRequest request, String requestSource, SyncResult2 outcome) {
        // Only sync requests from the "scheduled" or "worker" sources hold a lease, and only if
        // the lease manager exists; all other cases return without a report.
        if (request == null) {
            return;
        }
        if (!"scheduled".equals(requestSource) && !"worker".equals(requestSource)) {
            return;
        }
        if (leaseManager == null) {
            return;
        }

        Bundle bundle = new Bundle(request.extras);
        String smbUrl = bundle.getString("smb_url");
        String profileId = null;
        if (smbUrl != null && smbUrl.startsWith("alias://")) {
            String alias = smbUrl.substring("alias://".length()).trim();
            if (alias.length() > 0) {
                profileId = alias;
            }
        }
        if (profileId == null) {
            Log.w(TAG, "Unable to resolve scheduled profile id for requestSource=" + requestSource + ". Lease release skipped.");
            return;
        }

        // Since only scheduled and worker requests get this far, the reported source is "alarm" or
        // "worker".
        long now = System.currentTimeMillis();
        String executionSource = "unknown";
        if ("scheduled".equals(requestSource)) {
            executionSource = "alarm";
        } else if ("worker".equals(requestSource)) {
            executionSource = "worker";
        } else if ("manual".equals(requestSource)) {
            executionSource = "manual";
        }

        // Cancelled and timed-out runs are both recorded as failures with the outcome message.
        if (outcome.success) {
            leaseManager.markRunSuccess(profileId, executionSource, now);
        } else if (outcome.cancelled) {
            leaseManager.markRunFailure(profileId, executionSource, now, outcome.message);
        } else {
            leaseManager.markRunFailure(profileId, executionSource, now, outcome.message);
        }
    }

    @Override
    public final void onTimeout(int startId, int fgsType) {
        Log.e(TAG, "Foreground service timed out for startId=" + startId + " type=" + fgsType);
        ServiceCallbacks coordinator = transferCoordinator;
        Cancelable controller = coordinator.activeController;
        if (controller != null) {
            // Cancellation must not run on the main thread.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                new Thread(new HttpWorker(coordinator, controller, 18, false), "andsmb-modern-transfer-cancel").start();
            } else {
                try {
                    controller.cancel();
                } catch (Throwable e) {
                    Log.e(TAG, "Unable to cancel active transfer controller", e);
                }
            }
        }
        workMonitor.cancelActiveTransfer();
        if (workFuture != null) {
            // Unlike finalizeExecution, this cancel interrupts the worker thread.
            workFuture.cancel(true);
        }
        finalizeExecution(startId, pendingAction, pendingRequestSource,
                new SyncResult2(false, false, true, "Foreground dataSync execution timed out."));
    }
}
