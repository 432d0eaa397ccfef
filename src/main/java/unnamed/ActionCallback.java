package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import alretor.andsmb.R;
import alretor.andsmb.SearchResultActivity;
import alretor.andsmb.SettingsActivity;

/**
 * The app's UI callbacks: posted to the UI thread (mostly by SmbWorker when its task is done), the
 * kind picks what runs.
 */
public final class ActionCallback implements Runnable {

	// Selects which callback run() performs.
	public final int kind;
	public final Object target;

	/**
	 * Constructor.
	 * @param kind callback kind
	 * @param target the screen or worker the callback acts on
	 */
	public ActionCallback(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 2: {
				// Entries deleted (ResultHandler kind 0): close the wait dialog, reload the folder.
				ActionController controller = (ActionController) ((ResultHandler) target).target;
				dismiss(controller.progressDialog);
				controller.refresh(((BrowserActivity) controller.activity).currentFolder);
				break;
			}
			case 9: {
				// SMB folder opened (SmbWorker kind 2): close the loading dialog.
				dismiss(((SmbWorker) target).extra);
				break;
			}
			case 10: {
				// Search (SearchResultActivity): runs off the UI thread behind a dialog whose
				// Cancel stops it, then the results are sorted and shown (HttpWorker kind 14).
				final SearchResultActivity sra = (SearchResultActivity) target;
				ProgressDialog dialog = new ProgressDialog(sra);
				dialog.setMessage(sra.getString(R.string.browser_menu_search));
				dialog.setCancelable(false);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, sra.getString(R.string.browser_menu_cancel), new DialogClickHandler(6, sra));
				sra.progressDialog = dialog;
				dialog.show();
				new Thread(() -> {
					List results = sra.fileSystem.search(sra.searchRoot, sra.searchMimeType, sra.searchKeyword, sra.searchRecursive);
					sra.pendingItems = results != null ? results : new ArrayList();
					sra.listView.post(new HttpWorker(sra, sra.pendingItems, 14, false));
				}).start();
				break;
			}
			case 11: {
				// Search results sorted (SmbWorker kind 3): show them.
				SmbWorker worker = (SmbWorker) target;
				SearchResultActivity sra = (SearchResultActivity) worker.target;
				EntryAdapter adapter = (EntryAdapter) worker.extra;
				adapter.setEntries((List) worker.payload);
				adapter.notifyDataSetChanged();
				if (sra.useIndeterminateProgress) {
					sra.setProgressBarIndeterminateVisibility(false);
				}
				dismiss(sra.progressDialog);
				sra.listView.setEnabled(true);
				break;
			}
			case 8: {
				// Cache cleared (SmbWorker kind 1): close the progress dialog.
				dismiss(((SmbWorker) target).payload);
				break;
			}
			case 13: {
				// Connection deleted (SmbWorker kind 4): close the progress dialog, show the list.
				SmbWorker worker = (SmbWorker) target;
				dismiss(worker.payload);
				((SettingsActivity) ((DialogClickHandler2) worker.target).second).loadConnections();
				break;
			}
			case 16: {
				// Splash done: open the main screen.
				Activity splash = (Activity) target;
				splash.startActivity(new Intent(splash, SettingsActivity.class));
				splash.finish();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Dismiss a dialog that is still showing.
	 * @param dialog dialog or null
	 */
	public static void dismiss(Object dialog) {
		if (dialog != null && ((Dialog) dialog).isShowing()) {
			((Dialog) dialog).dismiss();
		}
	}
}
