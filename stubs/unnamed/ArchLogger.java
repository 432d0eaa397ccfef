package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: MediaFileUtils, SharedState. Called members only; it does nothing.
 */
public class ArchLogger {
    public Object log(Object a0, int a1) { return null; }
    public void log(String a0, int a1) {}
    public void logError(int a0, long a1, IllegalAccessException a2) {}
    public void logError(int a0, long a1, NoSuchFieldException a2) {}
}
