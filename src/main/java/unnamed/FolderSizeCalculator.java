package unnamed;

import java.util.List;

/**
 * Adds up the files, folders and bytes under a folder.
 */
public final class FolderSizeCalculator {
    public final FileSystem fileSystem;
    /** Files counted. */
    public long count = 0L;
    /** Folders counted (the folder itself not included). */
    public long folders = 0L;
    /** Bytes of the files counted. */
    public long bytes = 0L;
    /** Folders that could not be listed. */
    public long errors = 0L;

    /**
     * @param fileSystem the file system listed
     */
    public FolderSizeCalculator(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    /**
     * Counts the entry: a file adds itself, a folder its content (recursively).
     *
     * @param entry the entry
     */
    public final void calculate(FileEntry entry) {
        if (entry.getType() == 0) {
            this.count++;
            this.bytes += Math.max(entry.getSize(), 0L);
            return;
        }
        List children;
        try {
            children = this.fileSystem.listChildren(entry);
        } catch (Exception e) {
            this.errors++;
            return;
        }
        if (children == null) {
            return;
        }
        for (Object o : children) {
            FileEntry child = (FileEntry) o;
            if (child.getType() == 1) {
                this.folders++;
                calculate(child);
            } else if (child.getType() == 0) {
                calculate(child);
            }
        }
    }
}
