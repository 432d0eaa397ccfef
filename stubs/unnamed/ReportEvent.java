package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class ReportEvent {
    public Object build() { return null; }
    public void setError(LoadError a0) {}
    public void setResponseId(String a0) {}
    public void setServerData(String a0) {}
    public void setSuccess(boolean a0) {}
    public void setThrowable(Throwable a0) {}
    public void put(String key, String value) {
    }
    public void send() {
    }
}
