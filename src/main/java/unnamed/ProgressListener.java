package unnamed;

/**
 * Listener of {@link FileSystem} events.
 */
public interface ProgressListener {
    /** An event delivered while the operation runs (list start, search start, mkdir done). */
    void onCompleted(TransferEvent event);

    /** An event delivered when the operation has ended (list end, delete, search end, errors). */
    void onStateChanged(TransferEvent event);
}
