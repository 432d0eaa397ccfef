/*
 * Handles a dialog button press by choosing a wait message and a worker mode from action, which is
 * fixed at construction. Each branch stores the new dialog in owner.progressDialog and shows it
 * before the worker thread starts. The worker receives this listener, so it can reach owner and
 * entries through their public fields.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

import alretor.andsmb.R;

// Shows a wait dialog and starts the share (actions 0, 1) or unshare worker.
public final class ShareMenuClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ActionController owner;
    public final List entries;

    public ShareMenuClickListener(int i, ActionController actionController, List list) {
        this.action = i;
        this.owner = actionController;
        this.entries = list;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index is ignored: action 0 starts worker mode 2, action 1 mode 4, and
        // any other value mode 5 with the unshare text.
        switch (this.action) {
            case 0:
                // owner.activity is cast to BrowserActivity for the string lookup, so any other
                // activity type throws ClassCastException.
                this.owner.progressDialog = this.owner.createWaitDialog(((BrowserActivity) this.owner.activity).getString(R.string.browser_menu_share_wait), 0);
                this.owner.progressDialog.show();
                new ShareWorker(2, this).start();
                return;
            case 1:
                this.owner.progressDialog = this.owner.createWaitDialog(((BrowserActivity) this.owner.activity).getString(R.string.browser_menu_share_wait), 0);
                this.owner.progressDialog.show();
                new ShareWorker(4, this).start();
                return;
            default:
                this.owner.progressDialog = this.owner.createWaitDialog(((BrowserActivity) this.owner.activity).getString(R.string.browser_menu_unshare_wait), 0);
                this.owner.progressDialog.show();
                new ShareWorker(5, this).start();
                return;
        }
    }
}
