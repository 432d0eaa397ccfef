/*
 * Generated-style message type with one payload field. Its default instance is registered when the
 * class loads. dispatch answers by ordinal with a fixed initialized flag, field info, a new
 * instance, builder info, the default instance or a lazily created parser.
 */
package unnamed;

public final class StatusProto extends GeneratedMessageBase {
    private static final StatusProto DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER;
    private int bitField;
    private PayloadProto payload;

    static {
        StatusProto statusProto = new StatusProto();
        DEFAULT_INSTANCE = statusProto;
        GeneratedMessageBase.registerDefaultInstance(StatusProto.class, statusProto);
    }

    // Answers the message runtime's per-method requests by ordinal; ordinal 1 is unsupported.
    @Override
    public final Object dispatch(int methodToInvoke, GeneratedMessageBase arg1) {
        // Ordinal 1 and any ordinal beyond 6 reach default, where throw null raises
        // NullPointerException.
        switch (StringUtils.ordinal(methodToInvoke)) {
            case 0:
                // This type keeps no memoized flag, so it always reports 1.
                return (byte) 1;
            case 2:
                Object[] fieldInfo = {"", ""};
                StatusProto statusProto = DEFAULT_INSTANCE;
                return new RawMessageInfo(statusProto, "", fieldInfo);
            case 3:
                return new StatusProto();
            case 4:
                return new MessageLiteInfo(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                MessageParser messageParser = PARSER;
                if (messageParser == null) {
                    synchronized (StatusProto.class) {
                        // The read repeats under the class lock, so concurrent first calls share
                        // one parser.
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
