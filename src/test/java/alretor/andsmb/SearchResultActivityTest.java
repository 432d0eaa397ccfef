/*
 * Drives the search flow end to end under Robolectric: a browser's search menu starts
 * SearchActivity, its form starts SearchResultActivity, and the results screen is then read,
 * tapped and driven through its menu. setUp saves the alias c1s for the local Samba server and
 * lays out the same four files in a share folder and in the app's files folder, so one pattern
 * gives matching results on either side. Opening a LocalFileChooserActivity first makes its folder
 * the download target, which the download, open and error tests depend on. Remote results come
 * over the real server, so several steps poll or idle the main looper.
 */
package alretor.andsmb;

import static alretor.andsmb.SMBFileChooserActivityTest.names;
import static alretor.andsmb.SMBFileChooserActivityTest.tap;
import static alretor.andsmb.SMBFileChooserActivityTest.waitFor;
import static alretor.andsmb.SambaTestServer.deleteTree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import alretor.andsmb.modern.TransferForegroundService;
import unnamed.ActionRegistry;
import unnamed.BrowserActivity;

/** Searching the Samba share and the device from a browser's search menu, as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
	/**
	 * Every name the tests create starts with this, so the patterns "c1s_*" and "c1s_notes*" match
	 * against it, and other.txt is the one file such a pattern leaves out.
	 */
	private static final String PREFIX = "c1s_";
	/**
	 * Lies inside the folder the Samba share serves, so the SMB browser reaches it as
	 * share/c1s_root; tearDown removes it.
	 */
	private final File remote = new File(SambaTestServer.SHARE_DIR, PREFIX + "root");
	private File device;
	private File downloads;

	@Before
	public void setUp() throws Exception {
		// Empties the action registry singleton so nothing an earlier test registered carries
		// over.
		ActionRegistry.getInstance().clearAll();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("andsmb", Context.MODE_PRIVATE);
		SambaTestServer.saveConnection(prefs, "c1s");
		device = new File(RuntimeEnvironment.getApplication().getFilesDir(), PREFIX + "root");
		downloads = new File(RuntimeEnvironment.getApplication().getFilesDir(), PREFIX + "downloads");
		downloads.mkdirs();
		// Both roots get c1s_photo.jpg (10 bytes) and other.txt at the top, and c1s_inner.png (20
		// bytes) and c1s_notes.txt (1 byte) in sub, so a search has to descend into sub to find
		// two of them; these sizes are what the download and open tests check.
		for (File root : new File[] { remote, device }) {
			new File(root, "sub").mkdirs();
			Files.write(new File(root, "c1s_photo.jpg").toPath(), new byte[10]);
			Files.write(new File(root, "sub/c1s_inner.png").toPath(), new byte[20]);
			Files.write(new File(root, "sub/c1s_notes.txt").toPath(), "n".getBytes());
			Files.write(new File(root, "other.txt").toPath(), "o".getBytes());
		}
	}

	@After
	public void tearDown() {
		deleteTree(remote);
	}

	/** The device browser at a folder; it also becomes the download target of the session. */
	private static LocalFileChooserActivity local(File folder) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalFileChooserActivity.class);
		intent.putExtra("initfolder", folder.getAbsolutePath());
		LocalFileChooserActivity a = Robolectric.buildActivity(LocalFileChooserActivity.class, intent).setup().get();
		// Activity setup returns before the folder is listed, so this waits until currentFolder is
		// the requested path.
		waitFor(() -> a.currentFolder != null && a.currentFolder.getPath().equals(folder.getAbsolutePath()));
		return a;
	}

	/** The SMB browser in the folder made for the run. */
	private static SMBFileChooserActivity remoteBrowser() throws Exception {
		Intent intent = SMBFileChooserActivityTest.connection(SMBFileChooserActivity.class);
		intent.putExtra("smb_url", "alias://c1s");
		SMBFileChooserActivity a = Robolectric.buildActivity(SMBFileChooserActivity.class, intent).setup().get();
		// Each tap needs the previous listing: the share appears first, then c1s_root inside it,
		// and other.txt shows that c1s_root itself has been listed.
		waitFor(() -> names(a).contains(SambaTestServer.SHARE));
		tap(a, SambaTestServer.SHARE, false);
		waitFor(() -> names(a).contains(PREFIX + "root"));
		tap(a, PREFIX + "root", false);
		waitFor(() -> names(a).contains("other.txt"));
		return a;
	}

	/** Search menu of the browser, then the form: name, MIME type position; returns the results screen once listed. */
	private static SearchResultActivity search(BrowserActivity browser, String name, int mimeType) throws Exception {
		// Menu item 24 starts the search form; Robolectric records starts instead of performing
		// them, so the form is built from the intent the browser tried to start.
		browser.onOptionsItemSelected(new RoboMenuItem(24));
		Intent formIntent = shadowOf(browser).getNextStartedActivity();
		SearchActivity form = Robolectric.buildActivity(SearchActivity.class, formIntent).setup().get();
		((EditText) form.findViewById(R.id.search_keywords_edit)).setText(name);
		((Spinner) form.findViewById(R.id.search_mimetype_id)).setSelection(mimeType);
		// Pressing OK starts SearchResultActivity, again only recorded, so it is built from that
		// intent below.
		form.findViewById(R.id.search_button_ok).performClick();
		Intent resultIntent = shadowOf(form).getNextStartedActivity();
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, resultIntent).setup().get();
		// The search runs off the main thread. Results count as ready once pendingItems is set,
		// the list is enabled again and it shows as many names as pendingItems holds.
		waitFor(() -> results.pendingItems != null && results.listView.isEnabled() && names(results).size() == results.pendingItems.size());
		return results;
	}

	private static Set<String> set(String... names) {
		return new HashSet<>(Arrays.asList(names));
	}

	@Test
	public void searchesTheShareByNameAndTypeAndDownloadsTwoResults() throws Exception {
		local(downloads);
		SMBFileChooserActivity browser = remoteBrowser();
		// Type position 0 gives all three c1s_ files (photo, inner and notes) and no folder name
		// such as sub.
		SearchResultActivity results = search(browser, "c1s_*", 0);
		assertEquals(set("c1s_photo.jpg", "c1s_inner.png", "c1s_notes.txt"), new HashSet<>(names(results)));

		// Position 1 narrows the same pattern to the .jpg and .png, dropping c1s_notes.txt.
		results = search(browser, "c1s_*", 1);
		assertEquals(set("c1s_photo.jpg", "c1s_inner.png"), new HashSet<>(names(results)));

		final SearchResultActivity found = results;
		// Tapping two rows selects them. Menu item 30 then asks to confirm the download, and the
		// positive button accepts.
		tap(found, "c1s_photo.jpg", false);
		tap(found, "c1s_inner.png", false);
		found.onOptionsItemSelected(new RoboMenuItem(30));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric also lists the earlier plain starts (request -1) here.
		ShadowActivity.IntentForResult transfer = shadowOf(found).getNextStartedActivityForResult();
		while (transfer.requestCode == -1) {
			transfer = shadowOf(found).getNextStartedActivityForResult();
		}
		// Request code 4 with SMBTransferActivity is the download start; its intent carries the
		// selection to the transfer screen.
		assertEquals(4, transfer.requestCode);
		assertEquals(SMBTransferActivity.class.getName(), transfer.intent.getComponent().getClassName());

		Context app = RuntimeEnvironment.getApplication();
		ServiceController<TransferForegroundService> service = Robolectric.buildService(TransferForegroundService.class).create();
		// Makes bindService for TransferForegroundService return this service's binder, so the
		// transfer activity built next talks to the same instance that is started and polled
		// below.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, TransferForegroundService.class), service.get().onBind(null));
		Robolectric.buildActivity(SMBTransferActivity.class, transfer.intent).setup();
		// The transfer activity's start of the service is only recorded; feeding that intent to
		// startCommand is what runs the transfer.
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
		// Polls for up to 60 s until the service sets finalized. Each pass idles the main looper
		// for 100 ms so posted work runs, then sleeps 20 ms so worker threads can progress.
		long end = System.currentTimeMillis() + 60000;
		while (!service.get().finalized && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// The downloaded lengths, 10 and 20, are the byte counts setUp wrote, so both files
		// arrived whole in the folder that local(downloads) opened.
		assertEquals(10, new File(downloads, "c1s_photo.jpg").length());
		assertEquals(20, new File(downloads, "c1s_inner.png").length());
	}

	@Test
	public void downloadWithNoDeviceFolderShowsAnError() throws Exception {
		// No LocalFileChooserActivity is opened here, so the session has no download folder.
		SearchResultActivity results = search(remoteBrowser(), "c1s_notes*", 0);
		tap(results, "c1s_notes.txt", false);
		results.onOptionsItemSelected(new RoboMenuItem(30));
		shadowOf(Looper.getMainLooper()).idle();
		// Without a download folder, menu item 30 shows the download-target error in a dialog
		// instead of asking to confirm.
		assertEquals(results.getString(R.string.toolbar_download_target_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void searchesTheDeviceByNameAndType() throws Exception {
		LocalFileChooserActivity browser = local(device);
		SearchResultActivity results = search(browser, "c1s_*", 0);
		assertEquals(set("c1s_photo.jpg", "c1s_inner.png", "c1s_notes.txt"), new HashSet<>(names(results)));
		results = search(browser, "c1s_*", 1);
		assertEquals(set("c1s_photo.jpg", "c1s_inner.png"), new HashSet<>(names(results)));
	}

	@Test
	public void anEmptyNameListsEveryFile() throws Exception {
		LocalFileChooserActivity browser = local(device);
		SearchResultActivity results = search(browser, "", 0);
		// An empty name matches every file, so other.txt joins the three c1s_ files; the folder
		// sub is still not listed.
		assertEquals(set("c1s_photo.jpg", "c1s_inner.png", "c1s_notes.txt", "other.txt"), new HashSet<>(names(results)));
	}

	@Test
	public void openingARemoteResultKeepsItsSizeAndType() throws Exception {
		local(downloads);
		SearchResultActivity results = search(remoteBrowser(), "c1s_notes*", 0);
		tap(results, "c1s_notes.txt", false);
		// Menu item 7 prepares the opening of the selected result. pendingCacheFile keeps the
		// 1-byte size and text/plain type of c1s_notes.txt and points into the downloads folder
		// opened first.
		results.onOptionsItemSelected(new RoboMenuItem(7));
		assertEquals(1L, results.pendingCacheFile.getSize());
		assertEquals("text/plain", results.pendingCacheFile.getMimeType());
		assertEquals(new File(downloads, "c1s_notes.txt").getPath(), results.pendingCacheFile.getPath());
	}
}
