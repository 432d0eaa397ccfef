package unnamed;

/**
 * A local entry and its remote counterpart (either may be null) with the action the mirror chose:
 * 1 copy, 2 delete, 3 update.
 */
public final class EntryPair {
    public final FileEntry left;
    public final FileEntry right;
    public int action;

    public EntryPair(FileEntry left, FileEntry right) {
        this.left = left;
        this.right = right;
    }
}
