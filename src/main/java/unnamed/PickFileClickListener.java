package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import alretor.andsmb.PickFileChooserActivity;
import alretor.andsmb.R;

/**
 * OK (index 0) and Cancel (index 1) buttons of PickFileChooserActivity. OK hands back the one
 * selected entry, or the current folder when nothing is selected (with the typed name appended
 * in line mode), as the result data with the launching intent's type.
 */
public final class PickFileClickListener implements View.OnClickListener {

    public final PickFileChooserActivity activity;
    public final int index;

    /**
     * @param activity the pick screen
     * @param index 0 OK, 1 Cancel
     */
    public PickFileClickListener(PickFileChooserActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        PickFileChooserActivity activity = this.activity;
        if (index == 0) {
            FileEntry entry = activity.currentFolder;
            if (activity.selection != null && activity.selection.size() > 1) {
                activity.showError(activity.getString(R.string.browser_menu_error_title), activity.getString(R.string.browser_menu_selection_onlyone_error));
                return;
            }
            if (activity.selection != null && activity.selection.size() == 1) {
                entry = (FileEntry) activity.selection.get(0);
            }
            // At the root list there is no current folder, so nothing can be handed back.
            if (entry == null) {
                activity.showError(activity.getString(R.string.browser_menu_error_title), activity.getString(R.string.browser_menu_entry_empty_error));
                return;
            }
            Uri picked = Uri.parse(entry.getUri());
            // In line mode, OK without a selection names the typed file in the current folder.
            String name = activity.singleSelectText && activity.pathTextField != null && entry == activity.currentFolder ? activity.pathTextField.getText().toString().trim() : "";
            if (name.length() > 0) {
                picked = Uri.withAppendedPath(picked, name);
            }
            Intent result = new Intent();
            result.setDataAndType(picked, activity.getIntent().getType());
            DebugLog.log("alretor.andsmb.PickFileChooserActivity", "Picked: " + result.getData());
            activity.setResult(Activity.RESULT_OK, result);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }
}
