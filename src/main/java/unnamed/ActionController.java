package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import alretor.andsmb.R;

/**
 * Runs the browser's actions (open, refresh, delete, details, clipboard) for its activity.
 */
public final class ActionController {
    private static final String TAG = "unnamed.ActionController";

    /** The browser this controller acts for. */
    public Activity activity = null;

    /** The wait dialog of the running action, or null. */
    public Dialog progressDialog = null;

    /**
     * A spinner dialog with the given message; the caller shows it.
     *
     * @param message the message
     * @param kind unused (0)
     * @return the dialog
     */
    public final ProgressDialog createWaitDialog(String message, int kind) {
        ProgressDialog dialog = new ProgressDialog(this.activity);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Loads a folder (null for the roots) into the browser, on the UI thread.
     *
     * @param folder the folder
     */
    public final void refresh(FileEntry folder) {
        // Posted, so that a sort flag changed right after this call applies to the load.
        new Handler(Looper.getMainLooper()).post(new HttpWorker(this, folder, 8, false));
    }

    /**
     * Opens an entry: a folder is loaded, a file is handed to a viewer.
     *
     * @param entry the entry
     */
    public final void open(FileEntry entry) {
        if (entry == null) {
            return;
        }
        if (entry.getType() != 0) {
            refresh(entry);
            return;
        }
        BrowserActivity browser = (BrowserActivity) this.activity;
        String mimeType = entry.getMimeType();
        if (mimeType == null && browser.fileSystem != null && browser.fileSystem.getMimeTypes() != null) {
            mimeType = browser.fileSystem.getMimeTypes().getContentTypeFor(entry.getName());
        }
        if (mimeType == null) {
            mimeType = "*/*";
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = browser.getUriFor(entry);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            DebugLog.log(TAG, "Open: " + uri + " (" + mimeType + ")");
            browser.startActivityForResult(intent, BrowserActivity.REQUEST_NONE);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            browser.showError(browser.getString(R.string.browser_menu_error_title), browser.getString(R.string.browser_menu_open_error));
        }
    }

    /**
     * Opens a local (cached) file with a viewer.
     *
     * @param item the file
     */
    public final void openFile(DocumentFileItem item) {
        open(item);
    }

    /**
     * Puts the entries in the browser's clipboard, to be copied (copy true) or moved on paste.
     *
     * @param entries the entries
     * @param label the action label shown
     * @param copy true to copy, false to move
     */
    public final void addToClipboard(List entries, String label, boolean copy) {
        BrowserActivity browser = (BrowserActivity) this.activity;
        Clipboard clipboard = browser.clipboard;
        clipboard.items.clear();
        clipboard.items.addAll(entries);
        clipboard.cutMode = !copy;
        browser.selection.clear();
        Toast.makeText(browser, MessageFormat.format(browser.getString(R.string.browser_menu_clipboard_content), label, String.valueOf(entries.size())), Toast.LENGTH_SHORT).show();
        refresh(browser.currentFolder);
    }

    /**
     * Asks to delete the entries; OK deletes them off the UI thread and reloads the folder.
     *
     * @param count the number of entries (files counted inside folders)
     * @param folders the number of folders, or 0
     * @param entries the entries
     */
    public final void confirmDelete(int count, int folders, final List entries) {
        final BrowserActivity browser = (BrowserActivity) this.activity;
        final ActionController controller = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(browser);
        builder.setTitle(R.string.browser_menu_delete);
        builder.setMessage(MessageFormat.format(browser.getString(R.string.browser_menu_clipboard_content), browser.getString(R.string.browser_menu_delete), String.valueOf(count)));
        builder.setPositiveButton(R.string.browser_menu_ok, (dialog, which) -> {
            controller.progressDialog = controller.createWaitDialog(browser.getString(R.string.browser_menu_delete), 0);
            controller.progressDialog.show();
            final FileSystem fileSystem = browser.fileSystem;
            final ResultHandler handler = new ResultHandler(0, controller);
            fileSystem.addListener(handler);
            new Thread(() -> {
                for (Object entry : new ArrayList(entries)) {
                    fileSystem.delete((FileEntry) entry, true);
                }
                fileSystem.removeListener(handler);
                browser.selection.clear();
                // Refreshes once more, also when nothing could be deleted.
                browser.listView.post(new ActionCallback(2, handler));
            }).start();
        });
        builder.setNegativeButton(R.string.browser_menu_cancel, new DismissListener(5));
        builder.show();
    }

    /**
     * Shows the details of an entry.
     *
     * @param entry the entry
     * @param size its size in bytes (a folder: the total of its files)
     * @param files the number of files in a folder, or -1
     * @param folders the number of folders in a folder, or -1
     */
    public final void showDetails(FileEntry entry, long size, long files, long folders) {
        BrowserActivity browser = (BrowserActivity) this.activity;
        StringBuilder text = new StringBuilder();
        text.append(entry.getDisplayPath() != null ? entry.getDisplayPath() : entry.getPath());
        text.append("\n").append(browser.sizeFormatter.format(size < 0 ? 0 : size));
        if (files >= 0) {
            text.append("\n").append(MessageFormat.format(browser.getString(R.string.browser_title_label_left), String.valueOf(files + Math.max(folders, 0))));
        }
        if (entry.getLastModified() > 0) {
            text.append("\n").append(java.text.DateFormat.getDateTimeInstance().format(new java.util.Date(entry.getLastModified())));
        }
        browser.showError(entry.getName(), text.toString());
    }
}
