/*
 * Turns each button of the connection editor into its action. Most kinds start a picker with
 * startActivityForResult under a fixed request code, and the editor's onActivityResult tells the
 * answers apart by that code. Kind 6 shows the schedule dialog and kind 7 closes the editor.
 * localPickIntent builds the local picker's intent, starting at the connection's target folder or
 * at the typed local folder.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import alretor.andsmb.PickFileChooserActivity;
import alretor.andsmb.R;
import alretor.andsmb.client.smbdesign.SMBSettingsActivity;

/**
 * Buttons of the connection editor, by kind: 0 key file, 1 printer, 2 sync local folder (external
 * storage), 3 clear the sync local folder, 4 remote folder, 5 sync remote folder, 6 schedule,
 * 7 back, 8 local folder, 9 local folder (external storage), 10 clear the local folder. Pickers
 * answer in SMBSettingsActivity.onActivityResult with the request codes used here.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final SMBSettingsActivity activity;
    public final int kind;

    /**
     * @param activity the editor
     * @param kind button kind (0-10)
     */
    public ActionClickListener(SMBSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** A PickFileChooserActivity intent starting at the local folder of the connection. */
    private Intent localPickIntent(String type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // The default start is the target folder for the connection's settings.
        Uri start = Uri.parse(BuildInfoHelper.getTargetDir(activity, activity.settings).getUri());
        String localDir = ((TextView) activity.findViewById(R.id.ftp_local_dir)).getText().toString();
        // An empty local folder field keeps the default start.
        if (localDir.length() > 0) {
            // A null result from setFtpLocalDir also keeps the start at the target folder.
            DocumentFileItem current = activity.setFtpLocalDir(localDir);
            if (current != null) {
                start = Uri.parse(current.getUri());
            }
        }
        intent.setDataAndType(start, type);
        intent.putExtra("explorer_title", activity.getString(R.string.sync_settings_localdir_title));
        intent.putExtra("browser_list_background_color", "99000000");
        intent.setClassName(activity, PickFileChooserActivity.class.getName());
        return intent;
    }

    @Override
    public final void onClick(View view) {
        DebugLog.log(SMBSettingsActivity.MODULE_ID, "ActionClickListener " + kind);
        switch (kind) {
            case 0:
                activity.startActivityForResult(localPickIntent("*/*"), 5);
                return;
            case 1: {
                Intent intent = SMBSettingsActivity.buildRemoteDirPickIntent(activity);
                // The same remote picker as kinds 4 and 5, but without its typefilter extra.
                intent.removeExtra("typefilter");
                activity.startActivityForResult(intent, 6);
                return;
            }
            case 2:
                // A system folder-tree picker; codes 12 and 11 tell onActivityResult whether the
                // tree is for the sync local folder or the local folder.
                activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 12);
                return;
            case 3:
                activity.setSyncLocalDir("");
                return;
            case 4:
                activity.startActivityForResult(SMBSettingsActivity.buildRemoteDirPickIntent(activity), 10);
                return;
            case 5:
                activity.startActivityForResult(SMBSettingsActivity.buildRemoteDirPickIntent(activity), 8);
                return;
            case 6:
                // show comes first, because an AlertDialog builds its list view only when it is
                // first shown.
                activity.syncScheduleDialog.show();
                // A negative selectedSchedule means no schedule is chosen, so no row is checked.
                if (activity.syncScheduleAdapter.selectedSchedule >= 0) {
                    activity.syncScheduleDialog.getListView().setItemChecked(activity.syncScheduleAdapter.selectedSchedule, true);
                }
                return;
            case 7:
                activity.finish();
                return;
            case 8:
                activity.startActivityForResult(localPickIntent("vnd.android.cursor.dir/alretor.andexplorer.directory"), 9);
                return;
            case 9:
                activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 11);
                return;
            case 10:
                activity.setFtpLocalDir("");
                return;
            // Kinds outside 0 to 10 do nothing.
            default:
                return;
        }
    }
}
