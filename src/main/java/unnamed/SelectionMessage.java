/*
 * Message class holding one optional SelectionConfig, set through setConfig and tracked in
 * bitField. Like the document's other message class, dynamicMethod answers runtime requests by
 * ordinal, from layout info to a lazily created parser. The default instance is registered at
 * class initialization and also serves as the starting point for newBuilder.
 */
package unnamed;

public final class SelectionMessage extends GeneratedMessageBase {
    private int bitField;
    private SelectionConfig config;

    /**
     * The builder comes from the shared default instance through the base class's createBuilder.
     */
    public static SelectionMessageBuilder newBuilder() {
        return (SelectionMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method, GeneratedMessageBase defaultInst) {
        // The raw method number maps to an ordinal. Unlisted ordinals, including 1, reach the
        // default branch and throw a NullPointerException.
        switch (StringUtils.methodOrdinal(method)) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", ""};
                return new RawMessageInfo(SelectionMessage.DEFAULT_INSTANCE, "", objects);
            case 3:
                return new SelectionMessage();
            case 4:
                return new SelectionMessageBuilder(SelectionMessage.DEFAULT_INSTANCE);
            case 5:
                return SelectionMessage.DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: the volatile field is read once without the lock and
                // read again under the class lock, so only one parser is ever stored.
                MessageParser protoParser = SelectionMessage.parser;
                if (protoParser == null) {
                    synchronized (SelectionMessage.class) {
                        protoParser = SelectionMessage.parser;
                        if (protoParser == null) {
                            protoParser = new MessageParserImpl(SelectionMessage.DEFAULT_INSTANCE);
                            SelectionMessage.parser = protoParser;
                        }
                    }
                }
                return protoParser;
            default:
                throw null;
        }
    }

    /**
     * Volatile, so threads that skip the lock still see a fully built parser.
     */
    private static volatile MessageParser parser;

    private static final SelectionMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new SelectionMessage();
        GeneratedMessageBase.registerDefaultInstance(SelectionMessage.class, DEFAULT_INSTANCE);
    }

    /**
     * Setting config also sets bit 1 of bitField to mark the field as present. Setting it again
     * leaves the bit set.
     */
    public final void setConfig(SelectionConfig value) {
        this.config = value;
        this.bitField |= 1;
    }

}
