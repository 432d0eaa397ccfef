/*
 * A generated-message class with one string field, created once and registered as the default
 * instance. dynamicMethod answers the runtime's requests by ordinal, returning a flag byte, a
 * message-info object, a new instance, a holder of the default instance, the default instance
 * itself, or a parser that is created lazily.
 */
package unnamed;

public final class StringMessage extends GeneratedMessageBase {

    private static final StringMessage DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER = null;
    /**
     * The message's only field; it starts as an empty string.
     */
    private String value = "";

    static {
        StringMessage generatedMessageLite = new StringMessage();
        DEFAULT_INSTANCE = generatedMessageLite;
        GeneratedMessageBase.registerDefaultInstance(StringMessage.class, generatedMessageLite);
    }

    @Override
    public final Object dynamicMethod(int i, GeneratedMessageBase generatedMessageLite) {
        // Ordinal 1, and any ordinal outside 0 to 6, falls to default, where throw null raises a
        // NullPointerException.
        switch (StringUtils.ordinalOf(i)) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{""});
            case 3:
                return new StringMessage();
            case 4:
                return new SingletonHolder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: the volatile PARSER is read again inside the lock, so
                // concurrent callers create only one parser.
                MessageParser parser = PARSER;
                if (parser == null) {
                    synchronized (StringMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new MessageParserImpl(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw null;
        }
    }
}
