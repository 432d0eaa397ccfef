/*
 * Decodes a binary format of type-tagged values from a SeekReader. readValue handles a value whose
 * type byte the caller has already read, and it recurses for nested objects, maps and arrays. It
 * uses readString for length-prefixed strings and readMap for counted blocks of entries. Each read
 * advances the shared reader, so values must be taken in stream order.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class BinaryDecoder extends ActionSetBase {
    
    public long[] sizes;
    public long[] offsets;
    public long timestampMillis;

    public BinaryDecoder(final Object source) {
        super(source);
    }

    /**
     * Takes length bytes from the reader's backing array, starting at the current position, and
     * then skips past them. A zero length gives an empty string and leaves the position where it
     * was.
     */
    public static String readString(final SeekReader reader) {
        final int length = reader.readLength();
        final int start = reader.position;
        reader.skip(length);
        return new String(reader.data, start, length);
    }

    /**
     * Entries whose value decodes to null are dropped, so the map can hold fewer than count
     * entries. A repeated key keeps its last value.
     */
    public static HashMap readMap(final SeekReader reader) {
        final int count = reader.readCount();
        final HashMap map = new HashMap(count);
        for (int i = 0; i < count; i++) {
            final String key = readString(reader);
            final Serializable value = readValue(reader.readUnsignedByte(), reader);
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    public static Serializable readValue(final int type, final SeekReader reader) {
        switch (type) {
            case 0: {
                return Double.longBitsToDouble(reader.readLong());
            }
            case 1: {
                return reader.readUnsignedByte() == 1;
            }
            case 2: {
                return readString(reader);
            }
            case 3: {
                // Entries run until the end marker type 9
                final HashMap map = new HashMap();
                while (true) {
                    final String key = readString(reader);
                    final int inner = reader.readUnsignedByte();
                    if (inner == 9) {
                        break;
                    }
                    final Serializable value = readValue(inner, reader);
                    if (value != null) {
                        map.put(key, value);
                    }
                }
                return map;
            }
            case 8: {
                return readMap(reader);
            }
            case 10: {
                final int arraySize = reader.readCount();
                final ArrayList array = new ArrayList(arraySize);
                for (int i = 0; i < arraySize; i++) {
                    final Serializable item = readValue(reader.readUnsignedByte(), reader);
                    if (item != null) {
                        array.add(item);
                    }
                }
                return array;
            }
            case 11: {
                // The stored double of milliseconds is truncated to a long. The two bytes after it
                // are skipped so the next read starts at the following value.
                final Date date = new Date((long) Double.longBitsToDouble(reader.readLong()));
                reader.skip(2);
                return date;
            }
        }
        // Any type code without a case yields null, and that includes the end marker 9.
        return null;
    }
}
