/*
 * Builds UnifiedFileChooserActivity over a folder in the app's files directory holding
 * docs/inner.txt, b.txt and a.jpg. listed() polls the adapter's FileEntry rows, so each check
 * waits for the listing it expects. The other tests call openItem, sendItems and onActivityResult
 * directly, following a file from the cache step to the viewer or send intent that gets started.
 */
package alretor.andsmb;

import static alretor.andsmb.LocalFileChooserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ActionRegistry;
import unnamed.ConnectionSettings;
import unnamed.FileEntry;
import unnamed.RemoteFile;

/**
 * The unified chooser (family B browser) over device files made for the run: list a folder, enter
 * a subfolder, go back up.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedFileChooserActivityTest {

    private File root;

    @Before
    public void makeFiles() throws Exception {
        ActionRegistry.getInstance().clearAll();
        root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "c3unified");
        new File(root, "docs").mkdirs();
        // Each file's content is its own relative path, so b.txt holds 5 bytes.
        for (String name : new String[] {"docs/inner.txt", "b.txt", "a.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(root, name))) {
                out.write(name.getBytes());
            }
        }
    }

    @After
    public void clean() {
        ActionRegistry.getInstance().clearAll();
    }

    /** Names listed (the up entry left out), once the browser is enabled again and shows names. */
    private static List<String> listed(UnifiedFileChooserActivity a, String expectedFirst) throws Exception {
        List<String> names = new ArrayList<>();
        waitFor(() -> {
            names.clear();
            ListAdapter adapter = ((ListView) a.browserView).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                FileEntry e = (FileEntry) adapter.getItem(i);
                if (e.getType() != 3) {
                    names.add(e.getName());
                }
            }
            // Checking the first name keeps the wait from ending on the rows of the previous
            // folder.
            return a.browserView.isEnabled() && names.size() > 0 && names.get(0).equals(expectedFirst);
        });
        return names;
    }

    /** The chooser in list layout, opened at the run's folder. */
    private UnifiedFileChooserActivity openRoot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnifiedFileChooserActivity.class);
        intent.putExtra("initfolder", root.getAbsolutePath());
        // Value "1" selects the list layout, which the ListView casts in this class rely on.
        intent.putExtra(UnifiedFileChooserActivity.layoutExtra, "1");
        return Robolectric.buildActivity(UnifiedFileChooserActivity.class, intent).setup().get();
    }

    @Test
    public void listsEntersAFolderAndGoesBack() throws Exception {
        UnifiedFileChooserActivity a = openRoot();

        // Folders first, then files by name.
        assertEquals(List.of("docs", "a.jpg", "b.txt"), listed(a, "docs"));
        // currentFolder confirms the listing belongs to the run's folder itself.
        assertEquals(root.getAbsolutePath(), a.currentFolder.getPath());

        ListView list = (ListView) a.browserView;
        // Position 1 is docs, because position 0 holds the entry that listed() skips.
        list.performItemClick(null, 1, 1);
        assertEquals(List.of("inner.txt"), listed(a, "inner.txt"));
        assertEquals(new File(root, "docs").getAbsolutePath(), a.currentFolder.getPath());

        // The back key goes up from docs to the run's folder, which is listed again in the same
        // order.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("docs", "a.jpg", "b.txt"), listed(a, "docs"));
        assertEquals(root.getAbsolutePath(), a.currentFolder.getPath());
    }

    @Test
    public void aFileIsOpenedOnceTheCacheDownloadEnds() throws Exception {
        UnifiedFileChooserActivity a = openRoot();
        listed(a, "docs");

        // Position 3 is b.txt, after the skipped entry, docs and a.jpg.
        a.openItem((FileEntry) ((ListView) a.browserView).getAdapter().getItem(3));
        // The cache download result is delivered by hand. With RESULT_OK the chooser starts
        // ACTION_VIEW on the file's local path with type text/plain.
        a.onActivityResult(UnifiedFileChooserActivity.cacheDownloadRequest, Activity.RESULT_OK, null);
        Intent viewer = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(new File(root, "b.txt").getAbsolutePath(), viewer.getData().getPath());
        assertEquals("text/plain", viewer.getType());
    }

    @Test
    public void aSharedRemoteFileIsSentFromItsFetchedCopy() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("andsmb", Context.MODE_PRIVATE);
        ConnectionSettings settings = new ConnectionSettings();
        settings.load(prefs, "unified");
        // Sets ftpLocalDir for the alias "unified" to the run's folder, which is where the test
        // then expects the fetched copy, root/b.txt.
        settings.ftpLocalDir = root.getAbsolutePath();
        settings.save(prefs);
        UnifiedFileChooserActivity a = Robolectric.buildActivity(UnifiedFileChooserActivity.class).setup().get();

        // The remote entry /share/b.txt is selected directly rather than through the list.
        a.selectedItems.add(new RemoteFile("/share/b.txt", "b.txt", 0L, 5L, 0, null));
        a.sendItems(a.selectedItems);
        a.onActivityResult(UnifiedFileChooserActivity.cacheUploadRequest, Activity.RESULT_OK, null);
        // The started intent wraps the ACTION_SEND in EXTRA_INTENT, and the EXTRA_STREAM Uri of
        // that send points at the local copy.
        Intent send = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new File(root, "b.txt").getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }
}
