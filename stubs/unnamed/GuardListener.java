package unnamed;

/**
 * Stand-in for an ads SDK release-guard listener.
 * Used only by library code of: ReleaseGuard. Called members only; it does nothing.
 */
public class GuardListener {
    public GuardListener(ReleaseGuard a0) {}
}
