/*
 * Map wrapper whose values are ValueSource objects. toMap resolves each one into a plain,
 * read-only snapshot.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ImmutableValueMap extends AbstractValueMap {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        MapHolder.wrap(Collections.EMPTY_MAP);
    }

    @Override
    public final Map toMap() {
        // Each ValueSource's get() is called once per toMap call, and the results go into a new
        // map sized to the delegate. The map is returned unmodifiable, so later changes to the
        // delegate don't appear in a result already handed out.
        Map map = this.delegate;
        Map result = MapSizing.newLinkedHashMap(map.size());
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            result.put(entry.getKey(), ((ValueSource) entry.getValue()).get());
        }
        return Collections.unmodifiableMap(result);
    }

    public ImmutableValueMap(LinkedHashMap map) {
        super(map);
    }

    public static ValueMapBuilder newMapBuilder(int i) {
        return new ValueMapBuilder(i);
    }
}
