package unnamed;

import java.util.ArrayList;

/**
 * Receives the progress of one transfer (SMBTransfer.listeners): implemented by ProgressView and
 * RemoteFileCallback.
 */
public interface TransferListener {
	/** The transfer was cancelled. */
	void onCancelled();

	/**
	 * The transfer ended without failure.
	 * @param files the transferred entries, may be null
	 */
	void onCompleted(ArrayList files);

	/**
	 * One entry is done.
	 * @param file the entry, may be null
	 */
	void onFileCompleted(FileEntry file);

	/**
	 * The entries to transfer are counted.
	 * @param files the entries
	 * @param total the count, or -1 to use files.size()
	 */
	void onFileListReady(ArrayList files, long total);

	/**
	 * One entry starts.
	 * @param file the entry
	 * @param size its size in bytes
	 */
	void onFileStart(FileEntry file, long size);

	/**
	 * The selection is being scanned.
	 * @param files the selected entries (a List)
	 */
	void onFilesScanning(Object files);

	/**
	 * Bytes were transferred.
	 * @param increment the count of new bytes
	 */
	void onProgress(long increment);

	/**
	 * The transfer failed.
	 * @param e the failure
	 */
	void onTransferFailed(TransferException e);
}
