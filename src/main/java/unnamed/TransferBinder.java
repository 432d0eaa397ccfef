/*
 * Binder that carries a TransferForegroundService reference, so clients bound to it can reach that
 * service.
 */
package unnamed;

import android.os.Binder;

import alretor.andsmb.modern.TransferForegroundService;

public final class TransferBinder extends Binder {
    public final TransferForegroundService service;

    public TransferBinder(TransferForegroundService service) {
        this.service = service;
    }
}
