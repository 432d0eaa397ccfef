package alretor.transfer.client.sync;

import unnamed.DocumentFileItem;
import unnamed.FileEntry;
import unnamed.FileSystem;
import unnamed.FolderMirror;
import unnamed.RemoteFile;

/**
 * {@link SyncDiff} run by the sync engine's {@link FolderMirror}: a full mirror (subfolders
 * included, extras deleted, files compared by name and size) of the local folder (source) and
 * the remote folder (target) in the given direction.
 */
public class SyncDiffImpl implements SyncDiff {

	/** The engine's mirror doing the work. */
	public final FolderMirror mirror = new FolderMirror();

	/**
	 * @param srcfs the local file system
	 * @param srcfileinfo the local root folder
	 * @param targetfs the remote file system
	 * @param targetfileinfo the remote root folder
	 * @param updatemode 1 to change the local side (mirror remote), 0 the remote side (mirror local)
	 */
	public SyncDiffImpl(FileSystem srcfs, FileEntry srcfileinfo, FileSystem targetfs, FileEntry targetfileinfo, int updatemode) {
		mirror.localFolder = srcfs;
		mirror.localRoot = (DocumentFileItem) srcfileinfo;
		mirror.remoteFolder = targetfs;
		mirror.remoteRoot = (RemoteFile) targetfileinfo;
		mirror.syncMode = updatemode;
		mirror.syncSubfolders = true;
		mirror.deleteExtra = true;
		mirror.compareMode = 1;
	}

	/**
	 * The engine compares by name and size only; kept for callers.
	 *
	 * @param useHash ignored
	 */
	public void setUseHash(boolean useHash) {
	}

	/**
	 * The engine lists what the file systems list; kept for callers.
	 *
	 * @param followLinks ignored
	 */
	public void setFollowLinks(boolean followLinks) {
	}

	/** {@inheritDoc} */
	public DiffResult compare() throws Exception {
		return new DiffResult(mirror.computeStatus());
	}

	/** {@inheritDoc} */
	public void cancel() {
		mirror.cancelled = true;
	}

	/** {@inheritDoc} */
	public boolean isCancelled() {
		return mirror.cancelled;
	}

	/** {@inheritDoc} */
	public int getType() {
		return mirror.syncMode;
	}

	/** {@inheritDoc} */
	public FileEntry getLocalFileInfo() {
		return mirror.localRoot;
	}

	/** {@inheritDoc} */
	public FileEntry getRemoteFileInfo() {
		return mirror.remoteRoot;
	}

	/** {@inheritDoc} */
	public void applyToLocal(SyncPlan plan) {
		mirror.applyLocalChanges(plan.selection);
	}

	/** {@inheritDoc} */
	public void applyToRemote(SyncPlan plan) {
		mirror.applyRemoteChanges(plan.selection);
	}
}
