package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class LocaleTags {
    public static String getDefault() { return null; }
}
