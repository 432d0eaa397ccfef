package unnamed;

/**
 * Stand-in for a protobuf-lite runtime type (renamed).
 * Used only by library code of: MessageBuilderLite, MessageBuilderLiteAlt, ProtoMessageBuilder, SettingsException. Called members only; it does nothing.
 */
public class MessageBuilderBase {
    public MessageBuilderBase(GeneratedMessageBase a0) {}
}
