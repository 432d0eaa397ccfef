/*
 * Runs one scheduled sync for a single profile as a WorkManager background job. doWork reads the
 * profile id, trigger source, request source and optional due time from the input data, checks
 * that the profile's schedule is due, asks a SyncCoordinator for a run lease, and writes each step
 * to a ScheduleStore: STARTED, then EXECUTING_BACKGROUND, then a final status. The sync runs on
 * its own thread through executeWithTimeout, capped at ten minutes, and persistResult turns the
 * outcome into coordinator calls and a status string saved by recordStatus. While the sync runs,
 * the worker keeps the runner, store, profile and trigger in volatile fields so onStopped can
 * cancel the transfer and mark the run cancelled. Except when the profile id is missing, every
 * path returns success and tries to rearm the scheduler's alarm.
 */
package alretor.andsmb.modern;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.BackgroundThreadFactory;
import unnamed.SyncStateBuilder;
import unnamed.SyncCallable;
import unnamed.ProfileSyncState;
import unnamed.ProfileSchedule;
import unnamed.ModernSyncScheduler;
import unnamed.TimeFormat;
import unnamed.SyncService;
import unnamed.ScheduleStore;
import unnamed.RunAcquireResult;
import unnamed.SyncCoordinator;
import unnamed.ExecutionRunner;
import unnamed.SyncResult2;

public class ModernScheduledSyncWorker extends Worker {

    /**
     * Prefix on every log line in this worker, so one scheduled run can be followed through the
     * log.
     */
    private static final String TRACE_TAG = "SCHED_TRACE";

    public ModernScheduledSyncWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    /**
     * Runs on WorkManager's background thread and blocks until the sync finishes or times out.
     * Result.failure is returned only when the profile id is missing. Every other outcome,
     * including a thrown RuntimeException, is written to the store and returns success, so
     * WorkManager does not retry; the next run depends on the rearmed alarm.
     */
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        ScheduleStore store = new ScheduleStore(2, context);
        ModernSyncScheduler scheduler = new ModernSyncScheduler(context, context.getSharedPreferences("andsmb", Context.MODE_PRIVATE), store);
        final SyncCoordinator coordinator = new SyncCoordinator(store);
        // This single timestamp drives the due check, the lease request, startedAt and the not-due
        // reschedule. Later timestamps read the clock again.
        long now = System.currentTimeMillis();
        final String resolvedProfileId;
        {
            String s = getInputData()
                    .getString("alretor.andsmb.modern.extra.SCHEDULED_PROFILE_ID");
            // Blank ids are treated as missing. For example, "  " trims to "" and becomes null.
            s = (s == null) ? null : s.trim();
            resolvedProfileId = (s == null || s.length() == 0) ? null : s;
        }
        final String resolvedTriggerSource;
        {
            String s = getInputData()
                    .getString(
                            "alretor.andsmb.modern.extra.SCHEDULED_TRIGGER_SOURCE");
            // A missing or blank trigger source becomes "unknown". The value is passed to every
            // coordinator call.
            s = (s == null || s.trim().isEmpty()) ? "unknown" : s.trim();
            resolvedTriggerSource = s;
        }
        final String requestSource;
        {
            String s = getInputData()
                    .getString("alretor.andsmb.modern.extra.REQUEST_SOURCE");
            // An explicit request source wins after trimming. Without one, trigger "worker" gives
            // "worker" and any other trigger, such as "alarm", gives "scheduled".
            requestSource = (s == null || s.trim().isEmpty())
                    ? ("worker".equals(resolvedTriggerSource) ? "worker" : "scheduled")
                    : s.trim();
        }
        // A missing key or a non-Long value falls back to -1, meaning "no explicit due time",
        // instead of a default of 0 that would look like a real timestamp.
        long explicitDueAt = getInputData().getLong("alretor.andsmb.modern.extra.SCHEDULED_DUE_AT", -1L);
        Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                TRACE_TAG + " scheduled worker doWork started profile=" + resolvedProfileId
                        + " triggerSource=" + resolvedTriggerSource + " requestSource=" + requestSource
                        + " dueAt=" + TimeFormat.format(explicitDueAt)
                        + " now=" + TimeFormat.format(now));
        // With no profile there is nothing to attach a status or lease to, so nothing is written
        // and no alarm is rearmed.
        if (resolvedProfileId == null) {
            Log.e("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker started without profile id; returning failure.");
            return Result.failure();
        }
        try {
            ProfileSchedule schedule = scheduler.findScheduleForProfile(
                    resolvedProfileId, true, now, false);
            // Same rule as isDue. With no due time (-1), nextRunAt 5000 is due at now 6000 but not
            // at now 4000. With dueAt 3000, lastSuccessAt 2000, nextRunAt 5000 and now 4000, the
            // run is due because the requested time has passed. A null schedule is never due.
            boolean due = schedule != null
                    && (explicitDueAt < 0L || schedule.lastSuccessAt <= explicitDueAt)
                    && (schedule.nextRunAt <= now
                            || (explicitDueAt >= 0L && explicitDueAt <= now));
            Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker loaded profile=" + resolvedProfileId + " exists="
                            + (schedule != null) + " due=" + due + " profileNextRunAt="
                            + TimeFormat.format(schedule != null ? schedule.nextRunAt : -1L)
                            + " lastSuccessAt="
                            + TimeFormat.format(schedule != null ? schedule.lastSuccessAt : -1L));
            if (!due) {
                Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                        TRACE_TAG + " scheduled worker no-op not due profile=" + resolvedProfileId
                                + " dueAt=" + TimeFormat.format(explicitDueAt));
                // A not-due wake-up is recorded as SKIPPED_NOT_DUE with finishedAt set to now, so
                // the skip is visible in the stored state.
                recordStatus(store, resolvedProfileId,
                        "SKIPPED_NOT_DUE", now);
                scheduler.rescheduleAlarm(now + 1L, false, true);
                Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                        TRACE_TAG + " scheduled worker returning success after not-due skip profile="
                                + resolvedProfileId);
                return Result.success();
            }
            Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker calling SyncRunCoordinator.tryAcquireScheduledRun profile="
                            + resolvedProfileId + " triggerSource=" + resolvedTriggerSource);
            // The lease guards against two runs of the same profile overlapping. Only an accepted
            // result lets the sync go ahead.
            RunAcquireResult acquire = coordinator.tryAcquireScheduledRun(
                    resolvedProfileId, resolvedTriggerSource, now);
            if (!acquire.accepted) {
                // Status codes 1..3 stand for ACQUIRED, SKIPPED_ACTIVE_RUN and SKIPPED_DUPLICATE_TRIGGER.
                String statusName = "null";
                if (acquire.status == 1) {
                    statusName = "ACQUIRED";
                } else if (acquire.status == 2) {
                    statusName = "SKIPPED_ACTIVE_RUN";
                } else if (acquire.status == 3) {
                    statusName = "SKIPPED_DUPLICATE_TRIGGER";
                }
                Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                        TRACE_TAG + " scheduled worker skipped after coordinator response profile="
                                + resolvedProfileId + " status="
                                + statusName + " activeOwner="
                                + acquire.activeOwner);
                // Any status other than 1 to 3 throws here. The outer catch then records the run
                // as a FAILURE.
                String skippedState;
                if (acquire.status == 2) {
                    skippedState = "SKIPPED_ACTIVE_RUN";
                } else if (acquire.status == 3) {
                    skippedState = "SKIPPED_DUPLICATE_TRIGGER";
                } else if (acquire.status == 1) {
                    skippedState = "ACQUIRED";
                } else {
                    throw new NullPointerException();
                }
                // Starts from the stored state when one exists, otherwise from a fresh builder for
                // the profile.
                ProfileSyncState skippedExisting = store.getState(resolvedProfileId);
                SyncStateBuilder skippedStateBuilder = skippedExisting != null
                        ? new SyncStateBuilder(skippedExisting)
                        : new SyncStateBuilder(resolvedProfileId);
                skippedStateBuilder.state = skippedState;
                skippedStateBuilder.timedOut = false;
                // This skip write clears timedOut and elapsedMs but, unlike recordStatus, does not
                // touch finishedAt.
                skippedStateBuilder.elapsedMs = -1L;
                store.save(skippedStateBuilder.build());
                scheduler.rescheduleAlarm(now + 1L, false, true);
                Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                        TRACE_TAG + " scheduled worker returning success after coordinator skip profile="
                                + resolvedProfileId);
                return Result.success();
            }
            Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker acquired coordinator lease profile=" + resolvedProfileId);
            // Called only after the lease was accepted. markRunSuccess or markRunFailure later
            // closes the run on every normal or exception exit.
            coordinator.markRunStarted(resolvedProfileId, resolvedTriggerSource, now);
            ProfileSyncState started = store.getState(resolvedProfileId);
            SyncStateBuilder startStateBuilder = started != null
                    ? new SyncStateBuilder(started)
                    : new SyncStateBuilder(resolvedProfileId);
            startStateBuilder.startedAt = now;
            // Resetting executionStartedAt to -1 means recordStatus cannot compute elapsed time
            // from an earlier run until EXECUTING_BACKGROUND is saved.
            startStateBuilder.executionStartedAt = -1L;
            startStateBuilder.timedOut = false;
            startStateBuilder.elapsedMs = -1L;
            startStateBuilder.state = "STARTED";
            store.save(startStateBuilder.build());
            // Used only in the log line below. executeWithTimeout applies its own 600000 ms bound,
            // so changing this value does not change the real limit.
            final long MAX_EXECUTION_MS = 10L * 60L * 1000L;
            Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker running as normal background WorkManager work; no foreground service expected profile="
                            + resolvedProfileId + " source=" + requestSource);
            ExecutionRunner runner = new ExecutionRunner(0, context);
            // Published before the sync starts so that onStopped, which can run on another thread,
            // can find the active runner and mark this profile cancelled.
            this.runner = runner;
            this.store = store;
            this.profileId = resolvedProfileId;
            this.triggerSource = resolvedTriggerSource;
            // Kept separate from startedAt, which holds the earlier timestamp taken before the
            // lease checks.
            long executionStartedAt = System.currentTimeMillis();
            ProfileSyncState executingState = store.getState(resolvedProfileId);
            SyncStateBuilder executingStateBuilder = executingState != null
                    ? new SyncStateBuilder(executingState)
                    : new SyncStateBuilder(resolvedProfileId);
            executingStateBuilder.executionStartedAt = executionStartedAt;
            executingStateBuilder.timedOut = false;
            executingStateBuilder.elapsedMs = -1L;
            // recordStatus computes elapsedMs only while the stored state is exactly
            // EXECUTING_BACKGROUND. Renaming this state would leave the final elapsedMs at -1.
            executingStateBuilder.state = "EXECUTING_BACKGROUND";
            store.save(executingStateBuilder.build());
            Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker starting bounded background sync execution profile="
                            + resolvedProfileId + " executionStartedAt="
                            + TimeFormat.format(executionStartedAt) + " timeoutMs="
                            + MAX_EXECUTION_MS);
            final String executionProfileId = resolvedProfileId;
            final String executionRequestSource = requestSource;
            SyncResult2 result;
            try {
                result = executeWithTimeout(runner, executionProfileId,
                        executionRequestSource);
            } finally {
                // The fields are cleared only if they still belong to this run. Once cleared, a
                // late onStopped no longer records a cancellation for a run that already finished.
                if (this.runner == runner) {
                    this.runner = null;
                    this.store = null;
                    this.profileId = null;
                    this.triggerSource = null;
                }
            }
            // The finish time is read after execution, so the final status and the next alarm
            // reflect the real end of the run.
            long finishedAt = System.currentTimeMillis();
            persistResult(coordinator, store, resolvedProfileId,
                    resolvedTriggerSource, result, finishedAt);
            scheduler.rescheduleAlarm(finishedAt + 1L, false, true);
            Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker finished profile=" + resolvedProfileId + " success="
                            + (result != null && result.success) + " cancelled="
                            + (result != null && result.cancelled) + " timedOut="
                            + (result != null && result.timedOut) + " finishedAt="
                            + TimeFormat.format(finishedAt) + " message="
                            + (result != null ? result.message : null));
            Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker returning success profile=" + resolvedProfileId);
            return Result.success();
        } catch (RuntimeException error) {
            long failedAt = System.currentTimeMillis();
            Log.e("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker failed profile=" + resolvedProfileId + " failedAt="
                            + TimeFormat.format(failedAt),
                    error);
            coordinator.markRunFailure(resolvedProfileId, resolvedTriggerSource, failedAt,
                    error.getMessage() != null ? error.getMessage() : error.toString());
            String errorMessage = error.getMessage();
            // The status is "FAILURE: " followed by the trimmed message, or by error.toString()
            // when the message is null or blank.
            recordStatus(store, resolvedProfileId,
                    "FAILURE: " + (errorMessage == null || errorMessage.trim().isEmpty()
                            ? error.toString()
                            : errorMessage).trim(),
                    failedAt);
            // Guarded so that a second exception while rearming is only logged and doWork still
            // returns normally.
            try {
                scheduler.rescheduleAlarm(failedAt + 1L, false, true);
            } catch (RuntimeException rescheduleError) {
                Log.e("alretor.andsmb.modern.ModernScheduledSyncWorker",
                        "Unable to reschedule after scheduled sync worker failure.",
                        rescheduleError);
            }
            return Result.success();
        }
    }

    /**
     * Runs the sync through a SyncCallable on a new single-thread executor and waits up to 600000
     * ms. Timeout and interruption both cancel the active transfer and return a result carrying a
     * message instead of throwing. Exceptions thrown by the sync are rethrown to the caller.
     */
    public static SyncResult2 executeWithTimeout(final ExecutionRunner runner,
            final String executionProfileId, final String executionRequestSource) {
        final ExecutorService executor = Executors.newSingleThreadExecutor(
                new BackgroundThreadFactory(0));
        final Future future = executor.submit(
                new SyncCallable(runner, executionProfileId, executionRequestSource, 0));
        // Math.max keeps the wait at least 1 ms if the constant becomes zero or negative.
        long timeoutMs = Math.max(1L, 10L * 60L * 1000L);
        try {
            return (SyncResult2) future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException timeout) {
            Log.e("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG
                            + " scheduled worker background execution timed out profile="
                            + executionProfileId + " timeoutMs=" + timeoutMs,
                    timeout);
            // The transfer is cancelled through the runner's service before the future is
            // cancelled, so work that ignores interruption is still asked to stop.
            SyncService activeService = (SyncService) runner.syncService;
            if (activeService != null) {
                Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker", TRACE_TAG
                        + " execution runner cancelling active SyncExecutionFacade.");
                activeService.cancelActiveTransfer();
            }
            // The true argument interrupts the sync thread if it is still running.
            future.cancel(true);
            return new SyncResult2(false, false, true,
                    "Scheduled sync timed out after " + timeoutMs + " ms.");
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag that future.get cleared, so code further up can still
            // see that this thread was interrupted.
            Thread.currentThread().interrupt();
            Log.e("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG
                            + " scheduled worker background execution interrupted profile="
                            + executionProfileId,
                    interrupted);
            SyncService activeService = (SyncService) runner.syncService;
            if (activeService != null) {
                Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker", TRACE_TAG
                        + " execution runner cancelling active SyncExecutionFacade.");
                activeService.cancelActiveTransfer();
            }
            future.cancel(true);
            return new SyncResult2(false, true, false,
                    "Scheduled sync interrupted.");
        } catch (ExecutionException execution) {
            // Unchecked causes are rethrown as they are, so doWork's catch sees the real
            // exception. A checked cause is wrapped in a RuntimeException.
            Throwable cause = execution.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } finally {
            // Runs on every exit and interrupts the sync thread if it is still busy, so no
            // executor thread is left behind.
            executor.shutdownNow();
        }
    }

    /**
     * Maps one result to exactly one coordinator call and one status write. The checks run in a
     * fixed order, success, then cancelled, then timedOut, then failure, so a result with several
     * flags set takes the first match.
     */
    public static void persistResult(SyncCoordinator coordinator, ScheduleStore store,
            String profileId, String triggerSource, SyncResult2 result, long finishedAtMs) {
        // A null result is treated as a plain failure with its own message, so the status is never
        // left at EXECUTING_BACKGROUND.
        SyncResult2 safeResult = result != null
                ? result
                : SyncResult2.failure("Scheduled sync completed without a result.");
        if (safeResult.success) {
            Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker persisting success profile=" + profileId
                            + " finishedAt=" + TimeFormat.format(finishedAtMs));
            coordinator.markRunSuccess(profileId, triggerSource, finishedAtMs);
            recordStatus(store, profileId, "SUCCESS", finishedAtMs);
            return;
        }
        if (safeResult.cancelled) {
            String message = describeResult(safeResult);
            Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker persisting cancelled profile=" + profileId
                            + " finishedAt=" + TimeFormat.format(finishedAtMs) + " message=" + message);
            coordinator.markRunFailure(profileId, triggerSource, finishedAtMs, message);
            recordStatus(store, profileId, "CANCELLED: " + message, finishedAtMs);
            return;
        }
        if (safeResult.timedOut) {
            String message = describeResult(safeResult);
            Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker persisting timeout profile=" + profileId
                            + " finishedAt=" + TimeFormat.format(finishedAtMs) + " message=" + message);
            coordinator.markRunFailure(profileId, triggerSource, finishedAtMs, message);
            // The "TIMEOUT: " prefix is what makes recordStatus set timedOut to true.
            recordStatus(store, profileId, "TIMEOUT: " + message, finishedAtMs);
            return;
        }
        String message = describeResult(safeResult);
        Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                TRACE_TAG + " scheduled worker persisting failure profile=" + profileId
                        + " finishedAt=" + TimeFormat.format(finishedAtMs) + " message=" + message);
        coordinator.markRunFailure(profileId, triggerSource, finishedAtMs, message);
        recordStatus(store, profileId, "FAILURE: " + message, finishedAtMs);
    }

    /**
     * Returns the trimmed message when it has text. Otherwise it falls back by flag: a message of
     * " " on a cancelled result gives "Scheduled sync cancelled.", and on any other result gives
     * "Scheduled sync failed.".
     */
    public static String describeResult(SyncResult2 result) {
        String message = result.message;
        if (message != null && !message.trim().isEmpty()) {
            return message.trim();
        }
        if (result.cancelled) {
            return "Scheduled sync cancelled.";
        }
        return "Scheduled sync failed.";
    }

    public static boolean isDue(ProfileSchedule schedule, long explicitDueAt, long now) {
        if (schedule == null) {
            return false;
        }
        // A success recorded after the requested due time makes this run stale.
        if (explicitDueAt >= 0L && schedule.lastSuccessAt > explicitDueAt) {
            return false;
        }
        // For example, with no due time (-1), nextRunAt 5000 and now 4000, the profile is not due.
        // With due time 3000 and now 4000, it is due even though nextRunAt is later.
        return schedule.nextRunAt <= now || (explicitDueAt >= 0L && explicitDueAt <= now);
    }

    /**
     * Writes a final status. It sets finishedAt to now, derives timedOut from the state text, and
     * keeps the other stored fields when a state already exists.
     */
    public static void recordStatus(ScheduleStore store, String profileId, String state, long now) {
        ProfileSyncState existing = store.getState(profileId);
        SyncStateBuilder builder = existing != null ? new SyncStateBuilder(existing)
                : new SyncStateBuilder(profileId);
        long elapsed = -1L;
        // Elapsed time is measured only for a run still marked EXECUTING_BACKGROUND. With
        // executionStartedAt 1000 and now 4500 it is 3500. If the clock went backwards it is
        // clamped to 0, and in every other case it is -1.
        if (existing != null && existing.executionStartedAt >= 0L
                && "EXECUTING_BACKGROUND".equals(existing.state)) {
            elapsed = Math.max(0L, now - existing.executionStartedAt);
        }
        builder.state = state;
        // Only states starting with "TIMEOUT" set the flag, so every other status clears it.
        builder.timedOut = state.startsWith("TIMEOUT");
        builder.elapsedMs = elapsed;
        builder.finishedAt = now;
        store.save(builder.build());
    }

    /**
     * Volatile so that onStopped, which WorkManager can call on a thread other than the one
     * running doWork, sees the values doWork publishes and clears.
     */
    public volatile ExecutionRunner runner;
    public volatile ScheduleStore store;
    public volatile String profileId;
    public volatile String triggerSource;

    @Override
    public final void onStopped() {
        // Each field is read once into a local, because doWork may clear the fields at any moment
        // while this method runs.
        ExecutionRunner activeRunner = runner;
        ScheduleStore activeStore = store;
        String activeProfileId = profileId;
        String activeTriggerSource = triggerSource;
        Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                TRACE_TAG + " scheduled worker onStopped activeRunner=" + (activeRunner != null));
        if (activeRunner != null) {
            SyncService activeService = (SyncService) activeRunner.syncService;
            if (activeService != null) {
                Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker", TRACE_TAG
                        + " execution runner cancelling active SyncExecutionFacade.");
                activeService.cancelActiveTransfer();
            }
        }
        // A stop after the fields were cleared, or before they were set, records nothing. If
        // doWork is still running, it later calls persistResult, which overwrites this status.
        if (activeStore != null && activeProfileId != null) {
            long stoppedAt = System.currentTimeMillis();
            Log.i("alretor.andsmb.modern.ModernScheduledSyncWorker",
                    TRACE_TAG + " scheduled worker stopped profile=" + activeProfileId
                            + " stoppedAt=" + TimeFormat.format(stoppedAt));
            // The same "unknown" default that doWork uses for a missing trigger source.
            String stopTriggerSource = activeTriggerSource != null
                    ? activeTriggerSource
                    : "unknown";
            // A fresh coordinator over the same store is enough here, because the run is
            // identified only by the store, profile and trigger passed in.
            new SyncCoordinator(activeStore).markRunFailure(activeProfileId,
                    stopTriggerSource, stoppedAt,
                    "Scheduled sync worker stopped by WorkManager.");
            recordStatus(activeStore, activeProfileId,
                    "CANCELLED: Scheduled sync worker stopped by WorkManager.",
                    stoppedAt);
        }
        super.onStopped();
    }

}
