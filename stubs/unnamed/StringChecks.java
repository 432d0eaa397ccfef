package unnamed;

/**
 * Stand-in for a string helper of the bundled ads SDK.
 * Used only by library code of: SignalCollector. Called members only.
 */
public final class StringChecks {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
