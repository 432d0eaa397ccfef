package unnamed;

/**
 * Stand-in for a protobuf-lite runtime type (renamed).
 * Used only by library code of: AdapterWrapper, DelegatingCallA, DelegatingCallB, DelegatingCallC. Called members only; it does nothing.
 */
public class MessageBuilder {
    public MessageBuilder(MessageBase a0) {}
    public MessageBuilder(GeneratedMessageBase a0) {}
}
