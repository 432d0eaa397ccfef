/*
 * A thin subclass that passes a GeneratedMessageBase entry straight to MessageBuilderBase.
 */
package unnamed;

public final class SettingsException extends MessageBuilderBase {
    public SettingsException(GeneratedMessageBase entry) {
        super(entry);
    }
}
