package unnamed;

/**
 * Stand-in for an ads SDK release-guard owner.
 * Used only by library code of: ReleaseGuard. Called members only; it does nothing.
 */
public class GuardOwner {
}
