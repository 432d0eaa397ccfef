/*
 * Handles one click in one of four ways, chosen by the kind passed at construction. Kind 0 clears
 * the registry's pending entries, hands the payload string as a URI to a SyncCoordinator, and
 * closes the report screen with RESULT_OK. Kind 1 opens a directory chooser that starts at the
 * settings' target directory, or at the directory named in a text field when that name resolves.
 * Kind 2 shows a warning dialog when a checkbox is ticked. Any other kind calls get() on the host
 * and fires action 1 on the payload event.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import alretor.andsmb.PickFileChooserActivity;
import alretor.andsmb.R;
import alretor.andsmb.ReportActivity;
import alretor.andsmb.client.smbdesign.SMBSettingsActivity;

public final class BrowseClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick; each branch casts activity and data to its own types, so the
     * objects passed must match the kind.
     */
    public final int kind;
    public final Object activity;
    public final Object data;

    public BrowseClickListener(int kind, Object activity, Object data) {
        this.kind = kind;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onClick(View v) {
        Object payload = this.data;
        Object host = this.activity;
        switch (this.kind) {
            case 0: {
                ActionRegistry.getInstance().pendingBySignature.clear();
                final ReportActivity reportActivity = (ReportActivity) host;
                // For kind 0 the payload must be a URI string.
                new SyncCoordinator(reportActivity).onUriReceived(Uri.parse((String) payload));
                reportActivity.setResult(Activity.RESULT_OK);
                reportActivity.finish();
                return;
            }
            case 1: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.PICK");
                final SMBSettingsActivity settingsActivity = (SMBSettingsActivity) host;
                // This is the default start directory, kept when the field is empty or
                // setFtpLocalDir returns null.
                Uri startUri = Uri.parse(BuildInfoHelper.getTargetDir(settingsActivity, settingsActivity.settings).getUri());
                String filename = ((TextView) payload).getText().toString();
                if (filename != null && filename.length() > 0) {
                    final DocumentFileItem selectedItemReference = settingsActivity.setFtpLocalDir(filename);
                    if (selectedItemReference != null) {
                        startUri = Uri.parse(selectedItemReference.getUri());
                    }
                }
                intent.setDataAndType(startUri, "vnd.android.cursor.dir/alretor.andexplorer.directory");
                intent.putExtra("explorer_title", settingsActivity.getString(R.string.sync_settings_localdir_title));
                intent.putExtra("browser_list_background_color", "99000000");
                intent.setClassName(settingsActivity, PickFileChooserActivity.class.getName());
                // The picked directory returns to the settings activity under request code 7.
                settingsActivity.startActivityForResult(intent, 7);
                return;
            }
            case 2: {
                final CheckBox checkBox = (CheckBox) payload;
                // Only ticking the box warns; unticking it does nothing.
                if (checkBox.isChecked()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder((SMBSettingsActivity) host);
                    builder.setTitle(R.string.sync_settings_discrepancies_checkbox);
                    builder.setMessage(R.string.sync_settings_discrepancies_warn);
                    builder.setPositiveButton(R.string.ftp_settings_alert_ok, new DismissListener(19));
                    builder.create().show();
                    return;
                }
                return;
            }
            default: {
                ((AesCtrHmacBuilder) host).get();
                ActionEvent transferEvent = (ActionEvent) payload;
                // A null payload skips the event, but get() on the host has already run.
                if (transferEvent != null) {
                    transferEvent.onAction(1);
                }
                return;
            }
        }
    }
}
