/*
 * Message type holding a long value and an int field, wired into GeneratedMessageBase's
 * dynamicMethod dispatch. The static block builds one default instance and registers it when the
 * class loads. dynamicMethod then hands out that instance, fresh messages, builders and a parser
 * made once and shared.
 */
package unnamed;

public final class ProtoMessageA extends GeneratedMessageBase {
    private static final ProtoMessageA DEFAULT_INSTANCE;
    private static volatile MessageParser parser;
    private int bitField0;
    private long value;

    static {
        ProtoMessageA instance = new ProtoMessageA();
        DEFAULT_INSTANCE = instance;
        GeneratedMessageBase.registerDefaultInstance(ProtoMessageA.class, instance);
    }

    public final void setValue(long value) {
        this.value = value;
    }

    public final void setKind(int value) {
        // Stores two less than the argument: setKind(5) leaves bitField0 at 3.
        this.bitField0 = value - 2;
    }

    public static ProtoMessageABuilder newBuilder() {
        return (ProtoMessageABuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int method, GeneratedMessageBase argument) {
        // The method code is mapped to an index: 0 gives byte 1, 2 the message info, 3 a new
        // message, 4 a builder, 5 the default instance and 6 the parser. Any other index reaches
        // throw null, which is a NullPointerException.
        int A = StringUtils.toIndex(method);
        if (A == 0) {
            return (byte) 1;
        }
        if (A == 2) {
            return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
        }
        if (A != 3) {
            if (A == 4) {
                return new ProtoMessageABuilder(DEFAULT_INSTANCE);
            }
            if (A == 5) {
                return DEFAULT_INSTANCE;
            }
            if (A != 6) {
                throw null;
            }
            MessageParser result = parser;
            if (result != null) {
                return result;
            }
            // Double-checked locking on the class: the volatile field lets the fast path skip the
            // lock once the parser exists, and the recheck stops two threads from each publishing
            // one.
            synchronized (ProtoMessageA.class) {
                result = parser;
                if (result == null) {
                    result = new MessageParserImpl(DEFAULT_INSTANCE);
                    parser = result;
                }
            }
            return result;

        }
        return new ProtoMessageA();
    }
}
