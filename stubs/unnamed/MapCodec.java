package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class MapCodec {
    public static Object newPool(int a0, int a1, int a2) { return null; }
}
