/*
 * Drives the options screen under Robolectric and checks the results through the preferences file
 * andsmb, read back with ConnectionSettings as the browser would read it. Each open() builds a
 * fresh activity, so a value saved by one screen shows up in the next one only through those
 * preferences. Export and import get their file by answering the picker intent with a file URI
 * through the shadow's activity-result path, so no real chooser has to run.
 */
package alretor.andsmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.text.MessageFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConnectionSettings;

/** Options: save, export and import of the settings. */
@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("andsmb", Context.MODE_PRIVATE);
	}

	/**
	 * setup() runs create, start and resume, so views and the options menu exist before a test
	 * clicks them.
	 */
	private static OptionsActivity open() {
		return Robolectric.buildActivity(OptionsActivity.class).setup().get();
	}

	/** Picks a file for the Import (1) or Export (2) menu item. */
	private static void pick(OptionsActivity a, int item, File file) {
		// The menu click starts a picker intent; receiveResult answers that exact intent with
		// RESULT_OK and the file URI, as if the user had chosen it.
		shadowOf(a).clickMenuItem(item);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void savedViewLayoutIsWhatTheBrowserReads() {
		OptionsActivity a = open();
		// Position 3 must come back as the string "3" from getBrowserLayout, and as position 3 in
		// a newly opened screen.
		a.layoutSpinner.setSelection(3);
		a.findViewById(R.id.options_button_apply).performClick();
		assertTrue(a.isFinishing());
		ConnectionSettings browserSettings = new ConnectionSettings();
		browserSettings.load(prefs());
		assertEquals("3", browserSettings.getBrowserLayout());
		assertEquals(3, open().layoutSpinner.getSelectedItemPosition());
	}

	@Test
	public void exportToANewNameThroughThePickerThenImportRestoresADeletedConnection() throws Exception {
		SambaTestServer.saveConnection(prefs(), "exported");
		// nanoTime makes the folder new on each run, so the export writes a file that did not
		// exist before.
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fresh" + System.nanoTime());
		folder.mkdirs();
		OptionsActivity a = open();
		shadowOf(a).clickMenuItem(2);
		Intent started = shadowOf(a).getNextStartedActivity();
		Intent pick = new Intent(started).setDataAndType(Uri.fromFile(folder), started.getType());
		PickFileChooserActivity picker = Robolectric.buildActivity(PickFileChooserActivity.class, pick).setup().get();
		// Waits until the picker's list is enabled and its current folder is set before pressing
		// open.
		LocalFileChooserActivityTest.waitFor(() -> picker.listView.isEnabled() && picker.currentFolder != null);
		picker.findViewById(R.id.bottombar_open_button_id).performClick();
		shadowOf(a).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		File file = new File(folder, "andsmb.xml");
		assertTrue(file.isFile());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("andsmb.xml"));
		// With the store cleared, only the import can bring the connection back.
		prefs().edit().clear().commit();
		pick(open(), 1, file);
		ConnectionSettings restored = new ConnectionSettings();
		restored.loadAliases(prefs());
		assertTrue(restored.aliases.toString(), restored.aliases.contains("exported"));
	}

	@Test
	public void importOfAFileThatIsNoExportFails() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
		try (FileWriter w = new FileWriter(file)) {
			w.write("not a settings export");
		}
		OptionsActivity a = open();
		pick(a, 1, file);
		// An empty argument leaves only the label's fixed text, so the toast must start with it
		// whatever failure detail follows.
		String failed = MessageFormat.format(a.getString(R.string.options_menu_import_failed_label), "");
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(failed));
	}
}
