/*
 * Concrete binder proxy that passes its binder, descriptor and key unchanged to BinderProxyBase.
 */
package unnamed;

import android.os.IBinder;

public final class BinderStub extends BinderProxyBase {
	public BinderStub(IBinder binder, String descriptor, int key) {
		super(binder, descriptor, key);
	}

}
