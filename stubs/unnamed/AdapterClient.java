package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class AdapterClient {
    public static Object instanceLock;
    public AdapterClient(android.content.Context a0, AvailabilityChecker a1, String a2, EventReporter a3) {}
    public AdapterClient(Object a0, AvailabilityChecker a1, String a2, EventReporter a3) {}
}
