package alretor.transfer.client.sync;

import java.util.List;

import unnamed.DocumentFileItem;
import unnamed.FileEntry;
import unnamed.FileSelection;
import unnamed.RemoteFile;

/**
 * The operations a comparison asks for, as the sync engine's {@link FileSelection} distributes
 * them. The copies are the files to transfer (new and changed ones); the updates are the changed
 * ones among them.
 */
public class SyncPlan {

	/** The engine's selection holding the lists. */
	public final FileSelection selection = new FileSelection();

	/**
	 * @param source the local root folder
	 * @param target the remote root folder
	 * @param sourceCount how many local entries were listed
	 * @param targetCount how many remote entries were listed
	 */
	public SyncPlan(FileEntry source, FileEntry target, long sourceCount, long targetCount) {
		selection.rootFile = (DocumentFileItem) source;
		selection.config = (RemoteFile) target;
		selection.totalSize = sourceCount;
		selection.lastModified = targetCount;
	}

	/**
	 * Distributes the EntryPairs of a comparison into the lists.
	 *
	 * @param entries the EntryPairs
	 * @param updatemode 1 local side changes, 0 remote side changes
	 */
	public void build(List entries, int updatemode) {
		selection.distribute(updatemode, entries);
	}

	/** @return the local root folder */
	public FileEntry getSource() {
		return selection.rootFile;
	}

	/** @return the remote root folder */
	public FileEntry getTarget() {
		return selection.config;
	}

	/** @return how many local entries were listed */
	public long getSourceCount() {
		return selection.totalSize;
	}

	/** @return how many remote entries were listed */
	public long getTargetCount() {
		return selection.lastModified;
	}

	/** @return remote files to download */
	public List getLocalCopies() {
		return selection.rightEntries;
	}

	/** @return local folders to create */
	public List getLocalFolderCreations() {
		return selection.copiedFolders;
	}

	/** @return changed remote files to download again */
	public List getLocalUpdates() {
		return selection.rightSources;
	}

	/** @return local files to delete */
	public List getLocalFileDeletions() {
		return selection.leftFiles;
	}

	/** @return local folders to delete */
	public List getLocalFolderDeletions() {
		return selection.leftFolders;
	}

	/** @return local files to upload */
	public List getRemoteCopies() {
		return selection.leftTargets;
	}

	/** @return remote folders to create */
	public List getRemoteFolderCreations() {
		return selection.rightCopies;
	}

	/** @return changed local files to upload again */
	public List getRemoteUpdates() {
		return selection.leftSources;
	}

	/** @return remote files to delete */
	public List getRemoteFileDeletions() {
		return selection.rightFiles;
	}

	/** @return remote folders to delete */
	public List getRemoteFolderDeletions() {
		return selection.rightFolders;
	}
}
