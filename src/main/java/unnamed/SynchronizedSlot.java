/*
 * Holds one value whose writes are serialized through a private lock.
 */
package unnamed;

public final class SynchronizedSlot {
    public HeldValue value;
    public final Object lock = new Object();

    public final void setValue(final HeldValue value)
	{
		synchronized (this.lock)
		{
			this.value = value;
		}
	}
}
