package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import alretor.andsmb.PickSMBFileChooserActivity;
import alretor.andsmb.R;

/**
 * OK (kind 0) and Cancel (kind 1) of the remote folder picker. OK returns the one selected folder,
 * or else the current folder, as the data URI of the result (its path).
 */
public final class PickButtonListener implements View.OnClickListener {
    public final PickSMBFileChooserActivity activity;
    public final int kind;

    /**
     * @param activity the picker
     * @param kind 0 OK, 1 Cancel
     */
    public PickButtonListener(PickSMBFileChooserActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PickSMBFileChooserActivity a = this.activity;
        if (this.kind == 0) {
            FileEntry picked = a.currentFolder;
            if (a.selection != null && a.selection.size() == 1 && ((FileEntry) a.selection.get(0)).getType() == 1) {
                picked = (FileEntry) a.selection.get(0);
            }
            if (picked == null || picked.getPath() == null) {
                a.showError(a.getString(R.string.browser_menu_error_title), a.getString(R.string.browser_menu_entry_empty_error));
                return;
            }
            Intent result = new Intent();
            result.setData(Uri.parse(picked.getPath()));
            a.setResult(Activity.RESULT_OK, result);
        } else {
            a.setResult(Activity.RESULT_CANCELED);
        }
        a.finish();
    }
}
