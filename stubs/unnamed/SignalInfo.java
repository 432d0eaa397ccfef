package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (one collected signal).
 * Used only by library code of: SignalCollector. Called members only.
 */
public class SignalInfo {

    public String getValue() {
        return "";
    }
}
