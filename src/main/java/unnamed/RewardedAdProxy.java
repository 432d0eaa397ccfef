/*
 * Client-side binder proxy that turns each interface call into a transaction. Arguments are
 * written into a fresh data Parcel in a fixed order and sent with a per-method code. Calls without
 * a result use transactVoid, while getTrackingInfo reads a binder from the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class RewardedAdProxy extends RemoteProxyBase implements IAdRemoteService {
    public RewardedAdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.rewarded.client.IRewardedAd", 2);
    }

    @Override
    public final void startConnection(RequestParcel config, LoadCallback callback) {
        Parcel parcel = obtainData();
        // The config must precede the callback, because the remote side reads them in this order.
        ParcelWriter.writeParcelable(parcel, config);
        ParcelWriter.writeStrongInterface(parcel, callback);
        transactVoid(parcel, 1);
    }

    @Override
    public final void startSession(RequestParcel config, LoadCallback callback) {
        Parcel parcel = obtainData();
        ParcelWriter.writeParcelable(parcel, config);
        ParcelWriter.writeStrongInterface(parcel, callback);
        transactVoid(parcel, 14);
    }

    @Override
    public final void setAdRequest(AdCallback bundle) {
        Parcel parcel = obtainData();
        ParcelWriter.writeStrongInterface(parcel, bundle);
        transactVoid(parcel, 2);
    }

    @Override
    public final TrackingInfo getTrackingInfo() {
        // The reply holds a binder that asInterface wraps, and the reply is recycled only after
        // that read.
        Parcel reply = transactForReply(obtainData(), 12);
        TrackingInfo result = TrackingInfoStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final void removeListener(RemoteListener bundle) {
        Parcel parcel = obtainData();
        ParcelWriter.writeStrongInterface(parcel, bundle);
        transactVoid(parcel, 5);
    }
}
