/*
 * Message class whose dynamicMethod answers runtime requests by ordinal. It can return an
 * initialization byte, layout info, a new instance, a builder, the shared default instance or a
 * lazily created parser. The default instance is created and registered with the base class when
 * the class initializes.
 */
package unnamed;

public final class ProtoConfigMessage extends GeneratedMessageBase {
    private int bitField;
    private long timestamp;
    private String name = "";
    private String label = "";
    private ProtoConfigDetails subMessage;

    @Override
    public final Object dynamicMethod(int method, GeneratedMessageBase defaultInst) {
        // The raw method number is first mapped to an ordinal. Any ordinal not listed, including
        // 1, reaches the default branch and throws a NullPointerException.
        switch (StringUtils.methodOrdinal(method)) {
            case 0:
                return (byte) 1;
            case 2:
                // Ordinal 2 returns layout info made from the default instance, an info string and
                // an array of field entries.
                Object[] objects = {
                        "",
                        "",
                        "",
                        "",
                        ""};
                return new RawMessageInfo(ProtoConfigMessage.DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ProtoConfigMessage();
            case 4:
                return new ProtoConfigMessageBuilder(ProtoConfigMessage.DEFAULT_INSTANCE);
            case 5:
                return ProtoConfigMessage.DEFAULT_INSTANCE;
            case 6:
                // The parser is created lazily with double-checked locking. The volatile field is
                // read without the lock and read again under the class lock, so only one
                // MessageParserImpl is ever stored.
                MessageParser protoParser = ProtoConfigMessage.parser;
                if (protoParser == null) {
                    synchronized (ProtoConfigMessage.class) {
                        protoParser = ProtoConfigMessage.parser;
                        if (protoParser == null) {
                            protoParser = new MessageParserImpl(ProtoConfigMessage.DEFAULT_INSTANCE);
                            ProtoConfigMessage.parser = protoParser;
                        }
                    }
                }
                return protoParser;
            default:
                throw null;
        }
    }

    /**
     * Volatile, so a parser stored under the lock is seen fully built by threads that read it
     * without locking.
     */
    private static volatile MessageParser parser;

    private static final ProtoConfigMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ProtoConfigMessage();
        GeneratedMessageBase.registerDefaultInstance(ProtoConfigMessage.class, DEFAULT_INSTANCE);
    }

}
