/*
 * Binder proxy over the given IBinder that passes the base class a fixed interface descriptor
 * string and the int 2.
 */
package unnamed;

import android.os.IBinder;

public final class AdOverlayCreatorProxy extends RemoteProxyBase implements AdOverlayCreator {
    public AdOverlayCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.overlay.client.IAdOverlayCreator", 2);
    }
}
