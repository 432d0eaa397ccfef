package unnamed;

/**
 * Stand-in for an ActivityOptions helper of the bundled androidx.browser copy (renamed).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class ActivityOptionsHelper {
    public static void setShareIdentity(android.app.ActivityOptions a0, boolean a1) {}
}
