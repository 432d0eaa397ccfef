package unnamed;

/**
 * Stand-in for an ads SDK error helper.
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class ErrorUtil {
    public static LoadError toLoadError(Throwable a0, Object a1) { return null; }
}
