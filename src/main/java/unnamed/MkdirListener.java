package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import alretor.andsmb.R;

/**
 * OK of the make-folder (kind 0) or custom-command (kind 1) dialog: runs BrowserTask 4 or 5 with
 * the text typed.
 */
public final class MkdirListener implements DialogInterface.OnClickListener {
    public final ActionController controller;
    public final View view;
    public final int kind;

    /**
     * @param controller the browser's controller
     * @param view the dialog view (singletext_dialog)
     * @param kind 0 make folder, 1 custom command
     */
    public MkdirListener(ActionController controller, View view, int kind) {
        this.controller = controller;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = ((EditText) this.view.findViewById(R.id.dialog_edit)).getText().toString().trim();
        dialog.dismiss();
        // An empty name is not refused here: BrowserTask 4 then fails and shows the mkdir error.
        new BrowserTask(this.kind == 0 ? 4 : 5, this, text).start();
    }
}
