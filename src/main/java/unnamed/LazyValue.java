/*
 * Caches the result of a tf3 provider, computing it on the first c() call and returning the stored
 * value afterwards.
 */
package unnamed;

public final class LazyValue implements xf3 {
    public volatile tf3 initializer;
    public volatile Object value;

    public static xf3 of(tf3 provider) {
        if ((Object) provider instanceof LazyValue || (Object) provider instanceof Provider2) {
            return provider;
        } else {
            LazyValue singleValue = new LazyValue();
            singleValue.value = UNSET;
            singleValue.initializer = provider;
            return singleValue;
        }
    }

    @Override
    public final Object c() {
        Object result = this.value;
        if (result == UNSET) {
            tf3 initializer = this.initializer;
            // The value is stored before the initializer is cleared, so a null initializer means
            // the value is already set.
            if (initializer == null) {
                return this.value;
            }
            result = initializer.c();
            this.value = result;
            this.initializer = null;
        }
        return result;
    }

    public static final Object UNSET;

    static {
        // A fresh object marks the unset state, so null can be cached as a real result.
        Object obj = new Object();
        UNSET = obj;
    }
}
