/*
 * Restores the modern scheduler after a device boot or an app update: it reconciles stored profile
 * records with preferences, records a summary of that pass, and then restarts the background work.
 * The order is reconcile, write the restore markers, expire any stale lease, enqueue the safety
 * worker, and finally arm the next alarm one millisecond after now.
 */
package alretor.andsmb.modern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.ModernSyncScheduler;
import unnamed.ScheduleStore;
import unnamed.MultiRoleHolder;
import unnamed.DebugLog;
import unnamed.SyncCoordinator;
import unnamed.SyncSummary;

public class ModernSyncBootReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        String action = intent.getAction();

        // Only these two system broadcasts start a restore; any other action, including a null
        // one, is logged and ignored.
        boolean expectedBootAction =
                "android.intent.action.BOOT_COMPLETED".equals(action)
                        || "android.intent.action.MY_PACKAGE_REPLACED".equals(action);

        if (!expectedBootAction)
        {
            DebugLog.log(
                    "alretor.andsmb.modern.ModernSyncBootReceiver",
                    "Ignoring restore action=" + action
            );
            return;
        }

        Context appContext = context.getApplicationContext();

        ScheduleStore scheduleStore =
                new ScheduleStore(2, appContext);

        SharedPreferences prefs =
                appContext.getSharedPreferences("andsmb", Context.MODE_PRIVATE);

        ModernSyncScheduler scheduler =
                new ModernSyncScheduler(
                        appContext,
                        prefs,
                        scheduleStore
                );

        MultiRoleHolder coordinator =
                new MultiRoleHolder(
                        appContext,
                        scheduleStore,
                        scheduler
                );

        SyncCoordinator syncCoordinator =
                new SyncCoordinator(scheduleStore);

        long now = System.currentTimeMillis();

        SyncSummary result =
                coordinator.syncRecordsWithPreferences(
                        now,
                        false,
                        true
                );

        // Both counts come from the reconciliation pass and are copied into the restore markers
        // written below.
        int refreshedProfileCount = result.refreshedProfileCount;
        int enabledProfileCount = result.enabledProfileCount;

        // Record what the restore pass did.
        SharedPreferences.Editor editor =
                ((SharedPreferences) scheduleStore.preferences).edit();

        editor.putBoolean("modern.scheduler.restore.initialized", true);
        editor.putLong("modern.scheduler.restore.at", now);

        if (action == null)
        {
            editor.remove("modern.scheduler.restore.action");
        }
        else
        {
            editor.putString("modern.scheduler.restore.action", action);
        }

        editor.putInt("modern.scheduler.restore.refreshedProfileCount", refreshedProfileCount);
        editor.putInt("modern.scheduler.restore.enabledProfileCount", enabledProfileCount);
        editor.putBoolean("modern.scheduler.restore.cutoverEnabled", true);
        // commit() writes synchronously, so the markers are stored before the lease expiry, worker
        // enqueue and alarm arming that follow.
        editor.commit();

        syncCoordinator.expireStaleLease(
                now
        );

        // Enqueued before the alarm is armed, giving a second path that checks schedules apart
        // from the alarm.
        scheduler.enqueueSafetyWorker();

        scheduler.rescheduleAlarm(
                now + 1L,
                false,
                true
        );
    }
}
