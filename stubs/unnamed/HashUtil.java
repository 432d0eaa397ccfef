package unnamed;

/**
 * Stand-in for a protobuf-lite runtime type (renamed).
 * Used only by library code of: ImmutableLinkedMap. Called members only; it does nothing.
 */
public class HashUtil {
    public static int hash(int a0, int a1, int a2, byte[] a3) { return 0; }
}
