/*
 * Exposes one Iterator as an IterableSource; each iterator() call returns that same instance.
 */
package unnamed;

import java.util.Iterator;

public final class IterableAdapter implements IterableSource {
    public final Iterator iterator;

    public IterableAdapter(Iterator it) {
        this.iterator = it;
    }

    @Override
    public Iterator iterator() {
        return this.iterator;
    }
}
