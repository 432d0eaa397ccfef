/*
 * Client-side binder proxy that asks a remote service for an offline-utilities object. It writes
 * the adapter context, the query parameters and a fixed int into a parcel, sends transaction code
 * 1, and turns the binder in the reply into an OfflineUtils.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class OfflineUtilsProxy extends RemoteProxyBase implements OfflineUtilsFactory {

    public OfflineUtilsProxy(IBinder binder, String descriptor, int version) {
        super(binder, descriptor, version);
    }

    public final OfflineUtils queryOfflineUtils(AdapterContext adapterContext, OfflineUtilsParams queryInfo) {
        Parcel data = this.obtainData();
        ParcelWriter.write(data, adapterContext);
        ParcelWriter.write(data, queryInfo);
        data.writeInt(261710000);
        Parcel reply = this.transact(data, 1);
        IBinder binder = reply.readStrongBinder();
        OfflineUtils result;
        // A null binder in the reply yields a null result.
        if (binder == null) {
            result = null;
        } else {
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.offline.IOfflineUtils");
            // A binder that lives in this process and already implements OfflineUtils is used
            // directly; any other binder is wrapped in a proxy.
            result = (queryLocalInterface instanceof OfflineUtils) ? (OfflineUtils) queryLocalInterface : new OfflineUtilsBinderProxy(binder);
        }
        // The result keeps the binder, not the parcel, so the reply can be recycled before
        // returning.
        reply.recycle();
        return result;
    }
}
