/*
 * Handles the scheduled-sync alarm broadcast. It works out which profile the alarm was for and
 * checks that the profile's schedule is loaded and due. It then records the alarm trigger in the
 * profile's stored state and hands the run to WorkManager through the scheduler, unless the
 * coordinator holds an active lease. Each call builds its own ScheduleStore, scheduler and
 * coordinator over the application context and the "andsmb" preferences. Every path past the
 * action filter ends by arming the next alarm, through repairSchedule or a direct rescheduleAlarm
 * call, so a stale, unresolvable or skipped alarm still leaves one armed.
 */
package alretor.andsmb.modern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import unnamed.ProfileSyncState;
import unnamed.ProfileSchedule;
import unnamed.ModernSyncScheduler;
import unnamed.ScheduleStore;
import unnamed.SyncCoordinator;
import unnamed.SyncStateBuilder;
import unnamed.TimeFormat;
import unnamed.DebugLog;
import unnamed.ExecutionPolicy;
import unnamed.SyncTrigger;
import unnamed.RunLease;
import unnamed.PendingReason;

public class ModernSyncAlarmReceiver extends BroadcastReceiver
{
    private static final String TAG = "alretor.andsmb.modern.ModernSyncAlarmReceiver";

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Null intents and any other action return before any store or scheduler is created.
        if (intent == null)
        {
            return;
        }

        String action = intent.getAction();

        if (!"alretor.andsmb.modern.action.SCHEDULED_SYNC_ALARM".equals(action))
        {
            DebugLog.log(TAG, "Ignoring broadcast action=" + action);
            return;
        }

        Context appContext = context.getApplicationContext();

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
                "SCHED_TRACE alarm received action=" + action
                        + " profileExtra="
                        + intent.getStringExtra(
                        "alretor.andsmb.modern.extra.SCHEDULED_PROFILE_ID"
                )
                        + " now="
                        + TimeFormat.format(now)
        );

        // A blank or whitespace-only extra normalizes to null, so an alarm carrying "  " falls
        // back to the stored armed id just like one with no extra.
        String profileId =
                normalize(
                        intent.getStringExtra(
                                "alretor.andsmb.modern.extra.SCHEDULED_PROFILE_ID"
                        )
                );

        if (profileId == null)
        {
            // Fall back to the profile id stored when the alarm was armed.
            profileId =
                    normalize(
                            ((SharedPreferences) scheduleStore.preferences)
                                    .getString("modern.scheduler.armedProfileId", null)
                    );
        }

        // Neither the extra nor the stored id gave a usable profile, so nothing can run; the
        // scheduler is repaired instead of leaving no alarm armed.
        if (profileId == null)
        {
            Log.w(
                    TAG,
                    "SCHED_TRACE alarm fired without profile id; repairing scheduler state."
            );

            repairSchedule(scheduler, now);
            return;
        }

        ProfileSchedule schedule =
                scheduler.findScheduleForProfile(
                        profileId,
                        true,
                        now,
                        false
                );

        Log.i(
                TAG,
                "SCHED_TRACE alarm resolved profile=" + profileId
                        + " loaded=" + (schedule != null)
                        + " due=" + (schedule != null && schedule.nextRunAt <= now)
                        + " nextRunAt="
                        + TimeFormat.format(
                        schedule != null
                                ? schedule.nextRunAt
                                : -1L
                )
        );

        // Due means nextRunAt <= now: with now = 1000, a schedule at 1000 runs, while one at 1001
        // counts as stale and only triggers a repair, as does a profile whose schedule was not
        // found.
        if (schedule == null
                || schedule.nextRunAt > now)
        {
            Log.w(
                    TAG,
                    "SCHED_TRACE alarm stale or non-due profile=" + profileId
                            + "; repairing scheduler state."
            );

            repairSchedule(scheduler, now);
            return;
        }

        ProfileSyncState state =
                scheduleStore.getState(
                        schedule.profileId
                );

        // Existing state is copied and only the fields set below are overwritten; a profile with
        // no stored state starts from a fresh builder keyed by its id.
        SyncStateBuilder sb = state != null
                ? new SyncStateBuilder(state)
                : new SyncStateBuilder(schedule.profileId);

        sb.enabled = true;
        sb.scheduleKind = schedule.scheduleKind;
        sb.executionPolicy = ExecutionPolicy.STANDARD_BEST_EFFORT;
        sb.scheduleWindow = schedule.scheduleWindow;
        sb.expedited = false;
        sb.nextRunAt = schedule.nextRunAt;
        sb.scheduleConstraints = schedule.scheduleConstraints;
        sb.pendingReason = PendingReason.NONE;
        // The trigger is saved before the lease check, so an alarm later skipped because another
        // run is active still leaves lastTriggerAt and the ALARM source in the stored state.
        sb.lastTriggerAt = now;
        sb.lastTriggerSource = SyncTrigger.ALARM;

        scheduleStore.save(
                sb.build()
        );

        Log.i(
                TAG,
                "SCHED_TRACE alarm recorded trigger profile=" + schedule.profileId
                        + " now="
                        + TimeFormat.format(now)
        );

        Log.i(
                TAG,
                "SCHED_TRACE alarm calling SyncRunCoordinator.expireStaleLeaseIfNeeded profile="
                        + schedule.profileId
        );

        // Called before the active-lease check so that check sees the lease state after any expiry
        // the coordinator performs.
        coordinator.expireStaleLease(now);

        Log.i(
                TAG,
                "SCHED_TRACE alarm checking SyncRunCoordinator.isRunning profile="
                        + schedule.profileId
        );

        boolean running = false;

        // SyncCoordinator.lock is reached through the class, so it is shared by every coordinator
        // instance; both lease reads take it.
        synchronized (SyncCoordinator.lock)
        {
            running =
                    coordinator.findActiveLease() != null;
        }

        // With an active run nothing is enqueued; returning here bypasses the finally block below,
        // so the alarm is re-armed explicitly.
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
                    "SCHED_TRACE alarm skipping enqueue because coordinator reports active run profile="
                            + schedule.profileId
                            + " activeOwner="
                            + activeOwner
            );

            scheduler.rescheduleAlarm(now + 1L, false, true);
            return;
        }

        try
        {
            Log.i(
                    TAG,
                    "SCHED_TRACE alarm enqueueing WorkManager scheduled worker profile="
                            + schedule.profileId
                            + " dueAt="
                            + TimeFormat.format(
                            schedule.nextRunAt
                    )
            );

            // The "alarm" label here and in recordEnqueueFailure tags this source; the safety
            // worker passes "worker" on the same calls.
            scheduler.enqueueScheduledSync(
                    schedule.profileId,
                    "alarm",
                    schedule.nextRunAt,
                    now
            );

            Log.i(
                    TAG,
                    "SCHED_TRACE alarm WorkManager enqueue requested profile="
                            + schedule.profileId
            );
        }
        catch (RuntimeException enqueueFailure)
        {
            // Only runtime exceptions from the enqueue are caught; they are logged and stored as a
            // run failure for the profile, and the finally block still re-arms.
            recordEnqueueFailure(
                    coordinator,
                    schedule,
                    now,
                    enqueueFailure
            );
        }
        finally
        {
            // Runs after both a successful enqueue and a recorded failure, so the next alarm is
            // armed either way.
            scheduler.rescheduleAlarm(now + 1L, false, true);
        }
    }

    /**
     * Cancels the currently armed alarm first, then arms again one millisecond after now with the
     * same arguments the receiver uses on its other paths.
     */
    public static void repairSchedule(
            ModernSyncScheduler scheduler,
            long now
    )
    {
        Log.i(TAG, "SCHED_TRACE alarm repair/reschedule now=" + TimeFormat.format(now));
        scheduler.cancelArmedAlarm();
        scheduler.rescheduleAlarm(now + 1L, false, true);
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
                "SCHED_TRACE alarm unable to enqueue scheduled background worker"
                        + " profile=" + schedule.profileId,
                failure
        );

        // A null or blank message falls back to toString(), which always starts with the class
        // name; a bare new IllegalStateException() records "java.lang.IllegalStateException"
        // rather than null.
        String message = failure.getMessage();

        if (message == null
                || message.trim().isEmpty())
        {
            message = failure.toString();
        }

        coordinator.markRunFailure(
                schedule.profileId,
                "alarm",
                now,
                message
        );
    }

    /**
     * Trims the value and maps null, empty and whitespace-only strings to null, so callers test a
     * single case; "  p1 " becomes "p1".
     */
    private static String normalize(String value)
    {
        if (value == null)
        {
            return null;
        }

        value = value.trim();

        return value.isEmpty()
                ? null
                : value;
    }
}
