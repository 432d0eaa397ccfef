package unnamed;

/**
 * Stand-in for a protobuf-lite runtime type (renamed).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class MessageChannel {
    public Object offer(QueueNode a0) { return null; }
}
