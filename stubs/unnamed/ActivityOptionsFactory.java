package unnamed;

/**
 * Stand-in for an ActivityOptions helper of the bundled androidx.browser copy (renamed).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class ActivityOptionsFactory {
    public static Object makeBasic() { return null; }
}
