package unnamed;

/**
 * Stand-in for a WorkManager internal type (renamed or package-private in androidx.work, so not reachable through the served work-runtime API).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class TokenResolver {
}
