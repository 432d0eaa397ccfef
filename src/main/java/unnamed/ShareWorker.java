/*
 * A thread that switches on kind: kind 1 pastes a browser's clipboard into a folder and reloads
 * it, kind 7 cancels a connection's pending transfer, and any other kind ends at once. The target
 * must have the type its kind casts to, or run throws ClassCastException.
 */
package unnamed;

import android.util.Log;

/**
 * Runs a short job off the UI thread, chosen by kind. Kind 1: paste from a browser's clipboard.
 * Kind 7: cancels the transfer of a
 * TransferServiceConnection (SMBTransferActivity.onDestroy).
 */
public final class ShareWorker extends Thread {
    public final int kind;
    public final Object target;

    public ShareWorker(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // Paste (DialogClickHandler2 kind 0): the clipboard entries are copied, or moved in
                // cut mode, into the folder; then the folder is reloaded.
                DialogClickHandler2 handler = (DialogClickHandler2) target;
                ActionController controller = (ActionController) handler.second;
                FileEntry folder = (FileEntry) handler.first;
                BrowserActivity browser = (BrowserActivity) controller.activity;
                Clipboard clipboard = browser.clipboard;
                // Iterates over a copy of the items list, so changes to clipboard.items during the
                // loop do not affect it.
                for (Object o : new java.util.ArrayList(clipboard.items)) {
                    FileEntry entry = (FileEntry) o;
                    DocumentFileItem copy = new DocumentFileItem(BrowserActivity.normalizePath(browser, folder.getPath() + "/" + entry.getName()), entry.getName(), entry.getLastModified(), entry.getSize(), entry.getType());
                    // A cut renames the entry into the folder, otherwise it is copied; a failure
                    // only shows an error and the loop goes on with the next entry.
                    boolean done = clipboard.cutMode ? browser.fileSystem.rename(entry, copy) : browser.fileSystem.copy(entry, copy);
                    if (!done) {
                        browser.showError(browser.getString(alretor.andsmb.R.string.browser_menu_error_title), java.text.MessageFormat.format(browser.getString(alretor.andsmb.R.string.browser_menu_copy_error), entry.getName()));
                    }
                }
                // Only a cut empties the clipboard; copied entries stay for another paste.
                if (clipboard.cutMode) {
                    clipboard.items.clear();
                }
                // The dialog is dismissed through a post on the list view because this code runs
                // off the UI thread; the reload follows without waiting for it.
                browser.listView.post(() -> ActionCallback.dismiss(controller.progressDialog));
                controller.refresh(browser.currentFolder);
                return;
            }
            case 7:
                TransferServiceConnection connection = (TransferServiceConnection) target;
                // Read once into a local, so the null check and the cancel call see the same
                // object; an exception from cancel is only logged.
                Cancelable pending = connection.pendingState;
                if (pending != null) {
                    try {
                        pending.cancel();
                    } catch (Exception e) {
                        Log.e("alretor.andsmb.SMBTransferActivity", e.getMessage(), e);
                    }
                }
                return;
            default:
                return;
        }
    }
}
