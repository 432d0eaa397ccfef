package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: ThrowableSuppression. Called members only; it does nothing.
 */
public class EqualityUtils {
    public static boolean areEqual(Object a0, Class a1) { return false; }
    public static boolean areEqual(String a0, String a1) { return false; }
}
