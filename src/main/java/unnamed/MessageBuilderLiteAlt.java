/*
 * Builder that hands its default message instance to MessageBuilderBase, with no additions.
 */
package unnamed;

public final class MessageBuilderLiteAlt extends MessageBuilderBase {
    public MessageBuilderLiteAlt(GeneratedMessageBase defaultInstance) {
        super(defaultInstance);
    }
}
