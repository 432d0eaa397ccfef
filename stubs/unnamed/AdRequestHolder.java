package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class AdRequestHolder {
    public ServiceWrapper service;
}
