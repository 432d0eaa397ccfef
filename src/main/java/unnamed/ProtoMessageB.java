/*
 * Message type holding a label and an item list, hooked into GeneratedMessageBase. The class
 * registers one default instance on load. dynamicMethod serves that instance, new messages,
 * builders, message info naming ProtoMessageBEntry, and a parser made once.
 */
package unnamed;

public final class ProtoMessageB extends GeneratedMessageBase {
    private static final ProtoMessageB DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER;
    private int bitField0;
    private String label;
    private ItemList items;

    static {
        ProtoMessageB instance = new ProtoMessageB();
        DEFAULT_INSTANCE = instance;
        GeneratedMessageBase.registerDefaultInstance(ProtoMessageB.class, instance);
    }

    /**
     * New messages start with a non-null label and the shared EmptyList.EMPTY for items.
     */
    public ProtoMessageB() {
        this.label = "";
        this.items = EmptyList.EMPTY;
    }

    @Override
    public final Object dynamicMethod(int method, GeneratedMessageBase argument) {
        // Index 0 answers byte 1, 2 message info, 3 a new message, 4 a builder, 5 the default
        // instance and 6 the parser; any other index ends at throw null, a NullPointerException.
        int A = StringUtils.toIndex(method);
        if (A == 0) {
            return (byte) 1;
        }
        if (A == 2) {
            return new RawMessageInfo(
                    DEFAULT_INSTANCE,
                    "",
                    new Object[]{"", "", "", ProtoMessageBEntry.class}
            );
        }
        if (A == 3) {
            return new ProtoMessageB();
        }
        if (A == 4) {
            return new ProtoMessageBBuilder(DEFAULT_INSTANCE);
        }
        if (A == 5) {
            return DEFAULT_INSTANCE;
        }
        if (A != 6) {
            throw null;
        }
        // The volatile read skips the lock once the parser is set, and the second read inside the
        // lock keeps two racing threads from making two parsers.
        MessageParser result = PARSER;
        if (result == null) {
            synchronized (ProtoMessageB.class) {
                result = PARSER;
                if (result == null) {
                    result = new MessageParserImpl(DEFAULT_INSTANCE);
                    PARSER = result;
                }
            }
        }
        return result;
    }
}
