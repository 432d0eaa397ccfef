package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (signal collection settings).
 * Used only by library code of: SignalCollector. Called members only; it holds no settings.
 */
public class SignalSettings {

    public String getVersionName() {
        return "";
    }

    public long getGsTimeoutMillis() {
        return 0L;
    }

    public long getAiTimeoutMillis() {
        return 0L;
    }
}
