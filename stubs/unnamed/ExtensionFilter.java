package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class ExtensionFilter implements java.io.FileFilter {
    public ExtensionFilter(java.util.regex.Pattern a0) {}
    public boolean accept(java.io.File file) { return false; }
}
