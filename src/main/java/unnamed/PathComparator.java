package unnamed;

import java.util.Comparator;

public final class PathComparator implements Comparator {
    public FileEntry baseDir;
    public FileEntry otherBaseDir;

    public PathComparator() {
    }

    /**
     * The base prefix is removed by its length alone, after both paths switch to '/'; a single
     * leading slash is then dropped. For example, "a\b\c.txt" with base "a\b" gives "c.txt".
     */
    public static String relativePath(String str, String str2) {
        if (str == null || str2 == null) {
            return null;
        }
        String replace = str2.replace('\\', '/');
        String replace2 = str.replace('\\', '/');
        String substring = replace2.substring(replace.length(), replace2.length());
        return (!substring.startsWith("/") || substring.length() <= 0) ? substring : substring.substring(1, substring.length());
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Nulls and non-FileEntry values always return 1 and never compare equal.
        if (obj == null || obj2 == null || !(obj instanceof FileEntry) || !(obj2 instanceof FileEntry)) {
            return 1;
        }
        FileEntry remoteFile = (FileEntry) obj;
        FileEntry otherFile = (FileEntry) obj2;
        String relativePath = relativePath(remoteFile.getPath(), this.baseDir.getPath());
        String relativePath2 = relativePath(otherFile.getPath(), this.otherBaseDir.getPath());
        // For type 1 entries a trailing slash is trimmed, so "x/" and "x" compare equal.
        if (remoteFile.getType() == 1 && relativePath != null && relativePath.endsWith("/")) {
            relativePath = relativePath.substring(0, relativePath.length() - 1);
        }
        if (otherFile.getType() == 1 && relativePath2 != null && relativePath2.endsWith("/")) {
            relativePath2 = relativePath2.substring(0, relativePath2.length() - 1);
        }
        // The second path is compared against the first, which reverses the order; case is
        // ignored.
        return relativePath2.compareToIgnoreCase(relativePath);
    }
}
