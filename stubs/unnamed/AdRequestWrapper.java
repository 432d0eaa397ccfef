package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class AdRequestWrapper {
    public Object request;
}
