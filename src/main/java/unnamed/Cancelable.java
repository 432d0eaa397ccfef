/*
 * Contract for work that can be performed, which may throw TransferException, canceled, and
 * notified when done.
 */
package unnamed;

public interface Cancelable {
    void cancel();

    void onDone();

    void perform() throws TransferException;
}
