package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class ReportBuilder {
    public void addEvent(ReportEvent a0) {}
    public void setError(LoadError a0) {}
    public void setResponseId(String a0) {}
    public void setServerData(String a0) {}
    public void submit() {}
}
