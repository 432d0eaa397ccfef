package alretor.transfer.client.sync;

import java.util.List;

import unnamed.ScanResult;

/**
 * A comparison's result: the sync engine's {@link ScanResult} (FolderMirror.computeStatus) as
 * SyncActivity reads it. The source side is the local folder, the target side the remote one.
 */
public class DiffResult {

	/** The engine's scan result. */
	public final ScanResult result;

	/**
	 * @param result the engine's scan result
	 */
	public DiffResult(ScanResult result) {
		this.result = result;
	}

	/**
	 * @return the EntryPairs found
	 */
	public List getEntries() {
		return result.entries;
	}

	/**
	 * @return how many local entries were listed
	 */
	public long getSourceCount() {
		return result.localCount;
	}

	/**
	 * @return how many remote entries were listed
	 */
	public long getTargetCount() {
		return result.remoteCount;
	}
}
