package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class Severity {
    public static Object ERROR;
}
