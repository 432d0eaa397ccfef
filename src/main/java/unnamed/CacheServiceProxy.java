/*
 * Passes the binder, string and int unchanged to BinderProxyBase and adds the
 * CacheServiceInterface type.
 */
package unnamed;

import android.os.IBinder;

public final class CacheServiceProxy extends BinderProxyBase implements CacheServiceInterface {
    public CacheServiceProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
