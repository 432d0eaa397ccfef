/*
 * Drives SMBSettingsActivity the way a user reaches it. The main screen's menu, or a row's
 * long-press menu, starts the editor for result, and the editor is built from that recorded
 * intent, filled through its views and saved through its dialogs. back() then hands RESULT_OK to
 * the main screen so its list reloads, and each check loads ConnectionSettings for the alias from
 * the "andsmb" preferences. Dialog steps idle the main looper first, so that work posted by the
 * previous click has run before the latest dialog is taken.
 */
package alretor.andsmb.client.smbdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import alretor.andsmb.PickFileChooserActivity;
import alretor.andsmb.R;
import alretor.andsmb.SettingsActivity;
import unnamed.ConnectionSettings;

/**
 * The connection editor, reached from the main screen as a user would; what it saves is read back
 * through the store's readers, as the SMB browser and the sync engine read it.
 */
@RunWith(RobolectricTestRunner.class)
public class SMBSettingsActivityTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("andsmb", Context.MODE_PRIVATE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes whichever alert dialog was shown last, after idling, so each call follows the most
	 * recent step.
	 */
	private static AlertDialog dialog() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The editor the main screen started last. */
	private static SMBSettingsActivity editor(SettingsActivity main) {
		// Robolectric only records the start, so the editor is built from the intent the main
		// screen passed to startActivityForResult.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SMBSettingsActivity.class, intent).setup().get();
	}

	/** Closes the editor and returns to the main screen, which reloads its list. */
	private static void back(SettingsActivity main, Activity editor) {
		// Delivers RESULT_OK for the editor's intent to the main screen, which reloads its list
		// from the preferences.
		shadowOf(main).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
		idle();
	}

	private static SettingsActivity mainScreen() {
		// Turns tips off so the tips dialog does not open on the main screen and become the dialog
		// that dialog() returns.
		prefs().edit().putString("smb.tip", "false").commit();
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** Long-press menu item of a listed connection (0 edit, 1 duplicate, 2 delete). */
	private static void longPress(SettingsActivity main, int position, int item) {
		ListView list = main.listView;
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	private static SMBSettingsActivity add(SettingsActivity main, String name) {
		// Menu item 1 starts the editor for a new connection.
		shadowOf(main).clickMenuItem(1);
		SMBSettingsActivity a = editor(main);
		type(a, R.id.ftp_host, "127.0.0.1");
		type(a, R.id.smb_settings_share, "share");
		type(a, R.id.ftp_username, "smbuser");
		type(a, R.id.ftp_password, "smbpass");
		// This save asks for a name in a dialog. The first OK accepts the name and the second
		// closes the dialog that follows.
		a.findViewById(R.id.ftp_settings_button_save).performClick();
		((EditText) dialog().findViewById(R.id.dialog_edit)).setText(name);
		ok();
		ok();
		back(main, a);
		return a;
	}

	@Test
	public void addConnectionIsListed() {
		SettingsActivity main = mainScreen();
		assertTrue(add(main, "home").isFinishing());
		// The list reloaded by back() shows the new alias, and its host, share and username read
		// back as entered.
		assertEquals(1, main.listView.getAdapter().getCount());
		assertEquals("home", main.listView.getAdapter().getItem(0));
		ConnectionSettings read = new ConnectionSettings();
		read.load(prefs(), "home");
		assertEquals("127.0.0.1", read.host);
		assertEquals("share", read.share);
		assertEquals("smbuser", read.username);
	}

	@Test
	public void editedValuesShowWhenReopened() {
		SettingsActivity main = mainScreen();
		add(main, "office");
		longPress(main, 0, 0);
		SMBSettingsActivity a = editor(main);
		// A connection saved by add() reopens with the protocol spinner at position 1.
		assertEquals(1, ((Spinner) a.findViewById(R.id.smb_protocol)).getSelectedItemPosition());
		type(a, R.id.ftp_username, "other");
		((Spinner) a.findViewById(R.id.smb_protocol)).setSelection(0);
		((CheckBox) a.findViewById(R.id.smb_settings_anonymous_id)).setChecked(true);
		// This save button needs a single OK, unlike the first one.
		a.findViewById(R.id.ftp_settings_button_save2).performClick();
		ok();
		back(main, a);

		longPress(main, 0, 0);
		SMBSettingsActivity b = editor(main);
		assertEquals("127.0.0.1", ((EditText) b.findViewById(R.id.ftp_host)).getText().toString());
		assertEquals("other", ((EditText) b.findViewById(R.id.ftp_username)).getText().toString());
		assertEquals(0, ((Spinner) b.findViewById(R.id.smb_protocol)).getSelectedItemPosition());
		assertTrue(((CheckBox) b.findViewById(R.id.smb_settings_anonymous_id)).isChecked());
		// What SMBFileChooserActivity and the transfers read:
		ConnectionSettings read = new ConnectionSettings();
		read.load(prefs(), "office");
		// Position 0 of the protocol spinner is stored as an empty impl, and the ticked anonymous
		// box as "true". The list still holds one row, so the edit added no alias.
		assertEquals("true", read.anonymous);
		assertEquals("", read.impl);
		assertEquals(1, main.listView.getAdapter().getCount());
	}

	@Test
	public void duplicateThenDeleteTheCopy() throws Exception {
		SettingsActivity main = mainScreen();
		add(main, "orig");
		// Long-press item 1 duplicates: the editor opens filled with orig's values, so saving
		// under a new name copies them, the password included.
		longPress(main, 0, 1);
		SMBSettingsActivity copy = editor(main);
		copy.findViewById(R.id.ftp_settings_button_save).performClick();
		((EditText) dialog().findViewById(R.id.dialog_edit)).setText("dup");
		ok();
		ok();
		back(main, copy);
		assertEquals(2, main.listView.getAdapter().getCount());
		ConnectionSettings read = new ConnectionSettings();
		read.load(prefs(), "dup");
		assertEquals("smbpass", read.password);

		// Item 2 on row 1 deletes dup after one OK.
		longPress(main, 1, 2);
		ok();
		// The removal finishes off the main thread, so this polls up to 100 times at 50 ms (5 s in
		// all) until smb.aliases no longer mentions dup.
		for (int i = 0; i < 100 && prefs().getString("smb.aliases", "").contains("dup"); i++) {
			Thread.sleep(50);
		}
		idle();
		// No key of the form field[dup] may remain, and only orig stays in the alias list.
		for (String key : prefs().getAll().keySet()) {
			assertFalse(key, key.endsWith("[dup]"));
		}
		assertEquals("orig", prefs().getString("smb.aliases", ""));
	}

	@Test
	public void emptyHostShowsUrlErrorAndSavesNothing() {
		SettingsActivity main = mainScreen();
		shadowOf(main).clickMenuItem(1);
		SMBSettingsActivity a = editor(main);
		type(a, R.id.smb_settings_share, "share");
		a.findViewById(R.id.ftp_settings_button_save).performClick();
		// With no host, the save shows the URL error at once and no alias is stored.
		assertEquals(a.getString(R.string.ftp_settings_url_error), shadowOf(dialog()).getMessage().toString());
		assertEquals("", prefs().getString("smb.aliases", ""));
	}

	@Test
	public void smbjWithoutShareFailsToSave() {
		SettingsActivity main = mainScreen();
		shadowOf(main).clickMenuItem(1);
		SMBSettingsActivity a = editor(main);
		type(a, R.id.ftp_host, "127.0.0.1");
		a.findViewById(R.id.ftp_settings_button_save).performClick();
		// With the host set but no share, confirming the first dialog ends in the save error
		// message.
		ok();
		assertEquals(a.getString(R.string.ftp_settings_alert_error), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void scheduleAndHourAreSavedForTheScheduler() {
		SettingsActivity main = mainScreen();
		add(main, "sched");
		longPress(main, 0, 0);
		SMBSettingsActivity a = editor(main);
		type(a, R.id.sync_settings_localdir_path_id, "/tmp");
		type(a, R.id.sync_settings_remotedir_path_id, "/r");
		// The schedule field opens a choice dialog. Item 2 there, then item 3 in the dialog that
		// follows, give daily at 03:00, stored as "daily" and "3".
		a.findViewById(R.id.sync_schedule).performClick();
		shadowOf(dialog()).clickOnItem(2);
		shadowOf(dialog()).clickOnItem(3);
		idle();
		assertTrue(((TextView) a.findViewById(R.id.sync_schedule)).getText().toString().endsWith("03:00"));
		a.findViewById(R.id.ftp_settings_button_save3).performClick();
		ok();

		ConnectionSettings read = new ConnectionSettings();
		read.load(prefs(), "sched");
		assertEquals("daily", read.syncSchedule);
		assertEquals("3", read.syncInterval);
		// profileIds over these preferences then includes sched, the check the test makes for the
		// scheduler.
		assertTrue(read.profileIds(prefs(), a, false).contains("sched"));
	}

	@Test
	public void localSyncFolderPickIsSavedForTheSyncEngine() {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a2sync");
		dir.mkdirs();
		SettingsActivity main = mainScreen();
		add(main, "sync");
		longPress(main, 0, 0);
		SMBSettingsActivity a = editor(main);
		// The browse button starts PickFileChooserActivity for result with request code 7.
		a.findViewById(R.id.sync_settings_localdir_browseinternal_id).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(7, pick.requestCode);
		assertEquals(PickFileChooserActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Returning a file Uri for the folder fills the local path field with that folder's
		// absolute path.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dir)));
		assertEquals(dir.getAbsolutePath(), ((TextView) a.findViewById(R.id.sync_settings_localdir_path_id)).getText().toString());
		type(a, R.id.sync_settings_remotedir_path_id, "/sync");
		a.findViewById(R.id.ftp_settings_button_save3).performClick();
		ok();

		// What the sync engine reads (SyncService.initSync loads the alias and reads these):
		ConnectionSettings read = new ConnectionSettings();
		read.load(prefs(), "sync");
		assertEquals(dir.getAbsolutePath(), read.syncLocalDir);
		assertEquals("/sync", read.syncRemoteDir);
		// Saving with both sync folders set also adds the alias to syncAliases.
		assertTrue(read.syncAliases.contains("sync"));
	}
}
