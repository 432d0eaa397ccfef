package transfer;

import android.app.Service;
import android.content.Intent;

import unnamed.ServiceCallbacks;
import unnamed.ServiceStateListener;

/**
 * The older services' transfer coordinator: TransferServiceBase's run (through ServiceCallbacks)
 * for a plain Service, which keeps no foreground notification of its own.
 */
public class TransferServiceDelegate extends ServiceCallbacks {
    /**
     * @param service the hosting service
     */
    public TransferServiceDelegate(Service service) {
        super(new PlainServiceHost(service));
    }

    /** Adds a listener. */
    public void addListener(ServiceStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    /** Removes a listener. */
    public void removeListener(ServiceStateListener listener) {
        listeners.remove(listener);
    }

    /** Last client unbound. */
    public void onUnbind(Intent intent) {
    }
}
