package unnamed;

/**
 * A {@link FileSystem} event. Types: 1 list start, 2 list end, 3 mkdir, 4 rename, 5 delete,
 * 6 connect error, 7 access error, 8 permissions, 9 command/print error, 14 search start,
 * 15 search end. The status box shows the message of a succeeded event (index -1) and toasts the
 * message of a failed one.
 */
public class TransferEvent {
    public final Object source;
    public final int type;
    public final boolean succeeded;
    /** The path or the error message. */
    public final Object payload;
    /** The entry (or name) the event is about. */
    public final Object entry;
    /** The text shown for this event: the payload when it is a String. */
    public final Object message;
    /** -1 appends the message to the status box; any other value toasts it. */
    public int index;
    /** True to show nothing. */
    public boolean silent = false;

    /**
     * @param source the file system
     * @param type the event type
     * @param succeeded false for a failure
     * @param payload the path or the error message
     * @param entry the entry (or name) the event is about
     */
    public TransferEvent(Object source, int type, boolean succeeded, String payload, Object entry) {
        this.source = source;
        this.type = type;
        this.succeeded = succeeded;
        this.payload = payload;
        this.entry = entry;
        this.message = payload;
        this.index = succeeded ? -1 : type;
    }
}
