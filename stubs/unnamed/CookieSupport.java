package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class CookieSupport {
    public static android.webkit.CookieManager getCookieManager() { return null; }
}
