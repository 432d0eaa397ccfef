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

	private static OptionsActivity open() {
		return Robolectric.buildActivity(OptionsActivity.class).setup().get();
	}

	/** Picks a file for the Import (1) or Export (2) menu item. */
	private static void pick(OptionsActivity a, int item, File file) {
		shadowOf(a).clickMenuItem(item);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void savedViewLayoutIsWhatTheBrowserReads() {
		OptionsActivity a = open();
		a.layoutSpinner.setSelection(3);
		a.findViewById(R.id.options_button_apply).performClick();
		assertTrue(a.isFinishing());
		ConnectionSettings browserSettings = new ConnectionSettings();
		browserSettings.load(prefs());
		assertEquals("3", browserSettings.getBrowserLayout());
		assertEquals(3, open().layoutSpinner.getSelectedItemPosition());
	}

	@Test
	public void exportChangeImportBringsOldValueBack() throws Exception {
		prefs().edit().putString("smb.layout", "1").commit();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "andsmb.xml");
		pick(open(), 2, file);
		prefs().edit().putString("smb.layout", "4").commit();
		OptionsActivity a = open();
		pick(a, 1, file);
		assertEquals("1", prefs().getString("smb.layout", null));
		assertTrue(a.isFinishing());
	}

	@Test
	public void importOfAFileThatIsNoExportFails() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
		try (FileWriter w = new FileWriter(file)) {
			w.write("not a settings export");
		}
		OptionsActivity a = open();
		pick(a, 1, file);
		String failed = MessageFormat.format(a.getString(R.string.options_menu_import_failed_label), "");
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(failed));
	}
}
