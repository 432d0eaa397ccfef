/*
 * A WorkManager worker that backs up the alarm path. It reloads all schedules, rewrites each
 * scheduled profile's stored state with a safety-check timestamp, and picks the earliest schedule.
 * If that schedule is due and no run holds an active lease, it enqueues a scheduled sync for that
 * one profile. Enqueue failures are recorded through the coordinator and turn the result into
 * failure. The alarm is re-armed at now + 1 after the inspection, but a runtime exception thrown
 * anywhere before that point returns failure without re-arming.
 */
package alretor.andsmb.modern;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;

import unnamed.ProfileSyncState;
import unnamed.ProfileSchedule;
import unnamed.ModernSyncScheduler;
import unnamed.ScheduleStore;
import unnamed.SyncCoordinator;
import unnamed.SyncStateBuilder;
import unnamed.TimeFormat;
import unnamed.ExecutionPolicy;
import unnamed.RunLease;
import unnamed.PendingReason;

public class ModernSyncSafetyWorker extends Worker
{
    private static final String TAG =
            "alretor.andsmb.modern.ModernSyncSafetyWorker";

    public ModernSyncSafetyWorker(
            Context appContext,
            WorkerParameters params
    )
    {
        super(appContext, params);
    }

    /**
     * WorkManager calls a Worker's doWork on a background thread, so the store reads and writes
     * here happen off the main thread.
     */
    @Override
    public final Result doWork()
    {
        Context appContext = getApplicationContext();

        ScheduleStore scheduleStore =
                new ScheduleStore(2, appContext);

        SharedPreferences prefs =
                appContext.getSharedPreferences("andsmb", Context.MODE_PRIVATE);

        ModernSyncScheduler scheduler =
                new ModernSyncScheduler(appContext, prefs, scheduleStore);

        SyncCoordinator coordinator = new SyncCoordinator(scheduleStore);

        long now = System.currentTimeMillis();

        Log.i(
                TAG,
                "SCHED_TRACE safety worker started now=" + TimeFormat.format(now)
        );

        try
        {
            List<ProfileSchedule> schedules =
                    scheduler.getSchedules(now, true, false);

            Log.i(
                    TAG,
                    "SCHED_TRACE safety worker loaded profiles count=" + schedules.size()
            );

            rearmProfiles(scheduleStore, schedules, now);

            // The earliest profile is picked from a second getSchedules call made after
            // rearmProfiles has saved, not from the list loaded above.
            ProfileSchedule earliest =
                    ModernSyncScheduler.findEarliest(
                            scheduler.getSchedules(now, true, false)
                    );

            Log.i(
                    TAG,
                    "SCHED_TRACE safety worker earliest profile="
                            + (earliest != null ? earliest.profileId : "none")
                            + " due="
                            + (earliest != null && earliest.nextRunAt <= now)
                            + " nextRunAt="
                            + TimeFormat.format(
                            earliest != null
                                    ? earliest.nextRunAt
                                    : -1L
                    )
            );

            // Success is the default; only a caught enqueue failure changes it, so a run skipped
            // for an active lease or for no due profile still reports success.
            Result result = Result.success();

            // A null earliest means no schedules and counts as not due; with now = 5000, a profile
            // at 5000 is due and one at 5001 is not, the same rule the alarm receiver uses.
            boolean due =
                    earliest != null
                            && earliest.nextRunAt <= now;

            if (due)
            {
                Log.i(
                        TAG,
                        "SCHED_TRACE safety worker calling SyncRunCoordinator.expireStaleLeaseIfNeeded profile="
                                + earliest.profileId
                );

                coordinator.expireStaleLease(now);

                Log.i(
                        TAG,
                        "SCHED_TRACE safety worker checking SyncRunCoordinator.isRunning profile="
                                + earliest.profileId
                );

                boolean running = false;

                // Lease reads take the class-wide SyncCoordinator.lock; the owner is fetched a
                // second time only to put it in the log line.
                synchronized (SyncCoordinator.lock)
                {
                    running =
                            coordinator.findActiveLease() != null;
                }

                // Unlike the alarm receiver, this branch does not return early; it falls through
                // to the shared rescheduleAlarm call below.
                if (running)
                {
                    String activeOwner;

                    synchronized (SyncCoordinator.lock)
                    {
                        RunLease lease = coordinator.findActiveLease();
                        activeOwner = lease != null ? (String) lease.owner : null;
                    }

                    Log.i(
                            TAG,
                            "SCHED_TRACE safety worker skipping enqueue because coordinator reports active run profile="
                                    + earliest.profileId
                                    + " activeOwner="
                                    + activeOwner
                    );
                }
                else
                {
                    try
                    {
                        Log.i(
                                TAG,
                                "SCHED_TRACE safety worker enqueueing WorkManager scheduled worker profile="
                                        + earliest.profileId
                                        + " dueAt="
                                        + TimeFormat.format(
                                        earliest.nextRunAt
                                )
                        );

                        scheduler.enqueueScheduledSync(
                                earliest.profileId,
                                "worker",
                                earliest.nextRunAt,
                                now
                        );

                        Log.i(
                                TAG,
                                "SCHED_TRACE safety worker WorkManager enqueue requested profile="
                                        + earliest.profileId
                        );
                    }
                    catch (RuntimeException enqueueFailure)
                    {
                        recordEnqueueFailure(
                                coordinator,
                                earliest,
                                now,
                                enqueueFailure
                        );

                        // The failure has already been recorded, and the alarm is still re-armed
                        // below before this result is returned.
                        result = Result.failure();
                    }
                }
            }
            else
            {
                Log.i(
                        TAG,
                        "SCHED_TRACE safety worker found no due profile."
                );
            }

            // Reached on every path that did not throw, whether the earliest profile was enqueued,
            // skipped or not due.
            scheduler.rescheduleAlarm(
                    now + 1L,
                    false,
                    true
            );

            Log.i(
                    TAG,
                    "SCHED_TRACE safety worker finished result=" + result
            );

            return result;
        }
        catch (RuntimeException failure)
        {
            // This path returns failure without calling rescheduleAlarm, which is only reached
            // from inside the try block.
            Log.e(
                    TAG,
                    "SCHED_TRACE safety worker failed during inspection/repair.",
                    failure
            );

            return Result.failure();
        }
    }

    /**
     * With no schedules, every stored profile only gets lastSafetyCheckAt stamped and keeps its
     * other fields; otherwise only profiles that have a schedule are rewritten, and stored
     * profiles without one keep their old lastSafetyCheckAt.
     */
    public static void rearmProfiles(
            ScheduleStore scheduleStore,
            List<ProfileSchedule> schedules,
            long now
    )
    {
        if (schedules.isEmpty())
        {
            // No active schedules: only stamp the safety check time on every stored profile.
            for (ProfileSyncState state : scheduleStore.listProfiles())
            {
                SyncStateBuilder sb = new SyncStateBuilder(state);

                sb.lastSafetyCheckAt = now;

                scheduleStore.save(
                        sb.build()
                );
            }

            return;
        }

        for (ProfileSchedule schedule : schedules)
        {
            ProfileSyncState state =
                    scheduleStore.getState(
                            schedule.profileId
                    );

            // A scheduled profile with no stored record gains one here, keyed by its id.
            SyncStateBuilder sb = state != null
                    ? new SyncStateBuilder(state)
                    : new SyncStateBuilder(schedule.profileId);

            // Every rewritten profile ends enabled, not expedited, on the standard best-effort
            // policy with no pending reason, and takes its kind, window, constraints and nextRunAt
            // from the schedule.
            sb.enabled = true;
            sb.scheduleKind = schedule.scheduleKind;
            sb.executionPolicy = ExecutionPolicy.STANDARD_BEST_EFFORT;
            sb.scheduleWindow = schedule.scheduleWindow;
            sb.expedited = false;
            sb.nextRunAt = schedule.nextRunAt;
            sb.lastSafetyCheckAt = now;
            sb.scheduleConstraints = schedule.scheduleConstraints;
            sb.pendingReason = PendingReason.NONE;

            scheduleStore.save(
                    sb.build()
            );
        }
    }

    public static void recordEnqueueFailure(
            SyncCoordinator coordinator,
            ProfileSchedule schedule,
            long now,
            RuntimeException failure
    )
    {
        Log.e(
                TAG,
                "SCHED_TRACE safety worker unable to enqueue profile=" + schedule.profileId,
                failure
        );

        String message = failure.getMessage();

        // A null or blank message falls back to toString(), which always includes the exception's
        // class name, so the recorded text is never empty.
        if (message == null
                || message.trim().isEmpty())
        {
            message = failure.toString();
        }

        coordinator.markRunFailure(
                schedule.profileId,
                "worker",
                now,
                message
        );
    }
}
