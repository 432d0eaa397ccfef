package unnamed;

/**
 * Stand-in for an ads SDK flag definition.
 * Used only by library code of: ScarFlags. Called members only; it does nothing.
 */
public class ServiceConfig {
    public static ServiceConfig booleanFlag(String a0, boolean a1) { return null; }
}
