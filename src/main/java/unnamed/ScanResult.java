package unnamed;

import java.util.ArrayList;

/**
 * What {@link FolderMirror#computeStatus()} found: the entry pairs to act on and how many entries
 * each side listed.
 */
public final class ScanResult {
    /** The {@link EntryPair}s found. */
    public ArrayList entries;
    /** Number of remote entries listed. */
    public long remoteCount;
    /** Number of local entries listed. */
    public long localCount;

    public ScanResult() {
    }
}
