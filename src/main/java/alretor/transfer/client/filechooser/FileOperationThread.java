package alretor.transfer.client.filechooser;

import android.app.ProgressDialog;

import unnamed.DebugLog;
import unnamed.EntryAdapter;
import unnamed.FileEntry;

/**
 * Lists a folder (null for the roots) of a FileChooserActivity off the UI thread, then enables the
 * browser again. Actions 0 (browse) and -1 (reload after clearing the selection) both list the
 * folder; the list itself reaches the adapter through LoadFolderRunnable or RootsRunnable.
 */
public class FileOperationThread extends Thread {

	private static final String TAG = "FileOperationThread";

	public final FileChooserActivity activity;
	public final FileEntry item;
	public final EntryAdapter adapter;
	public final int action;
	public final ProgressDialog progress;

	/**
	 * @param activity the chooser
	 * @param item the folder, or null for the roots
	 * @param adapter the browser's adapter
	 * @param action 0 browse, -1 reload
	 * @param progress the loading dialog to dismiss, or null
	 */
	public FileOperationThread(FileChooserActivity activity, FileEntry item, EntryAdapter adapter, int action, ProgressDialog progress) {
		this.activity = activity;
		this.item = item;
		this.adapter = adapter;
		this.action = action;
		this.progress = progress;
	}

	@Override
	public void run() {
		try {
			activity.navigateTo(item);
		} catch (Exception ex) {
			DebugLog.error(TAG, "Cannot list: " + item, ex);
		}
		activity.browserView.post(new Runnable() {
			public void run() {
				if (progress != null) {
					try {
						progress.dismiss();
					} catch (Exception ex) {
						DebugLog.error(TAG, ex.getMessage(), ex);
					}
				}
				if (activity.progressBarEnabled) {
					activity.setProgressBarIndeterminateVisibility(false);
				}
				activity.browserView.setEnabled(true);
				activity.refreshOptionsMenu(true);
			}
		});
	}
}
