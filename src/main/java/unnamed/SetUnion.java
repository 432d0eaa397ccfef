/*
 * Builds an unmodifiable set from lazily supplied single values and lazily supplied collections.
 * collect() first resolves every collection to learn the total element count and sizes a HashSet
 * from it. It then adds the singles before the collection elements, so duplicates collapse and a
 * null element throws. The static pair helper only constructs an ActionController.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SetUnion implements Supplier {

    public static final int EMPTY_HASH = 0;

    static {
        InstanceProvider.create(Collections.emptySet());
    }

    public final List collections;
    public final List singles;

    public static ActionController pair(int a, int b) {
        return new ActionController(a, b);
    }

    public SetUnion(List singles, List collections) {
        this.singles = singles;
        this.collections = collections;
    }

    @Override
    public final Set collect() {
        // The count starts with one element per single, and the loop adds each collection's size,
        // so with duplicates the total is an upper bound.
        int size = singles.size();
        List arrayList = new ArrayList(collections.size());
        int collectionCount = collections.size();
        for (int i = 0; i < collectionCount; i++) {
            Collection collection = (Collection) ((Lazy) collections.get(i)).get();
            size += collection.size();
            arrayList.add(collection);
        }
        // capacity large enough to hold all elements without rehashing
        HashSet hashSet = new HashSet(size < 3 ? size + 1 : size < 1073741824 ? (int) ((((float) size) / 0.75f) + 1.0f) : Integer.MAX_VALUE);
        // With 2 singles and collections of 4 and 6, size is 12 and the capacity above is (int)(12
        // / 0.75 + 1) = 17. A size below 3 gets size + 1.
        int singleCount = singles.size();
        for (int i = 0; i < singleCount; i++) {
            Object value = ((Lazy) singles.get(i)).get();
            // A null value throws a NullPointerException here instead of entering the set.
            value.getClass();
            hashSet.add(value);
        }
        int listCount = arrayList.size();
        for (int i = 0; i < listCount; i++) {
            for (Object o : (Collection) arrayList.get(i)) {
                o.getClass();
                hashSet.add(o);
            }
        }
        // The caller gets a read-only view over the new HashSet.
        return Collections.unmodifiableSet(hashSet);
    }
}
