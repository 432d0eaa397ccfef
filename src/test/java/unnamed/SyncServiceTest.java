/*
 * Runs folder sync end to end. Each test writes files into a device folder under the app's files
 * dir and into a fresh folder on the test Samba share, saves the connection, and calls syncNow().
 * syncNow() opens SettingsActivity with the sync action, expects it to start
 * TransferForegroundService with MANUAL_SYNC, runs that service until its executor has finished,
 * and returns its lastOutcome. Results are checked in that outcome, in the files on both sides,
 * and in the FileSelection carried by the last SYNC_STOPPED broadcast. Settings are read back from
 * the "andsmb" preferences, so tests that change a field save again before syncing.
 */
package unnamed;

import static alretor.andsmb.SambaTestServer.deleteTree;
import static alretor.andsmb.SambaTestServer.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import alretor.andsmb.R;
import alretor.andsmb.SambaTestServer;
import alretor.andsmb.SettingsActivity;
import alretor.andsmb.SyncReportActivity;
import alretor.andsmb.modern.TransferForegroundService;

/**
 * Folder sync of one connection ("sync now" from the browser's sync button, through the main
 * screen and TransferForegroundService's MANUAL_SYNC) between a device folder and a folder on the
 * local Samba share.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    /**
     * The connection alias, also the extra key of the report's FileSelection and the value
     * formatted into the missing-folder error.
     */
    static final String ALIAS = "syncE";
    Application app;
    File local;
    File remote;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        local = new File(app.getFilesDir(), "syncE-local");
        local.mkdirs();
        // A new share folder for each test keeps runs from seeing each other's files; tearDown
        // deletes it and the local folder.
        remote = SambaTestServer.newShareFolder("syncE-");
    }

    @After
    public void tearDown() {
        deleteTree(remote);
        deleteTree(local);
    }

    static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Saves the connection and its sync settings the way the connection editor stores them. */
    ConnectionSettings saveConnection(String mode, boolean deleteExtras) {
        // Mode 0 is MODE_PRIVATE; this is the same "andsmb" file the connection settings use.
        SharedPreferences prefs = app.getSharedPreferences("andsmb", 0);
        ConnectionSettings settings = SambaTestServer.syncConnection(prefs, ALIAS, SambaTestServer.URL, mode, local, remote);
        // Stored as "true" or "false"; with "true", files found only on the target side are
        // expected to be deleted.
        settings.discrepancies = String.valueOf(deleteExtras);
        settings.save(prefs);
        return settings;
    }

    /**
     * The browser's sync button: the main screen with action_id and smb_url; then runs the
     * foreground service it starts and returns the run's outcome.
     */
    SyncResult2 syncNow() throws Exception {
        Intent action = new Intent(app, SettingsActivity.class);
        action.setAction("sync-" + System.currentTimeMillis());
        action.putExtra("action_id", SettingsActivity.SYNC_ACTION_ID);
        action.putExtra("smb_url", "alias://" + ALIAS);
        // The activity is expected to hand the sync to the foreground service rather than run it
        // itself.
        Robolectric.buildActivity(SettingsActivity.class, action).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no sync started", started);
        assertEquals("alretor.andsmb.modern.action.MANUAL_SYNC", started.getAction());
        TransferForegroundService service = Robolectric.buildService(TransferForegroundService.class, started).create().startCommand(0, 1).get();
        // Lets work posted to the main looper during start run before the executor is shut down.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // shutdown accepts no new tasks but lets the queued sync finish; if it takes more than 120
        // s the assertion fails.
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(120, TimeUnit.SECONDS));
        // Runs whatever the finished work posted to the main looper, so broadcasts and started
        // activities exist before the outcome is read.
        ShadowLooper.idleMainLooper();
        return service.lastOutcome;
    }

    /** The selection that the run's last status broadcast carries. */
    Intent lastReport() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searching from the end returns the latest SYNC_STOPPED, which after two runs is the
        // second run's report; null if none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().endsWith(".SYNC_STOPPED")) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void mirrorLocalUploadsNewAndChangedAndDeletesRemoteExtra() throws Exception {
        // Both sides get the same modification time, so "changed.txt" differs only in content and
        // size (15 bytes locally against 3 remotely).
        long t = System.currentTimeMillis() - 3600000L;
        write(local, "new.txt", "new", t);
        write(local, "changed.txt", "changed locally", t);
        write(remote, "changed.txt", "old", t);
        write(remote, "extra.txt", "extra", t);
        // The local folder is the source; with extras deleted, "extra.txt" must disappear from the
        // share.
        saveConnection("mirrorlocal", true);

        SyncResult2 result = syncNow();

        assertTrue(result.message, result.success);
        assertEquals("new", read(remote, "new.txt"));
        assertEquals("changed locally", read(remote, "changed.txt"));
        assertFalse(new File(remote, "extra.txt").exists());
    }

    @Test
    public void mirrorRemoteDownloadsNewAndChangedAndDeletesLocalExtra() throws Exception {
        long t = System.currentTimeMillis() - 3600000L;
        write(remote, "new.txt", "new", t);
        write(remote, "changed.txt", "changed remotely", t);
        write(local, "changed.txt", "old", t);
        write(local, "extra.txt", "extra", t);
        saveConnection("mirrorremote", true);

        SyncResult2 result = syncNow();

        assertTrue(result.message, result.success);
        assertEquals("new", read(local, "new.txt"));
        assertEquals("changed remotely", read(local, "changed.txt"));
        assertFalse(new File(local, "extra.txt").exists());
    }

    @Test
    public void secondRunWithNothingChangedTransfersNothing() throws Exception {
        write(local, "a.txt", "a", System.currentTimeMillis() - 3600000L);
        saveConnection("mirrorlocal", true);
        assertTrue(syncNow().success);
        // The second run must leave this timestamp unchanged, which shows the file was not
        // uploaded again.
        long uploaded = new File(remote, "a.txt").lastModified();

        assertTrue(syncNow().success);

        // Both lists read from the second run's selection must be empty when nothing changed.
        FileSelection second = (FileSelection) lastReport().getSerializableExtra(ALIAS);
        assertEquals(0, second.leftTargets.size());
        assertEquals(0, second.rightFiles.size());
        assertEquals(uploaded, new File(remote, "a.txt").lastModified());
    }

    @Test
    public void compareByDateCatchesSameSizeWithOtherDate() throws Exception {
        long t = System.currentTimeMillis() - 3600000L;
        // "remote" and "locall" are both 6 bytes and the local copy is 600000 ms (10 minutes)
        // older, so only the date tells them apart.
        write(remote, "same.txt", "remote", t);
        write(local, "same.txt", "locall", t - 600000L);
        SharedPreferences prefs = app.getSharedPreferences("andsmb", 0);
        // A global key, not a per-connection field; with "namesizedate" the date difference counts
        // and the share's copy must overwrite the local one.
        prefs.edit().putString("smb.sync.compare", "namesizedate").commit();
        saveConnection("mirrorremote", false);

        assertTrue(syncNow().success);

        assertEquals("remote", read(local, "same.txt"));
    }

    @Test
    public void reportOptionAlwaysOpensTheReportAndNoneOpensNothing() throws Exception {
        write(local, "reported.txt", "r", System.currentTimeMillis() - 3600000L);
        SharedPreferences prefs = app.getSharedPreferences("andsmb", 0);
        // "always" is expected to open SyncReportActivity after the run, even though it succeeded.
        prefs.edit().putString("smb.sync.report", "always").commit();
        saveConnection("mirrorlocal", false);
        assertTrue(syncNow().success);

        Intent report = null;
        // Drains every started activity and keeps the last one aimed at SyncReportActivity.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            report = SyncReportActivity.class.getName().equals(next.getComponent().getClassName()) ? next : report;
        }
        assertNotNull("no report opened", report);
        SyncReportActivity activity = Robolectric.buildActivity(SyncReportActivity.class, report).setup().get();
        // The report is rendered as HTML into the WebView with id about_help, read back through
        // its last loadDataWithBaseURL call.
        String html = shadowOf((WebView) activity.findViewById(R.id.about_help)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(ALIAS));
        // One file uploaded out of one selected.
        assertTrue(html, html.contains("Files uploaded (1/1)"));
        assertTrue(html, html.contains("reported.txt"));

        // With "none" and a new file to upload, the second run has work to do yet must open no
        // report.
        prefs.edit().putString("smb.sync.report", "none").commit();
        write(local, "second.txt", "s", System.currentTimeMillis() - 3600000L);
        assertTrue(syncNow().success);
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(SyncReportActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void missingLocalFolderStopsWithDirectoriesMissingError() {
        ConnectionSettings settings = saveConnection("mirrorlocal", false);
        // An empty local folder must stop the sync before any service starts.
        settings.syncLocalDir = "";
        settings.save(app.getSharedPreferences("andsmb", 0));
        Intent action = new Intent(app, SettingsActivity.class);
        action.putExtra("action_id", SettingsActivity.SYNC_ACTION_ID);
        action.putExtra("smb_url", "alias://" + ALIAS);

        Robolectric.buildActivity(SettingsActivity.class, action).setup();

        assertEquals(null, shadowOf(app).getNextStartedService());
        // The string's {0} is filled with the alias, the same way the expected dialog text is
        // built.
        String expected = java.text.MessageFormat.format(app.getString(R.string.sync_process_directoriesmissing_error), ALIAS);
        assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void wifiOnlyWithoutWifiDoesNotRun() throws Exception {
        write(local, "wifi.txt", "w", System.currentTimeMillis() - 3600000L);
        ConnectionSettings settings = saveConnection("mirrorlocal", false);
        settings.networkCondition = "wifi";
        settings.save(app.getSharedPreferences("andsmb", 0));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is mobile, so the "wifi" condition is not met; the run must fail with
        // the Wi-Fi error and upload nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        SyncResult2 result = syncNow();

        assertFalse(result.success);
        assertEquals(app.getString(R.string.sync_settings_wifi_error), result.message);
        assertFalse(new File(remote, "wifi.txt").exists());
    }

    @Test
    public void subfoldersAreCreatedAndFilledOnTheTarget() throws Exception {
        File sub = new File(local, "sub");
        sub.mkdirs();
        write(sub, "inner.txt", "inner", System.currentTimeMillis() - 3600000L);
        ConnectionSettings settings = saveConnection("mirrorlocal", false);
        // Flags are kept as strings; "true" makes the sync descend into subfolders.
        settings.includeDirectories = "true";
        settings.save(app.getSharedPreferences("andsmb", 0));

        assertTrue(syncNow().success);

        assertEquals("inner", read(new File(remote, "sub"), "inner.txt"));
    }

    @Test
    public void mirrorRemoteKeepsSubfolderPathsAndSecondRunIsQuiet() throws Exception {
        long t = System.currentTimeMillis() - 3600000L;
        // Files sit at three depths: the folder root, rsub, and rsub/rdeep.
        File deep = new File(remote, "rsub/rdeep");
        deep.mkdirs();
        write(remote, "r1.txt", "r1", t);
        write(deep.getParentFile(), "r3.txt", "r3", t);
        write(deep, "r4.txt", "r4", t);
        ConnectionSettings settings = saveConnection("mirrorremote", true);
        settings.includeDirectories = "true";
        settings.save(app.getSharedPreferences("andsmb", 0));

        assertTrue(syncNow().success);

        assertEquals("r1", read(local, "r1.txt"));
        assertEquals("r3", read(new File(local, "rsub"), "r3.txt"));
        assertEquals("r4", read(new File(local, "rsub/rdeep"), "r4.txt"));
        // The download must keep subfolder paths and not flatten r3.txt into the local root.
        assertFalse(new File(local, "r3.txt").exists());
        assertTrue(syncNow().success);
        FileSelection second = (FileSelection) lastReport().getSerializableExtra(ALIAS);
        // After a full download the second run's selection must hold nothing on either side.
        assertEquals(0, second.leftFiles.size());
        assertEquals(0, second.rightEntries.size());
    }

    @Test
    public void unlistableRemoteFolderFailsAndKeepsLocalFiles() throws Exception {
        write(local, "keep1.txt", "1", System.currentTimeMillis() - 3600000L);
        write(local, "keep2.txt", "2", System.currentTimeMillis() - 3600000L);
        ConnectionSettings settings = saveConnection("mirrorremote", true);
        // The "-missing" suffix names a folder that does not exist on the share; with extras
        // deletion on, a failed listing must not be taken as an empty remote and wipe the local
        // files.
        settings.syncRemoteDir = "/" + remote.getName() + "-missing";
        settings.save(app.getSharedPreferences("andsmb", 0));

        assertFalse(syncNow().success);

        assertTrue(new File(local, "keep1.txt").exists());
        assertTrue(new File(local, "keep2.txt").exists());
    }

    @Test
    public void onlineModeNeverSyncs() throws Exception {
        write(local, "online.txt", "o", System.currentTimeMillis() - 3600000L);
        ConnectionSettings settings = saveConnection("mirrorlocal", false);
        // With the connection in "online" mode, a sync request must fail and upload nothing.
        settings.syncOnline = "online";
        settings.save(app.getSharedPreferences("andsmb", 0));

        assertFalse(syncNow().success);

        assertFalse(new File(remote, "online.txt").exists());
    }
}
