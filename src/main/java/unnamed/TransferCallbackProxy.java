/*
 * Binder proxy whose notifyEvent calls the base transact helper with the remote binder and the
 * value 1.
 */
package unnamed;

import android.os.IBinder;

public final class TransferCallbackProxy extends RemoteProxyBase implements ServiceCallback {
    public TransferCallbackProxy(IBinder remote, String descriptor, int transactionCode) {
        super(remote, descriptor, transactionCode);
    }

    @Override
    public final void notifyEvent() {
        transact(getRemote(), 1);
    }
}
