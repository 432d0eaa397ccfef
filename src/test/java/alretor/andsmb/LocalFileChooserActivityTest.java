/*
 * Drives the local browser and the folder picker through Robolectric over a c2browse folder in the
 * app's files directory. That folder holds sub/inner.txt and three top-level files with distinct
 * modification times. The browser loads its lists on worker threads, so each step idles the main
 * looper and polls until the list view is enabled and shows the expected names. Helpers find
 * entries by name in the adapter and skip entries of type 3, which position() uses as the parent
 * link when given a null name. ActionRegistry is a shared singleton, so it is cleared around each
 * test.
 */
package alretor.andsmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ActionRegistry;
import unnamed.BrowserActivity;
import unnamed.DocumentFileItem;
import unnamed.FileEntry;

/**
 * Browsing the device's storage as a user: LocalFileChooserActivity and PickFileChooserActivity
 * over files made in the app's storage for the run.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileChooserActivityTest {

    private File root;

    @Before
    public void makeFiles() throws Exception {
        // Clearing first keeps entries left by earlier tests from being found under reused keys.
        ActionRegistry.getInstance().clearAll();
        root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "c2browse");
        new File(root, "sub").mkdirs();
        // The times make b.jpg the oldest top-level file at 1.60e12, then a.txt at 1.65e12 and
        // c.txt at 1.70e12, which gives the order sortsByDate expects.
        write(new File(root, "sub/inner.txt"), 1_600_000_000_000L);
        write(new File(root, "a.txt"), 1_650_000_000_000L);
        write(new File(root, "b.jpg"), 1_600_000_000_000L);
        write(new File(root, "c.txt"), 1_700_000_000_000L);
    }

    @After
    public void clean() {
        ActionRegistry.getInstance().clearAll();
    }

    private static void write(File f, long modified) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Each file holds its own name, so none is empty.
            out.write(f.getName().getBytes());
        }
        // The time is set after the stream closes, because writing would otherwise move it.
        f.setLastModified(modified);
    }

    /** Runs the main looper until the condition holds (the browser loads on worker threads). */
    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 250 rounds with a 20 ms sleep each, about 5 s plus idle time, then fails
        // with timed out.
        for (int i = 0; i < 250; i++) {
            // Idling runs the work queued on the main thread, such as list results posted back by
            // the workers.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static void waitLoaded(BrowserActivity a) throws Exception {
        Thread.sleep(50);
        // An enabled list alone is not enough: at least one entry must also be shown.
        waitFor(() -> a.listView.isEnabled() && a.listView.getAdapter().getCount() > 0);
    }

    private static List<String> names(BrowserActivity a) {
        ListAdapter adapter = a.listView.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            FileEntry e = (FileEntry) adapter.getItem(i);
            // Type 3 entries are left out, so the lists hold only real file and folder names.
            if (e.getType() != 3) {
                names.add(e.getName());
            }
        }
        return names;
    }

    /**
     * Removing the folder sub leaves only the three files, so order checks do not depend on where
     * folders are placed.
     */
    private static List<String> files(BrowserActivity a) {
        List<String> files = names(a);
        files.remove("sub");
        return files;
    }

    private static int position(BrowserActivity a, String name) {
        ListAdapter adapter = a.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            FileEntry e = (FileEntry) adapter.getItem(i);
            // A null name matches the first type 3 entry; any other name matches the first entry
            // that is not type 3 and has that name.
            if (name == null ? e.getType() == 3 : (e.getType() != 3 && name.equals(e.getName()))) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    private static void click(BrowserActivity a, String name) throws Exception {
        ListView list = (ListView) a.listView;
        int pos = position(a, name);
        // The click goes through the ListView's item click path, then the looper is idled so the
        // handler's posted work runs.
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LocalFileChooserActivity startLocal(String extraName, String extraValue) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalFileChooserActivity.class);
        // Without initfolder the browser opens at the device roots instead, as
        // startsAtTheDeviceRoots checks.
        intent.putExtra("initfolder", root.getAbsolutePath());
        if (extraName != null) {
            intent.putExtra(extraName, extraValue);
        }
        LocalFileChooserActivity a = Robolectric.buildActivity(LocalFileChooserActivity.class, intent).setup().get();
        waitLoaded(a);
        return a;
    }

    /** Types into the latest dialog's text field and presses OK. */
    private static void answerDialog(String text) {
        // Takes whatever dialog was shown most recently and fails if there is none.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // A null text leaves the field untouched, for dialogs that only need OK.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheFolderMadeForTheRun() throws Exception {
        LocalFileChooserActivity a = startLocal(null, null);
        List<String> names = names(a);
        assertTrue(names.toString(), names.containsAll(List.of("sub", "a.txt", "b.jpg", "c.txt")));
        // Exactly four names, so nothing is listed beyond sub and the three files.
        assertEquals(4, names.size());
    }

    @Test
    public void startsAtTheDeviceRoots() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalFileChooserActivity.class);
        LocalFileChooserActivity a = Robolectric.buildActivity(LocalFileChooserActivity.class, intent).setup().get();
        waitLoaded(a);
        List<String> names = names(a);
        assertTrue(names.toString(), names.contains(a.getString(R.string.browser_root_label)));
        assertTrue(names.toString(), names.contains(a.getString(R.string.browser_images_internal_label)));
        assertEquals(null, a.currentFolder);
    }

    @Test
    public void entersAFolderAndGoesUp() throws Exception {
        LocalFileChooserActivity a = startLocal(null, null);
        click(a, "sub");
        // Inside sub the list must become exactly inner.txt.
        waitFor(() -> a.listView.isEnabled() && names(a).equals(List.of("inner.txt")));
        assertEquals(new File(root, "sub").getAbsolutePath(), a.currentFolder.getPath());
        // A null name clicks the type 3 entry, which must lead back to root.
        click(a, null);
        waitFor(() -> a.listView.isEnabled() && names(a).contains("b.jpg"));
        assertEquals(root.getAbsolutePath(), a.currentFolder.getPath());
    }

    @Test
    public void sortsByDate() throws Exception {
        LocalFileChooserActivity a = startLocal(null, null);
        // files() drops sub, so only the three files' relative order is compared, and either
        // direction passes.
        shadowOf(a).clickMenuItem(16);
        // b.jpg is the oldest, a.txt next and c.txt the newest (either direction).
        waitFor(() -> a.listView.isEnabled() && (files(a).equals(List.of("b.jpg", "a.txt", "c.txt")) || files(a).equals(List.of("c.txt", "a.txt", "b.jpg"))));
    }

    @Test
    public void filtersToOneExtension() throws Exception {
        // The check covers only the two .txt files being present and b.jpg being absent.
        LocalFileChooserActivity a = startLocal("extensionfilterwl", "txt");
        List<String> names = names(a);
        assertTrue(names.toString(), names.containsAll(List.of("a.txt", "c.txt")));
        assertFalse(names.toString(), names.contains("b.jpg"));
    }

    @Test
    public void picksAFolderAndHandsItBack() throws Exception {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setClass(RuntimeEnvironment.getApplication(), PickFileChooserActivity.class);
        // With this directory type the picker lists folders only, which is why the list is exactly
        // sub.
        intent.setDataAndType(Uri.fromFile(root), "vnd.android.cursor.dir/alretor.andexplorer.directory");
        PickFileChooserActivity a = Robolectric.buildActivity(PickFileChooserActivity.class, intent).setup().get();
        waitLoaded(a);
        assertEquals(List.of("sub"), names(a));
        click(a, "sub");
        // Entering sub is asynchronous, so the wait is on currentFolder's path and not just on the
        // list.
        waitFor(() -> a.listView.isEnabled() && a.currentFolder != null && a.currentFolder.getPath().endsWith("sub"));
        a.findViewById(R.id.bottombar_open_button_id).performClick();
        ShadowActivity sa = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        // Only the paths are compared, not the full URIs.
        assertEquals(Uri.fromFile(new File(root, "sub")).getPath(), sa.getResultIntent().getData().getPath());
    }

    @Test
    public void makesRenamesAndDeletesAFolder() throws Exception {
        LocalFileChooserActivity a = startLocal(null, null);
        // Each step answers the dialog that the menu item opens, then waits until both the file
        // system and the refreshed list agree.
        shadowOf(a).clickMenuItem(8);
        answerDialog("made");
        File made = new File(root, "made");
        waitFor(() -> made.isDirectory() && a.listView.isEnabled() && names(a).contains("made"));

        ListView list = (ListView) a.listView;
        int pos = position(a, "made");
        // The listener is called directly with a null view; the long press puts the entry into
        // a.selection for the menu item that follows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        shadowOf(a).clickMenuItem(3);
        answerDialog("renamed");
        File renamed = new File(root, "renamed");
        waitFor(() -> renamed.isDirectory() && !made.exists() && a.listView.isEnabled() && names(a).contains("renamed"));

        // Clearing the selection makes the delete act only on the entry long-pressed next.
        a.selection.clear();
        pos = position(a, "renamed");
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        shadowOf(a).clickMenuItem(4);
        answerDialog(null);
        waitFor(() -> !renamed.exists() && a.listView.isEnabled() && !names(a).contains("renamed"));
    }

    @Test
    public void newFolderWithAnEmptyNameShowsTheError() throws Exception {
        LocalFileChooserActivity a = startLocal(null, null);
        shadowOf(a).clickMenuItem(8);
        // Kept so the error dialog can be told apart from the mkdir dialog itself.
        AlertDialog mkdir = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        answerDialog("");
        // The expected text is the error template with its {0} placeholder filled by the empty
        // name.
        String expected = a.getString(R.string.browser_menu_mkdir_error).replace("{0}", "");
        // Waits past the mkdir dialog and any ProgressDialog shown in between, until the error
        // dialog is the latest.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != mkdir && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(expected, shadowOf(error).getMessage().toString());
    }

    @Test
    public void handsTwoSelectedFilesOnForUpload() throws Exception {
        LocalFileChooserActivity a = startLocal(null, null);
        // The SMB browser's open folder is the upload target.
        ActionRegistry.getInstance().put(a.providerKey, new DocumentFileItem("/share/in", "in", -1L, -1L, 1), a.sessionKey);
        // A single click on a file selects it, and the selection keeps click order.
        click(a, "a.txt");
        click(a, "c.txt");
        shadowOf(a).clickMenuItem(R.id.toolbar_upload);
        answerDialog(null);
        // The upload must start SMBTransferActivity for result with request code 5.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        assertEquals(SMBTransferActivity.class.getName(), started.intent.getComponent().getClassName());
        // The extras hold registry keys: the source key maps to the list of chosen entries and the
        // target key to the destination entry.
        String source = started.intent.getStringExtra("filesystemimplsrc");
        List handed = ActionRegistry.getInstance().getList(source, a.sessionKey);
        List<String> names = new ArrayList<>();
        for (Object e : handed) {
            names.add(((FileEntry) e).getName());
        }
        // The handed entries come back in the order the files were clicked.
        assertEquals(List.of("a.txt", "c.txt"), names);
        assertEquals("/share/in", ActionRegistry.getInstance().getEntry(started.intent.getStringExtra("filesystemimpltarget"), a.sessionKey).getPath());
    }
}
