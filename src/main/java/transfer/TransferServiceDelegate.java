package transfer;

import android.app.Service;
import android.content.Intent;

import unnamed.ServiceCallbacks;
import unnamed.ServiceState;
import unnamed.ServiceStateListener;

/**
 * The older services' transfer coordinator: TransferServiceBase's run (through ServiceCallbacks)
 * for a plain Service, which keeps no foreground notification of its own.
 */
public class TransferServiceDelegate extends ServiceCallbacks {
    /**
     * Activity class the service reports to; null until set.
     */
    public Class activityClass = null;

    /**
     * @param service the hosting service
     */
    public TransferServiceDelegate(Service service) {
        super(new PlainServiceHost(service));
    }

    /** @return the activity class, or null */
    public Class getActivityClass() {
        return activityClass;
    }

    /** @param activityClass the activity class */
    public void setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
    }

    /** Runs one transfer command. */
    public void handleIntent(Intent intent) {
        handleCommand(intent);
    }

    /** Adds a listener. */
    public void addListener(ServiceStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    /** Removes a listener. */
    public void removeListener(ServiceStateListener listener) {
        listeners.remove(listener);
    }

    /** @return the coordinator's state */
    public ServiceState getStatus() {
        return state;
    }

    /** Service start. */
    public void onStartCommand(Intent intent, int flags, int startId) {
        onStartCommand(intent);
    }

    /** Last client unbound. */
    public void onUnbind(Intent intent) {
    }
}
