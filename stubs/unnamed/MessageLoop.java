package unnamed;

/**
 * Stand-in for a protobuf-lite runtime type (renamed).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class MessageLoop {
    public Dispatcher queue;
    public Runnable poll() { return null; }
}
