/*
 * Generated message type with a single int flags field. A shared default instance is registered
 * when the class loads. dynamicMethod answers the base class's requests for new instances, the
 * default, a holder wrapping the default, and a lazily created parser.
 */
package unnamed;

public final class SettingsMessage extends GeneratedMessageBase {
    private static final SettingsMessage DEFAULT_INSTANCE = new SettingsMessage();
    private int flags;
    private static volatile MessageParser PARSER;

    static {
        GeneratedMessageBase.registerDefault(SettingsMessage.class, DEFAULT_INSTANCE);
    }

    public static SettingsMessage parseFrom(MessageBytes serialized, ExtensionRegistryHandle extensionRegistry) {
        return (SettingsMessage) GeneratedMessageBase.parseMessage(DEFAULT_INSTANCE, serialized, extensionRegistry);
    }

    public static SettingsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getFlags() {
        return flags;
    }

    @Override // unnamed.GeneratedMessageBase
    public final Object dynamicMethod(int methodToInvoke, GeneratedMessageBase arg) {
        // Dispatch uses the ordinal that StringUtils derives from the request code. Ordinals
        // without a case, including 1, reach the default and throw NullPointerException through
        // throw null.
        switch (StringUtils.ordinal(methodToInvoke)) {
            case 0:
                return (byte) 1;
            case 2:
                String str = "";
                return new MessageInfoTable(DEFAULT_INSTANCE, "", new Object[]{str});
            case 3:
                return new SettingsMessage();
            case 4:
                return new SingletonHolder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking on the volatile PARSER field creates at most one parser,
                // which all later calls share.
                MessageParser messageParser = PARSER;
                if (messageParser == null) {
                    synchronized (SettingsMessage.class) {
                        messageParser = PARSER;
                        if (messageParser == null) {
                            messageParser = new MessageParserImpl(DEFAULT_INSTANCE);
                            PARSER = messageParser;
                        }
                    }
                }
                return messageParser;
            default:
                throw null;
        }
    }
}
