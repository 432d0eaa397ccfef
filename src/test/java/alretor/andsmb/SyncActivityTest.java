/*
 * Sets up one sync connection in mirrorlocal mode between a folder in the app's files directory
 * and a fresh folder on the share, with the same file name holding different text on each side.
 * SyncActivity is started with that alias, and its review dialog is awaited and accepted. The test
 * then checks the recorded start of SMBTransferActivity: a local-to-SMB upload whose files sit in
 * FileSystemRegistry.
 */
package alretor.andsmb;

import static alretor.andsmb.SambaTestServer.deleteTree;
import static alretor.andsmb.SambaTestServer.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import alretor.transfer.client.filechooser.FileSystemRegistry;
import unnamed.FileEntry;

/**
 * The older interactive sync screen: SyncActivity compares a connection's device folder with its
 * folder on the local Samba share, shows the review and, once accepted, starts the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    static final String ALIAS = "syncE2";
    File local;
    File remote;

    @Before
    public void setUp() {
        local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "syncE2-local");
        local.mkdirs();
        // The nanoTime suffix gives each run its own share folder, so leftovers from another run
        // cannot change the diff.
        remote = SambaTestServer.newShareFolder("syncE2-");
    }

    @After
    public void tearDown() {
        deleteTree(remote);
        deleteTree(local);
    }

    /** Idles the main looper until the condition holds (the diff and the apply run on threads). */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Gives up after 60 s. Each pass sleeps 100 ms for the worker threads, then idles the main
        // looper so their posted results reach the UI.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void reviewThenUploadTheChangedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("andsmb", 0);
        // syncConnection only fills the settings; save(prefs) stores them under ALIAS so that
        // SyncActivity can load them.
        SambaTestServer.syncConnection(prefs, ALIAS, SambaTestServer.URL, "mirrorlocal", local, remote).save(prefs);
        write(local, "e2.txt", "the new local text");
        // Different text on each side makes e2.txt the one file the review reports.
        write(remote, "e2.txt", "old");

        Intent start = new Intent(app, SyncActivity.class);
        start.putExtra("smb_url", "alias://" + ALIAS);
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class, start).setup().get();

        // The review (not the progress dialog) lists one file to copy, from the local folder to the remote one
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // ProgressDialog is itself an AlertDialog, which is why the wait excludes it; the review
        // is the first other alert dialog to appear.
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView view = (WebView) shadowOf(review).getView();
        // The review is HTML loaded into a WebView, so its text is read from the last data load.
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Files to copy: 1<br>"));
        // The remote folder's name appears because syncRemoteDir is "/" plus that name.
        assertTrue(html, html.contains(remote.getName()));

        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The transfer start comes from another thread, so the test waits until a start for result
        // has been recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent transfer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SMBTransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals(FileSystemRegistry.LOCAL_FILESYSTEM, transfer.getStringExtra("filesystemimplsrc"));
        assertEquals(FileSystemRegistry.SMB_FILESYSTEM, transfer.getStringExtra("filesystemimpltarget"));
        assertEquals(FileSystemRegistry.UPLOAD_CONTROLLER, transfer.getStringExtra("transfercontrollerimpl"));
        assertEquals("sync", transfer.getStringExtra("command_info"));
        // The upload's files are handed over through the registry's local list, which holds only
        // e2.txt.
        List files = FileSystemRegistry.getInstance().getFiles(FileSystemRegistry.LOCAL_FILESYSTEM);
        assertEquals(1, files.size());
        assertEquals("e2.txt", ((FileEntry) files.get(0)).getName());
    }
}
