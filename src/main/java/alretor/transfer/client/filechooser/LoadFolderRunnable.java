package alretor.transfer.client.filechooser;

import android.util.TypedValue;

import java.util.Collections;
import java.util.List;

import unnamed.DebugLog;
import unnamed.EntryAdapter;

/**
 * Shows a listed folder in a FileChooserActivity, on the UI thread: sorts the entries by the
 * chosen sort (name, size or date), hands them to the adapter and updates the titles (the folder
 * path, the entry count and total size).
 */
public class LoadFolderRunnable implements Runnable {

	public final FileChooserActivity activity;
	public final List items;

	/**
	 * @param activity the chooser
	 * @param items the entries listed
	 */
	public LoadFolderRunnable(FileChooserActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	/**
	 * Shows the folder path in the title.
	 */
	protected void showTitle() {
		String path = activity.fileSystem.getDisplayPath(activity.currentFolder);
		activity.titleView.setText(activity.normalizePath(path != null ? path : activity.currentFolder.getPath()));
	}

	@Override
	public void run() {
		EntryAdapter adapter = activity.getAdapterFor(activity.browserView, false);
		if (adapter != null) {
			// The "Reversed" flags are used as "ascending" and flip on each pick of the same sort.
			if (activity.sortMode == FileChooserActivity.MENU_SORT_BY_SIZE) {
				adapter.comparator.sortField = 1;
				adapter.comparator.ascending = activity.sizeSortReversed;
			} else if (activity.sortMode == FileChooserActivity.MENU_SORT_BY_DATE) {
				adapter.comparator.sortField = 2;
				adapter.comparator.ascending = activity.dateSortReversed;
			} else {
				adapter.comparator.sortField = 0;
				adapter.comparator.ascending = activity.nameSortReversed;
			}
			try {
				Collections.sort(items, adapter.comparator);
				if (!adapter.comparator.ascending) {
					Collections.reverse(items);
				}
			} catch (Exception ex) {
				DebugLog.error(FileChooserActivity.LOG_TAG, ex.getMessage(), ex);
			}
			adapter.setEntries(items);
			adapter.notifyDataSetChanged();
		}
		showTitle();
		if (activity.displayConfig != null && activity.titleTextSize > 0) {
			activity.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.titleTextSize * activity.displayConfig.scale);
		}
		activity.updateTitle(items);
	}
}
