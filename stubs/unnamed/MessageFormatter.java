package unnamed;

/**
 * Stand-in for a protobuf-lite runtime type (renamed).
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class MessageFormatter {
    public static Object format(String a0, java.util.concurrent.Future a1) { return null; }
}
