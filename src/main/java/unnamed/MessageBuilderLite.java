/*
 * Builder that passes its default message instance to MessageBuilderBase and adds nothing.
 */
package unnamed;

public final class MessageBuilderLite extends MessageBuilderBase {
    public MessageBuilderLite(GeneratedMessageBase defaultInstance) {
        super(defaultInstance);
    }
}
