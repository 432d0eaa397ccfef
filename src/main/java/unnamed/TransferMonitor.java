package unnamed;

import java.util.ArrayList;

/**
 * Transfer task monitor: listens to one transfer and, every interval ms while it runs, logs the
 * bytes done (showProgress) and its failure (showErrors).
 */
public final class TransferMonitor implements Runnable, TransferListener {

	private static final String TAG = "unnamed.TransferMonitor";

	public boolean showProgress = true;

	public boolean showErrors = true;

	/** Log interval in ms. */
	public int interval = 1000;

	/** Monitored transfer. */
	public Cancelable task = null;

	public volatile long bytes = 0L;

	public volatile boolean done = false;

	@Override
	public final void run() {
		while (!done) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
			if (showProgress) {
				DebugLog.info(TAG, "Transferred: " + bytes + " bytes");
			}
		}
	}

	@Override
	public final void onCancelled() {
		done = true;
	}

	@Override
	public final void onCompleted(ArrayList files) {
		done = true;
	}

	@Override
	public final void onFileCompleted(FileEntry file) {
	}

	@Override
	public final void onFileListReady(ArrayList files, long total) {
	}

	@Override
	public final void onFileStart(FileEntry file, long size) {
	}

	@Override
	public final void onFilesScanning(Object files) {
	}

	@Override
	public final void onProgress(long increment) {
		bytes += increment;
	}

	@Override
	public final void onTransferFailed(TransferException e) {
		done = true;
		if (showErrors) {
			DebugLog.error(TAG, "Transfer failed", e);
		}
	}
}
