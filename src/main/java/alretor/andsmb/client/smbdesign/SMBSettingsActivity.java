/*
 * Edits one stored SMB connection profile on three tabs: basic, advanced and sync. onCreate builds
 * the spinners and the schedule dialog and hands the buttons to listener objects. It then loads a
 * ConnectionSettings from the "andsmb" preferences under the "smb.alias" extra, or under a new
 * timestamp alias, and copies its fields into the views. Pick results come back through
 * onActivityResult, which writes the chosen path into the field matching the request code. Saving
 * reads every view back into the same shared settings object, persists it, and may notify the
 * widget provider.
 */
package alretor.andsmb.client.smbdesign;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;

import alretor.andsmb.PickSMBFileChooserActivity;
import alretor.andsmb.R;

import unnamed.ActionClickListener;
import unnamed.BrowseClickListener;
import unnamed.BuildInfoHelper;
import unnamed.BuildVersion;
import unnamed.ConnectionSettings;
import unnamed.DebugLog;
import unnamed.DialogClickHandler;
import unnamed.DialogClickHandler2;
import unnamed.DismissListener;
import unnamed.DocumentFileItem;
import unnamed.MediaFileUtils;
import unnamed.AnonymousCheckListener;
import unnamed.ProtocolSelectListener;
import unnamed.SaveClickListener;
import unnamed.SaveConfirmListener;
import unnamed.SyncScheduleAdapter;

public class SMBSettingsActivity extends Activity {
	
	/**
	 * Used as the log tag by every log call in this activity.
	 */
	public static final String MODULE_ID = "alretor.andsmb.client.smbdesign.SMBSettingsActivity";
	
	/**
	 * Request codes for pick results; onActivityResult tells the pickers apart only by these
	 * values, so each must stay distinct from the others.
	 */
	private static final int PICK_KEY_SMB = 5;
	private static final int PICK_PRINTER_SMB = 6;
	private static final int PICK_LOCALDIR_FTP_SMB = 7;
	private static final int PICK_LOCALDIR_FTP_EXTERNAL = 12;
	private static final int PICK_REMOTEDIR_FTP_SMB = 8;
	private static final int PICK_EXTERNAL_SMB = 9;
	
	private static final int PICK_REMOTEDIR_FTP_EXTERNAL = 11;
	private static final int PICK_REMOTEDIR_FTP_SMB_NEW = 10;

	/**
	 * Both getSharedPreferences calls use this mode with the name "andsmb", so a profile is loaded
	 * from the same store that saveSettings writes to.
	 */
	public static final int DEFAULT_MODE = Activity.MODE_PRIVATE;

	// Connection settings:
	public ConnectionSettings settings = null;

	// List of charsets:
	public ArrayAdapter charsetAdapter = null;
	/**
	 * On load, the stored encoding selects the first entry that starts with it, and on save the
	 * selected text is passed whole to setCharset.
	 */
	public Spinner charsetSpinner = null;

	// Conn timeouts:
	public ArrayAdapter connTimeoutAdapter = null;
	/**
	 * Selected by exact text match on load and saved as the selected item text.
	 */
	public Spinner connTimeoutSpinner = null;

	// Retries:
	public ArrayAdapter retryAdapter = null;
	/**
	 * Spinner positions double as keys of ConnectionSettings.retryValues, both when filling the
	 * adapter order and when saving.
	 */
	public Spinner retrySpinner = null;

	// Sync type:
	public ArrayAdapter syncTypeAdapter = null;
	/**
	 * Positions are used as keys into ConnectionSettings.syncTypeValues by saveSettings and
	 * saveWithLocalDirCheck.
	 */
	public Spinner syncTypeSpinner = null;

	// SMB protocol type:
	public ArrayAdapter smbProtocolAdapter = null;
	/**
	 * Position 1 means the SMBJ implementation, and any other position is saved as an empty impl.
	 */
	public Spinner smbProtocolSpinner = null;

	// Sync schedule:
	public SyncScheduleAdapter syncScheduleAdapter = null;
	/**
	 * Single-choice dialog over syncScheduleAdapter, created once in onCreate and also stored on
	 * the adapter.
	 */
	public AlertDialog syncScheduleDialog = null;
	/**
	 * Opens the schedule dialog through ActionClickListener, and the adapter also holds it so it
	 * can update the button.
	 */
	public Button syncScheduleButton = null;

	// Builds the intent that opens the SMB folder chooser for the current connection settings.
	public static Intent buildRemoteDirPickIntent(SMBSettingsActivity activity) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		// The URL carries only host and port; the share travels separately as the "smb_share"
		// extra.
		String url = activity.buildSmbUrl();
		// The toast appears as soon as the intent is built, before any caller starts the chooser.
		Toast.makeText(activity, activity.getString(R.string.sync_settings_remotedir_info), Toast.LENGTH_SHORT).show();
		String username = ((EditText) activity.findViewById(R.id.ftp_username)).getText().toString();
		String password = ((EditText) activity.findViewById(R.id.ftp_password)).getText().toString();
		String domain = ((EditText) activity.findViewById(R.id.ftp_domain)).getText().toString();
		String share = ((EditText) activity.findViewById(R.id.smb_settings_share)).getText().toString();
		intent.setData(Uri.parse(url));
		// Anonymous mode replaces the typed credentials with "guest" and empty password and domain
		// in the intent only, so the text fields keep what the user typed.
		if (((CheckBox) activity.findViewById(R.id.smb_settings_anonymous_id)).isChecked()) {
			password = "";
			username = "guest";
			domain = "";
		}
		// Without this extra the chooser gets no "smb_impl" at all, rather than an explicit
		// non-SMBJ value.
		if (activity.smbProtocolSpinner.getSelectedItemPosition() == 1) {
			intent.putExtra("smb_impl", "SMBJ");
		}
		intent.putExtra("smb_username", username);
		intent.putExtra("smb_password", password);
		intent.putExtra("smb_domain", domain);
		intent.putExtra("smb_share", share);
		intent.putExtra("explorer_title", activity.getString(R.string.sync_settings_remotedir_title));
		intent.putExtra("browser_list_background_color", "99000000");
		intent.putExtra("smb_internal", "true");
		intent.putExtra("typefilter", "folders_only");
		// The explicit class name means only PickSMBFileChooserActivity receives this ACTION_PICK
		// intent.
		intent.setClassName(activity, PickSMBFileChooserActivity.class.getName());
		return intent;
	}

	public final String buildSmbUrl() {
		String host = ((EditText) this.findViewById(R.id.ftp_host)).getText().toString();
		String url = "smb://";
		if (host != null) {
			url += host;
		}
		String port = ((EditText) this.findViewById(R.id.ftp_port)).getText().toString().trim();
		int portInt = -1;
		try {
			if (port != null && port.length() > 0) {
				portInt = Integer.parseInt(port);
			}
		} catch (NumberFormatException e) {
			Log.d(SMBSettingsActivity.MODULE_ID, e.getMessage(), e);
		}
		if (portInt > 0) {
			url += ":" + portInt;
		}
		return url;
	}

	/**
	 * Plain informational dialog with one OK button; it is used here when a URL cannot be parsed.
	 */
	public final void showMessageDialog(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.browser_menu_ok, new DismissListener(21));
		dialog.show();
	}

	/**
	 * Prompts for the name a connection is saved under, prefilled with the host parsed from
	 * buildSmbUrl. If settings.urlParser returns null, an error dialog is shown instead and no
	 * save prompt appears. DialogClickHandler2 is given the EditText so it can read whatever name
	 * is in it when OK is pressed. This needs settings to have been created in onCreate.
	 */
	public final void showSaveUrlDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		View dialog_el = factory.inflate(R.layout.singletext_dialog, null);
		((TextView) dialog_el.findViewById(R.id.dialog_text)).setText(getString(R.string.ftp_settings_save_label));
		EditText name = (EditText) dialog_el.findViewById(R.id.dialog_edit);
		String url = buildSmbUrl();
		URL parsedURL = settings.urlParser.parseUrl(url);
		if (parsedURL != null) {
			name.setText(parsedURL.getHost());
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(null);
			dialog.setTitle(null);
			dialog.setView(dialog_el);
			dialog.setPositiveButton(R.string.ftp_settings_alert_ok, new DialogClickHandler2(2, this, name));
			dialog.show();
		} else {
			showMessageDialog(this.getString(R.string.ftp_settings_save_button), this.getString(R.string.ftp_settings_url_error));
		}
	}

	public final void saveWithLocalDirCheck(String reports) {
		// Both paths are lowercased, so "/mnt/SDCard/" becomes "/mnt/sdcard/" and matches the
		// "sdcard/" suffix test below.
		String localdir = ((EditText) this.findViewById(R.id.sync_settings_localdir_path_id)).getText().toString().toLowerCase();
		String remotedir = ((EditText) this.findViewById(R.id.sync_settings_remotedir_path_id)).getText().toString().toLowerCase();
		boolean discrepancies = ((CheckBox) this.findViewById(R.id.sync_settings_discrepancies_id)).isChecked();
		String syncTypeValue = ConnectionSettings.syncTypeValues.get(this.syncTypeSpinner.getSelectedItemPosition());
		// All four conditions must hold for the warning: local path ending in sdcard or sdcard/, a
		// non-empty remote path, discrepancies checked, and sync type "mirrorremote". If any one
		// fails, the settings are saved directly.
		if ((localdir.endsWith("sdcard") || localdir.endsWith("sdcard/")) && remotedir != null && remotedir.length() > 0 && discrepancies && syncTypeValue.equals("mirrorremote")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.ftp_settings_save_button);
			dialog.setMessage(MessageFormat.format(this.getString(R.string.sync_settings_localdir_forbidden), "sdcard"));
			// The warning's OK button hands the same reports value on to SaveConfirmListener with
			// code 0.
			dialog.setPositiveButton(R.string.ftp_settings_alert_ok, new SaveConfirmListener(this, reports, 0));
			dialog.show();
		} else {
			saveSettings(reports);
		}

	}

	/**
	 * Shows a local path in the FTP local-dir field and its label through
	 * BuildInfoHelper.resolvePath; callers in this class ignore the returned item.
	 */
	public final DocumentFileItem setFtpLocalDir(String localDir) {
		return BuildInfoHelper.resolvePath(localDir, this, this.findViewById(R.id.ftp_local_dir),
				this.findViewById(R.id.ftp_local_dir_label_id), false);
	}
	/**
	 * Same as setFtpLocalDir but for the sync local-dir field and label, passing true instead of
	 * false as the last argument.
	 */
	public final DocumentFileItem setSyncLocalDir(String localDir) {
		return BuildInfoHelper.resolvePath(localDir, this, this.findViewById(R.id.sync_settings_localdir_path_id),
				this.findViewById(R.id.sync_settings_localdir_path_label_id), true);
	}
	/**
	 * Copies every view into the shared settings object, persists it, then shows a success or
	 * error dialog. The result is success only when settings exists, setUrl accepted the URL, SMBJ
	 * has a non-empty share, and save returned true. The preferences write and the widget
	 * broadcast still happen when the URL is rejected, so a failed dialog does not mean nothing
	 * was stored.
	 */
	public final void saveSettings(String reportsPath) {
		boolean result = false;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		if (settings != null) {
			settings.reportsPath = reportsPath;
			// The name typed in the save prompt is the alias the connection is stored under.
			settings.alias = reportsPath;
			// The URL is set before the other fields, and urlValid may still be cleared later by
			// the SMBJ share check.
			boolean urlValid = settings.setUrl(buildSmbUrl());
			EditText username = (EditText) this.findViewById(R.id.ftp_username);
			settings.username = username.getText().toString();
			EditText password = (EditText) this.findViewById(R.id.ftp_password);
			settings.password = password.getText().toString();
			EditText domain = (EditText) this.findViewById(R.id.ftp_domain);
			settings.domain = domain.getText().toString();
			CheckBox anonymousCB = (CheckBox) this.findViewById(R.id.smb_settings_anonymous_id);
			// Flags are stored as the strings "true" and "false", which onCreate reads back with
			// equalsIgnoreCase.
			if (anonymousCB.isChecked()) {
				settings.anonymous = "true";
			} else {
				settings.anonymous = "false";
			}
			CheckBox preservetimeCB = (CheckBox) this.findViewById(R.id.smb_settings_preservelastmodified_id);
			if (preservetimeCB.isChecked()) {
				settings.preserveLastModified = "true";
			} else {
				settings.preserveLastModified = "false";
			}
			EditText localDir = (EditText) this.findViewById(R.id.ftp_local_dir);
			settings.ftpLocalDir = localDir.getText().toString();
			EditText remoteDir = (EditText) this.findViewById(R.id.ftp_remote_dir);
			settings.ftpRemoteDir = remoteDir.getText().toString();
			// This is the same view as charsetSpinner, looked up again by id.
			Spinner charset = (Spinner) this.findViewById(R.id.ftp_charset);
			String charsetStr = (String) charset.getSelectedItem();
			settings.setCharset(charsetStr);
			String connTimeoutStr = (String) this.connTimeoutSpinner.getSelectedItem();
			settings.connTimeout = connTimeoutStr;
			EditText printerPath = (EditText) this.findViewById(R.id.smb_setting_printer_path);
			settings.printerPath = printerPath.getText().toString();

			EditText keyPathET = (EditText) this.findViewById(R.id.ftp_setting_key_path);
			settings.keyPath = keyPathET.getText().toString();

			EditText wins = (EditText) this.findViewById(R.id.smb_settings_wins);
			settings.wins = wins.getText().toString();
			EditText baddr = (EditText) this.findViewById(R.id.smb_settings_baddr);
			settings.baddr = baddr.getText().toString();

			// The spinner position is used as a retryValues key; if no value is found, the
			// previously loaded retry stays in settings.
			String retryStr = ConnectionSettings.retryValues.get(this.retrySpinner.getSelectedItemPosition());
			if (retryStr != null) {
				settings.retry = retryStr;
			}

			EditText share = (EditText) this.findViewById(R.id.smb_settings_share);
			settings.share = share.getText().toString();

			int smbImplIdx = this.smbProtocolSpinner.getSelectedItemPosition();
			// SMBJ needs a share, so for example SMBJ with share "" clears urlValid and ends in
			// the error dialog.
			if (smbImplIdx == 1) {
				settings.impl = "SMBJ";
				if (settings.share == null || settings.share.length() == 0) {
					urlValid = false;
				}
			} else {
				settings.impl = "";
			}

			String syncTypeStr = ConnectionSettings.syncTypeValues.get(this.syncTypeSpinner.getSelectedItemPosition());
			if (syncTypeStr != null) {
				settings.syncMode = syncTypeStr;
			}
			// The schedule index maps through syncScheduleValues, and an interval of -1 (nothing
			// chosen) is stored as "". For example, interval 3 is stored as "3".
			if (this.syncScheduleAdapter != null) {
				String syncScheduleStr = ConnectionSettings.syncScheduleValues.get(this.syncScheduleAdapter.selectedSchedule);
				if (syncScheduleStr != null) {
					settings.syncSchedule = syncScheduleStr;
				}
				int syncInterval = this.syncScheduleAdapter.selectedInterval;
				if (syncInterval >= 0) {
					settings.syncInterval = String.valueOf(syncInterval);
				} else {
					settings.syncInterval = "";
				}
			}

			EditText syncLocalDir = (EditText) this.findViewById(R.id.sync_settings_localdir_path_id);
			settings.syncLocalDir = syncLocalDir.getText().toString();
			EditText syncRemoteDir = (EditText) this.findViewById(R.id.sync_settings_remotedir_path_id);
			settings.syncRemoteDir = syncRemoteDir.getText().toString();

			CheckBox includeDirectoriesCB = (CheckBox) this.findViewById(R.id.sync_settings_includedirectories_id);
			if (includeDirectoriesCB.isChecked()) {
				settings.includeDirectories = "true";
			} else {
				settings.includeDirectories = "false";
			}

			CheckBox discrepanciesCB = (CheckBox) this.findViewById(R.id.sync_settings_discrepancies_id);
			if (discrepanciesCB.isChecked()) {
				settings.discrepancies = "true";
			} else {
				settings.discrepancies = "false";
			}

			CheckBox networkCB = (CheckBox) this.findViewById(R.id.sync_settings_network_connectivity_id);
			if (networkCB.isChecked()) {
				// Only a checked box stores "wifi"; onCreate checks the box only when the stored
				// value equals "wifi".
				settings.networkCondition = "wifi";
			} else {
				settings.networkCondition = "";
			}
			SharedPreferences prefs = this.getSharedPreferences("andsmb", DEFAULT_MODE);
			// All fields must be written before this call, since save persists the object as it
			// stands now.
			boolean saved = settings.save(prefs);

			// Only profiles bound to a widget trigger the sync broadcast, and it is sent whether
			// or not the URL was valid.
			if (settings.widgetId != null && settings.widgetId.length() > 0) {
				// Schedule synchronization job:
				Intent syncIntent = new Intent("alretor.andsmb.SyncService.action.SYNC_CONFIGURATION");
				// Explicit, so that the manifest-declared widget provider receives it.
				syncIntent.setClass(this, alretor.andsmb.widget.SyncMediumAppWidgetProvider.class);
				Date syncTimeStamp = new Date(System.currentTimeMillis());
				// The current time is formatted in the default locale; the reports path rides
				// along under "reports".
				syncIntent.putExtra("reportsdate", syncTimeStamp.toLocaleString());
				syncIntent.putExtra("reports", reportsPath);
				this.sendBroadcast(syncIntent);
			}
			// A rejected URL turns the result false even when the preferences write succeeded.
			if (urlValid) {
				result = saved;
			}
		}

		if (result) {

			alert.setTitle(R.string.ftp_settings_save_button);
			alert.setMessage(R.string.ftp_settings_alert_success);
			alert.setPositiveButton(R.string.ftp_settings_alert_ok, new SaveConfirmListener(this, reportsPath, 1));
		} else {
			alert.setTitle(R.string.ftp_settings_save_button);
			alert.setMessage(R.string.ftp_settings_alert_error);
			alert.setPositiveButton(R.string.ftp_settings_alert_ok, new DismissListener(20));
		}
		alert.show();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.log(SMBSettingsActivity.MODULE_ID, "onActivityResult");
		// The key file path goes into the key path field.
		if (requestCode == PICK_KEY_SMB) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String mime = data.getType();

				Log.i(SMBSettingsActivity.MODULE_ID, "Pick completed: " + uri + " " + mime);
				if (uri != null) {
					String uriStr = uri.toString();
					// The scheme check is case-insensitive, but URI.create receives the original
					// string.
					if (uriStr.toLowerCase().startsWith("file://")) {
						File key = new File(URI.create(uriStr));
						uriStr = key.getAbsolutePath();
					}
					((TextView) this.findViewById(R.id.ftp_setting_key_path)).setText(uriStr);
				}
			} else {
				Log.i(SMBSettingsActivity.MODULE_ID, "Back from pick with cancel status");
			}

		} else if (requestCode == PICK_PRINTER_SMB) {
			// The printer path is stored as URI text with no file conversion.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				Log.i(SMBSettingsActivity.MODULE_ID, "Pick SMB completed: " + uri);

				if (uri != null) {
					String uriStr = uri.toString();
					((TextView) this.findViewById(R.id.smb_setting_printer_path)).setText(uriStr);
				}
			} else {
				Log.i(SMBSettingsActivity.MODULE_ID, "Back from pick with cancel status");
			}

		} else if (requestCode == PICK_EXTERNAL_SMB) {
			// This result fills the FTP local directory through setFtpLocalDir.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String mime = data.getType();

				Log.i(SMBSettingsActivity.MODULE_ID, "Local SMB pick completed: " + uri + " " + mime);
				if (uri != null) {
					String uriStr = uri.toString();
					if (uriStr.toLowerCase().startsWith("file://")) {
						File localDir = new File(URI.create(uriStr));
						uriStr = localDir.getAbsolutePath();
					}

					this.setFtpLocalDir(uriStr);
				}
			} else {
				Log.i(SMBSettingsActivity.MODULE_ID, "Back from SMB localdir pick with cancel status");
			}

		} else if (requestCode == PICK_LOCALDIR_FTP_SMB) {
			// Despite the FTP name, this result fills the sync local directory through
			// setSyncLocalDir.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String mime = data.getType();

				Log.i(SMBSettingsActivity.MODULE_ID, "Local pick completed: " + uri + " " + mime);
				if (uri != null) {
					String uriStr = uri.toString();
					if (uriStr.toLowerCase().startsWith("file://")) {
						File localDir = new File(URI.create(uriStr));
						uriStr = localDir.getAbsolutePath();
					}
					this.setSyncLocalDir(uriStr);
				}
			} else {
				Log.i(SMBSettingsActivity.MODULE_ID, "Back from localdir pick with cancel status");
			}

		} else if (requestCode == PICK_REMOTEDIR_FTP_SMB) {
			// This result fills the sync remote directory field.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String mime = data.getType();

				Log.i(SMBSettingsActivity.MODULE_ID, "Remote pick completed: " + uri + " " + mime);

				if (uri != null) {
					String uriStr = uri.toString();
					if (uriStr.toLowerCase().startsWith("file://")) {
						File remoteDir = new File(URI.create(uriStr));
						uriStr = remoteDir.getAbsolutePath();
					}
					((TextView) this.findViewById(R.id.sync_settings_remotedir_path_id)).setText(uriStr);
				}
			} else {
				Log.i(SMBSettingsActivity.MODULE_ID, "Back from localdir pick with cancel status");
			}

		} else if (requestCode == PICK_REMOTEDIR_FTP_SMB_NEW) {
			// This result fills the connection's remote directory field (ftp_remote_dir).
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String mime = data.getType();

				Log.i(SMBSettingsActivity.MODULE_ID, "Remote pick completed: " + uri + " " + mime);

				if (uri != null) {
					String uriStr = uri.toString();
					if (uriStr.toLowerCase().startsWith("file://")) {
						File remoteDir = new File(URI.create(uriStr));
						uriStr = remoteDir.getAbsolutePath();
					}
					((TextView) this.findViewById(R.id.ftp_remote_dir)).setText(uriStr);
				}
			} else {
				Log.i(SMBSettingsActivity.MODULE_ID, "Back from remotedir pick with cancel status");
			}

		} else if (requestCode == PICK_REMOTEDIR_FTP_EXTERNAL) {
			// The external pick result fills the FTP local directory with the URI text unchanged.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				Log.i(SMBSettingsActivity.MODULE_ID, "External pick completed: " + uri);
				// From API 21 on, permission on the picked URI is taken through MediaFileUtils
				// before the URI is stored; below that, it is stored as is.
				if (BuildVersion.sdkVersion >= 21) {
					MediaFileUtils.takeUriPermission(this, uri);
				}
				this.setFtpLocalDir(uri.toString());
			} else {
				Log.i(SMBSettingsActivity.MODULE_ID, "Back from externaldir pick with cancel status");
			}

		} else if (requestCode == PICK_LOCALDIR_FTP_EXTERNAL) {
			// Like the case above, but it fills the sync local directory.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				Log.i(SMBSettingsActivity.MODULE_ID, "External pick completed: " + uri);
				if (BuildVersion.sdkVersion >= 21) {
					MediaFileUtils.takeUriPermission(this, uri);
				}
				this.setSyncLocalDir(uri.toString());
			} else {
				Log.i(SMBSettingsActivity.MODULE_ID, "Back from externaldir pick with cancel status");
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Builds the UI, loads the profile named by the "smb.alias" extra, fills every view from
		// it, and then adds the tabs. Adapters must exist before the loaded values select spinner
		// positions, and the schedule dialog must exist before its selection is restored.
		super.onCreate(savedInstanceState);
		DebugLog.log(SMBSettingsActivity.MODULE_ID, "onCreate");

		// The layout must be set before any findViewById below, or every lookup returns null.
		this.setContentView(R.layout.smbsettings);
		TabHost tabs = null;

		this.setTitle(this.getString(R.string.ftp_settings_title_label));
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Makes the window fill the screen in both directions.
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);

		tabs = (TabHost) this.findViewById(R.id.ftp_tabhost);
		// A TabHost taken from a layout needs setup() before tabs can be added near the end of
		// this method.
		tabs.setup();

		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			// The up arrow enabled here is handled in onOptionsItemSelected by finishing.
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowTitleEnabled(true);
		}

		setTitle(R.string.ftp_settings_title_label);

		charsetSpinner = (Spinner) findViewById(R.id.ftp_charset);
		charsetAdapter = ArrayAdapter.createFromResource(this, R.array.ftp_charsets, android.R.layout.simple_spinner_item);
		charsetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		charsetSpinner.setAdapter(charsetAdapter);

		retrySpinner = (Spinner) findViewById(R.id.ftp_retry);
		retryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		retryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String retryStr = null;
		String retryLabel = null;
		// Labels are added in retryValues iteration order, and saveSettings maps a position back
		// with retryValues.get(position), so the keys must run 0, 1, 2 and so on in that order. A
		// value "0" gets the disabled label; for example "3" is formatted with "3" and "20".
		for (Integer iRetry : ConnectionSettings.retryValues.keySet()) {
			retryStr = ConnectionSettings.retryValues.get(iRetry);
			if (retryStr.equalsIgnoreCase("0")) {
				retryLabel = this.getString(R.string.smb_settings_retry_disabled);
			} else {
				retryLabel = MessageFormat.format(this.getString(R.string.smb_settings_retry_value), retryStr, "20");
			}
			retryAdapter.add(retryLabel);
		}// endfor
		retrySpinner.setAdapter(retryAdapter);

		// Sync type:
		syncTypeSpinner = (Spinner) findViewById(R.id.sync_type);
		// The sync type entries come from a resource array, and their positions are used as
		// syncTypeValues keys.
		syncTypeAdapter = ArrayAdapter.createFromResource(this, R.array.sync_types, android.R.layout.simple_spinner_item);
		syncTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		syncTypeSpinner.setAdapter(syncTypeAdapter);

		// SMB protocol:
		smbProtocolSpinner = (Spinner) findViewById(R.id.smb_protocol);
		smbProtocolAdapter = ArrayAdapter.createFromResource(this, R.array.smb_protocols, android.R.layout.simple_spinner_item);
		smbProtocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		smbProtocolSpinner.setAdapter(smbProtocolAdapter);
		// Changing the protocol selection is reported to ProtocolSelectListener.
		smbProtocolSpinner.setOnItemSelectedListener(new ProtocolSelectListener(this, 0));

		// Sync schedule:
		String[] schedules = getResources().getStringArray(R.array.sync_schedules);
		String[] scheduledays = getResources().getStringArray(R.array.sync_schedules_days);
		syncScheduleAdapter = new SyncScheduleAdapter(this, R.layout.syncrow, R.id.sync_period_id, schedules);
		// The selection starts empty (-1 and null); the stored schedule, if any, is restored
		// further down.
		syncScheduleAdapter.selectedSchedule = -1;
		syncScheduleAdapter.selectedInterval = -1;
		syncScheduleAdapter.selectedIntervalLabel = null;
		syncScheduleAdapter.dialog = null;
		syncScheduleAdapter.button = null;
		syncScheduleAdapter.activity = this;
		syncScheduleAdapter.schedules = schedules;
		syncScheduleAdapter.scheduleDays = scheduledays;
		syncScheduleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		syncScheduleButton = (Button) this.findViewById(R.id.sync_schedule);
		// The schedule button opens the dialog through ActionClickListener code 6.
		syncScheduleButton.setOnClickListener(new ActionClickListener(this, 6));

		AlertDialog.Builder scheduleDialogBuilder = new AlertDialog.Builder(this);
		scheduleDialogBuilder.setTitle(R.string.sync_settings_schedule_prompt);
		// -1 means no item starts checked; the adapter's own selection fields carry the state.
		scheduleDialogBuilder.setSingleChoiceItems(syncScheduleAdapter, -1, new DialogClickHandler(5,
				this));
		this.syncScheduleDialog = scheduleDialogBuilder.create();
		// The dialog and button are attached only now, because the dialog could not be built
		// before the adapter existed.
		syncScheduleAdapter.button = this.syncScheduleButton;
		syncScheduleAdapter.dialog = this.syncScheduleDialog;

		// Connect timeout
		connTimeoutSpinner = (Spinner) findViewById(R.id.conn_timeout);
		connTimeoutAdapter = ArrayAdapter.createFromResource(this, R.array.conn_timeouts, android.R.layout.simple_spinner_item);
		connTimeoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		connTimeoutSpinner.setAdapter(connTimeoutAdapter);

		// A null alias means a new profile; both extras are also given to the save listener.
		String alias = this.getIntent().getStringExtra("smb.alias");
		String copy = this.getIntent().getStringExtra("smb.copy");
		boolean create = false;
		View save = this.findViewById(R.id.ftp_settings_button_save);
		View save2 = this.findViewById(R.id.ftp_settings_button_save2);
		View save3 = this.findViewById(R.id.ftp_settings_button_save3);
		// All three save buttons share one listener, and all three back buttons share the cancel
		// listener below.
		SaveClickListener saveClickListener = new SaveClickListener(this, alias, copy);
		save.setOnClickListener(saveClickListener);
		save2.setOnClickListener(saveClickListener);
		save3.setOnClickListener(saveClickListener);

		View back = this.findViewById(R.id.ftp_settings_button_back);
		View back2 = this.findViewById(R.id.ftp_settings_button_back2);
		View back3 = this.findViewById(R.id.ftp_settings_button_back3);
		ActionClickListener cancelClickListener = new ActionClickListener(this, 7);
		back.setOnClickListener(cancelClickListener);
		back2.setOnClickListener(cancelClickListener);
		back3.setOnClickListener(cancelClickListener);

		CheckBox anonymousCB = (CheckBox) this.findViewById(R.id.smb_settings_anonymous_id);
		anonymousCB.setOnCheckedChangeListener(new AnonymousCheckListener(this));

		View ftpLocalInternalBrowse = this.findViewById(R.id.ftp_settings_localpath_browseinternal_id);
		ftpLocalInternalBrowse.setOnClickListener(new ActionClickListener(this, 8));
		View ftpLocalExternalBrowse = this.findViewById(R.id.ftp_settings_localpath_browseexternal_id);
		ftpLocalExternalBrowse.setOnClickListener(new ActionClickListener(this, 9));
		// The external browse button is hidden unless the API level is 21 or higher, where the
		// internal button is also relabelled.
		ftpLocalExternalBrowse.setVisibility(View.GONE);
		boolean addextdir = BuildInfoHelper.enabled;
		if (BuildVersion.sdkVersion >= 21) {
			ftpLocalExternalBrowse.setVisibility(View.VISIBLE);
			((Button) ftpLocalInternalBrowse).setText(R.string.options_homedir_browseinternal_button);
		}
		final View clearLocalDir = this.findViewById(R.id.ftp_settings_localpath_clear_id);
		clearLocalDir.setOnClickListener(new ActionClickListener(this, 10));
		this.findViewById(R.id.ftp_settings_button_key).setOnClickListener(new ActionClickListener(this, 0));
		this.findViewById(R.id.smb_settings_button_printer).setOnClickListener(new ActionClickListener(this, 1));

		TextView localDir = (TextView) this.findViewById(R.id.ftp_local_dir);
		View syncDirInt = this.findViewById(R.id.sync_settings_localdir_browseinternal_id);
		syncDirInt.setOnClickListener(new BrowseClickListener(1, this, localDir));
		View syncDirExt = this.findViewById(R.id.sync_settings_localdir_browseexternal_id);
		syncDirExt.setOnClickListener(new ActionClickListener(this, 2));
		// The sync external browse button is hidden and is not shown again anywhere in this
		// method.
		syncDirExt.setVisibility(View.GONE);
		((Button) syncDirInt).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		this.findViewById(R.id.sync_settings_localdir_clear_id).setOnClickListener(new ActionClickListener(this, 3));
		this.findViewById(R.id.ftp_settings_remotedir_browse_id).setOnClickListener(new ActionClickListener(this, 4));
		this.findViewById(R.id.sync_settings_remotedir_browse_id).setOnClickListener(new ActionClickListener(this, 5));

		CheckBox discrepanciesCB = (CheckBox) this.findViewById(R.id.sync_settings_discrepancies_id);
		// Clicks on the discrepancies checkbox go to BrowseClickListener code 2 with the checkbox
		// itself.
		discrepanciesCB.setOnClickListener(new BrowseClickListener(2, this, discrepanciesCB));

		settings = new ConnectionSettings();
		// With no alias, the current time in milliseconds becomes the alias, and create marks the
		// profile as new.
		if (alias == null) {
			alias = String.valueOf(System.currentTimeMillis());
			create = true;
		}
		SharedPreferences prefs = this.getSharedPreferences("andsmb", DEFAULT_MODE);
		settings.load(prefs, alias);

		EditText host = (EditText) this.findViewById(R.id.ftp_host);
		EditText port = (EditText) this.findViewById(R.id.ftp_port);
		// URL.getPort returns -1 when the URL has no port, so the port field is filled only for an
		// explicit positive port.
		String ftpUrl = settings.getSmbUrl();
		DebugLog.log(SMBSettingsActivity.MODULE_ID, "SMB URL: " + ftpUrl);
		URL parsedURL = settings.urlParser.parseUrl(ftpUrl);
		if (parsedURL != null) {
			int portInt = parsedURL.getPort();
			if (portInt > 0) {
				port.setText(String.valueOf(portInt));
			}
			host.setText(parsedURL.getHost());
		}
		EditText username = (EditText) this.findViewById(R.id.ftp_username);
		username.setText(settings.username);

		EditText password = (EditText) this.findViewById(R.id.ftp_password);
		password.setText(settings.password);

		EditText domain = (EditText) this.findViewById(R.id.ftp_domain);
		domain.setText(settings.domain);

		CheckBox anonymousCBV = (CheckBox) this.findViewById(R.id.smb_settings_anonymous_id);
		if (settings.anonymous.equalsIgnoreCase("true")) {
			anonymousCBV.setChecked(true);
		} else {
			anonymousCBV.setChecked(false);
		}
		CheckBox preservetimeCBV = (CheckBox) this.findViewById(R.id.smb_settings_preservelastmodified_id);
		if (settings.preserveLastModified.equalsIgnoreCase("true")) {
			preservetimeCBV.setChecked(true);
		} else {
			preservetimeCBV.setChecked(false);
		}
		String ftpLocalDir = this.settings.ftpLocalDir;
		// Only a new profile with no FTP local dir gets the default target directory, while an
		// existing profile keeps its empty value.
		if (create == true) {
			if (ftpLocalDir == null || ftpLocalDir.length() == 0) {
				ftpLocalDir = BuildInfoHelper.getTargetDir(this, settings).getPath();
			}
		}
		this.setFtpLocalDir(ftpLocalDir);

		EditText remoteDir = (EditText) this.findViewById(R.id.ftp_remote_dir);
		remoteDir.setText(settings.ftpRemoteDir);

		String charsetStr = settings.encoding;
		// Matching is by prefix, and the first match wins, so stored "UTF-8" selects the first
		// entry starting with "UTF-8". No match selects position 0, and a null encoding leaves the
		// spinner untouched.
		if (charsetStr != null && this.charsetAdapter != null) {
			boolean found = false;
			for (int j = 0; j < this.charsetAdapter.getCount(); j++) {
				if (((CharSequence) this.charsetAdapter.getItem(j)).toString().startsWith(charsetStr)) {
					charsetSpinner.setSelection(j);
					found = true;
					break;
				}
			}// endfor
			if (!found) {
				charsetSpinner.setSelection(0);
			}
		}
		String connTimeoutStr = settings.connTimeout;
		// The connect timeout needs an exact text match; otherwise position 0 is selected.
		if (connTimeoutStr != null && this.connTimeoutAdapter != null) {
			boolean found = false;
			for (int j = 0; j < this.connTimeoutAdapter.getCount(); j++) {
				if (((CharSequence) this.connTimeoutAdapter.getItem(j)).toString().equals(connTimeoutStr)) {
					connTimeoutSpinner.setSelection(j);
					found = true;
					break;
				}
			}// endfor
			if (!found) {
				connTimeoutSpinner.setSelection(0);
			}
		}

		EditText printerPath = (EditText) this.findViewById(R.id.smb_setting_printer_path);
		printerPath.setText(settings.printerPath);

		EditText keyPathET = (EditText) this.findViewById(R.id.ftp_setting_key_path);
		keyPathET.setText(settings.keyPath);

		EditText wins = (EditText) this.findViewById(R.id.smb_settings_wins);
		wins.setText(settings.wins);
		EditText baddr = (EditText) this.findViewById(R.id.smb_settings_baddr);
		baddr.setText(settings.baddr);

		retryStr = settings.retry;
		if (retryStr != null && this.retryAdapter != null) {
			boolean found = false;
			int rs = 0;
			// The loop ends with rs holding the matching key, which is then used directly as the
			// spinner position.
			for (Integer iRetry : ConnectionSettings.retryValues.keySet()) {
				rs = iRetry;
				if (ConnectionSettings.retryValues.get(iRetry).equals(retryStr)) {
					found = true;
					break;
				}
			}// endfor
			if (found) {
				retrySpinner.setSelection(rs);
			} else {
				retrySpinner.setSelection(0);
			}
		}

		String syncTypeStr = settings.syncMode;
		if (syncTypeStr != null && this.syncTypeAdapter != null) {
			boolean found = false;
			int st = 0;
			// Same key-as-position lookup as retry, against syncTypeValues.
			for (Integer iSyncType : ConnectionSettings.syncTypeValues.keySet()) {
				st = iSyncType;
				if (ConnectionSettings.syncTypeValues.get(iSyncType).equals(syncTypeStr)) {
					found = true;
					break;
				}
			}// endfor
			if (found) {
				syncTypeSpinner.setSelection(st);
			} else {
				syncTypeSpinner.setSelection(0);
			}
		}
		String smbImplStr = settings.impl;
		DebugLog.log(SMBSettingsActivity.MODULE_ID, "smbImplStr: " + smbImplStr);
		// A new connection (no stored protocol) starts on SMBJ; a stored "" is jcifs (SMB1).
		if ((smbImplStr == null || smbImplStr.equalsIgnoreCase("SMBJ")) && this.smbProtocolAdapter != null) {
			// Any stored value other than null or "SMBJ" (case-insensitive) selects position 0.
			smbProtocolSpinner.setSelection(1);
		} else {
			smbProtocolSpinner.setSelection(0);
		}
		EditText share = (EditText) this.findViewById(R.id.smb_settings_share);
		share.setText(settings.share);

		String syncScheduleStr = settings.syncSchedule;
		String syncIntervalStr = settings.syncInterval;
		int syncInterval = -1;
		// The stored interval is parsed as a long and cast to int; null, non-numeric or negative
		// text all become -1.
		try {
			if (syncIntervalStr != null) {
				syncInterval = (int) Long.parseLong(syncIntervalStr);
			}
		} catch (NumberFormatException e) {
			syncInterval = -1;
		}
		if (syncInterval < 0) {
			syncInterval = -1;
		}
		if (syncScheduleStr != null && this.syncScheduleAdapter != null && this.syncScheduleDialog != null) {
			boolean found = false;
			int ss = 0;
			// This finds the schedule key whose value equals the stored schedule string.
			for (Integer iSS : ConnectionSettings.syncScheduleValues.keySet()) {
				ss = iSS;
				if (ConnectionSettings.syncScheduleValues.get(iSS).equals(syncScheduleStr)) {
					found = true;
					break;
				}
			}
			if (found) {
				this.syncScheduleAdapter.selectedSchedule = ss;
				this.syncScheduleAdapter.selectedInterval = syncInterval;
				String[] scheduleDays = this.syncScheduleAdapter.getIntervalLabels(ConnectionSettings.getSyncSchedules(syncScheduleStr));
				// The interval label is taken only when the interval indexes into the labels for
				// that schedule; for example, interval 2 with three labels takes the third label.
				if (scheduleDays != null && syncInterval >= 0 && syncInterval < scheduleDays.length) {
					this.syncScheduleAdapter.selectedIntervalLabel = scheduleDays[syncInterval];
				}
				this.syncScheduleAdapter.refreshSelection(ss);
			} else {
				// An unknown stored schedule falls back to entry 0 but keeps the parsed interval,
				// with no label.
				this.syncScheduleAdapter.selectedSchedule = 0;
				this.syncScheduleAdapter.selectedInterval = syncInterval;
				this.syncScheduleAdapter.selectedIntervalLabel = null;
				this.syncScheduleAdapter.refreshSelection(0);
			}
		}

		// The sync local dir gets no default, unlike the FTP local dir above.
		this.setSyncLocalDir(settings.syncLocalDir);
		EditText syncRemoteDir = (EditText) this.findViewById(R.id.sync_settings_remotedir_path_id);
		syncRemoteDir.setText(settings.syncRemoteDir);

		// Options:
		CheckBox includeDirectoriesCBV = (CheckBox) this.findViewById(R.id.sync_settings_includedirectories_id);
		if (settings.includeDirectories.equalsIgnoreCase("true")) {
			includeDirectoriesCBV.setChecked(true);
		} else {
			includeDirectoriesCBV.setChecked(false);
		}

		CheckBox discrepanciesCBV = (CheckBox) this.findViewById(R.id.sync_settings_discrepancies_id);
		if (settings.discrepancies.equalsIgnoreCase("true")) {
			discrepanciesCBV.setChecked(true);
		} else {
			discrepanciesCBV.setChecked(false);
		}

		CheckBox networkCBV = (CheckBox) this.findViewById(R.id.sync_settings_network_connectivity_id);
		if (settings.networkCondition.equalsIgnoreCase("wifi")) {
			networkCBV.setChecked(true);
		} else {
			networkCBV.setChecked(false);
		}

		View wins_row = this.findViewById(R.id.smb_settings_wins_row);
		View baddr_row = this.findViewById(R.id.smb_settings_baddr_row);

		View lmhosts_row = this.findViewById(R.id.smb_settings_lmhosts_row);
		View printer_row = this.findViewById(R.id.smb_settings_printer_row);

		View hostnameid_row = this.findViewById(R.id.smb_settings_hostnameid_row);
		// The hostname row is always hidden.
		hostnameid_row.setVisibility(View.GONE);
		// Tabs are added in a fixed order of basic, advanced and sync, so the sync tab is index 2.
		TabHost.TabSpec spec1 = tabs.newTabSpec(this.getString(R.string.ftp_basic_settings_title_label));
		spec1.setContent(R.id.ftp_settings);
		spec1.setIndicator(this.getString(R.string.ftp_basic_settings_title_label), this.getResources().getDrawable(R.drawable.server32));
		tabs.addTab(spec1);
		TabHost.TabSpec spec2 = tabs.newTabSpec(this.getString(R.string.ftp_advanced_settings_title_label));
		spec2.setContent(R.id.ftp_advanced_settings);
		spec2.setIndicator(this.getString(R.string.ftp_advanced_settings_title_label), this.getResources().getDrawable(R.drawable.settings32));
		tabs.addTab(spec2);
		TabHost.TabSpec spec3 = tabs.newTabSpec(this.getString(R.string.sync_settings_title_label));
		spec3.setContent(R.id.smb_sync_settings);
		spec3.setIndicator(this.getString(R.string.sync_settings_title_label), this.getResources().getDrawable(R.drawable.sync32));
		tabs.addTab(spec3);

		String tabAlias = this.getIntent().getStringExtra("smb.currenttab");
		// The "smb.currenttab" extra opens the sync tab only for "smb.synctab" (case-insensitive);
		// anything else opens the basic tab.
		if (tabAlias != null && tabAlias.equalsIgnoreCase("smb.synctab")) {
			tabs.setCurrentTab(2);
		} else {
			tabs.setCurrentTab(0);
		}
		// Called last, once every view has been filled; its return value is not used.
		new BuildInfoHelper().isAllowed(this, true);

	}// endoncreate

	/**
	 * This and the lifecycle methods below only call the superclass and log the event.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		DebugLog.log(SMBSettingsActivity.MODULE_ID, "onDestroy");
	}

	@Override
	public final void onPause() {
		super.onPause();
		DebugLog.log(SMBSettingsActivity.MODULE_ID, "onPause");
	}

	@Override
	public final void onRestart() {
		super.onRestart();
		DebugLog.log(SMBSettingsActivity.MODULE_ID, "onRestart");
	}

	@Override
	public final void onResume() {
		super.onResume();
		DebugLog.log(SMBSettingsActivity.MODULE_ID, "onResume");
	}

	@Override
	public final void onStart() {
		super.onStart();
		DebugLog.log(SMBSettingsActivity.MODULE_ID, "onStart");
	}

	@Override
	public final void onStop() {
		super.onStop();
		DebugLog.log(SMBSettingsActivity.MODULE_ID, "onStop");
	}

	/**
	 * The home (up) item enabled in onCreate closes the screen without saving; other items go to
	 * the default handling.
	 */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


}// endclass
