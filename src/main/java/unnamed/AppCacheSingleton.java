/*
 * Lazily creates one shared CacheStore on the first getInstance call, under a lock on INSTANCE;
 * later calls return that store whatever context they pass.
 */
package unnamed;

import android.content.Context;

public final class AppCacheSingleton {
    public CacheStore cache;

    public static final AppCacheSingleton INSTANCE = new AppCacheSingleton();

    static {
        INSTANCE.cache = null;
    }

    public static CacheStore getInstance(Context context) {
        AppCacheSingleton instance = INSTANCE;

        synchronized (instance) {
            if (instance.cache == null) {
                Context applicationContext = context.getApplicationContext();
                // Falls back to the given context when it has no application context.
                Context storeContext = applicationContext != null ? context.getApplicationContext() : context;
                instance.cache = new CacheStore(storeContext);
            }
            return instance.cache;
        }
    }
}
