package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class ScriptHost {
    public Object evaluate(String a0, android.webkit.ValueCallback a1) { return null; }
}
