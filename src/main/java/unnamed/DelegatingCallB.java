/*
 * Passes the given message straight to the MessageBuilder constructor unchanged.
 */
package unnamed;

public final class DelegatingCallB extends MessageBuilder {
    public DelegatingCallB(GeneratedMessageBase message) {
        super(message);
    }
}
