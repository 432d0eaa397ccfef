/*
 * Client-side binder proxy that asks a remote creator service for an ad manager binder and hands
 * back the binder it returns.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class AdManagerCreatorProxy extends RemoteProxyBase {

    public AdManagerCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdManagerCreator", 2);
    }

    /**
     * Arguments must be written in the exact order the remote side reads them, with a fixed int
     * placed just before mode. Transaction code 2 selects this call, and the returned strong
     * binder is read before the reply parcel is recycled.
     */
    public final IBinder createAdManager(AdapterContext adapterContext, AdSizeInfo adSize, String adUnitId, AdapterFactory adapterFactory, int mode) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, adapterContext);
        ParcelWriter.writeParcelable(data, adSize);
        data.writeString(adUnitId);
        ParcelWriter.writeInterface(data, adapterFactory);
        data.writeInt(261710000);
        data.writeInt(mode);
        Parcel reply = callRemote(data, 2);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder;
    }
}
