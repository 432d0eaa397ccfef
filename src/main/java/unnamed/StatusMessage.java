/*
 * Message type with one boolean field, served through dynamicMethod. It maps the request code
 * through StringUtil.ordinalOf and returns a marker byte, a MessageInfo, a new instance, a
 * SingletonHolder builder, the default instance or a lazily built shared parser. Any ordinal other
 * than 0 or 2 through 6 reaches throw null and so raises NullPointerException.
 */
package unnamed;

public final class StatusMessage extends GeneratedMessageBase {
    /**
     * volatile lets threads that skip the lock see a parser published inside it.
     */
    private static volatile MessageParser sDefaultInstanceParser;
    /**
     * Built before the static block runs, because static initializers execute in text order.
     */
    private static final StatusMessage DEFAULT_INSTANCE = new StatusMessage();
    /**
     * Defaults to false in every new instance, including the default one.
     */
    private boolean enabled_;

    static {
        GeneratedMessageBase.registerDefaultInstance(StatusMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int i, GeneratedMessageBase message) {
        int ordinal = StringUtil.ordinalOf(i);
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal != 4) {
                        if (ordinal != 5) {
                            if (ordinal != 6) {
                                throw null;
                            }
                            // Parser is created lazily with double-checked locking.
                            MessageParser parser = sDefaultInstanceParser;
                            // Only the first caller builds the parser; others wait on the class
                            // lock and reuse the stored one.
                            if (parser == null) {
                                MessageParser created;
                                synchronized (StatusMessage.class) {
                                    created = sDefaultInstanceParser;
                                    if (created == null) {
                                        created = new DefaultInstanceParser(DEFAULT_INSTANCE);
                                        sDefaultInstanceParser = created;
                                    }
                                }
                                return created;
                            }
                            return parser;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    // The builder for this type is a SingletonHolder wrapping the default
                    // instance.
                    return new SingletonHolder(DEFAULT_INSTANCE);
                }
                return new StatusMessage();
            }
            Object[] objects = {""};
            StatusMessage defaultInstance = DEFAULT_INSTANCE;
            return new MessageInfo(defaultInstance, "", objects);
        }
        return (byte) 1;
    }
}
