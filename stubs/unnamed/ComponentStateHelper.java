package unnamed;

/**
 * Stand-in for a WorkManager internal type (renamed or package-private in androidx.work, so not reachable through the served work-runtime API).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class ComponentStateHelper {
    public static void setComponentEnabled(android.content.Context a0, Class a1, boolean a2) {}
}
