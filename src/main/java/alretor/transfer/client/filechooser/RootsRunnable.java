package alretor.transfer.client.filechooser;

import java.util.List;

/**
 * Shows the roots in a FileChooserActivity, on the UI thread: as LoadFolderRunnable, with the
 * chooser's title label instead of a folder path.
 */
public class RootsRunnable extends LoadFolderRunnable {

	/**
	 * @param activity the chooser
	 * @param items the roots
	 */
	public RootsRunnable(FileChooserActivity activity, List items) {
		super(activity, items);
	}

	@Override
	protected void showTitle() {
		activity.titleView.setText(activity.titleResId);
	}
}
