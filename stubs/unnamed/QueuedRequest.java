package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class QueuedRequest {
    public DeliveryChannel deliveryChannel;
    public Object lock;
    public void deliver(Object a0) {}
    public Object markDone(String a0) { return null; }
    public Object markIntermediate(String a0) { return null; }
}
