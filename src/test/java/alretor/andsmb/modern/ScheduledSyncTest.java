/*
 * Robolectric tests that drive scheduled sync from end to end. A boot broadcast to
 * ModernSyncBootReceiver arms an AlarmManager alarm and enqueues the safety periodic work. The
 * alarm's saved intent is then handed to ModernSyncAlarmReceiver, and the resulting unique
 * SCHEDULED_SYNC work is polled until it finishes. Each test first saves ALIAS with a schedule and
 * a last-sync time, and lease or duplicate cases seed state through SyncCoordinator before the
 * alarm arrives. Outcomes are read from the shadow alarm manager, WorkManager infos, the share
 * folder and the ProfileSyncState that ScheduleStore keeps for ALIAS.
 */
package alretor.andsmb.modern;

import static alretor.andsmb.SambaTestServer.deleteTree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import alretor.andsmb.SambaTestServer;
import unnamed.ConnectionSettings;
import unnamed.ProfileSyncState;
import unnamed.ScheduleStore;
import unnamed.SyncCoordinator;

/**
 * Scheduled sync of one connection: boot arms the alarm, the alarm enqueues the worker, the
 * worker syncs with the local Samba share and arms the alarm again.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledSyncTest {
    /**
     * Alias of the one connection under test; the ScheduleStore record and the coordinator calls
     * are keyed by it too.
     */
    static final String ALIAS = "schedF";
    /**
     * One hour in milliseconds (60 × 60 × 1000), the interval the "hourly" schedule is checked
     * against.
     */
    static final long HOUR = 3600000L;
    Application app;
    /**
     * Folder on the device that the "mirrorlocal" connection copies into remote, a folder inside
     * the Samba share.
     */
    File local;
    File remote;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // WorkManager as the manifest's initializer sets it up (default configuration), a fresh
        // instance for each test's application, as work-testing does.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(app, new Configuration.Builder().build()));
        // The local folder has a fixed name under the app's files dir and holds one file,
        // "scheduled.txt"; its presence in remote is how tests tell whether a sync actually ran.
        local = new File(app.getFilesDir(), "schedF-local");
        local.mkdirs();
        File f = new File(local, "scheduled.txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("scheduled".getBytes(StandardCharsets.UTF_8));
        }
        // A new folder in the test Samba share, named with this prefix, which serves as the
        // connection's remote side.
        remote = SambaTestServer.newShareFolder("schedF-");
    }

    @After
    public void tearDown() {
        // Both trees are removed so that a later test's existence checks cannot see files copied
        // by this one.
        deleteTree(remote);
        deleteTree(local);
    }

    /** Saves the connection as the connection editor does; schedule null for none. */
    void saveConnection(String schedule, long lastSync) {
        // Mode 0 is Context.MODE_PRIVATE; "andsmb" is the preferences file the tests also read
        // back from.
        SharedPreferences prefs = app.getSharedPreferences("andsmb", 0);
        ConnectionSettings settings = SambaTestServer.syncConnection(prefs, ALIAS, SambaTestServer.URL, "mirrorlocal", local, remote);
        // The schedule is a plain string ("hourly", "none"), and lastSync is stored as the decimal
        // string of epoch milliseconds; save must come after both fields are set.
        settings.syncSchedule = schedule;
        settings.lastSync = String.valueOf(lastSync);
        settings.save(prefs);
    }

    /**
     * Shadow of the system AlarmManager, so tests can inspect armed alarms without any being
     * fired.
     */
    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    void boot() {
        // Calls the receiver directly with the boot action, as the system would deliver it after
        // startup.
        new ModernSyncBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    /**
     * Boots with the safety work already enqueued by an earlier boot, its next pass 15 minutes
     * away (boot keeps it). The safety pass rewrites the profile record without the coordinator
     * lock, so running it beside the scheduled worker could wipe the state under test.
     */
    void bootWithSafetyPassNotDue() throws Exception {
        // getResult().get() blocks until the enqueue is stored, so the following boot() sees the
        // existing unique work and, under KEEP, leaves its 15-minute delay in place.
        WorkManager.getInstance(app).enqueueUniquePeriodicWork("alretor.andsmb.modern.work.SAFETY", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(ModernSyncSafetyWorker.class, 15, TimeUnit.MINUTES)
                        .setInitialDelay(15, TimeUnit.MINUTES).build()).getResult().get();
        boot();
    }

    /** Delivers the armed alarm's broadcast to its receiver. */
    void deliverAlarm() {
        // peek leaves the alarm armed; the receiver is then given the PendingIntent's saved
        // intent, standing in for the alarm firing.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull("no alarm armed", alarm);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        new ModernSyncAlarmReceiver().onReceive(app, intent);
    }

    /** Waits until the scheduled work has finished; returns its infos. */
    List<WorkInfo> awaitScheduledWork() throws Exception {
        // Polls up to 600 times with 100 ms sleeps, about 60 seconds, idling the main looper each
        // round so WorkManager's main-thread callbacks run. Only the first info is checked. On
        // timeout the last infos are returned as they stand, possibly empty or unfinished, and the
        // caller's assertions then fail.
        List<WorkInfo> infos = null;
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("alretor.andsmb.modern.work.SCHEDULED_SYNC").get();
            if (!infos.isEmpty() && infos.get(0).getState().isFinished()) {
                return infos;
            }
            Thread.sleep(100);
        }
        return infos;
    }

    ProfileSyncState state() {
        // Builds a new ScheduleStore with the same arguments the tests give SyncCoordinator and
        // returns ALIAS's current record.
        return new ScheduleStore(2, app).getState(ALIAS);
    }

    @Test
    public void bootArmsAlarmForNextSlotAndEnqueuesSafetyWorker() throws Exception {
        // Last sync half an hour ago, so the next hourly slot is lastSync + HOUR. For example, at
        // now = T the alarm must fall at T − 1,800,000 + 3,600,000 = T + 1,800,000.
        long lastSync = System.currentTimeMillis() - HOUR / 2;
        saveConnection("hourly", lastSync);

        boot();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(lastSync + HOUR, alarm.getTriggerAtMs());
        assertEquals(ModernSyncAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        List<WorkInfo> safety = WorkManager.getInstance(app).getWorkInfosForUniqueWork("alretor.andsmb.modern.work.SAFETY").get();
        assertEquals(1, safety.size());
        // WorkManager tags each request with its worker's class name, so this tag confirms the
        // unique SAFETY work runs ModernSyncSafetyWorker.
        assertTrue(safety.get(0).getTags().contains(ModernSyncSafetyWorker.class.getName()));
    }

    @Test
    public void dueAlarmRunsSyncWithSambaAndArmsFollowingSlot() throws Exception {
        // A last sync two hours ago makes the slot overdue, so the delivered alarm should start a
        // real sync.
        saveConnection("hourly", System.currentTimeMillis() - 2 * HOUR);
        bootWithSafetyPassNotDue();

        // Taken before the alarm so that the success time and the next slot can be bounded from
        // below.
        long before = System.currentTimeMillis();
        deliverAlarm();
        List<WorkInfo> infos = awaitScheduledWork();

        assertEquals(WorkInfo.State.SUCCEEDED, infos.get(0).getState());
        assertTrue(new File(remote, "scheduled.txt").exists());
        ProfileSyncState state = state();
        assertEquals("SUCCESS", state.state);
        assertTrue(state.lastSuccessAt >= before);
        assertFalse(state.leaseActive);
        long next = alarms().peekNextScheduledAlarm().getTriggerAtMs();
        // The next slot is one hour after the run, so it must lie between before + HOUR and now +
        // HOUR. If the run took 5 s from T, the window is [T + 1h, T + 1h + 5s].
        assertTrue("next " + next, next >= before + HOUR && next <= System.currentTimeMillis() + HOUR);
    }

    @Test
    public void alarmWhileLeaseHeldStartsNoSecondRun() throws Exception {
        saveConnection("hourly", System.currentTimeMillis() - 2 * HOUR);
        // Plain boot is enough here because the test expects no scheduled worker to run.
        boot();
        SyncCoordinator coordinator = new SyncCoordinator(new ScheduleStore(2, app));
        // Takes the run lease under source "manual"; the alarm below must then find it held.
        assertTrue(coordinator.tryAcquireScheduledRun(ALIAS, "manual", System.currentTimeMillis()).accepted);

        deliverAlarm();

        // With the lease held, the alarm receiver enqueues no unique work, copies nothing and
        // still arms the next alarm.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("alretor.andsmb.modern.work.SCHEDULED_SYNC").get().isEmpty());
        assertFalse(new File(remote, "scheduled.txt").exists());
        assertNotNull("alarm armed again", alarms().peekNextScheduledAlarm());
    }

    @Test
    public void connectionWithoutScheduleArmsNothing() throws Exception {
        // The string "none" is saved as the schedule, and boot must then arm no alarm at all.
        saveConnection("none", System.currentTimeMillis() - 2 * HOUR);

        boot();

        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void leaseOlderThanTwelveHoursNoLongerBlocksAlarm() throws Exception {
        saveConnection("hourly", System.currentTimeMillis() - 2 * HOUR);
        bootWithSafetyPassNotDue();
        // Marks a run started 13 hours ago (46,800,000 ms) with no end recorded, a lease past
        // twelve hours that must not stop the alarm's run.
        new SyncCoordinator(new ScheduleStore(2, app)).markRunStarted(ALIAS, "manual", System.currentTimeMillis() - 13 * HOUR);

        deliverAlarm();

        assertEquals(WorkInfo.State.SUCCEEDED, awaitScheduledWork().get(0).getState());
        assertEquals("SUCCESS", state().state);
    }

    @Test
    public void secondStartWithinTwoMinutesIsSkippedAsDuplicate() throws Exception {
        saveConnection("hourly", System.currentTimeMillis() - 2 * HOUR);
        bootWithSafetyPassNotDue();
        SyncCoordinator coordinator = new SyncCoordinator(new ScheduleStore(2, app));
        // A run that started and succeeded 60,000 ms ago falls inside the two-minute window, so
        // the alarm's worker records a skipped duplicate and copies nothing.
        long oneMinuteAgo = System.currentTimeMillis() - 60000L;
        coordinator.markRunStarted(ALIAS, "manual", oneMinuteAgo);
        coordinator.markRunSuccess(ALIAS, "manual", oneMinuteAgo);

        deliverAlarm();
        // The returned infos are not used; the call only waits for the worker to finish before the
        // state is read.
        awaitScheduledWork();

        assertEquals("SKIPPED_DUPLICATE_TRIGGER", state().state);
        assertFalse(new File(remote, "scheduled.txt").exists());
    }
}
