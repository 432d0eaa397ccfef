package unnamed;

/**
 * Stand-in for an ads SDK flag definition.
 * Used only by library code of: MediaFileUtils, TrustlessTokenFlags. Called members only; it does nothing.
 */
public class ConfigFlag {
    public ConfigFlag(String a0, String a1, int a2) {}
    public Object getValue() { return null; }
    public static ConfigFlag ofBoolean(String a0, boolean a1) { return null; }
    public static ConfigFlag ofLong(String a0, long a1) { return null; }
}
