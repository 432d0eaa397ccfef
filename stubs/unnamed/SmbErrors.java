package unnamed;

/**
 * Stand-in for an error-message helper of the bundled libraries (renamed).
 * Used only by library code of: ByteString, MediaFileUtils, SharedState. Called members only; it does nothing.
 */
public class SmbErrors {
    public static void check(Object a0) {}
    public static void fail(String a0) {}
    public static void raise(String a0) {}
}
