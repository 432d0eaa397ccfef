/*
 * Passes the given message straight to the MessageBuilder constructor unchanged.
 */
package unnamed;

public final class DelegatingCallC extends MessageBuilder {
    public DelegatingCallC(GeneratedMessageBase message) {
        super(message);
    }
}
