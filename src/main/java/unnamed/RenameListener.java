package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the rename (kind 0) or copy (kind 1) dialog: runs the BrowserTask of that kind with the
 * name typed.
 */
public final class RenameListener implements DialogInterface.OnClickListener {
    public final ActionController controller;
    public final EditText nameField;
    public final FileEntry entry;
    public final int kind;

    /**
     * @param controller the browser's controller
     * @param nameField the new name field
     * @param entry the entry renamed or copied
     * @param kind 0 rename, 1 copy
     */
    public RenameListener(ActionController controller, EditText nameField, FileEntry entry, int kind) {
        this.controller = controller;
        this.nameField = nameField;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = this.nameField.getText().toString().trim();
        dialog.dismiss();
        if (name.length() > 0) {
            new BrowserTask(this.kind, this, name).start();
        }
    }
}
