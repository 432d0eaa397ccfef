/*
 * Dispatches clicks on the Options screen by the kind fixed when each listener is built, so one
 * instance serves one button. Save copies every view's value into activity.settings, writes them
 * to the "andsmb" preferences and finishes with RESULT_OK, while back finishes without setting a
 * result, so the caller can tell the two apart. Cache deletion is handed to an SmbWorker along
 * with a shown progress dialog. The two folder pickers answer through the activity's
 * onActivityResult under request codes 13 and 14.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.MessageFormat;

import alretor.andsmb.OptionsActivity;
import alretor.andsmb.PickFileChooserActivity;
import alretor.andsmb.R;

/**
 * Buttons of the Options screen: 0 mode (purchase), 1 save, 2 back, 3 delete the cache,
 * 4 changes, 5 support id, 6 browse the home folder, 7 pick an external home folder, 8 clear it.
 */
public final class OptionsClickListener implements View.OnClickListener {

	public final OptionsActivity activity;

	// Selects what the button does.
	public final int kind;

	/**
	 * Constructor.
	 * @param activity Options screen
	 * @param kind button kind
	 */
	public OptionsClickListener(OptionsActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				activity.licenseManager.showPurchaseDialog(activity, false);
				return;
			case 1: {
				// Save: each value is written the way loadSettingsIntoViews reads it back.
				ConnectionSettings settings = activity.settings;
				// The home folder is read from the label's text, so what is saved is the path as
				// it is displayed there.
				settings.homeDirPath = ((TextView) activity.findViewById(R.id.options_homedir_path_id)).getText().toString();
				settings.thumbnails = checked(R.id.options_thumbnails_checkbox_id);
				settings.hiddenFiles = checked(R.id.options_hiddenfile_checkbox_id);
				settings.cpExtension = checked(R.id.options_cpextension_checkbox_id);
				settings.tip = checked(R.id.options_tip_checkbox_id);
				// Layout and wake lock are stored as spinner positions in string form (the third
				// item is saved as "2"), while font scale stores the selected item itself.
				settings.layout = String.valueOf(activity.layoutSpinner.getSelectedItemPosition());
				settings.fontScale = String.valueOf(activity.fontScaleSpinner.getSelectedItem());
				settings.wakeLock = String.valueOf(activity.wakeLockSpinner.getSelectedItemPosition());
				// Positions are mapped through the value lists, so the spinner entries must stay
				// in the same order as SYNC_REPORT_VALUES and SYNC_COMPARE_VALUES.
				settings.syncReport = ConnectionSettings.SYNC_REPORT_VALUES.get(activity.syncReportSpinner.getSelectedItemPosition());
				settings.syncCompare = ConnectionSettings.SYNC_COMPARE_VALUES.get(activity.syncCompareSpinner.getSelectedItemPosition());
				settings.save(activity.getSharedPreferences("andsmb", Context.MODE_PRIVATE));
				// RESULT_OK is set only here, after saving, so the caller reloads settings only
				// when they were actually written.
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				return;
			}
			case 2:
				activity.finish();
				return;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(activity.getString(R.string.settings_remove_progress));
				progressDialog.show();
				// The worker is given the dialog already on screen and a Handler bound to the
				// click's thread, which is the UI thread.
				new SmbWorker(activity, new Handler(), progressDialog, 1).start();
				return;
			}
			case 4:
				new AlertDialog.Builder(activity).setTitle(MessageFormat.format(activity.getString(R.string.options_changes_info_label), "5.0"))
						.setMessage(activity.getString(R.string.app_name) + " 5.0").setPositiveButton(R.string.settings_ok_button, null).show();
				return;
			case 5:
				new AlertDialog.Builder(activity).setMessage(activity.supportUidLabel.getText()).setPositiveButton(R.string.settings_ok_button, null).show();
				return;
			case 6: {
				// Request 13: OPEN_LOCALDIR_ACTIVITY
				Intent intent = new Intent(Intent.ACTION_PICK);
				// Opens the app's own folder chooser, started at the current target folder's URI
				// and given a list background colour extra.
				intent.setDataAndType(Uri.parse(BuildInfoHelper.getTargetDir(activity, activity.settings).getUri()), "vnd.android.cursor.dir/alretor.andexplorer.directory");
				intent.putExtra("browser_list_background_color", "99000000");
				intent.setClassName(activity, PickFileChooserActivity.class.getName());
				activity.startActivityForResult(intent, 13);
				return;
			}
			case 7:
				// Request 14: OPEN_EXTERNALDIR_ACTIVITY
				activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 14);
				return;
			case 8:
				activity.setHomeDirPath("");
				return;
			default:
				return;
		}
	}

	/**
	 * @param id checkbox id
	 * @return "true" or "false"
	 */
	private String checked(int id) {
		return String.valueOf(((CheckBox) activity.findViewById(id)).isChecked());
	}
}
