/*
 * Generated-style message type. Loading the class builds a default instance and registers it with
 * GeneratedMessageBase. The runtime then drives the type through dispatch, which by ordinal
 * returns the initialized flag, field info, a new instance, builder info, the default instance or
 * a shared parser. Any ordinal outside 0 to 6 reaches throw null, which raises
 * NullPointerException.
 */
package unnamed;

public final class SettingsProto extends GeneratedMessageBase {
    private static final SettingsProto DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER;
    private int bitField;
    private HeaderProto header;
    private int count;
    private ItemList items = EmptyList.EMPTY;
    private ByteData value = ByteData.EMPTY;
    /**
     * extra copies value and name copies extra, and initializers run in declaration order, so all
     * three byte fields start as ByteData.EMPTY.
     */
    private ByteData extra = value;
    private byte memoizedIsInitialized = 2;
    private ByteData name = extra;

    static {
        SettingsProto settingsProto = new SettingsProto();
        DEFAULT_INSTANCE = settingsProto;
        GeneratedMessageBase.registerDefaultInstance(SettingsProto.class, settingsProto);
    }

    // Answers the message runtime's per-method requests by ordinal.
    @Override
    public final Object dispatch(int methodToInvoke, GeneratedMessageBase arg1) {
        switch (StringUtils.ordinal(methodToInvoke)) {
            case 0:
                return Byte.valueOf(this.memoizedIsInitialized);
            case 1:
                // A null argument stores 0 and any other argument stores 1 in the flag that
                // ordinal 0 returns.
                this.memoizedIsInitialized = arg1 == null ? (byte) 0 : (byte) 1;
                return null;
            case 2:
                Object[] fieldInfo = {"", "", "", ItemProto.class, "", "", "", ""};
                SettingsProto settingsProto = DEFAULT_INSTANCE;
                return new RawMessageInfo(settingsProto, "", fieldInfo);
            case 3:
                return new SettingsProto();
            case 4:
                return new MessageLiteInfo(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The volatile read skips the lock once a parser exists. The second read inside
                // the lock stops two threads from each creating one.
                MessageParser messageParser = PARSER;
                if (messageParser == null) {
                    synchronized (SettingsProto.class) {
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
