package transfer;

import android.app.Service;
import android.content.Context;

import unnamed.ForegroundHost;

/**
 * The host of the older services' delegates: a plain Service, which keeps no foreground
 * notification of its own and records no state.
 */
public class PlainServiceHost implements ForegroundHost {
    private final Service service;

    /**
     * @param service the hosting service
     */
    public PlainServiceHost(Service service) {
        this.service = service;
    }

    @Override
    public Service getService() {
        return service;
    }

    @Override
    public void onStateChanged(int state, Context context) {
    }

    @Override
    public void startForeground(int foregroundId, Service s) {
    }
}
