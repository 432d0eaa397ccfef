package unnamed;

/**
 * Stand-in for a crypto helper of the bundled libraries (Tink internals, renamed).
 * Used only by library code of: DigestHasher. Called members only; it does nothing.
 */
public class DigestSource {
    public Object lock;
    public java.security.MessageDigest createDigest() { return null; }
}
