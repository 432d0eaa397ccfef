/*
 * Binder proxy for the mediation interscroller ad interface, built on RemoteProxyBase with that
 * descriptor.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class InterscrollerAdProxy extends RemoteProxyBase implements IInterface {
	public InterscrollerAdProxy(IBinder binder) {
	super(binder, "com.google.android.gms.ads.internal.mediation.client.IMediationInterscrollerAd", 2);
    }
}
