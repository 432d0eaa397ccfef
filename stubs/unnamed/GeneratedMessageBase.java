package unnamed;

/**
 * Stand-in for a protobuf-lite runtime type (renamed).
 * Used only by library code of: DelegatingCallA, DelegatingCallB, DelegatingCallC, MessageBuilderLite, MessageBuilderLiteAlt, ProtoMessageBuilder, SettingsException. Called members only; it does nothing.
 */
public class GeneratedMessageBase {
}
