/*
 * Passes the given message straight to the MessageBuilder constructor unchanged.
 */
package unnamed;

public final class DelegatingCallA extends MessageBuilder {
    public DelegatingCallA(GeneratedMessageBase message) {
		super(message);
    }
}
