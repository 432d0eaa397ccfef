package unnamed;

/**
 * Stand-in for a protobuf-lite runtime type (renamed).
 * Used only by library code of: ImmutableLinkedMap. Called members only; it does nothing.
 */
public class UnhashableValue {
}
