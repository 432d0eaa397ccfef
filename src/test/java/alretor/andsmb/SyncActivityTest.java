package alretor.andsmb;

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
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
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
import unnamed.ConnectionSettings;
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
        remote = new File(SambaTestServer.SHARE_DIR, "syncE2-" + System.nanoTime());
        remote.mkdirs();
        remote.setWritable(true, false);
    }

    @After
    public void tearDown() {
        for (File dir : new File[] {remote, local}) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            dir.delete();
        }
    }

    static void write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        f.setWritable(true, false);
    }

    /** Idles the main looper until the condition holds (the diff and the apply run on threads). */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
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
        ConnectionSettings settings = new ConnectionSettings();
        settings.load(prefs);
        settings.alias = ALIAS;
        settings.setUrl(SambaTestServer.URL);
        settings.share = SambaTestServer.SHARE;
        settings.username = SambaTestServer.USER;
        settings.password = SambaTestServer.PASSWORD;
        settings.impl = "SMBJ";
        settings.syncMode = "mirrorlocal";
        settings.syncLocalDir = local.getAbsolutePath();
        settings.syncRemoteDir = "/" + remote.getName();
        settings.save(prefs);
        write(local, "e2.txt", "the new local text");
        write(remote, "e2.txt", "old");

        Intent start = new Intent(app, SyncActivity.class);
        start.putExtra("smb_url", "alias://" + ALIAS);
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class, start).setup().get();

        // The review (not the progress dialog) lists one file to copy, from the local folder to the remote one
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView view = (WebView) shadowOf(review).getView();
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Files to copy: 1<br>"));
        assertTrue(html, html.contains(remote.getName()));

        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent transfer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SMBTransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals(FileSystemRegistry.LOCAL_FILESYSTEM, transfer.getStringExtra("filesystemimplsrc"));
        assertEquals(FileSystemRegistry.SMB_FILESYSTEM, transfer.getStringExtra("filesystemimpltarget"));
        assertEquals(FileSystemRegistry.UPLOAD_CONTROLLER, transfer.getStringExtra("transfercontrollerimpl"));
        assertEquals("sync", transfer.getStringExtra("command_info"));
        List files = FileSystemRegistry.getInstance().getFiles(FileSystemRegistry.LOCAL_FILESYSTEM);
        assertEquals(1, files.size());
        assertEquals("e2.txt", ((FileEntry) files.get(0)).getName());
    }
}
