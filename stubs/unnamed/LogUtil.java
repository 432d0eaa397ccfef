package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class LogUtil {
    public static void logFormatted(StringBuilder a0, String a1, int a2, String a3) {}
    public static int level;
    public static void debug(String message) {
    }
    public static void warn(String message) {
    }
    public static void error(String message, Throwable error) {
    }
}
