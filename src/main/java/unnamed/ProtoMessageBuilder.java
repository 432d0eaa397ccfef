/*
 * Builder whose base class receives the message's default instance.
 */
package unnamed;

public final class ProtoMessageBuilder extends MessageBuilderBase {
    public ProtoMessageBuilder(GeneratedMessageBase defaultInstance) {
        super(defaultInstance);
    }
}
