/*
 * Adds no behaviour; the message goes straight to MessageBuilder's constructor.
 */
package unnamed;

public final class AdapterWrapper extends MessageBuilder {
    public AdapterWrapper(MessageBase message) {
        super(message);
    }
}
