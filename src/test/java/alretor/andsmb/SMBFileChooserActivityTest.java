package alretor.andsmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import alretor.andsmb.modern.TransferForegroundService;
import unnamed.BrowserActivity;
import unnamed.EntryAdapter;
import unnamed.FileEntry;

/** Browsing the local Samba share with the SMB browser, and picking a remote folder, as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SMBFileChooserActivityTest {
	/** Names of this run only: another JVM running this class at the same time deletes its own entries, not these. */
	private static final String PREFIX = "c1b" + ProcessHandle.current().pid() + "_";
	/**
	 * Folder holding one file, made in setUp; the prefix in its name lets tearDown find it.
	 */
	private final File dir = new File(SambaTestServer.SHARE_DIR, PREFIX + "dir");

	@Before
	public void setUp() throws Exception {
		// The registry is process-wide: start each test without another test's folders and selections.
		unnamed.ActionRegistry.getInstance().clearAll();
		// The connection as the main screen saves it.
		android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("andsmb", android.content.Context.MODE_PRIVATE);
		SambaTestServer.saveConnection(prefs, "c1b");
		dir.mkdirs();
		// small.txt holds 5 bytes and big.txt 5000, so a size sort has one definite order.
		Files.write(new File(SambaTestServer.SHARE_DIR, PREFIX + "small.txt").toPath(), "hello".getBytes());
		Files.write(new File(SambaTestServer.SHARE_DIR, PREFIX + "big.txt").toPath(), new byte[5000]);
		Files.write(new File(dir, "inner.txt").toPath(), "x".getBytes());
	}

	@After
	public void tearDown() {
		// Only entries with this run's prefix are removed; anything else on the share is left as
		// it is.
		deleteAll(SambaTestServer.SHARE_DIR.listFiles());
	}

	private static void deleteAll(File[] files) {
		if (files == null) {
			return;
		}
		for (File f : files) {
			// A match is recursed into before its delete, because File.delete removes only empty
			// folders; a child matches through its parent's prefixed name, for example inner.txt
			// inside the prefixed dir.
			if (f.getName().startsWith(PREFIX) || f.getParentFile().getName().startsWith(PREFIX)) {
				deleteAll(f.listFiles());
				f.delete();
			}
		}
	}

	/** Runs the main looper until the condition holds (the browser's workers run on their own threads). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1200 rounds of 25 ms, about 30 seconds; each round runs queued main-thread work,
		// so results that workers post reach the adapter.
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One last idle and check after the loop, so a condition that turned true during the final
		// sleep still passes, and a real timeout fails as "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	static List<String> names(BrowserActivity a) {
		// The entries are copied before the loop, so the loop reads a snapshot and not the live
		// list.
		EntryAdapter adapter = a.getBrowserAdapter(a.listView, false);
		List<String> names = new ArrayList<>();
		for (Object o : new ArrayList<Object>(adapter.entries)) {
			names.add(((FileEntry) o).getName());
		}
		return names;
	}

	/** Taps the entry with this name (long press selects files and folders). */
	static void tap(BrowserActivity a, String name, boolean longPress) {
		// The index in the adapter's entries serves as both position and id; a name not listed
		// fails the assert instead of clicking position -1.
		int position = names(a).indexOf(name);
		assertTrue(name + " listed", position >= 0);
		if (longPress) {
			// The long-click listener is called directly, with a null view.
			a.listView.getOnItemLongClickListener().onItemLongClick(a.listView, null, position, position);
		} else {
			a.listView.performItemClick(null, position, position);
		}
	}

	/** The icon resource of the named row, as the list shows it. */
	static int icon(BrowserActivity a, String name) {
		// Builds the row for that position from the adapter and reads which drawable resource the
		// icon was created from.
		View row = a.getBrowserAdapter(a.listView, false).getView(names(a).indexOf(name), null, a.listView);
		return shadowOf(((ImageView) row.findViewById(R.id.browser_item_icon)).getDrawable()).getCreatedFromResId();
	}

	static Intent connection(Class<?> cls) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Points the activity at the connection saved under c1b in setUp.
		intent.putExtra("smb_url", "alias://c1b");
		return intent;
	}

	/** Opens the SMB browser on the connection and enters the share. */
	static SMBFileChooserActivity openShare() throws Exception {
		SMBFileChooserActivity a = Robolectric.buildActivity(SMBFileChooserActivity.class, connection(SMBFileChooserActivity.class)).setup().get();
		// The first listing shows the server's shares; after the share is tapped, a file written
		// in setUp shows that its listing has loaded.
		waitFor(() -> names(a).contains(SambaTestServer.SHARE));
		tap(a, SambaTestServer.SHARE, false);
		waitFor(() -> names(a).contains(PREFIX + "small.txt"));
		return a;
	}

	static AlertDialog typeInDialog(String text) {
		// Takes the most recently shown dialog, types into its dialog_edit field and confirms with
		// the positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void listsTheShareEntersAFolderAndComesBack() throws Exception {
		SMBFileChooserActivity a = openShare();
		assertTrue(names(a).containsAll(List.of(PREFIX + "dir", PREFIX + "small.txt", PREFIX + "big.txt")));
		assertEquals(R.drawable.folder32, icon(a, PREFIX + "dir"));
		tap(a, PREFIX + "dir", false);
		waitFor(() -> names(a).contains("inner.txt"));
		// Inside a folder the first row carries the up icon, and the share's own files are no
		// longer listed.
		assertEquals(R.drawable.up32, icon(a, names(a).get(0)));
		assertFalse(names(a).contains(PREFIX + "small.txt"));
		// Back returns to the share listing: small.txt shows again and inner.txt is gone.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> names(a).contains(PREFIX + "small.txt"));
		assertFalse(names(a).contains("inner.txt"));
	}

	@Test
	public void reloadsTheShareOnceBackFromAnUploadOnTheDevice() throws Exception {
		// Kept as a controller, not a bare activity, so the test can stop the same browser and
		// later restart it.
		ActivityController<SMBFileChooserActivity> browser = Robolectric.buildActivity(SMBFileChooserActivity.class, connection(SMBFileChooserActivity.class)).setup();
		SMBFileChooserActivity a = browser.get();
		waitFor(() -> names(a).contains(SambaTestServer.SHARE));
		tap(a, SambaTestServer.SHARE, false);
		waitFor(() -> names(a).contains(PREFIX + "small.txt"));
		// The device toolbar item starts the local browser; pausing and stopping the SMB browser
		// puts it in the background as leaving it would.
		shadowOf(a).clickMenuItem(R.id.toolbar_device);
		browser.pause().stop();
		LocalFileChooserActivity device = Robolectric.buildActivity(LocalFileChooserActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// What the upload leaves on the share; the transfer screen then returns to the device browser.
		Files.write(new File(SambaTestServer.SHARE_DIR, PREFIX + "uploaded.txt").toPath(), "up".getBytes());
		device.onActivityResult(5, Activity.RESULT_OK, null);

		// Restarting and resuming must list the share again, so the newly written file shows, and
		// the registry must keep no pending entry under UPLOAD_TRANSFER_CLASS.
		browser.restart().resume();

		waitFor(() -> names(a).contains(PREFIX + "uploaded.txt"));
		assertEquals(null, unnamed.ActionRegistry.getInstance().pendingBySignature.get(unnamed.ActionRegistry.UPLOAD_TRANSFER_CLASS));
	}

	@Test
	public void makesRenamesAndDeletesAFolder() throws Exception {
		SMBFileChooserActivity a = openShare();
		// Menu item 8 asks for a name; the folder must then be listed and exist as a directory on
		// disk.
		a.onOptionsItemSelected(new RoboMenuItem(8));
		typeInDialog(PREFIX + "new");
		waitFor(() -> names(a).contains(PREFIX + "new"));
		assertTrue(new File(SambaTestServer.SHARE_DIR, PREFIX + "new").isDirectory());

		// Items 3 and 4 act on the selection, so each starts with a long press on the folder.
		tap(a, PREFIX + "new", true);
		a.onOptionsItemSelected(new RoboMenuItem(3));
		typeInDialog(PREFIX + "renamed");
		waitFor(() -> names(a).contains(PREFIX + "renamed"));
		assertFalse(names(a).contains(PREFIX + "new"));
		assertTrue(new File(SambaTestServer.SHARE_DIR, PREFIX + "renamed").isDirectory());

		tap(a, PREFIX + "renamed", true);
		a.onOptionsItemSelected(new RoboMenuItem(4));
		// Waits until the latest dialog either has a positive button to press or is no longer
		// showing, then confirms it.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing() || ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !names(a).contains(PREFIX + "renamed"));
		assertFalse(new File(SambaTestServer.SHARE_DIR, PREFIX + "renamed").exists());
	}

	@Test
	public void sortsBySize() throws Exception {
		SMBFileChooserActivity a = openShare();
		// Item 15 toggles the size order: the first press puts big.txt before small.txt, the
		// second puts it after.
		a.onOptionsItemSelected(new RoboMenuItem(15));
		waitFor(() -> names(a).indexOf(PREFIX + "big.txt") < names(a).indexOf(PREFIX + "small.txt"));
		a.onOptionsItemSelected(new RoboMenuItem(15));
		waitFor(() -> names(a).indexOf(PREFIX + "small.txt") < names(a).indexOf(PREFIX + "big.txt"));
	}

	@Test
	public void opensATextFileThroughTheCache() throws Exception {
		SMBFileChooserActivity a = openShare();
		// The tapped file is the one item 7 acts on; a.selection still holds it when the cache
		// file is checked.
		tap(a, PREFIX + "small.txt", false);
		a.onOptionsItemSelected(new RoboMenuItem(7));
		ShadowActivity.IntentForResult download = shadowOf(a).getNextStartedActivityForResult();
		// The download must be started for result with request code 41 and aim at the transfer
		// screen.
		assertEquals(41, download.requestCode);
		assertEquals(SMBTransferActivity.class.getName(), download.intent.getComponent().getClassName());

		Application app = RuntimeEnvironment.getApplication();
		// The service is built by hand and its binder registered for its component, so the
		// screen's bind reaches it as Android would route it.
		ServiceController<TransferForegroundService> service = Robolectric.buildService(TransferForegroundService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, TransferForegroundService.class), service.get().onBind(null));
		SMBTransferActivity screen = Robolectric.buildActivity(SMBTransferActivity.class, download.intent).setup().get();
		// Delivers the start request the screen sent, with start id 1.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		// Polls for up to 60 seconds, moving the main looper 100 ms per round, until the service
		// marks the run finalized.
		long end = System.currentTimeMillis() + 60000;
		while (!service.get().finalized && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// The cache file is derived from the selected entry; it must hold the five bytes written
		// in setUp.
		File cached = SMBFileChooserActivity.getCacheFile((FileEntry) a.selection.get(0));
		assertEquals("hello", new String(Files.readAllBytes(cached.toPath())));

		// An OK result for the download intent makes the browser open the cached file with
		// ACTION_VIEW as text/plain.
		shadowOf(a).receiveResult(download.intent, Activity.RESULT_OK, null);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertTrue(view.getData().toString().endsWith(PREFIX + "small.txt"));

		// With no download folder chosen before, the cache folder does not stay the download target.
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the transfer label checks the download target; the error dialog it shows is read
		// below.
		a.findViewById(R.id.toolbar_transfer_label_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.toolbar_download_target_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void renameWithNothingSelectedShowsAnError() throws Exception {
		SMBFileChooserActivity a = openShare();
		// With nothing selected, rename must show an error dialog instead of a name prompt; idling
		// first lets the dialog be shown before it is read.
		a.onOptionsItemSelected(new RoboMenuItem(3));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.browser_menu_error_title), shadowOf(error).getTitle().toString());
		assertEquals(a.getString(R.string.browser_menu_selection_onlyone_error), shadowOf(error).getMessage().toString());
	}

	@Test
	public void picksARemoteFolderAndReturnsItsPath() throws Exception {
		// Pick mode takes ACTION_PICK with the alias as data, and the folders_only filter keeps
		// files out of the list.
		Intent intent = connection(PickSMBFileChooserActivity.class);
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(android.net.Uri.parse("alias://c1b"));
		intent.putExtra("smb_internal", "true");
		intent.putExtra("typefilter", "folders_only");
		PickSMBFileChooserActivity a = Robolectric.buildActivity(PickSMBFileChooserActivity.class, intent).setup().get();
		waitFor(() -> names(a).contains(SambaTestServer.SHARE));
		tap(a, SambaTestServer.SHARE, false);
		waitFor(() -> names(a).contains(PREFIX + "dir"));
		assertFalse("folders only", names(a).contains(PREFIX + "small.txt"));
		// A long press selects the folder and open returns it; the result path must end with the
		// share and folder names.
		tap(a, PREFIX + "dir", true);
		a.findViewById(R.id.bottombar_open_button_id).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getData().getPath().endsWith("/" + SambaTestServer.SHARE + "/" + PREFIX + "dir"));
	}
}
