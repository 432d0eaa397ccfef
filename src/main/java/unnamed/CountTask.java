package unnamed;

import android.app.Dialog;

import java.util.List;

/**
 * Runs off the UI thread behind the controller's wait dialog. Kind 0 counts the files of the
 * entries and then asks to delete them; kind 1 excludes the entries from sync (toggles them in
 * the connection's bookmarks) and reloads the folder.
 */
public final class CountTask extends Thread {
    public final int kind;
    public final ActionController controller;
    public final List entries;

    /**
     * @param kind 0 count then confirm delete, 1 exclude from sync
     * @param controller the browser's controller
     * @param entries the selected entries
     */
    public CountTask(int kind, ActionController controller, List entries) {
        this.kind = kind;
        this.controller = controller;
        this.entries = entries;
    }

    @Override
    public final void run() {
        final BrowserActivity browser = (BrowserActivity) this.controller.activity;
        if (this.kind == 0) {
            final FolderSizeCalculator calculator = new FolderSizeCalculator(browser.fileSystem);
            for (Object o : this.entries) {
                FileEntry entry = (FileEntry) o;
                if (entry.getType() == 1) {
                    calculator.folders++;
                }
                calculator.calculate(entry);
            }
            browser.listView.post(() -> {
                dismiss();
                controller.confirmDelete((int) calculator.count, (int) calculator.folders, entries);
            });
        } else {
            browser.fileSystem.toggleBookmarks(this.entries);
            browser.selection.clear();
            browser.listView.post(this::dismiss);
            this.controller.refresh(browser.currentFolder);
        }
    }

    private void dismiss() {
        Dialog dialog = this.controller.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
