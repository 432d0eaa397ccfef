/*
 * Local binder stub for paid-event callbacks, plus a helper that turns an IBinder into a
 * PaidEventListener. Incoming transactions are dispatched by code. Code 1 reads an AdValueInfo and
 * acknowledges it, code 2 replies with the int 1, and any other code returns false.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class OnPaidEventListenerStub extends BinderStubBase implements PaidEventListener {
    public OnPaidEventListenerStub() {
        super("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    /**
     * Returns null for a null binder. When the binder lives in this process and implements
     * PaidEventListener, the local object is returned directly. Otherwise a proxy is returned that
     * forwards calls across processes.
     */
    public static PaidEventListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
        if (queryLocalInterface instanceof PaidEventListener) {
            return (PaidEventListener) queryLocalInterface;
        }
        return new PaidEventListenerProxy(iBinder);
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public final void onPaidEvent(AdValueInfo value) {

    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            reply.writeNoException();
            ClassLoader classLoader = ParcelWriter.classLoader;
            reply.writeInt(1);
            return true;
        }
        // The payload is read and checked for leftover data before the no-exception header is
        // written to the reply.
        AdValueInfo value = (AdValueInfo) ParcelWriter.readParcelable(data, AdValueInfo.CREATOR);
        ParcelWriter.ensureFullyRead(data);
        reply.writeNoException();
        return true;
    }
}
