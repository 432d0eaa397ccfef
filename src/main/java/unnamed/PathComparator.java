package unnamed;

import java.util.Comparator;

public final class PathComparator implements Comparator {
    public RemoteFile baseDir;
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
        // Nulls and non-RemoteFile values always return 1 and never compare equal.
        if (obj == null || obj2 == null || !(obj instanceof RemoteFile) || !(obj2 instanceof RemoteFile)) {
            return 1;
        }
        RemoteFile remoteFile = (RemoteFile) obj;
        RemoteFile otherFile = (RemoteFile) obj2;
        String relativePath = relativePath(remoteFile.getPath(), this.baseDir.getPath());
        String relativePath2 = relativePath(otherFile.getPath(), this.otherBaseDir.path);
        // For type 1 entries a trailing slash is trimmed, so "x/" and "x" compare equal.
        if (remoteFile.getType() == 1 && relativePath != null && relativePath.endsWith("/")) {
            relativePath = StringUtils.trimTail(relativePath, 1, 0);
        }
        if (otherFile.getType() == 1 && relativePath2 != null && relativePath2.endsWith("/")) {
            relativePath2 = StringUtils.trimTail(relativePath2, 1, 0);
        }
        // The second path is compared against the first, which reverses the order; case is
        // ignored.
        return relativePath2.compareToIgnoreCase(relativePath);
    }
}
