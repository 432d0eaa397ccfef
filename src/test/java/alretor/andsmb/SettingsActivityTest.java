/*
 * Checks the main screen against preferences written straight into the "andsmb" store, in the key
 * format the connection editor uses. smb.aliases holds the alias list, and each field has its own
 * key of the form field[alias]. Each test builds SettingsActivity over those preferences, then
 * checks the rows, the recorded activity or service starts, or the preferences left after a dialog
 * action.
 */
package alretor.andsmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import alretor.andsmb.modern.TransferForegroundService;
import unnamed.SmbWorker;

/** The main screen: the saved connections, their menu, intent actions and the tips dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("andsmb", Context.MODE_PRIVATE);
	}

	/** Saves two connections the way the editor stores them. */
	private static void saveTwo() {
		// Rows follow the order in smb.aliases, so home is row 0 and office is row 1.
		SharedPreferences.Editor e = prefs().edit().putString("smb.aliases", "home,office").putString("smb.alias", "office");
		for (String a : new String[] {"home", "office"}) {
			e.putString("smb.url[" + a + "]", "smb://127.0.0.1").putString("smb.sharedir[" + a + "]", "share").putString("smb.username[" + a + "]", "smbuser")
					.putString("smb.sync.localdir[" + a + "]", "/sdcard/" + a).putString("smb.sync.remotedir[" + a + "]", "/backup");
		}
		e.commit();
	}

	private static SettingsActivity open(Intent intent) {
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private static int rows(SettingsActivity a) {
		return ((ListView) a.listView).getAdapter().getCount();
	}

	@Test
	public void listsConnectionsTapBrowsesLongPressDeletes() throws Exception {
		saveTwo();
		SettingsActivity a = open(null);
		assertEquals(2, rows(a));
		assertEquals("home", a.listView.getAdapter().getItem(0));
		a.listView.performItemClick(null, 0, 0);
		Intent browse = shadowOf(a).getNextStartedActivity();
		assertEquals(SMBFileChooserActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals("alias://home", browse.getStringExtra("smb_url"));

		// Long-pressing row 1 opens office's menu; item 2 leads to the delete confirmation
		// accepted next.
		a.listView.getOnItemLongClickListener().onItemLongClick(a.listView, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The removal runs on an SmbWorker thread, so each such thread is joined for up to 10 s.
		// The looper is then idled so the list reloads.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof SmbWorker) {
				t.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(a));
		assertEquals("home", prefs().getString("smb.aliases", null));
		// Both the alias list and office's own keys are gone.
		assertEquals(null, prefs().getString("smb.url[office]", null));
	}

	@Test
	public void noSavedConnectionShowsEmptyList() {
		assertEquals(0, rows(open(null)));
	}

	@Test
	public void syncActionIntentSyncsThatConnectionAndCloses() {
		saveTwo();
		// These extras make the screen start a manual sync of home in TransferForegroundService
		// and then finish, with no tap needed.
		Intent intent = new Intent().putExtra("action_id", SettingsActivity.SYNC_ACTION_ID).putExtra("smb_url", "alias://home").putExtra("close_after_action_id", "true");
		SettingsActivity a = open(intent);
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TransferForegroundService.class.getName(), sync.getComponent().getClassName());
		assertEquals("alretor.andsmb.modern.action.MANUAL_SYNC", sync.getAction());
		assertTrue(a.isFinishing());
	}

	@Test
	public void tipsDialogCheckboxTurnsTipsOff() {
		// With smb.tip set to "true" the tips dialog opens on start; ticking its checkbox and
		// pressing OK writes "false".
		prefs().edit().putString("smb.tip", "true").commit();
		open(null);
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) tip.findViewById(R.id.tip_checkbox_id)).setChecked(true);
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("false", prefs().getString("smb.tip", null));
	}
}
