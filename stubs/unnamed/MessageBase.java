package unnamed;

/**
 * Stand-in for a protobuf-lite runtime type (renamed).
 * Used only by library code of: AdapterWrapper. Called members only; it does nothing.
 */
public class MessageBase {
}
