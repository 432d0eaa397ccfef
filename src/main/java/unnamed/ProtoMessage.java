/*
 * A message type with one list field, empty by default, whose dispatchMethod answers requests by
 * kind. Kind 0 gives the byte 1, 2 the field layout, 3 a new instance, 4 a MessageLiteInfo, 5 the
 * shared default instance and 6 a single lazily built parser.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessageBase {
    private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
    private ItemList fields = EmptyList.VALUE;
    private static volatile MessageParser parser;

    public ProtoMessage() {
    }

    static {
        // Static initializers run in order, so DEFAULT_INSTANCE already exists when it is
        // registered.
        GeneratedMessageBase.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dispatchMethod(int methodToInvoke, GeneratedMessageBase message) {
        int typeKind = StringUtil.methodKind(methodToInvoke);
        switch (typeKind) {
            case 0: {
                return Byte.valueOf((byte) 1);
            }
            case 2: {
                Object[] objects = {"", FieldHolder.class};
                ProtoMessage defaultInstance = DEFAULT_INSTANCE;
                return new lc3(defaultInstance, "", objects);
            }
            case 3: {
                return new ProtoMessage();
            }
            case 4: {
                return new MessageLiteInfo(DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 6: {
                MessageParser p = parser;
                // Double-checked locking on the volatile field: the second read under the class
                // lock keeps two threads from building separate parsers.
                if (p == null) {
                    synchronized (ProtoMessage.class) {
                        p = parser;
                        if (p == null) {
                            p = new MessageParserImpl(DEFAULT_INSTANCE);
                            parser = p;
                        }
                    }
                }
                return p;
            }
            default: {
                throw null;
            }
        }
    }
}
