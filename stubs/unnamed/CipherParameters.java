package unnamed;

/**
 * Stand-in for a crypto helper of the bundled libraries (Tink internals, renamed).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class CipherParameters {
    public CipherParameters(Integer a0, Integer a1, CipherVariant a2) {}
}
