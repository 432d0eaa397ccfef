/*
 * Binder proxy that writes an AdapterContext and then a trailing string into an obtained parcel
 * and passes it to dispatch with code 2.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class RemoteRequestProxy extends RemoteProxyBase implements RemoteRequest
{
    public RemoteRequestProxy(final IBinder binder, final String descriptor, final int code) {
        super(binder, descriptor, code);
    }

    public final void writeRequest(final AdapterContext adapterContext) {
        final Parcel parcel = this.obtainParcel();
        ParcelWriter.write(parcel, adapterContext);
        parcel.writeString("");
        this.dispatch(parcel, 2);
    }
}
