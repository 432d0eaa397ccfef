package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class HandlerExecutor {
    public HandlerExecutor(android.os.Handler a0, int a1) {}
}
