/*
 * Orders FileEntry objects by their paths relative to two separate base directories,
 * case-insensitively, so entries under different roots can be matched by relative location.
 */
package unnamed;

import java.util.Comparator;

public final class PathComparator implements Comparator {
    public FileEntry baseDir;
    public FileEntry otherBaseDir;

    public PathComparator() {
    }

    /**
     * Converts backslashes to slashes, cuts off as many leading characters as the base has, and
     * drops one leading slash. For example, "/root/dir/a.txt" with base "/root" gives "/dir/a.txt"
     * and then "dir/a.txt".
     */
    public static String relativePath(String path, String basePath) {
        if (path == null || basePath == null) {
            return null;
        }
        String normalizedBase = basePath.replace('\\', '/');
        String normalizedPath = path.replace('\\', '/');
        String relative = normalizedPath.substring(normalizedBase.length(), normalizedPath.length());
        return (!relative.startsWith("/") || relative.length() <= 0) ? relative : relative.substring(1, relative.length());
    }

    /**
     * baseDir applies to the first argument and otherBaseDir to the second, and both must be set
     * before comparing. The result is other.compareToIgnoreCase(first), so ascending use sorts
     * relative paths in descending order.
     */
    @Override
    public final int compare(Object first, Object second) {
        // Nulls and non-FileEntry values always return 1 and never compare equal.
        if (first == null || second == null || !(first instanceof FileEntry) || !(second instanceof FileEntry)) {
            return 1;
        }
        FileEntry remoteFile = (FileEntry) first;
        FileEntry otherFile = (FileEntry) second;
        String relativePath = relativePath(remoteFile.getPath(), this.baseDir.getPath());
        String otherRelativePath = relativePath(otherFile.getPath(), this.otherBaseDir.getPath());
        // Entries of type 1 drop one trailing slash, so "dir/" and "dir" compare equal.
        if (remoteFile.getType() == 1 && relativePath != null && relativePath.endsWith("/")) {
            relativePath = relativePath.substring(0, relativePath.length() - 1);
        }
        if (otherFile.getType() == 1 && otherRelativePath != null && otherRelativePath.endsWith("/")) {
            otherRelativePath = otherRelativePath.substring(0, otherRelativePath.length() - 1);
        }
        return otherRelativePath.compareToIgnoreCase(relativePath);
    }
}
