package alretor.transfer.client.sync;

import unnamed.FileEntry;

/**
 * The comparison of a local folder with a remote folder that SyncActivity reviews and applies.
 * Its type tells which side the plan changes: 1 the local side (the remote folder is the master),
 * 0 the remote side (the local folder is the master).
 */
public interface SyncDiff {

	/**
	 * Compares the two folders.
	 *
	 * @return the entries found and how many each side listed
	 * @throws Exception when a folder cannot be listed
	 */
	DiffResult compare() throws Exception;

	/**
	 * Stops a running comparison between entries.
	 */
	void cancel();

	/**
	 * @return true once the comparison was cancelled
	 */
	boolean isCancelled();

	/**
	 * @return 1 when the plan changes the local side, 0 when it changes the remote side
	 */
	int getType();

	/**
	 * @return the local root folder
	 */
	FileEntry getLocalFileInfo();

	/**
	 * @return the remote root folder
	 */
	FileEntry getRemoteFileInfo();

	/**
	 * Deletes the local extras and creates the missing local folders of the plan.
	 *
	 * @param plan the reviewed plan
	 */
	void applyToLocal(SyncPlan plan);

	/**
	 * Deletes the remote extras and creates the missing remote folders of the plan.
	 *
	 * @param plan the reviewed plan
	 */
	void applyToRemote(SyncPlan plan);
}
