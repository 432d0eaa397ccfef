/*
 * LinkedHashMap that keeps insertion order and can be locked with a mutable flag. put, putAll,
 * clear and remove throw once the flag is false. Null keys and null values are rejected. equals
 * and hashCode compare and hash byte[] values by their contents through valueHash. EMPTY is the
 * locked shared empty instance, and mutableCopy() is how an editable copy is obtained.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ImmutableLinkedMap extends LinkedHashMap {

    // Immutable singleton for an empty map.
    public static final ImmutableLinkedMap EMPTY = new ImmutableLinkedMap();

    static {
        // After this runs, any change to EMPTY throws UnsupportedOperationException.
        EMPTY.mutable = false;
    }

    /**
     * A map built with the copying constructor leaves this false, so it starts locked until the
     * field is set.
     */
    public boolean mutable;

    public ImmutableLinkedMap() {
        mutable = true;
    }

    public ImmutableLinkedMap(Map source) {
        super(source);   // LinkedHashMap(Map) copy-constructor
    }

    public void checkMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns a mutable copy of this map.
     * NB: If this map is empty, returns a fresh empty map.
     */
    public ImmutableLinkedMap mutableCopy() {
        // An empty map gives a new map from the no-argument constructor, which is already mutable.
        if (this.isEmpty()) {
            return new ImmutableLinkedMap();
        }
        ImmutableLinkedMap copy = new ImmutableLinkedMap(this);
        // Needed because the copying constructor leaves the copy locked.
        copy.mutable = true;
        return copy;
    }

    @Override
    public Set entrySet() {
        // An empty map hands out the shared empty set instead of the live entry view.
        if (this.isEmpty()) {
            return Collections.EMPTY_SET;
        }
        return super.entrySet();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Map)) {
            return false;
        }
        Map otherMap = (Map) other;
        // The identity check comes after the Map check, so non-maps return false right away.
        if (this == other) {
            return true;
        }
        if (this.size() != otherMap.size()) {
            return false;
        }

        Iterator it = this.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!otherMap.containsKey(entry.getKey())) {
                return false;
            }
            Object ourValue   = entry.getValue();
            Object theirValue = otherMap.get(entry.getKey());

            // byte[] values must be compared with Arrays.equals, not reference ==
            boolean equal;
            if (ourValue instanceof byte[] && theirValue instanceof byte[]) {
                equal = Arrays.equals((byte[]) ourValue, (byte[]) theirValue);
            } else {
                // Any value other than a byte[] pair is compared with the value's own equals.
                equal = ourValue.equals(theirValue);
            }
            if (!equal) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The sum over key-hash XOR value-hash does not depend on iteration order, so equal maps
        // with different insertion order give the same hash.
        int sum = 0;
        Iterator it = this.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry      = (Map.Entry) it.next();
            int      keyHash     = valueHash(entry.getKey());
            int      valueHashBuf = valueHash(entry.getValue());
            // XOR of key hash and value hash for this entry, then summed
            sum += (valueHashBuf ^ keyHash);
        }
        return sum;
    }

    // Per-type hash: byte[] by content (never 0), UnhashableValue rejected, others by hashCode().
    public static int valueHash(Object value) {
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            int len = bytes.length;
            int h = HashUtil.hash(len, 0, len, bytes);
            // A content hash of 0 is turned into 1, so a byte[] never hashes to 0.
            return (h == 0) ? 1 : h;
        }
        if (value instanceof UnhashableValue) {
            throw new UnsupportedOperationException();
        }
        return value.hashCode();
    }

    @Override
    public Object put(Object key, Object value) {
        // The lock is checked before the nulls, so a locked map throws
        // UnsupportedOperationException even for null arguments.
        checkMutable();
        if (key == null) {
            throw new NullPointerException();
        }
        if (value == null) {
            throw new NullPointerException();
        }
        return super.put(key, value);
    }

    @Override
    public void putAll(Map newMap) {
        checkMutable();
        // Check every key and value for null before any mutations are applied.
        Iterator it = newMap.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            if (key == null) {
                throw new NullPointerException();
            }
            if (newMap.get(key) == null) {
                throw new NullPointerException();
            }
        }
        // Runs only after every key and value has passed the check, so a bad entry leaves this map
        // unchanged.
        super.putAll(newMap);
    }

    @Override
    public void clear() {
        checkMutable();
        super.clear();
    }

    @Override
    public Object remove(Object key) {
        checkMutable();
        return super.remove(key);
    }
}
