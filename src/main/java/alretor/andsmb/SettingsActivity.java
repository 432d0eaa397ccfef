package alretor.andsmb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.MessageFormat;

import alretor.andsmb.client.smbdesign.SMBSettingsActivity;
import alretor.andsmb.modern.TransferForegroundService;
import androidx.core.content.ContextCompat;
import unnamed.SyncRequest;
import unnamed.BuildInfoHelper;
import unnamed.ConnectionSettings;
import unnamed.DebugLog;
import unnamed.DialogClickHandler2;
import unnamed.ItemLongClickListener;

/**
 * Main screen: the list of saved SMB connections. A tap browses a connection's share, a long
 * press offers edit, duplicate, delete and sync; the menu opens a new connection, Options and About.
 */
public class SettingsActivity extends Activity {

	public static final String TAG = "alretor.andsmb.SettingsActivity";

	/**
	 * Value of the "action_id" extra that syncs the connection named by "smb_url" (alias://NAME).
	 */
	public static final int SYNC_ACTION_ID = 1;

	/**
	 * Settings: the global options, the connection list and the last loaded connection.
	 */
	public ConnectionSettings settings = null;

	public ListView listView = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.log(TAG, "onCreate");
		listView = new ListView(this);
		setContentView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openConnection((String) settings.aliases.get(position));
			}
		});
		listView.setOnItemLongClickListener(new ItemLongClickListener(this, 2));
		loadConnections();
		if (!runIntentAction(getIntent()) && settings.tip != null && !settings.tip.equalsIgnoreCase("false")) {
			showTip();
		}
	}

	/**
	 * Load the settings from prefs "andsmb" and list the saved connections.
	 */
	public final void loadConnections() {
		settings = new ConnectionSettings();
		settings.load(getSharedPreferences("andsmb", MODE_PRIVATE));
		listView.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, settings.aliases));
	}

	/**
	 * Save the settings (global options and the loaded connection).
	 */
	public final void saveSettings() {
		settings.save(getSharedPreferences("andsmb", MODE_PRIVATE));
	}

	/**
	 * Browse a connection's share.
	 * @param alias connection name
	 */
	public final void openConnection(String alias) {
		Intent intent = new Intent(this, SMBFileChooserActivity.class);
		intent.putExtra("smb_url", "alias://" + alias);
		startActivity(intent);
	}

	/**
	 * Sync a connection.
	 * @param alias connection name
	 */
	public final void startTransfer(String alias) {
		// "Sync now": the foreground service runs the sync engine (MANUAL_SYNC, source "manual").
		Intent extras = new Intent();
		extras.putExtra("smb_url", "alias://" + alias);
		SyncRequest request = SyncRequest.fromIntent(extras, "manual");
		Intent intent = new Intent(this, TransferForegroundService.class);
		intent.setAction("alretor.andsmb.modern.action.MANUAL_SYNC");
		intent.putExtra("alretor.andsmb.modern.extra.REQUEST_SOURCE", request.source);
		intent.putExtra("alretor.andsmb.modern.extra.SYNC_REQUEST", request);
		ContextCompat.startForegroundService(this, intent);
	}

	/**
	 * Run the action an intent asks for: "action_id" SYNC_ACTION_ID syncs the connection of
	 * "smb_url"; "close_after_action_id" "true" closes the screen afterwards.
	 * @param intent intent
	 * @return true when an action ran
	 */
	public final boolean runIntentAction(Intent intent) {
		String url = intent.getStringExtra("smb_url");
		if (intent.getIntExtra("action_id", -1) != SYNC_ACTION_ID || url == null || !url.startsWith("alias://")) {
			return false;
		}
		String alias = url.substring("alias://".length());
		settings.loadAlias(getSharedPreferences("andsmb", MODE_PRIVATE), alias);
		if (!BuildInfoHelper.isValidConfig(settings)) {
			BuildInfoHelper.showMissingDirectoriesError(this, alias);
		} else if (!new BuildInfoHelper().isAllowed(this, true)) {
			new BuildInfoHelper().showPurchaseDialog(this, false);
		} else {
			startTransfer(alias);
		}
		if ("true".equals(intent.getStringExtra("close_after_action_id"))) {
			finish();
		}
		return true;
	}

	/**
	 * Long-press menu of a connection: edit, duplicate, delete, sync (DialogClickHandler2 kind 5).
	 * @param listener the list's long-click listener
	 * @param position list position
	 */
	public final void showConnectionMenu(ItemLongClickListener listener, int position) {
		String alias = (String) settings.aliases.get(position);
		String[] items = {getString(R.string.browser_menu_edit), getString(R.string.browser_menu_copy), getString(R.string.browser_menu_delete), getString(R.string.settings_sync_button)};
		new AlertDialog.Builder(this).setTitle(alias).setItems(items, new DialogClickHandler2(5, listener, alias)).show();
	}

	/**
	 * Tips dialog; its checkbox turns the tips off (DialogClickHandler2 kind 3).
	 */
	public final void showTip() {
		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(R.string.settings_tip_label);
		view.addView(text);
		CheckBox checkBox = new CheckBox(this);
		checkBox.setId(R.id.tip_checkbox_id);
		checkBox.setText(R.string.settings_tip_checkbox);
		view.addView(checkBox);
		new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.settings_ok_button, new DialogClickHandler2(3, this, view)).show();
	}

	/**
	 * Ask, then delete a connection (DialogClickHandler2 kind 4, SmbWorker kind 4).
	 * @param activity main screen
	 * @param alias connection name
	 */
	public static void deleteAlias(SettingsActivity activity, String alias) {
		new AlertDialog.Builder(activity).setMessage(MessageFormat.format(activity.getString(R.string.settings_remove_confirm), alias))
				.setPositiveButton(R.string.settings_ok_button, new DialogClickHandler2(4, activity, alias))
				.setNegativeButton(R.string.settings_cancel_button, null).show();
	}

	/**
	 * Open a copy of a connection in the editor, which asks for the new name.
	 * @param activity main screen
	 * @param alias connection name
	 */
	public static void duplicateAlias(SettingsActivity activity, String alias) {
		Intent intent = new Intent(activity, SMBSettingsActivity.class);
		intent.putExtra("smb.alias", alias);
		intent.putExtra("smb.copy", "true");
		activity.startActivityForResult(intent, 2);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		BuildInfoHelper.setMenuItemWhite(this, menu.add(0, 1, 0, R.string.menu_new));
		BuildInfoHelper.setMenuItemWhite(this, menu.add(0, 2, 0, R.string.menu_options));
		BuildInfoHelper.setMenuItemWhite(this, menu.add(0, 3, 0, R.string.menu_about));
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				startActivityForResult(new Intent(this, SMBSettingsActivity.class), 2);
				return true;
			case 2:
				startActivityForResult(new Intent(this, OptionsActivity.class), 3);
				return true;
			case 3:
				startActivity(new Intent(this, AboutActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.log(TAG, "onActivityResult: " + requestCode + ":" + resultCode);
		loadConnections();
	}
}
