/*
 * Binder proxy that also implements IInterface; it passes binder, descriptor and key to
 * BinderProxyBase.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class InterfaceBinderStub extends BinderProxyBase implements IInterface {
	public InterfaceBinderStub(IBinder binder, String descriptor, int key) {
		super(binder, descriptor, key);
	}

}
